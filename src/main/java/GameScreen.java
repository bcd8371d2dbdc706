/*
 * Runs one lane of a bowling match as a tick-driven state machine: stepState runs once per tick
 * and moves the state field through positioning, aiming, a power gauge, release, roll, result and
 * replay, while changeState applies each state's entry actions. CameraRig steers the ball until
 * the pin deck, then CarSimulator bodies drive ball and pins, and their fixed-point values are
 * copied back each tick. Roll frames are stored in snapshots for the replays. renderScene and
 * drawWorld feed the M3G nodes, and drawOverlay and drawLabels paint the 2D layer. Counters such
 * as stepCounter are shared across states, so startRound resets them for a throw.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

// Main gameplay screen: runs the per-frame state machine of a throw, reads key
// input, records and plays back replays and drives the M3G scene.
public final class GameScreen {

	/**
	 * Shared buffer of up to five char lines, refilled by drawHints and drawWheelOrFrame right
	 * before each drawCardLines call.
	 */
	public static char[][] textLines = new char[5][];
	/**
	 * Current state number; stepState's switch runs it every tick and changeState applies its
	 * entry action when it changes.
	 */
	public int state;
	public boolean menuOpen;
	public BowlingGame stage;
	public int cursorY;
	/**
	 * Profile of the player now throwing, set by selectBowler from stage.profiles; most code
	 * expects it to be the same object as objects[16].
	 */
	public Gauge bowler;
	public boolean altView;
	/**
	 * Index i is pin i everywhere in this class, matching bit i of every pin mask; the same
	 * objects also fill objects[0] to objects[9].
	 */
	public MotionController[] pinControllers;
	public BoardScene scene;
	public CameraRig ball = new CameraRig();
	public CarSimulator physics;
	/**
	 * Per-state tick counter that most state entries clear; during the roll readSwing and the
	 * camera code add to it as well, so its value there is not a plain tick count.
	 */
	public int stepCounter;
	public boolean closeupCam;
	/**
	 * Hook strength passed to ball.steer during the roll, clamped by clampSwing to the bowler's
	 * spin limit and logged in replayLog.
	 */
	public int scrollDir;
	/**
	 * Scene objects by slot: 0 to 9 the pins, 10 the ball, 13 and 14 the deck markers drawn as the
	 * fence and pinposer meshes, 16 the bowler, 21 the obstacle, 23 the second profile in state
	 * 25, 24 the replay fade counter and 25 the aim effect.
	 */
	public Base[] objects = new Base[26];
	public CameraController controller;
	public int targetPin;
	public int targetSide;
	public int targetTilt;
	public int messageTick;
	public boolean playerWon;
	/**
	 * Count of hook key ticks; readSwing lets it grow only away from 0, in the sign it first took.
	 */
	public int swing;
	public int menuIndex;
	public boolean swingInverted;
	public boolean swingLocked;
	/**
	 * 0 while the obstacle idles and is hit-tested, 1 or -1 while its knock animation runs.
	 */
	public int obstacleDir;
	public int messageTimer;
	public boolean twoPlayer;
	/**
	 * Sidestep direction: 0 none, 1 with stepSide(true) and the cursor moving to lower x, 2 the
	 * opposite.
	 */
	public int sideDir;
	/**
	 * Obstacle intro progress: menuIndex while the sweep runs, 6 once a key may dismiss it, 5 once
	 * finished.
	 */
	public int phase;
	public Point4 origin;
	public Point4 aimCursor;
	/**
	 * Pairs of key mask and camera move id, filled by enterResult and read by handleHold.
	 */
	public int[][] moveTable = new int[10][2];
	public boolean tipsVisible;
	public Point4 prevBallPos = new Point4();
	/**
	 * Roll camera style picked once per roll: 0 undecided, 1 zoom-in, 2 and 3 alternative camera
	 * shots.
	 */
	public int cameraMode;
	public int tickerStart;
	public static boolean skipUsed = false;
	private short[] sceneSnapshot;
	private int soundId;
	private boolean rollDone;
	private boolean waitingInput;
	private GameResources resources;
	private int shotIndex;
	private int replayIndex;
	/**
	 * Hook log for replays: up to 75 rows of (physicsTicks, scrollDir), a row only when the value
	 * changes.
	 */
	private int[][] replayLog = new int[75][2];
	private Point4 tempPos = new Point4();
	private boolean replaying;
	private int bobCounter;
	private boolean settled;
	private int spinJitter;
	private int[] commandBuf = new int[3];
	private int[] slotStates = new int[10];
	private int effectTicks;
	private boolean forcedCut;
	private int bonusPins;
	private int bonusMultiplier;
	/**
	 * Holds progress through the key sequence (0 to 9) and, after that, the chosen command code 10
	 * to 14.
	 */
	int cheatCode;
	private boolean scoreRecorded;
	/**
	 * Outcome of the last roll as set by finishRoll; banners, sounds, the impact replay and the
	 * replay exit all branch on it.
	 */
	private int resultKind;
	boolean scoreSheetShown;
	/**
	 * 0 until the roll commits: 3 once the ball met a pin, 4 when the ball reached state 2 before
	 * that.
	 */
	private int rollOutcome;
	int tickerText;
	private boolean[] objectEnabled = new boolean[26];
	private int launchSpeed;
	private Point4 aimTarget = new Point4();
	private boolean ballInPins;
	private GameCanvas input;
	/**
	 * Bit set of tutorial steps already seen (1, 2, 4 up to 64); each dismissed step adds its bit.
	 */
	int tutorialFlags;
	boolean tutorialPending;
	int tutorialStep;
	private int physicsTicks;
	/**
	 * Standing-pin mask at the start of the throw; kept while replaying so setupPins can rebuild
	 * the same rack.
	 */
	private int throwMask;
	private boolean gaugeActive;
	private int turnBlink;
	/**
	 * Recorded frames: up to 212 rows of 11 bodies, the ball then pins 0 to 9, each with x, y, z,
	 * three rotations and, for pins, the state.
	 */
	private short[][][] snapshots = new short[212][11][7];
	private int replayFrame;
	/**
	 * Number of recordSnapshot calls since state 0, equal to frameTotal until a replay starts.
	 */
	private int snapCount;
	/**
	 * snapCount when the roll started; that frame is stored in row 0.
	 */
	private int replayStart;
	private int replayCamera;
	private int replaySpeed;
	/**
	 * Replay playback mode read by applySnapshot: 1 forward, 2 backward, 4 paused, 5 and 6 single
	 * steps.
	 */
	private int playbackMode;
	private int replayHintTimer;
	private boolean recording;
	private int replayShot;
	private int tickerOffset;
	public int tickerTextId;
	private char[] tickerChars;
	private int panelSlide;
	/**
	 * frameTotal on the tick the ball reached the pins, the first frame playSnapshot shows.
	 */
	private int snapBase;
	int playerSwap;
	private int tickCount;
	private int reactionAnim;
	boolean roundOver;
	boolean finaleShown;
	/**
	 * Replay phase inside state 17: 1 fade-in, 2 intro, 3 scrubbing, 4 fade-out, 5 finished.
	 */
	int replayState;
	private int frameTotal;
	private GameCanvas host;
	ShotPlan aiShot = new ShotPlan();
	/**
	 * Last zoom passed to the camera's setPerspective, shared by renderScene and drawWorld so the
	 * perspective is rebuilt only on change.
	 */
	static int cameraZoom;
	/**
	 * Outputs of the route planners, approach angle (60 is straight) and aim x, read back by
	 * selectRoute right after each call.
	 */
	static int routeAngle;
	static int routeX;
	int[] routeBuf = new int[4];
	int[] targetRoute = new int[3];
	/**
	 * Outputs of planDrop: pins for the first ball and for the second ball.
	 */
	static int dropFirst;
	static int dropSecond;
	boolean debugMode = false;
	/**
	 * Board slide stops per screen size class; drawLabels draws the board at slideStops minus
	 * panelSlide.
	 */
	public static final int[] slideStops = {35, 38, 53};
	/**
	 * Spacing per player between the cards on the score sheet, per screen size class.
	 */
	public static final int[] slideDelays = {72, 85, 120};
	/**
	 * Scratch buffers reused on every frame to build the camera matrix, so no arrays are allocated
	 * per frame.
	 */
	private Transform cameraTransform = new Transform();
	private float[] cameraMatrix = new float[16];
	private float[] rightVec = new float[3];
	private float[] upVec = new float[3];
	private float[] forwardVec = new float[3];

	/**
	 * Always reports false; no state is consulted.
	 */
	static boolean isCapturing() {
		return false;
	}

	/**
	 * Clears the flag set when the ball first meets a pin; the roll state of stepState also clears
	 * it every tick.
	 */
	final void resetWait() {
		waitingInput = false;
	}

	/**
	 * Widens the gauge by 20 units per accuracy level below 3: level 3 gives 0 and level 0 gives
	 * 60. The gauge cursor then runs over 0 to 240 plus twice this, with its centre at 60 plus
	 * half of it.
	 */
	private static int slotOffset(int level) {
		return (3 - level) * 20;
	}

	/**
	 * Ignored during state 5, where gaugeActive decides when the gauge stops, so outside callers
	 * cannot start or stop it mid-gauge.
	 */
	final void setScrolling(boolean active) {
		if (state != 5) {
			this.gaugeActive = active;
		}
	}

	/**
	 * Fills the objects table: slots 0 to 9 get the pin controllers and slot 10 the ball, while
	 * slot 16 receives the bowler field, which is still null here, so selectBowler (through
	 * startRound or setPhase) must run before code touches objects[16]. Slots 11 to 14, 21, 22, 24
	 * and 25 get plain Base(0) objects, and 23 stays null until state 25 fills it. A failing
	 * controller.load is printed and construction carries on.
	 */
	public GameScreen(GameCanvas host, BowlingGame stage, GameResources resources) {
		new Transform();
		this.host = host;
		input = host;
		this.stage = stage;
		this.resources = resources;
		this.scene = new BoardScene(this.host);
		controller = new CameraController(this);
		try {
			controller.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pinControllers = new MotionController[10];
		for (int i = 0; i < 10; i++) {
			pinControllers[i] = new MotionController();
			pinControllers[i].resetState();
			objects[i] = pinControllers[i];
		}
		objects[10] = ball;
		objects[16] = bowler;
		objects[23] = null;
		altView = false;
		objects[12] = new Base(0);
		objects[11] = new Base(0);
		objects[13] = new Base(0);
		objects[14] = new Base(0);
		objects[22] = new Base(0);
		objects[21] = new Base(0);
		objects[24] = new Base(0);
		objects[25] = new Base(0);
		physics = new CarSimulator();
		for (int i = 0; i < 26; i++) {
			objectEnabled[i] = true;
		}
		shotIndex = 0;
		tutorialFlags = 0;
		twoPlayer = false;
	}

	/**
	 * Same as stepState with cpu mapped to 1 or 0; not to be confused with the private
	 * two-argument updateRound, which animates the deck between throws.
	 */
	final int updateRound(boolean cpu) {
		return stepState((byte) (cpu ? 1 : 0));
	}

	// Advances the current state by one tick; cpu is 1 when the computer throws.
	final int stepState(byte cpu) {
		// Return codes: 1 for an ordinary tick, -1 while the pause menu is open in state 1, 3
		// while the score sheet shows, and 5 or 7 when the end states 20 and 23 finish their
		// animation.
		int result = 1;
		tickCount++;
		// In states 0 and 1, once readCheatCode reports the full key sequence (9), commandBuf[0]
		// is primed with 7 so handleCheats can read the follow-up keys; readCheatCode keeps
		// returning 9 afterwards, so this runs on every tick of those states.
		if ((state == 0 || state == 1) && state != 17 && readCheatCode() == 9) {
			commandBuf[0] = 7;
			handleCheats();
		}
		// Fast-forward for computer turns: while this key mask is held, skipRoll scores the throw
		// directly and endTurn resets the lane. It is refused in the end states 20 and 23, during
		// a tutorial, after the score was recorded, once the ball reached the pins in state 9, and
		// after rollOutcome 4. skipUsed is static and this class never clears it.
		if (input.isKeyHeld(262656) && state != 23 && state != 20 && !tutorialPending && cpu == 1 && !scoreRecorded
				&& (state != 9 || !ballInPins) && rollOutcome != 4) {
			skipUsed = true;
			skipRoll();
			endTurn();
			input.clearKeyState();
			controller.update(0);
			return 1;
		}
		// The idle obstacle cycles its frames on every tick, whatever the state.
		animateObstacle();
		switch (state) {
		case 0:
			// State 0 counts stepCounter up to 5 and then restarts the sound and assigns state 2
			// directly, not through changeState, so state 2 runs without an entry action.
			if (stepCounter < 5) {
				stepCounter++;
				break;
			}
			stepCounter = 0;
			host.restartCurrentSound();
			state = 2;
			break;
		case 1:
			// The first tick of state 1 only raises tutorial step 1; later ticks count down
			// messageTimer, which changeState(1) set to 50 and a key can cut to 0, and the tips
			// hide at 0.
			if (stepCounter == 0 && !scoreSheetShown) {
				showTutorial(1, cpu);
				stepCounter++;
				break;
			}
			if (messageTimer > 0) {
				messageTimer--;
				if (input.isKeyHeld(393728)) {
					messageTimer = 0;
				}
			}
			if (messageTimer == 0) {
				tipsVisible = false;
			}
			// For the player, an open pause menu short-circuits the whole tick and hands -1 to the
			// caller.
			if (cpu == 0 && !scoreSheetShown && -1 == checkMenu()) {
				return -1;
			}
			// The score-sheet key toggles the sheet: opening returns 3 at once, closing restores
			// the ticker text for the game type, stops sidestepping and clears keys. Game type 3
			// cannot open it with this key, and debugMode blocks both directions.
			if (!debugMode && (input.isKeyHeld(128) && stage.gameType != 3
					|| scoreSheetShown && (input.isKeyHeld(512) || input.isKeyHeld(589824)))) {
				if (!scoreSheetShown) {
					tickerText = 14;
					scoreSheetShown = true;
					turnBlink = 0;
					return 3;
				}
				tickerText = stage.gameType == 3 ? 8 : 6;
				scoreSheetShown = false;
				sideDir = 0;
				gaugeActive = false;
				host.clearKeyState();
				return 1;
			}
			if (scoreSheetShown) {
				stepCounter = 0;
				return 3;
			}
			// objects[25] is the aim effect group; updateMoves with allowAim true lets the confirm
			// key move on to aiming (state 4).
			objects[25].hidden = false;
			updateMoves(cpu, true);
			stepCounter++;
			break;
		case 2:
			// State 2 lowers and raises the deck marker through updateRound(true, ...), and
			// meanwhile the player may already sidestep but not confirm.
			updateRound(true, cpu);
			if (cpu == 0) {
				updateMoves(cpu, false);
			}
			break;
		case 3:
			// Obstacle intro: once the camera sweep ends, phase 6 marks that a key may dismiss it;
			// that key, or the end of the finishing sweep in phase 5, returns to state 1, and a
			// second key mask skips straight there.
			if (controller.isDone() && phase != 6 && phase != 5) {
				phase = 6;
			}
			if (phase == 6 && input.isKeyHeld(918016)) {
				phase = 5;
				controller.finish();
			} else if (controller.isDone() && phase == 5) {
				changeState(1, (int) cpu);
			}
			if (input.isKeyHeld(524288)) {
				phase = 5;
				changeState(1, (int) cpu);
			}
			break;
		case 4:
			// The tutorial for step 2 is raised on the second tick, because updateAim's first call
			// lifts stepCounter from 0 to 1.
			objects[10].hidden = true;
			objects[25].hidden = true;
			if (stepCounter == 1) {
				showTutorial(2, cpu);
				stepCounter++;
				break;
			}
			updateAim(cpu);
			break;
		case 5:
			objects[10].hidden = true;
			if (bowler.shotType() == 2) {
				objects[25].hidden = true;
			} else {
				objects[25].hidden = false;
			}
			// Shot types 1 and 2 show a one-time tutorial before the gauge; its bit (4 or 8) is
			// added when the confirm key dismisses it. Type 2 has no gauge and enters the release
			// (state 7) once stepCounter passes 12.
			if (bowler.shotType() != 0 && (tutorialFlags & 4) == 0 || bowler.shotType() == 2) {
				if (cpu == 0) {
					if (bowler.shotType() == 2) {
						if (stepCounter == 0) {
							if ((tutorialFlags & 8) == 0) {
								tickerText = 20;
								showTutorial(8, cpu);
							}
							stepCounter++;
							break;
						}
						if (tutorialPending && cpu == 0) {
							if (input.isKeyHeld(786944)) {
								tickerText = 16;
								stepCounter = 1;
								tutorialFlags += 8;
								tutorialPending = false;
							}
							break;
						}
					} else if (bowler.shotType() == 1) {
						if (stepCounter == 0) {
							tickerText = 20;
							showTutorial(4, cpu);
							stepCounter++;
							break;
						}
						if (tutorialPending && cpu == 0) {
							if (input.isKeyHeld(786944)) {
								tickerText = 10;
								stepCounter = 0;
								tutorialFlags += 4;
								tutorialPending = false;
							}
							break;
						}
					}
				}
				if (bowler.shotType() == 2) {
					if (stepCounter > 12) {
						changeState(7, (int) cpu);
						break;
					}
					stepCounter++;
					break;
				}
			}
			// Human gauge: while gaugeActive the cursor climbs by gaugeSpeed/8+12 per tick, three
			// times that for shot type 1, and wraps to 0 past 240+2*slotOffset. For example
			// gaugeSpeed 40 with accuracy 0, which changeState(5) forces, moves 17 per tick over 0
			// to 360. The confirm key freezes it; type 1 then waits until stepCounter reaches 15
			// again, other types release at once.
			if (cpu == 0) {
				if (!gaugeActive) {
					if (stepCounter >= 15) {
						changeState(7, (int) cpu);
						if (tutorialPending) {
							tutorialFlags += 16;
							tutorialPending = false;
						}
					}
				} else {
					int step = bowler.gaugeSpeed() / 8 + 12;
					cursorY += step;
					if (bowler.shotType() == 1) {
						cursorY += step * 2;
					}
					if (cursorY > 240 + slotOffset(bowler.accuracy) * 2) {
						cursorY = 0;
					}
					if (input.isKeyHeld(393728)) {
						gaugeActive = false;
						stepCounter = 0;
						if (bowler.shotType() != 1) {
							changeState(7, (int) cpu);
							if (tutorialPending) {
								tutorialFlags += 16;
								tutorialPending = false;
							}
						}
					}
				}
			} else {
				// The computer skips the gauge; its aim comes from aiShot.angle, which
				// changeState(7) copies into cursorY.
				changeState(7, (int) cpu);
			}
			stepCounter++;
			break;
		case 7: {
			objects[25].hidden = true;
			int anim;
			// While animState returns anything but 0 or -1 the ball keeps following the cursor.
			// After a 0 the release waits animLength+1 ticks before the roll (state 9); after -1,
			// bowler.action 1 leads to state 8 and other actions to state 27 through waitAnim.
			anim = bowler.animState();
			if (anim != 0 && anim != -1) {
				ball.followCursor(aimCursor, false);
			} else if (anim == 0) {
				if (stepCounter > bowler.animLength() + 1) {
					changeState(9, (int) cpu);
				} else {
					stepCounter++;
				}
			} else if (bowler.action == 1) {
				waitAnim(8, cpu);
			} else {
				waitAnim(27, cpu);
			}
			// recordSnapshot writes rows only while recording, but always bumps snapCount, which
			// keeps snapCount equal to frameTotal during a throw.
			recordSnapshot(frameTotal);
			frameTotal++;
			break;
		}
		case 8:
			// State 8 ends in state 15 once the animation stops and more than 20 ticks have passed
			// since changeState(8) cleared effectTicks.
			if ((bowler.animState() == 0 || bowler.animState() == -1) && effectTicks > 20) {
				changeState(15, 0);
			}
			effectTicks++;
			break;
		case 9: {
			objects[25].hidden = true;
			// Tutorial step 32 appears once per roll and is dismissed by a key, by the ball
			// passing y 2000, or by the ball leaving state 1.
			if (stepCounter == 0 && (tutorialFlags & 0x20) == 0) {
				showTutorial(32, cpu);
				stepCounter = 1;
				break;
			}
			if (tutorialPending && cpu == 0 && (input.isKeyHeld(1280) || ball.pos.y > 2000 || ball.state != 1)) {
				tutorialFlags += 32;
				tutorialPending = false;
			}
			if (waitingInput) {
				waitingInput = false;
			}
			// updateRoll returns true only on the tick after the roll settled, once finishRoll has
			// recorded the result and switched state.
			if (updateRoll(cpu)) {
				roundOver = true;
				break;
			}
			// CameraRig.roll runs only until the ball passes y 2117; beyond that the ball object
			// is hidden.
			if (ball.pos.y < 2117) {
				ball.roll(physicsTicks);
			} else {
				objects[10].hidden = true;
			}
			// Pins that stood at the throw and that the physics set to 61 are hidden; bit walks 1,
			// 2, 4 and so on, so (throwMask & bit) >> i is 1 exactly when pin i's bit is set.
			int bit = 1;
			for (int i = 0; i < 10; i++) {
				if ((throwMask & bit) >> i == 1 && pinControllers[i].state == 61) {
					objects[i].hidden = true;
				}
				bit <<= 1;
			}
			updateObstacle();
			// A camera style is drawn once per roll after controller.finished and outside a
			// close-up: 1 narrows the zoom by 6 per tick while stepCounter stays at or below 46, 2
			// and 3 switch camera shots, and 3 also shows the bowler. While replaying cameraMode
			// is left as it was, so the original choice repeats.
			if (!closeupCam && controller.finished) {
				if (!replaying && cameraMode == 0) {
					cameraMode = TrigMath.randomBelow(100) % 3 + 1;
					switch (cameraMode) {
					case 1:
						stepCounter += 6;
						BoardScene.current().zoom = 160 - stepCounter;
						break;
					case 2:
						setCamera(33, 0);
						break;
					case 3:
						objects[16].hidden = false;
						setCamera(34, 0);
						break;
					case 4:
						if (!twoPlayer) {
							objects[12].hidden = true;
							setCamera(32, 0);
						}
						break;
					default:
						break;
					}
				} else if (cameraMode == 1 && stepCounter <= 46) {
					stepCounter += 6;
					BoardScene.current().zoom = 160 - stepCounter;
				}
			}
			recordSnapshot(frameTotal);
			frameTotal++;
			break;
		}
		case 10:
		case 11:
			// After the result, the player can open the replay (state 17) with a key, or it opens
			// by itself for forcedCut outside a replay; otherwise after 24 ticks state 10 leads to
			// 13 and state 11 to 14.
			if ((forcedCut && !replaying || input.isKeyHeld(65536)) && cpu == 0) {
				reactionAnim = bowler.index;
				changeState(17, 0);
			} else {
				stepCounter++;
			}
			if (stepCounter > 24) {
				changeState(state == 10 ? 13 : 14, (int) cpu);
			}
			break;
		case 12:
			// State 12 plays the reaction in reactionAnim; a key ends the turn at once, otherwise
			// it waits animLength+12 ticks after the animation stops and ends through state 15.
			if (input.isKeyHeld(262656)) {
				resultKind = 0;
				endTurn();
				break;
			}
			if (bowler.animState() != 0 && bowler.animState() != -1) {
				break;
			}
			if (stepCounter > bowler.animLength() + 12) {
				resultKind = 0;
				changeState(15, 0);
				break;
			}
			stepCounter++;
			break;
		case 13:
		case 14: {
			// Kinds 1 and 5 play the impact again from snapshots, kind 6 jumps straight to the
			// reaction or the replay, and the other kinds run the deck animation through
			// updateRound(false, ...).
			if (input.isKeyHeld(65536) && cpu == 0) {
				if (resultKind == 5 || resultKind == 1) {
					reactionAnim = 2;
				}
				replayFrame = 0;
				changeState(17, 0);
				break;
			}
			if (resultKind != 5 && resultKind != 1) {
				if (resultKind == 6) {
					forcedCut = true;
					replayFrame = 0;
					objects[10].hidden = true;
					for (int i = 0; i < 10; i++) {
						pinControllers[i].hidden = true;
					}
					reactionAnim = bowler.index;
					if (cpu == 0) {
						changeState(17, 0);
						break;
					}
					changeState(12, (int) cpu);
					break;
				}
				updateRound(false, cpu);
				effectTicks++;
				break;
			}
			// playSnapshot advances two recorded frames per tick; at its end the impact camera
			// moves from shot 32 to 33, so without twoPlayer the impact is shown twice and with
			// twoPlayer (which starts at 33) once, then the reaction or the replay follows.
			if (playSnapshot()) {
				for (int i = 0; i < 10; i++) {
					if (pinControllers[i].state != 21) {
						pinControllers[i].hidden = false;
					}
				}
				if (shotIndex == 33) {
					objects[13].hidden = false;
					if (resultKind == 5 || resultKind == 1) {
						forcedCut = true;
					}
					replayFrame = 0;
					objects[10].hidden = true;
					for (int i = 0; i < 10; i++) {
						pinControllers[i].hidden = true;
					}
					reactionAnim = bowler.index;
					if (cpu == 0) {
						changeState(17, 0);
						break;
					}
					changeState(12, (int) cpu);
					break;
				}
				replayFrame = 0;
				shotIndex++;
				if (shotIndex == 33 && host.vibrateEnabled) {
					host.vibrate2(500);
				}
				setCamera(shotIndex, 0);
			}
			break;
		}
		case 15:
			// State 15 holds for 24 ticks and then ends the turn.
			stepCounter++;
			if (stepCounter > 24) {
				endTurn();
			}
			break;
		case 16:
			state = 21;
			break;
		case 17:
			// A key leaves the replay: during the fade-in through leaveReplay(1), over the final
			// banner (finaleShown) it only restarts the sound, and otherwise through
			// leaveReplay(0). Without a key, replayState steps through fade-in, intro, scrubbing,
			// fade-out and the exit to state 12.
			if (input.isKeyHeld(131072) && !tutorialPending) {
				if (replayState == 1) {
					leaveReplay(1);
					break;
				}
				if (finaleShown) {
					host.restartCurrentSound();
					finaleShown = false;
					break;
				}
				leaveReplay(0);
				break;
			}
			if (replayState == 1) {
				fadeInReplay();
			} else if (replayState == 2) {
				if (!finaleShown) {
					if (cpu == 0 && stepCounter == 0) {
						if ((tutorialFlags & 0x40) == 0) {
							tickerText = 20;
							showTutorial(64, cpu);
						}
						stepCounter++;
						break;
					}
					if (tutorialPending && cpu == 0) {
						if (input.isKeyHeld(655360)) {
							stepCounter = 1;
							tutorialFlags += 64;
							tutorialPending = false;
						}
						break;
					}
					// Scrubbing starts with the camera at replayFrame and the ball x taken from
					// the first recorded frame.
					setCamera(2, replayFrame);
					replayState = 3;
					BoardScene.current().zoom = 160;
					replayState = 3;
					ball.pos.x = snapshots[0][0][0];
				} else {
					effectTicks++;
				}
			} else if (replayState == 3) {
				updateReplayControls();
			} else if (replayState == 4) {
				closeReplay();
			} else if (replayState == 5) {
				changeState(12, (int) cpu);
			}
			// The replay updates the controller with the current replay frame rather than 0 and
			// returns before the shared update at the end.
			controller.update(replayFrame);
			return 1;
		case 20:
			// State 20 returns 5 once the animation has stopped and stepCounter passed twice its
			// length plus 12; animLength 20 needs 53 counted ticks.
			if (bowler.animState() != 0 && bowler.animState() != -1) {
				break;
			}
			if (stepCounter > bowler.animLength() * 2 + 12) {
				result = 5;
				break;
			}
			stepCounter++;
			break;
		case 23:
			// changeState(23) leaves twoPlayer true only when the totals were level: then player 0
			// is made current, all ten pins (1023) stand again and 7 is returned, otherwise 5.
			if (bowler.animState() == 0 || bowler.animState() == -1) {
				if (stepCounter > bowler.animLength() * 2 + 12) {
					if (twoPlayer) {
						BowlingGame.setCurrentPlayer(0);
						stage.setStanding(1023);
						result = 7;
					} else {
						result = 5;
					}
				} else {
					stepCounter++;
				}
			}
			effectTicks++;
			break;
		case 25: {
			// Both profiles show unless the controller is in one of the listed sections: 81, 86 or
			// 91 hide objects[23], and 82, 87 or 92 hide objects[16]; menu mode 1 always shows
			// both.
			int view = controller.sectionIndex;
			((Gauge) objects[16]).animState();
			((Gauge) objects[23]).animState();
			if (stage.menuMode != 1) {
				if (view != 81 && view != 86 && view != 91) {
					if (view != 82 && view != 87 && view != 92) {
						objects[16].hidden = false;
						objects[23].hidden = false;
						break;
					}
					objects[16].hidden = true;
					objects[23].hidden = false;
					break;
				}
				objects[16].hidden = false;
				objects[23].hidden = true;
				break;
			}
			objects[16].hidden = false;
			objects[23].hidden = false;
			break;
		}
		case 27:
			// Music starts on tick 21 and effectTicks counts from there for the banner; the turn
			// ends after tick 53 once the animation has stopped.
			stepCounter++;
			if (stepCounter > 20) {
				if (stepCounter == 21) {
					host.playMusic(GameCanvas.toResourceIndex(44), 0);
				}
				effectTicks++;
			}
			if (bowler.animState() != 0 && bowler.animState() != -1 || stepCounter <= 53) {
				break;
			}
			stepCounter = 0;
			endTurn();
			break;
		default:
			break;
		}
		// Every state except the replay advances the camera controller at frame 0 after its work.
		controller.update(0);
		return result;
	}

	// Bit mask of the pins still standing (state 21).
	private int pinMask() {
		int mask = 0;
		for (int i = 0; i < 10; i++) {
			if (pinControllers[i].state == 21) {
				// Bit i stands for pin i; with only pins 0 and 9 standing the mask is 1 + 512 =
				// 513.
				mask += 1 << i;
			}
		}
		return mask;
	}

	/**
	 * Launches the ball towards lane y 2000 with launchSpeed 82 - 6*power, so power 5 gives 52,
	 * and a sideways target of the folded cursor minus its centre: 60+slotOffset/2 for the player,
	 * a fixed 60 for the computer, matching offsetFor's straight angle of 60. tempPos, just filled
	 * by changeState(9) with the start position, is passed along.
	 */
	private void aimBall(int power, int offset, int cpu) {
		launchSpeed = 82 - power * 6;
		if (cpu == 0) {
			aimTarget.x = ball.pos.x + (offset - (60 + slotOffset(bowler.accuracy) / 2));
		} else {
			aimTarget.x = ball.pos.x + (offset - 60);
		}
		aimTarget.y = 2000;
		ball.launch(aimTarget, tempPos, launchSpeed);
		ball.power = power;
		ball.state = 1;
	}

	/**
	 * Advances the roll one tick in two phases: before the pin deck CameraRig moves the ball under
	 * hook input, afterwards CarSimulator bodies drive ball and pins and are copied back. When the
	 * ball has stopped and no pin is in state 31 or 81, or after 110 physics ticks, settled is
	 * set; the next call runs finishRoll and returns true.
	 */
	private boolean updateRoll(byte cpu) {
		boolean done = false;
		if (!settled) {
			// Hook input is read only while the ball rolls (state 1) between y 0 and 1900; on
			// computer turns only the ticker text is set and a random draw is discarded. The hook
			// itself acts from y 500 on.
			if (this.ball.pos.y <= 1900 && this.ball.pos.y >= 0 && this.ball.state == 1) {
				if (cpu == 0) {
					readSwing();
				} else {
					tickerText = 13;
					TrigMath.randomBelow(9);
				}
				if (this.ball.pos.y >= 500) {
					if (this.ball.pos.y == 500 && replaying) {
						objects[16].hidden = true;
					}
					applySwing();
				}
			}
			if (!settled) {
				if (!ballInPins) {
					this.ball.advance();
					physicsTicks++;
					if (this.ball.pos.y + this.ball.slide < 500) {
						physics.step(0);
						physics.step(11);
					}
					// hand the ball over to the pin physics once it reaches the pin deck
					if (this.ball.pos.y + this.ball.slide > 2000) {
						ballInPins = true;
						snapBase = frameTotal;
						Vec3 position = physics.bodies[0].position;
						Vec3 velocity = physics.bodies[0].velocity;
						Vec3 spin = physics.bodies[0].angularVelocity;
						// Lane units become simulator units by x*128/10: a ball at y 2000 becomes
						// 25600, and the copy back below uses x*10>>7, so 25600 returns to 2000.
						position.x = (this.ball.pos.x << 7) / 10;
						position.y = (this.ball.pos.y << 7) / 10;
						position.z = (this.ball.pos.z << 7) / 10;
						velocity.x = this.ball.drift;
						velocity.z = 0;
						// Entry speed depends on power: above 5 it is 1470 plus spinJitter plus 20
						// per slide unit over 28, with spin; otherwise 1420 plus 5 per unit,
						// without spin. Power 6, slide 33 and spinJitter 10 give 1470 + 10 + 100 =
						// 1580.
						if (this.ball.power > 5) {
							velocity.y = 1470 + spinJitter + (this.ball.slide - 28) * 100 / 5;
							spin.z = 100;
							spin.y = -120;
							spin.x = 120;
						} else {
							velocity.y = 1420 + spinJitter + (this.ball.slide - 28) * 100 / 20;
							spin.z = 0;
							spin.y = 0;
							spin.x = 0;
						}
						// The pin bodies take each pin's current state, 21 or 61, so pins not
						// standing at the throw stay out of play.
						for (int i = 0; i < 10; i++) {
							if (pinControllers[i].state == 21) {
								physics.bodies[i + 1].state = 21;
							} else {
								physics.bodies[i + 1].state = 61;
							}
						}
						// physicsTicks restarts at 0 here, so the 110-tick cap counts pin-deck
						// time only.
						physicsTicks = 0;
						if (tutorialPending) {
							stepCounter = 0;
							tutorialFlags += 32;
							tutorialPending = false;
						}
					}
					// ball.state 2 while no outcome is set marks rollOutcome 4 and plays its sound
					// once.
					if (this.ball.state == 2 && rollOutcome == 0) {
						rollOutcome = 4;
						host.playMusic(GameCanvas.toResourceIndex(47), 0);
					}
				} else {
					// The first tick with physics.ballHitPin plays one of two impact sounds,
					// chosen by fewer than 4 standing pins, sets rollOutcome 3 and returns early,
					// skipping the copy back for that tick.
					int standing = 0;
					for (int i = 0; i < 10; i++) {
						if (pinControllers[i].state == 21) {
							standing++;
						}
					}
					if (physics.ballHitPin && rollOutcome == 0) {
						host.restartCurrentSound();
						if (standing < 4) {
							host.playMusic(GameCanvas.toResourceIndex(46), 0);
						} else {
							host.playMusic(GameCanvas.toResourceIndex(45), 0);
						}
						rollOutcome = 3;
						waitingInput = true;
						return false;
					}
					// Until some pin body reports isHit, a close-up is tried: with cameraMode 1
					// and at most two pins standing the camera focuses on the hit pin's rack
					// position and one step runs; otherwise two steps run and rollDone is cleared
					// so the search repeats. Once a close-up started, three steps run per tick.
					if (!rollDone) {
						int hitPin = 0;
						for (int i = 1; i < 11; i++) {
							rollDone = physics.isHit(i);
							if (rollDone) {
								hitPin = i - 1;
								break;
							}
						}
						if (cameraMode == 1 && rollDone && standing <= 2) {
							controller.focus(new Point4(LookupTables.pinPositions[hitPin][0], LookupTables.pinPositions[hitPin][1], 0));
							physics.step(11);
							closeupCam = true;
						} else {
							physics.step(11);
							physics.step(11);
							rollDone = false;
							closeupCam = false;
						}
					} else {
						physics.step(11);
						physics.step(11);
						physics.step(11);
					}
					// The close-up zoom narrows by 2 per tick until stepCounter passes 90.
					if (closeupCam) {
						if (stepCounter <= 90) {
							stepCounter += 2;
							BoardScene.current().zoom = 160 - stepCounter;
						} else {
							closeupCam = false;
						}
					}
					// Positions scale back by 10/128, the ball's z drops by 2, and angles scale by
					// 2048/3600, so 900 simulator units become 512, which the pin drawing turns
					// into 90 degrees.
					Vec3 ballPos = physics.bodies[0].position;
					Vec3 ballRot = physics.bodies[0].eulerAngles;
					this.ball.pos.x = ballPos.x * 10 >> 7;
					this.ball.pos.y = ballPos.y * 10 >> 7;
					this.ball.pos.z = (ballPos.z * 10 >> 7) - 2;
					this.ball.rot.x = ballRot.x * 2048 / 3600;
					this.ball.rot.y = ballRot.y * 2048 / 3600;
					this.ball.rot.z = ballRot.z * 2048 / 3600;
					for (int i = 1; i < 11; i++) {
						Vec3 pinPos = physics.bodies[i].position;
						Vec3 pinRot = physics.bodies[i].eulerAngles;
						pinControllers[i - 1].pos.x = pinPos.x * 10 >> 7;
						pinControllers[i - 1].pos.y = pinPos.y * 10 >> 7;
						pinControllers[i - 1].pos.z = pinPos.z * 10 >> 7;
						pinControllers[i - 1].rot.x = pinRot.x * 2048 / 3600;
						pinControllers[i - 1].rot.y = pinRot.y * 2048 / 3600;
						pinControllers[i - 1].rot.z = pinRot.z * 2048 / 3600;
						pinControllers[i - 1].state = (byte) physics.bodies[i].state;
					}
					physicsTicks++;
				}
				this.ball.update();
				// Settling turns any pin still in state 31 into 41 before finishRoll reads the
				// states.
				if (this.ball.state == 0 && pinsSettled() || physicsTicks > 110) {
					settled = true;
					for (int i = 0; i < 10; i++) {
						if (pinControllers[i].state == 31) {
							pinControllers[i].state = 41;
						}
					}
					if (cpu == 0) {
						tickerText = 12;
					}
				}
			}
		} else {
			finishRoll();
			done = true;
		}
		return done;
	}

	/**
	 * Rebuilds the rack from a mask where bit i is pin i: set bits give state 21, clear bits 61
	 * and hidden, and every pin is reset and moved to its rack position at height 43. While
	 * replaying the stored throwMask is used and mask is ignored, so the replay rack matches the
	 * throw.
	 */
	private void setupPins(int mask) {
		int bit = 1;
		if (!replaying) {
			this.throwMask = mask;
		}
		for (int i = 0; i < 10; i++) {
			if ((this.throwMask & bit) >> i == 1) {
				pinControllers[i].state = 21;
			} else {
				pinControllers[i].state = 61;
				objects[i].hidden = true;
			}
			pinControllers[i].reset();
			pinControllers[i].moveTo(LookupTables.pinPositions[i][0], LookupTables.pinPositions[i][1], 43);
			bit <<= 1;
		}
	}

	/**
	 * True when no pin is in state 31 or 81; updateRoll and stepDemoPhysics combine it with
	 * ball.state 0 to end a roll.
	 */
	private boolean pinsSettled() {
		for (int i = 0; i < 10; i++) {
			if (pinControllers[i].state == 31 || pinControllers[i].state == 81) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps the hook on the side of the first logged entry: with replayLog[0][1] positive a
	 * negative scrollDir is zeroed instead of steered, and the reverse for a negative entry; while
	 * the first entry is still 0 any value is steered. A zeroed value is not steered on that tick.
	 */
	private void applySwing() {
		if (replayLog[0][1] > 0) {
			if (scrollDir >= 0) {
				ball.steer(scrollDir);
				return;
			}
			scrollDir = 0;
			return;
		}
		if (replayLog[0][1] < 0) {
			if (scrollDir <= 0) {
				ball.steer(scrollDir);
				return;
			}
			scrollDir = 0;
			return;
		}
		if (replayLog[0][1] == 0) {
			ball.steer(scrollDir);
		}
	}

	/**
	 * Resets the character node to a 90-degree turn about x, then turns it about y by rot.z in
	 * units of 2048 per turn: 512, 1024, 1536 and 2048 give 90, 180, 270 and 360 degrees, and any
	 * other value adds no turn.
	 */
	private static void orientSprite(int index, Base sprite) {
		((Transformable) BoardScene.instance.characterNodes[index]).setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
		((Transformable) BoardScene.instance.characterNodes[index]).postRotate(90.0F, 1.0F, 0.0F, 0.0F);
		((Transformable) BoardScene.instance.characterNodes[index]).postRotate(0.0F, 0.0F, 1.0F, 0.0F);
		if (sprite.rot.z == 1024) {
			((Transformable) BoardScene.instance.characterNodes[index]).postRotate(180.0F, 0.0F, 1.0F, 0.0F);
		}
		if (sprite.rot.z == 1536) {
			((Transformable) BoardScene.instance.characterNodes[index]).postRotate(270.0F, 0.0F, 1.0F, 0.0F);
		}
		if (sprite.rot.z == 2048) {
			((Transformable) BoardScene.instance.characterNodes[index]).postRotate(360.0F, 0.0F, 1.0F, 0.0F);
		}
		if (sprite.rot.z == 512) {
			((Transformable) BoardScene.instance.characterNodes[index]).postRotate(90.0F, 0.0F, 1.0F, 0.0F);
		}
	}

	/**
	 * Pushes the frame into the M3G scene and renders it: perspective on zoom change, pin
	 * transforms, the look-at camera, the bowler or the two profiles with the shadow, the ball
	 * sprite, the aim effect, the obstacle sway and the deck markers. Nothing is drawn while
	 * finaleShown is set.
	 */
	final void renderScene() {
		BoardScene board = BoardScene.instance;
		if (finaleShown) {
			return;
		}
		byte player = BowlingGame.currentPlayer();
		Camera camera = board.camera;
		// zoom maps to a field of view of zoom*360/2048+2.2 degrees: 80 gives about 16.3 and 160
		// about 30.3.
		if (cameraZoom != this.scene.zoom) {
			cameraZoom = this.scene.zoom;
			camera.setPerspective(this.scene.zoom * 0.17578125F + 2.2F, (float) LookupTables.screenWidth / LookupTables.screenHeight, 1.0F, 3500.0F);
		}
		// Pins are drawn only while not hidden, not below z 0 and not past y 2210; rotations use
		// 360/2048 degrees per unit, plus 30 degrees about z that drawWorld does not add.
		for (int i = 0; i < 10; i++) {
			Point4 pinPos = pinControllers[i].pos;
			((Transformable) board.pinNodes[i]).setTranslation(pinPos.x, pinPos.y, pinPos.z);
			if (!pinControllers[i].hidden && pinPos.z >= 0 && pinPos.y <= 2210) {
				((Node) board.pinNodes[i]).setRenderingEnable(true);
				Point4 pinRot = pinControllers[i].rot;
				((Transformable) board.pinNodes[i]).setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
				((Transformable) board.pinNodes[i]).postRotate(pinRot.x * 0.17578125F, 1.0F, 0.0F, 0.0F);
				((Transformable) board.pinNodes[i]).postRotate(pinRot.y * 0.17578125F, 0.0F, 1.0F, 0.0F);
				((Transformable) board.pinNodes[i]).postRotate(pinRot.z * 0.17578125F + 30.0F, 0.0F, 0.0F, 1.0F);
			} else {
				((Node) board.pinNodes[i]).setRenderingEnable(false);
			}
		}
		if (GameCanvas.session.currentMode != 6) {
			// build a look-at matrix from the camera controller's eye, target and up vectors
			forwardVec[0] = this.controller.cameraPos.x - this.controller.lookAt.x;
			forwardVec[1] = this.controller.cameraPos.y - this.controller.lookAt.y;
			forwardVec[2] = this.controller.cameraPos.z - this.controller.lookAt.z;
			// forward points from the look-at point to the eye; the eye must differ from the
			// target and cameraAngle, the up hint, must not be parallel to forward, or a length is
			// 0 and the divisions give NaN.
			double length = Math.sqrt(forwardVec[0] * forwardVec[0] + forwardVec[1] * forwardVec[1] + forwardVec[2] * forwardVec[2]);
			forwardVec[0] = forwardVec[0] / (float) length;
			forwardVec[1] = forwardVec[1] / (float) length;
			forwardVec[2] = forwardVec[2] / (float) length;
			rightVec[0] = this.controller.cameraAngle.y * forwardVec[2] - this.controller.cameraAngle.z * forwardVec[1];
			rightVec[1] = this.controller.cameraAngle.z * forwardVec[0] - this.controller.cameraAngle.x * forwardVec[2];
			rightVec[2] = this.controller.cameraAngle.x * forwardVec[1] - this.controller.cameraAngle.y * forwardVec[0];
			double rightLength = Math.sqrt(rightVec[0] * rightVec[0] + rightVec[1] * rightVec[1] + rightVec[2] * rightVec[2]);
			rightVec[0] = rightVec[0] / (float) rightLength;
			rightVec[1] = rightVec[1] / (float) rightLength;
			rightVec[2] = rightVec[2] / (float) rightLength;
			upVec[0] = forwardVec[1] * rightVec[2] - forwardVec[2] * rightVec[1];
			upVec[1] = forwardVec[2] * rightVec[0] - forwardVec[0] * rightVec[2];
			upVec[2] = forwardVec[0] * rightVec[1] - forwardVec[1] * rightVec[0];
			double upLength = Math.sqrt(upVec[0] * upVec[0] + upVec[1] * upVec[1] + upVec[2] * upVec[2]);
			upVec[0] = upVec[0] / (float) upLength;
			upVec[1] = upVec[1] / (float) upLength;
			upVec[2] = upVec[2] / (float) upLength;
			// The matrix is row-major as Transform.set expects: columns 0 to 2 hold right, up and
			// forward, the last column the eye, so the camera's -z axis looks at the target.
			cameraMatrix[0] = rightVec[0];
			cameraMatrix[1] = upVec[0];
			cameraMatrix[2] = forwardVec[0];
			cameraMatrix[3] = this.controller.cameraPos.x;
			cameraMatrix[4] = rightVec[1];
			cameraMatrix[5] = upVec[1];
			cameraMatrix[6] = forwardVec[1];
			cameraMatrix[7] = this.controller.cameraPos.y;
			cameraMatrix[8] = rightVec[2];
			cameraMatrix[9] = upVec[2];
			cameraMatrix[10] = forwardVec[2];
			cameraMatrix[11] = this.controller.cameraPos.z;
			cameraMatrix[12] = 0.0F;
			cameraMatrix[13] = 0.0F;
			cameraMatrix[14] = 0.0F;
			cameraMatrix[15] = 1.0F;
			cameraTransform.set(cameraMatrix);
			((Transformable) camera).setTransform(cameraTransform);
		}
		// altView shows the profiles in slots 16 and 23 at their own poses without the shadow;
		// otherwise only the current player's node, 0 or 1, shows the bowler's animation frame 3
		// units up, with the shadow under its marker node.
		if (GameCanvas.session.currentMode != 6) {
			if (altView) {
				((Node) board.shadowMesh).setRenderingEnable(false);
				if (objects[16] != null) {
					if (!objects[16].hidden) {
						Base sprite = objects[16];
						((Node) board.characterNodes[0]).setRenderingEnable(true);
						((Object3D) board.characterNodes[0]).animate(0);
						((Transformable) board.characterNodes[0]).setTranslation(sprite.pos.x, sprite.pos.y, sprite.pos.z);
						orientSprite(0, sprite);
					} else {
						((Node) board.characterNodes[0]).setRenderingEnable(false);
					}
				}
				if (objects[23] != null) {
					if (!objects[23].hidden) {
						Base sprite = objects[23];
						((Node) board.characterNodes[1]).setRenderingEnable(true);
						((Object3D) board.characterNodes[1]).animate(0);
						((Transformable) board.characterNodes[1]).setTranslation(sprite.pos.x, sprite.pos.y, sprite.pos.z);
						orientSprite(1, sprite);
					} else {
						((Node) board.characterNodes[1]).setRenderingEnable(false);
					}
				}
			} else if (objects[16] != null) {
				if (!objects[16].hidden) {
					if (player == 0) {
						((Node) board.characterNodes[0]).setRenderingEnable(true);
						if (board.characterNodes[1] != null) {
							((Node) board.characterNodes[1]).setRenderingEnable(false);
						}
						((Node) board.shadowMesh).setRenderingEnable(true);
						int animTime = BoardScene.toOffset(this.bowler.frame);
						((Object3D) board.characterNodes[0]).animate(animTime);
						((Transformable) board.characterNodes[0]).setTranslation(this.bowler.pos.x, this.bowler.pos.y, this.bowler.pos.z + 3);
						placeShadow(0);
						orientSprite(0, this.bowler);
					} else {
						if (board.characterNodes[0] != null) {
							((Node) board.characterNodes[0]).setRenderingEnable(false);
						}
						((Node) board.characterNodes[1]).setRenderingEnable(true);
						((Node) board.shadowMesh).setRenderingEnable(true);
						int animTime = BoardScene.toOffset(this.bowler.frame);
						((Object3D) board.characterNodes[1]).animate(animTime);
						((Transformable) board.characterNodes[1]).setTranslation(this.bowler.pos.x, this.bowler.pos.y, this.bowler.pos.z + 3);
						placeShadow(1);
						orientSprite(1, this.bowler);
					}
				} else {
					((Node) board.characterNodes[0]).setRenderingEnable(false);
					((Node) board.shadowMesh).setRenderingEnable(false);
					if (board.characterNodes[1] != null) {
						((Node) board.characterNodes[1]).setRenderingEnable(false);
					}
				}
			}
		}
		// Both ball sprites are disabled first, then only the current player's is placed at the
		// ball, or, while the ball is hidden, parked at its hide node's world position. The z
		// clamp writes into ball.pos itself, so the ball is never left below 10.
		if (board.tiles[0] != null) {
			((Node) board.tiles[0]).setRenderingEnable(false);
		}
		if (board.tiles[1] != null) {
			((Node) board.tiles[1]).setRenderingEnable(false);
		}
		if (GameCanvas.session.currentMode != 6 && board.tiles[player] != null) {
			board.selectBall(player);
			((Node) board.tiles[player]).align(board.camera);
			if (!ball.hidden) {
				Point4 ballPos;
				ballPos = ball.pos;
				if (ballPos.z < 10) {
					ballPos.z = 10;
				}
				((Transformable) board.tiles[player]).setTranslation(ballPos.x, ballPos.y, ballPos.z);
				((Node) board.tiles[player]).setRenderingEnable(true);
			} else {
				Transform transform = new Transform();
				float[] matrix = new float[16];
				if (board.hideNodes[player].getTransformTo(board.world, transform)) {
					transform.get(matrix);
					((Transformable) board.tiles[player]).setTranslation(matrix[3], matrix[7], matrix[11]);
				}
				((Node) board.tiles[player]).setRenderingEnable(false);
			}
		}
		// The aim effect appears only while stage.cpuTurn() is 0; for shot types other than 2 the
		// gauge offset is drawn at the bowler's x minus 20, scaled by 176/240 on screen size class
		// 2.
		if (!objects[25].hidden && stage.cpuTurn() == 0) {
			((Node) board.effectGroup).setRenderingEnable(true);
			if (this.bowler.shotType() != 2) {
				int offset = aimOffset(0);
				int x = this.bowler.pos.x - 20;
				if (GameCanvas.screenSizeClass == 2) {
					x = x * 176 / 240;
				}
				ScreenRenderer.drawAim(offset, x);
			}
		} else {
			((Node) board.effectGroup).setRenderingEnable(false);
		}
		// Obstacle frames 1 to 10 spin it 36 degrees per frame, 11 to 30 sway with swayX rising
		// from -19 to 0, and 31 to 49 with swayX falling from 19 to 1 and mirrored x. Frame 40
		// gives swayX 10 and direction -1, so x shifts by -50 and z by 35.
		if (!objects[21].hidden) {
			Base obstacle = objects[21];
			((Node) board.boardMesh).setRenderingEnable(true);
			int frame = obstacle.frame;
			((Transformable) board.boardMesh).setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
			float swayX = 0.0F;
			float direction = 1.0F;
			if (frame > 0 && frame < 11) {
				((Transformable) board.boardMesh).postRotate(36 * frame, 0.0F, 0.0F, 1.0F);
			} else {
				((Transformable) board.boardMesh).postRotate(0.0F, 0.0F, 0.0F, 1.0F);
				if (frame > 10 && frame < 31) {
					swayX = frame - 30;
					direction = 1.0F;
				}
				if (frame > 30 && frame < 50) {
					swayX = 50 - frame;
					direction = -1.0F;
				}
			}
			((Transformable) board.boardMesh).setTranslation(obstacle.pos.x + direction * swayX * 5.0F, obstacle.pos.y, obstacle.pos.z + swayX * 3.0F + 5.0F);
		} else if (board.boardMesh != null) {
			((Node) board.boardMesh).setRenderingEnable(false);
		}
		((Node) board.pinposerMesh).setRenderingEnable(objects[14].pos.z != 0);
		((Node) board.fenceMesh).setRenderingEnable(objects[13].pos.z != 0);
		((Transformable) board.pinposerMesh).setTranslation(objects[14].pos.x, objects[14].pos.y + 20, objects[14].pos.z);
		((Transformable) board.fenceMesh).setTranslation(objects[13].pos.x, objects[13].pos.y, objects[13].pos.z);
		board.renderScene();
	}

	/**
	 * Drops the shadow at the marker node's world x and y, read from elements 3 and 7 of the
	 * row-major transform, at fixed height -11; if getTransformTo fails the shadow keeps its last
	 * place.
	 */
	private static void placeShadow(int index) {
		BoardScene board = BoardScene.instance;
		Transform transform = new Transform();
		float[] matrix = new float[16];
		if (board.markerNodes[index].getTransformTo(board.world, transform)) {
			transform.get(matrix);
			((Transformable) board.shadowMesh).setTranslation(matrix[3], matrix[7], -11.0F);
		}
	}

	/**
	 * Sidestep and confirm during positioning (states 1 and 2). Holding a direction loads an
	 * 8-step budget and takes two steps per tick, each moving the aim cursor one pixel; releasing
	 * trims the budget to 4 and spends it within the same call. Confirm with allowAim enters
	 * aiming (state 4); the computer goes there at once.
	 */
	private void updateMoves(byte cpu, boolean allowAim) {
		if (cpu == 0) {
			if (debugMode) {
				return;
			}
			// The walk animation restarts only when the direction changes or stepping starts from
			// rest; every step or release dismisses a pending tutorial step and adds bit 1.
			if (!input.isKeyHeld(260) && !input.isKeyJustPressed(260)) {
				if (input.isKeyHeld(1032) || input.isKeyJustPressed(1032)) {
					if (sideDir == 1 || sideDir == 0) {
						bowler.setAnimation(9, true);
					}
					sideDir = 2;
					bowler.setSteps(8);
					for (int i = 0; i < 2; i++) {
						if (bowler.stepSide(false)) {
							moveCursor(false, false);
						}
					}
					gaugeActive = false;
					if (tutorialPending) {
						tutorialFlags++;
						tutorialPending = false;
					}
				}
			} else {
				if (sideDir == 2 || sideDir == 0) {
					bowler.setAnimation(9, false);
				}
				sideDir = 1;
				bowler.setSteps(8);
				for (int i = 0; i < 2; i++) {
					if (bowler.stepSide(true)) {
						moveCursor(false, true);
					}
				}
				gaugeActive = false;
				if (tutorialPending) {
					tutorialFlags++;
					tutorialPending = false;
				}
			}
			if (input.isKeyHeld(393728) && allowAim) {
				changeState(4, (int) cpu);
				if (tutorialPending) {
					tutorialFlags++;
					tutorialPending = false;
				}
				sideDir = 0;
				gaugeActive = false;
				return;
			}
			// With no release this tick, gaugeActive marks that the budget was already spent after
			// a release; once the walk animation ends sideDir returns to 0. Otherwise stepping
			// continues one step per tick through continueStep.
			if (!input.wasKeyReleased(260) && !input.wasKeyReleased(1032) || gaugeActive) {
				if (gaugeActive) {
					if (bowler.animState() == 0 || bowler.animState() == -1) {
						if (sideDir == 2) {
							bowler.setAnimation(9, true);
						} else {
							bowler.setAnimation(9, false);
						}
						sideDir = 0;
						gaugeActive = false;
					}
					ball.followCursor(aimCursor, false);
					return;
				}
				continueStep();
				if (sideDir != 0 && (bowler.animState() == 0 || bowler.animState() == -1)) {
					if (sideDir == 2) {
						bowler.setAnimation(9, true);
					} else {
						bowler.setAnimation(9, false);
					}
				}
				ball.followCursor(aimCursor, false);
				return;
			}
			// The while loops end only when bowler.budget reaches 0, so they depend on stepSide
			// lowering it on each call.
			if (bowler.budget > 4) {
				bowler.clearSteps();
				bowler.setSteps(4);
			}
			gaugeActive = true;
			if (sideDir == 1) {
				while (bowler.budget > 0) {
					if (bowler.stepSide(true)) {
						moveCursor(false, true);
					}
				}
			} else if (sideDir == 2) {
				while (bowler.budget > 0) {
					if (bowler.stepSide(false)) {
						moveCursor(false, false);
					}
				}
			}
			if (tutorialPending) {
				tutorialFlags++;
				tutorialPending = false;
			}
			return;
		}
		changeState(4, (int) cpu);
	}

	/**
	 * Player: confirm starts the gauge (state 5), and the back key returns to positioning unless
	 * tutorialFlags is exactly 2. Computer: it waits until bowler.position exceeds aiShot.power.
	 * Each waiting tick aligns the bowler to the ball weight and bobs the aim cursor.
	 */
	private void updateAim(byte cpu) {
		if (cpu == 0) {
			if (input.isKeyHeld(393728)) {
				if (tutorialPending) {
					tutorialFlags += 2;
					tutorialPending = false;
				}
				GameCanvas.session.renderer.reset();
				changeState(5, (int) cpu);
				return;
			}
			if (input.isKeyHeld(589824) && tutorialFlags != 2) {
				changeState(1, (int) cpu);
				if (tutorialPending) {
					tutorialFlags += 2;
					tutorialPending = false;
				}
				return;
			}
			stepCounter++;
		} else {
			if (bowler.position > aiShot.power) {
				changeState(5, (int) cpu);
				return;
			}
			stepCounter++;
		}
		bowler.alignTo(ball.weight);
		moveCursor(true, true);
		ball.followCursor(aimCursor, true);
	}

	/**
	 * While replaying, scrollDir is taken from replayLog whenever physicsTicks reaches the next
	 * logged tick. Live, the hook keys move swing by one each tick held, or every fourth tick on a
	 * fresh press, only away from 0 in the sign already taken; swingInverted flips the result and
	 * swingLocked ignores input.
	 */
	private void readSwing() {
		if (replaying) {
			if (replayLog[replayIndex][0] == physicsTicks) {
				scrollDir = replayLog[replayIndex][1];
				replayIndex++;
			}
		} else {
			if (swingLocked) {
				return;
			}
			if ((input.isKeyHeld(1032) || input.isKeyJustPressed(1032) && stepCounter % 4 == 0) && swing <= 0) {
				swing--;
			}
			if ((input.isKeyHeld(260) || input.isKeyJustPressed(260) && stepCounter % 4 == 0) && swing >= 0) {
				swing++;
			}
			if (swing != 0 && tutorialPending) {
				stepCounter = 0;
				tutorialFlags += 32;
				tutorialPending = false;
			}
			int hook = swingInverted ? -swing : swing;
			// the log keeps each change of the hook, which only grows, one way, up to its limit
			if (hook < 0 && scrollDir > -9) {
				scrollDir = hook;
				clampSwing();
				// A row is added only when the clamped value differs from the last one, so
				// steering up to 5 over five ticks fills five of the 75 rows.
				if (replayIndex == 0 || replayLog[replayIndex - 1][1] != scrollDir) {
					replayLog[replayIndex][0] = physicsTicks;
					replayLog[replayIndex][1] = scrollDir;
					replayIndex++;
				}
			}
			if (hook > 0 && scrollDir < 9) {
				scrollDir = hook;
				clampSwing();
				if (replayIndex == 0 || replayLog[replayIndex - 1][1] != scrollDir) {
					try {
						replayLog[replayIndex][0] = physicsTicks;
						replayLog[replayIndex][1] = scrollDir;
					} catch (Exception e) {}
					replayIndex++;
				}
			}
		}
		stepCounter++;
	}

	/**
	 * Draws nothing while the replay fades in or out (replayState 1 or 4); otherwise disables the
	 * scene root and either fills black while the host is paused or renders the 3D scene and the
	 * overlay.
	 */
	final void drawFrame(ScreenRenderer renderer) {
		if (replayState != 1 && replayState != 4) {
			((Node) BoardScene.instance.sceneRoot).setRenderingEnable(false);
			if (host.isPaused) {
				host.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
				return;
			}
			renderScene();
			drawOverlay(renderer);
			return;
		}
	}

	/**
	 * Selects the current player's profile, resets bowler pose and ball, and loads the ball's
	 * entry for the stage's ball type into the CameraRig.
	 */
	private void reloadStage() {
		selectBowler(BowlingGame.currentPlayer());
		bowler.resetPose();
		ball.reset();
		bowler.ballType = stage.ballType();
		resources.fillEntry(bowler.ballType, ball);
	}

	/**
	 * Prepares a throw: resets physics, pin controllers, the hook log, counters and flags,
	 * rebuilds the rack from stage.standingMask(), places the deck markers and the ball start (y
	 * -120, z 90), sets up the obstacle in menu modes 1, 2 and 4 and computes the board's target
	 * hint. changeState(0) uses the bowler and the ball, so reloadStage has to come first.
	 */
	final void startRound() {
		reloadStage();
		physics.setup(LookupTables.pinPositions);
		launchSpeed = 0;
		settled = false;
		ballInPins = false;
		physicsTicks = 0;
		for (int i = 0; i < 10; i++) {
			slotStates[i] = 0;
			pinControllers[i].reset();
			for (int j = 0; j < 3; j++) {
				pinControllers[i].velocities[j] = 0;
			}
			// Pins not already in state 21 are forced to 61; setupPins below then sets the states
			// from the mask.
			if (pinControllers[i].state != 21) {
				pinControllers[i].state = 61;
			}
			pinControllers[i].timer = 17;
		}
		for (int i = 0; i < 75; i++) {
			for (int j = 0; j < 2; j++) {
				replayLog[i][j] = 0;
			}
		}
		scrollDir = 0;
		stepCounter = 0;
		replaying = false;
		tempPos = new Point4(0, 0, 0);
		aimTarget = new Point4(0, 0, 0);
		replayIndex = 0;
		setupPins(stage.standingMask());
		rollOutcome = 0;
		scoreSheetShown = false;
		resultKind = 0;
		bobCounter = 0;
		scoreRecorded = false;
		cheatCode = 0;
		bonusPins = 0;
		effectTicks = 0;
		forcedCut = false;
		playerWon = false;
		waitingInput = false;
		rollDone = false;
		soundId = 0;
		sideDir = 0;
		// phase resets only at the start of player 0's frame; until then a phase of 5 makes
		// changeState(3) skip the obstacle intro and go straight to state 1.
		if (BowlingGame.currentPlayer() == 0 && !stage.player(0).midFrame) {
			phase = 0;
		}
		origin = new Point4(0, 0, 12);
		for (int i = 0; i < 3; i++) {
			commandBuf[i] = 0;
		}
		objects[16].hidden = true;
		tickerText = 0;
		aiShot.angle = 0;
		aiShot.x = 0;
		aiShot.power = 0;
		setupPins(stage.standingMask());
		stepCounter = 0;
		controller.enabled = false;
		tickerText = stage.gameType == 3 ? 8 : 6;
		Point4 markerStart = new Point4(0, 40, 0);
		objects[14].setPosition(markerStart);
		objects[13].setPosition(markerStart);
		for (int i = 0; i < 10; i++) {
			if (pinControllers[i].state == 21) {
				objects[i].hidden = false;
			} else {
				objects[i].hidden = true;
			}
		}
		pickCharacterSound();
		objects[12].hidden = false;
		objects[11].hidden = false;
		objects[13].hidden = true;
		objects[14].hidden = false;
		objects[10].hidden = false;
		objects[16].hidden = true;
		objects[22].hidden = false;
		if (objects[23] != null) {
			objects[23].hidden = true;
		}
		objects[21].hidden = true;
		objects[24].hidden = true;
		BoardScene.current().zoom = 80;
		changeState(0, (int) stage.cpuTurn());
		if (stage.menuMode == 4 || stage.menuMode == 2 || stage.menuMode == 1) {
			setupObstacle();
		}
		resetCursor();
		computeTarget(stage.standingMask());
		Point4 ballStart = new Point4(0, 0, 0);
		objects[24].setPosition(ballStart);
		ballStart.y = -120;
		ballStart.z = 90;
		ball.setPosition(ballStart);
		setCamera(8, 0);
		controller.update(0);
		ball.reset();
		physics.setBallMass(ball.weight);
		tutorialPending = false;
		tutorialStep = 0;
		frameTotal = 0;
		resetSnapshots();
		replayState = 5;
		finaleShown = false;
		objects[10].hidden = true;
		objects[25].hidden = true;
		// The gauge cursor starts at its centre, 60+slotOffset/2: 60 for accuracy 3, 90 for
		// accuracy 0.
		cursorY = 60 + slotOffset(bowler.accuracy) / 2;
		gaugeActive = false;
		tickerOffset = 0;
		tickerTextId = -1;
		panelSlide = 0;
		roundOver = false;
		swing = 0;
		objects[21].hidden = true;
		reactionAnim = -1;
		menuOpen = false;
		tickCount = 0;
		playerSwap = 0;
		BoardScene.instance.bgIndex = -1;
	}

	/**
	 * Animates the deck between throws, counted by stepCounter. Rising, before a throw: ticks 1 to
	 * 7 lower objects[14] by 10 each and set up the pins, ticks 8 to 14 raise it back by 10, and
	 * tick 15 enters the obstacle intro (state 3) when the obstacle shows and
	 * GameSession.soundEnabled is set, else state 1.
	 */
	private void updateRound(boolean rising, byte cpu) {
		Point4 offset = new Point4(0, 0, 0);
		stepCounter++;
		if (rising) {
			if (stepCounter >= 15) {
				if (state == 17) {
					return;
				}
				if (!objects[21].hidden && GameSession.soundEnabled) {
					objects[14].hidden = true;
					changeState(3, (int) cpu);
					return;
				}
				objects[14].hidden = true;
				changeState(1, (int) cpu);
				return;
			}
			if (stepCounter >= 8) {
				offset.z = objects[14].pos.z + 10;
				objects[14].pos.z = offset.z;
				return;
			}
			offset.z = objects[14].pos.z - 10;
			objects[14].pos.z = offset.z;
			for (int i = 0; i < 10; i++) {
				pinControllers[i].setup(stage.player(BowlingGame.currentPlayer()).midFrame, true, true);
			}
		} else {
			// Falling, after a throw: tick 1 plays the result sound and tick 5 adds music for
			// kinds 1 and 5; ticks 1 to 7 lower objects[13], and objects[14] unless the card is
			// midFrame or tripleStrike; ticks 8 to 14 raise objects[14] and set pins; ticks 15 to
			// 35 slide objects[13] by 2 in y, 42 in all. After that state 14 goes to the reaction
			// and state 13 ends the turn; playerSwap reads the other player's card.
			if (stepCounter > 35) {
				if (resultKind == 5 || resultKind == 1) {
					forcedCut = true;
				}
				if (state == 14) {
					replayFrame = 0;
					objects[10].hidden = true;
					for (int i = 0; i < 10; i++) {
						pinControllers[i].hidden = true;
					}
					reactionAnim = bowler.index;
					changeState(12, (int) cpu);
					return;
				}
				endTurn();
				return;
			}
			int player = BowlingGame.currentPlayer();
			boolean midFrame = stage.player(player).midFrame;
			if (playerSwap != 0) {
				player = 1 - player;
				midFrame = !midFrame;
			}
			if (stepCounter < 8) {
				if (stepCounter == 1) {
					playResultSound();
				} else if (stepCounter == 5 && (resultKind == 5 || resultKind == 1)) {
					host.playMusic(GameCanvas.toResourceIndex(37), 0);
				}
				offset.z = objects[13].pos.z - 10;
				objects[13].pos.z = offset.z;
				if (!midFrame && !stage.player(player).tripleStrike) {
					offset.z = objects[14].pos.z - 10;
					objects[14].pos.z = offset.z;
					return;
				}
				objects[14].hidden = true;
				return;
			}
			if (stepCounter < 15) {
				if (!midFrame && !stage.player(player).tripleStrike) {
					offset.z = objects[14].pos.z + 10;
					objects[14].pos.z = offset.z;
				}
				for (int i = 0; i < 10; i++) {
					pinControllers[i].setup(stage.player(player).midFrame || stage.player(player).tripleStrike, true, false);
				}
			} else {
				offset.y = objects[13].pos.y + 2;
				offset.z = objects[13].pos.z;
				objects[13].setPosition(offset);
				for (int i = 0; i < 10; i++) {
					pinControllers[i].setup(stage.player(player).midFrame, false, false);
				}
			}
		}
	}

	// Converts the oscillating gauge cursor into a signed offset from the centre.
	private int aimOffset(int mode) {
		int position;
		// Folds the sawtooth into a triangle: with slotOffset s the cursor runs 0 to 240+2s,
		// values from 120+s on mirror back, and the centre 60+s/2 is subtracted. For s 0 and
		// cursorY 150 the folded value is 90, giving an offset of 30.
		if (cursorY >= 120 + slotOffset(bowler.accuracy)) {
			position = 240 + slotOffset(bowler.accuracy) * 2 - cursorY;
		} else {
			position = cursorY;
		}
		return position - (60 + slotOffset(bowler.accuracy) / 2);
	}

	/**
	 * Toggles the pause menu on its key, or closes it on the back key while open: opening switches
	 * to camera shot 13 at zoom 114, closing re-enters state 1 at zoom 80. While open it returns
	 * -1 and keeps the camera updating.
	 */
	private int checkMenu() {
		int result = 0;
		if (input.isKeyHeld(16384) || menuOpen && input.isKeyHeld(589824)) {
			menuOpen = !menuOpen;
			if (menuOpen) {
				turnBlink = 0;
				setCamera(13, 0);
				tickerText = 7;
				BoardScene.current().zoom = 114;
			} else {
				changeState(1, 0);
				BoardScene.current().zoom = 80;
				sideDir = 0;
				gaugeActive = false;
			}
			input.clearKeyState();
		}
		if (menuOpen) {
			result = -1;
			controller.update(0);
		}
		return result;
	}

	/**
	 * Picks the replay's release camera view from a random draw modulo 8 and keeps it in shotIndex
	 * for controller.setView.
	 */
	private int randomShot() {
		shotIndex = TrigMath.randomBelow(8);
		shotIndex %= 8;
		return shotIndex;
	}

	/**
	 * Plans the computer's throw: selectRoute gives angle and x, and power is 80 minus a random
	 * draw bounded by a spread of 8, 12 or 16 taken from bowler.power. A draw under (4-level)*10,
	 * 20 at the default level 2, makes a deliberate miss: on a full rack the power becomes 95 or
	 * drops by 5, otherwise the angle is pushed to 20 or 100 when x lies outside pins 1 and 2.
	 */
	private void planAiShot() {
		int spread = 0;
		int miss = 0;
		int level = 2;
		if (stage.aiLevelSet) {
			level = stage.aiLevel;
		}
		int[] route = selectRoute(throwMask, aiShot.angle, aiShot.x);
		aiShot.angle = route[1];
		aiShot.x = route[2];
		if (bowler.power <= 60) {
			spread = 8;
		} else if (bowler.power <= 80) {
			spread = 12;
		} else if (bowler.power <= 100) {
			spread = 16;
		}
		aiShot.power = 80 - TrigMath.randomBelow(spread) & 0x7fffffff;
		int skill = (3 - bowler.accuracy) * 3;
		int roll;
		roll = TrigMath.randomBelow(100);
		if (roll < (4 - level) * 10) {
			miss = 1;
		}
		if (miss != 0) {
			if (throwMask == 1023) {
				if (roll % 10 < 5) {
					aiShot.power = 95;
				} else {
					aiShot.power -= 5;
				}
			} else {
				if (aiShot.x < pinControllers[1].pos.x) {
					aiShot.angle = 20;
				}
				if (aiShot.x > pinControllers[2].pos.x) {
					aiShot.angle = 100;
				}
			}
		} else {
			// Without a miss the angle gets -(skill+error)/2 plus a draw below skill+error:
			// accuracy 1 at level 2 gives 6 + 10 = 16, so -8 plus a draw below 16.
			int error = (4 - level) * 5;
			if (skill + error != 0) {
				aiShot.angle += -(skill + error) / 2 + TrigMath.randomBelow(skill + error);
			}
		}
		// A last nudge of 5 below power 40, else 2, pushes the angle up for x left of 0 and down
		// otherwise, scrollDir gets a one-unit hook of the matching sign, and the bowler stands at
		// x+20, the same offset endTurn and the aim drawing use.
		if (aiShot.power < 40) {
			aiShot.angle += (aiShot.x < 0 ? 1 : -1) * 5;
		} else {
			aiShot.angle += (aiShot.x < 0 ? 1 : -1) * 2;
		}
		if (aiShot.x < 0) {
			scrollDir = 1;
		} else {
			scrollDir = -1;
		}
		bowler.pos.x = aiShot.x + 20;
	}

	// Returns {target pin, approach angle, target x} for the given standing-pin mask.
	private int[] selectRoute(int mask, int angle, int x) {
		// With 8 or more pins standing it aims 8 beyond pin 5's x, tilted towards pin 0, and
		// returns pin 0 without any planner.
		int count = 0;
		int bit = 512;
		int[] route = new int[3];
		for (int i = 9; i >= 0; i--) {
			if ((mask & bit) != 0) {
				count++;
			}
			bit >>= 1;
		}
		if (count >= 8) {
			int target = pinControllers[5].pos.x + 8;
			int tilt = offsetFor(target, pinControllers[0].pos.x + 8);
			route[0] = 0;
			route[1] = tilt;
			route[2] = target;
			return route;
		}
		// Otherwise the standing pins' column bits choose a planner by the first family that holds
		// all of them, since (columns & ~F) == 0 means every set bit lies inside F. Pins 0 and 9
		// (mask 513) give columns 8|1 = 9, which fits 0xf but not 0x78 or 0x1c, so chooseSpot
		// decides. Each planner writes routeAngle and routeX, read back at once.
		routeBuf = pickRoute(mask, 0, 0, count);
		int first = routeBuf[0];
		int rows = routeBuf[1];
		int columns = routeBuf[2];
		routeAngle = angle;
		routeX = x;
		int pin;
		int resultAngle;
		int resultX;
		if ((columns & ~0x78) == 0) {
			pin = chooseSlot(first, rows, columns, angle, x);
			resultAngle = routeAngle;
			resultX = routeX;
		} else if ((columns & ~0x1c) == 0) {
			pin = chooseOffset(first, rows, columns, angle, x);
			resultAngle = routeAngle;
			resultX = routeX;
		} else if ((columns & ~0xf) == 0) {
			pin = chooseSpot(first, rows, columns, angle, x);
			resultAngle = routeAngle;
			resultX = routeX;
		} else if ((columns & ~0x77) == 0) {
			pin = chooseWide(mask, first, rows, columns, angle, x);
			resultAngle = routeAngle;
			resultX = routeX;
		} else {
			pin = chooseFallback(mask, first, angle, x);
			resultAngle = routeAngle;
			resultX = routeX;
		}
		route[0] = pin;
		route[1] = resultAngle;
		route[2] = resultX;
		return route;
	}

	/**
	 * Turns two x positions into an approach angle with 60 straight: only when both lie between
	 * pin 6's and pin 9's x is it to-from+60, clamped to 0..120, so from 10 to 14 gives 64; any
	 * point outside that span gives 60.
	 */
	private int offsetFor(int from, int to) {
		int angle;
		if (from >= pinControllers[6].pos.x && from <= pinControllers[9].pos.x) {
			if (to >= pinControllers[6].pos.x && to <= pinControllers[9].pos.x) {
				angle = to - from + 60;
			} else {
				angle = 60;
			}
		} else {
			angle = 60;
		}
		if (angle < 0) {
			angle = 0;
		}
		if (angle > 120) {
			angle = 120;
		}
		return angle;
	}

	/**
	 * Precomputes the hint drawn on the boards: targetPin from selectRoute, targetSide the sign of
	 * the aim x against that pin, and targetTilt the sign of the angle against 60.
	 */
	private void computeTarget(int mask) {
		targetSide = 0;
		targetTilt = 0;
		targetRoute = selectRoute(mask, 0, 0);
		int pin = targetRoute[0];
		int angle = targetRoute[1];
		int x = targetRoute[2];
		targetPin = pin;
		int dx;
		dx = x - pinControllers[targetPin].pos.x;
		if (dx < 0) {
			targetSide = -1;
		}
		if (dx > 0) {
			targetSide = 1;
		}
		if (angle > 60) {
			targetTilt = 1;
		}
		if (angle < 60) {
			targetTilt = -1;
		}
	}

	/**
	 * Counts standing pins 1, 3, 6 and 7 (bits 2, 8, 0x40 and 0x80); countBitsHigh below counts
	 * pins 2, 4, 8 and 9. chooseWide and chooseFallback compare the two counts.
	 */
	private static int countBitsLow(int mask) {
		int bits = 0;
		if ((mask & 2) != 0) {
			bits++;
		}
		if ((mask & 8) != 0) {
			bits++;
		}
		if ((mask & 0x40) != 0) {
			bits++;
		}
		if ((mask & 0x80) != 0) {
			bits++;
		}
		return bits;
	}

	private static int countBitsHigh(int mask) {
		int bits = 0;
		if ((mask & 4) != 0) {
			bits++;
		}
		if ((mask & 0x10) != 0) {
			bits++;
		}
		if ((mask & 0x100) != 0) {
			bits++;
		}
		if ((mask & 0x200) != 0) {
			bits++;
		}
		return bits;
	}

	// Returns {lowest standing pin, row bits, column bits, standing count}.
	private static int[] pickRoute(int mask, int rows, int columns, int count) {
		// Scanning from pin 9 down leaves first at the lowest standing index. Row bits are 1 for
		// pin 0, 2 for pins 1-2, 4 for pins 3-5 and 8 for pins 6-9; column bits run 0x40 down to 1
		// and are shared by pins 0 and 4, 1 and 7, 2 and 8. route[3] adds the standing pins to the
		// count passed in; planDrop passes 0.
		int bit = 512;
		int first = 0;
		for (int i = 9; i >= 0; i--) {
			if ((mask & bit) != 0) {
				first = i;
				count++;
				switch (i) {
				case 0:
					rows |= 1;
					columns |= 8;
					break;
				case 1:
					rows |= 2;
					columns |= 0x10;
					break;
				case 2:
					rows |= 2;
					columns |= 4;
					break;
				case 3:
					rows |= 4;
					columns |= 0x20;
					break;
				case 4:
					rows |= 4;
					columns |= 8;
					break;
				case 5:
					rows |= 4;
					columns |= 2;
					break;
				case 6:
					rows |= 8;
					columns |= 0x40;
					break;
				case 7:
					rows |= 8;
					columns |= 0x10;
					break;
				case 8:
					rows |= 8;
					columns |= 4;
					break;
				case 9:
					rows |= 8;
					columns |= 1;
					break;
				default:
					break;
				}
			}
			bit >>= 1;
		}
		int[] route;
		route = new int[4];
		route[0] = first;
		route[1] = rows;
		route[2] = columns;
		route[3] = count;
		return route;
	}

	/**
	 * Planner for columns within 0x78 (pins 0, 1, 3, 4, 6 and 7): aims at the lowest standing pin,
	 * 4 to one side or at a neighbour's x when pins in other columns or rows also stand, and keeps
	 * the angle 60 unless offsetFor gives a tilt. The angle and x parameters are not read.
	 */
	private int chooseSlot(int pin, int rows, int columns, int angle, int x) {
		int result = pin;
		int tilt = 60;
		int target;
		switch (pin) {
		case 0:
			if ((columns & 0x10) != 0) {
				target = pinControllers[pin].pos.x - 4;
				break;
			}
			if ((columns & 0x60) != 0) {
				target = pinControllers[5].pos.x;
				tilt = offsetFor(target, pinControllers[pin].pos.x + 2);
				break;
			}
			target = pinControllers[pin].pos.x;
			break;
		case 1:
			if ((columns & 0x20) != 0) {
				target = pinControllers[pin].pos.x - 4;
			} else if ((columns & 0x40) != 0) {
				target = pinControllers[0].pos.x;
				tilt = offsetFor(target, pinControllers[pin].pos.x + 2);
			} else {
				target = pinControllers[pin].pos.x;
			}
			if ((columns & 8) != 0) {
				target = pinControllers[0].pos.x;
				tilt = offsetFor(target, pinControllers[pin].pos.x + 4);
				break;
			}
			if ((columns & 0x60) == 0) {
				target = pinControllers[pin].pos.x;
			}
			break;
		case 3:
			if ((columns & 8) != 0 && (rows & 4) != 0) {
				target = pinControllers[pin].pos.x + 4;
				break;
			}
			if ((columns & 0x40) != 0 && (rows & 8) != 0) {
				target = pinControllers[pin].pos.x - 4;
				break;
			}
			target = pinControllers[pin].pos.x + 4;
			break;
		case 4:
			if ((columns & 0x40) != 0 && (rows & 8) != 0) {
				target = pinControllers[5].pos.x;
				tilt = offsetFor(target, pinControllers[pin].pos.x + 2);
				break;
			}
			target = pinControllers[pin].pos.x - 4;
			break;
		case 6:
			if ((columns & 0x10) != 0 && (rows & 8) != 0) {
				target = pinControllers[pin].pos.x + 4;
				break;
			}
			target = pinControllers[pin].pos.x;
			break;
		default:
			target = pinControllers[pin].pos.x;
			break;
		}
		routeAngle = tilt;
		routeX = target;
		return result;
	}

	/**
	 * Planner for columns within 0x1c (pins 0, 1, 2, 4, 7 and 8): target and tiltTo both start at
	 * the pin's own x, and the angle comes from offsetFor between them; pin 1 may aim at pin 6's x
	 * and pin 2 at pin 5's.
	 */
	private int chooseOffset(int pin, int rows, int columns, int angle, int x) {
		int result = pin;
		int tiltTo = pinControllers[pin].pos.x;
		int target = pinControllers[pin].pos.x;
		switch (pin) {
		case 0:
			if ((columns & 8) != 0 && (rows & 4) != 0) {
				tiltTo = pinControllers[pin].pos.x + ((columns & 0x70) == 0 ? 1 : -1) * 8;
				break;
			}
			if ((columns & 0x10) != 0 && (columns & 4) == 0) {
				if ((columns & 0x10) != 0 && (rows & 2) != 0) {
					target = pinControllers[pin].pos.x - 4;
					tiltTo = pinControllers[pin].pos.x + 4;
					break;
				}
				if ((columns & 4) != 0 && (rows & 2) != 0) {
					target = pinControllers[pin].pos.x + 4;
					tiltTo = pinControllers[pin].pos.x - 4;
					break;
				}
				target = pinControllers[pin].pos.x + 4;
				tiltTo = pinControllers[pin].pos.x;
				break;
			}
			if ((columns & 0x10) == 0 && (columns & 4) != 0) {
				target = pinControllers[pin].pos.x + 4;
				tiltTo = pinControllers[pin].pos.x;
				break;
			}
			if ((columns & 0x10) == 0 && (columns & 4) == 0) {
				tiltTo = pinControllers[pin].pos.x;
				break;
			}
			if ((columns & 0x10) != 0 && (columns & 4) != 0) {
				target = pinControllers[2].pos.x + 4;
				tiltTo = pinControllers[pin].pos.x;
			}
			break;
		case 1:
			if ((columns & 4) != 0 && (rows & 2) != 0) {
				target = pinControllers[6].pos.x + 4;
				tiltTo = pinControllers[pin].pos.x + 2;
				break;
			}
			if ((columns & 8) == 0 && (columns & 4) == 0) {
				break;
			}
			target = pinControllers[6].pos.x + 4;
			tiltTo = pinControllers[pin].pos.x + 2;
			break;
		case 2:
			if ((columns & 8) != 0 && (rows & 4) != 0) {
				tiltTo = target = pinControllers[pin].pos.x - 4;
				break;
			}
			target = pinControllers[5].pos.x;
			tiltTo = pinControllers[pin].pos.x - 1;
			break;
		default:
			target = pinControllers[0].pos.x;
			break;
		}
		routeAngle = offsetFor(target, tiltTo);
		routeX = target;
		return result;
	}

	/**
	 * Planner for columns within 0xf (pins 0, 2, 4, 5, 8 and 9): mostly aims at the pin's own x or
	 * 4 beside it, with a tilt from offsetFor towards pin 3, pin 9 or pin 0 for some leaves.
	 */
	private int chooseSpot(int pin, int rows, int columns, int angle, int x) {
		int result = pin;
		int tilt = 60;
		int target;
		switch (pin) {
		case 0:
			if ((columns & 4) != 0) {
				target = pinControllers[pin].pos.x + 4;
				break;
			}
			if ((columns & 4) != 0) {
				target = pinControllers[1].pos.x;
				tilt = offsetFor(target, pinControllers[pin].pos.x - 1);
				break;
			}
			target = pinControllers[pin].pos.x;
			break;
		case 2:
			if ((columns & 2) == 0 && (columns & 1) != 0) {
				tilt = offsetFor(pinControllers[0].pos.x, pinControllers[pin].pos.x - 1);
			}
			if ((columns & 8) != 0) {
				target = pinControllers[pin].pos.x - 4;
				break;
			}
			target = pinControllers[pin].pos.x;
			break;
		case 4:
			if ((columns & 3) != 0) {
				target = pinControllers[3].pos.x;
				tilt = offsetFor(target, pinControllers[pin].pos.x + 2);
				break;
			}
			target = pinControllers[pin].pos.x + 4;
			break;
		case 5:
			if ((columns & 4) != 0 && (columns & 1) != 0) {
				target = pinControllers[9].pos.x;
				tilt = offsetFor(target, pinControllers[pin].pos.x - 1);
				break;
			}
			if ((columns & 4) != 0 && (columns & 1) == 0) {
				target = pinControllers[pin].pos.x - 4;
				break;
			}
			if ((columns & 4) == 0 && (columns & 1) != 0) {
				target = pinControllers[pin].pos.x + 4;
				break;
			}
			target = pinControllers[pin].pos.x;
			break;
		case 8:
			if ((columns & 1) != 0 && (rows & 8) != 0) {
				target = pinControllers[pin].pos.x - 4;
				break;
			}
			target = pinControllers[pin].pos.x;
			break;
		default:
			target = pinControllers[pin].pos.x;
			break;
		}
		routeAngle = tilt;
		routeX = target;
		return result;
	}

	/**
	 * Planner for columns within 0x77, every column but 8 (pins 1, 2, 3, 5, 6, 7, 8 and 9):
	 * compares the low and high pin counts for pin 1, and may return pin 2, 5, 6 or 9 instead of
	 * the lowest standing pin when the shot is built around that pin.
	 */
	private int chooseWide(int mask, int pin, int rows, int columns, int angle, int x) {
		int result = pin;
		int low = countBitsLow(mask);
		int high = countBitsHigh(mask);
		int tilt = 60;
		switch (pin) {
		case 1: {
			int target;
			if ((columns & 0x40) != 0 && (rows & 4) != 0) {
				target = pinControllers[6].pos.x + 4;
				tilt = offsetFor(target, pinControllers[pin].pos.x - 2);
			} else if ((columns & 4) != 0 && (rows & 2) != 0) {
				if ((columns & 2) != 0 & (rows & 4) != 0) {
					target = pinControllers[9].pos.x;
					tilt = offsetFor(target, pinControllers[2].pos.x + 2);
					result = 2;
				} else if ((columns & 0x40) != 0 && (rows & 8) != 0) {
					target = pinControllers[9].pos.x;
					tilt = offsetFor(target, pinControllers[pin].pos.x + 2);
				} else {
					target = pinControllers[2].pos.x + 4;
				}
			} else if (low > high) {
				target = pinControllers[3].pos.x - 4;
				tilt = offsetFor(target, pinControllers[pin].pos.x - 1);
			} else {
				target = pinControllers[1].pos.x - 4;
				tilt = offsetFor(target, pinControllers[pin].pos.x);
			}
			routeAngle = tilt;
			routeX = target;
			return result;
		}
		case 2: {
			int target;
			int resultAngle;
			if ((columns & 2) != 0) {
				target = pinControllers[9].pos.x - 4;
				resultAngle = offsetFor(target, pinControllers[pin].pos.x);
			} else {
				target = pinControllers[5].pos.x;
				resultAngle = offsetFor(target, pinControllers[pin].pos.x);
			}
			routeAngle = resultAngle;
			routeX = target;
			return result;
		}
		case 3: {
			int target;
			if ((mask & 0x20) != 0) {
				if ((mask & 0x200) != 0) {
					target = pinControllers[9].pos.x;
					tilt = offsetFor(target, pinControllers[5].pos.x);
					result = 5;
				} else {
					target = pinControllers[6].pos.x + 4;
					tilt = offsetFor(target, pinControllers[pin].pos.x - 1);
				}
			} else if ((mask & 0x40) != 0) {
				target = pinControllers[6].pos.x + 4;
				tilt = offsetFor(target, pinControllers[pin].pos.x);
			} else if ((mask & 0x80) != 0) {
				target = pinControllers[pin].pos.x + 4;
			} else {
				target = pinControllers[3].pos.x;
			}
			routeAngle = tilt;
			routeX = target;
			return result;
		}
		case 5: {
			int target;
			int resultAngle;
			if ((mask & 0x200) != 0) {
				target = pinControllers[9].pos.x;
				resultAngle = offsetFor(target, pinControllers[pin].pos.x + 1);
			} else {
				target = pinControllers[9].pos.x;
				resultAngle = offsetFor(target, pinControllers[pin].pos.x + 2);
			}
			routeAngle = resultAngle;
			routeX = target;
			return result;
		}
		default: {
			int target = pinControllers[pin].pos.x;
			if ((0x240 & mask) != 0) {
				int aimX;
				int aimPin;
				if (pin == 6) {
					aimX = pinControllers[pin].pos.x + 2;
					tilt = offsetFor(aimX, pinControllers[9].pos.x - 1);
					aimPin = 6;
				} else {
					aimX = pinControllers[pin].pos.x;
					aimPin = 9;
				}
				routeAngle = tilt;
				routeX = aimX;
				return aimPin;
			}
			routeAngle = 60;
			routeX = target;
			return result;
		}
		}
	}

	/**
	 * Planner for any other leave: for pin 0 it aims at pin 2's x + 2 when more low-group pins
	 * stand, else pin 1's x − 2; with pin 4 standing it aims at pin 2 or pin 1 when pin 1 or pin 2
	 * stands, else passes the caller's angle and x through; otherwise straight at the pin.
	 */
	private int chooseFallback(int mask, int pin, int angle, int x) {
		int result = pin;
		int low = countBitsLow(mask);
		int high = countBitsHigh(mask);
		if (pin == 0) {
			int target;
			int tilt;
			if (low > high) {
				target = pinControllers[2].pos.x + 2;
				tilt = offsetFor(target, pinControllers[pin].pos.x);
			} else {
				target = pinControllers[1].pos.x - 2;
				tilt = offsetFor(target, pinControllers[pin].pos.x);
			}
			routeAngle = tilt;
			routeX = target;
			return result;
		}
		if ((mask & 0x10) != 0) {
			if ((mask & 2) != 0) {
				x = pinControllers[2].pos.x;
				angle = offsetFor(x, pinControllers[pin].pos.x);
			} else if ((mask & 4) != 0) {
				x = pinControllers[1].pos.x;
				angle = offsetFor(x, pinControllers[pin].pos.x);
			}
			routeAngle = angle;
			routeX = x;
			return result;
		}
		int target = pinControllers[pin].pos.x;
		routeAngle = 60;
		routeX = target;
		return result;
	}

	/**
	 * Paints the 2D overlays for the current state, none while the score sheet is up. Result
	 * banners follow resultKind in states 13 and 14, with kind 7 showing the pin score for 15
	 * ticks and then its banner 18 units higher; end banners follow states 8, 27 and 23; cursor,
	 * gauge, hook meter, tutorial tips and replay bar are added where they apply.
	 */
	private void drawOverlay(ScreenRenderer renderer) {
		if (scoreSheetShown) {
			return;
		}
		if (state == 13 || state == 14) {
			if (stage.gameType == 3 && resultKind != 6) {
				renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
				renderer.drawBanner(12, effectTicks);
			} else {
				switch (resultKind) {
				case 2:
					renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
					renderer.drawBanner(5, effectTicks);
					break;
				case 3:
					renderer.setBannerPos(ScreenRenderer.rowOffsetC[GameCanvas.screenSizeClass], 17);
					renderer.drawSpareScore(bonusPins, bonusMultiplier, effectTicks);
					break;
				case 4:
					if (!forcedCut) {
						renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
						renderer.drawBanner(2, effectTicks);
					}
					break;
				case 5:
					if (!forcedCut) {
						renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
						renderer.drawBanner(11, effectTicks);
					}
					break;
				case 7:
					if (effectTicks < 15) {
						renderer.setBannerPos(ScreenRenderer.rowOffsetC[GameCanvas.screenSizeClass], 17);
						renderer.drawSpareScore(bonusPins, bonusMultiplier, effectTicks);
						break;
					}
					renderer.setBannerPos(ScreenRenderer.rowOffsetC[GameCanvas.screenSizeClass] - 18, 17);
					renderer.drawBanner(4, effectTicks - 15);
					break;
				default:
					break;
				}
			}
		}
		if (state == 8) {
			renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
			renderer.drawBanner(1, effectTicks);
		} else if (state == 27 && effectTicks > 0) {
			renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
			renderer.drawBanner(1, effectTicks);
		}
		if (state == 23) {
			if (twoPlayer && stage.gameType != 3) {
				renderer.setTextY(68);
				renderer.drawBanner(13, effectTicks);
			} else if (playerWon) {
				if (stage.gameType == 3) {
					renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
					renderer.drawBanner(9, effectTicks);
				} else {
					renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
					renderer.drawBanner(6, 0);
				}
			} else if (stage.gameType == 3) {
				renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
				renderer.drawBanner(12, effectTicks);
			} else {
				renderer.setTextY(61);
				renderer.drawBanner(7, 0);
			}
		}
		if (state == 4 || state == 5) {
			renderer.drawCursor(BowlingGame.currentPlayer(), aimCursor.x, aimCursor.y);
			renderer.drawMarker(stage.currentCharacter(), aimCursor.x, aimCursor.y);
		}
		// The hook meter shows while the ball rolls (state 1) before y 1900, the same window in
		// which readSwing takes input.
		if (state == 9 && ball.pos.y <= 1900 && ball.state == 1) {
			renderer.drawSwing(scrollDir);
		}
		if (state == 3 && phase != 5) {
			byte character = stage.characterOf(0);
			String label = resources.strings[131 + menuIndex];
			renderer.drawTicker(character, resources.characters[character].name, label, 0);
		}
		if (state == 4) {
			renderer.drawGauge(bowler.gaugeSpeed(), false);
		} else if (state == 5) {
			renderer.drawGauge(bowler.gaugeSpeed(), true);
		}
		if (tutorialPending) {
			switch (tutorialStep) {
			case 1:
				if (!this.menuOpen) {
					renderer.drawTip(0);
				}
				break;
			case 2:
				renderer.drawTip(1);
				break;
			case 4:
				renderer.drawHint(46, 95, resources.strings[261], false, true);
				break;
			case 8:
				renderer.drawHint(46, 95, resources.strings[262], false, true);
				break;
			case 16:
				renderer.drawTip(2);
				break;
			case 32:
				renderer.drawTip(3);
				break;
			case 64:
				renderer.drawReplayBar(0, -1, 0, 0);
				break;
			default:
				break;
			}
		}
		if (state == 17) {
			renderer.drawReplayBar(replayCamera, replaySpeed, snapCount, replayFrame + 1);
		}
		if (finaleShown) {
			drawFinale(renderer);
		}
		// In menu mode 4 a notice shows for the first 20 ticks of a throw, after which pauseFlag
		// is cleared so it stays off.
		if (GameCanvas.session.pauseFlag && GameCanvas.session.wasMenuFrame == 0 && stage.menuMode == 4 && tickCount <= 20) {
			renderer.drawTextStyledIndexed(4, LookupTables.screenHeight - 30, resources.strings[333], 0, 1, 0, LookupTables.screenWidth);
			if (tickCount == 20) {
				GameCanvas.session.pauseFlag = false;
			}
		}
	}

	/**
	 * Shows rule cards in state 1 on human turns: with twoPlayer a two-line card; otherwise, only
	 * at a frame's first ball (rollCount equals twice getFrames()), a four-line card with three
	 * frames left and a two-line card with one left. messageTick restarts while messageTimer is
	 * still 50 and drives the card animation.
	 */
	final void drawHints(ScreenRenderer renderer) {
		if (tipsVisible && !this.menuOpen) {
			if (state == 1 && !scoreSheetShown && messageTimer > 0 && stage.cpuTurn() == 0) {
				if (twoPlayer) {
					if (messageTimer == 50) {
						messageTick = 0;
					} else {
						messageTick++;
					}
					textLines[0] = resources.strings[29].toCharArray();
					textLines[1] = resources.strings[28].toCharArray();
					int[] colors = {1, 2};
					renderer.drawCardLines(textLines, 2, colors, messageTick, 12);
					return;
				}
				if (stage.player(BowlingGame.currentPlayer()).rollCount != stage.getFrames() * 2) {
					return;
				}
				int framesLeft;
				framesLeft = stage.frameLimit - stage.getFrames();
				if (framesLeft == 3) {
					if (messageTimer == 50) {
						messageTick = 0;
					} else {
						messageTick++;
					}
					int[] colors = {1, 2, 1, 2};
					textLines[0] = resources.strings[23].toCharArray();
					textLines[1] = resources.strings[24].toCharArray();
					textLines[2] = resources.strings[25].toCharArray();
					textLines[3] = resources.strings[26].toCharArray();
					renderer.drawCardLines(textLines, 4, colors, messageTick, 12);
					return;
				}
				if (framesLeft == 1) {
					if (messageTimer == 50) {
						messageTick = 0;
					} else {
						messageTick++;
					}
					int[] colors = {1, 2};
					textLines[0] = resources.strings[27].toCharArray();
					textLines[1] = resources.strings[28].toCharArray();
					renderer.drawCardLines(textLines, 2, colors, messageTick, 12);
				}
			}
			return;
		}
	}

	/**
	 * Centres the aim cursor at screenWidth/2 - 29, y 0, z 90; width 240 gives x 91.
	 */
	private void resetCursor() {
		aimCursor = new Point4(LookupTables.screenWidth / 2 - 29, 0, 90);
	}

	/**
	 * Resets lane objects and the camera and enters state 16, whose entry action turns state into
	 * 21. A pin stays visible only if it is in state 21 and the card is neither midFrame nor
	 * tripleStrike.
	 */
	private void endTurn() {
		stepCounter = 0;
		objects[14].hidden = true;
		objects[13].hidden = true;
		objects[21].hidden = true;
		shotIndex = 0;
		setCamera(8, 0);
		BoardScene.current().zoom = 80;
		bowler.setAnimation(0, false);
		objects[16].hidden = true;
		objects[10].hidden = true;
		bowler.pos.x = 20;
		changeState(16, 0);
		for (int i = 0; i < 10; i++) {
			if (pinControllers[i].state != 21 || stage.player(BowlingGame.currentPlayer()).midFrame
					|| stage.player(BowlingGame.currentPlayer()).tripleStrike) {
				objects[i].hidden = true;
			}
		}
	}

	/**
	 * Matches five exact leaves by pinMask, only when the card is not midFrame: 576 is pins 6 and
	 * 9, 584 adds pin 3, 608 adds pin 5, 616 adds both, and 552 is pins 3, 5 and 9.
	 */
	private boolean isSplit() {
		boolean split = false;
		int mask;
		if (((mask = pinMask()) == 576 || mask == 584 || mask == 608 || mask == 616 || mask == 552)
				&& !stage.player(BowlingGame.currentPlayer()).midFrame) {
			split = true;
		}
		return split;
	}

	/**
	 * Without bob, moves the cursor one pixel to lower x (left true) or higher x within 1 to
	 * screenWidth-1. With bob, physicsTicks serves as a phase 0 to 7: phases 0-3 add 1 to y and
	 * 4-7 subtract 1, one move every second tick, with an 11-tick pause at phases 0 and 4;
	 * changeState(9) clears physicsTicks before the roll reuses it.
	 */
	private void moveCursor(boolean bob, boolean left) {
		if (bob) {
			if (bobCounter > 10) {
				if (physicsTicks >= 4) {
					aimCursor.y--;
				} else {
					aimCursor.y++;
				}
				physicsTicks++;
				physicsTicks %= 8;
				if (physicsTicks != 4 && physicsTicks != 0) {
					bobCounter = 10;
					return;
				}
				bobCounter = 0;
				return;
			}
			bobCounter++;
			return;
		}
		if (left) {
			if (aimCursor.x - 1 > 0) {
				aimCursor.x--;
				return;
			}
		} else if (aimCursor.x + 1 < LookupTables.screenWidth) {
			aimCursor.x++;
		}
	}

	/**
	 * Scores a settled roll and picks resultKind, the reaction and the next state; while replaying
	 * it only ends the turn. With twoPlayer the standing mask goes to recordTieShot and the kind
	 * is 4, 3 with tiePins, 2, or 5 when nothing stands. cheatCode 10 records an empty mask, no
	 * pins standing; otherwise the live pinMask is recorded.
	 */
	private void finishRoll() {
		boolean standing = false;
		if (replaying) {
			endTurn();
			return;
		}
		if (twoPlayer) {
			stage.recordTieShot(cheatCode == 10 ? 0 : pinMask());
			changeState(10, 0);
			setCamera(4, 0);
			int left = 0;
			for (int i = 0; i < 10; i++) {
				if (pinControllers[i].state == 61) {
					objects[i].hidden = true;
				}
				if (pinControllers[i].state == 21) {
					standing = true;
					left++;
				}
			}
			if (standing && cheatCode != 10) {
				if (rollOutcome == 4) {
					resultKind = rollOutcome;
					return;
				}
				if (left != 0 && stage.player(BowlingGame.currentPlayer()).tiePins != 0) {
					resultKind = 3;
					bonusMultiplier = 1;
					bonusPins = stage.player(BowlingGame.currentPlayer()).tiePins;
					return;
				}
				resultKind = 2;
				return;
			}
			resultKind = 5;
			forcedCut = true;
			this.bowler.setAnimation(2, false);
			changeState(14, 0);
			return;
		}
		if (cheatCode == 10) {
			stage.recordShot(0);
			stage.updateScore();
			scoreRecorded = true;
			SaveState card = stage.player(BowlingGame.currentPlayer());
			if (!card.midFrame) {
				if (stage.player(BowlingGame.currentPlayer()).strikeFlag) {
					resultKind = 1;
					this.bowler.setAnimation(1, false);
				} else {
					resultKind = 5;
					this.bowler.setAnimation(2, false);
				}
			} else if (card.rollCount == stage.frameLimit * 2 + 1 && card.strikeCount > 1
					|| card.rollCount == stage.frameLimit * 2 + 1 && card.rolls[stage.frameLimit * 2 - 1] != 0
					&& card.rolls[stage.frameLimit * 2 - 2] + card.rolls[stage.frameLimit * 2 - 1] == 10) {
				resultKind = 5;
				this.bowler.setAnimation(2, false);
			} else {
				resultKind = 6;
				this.bowler.setAnimation(1, false);
			}
			forcedCut = true;
			changeState(14, 0);
			setCamera(4, 0);
			return;
		}
		stage.recordShot(pinMask());
		stage.updateScore();
		scoreRecorded = true;
		for (int i = 0; i < 10; i++) {
			if (pinControllers[i].state == 61) {
				objects[i].hidden = true;
			}
			if (pinControllers[i].state == 21) {
				standing = true;
			}
		}
		stepCounter = 0;
		// Pins left after a pin hit (rollOutcome 3) give a split banner (kind 7) or a pin count
		// (kind 3); bonusPins and bonusMultiplier are then worked out for drawSpareScore.
		if (standing && rollOutcome == 3) {
			if (isSplit()) {
				resultKind = 7;
				this.bowler.setAnimation(5, false);
				changeState(14, 0);
			} else {
				resultKind = 3;
				changeState(13, 0);
			}
			bonusMultiplier = 1;
			int rolls = stage.player(BowlingGame.currentPlayer()).rollCount;
			byte frames = stage.frameLimit;
			byte pins = stage.player(BowlingGame.currentPlayer()).rolls[rolls - 1];
			// A roll count of frameLimit*2+1 is a roll past the last frame: the pins come from the
			// last rolls, and the multiplier is 2 when the frame before the last holds 10 then 0.
			if (rolls == frames * 2 + 1) {
				SaveState card;
				card = stage.player(BowlingGame.currentPlayer());
				if (card.rolls[frames * 2 - 1] != 10) {
					if (card.rolls[frames * 2 - 1] + card.rolls[frames * 2 - 2] != 10 && card.rolls[frames * 2 - 2] != 10) {
						if (card.rolls[frames * 2 - 4] == 10 && card.rolls[frames * 2 - 3] == 0) {
							bonusMultiplier = 2;
						}
						pins = card.rolls[frames * 2 - 1];
					} else {
						pins = card.rolls[frames * 2];
					}
				}
				bonusPins = pins;
			} else {
				// Otherwise (rolls-1 & 0xfe) rounds down to the first roll index of the current
				// frame: rolls 5 gives 4, reading rolls 2 and 3 for the previous frame and roll 0
				// before it. A previous pair summing to 10 with a 0 second roll gives 2, or 3 when
				// roll 0 was 10 and rolls is odd; any other pair summing to 10 gives 2 on odd
				// counts only.
				byte earlier = 0;
				byte prevFirst = 0;
				byte prevSecond = 0;
				if (rolls > 2) {
					byte[] history;
					prevFirst = (history = stage.player(BowlingGame.currentPlayer()).rolls)[(rolls - 1 & 0xfe) - 2];
					prevSecond = history[(rolls - 1 & 0xfe) - 1];
					if (rolls > 4) {
						earlier = history[(rolls - 1 & 0xfe) - 4];
					}
				}
				bonusPins = pins;
				if (prevSecond + prevFirst == 10) {
					if (prevSecond == 0) {
						if (earlier == 10 && (rolls & 1) != 0) {
							bonusMultiplier = 3;
						} else {
							bonusMultiplier = 2;
						}
					} else if ((rolls & 1) != 0) {
						bonusMultiplier = 2;
					}
				}
			}
		} else {
			// Otherwise the reaction is animation 1 or 2 with nothing standing and 3 or 4 with
			// pins left, chosen by a coin flip. Nothing standing then sets kind 1 or 5 on a first
			// ball by strikeFlag, and 5 or 6 mid-frame by the final-frame checks, and forces the
			// replay cut.
			int anim = !standing ? 1 : 3;
			if (TrigMath.randomBelow(10) % 2 == 0) {
				anim++;
			}
			this.bowler.setAnimation(anim, false);
			if (rollOutcome == 4) {
				resultKind = rollOutcome;
			} else if (rollOutcome == 0) {
				resultKind = 2;
			}
			if (!standing) {
				SaveState card;
				if (!(card = stage.player(BowlingGame.currentPlayer())).midFrame) {
					if (stage.player(BowlingGame.currentPlayer()).strikeFlag) {
						resultKind = 1;
					} else {
						resultKind = 5;
					}
				} else if (card.rollCount == stage.frameLimit * 2 + 1 && card.strikeCount > 1
						|| card.rollCount == stage.frameLimit * 2 + 1 && card.rolls[stage.frameLimit * 2 - 1] != 0
						&& card.rolls[stage.frameLimit * 2 - 2] + card.rolls[stage.frameLimit * 2 - 1] == 10) {
					resultKind = 5;
				} else {
					resultKind = 6;
				}
				forcedCut = true;
			}
			changeState(14, 0);
		}
		setCamera(4, 0);
	}

	// Decides how many pins a skipped throw knocks down; results go to dropFirst/dropSecond.
	private int planDrop(boolean firstBall, int baseX, int baseY) {
		// kind classifies the leave like selectRoute: 3 for a full rack, 0 when the columns fit
		// 0x78, 0x1c or 0xf, 1 when they fit 0x77 and 2 otherwise, and it picks the row of the
		// odds tables. The returned style is 5 when the first ball takes every pin, 6 when the
		// second ball clears the rest, and 3 for a partial count.
		int style = 3;
		int[] route;
		int columns = (route = pickRoute(stage.standingMask(), 0, 0, 0))[2];
		int standing = route[3];
		int first = 10 - standing;
		int second = 0;
		int roll = TrigMath.randomBelow(100);
		int coin = TrigMath.randomBelow(100);
		int kind;
		if (standing == 10) {
			kind = 3;
		} else if ((columns & ~0x78) != 0 && (columns & ~0x1c) != 0 && (columns & ~0xf) != 0) {
			if ((columns & ~0x77) == 0) {
				kind = 1;
			} else {
				kind = 2;
			}
		} else {
			kind = 0;
		}
		int level;
		if (stage.aiLevelSet) {
			level = stage.aiLevel;
		} else {
			level = 2;
		}
		// On a full first ball the draw against aiStrikeOdds picks all pins at once, all pins
		// split over two balls with at least level pins on the first, or a total of
		// payoutTiers[level] over the two balls.
		if (firstBall && kind == 3) {
			if (roll < LookupTables.aiStrikeOdds[level][0]) {
				first = standing;
				style = 5;
			} else if (roll < LookupTables.aiStrikeOdds[level][1]) {
				first = level + TrigMath.randomBelow(standing - 1 - level);
				second = standing - first;
				style = 6;
			} else {
				first = level + TrigMath.randomBelow(LookupTables.payoutTiers[level] - 2 - level);
				second = LookupTables.payoutTiers[level] - first;
			}
		} else if (roll < LookupTables.aiSpareOdds[kind][level]) {
			// Otherwise a draw below aiSpareOdds clears the leave; a kind-0 leave of 1 pin is
			// always cleared, 2 or 3 pins are cleared on a coin flip or else halved, and larger
			// leaves lose aiKnockdownPercents of their pins, except at level 4 where they are
			// cleared; 7 pins at 50 percent would lose 3.
			second = standing;
			style = 6;
		} else {
			switch (kind) {
			case 0:
				if (standing == 1) {
					second = standing;
					style = 6;
					break;
				}
				if (standing != 2 && standing != 3) {
					if (level != 4) {
						second = standing * LookupTables.aiKnockdownPercents[kind][level] / 100;
						style = 3;
						break;
					}
					second = standing;
					style = 6;
					break;
				}
				if (coin < 50) {
					second = standing;
					style = 6;
					break;
				}
				second = standing / 2;
				style = 3;
				break;
			case 1:
			case 2:
			case 3:
				second = standing * LookupTables.aiKnockdownPercents[kind][level] / 100;
				style = 3;
				break;
			default:
				break;
			}
		}
		dropFirst = first;
		dropSecond = second;
		return style;
	}

	final void setState(int next) {
		changeState(next, 0);
	}

	/**
	 * Sets state and runs its entry action. Entries set shared counters (stepCounter, effectTicks,
	 * turnBlink) and camera shots that stepState's cases rely on, so states are entered through
	 * here; state 2 has no entry action and state 16 turns itself into 21.
	 */
	final void changeState(int next, int cpu) {
		state = next;
		switch (state) {
		case 0:
			// Entry 0 shows the bowler idle, recentres the cursor, clears prevBallPos for the
			// obstacle test and restarts snapCount at 0, in step with frameTotal.
			tipsVisible = true;
			prevBallPos.set(0, 0, 0);
			objects[16].hidden = false;
			bowler.setAnimation(9, false);
			resetCursor();
			ball.followCursor(aimCursor, false);
			if (cpu != 0) {
				tickerText = 13;
			}
			BoardScene.current().zoom = 80;
			snapCount = 0;
			turnBlink = 0;
			System.gc();
			return;
		// Entry 1 restarts the tips timer at 50 and recentres the gauge cursor; for menu modes 1
		// and 4, or mode 2 with game type 1, the turn label blinks for 42 frames, three on-off
		// cycles of 14.
		case 1: {
			stepCounter = 0;
			messageTimer = 50;
			objects[14].hidden = true;
			objects[16].hidden = false;
			objects[10].hidden = true;
			bowler.setAnimation(9, false);
			ball.followCursor(aimCursor, false);
			setCamera(8, 0);
			bowler.position = 0;
			cursorY = 60 + slotOffset(bowler.accuracy) / 2;
			if (cpu != 0) {
				tickerText = 13;
			} else {
				tickerText = stage.gameType == 3 ? 8 : 6;
			}
			if (stage.menuMode != 1 && stage.menuMode != 4 && (stage.menuMode != 2 || stage.gameType != 1)) {
				turnBlink = 0;
				return;
			}
			turnBlink = 42;
			return;
		}
		case 2:
			return;
		// Entry 3 aims the controller at the obstacle and stores menuIndex in phase; a phase
		// already at 5 skips the intro and enters state 1 instead.
		case 3:
			objects[16].hidden = true;
			objects[10].hidden = true;
			objects[14].hidden = true;
			stepCounter = 0;
			if (phase != 5) {
				phase = menuIndex;
				origin.x = objects[21].pos.x;
				origin.y = objects[21].pos.y;
				controller.lookAt(objects[21].pos);
			} else {
				changeState(1, cpu);
			}
			sideDir = 0;
			input.clearKeyState();
			return;
		// Entry 4 plans the computer's shot here, once per throw, before updateAim starts waiting
		// on aiShot.power.
		case 4:
			objects[16].hidden = true;
			objects[10].hidden = true;
			ball.followCursor(aimCursor, true);
			stepCounter = 0;
			cursorY = 60 + slotOffset(bowler.accuracy) / 2;
			if (cpu != 0) {
				planAiShot();
				tickerText = 13;
				stepCounter = 0;
			} else {
				tickerText = 9;
			}
			input.clearKeyState();
			setCamera(1, 0);
			return;
		// Entry 5 zeroes bowler.accuracy, which raises slotOffset to 60 for the gauge; shot type 2
		// does not start the gauge.
		case 5:
			bowler.accuracy = 0;
			stepCounter = 0;
			if (cpu != 0) {
				tickerText = 13;
			} else {
				tickerText = 10;
			}
			if (bowler.shotType() == 2) {
				tickerText = 16;
				stepCounter = 0;
				return;
			}
			input.clearKeyState();
			gaugeActive = true;
			return;
		// Entry 7 releases the ball: outside a replay bowler.release() runs and, when bowler.state
		// is then 2, the throw is scored at once (recordTieShot with all pins, or recordShot) and
		// roundOver is set. The cursor is folded into 0 to 120+slotOffset before aimBall reads it;
		// the computer uses aiShot.angle instead.
		case 7:
			objects[25].hidden = true;
			objects[14].hidden = true;
			objects[10].hidden = false;
			objects[16].hidden = false;
			if (replaying) {
				controller.enabled = true;
				randomShot();
				controller.setView(shotIndex);
				setCamera(2, 0);
			} else {
				bowler.release();
				ball.trackLength = bowler.position;
				if (bowler.state != 2) {
					setCamera(2, 0);
					tickerText = 11;
				} else {
					if (bowler.action == 1) {
						int shot = 6;
						if (TrigMath.randomBelow(10) % 2 == 0) {
							shot++;
						}
						setCamera(shot, 0);
					} else {
						setCamera(35, 0);
					}
					tickerText = 16;
					if (twoPlayer) {
						stage.recordTieShot(1023);
					} else {
						stage.recordShot(pinMask());
						stage.updateScore();
					}
					roundOver = true;
				}
			}
			if (bowler.action == 2) {
				bowler.setAnimation(11, false);
			} else {
				bowler.setAnimation(0, false);
			}
			bowler.pos.x = bowler.pos.x - 20 + 5;
			ball.followCursor(aimCursor, false);
			stepCounter = 0;
			if (cursorY > 120 + slotOffset(bowler.accuracy)) {
				cursorY = 240 + slotOffset(bowler.accuracy) * 2 - cursorY;
			}
			if (cpu != 0) {
				tickerText = 13;
				cursorY = aiShot.angle;
			}
			if (replaying) {
				tickerText = 15;
			}
			BoardScene.current().zoom = 160;
			return;
		case 8:
			bowler.setAnimation(5, false);
			effectTicks = 0;
			objects[16].hidden = false;
			objects[10].hidden = true;
			host.playMusic(GameCanvas.toResourceIndex(44), 0);
			setCamera(10, 0);
			return;
		// Entry 9 places the ball at the bowler's x capped at 54, its current y and height 10,
		// launches it, clears each pin timer and starts recording from the current snapCount;
		// spinJitter, the ball frame and cameraMode are redrawn only outside a replay, so a replay
		// keeps them.
		case 9: {
			stepCounter = 0;
			physicsTicks = 0;
			int startX;
			startX = bowler.pos.x;
			if (startX > 54) {
				startX = 54;
			}
			tempPos.x = startX;
			tempPos.y = ball.pos.y;
			tempPos.z = 10;
			ball.setPosition(tempPos);
			aimBall(bowler.releaseSpeed() / 10, cursorY, cpu);
			for (int i = 0; i < 10; i++) {
				pinControllers[i].timer = 0;
			}
			host.playMusic(GameCanvas.toResourceIndex(56), 0);
			setCamera(3, 0);
			if (cpu != 0) {
				tickerText = 13;
			} else if (replaying) {
				tickerText = 15;
			}
			if (!replaying || controller.isTracking()) {
				objects[16].hidden = true;
			}
			if (!replaying) {
				spinJitter = TrigMath.randomBelow(50);
				ball.frame = TrigMath.randomBelow(10);
				cameraMode = 0;
			}
			startRecording();
			return;
		}
		case 10:
		case 11:
			stepCounter = 0;
			return;
		// Reactions 0, 1 and 2 use camera 9 and character sound 3; others use camera 15 for
		// character 1 or 10 otherwise, with sound 2.
		case 12: {
			objects[10].hidden = true;
			objects[16].hidden = false;
			bowler.setAnimation(reactionAnim, false);
			int shot;
			if (reactionAnim != 1 && reactionAnim != 2 && reactionAnim != 0) {
				if (stage.currentCharacter() == 1) {
					shot = 15;
				} else {
					shot = 10;
				}
				playCharacterSound(2);
			} else {
				shot = 9;
				playCharacterSound(3);
			}
			setCamera(shot, 0);
			stepCounter = 0;
			BoardScene.current().zoom = 160;
			turnBlink = 0;
			return;
		}
		// Entry 13 or 14 resets the deck markers; for kinds 1 and 5 it shows the ball and every
		// pin again and starts the impact replay at camera shot 32, or 33 with twoPlayer.
		case 13:
		case 14: {
			Point4 start = new Point4(0, 0, 0);
			stepCounter = 0;
			objects[13].setPosition(start);
			objects[13].hidden = false;
			objects[14].hidden = false;
			objects[12].hidden = false;
			targetPin = 10;
			effectTicks = 0;
			turnBlink = 0;
			if (resultKind == 5 || resultKind == 1) {
				shotIndex = twoPlayer ? 33 : 32;
				setCamera(shotIndex, 0);
				replayFrame = 0;
				ball.state = 1;
				objects[10].hidden = false;
				objects[13].hidden = true;
				for (int i = 0; i < 10; i++) {
					pinControllers[i].hidden = false;
				}
				BoardScene.current().zoom = 160;
			}
			System.gc();
			return;
		}
		case 15:
			stepCounter = 0;
			return;
		// Entry 16 ends replay mode, restores the lane zoom and leaves the screen in state 21.
		case 16:
			replaying = false;
			objects[12].hidden = false;
			BoardScene.current().zoom = 80;
			if (stage.gameType == 3) {
				tickerText = 20;
			}
			state = 21;
			System.gc();
			return;
		// Entry 17 rebuilds the throw's start: physics and pins are reset from throwMask, each pin
		// restored, and the scene captured around a render and drawFinale before the fade,
		// replayState 1 for kinds 1, 5 and 6, else 2. snapCount drops by one, and applySnapshot
		// wraps at snapCount-1.
		case 17: {
			Point4 zero = new Point4(0, 0, 0);
			BoardScene.current().zoom = 114;
			controller.setView(shotIndex);
			setCamera(1, 0);
			replaying = true;
			replayIndex = 0;
			launchSpeed = 0;
			settled = false;
			ballInPins = false;
			physicsTicks = 0;
			aimTarget = new Point4(0, 0, 0);
			scrollDir = 0;
			physics.setup(LookupTables.pinPositions);
			physics.setBallMass(ball.weight);
			setupPins(stage.standingMask());
			ball.reset();
			rollOutcome = 0;
			bobCounter = 0;
			for (int i = 0; i < 10; i++) {
				if (pinControllers[i].state == 21) {
					objects[i].hidden = false;
				} else {
					objects[i].hidden = true;
				}
				pinControllers[i].restore();
			}
			stepCounter = 0;
			zero.x = 0;
			zero.y = 0;
			zero.z = 0;
			objects[13].setPosition(zero);
			objects[13].hidden = false;
			objects[13].hidden = true;
			objects[14].hidden = true;
			bowler.setAnimation(0, false);
			objects[16].hidden = true;
			ball.followCursor(aimCursor, false);
			ball.hidden = false;
			objects[13].hidden = true;
			objects[21].hidden = true;
			sceneSnapshot = BoardScene.captureState();
			setCamera(1, 0);
			controller.update(0);
			BoardScene.captureState();
			sceneSnapshot = BoardScene.captureState();
			setCamera(1, 0);
			controller.update(0);
			effectTicks = 0;
			renderScene();
			drawFinale(GameCanvas.session.renderer);
			BoardScene.captureState();
			objects[24].hidden = false;
			if (resultKind != 5 && resultKind != 6 && resultKind != 1) {
				replayState = 2;
			} else {
				objects[24].frame = 0;
				replayState = 1;
			}
			tickerText = 15;
			controller.enabled = true;
			controller.setView(shotIndex);
			setCamera(36, 0);
			cameraMode = 0;
			effectTicks = 0;
			finaleShown = false;
			host.playMusic(GameCanvas.toResourceIndex(48), 0);
			objects[16].hidden = false;
			turnBlink = 0;
			recording = false;
			replayShot = 2;
			snapCount--;
			return;
		}
		// Entry 20 shows player 1's profile: in menu mode 1 an animation chosen by the current
		// character, otherwise a win or loss animation (1-2 or 3-4) with a matching camera.
		case 20:
			selectBowler(1);
			bowler.resetPose();
			if (stage.menuMode == 1) {
				int anim = 0;
				byte level;
				level = stage.currentCharacter();
				if (level == 2) {
					anim = 1;
				} else if (level == 4) {
					anim = 6;
					bowler.rot.z = 0;
				} else if (level == 3) {
					anim = 2;
				} else if (level == 5) {
					anim = 1;
				}
				bowler.setAnimation(anim, false);
				setCamera(10, 0);
			} else {
				int anim = !playerWon ? 1 : 3;
				if (TrigMath.randomBelow(10) % 2 == 0) {
					anim++;
				}
				bowler.setAnimation(anim, false);
				int shot;
				if (stage.characterOf(1) == 1) {
					shot = !playerWon ? 9 : 15;
				} else {
					shot = !playerWon ? 9 : 10;
				}
				setCamera(shot, 0);
			}
			objects[16].hidden = false;
			objects[10].hidden = true;
			stepCounter = 0;
			return;
		// Entry 23 compares totals: with twoPlayer each player's tiePins, then cleared, otherwise
		// the last frame score plus tieScore. cheatCode 11 or 12 puts one side one point ahead and
		// 13 makes them equal. Equal totals set twoPlayer and bump session.wasMenuFrame; otherwise
		// playerWon and stage.outcome record which side is higher.
		case 23: {
			scoreSheetShown = false;
			BowlingGame.setCurrentPlayer(0);
			bowler.resetPose();
			selectBowler(0);
			int firstScore;
			int secondScore;
			if (twoPlayer) {
				firstScore = stage.player(0).tiePins;
				secondScore = stage.player(1).tiePins;
				stage.player(0).tiePins = 0;
				stage.player(1).tiePins = 0;
				GameCanvas.session.wasMenuFrame = GameCanvas.session.wasMenuFrame + 1;
			} else {
				firstScore = stage.player(0).frameScores[stage.frameLimit] + stage.player(0).tieScore;
				secondScore = stage.player(1).frameScores[stage.frameLimit] + stage.player(1).tieScore;
				twoPlayer = false;
			}
			if (cheatCode == 11) {
				firstScore = secondScore + 1;
				twoPlayer = false;
			} else if (cheatCode == 12) {
				secondScore = firstScore + 1;
				twoPlayer = false;
			} else if (cheatCode == 13 && !twoPlayer) {
				firstScore = secondScore;
			}
			if (firstScore == secondScore) {
				twoPlayer = true;
				GameCanvas.session.wasMenuFrame = GameCanvas.session.wasMenuFrame + 1;
				stage.tieBreak = false;
				stage.outcome = 0;
				host.playMusic(GameCanvas.toResourceIndex(35), 0);
				showResult();
				return;
			}
			if (firstScore > secondScore) {
				playerWon = true;
				stage.outcome = 1;
				host.playMusic(GameCanvas.toResourceIndex(34), 1);
				twoPlayer = false;
			} else {
				playerWon = false;
				stage.outcome = 0;
				host.playMusic(GameCanvas.toResourceIndex(35), 0);
				twoPlayer = false;
			}
			showResult();
			return;
		}
		// Entry 24 only shows the score sheet.
		case 24:
			scoreSheetShown = true;
			break;
		// Entry 25 places both profiles facing each other, rot.z 0 and 1024, at a venue position;
		// for menu mode 1, or mode 2 with game type 1, they stand side by side at y -170 with
		// rot.z 1536 and 512 and music plays.
		case 25:
			objects[16] = stage.profiles[0];
			objects[16].hidden = false;
			objects[23] = stage.profiles[1];
			objects[23].hidden = false;
			objects[23].frame = 0;
			objects[16].frame = 0;
			((Gauge) objects[16]).setAnimation(10, false);
			((Gauge) objects[23]).setAnimation(10, false);
			if (stage.menuMode != 1 && (stage.menuMode != 2 || stage.gameType != 1)) {
				objects[16].rot.z = 0;
				objects[23].rot.z = 1024;
				switch (stage.venue) {
				case 0:
					objects[16].moveTo(350, 150, 0);
					objects[23].moveTo(350, 50, 0);
					return;
				case 1:
					objects[16].moveTo(-400, 850, 0);
					objects[23].moveTo(-400, 750, 0);
					return;
				case 2:
					objects[16].moveTo(500, -250, 0);
					objects[23].moveTo(500, -350, 0);
					return;
				default:
					return;
				}
			}
			objects[16].rot.z = 1536;
			objects[23].rot.z = 512;
			objects[16].moveTo(50, -170, 0);
			objects[23].moveTo(-50, -170, 0);
			host.playMusic(GameCanvas.toResourceIndex(36), 0);
			return;
		// Entry 27 starts animation 12 and the banner count, showing the bowler without the ball.
		case 27:
			bowler.setAnimation(12, false);
			effectTicks = 0;
			objects[16].hidden = false;
			objects[10].hidden = true;
			return;
		default:
			break;
		}
	}

	/**
	 * Switches to the free camera view (state 19): hides pins, bowler, aim effect and shadow,
	 * zooms to 256, and fills moveTable with pairs of key mask and controller move id for
	 * handleHold.
	 */
	final void enterResult() {
		for (int i = 0; i < 10; i++) {
			pinControllers[i].hidden = true;
		}
		if (objects[16] != null) {
			objects[16].hidden = true;
		}
		objects[25].hidden = true;
		((Node) BoardScene.instance.shadowMesh).setRenderingEnable(false);
		state = 19;
		controller.setView(0);
		BoardScene.current().zoom = 256;
		tickerText = 22;
		// key mask -> camera move
		moveTable[0][0] = 4;
		moveTable[0][1] = 3;
		moveTable[1][0] = 8;
		moveTable[1][1] = 4;
		moveTable[2][0] = 32;
		moveTable[2][1] = 1;
		moveTable[3][0] = 2048;
		moveTable[3][1] = 2;
		moveTable[4][0] = 1;
		moveTable[4][1] = 5;
		moveTable[5][0] = 2;
		moveTable[5][1] = 6;
		moveTable[6][0] = 64;
		moveTable[6][1] = 7;
		moveTable[7][0] = 4096;
		moveTable[7][1] = 8;
		moveTable[8][0] = 256;
		moveTable[8][1] = 10;
		moveTable[9][0] = 1024;
		moveTable[9][1] = 9;
		tutorialPending = false;
		finaleShown = false;
	}

	/**
	 * In state 19 the first moveTable key held or just pressed sends its move id to
	 * controller.setFree with 20; one move per call at most.
	 */
	final void handleHold() {
		if (state != 19) {
			return;
		}
		for (int i = 0; i < 10; i++) {
			if (input.isKeyHeld(moveTable[i][0]) || input.isKeyJustPressed(moveTable[i][0])) {
				controller.setFree(20, moveTable[i][1]);
				return;
			}
		}
	}

	/**
	 * Plays camera shot shot from frame frame; every shot change in this class goes through here.
	 */
	private void setCamera(int shot, int frame) {
		controller.play(shot, frame);
	}

	// Tests whether the ball's path since the last tick passed close to the lane obstacle.
	private boolean checkObstacleHit() {
		// Only calls with stage.cpuTurn() 0 and a visible, idle obstacle are tested; the early
		// returns also skip the prevBallPos update below.
		if (stage.cpuTurn() != 0) {
			return false;
		}
		if (objects[21].hidden) {
			return false;
		}
		if (obstacleDir != 0) {
			return false;
		}
		int steps = 8;
		boolean hit = false;
		int fromX = prevBallPos.x;
		int fromY = prevBallPos.y;
		int toX = objects[10].pos.x;
		int toY = objects[10].pos.y;
		int obstacleX = objects[21].pos.x;
		int obstacleY = objects[21].pos.y;
		int dx = toX - fromX;
		int dy;
		dy = toY - fromY;
		// The segment from the previous ball position is sampled at 8 points, or 10 when it spans
		// more than 50 in y, and only when the obstacle's y lies inside it; a sample within
		// distance squared 136, about 11.7 units, is a hit.
		if (dy > 50) {
			steps = 10;
		}
		int stepX = dx / steps;
		int stepY = dy / steps;
		int x = fromX;
		int y = fromY;
		if (obstacleY <= toY && obstacleY >= fromY) {
			for (int i = 0; i < steps; i++) {
				if ((x - obstacleX) * (x - obstacleX) + (y - obstacleY) * (y - obstacleY) < 136) {
					hit = true;
					break;
				}
				x += stepX;
				y += stepY;
			}
		}
		prevBallPos.x = objects[10].pos.x;
		prevBallPos.y = objects[10].pos.y;
		prevBallPos.z = objects[10].pos.z;
		return hit;
	}

	/**
	 * Applies the effect chosen by menuIndex: 0 sets stage.eventUnlocked, 1 freezes hook input and
	 * 2 inverts it. A ball x at or past the obstacle's x starts the -1 animation at frame 40,
	 * otherwise the +1 animation at frame 10, and the ticker shows text 17+menuIndex.
	 */
	private void hitObstacle() {
		if (stage.cpuTurn() != 0) {
			return;
		}
		host.playMusic(GameCanvas.toResourceIndex(40), 0);
		switch (menuIndex) {
		case 0:
			stage.eventUnlocked = true;
			break;
		case 1:
			swingLocked = true;
			break;
		case 2:
			swingInverted = true;
			break;
		default:
			break;
		}
		if (ball.pos.x >= objects[21].pos.x) {
			obstacleDir = -1;
			objects[21].frame = 40;
		} else {
			obstacleDir = 1;
			objects[21].frame = 10;
		}
		tickerText = 17 + menuIndex;
	}

	final void clearFlags() {
		stage.eventUnlocked = false;
	}

	/**
	 * Refreshes soundId from the character: kind 1 plays it, but only when a random draw is
	 * divisible by 3 or no frame is played yet; kind 3 adds 3 to the id and kind 2 keeps it,
	 * neither playing here.
	 */
	private void playCharacterSound(int kind) {
		if (TrigMath.randomBelow(10) % 3 == 0 || kind != 1 || stage.getFrames() == 0) {
			pickCharacterSound();
			if (kind == 1) {
				host.playMusic(soundId, 0);
				return;
			}
			if (kind == 3) {
				soundId += 3;
			}
		}
	}

	/**
	 * Reads a second key sequence after readCheatCode completed: commandBuf[1] becomes 9 or 8 on
	 * the first key. With 9, keys select pins to toggle out of the rack and set debugMode until
	 * the menu key resets it; with 8 and a follow-up key, commandBuf[2] becomes 7 and the next key
	 * picks cheatCode 10 to 14 or unlocks everything. Codes 11 to 14 end a game type 0 or 1 match
	 * at once.
	 */
	private void handleCheats() {
		if (this.commandBuf[0] == 7) {
			if (input.isKeyHeld(8192) && this.commandBuf[1] != 9 && this.commandBuf[1] != 8) {
				this.commandBuf[1] = 9;
			} else if (this.commandBuf[1] == 9) {
				if (input.isKeyHeld(16368)) {
					debugMode = true;
					int bit = 16;
					int pin;
					// bit starts at 16 and doubles, so the first held key in that range gives pin
					// 0 to 9, whose bit is then toggled in the stage's standing mask.
					for (pin = 0; pin < 10 && !input.isKeyHeld(bit); pin++, bit <<= 1) {}
					pinControllers[pin].state = 61;
					stage.setStanding(stage.standingMask() ^ 1 << pin);
					pinControllers[pin].hidden = !pinControllers[pin].hidden;
				}
				if (input.isKeyHeld(16384)) {
					int[] buffer = this.commandBuf;
					this.commandBuf[1] = 0;
					buffer[0] = 0;
					input.clearKeyState();
					resetCheats();
				}
			} else if (input.isKeyHeld(4096) && this.commandBuf[1] != 9 && this.commandBuf[1] != 8) {
				this.commandBuf[1] = 8;
			} else if (this.commandBuf[1] == 8) {
				if (input.isKeyHeld(2048)) {
					this.commandBuf[2] = 7;
				} else if (this.commandBuf[2] == 7) {
					if (input.isKeyHeld(8192)) {
						cheatCode = 10;
					} else if (input.isKeyHeld(64)) {
						input.clearKeyState();
						if (BowlingGame.currentPlayer() == 0) {
							cheatCode = 11;
						} else {
							cheatCode = 12;
							objects[23].hidden = true;
						}
					} else if (input.isKeyHeld(256)) {
						input.clearKeyState();
						if (BowlingGame.currentPlayer() == 0) {
							cheatCode = 12;
						} else {
							cheatCode = 11;
							objects[23].hidden = true;
						}
					} else if (input.isKeyHeld(1024)) {
						if (stage.playerCount != 1) {
							input.clearKeyState();
							if (!twoPlayer) {
								cheatCode = 13;
							}
						}
					} else if (input.isKeyHeld(32768)) {
						cheatCode = 14;
					} else if (input.isKeyHeld(16384)) {
						input.clearKeyState();
						unlockAll();
					}
				}
			}
		}
		if (cheatCode != 0 && cheatCode != 9) {
			for (int i = 0; i < 3; i++) {
				this.commandBuf[i] = 0;
			}
		}
		if ((cheatCode == 11 || cheatCode == 12 || cheatCode == 13) && (stage.gameType == 1 || stage.gameType == 0)) {
			stage.endMatch();
			tutorialPending = false;
			changeState(16, 0);
		}
		if (cheatCode == 14) {
			if (stage.gameType != 1 && stage.gameType != 0) {
				cheatCode = 0;
			} else {
				stage.endMatch();
				tutorialPending = false;
				changeState(16, 0);
			}
			resetCheats();
		}
	}

	/**
	 * Sets the first six unlockedFlags and seenFlags of the session, and column 2 of each of six
	 * cellFlags rows, to true.
	 */
	private static void unlockAll() {
		boolean[] spare = new boolean[6];
		boolean[][] lists = {GameCanvas.session.unlockedFlags, GameCanvas.session.seenFlags, spare};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 6; j++) {
				lists[i][j] = true;
			}
		}
		for (int i = 0; i < 6; i++) {
			GameCanvas.session.cellFlags[i][2] = true;
		}
	}

	/**
	 * Clears the command code, debugMode and the command buffer, returning control to the normal
	 * key handling.
	 */
	private void resetCheats() {
		cheatCode = 0;
		debugMode = false;
		for (int i = 0; i < 3; i++) {
			commandBuf[i] = 0;
		}
	}

	// Tracks progress through the secret key sequence; 9 means it was entered completely.
	private int readCheatCode() {
		// Progress is cheatCode itself: each held key matching cheatCodeKeys[cheatCode] advances
		// it and clears keys so a press counts once; reaching 8 turns into 9. Any value of 8 or
		// more, including the command codes 10 to 14, reports 9.
		if (cheatCode >= 8) {
			return 9;
		}
		if (input.isKeyHeld(16368)) {
			int bit = 16;
			int key;
			for (key = 0; key < 10 && !input.isKeyHeld(bit); key++, bit <<= 1) {}
			if (LookupTables.cheatCodeKeys[cheatCode] == key) {
				input.clearKeyState();
				cheatCode++;
			}
		}
		cheatCode = cheatCode == 8 ? 9 : cheatCode;
		return cheatCode;
	}

	/**
	 * Sound id 50 plus the player's character index, through toResourceIndex; playerSwap 64 reads
	 * the other player.
	 */
	private void pickCharacterSound() {
		int player = BowlingGame.currentPlayer();
		if (playerSwap == 64) {
			player = 1 - player;
		}
		soundId = GameCanvas.toResourceIndex(50 + stage.characterOf(player));
	}

	/**
	 * While idle the obstacle cycles frames 0 to 9, which renderScene turns into spin steps of 36
	 * degrees after frame 0.
	 */
	private void animateObstacle() {
		if (0 == obstacleDir) {
			int frame;
			frame = objects[21].frame + 1;
			if (frame > 9) {
				frame = 0;
			}
			objects[21].frame = frame;
		}
	}

	/**
	 * Clears the hook penalties and hides the obstacle on computer turns or once
	 * stage.eventUnlocked is set; otherwise it shows and restarts at frame 0.
	 */
	private void setupObstacle() {
		swingInverted = false;
		swingLocked = false;
		if (stage.cpuTurn() != 0) {
			obstacleDir = 0;
			objects[21].hidden = true;
			return;
		}
		objects[21].hidden = false;
		if (stage.eventUnlocked) {
			objects[21].hidden = true;
		} else {
			objects[21].hidden = false;
		}
		objects[21].frame = 0;
	}

	/**
	 * Points both bowler and objects[16] at the player's profile, since code reads the bowler
	 * through either name.
	 */
	final void selectBowler(int player) {
		bowler = stage.profiles[player];
		objects[16] = stage.profiles[player];
	}

	/**
	 * Limits the size of scrollDir by bowler.spin, 5, 7 or 9 for spin 1, 2 or 3, keeping the sign;
	 * any other spin forces 0. For spin 1 a scrollDir of -8 becomes -5.
	 */
	private void clampSwing() {
		int limit = 0;
		int amount = Math.abs(scrollDir);
		if (bowler.spin == 1) {
			limit = amount > 5 ? 5 : amount;
		} else if (bowler.spin == 2) {
			limit = amount > 7 ? 7 : amount;
		} else if (bowler.spin == 3) {
			limit = amount > 9 ? 9 : amount;
		}
		if (scrollDir > 0) {
			scrollDir = limit;
			return;
		}
		scrollDir = -limit;
	}

	/**
	 * Type 0 grows a band and, from the first frame drawBandGrow reports true, shows five lines
	 * animated by the ticks since then; a false result clears the start so the lines vanish.
	 * messageTick advances on every call.
	 */
	final void drawWheelOrFrame(ScreenRenderer renderer, int type) {
		switch (type) {
		case 0:
			if (renderer.drawBandGrow(0, 2, messageTick)) {
				if (tickerStart == 0) {
					tickerStart = messageTick;
				}
			} else {
				tickerStart = 0;
			}
			if (tickerStart != 0) {
				int[] colors = {1, 2, 1, 2, 1};
				textLines[0] = resources.strings[246].toCharArray();
				textLines[1] = resources.strings[247].toCharArray();
				textLines[2] = resources.strings[248].toCharArray();
				textLines[3] = resources.strings[249].toCharArray();
				textLines[4] = resources.strings[250].toCharArray();
				renderer.drawCardLines(textLines, 5, colors, messageTick - tickerStart, 12);
			}
			messageTick++;
			break;
		default:
			break;
		}
	}

	// Scores the current throw without playing it out.
	private void skipRoll() {
		int pins = 0;
		// With twoPlayer and a throw not yet scored (state up to 9 and bowler.state not 2), player
		// 1 gets a random tiePins count added to tieScore.
		if (twoPlayer) {
			if (state <= 9 && bowler.state != 2) {
				stage.player(1).tiePins = TrigMath.randomBelow(9);
				stage.player(1).tieScore += stage.player(1).tiePins;
			} else if (bowler.state == 2 && state != 8 && state != 27) {
			}
		} else if (stage.player(BowlingGame.currentPlayer()).midFrame) {
			// Mid-frame, the standing mask is built as the lowest 10-(first+second) bits: first 7
			// and second 2 leave one bit, mask 1. With bowler.state 2 the second count is ignored,
			// and a throw already released records the live pinMask instead.
			planDrop(false, 0, 0);
			int first = dropFirst;
			int second = dropSecond;
			if (bowler.state == 2) {
				second = 0;
			}
			for (int i = 0; i < 10 - (first + second); i++) {
				pins += 1 << i;
			}
			if (state <= 9 && bowler.state != 2) {
				stage.recordShot(pins);
				stage.updateScore();
			} else if (bowler.state != 2 || state < 7) {
				stage.recordShot(pinMask());
				stage.updateScore();
			}
		} else if (state <= 9 && bowler.state != 2) {
			// On a first ball not yet thrown both balls of the frame are recorded with finishGame
			// between them, unless style 5 records a single empty mask.
			int style = planDrop(true, 0, 0);
			int first = dropFirst;
			int second = dropSecond;
			if (style != 5) {
				for (int i = 0; i < 10 - first; i++) {
					pins += 1 << i;
				}
				stage.recordShot(pins);
				stage.updateScore();
				stage.finishGame();
				int remaining = 0;
				for (int i = 0; i < 10 - (first + second); i++) {
					remaining += 1 << i;
				}
				stage.recordShot(remaining);
				stage.updateScore();
			} else {
				stage.recordShot(0);
				stage.updateScore();
			}
		} else {
			// Otherwise the live pins are recorded if the throw was not yet scored, then
			// finishGame and a planned second ball follow.
			if (bowler.state != 2 || state < 7) {
				stage.recordShot(pinMask());
				stage.updateScore();
			}
			stage.finishGame();
			planDrop(false, 0, 0);
			int first = dropFirst;
			int second = dropSecond;
			for (int i = 0; i < 10 - (first + second); i++) {
				pins += 1 << i;
			}
			stage.recordShot(pins);
			stage.updateScore();
		}
		scoreRecorded = true;
	}

	/**
	 * Raises a tutorial step only on human turns whose bit is not yet in tutorialFlags; the code
	 * that dismisses it adds the bit.
	 */
	private void showTutorial(int step, byte cpu) {
		if (cpu == 0 && (step & tutorialFlags) == 0) {
			tutorialPending = true;
			tutorialStep = step;
		}
	}

	/**
	 * Kinds 1 and 5 vibrate when enabled and cut to camera 12; kind 6 plays sound 43; kinds 2, 4,
	 * 7 and game type 3 play 38 for kind 2 and 44 otherwise. Other kinds play 43 on a first ball,
	 * or mid-frame only when rolls[rollCount] minus the roll before exceeds the pins still
	 * standing.
	 */
	private void playResultSound() {
		if (resultKind != 5 && resultKind != 1) {
			if (resultKind == 6) {
				host.playMusic(GameCanvas.toResourceIndex(43), 0);
				return;
			}
			if (resultKind != 7 && resultKind != 4 && resultKind != 2 && stage.gameType != 3) {
				int standing = 0;
				for (int i = 0; i < 10; i++) {
					if (pinControllers[i].state == 21) {
						standing++;
					}
				}
				if (!stage.player(BowlingGame.currentPlayer()).midFrame) {
					host.playMusic(GameCanvas.toResourceIndex(43), 0);
					return;
				}
				int rolls = stage.player(BowlingGame.currentPlayer()).rollCount;
				byte knocked;
				if ((knocked = (byte) (stage.player(BowlingGame.currentPlayer()).rolls[rolls]
						- stage.player(BowlingGame.currentPlayer()).rolls[rolls - 1])) > standing) {
					host.playMusic(GameCanvas.toResourceIndex(43), 0);
				}
				return;
			}
			if (resultKind == 2) {
				host.playMusic(GameCanvas.toResourceIndex(38), 0);
				return;
			}
			host.playMusic(GameCanvas.toResourceIndex(44), 0);
			return;
		}
		if (host.vibrateEnabled) {
			host.vibrate2(500);
		}
		setCamera(12, 0);
	}

	/**
	 * Stores frame frame at row frame-replayStart: row part 0 holds ball position and rotation,
	 * parts 1 to 10 each pin's position, rotation and state, all cut to short. snapCount grows on
	 * every call, recording or not.
	 */
	private void recordSnapshot(int frame) {
		if (recording) {
			int index = frame - replayStart;
			Point4 ballPos = ball.pos;
			snapshots[index][0][0] = (short) ballPos.x;
			snapshots[index][0][1] = (short) ballPos.y;
			snapshots[index][0][2] = (short) ballPos.z;
			Point4 ballRot = ball.rot;
			snapshots[index][0][3] = (short) ballRot.x;
			snapshots[index][0][4] = (short) ballRot.y;
			snapshots[index][0][5] = (short) ballRot.z;
			for (int i = 0; i < 10; i++) {
				Point4 pinPos = pinControllers[i].pos;
				snapshots[index][i + 1][0] = (short) pinPos.x;
				snapshots[index][i + 1][1] = (short) pinPos.y;
				snapshots[index][i + 1][2] = (short) pinPos.z;
				Point4 pinRot = pinControllers[i].rot;
				snapshots[index][i + 1][3] = (short) pinRot.x;
				snapshots[index][i + 1][4] = (short) pinRot.y;
				snapshots[index][i + 1][5] = (short) pinRot.z;
				snapshots[index][i + 1][6] = (short) pinControllers[i].state;
			}
		}
		snapCount++;
	}

	/**
	 * Puts the replay controls in their start mode: camera 1, speed 3, forward playback (mode 1),
	 * hint timer 39, and no recorded range yet (replayStart and snapBase -1).
	 */
	private void resetSnapshots() {
		replayFrame = -1;
		replayCamera = 1;
		replaySpeed = 3;
		playbackMode = 1;
		replayHintTimer = 39;
		recording = false;
		replayShot = 2;
		replayStart = -1;
		snapBase = -1;
	}

	/**
	 * Moves replayFrame for the playback mode and shows it: modes 1 and 5 step forward and wrap to
	 * 0 at snapCount-1, 2 and 6 step back and wrap to snapCount-1, 4 holds. Stepping back rewinds
	 * the controller and, before y 2000, restores the camera for replayCamera or cameraMode.
	 * Frames from replayStart-1 on come from snapshots; earlier ones replay the approach with the
	 * first rack.
	 */
	private int applySnapshot(int mode) {
		int limit = 0;
		switch (mode) {
		case 1:
			// With snapCount 100, frame 98 steps to 0 rather than 99.
			replayFrame = ++replayFrame < snapCount - 1 ? replayFrame : 0;
			break;
		case 2: {
			replayFrame = --replayFrame >= 0 ? replayFrame : snapCount - 1;
			controller.rewind();
			boolean limited;
			if (limited = controller.advancing) {
				limit = controller.holdTime;
			}
			if (limited && ball.pos.y < limit) {
				controller.releaseLimit();
			}
			if (controller.finished && ball.pos.y < 2000) {
				if (replayCamera >= 1 && replayCamera < 9) {
					controller.setView(replayCamera - 1);
					setCamera(3, 0);
					objects[12].hidden = false;
					objects[16].hidden = false;
					BoardScene.current().zoom = 160;
					break;
				}
				if (replayCamera == 9) {
					switch (cameraMode) {
					case 1:
						controller.setView(0);
						setCamera(4, 0);
						BoardScene.current().zoom = 160;
						break;
					case 2:
						objects[12].hidden = false;
						setCamera(33, 0);
						BoardScene.current().zoom = 160;
						break;
					case 3:
						objects[12].hidden = false;
						objects[16].hidden = false;
						setCamera(34, 0);
						BoardScene.current().zoom = 160;
						break;
					case 4:
						objects[12].hidden = true;
						setCamera(32, 0);
						BoardScene.current().zoom = 160;
						break;
					default:
						break;
					}
				}
			}
			break;
		}
		case 5:
			replayFrame = ++replayFrame < snapCount - 1 ? replayFrame : 0;
			break;
		case 6: {
			replayFrame = --replayFrame >= 0 ? replayFrame : snapCount - 1;
			controller.rewind();
			boolean limited;
			if (limited = controller.advancing) {
				limit = controller.holdTime;
			}
			if (limited && ball.pos.y < limit) {
				controller.releaseLimit();
			}
			if (controller.finished && ball.pos.y < 2000) {
				if (replayCamera >= 1 && replayCamera < 9) {
					controller.setView(replayCamera - 1);
					setCamera(3, 0);
					objects[12].hidden = false;
					BoardScene.current().zoom = 160;
					break;
				}
				if (replayCamera == 9) {
					switch (cameraMode) {
					case 1:
						controller.setView(0);
						setCamera(4, 0);
						BoardScene.current().zoom = 160;
						break;
					case 2:
						objects[12].hidden = false;
						setCamera(33, 0);
						BoardScene.current().zoom = 160;
						break;
					case 3:
						objects[12].hidden = false;
						objects[16].hidden = false;
						setCamera(34, 0);
						BoardScene.current().zoom = 160;
						break;
					case 4:
						objects[12].hidden = true;
						setCamera(32, 0);
						BoardScene.current().zoom = 160;
						break;
					default:
						break;
					}
				}
			}
			break;
		}
		default:
			break;
		}
		// Views 1 to 8 switch between the approach shot (2) and the roll shot (3) when replayFrame
		// crosses replayStart-1; replayShot remembers the active one so the shot is not restarted
		// each tick, and views 1 to 3 hide the bowler during the roll.
		if (replayCamera >= 1 && replayCamera < 9) {
			if (replayFrame >= replayStart - 1) {
				if (replayShot != 3) {
					setCamera(3, 0);
					if (replayCamera >= 1 && replayCamera <= 3) {
						objects[16].hidden = true;
					} else {
						objects[16].hidden = false;
					}
					BoardScene.current().zoom = 160;
				}
			} else if (replayShot != 2) {
				setCamera(2, 0);
				objects[16].hidden = false;
				BoardScene.current().zoom = 160;
			}
		}
		// recording is reused here to mean inside the recorded range, and row
		// replayFrame-replayStart+1 maps replayStart-1 to row 0.
		if (replayFrame >= replayStart - 1 && replayFrame <= snapCount - 1) {
			recording = true;
			replayShot = 3;
		} else {
			recording = false;
			replayShot = 2;
		}
		if (recording) {
			int index = replayFrame - replayStart + 1;
			ball.pos.x = snapshots[index][0][0];
			ball.pos.y = snapshots[index][0][1];
			ball.pos.z = snapshots[index][0][2];
			for (int i = 0; i < 10; i++) {
				pinControllers[i].pos.x = snapshots[index][i + 1][0];
				pinControllers[i].pos.y = snapshots[index][i + 1][1];
				pinControllers[i].pos.z = snapshots[index][i + 1][2];
				pinControllers[i].rot.x = snapshots[index][i + 1][3];
				pinControllers[i].rot.y = snapshots[index][i + 1][4];
				pinControllers[i].rot.z = snapshots[index][i + 1][5];
				pinControllers[i].state = (byte) snapshots[index][i + 1][6];
			}
			if (ball.pos.y >= 600 && (replayCamera != 9 || cameraMode != 3)) {
				objects[16].hidden = true;
			}
			bowler.frame = bowler.lastFrames[0];
		} else {
			for (int i = 0; i < 10; i++) {
				pinControllers[i].pos.x = snapshots[0][i + 1][0];
				pinControllers[i].pos.y = snapshots[0][i + 1][1];
				pinControllers[i].pos.z = snapshots[0][i + 1][2];
				pinControllers[i].rot.x = snapshots[0][i + 1][3];
				pinControllers[i].rot.y = snapshots[0][i + 1][4];
				pinControllers[i].rot.z = snapshots[0][i + 1][5];
				pinControllers[i].state = (byte) snapshots[0][i + 1][6];
			}
			bowler.frame = bowler.firstFrames[0] + replayFrame;
			ball.followCursor(aimCursor, false);
		}
		return 1;
	}

	/**
	 * Ball y of the first recorded frame.
	 */
	final int recordedStartY() {
		return snapshots[0][0][1];
	}

	/**
	 * A held key in the 16352 mask picks view 1 to 9 by its first set bit from 32, or the keys in
	 * mask 3 step the view with wrap-around over 1 to 9. Choosing view 9 advances cameraMode
	 * through 1 to 3 each time.
	 */
	private void updateReplayControls() {
		if (input.isKeyHeld(16352) || input.isKeyHeld(3)) {
			if (input.isKeyHeld(16352)) {
				int camera = 0;
				for (int bit = 32; camera < 9 && !input.isKeyHeld(bit); bit <<= 1, camera++) {}
				replayCamera = camera + 1;
			} else if (input.isKeyHeld(3)) {
				int step = 0;
				if (input.isKeyHeld(2)) {
					step = -1;
				}
				if (input.isKeyHeld(1)) {
					step = 1;
				}
				replayCamera += step;
				if (replayCamera > 9) {
					replayCamera = 1;
				}
				if (replayCamera < 1) {
					replayCamera = 9;
				}
			}
			if (replayCamera >= 1 && replayCamera <= 3 && replayFrame >= replayStart - 1) {
				objects[16].hidden = true;
			} else {
				objects[16].hidden = false;
			}
			if (replayCamera >= 1 && replayCamera < 9) {
				controller.setView(replayCamera - 1);
				if (recording) {
					setCamera(3, 0);
				} else {
					setCamera(2, replayFrame);
				}
				if (recording) {
					replayShot = 3;
				}
				objects[12].hidden = false;
				BoardScene.current().zoom = 160;
			} else if (replayCamera == 9) {
				cameraMode++;
				if (cameraMode > 3) {
					cameraMode = 1;
				}
				switch (cameraMode) {
				case 1:
					controller.setView(0);
					setCamera(4, 0);
					BoardScene.current().zoom = 160;
					break;
				case 2:
					objects[12].hidden = false;
					setCamera(33, 0);
					BoardScene.current().zoom = 160;
					break;
				case 3:
					objects[12].hidden = false;
					objects[16].hidden = false;
					setCamera(34, 0);
					BoardScene.current().zoom = 160;
					break;
				case 4:
					objects[12].hidden = true;
					setCamera(32, 0);
					BoardScene.current().zoom = 160;
					break;
				default:
					break;
				}
			}
		}
		// Modes 5 and 6 are single steps from pause (4) and fall back to pause on the next tick,
		// so a held step key moves one frame per tick. Key mask 4 plays backward (2) or, from
		// pause, steps back (6); mask 8 plays forward (1) or steps forward (5); mask 262144
		// toggles pause and forward play.
		if (playbackMode == 5 || playbackMode == 6) {
			playbackMode = 4;
			replaySpeed = 2;
		}
		if (input.isKeyHeld(4) || input.isKeyJustPressed(4)) {
			replaySpeed = 1;
			if ((playbackMode & 4) != 0) {
				playbackMode = 6;
				replaySpeed = 4;
			} else {
				playbackMode = 2;
			}
		}
		if (input.isKeyHeld(262144)) {
			replaySpeed = 2;
			if ((playbackMode & 4) != 0) {
				playbackMode = 1;
				replaySpeed = 3;
			} else {
				playbackMode = 4;
			}
		}
		if (input.isKeyHeld(8) || input.isKeyJustPressed(8)) {
			replaySpeed = 3;
			if ((playbackMode & 4) != 0) {
				playbackMode = 5;
				replaySpeed = 5;
			} else {
				playbackMode = 1;
			}
		}
		applySnapshot(playbackMode);
		// The hint timer counts down to 0; while below 39 in replayState 2 drawLabels blinks the
		// prompt.
		replayHintTimer = --replayHintTimer > 0 ? replayHintTimer : 0;
	}

	/**
	 * In menu modes 1, 2 and 4, tests for a hit and runs the knock animation: direction 1 advances
	 * frames 10 to 30 and -1 frames 40 to 60, after which the obstacle goes idle, sinks to z -100
	 * and hides.
	 */
	private void updateObstacle() {
		if (stage.menuMode == 4 || stage.menuMode == 2 || stage.menuMode == 1) {
			if (checkObstacleHit()) {
				hitObstacle();
			}
			if (1 == obstacleDir) {
				int frame;
				frame = objects[21].frame + 1;
				if (frame > 30) {
					frame = 0;
					obstacleDir = 0;
					objects[21].pos.z = -100;
					objects[21].hidden = true;
				}
				objects[21].frame = frame;
				return;
			}
			if (-1 == obstacleDir) {
				int frame;
				frame = objects[21].frame + 1;
				if (frame > 60) {
					frame = 0;
					obstacleDir = 0;
					objects[21].pos.z = -100;
					objects[21].hidden = true;
				}
				objects[21].frame = frame;
			}
		}
	}

	/**
	 * Fades the replay out by lowering objects[24].frame by 2 per tick, 16 ticks from 30; below 0
	 * the lane returns to camera 3 and either ends the turn or, for kinds 1, 5 and 6, hides the
	 * pins and plays the reaction (state 12).
	 */
	private void closeReplay() {
		int frame;
		frame = objects[24].frame - 1 - 1;
		if (frame < 0) {
			objects[24].hidden = true;
			setCamera(3, 0);
			replayState = 5;
			finaleShown = false;
			frame = 0;
			if (cameraMode == 4) {
				objects[12].hidden = false;
			}
			if (resultKind != 5 && resultKind != 6 && resultKind != 1) {
				resultKind = 0;
				endTurn();
			} else {
				for (int i = 0; i < 10; i++) {
					pinControllers[i].hidden = true;
				}
				tickerText = 20;
				changeState(12, 0);
			}
		}
		objects[24].frame = frame;
	}

	/**
	 * Starts the fade-out: captures the scene around one last frame (the finale banner for mode 1,
	 * else the scene and the replay bar), shows objects[24] and sets replayState 4 for
	 * closeReplay.
	 */
	private void leaveReplay(int mode) {
		BoardScene.current().zoom = 114;
		sceneSnapshot = BoardScene.captureState();
		controller.update(0);
		if (mode == 1) {
			effectTicks = effectTicks < 0 ? 0 : effectTicks;
			drawFinale(GameCanvas.session.renderer);
		} else {
			renderScene();
			GameCanvas.session.renderer.drawReplayBar(replayCamera, replaySpeed, snapCount, replayFrame + 1);
		}
		BoardScene.captureState();
		objects[24].hidden = false;
		replayState = 4;
		host.playMusic(GameCanvas.toResourceIndex(49), 0);
		controller.setView(shotIndex);
		setCamera(36, 0);
	}

	/**
	 * For kinds 1, 5 and 6 draws the finale frame at effectTicks and sets finaleShown from its
	 * result; from tick 8 a banner follows with its own count starting at 0. Other kinds clear
	 * finaleShown, and the replay bar is drawn in every case.
	 */
	final void drawFinale(ScreenRenderer renderer) {
		switch (resultKind) {
		case 1:
			finaleShown = renderer.drawFinaleFrame(effectTicks) != 0;
			if (effectTicks >= 8) {
				renderer.drawBanner(3, effectTicks - 8);
			}
			break;
		case 5:
			finaleShown = renderer.drawFinaleFrame(effectTicks) != 0;
			if (effectTicks >= 8) {
				renderer.drawBanner(11, effectTicks - 8);
			}
			break;
		case 6:
			finaleShown = renderer.drawFinaleFrame(effectTicks) != 0;
			if (effectTicks >= 8) {
				if (stage.gameType == 3) {
					renderer.drawBanner(9, effectTicks - 8);
					break;
				}
				renderer.setTextY(ScreenRenderer.rowOffset[GameCanvas.screenSizeClass]);
				renderer.drawBanner(0, effectTicks - 8);
			}
			break;
		default:
			finaleShown = false;
			break;
		}
		renderer.drawReplayBar(replayCamera, replaySpeed, snapCount, replayFrame + 1);
	}

	/**
	 * Marks the current snapCount as row 0; since snapCount equals frameTotal during a throw,
	 * recordSnapshot's frame-replayStart puts the first roll frame in row 0.
	 */
	private void startRecording() {
		recording = true;
		replayShot = 2;
		replayStart = snapCount;
	}

	/**
	 * Counts ticks after the release animation: state 8 waits more than animLength+78 ticks and
	 * plays a sound on the first, other targets wait more than animLength; then stepCounter resets
	 * and the state changes.
	 */
	private void waitAnim(int next, byte cpu) {
		int extra = next == 8 ? 78 : 0;
		if (stepCounter > bowler.animLength() + extra) {
			stepCounter = 0;
			changeState(next, (int) cpu);
			return;
		}
		if (stepCounter == 0 && next == 8) {
			host.playMusic(GameCanvas.toResourceIndex(39), 0);
		}
		stepCounter++;
	}

	/**
	 * Maps the screen id and state to a panel mode for drawLabels: 0 raises panelSlide, 1 lowers
	 * it, 2 resets it and goes with the score sheet, 3 draws replay, result or challenge key
	 * labels, and -1 reaches the default branch. Screens 12, 14 and 15 follow the state unless the
	 * sheet is up; other screens use fixed choices.
	 */
	final void drawEntity(int screen, int tick, int layer, ScreenRenderer renderer, int message) {
		int panel = -1;
		boolean sheet = false;
		if (screen != 12 && screen != 14 && screen != 15) {
			if (screen == 19) {
				if (stage.menuMode == 3) {
					panel = 3;
				} else {
					panel = 2;
				}
			} else if (screen == 20) {
				if (scoreSheetShown) {
					panel = 2;
					sheet = true;
				}
			} else if (message == 35 && stage.menuMode == 4) {
				panel = 3;
			} else if (screen == 16) {
				panel = 0;
			}
		} else if (scoreSheetShown) {
			panel = 2;
			sheet = true;
		} else {
			switch (state) {
			case 0:
			case 2:
				panel = 0;
				break;
			case 1:
				panel = 0;
				break;
			case 3:
				panel = 3;
				break;
			case 4:
				panel = 0;
				break;
			case 5: {
				panel = 0;
				bowler.shotType();
				break;
			}
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 15:
			case 16:
			case 21:
			case 27:
				panel = 1;
				break;
			case 13:
			case 14:
				panel = 0;
				break;
			case 17:
				panel = 3;
				break;
			default:
				break;
			}
		}
		drawLabels(screen, tick, renderer, sheet, panel);
	}

	/**
	 * panelSlide moves 5 per frame, clamped to 0..slideStops[size], and the board is drawn at
	 * slideStops-panelSlide: with stop 35, panel 0 brings the offset from 35 to 0 in 7 frames.
	 * Panel 3 falls through to the default branch when none of its cases return or break.
	 */
	private void drawLabels(int screen, int tick, ScreenRenderer renderer, boolean sheet, int panel) {
		int hideRightKey = 0;
		int slide;
		switch (panel) {
		case 0:
			panelSlide += 5;
			slide = slideStops[GameCanvas.screenSizeClass] - panelSlide;
			break;
		case 1:
			panelSlide -= 5;
			slide = slideStops[GameCanvas.screenSizeClass] - panelSlide;
			break;
		case 2:
			panelSlide = 0;
			slide = slideStops[GameCanvas.screenSizeClass] - panelSlide;
			break;
		case 3:
			if (state == 17) {
				if ((replayState == 3 || replayHintTimer < 39 && replayState == 2) && tick % 20 > 8) {
					GameCanvas.session.renderer.drawTextPlainString(15, 30, resources.strings[327], 0, 0);
				}
				if (17 == state) {
					renderer.drawTextAt(1, resources.strings[310]);
					return;
				}
				renderer.drawTextAt(0, resources.strings[273]);
				renderer.drawTextAt(1, resources.strings[309]);
				return;
			}
			if (state == 20 && stage.menuMode == 4) {
				if (stage.outcome != 0) {
					renderer.drawTextAt(1, resources.strings[310]);
					return;
				}
				renderer.drawTextAt(1, resources.strings[307]);
				renderer.drawTextAt(0, resources.strings[310]);
				return;
			}
			if (stage.menuMode == 3) {
				slide = 0;
				panelSlide = slideStops[GameCanvas.screenSizeClass];
				renderer.drawTextAt(1, resources.strings[308]);
				hideRightKey = 1;
				break;
			}
		default:
			if (state == 3 && phase == 6) {
				renderer.drawTextAt(1, resources.strings[311]);
			}
			return;
		}
		if (stage.lastFrame >= 9 && stage.menuMode == 3 && stage.gameOver) {
			hideRightKey = 1;
		}
		if (panelSlide > slideStops[GameCanvas.screenSizeClass]) {
			panelSlide = slideStops[GameCanvas.screenSizeClass];
			slide = slideStops[GameCanvas.screenSizeClass] - panelSlide;
		} else if (panelSlide <= 0) {
			panelSlide = 0;
			slide = slideStops[GameCanvas.screenSizeClass] - panelSlide;
		}
		// The score sheet first blacks the screen and marks the host paused, then on later frames
		// draws each player's card, offset by slideDelays[size] per player.
		if (sheet) {
			if (!host.isPaused) {
				GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
				host.markPaused();
				return;
			}
			for (int i = 0; i < stage.playerCount; i++) {
				renderer.drawHandViewChars(stage.frameLimit, stage.player(i), 8 + slideDelays[GameCanvas.screenSizeClass] * i,
						resources.characters[stage.characterOf(i)].name.toCharArray());
			}
			if (state == 1) {
				renderer.drawTextAt(0, resources.strings[273]);
			}
			if (screen == 20) {
				renderer.drawTextAt(1, resources.strings[310]);
			}
			return;
		}
		if (screen == 20) {
			renderer.drawTextAt(1, resources.strings[310]);
		} else if (state == 23) {
			renderer.drawTextAt(1, resources.strings[310]);
		} else if (state == 20 && stage.menuMode == 4) {
			if (stage.outcome != 0) {
				renderer.drawTextAt(1, resources.strings[310]);
			} else {
				renderer.drawTextAt(1, resources.strings[307]);
			}
			renderer.drawTextAt(0, resources.strings[308]);
		} else {
			if (state == 4 && tickerText != 13) {
				renderer.drawTextAt(0, resources.strings[273]);
			} else if ((state == 13 || state == 14 || state == 10 || state == 11) && tickerText != 13) {
				renderer.drawTextAt(0, resources.strings[327]);
			}
			if (hideRightKey == 0) {
				renderer.drawTextAt(1, resources.strings[309]);
			}
			if (GameSession.soundEnabled && !sheet) {
				drawText(renderer, slide, tickerText);
			}
		}
		if (panelSlide != -3 && screen != 20) {
			int player = BowlingGame.currentPlayer();
			int mask = stage.standingMask();
			if (stage.gameType == 3) {
				int group;
				int round;
				// Challenge index groups: 0-3 group 1, 4-8 group 2, 9-14 group 3, 15-21 group 4,
				// the rest group 5, with round counted from 1 inside the group; index 10 is group
				// 3, round 2.
				if (stage.difficultyIndex >= 0 && stage.difficultyIndex <= 3) {
					group = 1;
					round = stage.difficultyIndex - 0 + 1;
				} else if (stage.difficultyIndex >= 4 && stage.difficultyIndex <= 8) {
					group = 2;
					round = stage.difficultyIndex - 4 + 1;
				} else if (stage.difficultyIndex >= 9 && stage.difficultyIndex <= 14) {
					group = 3;
					round = stage.difficultyIndex - 9 + 1;
				} else if (stage.difficultyIndex >= 15 && stage.difficultyIndex <= 21) {
					group = 4;
					round = stage.difficultyIndex - 15 + 1;
				} else {
					group = 5;
					round = stage.difficultyIndex - 22 + 1;
				}
				renderer.drawChallengeBoard(slideStops[GameCanvas.screenSizeClass] - panelSlide, mask, stage.currentCharacter(), targetPin, targetSide, targetTilt,
						resources.characters[stage.characterOf(player)].name.toCharArray(), group, round, stage.lastFrame + 1, stage.misses);
			} else {
				if (playerSwap == 64) {
					player = 1 - player;
				}
				// With twoPlayer, a tieScore of exactly 10 shows an empty rack, otherwise the live
				// pinMask.
				if (twoPlayer) {
					if (stage.player(player).tieScore == 10) {
						mask = 0;
					} else {
						mask = pinMask();
					}
				}
				renderer.drawScoreBoard(slideStops[GameCanvas.screenSizeClass] - panelSlide, stage.player(player), mask, stage.characterOf(player), stage.frameLimit,
						targetPin, targetSide, targetTilt, resources.characters[stage.characterOf(player)].name.toCharArray(),
						stage.playerCount > 1 ? resources.characters[stage.characterOf(1 - player)].name : null, twoPlayer,
						stage.player(1 - player).tieScore, stage.player(1 - player).total);
			}
		}
		// turnBlink falls by one per drawn frame and shows the turn label while its value mod 14
		// exceeds 6, so 42 gives three blinks of 7 frames on and 7 off.
		if (turnBlink != 0) {
			if (turnBlink % 14 > 6) {
				if (BowlingGame.currentPlayer() == 0) {
					renderer.drawTextLeftString(LookupTables.screenWidth - 10, slideStops[GameCanvas.screenSizeClass] + 20, resources.strings[325], 2);
				} else {
					renderer.drawTextLeftString(LookupTables.screenWidth - 10, slideStops[GameCanvas.screenSizeClass] + 20, resources.strings[326], 2);
				}
			}
			turnBlink--;
		}
		if (this.menuOpen) {
			renderer.drawTextAt(0, resources.strings[273]);
		}
	}

	// Scrolls the help ticker text from right to left.
	final void drawText(ScreenRenderer renderer, int y, int textId) {
		if (!GameSession.soundEnabled) {
			return;
		}
		// tickerOffset grows one pixel per call and restarts with a new text or once it passes the
		// text width plus 20; the text starts at screenWidth - tickerOffset.
		tickerOffset++;
		if (textId != tickerTextId) {
			tickerTextId = textId;
			tickerChars = resources.strings[textId].toCharArray();
			tickerOffset = 0;
		}
		int width = renderer.measureChars(tickerChars) + 20;
		if (tickerOffset > width) {
			tickerOffset = 0;
		}
		renderer.drawMessageBox(y, tickerChars, LookupTables.screenWidth - tickerOffset);
	}

	/**
	 * Takes one more step in the current sidestep direction; the cursor moves only when stepSide
	 * reports a step.
	 */
	private void continueStep() {
		if (sideDir == 1) {
			if (bowler.stepSide(true)) {
				moveCursor(false, true);
				return;
			}
		} else if (sideDir == 2 && bowler.stepSide(false)) {
			moveCursor(false, false);
		}
	}

	/**
	 * Demo setup: mode 1 builds the release scene with the first profile and ball entry 0; mode 2
	 * hides the bowler, resets the demo rack and starts camera shot 32.
	 */
	final void setPhase(int mode) {
		if (mode == 1) {
			BoardScene.instance.initScene(false);
			resources.fillEntry(0, ball);
			resources.fillEntry(0, stage.profiles[0]);
			bowler = stage.profiles[0];
			BoardScene.instance.setupPiece(0, 0, 0);
			BoardScene.instance.setupTile(0, 0);
			bowler.setAnimation(0, false);
			bowler.hidden = false;
			setCamera(2, 0);
			ball.followCursor(aimCursor, false);
			BoardScene.current().zoom = 160;
			physicsTicks = 0;
		} else if (mode == 2) {
			bowler.hidden = true;
			resetDemoPins();
			shotIndex = 32;
			setCamera(shotIndex, 0);
		}
		controller.update(0);
	}

	/**
	 * Ticks the demo and returns 0 when it is over. Mode 1 waits for the bowler's animation, then
	 * starts sound and camera and moves the ball 60 units per tick, stopping after 21 counted
	 * ticks; mode 2 steps the pin demo and, each time it settles, runs it again for the next
	 * camera shot until shot 34 ends.
	 */
	final int clearFlag(int mode) {
		int running = 1;
		if (mode == 1) {
			if (this.bowler.animState() == 0) {
				if (physicsTicks == 0) {
					this.bowler.hidden = true;
					host.playMusic(GameCanvas.toResourceIndex(56), 0);
					setCamera(37, 0);
					ball.pos.z = 10;
				} else {
					ball.pos.y = ball.pos.y + 60;
				}
				physicsTicks++;
				if (physicsTicks > 20) {
					running = 0;
				}
				controller.update(0);
			} else {
				ball.followCursor(aimCursor, false);
			}
		} else if (mode == 2 && stepDemoPhysics()) {
			if (shotIndex == 34) {
				running = 0;
			} else {
				resetDemoPins();
				shotIndex++;
				setCamera(shotIndex, 0);
			}
		}
		controller.update(0);
		return running;
	}

	/**
	 * Demo renderer: like renderScene but with only ball sprite 0, the pins (those below z 0 or
	 * past y 2210 get their hidden flag set) and the bowler, no 30-degree pin offset, and a fixed
	 * key label.
	 */
	final void drawWorld(ScreenRenderer renderer) {
		Camera camera = BoardScene.instance.camera;
		if (cameraZoom != this.scene.zoom) {
			camera.setPerspective(this.scene.zoom * 0.17578125F + 2.2F, (float) LookupTables.screenWidth / LookupTables.screenHeight, 1.0F, 3500.0F);
			cameraZoom = this.scene.zoom;
		}
		BoardScene.instance.selectBall(0);
		if (BoardScene.instance.tiles[0] != null) {
			((Node) BoardScene.instance.tiles[0]).align(BoardScene.instance.camera);
		}
		((Node) BoardScene.instance.tiles[0]).setRenderingEnable(true);
		Point4 ballPos = ball.pos;
		((Transformable) BoardScene.instance.tiles[0]).setTranslation(ballPos.x, ballPos.y, ballPos.z);
		for (int i = 0; i < 10; i++) {
			Point4 pinPos;
			pinPos = pinControllers[i].pos;
			if (pinPos.z < 0) {
				pinControllers[i].hidden = true;
			}
			if (pinPos.y > 2210) {
				pinControllers[i].hidden = true;
			}
			if (!pinControllers[i].hidden) {
				((Node) BoardScene.instance.pinNodes[i]).setRenderingEnable(true);
				((Transformable) BoardScene.instance.pinNodes[i]).setTranslation(pinPos.x, pinPos.y, pinPos.z);
				Point4 pinRot = pinControllers[i].rot;
				((Transformable) BoardScene.instance.pinNodes[i]).setOrientation(0.0F, 1.0F, 0.0F, 0.0F);
				((Transformable) BoardScene.instance.pinNodes[i]).postRotate(pinRot.x * 0.17578125F, 1.0F, 0.0F, 0.0F);
				((Transformable) BoardScene.instance.pinNodes[i]).postRotate(pinRot.y * 0.17578125F, 0.0F, 1.0F, 0.0F);
				((Transformable) BoardScene.instance.pinNodes[i]).postRotate(pinRot.z * 0.17578125F, 0.0F, 0.0F, 1.0F);
			} else {
				((Node) BoardScene.instance.pinNodes[i]).setRenderingEnable(false);
			}
		}
		forwardVec[0] = this.controller.cameraPos.x - this.controller.lookAt.x;
		forwardVec[1] = this.controller.cameraPos.y - this.controller.lookAt.y;
		forwardVec[2] = this.controller.cameraPos.z - this.controller.lookAt.z;
		double length = Math.sqrt(forwardVec[0] * forwardVec[0] + forwardVec[1] * forwardVec[1] + forwardVec[2] * forwardVec[2]);
		forwardVec[0] = forwardVec[0] / (float) length;
		forwardVec[1] = forwardVec[1] / (float) length;
		forwardVec[2] = forwardVec[2] / (float) length;
		rightVec[0] = this.controller.cameraAngle.y * forwardVec[2] - this.controller.cameraAngle.z * forwardVec[1];
		rightVec[1] = this.controller.cameraAngle.z * forwardVec[0] - this.controller.cameraAngle.x * forwardVec[2];
		rightVec[2] = this.controller.cameraAngle.x * forwardVec[1] - this.controller.cameraAngle.y * forwardVec[0];
		double rightLength = Math.sqrt(rightVec[0] * rightVec[0] + rightVec[1] * rightVec[1] + rightVec[2] * rightVec[2]);
		rightVec[0] = rightVec[0] / (float) rightLength;
		rightVec[1] = rightVec[1] / (float) rightLength;
		rightVec[2] = rightVec[2] / (float) rightLength;
		upVec[0] = forwardVec[1] * rightVec[2] - forwardVec[2] * rightVec[1];
		upVec[1] = forwardVec[2] * rightVec[0] - forwardVec[0] * rightVec[2];
		upVec[2] = forwardVec[0] * rightVec[1] - forwardVec[1] * rightVec[0];
		double upLength = Math.sqrt(upVec[0] * upVec[0] + upVec[1] * upVec[1] + upVec[2] * upVec[2]);
		upVec[0] = upVec[0] / (float) upLength;
		upVec[1] = upVec[1] / (float) upLength;
		upVec[2] = upVec[2] / (float) upLength;
		cameraMatrix[0] = rightVec[0];
		cameraMatrix[1] = upVec[0];
		cameraMatrix[2] = forwardVec[0];
		cameraMatrix[3] = this.controller.cameraPos.x;
		cameraMatrix[4] = rightVec[1];
		cameraMatrix[5] = upVec[1];
		cameraMatrix[6] = forwardVec[1];
		cameraMatrix[7] = this.controller.cameraPos.y;
		cameraMatrix[8] = rightVec[2];
		cameraMatrix[9] = upVec[2];
		cameraMatrix[10] = forwardVec[2];
		cameraMatrix[11] = this.controller.cameraPos.z;
		cameraMatrix[12] = 0.0F;
		cameraMatrix[13] = 0.0F;
		cameraMatrix[14] = 0.0F;
		cameraMatrix[15] = 1.0F;
		cameraTransform.set(cameraMatrix);
		((Transformable) camera).setTransform(cameraTransform);
		if (!bowler.hidden) {
			((Node) BoardScene.instance.characterNodes[0]).setRenderingEnable(true);
			int animTime = BoardScene.toOffset(bowler.frame);
			((Object3D) BoardScene.instance.characterNodes[0]).animate(animTime);
			((Transformable) BoardScene.instance.characterNodes[0]).setTranslation(bowler.pos.x, bowler.pos.y, bowler.pos.z);
			orientSprite(0, bowler);
		} else {
			((Node) BoardScene.instance.characterNodes[0]).setRenderingEnable(false);
		}
		BoardScene.instance.renderScene();
		renderer.drawTextAt(1, resources.strings[311]);
	}

	/**
	 * Two simulator steps per tick, copied back with the same scaling as updateRoll, and the ball
	 * state too; done when the ball stops and the pins settle or once physicsTicks passes 20. The
	 * impact sound is cued at tick 4 - platformSubtype.
	 */
	private boolean stepDemoPhysics() {
		boolean done = false;
		physics.step(11);
		physics.step(11);
		ball.pos.x = physics.bodies[0].position.x * 10 >> 7;
		ball.pos.y = physics.bodies[0].position.y * 10 >> 7;
		ball.pos.z = (physics.bodies[0].position.z * 10 >> 7) - 2;
		ball.rot.x = physics.bodies[0].eulerAngles.x * 2048 / 3600;
		ball.rot.y = physics.bodies[0].eulerAngles.y * 2048 / 3600;
		ball.rot.z = physics.bodies[0].eulerAngles.z * 2048 / 3600;
		ball.state = (byte) physics.bodies[0].state;
		for (int i = 1; i < 11; i++) {
			pinControllers[i - 1].pos.x = physics.bodies[i].position.x * 10 >> 7;
			pinControllers[i - 1].pos.y = physics.bodies[i].position.y * 10 >> 7;
			pinControllers[i - 1].pos.z = physics.bodies[i].position.z * 10 >> 7;
			pinControllers[i - 1].rot.x = physics.bodies[i].eulerAngles.x * 2048 / 3600;
			pinControllers[i - 1].rot.y = physics.bodies[i].eulerAngles.y * 2048 / 3600;
			pinControllers[i - 1].rot.z = physics.bodies[i].eulerAngles.z * 2048 / 3600;
			pinControllers[i - 1].state = (byte) physics.bodies[i].state;
		}
		if (ball.state == 0 && pinsSettled() || physicsTicks > 20) {
			done = true;
			for (int i = 0; i < 10; i++) {
				if (pinControllers[i].state == 31) {
					pinControllers[i].state = 41;
				}
			}
		}
		if (physicsTicks == 4 - GameCanvas.platformSubtype) {
			host.restartCurrentSound();
			host.playMusic(GameCanvas.toResourceIndex(45), 0);
		}
		physicsTicks++;
		return done;
	}

	/**
	 * Starts each demo shot from the same state: rack at the lookup positions, ball mass 4, and
	 * the ball body at simulator y 24320 and z 128, which convert to lane y 1900 and z 10, moving
	 * at 1830 in y with spin.
	 */
	private void resetDemoPins() {
		physicsTicks = 0;
		for (int i = 0; i < 10; i++) {
			pinControllers[i].timer = 0;
			pinControllers[i].hidden = false;
			pinControllers[i].pos.x = LookupTables.pinPositions[i][0];
			pinControllers[i].pos.y = LookupTables.pinPositions[i][1];
			pinControllers[i].pos.z = 0;
		}
		physics.setup(LookupTables.pinPositions);
		physics.setBallMass(4);
		ball.state = 1;
		Point4 start = new Point4(0, 1900, 10);
		ball.setPosition(start);
		physics.bodies[0].position.x = -25;
		physics.bodies[0].position.y = 24320;
		physics.bodies[0].position.z = 128;
		physics.bodies[0].velocity.x = 120;
		physics.bodies[0].velocity.z = 0;
		physics.bodies[0].velocity.y = 1830;
		physics.bodies[0].angularVelocity.z = 100;
		physics.bodies[0].angularVelocity.y = -120;
		physics.bodies[0].angularVelocity.x = 120;
		for (int i = 0; i < 10; i++) {
			physics.bodies[i + 1].state = 21;
		}
	}

	/**
	 * Replays the impact from the frame the ball reached the pins (snapBase), two frames per call;
	 * row replayFrame+snapBase-replayStart makes replayFrame 0 the handoff frame. It reports done
	 * once the row passes the last recorded one, snapCount-replayStart-1.
	 */
	private boolean playSnapshot() {
		int index = replayFrame + snapBase - replayStart;
		if (replayFrame == 0) {
			host.restartCurrentSound();
			host.playMusic(GameCanvas.toResourceIndex(45), 0);
		}
		ball.pos.x = snapshots[index][0][0];
		ball.pos.y = snapshots[index][0][1];
		ball.pos.z = snapshots[index][0][2];
		for (int i = 0; i < 10; i++) {
			pinControllers[i].pos.x = snapshots[index][i + 1][0];
			pinControllers[i].pos.y = snapshots[index][i + 1][1];
			pinControllers[i].pos.z = snapshots[index][i + 1][2];
			pinControllers[i].rot.x = snapshots[index][i + 1][3];
			pinControllers[i].rot.y = snapshots[index][i + 1][4];
			pinControllers[i].rot.z = snapshots[index][i + 1][5];
			pinControllers[i].state = (byte) snapshots[index][i + 1][6];
		}
		replayFrame += 2;
		boolean done;
		if (index > snapCount - replayStart - 1) {
			done = true;
		} else {
			done = false;
		}
		return done;
	}

	/**
	 * playerWon picks animation 1-2 or 3-4 by coin flip, with camera 9 when set and 15 or 10, by
	 * character 1, otherwise; counters reset for state 23's wait.
	 */
	private void showResult() {
		BoardScene.current().zoom = 160;
		int anim = playerWon ? 1 : 3;
		if (TrigMath.randomBelow(10) % 2 == 0) {
			anim++;
		}
		bowler.setAnimation(anim, false);
		int shot;
		if (stage.characterOf(0) == 1) {
			shot = playerWon ? 9 : 15;
		} else {
			shot = playerWon ? 9 : 10;
		}
		setCamera(shot, 0);
		objects[16].hidden = false;
		objects[10].hidden = true;
		stepCounter = 0;
		effectTicks = 0;
		turnBlink = 0;
	}

	final void drawReplayBar(ScreenRenderer renderer) {
		renderer.drawReplayBar(replayCamera, replaySpeed, snapCount, replayFrame + 1);
	}

	/**
	 * Keeps twoPlayer only while both players' tieScores are equal; any other outcome clears
	 * stage.tieBreak. Returns the resulting flag.
	 */
	final boolean checkSelection() {
		if (twoPlayer) {
			if (stage.player(0).tieScore == stage.player(1).tieScore) {
				twoPlayer = true;
			} else {
				twoPlayer = false;
				stage.tieBreak = false;
			}
		} else {
			stage.tieBreak = false;
		}
		return twoPlayer;
	}

	/**
	 * Fades the replay in by raising objects[24].frame one per tick; past 29 it hides the fade,
	 * starts camera 2, sets replayState 2 with finaleShown and plays sound 37 for kinds 1, 5 and
	 * 6.
	 */
	private void fadeInReplay() {
		int frame;
		frame = objects[24].frame + 1;
		if (frame > 29) {
			objects[24].hidden = true;
			setCamera(2, 0);
			replayState = 2;
			finaleShown = true;
			frame = 30;
			if (resultKind != 5 && resultKind != 1) {
				if (resultKind == 6) {
					host.playMusic(GameCanvas.toResourceIndex(37), 0);
				}
			} else {
				host.playMusic(GameCanvas.toResourceIndex(37), 0);
			}
		}
		objects[24].frame = frame;
	}
}
