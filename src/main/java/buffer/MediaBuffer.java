package buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Growable in-memory byte buffer whose contents can be read back through an {@link InputStream}.
 */
public class MediaBuffer extends OutputStream {

    /**
     * The buffer where data is stored.
     */
    public byte[] buf;

    /**
     * The number of valid bytes in the buffer.
     */
    public int count;

    /**
     * Creates a new buffer. The buffer capacity is initially {@code 32}
     * bytes, though its size increases if necessary.
     */
    public MediaBuffer() {
        this(32);
    }

    /**
     * Creates a new buffer, with a buffer capacity of
     * the specified size, in bytes.
     *
     * @param size the initial size.
     * @throws IllegalArgumentException if size is negative.
     */
    public MediaBuffer(int size) {
        // A size of 0 is accepted. The first write then grows straight to the needed size, since 0
        // doubled is 0.
        if (size >= 0) {
            this.buf = new byte[size];
        } else {
            throw new IllegalArgumentException("Negative initial size: "
                    + size);
        }
    }

    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    /**
     * This only grows the buffer when minCapacity exceeds the current array length. Otherwise it
     * does nothing.
     */
    public final void ensureCapacity(int minCapacity) {
        // overflow-conscious code
        if (minCapacity - buf.length > 0)
            grow(minCapacity);
    }

    public final void grow(int minCapacity) {
        // overflow-conscious code
        int oldCapacity = buf.length;
        // The capacity doubles, for example 32 to 64. Writing 100 bytes into an empty 32-byte
        // buffer skips to 100 because 64 is still short.
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        // Past MAX_ARRAY_SIZE, the size comes from hugeCapacity instead of the doubled value.
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = hugeCapacity(minCapacity);
        // The copy keeps the existing bytes and zero-fills the new tail.
        buf = Arrays.copyOf(buf, newCapacity);
    }

    public static int hugeCapacity(int minCapacity) {
        // A negative request means count plus len overflowed int.
        if (minCapacity < 0) // overflow
            throw new OutOfMemoryError();
        // This caps at MAX_ARRAY_SIZE unless the request itself is larger, in which case it
        // returns Integer.MAX_VALUE.
        return (minCapacity > MAX_ARRAY_SIZE) ?
                Integer.MAX_VALUE :
                MAX_ARRAY_SIZE;
    }

    /**
     * Writes the specified byte {@code b} to this buffered stream.
     *
     * @param b the byte to be written.
     */
    @Override
    public synchronized void write(int b) {
        ensureCapacity(count + 1);
        buf[count] = (byte) b;
        count += 1;
    }

    /**
     * Writes {@code len} bytes from the specified byte array
     * starting at offset {@code off} to this buffer.
     *
     * @param b   the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     */
    @Override
    public synchronized void write(byte b[], int off, int len) {
        // Here off equal to b.length with len 0 is allowed and writes nothing.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) - b.length > 0)) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /**
     * Resets the {@code count} field of this buffer
     * to zero and replaces the buffer with a new one of {@code 32} bytes,
     * so that all currently accumulated output is discarded.
     */
    public void reset() {
        count = 0;
        // Streams from newInputStream read the live buf and count. After reset they return -1
        // until new writes pass their position.
        buf = new byte[32];
    }

    /**
     * Returns an {@code InputStream} that reads the contents
     * of the buffer from the start.
     */
    public InputStream newInputStream() {
        return new InputStream() {

            // Each stream keeps its own position starting at 0, so several streams can read the
            // same data independently.
            public int position = 0;

            @Override
            public synchronized int read() {
                // Masking maps bytes to 0..255, so a stored 0xFF reads as 255 rather than the
                // end-of-stream -1. Bytes written after the stream was created are returned too.
                int i = position < count ? buf[position++] & 0xFF : -1;
                return i;
            }
        };
    }


    /**
     * Returns the current size of the buffer.
     *
     * @return the value of the {@code count} field, which
     * is the number of valid bytes in this buffer seen so far
     */
    public synchronized int size() {
        return count;
    }

    /**
     * Converts the buffer's contents into a string decoding bytes using the
     * platform's default character set. The length of the new {@code String}
     * is a function of the character set, and hence may not be equal to the
     * size of the buffer.
     *
     * <p> This method always replaces malformed-input and unmappable-character
     * sequences with the default replacement string for the platform's
     * default character set. The {@linkplain java.nio.charset.CharsetDecoder}
     * class should be used when more control over the decoding process is
     * required.
     *
     * @return String decoded from the buffer's contents.
     */
    @Override
    public synchronized String toString() {
        // This decodes with the platform default charset, so the result can differ between
        // devices.
        return new String(buf, 0, count);
    }

    /**
     * No-op
     */
    @Override
    public void close() {
    }

}
