import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuickGameTest {

    @BeforeClass
    public static void startAQuickGame() throws Exception {
        GameHost.toMainMenu();
        GameHost.startQuickGame();
    }

    /** J9, J25-J35: the player's ball, straight at the head pin with full power, then in the gutter. */
    @Test
    public void aStraightBallKnocksPinsDownAndAGutterBallScoresNothing() throws Exception {
        assertEquals(5, ((Byte) GameHost.field(GameHost.bowling(), "frameLimit")).intValue());

        GameHost.throwBall(GameHost.STRAIGHT);
        byte[] rolls = GameHost.rolls(0);
        assertTrue(rolls[0] > 0);
        int thrown = GameHost.rollCount(0);
        GameHost.throwBall(0);                                                  // the far left of the gauge
        assertEquals(0, GameHost.rolls(0)[thrown]);
    }

    /** J31: the aim frame draws the bowler's icon beside the cursor; each of the six bowlers has one. */
    @Test
    public void theAimDrawsTheMarkerOfEveryBowler() throws Exception {
        GameHost.fireUntil(() -> GameHost.throwState() == 4 && !GameHost.cpuTurn(), 120000);
        Object screen = GameHost.field(GameHost.session(), "boardController");
        Object cursor = GameHost.field(screen, "aimCursor");
        for (int bowler = 0; bowler < 6; bowler++) {
            GameHost.call(GameHost.field(GameHost.session(), "renderer"), "drawMarker", bowler,
                    GameHost.field(cursor, "x"), GameHost.field(cursor, "y"));
        }
    }
}
