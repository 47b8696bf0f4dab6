// Stand-in for StfalconImageViewer's image loader callback (the library isn't served on Maven
// Central; see StfalconImageViewer).
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
