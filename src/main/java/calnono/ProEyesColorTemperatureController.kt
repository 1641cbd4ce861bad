/*
 * Keeps a 0..100 seek bar and the eye comfort colour temperature settings in step in both
 * directions. Each progress change writes the matching level as both the changing and the saved
 * level. Once no drag is running, updateProgress also stores the raw progress and the stop-change
 * level and refreshes the comfort mode. attach registers an observer on the stop-change setting,
 * restores the bar and then sets the listener. When another writer changes that setting, the
 * observer re-reads the saved level with mDisabled raised, so the bar moves without writing back.
 */
package calnono

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.view.View
import app.debuglog.DebugLog
import com.coui.appcompat.seekbar.COUISeekBar
import com.coui.appcompat.textview.COUITextView
import com.oplus.talvadex.R
import talvadex.TalvaDexUtil
import talvadex.ProtectConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Binds a 0..100 seek bar to the eye comfort colour temperature level. There are two
 * level/progress mappings, and hasLcdTalvaDexModule() selects which one each read and write
 * uses.
 */
class ProEyesColorTemperatureController(context: Context, progressBar: COUISeekBar, revertView: COUITextView?) : COUISeekBar.OnSeekBarChangeListener {

    private val revertView: COUITextView?
    private var mListening = false
    private var mTracking = false

    private var mDisabled = false
    /**
     * True only from a progress change until the next start or stop of a drag. Both of those clear
     * it first, so neither calls applyUserProgress itself.
     */
    private var mTouch = false

    val seekBar: COUISeekBar
    val mContext: Context
    val mContentResolver: ContentResolver

    var mExecutor: ExecutorService? = null

    private val mSettingsObserver: SettingsObserver


