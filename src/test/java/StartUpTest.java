import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartUpTest {

    /** J1-J8: logo, language, loading, sound question, intro demo and title lead to the main menu. */
    @Test
    public void aFreshStartReachesTheMainMenu() throws Exception {
        GameHost.toMainMenu();
        assertEquals(2, GameHost.menuState());
        GameHost.key(GameHost.DOWN);
        assertEquals(1, GameHost.selection(2));
        GameHost.key(GameHost.UP);
        assertEquals(0, GameHost.selection(2));
    }
}
