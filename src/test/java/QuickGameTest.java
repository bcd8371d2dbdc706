import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuickGameTest {

    /**
     * All tests share this one match and JUnit picks their order, so each one waits for the
     * player's aim (state 4) itself.
     */
    @BeforeClass
    public static void startAQuickGame() throws Exception {
        GameHost.toMainMenu();
        GameHost.startQuickGame();
    }

    /** J9, J25-J35: the player's ball, straight at the head pin with full power, then in the gutter. */
    @Test
    public void aStraightBallKnocksPinsDownAndAGutterBallScoresNothing() throws Exception {
        // A quick game is played over five frames.
        assertEquals(5, ((Byte) GameHost.field(GameHost.bowling(), "frameLimit")).intValue());

        GameHost.throwBall(GameHost.STRAIGHT);
        byte[] rolls = GameHost.rolls(0);
        assertTrue(rolls[0] > 0);
        // rollCount before a ball is the slot that ball fills, so rolls[thrown] holds the gutter
        // ball's pins.
        int thrown = GameHost.rollCount(0);
        GameHost.throwBall(0);                                                  // the far left of the gauge
        assertEquals(0, GameHost.rolls(0)[thrown]);
    }

    /** J31: the aim frame draws the bowler's icon beside the cursor; each of the six bowlers has one. */
    @Test
    public void theAimDrawsTheMarkerOfEveryBowler() throws Exception {
        GameHost.fireUntil(() -> GameHost.throwState() == 4 && !GameHost.cpuTurn(), 120000);
        Object screen = GameHost.field(GameHost.session(), "screen");
        Object cursor = GameHost.field(screen, "aimCursor");
        // Passes if drawMarker throws for none of bowlers 0 to 5.
        for (int bowler = 0; bowler < 6; bowler++) {
            GameHost.call(GameHost.field(GameHost.session(), "renderer"), "drawMarker", bowler,
                    GameHost.field(cursor, "x"), GameHost.field(cursor, "y"));
        }
    }

    /** J34: LEFT during the roll hooks the ball one way; the lane item that inverts it, the other way. */
    @Test
    public void theHookFollowsTheKeyAndTheInvertingItemTurnsItTheOtherWay() throws Exception {
        Object screen = GameHost.field(GameHost.session(), "screen");
        Object ball = GameHost.field(screen, "ball");
        // Both passes use the same screen and ball objects: first the plain hook, then inverted.
        for (boolean inverted : new boolean[] {false, true}) {
            GameHost.fireUntil(() -> GameHost.throwState() == 4 && !GameHost.cpuTurn(), 120000);
            GameHost.key(GameHost.FIRE);
            GameHost.stopGauge(GameHost.STRAIGHT);
            GameHost.waitUntil(() -> GameHost.throwState() == 9
                    && (Integer) GameHost.field(GameHost.field(ball, "pos"), "y") >= 0, 30000);
            GameHost.set(screen, "swingInverted", inverted);
            GameHost.set(((Object[]) GameHost.field(screen, "objects"))[21], "hidden", true);   // no lane item
            for (int i = 0; i < 3; i++) {
                GameHost.key(GameHost.LEFT);
            }
            // Waiting until pos.y passes 1900 gives the hook's entries time to reach replayLog
            // before it is read.
            GameHost.waitUntil(() -> (Integer) GameHost.field(GameHost.field(ball, "pos"), "y") > 1900, 30000);
            int[][] log = (int[][]) GameHost.field(screen, "replayLog");     // the hook's changes, for the replay
            int entries = (Integer) GameHost.field(screen, "replayIndex");
            assertTrue(entries > 0);
            for (int i = 0; i < entries; i++) {
                // Every entry's second value must have the key's sign: positive for LEFT, negative
                // when inverted.
                assertTrue(inverted ? log[i][1] < 0 : log[i][1] > 0);
            }
        }
    }

    /** J34's pin physics: a pin counts as settled only while slow and still in every direction. */
    @Test
    public void aPinSlidingOrSpinningBackwardsIsNotSettled() {
        CarSimulator pins = new CarSimulator();
        // setup takes 10 rows of two values; all are zero here.
        pins.setup(new int[10][2]);
        GameState pin = pins.bodies[1];
        pin.state = 31;
        pin.position.set(new Vec3(0, 26000, 204));
        // Still at this place, the pin counts as settled; each check below changes one speed.
        assertTrue(pins.isHit(1));
        // The speed is negative, so a test on the value's upper side alone would call the pin
        // settled.
        pin.velocity.y = -900;
        assertFalse(pins.isHit(1));
        pin.velocity.y = 0;
        pin.angularVelocity.x = -900;
        assertFalse(pins.isHit(1));
    }

    /** J34's pin physics: a heap of touching bodies fills the contact list and no more. */
    @Test
    public void aHeapOfPinsStopsAtTheLastContactSlot() throws Exception {
        CarSimulator pins = new CarSimulator();
        pins.setup(new int[10][2]);
        // Eleven moving bodies 10 apart, packed so the contact list is pressed to its end.
        for (int i = 0; i < 11; i++) {
            GameState body = pins.bodies[i];
            body.state = 31;
            body.position.set(new Vec3(i * 10, 26000, 204));
            body.velocity.y = 100;
        }
        assertEquals(2, GameHost.call(pins, "detectCollisions"));
        // contactCount must stop at 22 and not run past the list.
        assertEquals(22, GameHost.field(pins, "contactCount"));
    }

    /** J34's pin physics: a pin thrown up at the left of the deck meets the ceiling above it. */
    @Test
    public void aPinThrownUpAtTheLeftOfTheDeckMeetsTheCeiling() throws Exception {
        CarSimulator pins = new CarSimulator();
        pins.setup(new int[10][2]);
        GameState pin = pins.bodies[1];
        pin.state = 31;
        pin.position.set(new Vec3(-688, 26000, 1200));
        assertEquals(2, GameHost.call(pins, "detectCollisions"));
    }
}
