/*
 * Reads a table laid out in a ByteBuffer. The field-offset array sits at the table position minus
 * the signed int stored there and begins with its length as a short. For example, an object at 100
 * holding 20 gives tablePos 80. getOffset reads the short at tablePos plus vtableIndex, or 0 past
 * that length. A null buffer resets every position to 0.
 */
package rentatia;

import app.support.utils.AnonymousCredentials;

import java.nio.ByteBuffer;

public class Table {
    public ByteBuffer buffer;
    public int tablePos;
    public int vtableLength;
    public int vtableOffset;

    public Table() {
        if (AnonymousCredentials.instance == null) {
            AnonymousCredentials.instance = new AnonymousCredentials();
        }
    }

    public final int getOffset(int vtableIndex) {
        if (vtableIndex < this.vtableLength) {
            return this.buffer.getShort(this.tablePos + vtableIndex);
        }
        return 0;
    }

    public final void reset(ByteBuffer byteBuffer, int offset) {
        this.buffer = byteBuffer;
        if (byteBuffer != null) {
            this.vtableOffset = offset;
            this.tablePos = offset - byteBuffer.getInt(offset);
            this.vtableLength = byteBuffer.getShort(this.tablePos);
            return;
        }
        this.vtableOffset = 0;
        this.tablePos = 0;
        this.vtableLength = 0;
    }
}
