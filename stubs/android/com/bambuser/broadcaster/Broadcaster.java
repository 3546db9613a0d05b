// Stand-in for the Bambuser broadcaster SDK (com.bambuser.broadcaster), which is not served and whose
// camera and video upload are the device's and Bambuser's: a broadcaster that captures and uploads
// nothing. It reports the states the app reacts to, on the main thread as the SDK does: startBroadcast()
// goes CONNECTING, then CAPTURING with a new broadcast id (and no viewers yet); stopBroadcast() goes
// IDLE; startUplinkTest() reports the device's uplink speed (1000 kbps, enough to stream). See README.
package com.bambuser.broadcaster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import java.util.UUID;

public class Broadcaster {

    public interface Observer {
        void onConnectionStatusChange(BroadcastStatus status);

        void onStreamHealthUpdate(int health);

        void onConnectionError(ConnectionError error, String description);

        void onCameraError(CameraError error);

        void onChatMessage(String message);

        void onResolutionsScanned();

        void onCameraPreviewStateChanged();

        void onBroadcastInfoAvailable(String broadcastId, String broadcastUrl);

        void onBroadcastIdAvailable(String broadcastId);
    }

    public interface ViewerCountObserver {
        void onCurrentViewersUpdated(long viewers);

        void onTotalViewersUpdated(long viewers);
    }

    public interface UplinkSpeedObserver {
        void onUplinkTestComplete(long bitrate, boolean recommendation);
    }

    /** The device's uplink as the speed test measures it: enough to stream. */
    private static final long uplinkKbps = 1000;
    private static final boolean uplinkCanStream = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Observer observer;
    private ViewerCountObserver viewerCountObserver;
    private UplinkSpeedObserver uplinkSpeedObserver;
    private BroadcastStatus status = BroadcastStatus.IDLE;
    private SurfaceView cameraSurface;
    private boolean uplinkTestDone;

    public Broadcaster(Context context, String applicationId, Observer observer) {
        this.observer = observer;
    }

    public void setCameraSurface(SurfaceView surface) {
        cameraSurface = surface;
    }

    public void setViewerCountObserver(ViewerCountObserver observer) {
        viewerCountObserver = observer;
    }

    public void setUplinkSpeedObserver(UplinkSpeedObserver observer) {
        uplinkSpeedObserver = observer;
        if (uplinkTestDone && observer != null) reportUplink();
    }

    /**
     * Empty in this stub; the Bambuser SDK resumes its camera preview here and releases the camera
     * in onActivityPause.
     */
    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
        cameraSurface = null;
    }

    /**
     * Does nothing here, while the Bambuser SDK switches to the device's other camera.
     */
    public void switchCamera() {
    }

    public void startBroadcast() {
        if (status != BroadcastStatus.IDLE) return;
        setStatus(BroadcastStatus.CONNECTING);
        main.post(() -> {
            if (status != BroadcastStatus.CONNECTING) return;
            setStatus(BroadcastStatus.CAPTURING);
            String id = UUID.randomUUID().toString();
            observer.onBroadcastInfoAvailable(id, "");
            observer.onBroadcastIdAvailable(id);
            if (viewerCountObserver != null) viewerCountObserver.onCurrentViewersUpdated(0);
        });
    }

    public void stopBroadcast() {
        // Goes straight to IDLE, without the FINISHING status the Bambuser SDK reports while it
        // ends a broadcast.
        if (status != BroadcastStatus.IDLE) setStatus(BroadcastStatus.IDLE);
    }

    public void startUplinkTest() {
        uplinkTestDone = false;
        main.post(() -> {
            uplinkTestDone = true;
            if (uplinkSpeedObserver != null) reportUplink();
        });
    }

    // A test that completed before an observer was set reports to the first one set.
    private void reportUplink() {
        uplinkTestDone = false;
        uplinkSpeedObserver.onUplinkTestComplete(uplinkKbps, uplinkCanStream);
    }

    private void setStatus(BroadcastStatus newStatus) {
        status = newStatus;
        observer.onConnectionStatusChange(newStatus);
    }
}
