/*
 * Carries the two nullable flags read from the bundled configuration JSON. computeForcedPremium
 * treats a missing free_application as not free and a missing force_premium as false.
 */
package app.config

import com.google.gson.annotations.SerializedName

data class JsonConfigDto (
    @SerializedName("free_application")
    private var freeApplication: Boolean?,
    @SerializedName("force_premium")
    private var forcePremium: Boolean?
){
    fun getForcePremium(): Boolean? {
        return forcePremium
    }

    fun getFreeApplication(): Boolean? {
        return freeApplication
    }
}
