import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickGameTest {

    private static Object bowling() {
        return GameHost.field(GameHost.session(), "playerState");
    }

    private static int rollsOf(int player) {
        Object[] cards = (Object[]) GameHost.field(bowling(), "playerStates");
        return (Integer) GameHost.field(cards[player], "level");
    }

    private static int throwState() {
        return (Integer) GameHost.field(GameHost.field(GameHost.session(), "boardController"), "state");
    }

    private static void fireUntil(int state) throws Exception {
        for (int i = 0; i < 5 && throwState() != state; i++) {
            GameHost.key(GameHost.FIRE);
        }
        assertEquals(state, throwState());
    }

    /** J9, J25-J35: a quick game loads, and the player's first ball is thrown and scored. */
    @Test
    public void theFirstBallOfAQuickGameIsScored() throws Exception {
        GameHost.toMainMenu();
        GameHost.key(GameHost.FIRE);                                   // quick game: pick a bowler
        GameHost.waitUntil(() -> GameHost.menuState() == 9, 10000);
        while (GameHost.menuState() != 0) {                            // bowler, then outfit
            GameHost.key(GameHost.FIRE);
        }
        GameHost.waitUntil(() -> GameHost.field(GameHost.session(), "currentMode").equals(7), 60000);
        while (GameHost.scene() != 12) {                       // skip the fly-over and the VS card
            GameHost.key(GameHost.FIRE);
        }
        assertEquals(5, ((Byte) GameHost.field(bowling(), "frameLimit")).intValue());
        long end = System.currentTimeMillis() + 30000;
        while (throwState() != 1) {                                    // a lane item is shown first
            assertTrue(System.currentTimeMillis() < end);
            if (throwState() == 3) {
                GameHost.key(GameHost.FIRE);
            }
            Thread.sleep(100);
        }
        fireUntil(4);                                                  // aim (a first-time tip takes a key)
        fireUntil(5);                                                  // power gauge
        GameHost.key(GameHost.FIRE);
        GameHost.waitUntil(() -> rollsOf(0) > 0, 60000);               // the ball rolled and was scored
        assertTrue(rollsOf(0) <= 2);
    }
}
