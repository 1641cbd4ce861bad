package io.bytes

import org.junit.Assert.assertEquals
import org.junit.Test

class Utf8KtTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun codePointOffsetCountsUtf16CharsBeforeTheCodePoint() {
        // a, é (2 bytes), € (3 bytes), U+1F600 (4 bytes, a surrogate pair), line feed, b.
        val text = "aé€\uD83D\uDE00\nb".toByteArray()
        // Index 6 lies past the last code point: the whole array's char count.
        assertEquals(listOf(0, 1, 2, 3, 5, 6, 7), (0..6).map { text.codePointOffset(it) })
    }

    @Test
    fun codePointOffsetRejectsMalformedAndControlInputBeforeTheIndex() {
        val truncated = bytes(0x61, 0xC3)
        assertEquals(1, truncated.codePointOffset(1))
        assertEquals(-1, truncated.codePointOffset(2))
        // Overlong 'a', a UTF-16 surrogate in 3 bytes, a stray continuation byte.
        assertEquals(-1, bytes(0xC1, 0xA1, 0x62).codePointOffset(1))
        assertEquals(-1, bytes(0xED, 0xA0, 0x80, 0x62).codePointOffset(1))
        assertEquals(-1, bytes(0x80, 0x62).codePointOffset(1))
        // A control character or U+FFFD before the index; either one at the index is still reached.
        assertEquals(-1, "a\u0001b".toByteArray().codePointOffset(2))
        assertEquals(-1, "\u0085b".toByteArray().codePointOffset(1))
        assertEquals(-1, "\uFFFDb".toByteArray().codePointOffset(1))
        assertEquals(1, "a\u0001".toByteArray().codePointOffset(1))
    }
}
