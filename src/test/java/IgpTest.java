/*
 * Writes temporary application descriptors with IGP properties and restarts the game on them,
 * checking that the main-menu entry with text 67 appears only when a list link is given. Following
 * that entry stores the link in GameCanvas.platformUrl and the MIDlet stops showing its canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;

/** J24: the "more games" entry and its links follow the application descriptor. */
public class IgpTest {

    private static File descriptor(String... properties) throws Exception {
        File jad = File.createTempFile("GloftMB3D", ".jad");
        try (FileWriter out = new FileWriter(jad)) {
            // The four MIDlet attributes come first, then each given property on its own line.
            out.write("MIDlet-Name: GloftMB3D\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: test\n"
                    + "MIDlet-1: GloftMB3D, , GloftMB3D\n" + String.join("\n", properties) + "\n");
        }
        return jad;
    }

    private static boolean listed() {
        String[] entries = (String[]) ((Object[]) GameHost.field(GameHost.menu(), "labels"))[2];
        return Arrays.asList(entries).contains(GameHost.text(67));
    }

    @Test
    public void theEntryAndItsLinkComeFromTheDescriptor() throws Exception {
        // All three list entries and the update are DEL, so the entry must be missing.
        GameHost.descriptor = descriptor("IGP-LIST-0: DEL", "IGP-LIST-1: DEL", "IGP-LIST-2: DEL", "IGP-UPDATE: DEL");
        GameHost.toMainMenu();
        assertFalse(listed());

        GameHost.descriptor = descriptor("IGP-LIST-0: http://localhost/games", "IGP-LIST-1: DEL",
                "IGP-LIST-2: DEL", "IGP-UPDATE: DEL");
        // launch reads GameHost.descriptor, so the restart picks up the new file while keeping the
        // saved records.
        GameHost.restart();
        GameHost.openEntry(67);
        assertEquals(32, GameHost.menuState());
        GameHost.waitUntil(() -> GameHost.selection(32) == 2, 10000);  // listed
        GameHost.key(GameHost.FIRE);                                    // the link screen
        GameHost.key(GameHost.FIRE);
        assertEquals("http://localhost/games", GameHost.field(GameHost.gameClass("GameCanvas"), "platformUrl"));
        // After the second FIRE the display no longer shows the game canvas.
        GameHost.waitUntil(() -> !GameHost.running(), 10000);          // left through exit
    }
}
