/*
 * Declares two dependency modules that register ProfileViewModel in Hilt's ViewModel maps.
 * KeyModule adds the class to the key set, and BindsModule maps the same class key to the
 * ProfileViewModel binding, typed as ViewModel. Both modules use the same key.
 */
package com.priletec.app.presentation.screens.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileViewModel_HiltModules {
  /**
   * The private constructor blocks instances, because the class only groups the nested modules.
   */
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    // Registers ProfileViewModel as a key in the lazy class-keyed multibinding map.
    @Provides
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // Binds ProfileViewModel into the ViewModel multibinding map.
    @Binds
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProfileViewModel viewModel);
  }
}
