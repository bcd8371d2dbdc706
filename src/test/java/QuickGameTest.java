import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickGameTest {

    /** J9, J25-J35: the player's ball, straight at the head pin with full power, then in the gutter. */
    @Test
    public void aStraightBallKnocksPinsDownAndAGutterBallScoresNothing() throws Exception {
        GameHost.toMainMenu();
        GameHost.startQuickGame();
        assertEquals(5, ((Byte) GameHost.field(GameHost.bowling(), "frameLimit")).intValue());

        GameHost.throwBall(GameHost.STRAIGHT);
        byte[] rolls = GameHost.rolls(0);
        assertTrue(rolls[0] > 0);
        int thrown = GameHost.rollCount(0);
        GameHost.throwBall(0);                                                  // the far left of the gauge
        assertEquals(0, GameHost.rolls(0)[thrown]);
    }
}
