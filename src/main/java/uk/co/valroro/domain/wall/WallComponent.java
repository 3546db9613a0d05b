/*
 * Injects dependencies into the wall fragment's entry point.
 */
package uk.co.valroro.domain.wall;

public interface WallComponent {
    void inject(WallFragmentV2.EntryPoint entryPoint);
}
