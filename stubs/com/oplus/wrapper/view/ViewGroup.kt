// Stand-in for com.oplus.wrapper.view.ViewGroup(.MarginLayoutParams), the vendor SDK's public
// wrapper over the hidden android.view.ViewGroup.MarginLayoutParams.setMarginsRelative.
// Caller: ColorTemperatureLayout.onDraw, which wraps the text view's own layout params, sets the
// margins through the wrapper and then re-assigns that same params object to the view. The wrapper
// therefore changes the wrapped object itself (it keeps no copy).
package com.oplus.wrapper.view

class ViewGroup private constructor() {

    class MarginLayoutParams(private val source: android.view.ViewGroup.MarginLayoutParams) {

        /** Sets start/top/end/bottom margins of the wrapped params (start/end follow layout direction). */
        fun setMarginsRelative(start: Int, top: Int, end: Int, bottom: Int) {
            source.setMarginsRelative(start, top, end, bottom)
        }
    }
}
