// Stand-in for the COUI UI library's COUIMarkPreference (com.coui.appcompat.preference): a
// check-mark row with androidx TwoStatePreference behaviour. Written in Java so that Kotlin
// subclasses may pass a nullable Context and override onBindViewHolder (the row's title is the
// usual android.R.id.title).
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class COUIMarkPreference extends CheckBoxPreference {

    public COUIMarkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
