/*
 * Drives the game's scripted camera from keyframe sections read from /res/camera.cam, and also
 * moves the M3G scene camera freely. load fills keyframes once. After that, play, focus, lookAt or
 * finish pick a section through setSection, and update is called each frame to interpolate the
 * current key between its start and end values into cameraPos, lookAt and cameraAngle. Keys
 * advance either by elapsed ticks (type 0) or by how far the ball has moved in y (type 1).
 * advanceKey chains some sections into random follow-ups before setting finished, and stepForward,
 * rewind and releaseLimit move between keys for replay through advancing and holdTime.
 */
import java.io.DataInputStream;

import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

final class CameraController {
	private GameScreen       screen;
	/**
	 * Loaded sections indexed as [section][key]; setSection, focus, lookAt and finish write into
	 * these keys, so the changes persist for later plays.
	 */
	private AnimationData[][] keyframes;
	/**
	 * Stays null until the first setSection; finished starting true keeps update from reading it
	 * before then.
	 */
	private AnimationData     currentKey;
	public Point4            cameraPos;
	public Point4            lookAt;
	/**
	 * Orientation vector computed by update from the key's two interpolated angles.
	 */
	public Point4            cameraAngle;

	/**
	 * Replay switch: when set, type-0 keys in state 2 follow an external time, type-1 keys start
	 * from screen.recordedStartY(), and key changes record holdTime.
	 */
	boolean                   enabled;

	private int               sectionCount;
	private int[]             sectionLengths;
	int                       sectionIndex;
	/**
	 * Position within sectionLengths[sectionIndex]; every forward step checks that a next key
	 * exists before moving.
	 */
	private int               keyIndex;

	/**
	 * Ticks elapsed in the current type-0 key; in replay state 2 it is derived from the time given
	 * to play or update.
	 */
	private int               keyTime;
	/**
	 * View mode 0..7 from setView; in replay, play uses it to pick a block of four sections.
	 */
	private int               mode;
	/**
	 * Last state given to play, or 71 or 76 from focus, lookAt and finish; advanceKey chooses
	 * follow-up chains from it.
	 */
	private int               stateCode;

	public Matrix3x4          cameraState;
	/**
	 * Chain steps for states 2, 6/7 and 11: 1 after play, 2 after the first chained section, 3
	 * after the second, and 0 once the chain ends.
	 */
	private int               phaseA;
	private int               phaseB;
	private int               phaseC;
	private boolean           isTransitioning;
	/**
	 * Set when a key change happens in replay; holdTime then keeps the toY of the key being left.
	 * releaseLimit clears it.
	 */
	boolean                   advancing;
	int                       holdTime;
	private Point4            focusPos;

	/**
	 * True when no section is playing; update does nothing while it is set.
	 */
	public boolean            finished;

	/**
	 * Default translation and rotation amounts for setFree's positive directions.
	 */
	private static float      moveStep;
	private static float      rotateStep;
	/**
	 * Scratch buffer for Transform.get in setFree, shared by all instances.
	 */
	private static float[]    tmpMatrix;
	private static float[]    initialMatrix;

	/**
	 * Starts finished and with no keyframes, so load and then a section call must come before
	 * update moves anything; cameraPos and lookAt get fixed starting points.
	 */
	CameraController(GameScreen screen) {
		this.cameraAngle = new Point4();
		this.cameraState = new Matrix3x4();
		new Matrix3x4();
		new Matrix3x4();
		new Matrix3x4();
		this.focusPos = new Point4();
		this.screen = screen;
		this.keyframes = null;
		this.currentKey = null;
		this.sectionCount = 0;
		this.sectionIndex = 0;
		this.keyIndex = 0;
		this.keyTime = 0;
		this.sectionLengths = null;
		this.finished = true;
		this.mode = 0;
		this.stateCode = 0;
		this.cameraPos = new Point4(0, -370, 200, 0);
		this.lookAt = new Point4(0, 100, 0, 0);
		this.isTransitioning = false;
	}

