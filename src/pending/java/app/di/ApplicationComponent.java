package app.di;

import app.badge.InvisibleLogoutActivityHelperComponent;
import app.badge.MagicLinkCodeActivityComponent;
import app.badge.MagicLinkEmailActivityComponent;
import app.badge.NoPdfViewerActivityComponent;
import app.badge.PasswordResetActivityComponent;
import entry.EntryHostInjector;
import entry.EntryInjector;
import imageviewer.ImageViewerInjector;
import landing.LandingInjector;
import launch.LaunchInjector;
import livestream.LiveStreamActivityInjector;
import membersearch.MemberSearchInjector;
import app.onboarding.OnboardingWebComponent;
import app.onboarding.TermsPolicyComponent;
import app.onboarding.WelcomeImageComponent;
import app.onboarding.WelcomeVideoComponent;
import prompt.PromptInjector;
import uk.co.valroro.activity.ActivityInjector;
import uk.co.valroro.activity.StartupGeneratedInjector;
import uk.co.valroro.domain.account.AccountInjector;
import uk.co.valroro.domain.account.UpdateAccountInjector;
import uk.co.valroro.domain.register.RegisterInjector;
import uk.co.valroro.feature.paywall.ui.PaywallActivityInjector;

/**
 * The application-level component. It combines every listed activity injector and component
 * interface, so each of those types can be injected from this single component. Adding an injector
 * interface to this list makes its methods part of the application component. Removing one takes
 * away injection for every class that depends on it.
 */
public abstract class ApplicationComponent implements nd.a_2,
    rd.a_2.a_3, dagger.hilt.android.internal.managers.g_2.a_2, td.a_2, InvisibleLogoutActivityHelperComponent,
    MagicLinkCodeActivityComponent, MagicLinkEmailActivityComponent, ActivityInjector,
    NoPdfViewerActivityComponent, PasswordResetActivityComponent, StartupGeneratedInjector, AccountInjector, UpdateAccountInjector,
    EntryInjector, EntryHostInjector, LandingInjector, ImageViewerInjector, LiveStreamActivityInjector, MemberSearchInjector,
    LaunchInjector, RegisterInjector, PromptInjector,
    OnboardingWebComponent, TermsPolicyComponent, WelcomeImageComponent, WelcomeVideoComponent,
    PaywallActivityInjector {
}
