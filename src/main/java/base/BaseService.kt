package base

import android.app.Service
import dagger.hilt.android.internal.managers.ServiceComponentManager
import player.PlayerInjector
import uk.co.valroro.domain.music.player.service.MediaPlayerService3

/**
 * Base of the app's bound services (MediaPlayerService3). Like a Hilt base, it injects the service
 * through the application's service component before the service starts.
 */
abstract class BaseService : Service() {

    override fun onCreate() {
        if (this is MediaPlayerService3) {
            (ServiceComponentManager(this).generatedComponent() as PlayerInjector).inject(this)
        }
        super.onCreate()
    }
}
