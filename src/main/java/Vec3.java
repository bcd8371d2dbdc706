/**
 * Integer 3-vectors in 7-bit fixed point, where 128 means 1.0. dot, cross and scale shift each
 * product right by 7, and divide shifts the value left by 7 before dividing. isParallel,
 * tripleCross and collide share the static scratch vectors tmpA, tmpB and tmpC, so each such call
 * overwrites what the previous one left there. collide() builds on dot, cross and the scaling
 * helpers to find the closest points of two lines.
 */
final class Vec3 {

	private static boolean isParallel(Vec3 vec1, Vec3 vec2) {
		// The fixed-point cross product must be exactly zero, so a tiny cross that rounds to zero
		// also counts as parallel.
		cross(vec1, vec2, tmpA);
		if (tmpA.x == 0 && tmpA.y == 0 && tmpA.z == 0) {
			return true;
		} else {
			return false;
		}
	}

	// True only when neither value lies strictly between -32768 and 32768.
	private static boolean fitsShort(int i, int j) {
		if (i < 32768 && i > -32768 || j < 32768 && j > -32768) {
			return false;
		}
		return true;
	}

	// Closest points of the lines (vec1 + t * vec2) and (vec3 + s * vec4), in 7-bit fixed point.
	static int collide(Vec3 vec1, Vec3 vec2, Vec3 vec3, Vec3 vec4, Vec3[] results) {
		// Returns 0 when the directions are parallel or the denominator is zero; otherwise it
		// returns 1 with the two points in results[0] and results[1]. With w = vec1 - vec3, a =
		// vec2·vec2, c = vec4·vec4, b = vec2·vec4, d = vec2·w and e = -vec4·w, denom is b² - ac.
		// The two parameters are (dc + eb) / denom and (db + ea) / denom. Large factors are
		// shifted before multiplying.
		Vec3 vec5 = tmpB;
		int t1 = 0;
		int t2 = 0;
		if (isParallel(vec2, vec4)) {
			return 0;
		}
		subtractTo(vec1, vec3, vec5);
		int sqLen1 = dot(vec2, vec2);
		int sqLen2 = dot(vec4, vec4);
		int dot12 = dot(vec2, vec4);
		int dot1w = dot(vec2, vec5);
		vec4.copyNegatedTo(tmpC);
		int dot2w = dot(tmpC, vec5);
		int denom = 0;
		if (abs(dot12) >= 32768) {
			denom += (dot12 >> 7) * dot12;
		} else {
			denom += (dot12 * dot12) >> 7;
		}
		if (fitsShort(sqLen1, sqLen2)) {
			denom -= (sqLen1 >> 7) * sqLen2;
		} else {
			denom -= (sqLen1 * sqLen2) >> 7;
		}
		if (denom == 0) {
			return 0;
		}
		if (fitsShort(dot1w, sqLen2)) {
			t1 += (dot1w >> 7) * sqLen2;
		} else {
			t1 += (dot1w * sqLen2) >> 7;
		}
		if (fitsShort(dot2w, dot12)) {
			t1 += (dot2w >> 7) * dot12;
		} else {
			t1 += (dot2w * dot12) >> 7;
		}
		// scaleTo followed by divide yields vec2 * t1 / denom, because divide's left shift undoes
		// scaleTo's right shift.
		scaleTo(vec2, t1, results[0]);
		results[0].divide(denom);
		results[0].add(vec1);
		if (fitsShort(dot1w, dot12)) {
			t2 += (dot1w >> 7) * dot12;
		} else {
			t2 += (dot1w * dot12) >> 7;
		}
		if (fitsShort(dot2w, sqLen1)) {
			t2 += (dot2w >> 7) * sqLen1;
		} else {
			t2 += (dot2w * sqLen1) >> 7;
		}
		scaleTo(vec4, t2, results[1]);
		results[1].divide(denom);
		results[1].add(vec3);
		return 1;
	}

	private static int abs(int i) {
		if (i >= 0) {
			return i;
		} else {
			return -i;
		}
	}

	Vec3() {
		x = 0;
		y = 0;
		z = 0;
	}

