/*
 * Declares the single entry point that fills a MusicAlbumsFragment's dependencies.
 */
package app.music.albums;

import uk.co.valroro.domain.music.albums.MusicAlbumsFragment;

public interface MusicAlbumsComponent {
    void inject(MusicAlbumsFragment musicAlbumsFragment);
}
