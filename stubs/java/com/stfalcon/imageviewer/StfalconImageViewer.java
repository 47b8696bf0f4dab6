// Stand-in for StfalconImageViewer (com.github.stfalcon-studio:StfalconImageViewer), which
// isn't served on Maven Central: a plain full-screen Dialog showing the image at the start
// position in an ImageView filled by the caller's ImageLoader, with the overlay view on top;
// dismissing it calls the dismiss listener. There is no swiping between images or zooming.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stfalcon.imageviewer.listeners.OnDismissListener;
import com.stfalcon.imageviewer.loader.ImageLoader;

public class StfalconImageViewer<T> {
    private final Dialog dialog;

    @SuppressWarnings("deprecation") // FLAG_FULLSCREEN
    private StfalconImageViewer(Builder<T> b) {
        dialog = new Dialog(b.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(b.context);
        root.setBackgroundColor(b.backgroundColor);
        ImageView image = new ImageView(b.context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.overlayView != null) {
            if (b.overlayView.getParent() != null) ((ViewGroup) b.overlayView.getParent()).removeView(b.overlayView);
            root.addView(b.overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(b.backgroundColor));
        if (!b.hiddenStatusBar) dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (b.dismissListener != null) dialog.setOnDismissListener(d -> b.dismissListener.onDismiss());
        if (b.images.length > 0) b.loader.loadImage(image, b.images[Math.min(b.startPosition, b.images.length - 1)]);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private final ImageLoader<T> loader;
        private int startPosition;
        private boolean hiddenStatusBar = true;
        private int backgroundColor = 0xff000000;
        private View overlayView;
        private OnDismissListener dismissListener;

        public Builder(Context context, T[] images, ImageLoader<T> loader) {
            this.context = context;
            this.images = images;
            this.loader = loader;
        }

        public Builder<T> withStartPosition(int position) { startPosition = position; return this; }

        public Builder<T> withHiddenStatusBar(boolean hidden) { hiddenStatusBar = hidden; return this; }

        /** Accepted; this viewer does not zoom. */
        public Builder<T> allowZooming(boolean allow) { return this; }

        public Builder<T> withBackgroundColor(int color) { backgroundColor = color; return this; }

        public Builder<T> withOverlayView(View view) { overlayView = view; return this; }

        public Builder<T> withDismissListener(OnDismissListener listener) { dismissListener = listener; return this; }

        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
