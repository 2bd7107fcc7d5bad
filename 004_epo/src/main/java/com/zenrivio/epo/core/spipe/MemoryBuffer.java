/*
 * Reads typed values from a byte array with a single cursor that every read advances, throwing
 * IOException rather than running past the end. Callers such as the key and signature parsers
 * depend on reads happening in sequence, since each value sits wherever the previous read stopped.
 */
package com.zenrivio.epo.core.spipe;

import java.io.IOException;

/**
 * This class represent a memory buffer to assist in parsing and
 * restriciting access to a byte buffer.
 */
public class MemoryBuffer {
    /**
     * The array is held by reference, so later changes to it by the caller are seen by later
     * reads.
     */
    public MemoryBuffer(byte[] buf) {
        m_buf = buf;
        m_pos = 0;
    }
    /** Return the byte buffer that this object supports access to */
    public final byte[] getBuffer() { return m_buf; }
    /** Return the current position within the buffer. */
    public final int getPosition() { return m_pos; }
    /** Return the total length of the byte buffer that is being tracked by this object */
    public final int getLength() { return m_buf.length; }
    /** Reset the pointer position to the start of the buffer. */
    public final void reset() { m_pos = 0;}
    /** Return true if this stream has reached the end */
    public final boolean atEnd() {
        return (m_pos >= m_buf.length) ? true : false;
    }
    /** Set the file position within the buffer, ensures pos within bounds */
    public void setPosition(int pos) {
        // Out-of-range values are clamped, not rejected: on a 10-byte buffer, -5 becomes 0 and 100
        // becomes 10, the end position where atEnd is true and readInt8 throws.
        m_pos = pos;
        if (m_pos < 0) { m_pos = 0; }
        if (m_pos >= m_buf.length) { m_pos = m_buf.length; }
    }
    /** Read the byte value at the next buffer position. */
    public byte readInt8() throws IOException {
        if (m_pos >= m_buf.length) {
            throw new IOException("Passed end of buffer.");
        }
        byte value = m_buf[m_pos];
        m_pos++;
        return value;
    }
    /** Read the word at the current buffer position (little endian) */
    public short readInt16LE() throws IOException {
        // Two bytes are needed, so the last valid start is the length minus 2.
        if ((m_pos+1) >= m_buf.length) {
            throw new IOException("Passed end of buffer.");
        }
        // The masks stop sign extension of each byte: bytes 0x34 then 0x12 give 0x1234.
        short value = (short)(((m_buf[m_pos+1] << 8) & 0xFF00) | (m_buf[m_pos+0] & 0xFF));
        m_pos += 2;
        return value;
    }
    /** Read the word at the current buffer position (big endian) */
    public final short readInt16BE() throws IOException {
        if ((m_pos+1) >= m_buf.length) {
            throw new IOException("Passed end of buffer.");
        }
        // Works the same as readInt16LE with the byte order swapped; the result is a signed short,
        // so 0xFFFF reads as -1.
        short value = (short)(((m_buf[m_pos+0] << 8) & 0xFF00) | (m_buf[m_pos+1] & 0xFF));
        m_pos += 2;
        return value;
    }
    /** Read the dword at the current buffer position (little endian) */
    public int readInt32LE() throws IOException {
        if ((m_pos+3) >= m_buf.length) {
            throw new IOException("Passed end of buffer.");
        }
        // The top byte needs no mask, since shifting by 24 pushes any sign extension out.
        int value = (m_buf[m_pos+3] << 24) |
                    ((m_buf[m_pos+2] << 16) & 0xFF0000) |
                    ((m_buf[m_pos+1] << 8) & 0xFF00) |
                    (m_buf[m_pos+0] & 0xFF);
        m_pos += 4;
        return value;
    }
    /** Read the dword at the current buffer position (big endian) */
    public int readInt32BE() throws IOException {
        if ((m_pos+3) >= m_buf.length) {
            throw new IOException("Passed end of buffer.");
        }
        int value = (m_buf[m_pos+0] << 24) |
                    ((m_buf[m_pos+1] << 16) & 0xFF0000) |
                    ((m_buf[m_pos+2] << 8) & 0xFF00) |
                    (m_buf[m_pos+3] & 0xFF);
        m_pos += 4;
        return value;
    }
    /** Read the next string that is predefined to be the given length */
    public String readString(int size) throws IOException {
        if ((m_pos+size-1) >= m_buf.length) {
            throw new IOException("Passed end of buffer.");
        }
        if (size < 0) {
            throw new IOException("Negative size passed to readString");
        }
        int i;
        // Scanning stops at the first zero byte, yet the cursor still moves by the full size: size
        // 8 over "abc" followed by zeros returns "abc" and advances 8.
        for (i=0; i<size; i++) {
            if (m_buf[m_pos+i] == 0) { break; }
        }
        // Decodes only the bytes before the terminator, as UTF-8.
        String value = new String(m_buf, m_pos, i, "UTF8");
        m_pos += size;
        return value;
    }
    /** Read the next [len] bytes from the buffer and return them */
    public byte[] readBytes(int len) throws IOException {
        // A len of 0 passes this check at any position and returns an empty array.
        if ((m_pos+len-1) >= m_buf.length) {
            throw new IOException("Passed end of buffer.");
        }
        byte[] buf = new byte[len];
        System.arraycopy(m_buf, m_pos, buf, 0, len);
        m_pos += len;
        return buf;
    }

    private byte[] m_buf = null;
    private int m_pos = 0;
}
