// Stand-in for the COUI UI library's COUIBottomPreference (com.coui.appcompat.preference): the
// footer row at the bottom of a preference screen. Unless the XML names its own android:layout,
// it uses R.layout.coui_preference_bottom, whose root is a FrameLayout (callers size that frame).
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.oplus.talvadex.R;

public class COUIBottomPreference extends Preference {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public COUIBottomPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        useDefaultLayoutUnlessGiven(attrs);
    }

    public COUIBottomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        useDefaultLayoutUnlessGiven(attrs);
    }

    public COUIBottomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        useDefaultLayoutUnlessGiven(attrs);
    }

    public COUIBottomPreference(Context context) {
        super(context);
        useDefaultLayoutUnlessGiven(null);
    }

    private void useDefaultLayoutUnlessGiven(AttributeSet attrs) {
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "layout") == null) {
            setLayoutResource(R.layout.coui_preference_bottom);
        }
    }
}
