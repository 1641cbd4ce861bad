// Stand-in for okio's JVM platform helpers, reduced to what io.bytes.ByteSegmentsKt reads (while it
// initialises HEX_DIGITS): asUtf8ToByteArray() = the UTF-8 bytes of a string.
package okio

fun String.asUtf8ToByteArray(): ByteArray = toByteArray(Charsets.UTF_8)
