/*
 * Application class that keeps its base context for static access and, at start, adjusts display
 * settings through TalvaDexUtil calls on the ContentResolver before starting TalvaDexManager and
 * ServiceStarter. The context is stored in attachBaseContext, which runs before onCreate, so
 * getContext works only from then on. onCreate posts initTalvaDexSettings to the handler, so those
 * writes run after onCreate returns, while the switch setup inside onCreate runs at once.
 */
package com.oplus.talvadex

import android.app.Application
import android.content.Context
import android.os.Handler
import talvadex.TalvaDexUtil
import calnono.TalvaDexManager
import app.debuglog.DebugLog
import starter.ServiceStarter

class OplusTalvaDexApp : Application() {
    companion object{
        private var appContext: Context? = null

        /**
         * Throws NullPointerException if called before attachBaseContext has stored the context.
         */
        fun getContext():Context{
            return appContext!!
        }

        private fun initTalvaDexSettings(talvaDexApp: OplusTalvaDexApp) {
            // Without intelligent colour temperature support, the regulation setting is forced
            // off.
            if (!TalvaDexUtil.supportsIntelligentColorTemperature()) {
                TalvaDexUtil.setColorTemperatureRegulation(
                    talvaDexApp.applicationContext.contentResolver, false
                )
            }
            if (TalvaDexUtil.isUpgradeUiDevicesSupported() || TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                TalvaDexUtil.setComfortColorTemperatureEnabled(
                    talvaDexApp.applicationContext.contentResolver, false
                )
            }
            if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                // The old rhythm-health value is carried into comfortable rhythm only when
                // comfortable rhythm is still off, and rhythm health is then turned off in every
                // case.
                if (!TalvaDexUtil.isComfortableRhythmEnabled(
                        talvaDexApp.applicationContext.contentResolver
                    )
                ) {
                    TalvaDexUtil.setComfortableRhythmEnabled(
                        talvaDexApp.applicationContext.contentResolver,
                        TalvaDexUtil.isRhythmHealthEnabled(talvaDexApp.applicationContext.contentResolver)
                    )
                }
                TalvaDexUtil.setRhythmHealthEnabled(
                    talvaDexApp.applicationContext.contentResolver, false
                )
            }
        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's Looper and is used only to defer
     * initTalvaDexSettings.
     */
    private var handler = Handler()
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        appContext = context
    }

    override fun onCreate() {
        super.onCreate()
        DebugLog.info("TalvaDex", "Application onCreate starService:")
        handler.post(Runnable { initTalvaDexSettings(this) })
        if (TalvaDexUtil.supportsRhythmHealth()) {
            // The value -1 is seeded once: 0 when low-frequency strobe without bright eyes is
            // supported, otherwise 1.
            if (TalvaDexUtil.getSinglePulseEyeProtectionSwitch(applicationContext.contentResolver) == -1) {
                if (TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
                    TalvaDexUtil.setSinglePulseEyeProtectionSwitch(
                        applicationContext.contentResolver,
                        0
                    )
                } else {
                    TalvaDexUtil.setSinglePulseEyeProtectionSwitch(
                        applicationContext.contentResolver,
                        1
                    )
                }
            }
        }
        if (TalvaDexUtil.supportsAiIntelligentTalvaDex(applicationContext.contentResolver)) {
            // When the AI setting is on, it is reset and then set to true again through the
            // intelligent setter.
            if (TalvaDexUtil.isAiTalvaDexEnabledSetting(applicationContext.contentResolver)) {
                TalvaDexUtil.resetAiTalvaDexEnabled(applicationContext.contentResolver)
                TalvaDexUtil.setAiIntelligentTalvaDexEnabled(
                    applicationContext.contentResolver,
                    true
                )
            }
        }
        if (TalvaDexUtil.supportsSinglePulseRemove()) {
            // 只有在配置未初始化且默认状态未开启时，才设置为false
            if (TalvaDexUtil.getSinglePulseSettingsSwitch(applicationContext.contentResolver) == -1 && !TalvaDexUtil.isSinglePulseDefaultSelected()) {
                TalvaDexUtil.setSinglePulseSettingsSwitch(
                    applicationContext.contentResolver,
                    false
                )
            }
        }
        // The manager and services start after the settings above are written, but before the
        // posted initTalvaDexSettings runs.
        TalvaDexManager.instance.initialize(this)
        ServiceStarter.start(applicationContext)
    }
}
