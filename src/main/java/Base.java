class Base
{
    Point4 pos;
    Point4 scale;
    Matrix3x4 helper;
    int phase;
    int current;
    boolean enabled;

    final void copyFrom(final Point4 point4) {
        this.pos.x = point4.x;
        this.pos.y = point4.y;
        this.pos.z = point4.z;
        this.pos.w = point4.w;
    }

    final void setPosition(final int x, final int y, final int z) {
        this.pos.x = x;
        this.pos.y = y;
        this.pos.z = z;
        this.pos.w = 0;
    }

    Base() {
        this.helper = new Matrix3x4();
        this.pos = new Point4(0, 0, 0);
        this.scale = new Point4(0, 0, 0);
        this.phase = 0;
        this.current = 0;
        this.enabled = true;
    }

    Base(final int n) {
        this.helper = new Matrix3x4();
        this.pos = new Point4(0, 0, 0);
        this.scale = new Point4(0, 0, 0);
        this.current = 0;
        this.enabled = true;
    }
}