	/**
	 * Layout: the section count, then for each section its key count, and for each key 24
	 * little-endian ints: type, ticks, positionSource, positionMode, targetSource, directionMode,
	 * fromY, toY, then 3+3+2 start values and 3+3+2 end values. A short file ends in an exception
	 * from readByte.
	 */
	final boolean load() throws Exception {
		String str = "/res/camera.cam";
		DataInputStream stream = new DataInputStream(
				str.getClass().getResourceAsStream(str));
		this.sectionCount = readInt(stream);
		this.sectionLengths = new int[this.sectionCount];
		this.keyframes = new AnimationData[this.sectionCount][];
		for (int i = 0; i < this.sectionCount; i++) {
			this.sectionLengths[i] = readInt(stream);
			this.keyframes[i] = new AnimationData[this.sectionLengths[i]];
			for (int j = 0; j < this.sectionLengths[i]; j++) {
				AnimationData key = new AnimationData();
				key.type = readInt(stream);
				key.ticks = readInt(stream);
				key.positionSource = readInt(stream);
				key.positionMode = readInt(stream);
				key.targetSource = readInt(stream);
				key.directionMode = readInt(stream);
				key.fromY = readInt(stream);
				key.toY = readInt(stream);
				for (int k = 0; k < 3; k++) {
					key.startPosition[k] = readInt(stream);
				}
				for (int k = 0; k < 3; k++) {
					key.startTarget[k] = readInt(stream);
				}
				for (int k = 0; k < 2; k++) {
					key.startAngles[k] = readInt(stream);
				}
				for (int k = 0; k < 3; k++) {
					key.endPosition[k] = readInt(stream);
				}
				for (int k = 0; k < 3; k++) {
					key.endTarget[k] = readInt(stream);
				}
				for (int k = 0; k < 2; k++) {
					key.endAngles[k] = readInt(stream);
				}
				this.keyframes[i][j] = key;
			}
		}
		stream.close();
		return true;
	}

	// reads a little-endian 32-bit integer
	private static int readInt(DataInputStream stream)
			throws Exception {
		int i = 0;
		int j = 0;
		int k = 0;
		int m = 0;

		// Bytes arrive lowest first, so 01 02 00 00 gives 0x0201 = 513; the & 0xFF stops sign
		// extension of bytes above 0x7F.
		j = stream.readByte() & 0xFF;
		k = stream.readByte() & 0xFF;
		m = stream.readByte() & 0xFF;
		i = stream.readByte() & 0xFF;

		return j | k << 8 | m << 16 | i << 24;
	}

	/**
	 * Rejects modes outside 0..7 with false. Only modes 0 and 1 mark a transition, and only in
	 * replay; mode 0 also puts the scene camera back to initialMatrix.
	 */
	final boolean setView(int newMode) {
		if ((newMode < 0) || (newMode >= 8)) {
			return false;
		}
		this.mode = newMode;
		if (this.enabled) {
			this.isTransitioning = ((newMode == 0) || (newMode == 1));
		} else {
			this.isTransitioning = false;
		}
		if (newMode == 0) {
			resetTransform();
		}
		return true;
	}

	/**
	 * Reports the transition flag from setView, but only while replay is on.
	 */
	final boolean isTracking() {
		if (this.enabled) {
			return this.isTransitioning;
		}
		return false;
	}

	/**
	 * Starts a section at key 0 and clears finished; an out-of-range section returns false and
	 * leaves the current key unchanged. In replay state 2, keyTime is kept from play, and if it
	 * already covers key 0 the section moves on to key 1.
	 */
	private boolean setSection(int section) {
		if ((section < 0) || (section >= this.sectionCount)) {
			return false;
		}
		this.sectionIndex = section;
		this.keyIndex = 0;
		if ((!this.enabled) || (this.stateCode != 2)) {
			this.keyTime = 0;
		}
		this.finished = false;
		this.currentKey = this.keyframes[this.sectionIndex][this.keyIndex];
		if ((this.enabled) && (this.stateCode == 2)
				&& (this.currentKey.type == 0)
				&& (this.keyTime >= this.currentKey.ticks)
				&& (this.keyIndex < this.sectionLengths[this.sectionIndex] - 1)) {
			this.keyIndex += 1;
			this.currentKey = this.keyframes[this.sectionIndex][this.keyIndex];
		}
		// A type-1 key with fromY -1 takes the ball's current y as its start; the value is written
		// into the stored key, so later plays reuse it instead of capturing again.
		if ((this.currentKey.type == 1) && (-1 == this.currentKey.fromY)) {
			this.currentKey.fromY = this.screen.ball.pos.y;
		}
		return true;
	}

