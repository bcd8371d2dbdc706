// A point or vector of ints: x, y, z and a fourth component w.
final class Point4 {
    int x;
    int y;
    int z;
    int w;

    Point4() {
    }

    Point4(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    Point4(int x, int y, int z, int w) {
        this(x, y, z);
        this.w = w;
    }

    final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Adds x, y and z of the other point to this one.
    final void add(Point4 other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }
}
