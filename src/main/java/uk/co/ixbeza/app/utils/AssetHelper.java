/*
 * Maps an asset type name to a new media step fragment, with video as the fallback.
 */
package uk.co.ixbeza.app.utils;

import androidx.fragment.app.Fragment;

import uk.co.ixbeza.app.ui.steps.MediaAudioFragment;
import uk.co.ixbeza.app.ui.steps.MediaPictureFragment;
import uk.co.ixbeza.app.ui.steps.MediaVideoFragment;

public class AssetHelper {

    public static Fragment getFragmentForAssetType(String assetType) {
        // Matching is exact and case-sensitive, so "video" falls to the default, and a null type
        // throws NullPointerException.
        switch (assetType) {
            case "Video":
                return new MediaVideoFragment();

            case "Audio":
                return new MediaAudioFragment();

            case "Picture":
                return new MediaPictureFragment();

            default:
                return new MediaVideoFragment();
        }
    }
}
