/*
 * Registers WithdrawViewModel with Hilt's view model support. BindsModule maps its class key to
 * the view model as a ViewModel, and KeyModule maps the same key to true in the key set.
 */
package com.priletec.app.presentation.screens.wallet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class WithdrawViewModel_HiltModules {
  private WithdrawViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * WithdrawViewModel must itself be injectable for this binding to resolve.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WithdrawViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WithdrawViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WithdrawViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
