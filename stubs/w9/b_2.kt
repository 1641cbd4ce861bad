// Stand-in for w9.b_2, the shrunk name of okio's Buffer, reduced to what io.bytes.ByteSegmentsKt
// (selectPrefix) reads: a = the head segment (w9.m_2) of a circular segment list, null when empty.
package w9

class b_2 {
    /** Head segment; null means the buffer holds no bytes. */
    @JvmField
    var a: m_2? = null
}
