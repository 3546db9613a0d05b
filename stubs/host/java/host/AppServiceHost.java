/*
 * The Android host's side (Robolectric) of the app's own bound services: as the system does when
 * the app binds the music player service (MediaPlayerService3), it creates the service once for
 * the application and hands the app's connection its binder. Robolectric alone answers a bind with
 * no service. The device's media player is Robolectric's shadow; as the device's decoder, the host
 * reads the length of what it is given to play (a WAV file, fetched through its redirects, or the
 * X-Content-Duration a media server sends), and a
 * source it cannot read fails with an I/O error. A WAV file, fetched whole, is reported buffered
 * to the end (100 percent) once it plays, as a device's player reports a fully fetched source.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import uk.co.valroro.domain.music.player.service.MediaPlayerService3;

import static org.robolectric.Shadows.shadowOf;

public final class AppServiceHost {

    private static final Map<Application, ServiceController<MediaPlayerService3>> players = new WeakHashMap<>();

    private AppServiceHost() {
    }

    /** Makes the music player service bindable on this application (created once, at install). */
    public static void install(Application app) {
        ShadowMediaPlayer.setMediaInfoProvider(AppServiceHost::mediaInfo);
        if (players.containsKey(app)) return;
        Intent bind = new Intent(app, MediaPlayerService3.class);
        // The service is created at install, whether or not the app binds it, and is never
        // destroyed; the system instead creates a bound service on its first bind and destroys it
        // once all its clients unbind.
        ServiceController<MediaPlayerService3> player = Robolectric.buildService(MediaPlayerService3.class, bind).create();
        players.put(app, player);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MediaPlayerService3.class), player.get().onBind(bind));
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            HttpURLConnection connection = (HttpURLConnection) new URL((String) field.get(source)).openConnection();
            String length = connection.getHeaderField("X-Content-Duration");
            if (length != null) return new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(length) * 1000), 0);
            ByteBuffer wav = ByteBuffer.wrap(connection.getInputStream().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.getInt(0) != 0x46464952) throw new IOException("not a WAV file");
            // Reads the byte rate and data size at fixed offsets of a canonical header, where a
            // device's decoder walks the file's chunks; any other format fails here, though a
            // device would play it.
            int byteRate = wav.getInt(28);
            int dataSize = wav.getInt(40);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (dataSize * 1000L / byteRate), 0);
            // Fetched whole: as a device's player does, it reports the source buffered to the end as it plays.
            info.scheduleEventAtOffset(1, (player, shadow) -> ReflectionHelpers
                    .<MediaPlayer.OnBufferingUpdateListener>getField(player, "mOnBufferingUpdateListener").onBufferingUpdate(player, 100));
            return info;
        } catch (Exception unreadable) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(0, 0);
            info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
    }

    /** The application's music player service, once installed. */
    public static MediaPlayerService3 player(Application app) {
        return players.get(app).get();
    }
}
