/*
 * Stand-in for javax.microedition.media.Manager. MicroEmulator 2.0.4's own Manager has no
 * createPlayer(DataSource), which the game calls on Nokia phones. This class comes before the
 * MicroEmulator jar on the class path; it gives the two forms the game calls and hands the
 * sound on to MicroEmulator's own players.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import org.microemu.MIDletBridge;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        throw new MediaException("unsupported content type: " + type);
    }

    public static Player createPlayer(DataSource source) throws IOException, MediaException {
        source.connect();
        SourceStream stream = source.getStreams()[0];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = stream.read(chunk, 0, chunk.length)) > 0) {
            bytes.write(chunk, 0, count);
        }
        return createPlayer(new ByteArrayInputStream(bytes.toByteArray()), source.getContentType());
    }
}
