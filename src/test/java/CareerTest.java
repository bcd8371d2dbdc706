import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J11, J12, J39's save row, J38's tips remembered: a career is played, saved mid-match, and continued after a restart. */
public class CareerTest {

    /**
     * A cast of a null field would throw here rather than return.
     */
    static int step() {
        return (Integer) GameHost.field(GameHost.session(), "sceneStep");
    }

    static int challenge() {
        return (Integer) GameHost.field(GameHost.bowling(), "challengeIndex");
    }

    /** From the main menu: the career's first row, then the first bowler and ball. */
    static void newCareer() throws Exception {
        GameHost.openEntry(64);
        GameHost.key(GameHost.FIRE);
        GameHost.fireUntil(() -> GameHost.menuState() == 0, 20000);
    }

    /** Through the loading, the challenge card and the dialogue to the player's first turn. */
    static void toTheMatch() throws Exception {
        // Waits for the player's own throw, not the computer's, so the keys sent next reach the
        // player.
        GameHost.fireUntil(() -> step() == 34 && GameHost.scene() == 12 && GameHost.throwState() == 1
                && !GameHost.cpuTurn(), 120000);
    }

    @Test
    public void aWonChallengeAdvancesAndASavedMatchContinuesAfterARestart() throws Exception {
        GameHost.toMainMenu();
        newCareer();
        toTheMatch();
        assertEquals(0, challenge());
        GameHost.typeGameCode(8, 7, 2);                                      // "win"
        GameHost.fireUntil(() -> step() == 31, 60000);
        assertEquals(1, challenge());

        toTheMatch();
        // Saving only after the computer has rolled puts rolls from both sides into the save.
        GameHost.fireUntil(() -> GameHost.rollCount(1) > 0 && GameHost.throwState() == 1
                && !GameHost.cpuTurn(), 120000);                       // both have bowled
        // These are copies, so the checks after the restart compare against the rolls as they were
        // before saving.
        byte[] mine = GameHost.rolls(0).clone();
        byte[] cpu = GameHost.rolls(1).clone();
        int thrown = GameHost.rollCount(0);
        GameHost.key(GameHost.LSK);                                     // pause; the save row
        assertEquals(23, GameHost.menuState());
        // Moves down until row 4 is selected, and never ends if it isn't reached.
        while (GameHost.selection(23) != 4) {
            GameHost.key(GameHost.DOWN);
        }
        GameHost.key(GameHost.FIRE);
        assertEquals(24, GameHost.menuState());
        GameHost.key(GameHost.LEFT);                                   // "Yes"
        GameHost.key(GameHost.FIRE);

        // The tips are read before the restart to check that they survive it.
        Object tips = GameHost.field(GameHost.field(GameHost.session(), "screen"), "tutorialFlags");
        GameHost.restart();
        assertEquals(tips, GameHost.field(GameHost.field(GameHost.session(), "screen"), "tutorialFlags"));
        GameHost.openEntry(64);
        GameHost.key(GameHost.DOWN);                                   // "Continue", shown when saved
        // Row 1 being selected shows that Continue is listed once a save exists.
        assertEquals(1, GameHost.selection(5));
        GameHost.key(GameHost.FIRE);
        GameHost.fireUntil(() -> step() == 34 && GameHost.scene() == 12, 120000);
        assertEquals(1, challenge());
        assertEquals(thrown, GameHost.rollCount(0));
        assertArrayEquals(mine, GameHost.rolls(0));
        assertArrayEquals(cpu, GameHost.rolls(1));
        assertTrue(GameHost.rollCount(1) > 0);
    }
}
