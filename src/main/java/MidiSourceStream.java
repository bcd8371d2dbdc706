/*
 * Exposes an in-memory ByteStream as an MMAPI SourceStream with a fixed content type, so a player
 * can be built from bytes already loaded. Reads, seeks and rewinds go straight to the buffer,
 * while position tracks the offset that tell reports. It advertises random access and no controls.
 */
import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

final class MidiSourceStream implements SourceStream {
    protected String contentType;
    protected long position;
    protected ByteStream buffer;

    public MidiSourceStream(ByteStream buffer, String contentType) {
        this.buffer = buffer;
        this.contentType = contentType;
    }

    public final Control[] getControls() {
        return new Control[0];
    }

    public final Control getControl(String type) {
        return null;
    }

    /**
     * Throws IOException for a missing or empty buffer; otherwise it returns to offset 0.
     */
    public final void rewind() throws IOException {
        if (buffer == null || buffer.length() == 0L) {
            throw new IOException("stream or buffer is null");
        }
        buffer.reset();
        position = 0L;
    }

    public final void closeStream() {
        buffer.close();
        buffer.reset();
        position = 0L;
    }

    public final ContentDescriptor getContentDescriptor() {
        return new ContentDescriptor(contentType);
    }

    public final long getContentLength() {
        return buffer.length();
    }

    /**
     * Only positive counts advance position, so an end-of-data result such as -1 leaves it
     * unchanged.
     */
    public final int read(byte[] data, int offset, int length) throws IOException {
        int count = buffer.read(data, offset, length);
        if (count > 0) {
            position += count;
        }
        return count;
    }

    /**
     * The bytes left in the buffer serve as the preferred transfer size.
     */
    public final int getTransferSize() {
        return buffer.available();
    }

    /**
     * Clamps the target to 0..length before seeking. Example: seeking 5000 in a 3000-byte buffer
     * moves to 3000 and returns 3000.
     */
    public final long seek(long target) throws IOException {
        if (target < 0L) {
            target = 0L;
        }
        if (target >= buffer.length()) {
            target = buffer.length();
        }
        buffer.seek((int) target);
        this.position = target;
        return this.position;
    }

    public final long tell() {
        return position;
    }

    public final int getSeekType() {
        return SourceStream.RANDOM_ACCESSIBLE;
    }
}
