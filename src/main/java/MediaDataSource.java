/*
 * Wraps a MidiSourceStream as a media DataSource with three states: 0 disconnected, 1 connected, 2
 * started. connect() rewinds the stream unless already connected, start() connects first when
 * needed, stop() drops back to 1, and disconnect() stops, closes the stream and returns to 0.
 */
import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

final class MediaDataSource extends DataSource {

    private int state;
    private MidiSourceStream source;
    private String locator;
    private String contentType;

    public MediaDataSource(String locator, String contentType, MidiSourceStream source) {
        super("");
        this.locator = locator;
        this.contentType = contentType;
        this.source = source;
    }

    public final String getLocator() {
        return locator;
    }

    public final String getContentType() {
        return contentType;
    }

    public final void connect() throws IOException {
        if (state == 1) {
            return;
        }
        source.rewind();
        state = 1;
    }

    public final void disconnect() {
        stop();
        source.closeStream();
        state = 0;
    }

    public final void start() throws IOException {
        // From state 0 the stream is rewound before starting; calling start() when already started
        // changes nothing.
        if (state == 0) {
            connect();
            state = 2;
            return;
        }
        if (state == 1) {
            state = 2;
            return;
        }
    }

    public final void stop() {
        if (state == 2) {
            state = 1;
        }
    }

    /**
     * Returns null while disconnected; otherwise a one-element array holding the wrapped stream.
     */
    public final SourceStream[] getStreams() {
        SourceStream[] streams = null;
        if (state != 0) {
            streams = new SourceStream[] { source };
        }
        return streams;
    }

    public final Control[] getControls() {
        return new Control[0];
    }

    public final Control getControl( String type ) {
        return null;
    }
}
