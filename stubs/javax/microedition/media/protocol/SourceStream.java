/*
 * Stand-in for javax.microedition.media.protocol.SourceStream (MMAPI, JSR 135), which
 * MicroEmulator 2.0.4 lacks and no registry serves. Only the members the game implements.
 */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

public interface SourceStream extends Controllable {

    int NOT_SEEKABLE = 0;
    int SEEKABLE_TO_START = 1;
    int RANDOM_ACCESSIBLE = 2;

    ContentDescriptor getContentDescriptor();

    long getContentLength();

    int read(byte[] data, int offset, int length) throws IOException;

    int getTransferSize();

    long seek(long position) throws IOException;

    long tell();

    int getSeekType();
}