	/**
	 * Steps one key back and clears advancing; at key 0 it does nothing.
	 */
	final void releaseLimit() {
		if (this.keyIndex <= 0) {
			return;
		}
		this.keyIndex -= 1;
		this.currentKey = this.keyframes[this.sectionIndex][this.keyIndex];
		if ((this.currentKey.type == 1) && (-1 == this.currentKey.fromY)) {
			this.currentKey.fromY = this.screen.ball.pos.y;
		}
		this.advancing = false;
	}

	// On a backward replay step: arms the limit of the key behind the current one.
	final void rewind() {
		// Acts only in replay and past key 0; keyIndex itself is not changed here.
		if (this.enabled && this.keyIndex > 0) {
			this.advancing = true;
			this.holdTime = this.keyframes[this.sectionIndex][this.keyIndex - 1].toY;
		}
	}

	/**
	 * Advances one key only when a next key exists and the ball has reached the current key's toY;
	 * for example, toY 600 with the ball at y 580 leaves the key as it is.
	 */
	final void stepForward() {
		if (this.keyIndex >= this.sectionLengths[this.sectionIndex] - 1) {
			return;
		}
		if (this.screen.ball.pos.y < this.currentKey.toY) {
			return;
		}
		this.advancing = true;
		this.holdTime = this.currentKey.toY;
		this.keyIndex += 1;
		this.currentKey = this.keyframes[this.sectionIndex][this.keyIndex];
		if ((this.currentKey.type == 1) && (-1 == this.currentKey.fromY)) {
			this.currentKey.fromY = this.screen.ball.pos.y;
		}
	}

	/**
	 * At the last key, chained states start a follow-up section and return; otherwise the section
	 * ends with finished set and both indexes reset to 0. Before the last key it moves on one key
	 * with keyTime back at 0.
	 */
	private void advanceKey() {
		if (this.keyIndex >= this.sectionLengths[this.sectionIndex] - 1) {
			if ((!this.enabled) && (this.stateCode == 2)) {
				switch (this.phaseA) {
				case 1:
					if (this.sectionIndex < 36) {
						setSection(39 + TrigMath.randomBelow(9));
					} else if (this.sectionIndex < 38) {
						setSection(39 + TrigMath.randomBelow(7));
					} else if (this.sectionIndex == 38) {
						// Picks below 4 give section 39 + pick, and pick 4 gives 39 + 0 + 4 + 4 =
						// 47; sections above 38 start nothing here but still move on to phase 2.
						int pick = TrigMath.randomBelow(5);
						if (pick < 4) {
							setSection(39 + pick);
						} else {
							setSection(39 + (pick - 4) + 4 + 4);
						}
					}
					this.phaseA = 2;
					return;
				case 2:
					setSection(49 + TrigMath.randomBelow(3));
					this.phaseA = 3;
					return;
				}
				// No chain step matched, so the chain is over; the phase resets and the section
				// finishes below.
				this.phaseA = 0;
			} else if ((this.stateCode == 6) || (this.stateCode == 7)) {
				switch (this.phaseB) {
				case 1:
					if (this.sectionIndex < 36) {
						setSection(39 + TrigMath.randomBelow(9));
					} else if (this.sectionIndex < 38) {
						setSection(39 + TrigMath.randomBelow(7));
					} else if (this.sectionIndex == 38) {
						int pick = TrigMath.randomBelow(5);
						if (pick < 4) {
							setSection(39 + pick);
						} else {
							setSection(39 + (pick - 4) + 4 + 4);
						}
					}
					this.phaseB = 2;
					return;
				case 2:
					// The second step of the 6/7 chain uses a fixed closing section for each
					// state.
					if (this.stateCode == 6) {
						setSection(68);
					} else {
						setSection(69);
					}
					this.phaseB = 3;
					return;
				}
				this.phaseB = 0;
			} else if (this.stateCode == 11) {
				switch (this.phaseC) {
				case 1:
					setSection(62 + TrigMath.randomBelow(3));
					this.phaseC = 2;
					return;
				case 2:
					setSection(66 + TrigMath.randomBelow(1));
					this.phaseC = 3;
					return;
				}
				this.phaseC = 0;
			}
			this.finished = true;
			this.sectionIndex = 0;
			this.keyIndex = 0;
			return;
		}
		// In replay, remember the toY of the key being left so callers can hold there.
		if (this.enabled) {
			this.advancing = true;
			this.holdTime = this.currentKey.toY;
		}
		this.keyIndex += 1;
		this.currentKey = this.keyframes[this.sectionIndex][this.keyIndex];
		if ((this.currentKey.type == 1) && (-1 == this.currentKey.fromY)) {
			this.currentKey.fromY = this.screen.ball.pos.y;
		}
		this.keyTime = 0;
	}

