/*
 * Moves a position forward in y with sideways drift and aims a rig at it. steer() sets per-step
 * drift increments, launch() sets speeds from two points, and advance() applies one step, keeping
 * x as a heading in hundredths. roll() turns that motion into angles for rot. update() moves from
 * state 1 into recovery state 2 near the x edges, or into state 0 once out of bounds.
 * followCursor() places the rig from a screen point or from an animated node.
 */
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

public final class CameraRig extends Base {

	public CameraRig() {
		super(0);
		angles = new int[3];
		weight = 14;
		reset();
	}

	/**
	 * Turn 5 gives sign 1, magnitude 5 and dir -1, so both increments start at -1 * 4 / 2 = -2.
	 * trackDrift[trackLength / 10] is then added toward the side of pos.x, or with its side
	 * alternating by frame parity when pos.x is 0.
	 */
	public final void steer(int turn) {
		int trackIndex = trackLength / 10;
		sign = turn > 0 ? 1 : 0;
		magnitude = turn > 0 ? turn : -turn;
		if (turn != 0) {
			turnType = 3;
		} else {
			turnType = 0;
		}
		driftStep = 0;
		driftLimit = 0;
		switch (turnType) {
		default:
			break;

		case 3:
			int dir = sign == 0 ? 1 : -1;
			driftStep = dir * (magnitude - 1) / 2;
			driftLimit = dir * (magnitude - 1) / 2;
			// falls through to add the track-dependent drift

		case 0:
			if (pos.x > -1 && pos.x < 1) {
				int side = frame % 2 == 0 ? 1 : -1;
				driftStep += side * LookupTables.trackDrift[trackIndex];
				driftLimit += side * LookupTables.trackDrift[trackIndex];
			} else {
				int side = pos.x <= 0 ? -1 : 1;
				driftStep += side * LookupTables.trackDrift[trackIndex];
				driftLimit += side * LookupTables.trackDrift[trackIndex];
			}
			break;
		}
		drift += driftLimit << 1;
	}

	/**
	 * True only in state 1 with pos.x past ±58 and the position not yet out of bounds.
	 */
	private boolean needsRecover() {
		if (state == 1 && (pos.x < -58 || pos.x > 58) && !isOutOfBounds()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * x snaps outward to ±72 on the side it left, and advance() keeps x fixed while in state 2.
	 */
	private void startRecovery() {
		state = 2;
		drift = 0;
		pos.z = 4;
		if (pos.x < -58) {
			pos.x = -72;
		} else {
			pos.x = 72;
		}
	}

	/**
	 * y outside -500..2117, or both speeds at zero, counts as out of bounds, except in state 0.
	 */
	private boolean isOutOfBounds() {
		if (state == 0) {
			return false;
		}
		if (pos.y < -500 || pos.y > 2117) {
			return true;
		}
		if (drift == 0 && slide == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void reset() {
		mode = 1;
		angles[0] = 0;
		angles[1] = 0;
		angles[2] = 0;
		drift = 0;
		slide = 0;
		slideBoost = 0;
		driftStep = 0;
		driftLimit = 0;
		state = 0;
		turnType = 0;
		sign = 0;
		magnitude = 0;
		pos.x = 0;
		pos.z = 12;
		rot.x = 0;
		rot.y = 0;
		rot.z = 512;
		cameraClamped = false;
	}

	/**
	 * Pitch only accumulates from y 500 on. Java % keeps the sign, so each angle stays within
	 * -2047..2047. rot.z is zero unless state is 1.
	 */
	public final void roll(int i) {
		if (pos.y < 500) {
			angles[1] += 0;
			angles[1] %= 2048;
			angles[2] += 2 * (drift / 100 + magnitude * i);
			angles[2] %= 2048;
			rot.x = 0;
		} else {
			angles[0] += 5 * slide;
			angles[0] %= 2048;
			angles[1] += 0;
			angles[1] %= 2048;
			angles[2] += 2 * (drift / 100 + magnitude * i);
			angles[2] %= 2048;
			rot.x = -angles[0];
		}
		rot.y = angles[1];
		rot.z = angles[2];
		rot.z *= sign != 0 ? 1 : -1;
		if (state != 1) {
			rot.z = 0;
		}
	}

	/**
	 * i must be nonzero. drift is the x speed in hundredths per step, and a slide of 10 gives a
	 * slideBoost of 7.
	 */
	public final void launch(Point4 vec1, Point4 vec2, int i) {
		drift = ((vec1.x - vec2.x) * 100) / i;
		slide = (vec1.y - vec2.y) / i;
		slideBoost = (slide * 70) / 100;
		started = true;
		rot.z = 0;
	}

	/**
	 * In state 2 with turnType 3 and y between 500 and 1000, the net y step is slideBoost instead
	 * of slide, e.g. 7 instead of 10.
	 */
	public final void advance() {
		if (started && 2 != turnType) {
			started = false;
			heading = pos.x * 100;
		}
		pos.y += slide;
		if (2 != state) {
			drift += driftStep;
		}
		if (pos.y >= 500 && turnType == 3) {
			if (pos.y > 1000) {
				drift += driftLimit;
			} else if (2 == state) {
				pos.y += slideBoost - slide;
			}
		}
		if (2 != state) {
			heading += drift;
			pos.x = heading / 100;
		}
	}

	public final void update() {
		if (needsRecover()) {
			startRecovery();
		}
		if (isOutOfBounds()) {
			state = 0;
		}
	}

	/**
	 * With screen width 240 and point x 141, x becomes (141 - 91) * 2 / 5 = 20. Once z drops below
	 * 12 it is held at 12 with x shifted by -20, until z rises above 12 again.
	 */
	public final void followCursor(Point4 point, boolean fromScreen) {
		Point4 vec1 = new Point4();
		if (fromScreen) {
			vec1.x = ((point.x - (LookupTables.screenWidth / 2 - 29)) * 2) / 5;
			vec1.y = -120;
			vec1.z = 90 - point.y / 2;
		} else {
			BoardScene skeletal = BoardScene.instance;
			Transform transform = new Transform();
			float[] matrix = new float[16];
			byte player = BowlingGame.currentPlayer();
			int time = BoardScene.toOffset(GameCanvas.session.match.profiles[player].frame);
			((Object3D) skeletal.characterNodes[player]).animate(time);
			if (skeletal.hideNodes[player].getTransformTo(skeletal.world,
					transform)) {
				transform.get(matrix);
				vec1.x = (short) (int) matrix[3];
				vec1.y = (short) (int) matrix[7];
				vec1.z = (short) (int) matrix[11];
			} else {
				vec1.x = 0;
				vec1.y = 0;
				vec1.z = -5000;
			}
			if (vec1.z < 12 || cameraClamped) {
				if (vec1.z > 12) {
					cameraClamped = false;
				} else {
					cameraClamped = true;
					vec1.z = 12;
					vec1.x -= 20;
				}
			}
		}
		setPosition(vec1);
	}

	public byte state;

	public int mode;

	public int power;

	public int[] angles;

	public int weight;

	public int trackLength;

	public int drift;

	public int slide;

	public int slideBoost;

	public int driftStep;

	public int driftLimit;

	public int turnType;

	public int sign;

	public int magnitude;

	public int frame;

	private int heading;

	private boolean started;

	public boolean cameraClamped;
}
