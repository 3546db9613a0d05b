/*
 * Holds the two nullable flags Gson maps from the remote configuration response. A missing key
 * leaves its flag null, and ConfigFetcher reads a null flag as false.
 */
package app.config

import com.google.gson.annotations.SerializedName

data class ConfigDto(
    @SerializedName("subscriptions_enabled")
    private var subscriptionsEnabled: Boolean?,
    @SerializedName("forced_trial_enabled")
    private var forcedTrialEnabled: Boolean?
) {
    fun getForcedTrialEnabled(): Boolean? {
        return forcedTrialEnabled
    }

    fun getSubscriptionsEnabled(): Boolean? {
        return subscriptionsEnabled
    }
}
