/**
 * Fixed-point quaternion in which normalize scales the components to length 0x4000, and products
 * of two such values are shifted right by 14 to stay in that scale. Static helpers build one from
 * Euler angles, convert back to angles or to a 3x3 matrix, scale it, multiply it by a vector and
 * apply it to a vector, writing each result into a caller-supplied object. The static scratch
 * array and identity instance are shared working storage.
 */
final class Quaternion
{
    int w = 0;
    int x = 0;
    int y = 0;
    int z = 0;
    static int[] scratch = new int[4];
    static Quaternion identity = new Quaternion();

    final void reset() {
        w = x = y = z = 0;
    }

    /**
     * Components are shifted up 10 and the length down 4, so each becomes component*16384/len; a
     * zero length falls back to 0x4000, which leaves the components unchanged.
     */
    final void normalize() {
        int[] s = scratch;
        s[0] = w;
        s[1] = x;
        s[2] = y;
        s[3] = z;
        int len;
        len = TrigMath.vectorLength(s, 4);
        if (len == 0) {
            len = 0x4000;
        }
        w <<= 10;
        w /= (len >>= 4);
        x <<= 10;
        x /= len;
        y <<= 10;
        y /= len;
        z <<= 10;
        z /= len;
    }

    final Quaternion add(Quaternion other) {
        w += other.w;
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    private void conjugateInto(Quaternion out) {
        out.w =  w;
        out.x = -x;
        out.y = -y;
        out.z = -z;
    }

    /**
     * k is a factor where 128 means 1, e.g. w 16384 and k 64 give 8192.
     */
    static void scale(Quaternion q, int k, Quaternion out) {
        int ww, xx, yy, zz;
        ww = (q.w * k) >> 7;
        xx = (q.x * k) >> 7;
        yy = (q.y * k) >> 7;
        zz = (q.z * k) >> 7;
        out.w = ww;
        out.x = xx;
        out.y = yy;
        out.z = zz;
    }

    /**
     * Hamilton product of q with the pure quaternion (0, v): the negated dot product goes to w,
     * and w times v plus the cross product to x, y and z, each term shifted right by 7.
     */
    static void multiplyVector(Quaternion q, Vec3 v, Quaternion out) {
        int ww = 0, xx = 0, yy = 0, zz = 0;
        ww = (ww + ((q.x * v.x) >> 7)) + ((q.y * v.y) >> 7) + ((q.z * v.z) >> 7);
        xx = (xx + ((q.w * v.x) >> 7)) + ((q.y * v.z) >> 7) - ((q.z * v.y) >> 7);
        yy = (yy + ((q.w * v.y) >> 7)) + ((q.z * v.x) >> 7) - ((q.x * v.z) >> 7);
        zz = (zz + ((q.w * v.z) >> 7)) + ((q.x * v.y) >> 7) - ((q.y * v.x) >> 7);
        ww = -ww;
        out.w = ww;
        out.x = xx;
        out.y = yy;
        out.z = zz;
    }

    /**
     * Per axis, twice the component times the dot of the other two components with v is added to a
     * diagonal coefficient times v; both parts carry 7 extra bits that the final shift drops, so
     * out has the units of v.
     */
    static void rotateVector(Quaternion q, Vec3 v, Vec3 out) {
        int ww2 = (q.w * q.w) >> 14, xx2 = (q.x * q.x) >> 14, yy2 = (q.y * q.y) >> 14, zz2 = (q.z * q.z) >> 14;
        int xy = (q.x * v.x) >> 7, yz = (q.y * v.y) >> 7, zx = (q.z * v.z) >> 7;
        int xy_yz_zx = (yz + zx), xz_yx_zy = (xy + zx), yx_zy_xz = (xy + yz);
        int c0 = (xx2 - ww2) - yy2 - zz2, c1 = (yy2 - ww2) - xx2 - zz2, c2 = (zz2 - ww2) - xx2 - yy2;
        int t0 = (q.x * xy_yz_zx) >> 14, t1 = (q.y * xz_yx_zy) >> 14, t2 = (q.z * yx_zy_xz) >> 14;
        t0 <<= 1;
        t1 <<= 1;
        t2 <<= 1;
        t0 += (c0 * v.x) >> 7;
        t1 += (c1 * v.y) >> 7;
        t2 += (c2 * v.z) >> 7;
        out.x = t0 >> 7;
        out.y = t1 >> 7;
        out.z = t2 >> 7;
    }

    static void rotateVectorInverse(Quaternion q, Vec3 v, Vec3 out) {
        // The shared static instance serves as scratch, so it holds the conjugate of q after this
        // call.
        Quaternion q2 = identity;
        q.conjugateInto(q2);
        int ww2 = (q2.w * q2.w) >> 14, xx2 = (q2.x * q2.x) >> 14, yy2 = (q2.y * q2.y) >> 14, zz2 = (q2.z * q2.z) >> 14;
        int xy = (q2.x * v.x) >> 7, yz = (q2.y * v.y) >> 7, zx = (q2.z * v.z) >> 7;
        int xy_yz_zx = (yz + zx), xz_yx_zy = (xy + zx), yx_zy_xz = (xy + yz);
        int c0 = (xx2 - ww2) - yy2 - zz2, c1 = (yy2 - ww2) - xx2 - zz2, c2 = (zz2 - ww2) - xx2 - yy2;
        int t0 = (q2.x * xy_yz_zx) >> 14, t1 = (q2.y * xz_yx_zy) >> 14, t2 = (q2.z * yx_zy_xz) >> 14;
        t0 <<= 1;
        t1 <<= 1;
        t2 <<= 1;
        t0 += (c0 * v.x) >> 7;
        t1 += (c1 * v.y) >> 7;
        t2 += (c2 * v.z) >> 7;
        out.x = t0 >> 7;
        out.y = t1 >> 7;
        out.z = t2 >> 7;
    }

    /**
     * Half-angle sines and cosines are combined in Z-Y-X order, with rz outermost, into w, x, y
     * and z.
     */
    static void fromEuler(int rx, int ry, int rz, Quaternion q) {
        Quaternion out = q;
        int czdiv2 = TrigMath.cos(rz / 2), cydiv2 = TrigMath.cos(ry / 2), cxdiv2 = TrigMath.cos(rx / 2);
        int szdiv2 = TrigMath.sin(rz / 2), sydiv2 = TrigMath.sin(ry / 2), sxdiv2 = TrigMath.sin(rx / 2);
        int x0 = (czdiv2 * cydiv2) >> 14, y0 = (szdiv2 * sydiv2) >> 14;
        int x1 = (czdiv2 * sydiv2) >> 14, y1 = (szdiv2 * cydiv2) >> 14;
        int ww = (x0 * cxdiv2) >> 14, xx = (x0 * sxdiv2) >> 14, yy = (x1 * cxdiv2) >> 14, zz = (y1 * cxdiv2) >> 14;

        ww += (y0 * sxdiv2) >> 14;
        xx -= (y0 * cxdiv2) >> 14;
        yy += (y1 * sxdiv2) >> 14;
        zz -= (x1 * sxdiv2) >> 14;

        out.w = ww;
        out.x = xx;
        out.y = yy;
        out.z = zz;
    }

    static void toEulerAngles(Quaternion q, Vec3 angles) {
        Vec3 result = angles;
        int ww = (q.w * q.w) >> 14, xx = (q.x * q.x) >> 14, yy = (q.y * q.y) >> 14, zz = (q.z * q.z) >> 14;
        int xy = (q.x * q.y) >> 14, xz = (q.x * q.z) >> 14, yz = (q.y * q.z) >> 14;
        int wx = (q.w * q.x) >> 14, wy = (q.w * q.y) >> 14, wz = (q.w * q.z) >> 14;

        // These local m names are the transpose of toMatrix's fields, e.g. m02 here is toMatrix's
        // m20, 2(xz - wy).
        int m01 = ((xy + wz) << 1);
        int m20 = ((wy + xz) << 1), m22 = ww - xx - yy + zz;
        int m02 = ((xz - wy) << 1), m12 = ((yz + wx) << 1), m00 = ww + xx - yy - zz;

        // near gimbal lock the middle angle is pinned and the remaining rotation goes to the last angle
        if ((m02 > 0x3ffe) || (m02 < -0x3ffe)) {
            result.x = 0;
            result.y = -900 * ((m02 >= 0) ? 1 : -1);
            result.z = TrigMath.atan2(-((xy - wz) << 1), -((m02 * m20) >> 14));
        }
        else {
            result.x = TrigMath.atan2(m12, m22);
            result.y = TrigMath.asin(-m02);
            result.z = TrigMath.atan2(m01, m00);
        }
    }

    /**
     * Diagonal entries come from the squared components, and each off-diagonal pair from doubled
     * products differing only in the sign of the w term, e.g. m10 = 2(xy + wz) and m01 = 2(xy -
     * wz); the doubling is applied after the two 14-bit-shifted terms are summed.
     */
    static void toMatrix(Quaternion q, Matrix3 m) {
        Matrix3 out = m;
        int ww = (q.w * q.w) >> 14, xx = (q.x * q.x) >> 14, yy = (q.y * q.y) >> 14, zz = (q.z * q.z) >> 14;
        out.m00 = (ww + xx) - yy - zz;

        out.m10 = (q.x * q.y) >> 14;
        out.m10 += (q.w * q.z) >> 14;
        out.m10 <<= 1;

        out.m20 = (q.x * q.z) >> 14;
        out.m20 -= (q.w * q.y) >> 14;
        out.m20 <<= 1;

        out.m01 = (q.x * q.y) >> 14;
        out.m01 -= (q.w * q.z) >> 14;
        out.m01 <<= 1;

        out.m11 = (ww - xx) + yy - zz;

        out.m21 = (q.y * q.z) >> 14;
        out.m21 += (q.w * q.x) >> 14;
        out.m21 <<= 1;

        out.m02 = (q.x * q.z) >> 14;
        out.m02 += (q.w * q.y) >> 14;
        out.m02 <<= 1;
        out.m12 = (q.y * q.z) >> 14;
        out.m12 -= (q.w * q.x) >> 14;
        out.m12 <<= 1;

        out.m22 = (ww - xx) - yy + zz;
    }
}
