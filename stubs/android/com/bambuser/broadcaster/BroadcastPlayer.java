// Stand-in for the Bambuser player SDK (com.bambuser.broadcaster), which is not served and whose
// video service cannot be reached here: a player that decodes nothing. load() reports LOADING, reads
// the broadcast its resource names (live or not, and its size; the backend replacement serves it) and
// reports it loaded and PLAYING, on the main thread as the SDK does; a resource it cannot read, where
// it has nothing to play, gives ERROR. close() reports CLOSED. See README.
package com.bambuser.broadcaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class BroadcastPlayer {

    public interface Observer {
        void onStateChange(PlayerState state);

        void onBroadcastLoaded(boolean live, int width, int height);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String resourceUri;
    private final Observer observer;
    private PlayerState state = PlayerState.CONSTRUCTION;
    private SurfaceViewWithAutoAR surfaceView;

    /**
     * The context and applicationId are ignored in this stub; the Bambuser SDK needs the
     * application id to play a broadcast.
     */
    public BroadcastPlayer(Context context, String resourceUri, String applicationId, Observer observer) {
        this.resourceUri = resourceUri;
        this.observer = observer;
    }

    public void load() {
        setState(PlayerState.LOADING);
        new Thread(() -> {
            JSONObject broadcast;
            try (InputStream in = new URL(resourceUri).openStream()) {
                broadcast = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                broadcast = null;
            }
            JSONObject loaded = broadcast;
            main.post(() -> {
                if (state == PlayerState.CLOSED) return;
                if (loaded == null) {
                    setState(PlayerState.ERROR);
                    return;
                }
                if (observer != null) observer.onBroadcastLoaded("live".equals(loaded.optString("type")), loaded.optInt("width"), loaded.optInt("height"));
                setState(PlayerState.PLAYING);
            });
        }, "bambuser-player").start();
    }

    public void close() {
        surfaceView = null;
        setState(PlayerState.CLOSED);
    }

    public void setSurfaceView(SurfaceViewWithAutoAR surfaceView) {
        this.surfaceView = surfaceView;
    }

    public PlayerState getState() {
        return state;
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (observer != null) observer.onStateChange(newState);
    }
}
