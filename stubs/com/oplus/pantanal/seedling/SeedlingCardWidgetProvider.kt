// Stand-in for com.oplus.pantanal.seedling.SeedlingCardWidgetProvider, the vendor seedling SDK's
// ContentProvider base through which the card host (the system's capsule/fluid-card service) tells
// an app about its cards. Subclass: TalvaDexSeedlingCardProvider, which overrides the card
// callbacks below and none of ContentProvider's abstract members.
// The host's card events arrive through ContentProvider.call(method, arg, extras):
//   method = the callback's name (METHOD_* below), arg = the card id,
//   onSizeChanged:  extras EXTRA_OLD_SIZE / EXTRA_NEW_SIZE (Int),
//   onCardObserve:  extras EXTRA_CARD_IDS (String array; arg unused),
//   onUpdateData:   the extras bundle itself is the card data.
// call() returns an empty Bundle when the event was delivered, null for an unknown method.
// So a test drives the provider with
//   resolver.call(uri, "onSizeChanged", "card-1", bundleOf("old_size" to 1, "new_size" to 7)).
// The data-access members (query/insert/update/delete/getType) serve no data.
package com.oplus.pantanal.seedling

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.pantanal.seedling.bean.SeedlingCard

abstract class SeedlingCardWidgetProvider : ContentProvider() {

    open fun onCardCreate(context: Context, seedlingCard: SeedlingCard) {}

    open fun onCardObserve(context: Context, list: MutableList<SeedlingCard>) {}

    open fun onDestroy(context: Context, seedlingCard: SeedlingCard) {}

    open fun onHide(context: Context, seedlingCard: SeedlingCard) {}

    open fun onShow(context: Context, seedlingCard: SeedlingCard) {}

    open fun onSizeChanged(context: Context, seedlingCard: SeedlingCard, oldSize: Int, newSize: Int) {}

    open fun onSubscribed(context: Context, seedlingCard: SeedlingCard) {}

    open fun onUnSubscribed(context: Context, seedlingCard: SeedlingCard) {}

    open fun onUpdateData(context: Context, seedlingCard: SeedlingCard, data: Bundle) {}

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val context = requireContext()
        when (method) {
            METHOD_CARD_OBSERVE -> {
                val ids = extras?.getStringArray(EXTRA_CARD_IDS) ?: emptyArray()
                onCardObserve(context, ids.mapTo(ArrayList()) { SeedlingCard(it) })
            }
            METHOD_CARD_CREATE -> onCardCreate(context, card(arg))
            METHOD_DESTROY -> onDestroy(context, card(arg))
            METHOD_HIDE -> onHide(context, card(arg))
            METHOD_SHOW -> onShow(context, card(arg))
            METHOD_SIZE_CHANGED -> {
                val sizes = requireNotNull(extras) { "$method needs $EXTRA_OLD_SIZE and $EXTRA_NEW_SIZE" }
                require(sizes.containsKey(EXTRA_OLD_SIZE) && sizes.containsKey(EXTRA_NEW_SIZE)) {
                    "$method needs $EXTRA_OLD_SIZE and $EXTRA_NEW_SIZE"
                }
                onSizeChanged(context, card(arg), sizes.getInt(EXTRA_OLD_SIZE), sizes.getInt(EXTRA_NEW_SIZE))
            }
            METHOD_SUBSCRIBED -> onSubscribed(context, card(arg))
            METHOD_UNSUBSCRIBED -> onUnSubscribed(context, card(arg))
            METHOD_UPDATE_DATA -> onUpdateData(context, card(arg), extras ?: Bundle())
            else -> return super.call(method, arg, extras)
        }
        return Bundle()
    }

    private fun card(id: String?): SeedlingCard =
        SeedlingCard(requireNotNull(id) { "the card id (arg) is required" })

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    companion object {
        const val METHOD_CARD_CREATE = "onCardCreate"
        const val METHOD_CARD_OBSERVE = "onCardObserve"
        const val METHOD_DESTROY = "onDestroy"
        const val METHOD_HIDE = "onHide"
        const val METHOD_SHOW = "onShow"
        const val METHOD_SIZE_CHANGED = "onSizeChanged"
        const val METHOD_SUBSCRIBED = "onSubscribed"
        const val METHOD_UNSUBSCRIBED = "onUnSubscribed"
        const val METHOD_UPDATE_DATA = "onUpdateData"

        const val EXTRA_OLD_SIZE = "old_size"
        const val EXTRA_NEW_SIZE = "new_size"
        const val EXTRA_CARD_IDS = "card_ids"
    }
}
