/*
 * Mutable holder for a list of albums, empty by default.
 */
package app.music

import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class MusicAlbumList(var albums: List<MusicAlbum> = mutableListOf())