	/**
	 * Each frame it picks an interpolation range i..j and a current point k for the key type. It
	 * then builds the camera position, look target and angle from the key's start and end values,
	 * and advances the key once its range is used up. Type 3 keys hold the camera still.
	 */
	final void update(int time) {
		if (this.finished) {
			return;
		}
		if (this.currentKey.type == 3) {
			return;
		}
		int i = 0;
		int j = 0;
		int k = 0;
		switch (this.currentKey.type) {
		case 0:
			// Replay sync: keyTime comes from time, reduced by the previous key's ticks. Example:
			// at key 0 with ticks 30, time 45 gives keyTime 15 and key 1; back at key 1, time 20
			// is below 30, so it returns to key 0 with keyTime 20.
			if ((this.enabled) && (this.stateCode == 2)) {
				this.keyTime = time;
				if (this.keyIndex > 0) {
					AnimationData previousKey = this.keyframes[this.sectionIndex][(this.keyIndex - 1)];
					if (this.keyTime >= previousKey.ticks) {
						this.keyTime -= previousKey.ticks;
					} else {
						this.keyIndex -= 1;
						this.currentKey = this.keyframes[this.sectionIndex][this.keyIndex];
					}
				} else if ((this.keyTime >= this.currentKey.ticks)
						&& (this.keyIndex < this.sectionLengths[this.sectionIndex] - 1)) {
					this.keyTime -= this.currentKey.ticks;
					this.keyIndex += 1;
					this.currentKey = this.keyframes[this.sectionIndex][this.keyIndex];
				}
			}
			i = 0;
			// The range 0..ticks-1 makes the last tick land on the end value; ticks of 1 would
			// give 0 and a zero divisor in lerp, so it is raised to 1.
			j = this.currentKey.ticks - 1;
			if (j == 0) {
				j++;
			}
			k = this.keyTime;
			break;
		case 1:
			if (this.enabled) {
				i = this.screen.recordedStartY();
			} else {
				i = this.currentKey.fromY;
			}
			// toY -1 means no fixed end, so 2000 is used as the end y.
			if (this.currentKey.toY == -1) {
				j = 2000;
			} else {
				j = this.currentKey.toY;
			}
			k = this.screen.ball.pos.y;
			// Clamp the ball's y into the range between i and j, whichever way it runs, so lerp
			// never goes past either end; for example, i 100, j 500 and the ball at 50 give k 100.
			if (j > i) {
				if (k < i) {
					k = i;
				}
				if (k > j) {
					k = j;
				}
			} else {
				if (k > i) {
					k = i;
				}
				if (k < j) {
					k = j;
				}
			}
			break;
		case 2:
		case 4:
			// A fixed 0-of-1 range makes every lerp return the start value.
			i = 0;
			j = 1;
			k = 0;
			break;
		default:
			return;
		}
		int[] position = new int[3];
		int[] target = new int[3];
		int[] polar = new int[3];
		int[] origin = new int[3];
		int[] offset = new int[3];
		int[] direction = new int[3];

		// camera position
		fetchPosition(this.currentKey.positionSource, origin);
		int m = 0;
		// Mode 0 adds the interpolated offset to the source point; mode 1 interpolates angles and
		// distance instead and converts them with polarToCartesian.
		if (this.currentKey.positionMode == 0) {
			for (m = 0; m < 3; m++) {
				position[m] = (origin[m] + lerp(this.currentKey.startPosition[m],
						this.currentKey.endPosition[m], i, j, k));
			}
		} else if (this.currentKey.positionMode == 1) {
			for (m = 0; m < 3; m++) {
				polar[m] = lerp(this.currentKey.startPosition[m],
						this.currentKey.endPosition[m], i, j, k);
			}
			polarToCartesian(polar, offset);
			for (m = 0; m < 3; m++) {
				position[m] = (origin[m] + offset[m]);
			}
		}

		// Source 3 uses the position just computed, not fetchPosition(3), which would return the
		// previous frame's cameraPos.
		if (this.currentKey.targetSource == 3) {
			target[0] = position[0];
			target[1] = position[1];
			target[2] = position[2];
		} else {
			fetchPosition(this.currentKey.targetSource, target);
		}

		// look direction relative to the camera position
		if (this.currentKey.directionMode == 0) {
			for (m = 0; m < 3; m++) {
				// Interpolates the vector from camera to target: each end is (target + its target
				// offset) minus (origin + its position offset).
				direction[m] = lerp(
						target[m] + this.currentKey.startTarget[m] - origin[m]
								- this.currentKey.startPosition[m], target[m]
								+ this.currentKey.endTarget[m] - origin[m]
								- this.currentKey.endPosition[m], i, j, k);
			}
		} else if (this.currentKey.directionMode == 1) {
			for (m = 0; m < 3; m++) {
				polar[m] = lerp(this.currentKey.startTarget[m],
						this.currentKey.endTarget[m], i, j, k);
			}
			polarToCartesian(polar, offset);
			for (m = 0; m < 3; m++) {
				// Kept relative to the camera, like mode 0, so the shared step below can add
				// cameraPos back.
				direction[m] = (target[m] + offset[m] - position[m]);
			}
		}

		int[] angles = new int[2];
		angles[0] = lerp(this.currentKey.startAngles[0], this.currentKey.endAngles[0],
				i, j, k);
		angles[1] = lerp(this.currentKey.startAngles[1], this.currentKey.endAngles[1],
				i, j, k);
		if ((this.currentKey.type == 2) || (this.currentKey.type == 4)) {
			// Types 2 and 4 place the camera from the start values only, ignoring both modes.
			this.cameraPos.x = (this.currentKey.startPosition[0] + origin[0]);
			this.cameraPos.y = (this.currentKey.startPosition[1] + origin[1]);
			this.cameraPos.z = (this.currentKey.startPosition[2] + origin[2]);
			this.lookAt.x = (target[0] + this.currentKey.startTarget[0]
					- origin[0] - this.currentKey.startPosition[0]);
			this.lookAt.y = (target[1] + this.currentKey.startTarget[1]
					- origin[1] - this.currentKey.startPosition[1]);
			this.lookAt.z = (target[2] + this.currentKey.startTarget[2]
					- origin[2] - this.currentKey.startPosition[2]);
		} else {
			this.cameraPos.x = position[0];
			this.cameraPos.y = position[1];
			this.cameraPos.z = position[2];
			this.lookAt.x = direction[0];
			this.lookAt.y = direction[1];
			this.lookAt.z = direction[2];
		}
		// lookAt becomes an absolute point by adding the camera position to the relative
		// direction.
		this.lookAt.x += this.cameraPos.x;
		this.lookAt.y += this.cameraPos.y;
		this.lookAt.z += this.cameraPos.z;
		// Gives the same result as polarToCartesian with polar[2] of 1024: z is sin(angles[1])/16,
		// and x and y split cos(angles[1])/16 by angles[0].
		this.cameraAngle.x = (TrigMath.cosRaw(angles[1]) / 16
				* TrigMath.sinRaw(angles[0]) / 1024 / 16);
		this.cameraAngle.y = (-TrigMath.cosRaw(angles[1]) / 16
				* TrigMath.cosRaw(angles[0]) / 1024 / 16);
		this.cameraAngle.z = (TrigMath.sinRaw(angles[1]) / 16);
		// Type 0 counts its own ticks except when replay drives keyTime; type 1 advances once k
		// reaches the end j.
		if (this.currentKey.type == 0) {
			if ((!this.enabled) || (this.stateCode != 2)) {
				this.keyTime += 1;
				if (this.keyTime >= this.currentKey.ticks) {
					advanceKey();
				}
			}
		} else if ((this.currentKey.type == 1) && (k >= j)) {
			advanceKey();
		}
	}

