package app.talvadex

import talvadex.ProtectConfig

/**
 * Nullable fields default to null, so a missing value stays distinct from false. The default
 * schedule runs 22:00 to 07:00 and crosses midnight. Each instance reads ProtectConfig.scale
 * again for its scale defaults.
 */
data class TalvaDexRestoreData(
    var talvaDexSaveLevel: Float = ProtectConfig.scale,
    var colorDisplayLevel: Float? = null,
    var talvaDexEnable: Boolean = false,
    var displayModeChange: Boolean = false,
    var startLevel: Float = ProtectConfig.scale,
    var normalEnable: Boolean = false,
    var grayEnable: Boolean = false,
    var multicolorEnable: Boolean = false,
    var fixTimeState: Boolean? = null,
    var beginTimeHour: Int = 22,
    var beginTimeMin: Int = 0,
    var endTimeHour: Int = 7,
    var endTimeMin: Int = 0,
    var fixTimeChange: Boolean? = null,
    var activeTime: String = "",
    var showGuideDialog: Int = 1,
    var talvaDexEnableTime: Long = 0L,
    var apkVersion: Long = 0L,
    var rhythmHealthEnable: Boolean? = null,
    var smartTalvaDexEnable: Boolean = false,
    var customTalvaDexEnable: Boolean = false,
    var singlePulseEnable: Int? = null,
    var rmSinglePulseEnable: Boolean? = null,
    var paperTextureLevel: Int = 0,
    var smartReminder: Boolean? = null,
    var distanceReminder: Boolean? = null,
    var winkReminder: Boolean? = null,
    var showUserDialog: Int = 0,
    var showIntroduceDialog: Int = 0,
    var comfortRhythmHealthBothEnable: Boolean = false,
)
