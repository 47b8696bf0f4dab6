package uk.co.ixbeza.app.ui.coachmarks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * CoachmarkChain allows for setting up multiple CoachmarkView objects to be chained together - ie
 * one CoachmarkView is created and shown over the Activity on top of the existing Activity views.
 * When the user clicks the 'Next' button or the spotlight view, the CoachmarkChain shows the
 * next CoachmarkView.
 * <br /><br/>
 * A CoachmarkView created with BUTTON_FINISH shows the word 'finish' (defined by
 * R.string.coachmark_finish) and hides the skip button; one created with BUTTON_NEXT shows the
 * word 'next' (defined by R.string.button_next) and shows the skip button.
 *
 * @see CoachmarkView
 */
public class CoachmarkChain {

  /**
   * Values accepted in CoachmarkButton.buttonText; any other value sets no button text and leaves
   * the skip button as CoachmarkView has it.
   */
  public static final int BUTTON_NEXT = 5;
  public static final int BUTTON_FINISH = 6;
  private final Context context;
  private final Activity activity;
  private final SharedPreferences sharedPrefs;
  private final List<CoachmarkView> views = new ArrayList<>();
  private final CoachmarksFinishedListener mCoachmarksFinishedListener;

  public CoachmarkChain(Context context, Activity activity,
      CoachmarksFinishedListener coachmarksFinishedListener) {
    this.context = context;
    this.activity = activity;
    mCoachmarksFinishedListener = coachmarksFinishedListener;
    // Skip state is written under "COACHMARKS_SKIPPED" in these preferences.
    sharedPrefs = activity.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
  }

  /**
   * Chain coach marks together by creating a new CoachmarkView object to be shown after the
   * previously added ones.
   *
   * @param properties an object containing properties to construct the CoachmarkView object
   */
  public void addView(ViewProperties properties) {
    // create CoachmarkView to be chained within the CoachmarkChain
    final CoachmarkView cv = new CoachmarkView(context, activity);
    // A supplied View takes priority over targetViewId; with both null no target is set on the
    // CoachmarkView.
    if (properties.targetView != null) {
      cv.setTarget(new ViewTarget(properties.targetView), properties.targetShape);
    } else {
      if (properties.targetViewId != null) {
        cv.setTarget(new ViewTarget(properties.targetViewId, activity), properties.targetShape);
      }
    }
    // instruction and coachmarkButton are read without null checks, so every ViewProperties must
    // carry both.
    cv.setInstructionPosition(properties.instruction.instructionPos);
    cv.setInstructionText(properties.instruction.instructionText);
    cv.setButtonsPosition(properties.coachmarkButton.buttonPos);
    switch (properties.coachmarkButton.buttonText) {
      case BUTTON_NEXT:
        cv.setButtonText(StringTranslator.getInstance(context).localizedStringForKey(R.string.button_next, "button_next", null));
        cv.setSkipButtonVisibility(true);
        // Skipping clears the views still queued, so any later show() returns at once; the
        // finished listener runs here, and show() itself never calls it.
        cv.setSkipButtonListener(new CoachmarkView.SkipButtonListener() {
          @Override public void skipButtonClicked() {
            sharedPrefs.edit().putBoolean("COACHMARKS_SKIPPED", true).apply();
            views.clear();
            mCoachmarksFinishedListener.coachmarksFinishedListener();
          }
        });
        break;
      case BUTTON_FINISH:
        cv.setButtonText(StringTranslator.getInstance(context).localizedStringForKey(R.string.coachmark_finish, "coachmark_finish", null));
        cv.setSkipButtonVisibility(false);
        break;
    }
    // Views are shown in the order they were added.
    views.add(cv);

    // The listener is taken from properties, so each coachmark can run its own action before the
    // next one appears.
    setChainClickListener(properties.actionListener, cv);
  }

  /**
   * Set listeners for the CoachmarkView so that clicking the spotlight view or the 'Next' button
   * hides it and shows the next CoachmarkView.
   *
   * @param cv CoachmarkView object for setting the listener relative to the CoachmarkChain
   */
  private void setChainClickListener(final CoachmarksActionListener listener, final CoachmarkView cv) {
    // override the spotlight window clicked listener to show the next CoachmarkView
    cv.setSpotlightClickedListener(new CoachmarkView.SpotlightClickedListener() {
      // The spotlight click and the button click run the same steps: hide, run the action, then
      // show the next view.
      @Override public void onSpolightClickedListner() {
        // hide the CoachmarkView currently in use
        cv.hide();
        // call on the CoachmarksActionListener once the previous CoachmarkView has
        // been hidden and before beginning the next - this is useful to preform the desired action
        // the user is intended to do
        if (listener != null) {
          // The action runs after the hide and before the next view is inserted, so the next
          // coachmark sees its result.
          listener.actionToNextCoachMark();
        }
        // show the next CoachmarkView
        show();
      }
    });

    // override the 'Next' button OnClickListener to show the next CoachmarkView
    cv.overrideButtonClick(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // hide the CoachmarkView currently in use
        cv.hide();
        // call on the CoachmarksActionListener once the previous CoachmarkView has
        // been hidden and before beginning the next - this is useful to preform the desired action
        // the user is intended to do
        if (listener != null) {
          listener.actionToNextCoachMark();
        }
        // show the next CoachmarkView
        show();
      }
    });
  }

  /**
   * Show the next CoachmarkView in the chain and remove it from the list.
   */
  public void show() {
    // stop when the last CoachmarkView in the list has been shown
    if (views.isEmpty()) return;
    // get the next CoachmarkView
    CoachmarkView cv = views.get(0);
    // remove the CoachmarkView from the list
    views.remove(0);
    // insert the CoachmarkView into the layout
    cv.insertCoachmarkView(cv);
  }

  public static class ViewProperties {
    public ViewProperties(final View targetView, final Integer targetViewId,
        final String targetShape, final Instruction instruction, final CoachmarkButton coachmarkButton,
        final CoachmarksActionListener actionListener) {
      this.targetView = targetView;
      this.targetViewId = targetViewId;
      this.targetShape = targetShape;
      this.coachmarkButton = coachmarkButton;
      this.actionListener = actionListener;
      this.instruction = instruction;
    }

    protected final View targetView;
    protected final Integer targetViewId;
    protected final String targetShape;
    protected final CoachmarkButton coachmarkButton;
    protected final CoachmarksActionListener actionListener;
    protected final Instruction instruction;
  }

  public static class Instruction {
    public Instruction(String instructionText, textPosition instructionPos) {
      this.instructionText = instructionText;
      this.instructionPos = instructionPos;
    }

    protected final String instructionText;
    protected final textPosition instructionPos;
  }

  public enum textPosition {
    TEXT_TOP, TEXT_BOTTOM, TEXT_MIDDLE, NO_ACTION_BAR_TEXT_TOP
  }

  public static class CoachmarkButton {
    public CoachmarkButton(int buttonText, buttonPosition buttonPos) {
      this.buttonText = buttonText;
      this.buttonPos = buttonPos;
    }

    protected final int buttonText;
    protected final buttonPosition buttonPos;
  }

  public enum buttonPosition {
    BUTTONS_LEFT, BUTTONS_RIGHT, BUTTONS_IN_CENTER
  }

  public interface CoachmarksFinishedListener {
    void coachmarksFinishedListener();
  }

  public interface CoachmarksActionListener {
    void actionToNextCoachMark();
  }
}
