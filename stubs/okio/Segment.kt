// Stand-in for okio's Segment: a slice data[pos until limit] of a byte array, linked into a
// circular list of segments that makes up a buffer (okio.Buffer). Read by io.bytes.ByteSegmentsKt
// (rangeEquals, selectPrefix): data, pos (first readable byte), limit (first non-readable byte),
// next (circular: the tail's next is the head); prev is kept for building lists.
// For tests: Segment(data, pos, limit).
package okio

class Segment(
    @JvmField val data: ByteArray,
    @JvmField var pos: Int,
    @JvmField var limit: Int
) {
    /** Next segment in the circular list. */
    @JvmField
    var next: Segment? = null

    /** Previous segment in the circular list. */
    @JvmField
    var prev: Segment? = null
}
