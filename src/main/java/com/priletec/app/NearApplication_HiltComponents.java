/*
 * Declares the app's Hilt component tree, with a @Singleton root, SingletonC, and subcomponents
 * for activity-retained, service, activity, view-model, fragment, view and view-with-fragment
 * lifetimes. A parent reaches each child through a small builder module. That module lists the
 * child as a subcomponent and binds the child's Builder to Hilt's builder interface, so Hilt's
 * component managers can create children by interface type. The tree runs SingletonC to
 * ActivityRetainedC and ServiceC, ActivityRetainedC to ActivityC and ViewModelC, ActivityC to
 * FragmentC and ViewC, and FragmentC to ViewWithFragmentC. Each view model's key module sits in
 * the retained component, while its binds module sits in the view-model component.
 */
package com.priletec.app;

import com.priletec.app.di.AppModule;
import com.priletec.app.di.NetworkModule;
import com.priletec.app.di.RepositoryModule;
import com.priletec.app.di.RepositoryProviderModule;
import com.priletec.app.presentation.screens.auth.login.LoginViewModel_HiltModules;
import com.priletec.app.presentation.screens.auth.register.RegisterViewModel_HiltModules;
import com.priletec.app.presentation.screens.cards.CardsViewModel_HiltModules;
import com.priletec.app.presentation.screens.chat.ChatViewModel_HiltModules;
import com.priletec.app.presentation.screens.earnings.EarningsViewModel_HiltModules;
import com.priletec.app.presentation.screens.home.HomeViewModel_HiltModules;
import com.priletec.app.presentation.screens.home.abtrust.ABTrustViewModel_HiltModules;
import com.priletec.app.presentation.screens.home.abtrust.CreateABQuestionViewModel_HiltModules;
import com.priletec.app.presentation.screens.home.navinews.CreateNaviPostViewModel_HiltModules;
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel_HiltModules;
import com.priletec.app.presentation.screens.messages.MessagesViewModel_HiltModules;
import com.priletec.app.presentation.screens.profile.ProfileViewModel_HiltModules;
import com.priletec.app.presentation.screens.request.RequestViewModel_HiltModules;
import com.priletec.app.presentation.screens.request.detail.RequestDetailViewModel_HiltModules;
import com.priletec.app.presentation.screens.settings.SettingsViewModel_HiltModules;
import com.priletec.app.presentation.screens.wallet.RechargeViewModel_HiltModules;
import com.priletec.app.presentation.screens.wallet.WalletViewModel_HiltModules;
import com.priletec.app.presentation.screens.wallet.WithdrawViewModel_HiltModules;
import com.priletec.app.util.FCMService_GeneratedInjector;
import com.priletec.app.util.LocationForegroundService_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class NearApplication_HiltComponents {
  /**
   * Private so this grouping class cannot be instantiated; only its nested types matter.
   */
  private NearApplication_HiltComponents() {
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed on SingletonC; it makes ActivityRetainedC a child of the root and exposes its
   * builder under Hilt's ActivityRetainedComponentBuilder type.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC, so each activity component is created beneath a retained
   * component and shares its scoped instances.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed on ActivityRetainedC. View-model components are therefore siblings of activity
   * components, so a view model can use retained-scoped bindings but never activity-scoped ones.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed on ActivityC, so view components without a fragment hang directly off the activity.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed on ActivityC, making each fragment component a child of an activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed on FragmentC, so ViewWithFragmentC sits one level below fragments and can see
   * fragment, activity, retained and singleton bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Leaf of the fragment branch with no modules of its own; every binding it offers comes from its
   * ancestors.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Beyond its child builder module it adds no bindings. Its two entry-point interfaces let Hilt
   * read the fragment's default view-model factory and the builder for ViewWithFragmentC from this
   * component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf under ActivityC with no modules; it only inherits bindings from the activity and the
   * activity's ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Holds one BindsModule for each of the 18 view models, plus the factory module. Through
   * ViewModelFactoriesEntryPoint, HiltViewModelFactory reads from this component the providers it
   * uses to build a requested view model.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          ABTrustViewModel_HiltModules.BindsModule.class,
          CardsViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          CreateABQuestionViewModel_HiltModules.BindsModule.class,
          CreateNaviPostViewModel_HiltModules.BindsModule.class,
          EarningsViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MessagesViewModel_HiltModules.BindsModule.class,
          NaviNewsViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          RechargeViewModel_HiltModules.BindsModule.class,
          RegisterViewModel_HiltModules.BindsModule.class,
          RequestDetailViewModel_HiltModules.BindsModule.class,
          RequestViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          WalletViewModel_HiltModules.BindsModule.class,
          WithdrawViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Implements MainActivity_GeneratedInjector, so MainActivity is injected through this component.
   * The entry-point interfaces give Hilt the activity's view-model factories, a way to create
   * ViewModelC, and the builders for FragmentC and ViewC.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          HiltWrapper_SavedStateHandleModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ABTrustViewModel_HiltModules.KeyModule.class,
          CardsViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          CreateABQuestionViewModel_HiltModules.KeyModule.class,
          CreateNaviPostViewModel_HiltModules.KeyModule.class,
          EarningsViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MessagesViewModel_HiltModules.KeyModule.class,
          NaviNewsViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          RechargeViewModel_HiltModules.KeyModule.class,
          RegisterViewModel_HiltModules.KeyModule.class,
          RequestDetailViewModel_HiltModules.KeyModule.class,
          RequestViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          WalletViewModel_HiltModules.KeyModule.class,
          WithdrawViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC, so the services it injects see app-wide bindings but nothing scoped to an
   * activity. It implements the injectors for FCMService and LocationForegroundService, the only
   * two services wired here.
   */
  @Subcomponent
  public abstract static class ServiceC implements FCMService_GeneratedInjector,
      LocationForegroundService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          AppModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          RepositoryProviderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements NearApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }
}
