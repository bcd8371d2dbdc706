/*
 * Plays the two training entries reached from the main menu with GameHost key presses, polling
 * game fields to know when each screen has come up. The first test stakes through bet(), plays a
 * ball and runs toThePayout before comparing the balance; the second moves the free-view camera.
 * Each test opens entry 66 itself and ends by going back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** J14, J15: the two training modes, from the main menu. */
public class TrainingTest {

    @BeforeClass
    public static void toTheMenu() throws Exception {
        GameHost.toMainMenu();
    }

    private static Object scoreBoard() {
        return GameHost.field(GameHost.session(), "scoreBoard");
    }

    private static int balance() {
        return (Integer) GameHost.field(scoreBoard(), "balance");
    }

    /** The bet screen: RIGHT raises the bet, SELECT takes it from the balance. */
    private static int bet() throws Exception {
        // before is read only once the scene is reached, so the check sees just the FIRE press's
        // deduction; the stake is whatever pad holds after one RIGHT.
        GameHost.fireUntil(() -> GameHost.scene() == 26, 120000);
        int before = balance();
        GameHost.key(GameHost.RIGHT);
        int bet = (Integer) GameHost.field(scoreBoard(), "pad");
        GameHost.key(GameHost.FIRE);
        assertEquals(before - bet, balance());
        return bet;
    }

    /** A cleared leave is replayed until LSK (a first-time tip takes one press too). */
    private static void toThePayout() throws Exception {
        // LSK is pressed whenever throwState is 17, otherwise 0 is returned, for up to 60000 ms
        // until scene 16.
        GameHost.pressUntil(() -> GameHost.throwState() == 17 ? GameHost.LSK : 0, () -> GameHost.scene() == 16, 60000);
    }

    @Test
    public void aClearedLeavePaysTwiceTheBetAndAMissPaysNothing() throws Exception {
        GameHost.openEntry(66);
        while (GameHost.selection(7) != 0) {
            GameHost.key(GameHost.UP);
        }
        GameHost.key(GameHost.FIRE);                                   // spare puzzles: the grid
        assertEquals(8, GameHost.menuState());
        GameHost.key(GameHost.FIRE);                                   // the first set-up
        GameHost.fireUntil(() -> GameHost.scene() == 26, 120000);      // bowler, ball, venue, loading
        short[] leaves = (short[]) GameHost.field(GameHost.field(GameHost.session(), "resources"), "practiceLeaves");
        assertEquals(leaves[0], ((int[]) GameHost.field(GameHost.bowling(), "pinMasks"))[0]);
        // A known balance of 1000 leaves room for the stake and fixes the arithmetic below.
        GameHost.set(scoreBoard(), "balance", 1000);

        int bet = bet();
        int left = balance();
        GameHost.waitUntil(() -> GameHost.throwState() == 1, 30000);
        GameHost.typeGameCode(9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);       // the pin editor: the head pin alone
        GameHost.key('*');
        assertEquals(1, ((int[]) GameHost.field(GameHost.bowling(), "pinMasks"))[0]);
        GameHost.throwBall(GameHost.STRAIGHT);
        toThePayout();
        // left is taken after the stake is deducted, so a win pays twice the stake: with a stake
        // of 50 from 1000, 950 plus 100 gives 1050.
        assertEquals(left + 2 * bet, balance());

        GameHost.key(GameHost.FIRE);                                   // the next round
        bet = bet();
        left = balance();
        GameHost.throwBall(0);                                         // the gutter
        toThePayout();
        // The gutter ball pays nothing, so the balance stays at its value after the stake.
        assertEquals(left, balance());
        GameHost.key(GameHost.RSK);                                    // quit
        GameHost.waitForMainMenu(60000);
    }

    @Test
    public void theFreeViewCameraMovesWithTheKeys() throws Exception {
        GameHost.openEntry(66);
        while (GameHost.selection(7) != 1) {
            GameHost.key(GameHost.DOWN);
        }
        GameHost.key(GameHost.FIRE);                                   // free view: the venue
        assertEquals(17, GameHost.menuState());
        GameHost.key(GameHost.FIRE);
        GameHost.waitUntil(() -> GameHost.field(GameHost.session(), "currentMode").equals(6), 60000);
        Object camera = GameHost.field(GameHost.field(GameHost.gameClass("BoardScene"), "instance"), "camera");
        // The matrix is cloned because the same array is read again after LEFT; Arrays.toString
        // compares contents, not references.
        float[] before = ((float[]) GameHost.field(GameHost.field(camera, "transform"), "m")).clone();
        GameHost.key(GameHost.LEFT);
        assertNotEquals(java.util.Arrays.toString(before),
                java.util.Arrays.toString((float[]) GameHost.field(GameHost.field(camera, "transform"), "m")));
        GameHost.quitToMenu();
    }
}