	/**
	 * Integer interpolation: from 10 to 50 over start 0 and end 4, at now 1, gives 10 + 40*1/4 =
	 * 20. Multiplying before dividing keeps precision; end must differ from start.
	 */
	private static int lerp(int from, int to, int start,
			int end, int now) {
		return from + (to - from) * (now - start)
				/ (end - start);
	}

	/**
	 * polar[0] turns around the z axis, polar[1] lifts out of the x-y plane and polar[2] is the
	 * distance; each raw sine or cosine factor is divided by 1024 and 16 after the multiplication.
	 */
	private static void polarToCartesian(int[] polar,
			int[] out) {
		out[2] = (polar[2] * TrigMath.sinRaw(polar[1])
				/ 1024 / 16);
		out[0] = (polar[2] * TrigMath.cosRaw(polar[1])
				/ 1024 / 16 * TrigMath.sinRaw(polar[0]) / 1024 / 16);
		out[1] = (-polar[2] * TrigMath.cosRaw(polar[1])
				/ 1024 / 16 * TrigMath.cosRaw(polar[0]) / 1024 / 16);
	}

	/**
	 * Source 0 is the ball, 1 the bowler (or Gauge.currentPosition() in section 94), 3 the last
	 * cameraPos, and 2 or any other value the zero point.
	 */
	private void fetchPosition(int source, int[] out) {
		switch (source) {
		case 0:
			out[0] = this.screen.ball.pos.x;
			out[1] = this.screen.ball.pos.y;
			out[2] = this.screen.ball.pos.z;
			break;
		case 1:
			if (this.sectionIndex == 94) {
				out[0] = Gauge.currentPosition().x;
				out[1] = Gauge.currentPosition().y;
				out[2] = Gauge.currentPosition().z;
			} else {
				out[0] = this.screen.bowler.pos.x;
				out[1] = this.screen.bowler.pos.y;
				out[2] = this.screen.bowler.pos.z;
			}
			break;
		case 2:
		default:
			for (int i = 0; i < 3; i++) {
				out[i] = 0;
			}
			break;
		case 3:
			out[0] = this.cameraPos.x;
			out[1] = this.cameraPos.y;
			out[2] = this.cameraPos.z;
		}
	}

