// Stand-in for okio's SegmentedByteString (a byte string kept as several arrays), reduced to what
// io.bytes.SegmentSearchKt (segmentIndex) reads: segments, and directory = segments.size cumulative
// end offsets, then segments.size start positions, one per segment.
// For tests: SegmentedByteString(segments, directory).
package okio

class SegmentedByteString(val segments: Array<ByteArray>, val directory: IntArray)
