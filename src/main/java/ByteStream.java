/*
 * Wraps a byte array as an input stream whose reads, skip, available, mark and reset work directly
 * on the inherited buf, pos, count and mark fields. It adds seek and length for random access, and
 * keeps the constructor's array in source so close can point buf back at it while emptying the
 * stream.
 */
import java.io.ByteArrayInputStream;

final class ByteStream extends ByteArrayInputStream
{
    byte[] source;
    
    public ByteStream(final byte[] source) {
        super(source);
        this.source = source;
    }
    
    public final synchronized int read() {
        if (super.pos >= super.count) {
            return -1;
        }
        return super.buf[super.pos++] & 0xFF;
    }
    
    /**
     * Arguments are checked before the end test, so a bad range throws even on an exhausted
     * stream, and at the end -1 comes back even for length 0. A request past count is shortened,
     * e.g. pos 8, count 10, length 5 copies 2 bytes.
     */
    public final synchronized int read(final byte[] data, final int offset, int length) {
        if (data == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || offset > data.length || length < 0 || offset + length > data.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (super.pos >= super.count) {
            return -1;
        }
        if (super.pos + length > super.count) {
            length = super.count - super.pos;
        }
        if (length <= 0) {
            return 0;
        }
        System.arraycopy(super.buf, super.pos, data, offset, length);
        super.pos += length;
        return length;
    }
    
    /**
     * A negative n leaves pos unchanged and returns 0.
     */
    public final synchronized long skip(long n) {
        if (super.pos + n > super.count) {
            n = super.count - super.pos;
        }
        if (n < 0L) {
            return 0L;
        }
        super.pos += (int)n;
        return n;
    }
    
    public final synchronized int available() {
        return super.count - super.pos;
    }
    
    public final boolean markSupported() {
        return true;
    }
    
    public final void mark(final int n) {
        super.mark = super.pos;
    }
    
    public final synchronized void reset() {
        super.pos = super.mark;
    }
    
    public final synchronized void close() {
        super.mark = 0;
        super.buf = this.source;
        super.pos = 0;
        super.count = 0;
    }
    
    public final void seek(final int pos) {
        super.pos = pos;
    }
    
    public final long length() {
        return super.count;
    }
}
