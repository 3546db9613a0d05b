package app.fragment

import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse

/**
 * Можно подписаться на обновление данных startup
 *
 * @see StartupListener.onStartupLoaded для обработки данных
 */
interface StartupListener {
    /**
     * Called with fresh startup data each time it is delivered to the listener.
     */
    fun onStartupLoaded(app: StartupResponse)
}
