import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class GameSession {

public int frameCounter;
public long lastFrameTime;
/**
 * Ring of the last 8 frame durations in milliseconds; frameIndex is the slot being filled.
 */
public long[] frameTimes = new long[8];
public int frameIndex;
public static boolean pauseRequested;
GameCanvas canvasHolder;
public MenuScreen menuController;
public GameResources resources;
public BowlerIcons icons = new BowlerIcons();
BowlingGame match;
ScreenRenderer renderer;
GameScreen screen;
private boolean transitionPending;
private int[] selectionIndices;
private int turnStep;
int wasMenuFrame;
public static boolean soundEnabled;
int tutorialStage;
private boolean resumePending;
/**
 * This stays -1 until the constructor's first save. After that it holds that save's result, and
 * any positive value turns off later saves.
 */
public int saveSlot;
public boolean[] unlockedFlags;
public boolean[] clearedLevels;
public boolean[] seenFlags;
public boolean[][] cellFlags;
public boolean[] badgeFlags;
public boolean[] rewardFlags;
public boolean[] bonusFlags;
public boolean wonFlag;
public boolean gameOver;
public boolean restartFlag;
public byte savedCharacterId;
public byte savedChallengeIndex;
public byte savedPlayer;
public byte[] savedCharacters;
public byte[] savedBalls;
public byte[] savedFrames;
public short[] savedPinMasks;
public boolean savedEventUnlocked;
public boolean savedGameOver;
public byte savedMenuFrame;
public byte[] savedOutfits;
public SaveState[] savedCards;
public boolean savedTwoPlayer;
public int[] pointArray;
public int turnCount;
public boolean hintShown;
public boolean[][] gridFlags;
public int currentMode;
public int sceneStep;
public static int sceneId;
public int sceneTicks;
public boolean pauseFlag;
public StateFlags scoreBoard;
public int scoreTicks;
public int scoreStep;
public boolean bannerShown;
public boolean menuOpened;
public int loadStep;
int loadCounter = 0;

  GameSession(GameCanvas canvas) {
    selectionIndices = new int[2];
    unlockedFlags = new boolean[6];
    clearedLevels = new boolean[30];
    seenFlags = new boolean[6];
    cellFlags = new boolean[6][3];
    badgeFlags = new boolean[7];
    rewardFlags = new boolean[3];
    bonusFlags = new boolean[3];
    savedCharacters = new byte[2];
    savedBalls = new byte[2];
    savedFrames = new byte[2];
    savedPinMasks = new short[2];
    savedOutfits = new byte[2];
    savedCards = new SaveState[2];
    pointArray = new int[6];
    gridFlags = new boolean[10][4];
    scoreBoard = new StateFlags();
    transitionPending = false;
    canvasHolder = canvas;
    resources = new GameResources();
    menuController = new MenuScreen(canvas, resources);
    match = new BowlingGame(canvas);
    screen = new GameScreen(canvas, match, resources);
    renderer = new ScreenRenderer(canvas);
    resources.scene = screen.scene;
    menuController.drawer = renderer;
    renderer.setGraphics(GameCanvas.getCurrentCanvas(), canvasHolder);
    renderer.loadLogoImages();
    frameIndex = 0;
    frameCounter = 0;
    lastFrameTime = 0L;
    selectionIndices[0] = 0;
    selectionIndices[1] = 0;
    menuOpened = false;
    soundEnabled = true;
    tutorialStage = 1;
    saveSlot = -1;
    resumePending = false;
    pauseRequested = false;
    // These are per-character score thresholds used by updateClearedLevels: 100, 100, 150, 150,
    // 200 and 200 for characters 0-5.
    pointArray[0] = 100;
    pointArray[1] = 100;
    pointArray[2] = 150;
    pointArray[3] = 150;
    pointArray[4] = 200;
    pointArray[5] = 200;
    match.gamesPlayed = 0;
    savedCards[0] = new SaveState();
    savedCards[1] = new SaveState();
    initDefaults();
    // initDefaults has already filled the score board, so a missing or unreadable record keeps
    // those defaults. In that case the progress flags are reset and the whole record (flags 7) is
    // written to create it; otherwise only the settings block is rewritten.
    boolean success = loadRecordStore(0);
    if (!success) {
      resetFlags();
      // saveSlot is still -1 at this point, so this first save always reaches the store, and its
      // result decides whether later saves run.
      saveSlot = saveRecordStore(7);
    } else {
      saveSlot = saveRecordStore(1);
    }
    wonFlag = false;
    currentMode = 0;
    menuController.releaseRenderer();
    menuController.enterState(1);
    wasMenuFrame = 0;
    loadStep = 0;
  }

  private static void resetSceneSpeed() {
    sceneId = 10;
  }

  /** Performs one step of the staged resource loading; returns true once the sounds are loaded. */
  private boolean runLoadStep() {
    boolean finished = false;
    // One stage per call spreads loading over several frames. The collection request before each
    // stage gives memory freed by the previous stage a chance to be reclaimed.
    System.gc();
    if (loadStep == 0) {
      resources.loadResources();
      menuController.initLabels();
      loadStep = 1;
    } else {
      if (loadStep == 1) {
        if (renderer.loadNextImage()) {
          loadStep = 2;
        }
      } else {
        if (loadStep == 2) {
          resources.loadBalls();
          renderer.releaseIgpImages();
          resources.loadLumins();
          loadStep = 3;
        } else {
          if (loadStep == 3) {
            renderer.loadClubsImage();
            loadStep = 4;
          } else {
            if (loadStep == 4) {
              BoardScene.instance.initTextures();
              if (GameCanvas.fullScreenFlag) {
                menuController.preloadImages();
              }
              if (GameCanvas.landscapeFlag) {
                BoardScene.instance.loadLevelMeshes();
              }
              loadStep = 5;
            } else {
              if (loadStep == 5) {
                screen.setPhase(1);
                loadStep = 6;
              } else {
                // From stage 6 on, each call loads one sound chosen by loadCounter. loadStep keeps
                // growing but stays in this branch. Once loadSound returns true, the six sound
                // slots from resource index 50 are cleared and true is returned.
                if (loadStep >= 6) {
                  if (GameCanvas.loadSound(loadCounter++)) {
                    finished = true;
                    for (int idx = 0; idx < 6; idx++) {
                      GameCanvas.soundData[GameCanvas.toResourceIndex(50) + idx] = null;
                    }
                  } else {
                    loadStep++;
                  }
                }
              }
            }
          }
        }
      }
    }
    return finished;
  }

  private void drawScene() {
    screen.drawEntity(sceneId, selectionIndices[1], turnCount, renderer, sceneStep);

    if (sceneId == 25) {
      String labelText = null;
      findFirstSet(scoreBoard, kindOut, indexOut);
      if (0 == kindOut[0]) {
        labelText = resources.ballNames[indexOut[0]];
      } else if (1 == kindOut[0] || 2 == kindOut[0]) {
        labelText = resources.characters[indexOut[0]].name;
      }
      switch (scoreStep) {
        case 0:
        case 1:
          renderer.drawPlayerStats(scoreBoard, scoreTicks, match.playerCount == 2, scoreBoard.extraBonus != 0);
          break;
        case 2:
          renderer.drawPromptText(kindOut[0], labelText, true);
          break;
        case 3:
          if (scoreBoard.pendingGroups != 0) {
            renderer.drawPromptText(kindOut[0], labelText, true);
            break;
          }
          renderer.drawPlayerStats(scoreBoard, scoreTicks, match.playerCount == 2, scoreBoard.extraBonus != 0);
          break;
        // On the first frame of this step the screen is only blacked out and the canvas marked
        // paused. The panel and its two choices are drawn from the next frame on.
        case 4:
          if (!canvasHolder.isPaused) {
            GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
            canvasHolder.markPaused();
            break;
          }
          renderer.drawLevelPanel(0, 0, 0, 0);
          renderer.drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.halfHeight - 20,
              resources.texts[313], 1);
          // bannerShown decides which of the two choice texts gets a last argument of 1, following
          // the toggle in updateScene scene 25 step 4.
          if (bannerShown) {
            renderer.drawTextPlainString(LookupTables.screenWidth / 2 - 35, LookupTables.halfHeight + 20,
                resources.texts[271], 0, 0);
            renderer.drawTextPlainString(LookupTables.screenWidth / 2 + 35, LookupTables.halfHeight + 20,
                resources.texts[272], 2, 1);
            break;
          }

            renderer.drawTextPlainString(LookupTables.screenWidth / 2 - 35, LookupTables.halfHeight + 20,
                resources.texts[271], 0, 1);
            renderer.drawTextPlainString(LookupTables.screenWidth / 2 + 35, LookupTables.halfHeight + 20,
                resources.texts[272], 2, 0);

          break;
        default:
          break;
      }
    }

    if (sceneId == 26) {
      int scoreIdx;

      // The scan stops at the first tier not below difficultyIndex. The table must end with a tier
      // at least as large as any difficultyIndex, or the scan runs past its end. The same index
      // selects betLimits.
      for (scoreIdx = 0; this.match.difficultyIndex > LookupTables.payoutTiers[scoreIdx]; scoreIdx++) {
        ;
      }

      renderer.drawScoreScreen(0, LookupTables.betLimits[scoreIdx], scoreBoard.pad, scoreBoard.balance - scoreBoard.pad);
    }

    if (16 == sceneId) {

      String labelText = "";
      int pad = scoreBoard.pad;
      int idx;
      // This is the same tier scan; here the index selects betSteps.
      for (idx = 0; this.match.difficultyIndex > LookupTables.payoutTiers[idx]; idx++) {
        ;
      }

      switch (scoreStep) {
        case 0:
        case 1:
          renderer.drawStatsScreen(pad, LookupTables.betSteps[idx], scoreBoard.balance, scoreTicks,
              scoreBoard.strikeCount);
          break;
        case 2:
        case 3:
          findFirstSet(scoreBoard, kindOut, indexOut);
          if (0 == kindOut[0]) {
            labelText = resources.ballNames[indexOut[0]];
          } else if (1 == kindOut[0] || 2 == kindOut[0]) {
            labelText = resources.characters[indexOut[0]].name;
          }
          renderer.drawPromptText(kindOut[0], labelText, true);
          break;
        default:
          break;
      }
    }
  }

  final void loadImages() {
    stopAllSounds();
    releaseResources();
    System.gc();
    // Outside full screen, the splash and clubs images are loaded again right after the release. A
    // missing resource leaves its slot null.
    if (!GameCanvas.fullScreenFlag) {
      try {
        if (renderer.images[10] == null) {
          renderer.images[10] = Image.createImage(ScreenRenderer.splashPaths[GameCanvas.screenSizeClass]);
        }
        if (renderer.images[9] == null) {
          renderer.images[9] = Image.createImage("/res/clubs.png");
        }
      } catch (IOException ignore) {
      }
    }
    try {
      Thread.yield();
    } catch (Exception ignore) {
    }
  }

  // ---------------------------------------------------------------------------
  // Asset lifecycle
  // ---------------------------------------------------------------------------

  void clearCaches() {
    resources.releaseModel();
    resources.releaseImages();
  }

  void releaseResources() {
    resources.releaseBallFrames();
    resources.releaseFrames();
    clearCaches();
    renderer.releaseImages();
    match.releaseResources();
  }

  void stopAllSounds() {
    BoardScene.current().clearWorld();
    screen.scene.releaseResources();
    BoardScene.current().clearSprites();
    GameScreen.cameraZoom = -1;
    menuController.releaseRenderer();
    System.gc();
    try {
      Thread.yield();
      Thread.sleep(1L);
    } catch (Exception ignore) {
    }
  }

  // ---------------------------------------------------------------------------
  // Persistence
  // ---------------------------------------------------------------------------
  static byte[] intBuffer = new byte[4];
  byte[] saveBytes;

  /** Reads a little-endian int out of {@code bytes} starting at {@code offset}. */
  public static int readInt(byte[] bytes, int offset) {
    // The top byte needs no mask because shifting it by 24 drops its sign-extended bits. Example:
    // bytes 0x10 0x27 0x00 0x00 read as 10000, and 0xFF in all four read as -1.
    return bytes[offset]       & 0xFF
        | (bytes[offset + 1] & 0xFF) << 8
        | (bytes[offset + 2] & 0xFF) << 16
        | bytes[offset + 3] << 24;
  }

  /** Writes {@code value} as a little-endian int into {@link #intBuffer}. */
  public static byte[] intToBytes(int value) {
    // Every call refills the same static 4-byte array, so the result must be copied out before the
    // next call, as the saves do with System.arraycopy. Example: 10000 becomes 0x10 0x27 0x00
    // 0x00.
    intBuffer[0] = (byte) (value & 0xFF);
    intBuffer[1] = (byte) (value >>> 8 & 0xFF);
    intBuffer[2] = (byte) (value >>> 16 & 0xFF);
    intBuffer[3] = (byte) (value >>> 24);
    return intBuffer;
  }

  private boolean loadRecordStore(int badFlag) {
    try {
      recordStore = RecordStore.openRecordStore("RECORD", true);

      if (saveBytes == null) {
        // The save record is a fixed 422-byte block. Bytes 1-6 hold settings (flag 1). Bytes 7-384
        // hold progress and the resumable challenge (flag 2). Bytes 385-418 hold the balance and
        // shop sets (flag 4), and bytes 419-420 the spare and strike counts (flag 2). Bytes 0 and
        // 421 are neither read nor written here. Loading and saving must keep these offsets
        // identical.
        saveBytes = new byte[422];
      }

      if (recordStore.getNumRecords() > 0) {
        recordStore.getRecord(1, saveBytes, 0);

        if (recordStore == null) {
          return false;
        }

        try {
          if (recordStore.getNumRecords() <= 0) {
            return false;
          }
          recordStore.getRecord(1, saveBytes, 0);
        } catch (Exception e) {
        }

        canvasHolder.setVibrateEnabled(saveBytes[1]);
        soundEnabled = saveBytes[2] != 0;
        GameCanvas.musicVolume = saveBytes[3];
        GameCanvas.language = saveBytes[5];
        menuController.paused = saveBytes[6] == 1;

        for (int idx = 0; idx < 6; idx++) {
          unlockedFlags[idx] = saveBytes[7 + idx] != 0;
        }

        for (int idx = 0; idx < 30; idx++) {
          clearedLevels[idx] = saveBytes[13 + idx] != 0;
        }

        for (int idx = 0; idx < 6; idx++) {
          seenFlags[idx] = saveBytes[43 + idx] != 0;
        }

        for (int idx = 0; idx < 6; idx++) {
          for (int idx2 = 0; idx2 < 3; idx2++) {
            cellFlags[idx][idx2] = saveBytes[49 + idx * 3 + idx2] != 0;
          }
        }

        for (int idx = 0; idx < 7; idx++) {
          badgeFlags[idx] = saveBytes[67 + idx] != 0;
        }

        for (int idx = 0; idx < 3; idx++) {
          rewardFlags[idx] = saveBytes[74 + idx] != 0;
        }

        for (int idx = 0; idx < 3; idx++) {
          bonusFlags[idx] = saveBytes[77 + idx] != 0;
        }

        gameOver = saveBytes[80] != 0;
        savedCharacterId = saveBytes[81];
        savedChallengeIndex = saveBytes[82];
        savedPlayer = saveBytes[83];
        savedCharacters[0] = saveBytes[84];
        savedCharacters[1] = saveBytes[85];
        savedBalls[0] = saveBytes[86];
        savedBalls[1] = saveBytes[87];
        savedFrames[0] = saveBytes[88];
        savedFrames[1] = saveBytes[89];
        // Pin masks are 16-bit little-endian. Only the low byte is masked, because the sign bits
        // of the high byte fall outside the short. Example: 1023 is stored as 0xFF 0x03.
        savedPinMasks[0] = (short) (saveBytes[90] & 0xFF | saveBytes[91] << 8);
        savedPinMasks[1] = (short) (saveBytes[92] & 0xFF | saveBytes[93] << 8);
        savedOutfits[0] = saveBytes[94];
        savedOutfits[1] = saveBytes[95];
        restartFlag = saveBytes[96] != 0;
        turnCount = saveBytes[97];
        hintShown = saveBytes[98] != 0;
        savedEventUnlocked = saveBytes[99] != 0;
        savedTwoPlayer = saveBytes[100] != 0;
        savedGameOver = saveBytes[101] != 0;
        savedMenuFrame = saveBytes[102];
        byte[] bs = new byte[103];
        System.arraycopy(saveBytes, 103, bs, 0, 103);
        savedCards[0].readFrom(bs);
        System.arraycopy(saveBytes, 206, bs, 0, 103);
        savedCards[1].readFrom(bs);

        for (int idx = 0; idx < 10; idx++) {
          for (int idx2 = 0; idx2 < 4; idx2++) {
            gridFlags[idx][idx2] = saveBytes[309 + idx * 4 + idx2] != 0;
          }
        }

        match.gamesPlayed = saveBytes[349];
        // Tutorial flags are restored only once at least one game has been played; with
        // gamesPlayed 0 they start at 0.
        screen.tutorialFlags = match.gamesPlayed == 0 ? 0 : (int) saveBytes[4];
        match.eventGame = saveBytes[350];
        match.savedCounter = saveBytes[351];
        match.eventActive = saveBytes[352] != 0;
        match.eventSeen = saveBytes[353] != 0;
        match.eventFrame = saveBytes[354];
        match.eventTriggered = saveBytes[355] != 0;
        match.eventKind = saveBytes[356];
        match.eventLevel = saveBytes[357];
        match.bonusFrame = saveBytes[358];
        match.bonusSeen = saveBytes[359] != 0;
        match.bonusKind = saveBytes[360];
        match.eventOffset.x = readInt(saveBytes, 361);
        match.eventOffset.y = readInt(saveBytes, 365);
        match.eventOffset.z = readInt(saveBytes, 369);
        match.bonusOffset.x = readInt(saveBytes, 373);
        match.bonusOffset.y = readInt(saveBytes, 377);
        match.bonusOffset.z = readInt(saveBytes, 381);
        scoreBoard.balance = readInt(saveBytes, 385);

        for (int idx = 0; idx < 6; idx++) {
          scoreBoard.unlockedSet[idx] = saveBytes[389 + idx] != 0;
        }

        for (int idx = 0; idx < 6; idx++) {
          scoreBoard.seenSet[idx] = saveBytes[395 + idx] != 0;
        }

        int flatIdx = 0;

        for (int idx = 0; idx < scoreBoard.extraSets.length; idx++) {
          for (int idx2 = 0; idx2 < scoreBoard.extraSets[idx].length; idx2++) {
            scoreBoard.extraSets[idx][idx2] = (int) saveBytes[401 + flatIdx] == 1;
            flatIdx++;
          }
        }

        // This copies the loaded shop sets into unlockedFlags, seenFlags and column 2 of
        // cellFlags, so those values replace what was just read from bytes 7-66.
        storeFlags(scoreBoard);

        // With a nonzero badFlag, the pending bet and score breakdown are cleared but the counts
        // saved at 419-420 are kept. The resume path (action 6) passes 1; startup and leaving a
        // challenge pass 0.
        if (badFlag != 0) {
          resetScoreState(scoreBoard);
          scoreBoard.spareCount = (short) saveBytes[419];
          scoreBoard.strikeCount = (short) saveBytes[420];
        }

        recordStore.closeRecordStore();
        return true;
      }

      recordStore.closeRecordStore();
      return false;
    } catch (Exception e) {
      try { recordStore.closeRecordStore(); } catch (Exception ex) {}
      return false;
    }
  }

  static RecordStore recordStore = null;
  /**
   * Shared scratch arrays for findFirstSet. Callers read them right after the call, before the
   * next call overwrites them.
   */
  private static int[] kindOut = new int[1];
  private static int[] indexOut = new int[1];

  final int saveFlagsOnly(int newValue){
    return saveRecordStore(newValue);
  }

  /** Writes the parts of the save record selected by the bits of {@code flags}. */
  final int saveRecordStore(int flags) {
    try {
      int mask = flags;
      // A positive saveSlot makes every save return at once without opening the store. The
      // constructor stores the first save's result here (0 on success, 1 on failure). After a
      // first save that returns 1, later saves in the session return 1 without writing.
      if (saveSlot > 0) {
        return saveSlot;
      }
      recordStore = RecordStore.openRecordStore("RECORD", true);

      if (this.saveBytes == null) {
        this.saveBytes = new byte[422];
      }

      if ((mask & 1) != 0) {
        this.saveBytes[1] = canvasHolder.vibrateEnabled ? (byte) 1 : (byte) 0;
        this.saveBytes[2] = soundEnabled ? (byte) 1 : (byte) 0;
        this.saveBytes[3] = (byte) GameCanvas.musicVolume;
        this.saveBytes[4] = (byte) screen.tutorialFlags;
        this.saveBytes[5] = (byte) GameCanvas.language;
        this.saveBytes[6] = (byte) (menuController.paused ? 1 : 0);
      }

      if ((mask & 2) != 0) {
        int idx;
        for (idx = 0; idx < 6; idx++) {
          this.saveBytes[7 + idx] = unlockedFlags[idx] ? (byte) 1 : (byte) 0;
        }

        for (idx = 0; idx < 30; idx++) {
          this.saveBytes[13 + idx] = clearedLevels[idx] ? (byte) 1 : (byte) 0;
        }

        for (idx = 0; idx < 6; idx++) {
          this.saveBytes[43 + idx] = seenFlags[idx] ? (byte) 1 : (byte) 0;
        }

        for (idx = 0; idx < 6; idx++) {
          for (int idx2 = 0; idx2 < 3; idx2++) {
            this.saveBytes[49 + idx * 3 + idx2] = cellFlags[idx][idx2] ? (byte) 1 : (byte) 0;
          }
        }

        for (idx = 0; idx < 7; idx++) {
          this.saveBytes[67 + idx] = badgeFlags[idx] ? (byte) 1 : (byte) 0;
        }

        for (idx = 0; idx < 3; idx++) {
          this.saveBytes[74 + idx] = rewardFlags[idx] ? (byte) 1 : (byte) 0;
        }

        for (idx = 0; idx < 3; idx++) {
          this.saveBytes[77 + idx] = bonusFlags[idx] ? (byte) 1 : (byte) 0;
        }

        this.saveBytes[80] = gameOver ? (byte) 1 : (byte) 0;
        this.saveBytes[81] = savedCharacterId;
        this.saveBytes[82] = savedChallengeIndex;
        this.saveBytes[83] = savedPlayer;
        this.saveBytes[84] = savedCharacters[0];
        this.saveBytes[85] = savedCharacters[1];
        this.saveBytes[86] = savedBalls[0];
        this.saveBytes[87] = savedBalls[1];
        this.saveBytes[88] = savedFrames[0];
        this.saveBytes[89] = savedFrames[1];
        this.saveBytes[90] = (byte) (savedPinMasks[0] & 0xFF);
        this.saveBytes[91] = (byte) (savedPinMasks[0] >>> 8);
        this.saveBytes[92] = (byte) (savedPinMasks[1] & 0xFF);
        this.saveBytes[93] = (byte) (savedPinMasks[1] >>> 8);
        this.saveBytes[94] = savedOutfits[0];
        this.saveBytes[95] = savedOutfits[1];
        this.saveBytes[96] = restartFlag ? (byte) 1 : (byte) 0;
        this.saveBytes[97] = (byte) turnCount;
        this.saveBytes[98] = hintShown ? (byte) 1 : (byte) 0;
        this.saveBytes[99] = savedEventUnlocked ? (byte) 1 : (byte) 0;
        this.saveBytes[100] = savedTwoPlayer ? (byte) 1 : (byte) 0;
        this.saveBytes[101] = savedGameOver ? (byte) 1 : (byte) 0;
        this.saveBytes[102] = savedMenuFrame;
        byte[] saveData = savedCards[0].toBytes();
        int i;
        for (i = 0; i < 103; i++) {
          this.saveBytes[103 + i] = saveData[i];
        }
        saveData = savedCards[1].toBytes();
        for (i = 0; i < 103; i++) {
          this.saveBytes[206 + i] = saveData[i];
        }
        for (i = 0; i < 10; i++) {
          for (int idx2 = 0; idx2 < 4; idx2++) {
            this.saveBytes[309 + i * 4 + idx2] = gridFlags[i][idx2] ? (byte) 1 : (byte) 0;
          }
        }
        this.saveBytes[349] = (byte) match.gamesPlayed;
        this.saveBytes[350] = (byte) match.eventGame;
        this.saveBytes[351] = (byte) match.savedCounter;
        this.saveBytes[352] = match.eventActive ? (byte) 1 : (byte) 0;
        this.saveBytes[353] = match.eventSeen ? (byte) 1 : (byte) 0;
        this.saveBytes[354] = (byte) match.eventFrame;
        this.saveBytes[355] = match.eventTriggered ? (byte) 1 : (byte) 0;
        this.saveBytes[356] = (byte) match.eventKind;
        this.saveBytes[357] = (byte) match.eventLevel;
        this.saveBytes[358] = (byte) match.bonusFrame;
        this.saveBytes[359] = match.bonusSeen ? (byte) 1 : (byte) 0;
        this.saveBytes[360] = (byte) match.bonusKind;
        System.arraycopy(intToBytes(match.eventOffset.x), 0, this.saveBytes, 361, 4);
        System.arraycopy(intToBytes(match.eventOffset.y), 0, this.saveBytes, 365, 4);
        System.arraycopy(intToBytes(match.eventOffset.z), 0, this.saveBytes, 369, 4);
        System.arraycopy(intToBytes(match.bonusOffset.x), 0, this.saveBytes, 373, 4);
        System.arraycopy(intToBytes(match.bonusOffset.y), 0, this.saveBytes, 377, 4);
        System.arraycopy(intToBytes(match.bonusOffset.z), 0, this.saveBytes, 381, 4);
      }

      if ((mask & 4) != 0) {
        int pos = 385;

        this.saveBytes[pos++] = (byte) (scoreBoard.balance & 0xFF);
        this.saveBytes[pos++] = (byte) (scoreBoard.balance >>> 8);
        this.saveBytes[pos++] = (byte) (scoreBoard.balance >>> 16);
        this.saveBytes[pos++] = (byte) (scoreBoard.balance >>> 24);

        int idx;

        for (idx = 0; idx < scoreBoard.unlockedSet.length; idx++) {
          this.saveBytes[pos++] = scoreBoard.unlockedSet[idx] ? (byte) 1 : (byte) 0;
        }

        for (idx = 0; idx < scoreBoard.seenSet.length; idx++) {
          this.saveBytes[pos++] = scoreBoard.seenSet[idx] ? (byte) 1 : (byte) 0;
        }

        for (idx = 0; idx < scoreBoard.extraSets.length; idx++) {
          // The flag-4 block is laid out by array length. unlockedSet and seenSet must hold 6
          // entries each and extraSets 3 by 6: 385 + 4 + 6 + 6 + 18 = 419. Anything longer runs
          // into the counts written at 419-420.
          for (int idx2 = 0; idx2 < scoreBoard.extraSets[idx].length; idx2++) {
            this.saveBytes[pos++] = scoreBoard.extraSets[idx][idx2] ? (byte) 1 : (byte) 0;
          }
        }
      }

      if ((mask & 2) != 0) {
        this.saveBytes[419] = (byte) scoreBoard.spareCount;
        this.saveBytes[420] = (byte) scoreBoard.strikeCount;
      }

      if (recordStore.getNumRecords() > 0) {
        recordStore.setRecord(1, this.saveBytes, 0, this.saveBytes.length);
      } else {
        recordStore.addRecord(this.saveBytes, 0, this.saveBytes.length);
      }

      recordStore.closeRecordStore();
    } catch (Exception e) {
      try { recordStore.closeRecordStore(); } catch (Exception ex) {}
      return 1;
    }
    return 0;
  }

  final void updateInput() {
    // While a pause request is pending, gameplay scenes (12 or 28 in modes 2 and 4, and mode 6)
    // open the pause menu (state 23). transitionPending keeps it from being opened again. Other
    // modes only call resumePendingSound(true).
    if (pauseRequested) {
      if (((currentMode == 2) || (currentMode == 4)) && ((sceneId == 12) || (28 == sceneId))
          || (currentMode == 6)) {
        if (!transitionPending) {
          if (screen.state != 17) {
            transitionPending = true;
            menuController.releaseRenderer();
            menuController.enterState(23);
          } else {
            canvasHolder.resumePendingSound(true);
          }
        } else if (menuController.getState() == 23) {
          menuController.selection[23] = 0;
        } else if (menuController.getState() == 24) {
          menuController.selection[24] = 1;
        }

        if ((match.menuMode == 3) || (currentMode == 6)) {
          menuController.enterState(7);
        }

        if ((match.menuMode == 4) || (match.menuMode == 6)) {
          menuController.enterState(5);
        }

        if (transitionPending) {
          canvasHolder.resumePendingSound(false);
        }

        screen.sideDir = 0;
      } else if (currentMode == 0) {
        if (menuController.getState() == 24) {
          menuController.selection[24] = 1;
        }

        canvasHolder.resumePendingSound(true);
      } else {
        canvasHolder.resumePendingSound(true);
      }
    } else {
      // Holding keys 2 and 16 together flips BoardScene.loaded on every frame they stay held.
      if (canvasHolder.isKeyHeld(2) && canvasHolder.isKeyHeld(16)) {
        BoardScene.current().loaded = !BoardScene.current().loaded;
      }

      if (transitionPending) {
        if (match.menuMode == 4) {
          pauseFlag = false;
        }

        menuController.update();

        if (menuController.getState() == 25) {
          transitionPending = false;
        }

        // When the pause menu falls back to state 0, assets are released, the scene resets to 10,
        // and the main menu (state 2) opens with its music.
        if (menuController.getState() == 0) {
          transitionPending = false;
          loadImages();
          resetSceneSpeed();
          currentMode = 0;
          menuController.releaseRenderer();
          menuController.enterState(2);
          canvasHolder.playMusic(GameCanvas.toResourceIndex(33), 1);
          menuController.resetMessage();
        }
      } else {
        int action;
        switch (currentMode) {
          case 0:
            if ((action = pollInput()) > 0) {
              match.menuMode = action;
            }

            // -1 leads to mode 3, 4 to a new challenge (step 30), and 6 to a resumed challenge
            // (step 41, after reading the record with badFlag 1). 5 leads to mode 5, and any other
            // positive action to the loading mode 1.
            if (action == -1) {
              currentMode = 3;
              return;
            }

            if (action == 4) {
              currentMode = 4;
              sceneStep = 30;
              sceneTicks = 0;
              return;
            }

            if (action == 6) {
              currentMode = 4;
              sceneStep = 41;
              match.menuMode = 4;
              loadRecordStore(1);
              sceneTicks = 0;
              return;
            }

            if (action == 5) {
              currentMode = 5;
              sceneTicks = 0;
              return;
            }

            if (action > 0) {
              currentMode = 1;
              sceneTicks = 0;
              return;
            }
            break;
          case 1:
            if (handleSelection(sceneTicks)) {
              if (screen.objects[10] != null) {
                screen.objects[10].hidden = true;
              }
              if (screen.objects[14] != null) {
                screen.objects[14].hidden = true;
              }
              if (screen.objects[13] != null) {
                screen.objects[13].hidden = true;
              }
              if (screen.objects[16] != null) {
                screen.objects[16].hidden = true;
              }
              if (screen.objects[23] != null) {
                screen.objects[23].hidden = true;
              }
              if (screen.objects[25] != null) {
                screen.objects[25].hidden = true;
              }

              if (0 == match.venue) {
                canvasHolder.playMusic(GameCanvas.toResourceIndex(30), 0);
              } else if (1 == match.venue) {
                canvasHolder.playMusic(GameCanvas.toResourceIndex(31), 0);
              } else if (2 == match.venue) {
                canvasHolder.playMusic(GameCanvas.toResourceIndex(32), 0);
              }

              BoardScene.current().zoom = 256;
              screen.controller.play(11, 0);
              screen.controller.update(0);
              currentMode = 8;
              sceneTicks = 0;
            }

            ++sceneTicks;
            if (canvasHolder.isKeyHeld(0x80000)) {
              sceneTicks = 0;
              loadImages();
              resetSceneSpeed();
              menuController.releaseRenderer();
              menuController.enterState(2);
              currentMode = 0;
              canvasHolder.playMusic(GameCanvas.toResourceIndex(33), 1);
              menuController.resetMessage();
              return;
            }
            break;
          case 2:
            updateScene();
            if (sceneId == 22) {
              loadImages();
              menuController.releaseRenderer();
              resetSceneSpeed();
              menuController.enterState(2);
              currentMode = 0;
              return;
            }
            break;
          // Mode 3 saves only the settings block, then stops the main loop by clearing running.
          case 3:
            saveRecordStore(1);
            canvasHolder.restartCurrentSound();
            canvasHolder.running = false;
            break;
          case 4:
            stepMachine();
            // Step 40 is the exit of the challenge machine. The match end flags are cleared so the
            // next menu game does not start finished.
            if (sceneStep == 40) {
              wasMenuFrame = 0;
              match.gameOver = false;
              match.turnEnded = false;
              loadImages();
              menuController.releaseRenderer();
              resetSceneSpeed();
              if (match.menuMode == 3) {
                menuController.enterState(7);
              }

              menuController.enterState(2);
              currentMode = 0;
              return;
            }
            break;
          case 5:
            if (handleSelection(sceneTicks)) {
              screen.tickerText = 22;
              currentMode = 6;
            }

            ++sceneTicks;
            if (canvasHolder.isKeyHeld(0x80000)) {
              sceneTicks = 0;
              loadImages();
              menuController.releaseRenderer();
              resetSceneSpeed();
              menuController.enterState(2);
              canvasHolder.playMusic(GameCanvas.toResourceIndex(33), 1);
              menuController.resetMessage();
              currentMode = 0;
              return;
            }
            break;
          case 6:
            if (canvasHolder.isKeyHeld(0xa0000)) {
              transitionPending = true;
              menuController.releaseRenderer();
              menuController.enterState(23);
              menuController.enterState(7);
            }

            if (canvasHolder.isKeyHeld(0x4000)) {
              screen.enterResult();
            }

            screen.handleHold();
            return;
          case 7:
            screen.controller.update(0);
            if (screen.controller.finished || canvasHolder.isKeyHeld(0x90000)) {
              canvasHolder.restartCurrentSound();
              currentMode = 2;
              resetSceneSpeed();
              return;
            }
            break;
          case 8:
            // Mode 8 is entered with sceneTicks 1, because mode 1 increments after its reset, so
            // the first frame here drops the splash images. Every later frame takes the else
            // branch, which counts up twice. Mode 7 therefore starts on the sixth frame (ticks 2,
            // 4, 6, 8, 10, then 12 > 10).
            if (sceneTicks++ == 1) {
              renderer.images[8] = null;
              if (!GameCanvas.fullScreenFlag) {
                renderer.releaseClubsImage();
                renderer.images[10] = null;
                renderer.sprites[17].image = null;
                return;
              }
            } else if (sceneTicks++ > 10) {
              System.gc();
              sceneTicks = 0;
              currentMode = 7;
              return;
            }
            break;
          default:
            break;
        }
      }
    }
  }

  private void stepMachine() {
      // Challenge steps: 30 set up, 31 load, 32 intro, 33 dialogue, 34 play, 35 result, 38 next
      // challenge, 39 set complete, 40 exit, 41 resume from the saved record.
      switch (sceneStep) {
        case 30:
          match.challengeMode = true;
          match.challengeSet = resources.challengeSets[match.characterId];
          // 1023 sets the low ten bits of the rack mask.
          match.rackMask = 1023;
          resources.fillEntry(match.characterId, match.profiles[0]);
          match.setComputer(1, true);
          match.challengeIndex = 0;
          sceneStep = 31;
          break;
        case 31:
          boolean enter = handleSelection(sceneTicks);

          if (enter) {
            screen.objects[10].hidden = true;
            screen.objects[14].hidden = true;
            screen.objects[13].hidden = true;
            screen.objects[16].hidden = true;
            screen.objects[25].hidden = true;

            if (0 == match.challenge.venue) {
              canvasHolder.playMusic(GameCanvas.toResourceIndex(30), 0);
            } else if (1 == match.challenge.venue) {
              canvasHolder.playMusic(GameCanvas.toResourceIndex(31), 0);
            } else if (2 == match.challenge.venue) {
              canvasHolder.playMusic(GameCanvas.toResourceIndex(32), 0);
            }

            BoardScene.current().zoom = 256;
            screen.controller.play(11, 0);
            screen.controller.update(0);
            sceneStep = 32;
            renderer.images[8] = null;
            if (!GameCanvas.fullScreenFlag) {
              renderer.releaseClubsImage();
              renderer.images[10] = null;
              renderer.sprites[17].image = null;
            }
          }

          ++sceneTicks;
          if (canvasHolder.isKeyHeld(0x80000)) {
            sceneTicks = 0;
            loadImages();
            menuController.releaseRenderer();
            resetSceneSpeed();
            menuController.enterState(2);
            // Leaving during loading reads the record again with badFlag 0, so in-memory progress
            // goes back to the saved values.
            loadRecordStore(0);
            canvasHolder.playMusic(GameCanvas.toResourceIndex(33), 1);
            menuController.resetMessage();
            currentMode = 0;
            return;
          }
          break;
        case 32:
          screen.controller.update(0);
          boolean goNext = screen.controller.finished;
          if (goNext || canvasHolder.isKeyHeld(0x90000)) {
            canvasHolder.restartCurrentSound();
            match.lineIndex = 2;
            match.textDone = false;
            match.textSkipped = false;
            match.challengeTarget = match.challenge.lines[match.lineIndex].target;
            match.challengeText = resources.texts[match.challenge.lines[match.lineIndex].textId];
            boolean playerWon = match.challengeTarget == match.characterOf(0);
            int verdict = pickOutcome(match.venue, 0, match.challenge.lineCount - 2, playerWon);
            screen.controller.play(verdict, 0);
            screen.controller.update(0);
            screen.setState(25);
            sceneStep = 33;
            return;
          }
          break;
        case 33:
          screen.controller.update(0);
          screen.updateRound(false);
          if (canvasHolder.isKeyHeld(0x90000)) {
            resetSceneSpeed();
            match.gameType = 1;
            sceneStep = 34;
            return;
          }

          if (canvasHolder.isKeyHeld(0x60200)) {
            if (match.textDone) {
              ++match.lineIndex;
              ((Gauge) screen.objects[16]).setAnimation(10, false);
              ((Gauge) screen.objects[23]).setAnimation(10, false);
              // Past the last dialogue line the match starts in step 34, just as when the skip key
              // is held.
              if (match.lineIndex >= match.challenge.lineCount) {
                resetSceneSpeed();
                match.gameType = 1;
                sceneStep = 34;
                return;
              }

              match.challengeTarget = match.challenge.lines[match.lineIndex].target;
              match.challengeText = resources.texts[match.challenge.lines[match.lineIndex].textId];
              match.textSkipped = false;
              boolean playerWon = match.challengeTarget == match.characterOf(0);
              int nextPick = pickOutcome(match.venue, match.lineIndex - 2, match.challenge.lineCount - 2, playerWon);
              screen.controller.play(nextPick, 0);
            } else {
              match.textSkipped = true;
            }
          } else {
            match.textSkipped = false;
          }
          break;
        case 34:
          updateScene();
          // Step 35 follows only once updateScene has reached scene 22.
          if (sceneId != 18 && sceneId == 22) {
            screen.updateRound(false);
            screen.setState(20);
            sceneStep = 35;
          }

          sceneTicks = 0;
          break;
        case 35:
          BowlingGame.setCurrentPlayer(1);
          screen.updateRound(false);
          // The continue keys go to step 38. Key 0x80000 also continues once challengeIndex
          // reaches 5; otherwise it exits through step 40, as does 0x10000 when outcome is 0.
          if (canvasHolder.isKeyHeld(0x60200) || canvasHolder.isKeyHeld(0x20000)
              || match.challengeIndex >= 5 && canvasHolder.isKeyHeld(0x80000)) {
            sceneStep = 38;
          } else if (match.outcome == 0 && canvasHolder.isKeyHeld(0x10000)
              || canvasHolder.isKeyHeld(0x80000)) {
            sceneStep = 40;
          }
          break;
        case 38:
          // Only a nonzero outcome moves to the next challenge. With outcome 0 the same challenge
          // is loaded again from step 31.
          if (match.outcome != 0) {
            ++match.challengeIndex;
          }

          // Five challenges complete the set.
          if (match.challengeIndex >= 5) {
            sceneStep = 39;
            sceneTicks = 0;
            screen.messageTick = 0;
            return;
          }

          sceneStep = 31;
          sceneTicks = 0;
          break;
        case 39:
          if (canvasHolder.isKeyHeld(918016)) {
            ++sceneTicks;
            screen.messageTick = 0;
            // The key must be seen on two frames. The set is then recorded as complete: gameOver
            // is true and restartFlag false, and syncSaveState keeps both because sceneStep is 39.
            // The full record is then saved.
            if (sceneTicks >= 2) {
              gameOver = true;
              restartFlag = false;
              markSpecialUnlock();
              markSeenFlags();
              syncSaveState(1);
              saveRecordStore(7);
              loadImages();
              currentMode = 0;
              menuController.releaseRenderer();
              resetSceneSpeed();
              menuController.enterState(2);
              menuController.enterState(28);
              return;
            }
          }
          break;
        case 40:
          return;
        case 41:
          if (canvasHolder.isKeyHeld(0x80000)) {
            sceneTicks = 0;
            loadImages();
            menuController.releaseRenderer();
            resetSceneSpeed();
            menuController.enterState(2);
            canvasHolder.playMusic(GameCanvas.toResourceIndex(33), 1);
            menuController.resetMessage();
            currentMode = 0;
            return;
          }

          // Resuming runs one stage per frame. Tick 0 restores the saved fields, tick 1 rebuilds
          // the level, tick 2 restarts the turn or places the finished-game objects, and tick 3
          // starts play in step 34. Tick 2 increments itself and returns, so each frame still
          // advances by exactly one.
          if (sceneTicks == 0) {
            restoreSaveState();
          } else if (sceneTicks == 1) {
            screen.twoPlayer = savedTwoPlayer;
            loadLevel();
          } else {
            if (sceneTicks == 2) {
              if (!match.gameOver) {
                screen.changeState(0, match.cpuTurn());
                sceneId = 11;
              } else {
                EntryData entry = resources.venues[match.venue];
                screen.objects[12].frame = entry.kind;
                screen.objects[11].frame = entry.variant;
                screen.objects[22].frame = entry.flags;
                screen.objects[21].frame = 22;
                screen.objects[24].frame = 30;
                screen.objects[13].frame = 14;
                screen.objects[14].frame = 15;
                screen.objects[12].hidden = false;
                screen.objects[11].hidden = false;
                screen.objects[22].hidden = false;
                screen.objects[25].hidden = false;
              }

              ++sceneTicks;
              return;
            }

            if (sceneTicks != 3) {
              break;
            }

            match.gameType = 1;
            sceneStep = 34;

            renderer.images[8] = null;
            if (!GameCanvas.fullScreenFlag) {
              renderer.releaseClubsImage();
              renderer.images[10] = null;
              renderer.sprites[17].image = null;
            }
          }

          ++sceneTicks;
          break;
        default:
          break;
      }
  }

  private void updateScene() {
    boolean pressedNow = canvasHolder.isKeyHeld(918016);
    stateSwitch: switch (sceneId) {
      case 10:
        enterSceneTen();
        return;
      case 11:
        turnStep = 0;
        if (this.match.gameType == 3) {
          this.match.resetPractice();
        }

        screen.startRound();
        if (this.match.menuMode != 2 && this.match.menuMode != 1 && this.match.menuMode != 4) {
          screen.objects[21].hidden = true;
        } else {
          this.pickRandomTurn();
          if (this.match.cpuTurn() == 0) {
            // The event object appears only in the event game and on the event frame, for a single
            // human player whose event is not yet unlocked. Level 29 and the target level must
            // both still be uncleared. Otherwise a bonus object may appear on the bonus frame.
            if (this.match.eventGame == this.match.gamesPlayed
                && this.match.eventFrame == this.match.getFrames()
                && !this.match.eventUnlocked && !clearedLevels[29] && !screen.twoPlayer) {
              if (this.match.eventLevel != -1 && !clearedLevels[this.match.eventLevel]) {
                screen.objects[21].hidden = false;
                screen.objects[21].setPosition(this.match.eventOffset);
                screen.menuIndex = this.match.eventKind;
                screen.objects[21].timer = 0;
                screen.phase = 0;
                BoardScene.instance.setBackground(screen.menuIndex);
              }
            } else if (this.match.bonusFrame == this.match.getFrames() && !screen.twoPlayer) {
              screen.objects[21].hidden = false;
              screen.objects[21].setPosition(this.match.bonusOffset);
              screen.menuIndex = this.match.bonusKind;
              screen.objects[21].timer = 0;
              screen.phase = 0;
              BoardScene.instance.setBackground(screen.menuIndex);
            } else {
              screen.objects[21].hidden = true;
            }
          } else {
            screen.objects[21].hidden = true;
          }
        }

        this.match.lastFrame = this.match.getFrames();
        // menuMode 3 goes to the bet screen (scene 26) before every turn.
        if (3 == this.match.menuMode) {
          sceneId = 26;
          return;
        }

        sceneId = 12;
        return;
      case 12:
        if (canvasHolder.isKeyHeld(655360)
            && screen.state != 3
            && (!screen.tutorialPending || screen.tutorialStep != 8 && screen.tutorialStep != 4
                || canvasHolder.isKeyHeld(655360))
            && (!screen.scoreSheetShown && !screen.menuOpen
                && (screen.state != 4 || this.match.cpuTurn() == 1)
                || !canvasHolder.isKeyHeld(524288))
            && (!canvasHolder.isKeyHeld(131072) || screen.state != 17)) {
          transitionPending = true;
          screen.sideDir = 0;
          screen.setScrolling(false);
          menuController.releaseRenderer();
          if (this.match.menuMode == 4) {
            menuController.enterState(5);
          } else if (this.match.menuMode == 3) {
            menuController.enterState(7);
          }

          menuController.enterState(23);
          return;
        }

        screen.stepState((byte) this.match.cpuTurn());
        // This counts scene-12 updates and is passed to drawEntity every frame.
        selectionIndices[1]++;
        if (screen.state == 21) {
          if (this.match.gameType == 1 || this.match.gameType == 0) {
            sceneId = 14;
            return;
          }

          if (this.match.gameType == 3 && this.match.menuMode != 4) {
            sceneId = 15;
            return;
          }
        }
        break;
      case 14:
        // turnStep 1 marks the game as already finished, so passing here again does not call
        // finishGame twice; a stepCounter of 14 also skips it.
        if (screen.stepCounter != 14 && this.turnStep != 1) {
          if (screen.twoPlayer) {
            this.match.finishMatch();
          }

          this.match.finishGame();
          if (GameScreen.skipUsed && 14 == sceneId) {
            GameScreen.skipUsed = false;
          }

          this.turnStep = 1;
        }

        sceneId = 18;
        return;
      case 15:
        if (screen.stepCounter != 14) {
          this.match.finishGame();
          this.turnStep = 1;
          // Practice pays back twice the bet only when strikeCount is nonzero. It then unlocks
          // what the new balance reaches and saves the score block.
          applyStep(scoreBoard, 5, scoreBoard.pad, scoreBoard.strikeCount != 0);
          if (markNewHits(scoreBoard)) {
            storeFlags(scoreBoard);
          }

          scheduleRender();
          this.scoreStep = 1;
        }

        // In menuMode 3, from frame 9 onward the game ends after this scoring.
        if (this.match.lastFrame >= 9 && this.match.menuMode == 3) {
          screen.tickerText = 21;
          this.match.gameOver = true;
          this.match.turnEnded = true;
        }

        sceneId = 16;
        return;
      case 16:
        ++this.scoreTicks;
        switch (this.scoreStep) {
          case 0:
          case 1:
            if (canvasHolder.isKeyHeld(393728)) {
              if (scoreBoard.pendingGroups != 0) {
                if (hasAtMostOne(scoreBoard)) {
                  this.scoreStep = 3;
                } else {
                  this.scoreStep = 2;
                }

                canvasHolder.markUnpaused();
              } else if (this.match.lastFrame < 9 && this.match.menuMode == 3 || this.match.menuMode != 3) {
                this.resetScoreState(scoreBoard);
                sceneId = 18;
                canvasHolder.markUnpaused();
              }
            }

            if (scoreBoard.pendingGroups == 0) {
              if (canvasHolder.isKeyHeld(589824)
                  || this.match.lastFrame >= 9 && this.match.menuMode == 3
                      && GameCanvas.getActiveCanvas().isKeyHeld(512)) {
                sceneId = 21;
                canvasHolder.markUnpaused();
                break stateSwitch;
              }
            } else if (canvasHolder.isKeyHeld(0x80000)) {
              if (hasAtMostOne(scoreBoard)) {
                this.scoreStep = 3;
              } else {
                this.scoreStep = 2;
              }

              canvasHolder.markUnpaused();
              break stateSwitch;
            }
            break;
          case 2:
            if (scoreBoard.pendingGroups != 0 && canvasHolder.isKeyHeld(0xe0200)) {
              takeFirstHit(scoreBoard);
              if (hasAtMostOne(scoreBoard)) {
                this.scoreStep = 3;
                canvasHolder.markUnpaused();
                break stateSwitch;
              }
            }
            break;
          case 3:
            if (canvasHolder.isKeyHeld(0xe0200)
                && (this.match.lastFrame < 9 && this.match.menuMode == 3 || this.match.menuMode != 3)) {
              sceneId = 18;
              canvasHolder.markUnpaused();
              this.resetScoreState(scoreBoard);
            }

            if (canvasHolder.isKeyHeld(0x90000)
                || this.match.lastFrame >= 9 && this.match.menuMode == 3
                    && GameCanvas.getActiveCanvas().isKeyHeld(512)) {
              sceneId = 21;
              canvasHolder.markUnpaused();
              this.resetScoreState(scoreBoard);
            }
            break;
          default:
            break;
        }

        return;
      case 18:
        if (this.match.menuMode == 2 || this.match.menuMode == 1 || this.match.menuMode == 4) {
          checkWinState();
        }

        this.finishScene();
        return;
      case 19:
        if (this.match.gameType == 0) {
          screen.setState(24);
          sceneId = 20;
        } else {
          screen.updateRound(false);
        }

        if (screen.stepCounter >= screen.bowler.animLength()) {
          screen.stepCounter = screen.bowler.animLength();
        }

        if (canvasHolder.isKeyHeld(0xe0200)) {
          if (this.match.gameType == 3) {
            sceneId = 21;
            return;
          }

          if (this.match.gameType == 1) {
            screen.setState(24);
            sceneId = 20;
            return;
          }
        }
        break;
      case 20:
        if (canvasHolder.isKeyHeld(0xe0200)) {
          if (screen.twoPlayer) {
            sceneId = 11;
            canvasHolder.markUnpaused();
            return;
          }

          int level;
          // When both players are human and player 1 scored more, player 1's total is used and the
          // other counters replace the board's own (commitPending).
          if (this.match.player(1).frameScores[this.match.frameLimit]
                  > this.match.player(0).frameScores[this.match.frameLimit]
              && this.match.getComputer(0) == 0 && this.match.getComputer(1) == 0) {
            level = this.match.player(1).frameScores[this.match.frameLimit];
            // The other counters replace the board's own before the bonuses are worked out.
            commitPending(scoreBoard);
          } else {
            level = this.match.player(0).frameScores[this.match.frameLimit];
          }

          // A won two-player game adds a flat 1000 through extraBonus.
          if (this.match.playerCount == 2 && screen.playerWon) {
            scoreBoard.extraBonus = 1000;
          }
          this.scoreTicks = 0;
          this.scoreStep = 0;
          canvasHolder.restartCurrentSound();

          // In challenge mode the values are only recorded, not added to the balance.
          if (!this.match.challengeMode) {
            setLevelValues(scoreBoard, level, true);
            if (markNewHits(scoreBoard)) {
              storeFlags(scoreBoard);
            }

            scheduleRender();
          } else {
            setLevelValues(scoreBoard, level, false);
          }

          sceneId = 25;
          return;
        }
        break;
      case 21:
        if (this.match.menuMode == 2 || this.match.menuMode == 1 || this.match.menuMode == 4) {
          // gamesPlayed and event scheduling advance only in menuModes 1, 2 and 4.
          ++this.match.gamesPlayed;
          advanceCounters();
        }

        if (this.match.menuMode == 1 && this.match.outcome != 0) {
          ++this.turnCount;
        }

        this.updateClearedLevels();
        if (this.match.menuMode == 1 || this.match.menuMode == 4 || this.match.menuMode == 2) {
          this.updateTimers();
        }

        sceneId = 22;
        return;
      case 22:
        return;
      case 23: {
        if (canvasHolder.isKeyHeld(0xd0200)) {
          screen.objects[23].hidden = true;
          sceneId = 11;
          return;
        }

        if (this.sceneTicks > 100) {
          screen.objects[23].hidden = true;
          sceneId = 11;
          return;
        }

        ++this.sceneTicks;
        int zoom;
        zoom = BoardScene.current().zoom;
        // This eases the zoom down from 256 in shrinking steps. It takes 22 ticks of 5 to reach
        // 146, then steps of 4, 3 and 2 until it stops at 113, about 33 ticks in all. The scene
        // ends on the key or once sceneTicks passes 100.
        if (zoom > 150) {
          BoardScene.current().zoom = zoom - 5;
        } else if (zoom > 132) {
          BoardScene.current().zoom = zoom - 4;
        } else if (zoom > 122) {
          BoardScene.current().zoom = zoom - 3;
        } else if (zoom > 114) {
          BoardScene.current().zoom = zoom - 2;
        }

        screen.controller.update(0);
        return;
      }
      case 24:
        screen.updateRound(false);
        if (canvasHolder.isKeyHeld(131072) || canvasHolder.isKeyHeld(512) || canvasHolder.isKeyHeld(262144)) {
          sceneId = 21;
        }

        ++this.sceneTicks;
        return;
      case 25:
        ++this.scoreTicks;
        switch (this.scoreStep) {
          case 0:
            // Pressing pushes scoreTicks past the threshold below, so the tally ends at once
            // instead of waiting for that many ticks.
            if (pressedNow) {
              this.scoreTicks = 4425790;
            }

            if (this.scoreTicks > 4425789) {
              canvasHolder.restartCurrentSound();
              if (scoreBoard.pendingGroups != 0) {
                this.scoreStep = 1;
                break stateSwitch;
              }

              this.scoreStep = 3;
              break stateSwitch;
            }

            return;
          case 1:
            if (pressedNow) {
              this.scoreStep = 2;
              break stateSwitch;
            }
            return;
          case 2:
            if (pressedNow) {
              takeFirstHit(scoreBoard);
              if (hasAtMostOne(scoreBoard)) {
                this.scoreStep = 3;
              }
            }

            if (hasAtMostOne(scoreBoard)) {
              this.scoreStep = 3;
              break stateSwitch;
            }
            return;
          case 3:
            if (this.match.menuMode == 4) {
              if (canvasHolder.isKeyHeld(0xe0200)) {
                sceneId = 21;
                break;
              }
              return;
            } else {
              if (this.match.menuMode != 1 && this.match.menuMode != 2) {
                if (this.match.menuMode == 7) {
                  break stateSwitch;
                }

                if (canvasHolder.isKeyHeld(393728) && this.match.outcome == 0) {
                  if (this.match.menuMode == 4) {
                    ++this.match.gamesPlayed;
                    advanceCounters();
                  }

                  sceneId = 10;
                  canvasHolder.markUnpaused();
                }

                if (canvasHolder.isKeyHeld(393728) && this.match.outcome != 0) {
                  if (this.match.menuMode == 4) {
                    ++this.match.gamesPlayed;
                    advanceCounters();
                  }

                  sceneId = 10;
                  canvasHolder.markUnpaused();
                }

                if (canvasHolder.isKeyHeld(0x90000)) {
                  sceneId = 21;
                  break;
                }
                return;
              }

              if (canvasHolder.isKeyHeld(0xe0200)) {
                this.scoreStep = 4;
                canvasHolder.markUnpaused();
                bannerShown = true;
                break stateSwitch;
              }
              return;
            }
          case 4:
            if (canvasHolder.isKeyHeld(0x80000)) {
              bannerShown = false;
            }

            // This toggles bannerShown. Confirming with it true starts another game against a new
            // opponent; confirming with it false goes to scene 21.
            if (canvasHolder.isKeyHeld(1292)) {
              bannerShown = !bannerShown;
              break stateSwitch;
            }

            if (canvasHolder.isKeyHeld(0xe0200)) {
              if (bannerShown) {
                ++this.match.gamesPlayed;
                advanceCounters();
                // menuMode 2 replays straight from scene 10 and keeps the current opponent.
                if (this.match.menuMode == 2) {
                  sceneId = 10;
                  break;
                }

                int roll;
                // This picks an opponent 0-5 different from the current one. Example: roll 47
                // gives 47 % 6 = 5, which becomes 0 if player 1 is already 5. If the pick equals
                // player 0's character, player 1 gets an outfit different from player 0's.
                int rollValue = (roll = TrigMath.randomBelow(100) & 0xff) % 6;
                if (this.match.characterOf(1) == rollValue) {
                  rollValue = (rollValue + 1) % 6;
                }

                if (this.match.characterOf(0) == rollValue) {
                  int slot;
                  int slotValue = (slot = TrigMath.randomBelow(100) & 0xff) % 3;
                  if (this.match.getOutfit(0) == slotValue) {
                    slotValue = (slotValue + 1) % 3;
                  }

                  this.match.setOutfit(1, slotValue);
                }

                this.match.setCharacter(1, rollValue);
                this.sceneTicks = 0;
                this.currentMode = 1;
                break;
              }

              sceneId = 21;
              break;
            }

            return;
          default:
            return;
        }

        canvasHolder.markUnpaused();
        return;
      case 26: {
        if (canvasHolder.isKeyHeld(260) || canvasHolder.isKeyJustPressed(260)) {
          int slot2;
          // This uses the same tier scan as drawScene, but against betTiers. The index found picks
          // the step and limit for this bet.
          for (slot2 = 0; this.match.difficultyIndex > LookupTables.betTiers[slot2]; ++slot2) {
            ;
          }

          // Lowering the bet stops at 0.
          int newPad = scoreBoard.pad - LookupTables.betSteps[slot2];
          scoreBoard.pad = newPad > 0 ? newPad : 0;
        }

        if (canvasHolder.isKeyHeld(1032) || canvasHolder.isKeyJustPressed(1032)) {
          int slot3;
          for (slot3 = 0; this.match.difficultyIndex > LookupTables.betTiers[slot3]; ++slot3) {
            ;
          }

          // Raising the bet is capped by both the balance and the tier limit. Example: pad 90,
          // step 20, balance 100, limit 500 gives 100.
          int step1 = scoreBoard.pad + LookupTables.betSteps[slot3];
          int step2 = step1 >= scoreBoard.balance ? scoreBoard.balance : step1;
          int clamped = step2 < LookupTables.betLimits[slot3] ? step2 : LookupTables.betLimits[slot3];
          scoreBoard.pad = clamped;
        }

        // Confirming takes the bet off the balance (applyStep kind 4) and saves the score block
        // before play resumes in scene 12.
        if (canvasHolder.isKeyHeld(393728)) {
          applyStep(scoreBoard, 4, scoreBoard.pad, false);
          scheduleRender();
          sceneId = 12;
          canvasHolder.markUnpaused();
        }

        if (canvasHolder.isKeyHeld(0x80000)) {
          transitionPending = true;
          menuController.releaseRenderer();
          menuController.enterState(23);
          menuController.enterState(7);
          canvasHolder.markUnpaused();
          return;
        }
        break;
      }
      case 27: {
        int choice = screen.updateRound(false);
        if (choice == 7 || choice == 5) {
          screen.setState(24);
          sceneId = 20;
        }

        if (canvasHolder.isKeyHeld(918016)) {
          BowlingGame.setCurrentPlayer(0);
          this.match.setStanding(1023);
          screen.setState(24);
          sceneId = 20;
          return;
        }
        break;
      }
      case 28:
        return;
      case 31:
        if (canvasHolder.isKeyHeld(262656)) {
          sceneId = 21;
        }
        break;
      default:
        break;
    }
  }

  private void unlockAll() {
    int idx;
    for (idx = 0; idx < 6; ++idx) {
      this.unlockedFlags[idx] = true;
    }

    for (idx = 0; idx < 30; ++idx) {
      this.clearedLevels[idx] = true;
    }

    for (idx = 0; idx < 6; ++idx) {
      this.seenFlags[idx] = true;
      this.cellFlags[idx][0] = true;
      this.cellFlags[idx][1] = true;
      this.cellFlags[idx][2] = true;
    }

    this.turnCount = 4;

    for (idx = 0; idx < 3; ++idx) {
      this.rewardFlags[idx] = true;
      this.bonusFlags[idx] = true;
    }

    this.scoreBoard.balance += 10000000;
    this.wonFlag = false;
  }

  private int pollInput() {
    int action = 0;
    boolean wonBefore = wonFlag;
    menuController.update();
    // unlockAll runs only on the menu update that turns wonFlag from false to true. unlockAll
    // clears wonFlag again, so it can fire again later.
    if (wonBefore != wonFlag && wonFlag) {
      unlockAll();
    }

    // State 25 means the setup menus are finished, and the match is configured from their
    // selections. Later checks overwrite action, so the last matching check wins: 5 over 4 or 6,
    // over 3, 2 and 1.
    if (menuController.getState() == 25) {
      canvasHolder.restartCurrentSound();
      this.match.rackMask = 1023;
      this.match.challengeMode = false;
      this.match.setCharacter(0, menuController.getSelection(9));
      this.match.setCharacter(1, menuController.getSelection(13));
      this.match.setBall(0, menuController.getSelection(11));
      this.match.setBall(1, menuController.getSelection(15));
      this.match.setSkill(0, menuController.getSelection(12));
      this.match.setSkill(1, menuController.getSelection(16));
      this.match.setOutfit(0, menuController.getSelection(10));
      this.match.setOutfit(1, menuController.getSelection(14));
      this.match.venue = menuController.getSelection(17);
      if (menuController.hasState(3)) {
        // Selection 0 sets up one player; any other value sets up two, and 1 makes player 2 the
        // computer. The state-3 menu passes 5 to setupGame and the state-6 menu passes 10.
        if (menuController.getSelection(3) == 0) {
          this.match.gameType = 0;
          this.match.setupGame(5, 1);
        } else {
          this.match.gameType = 1;
          this.match.setupGame(5, 2);
          if (menuController.getSelection(3) == 1) {
            this.match.setComputer(1, true);
          }
        }

        action = 1;
      }

      if (menuController.hasState(6)) {
        if (menuController.getSelection(6) == 0) {
          this.match.gameType = 0;
          this.match.setupGame(10, 1);
        } else {
          this.match.gameType = 1;
          this.match.setupGame(10, 2);
          if (menuController.getSelection(6) == 1) {
            this.match.setComputer(1, true);
          }
        }

        action = 2;
      }

      if (menuController.hasState(8)) {
        this.match.gameType = 3;
        this.match.rackMask = this.resources.practiceLeaves[menuController.getSelection(8)];
        this.match.setupGame(10, 1);
        this.match.difficultyIndex = menuController.getSelection(8);
        action = 3;
      }

      if (menuController.hasState(5)) {
        this.match.challengeMode = true;
        if (menuController.getSelection(5) != 0) {
          action = 6;
        } else {
          this.match.characterId = menuController.getSelection(9);
          action = 4;
        }
      }

      if (!menuController.hasState(4) && menuController.hasState(7) && menuController.getSelection(7) != 0) {
        action = 5;
      }
    }

    // State 0, or state 32 with a platform URL set, returns -1, which leads to mode 3: the
    // settings are saved and the loop stops.
    if (menuController.getState() == 0) {
      action = -1;
    }

    if (menuController.getState() == 32 && GameCanvas.platformUrl != null && GameCanvas.platformUrl != "") {
      action = -1;
    }

    // runLoadStep advances only while menu selection 1 is 2, so loading is spread over menu
    // frames. menuOpened is set once every stage and sound is done.
    if (menuController.getSelection(1) == 2 && runLoadStep()) {
      this.menuOpened = true;
    }

    // The tutorial moves from stage 1 to 2 to 3 as clearFlag returns 0 for flags 1 and 2. Entering
    // stage 2 also switches the screen to phase 2.
    if (menuController.getSelection(1) == 4) {
      if (this.tutorialStage == 1) {
        if (screen.clearFlag(1) == 0) {
          this.tutorialStage = 2;
          screen.setPhase(2);
        }
      } else if (this.tutorialStage == 2 && screen.clearFlag(2) == 0) {
        this.tutorialStage = 3;
      }
    }

    return action;
  }

  /** Runs one loading step for the selected mode; returns true when the game can start. */
  private boolean handleSelection(int step) {
    if (this.match.menuMode != 1 && this.match.menuMode != 2 && this.match.menuMode != 3
        && this.match.menuMode != 7) {
      if (this.match.menuMode == 4) {
        if (step == 0) {
          // Step 0 sets up the challenge match: frame count from counts[challengeIndex], a
          // computer opponent, the venue and the profiles. Steps 1-14 load asset parts 0-13, and
          // step 15 starts the round.
          int rowIdx = this.resources.counts[this.match.challengeIndex];
          this.match.setupGame(rowIdx, 2);
          resetSceneSpeed();
          this.match.setComputer(1, true);
          this.match.challenge = this.match.challengeSet.challenges[this.match.challengeIndex];
          this.resources.fillEntry(this.match.challenge.opponent, this.match.profiles[1]);
          screen.selectBowler(BowlingGame.currentPlayer());
          this.match.setCharacter(1, this.match.challenge.opponent < 0 ? 0 : this.match.challenge.opponent);
          this.match.setBall(1, this.match.profiles[1].defaultBall);
          this.match.venue = this.match.challenge.venue;
          loadImages();
          this.resetCaches();
          // Profile 1 is filled again from the character actually set, since a negative opponent
          // id is replaced by 0 above.
          this.resources.fillEntry(this.match.characterOf(1), this.match.profiles[1]);
        } else if (step < 15) {
          this.match.loadAssets(this.resources, step - 1);
        } else if (step == 15) {
          screen.clearFlags();
          screen.startRound();
          screen.objects[21].hidden = true;
        }

        if (step >= 15) {
          return true;
        }
      } else if (this.match.menuMode == 5) {
        switch (step) {
          case 0:
            loadImages();
            this.resetCaches();
            screen.tickerTextId = -1;
            break;
          case 1:
            BoardScene.instance.initScene(true);
            break;
          case 2:
            this.resources.selectVenue(this.match.venue);
            break;
          case 3:
            screen.enterResult();
            break;
          default:
            break;
        }

        // Mode 5 spends steps 0-3 on setup and reports ready from step 5, so step 4 is an idle
        // frame.
        if (step >= 5) {
          return true;
        }
      } else {
        // Any menuMode other than 1-5 or 7 is ready at once.
        return true;
      }

      return false;
    } else {
      // Modes 1, 2, 3 and 7: step 0 frees images and fills both profiles, steps 1-14 load asset
      // parts 0-13, and step 15 starts the round. Callers pass sceneTicks, which grows by one per
      // frame.
      if (step == 0) {
        loadImages();
        this.resetCaches();
        this.resources.fillEntry(this.match.characterOf(0), this.match.profiles[0]);
        this.resources.fillEntry(this.match.characterOf(1), this.match.profiles[1]);
      } else if (step < 15) {
        this.match.loadAssets(this.resources, step - 1);
      }

      if (step >= 15) {
        screen.clearFlags();
        screen.startRound();
        screen.objects[21].hidden = true;
        return true;
      } else {
        return false;
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Drawing of one frame
  // ---------------------------------------------------------------------------
  final void renderFrame() {


    // A pause request uses up one frame: nothing is drawn or timed, and the flag is cleared.
    if (GameSession.pauseRequested) {
      GameSession.pauseRequested = false;
    } else {
      // The slot first holds the frame's start time; at the end of the frame it is replaced by the
      // frame's duration.
      this.frameTimes[this.frameIndex] = GameCanvas.nowMillis();
      if (this.transitionPending) {
        menuController.updateInput();
      } else {
        if ((currentMode == 4 && sceneStep == 33)
            || (match.menuMode == 1 && (sceneId == 23 || sceneId == 24))
            || (match.menuMode == 2
               && match.gameType == 1
               && (sceneId == 23 || sceneId == 24))) {
          screen.altView = true;
        } else {
          screen.altView = false;
        }

        switch (this.currentMode) {
          case 0: {
            if (menuController.getSelection(1) == 4) {
              screen.drawWorld(renderer);
            } else {
              menuController.updateInput();
            }
            break;
          }
          case 1:
            renderer.drawSplashScreen(sceneTicks, 15, true);
            break;
          case 2:
            // While capturing, the screen is only filled with opaque black (0xFF000000) and the
            // wait is reset.
            if (GameScreen.isCapturing()) {
              canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, -16777216);
              screen.resetWait();
              return;
            }

            switch (sceneId) {
              case 12:
              case 14:
              case 17:
              case 19:
              case 20:
              case 23:
              case 24:
              case 25:
              case 26:
              case 27:
              case 28:
                screen.drawFrame(renderer);
                drawScene();
                screen.drawHints(renderer);
                if (26 == sceneId || 27 == sceneId) {
                  renderer.drawTextAt(1, resources.texts[310]);
                }

                if (25 == sceneId) {
                  switch (scoreStep) {
                    case 0:
                    case 1:
                    case 2:
                      renderer.drawTextAt(1, resources.texts[310]);
                      break;
                    case 3:
                      if (match.menuMode != 1 && match.menuMode != 2
                          && match.menuMode != 7) {
                        if (match.menuMode == 4 || match.menuMode == 7) {
                          break;
                        }

                        renderer.drawTextAt(1, resources.texts[307]);
                        renderer.drawTextAt(0, resources.texts[308]);
                      } else {
                        renderer.drawTextAt(1, resources.texts[310]);
                      }
                      break;
                    case 4:
                      renderer.drawTextAt(1, resources.texts[312]);
                      break;
                    default:
                      break;
                  }
                }

                if (sceneId == 23
                    && (match.menuMode == 1
                        || match.menuMode == 2 && match.gameType == 1)) {
                  // The VS text starts at tick 32, which is about when the zoom easing in scene 23
                  // settles.
                  if (sceneTicks >= 32) {
                    renderer.drawDivider(LookupTables.screenHeight / 2 + 40, 13);
                    GameScreen.textLines[0] = match.profiles[0].label.toCharArray();
                    GameScreen.textLines[1] = "VS".toCharArray();
                    GameScreen.textLines[2] = match.profiles[1].label.toCharArray();
                    renderer.drawSlidingWords(GameScreen.textLines, 3,
                        LookupTables.screenHeight / 2 + 30, sceneTicks - 32, 3);
                  }

                  String nextStep = resources.texts[311];
                  renderer.drawTextAt(0, nextStep);
                } else if (sceneId == 24 && match.menuMode == 1) {
                  if (sceneTicks > 20) {
                    if (renderer.drawBandGrow(0, 2, sceneTicks - 21)) {
                      if (0 == screen.tickerStart) {
                        screen.tickerStart = sceneTicks;
                      }
                    } else {
                      screen.tickerStart = 0;
                    }

                    if (screen.tickerStart != 0) {
                      GameScreen.textLines[0] = resources.texts[251].toCharArray();
                      GameScreen.textLines[1] = resources.texts[252].toCharArray();
                      GameScreen.textLines[2] = match.profiles[1].label.toCharArray();
                      GameScreen.textLines[3] = resources.texts[253].toCharArray();
                      GameScreen.textLines[4] = resources.texts[254].toCharArray();
                      int[] offsets = {1, 2, 1, 2, 1};
                      renderer.drawCardLines(GameScreen.textLines, 5, offsets, sceneTicks - screen.tickerStart, 12);
                    }
                  }

                  renderer.drawTextAt(1, resources.texts[310]);
                }
                break;
              case 16:
                String nextStep;
                screen.drawFrame(renderer);
                drawScene();
                screen.drawHints(renderer);
                switch (this.scoreStep) {
                  case 0:
                  case 1:
                    if (scoreBoard.pendingGroups != 0) {
                      renderer.drawTextAt(1, resources.texts[310]);
                    } else {
                      if (this.match.lastFrame < 9 && this.match.menuMode == 3
                          || this.match.menuMode != 3) {
                        renderer.drawTextAt(1, resources.texts[307]);
                      }

                      nextStep = resources.texts[308];
                      renderer.drawTextAt(0, nextStep);
                    }
                    break;
                  case 2:
                    renderer.drawTextAt(1, resources.texts[310]);
                    break;
                  case 3:
                    if (this.match.lastFrame < 9 && this.match.menuMode == 3
                        || this.match.menuMode != 3) {
                      renderer.drawTextAt(1, resources.texts[307]);
                    }

                    nextStep = resources.texts[308];
                    renderer.drawTextAt(0, nextStep);
                    break;
                  default:
                    break;
                }
                break;
              default:
                break;
          }
          break;
          case 4:
            if (GameScreen.isCapturing()) {
              canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, -16777216);
              screen.resetWait();
              return;
            }

            String nextStep;
            switch (this.sceneStep) {
              case 31:
                canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
                renderer.drawSplashScreen(sceneTicks, 15, true);
                break;
              case 32:
                screen.drawFrame(renderer);
                nextStep = new StringBuffer().append(resources.texts[241]).append(" ").append(match.challengeIndex + 1).toString();
                renderer.drawBigText(LookupTables.screenWidth / 2, 60, nextStep, 1);
                nextStep = resources.texts[242];
                renderer.drawBigText(LookupTables.screenWidth / 2, 90, nextStep, 1);
                nextStep = resources.texts[243 + this.match.venue];
                renderer.drawBigText(LookupTables.screenWidth / 2, 120, nextStep, 1);
                nextStep = resources.texts[311];
                renderer.drawTextAt(0, nextStep);
                break;
              case 33:
                screen.drawFrame(renderer);
                nextStep = resources.characters[this.match.challengeTarget].name;
                int ticker = renderer.drawTicker(this.match.challengeTarget, nextStep, this.match.challengeText, this.match.textSkipped ? 1 : 0);
                this.match.textDone = ticker == -1;
                nextStep = resources.texts[311];
                renderer.drawTextAt(0, nextStep);
                nextStep = resources.texts[310];
                renderer.drawTextAt(1, nextStep);
                break;
              case 34:
                if (sceneTicks == 4) {
                  canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
                  break;
                }

                switch (sceneId) {
                  case 12:
                  case 17:
                    screen.drawFrame(renderer);
                    drawScene();
                    screen.drawHints(renderer);
                    break;
                  case 19:
                  case 20:
                  case 25:
                  case 27:
                    screen.drawFrame(renderer);
                    drawScene();
                    screen.drawHints(renderer);
                    nextStep = resources.texts[310];
                    renderer.drawTextAt(1, nextStep);
                    break;
                  default:
                    break;
                }
                break;
              case 35:
                screen.drawFrame(renderer);
                nextStep = resources.texts[this.match.challenge.lines[(this.match.outcome + 1) % 2].textId];
                int tickerResult = renderer.drawTicker(this.match.characterOf(1), resources.characters[this.match.characterOf(1)].name, nextStep, this.match.textSkipped ? 1 : 0);
                this.match.textDone = tickerResult == -1;
                this.drawScene();
                break;
              case 39:
                screen.drawFrame(renderer);
                this.drawScene();
                switch (this.sceneTicks) {
                  case 0:
                  case 1:
                    screen.drawWheelOrFrame(renderer, sceneTicks);
                    nextStep = resources.texts[310];
                    renderer.drawTextAt(1, nextStep);
                    break;
                  default:
                    break;
                }
                break;
              case 41:
                canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
                renderer.drawSplashScreen(sceneTicks, 3, true);
                break;
              default:
                break;
            }
            break;
          case 5:
            canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
            renderer.drawSplashScreen(sceneTicks, 6, true);
            break;
          case 6: {
            screen.renderScene();
            String hintText = resources.texts[309];
            renderer.drawTextAt(1, hintText);
            if (soundEnabled) {
              screen.drawText(renderer, GameScreen.slideStops[GameCanvas.screenSizeClass], screen.tickerText);
            }
            break;
          }
          case 7: {
            screen.drawFrame(renderer);
            String stepText;
            stepText = resources.texts[242];
            renderer.drawBigText(LookupTables.screenWidth / 2, LookupTables.halfHeight - 15, stepText, 1);
            stepText = resources.texts[243 + this.match.venue];
            renderer.drawBigText(LookupTables.screenWidth / 2, LookupTables.halfHeight + 15, stepText, 1);
            stepText = resources.texts[311];
            renderer.drawTextAt(0, stepText);
            break;
          }
          case 8:
            canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
            break;
          case 31:
            renderer.drawTextAt(1, resources.texts[312]);
            canvasHolder.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
            break;
          default:
            break;
        }

        // frameCounter counts the frames drawn since the last 3-second mark.
        if (GameCanvas.nowMillis() - this.lastFrameTime > 3000L) {
          this.lastFrameTime = GameCanvas.nowMillis();
          this.frameCounter = 0;
        }

        this.frameTimes[this.frameIndex] = GameCanvas.nowMillis() - this.frameTimes[this.frameIndex];
        // (frameIndex + 1) & 7 wraps the 8-slot ring, so 7 becomes 0.
        this.frameIndex = this.frameIndex + 1 & 7;
        ++this.frameCounter;
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Flags and saved game state
  // ---------------------------------------------------------------------------

  final void resetFlags() {
    int idx;
    // These are the defaults for a new record: entries 0, 1 and 5 of unlockedFlags set, levels 0
    // and 1 cleared, the first two columns of cellFlags set, and every badge, reward and bonus
    // flag set.
    unlockedFlags[0] = true;
    unlockedFlags[1] = true;
    unlockedFlags[5] = true;

    for (idx = 2; idx < 5; ++idx) {
      this.unlockedFlags[idx] = false;
    }

    for (idx = 0; idx < 30; ++idx) {
      if (idx < 2) {
        this.clearedLevels[idx] = true;
      } else {
        this.clearedLevels[idx] = false;
      }
    }

    for (idx = 0; idx < 6; ++idx) {
      this.seenFlags[idx] = false;
      this.cellFlags[idx][0] = true;
      this.cellFlags[idx][1] = true;
      this.cellFlags[idx][2] = false;
    }

    this.seenFlags[0] = true;
    this.seenFlags[1] = true;

    for (idx = 0; idx < 7; ++idx) {
      this.badgeFlags[idx] = true;
    }

    for (idx = 0; idx < 3; ++idx) {
      this.rewardFlags[idx] = true;
      this.bonusFlags[idx] = true;
    }

    this.turnCount = 0;
    this.gameOver = false;
    this.restartFlag = false;
    this.hintShown = false;
    this.savedEventUnlocked = false;
    this.savedGameOver = false;
    this.savedMenuFrame = 0;
    this.savedCharacterId = 0;
    this.savedChallengeIndex = 0;
    this.savedPlayer = 0;
    this.savedCharacters[0] = 0;
    this.savedCharacters[1] = 0;
    this.savedBalls[0] = 0;
    this.savedBalls[1] = 0;
    this.savedFrames[0] = 0;
    this.savedFrames[1] = 0;
    this.savedOutfits[0] = 0;
    this.savedOutfits[1] = 0;
    // 1023 sets the low ten bits of each pin mask.
    this.savedPinMasks[0] = 1023;
    this.savedPinMasks[1] = 1023;

    for (idx = 0; idx < 10; ++idx) {
      for (int idx2 = 0; idx2 < 4; ++idx2) {
        this.gridFlags[idx][idx2] = false;
      }
    }
  }

  /**
   * Each venue owns five outcomes. The first belongs to the first dialogue line, and also to the
   * second when the dialogue length is not 3. The next two are for won and the last two for not
   * won, chosen by randomBelow(1). Venues 0, 1 and 2 use 16-20, 21-25 and 26-30; any other venue,
   * or a random value other than 0 or 1, gives -1.
   */
  private static int pickOutcome(int mode, int step, int stepLimit, boolean won) {
    int outcome = -1;
    switch (mode) {
      case 0: {
        if (step == 0 || step == 1 && stepLimit != 3) {
          outcome = 16;
          break;
        }

        int rnd = TrigMath.randomBelow(1);
        if (won && 0 == rnd) {
          outcome = 17;
          break;
        }

        if (won && 1 == rnd) {
          outcome = 19;
          break;
        }

        if (!won && 0 == rnd) {
          outcome = 18;
          break;
        }

        if (!won && 1 == rnd) {
          outcome = 20;
          break;
        }
        break;
      }
      case 1: {
        if (step == 0 || step == 1 && stepLimit != 3) {
          outcome = 21;
          break;
        }

        int rnd = TrigMath.randomBelow(1);
        if (won && 0 == rnd) {
          outcome = 22;
          break;
        }

        if (won && 1 == rnd) {
          outcome = 24;
          break;
        }

        if (!won && 0 == rnd) {
          outcome = 23;
          break;
        }

        if (!won && 1 == rnd) {
          outcome = 25;
          break;
        }
        break;
      }
      case 2: {
        if (step == 0 || step == 1 && stepLimit != 3) {
          outcome = 26;
          break;
        }

        int rnd = TrigMath.randomBelow(1);
        if (won && 0 == rnd) {
          outcome = 27;
          break;
        }

        if (won && 1 == rnd) {
          outcome = 29;
          break;
        }

        if (!won && 0 == rnd) {
          outcome = 28;
          break;
        }

        if (!won && 1 == rnd) {
          outcome = 30;
        }
        break;
      }
      default:
        break;
    }

    return outcome;
  }

  private void loadLevel() {
    this.match.challengeMode = true;
    this.match.gameType = 1;
    this.match.challengeSet = resources.challengeSets[this.match.characterId];
    this.match.challenge = this.match.challengeSet.challenges[this.match.challengeIndex];
    this.match.setPlayers(2);
    this.match.rackMask = 1023;
    this.match.setComputer(1, true);
    int counter = resources.counts[match.challengeIndex];
    match.setFrames(counter);
    resources.fillEntry(this.match.characterId, this.match.profiles[0]);
    resources.fillEntry(this.match.challenge.opponent, this.match.profiles[1]);
    screen.selectBowler(BowlingGame.currentPlayer());
    match.setCharacter(0, this.match.characterId < 0 ? 0 : this.match.characterId);
    match.setCharacter(1, this.match.challenge.opponent < 0 ? 0 : this.match.challenge.opponent);
    resetSceneSpeed();
    this.match.venue = this.match.challenge.venue;
    loadImages();

    // All 20 asset parts are loaded in this one call, unlike handleSelection, which loads one part
    // per frame.
    for (int idx = 0; idx < 20; ++idx) {
      match.loadAssets(resources, idx);
    }

    // A saved finished game goes straight to finishScene with resumePending set, which skips
    // awarding the final score and saving a second time.
    if (this.match.gameOver && !screen.checkSelection()) {
      this.resumePending = true;
      this.finishScene();
    } else if (screen.twoPlayer) {
      sceneId = 11;
    } else {
      screen.startRound();
    }
  }

  /** Copies the running challenge state into the fields that are written to the save record. */
  final void syncSaveState(int slot) {
    byte pos = BowlingGame.currentPlayer();
    // A finished round that has not been scored yet is finished here first, so the saved cards
    // include it. turnStep 1 keeps scene 14 from finishing it again. messageTimer is 32 for slot
    // 1, or 64 for slot 0 when finishing changed the current player.
    if (screen.roundOver && turnStep != 1) {
      if (screen.twoPlayer) {
        match.finishMatch();
      }

      match.finishGame();
      this.turnStep = 1;
      if (slot == 1) {
        screen.messageTimer = 32;
      } else if (slot == 0 && pos != BowlingGame.currentPlayer()) {
        screen.messageTimer = 64;
      }
    }

    // Outside step 39 the save marks a challenge as in progress (restartFlag true, gameOver
    // false). Step 39 keeps the values its caller has just set.
    if (this.sceneStep != 39) {
      this.gameOver = false;
      this.restartFlag = true;
    }

    this.savedCharacterId = (byte) this.match.characterId;
    this.savedChallengeIndex = (byte) this.match.challengeIndex;
    this.savedPlayer = BowlingGame.currentPlayer();
    this.savedCharacters[0] = this.match.characterOf(0);
    this.savedCharacters[1] = this.match.characterOf(1);
    this.savedBalls[0] = this.match.getBallId(0);
    this.savedBalls[1] = this.match.getBallId(1);
    this.savedFrames[0] = this.match.getFrameIndex(0);
    this.savedFrames[1] = this.match.getFrameIndex(1);
    this.savedPinMasks[0] = (short) this.match.getPinMask(0);
    this.savedPinMasks[1] = (short) this.match.getPinMask(1);
    this.savedOutfits[0] = (byte) this.match.getOutfit(0);
    this.savedOutfits[1] = (byte) this.match.getOutfit(1);
    this.savedTwoPlayer = screen.twoPlayer;
    this.savedCards[0].copyFrom(this.match.player(0));
    this.savedCards[1].copyFrom(this.match.player(1));
    this.savedEventUnlocked = this.match.eventUnlocked;
    this.savedGameOver = this.match.gameOver;
    this.savedMenuFrame = (byte) this.wasMenuFrame;
  }

  private void restoreSaveState() {
    this.match.characterId = this.savedCharacterId;
    this.match.challengeIndex = this.savedChallengeIndex;
    BowlingGame.setCurrentPlayer(this.savedPlayer);
    this.match.setCharacter(0, this.savedCharacters[0]);
    this.match.setCharacter(1, this.savedCharacters[1]);
    this.match.setBall(0, this.savedBalls[0]);
    this.match.setBall(1, this.savedBalls[1]);
    this.match.setFrameIndex(0, this.savedFrames[0]);
    this.match.setFrameIndex(1, this.savedFrames[1]);
    this.match.setPinMask(0, this.savedPinMasks[0]);
    this.match.setPinMask(1, this.savedPinMasks[1]);
    this.match.setOutfit(0, this.savedOutfits[0]);
    this.match.setOutfit(1, this.savedOutfits[1]);
    screen.twoPlayer = this.savedTwoPlayer;
    this.match.player(0).copyFrom(this.savedCards[0]);
    this.match.player(1).copyFrom(this.savedCards[1]);
    // An event whose level is already cleared counts as unlocked, whatever flag was saved.
    if (this.match.eventLevel != -1 && this.clearedLevels[this.match.eventLevel]) {
      this.match.eventUnlocked = true;
    } else {
      this.match.eventUnlocked = this.savedEventUnlocked;
    }

    this.match.gameOver = this.savedGameOver;
    this.wasMenuFrame = this.savedMenuFrame;
  }

  final void requestSave() {
    this.restartFlag = false;
    saveRecordStore(2);
  }

  private void updateTimers() {
    if (this.match.gamesPlayed >= 5) {
      this.hintShown = true;
    }
  }

  private void markSpecialUnlock() {
    if (this.match.menuMode == 4) {
      this.rewardFlags[2] = true;
    }
  }

  private void markSeenFlags() {
    if (this.match.menuMode == 4) {
      for (int idx = 0; idx < 3; ++idx) {
        this.bonusFlags[idx] = true;
      }
    }
  }

  private void updateClearedLevels() {
    for (int idx = 0; idx < 2; ++idx) {
      // A human player reaching the character's threshold in pointArray earns badge character + 1,
      // so badge 0 is never set here. Example: character 2 scoring 160 against 150 sets
      // badgeFlags[3].
      if (this.match.player(idx).frameScores[this.match.frameLimit] >= this.pointArray[this.match.characterOf(idx)]
          && this.match.getComputer(idx) == 0) {
        this.badgeFlags[this.match.characterOf(idx) + 1] = true;
      }
    }
  }

  private void checkWinState() {
    // Once the event is unlocked, it is marked triggered on every pass. A kind-0 event on its own
    // frame clears its level and saves the whole record.
    if (this.match.eventUnlocked) {
      this.match.eventTriggered = true;
      if (this.match.getFrames() != this.match.eventFrame) {
        return;
      }

      if (this.match.eventKind == 0) {
        this.clearedLevels[this.match.eventLevel] = true;
        this.saveRecordStore(7);
      }
    }
  }

  /**
   * z is always 0. Level 0 draws from the start of both tables; levels 1 and 2 draw from index 3
   * of the x table and index 2 of the y table. Other levels leave x and y unchanged.
   */
  private static void setRandomOffsets(Point4 point, int level) {
    int[] offsetsA = {-40, 0, 40, -25, 0, 25};
    int[] offsetsB = {500, 800, 1000, 1300, 1500, 1700, 1800};
    point.z = 0;
    if (level == 0) {
      point.x = offsetsA[TrigMath.randomBelow(2)];
      point.y = offsetsB[TrigMath.randomBelow(6)];
    } else if (level == 1 || level == 2) {
      point.x = offsetsA[TrigMath.randomBelow(2) + 3];
      point.y = offsetsB[TrigMath.randomBelow(2) + 2];
    }
  }

  /** Picks the game in which the next special event happens and the level it unlocks. */
  private void advanceCounters() {
    // A new event is scheduled only at game 0 or once the scheduled game has passed. Games 0-9
    // schedule on every game, 10-19 only on even games, and 20 and up only when gamesPlayed % 3 ==
    // 2. Example: game 14 schedules, 15 does not, 23 does (23 % 3 = 2), 24 does not.
    if (this.match.gamesPlayed == 0 || this.match.gamesPlayed > this.match.eventGame) {
      if (this.match.gamesPlayed >= 10 && this.match.gamesPlayed <= 19) {
        if (this.match.gamesPlayed % 2 == 1) {
          return;
        }
      } else if (this.match.gamesPlayed >= 20 && this.match.gamesPlayed % 3 != 2) {
        return;
      }

      int[] steps = {5, 1, 10, 1, 10, 1, 5};
      if (this.match.gamesPlayed <= 9) {
        this.match.eventGame = this.match.gamesPlayed;
      } else if (this.match.gamesPlayed <= 19) {
        this.match.eventGame = this.match.gamesPlayed + TrigMath.randomBelow(1);
      } else if (this.match.gamesPlayed >= 20) {
        this.match.eventGame = this.match.gamesPlayed + TrigMath.randomBelow(2);
      }

      this.match.eventKind = 0;
      if (this.match.eventKind == 0) {
        int free;
        // This finds the first uncleared level. The free < 29 bound stops the scan at 29, so the
        // index stays in range; -1 means all 30 levels are cleared.
        for (free = 0; this.clearedLevels[free] && free < 29; ++free) {
          ;
        }

        if (!this.clearedLevels[free]) {
          this.match.eventLevel = free;
        } else {
          this.match.eventLevel = -1;
        }
      }

      this.match.eventTriggered = false;
      this.match.eventUnlocked = false;
    }
  }

  private void pickRandomTurn() {
    if (this.match.getFrames() > this.match.bonusFrame || this.match.getFrames() % 10 == 0
        || this.match.menuMode != 7) {
      // The loop redraws until the bonus frame differs from the event frame or this is not the
      // event game, so the bonus and the event never share a frame of the event game. bonusKind 1
      // or 2 then selects the offset range.
      while (true) {
        this.match.bonusFrame = this.match.getFrames() + TrigMath.randomBelow(9);
        if (this.match.bonusFrame != this.match.eventFrame || this.match.gamesPlayed != this.match.eventGame) {
          if (TrigMath.randomBelow(2) == 1) {
            this.match.bonusKind = 1;
          } else {
            this.match.bonusKind = 2;
          }

          setRandomOffsets(this.match.bonusOffset, this.match.bonusKind);
          break;
        }
      }
    }
  }

  private void updateDifficulty() {
    if (this.match.gamesPlayed == this.match.eventGame) {
      this.match.eventActive = true;
    } else {
      this.match.eventActive = false;
    }

    if (!this.match.eventTriggered || this.match.menuMode != 7) {
      // eventFrame is drawn from below frameLimit - 1 and gets fresh offsets for its kind.
      this.match.eventFrame = TrigMath.randomBelow(this.match.frameLimit - 1);
      setRandomOffsets(this.match.eventOffset, this.match.eventKind);
    }
  }

  final void drawHud() {
    if (screen.replayState != 1 && screen.replayState != 4) {
      screen.renderScene();
      if (screen.state == 17) {
        screen.drawReplayBar(renderer);
      }

      if (screen.finaleShown) {
        screen.drawFinale(renderer);
      }
    }

    GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);

    for (int idx = 0; idx < this.match.playerCount; ++idx) {
      boolean flagHeld = wasMenuFrame != 0 && screen.twoPlayer;
      renderer.drawSprite(this.match.frameLimit, this.match.player(idx), 8
          + GameScreen.slideDelays[GameCanvas.screenSizeClass] * idx,
          resources.characters[this.match.characterOf(idx)].name, flagHeld);
    }

    String nextStep = resources.texts[273];
    renderer.drawTextAt(0, nextStep);
  }

  private void initDefaults() {
    scoreBoard.balance = 0;

    int idx;
    for (idx = 0; idx < 6; ++idx) {
      scoreBoard.unlockedSet[idx] = LookupTables.defaultUnlocked[idx];
    }

    for (idx = 0; idx < 6; ++idx) {
      scoreBoard.seenSet[idx] = LookupTables.defaultSeen[idx];
    }

    for (idx = 0; idx < 3; ++idx) {
      for (int idx2 = 0; idx2 < 6; ++idx2) {
        scoreBoard.extraSets[idx][idx2] = LookupTables.defaultExtras[idx];
      }
    }

    this.resetScoreState(scoreBoard);
  }

  private void resetScoreState(StateFlags flags) {
    flags.pad = 0;
    flags.level = 0;
    flags.strikeCount = 0;
    flags.spareCount = 0;
    flags.levelBonus = 0;
    flags.strikeBonus = 0;
    flags.spareBonus = 0;
    flags.otherStrikeCount = 0;
    flags.otherSpareCount = 0;
    flags.extraBonus = 0;
    flags.pendingGroups = 0;
    flags.pendingBits[0] = 0;
    flags.pendingBits[1] = 0;
    flags.pendingBits[2] = 0;
    this.scoreTicks = 0;
    this.scoreStep = 0;
  }

  /** Unlocks every entry whose price the balance reaches and records it as pending; returns true if any. */
  private static boolean markNewHits(StateFlags flags) {
    // The three groups are unlockedSet, seenSet and extraSets[2]; extraSets[0] and [1] are never
    // unlocked here. Each group keeps six bits in pendingBits and one bit in pendingGroups.
    // Example: reaching the price of seenSet entry 3 gives pendingBits[1] = 8 and pendingGroups =
    // 2.
    boolean[][] slots = {flags.unlockedSet, flags.seenSet, flags.extraSets[2]};
    // Pending bits are cleared first, so only entries unlocked by this call are announced.
    flags.pendingGroups = 0;
    flags.pendingBits[0] = 0;
    flags.pendingBits[1] = 0;
    flags.pendingBits[2] = 0;

    for (int idx = 0; idx < 3; ++idx) {
      for (int idx2 = 0; idx2 < 6; ++idx2) {
        if (flags.balance >= LookupTables.unlockPrices[idx][idx2] && !slots[idx][idx2]) {
          slots[idx][idx2] = true;
          flags.pendingBits[idx] |= 1 << idx2;
          flags.pendingGroups |= 1 << idx;
        }
      }
    }

    if (flags.pendingGroups != 0) {
      return true;
    } else {
      return false;
    }
  }

  private void storeFlags(StateFlags flags) {
    boolean[][] slots = {flags.unlockedSet, flags.seenSet, flags.extraSets[2]};
    boolean[] lastSlot = new boolean[6];
    // The third group has no session array of its own. It is staged in lastSlot and then copied
    // into column 2 of cellFlags.
    boolean[][] targets = {unlockedFlags, seenFlags, lastSlot};

    int idx;
    for (int a = 0; a < 3; ++a) {
      for(int b = 0; b < 6; ++b) {
        targets[a][b] = slots[a][b];
      }
    }

    for (idx = 0; idx < 6; ++idx) {
      this.cellFlags[idx][2] = lastSlot[idx];
    }
  }

  private void scheduleRender() {
    saveRecordStore(4);
  }

  private static void commitPending(StateFlags flags) {
    flags.strikeCount = flags.otherStrikeCount;
    flags.spareCount = flags.otherSpareCount;
  }

  private static void addScore(StateFlags flags, int amount) {
    int total = flags.balance + amount;
    // The balance stays between 0 and 999999999. Example: 100 - 250 gives 0.
    flags.balance = total >= 0 ? (total < 999999999 ? total : 999999999) : 0;
  }

  static void bumpCounter(StateFlags flags, int kind, boolean flag) {
    // flag chooses the board's own counters, otherwise the other ones, which commitPending can
    // copy over later. Kind 1 counts nothing.
    switch (kind) {
      case 1:
        return;
      case 2:
        if (flag) {
          flags.strikeCount++;
        } else {
          flags.otherStrikeCount++;
        }
        return;
      case 3:
        if (flag) {
          flags.spareCount++;
        } else {
          flags.otherSpareCount++;
          return;
        }
      default: return;
    }
  }

  private void applyStep(StateFlags flags, int kind, int pad, boolean flag) {
    switch (kind) {
      // Kind 4 places a bet, taking pad off the balance at once. Kind 5 with flag set pays back
      // twice the pad, so a 50 bet that wins gains 50 overall. Other kinds change nothing.
      case 4:
        flags.pad = pad;
        addScore(flags, -pad);
        return;
      case 5:
        if (flag) {
          addScore(flags, 2 * flags.pad);
        }
        break;
      default:
    }
  }

  private void setLevelValues(StateFlags flags, int level, boolean flag) {
    // Example: level 180 with 2 strikes and 1 spare gives 18000 + 2000 + 2000 = 22000, plus
    // extraBonus. With flag false the values are only stored.
    flags.level = (short) level;
    flags.levelBonus = level * 100;
    flags.strikeBonus = flags.strikeCount * 1000;
    flags.spareBonus = flags.spareCount * 2000;
    if (flag) {
      addScore(flags, flags.levelBonus + flags.strikeBonus + flags.spareBonus + flags.extraBonus);
    }
  }

  /** Clears the first pending bit and returns the groups that still have pending bits. */
  private static int takeFirstHit(StateFlags flags) {
    int found = 0;
    int result = 0;
    for (int idx = 0; idx < 3; ++idx) {
      for (int idx2 = 0; idx2 < 6; ++idx2) {
        // found makes sure only the first set bit is cleared, in group then entry order. Example:
        // pendingBits {5, 0, 2} becomes {4, 0, 2}, and the result is 5 (groups 0 and 2).
        if ((flags.pendingBits[idx] & 1 << idx2) != 0 && found == 0) {
          flags.pendingBits[idx] &= ~(1 << idx2);
          found = 1;
        }

        if ((flags.pendingBits[idx] & 1 << idx2) != 0) {
          result |= 1 << idx;
        }
      }
    }

    flags.pendingGroups = result;
    return result;
  }

  private static boolean findFirstSet(StateFlags flags, int[] kindOut, int[] indexOut) {
    boolean found = false;
    // Results go into the shared static kindOut and indexOut arrays, and both stay 0 when nothing
    // is pending. In drawScene kind 0 names a ball, and kinds 1 and 2 name a character.
    kindOut[0] = 0;
    indexOut[0] = 0;

    for (int idx = 0; idx < 3; ++idx) {
      for (int idx2 = 0; idx2 < 6; ++idx2) {
        if ((flags.pendingBits[idx] & 1 << idx2) != 0 && !found) {
          kindOut[0] = idx;
          indexOut[0] = idx2;
          found = true;
        }
      }
    }

    return found;
  }

  private static boolean hasAtMostOne(StateFlags flags) {
    // This also returns true when nothing is pending; callers then move on to the last score step.
    int count = 0;

    for (int idx = 0; idx < 3; ++idx) {
      for (int idx2 = 0; idx2 < 6; ++idx2) {
        if ((flags.pendingBits[idx] & 1 << idx2) != 0) {
          ++count;
        }
      }
    }

    if (count <= 1) {
      return true;
    } else {
      return false;
    }
  }

  private void enterSceneTen() {
    screen.clearFlags();
    match.resetGame();
    // Event scheduling applies to menuModes 1, 2 and 4. On the very first game it runs here only
    // while level 0 is uncleared.
    if (match.menuMode == 1 || match.menuMode == 2 || match.menuMode == 4) {
      if (match.gamesPlayed == 0 && !clearedLevels[0]) {
        advanceCounters();
      }

      updateDifficulty();
    }

    match.bonusFrame = -1;
    // menuMode 1, and menuMode 2 with gameType 1, open with the VS intro (scene 23). The others go
    // straight to the turn in scene 11.
    if (match.menuMode != 1 && (match.menuMode != 2 || match.gameType != 1)) {
      sceneId = 11;
    } else {
      screen.startRound();
      BoardScene.current().zoom = 256;
      screen.controller.play(31, 0);
      screen.controller.update(0);
      screen.setState(25);
      sceneId = 23;
      sceneTicks = 0;
    }

    this.resetScoreState(scoreBoard);
    // A challenge saves the full record at the start of every game so it can be resumed from step
    // 41.
    if (match.menuMode == 4) {
      this.syncSaveState(1);
      this.saveRecordStore(7);
      this.pauseFlag = true;
    } else {
      this.pauseFlag = false;
    }

    this.wasMenuFrame = 0;
  }

  private void resetCaches() {
    if (GameCanvas.platformType == 3) {
      renderer.images[2] = null;
    }

    renderer.images[8] = null;
    if (!GameCanvas.fullScreenFlag) {
      renderer.releaseClubsImage();
      renderer.images[10] = null;
      renderer.sprites[17].image = null;
    }
  }

  private void finishScene() {
    if (screen.twoPlayer) {
      if (match.turnEnded) {
        // In two-player games this counts finished games and is saved as savedMenuFrame.
        wasMenuFrame++;
        screen.setState(23);
        if (screen.twoPlayer) {
          sceneId = 27;
          return;
        }

        if (match.gameType == 0) {
          screen.setState(24);
          sceneId = 20;
          return;
        }

        sceneId = 19;
        // resumePending skips the scoring and the save for a game restored from the record after
        // it had finished.
        if (this.match.menuMode == 4 && !this.resumePending) {
          setLevelValues(scoreBoard, match.player(0).frameScores[match.frameLimit], true);
          if (markNewHits(scoreBoard)) {
            storeFlags(scoreBoard);
          }

          scheduleRender();
          syncSaveState(1);
          saveRecordStore(7);
          return;
        }
      } else {
        sceneId = 11;
      }
      return;
    }

    if (match.gameOver) {
      screen.setState(23);
      if (screen.twoPlayer) {
        sceneId = 27;
      } else if (this.match.gameType == 0) {
        screen.setState(24);
        this.sceneId = 20;
      } else {
        sceneId = 19;
        if (this.match.menuMode == 4 && !this.resumePending) {
          setLevelValues(this.scoreBoard, this.match.player(0).frameScores[this.match.frameLimit], true);
          if (markNewHits(this.scoreBoard)) {
            this.storeFlags(this.scoreBoard);
          }

          this.scheduleRender();
          this.syncSaveState(1);
          this.saveRecordStore(7);
        }
      }
    } else {
      this.sceneId = 11;
    }

    if (this.resumePending) {
      this.resumePending = false;
    }

  }

}
