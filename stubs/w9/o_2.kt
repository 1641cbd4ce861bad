// Stand-in for w9.o_2, the shrunk name of okio's SegmentedByteString (a byte string kept as several
// arrays), reduced to what io.bytes.SegmentSearchKt (segmentIndex) reads: s() = the segments and
// r() = the directory: s().size cumulative end offsets, then s().size start positions, one per
// segment. For tests: o_2(segments, directory).
package w9

class o_2(private val segments: Array<ByteArray>, private val directory: IntArray) {
    fun r(): IntArray = directory

    fun s(): Array<ByteArray> = segments
}
