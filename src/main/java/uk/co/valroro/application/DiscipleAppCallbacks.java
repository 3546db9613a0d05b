/*
 * Abstract type that gathers every contract the application-level component must fulfil. These are
 * the Hilt entry points for fragments, activity-retained and service components, the app's own
 * dependency interfaces, and the injectors for the application and the GCM receiver. A component
 * implementing this type can be cast to any of these interfaces, and that cast is how each caller
 * obtains its dependencies.
 */
package uk.co.valroro.application;

import app.emailconfirmation.EmailConfirmationFragment;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import uk.co.valroro.activity.AppStateViewObserver;
import uk.co.valroro.domain.livechat.LiveStreamNavigation;
import uk.co.valroro.feature.paywall.ui.PaywallNavigationApi;

import uk.co.valroro.gcm.GcmReceiverNew_GeneratedInjector;

import app.media.DeepLinkHandler;

public abstract class DiscipleAppCallbacks
        implements dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent,
        AppStateViewObserver.AppStateDependencies,
        DiscipleApplication.AppComponent,
        DiscipleApplicationGeneratedInjector,
        LiveStreamNavigation.LiveStreamDependencies,
        EmailConfirmationFragment.EmailConfirmationDependencies,
        PaywallNavigationApi.PaywallDependencies,
        GcmReceiverNew_GeneratedInjector,
        uk.co.valroro.domain.giphy.GiphyActivity.Dependencies,
        DeepLinkHandler.Dependencies {}
