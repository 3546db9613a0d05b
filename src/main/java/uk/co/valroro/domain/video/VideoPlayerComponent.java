/*
 * Injects dependencies into the video player fragment's entry point.
 */
package uk.co.valroro.domain.video;

public interface VideoPlayerComponent {
    void inject(VideoPlayerFragment2.EntryPoint entryPoint);
}
