// Stand-in for w9.j_2, the shrunk name of okio's Options (a set of byte strings to select among),
// reduced to what io.bytes.ByteSegmentsKt (selectPrefix) reads: e() = the encoded trie of the
// options, in the layout documented in ByteSegmentsKt ([scanOrSelect, prefixIndex, ...] nodes).
// For tests: j_2(trie).
package w9

class j_2(private val trie: IntArray) {
    fun e(): IntArray = trie
}
