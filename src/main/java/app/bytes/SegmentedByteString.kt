/*
 * Presents a byte string stored across several byte arrays as one contiguous sequence without
 * copying them. Each lookup first finds the segment that holds a logical index, then turns that
 * index into a position in the segment's array using the directory: the previous segment's
 * cumulative end is subtracted and the segment's data start is added. Comparison and write methods
 * walk segments in order, handling one chunk per segment until the requested byte count is used
 * up. Conversions to text, lowercase or a plain array go through `joinSegments`, which builds a
 * single flat copy.
 */
package app.bytes

import segments.SegmentIndex
import util.ByteArrayChecks

/**
 * A byte string built from a sequence of segments: the concatenation of the
 * *data* byte arrays, each exposed as a sub-range per the parallel-array
 * offset directory.
 */
class SegmentedByteString(
  @Transient
  val segments: Array<ByteArray>,
  /**
   * Parallel-array directory `IntArray[2N]`:
   *  - `[0..N)` cumulative end offset (exclusive) for each segment.
   *  - `[N..2N)` offset within `segments[i]` where the live data starts.
   */
  @Transient
  val directory: IntArray,
) : ByteString(ByteString.EMPTY.data) {
  /**
   * The total length is the last cumulative end offset, so it is not stored separately.
   */
  override val size: Int get() = directory[segments.size - 1]

  override fun utf8(): String = ByteString(joinSegments()).utf8()

  override fun toByteArray(): ByteArray = joinSegments()

  override fun getByte(index: Int): Byte {
    val segmentsLastIndex = segments.size - 1
    val logicalRangeEnd = directory[segmentsLastIndex]
    ByteArrayChecks.checkOffsetAndCount(
      logicalRangeEnd.toLong(),
      index.toLong(),
      1L,
    )

    // Example with directory `[3, 8, 0, 2]` (two segments): index 5 is in segment 1, whose logical
    // start is 3 and data start is 2, so the byte read is `segments[1][5 - 3 + 2]`, which is
    // `segments[1][4]`.
    val segmentIndex = SegmentIndex.find(this, index)
    val logicalSegmentStart = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
    val segmentStart = directory[segments.size + segmentIndex]
    return segments[segmentIndex][index - logicalSegmentStart + segmentStart]
  }

  override fun rangeEquals(
    offset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int,
  ): Boolean {
    // Out-of-range or negative requests return false rather than throwing. For example, with size
    // 8, offset 6 and byteCount 3 are rejected because 6 > 8 - 3.
    if (offset < 0 || offset > size - byteCount ||
        otherOffset < 0 || otherOffset > other.size - byteCount) {
      return false
    }
    var seg = offset
    var t = otherOffset
    val end = offset + byteCount
    var s = SegmentIndex.find(this, offset)
    while (seg < end) {
      val logicalSegmentStart = if (s == 0) 0 else directory[s - 1]
      val logicalSegmentEnd = directory[s]
      val segmentSize = logicalSegmentEnd - logicalSegmentStart
      val segmentStart = directory[segments.size + s]
      // A chunk ends at the requested end or at the segment's logical end, whichever comes first,
      // so only the first and last chunks can be partial.
      val segmentEnd = minOf(end, segmentSize + logicalSegmentStart)
      val len = segmentEnd - seg
      if (!ByteArrayChecks.arrayRangeEquals(seg - logicalSegmentStart + segmentStart, t, len, segments[s], other)) {
        return false
      }
      t += len
      seg += len
      s++
    }
    return true
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }

    if (other is ByteString) {
      // Equality needs equal sizes plus a full-length prefix match, so content is compared across
      // segment boundaries.
      if (other.size == size) {
        if (startsWith(other, size)) {
          return true
        }
      }
    }

    return false
  }

  override fun startsWith(
    other: ByteString,
    byteCount: Int,
  ): Boolean {
    // A prefix longer than this string can never match.
    if (size - byteCount < 0) return false
    var seg = 0 // pos within our segments
    var t = 0 // pos within other's data
    val end = byteCount
    var s = SegmentIndex.find(this, 0)
    while (seg < end) {
      val logicalSegmentStart = if (s == 0) 0 else directory[s - 1]
      val logicalSegmentEnd = directory[s]
      val segmentSize = logicalSegmentEnd - logicalSegmentStart
      val segmentStart = directory[segments.size + s]
      val segmentEnd = minOf(end, segmentSize + logicalSegmentStart)
      val len = segmentEnd - seg
      // Each of our segment chunks is compared against the matching range of `other`, so `other`
      // may itself be segmented.
      if (!other.rangeEquals(t, segments[s], seg - logicalSegmentStart + segmentStart, len)) {
        return false
      }
      t += len
      seg += len
      s++
    }
    return true
  }

  override fun toAsciiLowercase(): ByteString = ByteString(joinSegments()).toAsciiLowercase()

  override fun hashCode(): Int {
    // Zero means "not yet computed", so a string whose hash really is 0 is hashed again on every
    // call.
    val h = hash
    if (h != 0) return h
    var result = 1
    val segmentsCount = segments.size
    var logicalSegmentStart = 0
    for (s in 0 until segmentsCount) {
      val segmentStart = directory[segmentsCount + s]
      val logicalSegmentEnd = directory[s]
      val src = segments[s]
      val len = logicalSegmentEnd - logicalSegmentStart
      for (i in 0 until len) {
        // Bytes are folded in logical order using `result * 31 + byte`, starting from 1, so the
        // result does not depend on how the bytes are split into segments.
        result = result * 31 + src[segmentStart + i]
      }
      logicalSegmentStart = logicalSegmentEnd
    }
    hash = result
    return result
  }

  override fun write(
    buffer: Buffer,
    byteCount: Int,
  ) {
    var seg = 0
    var s = SegmentIndex.find(this, 0)
    while (seg < byteCount) {
      val logicalSegmentStart = if (s == 0) 0 else directory[s - 1]
      val logicalSegmentEnd = directory[s]
      val segmentSize = logicalSegmentEnd - logicalSegmentStart
      val segmentStart = directory[segments.size + s]
      val segmentEnd = minOf(byteCount, segmentSize + logicalSegmentStart)
      val len = segmentEnd - seg
      // The view shares this string's array and is marked shared, so writing appends references to
      // the bytes rather than copies.
      val view =
        Segment(
          data = segments[s],
          pos = seg - logicalSegmentStart + segmentStart,
          limit = seg - logicalSegmentStart + segmentStart + len,
          shared = true,
        )
      val existingHead = buffer.head
      // An empty buffer gets the view as a one-node circular list. Otherwise the view goes after
      // the current tail, which is the head's `prev`.
      if (existingHead == null) {
        view.prev = view
        view.next = view
        buffer.head = view
      } else {
        val tail = existingHead.prev!!
        tail.push(view)
      }
      seg += len
      s++
    }
    // The buffer's size grows once by the full count, after all views are linked.
    buffer.size += byteCount
  }

  fun joinSegments(): ByteArray {
    val result = ByteArray(size)
    val segments = segments
    val directory = directory
    val segmentsCount = segments.size
    var seg = 0
    var logicalSegmentStart = 0
    var offset = 0
    while (seg < segmentsCount) {
      val segmentStart = directory[segmentsCount + seg]
      val logicalSegmentEnd = directory[seg]
      val s = segments[seg]
      val logicalSegmentSize = logicalSegmentEnd - logicalSegmentStart
      // Only each segment's live range is copied, starting at its data offset, into the next free
      // position of the result.
      s.copyInto(result, offset, segmentStart, segmentStart + logicalSegmentSize)
      offset += logicalSegmentSize
      logicalSegmentStart = logicalSegmentEnd
      seg++
    }
    return result
  }

  override fun toString(): String = ByteString(joinSegments()).toString()
}
