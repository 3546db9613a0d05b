/*
 * A static setter that stores a VideoCache into the activity's videoCache field; there is no null
 * check, and a repeated call replaces the earlier cache.
 */
package app.onboarding;

import uk.co.valroro.disciple.core.repository.video.cache.VideoCache;
import uk.co.valroro.domain.welcome.WelcomeVideoActivity;

public final class WelcomeVideoActivityInjector {
    public static void injectWelcomeVideoCache(WelcomeVideoActivity welcomeVideoActivity, VideoCache mWelcomeVideoCache) {
        welcomeVideoActivity.videoCache = mWelcomeVideoCache;
    }
}
