/*
 * Registers RequestDetailViewModel with Hilt's view model support through two Dagger modules.
 * BindsModule puts the view model into the map of ViewModel bindings under its class key.
 * KeyModule adds the same class key, with the value true, to the key set.
 */
package com.priletec.app.presentation.screens.request.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class RequestDetailViewModel_HiltModules {
  /**
   * The private constructor keeps this class a holder for the two modules only.
   */
  private RequestDetailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RequestDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(RequestDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RequestDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
