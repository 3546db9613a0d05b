/*
 * getName returns the lowercase key given to each constant, so APPLE_MUSIC yields apple_music
 * rather than the enum's own name().
 */
package uk.co.valroro.model;

/**
 * The streaming service a user prefers for opening albums; its name is what the settings store.
 */
public enum MusicService {
    OTHER("other"),
    SPOTIFY("spotify"),
    APPLE_MUSIC("apple_music");

    private final String name;

    MusicService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
