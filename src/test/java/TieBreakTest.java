import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J40: equal totals at the end of a game start a roll-off, which ends with a winner. */
public class TieBreakTest {

    private static boolean tieBreak() {
        return (Boolean) GameHost.field(GameHost.field(GameHost.session(), "boardController"), "twoPlayer");
    }

    @Test
    public void equalTotalsStartARollOffThatEndsWithAWinner() throws Exception {
        GameHost.toMainMenu();
        GameHost.startQuickGame();
        GameHost.waitUntil(() -> GameHost.throwState() == 1, 60000);
        GameHost.typeGameCode(8, 7, 6);                                      // "tie"
        GameHost.waitUntil(TieBreakTest::tieBreak, 10000);
        GameHost.fireUntil(() -> GameHost.scene() == 25, 120000);     // each bowls one ball
        assertEquals(false, tieBreak());
    }
}
