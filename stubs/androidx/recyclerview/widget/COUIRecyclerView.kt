// Stand-in for the COUI UI library's COUIRecyclerView, which COUI ships in the
// androidx.recyclerview.widget package. The app uses only RecyclerView's own members on it.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet

open class COUIRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
