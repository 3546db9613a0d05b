/*
 * Declares read-only music calls for listing albums of one type, fetching a single album and
 * fetching an album's tracks. The factory builds the implementation from a supplied Retrofit.
 */
package uk.co.valroro.disciple.backend.service.music

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.music.dto.MusicAlbumResponseDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.music.dto.MusicTracksDto

interface MusicServiceRetrofit {

    @GET("/api/v1/music_albums")
    fun getMusicAlbums(@Query("album_type") albumType: String): m_2<MusicArchiveItemsDto>

    /**
     * The album id is a String here but a Long? in getMusicAlbum. In both cases Retrofit
     * URL-encodes the value into its path segment.
     */
    @GET("/api/v1/music_albums/{music_album_id}/tracks")
    fun getMusicTracks(@Path("music_album_id") albumId: String): m_2<MusicTracksDto>

    @GET("/api/v1/music_albums/{id}")
    fun getMusicAlbum(@Path("id") albumId: Long?): m_2<MusicAlbumResponseDto>

    companion object factory {
        fun create(retrofit: Retrofit): MusicServiceRetrofit {
            return retrofit.create(MusicServiceRetrofit::class.java)
        }
    }
}
