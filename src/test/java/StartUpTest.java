import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class StartUpTest {

    /** J1-J8: logo, language, loading, sound question, intro demo and title lead to the main menu. */
    @Test
    public void aFreshStartReachesTheMainMenu() throws Exception {
        GameHost.toMainMenu();
        // toMainMenu must leave the menu in state 2; the key checks below rely on the cursor
        // starting on entry 0.
        assertEquals(2, GameHost.menuState());
        GameHost.key(GameHost.DOWN);
        assertEquals(1, GameHost.selection(2));
        GameHost.key(GameHost.UP);
        // DOWN then UP must bring the cursor back to 0, so the two keys move it by exactly one
        // entry each way.
        assertEquals(0, GameHost.selection(2));
    }

    /** J2's sprite table (out.bin): reading a sprite returns the offset past the bytes it read, links too. */
    @Test
    public void readingASpriteAdvancesTheOffsetByTheBytesItReads() {
        byte[] sprite = {0, 0, /* cells */ 0, /* pieces */ 0, 0, /* links */ 0, 1, 0, 2, 1, 0, 2, 0};
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(sprite));
        // The 14 bytes read from offset 210 must give 224; a reader that stopped before the link
        // bytes would return less.
        assertEquals(210 + sprite.length, new SpriteAnimation().readFrom(in, 210));
    }
}
