package io.bytes

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray

/**
 * Built from lowercase digits, so output indexed from this table uses a to f, never A to F.
 */
@JvmField
public val HEX_DIGITS: ByteArray = "0123456789abcdef".asUtf8ToByteArray()

/** Returns true if the range within this buffer starting at `segmentPos` in `segment` is equal to `bytes[bytesOffset..bytesLimit)`. */
public fun rangeEquals(
    segment: Segment,
    segmentPos: Int,
    bytes: ByteArray,
    bytesOffset: Int,
    bytesLimit: Int
): Boolean {
    var currentSegment = segment
    var pos = segmentPos
    var limit = segment.limit
    var data = segment.data
    // An empty range returns true. Callers must ensure enough bytes remain: running past the end
    // throws on next!! rather than returning false.
    for (i in bytesOffset until bytesLimit) {
        // Continue in the next segment once this one is used up.
        if (pos == limit) {
            currentSegment = currentSegment.next!!
            data = currentSegment.data
            pos = currentSegment.pos
            limit = currentSegment.limit
        }
        if (data[pos] != bytes[i]) {
            return false
        }
        pos++
    }
    return true
}

/**
 * Walks the trie of [options] over the bytes of this buffer and returns the index of the longest
 * matching option, -1 if none matches, or -2 if [selectTruncated] is set and the buffer ran out.
 */
public fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    // A null head means no bytes, so nothing matches; with selectTruncated the caller gets -2
    // instead.
    val head = this.head ?: return if (selectTruncated) -2 else -1

    var s: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var prefixIndex = -1
    var triePos = 0

    // Each trie node starts with an opcode (negative: scan that many bytes; otherwise: select
    // among that many choices), then the option index ending here, or -1.
    outer@ while (true) {
        val scanOrSelect = trie[triePos++]
        val possiblePrefixIndex = trie[triePos++]
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        // Input ended at a node boundary: fall through to -2 or the latest recorded prefix.
        if (s == null) {
            break
        }

        var nextStep = 0
        var nextPos = 0

        if (scanOrSelect < 0) {
            // Scan: the following bytes must all match in order.
            val trieLimit = triePos + -scanOrSelect
            while (true) {
                nextPos = pos + 1
                val byte = data[pos].toInt() and 0xff
                val nextTriePos = triePos + 1
                if (byte != trie[triePos]) {
                    return prefixIndex
                }
                val scanComplete = nextTriePos == trieLimit

                if (nextPos == limit) {
                    s = s!!.next!!
                    nextPos = s.pos
                    data = s.data
                    limit = s.limit
                    // Coming back to head means the bytes ran out; an unfinished scan is truncated
                    // input.
                    if (s === head) {
                        if (!scanComplete) {
                            break@outer
                        }
                        s = null
                    }
                }

                if (scanComplete) {
                    nextStep = trie[nextTriePos]
                    break
                }
                pos = nextPos
                triePos = nextTriePos
            }
        } else {
            // Select: the next byte picks one of the listed choices.
            val selectChoiceCount = scanOrSelect
            nextPos = pos + 1
            val byte = data[pos].toInt() and 0xff
            val selectLimit = triePos + selectChoiceCount
            while (true) {
                if (triePos == selectLimit) {
                    return prefixIndex
                }
                if (byte == trie[triePos]) {
                    nextStep = trie[triePos + selectChoiceCount]
                    if (nextPos == limit) {
                        s = s!!.next!!
                        nextPos = s.pos
                        data = s.data
                        limit = s.limit
                        if (s === head) {
                            s = null
                        }
                    }
                    break
                }
                triePos++
            }
        }

        // A non-negative step is a final option index; a negative one is the negated trie position
        // of the next node.
        if (nextStep >= 0) {
            return nextStep
        }
        triePos = -nextStep
        pos = nextPos
    }

    if (selectTruncated) {
        return -2
    }
    return prefixIndex
}
