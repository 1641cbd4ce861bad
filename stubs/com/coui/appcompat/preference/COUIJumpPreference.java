// Stand-in for the COUI UI library's COUIJumpPreference: a row that opens another screen and shows
// a right-hand "assignment" text (the current value), set by setAssignment. The text is shown in
// a TextView that this class adds to the row's android.R.id.widget_frame on bind; getAssignment()
// reads it back.
package com.coui.appcompat.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

public class COUIJumpPreference extends COUIPreference {

    /** Tag of the TextView added to the widget frame, so a recycled row reuses it. */
    private static final String ASSIGNMENT_VIEW_TAG = "coui_jump_preference_assignment";

    private CharSequence mAssignment;

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the assignment text shown at the end of the row; null or empty hides it. */
    public void setAssignment(CharSequence assignment) {
        if (TextUtils.equals(mAssignment, assignment)) {
            return;
        }
        mAssignment = assignment;
        notifyChanged();
    }

    public CharSequence getAssignment() {
        return mAssignment;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup widgetFrame = (ViewGroup) frame;
        TextView assignmentView = widgetFrame.findViewWithTag(ASSIGNMENT_VIEW_TAG);
        boolean hasText = !TextUtils.isEmpty(mAssignment);
        if (assignmentView == null) {
            if (!hasText) {
                return;
            }
            assignmentView = new TextView(widgetFrame.getContext());
            assignmentView.setTag(ASSIGNMENT_VIEW_TAG);
            assignmentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            assignmentView.setMaxLines(2);
            assignmentView.setEllipsize(TextUtils.TruncateAt.END);
            // Look like the row's summary when it has one.
            View summary = holder.findViewById(android.R.id.summary);
            if (summary instanceof TextView) {
                TextView summaryView = (TextView) summary;
                assignmentView.setTextColor(summaryView.getTextColors());
                assignmentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryView.getTextSize());
            }
            widgetFrame.addView(assignmentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        assignmentView.setText(mAssignment);
        assignmentView.setVisibility(hasText ? View.VISIBLE : View.GONE);
        if (hasText) {
            widgetFrame.setVisibility(View.VISIBLE);
        } else if (!hasVisibleChild(widgetFrame)) {
            widgetFrame.setVisibility(View.GONE);
        }
    }

    private static boolean hasVisibleChild(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() != View.GONE) {
                return true;
            }
        }
        return false;
    }
}
