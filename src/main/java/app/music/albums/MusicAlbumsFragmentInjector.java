/*
 * Static setters that each copy one dependency into a MusicAlbumsFragment field: the connectivity
 * error, the subscription repository, the paywall navigation factory and the album service. None
 * of them checks its arguments, so a null is stored as is and a repeated call overwrites the
 * earlier value. The target fields sit in another package, so they must be public for these
 * assignments to compile.
 */
package app.music.albums;

import app.di.AppConnectivity;

import app.musicalbum.MusicAlbumService;

import paywall.ui.PaywallNavigation;

import uk.co.valroro.domain.music.albums.MusicAlbumsFragment;

import billing7.SubscriptionRepository;

public final class MusicAlbumsFragmentInjector {

    public static void injectAppConnectivityError(MusicAlbumsFragment musicAlbumsFragment, AppConnectivity mAppConnectivityError) {
        musicAlbumsFragment.appConnectivityError = mAppConnectivityError;
    }

    public static void injectSubscriptionRepository(MusicAlbumsFragment musicAlbumsFragment, SubscriptionRepository mSubscriptionRepository) {
        musicAlbumsFragment.subscriptionRepository = mSubscriptionRepository;
    }

    public static void injectPaywallNavigationFactory(MusicAlbumsFragment musicAlbumsFragment, PaywallNavigation.PaywallNavigationFactory mPaywallNavigationFactory) {
        musicAlbumsFragment.paywallNavigationFactory = mPaywallNavigationFactory;
    }

    public static void injectRepository(MusicAlbumsFragment musicAlbumsFragment, MusicAlbumService mRepository) {
        musicAlbumsFragment.repository = mRepository;
    }
}
