/*
 * Drives BowlingGame objects made by reflection through whole matches and checks frame totals, the
 * game-over flag and the session's scoreBoard counters. newMatch builds a game with a chosen rack
 * mask and calls setupGame; ball then feeds one shot through recordShot, updateScore and
 * finishGame in that order, as a match does. frameScores reads player 0's frameScores, where the
 * index equal to the frame count holds the final total, such as 300 at index 10 for ten frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The bowling rules of BowlingGame as a match plays them: each ball is recordShot, updateScore, finishGame. */
public class ScoringTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        // counter reads the session's scoreBoard, so setup waits up to 30000 ms for it to exist.
        GameHost.start();
        GameHost.waitUntil(() -> GameHost.field(GameHost.session(), "scoreBoard") != null, 30000);
    }

    private static Object newMatch(int frames, int rack) throws Exception {
        return newMatch(frames, 1, rack);
    }

    private static Object newMatch(int frames, int players, int rack) throws Exception {
        Object game = GameHost.create("BowlingGame", GameHost.canvas());
        java.lang.reflect.Field start = game.getClass().getDeclaredField("rackMask");
        start.setAccessible(true);
        // rackMask is private, so it is written reflectively, and before setupGame runs; 1023 has
        // the ten low bits set, the same form ball uses for ten standing pins.
        start.setInt(game, rack);
        GameHost.call(game, "setupGame", frames, players);
        return game;
    }

    /** A ball that leaves the given number of pins standing in the rack. */
    private static void ball(Object game, int standing) throws Exception {
        // (1 << standing) - 1 sets the low standing bits: 3 gives 7, and 0 gives 0, a strike.
        GameHost.call(game, "recordShot", (1 << standing) - 1);
        GameHost.call(game, "updateScore");
        GameHost.call(game, "finishGame");
    }

    private static int[] frameScores(Object game) {
        Object card = ((Object[]) GameHost.field(game, "playerStates"))[0];
        return (int[]) GameHost.field(card, "frameScores");
    }

    private static short counter(String name) {
        return (Short) GameHost.field(GameHost.field(GameHost.session(), "scoreBoard"), name);
    }

    @Test
    public void twelveStrikesMakeAPerfectGame() throws Exception {
        Object game = newMatch(10, 1023);
        for (int i = 0; i < 12; i++) {
            ball(game, 0);
        }
        assertEquals(300, frameScores(game)[10]);
        assertTrue((Boolean) GameHost.field(game, "gameOver"));
    }

    @Test
    public void strikesAndSparesTakeTheirBonusBalls() throws Exception {
        Object game = newMatch(3, 1023);
        ball(game, 0);          // strike
        ball(game, 7);          // 3
        ball(game, 3);          // 4 more: open frame
        ball(game, 3);          // 7
        ball(game, 0);          // spare in the last frame earns a third ball
        ball(game, 5);          // 5
        int[] scores = frameScores(game);
        // Traced: the strike's 10 plus the next balls 3 and 4 is 17; the open 3 and 4 make 24; the
        // spare's 7 and 3 plus the bonus 5 add 15 for 39, which index 3 repeats.
        assertEquals(17, scores[0]);
        assertEquals(24, scores[1]);
        assertEquals(39, scores[2]);
        assertEquals(39, scores[3]);
        assertTrue((Boolean) GameHost.field(game, "gameOver"));
    }

    @Test
    public void twoPlayersAlternateFramesAndAnOpenTenthFrameEndsTheGame() throws Exception {
        Object game = newMatch(10, 2, 1023);
        for (int frame = 0; frame < 10; frame++) {
            for (int player = 0; player < 2; player++) {
                assertEquals(player, ((Byte) GameHost.call(game, "currentPlayer")).intValue());
                assertEquals(false, GameHost.field(game, "gameOver"));
                ball(game, 6);          // 4
                ball(game, 3);          // 3 more: open
            }
        }
        assertTrue((Boolean) GameHost.field(game, "gameOver"));
        // Ten open frames of 4 and 3 give player 0 a total of 70.
        assertEquals(70, frameScores(game)[10]);
    }

    @Test
    public void aClearedPracticeLeaveCountsAsASpare() throws Exception {
        Object game = newMatch(10, 0x300);
        // The counters live on the session, not on the game, so they are read first and checked by
        // difference.
        short spares = counter("strikeCount");
        short strikes = counter("spareCount");
        GameHost.call(game, "resetPractice");
        ball(game, 0);
        assertEquals(spares + 1, counter("strikeCount"));
        assertEquals(strikes, counter("spareCount"));
    }
}
