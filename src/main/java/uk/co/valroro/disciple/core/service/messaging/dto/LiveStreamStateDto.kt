/*
 * Only these three states exist; no other value has a constant here.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

/**
 * State of a group's live stream as the control channel reports it.
 */
enum class LiveStreamStateDto {
    OFF, STANDBY, LIVE
}
