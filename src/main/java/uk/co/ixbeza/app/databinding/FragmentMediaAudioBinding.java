/*
 * Binds the audio-media layout's play ImageButton and its PieChartView from the app's own custom
 * UI package under a ConstraintLayout root. inflate builds R.layout.fragment_media_audio and
 * passes it to bind. bind checks btnPlayAudio and then chart, and either returns the holder or
 * throws with the resource name of the first missing id.
 */
package uk.co.ixbeza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PieChartView;

public final class FragmentMediaAudioBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton btnPlayAudio;

    @NonNull
    public final PieChartView chart;

    private FragmentMediaAudioBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnPlayAudio,
            @NonNull PieChartView chart) {
        this.rootView = rootView;
        this.btnPlayAudio = btnPlayAudio;
        this.chart = chart;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMediaAudioBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is left detached and without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMediaAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent supplies only layout params here; addView below attaches the root, and only when
        // attachToParent is true and parent is non-null.
        View root = inflater.inflate(R.layout.fragment_media_audio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMediaAudioBinding bind(@NonNull View rootView) {
        // Leaves the block at the first missing view, with its resource id left in id.
        int id;
        missingId: {
            id = R.id.btnPlayAudio;
            ImageButton btnPlayAudio = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayAudio == null) {
                break missingId;
            }

            id = R.id.chart;
            // The lookup is generic, so the view with id chart must be a PieChartView or a
            // subclass; any other class throws ClassCastException at this assignment rather than
            // reaching the null check.
            PieChartView chart = ViewBindings.findChildViewById(rootView, id);
            if (chart == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast to succeed.
            return new FragmentMediaAudioBinding((ConstraintLayout) rootView, btnPlayAudio, chart);
        }
        // With btnPlayAudio present and chart absent, id holds R.id.chart and the message ends in
        // id/chart.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
