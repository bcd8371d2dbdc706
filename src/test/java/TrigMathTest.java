/*
 * Pins down TrigMath's units: angles in tenths of a degree, or 2048 a turn for the raw forms, and
 * results in fixed point where 16384 is 1.0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The angle and fixed-point conventions that the physics, camera and menus read TrigMath with. */
public class TrigMathTest {

    @Test
    public void anglesAreTenthsOfADegreeOr2048ATurnIn14BitFixedPoint() {
        assertEquals(16384, TrigMath.sin(900));
        assertEquals(-16384, TrigMath.sin(-900));
        // 8192 is 0.5, the sine of 30 degrees.
        assertEquals(8192, TrigMath.sin(300));
        assertEquals(TrigMath.sin(450), TrigMath.sin(450 + 7200));
        assertEquals(-16384, TrigMath.cos(1800));
        // 512 raw units is a quarter turn, and -1024 a half.
        assertEquals(16384, TrigMath.sinRaw(512));
        assertEquals(-16384, TrigMath.cosRaw(-1024));
    }

    @Test
    public void inverseFunctionsReturnTenthsOfADegree() {
        assertEquals(300, TrigMath.asin(8192), 1);
        // Input below -16384 returns -900.
        assertEquals(-900, TrigMath.asin(-20000));
        assertEquals(0, TrigMath.atan2(0, 0));
        assertEquals(1800, TrigMath.atan2(0, -5));
        assertEquals(-450, TrigMath.atan2(-100, 100), 2);
        assertEquals(1350, TrigMath.atan2(100, -100), 2);
    }

    @Test
    public void lengthsAndRandomNumbers() {
        assertEquals(5, TrigMath.vectorLength(new int[] {3, 4, 99}, 2));
        // Only the first n entries count: 3 and 4 give 5, and two 32768s give 46340, the floor of
        // the root of 2^31.
        assertEquals(46340, TrigMath.vectorLength(new int[] {32768, 32768, 0, 0}, 4));
        assertEquals(0, TrigMath.randomBelow(-3));
        boolean top = false;
        for (int i = 0; i < 200; i++) {
            // The bound is inclusive: 2 must turn up within 200 draws.
            int r = TrigMath.randomBelow(2);
            assertTrue(r >= 0 && r <= 2);
            top |= r == 2;
        }
        assertTrue(top);
    }
}
