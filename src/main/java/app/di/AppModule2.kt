/*
 * Supplies Dagger bindings for the version constants, the video cache, the component provider, the
 * music repository and the live-stream logger. The generated component calls each @Provides method
 * when its type, with its qualifier where present, is requested. @Singleton bindings are built
 * once per component and then reused. The class is open but its methods are not, so a subclass can
 * add bindings but cannot replace these.
 */
package app.di

import android.app.Application
import account.AccountRepository
import app.logging.PapertrailLogger
import app.logging2.LiveStreamLogger
import app.musicalbum.MusicAlbumService
import app.video.cache.ProxyVideoCache
import dagger.Module
import dagger.Provides
import di.ComponentProvider
import di.DefaultComponentProvider
import javax.inject.Singleton
import music.MusicRepositoryImpl
import uk.co.valroro.disciple.core.repository.video.cache.VideoCache
import uk.co.valroro.disciple.core.service.config.dto.VersionCode
import uk.co.valroro.disciple.core.service.config.dto.VersionName

@Module
open class AppModule2 {

    @Provides
    @VersionCode
    fun versionCode(): Int {
        return 25162
    }

    @Provides
    @VersionName
    fun versionName(): String {
        return "3.61"
    }

    @Provides
    @Singleton
    fun provideVideoCache(app: Application): VideoCache {
        return ProxyVideoCache(com.danikula.videocache.HttpProxyCacheServer(app))
    }

     @Provides
     @Singleton
     fun provideBillingRepository(billingRepositoryFactoryImpl: DefaultComponentProvider): ComponentProvider {
         return billingRepositoryFactoryImpl
     }

    @Provides
    @Singleton
    fun provideMusicRepository(musicRepository: MusicAlbumService) = MusicRepositoryImpl(musicRepository)


    @Provides
    @Singleton
    fun provideLiveStreamLogger(accountRepository: AccountRepository, host: String): LiveStreamLogger {
        return PapertrailLogger(accountRepository, host)
    }
}
