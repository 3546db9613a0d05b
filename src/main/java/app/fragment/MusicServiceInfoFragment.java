/*
 * An information dialog whose only wired control is the close button, which closes it. It never
 * calls notifyCallback, so a callback set on it is never fired.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import uk.co.valroro.model.MusicService;
import uk.co.valroro.odins.R;

public class MusicServiceInfoFragment extends BaseDialogFragment<MusicService> {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View x_close = view.findViewById(R.id.close);
        if(x_close != null) {
            x_close.setOnClickListener(this::onCloseClicked);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_music_service_info; }

    public static MusicServiceInfoFragment newInstance() { return new MusicServiceInfoFragment(); }
}
