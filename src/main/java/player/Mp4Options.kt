package player

/**
 * Options of a progressive (mp4) source; looping is the only one.
 */
class Mp4Options(val looping: Boolean = false)
