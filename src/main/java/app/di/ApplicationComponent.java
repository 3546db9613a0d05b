package app.di;

import app.badge.InvisibleLogoutActivityHelperComponent;
import app.badge.MagicLinkCodeActivityComponent;
import app.badge.MagicLinkEmailActivityComponent;
import app.badge.NoPdfViewerActivityComponent;
import app.badge.PasswordResetActivityComponent;
import livestream.LiveStreamBaseActivity;
import app.onboarding.OnboardingWebComponent;
import app.onboarding.TermsPolicyComponent;
import app.onboarding.WelcomeImageComponent;
import app.onboarding.WelcomeVideoComponent;
import uk.co.valroro.activity.MainActivityGeneratedInjector;
import uk.co.valroro.activity.StartupGeneratedInjector;
import uk.co.valroro.domain.account.EditAccountInjector;
import uk.co.valroro.domain.account.UpdateAccountInjector;
import uk.co.valroro.domain.members.filters.FiltersActivityBase;
import uk.co.valroro.domain.register.RegisterUserComponent;
import uk.co.valroro.feature.paywall.ui.PaywallActivityInjector;

/**
 * The activity component (Hilt's ActivityComponent). It combines every listed activity injector and component
 * interface, so each of those types can be injected from this single component. Adding an injector
 * interface to this list makes its methods part of the application component. Removing one takes
 * away injection for every class that depends on it.
 */
public abstract class ApplicationComponent implements dagger.hilt.android.components.ActivityComponent,
    dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, InvisibleLogoutActivityHelperComponent,
    MagicLinkCodeActivityComponent, MagicLinkEmailActivityComponent, MainActivityGeneratedInjector,
    NoPdfViewerActivityComponent, PasswordResetActivityComponent, StartupGeneratedInjector, EditAccountInjector, UpdateAccountInjector,
    LiveStreamBaseActivity.Injector, FiltersActivityBase.Injector,
    RegisterUserComponent,
    OnboardingWebComponent, TermsPolicyComponent, WelcomeImageComponent, WelcomeVideoComponent,
    PaywallActivityInjector {
}
