package music

import app.musicalbum.MusicAlbumService

/**
 * The music album repository over the album service: every call is the service's own.
 */
class MusicRepositoryImpl(musicService: MusicAlbumService) : MusicAlbumService by musicService
