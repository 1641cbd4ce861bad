// Stand-in for w9.m_2, the shrunk name of okio's Segment: a slice data[pos until limit] of a byte
// array, linked into a circular list of segments that makes up a buffer (w9.b_2). Read by
// io.bytes.ByteSegmentsKt (rangeEquals, selectPrefix): a = data, b = pos (first readable byte),
// c = limit (first non-readable byte), f = next segment (circular: the tail's f is the head);
// g = previous segment, kept for building lists. For tests: m_2(data, pos, limit).
package w9

class m_2(
    @JvmField val a: ByteArray,
    @JvmField var b: Int,
    @JvmField var c: Int
) {
    /** Next segment in the circular list. */
    @JvmField
    var f: m_2? = null

    /** Previous segment in the circular list. */
    @JvmField
    var g: m_2? = null
}
