/*
 * Checks the ranged binary search that maps byte positions to segments, and its use in looking up
 * the segment of a segmented byte string.
 */
package io.bytes

import org.junit.Assert.assertEquals
import org.junit.Test
import okio.SegmentedByteString

class SegmentSearchKtTest {

    @Test
    fun binarySearchGivesTheIndexOrTheNegatedInsertionPoint() {
        val values = intArrayOf(1, 3, 5, 7, 9)
        assertEquals(2, values.binarySearch(5, 0, 5))
        assertEquals(-3, values.binarySearch(4, 0, 5))
        assertEquals(-1, values.binarySearch(0, 0, 5))
        // A missing value returns minus one less its insertion point: 10 would go at index 5,
        // which gives -6.
        assertEquals(-6, values.binarySearch(10, 0, 5))
        // Only [fromIndex, toIndex) is searched.
        assertEquals(-4, values.binarySearch(9, 1, 3))
    }

    @Test
    fun segmentIndexFindsTheSegmentHoldingEachByte() {
        // Segments of 3, 2 and 4 bytes end at 3, 5 and 9.
        val bytes = SegmentedByteString(
            arrayOf(ByteArray(3), ByteArray(2), ByteArray(4)),
            intArrayOf(3, 5, 9, 0, 0, 0)
        )
        // Each byte belongs to the first segment whose end offset is greater than its index, so
        // byte 3 falls in segment 1 and byte 5 in segment 2.
        val segments = (0 until 9).map { bytes.segmentIndex(it) }
        assertEquals(listOf(0, 0, 0, 1, 1, 2, 2, 2, 2), segments)
    }
}
