/*
 * Supplies settings-search data for the eye-protection screens through three cursor queries of the
 * search provider base class. queryRawData builds one row per searchable item by filling a
 * fixed-width array slot by slot, and leaves the shared target slots to the fill helpers.
 * queryXmlResources lists the preference XML screens. queryNonIndexableKeys lists the keys that
 * search must hide, based on current feature support and settings, and also hands that list to
 * SettingSearchUtils. The companion's title, action, class and resource arrays are parallel and
 * read by index; some are chosen once from feature checks, and string lookups go through
 * getContextForQuery so that text follows the system locale.
 */
package com.oplus.talvadex.search

import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.TalvaDexTimeTemperatureActivity
import com.oplus.talvadex.ui.activity.ProtectEyesActivity
import com.oplus.settingslib.provider.OplusSearchIndexableResource
import com.oplus.settingslib.provider.OplusSearchIndexablesContract
import com.oplus.settingslib.provider.OplusSearchIndexablesProvider
import app.debuglog.DebugLog
import talvadex.BrandUtils
import talvadex.TalvaDexUtil
import app.settingsearch.SettingSearchUtils

/**
 * Each query depends on getContext() being set. When it is null, the query returns an empty cursor
 * that still has the contract's columns.
 */
class TalvaDexSearchProvider : OplusSearchIndexablesProvider() {

