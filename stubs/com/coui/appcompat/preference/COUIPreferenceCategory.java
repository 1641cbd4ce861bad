// Stand-in for the COUI UI library's COUIPreferenceCategory (com.coui.appcompat.preference): a
// category header that behaves as an androidx PreferenceCategory.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class COUIPreferenceCategory extends PreferenceCategory {

    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
