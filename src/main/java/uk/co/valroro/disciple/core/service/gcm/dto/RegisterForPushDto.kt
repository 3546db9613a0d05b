package uk.co.valroro.disciple.core.service.gcm.dto

/**
 * Registers this device's push registration id (the same id that logout sends as
 * registration_id) for the signed-in user.
 */
data class RegisterForPushDto(
    val registrationId: String
)
