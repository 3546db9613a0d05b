/*
 * The channel kinds the messaging code subscribes to; the set is fixed at four.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

/**
 * The PubNub channels the app listens on.
 */
enum class ChannelDto {
    CONTROL, CONTROL_V2, PRESENCE, LIVESTREAM
}
