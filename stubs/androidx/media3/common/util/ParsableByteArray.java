// Stand-in for androidx.media3 (not served): a byte array read forward from a position.
package androidx.media3.common.util;

public final class ParsableByteArray {
    public byte[] data;
    private int position;

    public ParsableByteArray(byte[] data) {
        this.data = data;
    }

    public void skipBytes(int bytes) {
        position += bytes;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }
}
