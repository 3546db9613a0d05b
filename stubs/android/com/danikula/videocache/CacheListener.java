package com.danikula.videocache;

import java.io.File;

/**
 * Stand-in for AndroidVideoCache's CacheListener (the library is not served): told how much of a
 * URL is cached.
 */
public interface CacheListener {
    void onProgress(File cacheFile, String url, int percentsAvailable);
}
