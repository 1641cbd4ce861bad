/*
 * Logs each card lifecycle callback from the seedling card framework and, on size changes,
 * schedules or cancels one delayed task that calls TalvaDexUtil.hideTalvaDexCapsule. onSizeChanged
 * calls share mHandler and mRunnable. A move to size 7 posts the runnable to run 5 seconds later,
 * and any other size removes it, so the hide does not happen if the size leaves 7 within that
 * window.
 */
package com.oplus.talvadex.provider

import android.content.Context
import android.os.Bundle
import android.os.Handler
import app.debuglog.DebugLog
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import talvadex.TalvaDexUtil

/**
 * 护眼速览卡片
 *
 */
class TalvaDexSeedlingCardProvider : SeedlingCardWidgetProvider() {
    companion object {
        private const val TAG = "TalvaDexSeedlingCardProvider"
        /**
         * 1000 * 5 = 5000 ms, the wait between a size-7 report and hiding the capsule.
         */
        private const val DELAY_TIME: Long = 1000 * 5
    }

    private val mHandler = Handler()
    /**
     * Kept as one field so that removeCallbacks in onSizeChanged cancels the same instance that
     * postDelayed queued.
     */
    private val mRunnable : Runnable = Runnable{
        TalvaDexUtil.hideTalvaDexCapsule(requireContext())
    }

    override fun onCardCreate(context: Context, seedlingCard: SeedlingCard) {
        DebugLog.debug(TAG, "onCardCreate")
    }

    override fun onCardObserve(context: Context, list: MutableList<SeedlingCard>) {
        DebugLog.debug(TAG, "onCardObserve")
    }

    override fun onDestroy(context: Context, seedlingCard: SeedlingCard) {
        DebugLog.debug(TAG, "onDestroy")
    }

    override fun onHide(context: Context, seedlingCard: SeedlingCard) {
        DebugLog.debug(TAG, "onHide")
    }

    override fun onShow(context: Context, seedlingCard: SeedlingCard) {
        DebugLog.debug(TAG, "onShow")
    }

    override fun onSizeChanged(
        context: Context,
        seedlingCard: SeedlingCard,
        oldSize: Int,
        newSize: Int
    ) {
        DebugLog.debug(TAG, "oldSize:$oldSize newSize$newSize")
        // Each size-7 call posts another copy without removing earlier pending ones, so two size-7
        // reports 2 s apart queue two runs; any other size clears every pending copy.
        if (newSize == 7) {
            mHandler.postDelayed(mRunnable, DELAY_TIME)
        } else {
            mHandler.removeCallbacks(mRunnable)
        }
    }

    override fun onSubscribed(context: Context, seedlingCard: SeedlingCard) {
        DebugLog.debug(TAG, "onSubscribed")
    }

    override fun onUnSubscribed(context: Context, seedlingCard: SeedlingCard) {
        DebugLog.debug(TAG, "onUnSubscribed")
    }

    override fun onUpdateData(context: Context, seedlingCard: SeedlingCard, data: Bundle) {
        DebugLog.debug(TAG, "onUpdateData")
    }
}
