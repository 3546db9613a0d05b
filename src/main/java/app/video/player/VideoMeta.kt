package app.video.player

/**
 * Store information about video from playback server for playback,
 * sharing and (some other stats related).
 *
 * @param id vod id
 * @param url vod (hls)url to stream from
 */
data class VideoMeta(val id: Long,
                     val url: String?)
