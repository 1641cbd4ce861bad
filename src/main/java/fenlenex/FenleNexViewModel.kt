/*
 * Collects per-frame eye measurements from an EyeBlinkDetector session and, when the session ends,
 * turns them into blink and eye-state counts. initAndReset clears the buffers and binds the
 * service. The connection callback then runs startDetection on an IO coroutine, which prepares the
 * service, registers detectionCallback and starts it. Each accepted event appends probability and
 * eyeball-distance values for both eyes to shared lists, plus a face distance when one can be
 * computed. onCleared stops and destroys the detector, runs analyzeWink over those lists and
 * stores the result that getBothClose and getBothCounts read, so those getters must follow
 * onCleared.
 */
package fenlenex

import android.app.Application
import android.content.ComponentName
import android.os.Bundle
import android.os.IBinder
import app.debuglog.DebugLog
import com.aiunit.aon.common.ConnectionCallbackNew
import com.aiunit.aon.detector.EyeBlinkDetector
import com.aiunit.aon.utils.common.CVLog
import talvadex.TalvaDexUtil
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FenleNexViewModel(private val application: Application) {

    /**
     * Result of analyzeWink. The first three fields come from the blink counter and are all -1
     * when both eyes are masked in at least half the frames; the other six are per-eye frame
     * counts by probability and distance.
     */
    data class Output(
        val bothCounts: Int,
        val bothOpen: Int,
        val bothClose: Int,
        val leftOpen: Int,
        val leftClose: Int,
        val leftMask: Int,
        val rightOpen: Int,
        val rightClose: Int,
        val rightMask: Int
    )

    /**
     * Per-frame buffers filled by detectionCallback and read by onCleared. The four eye lists each
     * grow by one entry per accepted event, while faceDistances grows only when a face distance
     * was computed, so it may be shorter.
     */
    private val leftEyeDistances = ArrayList<Double>()
    private val rightEyeDistances = ArrayList<Double>()
    private val leftProbabilities = ArrayList<Double>()
    private val rightProbabilities =  ArrayList<Double>()
    private val faceDistances = ArrayList<Double>()

    /**
     * Hold the last accepted event's arrays, replaced wholesale on each event. Indexes 0 and 3 are
     * the probability and eyeball distance named in the log lines, and indexes up to 7 are read.
     */
    private var leftEyeInfo = FloatArray(8)
    private var rightEyeInfo = FloatArray(8)

    /**
     * Created on first access to detector.value, for example from initAndReset or getDetector.
     */
    private val detector: Lazy<EyeBlinkDetector> = lazy { EyeBlinkDetector(application) }

    /**
     * Calibration values read once at construction and used only in the face-distance formula.
     */
    private val pixelScale: Float = TalvaDexUtil.getAonBlinkScale(application.contentResolver)
    private val focalLength: Float = TalvaDexUtil.getAonFocalLength(application.contentResolver)
    private val distanceOffset: Float = TalvaDexUtil.getAonBias(application.contentResolver)

    private var winkResult: Output? = null

    /**
     * Coroutine running startDetection; overwritten on each service connection and cancelled in
     * onCleared.
     */
    private var job: Job? = null

    companion object {
        private const val TAG = "FenleNex"
    }

    private val connectionCallback = object : ConnectionCallbackNew {
        override fun onServiceConnect(name: ComponentName, binder: IBinder) {
            // 绑定成功调用启动检测
            DebugLog.debug(TAG, "Service Connected")
            job = GlobalScope.launch(Dispatchers.IO) {
                startDetection()
            }
        }

        override fun onServiceDisconnect(name: ComponentName) {
            DebugLog.debug(TAG, "Service Disconnected")
        }
    }

    private val detectionCallback: EyeBlinkDetector.Callback = object : EyeBlinkDetector.Callback {
        override fun onEvent(eventType: Int, bundle: Bundle?) {
            bundle?.run {
                val tmpLeft: FloatArray? = bundle.getFloatArray("lefteye_info")
                val tmpRight: FloatArray? = bundle.getFloatArray("righteye_info")
                // Events lacking either array, or carrying an empty one, are ignored and append
                // nothing.
                if (tmpLeft != null && tmpLeft.isNotEmpty() && tmpRight != null && tmpRight.isNotEmpty()) {
                    // 检测到人眼
                    leftEyeInfo = tmpLeft
                    rightEyeInfo = tmpRight

                    DebugLog.debug(TAG, "leftEye: Probability: ${leftEyeInfo[0]}" +
                            " EyeballDistance:${leftEyeInfo[3]}")

                    DebugLog.debug(TAG, "RightEye: Probability: ${rightEyeInfo[0]}" +
                            " EyeballDistance:${rightEyeInfo[3]}")

                    // Example: pixelScale 1, left[4] 0.4, right[4] 0.6 and left[7] 100 give X = (1
                    // - 0.6 + 1 - 0.4) * 100 / 2 = 50. Equal index-5 values give Y = 0, and with
                    // focalLength 500 the distance is 500 * 6.3 / 50 = 63 minus distanceOffset.
                    if (leftEyeInfo[4] > 0) {
                        val binocularD_X = (1 - rightEyeInfo[4] + 1 - leftEyeInfo[4]) * leftEyeInfo[7] / 2 * pixelScale
                        val binocularD_Y = (leftEyeInfo[5] - rightEyeInfo[5]) * leftEyeInfo[6] * pixelScale
                        val faceDistance = focalLength * 6.3 / sqrt((binocularD_X * binocularD_X + binocularD_Y * binocularD_Y).toDouble()) - distanceOffset

                        DebugLog.debug(TAG, "faceDistance: $faceDistance")
                        faceDistances.add(faceDistance)
                    }
                    // Both eyes are appended in the same order, so analyzeWink can pair entries by
                    // index.
                    leftProbabilities.add(leftEyeInfo[0].toDouble())
                    rightProbabilities.add(rightEyeInfo[0].toDouble())
                    leftEyeDistances.add(leftEyeInfo[3].toDouble())
                    rightEyeDistances.add(rightEyeInfo[3].toDouble())
                }
            }
        }
    }

    /**
     * 按双眼数据统计眨眼，返回 (眨眼次数, isBlinking 为真的帧数, 其余帧数)
     */
    private fun countBinocularBlinks(left: List<Double>, right: List<Double>): Triple<Int, Int, Int> {
        // Thresholds come only from the first list's values above 0.2, even when both eyes are
        // compared. An average of 0.7 gives lowThreshold 0.5, upperOpenThreshold 0.5 and
        // lowOpenThreshold 0.35. If no value exceeds 0.2 the average is NaN, every threshold
        // comparison is false, and frames at or above 0.1 only reset the counters.
        val leftListAverage = left.filter { it > 0.2 }.average()
        val lowThreshold = leftListAverage - 0.2
        val upperOpenThreshold = 0.2 + 0.6 * lowThreshold
        val lowOpenThreshold = 0.2 + 0.3 * lowThreshold
        val minBlinkOpenFrames = 3

        var blinkCount = 0

        var blinkMidOpenCount = 0
        var blinkMidLowOpenCount = 0
        var isBlinking = false
        var bothCloseCounts = 0
        var bothOpenCounts = 0
        // zip stops at the shorter list, so extra frames in either list are ignored.
        for ((leftList, rightList) in left zip right) {
            // A frame below 0.1 on either eye ends an isBlinking run and counts it as one blink. A
            // run still active when the lists end is never counted.
            if (leftList < 0.1 || rightList < 0.1) {
                if (isBlinking) {
                    blinkCount++
                    isBlinking = false
                }
                blinkMidOpenCount = 0
                blinkMidLowOpenCount = 0
            } else {
                // The counter has just been incremented, so one frame above upperOpenThreshold on
                // both eyes sets isBlinking at once.
                if (leftList > upperOpenThreshold && rightList > upperOpenThreshold) {
                    blinkMidOpenCount++
                    blinkMidLowOpenCount++
                    if (blinkMidOpenCount >= 1) {
                        isBlinking = true
                    }
                } else if (leftList > lowOpenThreshold && rightList > lowOpenThreshold) {
                    // Frames between the two thresholds need three in a row before isBlinking is
                    // set; with thresholds 0.5 and 0.35, the values 0.4, 0.4, 0.4 set it on the
                    // third frame.
                    blinkMidLowOpenCount++
                    if (blinkMidLowOpenCount >= minBlinkOpenFrames) {
                        isBlinking = true
                    }
                } else {
                    // Frames at or above 0.1 but not above lowOpenThreshold reset the run counters
                    // without clearing isBlinking.
                    blinkMidOpenCount = 0
                    blinkMidLowOpenCount = 0
                }
            }

            // Each paired frame adds to exactly one of the two frame counts, so together they
            // equal the zipped length. For example, pairs (0.6, 0.6) then (0.05, 0.6) return (1,
            // 1, 1).
            if (isBlinking) {
                bothCloseCounts++
            } else {
                bothOpenCounts++
            }
        }

        return Triple(blinkCount, bothCloseCounts, bothOpenCounts)
    }

    /**
     * 按单眼数据统计眨眼，返回 (眨眼次数, isBlinking 为真的帧数, 其余帧数)
     */
    private fun countMonocularBlinks(eyeList: List<Double>): Triple<Int, Int, Int> {
        // Uses the same thresholds and state machine as the two-eye version on a single list, so
        // one value below 0.1 ends a run.
        val leftListAverage = eyeList.filter { it > 0.2 }.average()
        val lowThreshold = leftListAverage - 0.2
        val upperOpenThreshold = 0.2 + 0.6 * lowThreshold
        val lowOpenThreshold = 0.2 + 0.3 * lowThreshold
        val minBlinkOpenFrames = 3

        var blinkCount = 0
        var bothCloseCounts = 0
        var bothOpenCounts = 0

        var isBlinking = false
        var blinkMidOpenCount = 0
        var blinkMidLowOpenCount = 0

        for (leftList in eyeList)  {
            if (leftList < 0.1) {
                if (isBlinking) {
                    blinkCount++
                    isBlinking = false
                }
                blinkMidOpenCount = 0
                blinkMidLowOpenCount = 0
            } else {
                if (leftList > upperOpenThreshold) {
                    blinkMidOpenCount++
                    blinkMidLowOpenCount++
                    if (blinkMidOpenCount >= 1) {
                        isBlinking = true
                    }
                } else if (leftList > lowOpenThreshold) {
                    blinkMidLowOpenCount++
                    if (blinkMidLowOpenCount >= minBlinkOpenFrames) {
                        isBlinking = true
                    }
                } else {
                    blinkMidOpenCount = 0
                    blinkMidLowOpenCount = 0
                }
            }

            if (isBlinking) {
                bothCloseCounts++
            } else {
                bothOpenCounts++
            }
        }

        return Triple(blinkCount, bothCloseCounts, bothOpenCounts)
    }


    // 输出
    private fun analyzeWink(
        leftProbabilities: List<Double>,
        rightProbabilities: List<Double>,
        leftEyeBallDistances: List<Double>,
        rightEyeBallDistances: List<Double>
    ): Output {
        // A frame is open when probability exceeds 0.5 and distance exceeds 0.1, closed when
        // probability exceeds 0.5 and distance is at most 0.1, and masked when probability is at
        // most 0.5. Each zip truncates to the shorter list.
        var leftOpen = 0 // 左睁眼
        for ((left, leftEyeDistances) in leftProbabilities zip leftEyeBallDistances) {
            if (left > 0.5 && leftEyeDistances > 0.1) leftOpen+= 1
        }

        var leftClose = 0 // 左闭眼
        for ((left, leftEyeDistances) in leftProbabilities zip leftEyeBallDistances) {
            if (left > 0.5 && leftEyeDistances <= 0.1) leftClose+= 1
        }

        val leftMask = leftProbabilities.count { it <= 0.5 } // 左未知

        var rightOpen = 0 // 右睁眼
        for ((right, rightEyeDistances) in rightProbabilities zip rightEyeBallDistances) {
            if (right > 0.5 && rightEyeDistances > 0.1) rightOpen+= 1
        }

        var rightClose = 0 // 右闭眼
        for ((right, rightEyeDistances) in rightProbabilities zip rightEyeBallDistances) {
            if (right > 0.5 && rightEyeDistances <= 0.1) rightClose+= 1
        }
        val rightMask = rightProbabilities.count { it <= 0.5 } // 右未知

        // Both mask ratios divide by the left list's size. With no frames the ratios are NaN, so
        // every comparison below fails and the result falls through to the -1 triple.
        val dataCount = leftProbabilities.size.toDouble()

        // 去掉 -1 分数
        val validClearLeftData = leftProbabilities.zip(leftEyeBallDistances).filter { it.first.toInt() != -1 }
        // toInt truncates toward zero, so probabilities from -1.0 down to just above -2.0 are
        // dropped, while -0.9 is kept.
        val validLeftDistances = validClearLeftData.map { it.second }

        val validClearRightData = rightProbabilities.zip(rightEyeBallDistances).filter { it.first.toInt() != -1 }
        val validRightDistances = validClearRightData.map { it.second }

        val leftMaskRatio = leftMask / dataCount // 左眼未知占比
        val rightMaskRatio = rightMask / dataCount // 右眼未知占比
        // Example: 10 frames with leftMask 6 and rightMask 2 give ratios 0.6 and 0.2, so only the
        // right distances are analyzed.
        val ret: Triple<Int, Int, Int> = if (leftMaskRatio < 0.5 && rightMaskRatio < 0.5) {
            countBinocularBlinks(validLeftDistances, validRightDistances)
        } else if (leftMaskRatio >= 0.5 && rightMaskRatio < 0.5) {
            countMonocularBlinks(validRightDistances)
        } else if (rightMaskRatio >= 0.5 && leftMaskRatio < 0.5) {
            countMonocularBlinks(validLeftDistances)
        } else {
            Triple(-1, -1, -1)
        }
        // Output takes the triple by position, so bothOpen receives the frame count from while
        // isBlinking was set and bothClose receives the remaining frames.
        return Output(ret.first, ret.second, ret.third, leftOpen, leftClose, leftMask, rightOpen, rightClose, rightMask)
    }

    // getter
    fun getAverageFaceDistance(): Double {
        val d: Double
        if (faceDistances.size == 0) {
            d = 0.0
        } else {
            // RoundingMode.DOWN truncates toward zero at two decimals, so 35.678 becomes 35.67 and
            // -1.239 becomes -1.23.
            d = BigDecimal(faceDistances.average()).setScale(2, RoundingMode.DOWN).toDouble()
        }

        return d
    }

    fun getDetector(): EyeBlinkDetector = detector.value

    fun getBothClose(): Int {
        // Throws a NullPointerException unless onCleared has run since the last initAndReset.
        return winkResult!!.bothClose
    }

    fun getBothCounts(): Int {
        return winkResult!!.bothCounts
    }

    fun onCleared() {
        // Detection is stopped, the callback unregistered and the detector destroyed before the
        // lists are analyzed. The locals below alias the live lists rather than copying them.
        job?.cancel()

        CVLog.i(TAG, "onCleared")
        stopDetection()
        detector.value.destroy()

        val leftEyeProbabilities = leftProbabilities
        val leftEyeBallDistances = leftEyeDistances
        val rightEyeProbabilities = rightProbabilities
        val rightEyeBallDistances = rightEyeDistances
        val dataCount = leftEyeProbabilities.size
        val faceCount = faceDistances.size
        val faceDistance = getAverageFaceDistance()

        winkResult = analyzeWink(
            leftEyeProbabilities,
            rightEyeProbabilities,
            leftEyeBallDistances,
            rightEyeBallDistances
        )

        DebugLog.debug(TAG, "dataCount = $dataCount")
        DebugLog.debug(TAG, "faceCount = $faceCount faceDistance = $faceDistance")
        DebugLog.debug(TAG, "winkResult = $winkResult")
    }

    /**
     * Clears every buffer and the previous result before binding, so an earlier session's data
     * never mixes in. Once the service connects, the connection callback starts detection.
     */
    fun initAndReset() {
        leftProbabilities.clear()
        leftEyeDistances.clear()
        rightProbabilities.clear()
        rightEyeDistances.clear()
        faceDistances.clear()
        winkResult = null

        DebugLog.debug(TAG, "prepareService")
        // 绑定服务，并准备启动
        detector.value.initNew(application, connectionCallback)
    }

    /**
     * Each detector call returns 0 on success, and other codes are logged in hex. A failed
     * prepareService calls initAndReset, which clears the buffers and binds again, so if the
     * service connects again this method runs again. A failed register returns without starting.
     */
    fun startDetection(){
        val ret = detector.value.prepareService()
        if (ret != 0) {
            initAndReset()
            CVLog.w(TAG, "prepareService again")
            return
        }
        DebugLog.debug(TAG, "prepareService: success")

        // 设置回调
        val ret1 = detector.value.registerEyeBlink(detectionCallback)
        if (ret1 != 0) {
            DebugLog.debug(TAG, "register failed:" + Integer.toHexString(ret1))
            return
        }
        val ret2 = detector.value.start()
        if (ret2 != 0) {
            DebugLog.debug(TAG, "start action failed:" + Integer.toHexString(ret2))
        } else {
            DebugLog.debug(TAG, "start action success")
        }
    }

    fun stopDetection() {
        // 停止检测
        val ret = detector.value.stop()
        // The callback is unregistered even when stop reports a failure.
        detector.value.unRegisterEyeBlink()
        if (ret != 0) { // 失败的处理
            DebugLog.debug(TAG, "stop action failed:" + Integer.toHexString(ret))
        } else {
            DebugLog.debug(TAG, "stop action success")
        }
    }


}
