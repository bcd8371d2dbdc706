/*
 * Drives the running game through GameHost to check a digit code typed at the main menu, the pause
 * menu's resume and quit, and leaving an instant replay. All tests share one emulator session,
 * which toTheMenu brings to the main menu once; each match test ends with quitToMenu so the next
 * starts there again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** J36, J39, J44: the instant replay, the pause menu and the main-menu code. */
public class ExtrasTest {

    @BeforeClass
    public static void toTheMenu() throws Exception {
        GameHost.toMainMenu();
    }

    private static Object screen() {
        return GameHost.field(GameHost.session(), "screen");
    }

    private static int replay(String name) {
        return (Integer) GameHost.field(screen(), name);
    }

    /**
     * The digits 0123 0123 then 9 are sent as key codes '0' to '9'; afterwards every entry of both
     * flag arrays must be true.
     */
    @Test
    public void theMenuCodeThenNineUnlocksEverything() throws Exception {
        for (int digit : new int[] {0, 1, 2, 3, 0, 1, 2, 3, 9}) {
            GameHost.key('0' + digit);
        }
        for (String set : new String[] {"unlockedFlags", "seenFlags"}) {      // balls, bowlers
            for (boolean unlocked : (boolean[]) GameHost.field(GameHost.session(), set)) {
                assertTrue(unlocked);
            }
        }
    }

    @Test
    public void pauseResumesOrQuitsTheMatch() throws Exception {
        GameHost.startQuickGame();
        GameHost.waitForTurn();
        GameHost.key(GameHost.LSK);
        assertEquals(23, GameHost.menuState());
        GameHost.key(GameHost.FIRE);                                   // resume
        // The resume is only finished once transitionPending clears, so scene 12 is checked after
        // that.
        GameHost.waitUntil(() -> !(Boolean) GameHost.field(GameHost.session(), "transitionPending"), 5000);
        assertEquals(12, GameHost.scene());
        GameHost.quitToMenu();
        assertEquals(0, GameHost.field(GameHost.session(), "currentMode"));
    }

    @Test
    public void aReplayRunForwardReachesTheRollsEndAndLeavingResumesTheTurn() throws Exception {
        GameHost.startQuickGame();
        // Aim 0 puts the ball in the gutter, so the frame keeps a second ball; states 13 or 14
        // come after the roll.
        GameHost.throwBall(0);                                         // the gutter: the turn goes on
        GameHost.waitUntil(() -> GameHost.throwState() == 13 || GameHost.throwState() == 14, 30000);
        GameHost.key(GameHost.RSK);                                    // replay
        // The supplier gives LSK only while a tip is pending, and 0 otherwise, so pressUntil just
        // sleeps until replayState reaches 3.
        GameHost.pressUntil(() -> (Boolean) GameHost.field(screen(), "tutorialPending") ? GameHost.LSK : 0,
                () -> replay("replayState") == 3, 30000);              // a first-time tip takes LSK
        // With snapCount 40, frame 38 then 2 gives 2 < 38 - 20, so wrapped; the first check
        // compares against -1 - 20 and never wraps.
        int[] last = {-1};                                             // forward until the frame drops by
        GameHost.pressUntil(() -> GameHost.RIGHT, () -> {      // more than half the replay: it wrapped
            int frame = replay("replayFrame");                         // after the roll's last frame
            boolean wrapped = frame < last[0] - replay("snapCount") / 2;
            last[0] = frame;
            return wrapped;
        }, 60000);
        GameHost.key(GameHost.LSK);                                     // leaves
        GameHost.waitUntil(() -> GameHost.throwState() != 17, 30000);
        GameHost.waitUntil(() -> GameHost.throwState() == 1, 30000);  // the second ball of the frame
        // Only the gutter ball is on the card.
        assertEquals(1, GameHost.rollCount(0));
        GameHost.quitToMenu();
    }
}
