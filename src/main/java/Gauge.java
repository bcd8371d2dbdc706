import javax.microedition.m3g.Transform;

public final class Gauge extends Base {
    int[] minValues = new int[13];
    int[] maxValues = new int[13];
    int[] rates = new int[13];
    int[] levels = new int[13];
    public String label;
    public int scaleFactor;
    public int maxLevel = 0;
    public int mode = 0;
    public int control = 0;
    public int ballType;
    int position;
    int state;
    int[] buffer = new int[4];
    int action;
    private int pending;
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

    public static Point4 currentPosition() {
        byte idx;
        final Point4 point4;
        if ((idx = BowlingGame.currentPlayer()) > 2 || idx < 0) {
            return new Point4();
        }
        final BoardScene instance = BoardScene.instance;
        final Transform transform = new Transform();
        instance.hideNodes[idx].getTransformTo(instance.world, transform);
        final float[] array = new float[16];
        transform.get(array);
        point4 = new Point4();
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
        this.mode = 0;
        this.holdCounter = 0;
        this.index = 0;
        this.state = 0;
        this.budget = 0;
        this.pending = 0;
    }

    public final int alignTo(final int n) {
        final int position = this.position;
        this.position += rateFor(n);
        if (this.position > 100 && position < 100) {
            this.position = 100;
        }
        if (this.position >= 200) {
            this.position = 0;
        }
        return this.position;
    }

    public final void release() {
        int position = this.position;
        if (this.position > 100) {
            position = 200 - this.position;
        }
        this.position = position;
        this.action = 0;
        if (position > 80) {
            if (this.position > 90) {
                final int randomBelow;
                if ((randomBelow = TrigMath.randomBelow(100)) % 2 == 0) {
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

    public final void setSteps(final int n) {
        this.budget += n;
        this.budget = ((this.budget < 55) ? this.budget : 55);
    }

    public final boolean stepSide(final boolean b) {
        boolean b2 = false;
        if (this.budget > 0) {
            if (b) {
                if (this.pos.x - 1 > -35) {
                    --this.pos.x;
                    b2 = true;
                }
            }
            else if (this.pos.x + 1 < 75) {
                ++this.pos.x;
                b2 = true;
            }
            --this.budget;
        }
        return b2;
    }

    public final int gaugeSpeed() {
        int position = this.position;
        if (this.position > 100) {
            position = 200 - this.position;
        }
        return position;
    }

    public final void setAnimation(final int index, final boolean b) {
        this.pending = (b ? 1 : 0);
        if (this.index == 3 || this.index == 1 || this.index == 4 || this.index == 2 || this.index == 5) {
            final Point4 scale = this.rot;
            scale.z -= 1024;
        }
        this.index = index;
        this.frame = (b ? this.maxValues[this.index] : this.minValues[this.index]);
        this.holdCounter = this.frame;
        if (this.index == 3 || this.index == 1 || this.index == 4 || this.index == 2 || this.index == 5) {
            final Point4 scale2 = this.rot;
            scale2.z += 1024;
        }
    }

    public final int animState() {
        int n = 1;
        if (this.pending == 1) {
            --this.holdCounter;
            if (this.frame > this.minValues[this.index]) {
                if (this.rates[this.index] <= this.frame - this.holdCounter) {
                    --this.frame;
                    this.holdCounter = this.frame;
                }
            }
            else {
                this.frame = this.minValues[this.index];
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
            if (this.frame < this.maxValues[this.index]) {
                if (this.rates[this.index] <= this.holdCounter - this.frame) {
                    ++this.frame;
                    this.holdCounter = this.frame;
                }
            }
            else {
                this.frame = this.maxValues[this.index];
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

    public final int releaseSpeed() {
        final int position;
        return position = this.position * this.maxLevel / 100;
    }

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
        return this.levels[this.index];
    }

    private static int rateFor(final int n) {
        int n2 = 0;
        switch (n) {
            case 0: {
                n2 = 2;
                break;
            }
            case 1: {
                n2 = 2;
                break;
            }
            case 2: {
                n2 = 4;
                break;
            }
            case 3: {
                n2 = 5;
                break;
            }
            case 4: {
                n2 = 5;
                break;
            }
        }
        return n2;
    }
}
