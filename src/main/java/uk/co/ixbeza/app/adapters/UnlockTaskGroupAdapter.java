/*
 * Shows each task group as a list row with its name and two buttons, unlock and activate, and
 * hands button taps to a listener set through setTaskGroupListener. When a fragment is passed to
 * the constructor, it decides for each group which of the two buttons appear. Names that contain
 * tag-like markup are rendered as styled HTML, and all other names are shown as plain text.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.ui.navdraweroptions.GMUnlockTaskGroupFragment;

public class UnlockTaskGroupAdapter extends ArrayAdapter<TaskGroup> {
    final int resource;
    final List<TaskGroup> taskGroups;
    private final GMUnlockTaskGroupFragment taskGroupFragment;
    /**
     * Read when a button is tapped, not when the row is bound, so it must be set before the first
     * tap; replacing it also changes what rows already on screen call.
     */
    private UnlockTaskGroupListener taskGroupListener;

    public UnlockTaskGroupAdapter(Context context, int resource, List<TaskGroup> taskGroups, GMUnlockTaskGroupFragment taskGroupFragment) {
        super(context, resource, taskGroups);
        this.resource = resource;
        this.taskGroupFragment = taskGroupFragment;
        this.taskGroups = taskGroups;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are recycled, so a view is inflated only when none is handed back; it is
            // inflated without a parent.
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
        }

        final TaskGroup taskGroup = taskGroups.get(position);
        TextView taskGroupNameView = convertView.findViewById(R.id.taskGroupName);

        final Button unlockButton = convertView.findViewById(R.id.unlockTaskGroup);
        final Button activateButton = convertView.findViewById(R.id.activateTaskGroup);

        // Listeners are set again on every bind because a recycled row may have shown another
        // group; each new listener captures the group at this position.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskGroupListener.unlockTaskGroup(taskGroup);
            }
        });

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskGroupListener.activateTaskGroup(taskGroup);
            }
        });

        // With no fragment, both buttons keep whatever visibility the layout or the recycled row
        // already had.
        if (taskGroupFragment != null) {
            if (taskGroupFragment.shouldShowUnlockOptionForTaskGroup(taskGroup)) {
                unlockButton.setVisibility(View.VISIBLE);
            } else {
                unlockButton.setVisibility(View.GONE);
            }

            if (taskGroupFragment.shouldShowActivationOptionForTaskGroup(taskGroup)) {
                activateButton.setVisibility(View.VISIBLE);
            } else {
                activateButton.setVisibility(View.GONE);
            }
        }

        taskGroupNameView.setText(processTextWithHTML(taskGroup.getName()));

        return convertView;
    }

    private boolean containsHTML(String s) {
        if (s == null)
            return false;

        s = s.trim();
        // Cheap precheck before the regex: text lacking either '<' or '>' cannot hold a tag.
        boolean hasHtmlTag = s.contains("<") && s.contains(">");
        if (!hasHtmlTag)
            return false;

        // Matches '<', an optional '/' or '!', a letter, then anything up to '>'; "<b>Hi</b>"
        // matches, while "a < b > c" does not because a space follows '<'.
        final String htmlTagPattern = "<(/|!)?[a-zA-Z][^>]*>";
        Pattern pattern = Pattern.compile(htmlTagPattern);
        Matcher matcher = pattern.matcher(s);

        return matcher.find();
    }

    private CharSequence processTextWithHTML(String text) {
        // Only names that look like markup go through Html.fromHtml, so plain text with entities
        // such as "&amp;" is shown literally.
        return containsHTML(text) ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text;
    }

    public void setTaskGroupListener(UnlockTaskGroupListener taskGroupListener) {
        this.taskGroupListener = taskGroupListener;
    }

    public interface UnlockTaskGroupListener {
        void unlockTaskGroup(TaskGroup taskGroup);

        void activateTaskGroup(TaskGroup taskGroup);
    }
}
