/*
 * Holds a bowler's shot meter and pose: a gauge position that climbs to 100 and runs on toward
 * 200, a sideways step budget, and a frame player over animation tables. alignTo advances the
 * gauge each tick, release or shotType grade where it stopped into states 0, 1 or 2, and
 * releaseSpeed turns that into a speed. setAnimation picks a frame range that animState then steps
 * through, and state 2 changes what it reports at the end.
 */
import javax.microedition.m3g.Transform;

public final class Gauge extends Base {
    /**
     * Per-animation tables indexed by index, 13 entries each: first and last frame, ticks each
     * frame is held, and a length.
     */
    int[] firstFrames = new int[13];
    int[] lastFrames = new int[13];
    int[] holdFrames = new int[13];
    int[] animLengths = new int[13];
    public String label;
    public int defaultBall;
    public int power = 0;
    public int accuracy = 0;
    public int spin = 0;
    public int ballType;
    int position;
    int state;
    int[] skinIndices = new int[4];
    int action;
    private int reversed;
    public int budget;
    private int holdCounter;
    int index;
    private int phase2;

    public Gauge() {
        super(0);
        this.resetPose();
        this.state = 0;
        this.phase2 = 0;
    }

    public final void clearSteps() {
        this.budget = 0;
    }

    /**
     * Reads the translation from elements 3, 7 and 11 of the row-major 4x4 world transform of the
     * current player's node, truncated to int; an index outside 0 to 2 gives a fresh Point4.
     */
    public static Point4 currentPosition() {
        final byte idx = BowlingGame.currentPlayer();
        if (idx > 2 || idx < 0) {
            return new Point4();
        }
        final BoardScene instance = BoardScene.instance;
        final Transform transform = new Transform();
        instance.hideNodes[idx].getTransformTo(instance.world, transform);
        final float[] array = new float[16];
        transform.get(array);
        final Point4 point4 = new Point4();
        point4.x = (int)array[3];
        point4.y = (int)array[7];
        point4.z = (int)array[11];
        return point4;
    }

    public final void resetPose() {
        this.frame = 1;
        this.pos.x = 20;
        this.pos.y = -420;
        this.pos.z = 0;
        this.rot.x = 0;
        this.rot.y = 0;
        this.rot.z = 1024;
        this.position = 0;
        this.accuracy = 0;
        this.holdCounter = 0;
        this.index = 0;
        this.state = 0;
        this.budget = 0;
        this.reversed = 0;
    }

    /**
     * The step onto 100 is clamped so the peak is hit exactly, e.g. rate 5 from 98 gives 100, not
     * 103; above 100 gaugeSpeed folds the value back down, and reaching 200 wraps to 0.
     */
    public final int alignTo(final int weight) {
        final int position = this.position;
        this.position += rateFor(weight);
        if (this.position > 100 && position < 100) {
            this.position = 100;
        }
        if (this.position >= 200) {
            this.position = 0;
        }
        return this.position;
    }

    /**
     * Folds the gauge into 0 to 100 and grades it: above 90 picks action 1 (which also sets pos.y
     * to -385) or 2 at random, sets state 2 and pins position at 100; 81 to 90 sets state 1; 80 or
     * below rescales, e.g. 60 becomes 75.
     */
    public final void release() {
        int position = this.position;
        if (this.position > 100) {
            position = 200 - this.position;
        }
        this.position = position;
        this.action = 0;
        if (position > 80) {
            if (this.position > 90) {
                if (TrigMath.randomBelow(100) % 2 == 0) {
                    this.action = 1;
                    this.pos.y = -385;
                }
                else {
                    this.action = 2;
                }
                this.state = 2;
                this.position = 100;
            }
            else {
                this.state = 1;
            }
        }
        else {
            this.position = this.position * 100 / 80;
        }
    }

    public final void setSteps(final int steps) {
        this.budget += steps;
        this.budget = ((this.budget < 55) ? this.budget : 55);
    }

