import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartUpTest {

    /** J1-J8: logo, language, loading, sound question, intro demo and title lead to the main menu. */
    @Test
    public void aFreshStartReachesTheMainMenu() throws Exception {
        GameHost.start();
        GameHost.waitUntil(() -> GameHost.selection(1) == 1, 30000);   // language choice
        GameHost.key(GameHost.FIRE);
        GameHost.waitUntil(() -> GameHost.selection(1) == 3, 60000);   // loaded: "enable sound?"
        GameHost.key(GameHost.FIRE);
        GameHost.waitUntil(() -> GameHost.selection(1) == 5, 60000);   // intro demo over: title
        GameHost.key(GameHost.FIRE);
        GameHost.waitUntil(() -> GameHost.menuState() == 2, 10000);
        GameHost.waitUntil(() -> (Integer) GameHost.field(GameHost.menu(), "revealProgress") > 24, 10000);
        GameHost.key(GameHost.DOWN);
        assertEquals(1, GameHost.selection(2));
        GameHost.key(GameHost.FIRE);
        GameHost.waitUntil(() -> GameHost.menuState() == 5, 10000);   // the career box opens
    }
}
