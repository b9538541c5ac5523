/*
 * Registers EarningsViewModel in Hilt's view-model maps under its class key. BindsModule puts the
 * instance binding into the ViewModel map, and KeyModule adds the same key to the key set.
 */
package com.priletec.app.presentation.screens.earnings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.LazyClassKey;

public final class EarningsViewModel_HiltModules {
  private EarningsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EarningsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EarningsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean value carries no data; the entry only marks the key as present in the key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(EarningsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
