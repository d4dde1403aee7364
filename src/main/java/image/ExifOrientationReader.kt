package image

import androidx.appcompat.widget.j_2
import com.facebook.common.logging.FLog
import java.io.IOException
import java.io.InputStream

/**
 * Util for reading image metadata (orientation stored in EXIF tag).
 */
object ExifOrientationReader {
  private val TAG: Class<*> = ExifOrientationReader::class.java

  /**
   * Reads the EXIF orientation from the stream with the image, or 0 if the data can not be parsed.
   */
  @Throws(IOException::class)
  fun readOrientation(`is`: InputStream, length: Int): Int {
    // The stream is consumed forward only, and length tracks the bytes still available, so every
    // read or skip subtracts from imageLength.
    var tiff_offset = 0
    var isLittleEndian = false
    var imageLength = 0

    // Check if TIFF header is available
    if (length > 8) {
      val id0 = j_2.readUnsignedInt(`is`, 4, false)
      // Accounts for the 4 header bytes just read.
      imageLength = length - 4

      if (id0 == TIFF_ID_LITTLE_ENDIAN || id0 == TIFF_ID_BIG_ENDIAN) {
        isLittleEndian = id0 == TIFF_ID_LITTLE_ENDIAN

        // Read TIFF offset
        tiff_offset = j_2.readUnsignedInt(`is`, 4, isLittleEndian)
        imageLength -= 4

        // Check if the offset is valid
        if (tiff_offset < 8 || tiff_offset - 8 > imageLength) {
          FLog.e(TAG, "Invalid offset")
          imageLength = 0
        }
      } else {
        FLog.e(TAG, "Invalid TIFF header")
        imageLength = 0
      }
    }
    // With length <= 8 nothing was read, imageLength stays 0 and 0 is returned.
    val offsetSkip = tiff_offset - 8
    if (imageLength == 0 || offsetSkip > imageLength) {
      return 0
    }

    // Skip to the beginning of 0th IFD
    `is`.skip(offsetSkip.toLong())
    imageLength -= offsetSkip

    // Look for the orientation entry in the 0th IFD
    var orientationFound = false
    // Needs 2 bytes for the count plus one 12-byte entry.
    if (imageLength >= 14) {
      var num_entries = j_2.readUnsignedInt(`is`, 2, isLittleEndian)
      imageLength -= 2
      while (num_entries-- > 0 && imageLength >= 12) {
        val tag = j_2.readUnsignedInt(`is`, 2, isLittleEndian)
        imageLength -= 2
        if (tag == 0x0112) {
          orientationFound = true
          break
        }
        // Each entry is 12 bytes; 2 tag bytes are read, so the remaining 10 are skipped.
        val skipCount = 10
        `is`.skip(skipCount.toLong())
        imageLength -= skipCount
      }
    }
    // Zeroing makes the final check fail so 0 is returned.
    if (!orientationFound) {
      imageLength = 0
    }
    // Requires type 3 (SHORT) and count 1 before reading the 2-byte value; the reads are
    // short-circuited, so order matters.
    if (imageLength >= 10 && j_2.readUnsignedInt(`is`, 2, isLittleEndian) == 0x0003 && j_2.readUnsignedInt(`is`, 4, isLittleEndian) == 1) {
      return j_2.readUnsignedInt(`is`, 2, isLittleEndian)
    }
    return 0
  }

  private val TIFF_ID_LITTLE_ENDIAN = 0x49492A00

  private val TIFF_ID_BIG_ENDIAN = 0x4D4D002A
}
