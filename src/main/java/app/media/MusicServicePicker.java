/*
 * Opens a music album's streaming link in the user's preferred service, asking through a chooser
 * fragment when none is stored or when OTHER is stored. The choice is kept as an enum ordinal
 * under "PREFERRED" in private shared preferences. openAlbum passes through withPreferredService,
 * either immediately or after the chooser's callback, where selectService stores any non-null
 * pick, to openAlbumInService. A null pick stores OTHER and shows an info fragment, so the chooser
 * appears again next time.
 */
package app.media;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import event.EventRelay;
import app.fragment.MusicServiceChooserFragment;
import app.fragment.MusicServiceInfoFragment;
import media.MusicService2;
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum;
import uk.co.valroro.model.MusicService;

public class MusicServicePicker {

    /**
     * Hosts the fragments, launches intents and supplies the preferences context.
     */
    public final FragmentActivity host;

    public MusicServicePicker(FragmentActivity host) {
        this.host = host;
    }

    public void openAlbum(MusicAlbum album) {
        withPreferredService(service -> this.openAlbumInService(album, service));
    }

    /**
     * A null service means the chooser returned no selection.
     */
    private void openAlbumInService(MusicAlbum album, MusicService service) {
        if (service == null) {
            savePreferredService(MusicService.OTHER);
            MusicServiceInfoFragment.newInstance().showIn(this.host);
        } else {
            openAlbumInApp(toStreamingService(service), album);
        }
    }

    public final void openAlbumInApp(MusicService2 musicService, MusicAlbum album) {
        String url = album.getStreamingUrl(musicService);
        // An album with no link for this service is silently skipped.
        if (url == null) return;

        try {
            host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // With no app to open the link, the user is sent to the store page, when an app opens it.
            Toast.makeText(host, "You must first install " + musicService.getServiceName(), Toast.LENGTH_LONG).show();
            try {
                // A failure to open the store link is swallowed as well, leaving only the toast.
                host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(musicService.getMarketUrl())));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * The callback runs synchronously for a stored service but later, from the fragment, when the
     * chooser is shown.
     */
    public void withPreferredService(EventRelay<MusicService> callback) {
        MusicService service = getPreferredService();
        if (service == null || service == MusicService.OTHER) {
            chooseService(callback);
        } else {
            callback.call(service);
        }
    }

    public final MusicService getPreferredService() {
        // -1 marks "never chosen". Stored ordinals index values(), so reordering MusicService
        // constants changes what saved choices map to.
        int serviceNo = getPreferences().getInt("PREFERRED", -1);
        if (serviceNo == -1) return null;
        else
            return MusicService.values()[serviceNo];
    }

    public void savePreferredService(MusicService preferred) {
        // commit writes synchronously, so a read straight after sees the new value.
        getPreferences().edit().putInt("PREFERRED", preferred.ordinal()).commit();
    }

    public final MusicService2 toStreamingService(MusicService musicService) {
        // Maps by constant name. Any value not listed returns null, and a null argument throws at
        // the switch.
        switch (musicService) {
            case OTHER:
                return MusicService2.OTHER;
            case SPOTIFY:
                return MusicService2.SPOTIFY;
            case APPLE_MUSIC:
                return MusicService2.APPLE_MUSIC;
        }
        return null;
    }

    public final SharedPreferences getPreferences() {
        return getPreferencesFor(host);
    }

    public static SharedPreferences getPreferencesFor(Context context) {
        return context.getSharedPreferences("fq.t", Context.MODE_PRIVATE);
    }

    private void selectService(EventRelay callback, MusicService service) {
        // A null choice is passed on but not saved, so the stored preference stays as it was.
        if (service != null) savePreferredService(service);
        callback.call(service);
    }

    public final void chooseService(EventRelay<MusicService> callback) {
        final MusicServiceChooserFragment musicServiceChooserFragment = MusicServiceChooserFragment.newInstance();
        musicServiceChooserFragment.setCallback((MusicService musicService) -> {
            this.selectService(callback, musicService);
        });
        musicServiceChooserFragment.showIn(host);
    }
}
