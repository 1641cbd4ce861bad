// Stand-in for the COUI UI library's COUIBottomPreference (com.coui.appcompat.preference): the
// footer row at the bottom of a preference screen. Its row is R.layout.coui_preference_bottom,
// whose root is a FrameLayout (callers size that frame).
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.oplus.talvadex.R;

public class COUIBottomPreference extends Preference {

    public COUIBottomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.coui_preference_bottom);
    }
}
