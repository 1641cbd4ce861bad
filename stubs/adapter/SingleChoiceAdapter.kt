// Stand-in for the COUI UI library's dialog choice-list adapter, found in the app as
// adapter.SingleChoiceAdapter. Each row inflates the given layout (the app passes
// R.layout.coui_select_dialog_singlechoice) and binds: the title into android.R.id.text1 (checked
// when it is Checkable), the summary into android.R.id.text2 (hidden when there is none), and the
// disabled state (the row and its texts are disabled, and the list does not deliver its clicks).
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Checkable
import android.widget.TextView

open class SingleChoiceAdapter(
    context: Context,
    private val layoutResId: Int,
    private val items: Array<out CharSequence>,
    private val summaries: Array<out CharSequence>?,
    private val checkedStates: BooleanArray,
    private val disabledStates: BooleanArray,
    @Suppress("UNUSED_PARAMETER") isMultiChoice: Boolean
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = true

    fun isChecked(position: Int): Boolean = checkedStates.getOrElse(position) { false }

    fun isDisabled(position: Int): Boolean = disabledStates.getOrElse(position) { false }

    override fun areAllItemsEnabled(): Boolean = disabledStates.none { it }

    override fun isEnabled(position: Int): Boolean = !isDisabled(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(layoutResId, parent, false)
        val enabled = isEnabled(position)
        val title = view.findViewById<View>(android.R.id.text1)
        if (title is TextView) {
            title.text = items[position]
            title.isEnabled = enabled
        }
        if (title is Checkable) {
            title.isChecked = isChecked(position)
        } else if (view is Checkable) {
            view.isChecked = isChecked(position)
        }
        val summaryView = view.findViewById<View>(android.R.id.text2)
        if (summaryView is TextView) {
            val summary = summaries?.getOrNull(position)
            summaryView.text = summary
            summaryView.visibility = if (summary.isNullOrEmpty()) View.GONE else View.VISIBLE
            summaryView.isEnabled = enabled
        }
        view.isEnabled = enabled
        return view
    }
}