	/**
	 * Selects the section for a game state 1..37 and ignores any other state. In replay state 2, a
	 * non-zero time is stored first so setSection keeps it.
	 */
	final void play(int state, int time) {
		if ((state < 1) || (state >= 38)) {
			return;
		}
		this.stateCode = state;
		if ((this.enabled) && (time != 0) && (this.stateCode == 2)) {
			this.keyTime = time;
		}
		switch (state) {
		case 5:
			int i = 0;
			setSection(43 + TrigMath.randomBelow(2));
			break;
		case 6:
		case 7:
			setSection(33 + TrigMath.randomBelow(5));
			this.phaseB = 1;
			break;
		case 8:
			setSection(57);
			break;
		case 9:
			setSection(58);
			break;
		case 10:
			setSection(59);
			break;
		case 11:
			setSection(60 + TrigMath.randomBelow(1));
			this.phaseC = 1;
			break;
		case 12:
			setSection(70);
			break;
		case 13:
			setSection(72);
			break;
		case 15:
			setSection(77);
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			// States 16..30 map one-to-one onto sections 78..92; for example, state 20 gives 82.
			setSection(78 + (state - 16));
			break;
		case 31:
			setSection(93);
			break;
		case 32:
			setSection(73);
			break;
		case 33:
			setSection(74);
			break;
		case 34:
			setSection(75);
			break;
		case 35:
			setSection(94);
			break;
		case 36:
			setSection(95);
			break;
		case 37:
			setSection(96);
			break;
		case 14:
		default:
			// In replay the section comes from the view mode's block of four (mode 2 and state 3
			// give section 11), and states other than 2 try stepForward at once. Outside replay,
			// state 2 starts a random section from 33 up with the phase A chain, and other states
			// use their own number as the section.
			if (this.enabled) {
				setSection(4 * this.mode + this.stateCode);
				this.advancing = false;
				if (this.stateCode != 2) {
					stepForward();
				}
			} else if (state == 2) {
				setSection(33 + TrigMath.randomBelow(5));
				this.phaseA = 1;
			} else {
				setSection(this.stateCode);
			}
			break;
		}
	}

