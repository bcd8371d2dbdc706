/**
 * Keeps a position, rotation, a Matrix3x4, a timer, a frame and a hidden flag, and starts each
 * instance hidden with a fresh position and rotation at the origin. setPosition copies all four
 * components into the existing pos, so the caller's Point4 is not kept. moveTo sets x, y and z and
 * resets w to zero. The int constructor ignores its argument.
 */
class Base
{
    Point4 pos;
    Point4 rot;
    Matrix3x4 helper;
    int timer;
    int frame;
    boolean hidden;

    final void setPosition(final Point4 point4) {
        this.pos.x = point4.x;
        this.pos.y = point4.y;
        this.pos.z = point4.z;
        this.pos.w = point4.w;
    }

    final void moveTo(final int x, final int y, final int z) {
        this.pos.x = x;
        this.pos.y = y;
        this.pos.z = z;
        this.pos.w = 0;
    }

    Base() {
        this.helper = new Matrix3x4();
        this.pos = new Point4(0, 0, 0);
        this.rot = new Point4(0, 0, 0);
        this.timer = 0;
        this.frame = 0;
        this.hidden = true;
    }

    Base(final int n) {
        this.helper = new Matrix3x4();
        this.pos = new Point4(0, 0, 0);
        this.rot = new Point4(0, 0, 0);
        this.frame = 0;
        this.hidden = true;
    }
}