    /**
     * Builds rows in a fixed order: title, auto enable, auto disable and immediately enable. Then
     * come the optional rhythm-health row, fixed time and color temperature, followed by the
     * optional single-pulse, refresh-rate single-pulse, AI and three reminder rows. Each row is a
     * fresh array sized to the contract columns, so any slot not written stays null.
     * MatrixCursor.addRow rejects arrays whose length differs from the column count. The
     * projection argument is not read.
     */
    override fun queryRawData(projection: Array<String?>?): Cursor {
        var indexables: MatrixCursor
        var context: Context? = this.getContextForQuery()
        // Without a context no strings can be resolved, so an empty cursor with the raw columns is
        // returned rather than null.
        if (context == null) {
            indexables = MatrixCursor(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS)
        } else {
            // Slot 0 carries the rank. The title row uses 1 and later rows count up: 2, 3,
            // RANK_ENABLE 4, RANK_ALARM 5, RANK_TEMP 6.
            val COLUMN_RANK = 0
            val RANK_TITLE = 1
            val columnNames = OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS
            indexables = MatrixCursor(columnNames)
            //Title
            var sinfoStr =
                if (BrandUtils.isRealme()) {
                    context.getString(R.string.title_eye_protect_and_rhythm_health)
                } else {
                    context.getString(R.string.title_eye_protect_new)
                }
            // Slots 1 and 5 both get the title text. Slot 12 gets the row key "key_title", which
            // has the same text as KEY_TITLE.
            var szRow: Array<Any?> = arrayOfNulls<Any>(columnNames.size)
            szRow[COLUMN_RANK] = java.lang.Integer.valueOf(RANK_TITLE)
            szRow[1] = sinfoStr
            szRow[5] = sinfoStr
            szRow[12] = "key_title"
            // fillCommonColumns writes slots 6 to 11 and 13. fillRhythmCommonColumns writes those
            // same slots again when rhythm health is supported, so the order of the two calls
            // decides which values the row keeps.
            this.fillCommonColumns(context, szRow)
            if (TalvaDexUtil.supportsRhythmHealth()) {
                this.fillRhythmCommonColumns(context, szRow)
            }
            indexables.addRow(szRow)
            //Auto enable
            sinfoStr = context.getString(R.string.preference_sub_title_auto_open_time)
            szRow = arrayOfNulls<Any>(columnNames.size)
            szRow[COLUMN_RANK] = java.lang.Integer.valueOf(2)
            szRow[1] = sinfoStr
            szRow[5] = sinfoStr
            // rawKeys is read by literal index. Positions 2 to 7 line up with the companion
            // INDEX_* constants; for example, rawKeys[2] is "key_immediately_open" and
            // INDEX_ENABLE is 2.
            val rawKeys = RAW_INDEXABLE_KEYS
            szRow[12] = rawKeys[0]
            this.fillCommonColumns(context, szRow)
            if (TalvaDexUtil.supportsRhythmHealth()) {
                this.fillRhythmCommonColumns(context, szRow)
            }
            indexables.addRow(szRow)
            //Auto disable
            sinfoStr = context.getString(R.string.preference_sub_title_auto_close_time)
            szRow = arrayOfNulls<Any>(columnNames.size)
            szRow[COLUMN_RANK] = java.lang.Integer.valueOf(3)
            szRow[1] = sinfoStr
            szRow[5] = sinfoStr
            szRow[12] = rawKeys[1]
            this.fillCommonColumns(context, szRow)
            if (TalvaDexUtil.supportsRhythmHealth()) {
                this.fillRhythmCommonColumns(context, szRow)
            }
            indexables.addRow(szRow)
            //Immediately enable
            sinfoStr =
                if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                    context.getString(R.string.protect_eyes_mode_new)
                } else {
                    context.getString(R.string.protect_eyes_mode)
                }
            szRow = arrayOfNulls<Any>(columnNames.size)
            szRow[COLUMN_RANK] = java.lang.Integer.valueOf(RANK_ENABLE)
            szRow[1] = sinfoStr
            // Unlike the earlier rows, slot 5 takes a separate keyword string instead of repeating
            // the title.
            szRow[5] = context.getString(R.string.key_word_eye_protect_enable)
            szRow[12] = rawKeys[2]
            this.fillCommonColumns(context, szRow)
            if (TalvaDexUtil.supportsRhythmHealth()) {
                this.fillRhythmCommonColumns(context, szRow)
            }
            indexables.addRow(szRow)
            //Eye Rhythm Health
            if (TalvaDexUtil.supportsRhythmHealth()) {
                val titleRes =
                    if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                        R.string.title_eye_protect_and_rhythm_health
                    } else {
                        R.string.preference_title_rhythm_health
                    }
                var szRow1 = arrayOfNulls<Any>(columnNames.size)
                szRow1[1] = context.getString(titleRes)
                szRow1[2] =
                    if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                        context.getString(R.string.preference_eye_protect_smart_summary_new_2)
                    } else {
                        context.getString(R.string.preference_summery_rhythm_health_new)
                    }
                szRow1[3] =
                    if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                        context.getString(R.string.preference_eye_protect_smart_summary_new_2)
                    } else {
                        context.getString(R.string.preference_summery_rhythm_health_new)
                    }
                szRow1[12] = KEY_EYE_RHYTHM_HEALTH
                if (BrandUtils.isRealme()) {
                    szRow1[6] = context.getString(R.string.title_eye_protect_and_rhythm_health)
                } else {
                    szRow1[6] = context.getString(R.string.title_eye_protect_new)
                }
                // Index 0 is the only entry in the target action and class arrays, so this row
                // opens ProtectEyesActivity through the enter action.
                szRow1[9] = INDEXABLE_TARGET_ACTION.get(0)
                szRow1[10] = PACKAGE_NAME
                szRow1[11] = INDEXABLE_TARGET_CLASS.get(0)
                szRow1[13] = Integer.valueOf(-1)
                indexables.addRow(szRow1)
            }
            //Fixed Time
            sinfoStr = context.getString(R.string.preference_title_fix_time_on)
            szRow = arrayOfNulls<Any>(columnNames.size)
            szRow[COLUMN_RANK] = java.lang.Integer.valueOf(RANK_ALARM)
            szRow[1] = sinfoStr
            szRow[5] = context.getString(R.string.key_word_eye_protect_alarm)
            szRow[12] = rawKeys[3]
            // The fixed-time row only uses the alarm helper and never gets the rhythm overwrite.
            // Its action and class point at TalvaDexTimeTemperatureActivity rather than
            // ProtectEyesActivity.
            this.fillAlarmCommonColumns(context, szRow)
            indexables.addRow(szRow)
            //Color temp
            sinfoStr = context.getString(R.string.screen_color_temperature_title)
            szRow = arrayOfNulls<Any>(columnNames.size)
            szRow[COLUMN_RANK] = java.lang.Integer.valueOf(RANK_TEMP)
            szRow[1] = sinfoStr
            szRow[5] = context.getString(R.string.key_word_eye_protect_color_temperature)
            szRow[12] = rawKeys[4]
            this.fillCommonColumns(context, szRow)
            if (TalvaDexUtil.supportsRhythmHealth()) {
                this.fillRhythmCommonColumns(context, szRow)
            }
            indexables.addRow(szRow)
            //Single pulse
            if (TalvaDexUtil.isTalvaDexSinglePulseSupported()) {
                if (BrandUtils.isRealme()) {
                    sinfoStr =
                        context.getString(R.string.preference_eye_protect_single_pulse_title_realme)
                } else {
                    (if (TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
                        context.getString(R.string.category_eye_protect_single_pulse_title)
                    } else {
                        context.getString(R.string.preference_eye_protect_single_pulse_title)
                    }).also { sinfoStr = it }
                }
                szRow = arrayOfNulls<Any>(columnNames.size)
                szRow[1] = sinfoStr
                szRow[5] = sinfoStr
                szRow[12] = rawKeys[5]
                // The slot 6 choice mirrors fillCommonColumns: either feature flag selects the
                // brand-dependent title, and neither gives protect_eyes_mode.
                if (TalvaDexUtil.supportsRhythmHealth() || TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                    if (BrandUtils.isRealme()) {
                        szRow[6] = context.getString(R.string.title_eye_protect_and_rhythm_health)
                    } else {
                        szRow[6] = context.getString(R.string.title_eye_protect_new)
                    }
                } else {
                    szRow[6] = context.getString(R.string.protect_eyes_mode)
                }
                szRow[7] = sinfoStr
                szRow[10] = PACKAGE_NAME
                szRow[9] = INDEXABLE_TARGET_ACTION.get(0)
                szRow[11] = INDEXABLE_TARGET_CLASS.get(0)
                szRow[13] = Integer.valueOf(-1)
                indexables.addRow(szRow)
            }
            //Refresh-rate single pulse
            if (TalvaDexUtil.isSinglePulseRefreshRateSupported()) {
                sinfoStr = context.getString(R.string.preference_eye_protect_single_pulse_title_realme)
                szRow = arrayOfNulls<Any>(columnNames.size)
                szRow[1] = sinfoStr
                szRow[5] = sinfoStr
                szRow[12] = rawKeys[6]
                if (TalvaDexUtil.supportsRhythmHealth()) {
                    if (BrandUtils.isRealme()) {
                        szRow[6] = context.getString(R.string.title_eye_protect_and_rhythm_health)
                    } else {
                        szRow[6] = context.getString(R.string.title_eye_protect_new)
                    }
                } else {
                    szRow[6] = context.getString(R.string.protect_eyes_mode)
                }
                szRow[7] = sinfoStr
                szRow[10] = PACKAGE_NAME
                szRow[9] = INDEXABLE_TARGET_ACTION.get(0)
                szRow[11] = INDEXABLE_TARGET_CLASS.get(0)
                szRow[13] = Integer.valueOf(-1)
                indexables.addRow(szRow)
            }
            //AI Protect Eyes
            if (TalvaDexUtil.supportsAiIntelligentTalvaDex(context.contentResolver)) {
                sinfoStr = context.getString(R.string.eye_protect_ai_intelligent_title)
                szRow = arrayOfNulls<Any>(columnNames.size)
                szRow[1] = sinfoStr
                szRow[5] = sinfoStr
                szRow[12] = rawKeys[7]
                szRow[6] = context.getString(R.string.eye_protect_ai_intelligent_title)
                szRow[7] = sinfoStr
                szRow[10] = PACKAGE_NAME
                szRow[9] = INDEXABLE_TARGET_ACTION.get(0)
                szRow[11] = INDEXABLE_TARGET_CLASS.get(0)
                szRow[13] = Integer.valueOf(-1)
                indexables.addRow(szRow)
            }
            //Smart eye reminders
            if (TalvaDexUtil.supportsAiTalvaDexV1()) {
                szRow = arrayOfNulls<Any>(columnNames.size)
                szRow[1] = context.getString(R.string.preference_talvadex_reminder_title)
                szRow[2] = context.getString(R.string.preference_talvadex_reminder_summery)
                szRow[3] = context.getString(R.string.preference_talvadex_reminder_summery)
                szRow[12] = KEY_EYE_SMART_REMINDER
                szRow[6] =
                    context.getString(R.string.title_eye_protect_new) +
                    ";" +
                    context.getString(R.string.preference_talvadex_reminder_title)
                szRow[10] = PACKAGE_NAME
                szRow[9] = "com.oplus.talvadex.action.SMART_EYE_REMINDER"
                szRow[13] = Integer.valueOf(-1)
                indexables.addRow(szRow)
                // The distance and wink rows are always added here, but queryNonIndexableKeys
                // hides their keys while isSmartTalvaDexEnabled is false.
                szRow = arrayOfNulls<Any>(columnNames.size)
                szRow[1] = context.getString(R.string.preference_visual_distance_reminder_title)
                szRow[2] = context.getString(R.string.preference_visual_distance_reminder_summery)
                szRow[3] = context.getString(R.string.preference_visual_distance_reminder_summery)
                szRow[12] = KEY_EYE_DISTANCE_REMINDER
                szRow[6] =
                    context.getString(R.string.title_eye_protect_new) +
                    ";" +
                    context.getString(R.string.preference_talvadex_reminder_title)
                szRow[10] = PACKAGE_NAME
                szRow[9] = "com.oplus.talvadex.action.SMART_EYE_REMINDER"
                szRow[13] = Integer.valueOf(-1)
                indexables.addRow(szRow)
                szRow = arrayOfNulls<Any>(columnNames.size)
                szRow[1] = context.getString(R.string.preference_wink_reminder_title)
                szRow[2] = context.getString(R.string.preference_wink_reminder_summery)
                szRow[3] = context.getString(R.string.preference_wink_reminder_summery)
                szRow[12] = KEY_EYE_WINK_REMINDER
                szRow[6] =
                    context.getString(R.string.title_eye_protect_new) +
                    ";" +
                    context.getString(R.string.preference_talvadex_reminder_title)
                szRow[10] = PACKAGE_NAME
                szRow[9] = "com.oplus.talvadex.action.SMART_EYE_REMINDER"
                szRow[13] = Integer.valueOf(-1)
                indexables.addRow(szRow)
            }
        }
        // Every path returns a non-null cursor; with a null context it has columns but no rows.
        return indexables
    }

    /**
     * Fills the slots shared by rows that open ProtectEyesActivity. Slot 6 gets a title chosen by
     * feature and brand, slot 7 the joined INDEXABLE_SCREEN_TITLE[0] strings and slot 8 the XML of
     * INDEXABLE_RES_DATA[0]. Slots 9 to 11 get action, package and class, and slot 13 gets -1.
     * Slots 0, 1, 5 and 12 belong to the caller.
     */
    private fun fillCommonColumns(context: Context, szRow: Array<Any?>) {
        if (TalvaDexUtil.supportsRhythmHealth() || TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            if (BrandUtils.isRealme()) {
                szRow[6] = context.getString(R.string.title_eye_protect_and_rhythm_health)
            } else {
                szRow[6] = context.getString(R.string.title_eye_protect_new)
            }
        } else {
            szRow[6] = context.getString(R.string.protect_eyes_mode)
        }
        szRow[7] = formatTitles(context, INDEXABLE_SCREEN_TITLE.get(0))
        szRow[8] = INDEXABLE_RES_DATA.get(0).xmlResId
        szRow[9] = INDEXABLE_TARGET_ACTION.get(0)
        szRow[10] = PACKAGE_NAME
        szRow[11] = INDEXABLE_TARGET_CLASS.get(0)
        szRow[13] = Integer.valueOf(-1)
    }

    /**
     * Writes the same slots as fillCommonColumns but chooses slot 6 by brand alone. When customize
     * rhythm is supported, it hands off to fillRhythmBothCommonColumns and returns before writing
     * anything itself.
     */
    private fun fillRhythmCommonColumns(context: Context, szRow: Array<Any?>) {
        if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            this.fillRhythmBothCommonColumns(context, szRow)
            return
        }
        if (BrandUtils.isRealme()) {
            szRow[6] = context.getString(R.string.title_eye_protect_and_rhythm_health)
        } else {
            szRow[6] = context.getString(R.string.title_eye_protect_new)
        }
        szRow[7] = formatTitles(context, INDEXABLE_SCREEN_TITLE.get(0))
        szRow[8] = INDEXABLE_RES_DATA.get(0).xmlResId
        szRow[9] = INDEXABLE_TARGET_ACTION.get(0)
        szRow[10] = PACKAGE_NAME
        szRow[11] = INDEXABLE_TARGET_CLASS.get(0)
        szRow[13] = Integer.valueOf(-1)
    }

    /**
     * Called only from fillRhythmCommonColumns. Writes slots 6 to 11 and 13 using the brand-chosen
     * title and the index-0 entries of the companion arrays.
     */
    private fun fillRhythmBothCommonColumns(context: Context, szRow: Array<Any?>) {
        if (BrandUtils.isRealme()) {
            szRow[6] = context.getString(R.string.title_eye_protect_and_rhythm_health)
        } else {
            szRow[6] = context.getString(R.string.title_eye_protect_new)
        }
        szRow[7] = formatTitles(context, INDEXABLE_SCREEN_TITLE.get(0))
        szRow[8] = INDEXABLE_RES_DATA.get(0).xmlResId
        szRow[9] = INDEXABLE_TARGET_ACTION.get(0)
        szRow[10] = PACKAGE_NAME
        szRow[11] = INDEXABLE_TARGET_CLASS.get(0)
        szRow[13] = Integer.valueOf(-1)
    }

    /**
     * Slots 6 and 7 both get the fixed-time title. Slot 8 gets the fixed preference_panel XML
     * instead of an INDEXABLE_RES_DATA entry, and the -1 for slot 13 is boxed automatically.
     */
    private fun fillAlarmCommonColumns(context: Context, szRow: Array<Any?>) {
        szRow[6] = context.getString(R.string.preference_title_fix_time_on)
        szRow[7] = context.getString(R.string.preference_title_fix_time_on)
        szRow[8] = R.xml.preference_panel
        szRow[9] = INDEXABLE_TARGET_ACTION_ALARM[0]
        szRow[10] = PACKAGE_NAME
        szRow[11] = INDEXABLE_TARGET_ALARM_CLASS[0]
        szRow[13] = -1
    }

    /**
     * Collects the keys search must hide. Each key goes into both the returned cursor and
     * nonIndexables, and the list is then saved with SettingSearchUtils.putNonIndexKeys. Each row
     * is one element wide. getContext() is used directly because only keys, not localized strings,
     * are produced. Nothing here removes duplicate keys.
     */
    override fun queryNonIndexableKeys(projection: Array<out String>?): Cursor {
        var cursor: Cursor
        var nonIndexables = ArrayList<String>()
        DebugLog.debug(TAG, "Start  queryNonIndexableKeys")
        var context = this.getContext()
        if (context == null) {
            cursor = MatrixCursor(OplusSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
        } else {
            val columnNames = OplusSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS
            val indexables = MatrixCursor(columnNames)
            val localResolver = context.contentResolver
            val enable = TalvaDexUtil.isTalvaDexEnabled(context.contentResolver)
            // The keys returned depend on the current enable state; the collection is iterated as
            // it comes.
            val keys = SettingSearchUtils.updateProtectEyesOpenSearch(localResolver, enable)
            for (key in keys) {
                val values = arrayOfNulls<Any>(1)
                values[0] = key
                nonIndexables.add(key)
                indexables.addRow(values)
            }
            // There are three outcomes. Supported with supportsNoBrightEyesLowFreqStrobe hides
            // only the category. Supported without it hides nothing. Unsupported hides both the
            // category and KEY_SINGLE_PULSE_OPEN, which matches rawKeys[5], the key of the
            // single-pulse raw row.
            if (TalvaDexUtil.isTalvaDexSinglePulseSupported()) {
                if (TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
                    val values = arrayOf<Any>(KEY_SINGLE_PULSE_CATEGORY)
                    nonIndexables.add(KEY_SINGLE_PULSE_CATEGORY)
                    indexables.addRow(values)
                }
            } else {
                var values = arrayOf<Any>(KEY_SINGLE_PULSE_CATEGORY)
                nonIndexables.add(KEY_SINGLE_PULSE_CATEGORY)
                indexables.addRow(values)
                values = arrayOf(KEY_SINGLE_PULSE_OPEN)
                nonIndexables.add(KEY_SINGLE_PULSE_OPEN)
                indexables.addRow(values)
            }
            // The condition reduces to "not refresh-rate supported, or remove supported". For
            // example, refresh-rate supported with remove unsupported gives false. That is the
            // only case where KEY_SINGLE_PULSE_OPEN_RM stays searchable.
            if (!TalvaDexUtil.isSinglePulseRefreshRateSupported() ||
                (
                    TalvaDexUtil.isSinglePulseRefreshRateSupported() &&
                        TalvaDexUtil.supportsSinglePulseRemove()
                    )
            ) {
                val values = arrayOf<Any>(KEY_SINGLE_PULSE_OPEN_RM)
                nonIndexables.add(KEY_SINGLE_PULSE_OPEN_RM)
                indexables.addRow(values)
            }
            // KEY_RM_DC stays searchable only while supportsSinglePulseRemove is true.
            if (!TalvaDexUtil.supportsSinglePulseRemove()) {
                val values = arrayOf<Any>(KEY_RM_DC)
                nonIndexables.add(KEY_RM_DC)
                indexables.addRow(values)
            }
            // The removed-single-pulse category is hidden only when refresh-rate support and
            // remove support are both false; either one being true keeps it.
            if (!TalvaDexUtil.isSinglePulseRefreshRateSupported() && !TalvaDexUtil.supportsSinglePulseRemove()) {
                val values = arrayOf<Any>(KEY_SINGLE_PULSE_RM_CATEGORY)
                nonIndexables.add(KEY_SINGLE_PULSE_RM_CATEGORY)
                indexables.addRow(values)
            }
            // The custom-search keys come from SettingSearchUtils, based on whether the custom
            // mode is currently enabled.
            val customEnabled = TalvaDexUtil.isCustomTalvaDexEnabled(context.contentResolver)
            val keysCustomSearch = SettingSearchUtils.updateCheckStateForCustomSearch(
                context.contentResolver,
                customEnabled
            )
            for (key in keysCustomSearch) {
                val values = arrayOfNulls<Any>(1)
                values[0] = key
                nonIndexables.add(key)
                indexables.addRow(values)
            }
            // The fixed-time keys follow the current fix-time state, which is logged before the
            // lookup.
            var isFixedTimeSettingsOpen =
                TalvaDexUtil.isFixTimeStateOn(context.contentResolver)
            DebugLog.debug(TAG, "isFixedTimeSettingsOpen: $isFixedTimeSettingsOpen")
            val keyFixedSearch = SettingSearchUtils.updateProtectEyeTimeSearch(
                context.contentResolver,
                isFixedTimeSettingsOpen
            )
            for (key in keyFixedSearch) {
                val values = arrayOfNulls<Any>(1)
                values[0] = key
                nonIndexables.add(key)
                indexables.addRow(values)
            }
            // key_smart and key_custom are hidden on devices without the upgraded UI.
            if (!TalvaDexUtil.isUpgradeUiDevicesSupported()) {
                var values = arrayOf<Any>("key_smart")
                nonIndexables.add("key_smart")
                indexables.addRow(values)
                values = arrayOf("key_custom")
                nonIndexables.add("key_custom")
                indexables.addRow(values)
            }
            if (!TalvaDexUtil.supportsAiIntelligentTalvaDex(context.contentResolver)) {
                var values = arrayOf<Any>(KEY_EYE_PROTECT_AI)
                nonIndexables.add(KEY_EYE_PROTECT_AI)
                indexables.addRow(values)
                values = arrayOf(KEY_EYE_PROTECT_AI_CATEGORY)
                nonIndexables.add(KEY_EYE_PROTECT_AI_CATEGORY)
                indexables.addRow(values)
            }
            // key_smart_eye_jump is hidden on every call, whatever the feature state.
            val values = arrayOf<Any>("key_smart_eye_jump")
            nonIndexables.add("key_smart_eye_jump")
            indexables.addRow(values)
            if (!TalvaDexUtil.isSmartTalvaDexEnabled(context.contentResolver)) {
                // This values shadows the values declared just above, which is already in the
                // cursor.
                var values = arrayOf<Any>(KEY_EYE_DISTANCE_REMINDER)
                nonIndexables.add(KEY_EYE_DISTANCE_REMINDER)
                indexables.addRow(values)
                values = arrayOf(KEY_EYE_WINK_REMINDER)
                nonIndexables.add(KEY_EYE_WINK_REMINDER)
                indexables.addRow(values)
            }
            // Saving runs after every key is gathered, so the stored list and the cursor rows hold
            // the same keys in the same order.
            SettingSearchUtils.putNonIndexKeys(context, nonIndexables)
            cursor = indexables
        }
        return cursor
    }

    /**
     * Nothing is prepared here; the context and strings are resolved on each query.
     */
    override fun onCreate(): Boolean = true

    /**
     * Produces one row per INDEXABLE_RES_DATA entry. Index i is also read from
     * INDEXABLE_SCREEN_TITLE, INDEXABLE_TARGET_ACTION and INDEXABLE_TARGET_CLASS, so each of those
     * must be at least as long or get(i) throws. Each currently holds one entry, so the result is
     * a single row with rank 1.
     */
    override fun queryXmlResources(projection: Array<out String>?): Cursor {
        val cursor: Cursor
        val indexables = MatrixCursor(OplusSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS)
        var context = this.getContextForQuery()
        if (context == null) {
            cursor = indexables
        } else {
            val size = INDEXABLE_RES_DATA.size
            for (i in 0 until size) {
                val values =
                    arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.size)
                values[0] = INDEXABLE_RES_DATA.get(i).rank
                values[1] = INDEXABLE_RES_DATA.get(i).xmlResId
                values[2] = formatTitles(context, INDEXABLE_SCREEN_TITLE.get(i))
                values[3] = INDEXABLE_RES_DATA.get(i).iconResId
                values[4] = INDEXABLE_TARGET_ACTION.get(i)
                values[5] = PACKAGE_NAME
                values[6] = INDEXABLE_TARGET_CLASS.get(i)
                indexables.addRow(values)
            }
            cursor = indexables
        }
        return cursor
    }

    // Returns a context whose locale matches the current system configuration.
    private fun getContextForQuery(): Context? {
        // getContext() is null until the provider is attached, and the callers turn that into an
        // empty cursor.
        var context = this.getContext()
        if (context == null) {
            return null
        }
        // Only the first locale of the context's list is compared; any other entries are ignored.
        val contextConfig = context.resources.configuration
        val systemConfig = TalvaDexUtil.createDummyConfig()
        val contextLocale = contextConfig.locales.get(0)
        val systemLocale = systemConfig.locale
        // Equal locales reuse the provider context. Otherwise, for example, a context in en-US
        // with a system locale of fr-FR yields a new context that resolves strings for fr-FR.
        if (systemLocale == contextLocale) {
            return context
        }
        // The copy keeps every other configuration field of the context; only the locale changes.
        val config = Configuration(contextConfig)
        config.setLocale(systemLocale)
        return context.createConfigurationContext(config)
    }

    /**
     * Initializers run in declaration order when the companion first loads. The feature and brand
     * checks behind INDEXABLE_SCREEN_TITLE and INDEXABLE_RES_DATA are therefore read once and hold
     * for the life of the process.
     */
    companion object {
        private const val PACKAGE_NAME = "com.oplus.talvadex"
        /**
         * INDEX_* values match positions in RAW_INDEXABLE_KEYS, and RANK_* values are the slot 0
         * ranks used in queryRawData.
         */
        const val INDEX_TEMP: Int = 4
        const val RANK_TEMP: Int = 6
        const val INDEX_ALARM: Int = 3
        const val RANK_ALARM: Int = 5
        const val INDEX_ENABLE: Int = 2
        const val RANK_ENABLE: Int = 4
        const val INDEX_SINGLE: Int = 5
        const val INDEX_SINGLE_RM: Int = 6
        const val INDEX_AI: Int = 7

        /**
         * KEY_SINGLE_PULSE_OPEN has the same text as RAW_INDEXABLE_KEYS[5], and
         * KEY_SINGLE_PULSE_OPEN_RM the same as [6], which ties the hidden keys to the raw rows.
         */
        const val KEY_SINGLE_PULSE_OPEN: String = "preference_eye_protect_single_pulse_jump"
        const val KEY_SINGLE_PULSE_OPEN_RM: String =
            "preference_eye_protect_single_pulse_rm_switch"
        const val KEY_RM_DC: String = "key_preference_eye_protect_dc_rm_jump"
        const val KEY_SINGLE_PULSE_CATEGORY: String = "key_category_single_pulse"
        const val KEY_SINGLE_PULSE_RM_CATEGORY: String = "key_category_rm_single_pulse"

        const val KEY_EYE_SMART_REMINDER: String = "key_smart_eye_protect"

        const val KEY_EYE_DISTANCE_REMINDER: String = "key_visual_distance_reminder"

        const val KEY_EYE_WINK_REMINDER: String = "key_wink_reminder"

        const val KEY_EYE_RHYTHM_HEALTH: String = "key_rhythm_health_preference"

        /**
         * Same text as RAW_INDEXABLE_KEYS[7], the key of the AI raw row.
         */
        const val KEY_EYE_PROTECT_AI: String = "key_preference_ai_intelligent_eye_protect"
        const val KEY_EYE_PROTECT_AI_CATEGORY: String =
            "key_category_ai_intelligent_eye_protect"

        /**
         * Same text as the action literal written into slot 9 of the reminder rows.
         */
        const val SMART_EYE_REMINDER_ACTION: String =
            "com.oplus.talvadex.action.SMART_EYE_REMINDER"

        private const val TAG: String = "TalvaDexSearchProvider"

        const val KEY_TITLE: String = "key_title"
        const val SPECIAL_VARIABLE_ENABLE: String = "enable"
        const val SPECIAL_VARIABLE_DISABLE: String = "disable"

        /**
         * Each inner IntArray lists string resources that formatTitles joins. Entry 0 supplies
         * slot 7 of raw rows and the title of the XML row. The choice mirrors the slot 6 logic in
         * fillCommonColumns.
         */
        private val INDEXABLE_SCREEN_TITLE: Array<IntArray> =
            if (TalvaDexUtil.supportsRhythmHealth() || TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                if (BrandUtils.isRealme()) {
                    arrayOf(intArrayOf(R.string.title_eye_protect_and_rhythm_health))
                } else {
                    arrayOf(intArrayOf(R.string.title_eye_protect_new))
                }
            } else {
                arrayOf(intArrayOf(R.string.protect_eyes_mode))
            }

        private val INDEXABLE_TARGET_ACTION: Array<String> =
            arrayOf("com.oplus.talvadex.action.enter")

        private val INDEXABLE_TARGET_ACTION_ALARM: Array<String> =
            arrayOf("com.oplus.talvadex.action.enter.alarm")

        private val INDEXABLE_TARGET_CLASS: Array<String> = arrayOf(ProtectEyesActivity::class.java.name)
        private val INDEXABLE_TARGET_ALARM_CLASS: Array<String> =
            arrayOf(TalvaDexTimeTemperatureActivity::class.java.name)

        /**
         * Entry 0 feeds slot 8 of raw rows and the single queryXmlResources row, so the searched
         * XML screen follows the same feature checks as the titles.
         */
        private val INDEXABLE_RES_DATA: Array<OplusSearchIndexableResource> =
            if (TalvaDexUtil.supportsRhythmHealth() || TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                arrayOf(
                    OplusSearchIndexableResource(
                        1,
                        R.xml.eye_protection_preferences_rhythm,
                        null, R.drawable.ic_oplus_brightness
                    )
                )
            } else {
                arrayOf(
                    OplusSearchIndexableResource(
                        1,
                        R.xml.eye_protection_preferences,
                        null, R.drawable.ic_oplus_brightness
                    )
                )
            }

        private val NON_INDEXABLE_KEYS = ArrayList<String>()

        init {
            NON_INDEXABLE_KEYS.add("key_normal")
            NON_INDEXABLE_KEYS.add("key_saturation")
        }

        /**
         * Order matters: queryRawData reads positions 0 to 7 by literal index.
         */
        private val RAW_INDEXABLE_KEYS: Array<String> = arrayOf(
            "open_protect_eye_time_raw",
            "close_protect_eye_time_raw",
            "key_immediately_open",
            "key_fixed_time_open",
            "color_temperature",
            "preference_eye_protect_single_pulse_jump",
            "preference_eye_protect_single_pulse_rm_switch",
            "key_preference_ai_intelligent_eye_protect"
        )

        // Joins the given string resources with ';'.
        private fun formatTitles(context: Context, titles: IntArray): String {
            val titlesStr = StringBuilder()
            val numberOfTitles = titles.size
            for (i in 0 until numberOfTitles) {
                titlesStr.append(context.getString(titles[i]))
                // The separator is skipped after the last title, so two titles give "first;second"
                // and one title gives just its own text.
                if (i != numberOfTitles - 1) {
                    titlesStr.append(";")
                }
            }
            return titlesStr.toString()
        }
    }
}
