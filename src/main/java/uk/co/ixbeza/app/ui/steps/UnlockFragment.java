/*
 * Shows a map-unlock step. The message view from the layout is replaced by a vertical container
 * built from HtmlProcessor sections of the step's text. When that text is blank, a localized label
 * naming the step's map is used instead. The open-map button gives the hosting TaskActivity a
 * RESULT of "UNLOCK_COMPLETE" with LOAD_MAP set to true. A Later button, shown only when the step
 * permits it, finishes the activity. Inset listeners pad the challenge text and the Later
 * container clear of the system bars.
 */
package uk.co.ixbeza.app.ui.steps;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.StringTranslator;

public class UnlockFragment extends Fragment {
    TextView txtMapUnlockMessage;
    ImageButton btnOpenMap;

    LinearLayout splitterHairline;
    LinearLayout laterButtonContainer;
    Button laterButton;

    GameManager mGameManager;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlock, container, false);

        txtMapUnlockMessage = view.findViewById(R.id.txtMapUnlockMessage);
        btnOpenMap = view.findViewById(R.id.btnOpenMap);
        splitterHairline = view.findViewById(R.id.splitterHairline);
        laterButtonContainer = view.findViewById(R.id.laterButtonContainer);
        laterButton = view.findViewById(R.id.btnLater);

        btnOpenMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("RESULT", "UNLOCK_COMPLETE");
                b.putBoolean("LOAD_MAP", true);
                ((TaskActivity) requireActivity()).proceed(b);
            }
        });

        Step stepData = null;

        mGameManager = GameManager.getInstance(getActivity());
        if (getArguments() != null) {
            // A missing "STEP" value reads as 0.
            int stepId = getArguments().getInt("STEP");
            stepData = mGameManager.getStepByServerId(stepId);
        }

        // Replace the message view with a container for the processed text sections
        LinearLayout unlockLayout = new LinearLayout(getActivity());
        unlockLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        unlockLayout.setOrientation(LinearLayout.VERTICAL);
        // The params are read back so that a 15px bottom margin can be set on the container.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) unlockLayout.getLayoutParams();
        lp.setMargins(0, 0, 0, 15);
        unlockLayout.setLayoutParams(lp);

        ViewGroup parent = (ViewGroup) txtMapUnlockMessage.getParent();
        // The index is captured before the removal so the new container takes the message's exact
        // position among its siblings. After the swap, the message field points at a detached
        // view.
        int index = parent.indexOfChild(txtMapUnlockMessage);
        parent.removeView(txtMapUnlockMessage);
        parent.addView(unlockLayout, index);

        String finalText;
        // A null or empty step text falls back to the map label, and to an empty string when no
        // map matches the step's map id.
        if (stepData.getText() == null || TextUtils.isEmpty(stepData.getText())) {
            LicenseeMap map = mGameManager.getLicenseeMapForServerId(stepData.getMapId());
            if (map != null) {
                finalText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlock_map_label, "unlock_map_label", map.getName());
            } else {
                finalText = "";
            }

        } else {
            finalText = stepData.getText();
        }

        // Process text into sections
        List<HtmlProcessor.TextSection> sections = HtmlProcessor.processHtmlToSections(getActivity(), finalText);
        
        // Empty sections become 30px blank spacers. Each other section becomes a white TextView
        // with black 16sp text.
        for (int i = 0; i < sections.size(); i++) {
            HtmlProcessor.TextSection section = sections.get(i);
            
            if (section.isEmpty) {
                // Add a spacer for an empty section
                View emptyLine = new View(getActivity());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
                emptyLine.setLayoutParams(lineParams);
                unlockLayout.addView(emptyLine);
            } else {
                TextView sectionText = new TextView(getActivity());
                LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                sectionText.setLayoutParams(sectionParams);
                // Makes links inside the section text respond to taps.
                sectionText.setMovementMethod(LinkMovementMethod.getInstance());
                sectionText.setGravity(section.gravity);
                sectionText.setTextAppearance(R.style.RegularTitle);
                sectionText.setText(section.text);
                sectionText.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.presentation_text));
                sectionText.setTextColor(Color.BLACK);
                sectionText.setTextSize(16);
                sectionText.setPadding(10, 15, 10, 15);
                sectionText.setBackgroundColor(Color.WHITE);
                
                // Add a bottom margin when the next section is text rather than a spacer
                if (i < sections.size() - 1 && !sections.get(i + 1).isEmpty) {
                    LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    marginParams.setMargins(0, 0, 0, 30);
                    sectionText.setLayoutParams(marginParams);
                }

                unlockLayout.addView(sectionText);
            }
        }

        // Both the hairline and the Later button are shown or hidden according to the step's
        // permit-later flag.
        if (!stepData.getPermitLater()) {
            splitterHairline.setVisibility(View.GONE);
            laterButtonContainer.setVisibility(View.GONE);
        } else {
            splitterHairline.setVisibility(View.VISIBLE);
            laterButtonContainer.setVisibility(View.VISIBLE);
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireActivity().finish();
                }
            });
        }

        applyWindowInsetsToUnlock(view);

        return view;
    }

    private void applyWindowInsetsToUnlock(View view) {
        // Pass-through listeners on the root and the scroll view hand the insets on unconsumed, so
        // the listeners below still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            return windowInsets;
        });

        View scrollView = view.findViewById(R.id.unlockScrollview);
        if (scrollView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, windowInsets) -> {
                return windowInsets;
            });
        }

        TextView challengeText = view.findViewById(R.id.txtChallengeText);
        if (challengeText != null) {
            ViewCompat.setOnApplyWindowInsetsListener(challengeText, (v, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                int topPadding = v.getPaddingTop();

                if (systemBars.top > 0) {
                    // Padding is rebuilt from the inset each pass, e.g. a 24px status bar at
                    // density 2.0 gives 24 + 64 = 88px.
                    topPadding = systemBars.top + dpToPx(32);
                }

                v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());
                return windowInsets;
            });
        }

        View laterButtonContainer = view.findViewById(R.id.laterButtonContainer);
        if (laterButtonContainer != null) {
            ViewCompat.setOnApplyWindowInsetsListener(laterButtonContainer, (v, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Keeps the current bottom padding when there is no bottom inset.
                int bottomPadding = v.getPaddingBottom();

                if (systemBars.bottom > 0) {
                    bottomPadding = systemBars.bottom;
                }

                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
                return windowInsets;
            });
        }

        // Requests a new inset pass so the listeners set above are run.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Rounds dp times density, e.g. 32dp at density 1.5 gives 48px, and returns 0 with no context.
     */
    private int dpToPx(int dp) {
        if (getContext() == null) return 0;
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
