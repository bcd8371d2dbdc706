/**
 * Holds a 3x4 affine transform as 12 shorts in 14-bit fixed point, where 0x4000 is 1.0. Entries
 * 0-2, 3-5 and 6-8 are the images of the x, y and z axes, and 9-11 are the translation. The
 * constructor builds the identity.
 */
final class Matrix3x4 {

	final Point4 transform(Point4 vPoint) {
		Point4 vec1;
		vec1 = new Point4();
		// The shift applies before the translation is added, so entries 9-11 are in whole units.
		vec1.x = (vPoint.x * matrix[0] + vPoint.y * matrix[3]
				+ vPoint.z * matrix[6] >> 14)
				+ matrix[9];
		vec1.y = (vPoint.x * matrix[1] + vPoint.y * matrix[4] + vPoint.z
				* matrix[7] >> 14)
				+ matrix[10];
		vec1.z = (vPoint.x * matrix[2] + vPoint.y * matrix[5] + vPoint.z
				* matrix[8] >> 14)
				+ matrix[11];
		return vec1;
	}

	// Rotation about the z axis, entries in 14-bit fixed point.
	final void setRotation(int i) {
		short sin = (short) TrigMath.sinRaw(i);
		short cos = (short) TrigMath.cosRaw(i);
		matrix[0] = cos;
		matrix[3] = (short) (-sin);
		matrix[6] = 0;
		matrix[1] = sin;
		matrix[4] = cos;
		matrix[7] = 0;
		matrix[2] = 0;
		matrix[5] = 0;
		matrix[8] = 0x4000;
		matrix[9] = 0;
		matrix[10] = 0;
		matrix[11] = 0;
	}

	Matrix3x4() {
		matrix[0] = 0x4000;
		matrix[3] = 0;
		matrix[6] = 0;
		matrix[9] = 0;
		matrix[1] = 0;
		matrix[4] = 0x4000;
		matrix[7] = 0;
		matrix[10] = 0;
		matrix[2] = 0;
		matrix[5] = 0;
		matrix[8] = 0x4000;
		matrix[11] = 0;
	}

	public short[] matrix;

	{
		this.matrix = new short[12];
	}
}