    companion object {
        /**
         * These live in the companion, so all instances share them and each constructor overwrites
         * both through initLevels.
         */
        private var MIN_LEVEL = 0f
        var CURRENT_LEVEL = 0f
        private val STOP_CHANGE_URI: Uri =
            Settings.System.getUriFor("oplus_customize_eye_protect_stop_change_level")

        /**
         * Converts the configured scale to progress with the mapping the device uses. The settings
         * writes follow only from the bar's change callback while the controller is attached.
         */
        fun onRevertClick(controller: ProEyesColorTemperatureController, view: View) {
            controller.seekBar.progress = if (TalvaDexUtil.hasLcdTalvaDexModule())
                TalvaDexUtil.getProgressFromLevel(
                    controller.mContext,
                    ProtectConfig.scale
                )
            else
                TalvaDexUtil.levelToProgress(controller.mContentResolver, ProtectConfig.scale)
        }


        /**
         * Runs on the worker thread for the non-LCD mapping. The target progress comes from one of
         * two resources, chosen by whether the default colour temperature can change.
         */
        private fun hapticAtRainBallStart(progress: Int, controller: ProEyesColorTemperatureController) {
            if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
                if (progress == controller.mContext.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball)) {
                    DebugLog.debug(
                        "ProEyesColorTemperatureController",
                        "onProgressChanged performHapticFeedback "
                    )
                    controller.seekBar.performHapticFeedback(
                        306,
                        0
                    )
                }
            } else {
                if (progress == controller.mContext.resources.getInteger(R.integer.default_eye_comfort_start_progress_value)) {
                    DebugLog.debug(
                        "ProEyesColorTemperatureController",
                        "onProgressChanged performHapticFeedback "
                    )
                    controller.seekBar.performHapticFeedback(
                        306,
                        0
                    )
                }
            }
        }

        /**
         * Runs the same check for the LCD mapping, against its own start-progress resource.
         */
        private fun hapticAtOs16Start(progress: Int, controller: ProEyesColorTemperatureController) {
            if (progress == controller.mContext.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_os16_new_project)) {
                DebugLog.debug(
                    "ProEyesColorTemperatureController",
                    "onProgressChanged performHapticFeedback "
                )
                controller.seekBar.performHapticFeedback(
                    306,
                    0
                )
            }
        }
    }

    init {
        mContext = context
        mContentResolver = context.contentResolver
        progressBar.max = 100
        seekBar = progressBar
        // Handler() binds to the looper of the constructing thread, so observer callbacks run on
        // that thread.
        mSettingsObserver = SettingsObserver(Handler())
        this.revertView = revertView
        revertView?.apply { setOnClickListener { onRevertClick(this@ProEyesColorTemperatureController, it) } }
        // Levels are read in the constructor so that syncProgress has its lower bound and fallback
        // before the first attach.
        initLevels()
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor()
        }
    }


    override fun onStopTrackingTouch(seekBar: COUISeekBar) {
        mTracking = false
        mTouch = false
        updateProgress(false, seekBar.progress)
    }

    /**
     * Trace: during a drag mTracking is true, so each change writes only the changing and saved
     * level. On release, onStopTrackingTouch stores the final progress and the stop-change level.
     * A change with no drag running, such as a programmatic set, does both at once.
     */
    override fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean) {
        mTouch = true
        updateProgress(mTracking, progress)
        DebugLog.debug(
            "ProEyesColorTemperatureController",
            "onProgressChanged: " + this.seekBar.progress
        )
        if (!TalvaDexUtil.hasLcdTalvaDexModule()) {
            var executor = mExecutor
            if (executor != null) {
                executor.execute {
                    hapticAtRainBallStart(progress, this)
                }
            }
        } else {
            var executor = mExecutor
            if (executor != null) {
                executor.execute {
                    hapticAtOs16Start(progress, this)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: COUISeekBar) {
        mTracking = true
        mTouch = false
        updateProgress(true, seekBar.progress)
    }

    fun getDisplayLevel(): Float {
        // Falls back to 0.17 when the setting is absent.
        return Settings.System.getFloat(mContentResolver, "oplus_customize_display_level", 0.17f)
    }

    fun initLevels() {
        MIN_LEVEL = TalvaDexUtil.getStartLevel(mContentResolver)
        CURRENT_LEVEL = MIN_LEVEL
    }

    /**
     * Returns at once while the observer is resyncing, so a bar move caused by another writer's
     * value is not written back.
     */
    fun updateProgress(tracking: Boolean, progress: Int) {
        if (mDisabled) {
            return
        }
        if (mTouch) {
            applyUserProgress(progress)
        }
        if (!tracking) {
            saveProgressToSettings(progress)
            // Uses the same progress-to-level mapping as applyProgress, so both agree for any one
            // progress value.
            TalvaDexUtil.setStopChangeLevel(mContentResolver, if (TalvaDexUtil.hasLcdTalvaDexModule())
                TalvaDexUtil.getLevelFromProgress(mContext, progress)
            else
                TalvaDexUtil.progressToLevel(mContentResolver, progress))
        }
    }

    fun applyProgress(progress: Int) {
        var level = if (TalvaDexUtil.hasLcdTalvaDexModule()) {
            TalvaDexUtil.getLevelFromProgress(mContext, progress)
        } else {
            TalvaDexUtil.progressToLevel(mContentResolver, progress)
        }
        TalvaDexUtil.setChangingLevel(mContentResolver, level)
        TalvaDexUtil.setSavedLevel(mContentResolver, level)
    }

    fun applyUserProgress(progress: Int) {
        applyProgress(progress)
    }

    fun saveProgressToSettings(progress: Int) {
        // With the feature off, the changing level is replaced by the display level instead of the
        // one applyProgress wrote.
        if (!TalvaDexUtil.isTalvaDexEnabled(mContentResolver)) {
            TalvaDexUtil.setChangingLevel(mContentResolver, getDisplayLevel())
        }
        // The second argument is 50 with the LCD module. Otherwise it is the same start-progress
        // resource that hapticAtRainBallStart compares against.
        if (TalvaDexUtil.hasLcdTalvaDexModule()) {
            TalvaDexUtil.setProgressBarSavedValue(mContentResolver, progress, 50)
        } else {
            if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
                TalvaDexUtil.setProgressBarSavedValue(mContentResolver, progress, mContext.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball))
            } else {
                TalvaDexUtil.setProgressBarSavedValue(mContentResolver, progress, mContext.resources.getInteger(R.integer.default_eye_comfort_start_progress_value))
            }
        }
        TalvaDexUtil.updateComfortColorTemperatureMode(mContext)
    }

    fun attach() {
        if (mListening) {
            return
        }
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor()
        }
        // The observer is registered before the restore, and the listener is set last so the
        // restore itself writes nothing back.
        mSettingsObserver.register()
        syncProgress()
        this.seekBar.setOnSeekBarChangeListener(this)
        mListening = true
    }

    fun detach() {
        if (!mListening) {
            return
        }
        // Unregisters and removes the listener before stopping any drag, so the forced
        // onStopTrackingTouch still stores the last progress.
        mSettingsObserver.unregister()
        this.seekBar.setOnSeekBarChangeListener(null)
        if (mTracking) {
            onStopTrackingTouch(this.seekBar)
        }
        // The worker thread ends here; attach starts a new one.
        mExecutor?.shutdown()
        mExecutor = null
        mListening = false
    }

    private fun syncProgress() {
        val level = TalvaDexUtil.getSavedLevel(mContentResolver, CURRENT_LEVEL)
        // A saved level below MIN_LEVEL or above 1.0, or NaN, fails this check and leaves the bar
        // unchanged.
        if (!(level >= MIN_LEVEL && level <= 1.0f)) {
            return
        }
        this.seekBar.progress = if (TalvaDexUtil.hasLcdTalvaDexModule())
            TalvaDexUtil.getProgressFromLevel(mContext, level)
        else
            TalvaDexUtil.levelToProgress(mContentResolver, level)
    }

    inner class SettingsObserver(handler: Handler?) : ContentObserver(handler) {

        fun register() {
            mContentResolver.registerContentObserver(STOP_CHANGE_URI, false, this)
        }

        fun unregister() {
            mContentResolver.unregisterContentObserver(this)
        }

        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        /**
         * Changes flagged as self changes are skipped. Any exception is dropped, and the finally
         * block clears mDisabled so a failed read cannot leave updateProgress muted.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (!selfChange) {
                try {
                    mDisabled = true
                    syncProgress()
                } catch (e: java.lang.Exception) {
                } finally {
                    mDisabled = false
                }
            }
        }
    }
}
