import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J37, J41, J42: a quick game against the CPU played to its end by key presses, as a player does. */
public class MatchEndTest {

    private static final int FRAMES = 5;

    private static Object scoreBoard() {
        return GameHost.field(GameHost.session(), "scoreBoard");
    }

    private static int balance() {
        return (Integer) GameHost.field(scoreBoard(), "balance");
    }

    private static int scoreStep() {
        return (Integer) GameHost.field(GameHost.session(), "scoreStep");
    }

    /** The balls of a card as they were thrown: no second ball after a strike, the last frame's bonus. */
    private static List<Integer> balls(byte[] card) {
        List<Integer> balls = new ArrayList<>();
        // Cards keep two slots per frame and skip the second after a strike. With FRAMES 5 the
        // last frame starts at slot 8 and its bonus ball is slot 10.
        for (int frame = 0; frame < FRAMES - 1; frame++) {
            balls.add((int) card[2 * frame]);
            if (card[2 * frame] != 10) {
                balls.add((int) card[2 * frame + 1]);
            }
        }
        int last = 2 * (FRAMES - 1);
        balls.add((int) card[last]);
        balls.add((int) card[last + 1]);
        // Slot 10 is read only after a strike or spare in the last frame.
        if (card[last] == 10 || card[last] + card[last + 1] == 10) {
            balls.add((int) card[last + 2]);
        }
        return balls;
    }

    /** The total by the rules of bowling, over FRAMES frames; also counts the strikes and spares. */
    private static int total(List<Integer> balls, int[] strikesAndSpares) {
        int total = 0;
        int i = 0;
        for (int frame = 0; frame < FRAMES; frame++) {
            // A strike uses one ball and adds the next two; other frames use two balls.
            if (balls.get(i) == 10) {
                strikesAndSpares[0]++;
                total += 10 + balls.get(i + 1) + balls.get(i + 2);
                i++;
            } else if (balls.get(i) + balls.get(i + 1) == 10) {
                strikesAndSpares[1]++;
                total += 10 + balls.get(i + 2);
                i += 2;
            } else {
                total += balls.get(i) + balls.get(i + 1);
                i += 2;
            }
        }
        // After a last-frame strike two balls are left, after a spare one; strikes and spares
        // among them count too, and the balance check below relies on that.
        List<Integer> bonus = balls.subList(i, balls.size());   // the last frame's bonus balls
        if (bonus.size() == 2 && bonus.get(0) == 10) {
            strikesAndSpares[0] += bonus.get(1) == 10 ? 2 : 1;
        } else if (bonus.size() == 2 && bonus.get(0) + bonus.get(1) == 10) {
            strikesAndSpares[1]++;
        } else if (bonus.size() == 1 && bonus.get(0) == 10) {
            strikesAndSpares[0]++;
        }
        return total;
    }

    @Test
    public void aQuickGameEndsWithItsTallyAnUnlockAndANewOpponent() throws Exception {
        GameHost.toMainMenu();
        GameHost.startQuickGame();
        Object game = GameHost.bowling();
        Object opponent = GameHost.call(game, "characterOf", 1);
        // A fixed start makes the expected balance exact.
        GameHost.set(scoreBoard(), "balance", 5000);                   // the third bowler's price
        GameHost.fireUntil(() -> GameHost.scene() == 25 && scoreStep() >= 3, 400000);   // FIRE skips the CPU

        int[] counts = new int[2];
        // frameScores[FRAMES] is the card's total after the last frame.
        int mine = ((int[]) GameHost.field(GameHost.card(0), "frameScores"))[FRAMES];
        int cpu = ((int[]) GameHost.field(GameHost.card(1), "frameScores"))[FRAMES];
        // counts comes only from the player's card; the CPU's strikes and spares earn the player
        // nothing.
        assertEquals(total(balls(GameHost.rolls(0)), counts), mine);
        assertEquals(total(balls(GameHost.rolls(1)), new int[2]), cpu);
        int won = mine > cpu ? 1000 : 0;
        // For example 120 pins, 2 strikes, 1 spare and a win: 5000 + 12000 + 4000 + 1000 + 1000 =
        // 23000.
        assertEquals(5000 + mine * 100 + counts[0] * 2000 + counts[1] * 1000 + won, balance());
        assertTrue(((boolean[]) GameHost.field(GameHost.session(), "seenFlags"))[2]);

        while (GameHost.field(GameHost.session(), "currentMode").equals(2)) {   // "play again?" yes
            GameHost.key(GameHost.FIRE);
        }
        // A rematch must bring a different CPU opponent for player 1.
        assertNotEquals(opponent, GameHost.call(game, "characterOf", 1));
        // Read before restart, which builds a new session.
        int saved = balance();
        GameHost.restart();                                            // the money and the unlock are saved
        assertEquals(saved, balance());
        assertTrue(((boolean[]) GameHost.field(GameHost.session(), "seenFlags"))[2]);
    }
}
