package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small replacement for AndroidVideoCache's HttpProxyCacheServer (the library is not served). It
 * does not run a local proxy: a video that is not cached yet plays from its own URL while this
 * class downloads it into the app's cache directory, and once the download is complete the proxy
 * URL is the cached file. Only http(s) URLs are cached.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        startCaching(url);
        return url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> forUrl = listeners.get(url);
            if (forUrl == null) {
                forUrl = new ArrayList<>();
                listeners.put(url, forUrl);
            }
            forUrl.add(listener);
        }
        // Registering here also starts the download, whereas the library's registerCacheListener
        // only records the listener and caches when the player requests the proxy URL.
        startCaching(url);
    }

    private File cacheFile(String url) {
        // The library's default names a cache file by the MD5 of the URL, not by its hashCode and
        // length.
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + "-" + url.length());
    }

    private void startCaching(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) return;
        synchronized (downloading) {
            if (isCached(url) || !downloading.add(url)) return;
        }
        executor.execute(() -> {
            try {
                download(url);
            } catch (IOException e) {
                // the video keeps playing from its URL; a later request tries again
            } finally {
                synchronized (downloading) {
                    downloading.remove(url);
                }
            }
        });
    }

    private void download(String url) throws IOException {
        File target = cacheFile(url);
        File partial = new File(cacheDir, target.getName() + ".download");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) throw new IOException("no cache directory");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            long length = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(partial, url, percent);
                    }
                }
            }
            if (!partial.renameTo(target)) throw new IOException("cannot store " + target);
            notifyProgress(target, url, 100);
        } finally {
            connection.disconnect();
        }
    }

    private void notifyProgress(File file, String url, int percent) {
        List<CacheListener> forUrl;
        synchronized (listeners) {
            List<CacheListener> registered = listeners.get(url);
            forUrl = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        for (CacheListener listener : forUrl) {
            listener.onProgress(file, url, percent);
        }
    }
}
