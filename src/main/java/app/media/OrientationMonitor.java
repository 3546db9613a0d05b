/*
 * Turns accelerometer readings into an orientation code, 2 when the device is on its side and 1
 * otherwise, and pushes it on every sensor event. Events reach a PublishSubject, so subscribers
 * see only values sent after they subscribe. observe delivers them on the main thread and drops
 * repeats. startListening must run for any values to flow, and stopListening unregisters the same
 * listener instance.
 */
package app.media;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationMonitor {
    public final Context context;
    /**
     * Latest computed code, starting at 1 before any event arrives.
     */
    public int orientation = 1;
    public final rx.subjects.Subject<Integer, Integer> orientationCache = rx.subjects.PublishSubject.create();
    public final SensorEventListener listener;

    public OrientationMonitor(Application context) {
        this.context = context;
        this.listener = new OrientationListener(null);
    }

    public rx.Observable<Integer> observe() {
        // Each call builds its own chain. distinctUntilChanged keeps constant readings from
        // re-emitting the same code.
        return this.orientationCache.asObservable().observeOn(rx.schedulers.Schedulers.from(androidx.core.content.ContextCompat.getMainExecutor(context))).distinctUntilChanged();
    }

    public static int getOrientation(OrientationMonitor monitor) {
        return monitor.orientation;
    }

    public static rx.subjects.Subject<Integer, Integer> getOrientationCache(OrientationMonitor monitor) {
        return monitor.orientationCache;
    }

    public static void setOrientation(OrientationMonitor monitor, int orientation) {
        monitor.orientation = orientation;
    }

    public void startListening() {
        SensorManager sensorManager = (SensorManager) this.context.getSystemService("sensor");
        // The service is looked up a second time here, and the listener is registered for this
        // default sensor only.
        Sensor accelerometer = ((SensorManager) this.context.getSystemService("sensor")).getDefaultSensor(1);
        sensorManager.registerListener(this.listener, accelerometer, 3);
    }

    public void stopListening() {
        SensorManager sensorManager = (SensorManager) this.context.getSystemService("sensor");
        sensorManager.unregisterListener(this.listener);
    }

    public class OrientationListener implements SensorEventListener {
        public OrientationListener() {
        }

        /**
         * The marker argument is ignored and this constructor delegates to the no-argument one.
         */
        public OrientationListener(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                // Device held on its side: strong pull along x, little along y.
                if (x > 5.0F && y < 5.0F && y > -5.0F) {
                    OrientationMonitor.setOrientation(OrientationMonitor.this, 2);
                } else {
                    OrientationMonitor.setOrientation(OrientationMonitor.this, 1);
                }

                rx.subjects.Subject<Integer, Integer> cache = OrientationMonitor.getOrientationCache(OrientationMonitor.this);
                int current = OrientationMonitor.getOrientation(OrientationMonitor.this);
                // Emitted even when unchanged; the filtering happens in observe.
                cache.onNext(current);
            } catch (Exception e) {
                // Covers errors such as a values array shorter than two.
                e.printStackTrace();
            }
        }
    }
}