    /**
     * Each call spends one budget unit even when blocked at an edge; x moves only within -34 to
     * 74.
     */
    public final boolean stepSide(final boolean left) {
        boolean moved = false;
        if (this.budget > 0) {
            if (left) {
                if (this.pos.x - 1 > -35) {
                    --this.pos.x;
                    moved = true;
                }
            }
            else if (this.pos.x + 1 < 75) {
                ++this.pos.x;
                moved = true;
            }
            --this.budget;
        }
        return moved;
    }

    public final int gaugeSpeed() {
        int position = this.position;
        if (this.position > 100) {
            position = 200 - this.position;
        }
        return position;
    }

    /**
     * Animations 1 to 5 carry a 1024 offset on rot.z, removed for the outgoing index before index
     * changes and added for the incoming one. Playback starts at the last frame when reversed, and
     * holdCounter is seeded with the start frame.
     */
    public final void setAnimation(final int index, final boolean reverse) {
        this.reversed = (reverse ? 1 : 0);
        if (this.index == 3 || this.index == 1 || this.index == 4 || this.index == 2 || this.index == 5) {
            this.rot.z -= 1024;
        }
        this.index = index;
        this.frame = (reverse ? this.lastFrames[this.index] : this.firstFrames[this.index]);
        this.holdCounter = this.frame;
        if (this.index == 3 || this.index == 1 || this.index == 4 || this.index == 2 || this.index == 5) {
            this.rot.z += 1024;
        }
    }

    /**
     * One tick: holdCounter moves one step away from frame, and once the gap reaches holdFrames
     * the frame advances and the counter resyncs, e.g. hold 3 on frame 5 counts 6, 7, 8, then
     * shows frame 6. Returns 1 while playing, then 0 at the end frame, or -1 if state is 2.
     */
    public final int animState() {
        int n = 1;
        if (this.reversed == 1) {
            --this.holdCounter;
            if (this.frame > this.firstFrames[this.index]) {
                if (this.holdFrames[this.index] <= this.frame - this.holdCounter) {
                    --this.frame;
                    this.holdCounter = this.frame;
                }
            }
            else {
                this.frame = this.firstFrames[this.index];
                if (this.state == 2) {
                    n = -1;
                }
                else {
                    n = 0;
                }
            }
        }
        else {
            ++this.holdCounter;
            if (this.frame < this.lastFrames[this.index]) {
                if (this.holdFrames[this.index] <= this.holdCounter - this.frame) {
                    ++this.frame;
                    this.holdCounter = this.frame;
                }
            }
            else {
                this.frame = this.lastFrames[this.index];
                if (this.state == 2) {
                    n = -1;
                }
                else {
                    n = 0;
                }
            }
        }
        return n;
    }

    /**
     * Treats the gauge as a percentage of power, e.g. position 75 and power 40 give 30.
     */
    public final int releaseSpeed() {
        return this.position * this.power / 100;
    }

    /**
     * Same thresholds as release, but only sets state, leaving position alone.
     */
    public final int shotType() {
        int position = this.position;
        if (this.position > 100) {
            position = 200 - this.position;
        }
        if (position > 80) {
            if (position > 90) {
                this.state = 2;
            }
            else {
                this.state = 1;
            }
        }
        else {
            this.state = 0;
        }
        return this.state;
    }

    public final int animLength() {
        return this.animLengths[this.index];
    }

    /**
     * Weights 0 to 4 give 2, 2, 4, 5 and 5 gauge units per tick; any other weight gives 0, so the
     * gauge stops.
     */
    private static int rateFor(final int weight) {
        int rate = 0;
        switch (weight) {
            case 0: {
                rate = 2;
                break;
            }
            case 1: {
                rate = 2;
                break;
            }
            case 2: {
                rate = 4;
                break;
            }
            case 3: {
                rate = 5;
                break;
            }
            case 4: {
                rate = 5;
                break;
            }
        }
        return rate;
    }
}
