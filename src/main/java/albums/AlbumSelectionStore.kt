/*
 * Exposes a private BehaviorSubject of AlbumHolder values as a read-only Observable, so a new
 * subscriber gets the latest holder once one has been emitted.
 */
package albums

import rx.subjects.BehaviorSubject as a_2
import rx.subjects.Subject as c_2
import rx.Observable as b_2
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class AlbumSelectionStore {

    class AlbumHolder {
        var album: MusicAlbum? = null
    }

    private var subject: c_2<AlbumHolder, AlbumHolder> = a_2.create()

    fun observeAlbum(): b_2<AlbumHolder> {
        // asObservable hides the Subject type, so callers can only subscribe and cannot emit.
        return subject.asObservable()
    }
}
