// Stand-in for the COUI UI library's COUIPreference (com.coui.appcompat.preference), which the
// app's own preferences extend. It behaves as a plain androidx Preference. It is written in Java so
// that Kotlin subclasses may pass a nullable Context and may override onBindViewHolder with either
// a PreferenceViewHolder or a PreferenceViewHolder? parameter.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPreference extends Preference {

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