	/**
	 * Reuses section 71's first key as a pan: the camera stays where it is, and the target ends at
	 * the destination's x and y with z 20. The values are written into the loaded key, so section
	 * 71 keeps them.
	 */
	final void focus(Point4 destination) {
		Point4 copy = new Point4();
		copy.x = destination.x;
		copy.y = destination.y;
		copy.z = destination.z;
		this.stateCode = 71;
		setSection(71);
		this.currentKey.startPosition[0] = this.cameraPos.x;
		this.currentKey.startPosition[1] = this.cameraPos.y;
		this.currentKey.startPosition[2] = this.cameraPos.z;
		this.currentKey.endPosition[0] = this.cameraPos.x;
		this.currentKey.endPosition[1] = this.cameraPos.y;
		this.currentKey.endPosition[2] = this.cameraPos.z;
		this.currentKey.endTarget[0] = copy.x;
		this.currentKey.endTarget[1] = copy.y;
		this.currentKey.endTarget[2] = 20;
	}

	/**
	 * Moves from the bowler-relative view in section 57's first key to a point 150 lower in y and
	 * 38 higher in z than focus, aimed 12 above it. focusPos is kept for finish.
	 */
	final void lookAt(Point4 focus) {
		this.focusPos.x = focus.x;
		this.focusPos.y = focus.y;
		this.focusPos.z = focus.z;
		this.stateCode = 76;
		setSection(76);
		AnimationData baseKey = this.keyframes[57][0];
		int[] spritePos = new int[3];
		fetchPosition(1, spritePos);
		this.currentKey.startPosition[0] = (baseKey.startPosition[0] + spritePos[0]);
		this.currentKey.startPosition[1] = (baseKey.startPosition[1] + spritePos[1]);
		this.currentKey.startPosition[2] = (baseKey.startPosition[2] + spritePos[2]);
		this.currentKey.startTarget[0] = baseKey.startTarget[0];
		this.currentKey.startTarget[1] = baseKey.startTarget[1];
		this.currentKey.startTarget[2] = baseKey.startTarget[2];
		this.currentKey.endPosition[0] = this.focusPos.x;
		this.currentKey.endPosition[1] = (this.focusPos.y - 150);
		this.currentKey.endPosition[2] = (this.focusPos.z + 38);
		this.currentKey.endTarget[0] = this.focusPos.x;
		this.currentKey.endTarget[1] = this.focusPos.y;
		this.currentKey.endTarget[2] = (this.focusPos.z + 12);
	}

