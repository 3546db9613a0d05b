package uk.co.valroro.application;

import app.emailconfirmation.d_2;

import dagger.hilt.android.internal.managers.h_2;

import uk.co.valroro.activity.AppStateViewObserver;
import uk.co.valroro.domain.livechat.LiveStreamNavigation;
import uk.co.valroro.feature.paywall.ui.PaywallNavigationApi;

import yp.e_2;

import app.media.u_2;

/**
 * A single abstract type that gathers every component and entry-point interface the application
 * graph must implement.
 */
public abstract class DiscipleAppCallbacks
        implements od.a_2.a_3,
        dagger.hilt.android.internal.managers.b_2.b_3,
        h_2.a_2,
        td.a_2,
        AppStateViewObserver.AppStateDependencies,
        DiscipleApplication.AppComponent,
        DiscipleApplicationGeneratedInjector,
        LiveStreamNavigation.LiveStreamDependencies,
        d_2.a_2,
        PaywallNavigationApi.PaywallDependencies,
        e_2,
        zp.e_2.b_2,
        u_2.b_2 {}
