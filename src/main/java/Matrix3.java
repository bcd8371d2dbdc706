/**
 * Holds a 3x3 matrix of fixed-point ints in which 16384 stands for 1.0, as the >> 14 after each
 * product in multiply shows. It offers in-place clearing and copying, inversion and transposition
 * into a destination, matrix products, and transforms of column or row vectors. Multiply clears
 * its destination and adds into it, so it reads its operands after that reset. Invert takes its
 * determinant from determinant(), which returns a value with 7 fractional bits, and rescales the
 * minors to match. Vectors keep their own scale, since each transform shifts by 14 bits in total.
 */
final class Matrix3 {

    /**
     * Clears this matrix.
     */
    final void clear() {
        // Leaves every entry zero, which multiply uses as the starting sum for each accumulated
        // entry.
        m00 = m01 = m02 = 0;
        m10 = m11 = m12 = 0;
        m20 = m21 = m22 = 0;
    }

    /**
     * Calculates the determinant of this matrix.
     */
    private int determinant() {
        // Expands along the first column: subA, subB and subC are the cofactors of m00, m10 and
        // m20, and each product is shifted right 14 to stay in the 14-bit scale.
        int sub0 = 0;
        int sub1 = 0;
        int sub2 = 0;
        int sub3 = 0;
        int subA = 0;
        int subB = 0;
        int subC = 0;

        subA += (m11 * m22) >> 14;
        subA -= (m21 * m12) >> 14;
        subB += (m21 * m02) >> 14;
        subB -= (m01 * m22) >> 14;
        subC += (m01 * m12) >> 14;
        subC -= (m11 * m02) >> 14;

        sub0 += (m00 * subA) >> 14;
        sub1 += (m10 * subB) >> 14;
        sub2 += (m20 * subC) >> 14;
        sub3 += sub0 + sub1 + sub2;

        // Dropping 7 more bits gives a determinant with 7 fractional bits, so the identity (16384
        // on the diagonal) yields 16384 >> 7 = 128; invert shifts its minors left 7 to match.
        return sub3 >> 7;
    }

    /**
     * Copies the matrix into a matrix.
     *
     * @param source is the source matrix.
     */
    final Matrix3 copyFrom(Matrix3 source) {
        m00 = source.m00; m01 = source.m01; m02 = source.m02;
        m10 = source.m10; m11 = source.m11; m12 = source.m12;
        m20 = source.m20; m21 = source.m21; m22 = source.m22;

        // Returning this lets the copy be chained with another call.
        return this;
    }

    /**
     * Inverts this matrix.
     *
     * @param destination is the destination matrix.
     */
    final void invert(Matrix3 destination) {
        int determinant = determinant();

        int sub0 = 0;
        int sub1 = 0;
        int sub2 = 0;
        int sub3 = 0;
        int sub4 = 0;
        int sub5 = 0;
        int sub6 = 0;
        int sub7 = 0;
        int sub8 = 0;

        // A singular matrix is treated as having determinant 1.0 in the 7-bit scale, so the
        // divisions below cannot throw and the result is the adjugate itself, since (sub << 7) /
        // 128 = sub.
        if (determinant == 0) {
            determinant = 1 << 7;
        }

        /* Calculate minors; the odd ones are negated below to give the co-factors. */
        sub0 += (m11 * this.m22) >> 14;
        sub0 -= (m12 * m21) >> 14;
        sub1 += (m01 * this.m22) >> 14;
        sub1 -= (m02 * m21) >> 14;
        sub2 += (m01 * m12) >> 14;
        sub2 -= (m11 * m02) >> 14;

        sub3 += (m10 * this.m22) >> 14;
        sub3 -= (m12 * m20) >> 14;
        sub4 += (m00 * this.m22) >> 14;
        sub4 -= (m02 * m20) >> 14;
        sub5 += (m00 * m12) >> 14;
        sub5 -= (m02 * m10) >> 14;

        sub6 += (m10 * m21) >> 14;
        sub6 -= (m11 * m20) >> 14;
        sub7 += (m00 * m21) >> 14;
        sub7 -= (m01 * m20) >> 14;
        sub8 += (m00 * m11) >> 14;
        sub8 -= (m01 * m10) >> 14;

        // Each minor is in the 14-bit scale; shifting left 7 and dividing by the 7-bit determinant
        // returns to 14 bits, so the identity gives (16384 << 7) / 128 = 16384. Minors are placed
        // transposed (sub1, the minor of m10, lands in m01) to form the adjugate, and since
        // destination is written only after every read, it may be this matrix.
        destination.m00 = (sub0 << 7) / determinant;
        destination.m01 = (-sub1 << 7) / determinant;
        destination.m02 = (sub2 << 7) / determinant;

        destination.m10 = (-sub3 << 7) / determinant;
        destination.m11 = (sub4 << 7) / determinant;
        destination.m12 = (-sub5 << 7) / determinant;

        destination.m20 = (sub6 << 7) / determinant;
        destination.m21 = (-sub7 << 7) / determinant;
        destination.m22 = (sub8 << 7) / determinant;
    }

    /**
     * Transposes this matrix.
     *
     * @param destination is the destination matrix.
     */
    final void transpose(Matrix3 destination) {
        // Reads from this and writes to destination in swapped row and column order; the diagonal
        // is copied unchanged.
        destination.m00 = m00; destination.m01 = m10; destination.m02 = m20;
        destination.m10 = m01; destination.m11 = m11; destination.m12 = m21;
        destination.m20 = m02; destination.m21 = m12; destination.m22 = m22;
    }

