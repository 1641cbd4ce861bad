// Stand-in for okio's Buffer, reduced to what io.bytes.ByteSegmentsKt (selectPrefix) reads: head =
// the head segment (okio.Segment) of a circular segment list, null when empty.
package okio

class Buffer {
    /** Head segment; null means the buffer holds no bytes. */
    @JvmField
    var head: Segment? = null
}
