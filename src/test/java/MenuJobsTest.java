import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's own screens, each opened and left as a player does (J19-J23). */
public class MenuJobsTest {

    /**
     * The class shares one session, so each test ends back in the main menu, through back() or a
     * restart.
     */
    @BeforeClass
    public static void toTheMenu() throws Exception {
        GameHost.toMainMenu();
    }

    private static void back() throws Exception {
        GameHost.key(GameHost.RSK);
        GameHost.waitForMainMenu(5000);
    }

    private static Object optionValue(String name) throws Exception {
        // soundEnabled is static on GameSession, the other options are static on GameCanvas.
        return GameHost.field(GameHost.gameClass(name.equals("soundEnabled") ? "GameSession" : "GameCanvas"), name);
    }

    /** J19, J23, J5: options are saved, exit asks first, and the next start reads them back. */
    @Test
    public void optionsAreReadBackAfterExitAndRestart() throws Exception {
        GameHost.openEntry(68);
        assertEquals(26, GameHost.menuState());
        assertEquals(66, optionValue("musicVolume"));            // "yes" to the sound question
        // The cursor may rest on any row; music is row 0.
        while (GameHost.selection(26) != 0) {
            GameHost.key(GameHost.UP);
        }
        GameHost.key(GameHost.FIRE);                                // music 66 -> 100
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.FIRE);                                // hints off
        // FIRE on row 2 turns soundEnabled false, and the restart below must keep it so.
        assertEquals(false, optionValue("soundEnabled"));
        back();

        GameHost.openEntry(71);                                     // exit: "No" is offered first
        assertEquals(24, GameHost.menuState());
        // FIRE on the first offered choice cancels and returns to the main menu, state 2.
        GameHost.key(GameHost.FIRE);
        assertEquals(2, GameHost.menuState());
        assertTrue(GameHost.running());
        GameHost.openEntry(71);
        GameHost.key(GameHost.LEFT);                                // "Yes"
        GameHost.key(GameHost.FIRE);
        // Only a restart after this exit shows what the record store kept.
        GameHost.waitUntil(() -> !GameHost.running(), 10000);

        GameHost.restart();
        assertEquals(100, optionValue("musicVolume"));
        assertEquals(false, optionValue("soundEnabled"));
    }

    /** J20: the language row loads that language's texts, and the menus show them. */
    @Test
    public void aNewLanguageBringsItsTexts() throws Exception {
        String english = GameHost.text(62);
        GameHost.openEntry(68);
        while (GameHost.selection(26) != 3) {                      // the last row: language
            GameHost.key(GameHost.DOWN);
        }
        // State 30 is the language list; DOWN picks the language after English.
        GameHost.key(GameHost.FIRE);
        assertEquals(30, GameHost.menuState());
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.FIRE);
        assertEquals(26, GameHost.menuState());
        assertEquals("Partie rapide", GameHost.text(62));
        // labels[2][0] is the first main-menu row, so the menu must show the new text at once.
        assertEquals(GameHost.text(62), ((String[]) ((Object[]) GameHost.field(GameHost.menu(), "labels"))[2])[0]);
        // The options cursor still rests on the language row, so FIRE reopens the list and UP goes
        // back to English.
        GameHost.key(GameHost.FIRE);                                // and back to English
        GameHost.key(GameHost.UP);
        GameHost.key(GameHost.FIRE);
        assertEquals(english, GameHost.text(62));
        back();
    }

    /** J21: three help pages, turned both ways. */
    @Test
    public void helpPagesTurn() throws Exception {
        GameHost.openEntry(69);
        assertEquals(27, GameHost.menuState());
        // Three pages, 0 to 2, wrapping: RIGHT from 2 gives 0 and LEFT from 0 gives 2.
        GameHost.key(GameHost.RIGHT);
        GameHost.key(GameHost.RIGHT);
        assertEquals(2, GameHost.selection(27));
        GameHost.key(GameHost.RIGHT);
        assertEquals(0, GameHost.selection(27));
        GameHost.key(GameHost.LEFT);
        assertEquals(2, GameHost.selection(27));
        back();
    }

    /** J22: the credits scroll by themselves and carry the MIDlet's version. */
    @Test
    public void creditsScrollWithTheVersion() throws Exception {
        GameHost.openEntry(70);
        assertEquals(28, GameHost.menuState());
        // selection(28) serves as the scroll offset; it must gain more than 20 within 5 s with no
        // key pressed.
        int start = GameHost.selection(28);
        GameHost.waitUntil(() -> GameHost.selection(28) > start + 20, 5000);
        String[] lines = (String[]) GameHost.field(GameHost.menu(), "helpLines");
        assertEquals("Version 1.0.0", lines[5]);                   // no descriptor: the code's default
        back();
    }
}
