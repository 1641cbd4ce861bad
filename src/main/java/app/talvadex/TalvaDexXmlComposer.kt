/*
 * Serializes the eye-protection settings into a plain text block and writes a parsed
 * TalvaDexRestoreData back into those settings. compose reads each value through TalvaDexUtil and
 * emits one "key:value" line per setting, ending each line with CRLF, and skips keys whose feature
 * check fails. restore and restoreTalvaDexData do the reverse: they write each field back through
 * the matching TalvaDexUtil setter, under mostly the same feature checks. Before restoring the
 * saved level, the code compares the backup's apkVersion with the installed package's version to
 * decide how that level is converted. All state lives in the settings reached through the
 * ContentResolver; the object itself holds none.
 */
package app.talvadex

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.debuglog.DebugLog
import com.oplus.talvadex.R
import com.oplus.talvadex.services.AiTalvaDexService
import talvadex.TalvaDexUtil
import talvadex.ProtectConfig

/**
 * Builds the backup text as "key:value" lines ending in CRLF, and applies an TalvaDexRestoreData
 * back to settings.
 */
object TalvaDexXmlComposer {
    /**
     * Only getPackageInfo on the app's own package name can throw the declared exception; every
     * other read goes through TalvaDexUtil.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun compose(context: Context): String {
        val contentResolver = context.contentResolver
        val stringBuilder = StringBuilder()
        // The saved level is written only on devices without the RGB ball, which matches the guard
        // around level conversion in restoreTalvaDexData.
        if (!TalvaDexUtil.supportsRgbBall()) {
            stringBuilder.append("oplus_customize_talvadex_saved_level")
                .append(":")
                .append(TalvaDexUtil.getSavedLevel(contentResolver, ProtectConfig.scale))
                .append("\r\n")
        }

        stringBuilder.append("oplus_customize_display_level")
            .append(":")
            .append(
                TalvaDexUtil.getDisplayLevel(
                    context
                )
            )
            .append("\r\n")

        // Boolean values go through StringBuilder.append(Boolean), so they appear in the text as
        // "true" or "false".
        stringBuilder.append("oplus_customize_eye_protect_enable")
            .append(":")
            .append(TalvaDexUtil.isTalvaDexEnabled(contentResolver)).append("\r\n")

        stringBuilder.append("display_mode_change")
            .append(":")
            .append(TalvaDexUtil.isDisplayModeChanged(contentResolver)).append("\r\n")

        stringBuilder.append("oplus_customize_talvadex_start_level")
            .append(":")
            .append(TalvaDexUtil.getStartLevel(contentResolver)).append("\r\n")

        stringBuilder.append("normal_on")
            .append(":")
            .append(TalvaDexUtil.isNormalModeOn(contentResolver)).append("\r\n")

        stringBuilder.append("gray_scale_on")
            .append(":")
            .append(TalvaDexUtil.isGrayScaleOn(contentResolver)).append("\r\n")

        // Feature-gated keys are left out entirely rather than written with a default, so the
        // reader of this text must handle missing keys.
        if (TalvaDexUtil.supportsTrueColorTalvaDex()) {
            stringBuilder.append("multicolor_on")
                .append(":")
                .append(TalvaDexUtil.isMulticolorOn(contentResolver)).append("\r\n")
        }

        // The state is an Int, but it is written as a Boolean: -1 omits the line, 1 becomes "true"
        // and any other value becomes "false" (for example, 0 gives "fix_time_state:false").
        val fixTimeState = TalvaDexUtil.getFixTimeState(contentResolver)
        if (fixTimeState != -1) {
            stringBuilder.append("fix_time_state")
                .append(":")
                .append(fixTimeState == 1).append("\r\n")
        }

        stringBuilder.append("talvadex_begin_time_hour")
            .append(":")
            .append(TalvaDexUtil.getBeginTimeHour(contentResolver)).append("\r\n")

        stringBuilder.append("talvadex_begin_time_min")
            .append(":")
            .append(TalvaDexUtil.getBeginTimeMin(contentResolver)).append("\r\n")

        stringBuilder.append("talvadex_end_time_hour")
            .append(":")
            .append(TalvaDexUtil.getEndTimeHour(contentResolver)).append("\r\n")

        stringBuilder.append("talvadex_end_time_min")
            .append(":")
            .append(TalvaDexUtil.getEndTimeMin(contentResolver)).append("\r\n")

        val fixTimeChange = TalvaDexUtil.getFixTimeChange(contentResolver)

        // Uses the same encoding as fix_time_state: -1 drops the key, otherwise the line reads
        // true only for 1.
        if (fixTimeChange != -1) {
            stringBuilder.append("talvadex_fix_time_change")
                .append(":")
                .append(fixTimeChange == 1).append("\r\n")
        }

        stringBuilder.append("oplus_customize_eye_protect_timer_active_time")
            .append(":")
            .append(TalvaDexUtil.getTimerActiveTime(contentResolver)).append("\r\n")

        // Unlike the other flags, this one is written as 1 or 0 instead of true or false.
        stringBuilder.append("shortcuts_panel_show_guide_dialog")
            .append(":")
            .append(if (TalvaDexUtil.isShortcutsGuideDialogShown(contentResolver)) 1 else 0)
            .append("\r\n")

        stringBuilder.append("talvadex_enable_time")
            .append(":")
            .append(TalvaDexUtil.getEnableTime(contentResolver)).append("\r\n")

        // The installed version code is stored so that restoreTalvaDexData can compare it with the
        // version running on the target device.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        stringBuilder.append("apk_version")
            .append(":").append(packageInfo.longVersionCode).append("\r\n")

        if (TalvaDexUtil.supportsRhythmHealth()) {
            stringBuilder.append("oplus_customize_rhythm_health_enable")
                .append(":")
                .append(TalvaDexUtil.isRhythmHealthEnabled(contentResolver)).append("\r\n")
        }

        stringBuilder.append("oplus_customize_smart_eye_protect_enable")
            .append(":")
            .append(TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)).append("\r\n")

        stringBuilder.append("oplus_customize_custom_eye_protect_enable")
            .append(":")
            .append(TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)).append("\r\n")

        // Both single-pulse keys also require rhythm health support, on top of their own feature
        // check.
        if (TalvaDexUtil.isTalvaDexSinglePulseSupported()
            && TalvaDexUtil.supportsRhythmHealth()
        ) {
            stringBuilder.append("display_single_pulse_eyeprotection_switch")
                .append(":")
                .append(TalvaDexUtil.getSinglePulseEyeProtectionSwitch(contentResolver))
                .append("\r\n")
        }

        if (TalvaDexUtil.isSinglePulseRefreshRateSupported()
            && TalvaDexUtil.supportsRhythmHealth()
        ) {
            stringBuilder.append("display_single_pulse_settings_switch")
                .append(":")
                .append(TalvaDexUtil.getSinglePulseSettingsSwitch(contentResolver)).append("\r\n")
        }

        if (TalvaDexUtil.supportsPaperTexture()) {
            stringBuilder.append("oplus_customize_eye_protect_paper_texture_level")
                .append(":")
                .append(TalvaDexUtil.getPaperTextureLevel(contentResolver, 0)).append("\r\n")
        }

        // All five smart-reminder keys share one guard, so they are either all present or all
        // absent.
        if (TalvaDexUtil.supportsAiTalvaDexV1()
            && TalvaDexUtil.supportsRhythmHealth()
        ) {
            stringBuilder.append("oplus_smart_eye_protect_enable")
                .append(":")
                .append(TalvaDexUtil.isSmartTalvaDexEnabled(contentResolver)).append("\r\n")

            stringBuilder.append("oplus_customize_smart_distance_reminder_enable")
                .append(":")
                .append(TalvaDexUtil.isSmartDistanceReminderEnabled(contentResolver))
                .append("\r\n")

            stringBuilder.append("oplus_customize_smart_wink_reminder_enable")
                .append(":")
                .append(TalvaDexUtil.isSmartWinkReminderEnabled(contentResolver)).append("\r\n")

            stringBuilder.append("smart_show_guide_user_dialog")
                .append(":")
                .append(if (TalvaDexUtil.isShowGuideUserDialog(contentResolver)) 1 else 0)
                .append("\r\n")

            stringBuilder.append("smart_show_introduce_dialog")
                .append(":")
                .append(if (TalvaDexUtil.isShowIntroduceDialog(contentResolver)) 1 else 0)
                .append("\r\n")
        }

        if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            stringBuilder.append("oplus_customize_comfortable_rhythm_enable")
                .append(":")
                .append(TalvaDexUtil.isComfortableRhythmEnabled(contentResolver)).append("\r\n")
        }

        // Logs the full text, every key included, before returning it.
        DebugLog.debug("TalvaDexXmlComposer", "addTalvaDexData-->$stringBuilder")

        return stringBuilder.toString()
    }

    /**
     * 恢复护眼相关数据
     *
     * @param context 上下文
     * @param restoreData 恢复数据实体
     */
    fun restoreTalvaDexData(context: Context, restoreData: TalvaDexRestoreData) {
        // Restore order: the saved level first (non-RGB devices only), then display level and
        // enable flags, then schedule and dialog flags, and finally the pulse, texture and AI
        // reminder settings.
        val contentResolver = context.contentResolver
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val currentVersion = packageInfo.longVersionCode
        DebugLog.debug(
            "TalvaDexXmlComposer",
            "transform version is ${restoreData.apkVersion} current version is $currentVersion"
        )

        // 不支持RGB球时恢复保存亮度值
        if (!TalvaDexUtil.supportsRgbBall()) {
            // Default level used only by the apkVersion == 1 branch below. LCD modules derive it
            // from progress 50; otherwise it comes from one of two CCT resource integers,
            // converted through cctToLevel.
            val savedLevel = when {
                TalvaDexUtil.hasLcdTalvaDexModule() -> {
                    TalvaDexUtil.getLevelFromProgress(context, 50)
                }

                TalvaDexUtil.supportsChangeDefaultColorTemperature() -> {
                    TalvaDexUtil.cctToLevel(
                        context.resources.getInteger(
                            R.integer.default_eye_comfort_cct_rain_ball
                        ),
                        context
                    ).toFloat()
                }

                else -> {
                    TalvaDexUtil.cctToLevel(
                        context.resources.getInteger(R.integer.default_eye_comfort_cct),
                        context
                    ).toFloat()
                }
            }
            when {
                // The branches are tested in order and only the first match runs. A backup from a
                // newer build than the installed one is accepted only when its converted value is
                // at most 4300; otherwise the saved and stop-change levels are left untouched.
                currentVersion < restoreData.apkVersion -> {
                    // The backup's start level and saved level are converted into a restoreCct,
                    // which is then mapped back to a level for this device through cctToLevel, so
                    // the stored level is recomputed rather than copied.
                    val highDefault = TalvaDexUtil.cctFromLevel(restoreData.startLevel, 6500)
                    val restoreCct = TalvaDexUtil.levelToCct(
                        restoreData.talvaDexSaveLevel.toDouble(),
                        highDefault
                    )
                    if (restoreCct <= 4300) {
                        val saveLevel = TalvaDexUtil.cctToLevel(restoreCct, context).toFloat()
                        TalvaDexUtil.setSavedLevel(contentResolver, saveLevel)
                        TalvaDexUtil.setStopChangeLevel(contentResolver, saveLevel)
                    }
                }

                // Same-version backups use the same conversion but accept values up to 6500.
                // Because this branch comes first, a version-1 backup restored on version 1 lands
                // here, not in the 1L branch.
                currentVersion == restoreData.apkVersion -> {
                    val highDefault = TalvaDexUtil.cctFromLevel(restoreData.startLevel, 6500)
                    val restoreCct = TalvaDexUtil.levelToCct(
                        restoreData.talvaDexSaveLevel.toDouble(),
                        highDefault
                    )
                    DebugLog.debug(
                        "TalvaDexXmlComposer",
                        "highDefault is  $highDefault restore cct is $restoreCct"
                    )
                    if (restoreCct <= 6500) {
                        val saveLevel = TalvaDexUtil.cctToLevel(restoreCct, context).toFloat()
                        TalvaDexUtil.setSavedLevel(contentResolver, saveLevel)
                        TalvaDexUtil.setStopChangeLevel(contentResolver, saveLevel)
                    }
                }

                // Reached only when the installed version is greater than the backup's. For
                // example, restoring apkVersion 1 on version 5 skips both branches above and lands
                // here.
                restoreData.apkVersion == 1L -> {
                    // Equal start and saved levels mean the backup level was never changed from
                    // its starting value. In that case the device default from savedLevel is
                    // written to both settings; otherwise the raw backup levels are copied without
                    // conversion.
                    if (restoreData.startLevel == restoreData.talvaDexSaveLevel) {
                        TalvaDexUtil.setSavedLevel(contentResolver, savedLevel)
                        TalvaDexUtil.setStopChangeLevel(contentResolver, savedLevel)
                    } else {
                        TalvaDexUtil.setSavedLevel(
                            contentResolver,
                            restoreData.talvaDexSaveLevel
                        )
                        TalvaDexUtil.setStopChangeLevel(contentResolver, restoreData.startLevel)
                    }
                }

                else -> {
                    val highDefault = TalvaDexUtil.cctFromLevel(restoreData.startLevel, 6500)
                    val restoreCct = TalvaDexUtil.levelToCct(
                        restoreData.talvaDexSaveLevel.toDouble(),
                        highDefault
                    )
                    DebugLog.debug(
                        "TalvaDexXmlComposer",
                        "highDefault another is  $highDefault restore cct is $restoreCct"
                    )
                    if (restoreCct <= 6500) {
                        val saveLevel = TalvaDexUtil.cctToLevel(restoreCct, context).toFloat()
                        TalvaDexUtil.setSavedLevel(contentResolver, saveLevel)
                        TalvaDexUtil.setStopChangeLevel(contentResolver, saveLevel)
                    }
                }
            }
        }

        // A null display level falls back to 0.17f, so this setting is always written.
        TalvaDexUtil.setDisplayLevel(context.contentResolver, restoreData.colorDisplayLevel ?: 0.17f)
        TalvaDexUtil.setTalvaDexEnabled(contentResolver, restoreData.talvaDexEnable)

        // These custom flags must be written before the check below, because that check reads the
        // custom flag back from settings instead of from restoreData.
        if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            TalvaDexUtil.setCustomSmartTalvaDexEnabled(
                contentResolver,
                restoreData.smartTalvaDexEnable
            )
            TalvaDexUtil.setCustomTalvaDexEnabled(
                contentResolver,
                restoreData.customTalvaDexEnable
            )
            // If eye protection was on but custom mode ends up off, smart mode is forced on. This
            // covers, for example, a backup with talvaDexEnable true and customTalvaDexEnable
            // false.
            if (restoreData.talvaDexEnable && !TalvaDexUtil.isCustomTalvaDexEnabled(
                    contentResolver
                )
            ) {
                TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, true)
            }
        } else if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            // Without the upgraded UI, smart mode is cleared and custom mode simply follows the
            // main enable flag.
            TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, false)
            TalvaDexUtil.setCustomTalvaDexEnabled(
                contentResolver,
                restoreData.talvaDexEnable
            )
        }

        TalvaDexUtil.setNormalOn(contentResolver, restoreData.normalEnable)
        TalvaDexUtil.setGrayScaleOn(contentResolver, restoreData.grayEnable)
        // Writes the inverse of the current stored value, so this setting changes on every
        // restore; no value from restoreData is used.
        TalvaDexUtil.setDisplayModeChanged(
            contentResolver,
            !TalvaDexUtil.isDisplayModeChanged(contentResolver)
        )
        if (TalvaDexUtil.supportsTrueColorTalvaDex()) {
            TalvaDexUtil.setMulticolorOn(contentResolver, restoreData.multicolorEnable)
        }

        // Nullable fields in restoreData are written only when present, which keeps the current
        // setting when the key was absent.
        restoreData.fixTimeState?.let {
            TalvaDexUtil.setFixTimeState(contentResolver, it)
        }

        TalvaDexUtil.setBeginTimeHour(contentResolver, restoreData.beginTimeHour)
        TalvaDexUtil.setBeginTimeMin(contentResolver, restoreData.beginTimeMin)
        TalvaDexUtil.setEndTimeHour(contentResolver, restoreData.endTimeHour)
        TalvaDexUtil.setEndTimeMin(contentResolver, restoreData.endTimeMin)

        restoreData.fixTimeChange?.let {
            TalvaDexUtil.setFixTimeChange(contentResolver, it)
        }

        TalvaDexUtil.setTimerActiveTime(contentResolver, restoreData.activeTime)
        TalvaDexUtil.setShortcutsGuideDialog(contentResolver, restoreData.showGuideDialog)
        TalvaDexUtil.setEnableTime(contentResolver, restoreData.talvaDexEnableTime)

        // 判断是否未定制舒适韵律且支持护眼灯时
        if (TalvaDexUtil.supportsRhythmHealth() && !TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            // Only applied when comfortable-rhythm customization is unsupported; with that
            // customization, the rhythm flag feeds the comfortable-rhythm setting instead.
            restoreData.rhythmHealthEnable?.let {
                TalvaDexUtil.setRhythmHealthEnabled(contentResolver, it)
            }
        }
        // 判断是否定制舒适韵律
        if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            // A null rhythmHealthEnable counts as false here.
            val rhythmHealthEnable = restoreData.rhythmHealthEnable == true
            val smartEnable = restoreData.smartTalvaDexEnable
            // Writes true if rhythm health was on, or if smart and main enable were both on;
            // otherwise the backup's combined flag is used. For example, rhythm null, smart true
            // and enable false gives comfortRhythmHealthBothEnable.
            TalvaDexUtil.setComfortableRhythmEnabled(
                contentResolver,
                if (rhythmHealthEnable || (smartEnable && restoreData.talvaDexEnable)) true else restoreData.comfortRhythmHealthBothEnable
            )
        }

        // 不同机型脉冲护眼开关保存的值有区别
        if (TalvaDexUtil.isTalvaDexSinglePulseSupported()) {
            // The stored pulse value is remapped to one this device accepts, and the first
            // matching branch wins. If 0 matches the first branch but full-brightness DC is
            // unsupported, nothing is written and the else branch is not reached.
            restoreData.singlePulseEnable?.let { singlePulseEnable ->
                when {
                    singlePulseEnable == 0 && TalvaDexUtil.supportsNoClassicLowFreqStrobe() -> {
                        if (TalvaDexUtil.supportsFullBrightnessDc()) {
                            TalvaDexUtil.setSinglePulseEyeProtectionSwitch(contentResolver, 2)
                        }
                    }

                    // On devices without full-brightness DC, 2 becomes 1.
                    singlePulseEnable == 2 && !TalvaDexUtil.supportsFullBrightnessDc() -> {
                        TalvaDexUtil.setSinglePulseEyeProtectionSwitch(contentResolver, 1)
                    }

                    // On devices that report supportsNoBrightEyesLowFreqStrobe, 1 becomes 0; every
                    // other value is written unchanged.
                    TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe() && singlePulseEnable == 1 -> {
                        TalvaDexUtil.setSinglePulseEyeProtectionSwitch(contentResolver, 0)
                    }

                    else -> {
                        TalvaDexUtil.setSinglePulseEyeProtectionSwitch(
                            contentResolver,
                            singlePulseEnable
                        )
                    }
                }
            }
        }
        // 判断是否定制脉冲刷新率设置
        // 判断支持脉冲刷新率设置并且不完全移除脉冲策略
        if (TalvaDexUtil.isSinglePulseRefreshRateSupported() && !TalvaDexUtil.supportsSinglePulseRemove()
        ) {
            // Restored only when refresh-rate setting is supported and full single-pulse removal
            // is not.
            restoreData.rmSinglePulseEnable?.let {
                TalvaDexUtil.setSinglePulseSettingsSwitch(contentResolver, it)
            }
        }

        if (TalvaDexUtil.supportsPaperTexture()) {
            TalvaDexUtil.setPaperTextureLevel(
                contentResolver, restoreData.paperTextureLevel
            )
        }

        // 是否支持护眼提醒
        if (TalvaDexUtil.supportsAiTalvaDexV1()) {
            // The AiTalvaDexService is started or stopped before the smart flag is written. A null
            // smartReminder leaves both the service and the flag unchanged.
            restoreData.smartReminder?.let {
                if (it) {
                    context.startForegroundService(
                        Intent(context, AiTalvaDexService::class.java)
                    )
                } else {
                    context.stopService(Intent(context, AiTalvaDexService::class.java))
                }
                TalvaDexUtil.setSmartTalvaDexEnabled(contentResolver, it)
            }
            restoreData.distanceReminder?.let {
                TalvaDexUtil.setSmartDistanceReminderEnabled(contentResolver, it)
            }
            restoreData.winkReminder?.let {
                TalvaDexUtil.setSmartWinkReminderEnabled(contentResolver, it)
            }
            // Unlike the reminder flags above, these two dialog flags are written unconditionally
            // whenever AI v1 is supported.
            TalvaDexUtil.setShowGuideUserDialog(contentResolver, restoreData.showUserDialog)
            TalvaDexUtil.setShowIntroduceDialog(
                contentResolver, restoreData.showIntroduceDialog
            )
        }
        DebugLog.debug("TalvaDexXmlComposer", "restoreTalvaDexData-->${restoreData}")
    }

    /**
     * Entry point that only delegates to restoreTalvaDexData.
     */
    fun restore(context: Context, restoreData: TalvaDexRestoreData) {
        // Adds nothing beyond the call; the version check and every write happen in
        // restoreTalvaDexData.
        restoreTalvaDexData(context, restoreData)
    }
}
