/*
 * Presents several byte-array slices as one immutable byte string and answers reads from the
 * slices in place where it can. getByte, rangeEquals and writeTo find their starting slice through
 * SegmentLookup.indexOfSegment and then walk the later slices in order. digest and hashCode stream
 * every slice from front to back. Text, base64, lowercase and toString results go through a
 * flattened copy.
 */
package bytes

import java.security.MessageDigest
import lookup.SegmentLookup

/**
 * An immutable byte string composed of segmented byte array.
 *
 * [directory] holds, for each segment, the cumulative end offset in its first half and
 * the start position inside that segment's array in its second half.
 */
class SegmentedByteString(
  @Transient val segments: Array<ByteArray>,
  @Transient val directory: IntArray
) : ByteString2(ByteString2.Companion.emptyData()) {

  /**
   * Builds a fresh flattened ByteString2 on every read, so each call that delegates here pays for
   * a full copy.
   */
  private val byteString: ByteString2
    get() = ByteString2(toByteArray())

  /**
   * The last cumulative end offset is the total length, so with ends [3, 7] the size is 7.
   */
  override val size: Int
    get() = directory[segments.size - 1]

  override fun base64(): String {
    return byteString.base64()
  }

  override fun digest(algorithm: String): ByteString2 {
    val messageDigest = MessageDigest.getInstance(algorithm)
    var pos = 0
    for (s in segments.indices) {
      val segmentPos = directory[segments.size + s]
      val nextSegmentOffset = directory[s]
      // A slice's length is its end offset minus the previous end, held in pos, so each byte is
      // fed to the digest exactly once.
      messageDigest.update(segments[s], segmentPos, nextSegmentOffset - pos)
      pos = nextSegmentOffset
    }
    return ByteString2(messageDigest.digest())
  }

  override fun utf8(): String {
    return byteString.utf8()
  }

  override fun toByteArray(): ByteArray {
    val result = ByteArray(length())
    var pos = 0
    for (s in segments.indices) {
      val segmentPos = directory[segments.size + s]
      val nextSegmentOffset = directory[s]
      val segmentSize = nextSegmentOffset - pos
      segments[s].copyInto(result, pos, segmentPos, segmentPos + segmentSize)
      pos += segmentSize
    }
    return result
  }

  override fun internalArray(): ByteArray {
    return toByteArray()
  }

  override fun getByte(pos: Int): Byte {
    ByteUtils.checkOffsetAndCount(size.toLong(), pos.toLong(), 1L)
    val s = SegmentLookup.indexOfSegment(this, pos)
    // With ends [3, 7] and starts [2, 0], pos 5 falls in segment 1, so segmentOffset is 3 and
    // segments[1][2] is read. This relies on indexOfSegment returning the segment whose range
    // holds pos.
    val segmentOffset = if (s == 0) 0 else directory[s - 1]
    val segmentPos = directory[segments.size + s]
    return segments[s][pos - segmentOffset + segmentPos]
  }


  override fun rangeEquals(
    offset: Int, other: ByteString2,
    otherOffset: Int, byteCount: Int
  ): Boolean {
    // Only this string's bounds are checked here, and the other string checks its own range inside
    // its rangeEquals call.
    if (offset < 0 || offset > length() - byteCount) return false
    var offset = offset
    var otherOffset = otherOffset
    val limit = offset + byteCount
    var s = SegmentLookup.indexOfSegment(this, offset)
    while (offset < limit) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s]
      // Each step ends at the limit or at this segment's end, whichever comes first. With ends [3,
      // 7], offset 2 and byteCount 4, the steps are 1 and then 3.
      val stepSize = minOf(limit, segmentOffset + segmentSize) - offset
      if (!other.rangeEquals(
          otherOffset,
          segments[s], segmentPos + (offset - segmentOffset), stepSize)
      ) {
        return false
      }
      otherOffset += stepSize
      offset += stepSize
      s++
    }
    return true
  }

  override fun rangeEquals(
    offset: Int, other: ByteArray,
    otherOffset: Int, byteCount: Int
  ): Boolean {
    // A range that runs past either end returns false before any bytes are compared.
    if (offset < 0 || offset > length() - byteCount
      || otherOffset < 0 || otherOffset > other.size - byteCount
    ) {
      return false
    }

    var offset = offset
    var otherOffset = otherOffset
    val limit = offset + byteCount
    var s = SegmentLookup.indexOfSegment(this, offset)
    while (offset < limit) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s]
      val stepSize = minOf(limit, segmentOffset + segmentSize) - offset
      if (!ByteUtils.arrayRangeEquals(
          segments[s], segmentPos + (offset - segmentOffset), other, otherOffset, stepSize)
      ) {
        return false
      }
      otherOffset += stepSize
      offset += stepSize
      s++
    }
    return true
  }

  override fun toAsciiLowercase(): ByteString2 {
    return byteString.toAsciiLowercase()
  }

  override fun toString(): String {
    return byteString.toString()
  }

  override fun writeTo(buffer: Buffer2, offset: Int, byteCount: Int) {
    var off = offset
    val limit = offset + byteCount
    var s = SegmentLookup.indexOfSegment(this, off)
    while (off < limit) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s]
      val stepSize = minOf(limit, segmentOffset + segmentSize) - off
      // Each step becomes a Segment over segments[s] that covers only the bytes of this step.
      val segment = Segment(
        segments[s], segmentPos + (off - segmentOffset),
        segmentPos + (off - segmentOffset) + stepSize, true, false)
      // An empty buffer takes the segment as a one-node circular list. Otherwise the segment is
      // attached after head.prev, which is the current last node.
      if (buffer.head == null) {
        segment.prev = segment
        segment.next = segment
        buffer.head = segment
      } else {
        buffer.head!!.prev!!.push(segment)
      }
      off += stepSize
      s++
    }
    // The size grows once by the whole byteCount, after all steps are linked.
    buffer.size += byteCount.toLong()
  }

  override fun hashCode(): Int {
    var result = hashCodeCache()
    // A cached value of zero means the hash was not yet computed, so content whose hash really is
    // 0 is recomputed on every call.
    if (result != 0) return result

    result = 1
    var pos = 0
    for (s in segments.indices) {
      val segmentPos = directory[segments.size + s]
      val nextSegmentOffset = directory[s]
      val segmentSize = nextSegmentOffset - pos
      var i = segmentPos
      val limit = segmentPos + segmentSize
      while (i < limit) {
        // This uses the same formula as java.util.Arrays.hashCode over toByteArray(): it starts
        // from 1 and adds signed bytes.
        result = 31 * result + segments[s][i]
        i++
      }
      pos = nextSegmentOffset
    }
    setHashCodeCache(result)
    return result
  }

  override fun equals(other: Any?): Boolean {
    // Lengths are compared first, so the range comparison runs only when they match. That
    // comparison calls the other string's byte-array rangeEquals once per segment.
    return (other === this
        || other is ByteString2 && other.length() == length()
        && rangeEquals(0, other, 0, length()))
  }
}
