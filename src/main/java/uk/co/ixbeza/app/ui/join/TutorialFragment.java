/*
 * Shows one tutorial image as a single pager page. onCreateView reads the page position and the
 * key list from its arguments, then has ImageManager load the image whose key sits at that
 * position into the page's image view.
 */
package uk.co.ixbeza.app.ui.join;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.ImageManager;

public class TutorialFragment extends Fragment {
    /**
     * Argument key for the page position within the tutorial.
     */
    public static final String ARG_OBJECT = "count";
    /**
     * Argument key for the full ordered list of image keys shared by all pages.
     */
    public static final String S3_KEYS_LIST = "keys_list";
    ImageView tutorialImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_tutorial, container, false);

        tutorialImage = rootView.findViewById(R.id.tutorialImage);

        // The index stays 0 when there are no arguments, so the first key is used.
        int index = 0;
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt(ARG_OBJECT);
        }

        ArrayList<String> stringArrayList = args.getStringArrayList(S3_KEYS_LIST);
        if (stringArrayList != null) {
            ImageManager.loadGameImage(getActivity(), stringArrayList.get(index), tutorialImage);
        }

        return rootView;
    }
}
