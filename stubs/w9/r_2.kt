// Stand-in for w9.r_2, the shrunk name of okio's JVM platform helper file, reduced to what
// io.bytes.ByteSegmentsKt reads (while it initialises HEX_DIGITS): a(s) = the UTF-8 bytes of s.
package w9

object r_2 {
    @JvmStatic
    fun a(s: String): ByteArray = s.toByteArray(Charsets.UTF_8)
}
