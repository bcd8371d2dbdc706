/**
 * Holds three-element position and velocity arrays and a state byte, and shifts the inherited pos
 * and rot values according to three flags. resetState allocates the arrays lazily, zeroes
 * velocities and sets state to 61. setup decides its step from the flags and state, and restore
 * only resets pos.z.
 */
final class MotionController extends Base {
	int[]  positions;
	int[]  velocities;
	byte   state;

	public MotionController() {
		super(0);
		resetState();
	}

	final void resetState() {
		// Allocation happens only when null, so repeated resets reuse the same arrays.
		if (this.positions == null) {
			this.positions = new int[3];
		}
		if (this.velocities == null) {
			this.velocities = new int[3];
		}
		this.state = 61;
		for (byte b = 0; b < 3; b++)
			this.velocities[b] = 0;
		pos.x = 0;
		pos.y = 0;
		pos.z = 15;
	}

	final void reset() {
		for (byte b = 0; b < 3; b++)
			this.velocities[b] = 0;
		rot.x = 0;
		rot.y = 0;
		rot.z = 0;
	}

	final void setup(boolean boost, boolean rise,
			boolean sink) {
		// Sink takes priority over boost and rise.
		if (sink) {
			if (this.state == 21) {
				pos.x += 0;
				pos.y += 0;
				pos.z -= 4;
			}
		} else if (boost) {
			rot.x = 0;
			rot.y = 512;
			// rot.z snaps to 1024 when its magnitude is strictly between 512 and 1536, otherwise
			// to 0; for example, -700 becomes 1024.
			rot.z = ((Math
					.abs(rot.z) > 512) && (Math
					.abs(rot.z) < 1536)) ? 1024 : 0;
			if (this.state != 61) {
				pos.x += 0;
				pos.y += 3;
				// Once pos.y exceeds 2117, pos.z drops by 3 per call; until then it is held at 7.
				if (pos.y > 2117) {
					pos.z -= 3;
				} else {
					pos.z = 7;
				}
			}
		} else {
			if ((rise) && (this.state == 21)) {
				pos.x += 0;
				pos.y += 0;
				pos.z += 4;
			} else if ((this.state != 61) && (this.state != 21)) {
				rot.x = 0;
				rot.y = 512;
				rot.z = ((Math
						.abs(rot.z) > 512) && (Math
						.abs(rot.z) < 1536)) ? 1024 : 0;
				pos.x += 0;
				pos.y += 2;
				if (pos.y > 2117) {
					pos.z -= 3;
				} else {
					pos.z = 7;
				}
			}
		}
	}

	final void restore() {
		pos.z = 15;
	}
}
