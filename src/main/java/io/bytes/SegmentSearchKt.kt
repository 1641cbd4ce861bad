/*
 * Binary search over int arrays, used to map a byte position to the segment that holds it.
 */
package io.bytes

import okio.SegmentedByteString

public fun IntArray.binarySearch(element: Int, fromIndex: Int, toIndex: Int): Int {
    var left = fromIndex
    var right = toIndex - 1
    while (left <= right) {
        val mid = (left + right) ushr 1
        val midValue = this[mid]
        if (midValue < element) {
            left = mid + 1
            continue
        }
        if (midValue <= element) {
            return mid
        }
        right = mid - 1
    }
    return -left - 1
}

public fun SegmentedByteString.segmentIndex(pos: Int): Int {
    // Searching for pos + 1 among the cumulative segment end offsets finds the first end beyond
    // pos. With ends [3, 7, 10], pos 3 searches for 4, misses at insertion point 1, and inv()
    // returns segment 1.
    val index = directory.binarySearch(pos + 1, 0, segments.size)
    return if (index < 0) index.inv() else index
}
