package encoding;

import java.io.OutputStream;

/**
 * Output stream that discards everything written to it and only counts the bytes.
 */
public final class ByteCountingOutputStream extends OutputStream {

  public long bytesWritten = 0;

  @Override
  public final void write(int b) {
    bytesWritten += 1;
  }

  @Override
  public final void write(byte[] b) {
    bytesWritten += b.length;
  }

  @Override
  public final void write(byte[] b, int off, int len) {
    // The check follows the OutputStream contract even though no bytes are read; off + len < 0
    // catches int overflow.
    if (off < 0 || off > b.length || len < 0
        || off + len > b.length || off + len < 0) {
      throw new IndexOutOfBoundsException();
    }
    bytesWritten += len;
  }
}
