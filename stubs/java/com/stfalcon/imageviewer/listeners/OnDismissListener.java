// Stand-in for StfalconImageViewer's dismiss listener (the library isn't served on Maven
// Central; see StfalconImageViewer).
package com.stfalcon.imageviewer.listeners;

public interface OnDismissListener {
    void onDismiss();
}
