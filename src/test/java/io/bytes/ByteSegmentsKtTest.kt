package io.bytes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import okio.Buffer
import okio.Options
import okio.Segment

class ByteSegmentsKtTest {

    /**
     * Options 0 = "abcd", 1 = "x", 2 = "ab", as a trie of [scanOrSelect, prefixIndex, ...] nodes:
     * a select among 'a' and 'x' at 0, a scan of "b" at 6, and at 10 a scan of "cd" where "ab"
     * already ends. A step >= 0 is the option found, a negative step the next node's position.
     */
    private val options = Options(
        intArrayOf(
            2, -1, 'a'.code, 'x'.code, -6, 1,
            -1, -1, 'b'.code, -10,
            -2, 2, 'c'.code, 'd'.code, 0,
        )
    )

    /** A buffer whose circular segment list holds [parts]; each part sits after two spare bytes. */
    private fun buffer(vararg parts: String): Buffer {
        val segments = parts.map { Segment(("..$it").toByteArray(), 2, it.length + 2) }
        segments.forEachIndexed { i, segment ->
            segment.next = segments[(i + 1) % segments.size]
            segment.prev = segments[(i + segments.size - 1) % segments.size]
        }
        return Buffer().apply { head = segments.firstOrNull() }
    }

    @Test
    fun selectPrefixFindsTheLongestOptionAcrossSegments() {
        assertEquals(0, buffer("a", "bc", "dz").selectPrefix(options))
        assertEquals(1, buffer("xyz").selectPrefix(options))
        // The scan of "cd" fails at 'e', so the option that ended before it wins.
        assertEquals(2, buffer("ab", "ce").selectPrefix(options))
        assertEquals(-1, buffer("q").selectPrefix(options))
    }

    @Test
    fun selectPrefixReportsTruncatedInputOnlyWhenAsked() {
        // Input ending inside the "cd" scan, at a node, or before any byte.
        assertEquals(2, buffer("ab", "c").selectPrefix(options))
        assertEquals(-2, buffer("ab", "c").selectPrefix(options, selectTruncated = true))
        assertEquals(2, buffer("a", "b").selectPrefix(options))
        assertEquals(-2, buffer("a", "b").selectPrefix(options, selectTruncated = true))
        assertEquals(-1, buffer().selectPrefix(options))
        assertEquals(-2, buffer().selectPrefix(options, selectTruncated = true))
        // A complete option stays selected even when truncation is asked about.
        assertEquals(1, buffer("x").selectPrefix(options, selectTruncated = true))
    }

    @Test
    fun rangeEqualsComparesAcrossSegmentBoundaries() {
        val head = buffer("he", "l", "lo").head!!
        assertTrue(rangeEquals(head, 3, "-ello-".toByteArray(), 1, 5))
        assertFalse(rangeEquals(head, 3, "-elmo-".toByteArray(), 1, 5))
        assertTrue(rangeEquals(head, 2, ByteArray(0), 0, 0))
    }

    @Test
    fun hexDigitsAreLowercase() {
        assertEquals("0123456789abcdef", String(HEX_DIGITS))
    }
}
