/*
 * Registers NaviNewsViewModel with Hilt's view-model map and key set, each under the
 * NaviNewsViewModel class key.
 */
package com.priletec.app.presentation.screens.home.navinews;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class NaviNewsViewModel_HiltModules {
  private NaviNewsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the injected NaviNewsViewModel as the ViewModel value for its class key; an abstract
     * method is enough, so no body is needed.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NaviNewsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NaviNewsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true; only the key's presence in the key set carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NaviNewsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
