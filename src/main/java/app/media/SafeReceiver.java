package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for receivers whose handlers may throw argument or state errors; subclasses implement
 * handleIntent instead of onReceive.
 */
public abstract class SafeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Illegal argument and state errors from the handler are logged and ignored.
        try {
            handleIntent(context, intent);
        } catch (IllegalArgumentException | IllegalStateException gracefullyIgnore) {
            gracefullyIgnore.printStackTrace();
        }
    }

    public abstract void handleIntent(Context context, Intent intent);
}
