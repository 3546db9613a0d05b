/*
 * A dialog that lets the user pick a music service. Each of its two buttons closes the dialog,
 * reports the choice to the callback and saves the service name in the default shared preferences
 * under the streaming-service key. Choosing "other" also opens MusicServiceInfoFragment. When no
 * callback is set, both choices return at once, so the dialog stays open and nothing is saved.
 */
package app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import uk.co.valroro.model.MusicService;
import uk.co.valroro.odins.R;

public class MusicServiceChooserFragment extends BaseDialogFragment<MusicService> {

    public final void chooseSpotify() {
        if (callback == null) { return; }

        // close this dialog
        dismiss();

        MusicService service = MusicService.SPOTIFY;
        // The callback sees the Spotify choice before it is written to preferences, which is the
        // reverse of chooseOther.
        notifyCallback(service);
        saveServicePreference(service);
    }

    public final void chooseOther() {
        if (callback == null) { return; }

        dismiss();

        MusicService service = MusicService.OTHER;
        saveServicePreference(service);
        notifyCallback(service);

        // The info dialog is added here under a fixed tag instead of through showIn.
        MusicServiceInfoFragment fragment = new MusicServiceInfoFragment();
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, "music_service_info_fragment")
                .commit();
    }

    public final void saveServicePreference(MusicService service) {
        FragmentActivity activity = getActivity();
        // A detached fragment skips the save, which also keeps getString below from running
        // without a context.
        if (activity == null) { return; }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences == null) { return; }

        preferences
                .edit()
                .putString(getString(R.string.prefs_streaming_service_key), service.getName())
                .apply();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Buttons
        View x_spotify = view.findViewById(R.id.choose_spotify);
        if(x_spotify != null) {
            x_spotify.setOnClickListener(this::onSpotifyClicked);
        }

        View x_other = view.findViewById(R.id.choose_other);
        if(x_other != null) {
            x_other.setOnClickListener(this::onOtherClicked);
        }
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_music_service_chooser; }

    private void onSpotifyClicked(View view) {
        chooseSpotify();
    }

    private void onOtherClicked(View view) {
        chooseOther();
    }

    public static MusicServiceChooserFragment newInstance() { return new MusicServiceChooserFragment(); }
}
