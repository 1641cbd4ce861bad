/*
 * Serves eye-protection requests made through ContentProvider.call: each method name reads or
 * changes display settings and replies with a Bundle that describes a result card, its text and
 * speech, and a jump target for a settings page. call() routes the name to one handler. The
 * handler checks device support through TalvaDexUtil, may write Settings values or push a level to
 * TalvaDexManager, then fills the shared result Bundle through one of the build helpers, usually
 * adding a JSON list of ListItem options. State lives in system and secure settings reached
 * through the provider context's content resolver, which most handlers dereference with !!, so a
 * null context throws. Last, call() turns any reply still lacking a code into a generic failure.
 */
package com.oplus.talvadex.ums

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.oplus.talvadex.R
import app.debuglog.DebugLog
import talvadex.BrandUtils
import talvadex.TalvaDexUtil
import calnono.TalvaDexManager
import org.json.JSONArray
import org.json.JSONObject
import app.settingsearch.SettingSearchUtils

/**
 * Holds no fields of its own; each call builds its reply in a new Bundle, and handlers share
 * nothing but the settings reached through context.
 */
class UmsServiceProvider : ContentProvider() {
    /**
     * Groups the names and texts of the call protocol: METHOD_ names that call() dispatches on,
     * API_ names echoed into cards, extras keys, option values, spoken texts, reply keys and
     * settings-page targets.
     */
    companion object {
        private const val TAG = "UmsServiceProvider"

        //api name
        private const val METHOD_SET_EYE_PROTECT_MODE = "set_eye_protect_mode"
        private const val METHOD_QUERY_EYE_PROTECT_MODE = "query_eye_protect_mode"
        private const val METHOD_QUERY_TIMED_SWITCHING = "query_timed_switching"
        private const val METHOD_QUERY_SLEEP_MODE = "query_sleep_mode"
        /**
         * The plain strength name goes to setEyeProtectionStrength, which applies a strength
         * carried in extras before listing the options; the _NEW name goes to
         * queryEyeProtectionStrength, which never changes the strength.
         */
        private const val METHOD_QUERY_EYE_PROTECTION_STRENGTH = "query_eye_protection_strength"
        private const val METHOD_QUERY_EYE_PROTECTION_STRENGTH_NEW =
            "query_eye_protection_strength_new"
        private const val METHOD_QUERY_EYE_DISPLAY_EFFECT = "query_eye_display_effect"
        private const val METHOD_QUERY_EYE_PROTECT_SINGLE_PULSE = "query_eye_protect_single_pulse"
        private const val METHOD_SET_EYE_PROTECT_SINGLE_PULSE = "set_eye_protect_single_pulse"
        private const val METHOD_SET_DISPLAY_EFFECT = "set_display_effect"
        private const val METHOD_OPEN_SLEEP_MODE = "open_sleep_mode"
        private const val METHOD_OPEN_TIMED_SWITCHING = "open_eye_protection_mode_timed_switching"
        private const val METHOD_CLOSE_TIMED_SWITCHING = "close_eye_protection_mode_timed_switching"
        private const val METHOD_CLOSE_SLEEP_MODE = "close_sleep_mode"

        //api name returned in the result card
        private const val API_SET_EYE_PROTECT_MODE = "set_eye_protect_mode_adjustment_method"
        /**
         * API_ values are only written into reply fields such as APIPROXY_BIZ_PARAM_LIST_API and
         * the switch open and close keys; call() never compares a method name against them.
         */
        private const val API_EYE_PROTECTION_STRENGTH = "set_eye_protection_strength"
        private const val API_SET_DISPLAY_EFFECT = "set_eye_protection_display_effect"
        private const val API_SET_EYE_PROTECT_SINGLE_PULSE = "set_bright_eyes_low_frequency_flash"
        private const val API_OPEN_TIMED_SWITCHING = "open_eye_protection_mode_timed_switch"
        private const val API_CLOSE_TIMED_SWITCHING = "close_eye_protection_mode_timed_switch"

        //key param name
        private const val KEY_EYE_PROTECT_MODE = "eye_protect_mode_value"
        /**
         * Each setter reads its option from extras under one of these keys, and every ListItem
         * built for that setter carries the same key as paramName, so an item's paramName and
         * paramValue form an extras pair the matching setter reads.
         */
        private const val KEY_EYE_PROTECT_STRENGTH_TYPE = "eye_protection_strength_type"
        private const val KEY_EYE_PROTECT_DISPLAY_EFFECT = "display_effect_type"
        private const val KEY_EYE_PROTECT_SINGLE_PULSE = "eye_protect_single_pulse_value"

        //protect strength param
        private const val MODE_PROTECT_STRENGTH_S = "弱"
        /**
         * Strength options serve both as item labels and as the exact values compared in
         * doEyeProtectionStrength; any other value is ignored there.
         */
        private const val MODE_PROTECT_STRENGTH_M = "默认"
        private const val MODE_PROTECT_STRENGTH_L = "强"

        //mode eye protect param
        private const val MODE_EYE_PROTECT_SMART = "智能调节"
        /**
         * Mode values are matched with == in setTalvaDexMode; an unmatched value leaves the reply
         * without a code until call() adds the fallback.
         */
        private const val MODE_EYE_PROTECT_CUSTOM = "自定义调节"

        //mode display effect param
        private const val MODE_EFFECT_COLORFUL = "彩色"
        /**
         * Only MODE_EFFECT_COLORFUL and MODE_EFFECT_BLACK_AND_WHITE are matched against extras;
         * the _TITLE and _SUBTITLE texts are only shown as itemName and itemSubTitle.
         */
        private const val MODE_EFFECT_BLACK_AND_WHITE = "黑白"
        private const val MODE_EFFECT_COLORFUL_TITLE = "彩色显示"
        private const val MODE_EFFECT_COLORFUL_SUBTITLE = "护眼同时保留内容色彩，阅读更真实"
        private const val MODE_EFFECT_BLACK_AND_WHITE_TITLE = "黑白显示"
        private const val MODE_EFFECT_BLACK_AND_WHITE_SUBTITLE = "进一步降低色彩对眼睛的刺激，阅读更舒适"

        //mode single pulse param
        private const val MODE_EYE_PROTECT_SINGLE_PULSE_OPEN = "明瞳低频闪"
        /**
         * Stored in the secure setting display_single_pulse_eyeprotection_switch as 1 for _OPEN, 0
         * for _CLOSE and 2 for _FULL_DC; the query and set paths map them the same way.
         */
        private const val MODE_EYE_PROTECT_SINGLE_PULSE_CLOSE = "经典低频闪"
        private const val MODE_EYE_PROTECT_SINGLE_PULSE_FULL_DC = "全亮度低频闪"

        //tts
        private const val TTS_OK = "好的。"
        /**
         * Pairs such as TTS_EYE_PROTECTION_STRENGTH and TTS_EYE_PROTECT_STRENGTH split one message
         * between the read-only query and the path that may apply a change; every TTS text is
         * copied to APIPROXY_BIZ_TEXT as well as APIPROXY_BIZ_TTS.
         */
        private const val TTS_EYE_PROTECTION_STRENGTH = "为您找到护眼程度设置项。"
        private const val TTS_EYE_PROTECT_STRENGTH = "好的，为您找到护眼程度设置项。"
        private const val TTS_MODE_EYE_PROTECT_MODE = "为您找到护眼模式调节方式设置项。"
        private const val TTS_QUERY_EYE_DISPLAY_EFFECT = "为您找到护眼模式显示效果设置项。"
        private const val TTS_EYE_PROTECT_DISPLAY_EFFECT = "好的，为您找到护眼模式显示效果设置项。"
        private const val TTS_QUERY_SLEEP_MODE = "为您找到舒眠模式设置项。"
        private const val TTS_QUERY_TIMED_SWITCHING = "为您找到护眼模式定时切换设置项。"
        private const val TTS_EYE_PROTECT_CUSTOM = "好的，已为你打开护眼模式自定义调节。"
        private const val TTS_EYE_PROTECT_SMART = "好的，已为你打开护眼模式智能调节。"
        /**
         * Used only by buildFailedResultBundle for CODE_NOT_SUPPORT, the code of every support
         * check that fails without a more specific tip.
         */
        private const val TTS_TIP_NOT_SUPPORT = "抱歉，暂不支持该功能。"
        private const val TTS_OPEN_TIMED_SWITCHING = "好的，已为你开启自定义调节时间开关。"
        private const val TTS_CLOSE_TIMED_SWITCHING = "好的，已为你关闭自定义调节时间开关。"
        private const val TTS_OPEN_SLEEP_MODE = "好的，已为你打开舒眠模式。"
        private const val TTS_CLOSE_SLEEP_MODE = "好的，已为你关闭舒眠模式。"
        /**
         * Chosen by setEyeDisplayEffect and setEyeProtectionStrength: the _NEW_ variant where
         * rhythm health is supported (for strength, only when the BrandUtils brand check fails),
         * the plain one otherwise.
         */
        private const val TTS_OPEN_TALVADEX_TIP = "抱歉，请先打开护眼模式后再试。"
        private const val TTS_OPEN_TALVADEX_NEW_TIP =
            "抱歉，请先打开护眼模式并切换为自定义调节后再试。"
        private const val TTS_ERROR_UN_KNOW = ""

        private const val TTS_QUERY_EYE_PROTECT_SINGLE_PULSE = "为您找到明瞳低频闪设置项。"
        /**
         * Used by queryTalvaDexSinglePulse in place of TTS_QUERY_EYE_PROTECT_SINGLE_PULSE when
         * supportsNoBrightEyesLowFreqStrobe() is true, that is when the _OPEN item is left out of
         * the list.
         */
        private const val TTS_QUERY_EYE_PROTECT_SINGLE_PULSE_CATEGORY = "为您找到低频闪设置项"
        private const val TTS_EYE_PROTECT_SINGLE_PULSE_OPEN = "好的，已为你打开明瞳低频闪。"
        private const val TTS_EYE_PROTECT_SINGLE_PULSE_CLOSE = "好的，已为你打开经典低频闪。"
        private const val TTS_EYE_PROTECT_SINGLE_PULSE_FULL_DC = "好的，已为你打开全亮度低频闪。"

        //build json param
        private const val SWITCH_CARD = "1"
        private const val PARAMETER_LIST_CARD = "3"

        /**
         * APIPROXY_BIZ_CODE and APIPROXY_BIZ_SWITCH_STATUS are stored as Ints and every other
         * reply key as a String; call() reads APIPROXY_BIZ_CODE back to tell whether a handler
         * answered.
         */
        private const val APIPROXY_BIZ_CODE = "apiproxy_biz_code"
        private const val APIPROXY_BIZ_MESSAGE = "apiproxy_biz_message"
        private const val APIPROXY_BIZ_JUMP_DATA = "apiproxy_biz_jump_data"
        private const val APIPROXY_BIZ_TEXT = "apiproxy_biz_text"
        private const val APIPROXY_BIZ_TTS = "apiproxy_biz_tts"
        private const val APIPROXY_BIZ_UI_CARD_TYPE = "apiproxy_biz_ui_card_type"
        private const val APIPROXY_BIZ_SWITCH_STATUS = "apiproxy_biz_switch_status"
        private const val APIPROXY_BIZ_SWITCH_OPEN_API = "apiproxy_biz_switch_open_api"
        private const val APIPROXY_BIZ_SWITCH_CLOSE_API = "apiproxy_biz_switch_close_api"
        private const val APIPROXY_BIZ_PARAM_LIST_API = "apiproxy_biz_param_list_api"
        private const val LIST_ITEM_JSON = "apiproxy_biz_list_item_json"
        /**
         * MESSAGE_OK accompanies CODE_SUCCESS and MESSAGE_FAILED accompanies every failure code,
         * so the code and message fields always agree.
         */
        private const val MESSAGE_OK = "ok"
        private const val MESSAGE_FAILED = "failed"

        /**
         * Used as actionName in jump data: ACTION_TIME only by the timed-switching handlers,
         * ACTION_HOME by all others, with PKG always as packageName.
         */
        private const val ACTION_HOME = "com.oplus.talvadex.action.enter"
        private const val ACTION_TIME = "com.oplus.talvadex.action.talvadex_time"
        private const val PKG = "com.oplus.talvadex"

        //page key name
        private const val KEY_SMART = "key_smart"
        /**
         * Page keys travel as the fragment argument in jump data; KEY_SMART is also the target
         * when setTalvaDexMode receives no mode.
         */
        private const val KEY_CUSTOM = "key_custom"
        private const val KEY_FIXED_TIME_OPEN = "key_fixed_time_open"
        private const val KEY_RHYTHM_HEALTH_PREFERENCE = "key_rhythm_health_preference"
        private const val KEY_GROUP_SATURATION = "key_group_saturation"
        private const val COLOR_TEMPERATURE = "color_temperature"

        private const val PREFERENCE_EYE_PROTECT_SINGLE_PULSE_JUMP =
            "preference_eye_protect_single_pulse_jump"


        //default protect strength
        private const val PROTECT_STRENGTH_DEFAULT_VALUE = 50
        /**
         * Sentinel default for extras.getString, so a missing key and a value literally equal to
         * it are both treated as no request and leave settings untouched.
         */
        private const val EXTRAS_NULL = "-1"
        private const val EXTRAS_NULL_INT = -1

        /**
         * Written as the type field of every jump-data object built by buildJumpDataByActivity.
         */
        private const val JUMP_DATA_ACTIVITY = 3

        /**
         * A Double; strength checks compare progress either with PROGRESS_MAX.toInt(), which is
         * 100, or with the Double itself, and both give the same answer for an Int progress.
         */
        private const val PROGRESS_MAX = 100.0
        /**
         * CODE_SUCCESS marks every success, CODE_NOT_SUPPORT a failed support or state check, and
         * CODE_FAILED_UN_KNOW comes only from the fallback in call(), which uses -1 to mean no
         * code was written.
         */
        private const val CODE_SUCCESS = 0
        private const val CODE_FAILED_UN_KNOW = 1
        private const val CODE_NOT_SUPPORT = 2

    }

