/*
 * Decodes UTF-8 bytes one code point at a time to turn a code point index into a UTF-16 char
 * index. The high bits of each leading byte select a sequence of one to four bytes. Bad
 * continuation bytes, overlong forms, surrogates and values above U+10FFFF are rejected. A
 * rejected sequence returns the running char count when it sits exactly at the requested index,
 * and -1 otherwise.
 */
package io.bytes

public val HEX_DIGITS_CHARS: CharArray =
    charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

/**
 * Returns the number of UTF-16 chars before code point [toIndex] in these UTF-8 bytes, or -1 if an
 * earlier code point is malformed, U+FFFD, or a control character other than '\n' and '\r'.
 */
public fun ByteArray.codePointOffset(toIndex: Int): Int {
    return charIndexOfCodePoint(toIndex)
}

public fun ByteArray.charIndexOfCodePoint(codePointIndex: Int): Int {
    val length = size
    var index = 0
    var charCount = 0
    var codePointCount = 0
    // If codePointIndex is at or past the number of code points, which includes an empty array and
    // a negative index, the loop finishes and the total char count is returned.
    while (index < length) {
        val b0 = this[index].toInt()
        val codePoint: Int
        val byteCount: Int
        if (b0 >= 0) {
            codePoint = b0
            byteCount = 1
        } else if ((b0 shr 5) == -2) {
            if (length <= index + 1) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            val b1 = this[index + 1].toInt()
            if ((b1 and 0xc0) != 128) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            // For the bytes C3 A9 this yields 0xE9.
            codePoint = b1 xor 0xf80 xor (b0 shl 6)
            if (codePoint < 128) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            byteCount = 2
        } else if ((b0 shr 4) == -2) {
            if (length <= index + 2) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            val b1 = this[index + 1].toInt()
            if ((b1 and 0xc0) != 128) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            val b2 = this[index + 2].toInt()
            if ((b2 and 0xc0) != 128) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            codePoint = (b1 shl 6) xor (0xfffe1f80.toInt() xor b2) xor (b0 shl 12)
            if (codePoint < 2048) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            if (codePoint in 55296 until 57344) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            byteCount = 3
        } else {
            // Bytes of the forms 10xxxxxx and 11111xxx also reach this branch; only 11110xxx
            // starts a valid four-byte sequence.
            if ((b0 shr 3) != -2) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            if (length <= index + 3) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            val b1 = this[index + 1].toInt()
            if ((b1 and 0xc0) != 128) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            val b2 = this[index + 2].toInt()
            if ((b2 and 0xc0) != 128) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            val b3 = this[index + 3].toInt()
            if ((b3 and 0xc0) != 128) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
            if (codePoint > 1114111) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            if (codePoint in 55296 until 57344) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            // Four-byte forms must encode U+10000 or above; smaller values are overlong.
            if (codePoint < 65536) {
                return if (codePointCount == codePointIndex) charCount else -1
            }
            byteCount = 4
        }

        // The index test comes before the character check, so the code point at the requested
        // index is never itself rejected as a control character or U+FFFD.
        if (codePointCount == codePointIndex) {
            return charCount
        }
        codePointCount++
        if (codePoint != 10 && codePoint != 13 &&
            (codePoint in 0 until 32 || codePoint in 127 until 160) || codePoint == 65533
        ) {
            return -1
        }
        // Code points from U+10000 upward need a surrogate pair. For 'a', U+1F600, 'b', index 2
        // returns 1 + 2 = 3.
        charCount += if (codePoint < 65536) 1 else 2
        index += byteCount
    }
    return charCount
}