    /**
     * Multiplies two matrices together.
     *
     * @param matLeft is the left matrix.
     * @param matRight is the right matrix.
     * @param matDest is the destination matrix.
     */
    static void multiply(Matrix3 matLeft, Matrix3 matRight, Matrix3 matDest) {
        // Entries are summed into a cleared matDest, so matDest must not be the same object as
        // matLeft or matRight, or their entries would be zeroed before being read.
        matDest.clear();

        // Each entry is row i of matLeft dotted with column j of matRight, and each product of two
        // 14-bit values is shifted right 14 so that 16384 still means 1.0.
        matDest.m00 += matLeft.m00 * matRight.m00 >> 14;
        matDest.m00 += matLeft.m01 * matRight.m10 >> 14;
        matDest.m00 += matLeft.m02 * matRight.m20 >> 14;
        matDest.m01 += matLeft.m00 * matRight.m01 >> 14;
        matDest.m01 += matLeft.m01 * matRight.m11 >> 14;
        matDest.m01 += matLeft.m02 * matRight.m21 >> 14;
        matDest.m02 += matLeft.m00 * matRight.m02 >> 14;
        matDest.m02 += matLeft.m01 * matRight.m12 >> 14;
        matDest.m02 += matLeft.m02 * matRight.m22 >> 14;

        matDest.m10 += matLeft.m10 * matRight.m00 >> 14;
        matDest.m10 += matLeft.m11 * matRight.m10 >> 14;
        matDest.m10 += matLeft.m12 * matRight.m20 >> 14;
        matDest.m11 += matLeft.m10 * matRight.m01 >> 14;
        matDest.m11 += matLeft.m11 * matRight.m11 >> 14;
        matDest.m11 += matLeft.m12 * matRight.m21 >> 14;
        matDest.m12 += matLeft.m10 * matRight.m02 >> 14;
        matDest.m12 += matLeft.m11 * matRight.m12 >> 14;
        matDest.m12 += matLeft.m12 * matRight.m22 >> 14;

        matDest.m20 += matLeft.m20 * matRight.m00 >> 14;
        matDest.m20 += matLeft.m21 * matRight.m10 >> 14;
        matDest.m20 += matLeft.m22 * matRight.m20 >> 14;
        matDest.m21 += matLeft.m20 * matRight.m01 >> 14;
        matDest.m21 += matLeft.m21 * matRight.m11 >> 14;
        matDest.m21 += matLeft.m22 * matRight.m21 >> 14;
        matDest.m22 += matLeft.m20 * matRight.m02 >> 14;
        matDest.m22 += matLeft.m21 * matRight.m12 >> 14;
        matDest.m22 += matLeft.m22 * matRight.m22 >> 14;
    }

    /**
     * Transforms a vector with a matrix.
     *
     * @param matrix is the matrix to transform with.
     * @param sourceVector is the vector to transform.
     * @param destVector is the destination vector.
     */
    static void transformVector(Matrix3 matrix, Vec3 sourceVector, Vec3 destVector) {
        int nX = 0;
        int nY = 0;
        int nZ = 0;

        // Each product is shifted 7 before summing and the sum is shifted 7 more, 14 bits in
        // total, so the vector keeps its own scale; an identity matrix maps x = 100 to (16384 *
        // 100 >> 7) >> 7 = 100.
        nX += (matrix.m00 * sourceVector.x) >> 7;
        nX += (matrix.m01 * sourceVector.y) >> 7;
        nX += (matrix.m02 * sourceVector.z) >> 7;
        nX >>= 7;

        nY += (matrix.m10 * sourceVector.x) >> 7;
        nY += (matrix.m11 * sourceVector.y) >> 7;
        nY += (matrix.m12 * sourceVector.z) >> 7;
        nY >>= 7;

        nZ += (matrix.m20 * sourceVector.x) >> 7;
        nZ += (matrix.m21 * sourceVector.y) >> 7;
        nZ += (matrix.m22 * sourceVector.z) >> 7;
        nZ >>= 7;

        // Results are stored only after all three are computed, so destVector may be sourceVector.
        destVector.x = nX;
        destVector.y = nY;
        destVector.z = nZ;
    }

    /**
     * Transforms a row vector with a matrix.
     *
     * @param sourceVector is the vector to transform.
     * @param matrix is the matrix to transform with.
     * @param destVector is the destination vector.
     */
    static void transformRowVector(Vec3 sourceVector, Matrix3 matrix, Vec3 destVector) {
        int nX = 0;
        int nY = 0;
        int nZ = 0;

        // Takes the matrix's columns instead of its rows, multiplying the vector on the left,
        // which gives the same result as transformVector with the transposed matrix.
        nX += (matrix.m00 * sourceVector.x) >> 7;
        nX += (matrix.m10 * sourceVector.y) >> 7;
        nX += (matrix.m20 * sourceVector.z) >> 7;
        nX >>= 7;

        nY += (matrix.m01 * sourceVector.x) >> 7;
        nY += (matrix.m11 * sourceVector.y) >> 7;
        nY += (matrix.m21 * sourceVector.z) >> 7;
        nY >>= 7;

        nZ += (matrix.m02 * sourceVector.x) >> 7;
        nZ += (matrix.m12 * sourceVector.y) >> 7;
        nZ += (matrix.m22 * sourceVector.z) >> 7;
        nZ >>= 7;

        destVector.x = nX;
        destVector.y = nY;
        destVector.z = nZ;
    }

    /**
     * Entries are named by row then column, with 16384 standing for 1.0; a new matrix starts as
     * all zero.
     */
    int m00 = 0;
    int m01 = 0;
    int m02 = 0;
    int m10 = 0;
    int m11 = 0;
    int m12 = 0;
    int m20 = 0;
    int m21 = 0;
    int m22 = 0;

}
