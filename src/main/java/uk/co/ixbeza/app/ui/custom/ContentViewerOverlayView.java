/*
 * Shows an overlay with close and share buttons on top of a content viewer. Close finishes the
 * activity passed to setParent, so setParent must run before that button is pressed. Share sends
 * the file from setSharingFile as a JPEG through a FileProvider content URI and a chooser, so a
 * file must be set before that button is pressed.
 */
package uk.co.ixbeza.app.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;

import uk.co.ixbeza.app.R;

public class ContentViewerOverlayView extends RelativeLayout {
    private AppCompatActivity parent;
    private File sharingFile;

    public ContentViewerOverlayView(Context context) {
        super(context);
        init();
    }

    public ContentViewerOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentViewerOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setSharingFile(File file) {
        sharingFile = file;
    }

    public void setShareText(String text) {
    }

    public void setParent(AppCompatActivity parent) {
        this.parent = parent;
    }

    private void closeViewer() {
        // Ends the whole hosting activity rather than just hiding this overlay.
        this.parent.finish();
    }

    private void sendShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        // A File is rebuilt from the absolute path, so a relative sharing path still resolves to
        // one location for the provider lookup.
        File shareFile = new File(sharingFile.getAbsolutePath());
        // The authority is the app package name plus ".provider", which must match a FileProvider
        // declared in the manifest, and the file must lie under a path that provider exposes or
        // getUriForFile throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", shareFile));

        getContext().startActivity(Intent.createChooser(shareIntent, "Save or Share Image"));
    }

    private void init() {
        // The layout is attached to this view, which is also returned, so the button lookups below
        // search the inflated children.
        View view = inflate(getContext(), R.layout.content_viewer_overlay, this);

        // Pads the overlay by the system bar insets so the buttons stay clear of the status and
        // navigation bars, then consumes the insets so child views are not padded a second time.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        view.findViewById(R.id.buttonClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeViewer();
            }
        });

        view.findViewById(R.id.buttonShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShareIntent();
            }
        });
    }


}
