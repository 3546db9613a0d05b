package uk.co.valroro.domain.livechat

import be.t_2
import kh.f_2

/**
 * Make a call for getting the configuration
 */
interface ConfigurationApi {
    /**
     * Relative path, resolved against the base URL of whatever client builds this interface.
     */
    @f_2("/api/v1/configuration")
    fun configuration(): t_2<Any>
}
