// Stand-in for the Bambuser player SDK (com.bambuser.broadcaster), which is not served and whose
// video service cannot be reached here: a player that never plays. load() reports LOADING and then
// ERROR to the observer, close() reports CLOSED. See README.
package com.bambuser.broadcaster;

import android.content.Context;

public class BroadcastPlayer {

    public interface Observer {
        void onStateChange(PlayerState state);

        void onBroadcastLoaded(boolean live, int width, int height);
    }

    private final Observer observer;
    private PlayerState state = PlayerState.CONSTRUCTION;
    private SurfaceViewWithAutoAR surfaceView;

    public BroadcastPlayer(Context context, String resourceUri, String applicationId, Observer observer) {
        this.observer = observer;
    }

    public void load() {
        setState(PlayerState.LOADING);
        setState(PlayerState.ERROR);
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
