import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J13: the fifth challenge won ends the career with its rewards, then the credits. */
public class CareerEndTest {

    @Test
    public void theFifthWinSetsTheRewards() throws Exception {
        GameHost.toMainMenu();
        CareerTest.newCareer();
        CareerTest.toTheMatch();
        // Set directly, so the next win is the fifth without playing four challenges.
        GameHost.set(GameHost.bowling(), "challengeIndex", 4);         // the last of the five
        GameHost.typeGameCode(8, 7, 2);                                      // "win"
        GameHost.fireUntil(() -> CareerTest.step() == 39, 60000);
        // Both presses are needed before the credits state checked below.
        GameHost.key(GameHost.FIRE);
        GameHost.key(GameHost.FIRE);
        assertEquals(28, GameHost.menuState());                        // the credits, over the main menu
        Object session = GameHost.session();
        assertTrue(((boolean[]) GameHost.field(session, "rewardFlags"))[2]);
        for (boolean venue : (boolean[]) GameHost.field(session, "bonusFlags")) {
            assertTrue(venue);
        }
        // After the career ends, restartFlag is expected to be cleared.
        assertEquals(false, GameHost.field(session, "restartFlag"));
    }
}
