// Stand-in for the COUI UI library's COUISwitchPreference (com.coui.appcompat.preference): a
// switch row. It keeps androidx TwoStatePreference behaviour: a click toggles the value, then
// calls the change listener, then the click listener.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