    /**
     * One option of a parameter-list card; selected marks the option matching the current setting,
     * and handlers set it from stored values read after any change, while itemSubTitle stays empty
     * unless set.
     */
    class ListItem {
        var itemName: String = ""
        var itemSubTitle: String = ""
        var paramName: String = ""
        var paramValue: String = ""
        var selected: Boolean = false
        /**
         * Returns a new object each call holding all five fields, empty ones included, so every
         * list entry has the same shape.
         */
        fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("itemName", itemName)
            jsonObject.put("itemSubTitle", itemSubTitle)
            jsonObject.put("paramName", paramName)
            jsonObject.put("paramValue", paramValue)
            jsonObject.put("selected", selected)
            return jsonObject
        }
    }

    /**
     * Writes the code and failure message, then text by code: CODE_FAILED_UN_KNOW gets no text or
     * speech, CODE_NOT_SUPPORT gets TTS_TIP_NOT_SUPPORT, and any other code gets
     * TTS_ERROR_UN_KNOW. It only adds keys, so fields a handler wrote earlier, such as
     * LIST_ITEM_JSON, stay in the bundle.
     */
    private fun buildFailedResultBundle(result: Bundle, resultCode: Int) {
        result.putInt(APIPROXY_BIZ_CODE, resultCode)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_FAILED)
        when (resultCode) {
            CODE_FAILED_UN_KNOW -> {
                //no text for an unknown failure
            }
            CODE_NOT_SUPPORT -> {
                val failedText: String? = TTS_TIP_NOT_SUPPORT
                result.putString(APIPROXY_BIZ_TEXT, failedText)
                result.putString(APIPROXY_BIZ_TTS, failedText)
            }
            else -> {
                val failedText: String? = TTS_ERROR_UN_KNOW
                result.putString(APIPROXY_BIZ_TEXT, failedText)
                result.putString(APIPROXY_BIZ_TTS, failedText)
            }
        }
    }

    /**
     * Like buildFailedResultBundle but with a caller-chosen tip used as both display text and
     * speech; the callers here pass CODE_NOT_SUPPORT with one of the TTS_OPEN_TALVADEX tips.
     */
    private fun buildFailedResultBundleWithTTS(result: Bundle, resultCode: Int, text: String) {
        result.putInt(APIPROXY_BIZ_CODE, resultCode)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_FAILED)
        result.putString(APIPROXY_BIZ_TEXT, text)
        result.putString(APIPROXY_BIZ_TTS, text)
    }

    /**
     * Returns jump data as JSON text; for ACTION_HOME and COLOR_TEMPERATURE it is
     * {"type":3,"data":{"packageName":PKG,"actionName":ACTION_HOME,"extra":{":settings:fragment_args_key":COLOR_TEMPERATURE}}}
     * with the constants' values in place of their names.
     */
    private fun buildJumpDataByActivity(activity: String, fragment: String): String {
        val activityData = JSONObject()
        activityData.put("packageName", PKG)
        activityData.put("actionName", activity)
        val fragmentData = JSONObject()
        fragmentData.put(":settings:fragment_args_key", fragment)
        activityData.put("extra", fragmentData)
        val appData = JSONObject()
        appData.put("type", JUMP_DATA_ACTIVITY)
        appData.put("data", activityData)
        return appData.toString()
    }

    /**
     * Serialises the items in list order, so card order equals the order in which handlers add
     * them; an empty list yields "" rather than "[]".
     */
    private fun buildListItemJson(list: List<ListItem>): String {
        if (list.isNotEmpty()) {
            val jsonArray = JSONArray()
            for (i in list.indices) {
                jsonArray.put(list[i].toJson())
            }
            if (jsonArray.length() > 0) {
                return jsonArray.toString()
            }
        }
        return ""
    }

    /**
     * Success reply for a list card: text fills both display and speech, api goes to
     * APIPROXY_BIZ_PARAM_LIST_API, and callers add LIST_ITEM_JSON themselves.
     */
    private fun buildParameterSuccessResultBundle(
        result: Bundle, text: String, jumpData: String, api: String
    ) {
        result.putInt(APIPROXY_BIZ_CODE, CODE_SUCCESS)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_OK)
        result.putString(APIPROXY_BIZ_TEXT, text)
        result.putString(APIPROXY_BIZ_TTS, text)
        result.putString(APIPROXY_BIZ_UI_CARD_TYPE, PARAMETER_LIST_CARD)
        result.putString(APIPROXY_BIZ_PARAM_LIST_API, api)
        result.putString(APIPROXY_BIZ_JUMP_DATA, jumpData)
    }

    /**
     * Switch card for queries: switchState is stored unchanged, so a raw settings value other than
     * 0 or 1 reaches the caller as it is.
     */
    private fun buildSwitchQuerySuccessResultBundle(
        result: Bundle, text: String, jumpData: String, switchState: Int,
        openApi: String, closeApi: String
    ) {
        result.putInt(APIPROXY_BIZ_CODE, CODE_SUCCESS)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_OK)
        result.putString(APIPROXY_BIZ_TEXT, text)
        result.putString(APIPROXY_BIZ_TTS, text)
        result.putString(APIPROXY_BIZ_UI_CARD_TYPE, SWITCH_CARD)
        result.putInt(APIPROXY_BIZ_SWITCH_STATUS, switchState)
        result.putString(APIPROXY_BIZ_SWITCH_OPEN_API, openApi)
        result.putString(APIPROXY_BIZ_SWITCH_CLOSE_API, closeApi)
        result.putString(APIPROXY_BIZ_JUMP_DATA, jumpData)
    }

    /**
     * Switch card for set paths: the Boolean becomes status 1 or 0, reporting the state just
     * requested rather than a fresh read of the setting.
     */
    private fun buildSwitchSuccessResultBundle(
        result: Bundle, text: String, jumpData: String, switchState: Boolean,
        openApi: String, closeApi: String
    ) {
        result.putInt(APIPROXY_BIZ_CODE, CODE_SUCCESS)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_OK)
        result.putString(APIPROXY_BIZ_TEXT, text)
        result.putString(APIPROXY_BIZ_TTS, text)
        result.putString(APIPROXY_BIZ_UI_CARD_TYPE, SWITCH_CARD)
        if (switchState) {
            result.putInt(APIPROXY_BIZ_SWITCH_STATUS, 1)
        } else {
            result.putInt(APIPROXY_BIZ_SWITCH_STATUS, 0)
        }
        result.putString(APIPROXY_BIZ_SWITCH_OPEN_API, openApi)
        result.putString(APIPROXY_BIZ_SWITCH_CLOSE_API, closeApi)
        result.putString(APIPROXY_BIZ_JUMP_DATA, jumpData)
    }

    /**
     * Writes 0 to setting_enable_color_temperature_regulation only when that regulation reads as
     * enabled on an upgrade-UI device, and changes nothing elsewhere. It runs before sleep mode is
     * opened and at the start of the mode query and mode set.
     */
    private fun checkColorTemperature() {
        if (TalvaDexUtil.isColorTemperatureRegulationEnabled(context?.contentResolver!!) &&
            TalvaDexUtil.isUpgradeUiDevicesSupported()
        ) {
            Settings.System.putInt(
                context?.contentResolver!!,
                "setting_enable_color_temperature_regulation",
                0
            )
        }
    }

    /**
     * Applies the strength named in extras, if any, then answers with the three strength options
     * marked from the stored level. It is reached only through setEyeProtectionStrength after its
     * state checks; an unknown strength string changes nothing but still yields the success card.
     */
    private fun doEyeProtectionStrength(result: Bundle, extras: Bundle?) {
        val talvaDexStrengthParam = extras?.getString(KEY_EYE_PROTECT_STRENGTH_TYPE, EXTRAS_NULL)
        if (extras != null && EXTRAS_NULL != talvaDexStrengthParam) {
            when (talvaDexStrengthParam) {
                MODE_PROTECT_STRENGTH_S -> {
                    setTalvaDexLevel(context!!, 0)
                }
                // The default differs by device: with an LCD module it is 50, which
                // setTalvaDexLevel routes through getLevelFromProgress; otherwise it is one of two
                // resource integers, picked by supportsChangeDefaultColorTemperature().
                MODE_PROTECT_STRENGTH_M -> {
                    if (TalvaDexUtil.hasLcdTalvaDexModule()) {
                        setTalvaDexLevel(context!!, PROTECT_STRENGTH_DEFAULT_VALUE)
                    } else if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
                        setTalvaDexLevel(
                            context!!,
                            context!!.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball)
                        )
                    } else {
                        setTalvaDexLevel(
                            context!!,
                            context!!.resources.getInteger(R.integer.default_eye_comfort_start_progress_value)
                        )
                    }
                }
                // Strong is progress 100, the same value later read back to select the L item.
                MODE_PROTECT_STRENGTH_L -> {
                    setTalvaDexLevel(context!!, PROGRESS_MAX.toInt())
                }
            }
        }
        // Reads back after any write: the saved level, with getStartLevel passed as
        // getSavedLevel's second argument, converted to progress, so the selection reflects the
        // level just stored.
        val paramsList = ArrayList<ListItem>()
        val nowProgress = TalvaDexUtil.levelToProgress(
            context?.contentResolver!!,
            TalvaDexUtil.getSavedLevel(
                context?.contentResolver!!,
                TalvaDexUtil.getStartLevel(context?.contentResolver!!)
            )
        )
        val itemLStrength = ListItem()
        itemLStrength.itemName = MODE_PROTECT_STRENGTH_L
        itemLStrength.paramName = KEY_EYE_PROTECT_STRENGTH_TYPE
        itemLStrength.paramValue = MODE_PROTECT_STRENGTH_L
        // For progress in 0..100 exactly one of the three items is selected: 0 marks S, 100 marks
        // L, and anything between, such as 37, marks M. Items are added in L, S, M order.
        itemLStrength.selected = nowProgress == PROGRESS_MAX.toInt()
        paramsList.add(itemLStrength)

        val itemSStrength = ListItem()
        itemSStrength.itemName = MODE_PROTECT_STRENGTH_S
        itemSStrength.paramName = KEY_EYE_PROTECT_STRENGTH_TYPE
        itemSStrength.paramValue = MODE_PROTECT_STRENGTH_S
        itemSStrength.selected = nowProgress == 0
        paramsList.add(itemSStrength)

        val itemMStrength = ListItem()
        itemMStrength.itemName = MODE_PROTECT_STRENGTH_M
        itemMStrength.paramName = KEY_EYE_PROTECT_STRENGTH_TYPE
        itemMStrength.paramValue = MODE_PROTECT_STRENGTH_M
        itemMStrength.selected = nowProgress > 0 && nowProgress < PROGRESS_MAX.toInt()
        paramsList.add(itemMStrength)
        // LIST_ITEM_JSON is written before the shared success fields; the keys differ, so the
        // order of the writes does not change the reply.
        result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
        buildParameterSuccessResultBundle(
            result, TTS_EYE_PROTECT_STRENGTH,
            buildJumpDataByActivity(ACTION_HOME, COLOR_TEMPERATURE),
            API_EYE_PROTECTION_STRENGTH
        )
    }

    /**
     * Turns sleep mode on or off by writing the comfortable-rhythm flag where it is customizable,
     * else the rhythm-health flag, the same pair querySleepMode reads. Without rhythm health
     * support or a content resolver it replies CODE_NOT_SUPPORT and writes nothing.
     */
    private fun openSleepMode(result: Bundle, onOff: Boolean) {
        if (TalvaDexUtil.supportsRhythmHealth()) {
            context?.contentResolver?.let { contentResolver ->
                if (onOff) {
                    // Only the opening path runs checkColorTemperature; closing leaves colour
                    // temperature regulation as it is.
                    checkColorTemperature()
                    if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                        TalvaDexUtil.setComfortableRhythmEnabled(contentResolver, true)
                    } else {
                        TalvaDexUtil.setRhythmHealthEnabled(contentResolver, true)
                    }
                    // The status reports the value just requested; the open and close API names
                    // are literals here rather than companion constants.
                    buildSwitchSuccessResultBundle(
                        result, TTS_OPEN_SLEEP_MODE,
                        buildJumpDataByActivity(ACTION_HOME, KEY_RHYTHM_HEALTH_PREFERENCE),
                        true, "open_sleep_aid_mode", "close_sleep_aid_mode"
                    )
                } else {
                    if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                        TalvaDexUtil.setComfortableRhythmEnabled(contentResolver, false)
                    } else {
                        TalvaDexUtil.setRhythmHealthEnabled(contentResolver, false)
                    }
                    buildSwitchSuccessResultBundle(
                        result, TTS_CLOSE_SLEEP_MODE,
                        buildJumpDataByActivity(ACTION_HOME, KEY_RHYTHM_HEALTH_PREFERENCE),
                        false, "open_sleep_aid_mode", "close_sleep_aid_mode"
                    )
                }
            } ?: run {
                buildFailedResultBundle(result, CODE_NOT_SUPPORT)
            }
        } else {
            buildFailedResultBundle(result, CODE_NOT_SUPPORT)
        }
    }

    private fun openTimedSwitching(result: Bundle, onOff: Boolean) {
        // On upgrade-UI devices with rhythm health, this first forces custom mode and pushes the
        // saved level to TalvaDexManager. Smart is cleared before custom is set, so the two
        // flags are never both on. On other devices only the fixed-time state changes.
        if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            if (!TalvaDexUtil.isCustomTalvaDexEnabled(context?.contentResolver!!)) {
                TalvaDexUtil.setCustomSmartTalvaDexEnabled(context?.contentResolver!!, false)
                TalvaDexUtil.setCustomTalvaDexEnabled(context?.contentResolver!!, true)
                TalvaDexManager.instance.setColorTemperature(
                    TalvaDexUtil.getSavedLevel(context?.contentResolver!!)
                )
            }
        }

        // Writes the fixed-time state and echoes it as the switch status; both directions jump to
        // ACTION_TIME at KEY_FIXED_TIME_OPEN.
        if (onOff) {
            TalvaDexUtil.setFixTimeState(context?.contentResolver!!, true)
            buildSwitchSuccessResultBundle(
                result, TTS_OPEN_TIMED_SWITCHING,
                buildJumpDataByActivity(ACTION_TIME, KEY_FIXED_TIME_OPEN),
                true, API_OPEN_TIMED_SWITCHING, API_CLOSE_TIMED_SWITCHING
            )
        } else {
            TalvaDexUtil.setFixTimeState(context?.contentResolver!!, false)
            buildSwitchSuccessResultBundle(
                result, TTS_CLOSE_TIMED_SWITCHING,
                buildJumpDataByActivity(ACTION_TIME, KEY_FIXED_TIME_OPEN),
                false, API_OPEN_TIMED_SWITCHING, API_CLOSE_TIMED_SWITCHING
            )
        }
    }

    /**
     * A query that may change settings first. With rhythm health supported, smart mode off and eye
     * protection or fixed time on, nothing is written; otherwise, for example with smart mode on,
     * the customize eye-protect enable setting is written as 1 and custom mode is selected. The
     * list then offers colour and black-and-white display.
     */
    private fun queryEyeDisplayEffect(result: Bundle) {
        //switch to custom mode unless eye protection already runs outside smart mode
        if (!TalvaDexUtil.supportsRhythmHealth() ||
            TalvaDexUtil.isCustomSmartTalvaDexEnabled(context?.contentResolver!!) ||
            (!TalvaDexUtil.isTalvaDexEnabled(context?.contentResolver!!) &&
                !TalvaDexUtil.isFixTimeStateOn(context?.contentResolver!!))
        ) {
            Settings.System.putInt(
                context?.contentResolver!!,
                "oplus_customize_eye_protect_enable",
                1
            )
            //选中自定义调节
            TalvaDexUtil.setCustomSmartTalvaDexEnabled(context?.contentResolver!!, false)
            TalvaDexUtil.setCustomTalvaDexEnabled(context?.contentResolver!!, true)
        }
        val paramsList = ArrayList<ListItem>()
        // Grayscale state alone decides the selection, so exactly one of the two items is marked.
        val grayScaleOn = TalvaDexUtil.isGrayScaleOn(context?.contentResolver!!)
        //彩色显示
        val colorParamItem = ListItem()
        colorParamItem.itemName = MODE_EFFECT_COLORFUL_TITLE
        colorParamItem.itemSubTitle = MODE_EFFECT_COLORFUL_SUBTITLE
        colorParamItem.paramName = KEY_EYE_PROTECT_DISPLAY_EFFECT
        colorParamItem.paramValue = MODE_EFFECT_COLORFUL
        colorParamItem.selected = !grayScaleOn
        paramsList.add(colorParamItem)
        //黑白显示
        val greyParamItem = ListItem()
        greyParamItem.itemName = MODE_EFFECT_BLACK_AND_WHITE_TITLE
        greyParamItem.itemSubTitle = MODE_EFFECT_BLACK_AND_WHITE_SUBTITLE
        greyParamItem.paramName = KEY_EYE_PROTECT_DISPLAY_EFFECT
        greyParamItem.paramValue = MODE_EFFECT_BLACK_AND_WHITE
        greyParamItem.selected = grayScaleOn
        paramsList.add(greyParamItem)
        result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
        buildParameterSuccessResultBundle(
            result, TTS_QUERY_EYE_DISPLAY_EFFECT,
            buildJumpDataByActivity(ACTION_HOME, KEY_GROUP_SATURATION),
            API_SET_DISPLAY_EFFECT
        )
    }

    /**
     * Lists smart and custom adjustment with their current flags; it needs an upgrade-UI device
     * with rhythm health. Even as a query it runs checkColorTemperature and writes the customize
     * eye-protect enable setting as 1. With a null context nothing is written and call() supplies
     * the failure.
     */
    private fun queryTalvaDexMode(result: Bundle) {
        context?.let {
            if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth() &&
                it.contentResolver != null
            ) {
                val contentResolver = it.contentResolver
                checkColorTemperature()
                Settings.System.putInt(
                    contentResolver,
                    "oplus_customize_eye_protect_enable",
                    1
                )
                val paramsList = ArrayList<ListItem>()
                val smartParamItem = ListItem()
                smartParamItem.itemName = MODE_EYE_PROTECT_SMART
                smartParamItem.paramName = KEY_EYE_PROTECT_MODE
                smartParamItem.paramValue = MODE_EYE_PROTECT_SMART
                // Each item reads its own flag, so the card shows whatever pair is stored; neither
                // selection is derived from the other.
                smartParamItem.selected =
                    TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)
                paramsList.add(smartParamItem)
                val customParamItem = ListItem()
                customParamItem.itemName = MODE_EYE_PROTECT_CUSTOM
                customParamItem.paramName = KEY_EYE_PROTECT_MODE
                customParamItem.paramValue = MODE_EYE_PROTECT_CUSTOM
                customParamItem.selected =
                    TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)
                paramsList.add(customParamItem)
                result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
                buildParameterSuccessResultBundle(
                    result, TTS_MODE_EYE_PROTECT_MODE,
                    buildJumpDataByActivity(ACTION_HOME, ""), API_SET_EYE_PROTECT_MODE
                )
            } else {
                buildFailedResultBundle(result, CODE_NOT_SUPPORT)
            }
        }
    }

    /**
     * Lists the low-frequency flicker options the device offers, marked from the stored secure
     * value. The bright item is hidden when supportsNoBrightEyesLowFreqStrobe() is true, classic
     * when supportsNoClassicLowFreqStrobe() is true, and full DC unless supportsFullBrightnessDc()
     * holds and extreme high refresh is off, so the list can end up empty.
     */
    private fun queryTalvaDexSinglePulse(result: Bundle) {
        if (TalvaDexUtil.isTalvaDexSinglePulseSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            context?.contentResolver?.let { contentResolver ->
                val storedPulseValue = Settings.Secure.getInt(
                    contentResolver,
                    "display_single_pulse_eyeprotection_switch",
                    -1
                )
                // The -1 default covers an unset value, in which case no item is selected; values
                // 1, 0 and 2 select bright, classic and full DC respectively.
                val paramsList = ArrayList<ListItem>()
                val brightParamItem = ListItem()
                brightParamItem.itemName = MODE_EYE_PROTECT_SINGLE_PULSE_OPEN
                brightParamItem.paramName = KEY_EYE_PROTECT_SINGLE_PULSE
                brightParamItem.paramValue = MODE_EYE_PROTECT_SINGLE_PULSE_OPEN
                val brightPulseOn = storedPulseValue == 1
                brightParamItem.selected = brightPulseOn
                val classicVal = storedPulseValue == 0
                val classicParamItem = ListItem()
                classicParamItem.itemName = MODE_EYE_PROTECT_SINGLE_PULSE_CLOSE
                classicParamItem.paramName = KEY_EYE_PROTECT_SINGLE_PULSE
                classicParamItem.paramValue = MODE_EYE_PROTECT_SINGLE_PULSE_CLOSE
                classicParamItem.selected = classicVal
                val fullDcVal = storedPulseValue == 2
                val fullDcParamItem = ListItem()
                fullDcParamItem.itemName = MODE_EYE_PROTECT_SINGLE_PULSE_FULL_DC
                fullDcParamItem.paramName = KEY_EYE_PROTECT_SINGLE_PULSE
                fullDcParamItem.paramValue = MODE_EYE_PROTECT_SINGLE_PULSE_FULL_DC
                fullDcParamItem.selected = fullDcVal
                val tts: String

                // The spoken text follows whether the bright item is listed, so text and list
                // cannot disagree.
                if (!TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
                    tts = TTS_QUERY_EYE_PROTECT_SINGLE_PULSE
                    paramsList.add(brightParamItem)
                } else {
                    tts = TTS_QUERY_EYE_PROTECT_SINGLE_PULSE_CATEGORY
                }

                if (!TalvaDexUtil.supportsNoClassicLowFreqStrobe()) {
                    paramsList.add(classicParamItem)
                }

                // Full DC is listed only when both checks pass; for example, with full-brightness
                // DC supported but extreme high refresh on, the item is left out.
                if (TalvaDexUtil.supportsFullBrightnessDc()) {
                    if (!TalvaDexUtil.isAppExtremeHighRefreshEnabled(contentResolver)) {
                        paramsList.add(fullDcParamItem)
                    }
                }
                // The success fields are written before LIST_ITEM_JSON; the keys differ, so the
                // reply is the same either way.
                buildParameterSuccessResultBundle(
                    result,
                    tts,
                    buildJumpDataByActivity(ACTION_HOME, PREFERENCE_EYE_PROTECT_SINGLE_PULSE_JUMP),
                    API_SET_EYE_PROTECT_SINGLE_PULSE
                )
                result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
            } ?: run {
                buildFailedResultBundle(result, CODE_NOT_SUPPORT)
            }
        } else {
            buildFailedResultBundle(result, CODE_NOT_SUPPORT)
        }

    }

    /**
     * Leaves the strength itself unchanged: it may switch to custom mode under the same condition
     * as queryEyeDisplayEffect, then lists strong, default and weak marked from the stored
     * progress.
     */
    private fun queryEyeProtectionStrength(result: Bundle) {
        //switch to custom mode unless eye protection already runs outside smart mode
        if (!TalvaDexUtil.supportsRhythmHealth() ||
            TalvaDexUtil.isCustomSmartTalvaDexEnabled(context?.contentResolver!!) ||
            (!TalvaDexUtil.isTalvaDexEnabled(context?.contentResolver!!) &&
                !TalvaDexUtil.isFixTimeStateOn(context?.contentResolver!!))
        ) {
            Settings.System.putInt(
                context?.contentResolver!!,
                "oplus_customize_eye_protect_enable",
                1
            )
            //选中自定义调节
            TalvaDexUtil.setCustomSmartTalvaDexEnabled(context?.contentResolver!!, false)
            TalvaDexUtil.setCustomTalvaDexEnabled(context?.contentResolver!!, true)
        }
        val paramsList = ArrayList<ListItem>()
        //get eye progress
        val nowProgress = TalvaDexUtil.levelToProgress(
            context?.contentResolver!!,
            TalvaDexUtil.getSavedLevel(
                context?.contentResolver!!, TalvaDexUtil.getStartLevel(
                    context?.contentResolver!!
                )
            )
        )
        //强
        val strParamItem = ListItem()
        strParamItem.itemName = MODE_PROTECT_STRENGTH_L
        strParamItem.paramName = KEY_EYE_PROTECT_STRENGTH_TYPE
        strParamItem.paramValue = MODE_PROTECT_STRENGTH_L
        // The order here is L, M, S, unlike the L, S, M order of doEyeProtectionStrength, so the
        // two replies list the same options differently.
        strParamItem.selected = nowProgress == PROGRESS_MAX.toInt()
        paramsList.add(strParamItem)
        //中
        val mSelectParamItem = ListItem()
        mSelectParamItem.itemName = MODE_PROTECT_STRENGTH_M
        mSelectParamItem.paramName = KEY_EYE_PROTECT_STRENGTH_TYPE
        mSelectParamItem.paramValue = MODE_PROTECT_STRENGTH_M
        // Compares the Int progress with the Double PROGRESS_MAX: progress 99 gives true and 100
        // gives false, matching the L check above.
        mSelectParamItem.selected = nowProgress > 0 && nowProgress < PROGRESS_MAX
        paramsList.add(mSelectParamItem)
        //弱
        val sParamItem = ListItem()
        sParamItem.itemName = MODE_PROTECT_STRENGTH_S
        sParamItem.paramName = KEY_EYE_PROTECT_STRENGTH_TYPE
        sParamItem.paramValue = MODE_PROTECT_STRENGTH_S
        sParamItem.selected = nowProgress == 0
        paramsList.add(sParamItem)
        result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
        buildParameterSuccessResultBundle(
            result, TTS_EYE_PROTECTION_STRENGTH,
            buildJumpDataByActivity(ACTION_HOME, COLOR_TEMPERATURE),
            API_EYE_PROTECTION_STRENGTH
        )
    }

    /**
     * Needs rhythm health support and a content resolver; otherwise it replies CODE_NOT_SUPPORT
     * and reads no setting.
     */
    private fun querySleepMode(result: Bundle) {
        // The status is the switch that openSleepMode writes: comfortable rhythm where it is
        // customizable, else the stored rhythm-health setting passed straight through (0 when unset).
        if (TalvaDexUtil.supportsRhythmHealth() && context?.contentResolver != null) {
            buildSwitchQuerySuccessResultBundle(
                result, TTS_QUERY_SLEEP_MODE,
                buildJumpDataByActivity(ACTION_HOME, KEY_RHYTHM_HEALTH_PREFERENCE),
                if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                    if (TalvaDexUtil.isComfortableRhythmEnabled(context?.contentResolver!!)) 1 else 0
                } else Settings.System.getInt(
                    context?.contentResolver!!,
                    "oplus_customize_rhythm_health_enable", 0
                ),
                "open_sleep_aid_mode", "close_sleep_aid_mode"
            )
        } else {
            buildFailedResultBundle(result, CODE_NOT_SUPPORT)
        }
    }

    /**
     * A query that can switch to custom mode first, under the same upgrade-UI and rhythm-health
     * condition as openTimedSwitching, pushing the saved level to TalvaDexManager before it
     * reports the fixed-time state.
     */
    private fun queryTimedSwitching(result: Bundle) {
        if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            if (!TalvaDexUtil.isCustomTalvaDexEnabled(context?.contentResolver!!)) {
                TalvaDexUtil.setCustomSmartTalvaDexEnabled(context?.contentResolver!!, false)
                TalvaDexUtil.setCustomTalvaDexEnabled(context?.contentResolver!!, true)
                TalvaDexManager.instance.setColorTemperature(
                    TalvaDexUtil.getSavedLevel(
                        context?.contentResolver!!
                    )
                )
            }
        }
        // The status is the raw fix_time_state value, 0 when unset; no support check guards this
        // reply, so whenever the method returns it has written CODE_SUCCESS.
        buildSwitchQuerySuccessResultBundle(
            result, TTS_QUERY_TIMED_SWITCHING,
            buildJumpDataByActivity(ACTION_TIME, ""),
            Settings.System.getInt(
                context?.contentResolver,
                "fix_time_state", 0
            ),
            API_OPEN_TIMED_SWITCHING, API_CLOSE_TIMED_SWITCHING
        )
    }

    /**
     * Applies a display effect and returns the updated list card, or refuses. With rhythm health
     * supported it refuses when smart mode is on, or when eye protection and fixed time are both
     * off, using TTS_OPEN_TALVADEX_NEW_TIP; without it only the second condition refuses, with
     * TTS_OPEN_TALVADEX_TIP. The bundle is also returned, though call() ignores the return value.
     */
    private fun setEyeDisplayEffect(result: Bundle, extras: Bundle?): Bundle {
        if (TalvaDexUtil.supportsRhythmHealth()) {
            if (!TalvaDexUtil.isCustomSmartTalvaDexEnabled(context?.contentResolver!!)) {
                if (!TalvaDexUtil.isTalvaDexEnabled(context?.contentResolver!!)) {
                    if (!TalvaDexUtil.isFixTimeStateOn(context?.contentResolver!!)) {
                        //抱歉，请先打开护眼模式并切换为自定义调节后再试。
                        buildFailedResultBundleWithTTS(
                            result,
                            CODE_NOT_SUPPORT,
                            TTS_OPEN_TALVADEX_NEW_TIP
                        )
                        return result
                    }
                }
            } else {
                //抱歉，请先打开护眼模式并切换为自定义调节后再试。
                buildFailedResultBundleWithTTS(
                    result,
                    CODE_NOT_SUPPORT,
                    TTS_OPEN_TALVADEX_NEW_TIP
                )
                return result
            }
            // The effect is read only after the state checks, so a refused call writes nothing
            // even when extras name an effect.
            val displayParam = extras?.getString(
                KEY_EYE_PROTECT_DISPLAY_EFFECT, EXTRAS_NULL
            )
            if (extras != null && EXTRAS_NULL != displayParam) {
                when (displayParam) {
                    // The two flags are always written as an opposite pair, as
                    // setTalvaDexModeState requires. An unknown value changes nothing and still
                    // returns the success card with the current state.
                    MODE_EFFECT_BLACK_AND_WHITE -> {
                        setTalvaDexModeState(false, true)
                    }
                    MODE_EFFECT_COLORFUL -> {
                        setTalvaDexModeState(true, false)
                    }
                }
            }
            // Grayscale is read after setTalvaDexModeState, so the selection reflects whatever
            // TalvaDexUtil stored for the effect just applied.
            val paramsList = ArrayList<ListItem>()
            val grayScaleOn = TalvaDexUtil.isGrayScaleOn(context?.contentResolver!!)
            //彩色显示
            val colorParamItem = ListItem()
            colorParamItem.itemName = MODE_EFFECT_COLORFUL_TITLE
            colorParamItem.itemSubTitle = MODE_EFFECT_COLORFUL_SUBTITLE
            colorParamItem.paramName = KEY_EYE_PROTECT_DISPLAY_EFFECT
            colorParamItem.paramValue = MODE_EFFECT_COLORFUL
            colorParamItem.selected = !grayScaleOn
            paramsList.add(colorParamItem)
            //黑白显示
            val greyParamItem = ListItem()
            greyParamItem.itemName = MODE_EFFECT_BLACK_AND_WHITE_TITLE
            greyParamItem.itemSubTitle = MODE_EFFECT_BLACK_AND_WHITE_SUBTITLE
            greyParamItem.paramName = KEY_EYE_PROTECT_DISPLAY_EFFECT
            greyParamItem.paramValue = MODE_EFFECT_BLACK_AND_WHITE
            greyParamItem.selected = grayScaleOn
            paramsList.add(greyParamItem)
            result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
            buildParameterSuccessResultBundle(
                result, TTS_EYE_PROTECT_DISPLAY_EFFECT,
                buildJumpDataByActivity(ACTION_HOME, KEY_GROUP_SATURATION),
                API_SET_DISPLAY_EFFECT
            )
        } else {
            // Without rhythm health, smart mode is not consulted: eye protection on or fixed time
            // on is enough to proceed.
            if (!TalvaDexUtil.isTalvaDexEnabled(context?.contentResolver!!)) {
                if (!TalvaDexUtil.isFixTimeStateOn(context?.contentResolver!!)) {
                    //抱歉，请先打开护眼模式后再试。
                    buildFailedResultBundleWithTTS(
                        result,
                        CODE_NOT_SUPPORT,
                        TTS_OPEN_TALVADEX_TIP
                    )
                    return result
                }
            }
            val displayParam = extras?.getString(
                KEY_EYE_PROTECT_DISPLAY_EFFECT, EXTRAS_NULL
            )
            if (extras != null && EXTRAS_NULL != displayParam) {
                when (displayParam) {
                    MODE_EFFECT_BLACK_AND_WHITE -> {
                        setTalvaDexModeState(false, true)
                    }
                    MODE_EFFECT_COLORFUL -> {
                        setTalvaDexModeState(true, false)
                    }
                }
            }
            val paramsList = ArrayList<ListItem>()
            val grayScaleOn = TalvaDexUtil.isGrayScaleOn(context?.contentResolver!!)
            //彩色显示
            val colorParamItem = ListItem()
            colorParamItem.itemName = MODE_EFFECT_COLORFUL_TITLE
            colorParamItem.itemSubTitle = MODE_EFFECT_COLORFUL_SUBTITLE
            colorParamItem.paramName = KEY_EYE_PROTECT_DISPLAY_EFFECT
            colorParamItem.paramValue = MODE_EFFECT_COLORFUL
            colorParamItem.selected = !grayScaleOn
            paramsList.add(colorParamItem)
            //黑白显示
            val greyParamItem = ListItem()
            greyParamItem.itemName = MODE_EFFECT_BLACK_AND_WHITE_TITLE
            greyParamItem.itemSubTitle = MODE_EFFECT_BLACK_AND_WHITE_SUBTITLE
            greyParamItem.paramName = KEY_EYE_PROTECT_DISPLAY_EFFECT
            greyParamItem.paramValue = MODE_EFFECT_BLACK_AND_WHITE
            greyParamItem.selected = grayScaleOn
            paramsList.add(greyParamItem)
            result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
            buildParameterSuccessResultBundle(
                result, TTS_EYE_PROTECT_DISPLAY_EFFECT,
                buildJumpDataByActivity(ACTION_HOME, KEY_GROUP_SATURATION),
                API_SET_DISPLAY_EFFECT
            )
        }
        return result
    }

    private fun setTalvaDexLevel(context: Context, progress: Int) {
        // Progress exactly 50 goes through getLevelFromProgress, and every other value goes
        // through progressToLevel. With an LCD module the default strength arrives here
        // as exactly 50. Other devices pass their resource default, so they usually take the
        // computed path.
        val level: Float = if (progress == PROTECT_STRENGTH_DEFAULT_VALUE) {
            TalvaDexUtil.getLevelFromProgress(context, progress)
        } else {
            TalvaDexUtil.progressToLevel(context.contentResolver, progress)
        }
        DebugLog.debug(TAG, "setTalvaDexLevel: $level")
        // Writes the computed level as both the changing level and the saved level. When eye
        // protection is off, the changing level is then overwritten with the display level (0.17f
        // if unset), so only the saved level keeps the new value.
        Settings.System.putFloat(
            context.contentResolver, "oplus_customize_eye_protect_changing_level", level
        )
        TalvaDexUtil.setSavedLevel(context.contentResolver, level)
        if (!TalvaDexUtil.isTalvaDexEnabled(context.contentResolver)) {
            val originalValue = Settings.System.getFloat(
                context.contentResolver, "oplus_customize_display_level", 0.17f
            )
            Settings.System.putFloat(
                context.contentResolver, "oplus_customize_eye_protect_changing_level", originalValue
            )
        }
        // The progress bar value is saved together with the device's default progress, chosen by
        // the same three-way device test as the default strength in doEyeProtectionStrength.
        if (TalvaDexUtil.hasLcdTalvaDexModule()) {
            TalvaDexUtil.setProgressBarSavedValue(
                context.contentResolver,
                progress, PROTECT_STRENGTH_DEFAULT_VALUE
            )
        } else if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
            TalvaDexUtil.setProgressBarSavedValue(
                context.contentResolver, progress,
                context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball)
            )
        } else {
            TalvaDexUtil.setProgressBarSavedValue(
                context.contentResolver, progress,
                context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value)
            )
        }
        // updateComfortColorTemperatureMode runs after all values are stored, and the stop-change
        // level is set last, to the computed level even when the changing level was reset above.
        TalvaDexUtil.updateComfortColorTemperatureMode(context)
        TalvaDexUtil.setStopChangeLevel(context.contentResolver, level)
    }

    /**
     * Sets smart or custom adjustment from extras and returns the mode list; it needs an
     * upgrade-UI device with rhythm health. Before reading extras it runs checkColorTemperature,
     * writes the customize eye-protect enable setting as 1 and marks eye protection open in
     * setting search, so these writes happen even when no mode is given.
     */
    private fun setTalvaDexMode(result: Bundle, extras: Bundle?) {
        context?.let {
            if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth() &&
                it.contentResolver != null
            ) {
                val contentResolver = it.contentResolver
                checkColorTemperature()
                Settings.System.putInt(
                    contentResolver,
                    "oplus_customize_eye_protect_enable",
                    1
                )
                SettingSearchUtils.updateProtectEyesOpenSearch(contentResolver, true)
                val talvaDexMode =
                    extras?.getString(KEY_EYE_PROTECT_MODE, EXTRAS_NULL)

                // modeParam re-reads the same key with the same default, so it always equals
                // talvaDexMode here.
                if (extras != null && EXTRAS_NULL != talvaDexMode) {
                    val modeParam = extras.getString(KEY_EYE_PROTECT_MODE, EXTRAS_NULL)
                    if (MODE_EYE_PROTECT_SMART == modeParam) {
                        TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, true)
                        TalvaDexUtil.setCustomTalvaDexEnabled(contentResolver, false)
                        // Smart mode pushes the level from getDisplayLevel to TalvaDexManager,
                        // while custom below pushes the saved level, the same source
                        // openTimedSwitching uses.
                        TalvaDexManager.instance.setColorTemperature(
                            TalvaDexUtil.getDisplayLevel(
                                this.context!!
                            )
                        )
                        buildParameterSuccessResultBundle(
                            result, TTS_EYE_PROTECT_SMART,
                            buildJumpDataByActivity(ACTION_HOME, KEY_SMART),
                            API_SET_EYE_PROTECT_MODE
                        )
                    } else if (MODE_EYE_PROTECT_CUSTOM == modeParam) {
                        TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, false)
                        TalvaDexUtil.setCustomTalvaDexEnabled(contentResolver, true)
                        TalvaDexManager.instance.setColorTemperature(
                            TalvaDexUtil.getSavedLevel(
                                contentResolver
                            )
                        )
                        buildParameterSuccessResultBundle(
                            result, TTS_EYE_PROTECT_CUSTOM,
                            buildJumpDataByActivity(ACTION_HOME, KEY_CUSTOM),
                            API_SET_EYE_PROTECT_MODE
                        )
                    }
                } else {
                    // No mode requested: the mode flags stay as they are and the reply uses TTS_OK
                    // with the smart page as jump target.
                    buildParameterSuccessResultBundle(
                        result, TTS_OK,
                        buildJumpDataByActivity(ACTION_HOME, KEY_SMART),
                        API_SET_EYE_PROTECT_MODE
                    )
                }
                // The list is built after any change and reads both flags, so after choosing smart
                // the smart item is marked; it is appended even when no mode matched and the reply
                // has no code yet.
                val paramsList = ArrayList<ListItem>()
                val smartParamItem = ListItem()
                smartParamItem.itemName = MODE_EYE_PROTECT_SMART
                smartParamItem.paramName = KEY_EYE_PROTECT_MODE
                smartParamItem.paramValue = MODE_EYE_PROTECT_SMART
                smartParamItem.selected =
                    TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)
                paramsList.add(smartParamItem)
                val customParamItem = ListItem()
                customParamItem.itemName = MODE_EYE_PROTECT_CUSTOM
                customParamItem.paramName = KEY_EYE_PROTECT_MODE
                customParamItem.paramValue = MODE_EYE_PROTECT_CUSTOM
                customParamItem.selected =
                    TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)
                paramsList.add(customParamItem)
                result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
            } else {
                buildFailedResultBundle(result, CODE_NOT_SUPPORT)
            }
        }
    }

    /**
     * Callers pass isNormalOn true with isGrayScaleOn false, or isNormalOn false with
     * isGrayScaleOn true; no other pair.
     */
    fun setTalvaDexModeState(isNormalOn: Boolean, isGrayScaleOn: Boolean, isBtn: Boolean = false) {
        // flag holds the stored display-mode-changed value and is inverted unless smart mode is
        // on, the device has the upgrade UI and isBtn is true. Calls in this class omit isBtn, so
        // each of them inverts it, for example false becomes true; the normal and grayscale values
        // are written before the flag.
        var flag = TalvaDexUtil.isDisplayModeChanged(context?.contentResolver!!)
        if (!TalvaDexUtil.isCustomSmartTalvaDexEnabled(context?.contentResolver!!)
            || !TalvaDexUtil.isUpgradeUiDevicesSupported() || !isBtn
        ) {
            flag = !flag
        } else {
            DebugLog.debug(TAG, "setTalvaDexModeState")
        }
        TalvaDexUtil.setNormalOn(context?.contentResolver!!, isNormalOn)
        TalvaDexUtil.setGrayScaleOn(context?.contentResolver!!, isGrayScaleOn)
        TalvaDexUtil.setDisplayModeChanged(context?.contentResolver!!, flag)
    }

    /**
     * Sets one low-frequency flicker option from extras, refusing an option the device hides, then
     * appends the current list. Without single-pulse and rhythm health support, or without a
     * content resolver, it replies CODE_NOT_SUPPORT and writes nothing.
     */
    private fun setTalvaDexSinglePulse(result: Bundle, extras: Bundle?) {
        if (TalvaDexUtil.isTalvaDexSinglePulseSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            context?.contentResolver?.let { contentResolver ->
                val talvaDexPulseValue =
                    extras?.getString(KEY_EYE_PROTECT_SINGLE_PULSE, EXTRAS_NULL)
                if (extras != null && EXTRAS_NULL != talvaDexPulseValue) {
                    val modeParam = extras.getString(KEY_EYE_PROTECT_SINGLE_PULSE, EXTRAS_NULL)
                    if (MODE_EYE_PROTECT_SINGLE_PULSE_OPEN == modeParam) {
                        // Each option is refused with CODE_NOT_SUPPORT under the same device
                        // checks that hide it in queryTalvaDexSinglePulse, so the set and query
                        // paths accept the same items.
                        if (TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
                            buildFailedResultBundle(result, CODE_NOT_SUPPORT)
                        } else {
                            Settings.Secure.putInt(
                                contentResolver,
                                "display_single_pulse_eyeprotection_switch", 1
                            )
                            buildParameterSuccessResultBundle(
                                result, TTS_EYE_PROTECT_SINGLE_PULSE_OPEN,
                                buildJumpDataByActivity(
                                    ACTION_HOME,
                                    PREFERENCE_EYE_PROTECT_SINGLE_PULSE_JUMP
                                ), API_SET_EYE_PROTECT_SINGLE_PULSE
                            )
                        }
                    } else if (MODE_EYE_PROTECT_SINGLE_PULSE_CLOSE == modeParam) {
                        if (TalvaDexUtil.supportsNoClassicLowFreqStrobe()) {
                            buildFailedResultBundle(result, CODE_NOT_SUPPORT)
                        } else {
                            Settings.Secure.putInt(
                                contentResolver,
                                "display_single_pulse_eyeprotection_switch", 0
                            )
                            buildParameterSuccessResultBundle(
                                result, TTS_EYE_PROTECT_SINGLE_PULSE_CLOSE,
                                buildJumpDataByActivity(
                                    ACTION_HOME,
                                    PREFERENCE_EYE_PROTECT_SINGLE_PULSE_JUMP
                                ), API_SET_EYE_PROTECT_SINGLE_PULSE
                            )
                        }
                    } else if (MODE_EYE_PROTECT_SINGLE_PULSE_FULL_DC == modeParam) {
                        if (TalvaDexUtil.supportsFullBrightnessDc()) {
                            if (!TalvaDexUtil.isAppExtremeHighRefreshEnabled(contentResolver)) {
                                Settings.Secure.putInt(
                                    contentResolver,
                                    "display_single_pulse_eyeprotection_switch",
                                    2
                                )
                                buildParameterSuccessResultBundle(
                                    result, TTS_EYE_PROTECT_SINGLE_PULSE_FULL_DC,
                                    buildJumpDataByActivity(
                                        ACTION_HOME,
                                        PREFERENCE_EYE_PROTECT_SINGLE_PULSE_JUMP
                                    ), API_SET_EYE_PROTECT_SINGLE_PULSE
                                )
                            } else {
                                buildFailedResultBundle(result, CODE_NOT_SUPPORT)
                            }
                        } else {
                            buildFailedResultBundle(result, CODE_NOT_SUPPORT)
                        }
                    }
                } else {
                    // No option in extras: nothing is written and the reply is a success with
                    // TTS_OK and the flicker page as jump target.
                    buildParameterSuccessResultBundle(
                        result, TTS_OK,
                        buildJumpDataByActivity(
                            ACTION_HOME, PREFERENCE_EYE_PROTECT_SINGLE_PULSE_JUMP
                        ),
                        API_SET_EYE_PROTECT_SINGLE_PULSE
                    )
                }
                // The list is rebuilt from the stored value after any write and is appended even
                // to a CODE_NOT_SUPPORT reply from a refused option, because that path falls
                // through to here.
                val paramsList = ArrayList<ListItem>()
                val storedPulseValue = Settings.Secure.getInt(
                    contentResolver,
                    "display_single_pulse_eyeprotection_switch",
                    -1
                )
                val brightParamItem = ListItem()
                brightParamItem.itemName = MODE_EYE_PROTECT_SINGLE_PULSE_OPEN
                brightParamItem.paramName = KEY_EYE_PROTECT_SINGLE_PULSE
                brightParamItem.paramValue = MODE_EYE_PROTECT_SINGLE_PULSE_OPEN
                val brightVal = storedPulseValue == 1
                brightParamItem.selected = brightVal
                val classicVal = storedPulseValue == 0
                val classicParamItem = ListItem()
                classicParamItem.itemName = MODE_EYE_PROTECT_SINGLE_PULSE_CLOSE
                classicParamItem.paramName = KEY_EYE_PROTECT_SINGLE_PULSE
                classicParamItem.paramValue = MODE_EYE_PROTECT_SINGLE_PULSE_CLOSE
                classicParamItem.selected = classicVal
                val fullDcVal = storedPulseValue == 2

                val fullDcParamItem = ListItem()
                fullDcParamItem.itemName = MODE_EYE_PROTECT_SINGLE_PULSE_FULL_DC
                fullDcParamItem.paramName = KEY_EYE_PROTECT_SINGLE_PULSE
                fullDcParamItem.paramValue = MODE_EYE_PROTECT_SINGLE_PULSE_FULL_DC
                fullDcParamItem.selected = fullDcVal
                // Items are filtered by the same device checks as in queryTalvaDexSinglePulse, so
                // both handlers list the same options.
                if (!TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
                    paramsList.add(brightParamItem)
                }
                if (!TalvaDexUtil.supportsNoClassicLowFreqStrobe()) {
                    paramsList.add(classicParamItem)
                }
                if (TalvaDexUtil.supportsFullBrightnessDc()) {
                    if (!TalvaDexUtil.isAppExtremeHighRefreshEnabled(contentResolver)) {
                        paramsList.add(fullDcParamItem)
                    }
                }
                result.putString(LIST_ITEM_JSON, buildListItemJson(paramsList))
            } ?: run {
                buildFailedResultBundle(result, CODE_NOT_SUPPORT)
            }
        } else {
            buildFailedResultBundle(result, CODE_NOT_SUPPORT)
        }
    }

    /**
     * Handles METHOD_QUERY_EYE_PROTECTION_STRENGTH: when state allows, doEyeProtectionStrength
     * applies any strength in extras and lists the options, otherwise a tip is returned. With
     * rhythm health the call proceeds only when smart mode is off or the BrandUtils brand check
     * passes, and eye protection or fixed time is on. Example: smart on, brand check failing and
     * eye protection on gives the failure with TTS_OPEN_TALVADEX_NEW_TIP.
     */
    private fun setEyeProtectionStrength(result: Bundle, extras: Bundle?): Bundle {
        if (TalvaDexUtil.supportsRhythmHealth()) {
            if (!TalvaDexUtil.isCustomSmartTalvaDexEnabled(context?.contentResolver!!)
                || BrandUtils.isRealme()
            ) {
                if (TalvaDexUtil.isTalvaDexEnabled(context?.contentResolver!!)) {
                    doEyeProtectionStrength(result, extras)
                    return result
                } else {
                    if (TalvaDexUtil.isFixTimeStateOn(context?.contentResolver!!)) {
                        doEyeProtectionStrength(result, extras)
                        return result
                    }
                }
            }
            //抱歉，请先打开护眼模式并切换为自定义调节后再试。
            buildFailedResultBundleWithTTS(
                result,
                CODE_NOT_SUPPORT,
                if (!BrandUtils.isRealme()) TTS_OPEN_TALVADEX_NEW_TIP else TTS_OPEN_TALVADEX_TIP
            )
        } else {
            // Without rhythm health, smart mode and brand are not checked; only one of eye
            // protection or fixed time must be on.
            if (!TalvaDexUtil.isTalvaDexEnabled(context?.contentResolver!!)) {
                if (!TalvaDexUtil.isFixTimeStateOn(context?.contentResolver!!)) {
                    //抱歉，请先打开护眼模式后再试。
                    buildFailedResultBundleWithTTS(
                        result,
                        CODE_NOT_SUPPORT,
                        TTS_OPEN_TALVADEX_TIP
                    )
                    return result
                }
            }
            doEyeProtectionStrength(result, extras)
        }
        return result
    }

    /**
     * Does no setup; handlers read context afresh on each call.
     */
    override fun onCreate(): Boolean = true

    /**
     * Logs the method and extras, runs at most one handler on a fresh Bundle and returns that
     * Bundle, never null. Handler return values are ignored; only what they write into result
     * counts.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        DebugLog.debug(TAG, "method:$method")
        DebugLog.debug(TAG, "extras:$extras")
        val result = Bundle()
        // Each method name maps to exactly one handler, and each open and close pair shares one
        // handler that takes a Boolean.
        when (method) {
            METHOD_QUERY_EYE_PROTECT_SINGLE_PULSE -> queryTalvaDexSinglePulse(result)
            METHOD_SET_EYE_PROTECT_SINGLE_PULSE -> setTalvaDexSinglePulse(result, extras)
            METHOD_QUERY_SLEEP_MODE -> querySleepMode(result)
            METHOD_QUERY_EYE_DISPLAY_EFFECT -> queryEyeDisplayEffect(result)
            METHOD_SET_DISPLAY_EFFECT -> setEyeDisplayEffect(result, extras)
            METHOD_QUERY_TIMED_SWITCHING -> queryTimedSwitching(result)
            METHOD_QUERY_EYE_PROTECTION_STRENGTH -> setEyeProtectionStrength(result, extras)
            METHOD_QUERY_EYE_PROTECT_MODE -> queryTalvaDexMode(result)
            METHOD_QUERY_EYE_PROTECTION_STRENGTH_NEW -> queryEyeProtectionStrength(result)
            METHOD_SET_EYE_PROTECT_MODE -> setTalvaDexMode(result, extras)
            METHOD_OPEN_TIMED_SWITCHING -> openTimedSwitching(result, true)
            METHOD_CLOSE_TIMED_SWITCHING -> openTimedSwitching(result, false)
            METHOD_OPEN_SLEEP_MODE -> openSleepMode(result, true)
            METHOD_CLOSE_SLEEP_MODE -> openSleepMode(result, false)
        }
        DebugLog.debug(TAG, result.toString())
        // Every handler that finishes writes APIPROXY_BIZ_CODE, so a missing code (read back as
        // -1) means no branch built a reply. That happens for an unknown method name, a null
        // context in queryTalvaDexMode or setTalvaDexMode, or an unrecognised mode string in
        // setTalvaDexMode or setTalvaDexSinglePulse. Such replies become CODE_FAILED_UN_KNOW,
        // which carries no text or TTS.
        if (-1 == result.getInt(APIPROXY_BIZ_CODE, -1)) {
            DebugLog.debug(TAG, MESSAGE_FAILED)
            buildFailedResultBundle(result, CODE_FAILED_UN_KNOW)
        }
        return result
    }

    /**
     * These overrides ignore their arguments and return no type, no inserted URI, no cursor and 0
     * changed rows, so all access goes through call().
     */
    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
}
