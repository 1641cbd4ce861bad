// Stand-in for okio's Options (a set of byte strings to select among), reduced to what
// io.bytes.ByteSegmentsKt (selectPrefix) reads: trie = the encoded trie of the options, in the
// layout documented in ByteSegmentsKt ([scanOrSelect, prefixIndex, ...] nodes).
// For tests: Options(trie).
package okio

class Options(val trie: IntArray)
