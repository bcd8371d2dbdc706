final class MotionController extends Base {
	int[]  positions;
	int[]  velocities;
	byte   state;

	public MotionController() {
		super(0);
		resetState();
	}

	final void resetState() {
		if (this.positions == null) {
			this.positions = new int[3];
		}
		if (this.velocities == null) {
			this.velocities = new int[3];
		}
		this.state = 61;
		for (byte b = 0; b < 3; b++)
			this.velocities[b] = 0;
		pos.a = 0;
		pos.b = 0;
		pos.c = 15;
	}

	final void clearVelocities() {
		for (byte b = 0; b < 3; b++)
			this.velocities[b] = 0;
		scale.a = 0;
		scale.b = 0;
		scale.c = 0;
	}

	final void applyInput(boolean boost, boolean rise,
			boolean sink) {
		if (sink) {
			if (this.state == 21) {
				pos.a += 0;
				pos.b += 0;
				pos.c -= 4;
			}
		} else if (boost) {
			scale.a = 0;
			scale.b = 512;
			scale.c = ((Math
					.abs(scale.c) > 512) && (Math
					.abs(scale.c) < 1536)) ? 1024 : 0;
			if (this.state != 61) {
				pos.a += 0;
				pos.b += 3;
				if (pos.b > 2117) {
					pos.c -= 3;
				} else {
					pos.c = 7;
				}
			}
		} else {
			if ((rise) && (this.state == 21)) {
				pos.a += 0;
				pos.b += 0;
				pos.c += 4;
			} else if ((this.state != 61) && (this.state != 21)) {
				scale.a = 0;
				scale.b = 512;
				scale.c = ((Math
						.abs(scale.c) > 512) && (Math
						.abs(scale.c) < 1536)) ? 1024 : 0;
				pos.a += 0;
				pos.b += 2;
				if (pos.b > 2117) {
					pos.c -= 3;
				} else {
					pos.c = 7;
				}
			}
		}
	}

	final void resetHeight() {
		pos.c = 15;
	}
}