	/**
	 * Plays section 76 as the reverse of lookAt, from the focus view back to the bowler view,
	 * using the focusPos that lookAt stored.
	 */
	final void finish() {
		this.stateCode = 76;
		setSection(76);
		this.currentKey.startPosition[0] = this.focusPos.x;
		this.currentKey.startPosition[1] =

				(this.focusPos.y - 150);
		this.currentKey.startPosition[2] = (this.focusPos.z + 38);
		this.currentKey.startTarget[0] = this.focusPos.x;
		this.currentKey.startTarget[1] = this.focusPos.y;
		this.currentKey.startTarget[2] = (this.focusPos.z + 12);
		AnimationData baseKey = this.keyframes[57][0];
		int[] spritePos = new int[3];
		fetchPosition(1, spritePos);
		this.currentKey.endPosition[0] = (baseKey.startPosition[0] + spritePos[0]);
		this.currentKey.endPosition[1] = (baseKey.startPosition[1] + spritePos[1]);
		this.currentKey.endPosition[2] = (baseKey.startPosition[2] + spritePos[2]);
		this.currentKey.endTarget[0] = baseKey.startTarget[0];
		this.currentKey.endTarget[1] = baseKey.startTarget[1];
		this.currentKey.endTarget[2] = baseKey.startTarget[2];
	}

	private static void resetTransform() {
		Transform transform = new Transform();
		transform.set(initialMatrix);
		((Transformable) BoardScene.instance.camera).setTransform(transform);
	}

	/**
	 * Moves the free camera by direction code 1..10; any other code leaves the transform as it is.
	 * Negative directions use -amount, positive ones use moveStep, and rotations use rotateStep
	 * degrees. Example: direction 3 with amount 20 moves x by -20.
	 */
	final void setFree(int amount, int direction) {
		Transformable camera = BoardScene.instance.camera;
		Transform current = new Transform();
		camera.getCompositeTransform(current);
		Transform moved = new Transform(current);
		float step = moveStep;
		float angle = rotateStep;
		// each negative direction falls through to the shared move
		switch (direction) {
		case 2:
			step = -amount;
		case 1:
			moved.postTranslate(0.0F, step, 0.0F);
			break;
		case 3:
			step = -amount;
		case 4:
			moved.postTranslate(step, 0.0F, 0.0F);
			break;
		case 5:
			step = -amount;
		case 6:
			moved.postTranslate(0.0F, 0.0F, step);
			break;
		case 8:
			angle = -angle;
		case 7:
			moved.postRotate(angle, 1.0F, 0.0F, 0.0F);
			break;
		case 9:
			angle = -angle;
		case 10:
			moved.postRotate(angle, 0.0F, 1.0F, 0.0F);
			break;
		default:
			break;
		}
		boolean inBounds = true;
		// Transform.get writes in row-major order, so elements 3, 7 and 11 are the translation.
		moved.get(tmpMatrix);
		float x = tmpMatrix[3];
		float y = tmpMatrix[7];
		float z = tmpMatrix[11];
		// keep the camera inside its allowed box
		if (!(x > -250.0F) || !(x < 250.0F) || !(y > -800.0F)
				|| !(y < 1600.0F) || !(z > 100.0F) || !(z < 400.0F)) {
			inBounds = false;
		}
		if (inBounds) {
			camera.setTransform(moved);
		}
	}

	/**
	 * True while the current key is type 3, which update also treats as a hold.
	 */
	final boolean isDone() {
		if (this.currentKey.type == 3) {
			return true;
		}
		return false;
	}

	static {
		int[][] bounds = { { -250, 250 }, { -800, 1600 }, { 100, 400 } };

		moveStep = 20.0F;
		rotateStep = 5.0F;
		tmpMatrix = new float[16];

		// A +90-degree turn about the x axis with the camera placed at z 150, in row-major order.
		initialMatrix = new float[] { 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F,
				0.0F, 0.0F, 1.0F, 0.0F, 150.0F, 0.0F, 0.0F, 0.0F, 1.0F };
	}
}