	Vec3(int i, int j, int k) {
		x = i;
		y = j;
		z = k;
	}

	final int length() {
		unitTmp[0] = x;
		unitTmp[1] = y;
		unitTmp[2] = z;
		return TrigMath.vectorLength(unitTmp, 3);
	}

	final void normalize() {
		int i;
		i = length();
		// Replacing a zero length with 128 makes the divide leave the zero vector at zero instead
		// of dividing by zero.
		if (i == 0) {
			i = 128;
		}
		x = (x << 7) / i;
		y = (y << 7) / i;
		z = (z << 7) / i;
	}

	final void set(Vec3 vec3) {
		x = vec3.x;
		y = vec3.y;
		z = vec3.z;
	}

	// vec4 = (vec1 x vec2) x vec3
	static void tripleCross(Vec3 vec1, Vec3 vec2, Vec3 vec3, Vec3 vec4) {
		cross(vec1, vec2, tmpA);
		cross(tmpA, vec3, vec4);
	}

	final void negate() {
		x = -x;
		y = -y;
		z = -z;
	}

	final Vec3 add(Vec3 vec3) {
		x += vec3.x;
		y += vec3.y;
		z += vec3.z;
		return this;
	}

	/**
	 * The arithmetic shift rounds toward negative infinity: x = -1 scaled by 64 gives -64 >> 7 =
	 * -1.
	 */
	final Vec3 scale(int i) {
		x *= i;
		x >>= 7;
		y *= i;
		y >>= 7;
		z *= i;
		z >>= 7;
		return this;
	}

	/**
	 * i must be nonzero. A divisor of 128 leaves the vector unchanged.
	 */
	final Vec3 divide(int i) {
		x <<= 7;
		x /= i;
		y <<= 7;
		y /= i;
		z <<= 7;
		z /= i;
		return this;
	}

	static int dot(Vec3 vec1, Vec3 vec2) {
		int i = 0;
		i += (vec1.x * vec2.x) >> 7;
		i += (vec1.y * vec2.y) >> 7;
		i += (vec1.z * vec2.z) >> 7;
		return i;
	}

	final void copyNegatedTo(Vec3 vec3) {
		vec3.x = -x;
		vec3.y = -y;
		vec3.z = -z;
	}

	static void addTo(Vec3 vec1, Vec3 vec2, Vec3 vec3) {
		vec3.x = vec1.x + vec2.x;
		vec3.y = vec1.y + vec2.y;
		vec3.z = vec1.z + vec2.z;
	}

	static void subtractTo(Vec3 vec1, Vec3 vec2, Vec3 vec3) {
		vec3.x = vec1.x - vec2.x;
		vec3.y = vec1.y - vec2.y;
		vec3.z = vec1.z - vec2.z;
	}

	static void cross(Vec3 vec1, Vec3 vec2, Vec3 vec3) {
		int i = 0;
		int j = 0;
		int k = 0;
		i += (vec1.y * vec2.z) >> 7;
		i -= (vec1.z * vec2.y) >> 7;
		j += (-vec1.x * vec2.z) >> 7;
		j += (vec1.z * vec2.x) >> 7;
		k += (vec1.x * vec2.y) >> 7;
		k -= (vec1.y * vec2.x) >> 7;
		vec3.x = i;
		vec3.y = j;
		vec3.z = k;
	}

	static void scaleTo(Vec3 vec2, int i, Vec3 vec3) {
		int j = (vec2.x * i) >> 7;
		int k = (vec2.y * i) >> 7;
		int l = (vec2.z * i) >> 7;
		vec3.x = j;
		vec3.y = k;
		vec3.z = l;
	}

	static void divideTo(Vec3 vec2, int i, Vec3 vec3) {
		vec3.x = (vec2.x << 7) / i;
		vec3.y = (vec2.y << 7) / i;
		vec3.z = (vec2.z << 7) / i;
	}

	public int x;

	public int y;

	public int z;

	static int[] unitTmp = new int[3];

	static Vec3 tmpA = new Vec3();

	static Vec3 tmpB = new Vec3();

	static Vec3 tmpC = new Vec3();

}
