import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J40: equal totals at the end of a game start a roll-off, which ends with a winner. */
public class TieBreakTest {

    private static boolean tieBreak() {
        // The roll-off is read from the screen's twoPlayer flag: the test waits for it to turn
        // true, then expects it false once scene 25 is reached.
        return (Boolean) GameHost.field(GameHost.field(GameHost.session(), "screen"), "twoPlayer");
    }

    /**
     * The key for the roll-off. FIRE skips the CPU's ball, which then counts no pins; the player's ball
     * goes straight at full power, since one that FIRE alone sends into the
     * gutter or over the foul line ties the roll-off again, and again.
     */
    private static int straightBall() {
        // Only in throw state 5 on the player's own turn is the gauge stopped straight. Otherwise
        // state 17 takes LSK and any other state FIRE, which on the CPU's turn skips its ball.
        if (GameHost.throwState() != 5 || GameHost.cpuTurn()) {
            return GameHost.throwState() == 17 ? GameHost.LSK : GameHost.FIRE;
        }
        try {
            GameHost.stopGauge(GameHost.STRAIGHT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // stopGauge has already thrown the ball, so 0 sends no further key.
        return 0;
    }

    @Test
    public void equalTotalsStartARollOffThatEndsWithAWinner() throws Exception {
        GameHost.toMainMenu();
        GameHost.startQuickGame();
        GameHost.waitForTurn();
        GameHost.typeGameCode(8, 7, 6);                                      // "tie"
        GameHost.waitUntil(TieBreakTest::tieBreak, 10000);
        GameHost.pressUntil(TieBreakTest::straightBall, () -> GameHost.scene() == 25, 120000);   // one ball each
        assertEquals(false, tieBreak());
    }
}
