/*
 * Stand-in for Toro (im.ene.toro, a video autoplay library no registry here serves), with only the
 * members the app calls: where a player stands in its video. This stand-in plays nothing, so it
 * holds no position.
 */
package im.ene.toro.media

class PlaybackInfo
