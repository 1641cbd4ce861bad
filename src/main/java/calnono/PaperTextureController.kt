/*
 * Drives the paper texture level from a 0..100 seek bar. Every listener callback goes through
 * applyLevel, which, while the feature is enabled, turns the progress into a level index, stores
 * it through TalvaDexUtil and forwards it to ColorModeSync. attach restores the bar from the
 * stored level and then starts listening. detach stops listening, stores an unfinished drag and
 * shuts down the single worker thread that runs the haptic check.
 */
package calnono

import android.content.Context
import android.view.View
import app.debuglog.DebugLog
import colormode.ColorModeSync
import com.coui.appcompat.seekbar.COUISeekBar
import com.coui.appcompat.textview.COUITextView
import talvadex.TalvaDexUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PaperTextureController(mContext: Context, progressBar: COUISeekBar, revertView: COUITextView) : COUISeekBar.OnSeekBarChangeListener {
    private val context = mContext
    private val mContentResolver = mContext.contentResolver
    private var disabled = false
    private var executor: ExecutorService? = null
    private var mTracking = false
    var mListening = false
    val mSeekBar: COUISeekBar
    private val revertView: COUITextView

    companion object {
        /**
         * Nothing assigns it after its 0 initialiser, so revert moves the bar to 0 and the
         * stored-level read in syncProgressFromSettings falls back to 0.
         */
        private var defaultProgress = 0

        /**
         * Only sets the bar's progress. The level is stored only if the bar reports that change to
         * an attached listener, which then reaches applyLevel.
         */
        fun onRevertClick(controller: PaperTextureController, view: View) {
            controller.mSeekBar.progress = defaultProgress
        }

        /**
         * Runs on the executor thread and gives haptic feedback only when the progress lands
         * exactly on the default.
         */
        fun hapticAtDefault(progress: Int, controller: PaperTextureController) {
            if (progress == defaultProgress) {
                DebugLog.debug("TalvaDexPaperTextureController", "onProgressChanged performHapticFeedback ")
                controller.mSeekBar.performHapticFeedback(306, 0)
            }
        }
    }

    init {
        progressBar.max = 100
        this.mSeekBar = progressBar
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor()
        }
        this.revertView = revertView
        revertView.setOnClickListener {
            onRevertClick(this, it)
        }
    }

    override fun onStopTrackingTouch(seekBar: COUISeekBar) {
        this.mTracking = false
        applyLevel(seekBar.progress)
    }

    /**
     * fromUser is not checked, so user drags and programmatic sets alike reach applyLevel.
     */
    override fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
        applyLevel(progress)
        DebugLog.debug("TalvaDexPaperTextureController",
            "onProgressChanged: " + this.mSeekBar.progress)
        val executor = this.executor
        if (executor != null) {
            executor.execute {
                hapticAtDefault(progress, this)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: COUISeekBar) {
        this.mTracking = true
        applyLevel(seekBar.progress)
    }

    /**
     * Returns without writing while disabled is set or while the feature is off, so moving the bar
     * then leaves the stored level unchanged.
     */
    fun applyLevel(progress: Int) {
        if (this.disabled) {
            return
        }
        if (TalvaDexUtil.isTalvaDexEnabled(this.mContentResolver)) {
            setPaperLevel(progress)
        }
    }

    /**
     * The progress is restored before the listener is set, so that restore cannot come back
     * through onProgressChanged and write the level again. Further calls while listening do
     * nothing.
     */
    fun attach() {
        if (this.mListening) {
            return
        }
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor()
        }
        syncProgressFromSettings()
        this.mSeekBar.setOnSeekBarChangeListener(this)
        this.mListening = true
    }

    fun setPaperLevel(progress: Int) {
        val level = TalvaDexUtil.getIndexFromProgress(progress)
        DebugLog.debug("TalvaDexPaperTextureController", "setTalvaDexPaperLevel: " + level)
        TalvaDexUtil.setPaperTextureLevel(this.mContentResolver, level)
        ColorModeSync.syncPaperLevel(this.context, level)
    }

    fun detach() {
        if (!this.mListening) {
            return
        }
        this.mSeekBar.setOnSeekBarChangeListener(null)
        // A drag still in progress is finished by hand so that its last position is stored, since
        // the bar no longer reports to this listener.
        if (this.mTracking) {
            onStopTrackingTouch(this.mSeekBar)
        }
        // The worker thread ends here; attach starts a new one.
        this.executor?.shutdown()
        this.executor = null
        this.mListening = false
    }

    fun syncProgressFromSettings() {
        val level = TalvaDexUtil.getPaperTextureLevel(this.mContentResolver, defaultProgress)
        // Only indices 0..35 are accepted; any other stored value leaves the bar where it is.
        if (level < 0 || level >= 36) {
            return
        }
        this.mSeekBar.progress = TalvaDexUtil.getProgressFromIndex(level)
    }
}
