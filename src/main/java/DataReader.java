/**
 * Reads a whole data file held in memory from any position: big-endian numbers and zero-ended
 * strings of one byte per character.
 */
public final class DataReader {
    /** The whole file. */
    public byte[] data;
    /** Offset of the next byte to read. */
    public int position;

    public DataReader(byte[] data) {
        this.data = data;
    }

    public final byte readByte() {
        return data[position++];
    }

    public final int readUnsignedByte() {
        return data[position++] & 0xff;
    }

    public final short readShort() {
        return (short) (readUnsignedByte() << 8 | readUnsignedByte());
    }

    public final int readInt() {
        return readShort() << 16 | readShort() & 0xffff;
    }

    /** Reads up to the next zero byte and consumes it. */
    public final String readString() {
        StringBuffer text = new StringBuffer();
        byte value;
        while ((value = readByte()) != 0) {
            text.append((char) (value & 0xff));
        }
        return text.toString();
    }

    public final void skip(int count) {
        position += count;
    }
}
