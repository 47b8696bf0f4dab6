/*
 * Shows one local image full screen in a zoomable viewer, with an overlay that can share the same
 * file. The file comes from a key resolved against the cache folder, or else from a direct path,
 * read from the launching intent or restored state. A static field holds the live instance for
 * getInstance until dismiss clears it. Closing the viewer finishes the activity.
 */
package uk.co.ixbeza.app.ui.steps;

import android.os.Build;
import android.os.Bundle;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.squareup.picasso.Picasso;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.listeners.OnDismissListener;

import java.io.File;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.ContentViewerOverlayView;
import uk.co.ixbeza.app.ui.join.AbstractActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;

public class ContentViewerActivity extends AbstractActivity {
    static ContentViewerActivity contentViewerActivity;
    private String s3Key, filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content draws behind the system bars; false light appearance gives light icons on those
        // bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(CommonUtils.getStatusBarColor(this));
        getWindow().setNavigationBarColor(CommonUtils.getNavigationBarColor(this));
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
        // Light navigation bar icons are only controlled on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            windowInsetsController.setAppearanceLightNavigationBars(false);

        setContentView(R.layout.activity_content_viewer);
        // Set before the file check, so dismiss can clear it again even when nothing is shown.
        contentViewerActivity = this;

        // This local shadows the field and holds the absolute path used to build the image URL.
        String filePath;
        if (savedInstanceState != null) {
            this.s3Key = savedInstanceState.getString("S3_KEY");
            this.filePath = savedInstanceState.getString("FILE_PATH");
        }
        else {
            this.s3Key = getIntent().getStringExtra("S3_KEY");
            this.filePath = getIntent().getStringExtra("FILE_PATH");
        }

        File file;
        // A key wins over a path when both are present; it maps to the cached file under "game/".
        if (s3Key != null) {
            file = FileUtils.sdCacheFile(this, "game/" + s3Key);
            filePath = file.getAbsolutePath();
        }
        else if (this.filePath != null) {
            file = new File(this.filePath);
            filePath = this.filePath;
        }
        else {
            // With neither key nor path there is nothing to show, so the activity closes at once.
            dismiss();
            return;
        }

        // A single-item array, so start position 0 is the only page.
        String[] imageUrls = new String[]{ "file://" + filePath };
        ContentViewerOverlayView overlayView = new ContentViewerOverlayView(this);
        overlayView.setParent(this);
        overlayView.setSharingFile(file);
        new StfalconImageViewer.Builder<>(this, imageUrls, (imageView, imageURL) -> Picasso.get().load(imageURL).into(imageView))
                .withStartPosition(0)
                .withHiddenStatusBar(false)
                .allowZooming(true)
                .withBackgroundColor(getResources().getColor(R.color.translucent))
                .withOverlayView(overlayView)
                .withDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismiss();
                    }
                })
                .show();
    }

    /**
     * Clears the static reference first so getInstance returns null once the activity is closing.
     */
    void dismiss() {
        contentViewerActivity = null;
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so a recreated activity reopens the same file.
        outState.putString("S3_KEY", s3Key);
        outState.putString("FILE_PATH", filePath);
    }

    public static ContentViewerActivity getInstance() {
        return contentViewerActivity;
    }
}
