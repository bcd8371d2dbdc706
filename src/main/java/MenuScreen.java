/*
 * Runs the front-end menus as a stack of screen states kept in the bits of stateMask: the highest
 * set bit is the active screen, and the lower set bits are the screens it falls back to. Each
 * frame, update() reads held keys for the active state, moves that state's cursor in selection
 * (wrapping by itemCounts) and pushes states with setState or pops them with wrapDecoyMarker.
 * updateInput() draws the same state through the ScreenRenderer in drawer and advances the
 * animation counters kept on the draw side. Entering a state runs its setup and clears held keys,
 * and a pop re-enters the uncovered state the same way. Lock checks read flags from the shared
 * GameSession, and the model pickers render a textured M3G preview over the 2D screen. initLabels
 * copies from the loaded texts, so it needs them loaded and is run again after a language change.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

// Menu state machine: title sequence, language selection, options and mode/setup screens.
public final class MenuScreen {

    /**
     * Built in the constructor from the same canvas and resources; the more-games screen (state
     * 32) itself works through static MenuScreen2 calls.
     */
    public MenuScreen2 moreGames;

    /**
     * Assigned from outside this class; every draw path, and the first title step in update, use
     * it, so it must be set before the title sequence runs.
     */
    public ScreenRenderer drawer;

    /**
     * Canvas used for full-screen fills, music, vibration and the pause marker.
     */
    private GameCanvas display;

    /**
     * Null after construction; the first update or draw copies GameCanvas.session into it.
     */
    private GameSession session;

    /**
     * Points at the same canvas as display; all key tests go through this reference.
     */
    private GameCanvas input;

    private GameResources resources;

    /**
     * Entry the scrolling screens currently show. It stays on the old entry while a scroll
     * animation runs and catches up with selection when scrollOffset passes that screen's limit.
     */
    private int lastSelection;

    /**
     * Progress of the current scroll or slide. The step and limit depend on the screen: 4 up to 50
     * for the model wheel, 1 up to 10 for screens 11 and 15, 40 up to 2048 divided by the count
     * for the ring, and 5 up to 96 for the slot frame. A value of 999 marks a help page slide that
     * has already finished.
     */
    private int scrollOffset;

    /**
     * Frame counter shared by the blinking title prompt and the preview model animation. It is set
     * to 2 when a model is confirmed and counts up on each preview draw.
     */
    private int animFrame;

    /**
     * Advances once per puzzle grid draw; the focused cell changes style every 4 frames.
     */
    private int pulseCounter;

    /**
     * Set when a picker entry is confirmed. While it is set, update ignores navigation and waits
     * (for models, until the confirm animation has played), then moves to the next screen.
     */
    private boolean editing;

    /**
     * Zeroed in initLabels for each ball entry.
     */
    private int[] levels = new int[6];

    /**
     * Spin value per ring slot. initLabels sets each used slot to 512; the focused slot gains 15
     * per frame and its two neighbours are reset to 512.
     */
    private int[] angles = new int[10];

    /**
     * Hint drawn under the puzzle grid while the focused puzzle is not cleared.
     */
    private String footerText;

    /**
     * Cursor per state, indexed by state number like itemCounts and labels. The title sequence
     * uses slot 1 as its step, the credits use slot 28 as a pixel scroll position, and the
     * more-games screen uses slot 32 as its loading step.
     */
    public int[] selection = new int[34];

    // Three help pages, each ended by a null line.
    private String[][] helpTable = new String[3][15];

    /**
     * Credit lines; initLabels fills the first 58 from texts 153 to 210.
     */
    private String[] helpLines = new String[71];

    /**
     * In the model pickers (9 and 13), true while the cursor keys move the skin cursor (selection
     * 10 or 14) instead of the model.
     */
    private boolean inSubmenu;

    // One bit per menu state; the highest set bit is the active screen.
    long stateMask;

    /**
     * X offset per screen size class, subtracted when centring the blinking title prompt; every
     * class holds 0.
     */
    static final int[] FLAG_MASK = {0, 0, 0};

    /**
     * Entry count per state. The cursor wrapping in handleSelection and wrapSelection divides the
     * range by it, so it must be set before a state takes input.
     */
    private int[] itemCounts = new int[34];

    /**
     * Entry texts per state, filled by initLabels; the pause menu row (23) is rewritten while the
     * menu runs.
     */
    private String[][] labels = new String[34][10];

    /**
     * Cells per puzzle row, from 4 to 8. Their sum, 30, equals itemCounts[8], and row r starts at
     * flat index (r + 7) * r / 2.
     */
    private int[] tabSizes = new int[5];

    /**
     * Chooses the question and the handling of the confirm dialog (state 24). setState(24) resets
     * it to 0, so callers that need another question set it after pushing the dialog.
     */
    private int helpMode;

    /**
     * Column of the puzzle grid cursor within row tabIndex.
     */
    private int subCursor;

    /**
     * Row of the puzzle grid cursor, 0 to 4.
     */
    private int tabIndex;

    /**
     * -1 means no preview model is loaded; releaseRenderer2 resets it so the next preview draw
     * rebuilds the scene.
     */
    private int loadedModel;

    /**
     * Skin applied to the loaded preview model; a change re-textures it without reloading the
     * model.
     */
    private int loadedSkin;

    /**
     * setState(20) sets the first quarter of the array (12 >> 2 = 3 entries) to -1.
     */
    private int[] timers = new int[12];

    /**
     * Frames since the main menu was entered. It drives the staggered slide-in of the entries and
     * holds back main menu input until it reaches 24.
     */
    private int revealProgress;

    /**
     * Frame counter passed to the panel frame of the options screen; update zeroes it when the
     * cursor moves, so the animation restarts.
     */
    private int optionTick;

    /**
     * Frame counter passed to the main menu line drawer; update zeroes it when the cursor moves.
     */
    private int cursorTick;

    /**
     * Text shown for an unlocked entry on screens 11 and 15, indexed by that entry.
     */
    private String[] optionNames = new String[6];

    private String[] extraNames = new String[8];

    /**
     * Frame counter passed to the panel frame of the pause menu; update zeroes it when the cursor
     * moves.
     */
    private int titleTick;

    /**
     * Number of code digits matched so far; it becomes 9 once all eight have been entered.
     */
    private int codeIndex;

    /**
     * Node taken out of the loaded model file and placed under this world; loadPlayerModel
     * animates and renders it.
     */
    public Group playerGroup;

    /**
     * Camera of the preview scene, created by initRenderer.
     */
    public Camera camera;

    /**
     * 3D context used for the preview; initRenderer creates it and releaseRenderer2 clears it.
     */
    Graphics3D graphics3D;

    /**
     * Preview scene holding the camera and the player group.
     */
    World world;

    /**
     * Time mark for the 4 second splash delay. setState(1) takes it, and so does the first loading
     * pass of the splash.
     */
    long stateTime;

    /**
     * While true, the blinking badge on the main menu is not drawn.
     */
    public boolean paused;

    /**
     * Y of the chip pair on the ball screen, one value per screen size class.
     */
    public static final int[] rowYs = {70, 95, 145};

    /**
     * Y of the description or price text on the ball screen, one value per screen size class.
     */
    public static final int[] detailYs = {120, 150, 200};

    /**
     * Frames since the sound banner started; after 80 the banner slides back out.
     */
    int msgTimer = 0;

    /**
     * Vertical offset of the sound banner. It starts at -24 and slides to 0.
     */
    int msgOffset = -24;

    /**
     * Set once drawDefaults has built the board models; a failed build leaves it false so the next
     * draw tries again.
     */
    public boolean resourcesLoaded = false;

    /**
     * Only stores references. session is looked up later, and initLabels must run once texts are
     * loaded, before any labelled screen is drawn.
     */
    public MenuScreen(GameCanvas canvas, GameResources resources) {
        display = canvas;
        session = null;
        input = display;
        this.resources = resources;
        helpMode = 0;
        tabIndex = 0;
        editing = false;
        loadedModel = -1;
        revealProgress = 0;
        optionTick = 0;
        titleTick = 0;
        cursorTick = 0;
        moreGames = new MenuScreen2(canvas, resources);
    }

    // Builds menu text tables and default item counts.
    final void initLabels() {
        // Counts are indexed by state number, the same index used by selection and labels.
        itemCounts[1] = 4;
        itemCounts[17] = resources.venueCount;
        itemCounts[2] = 8;
        // The optional more-games entry adds a ninth main menu item; the label list below and
        // entrySel in update shift to match it.
        if (LookupTables.moreGamesEnabled) {
            itemCounts[2] = itemCounts[2] + 1;
        }
        itemCounts[3] = 3;
        itemCounts[5] = 2;
        itemCounts[6] = 3;
        itemCounts[4] = 3;
        itemCounts[7] = 2;
        itemCounts[32] = 3;
        itemCounts[26] = 4;
        itemCounts[8] = 30;
        itemCounts[24] = 2;
        itemCounts[21] = 2;
        itemCounts[23] = 6;
        itemCounts[27] = 3;
        itemCounts[28] = 1;
        itemCounts[19] = 3;
        itemCounts[14] = 3;
        itemCounts[10] = 3;
        // Both model pickers list every character, and both ball pickers list every ball.
        itemCounts[9] = itemCounts[13] = resources.characterCount;
        itemCounts[11] = itemCounts[15] = resources.ballCount;
        itemCounts[16] = 8;
        itemCounts[12] = 8;
        labels[2][0] = resources.texts[62];
        labels[2][1] = resources.texts[64];
        labels[2][2] = resources.texts[65];
        labels[2][3] = resources.texts[66];
        // The entries after index 3 move down one slot when the more-games entry is left out, so
        // labels[2] then ends at index 7 instead of 8.
        int nextLabelIndex = 4;
        if (LookupTables.moreGamesEnabled) {
            labels[2][nextLabelIndex++] = resources.texts[67];
        }
        labels[2][nextLabelIndex++] = resources.texts[68];
        labels[2][nextLabelIndex++] = resources.texts[69];
        labels[2][nextLabelIndex++] = resources.texts[70];
        labels[2][nextLabelIndex] = resources.texts[71];
        labels[3][0] = resources.texts[73];
        labels[3][1] = resources.texts[74];
        labels[3][2] = resources.texts[75];
        labels[5][0] = resources.texts[81];
        labels[5][1] = resources.texts[82];
        labels[6][0] = resources.texts[84];
        labels[6][1] = resources.texts[85];
        labels[6][2] = resources.texts[86];
        labels[4][0] = resources.texts[77];
        labels[4][1] = resources.texts[79];
        labels[4][2] = resources.texts[78];
        labels[7][0] = resources.texts[88];
        labels[7][1] = resources.texts[89];
        labels[26][0] = resources.texts[91];
        labels[26][1] = resources.texts[96];
        labels[26][2] = resources.texts[97];
        labels[26][3] = resources.texts[98];
        // The confirm dialog buttons (24) and state 21 share the same two texts.
        labels[24][0] = resources.texts[106];
        labels[24][1] = resources.texts[107];
        labels[21][0] = resources.texts[106];
        labels[21][1] = resources.texts[107];
        // Pause menu texts. updateInput rewrites entries 3 and 4, and both update and updateInput
        // set the count, to suit the session.
        labels[23][0] = resources.texts[109];
        labels[23][1] = resources.texts[110];
        labels[23][2] = resources.texts[111];
        labels[23][3] = resources.texts[113];
        labels[23][4] = resources.texts[112];
        labels[23][5] = resources.texts[114];
        labels[27][0] = resources.texts[115];
        labels[28][0] = resources.texts[116];
        for (int i = 0; i < 6; i++) {
            optionNames[i] = resources.texts[134 + i];
        }
        for (int i = 0; i < 8; i++) {
            extraNames[i] = resources.texts[141 + i];
        }
        footerText = resources.texts[152];
        // The help pages take 30 consecutive texts from 211: 9, 10 and 11 lines. Each page ends
        // with a null, which stops the drawing loops of state 27.
        int textIndex = 211;
        for (int i = 0; i < 9; i++) {
            helpTable[0][i] = resources.texts[textIndex++];
        }
        helpTable[0][9] = null;
        for (int i = 0; i < 10; i++) {
            helpTable[1][i] = resources.texts[textIndex++];
        }
        helpTable[1][10] = null;
        for (int i = 0; i < 11; i++) {
            helpTable[2][i] = resources.texts[textIndex++];
        }
        helpTable[2][11] = null;
        // The credits read texts 153 to 210. The next free text, 241, is the puzzle row caption.
        int lineIndex = 153;
        for (int i = 0; i < 58; i++) {
            helpLines[i] = resources.texts[lineIndex++];
        }
        for (int i = 0; i < itemCounts[11]; i++) {
            levels[i] = 0;
        }
        // angles has 10 slots, but only the first itemCounts[12] (8) are set here.
        for (int i = 0; i < itemCounts[12]; i++) {
            angles[i] = 512;
        }
        for (int i = 0; i < itemCounts[9]; i++) {
            labels[9][i] = resources.characters[i].name;
        }
        for (int i = 0; i < itemCounts[13]; i++) {
            labels[13][i] = resources.characters[i].name;
        }
        for (int i = 0; i < itemCounts[11]; i++) {
            labels[11][i] = resources.ballNames[i];
        }
        for (int i = 0; i < itemCounts[15]; i++) {
            labels[15][i] = resources.ballNames[i];
        }
        for (int i = 0; i < itemCounts[17]; i++) {
            labels[17][i] = resources.venues[i].label;
        }
        stateTime = 0;
        subCursor = 0;
        tabIndex = 0;
        // The rows hold 4, 5, 6, 7 and 8 puzzles.
        for (int i = 0; i < 5; i++) {
            tabSizes[i] = 4 + i;
        }
        codeIndex = 0;
    }

    // Draws the screen of the active state.
    public final void updateInput() {
        // Called once per frame. Besides drawing, it advances revealProgress, cursorTick,
        // optionTick, titleTick, pulseCounter, animFrame, scrollOffset and the credits position,
        // so the number of frames drawn paces these animations.
        int selectedRowY = 0;
        int state = getState();
        boolean showHelp = false;
        // Resolved here because the constructor leaves session null.
        if (session == null) {
            session = GameCanvas.session;
        }
        if (state == 24) {
            // the confirm dialog is drawn over the screen below it
            showHelp = true;
            // Clearing bit 24 makes getState return the screen beneath the dialog. The bit is set
            // again after the dialog is drawn, so stateMask is unchanged when the method returns.
            stateMask ^= (long) (1 << state);
            state = getState();
        }
        switch (state) {
            case 1:
                // selection[1] holds the step of the title sequence, which update advances.
                switch (selection[state]) {
                    case 0:
                        display.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
                        drawer.drawGameOverImage();
                        break;
                    case 5:
                        display.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
                        drawer.drawBackdrop(0);
                        drawPreview();
                        animFrame++;
                        // The prompt is visible on 19 of every 30 frames (remainders 11 to 29).
                        if (animFrame % 30 > 10) {
                            drawer.drawTextLeft((LookupTables.screenWidth / 2) - FLAG_MASK[GameCanvas.screenSizeClass], (LookupTables.screenHeight - 27) - 12, resources.texts[128].toCharArray(), 1);
                        }
                        break;
                    case 1:
                        // Texts can still be null before the splash step has loaded them, so
                        // nothing is drawn over the black fill.
                        if (resources.texts != null) {
                            display.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
                            for (int i = 0; i < 6; i++) {
                                // Six language names stacked 15 pixels apart; the current language
                                // uses style 0, the others style 1.
                                drawer.drawTextStyled((LookupTables.screenWidth / 2), LookupTables.viewHeight - 45 + (i * 15), resources.texts[0 + i].toCharArray(), 1, GameCanvas.language == i ? 0 : 1, 0);
                            }
                            drawer.drawTextAt(1, resources.texts[274]);
                            break;
                        }
                        break;
                    case 2:
                        drawer.drawBackdrop(-1);
                        // Shows how far session loading has come, using 33 as the second argument.
                        drawer.drawProgressScreen(session.loadStep, 33);
                        break;
                    case 3:
                        drawer.drawBackdrop(-1);
                        drawer.drawPromptA(2);
                        drawer.drawPromptB(2);
                        drawer.drawTextStyled((LookupTables.screenWidth / 2), LookupTables.screenHeight - 25, resources.texts[127].toCharArray(), 1, 0, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 2: {
                // main menu; entries slide in one after another
                drawer.drawBackdrop(1);
                int footerY = 0;
                int baseY = ScreenRenderer.menuTop[GameCanvas.screenSizeClass];
                // cursorTick is passed in and advanced on every frame.
                drawer.drawMenuLines(baseY, selection[state], itemCounts[state], cursorTick++);
                baseY += ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass];
                // The bottom prompt appears only once all entries have had time to slide in.
                if (revealProgress >= 24) {
                    drawer.drawPromptB(3);
                }
                // Screen title, drawn at the top right corner.
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[61].toCharArray(), 2);
                revealProgress = revealProgress + 1;
                // Gives the x offset of a sliding entry for each frame. Index 8 (171) holds an
                // entry off to the side until its turn comes.
                int[] staggerSteps = {0, 1, 3, 7, 15, 31, 63, 127, 171};
                // Entry i starts sliding at frame 2i. For i = 2, revealProgress 5 uses index 8 - 5
                // + 4 = 7 (offset 127), revealProgress 12 uses index 0 (offset 0), and from 13 on
                // the entry is drawn at x 10 directly.
                for (int i = 0; i < itemCounts[state]; i++) {
                    if (i == selection[state]) {
                        // The selected row gets an extra half row above and below it, so every
                        // later row moves down by one full row height.
                        footerY = baseY + (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2);
                        if (revealProgress - (i * 2) > 8) {
                            drawer.drawTextPlain(10, footerY, labels[state][i].toCharArray(), 0, 0);
                        } else {
                            drawer.drawTextPlain(10 + staggerSteps[revealProgress > i * 2 ? (8 - revealProgress) + (i * 2) : 8], footerY, labels[state][i].toCharArray(), 0, 0);
                        }
                        // Entries 1 to 3 get a counter marker beside them once the slide-in has
                        // finished.
                        if (selection[state] == 1 || selection[state] == 2 || selection[state] == 3) {
                            if (revealProgress > 24) {
                                drawer.drawCounterAt((LookupTables.halfWidth + 20), footerY - 1);
                            }
                        }
                        baseY = footerY + (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2);
                    } else {
                        // With the more-games entry present, entry 4 is drawn in style 0, the same
                        // style as the selected row.
                        int fontIdx = 1;
                        if (LookupTables.moreGamesEnabled) {
                            if (i == 4) {
                                fontIdx = 0;
                            }
                        }
                        if (revealProgress - (i * 2) > 8) {
                            drawer.drawTextPlain(10, baseY, labels[state][i].toCharArray(), 0, fontIdx);
                        } else {
                            drawer.drawTextPlain(10 + staggerSteps[revealProgress > i * 2 ? (8 - revealProgress) + (i * 2) : 8], baseY, labels[state][i].toCharArray(), 0, fontIdx);
                        }
                    }
                    if (LookupTables.moreGamesEnabled) {
                        if (!paused) {
                            // blinking "new" badge beside the fifth entry
                            if (drawer.images[24] == null) {
                                try {
                                    drawer.images[24] = Image.createImage("/res/igp_new.png");
                                } catch (IOException e) {
                                }
                            }
                            if (i == 4) {
                                if (revealProgress - (i * 2) > 8) {
                                    if (i == selection[state]) {
                                        // For the selected row, baseY already sits half a row
                                        // below its text, so it is moved back to line the badge up
                                        // and restored afterwards. Screen size class 2 adds a 2
                                        // pixel nudge, which is undone the same way.
                                        baseY -= ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2;
                                    }
                                    if (GameCanvas.screenSizeClass == 2) {
                                        baseY += 2;
                                    }
                                    // The badge is visible while the stored frame time modulo 2000
                                    // exceeds 500, three quarters of each cycle. Anchor 24 is
                                    // Graphics.TOP | Graphics.RIGHT, which pins the badge to the
                                    // right edge.
                                    if (session.frameTimes[session.frameIndex] % 2000 > 500 && drawer.images[24] != null) {
                                        GameCanvas.graphics.drawImage(drawer.images[24], LookupTables.screenWidth - 2, baseY, 24);
                                    }
                                    if (i == selection[state]) {
                                        baseY += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2;
                                    }
                                    if (GameCanvas.screenSizeClass == 2) {
                                        baseY -= 2;
                                    }
                                }
                            }
                        }
                    }
                    baseY += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7: {
                // submenu box drawn over the main menu list
                drawer.drawBackdrop(1);
                int footerY2 = 0;
                int baseY2 = ScreenRenderer.menuTop[GameCanvas.screenSizeClass];
                // The second entry of submenu 5 is offered only with restartFlag set and no save
                // slot; update applies the same rule before taking input.
                if (!session.restartFlag || GameCanvas.session.saveSlot > 0) {
                    itemCounts[5] = 1;
                } else {
                    itemCounts[5] = 2;
                }
                // The main menu is drawn again underneath, with its own cursor, so the submenu box
                // sits beside the selected main entry.
                drawer.drawMenuLines(baseY2, selection[2], itemCounts[2], cursorTick++);
                baseY2 += ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass];
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[61].toCharArray(), 2);
                for (int i = 0; i < itemCounts[2]; i++) {
                    if (i == selection[2]) {
                        footerY2 = baseY2 + (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2);
                        selectedRowY = footerY2;
                        drawer.drawTextPlainString(10, footerY2, labels[2][i], 0, 0);
                        baseY2 = footerY2 + (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2);
                    } else {
                        drawer.drawTextPlainString(10, baseY2, labels[2][i], 0, 1);
                    }
                    baseY2 += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                // The box starts 5 pixels above the centre of the selected main row. Its height is
                // one row height per submenu entry, plus 2.
                GameCanvas.fillBlackRect(ScreenRenderer.coinOffsetA[GameCanvas.screenSizeClass], selectedRowY - 5, LookupTables.screenWidth - ScreenRenderer.coinOffsetA[GameCanvas.screenSizeClass], (itemCounts[state] * ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass]) + 2);
                drawer.graphics.drawRectColor(ScreenRenderer.coinOffsetA[GameCanvas.screenSizeClass], selectedRowY - 5, (LookupTables.screenWidth - ScreenRenderer.coinOffsetA[GameCanvas.screenSizeClass]) - 1, (itemCounts[state] * ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass]) + 2, 14287069);
                // The submenu text starts just inside the box, so its first row lines up with the
                // selected main entry.
                int footerY3 = selectedRowY - ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass] + 1;
                for (int i = 0; i < itemCounts[state]; i++) {
                    if (i == selection[state]) {
                        drawer.drawTextPlain(ScreenRenderer.coinOffsetA[GameCanvas.screenSizeClass] + 9, footerY3, labels[state][i].toCharArray(), 0, 0);
                        drawer.drawCounterAt(ScreenRenderer.coinOffsetA[GameCanvas.screenSizeClass] + 2, footerY3 - 1);
                    } else {
                        drawer.drawTextPlain(ScreenRenderer.coinOffsetA[GameCanvas.screenSizeClass] + 9, footerY3, labels[state][i].toCharArray(), 0, 1);
                    }
                    footerY3 += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                break;
            }
            case 8: {
                // puzzle grid: one row per tab, one cell per puzzle
                drawer.drawBackdrop(2);
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                // The player's balance, in the language's money format, is drawn above the footer.
                String str = formatNumber(session.scoreBoard.balance);
                drawer.drawTextLeft((LookupTables.screenWidth / 2), (LookupTables.screenHeight - ScreenRenderer.footerSpacing[GameCanvas.screenSizeClass]), str.toCharArray(), 1);
                drawer.drawTextLeftString((LookupTables.screenWidth - 2), 2, resources.texts[124], 2);
                for (int i = 0; i < 5; i++) {
                    // Each of the five rows is labelled with text 241 and its 1-based number.
                    String str2 = new StringBuffer().append(resources.texts[241]).append(" ").append(i + 1).toString();
                    drawer.drawTextSimpleString(5, 15 + (i * ScreenRenderer.rowStep[GameCanvas.screenSizeClass]), str2);
                }
                int x = ScreenRenderer.menuStep[GameCanvas.screenSizeClass];
                pulseCounter++;
                for (int tab = 0; tab < 5; tab++) {
                    for (int cell = 0; cell < tabSizes[tab]; cell++) {
                        int footerY4 = 15 + (tab * ScreenRenderer.rowStep[GameCanvas.screenSizeClass]);
                        int cursorX = x + (cell * 10);
                        // Same flat index formula as update: tab 2, cell 3 gives (9 * 2) / 2 + 3 =
                        // 12.
                        int idx = ((tab + 7) * tab) / 2 + cell;
                        // The focused cell alternates between styles 0 and 1 every 4 frames.
                        // Cleared puzzles show their 1-based number, the others digit 10.
                        if (subCursor == cell && tabIndex == tab) {
                            if (pulseCounter % 8 < 4) {
                                if (session.clearedLevels[idx]) {
                                    drawer.drawScoreDigit(cell + 1, cursorX, footerY4, 0);
                                } else {
                                    drawer.drawScoreDigit(10, cursorX, footerY4, 0);
                                }
                            } else if (session.clearedLevels[idx]) {
                                drawer.drawScoreDigit(cell + 1, cursorX, footerY4, 1);
                            } else {
                                drawer.drawScoreDigit(10, cursorX, footerY4, 1);
                            }
                        } else if (session.clearedLevels[idx]) {
                            drawer.drawScoreDigit(cell + 1, cursorX, footerY4, 0);
                        } else {
                            drawer.drawScoreDigit(10, cursorX, footerY4, 0);
                        }
                    }
                }
                // The hint appears when the selected puzzle, a flat index kept in selection[8], is
                // not cleared.
                if (!session.clearedLevels[selection[state]]) {
                    drawer.drawWrappedText(LookupTables.screenWidth, LookupTables.screenHeight - 40, footerText, 1);
                }
                break;
            }
            case 9:
            case 13: {
                // model selection wheel with the 3D preview
                BoardScene.current().zoom = 126;
                drawer.drawBackdrop(3);
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                String str3 = formatNumber(session.scoreBoard.balance);
                drawer.drawTextLeftString((LookupTables.screenWidth / 2), (LookupTables.screenHeight - ScreenRenderer.footerSpacing[GameCanvas.screenSizeClass]), str3, 1);
                // The title depends on whether the skin row is open, on the mode chosen in submenu
                // 6 (1 or another non-zero value), and on which of the two pickers is shown.
                if (inSubmenu) {
                    drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[121].toCharArray(), 2);
                } else if (hasState(6) && 0 != getSelection(6)) {
                    if (getSelection(6) == 1) {
                        if (state == 9) {
                            drawer.drawTextLeftString((LookupTables.screenWidth - 2), 2, resources.texts[117], 2);
                        } else {
                            drawer.drawTextLeftString((LookupTables.screenWidth - 2), 2, resources.texts[118], 2);
                        }
                    } else if (state == 9) {
                        drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[119].toCharArray(), 2);
                    } else {
                        drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[120].toCharArray(), 2);
                    }
                } else {
                    drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[117].toCharArray(), 2);
                }
                // Scrolls toward the new entry by 4 per frame; forward moves go negative. Past 50
                // in either direction the offset snaps to 0 and lastSelection catches up. A
                // forward move runs 0, -4, ..., -48, and -52 then resets it after 13 steps.
                if (selection[state] != lastSelection) {
                    if (selection[state] == (lastSelection + 1) % itemCounts[state]) {
                        if (scrollOffset - 4 < -50) {
                            scrollOffset = 0;
                            lastSelection = selection[state];
                        } else {
                            scrollOffset -= 4;
                        }
                    } else if (scrollOffset + 4 > 50) {
                        scrollOffset = 0;
                        lastSelection = selection[state];
                    } else {
                        scrollOffset += 4;
                    }
                } else if (scrollOffset != 0) {
                    scrollOffset -= (scrollOffset / Math.abs(scrollOffset)) * 4;
                }
                // Models whose seen flag is clear show the wheel in mode 0, with the model's
                // unlock price from row 1 of the price table.
                if (session.seenFlags[lastSelection]) {
                    drawer.drawWheel(lastSelection, scrollOffset, inSubmenu ? 0 : 1, 1);
                    // three stat bars for the focused model
                    GameCanvas.setDrawColor(16711680);
                    // Bar lengths scale digitOffsetA by power out of 100, and by accuracy and spin
                    // out of 3.
                    GameCanvas.fillRect(ScreenRenderer.barWidth[GameCanvas.screenSizeClass], ScreenRenderer.columnPositions[GameCanvas.screenSizeClass][0], (ScreenRenderer.digitOffsetA[GameCanvas.screenSizeClass] * resources.characters[lastSelection].power) / 100, ScreenRenderer.sideOffset[GameCanvas.screenSizeClass]);
                    GameCanvas.fillRect(ScreenRenderer.barWidth[GameCanvas.screenSizeClass], ScreenRenderer.columnPositions[GameCanvas.screenSizeClass][1], (ScreenRenderer.digitOffsetA[GameCanvas.screenSizeClass] * resources.characters[lastSelection].accuracy) / 3, ScreenRenderer.sideOffset[GameCanvas.screenSizeClass]);
                    GameCanvas.fillRect(ScreenRenderer.barWidth[GameCanvas.screenSizeClass], ScreenRenderer.columnPositions[GameCanvas.screenSizeClass][2], (ScreenRenderer.digitOffsetA[GameCanvas.screenSizeClass] * resources.characters[lastSelection].spin) / 3, ScreenRenderer.sideOffset[GameCanvas.screenSizeClass]);
                    int skinIndex = 0;
                    // Outside the skin row, the preview uses skin 0.
                    if (inSubmenu) {
                        skinIndex = state == 9 ? getSelection(10) : getSelection(14);
                    }
                    // While editing, animation set 2 plays. An owned skin shows set 6, and a skin
                    // without its cell flag shows its price from row 2 of the price table instead
                    // of the model.
                    if (editing) {
                        loadPlayerModel(lastSelection, 2, skinIndex);
                    } else if (session.cellFlags[lastSelection][skinIndex]) {
                        loadPlayerModel(lastSelection, 6, skinIndex);
                    } else {
                        drawer.drawTextLeft(ScreenRenderer.panelSizes[GameCanvas.screenSizeClass][0], ScreenRenderer.panelSizes[GameCanvas.screenSizeClass][1], resources.texts[151].toCharArray(), 1);
                        String str4 = new StringBuffer().append(resources.texts[329]).append(" ").append(formatNumber(LookupTables.unlockPrices[2][lastSelection])).append(" ").append(resources.texts[332]).toString();
                        drawer.drawWrappedText(LookupTables.screenWidth, LookupTables.screenHeight - 50, str4, 1);
                    }
                } else {
                    drawer.drawWheel(lastSelection, scrollOffset, inSubmenu ? 0 : 1, 0);
                    String str5 = new StringBuffer().append(resources.texts[329]).append(" ").append(formatNumber(LookupTables.unlockPrices[1][lastSelection])).append(" ").append(resources.texts[331]).toString();
                    drawer.drawWrappedText(LookupTables.screenWidth, LookupTables.screenHeight - 50, str5, 1);
                }
                break;
            }
            case 11:
            case 15: {
                drawer.drawBackdrop(2);
                // Moves one unit per frame in the direction of the change. Once it passes 10
                // either way it resets and lastSelection catches up, so each change takes 11
                // frames.
                if (lastSelection != selection[state]) {
                    if (lastSelection == (selection[state] + 1) % itemCounts[state]) {
                        scrollOffset--;
                    } else {
                        scrollOffset++;
                    }
                    if (Math.abs(scrollOffset) > 10) {
                        scrollOffset = 0;
                        lastSelection = selection[state];
                    }
                }
                drawDefaults();
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                String str6 = formatNumber(session.scoreBoard.balance);
                drawer.drawTextLeft((LookupTables.screenWidth / 2), (LookupTables.screenHeight - ScreenRenderer.footerSpacing[GameCanvas.screenSizeClass]), str6.toCharArray(), 1);
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[122].toCharArray(), 2);
                // Unlocked entries show their description, a value derived from their weight, and
                // their name; locked ones show their price from row 0 of the price table. A weight
                // of 3 shows 3 * 2 + 8 = 14.
                if (session.unlockedFlags[lastSelection]) {
                    drawer.drawWrappedText(LookupTables.screenWidth, detailYs[GameCanvas.screenSizeClass], optionNames[lastSelection], 1);
                } else {
                    String str7 = new StringBuffer().append(resources.texts[329]).append(" ").append(formatNumber(LookupTables.unlockPrices[0][lastSelection])).append(" ").append(resources.texts[330]).toString();
                    drawer.drawWrappedText(LookupTables.screenWidth, detailYs[GameCanvas.screenSizeClass], str7, 1);
                }
                if (session.unlockedFlags[lastSelection]) {
                    String str8 = new StringBuffer().append(resources.ballWeights[lastSelection] * 2 + 8).append("  ").append(resources.texts[266]).toString();
                    drawer.drawTextLeft((LookupTables.screenWidth / 2), 30, str8.toCharArray(), 1);
                    drawer.drawTextLeft((LookupTables.screenWidth / 2), 15, labels[state][lastSelection].toCharArray(), 1);
                }
                break;
            }
            case 12:
            case 16: {
                // items placed on a rotating ring
                BoardScene.current().zoom = 126;
                drawer.drawBackdrop(2);
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[123].toCharArray(), 2);
                Point4 camPos = new Point4(0, 0, 40);
                Point4 cam2World = new Point4(0, 100, -30);
                new Point4(0, 0, 16384);
                Matrix3x4 model = new Matrix3x4();
                camPos.set(0, 0, 0);
                // Each change turns the ring by 40 per frame until it passes one slot's share of
                // 2048. With 8 items the limit is 256, which is passed at the 7th frame (280).
                if (lastSelection != selection[state]) {
                    if (lastSelection == (selection[state] + 1) % itemCounts[state]) {
                        scrollOffset -= 40;
                    } else {
                        scrollOffset += 40;
                    }
                    if (Math.abs(scrollOffset) > (2048 / itemCounts[state])) {
                        scrollOffset = 0;
                        lastSelection = selection[state];
                    }
                }
                // The focused item keeps turning by 15 per frame. Its two neighbours are reset to
                // 512, so they start level when they come into focus.
                angles[lastSelection] = angles[lastSelection] + 15;
                int nextSlot = (lastSelection + 1) % itemCounts[state];
                angles[(lastSelection + itemCounts[state] - 1) % itemCounts[state]] = 512;
                angles[nextSlot] = 512;
                // The chip pair is drawn only when the ring is at rest.
                if (scrollOffset == 0) {
                    drawer.drawChipPair((LookupTables.screenWidth / 2), 95);
                }
                // walks from the middle back to 0, then from the middle forward
                int slot = itemCounts[state] / 2 - 1;
                while (slot < itemCounts[state]) {
                    camPos.set(0, 200, 0);
                    cam2World.set(0, 40, 0);
                    // Slot positions are spaced 2048 / count apart and shifted back by the current
                    // scroll offset.
                    model.setRotation((2048 * slot) / itemCounts[state] - scrollOffset);
                    Point4 rotated = model.transform(cam2World);
                    // The depth is taken as the rotated height divided by 10.
                    rotated.z = rotated.y / 10;
                    camPos.add(rotated);
                    cam2World.set(0, 0, angles[(slot + lastSelection) % itemCounts[state]]);
                    // For 8 items the slots are visited in the order 3, 2, 1, 0, 4, 5, 6, 7; the
                    // loop ends when slot reaches the count.
                    if (slot == 0) {
                        slot = itemCounts[state] / 2;
                        continue;
                    }
                    if (slot < itemCounts[state] / 2) {
                        slot--;
                        continue;
                    }
                    slot++;
                }
                break;
            }
            case 17: {
                drawer.drawBackdrop(2);
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[126].toCharArray(), 2);
                // Same scheme as the model wheel, with steps of 5 and a limit of 96: -95 is
                // reached after 19 steps, and the 20th (-100) resets.
                if (selection[state] != lastSelection) {
                    if (selection[state] == (lastSelection + 1) % itemCounts[state]) {
                        if (scrollOffset - 5 < -96) {
                            scrollOffset = 0;
                            lastSelection = selection[state];
                        } else {
                            scrollOffset -= 5;
                        }
                    } else if (scrollOffset + 5 > 96) {
                        scrollOffset = 0;
                        lastSelection = selection[state];
                    } else {
                        scrollOffset += 5;
                    }
                } else if (scrollOffset != 0) {
                    scrollOffset -= (scrollOffset / Math.abs(scrollOffset)) * 5;
                }
                drawer.drawSlotFrame(lastSelection, 30, scrollOffset);
                // The name is shown only when the flag for the path taken is set: reward flags
                // with submenu 7 in the stack, bonus flags with state 11 in the stack.
                if ((hasState(7) && session.rewardFlags[selection[state]]) || (hasState(11) && session.bonusFlags[selection[state]])) {
                    drawer.drawTextLeftString((LookupTables.screenWidth / 2), 120, labels[state][lastSelection], 1);
                }
                break;
            }
            case 18:
                drawer.drawBackdrop(1);
                drawer.drawPromptA(3);
                // State 18 draws only a fixed status line and the first prompt.
                drawer.drawTextLeftString((LookupTables.screenWidth / 2), LookupTables.screenHeight / 2, "Init Connection...", 1);
                break;
            case 23: {
                display.markUnpaused();
                // Pause menu layout. With submenu 7 in the stack there are four entries, the last
                // taking the text held in slot 5. Otherwise entry 3 is restored to text 113
                // because the first branch may have overwritten it, and the text 112 entry is kept
                // only with submenu 5 active and no save slot.
                if (hasState(7)) {
                    itemCounts[state] = 4;
                    labels[state][3] = labels[state][5];
                } else {
                    labels[state][3] = resources.texts[113];
                    if (!hasState(5) || GameCanvas.session.saveSlot > 0) {
                        itemCounts[state] = 5;
                        labels[state][4] = labels[state][5];
                    } else {
                        itemCounts[state] = 6;
                        labels[state][4] = resources.texts[112];
                    }
                }
                int menuRow3 = 0;
                drawer.drawBackdrop(1);
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                // The panel frame is drawn around itemCounts rows starting at y 36, with the
                // cursor highlighted and animated by titleTick.
                drawer.drawPanelFrame(36, itemCounts[state], selection[state], titleTick);
                titleTick = titleTick + 1;
                int baseY3 = 36 + ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass];
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[108].toCharArray(), 2);
                for (int i = 0; i < itemCounts[state]; i++) {
                    if (i == selection[state]) {
                        menuRow3 = baseY3 + (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2);
                        drawer.drawTextPlain((LookupTables.screenWidth / 2), menuRow3, labels[state][i].toCharArray(), 1, 0);
                        baseY3 = menuRow3 + (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2);
                    } else {
                        drawer.drawTextPlain((LookupTables.screenWidth / 2), baseY3, labels[state][i].toCharArray(), 1, 1);
                    }
                    baseY3 += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                break;
            }
            case 26: {
                // options: label column on the left, current value on the right
                drawer.drawBackdrop(1);
                drawer.drawPromptA(3);
                drawer.drawPromptB(3);
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[90].toCharArray(), 2);
                // Same panel as the pause menu, animated by optionTick.
                drawer.drawPanelFrame(36, itemCounts[state], selection[state], optionTick++);
                int rowY = 36 + ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass];
                for (int i = 0; i < itemCounts[state]; i++) {
                    if (i != selection[state]) {
                        // Row 3 is drawn with alignment argument 1 instead of 2, since it has no
                        // value column beside it.
                        drawer.drawTextPlainString(LookupTables.screenWidth / 2 - 5, rowY, labels[state][i], i == 3 ? 1 : 2, 1);
                    } else {
                        int selectedY = rowY + ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2;
                        drawer.drawTextPlainString(LookupTables.screenWidth / 2 - 5, selectedY, labels[state][i], i == 3 ? 1 : 2, 0);
                        rowY = selectedY + ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2;
                    }
                    rowY += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                // The value rows start at the same y as the label rows. The selected one moves
                // down half a row and the ones after it a full row, matching the label loop. Only
                // rows 0 to 2 have values, so the shift stops at 2. For selection 1, valueYs[1]
                // gains h/2 and valueYs[2] gains h.
                int[] valueYs = {36 + ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass],
                        36 + ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass] + ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass],
                        36 + ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass] + ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] * 2,
                        36 + ScreenRenderer.coinOffsetC[GameCanvas.screenSizeClass] + ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] * 3};
                int row = selection[state];
                valueYs[row] += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2;
                while (++row < 3) {
                    valueYs[row] += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                // Platform type 3 shows only on/off texts. Other platforms show four volume levels
                // by range: 0, up to 33, up to 66 and up to 100.
                if (GameCanvas.platformType == 3) {
                    if (GameCanvas.musicVolume == 0) {
                        drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[0], resources.texts[130], 0, 0);
                    } else {
                        drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[0], resources.texts[129], 0, 0);
                    }
                } else if (GameCanvas.musicVolume == 0) {
                    drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[0], resources.texts[92], 0, 0);
                } else if (GameCanvas.musicVolume <= 33) {
                    drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[0], resources.texts[93], 0, 1);
                } else if (GameCanvas.musicVolume <= 66) {
                    drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[0], resources.texts[94], 0, 1);
                } else if (GameCanvas.musicVolume <= 100) {
                    drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[0], resources.texts[95], 0, 1);
                }
                if (display.vibrateEnabled) {
                    drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[1], resources.texts[129], 0, 0);
                } else {
                    drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[1], resources.texts[130], 0, 1);
                }
                if (GameSession.soundEnabled) {
                    drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[2], resources.texts[129], 0, 0);
                    break;
                }
                drawer.drawTextPlainString(LookupTables.screenWidth / 2 + 5, valueYs[2], resources.texts[130], 0, 1);
                break;
            }
            case 27: {
                // help pages: the old page slides out, then the new one slides in
                drawer.drawBackdrop(2);
                drawer.drawPromptA(3);
                drawer.drawTextLeft((LookupTables.screenWidth - 2), 2, resources.texts[115].toCharArray(), 2);
                int line = 0;
                int lineY = 13;
                // The title line of the new page is drawn at once, without sliding.
                drawer.drawTextStyled(LookupTables.screenWidth / 2, 13, helpTable[selection[state]][0].toCharArray(), 1, 1, 1);
                lineY += 15;
                line++;
                // Slide offsets per frame; 200 moves a line out of view.
                int[] slideSteps = {0, 1, 3, 9, 27, 81, 200};
                // setState(27) starts at 999, so no slide runs; handleSelection resets it to 0
                // when the page changes.
                scrollOffset++;
                int direction;
                // When the old page is the one after the new page (a move back), the lines slide
                // the other way.
                if (lastSelection == (selection[state] + 1) % itemCounts[state]) {
                    direction = -1;
                } else {
                    direction = 1;
                }
                // Old page line n starts leaving at frame n. Its offset slideSteps[scrollOffset -
                // n] grows 1, 3, 9, 27, 81, then reaches 200 at 6 frames, after which the line is
                // no longer drawn.
                while (helpTable[lastSelection][line] != null) {
                    if (scrollOffset - line <= 6) {
                        drawer.drawTextPlainString(LookupTables.screenWidth / 2 + direction * (scrollOffset - line > 0 ? slideSteps[scrollOffset - line] : 0), lineY, helpTable[lastSelection][line], 1, 0);
                    }
                    line++;
                    lineY += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                int newLine = 1;
                int newLineY = 28;
                // New page line n appears 7 frames after it started leaving. The index 13 -
                // (scrollOffset - n) walks slideSteps from 200 down to 0, and from 14 frames on
                // the line rests in the middle.
                while (helpTable[selection[state]][newLine] != null) {
                    if (scrollOffset - newLine >= 7) {
                        drawer.drawTextPlainString(LookupTables.screenWidth / 2 - direction * (scrollOffset - newLine >= 14 ? 0 : slideSteps[13 - scrollOffset + newLine]), newLineY, helpTable[selection[state]][newLine], 1, 0);
                    }
                    newLine++;
                    newLineY += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                }
                break;
            }
            case 28: {
                // scrolling credits; the 58 lines are followed by a blank gap
                drawer.drawBackdrop(1);
                selection[state]++;
                int line = selection[state] / ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] % 68;
                int lineY = -selection[state] % ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                while (lineY < LookupTables.screenHeight) {
                    if (line < 58) {
                        drawer.drawTextLeftString(LookupTables.screenWidth / 2, lineY, helpLines[line], 1);
                    }
                    lineY += ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
                    line++;
                    line %= 68;
                }
                // Black bands over the top and bottom 20 pixels cover lines that scroll under the
                // title and the prompt.
                drawer.graphics.fillRectColor(0, 0, LookupTables.screenWidth, 20, 0);
                drawer.graphics.fillRectColor(0, LookupTables.screenHeight - 20, LookupTables.screenWidth, 20, 0);
                drawer.drawTextLeftString(LookupTables.screenWidth - 2, 2, resources.texts[116], 2);
                drawer.drawPromptA(3);
                break;
            }
            case 29:
                // State 29 is drawn entirely by the session's HUD.
                session.drawHud();
                break;
            case 30:
                // language picker
                if (resources.texts != null) {
                    display.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
                    for (int i = 0; i < 6; i++) {
                        drawer.drawTextStyled((LookupTables.screenWidth / 2), LookupTables.viewHeight - 45 + (i * 15), resources.texts[0 + i].toCharArray(), 1, selection[state] == i ? 0 : 1, 0);
                    }
                    drawer.drawTextAt(1, resources.texts[274]);
                    drawer.drawTextAt(0, resources.texts[273]);
                    break;
                }
                break;
            case 32:
                MenuScreen2.paint();
                break;
            default:
                break;
        }
        if (showHelp) {
            // The dialog panel is a dark band centred on viewHeight, with a 15 pixel black strip
            // along the bottom for the prompts.
            GameCanvas.fillBlackRect(0, LookupTables.viewHeight - 25, LookupTables.screenWidth, 50);
            GameCanvas.setDrawColor(0);
            GameCanvas.fillRect(0, LookupTables.screenHeight - 15, LookupTables.screenWidth, 15);
            drawer.drawPromptA(3);
            drawer.drawPromptB(3);
            String line1 = new String();
            String line2 = new String();
            // helpMode picks one or two question lines; modes 2, 3 and 4 set only the first line.
            switch (helpMode) {
                case 0:
                    line1 = resources.texts[99];
                    line2 = resources.texts[100];
                    break;
                case 1:
                    line1 = resources.texts[103];
                    line2 = resources.texts[104];
                    break;
                case 2:
                    line1 = resources.texts[101];
                    break;
                case 3:
                    line1 = resources.texts[105];
                    break;
                case 4:
                    line1 = resources.texts[102];
                    break;
                default:
                    break;
            }
            drawer.drawTextLeftString((LookupTables.screenWidth / 2), LookupTables.viewHeight - (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2) - 12, line1, 1);
            if (line2 != null && line2 != "") {
                drawer.drawTextLeftString((LookupTables.screenWidth / 2), LookupTables.viewHeight - (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2), line2, 1);
            }
            // The two buttons are spaced half a screen apart, starting at a fifth of the width;
            // selection[24] highlights one of them.
            for (int i = 0; i < itemCounts[24]; i++) {
                drawer.drawTextPlainString((LookupTables.screenWidth / 5) + ((LookupTables.screenWidth / 2) * i), LookupTables.viewHeight + (ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass] / 2), labels[24][i], 0, i == selection[24] ? 0 : 1);
            }
            // 16777216 is 1 << 24; this restores the dialog bit that was cleared at the start.
            stateMask |= 16777216;
        }
    }

    // Advances menu state and applies input for the active screen.
    public final void update() {
        // target state of each main menu entry
        int[] entrySel = {3, 5, 6, 7, 32, 26, 27, 28, 24};
        // target state of each pause menu entry
        int[] entrySel2 = {25, 26, 27, hasState(7) ? 24 : 29, 24, 24};
        // Without the more-games entry, targets 26, 27, 28 and 24 move up one index so they line
        // up with the shorter label list; the final element stays 24.
        if (!LookupTables.moreGamesEnabled) {
            for (int i = 4; i < 8; i++) {
                entrySel[i] = entrySel[i + 1];
            }
        }
        // state is read once, so a branch that pushes or pops a state keeps using the old value
        // for the rest of this frame.
        int state = getState();
        if (session == null) {
            session = GameCanvas.session;
        }
        switch (state) {
            // State 0 is the root left by releaseRenderer; the menu only clears wonFlag there.
            case 0:
                session.wonFlag = false;
                return;
            case 1:
                switch (selection[state]) {
                    case 0:
                        // The first pass of step 0 loads texts and menu images and restarts the 4
                        // second timer, so loading time is not counted toward the delay.
                        if (resources.texts == null) {
                            resources.loadResources();
                            drawer.loadMenuImages(display);
                            stateTime = GameCanvas.nowMillis();
                        }
                        if (GameCanvas.nowMillis() - stateTime > 4000) {
                            // Only when language holds -6 does the language picker step run.
                            // Otherwise the chosen language is applied and step 1 is skipped.
                            if (GameCanvas.language == -6) {
                                selection[state] = selection[state] + 1;
                                break;
                            } else {
                                selection[state] = selection[state] + 2;
                                GameCanvas.session.renderer.setLanguage(GameCanvas.language);
                                break;
                            }
                        }
                        break;
                    case 1:
                        if (input.isKeyHeld(65)) {
                            GameCanvas.language = GameCanvas.language - 1;
                        }
                        if (input.isKeyHeld(4098)) {
                            GameCanvas.language = GameCanvas.language + 1;
                        }
                        // Keeps the language in 0..5. From -6 the first pass gives 0, and 6 wraps
                        // to 0.
                        GameCanvas.language = (GameCanvas.language + 6) % 6;
                        if (input.isKeyHeld(131072) || input.isKeyHeld(262656)) {
                            session.saveRecordStore(1);
                            GameCanvas.session.renderer.setLanguage(GameCanvas.language);
                            selection[state] = selection[state] + 1;
                            break;
                        }
                        break;
                    case 2:
                        if (session.menuOpened) {
                            selection[state] = selection[state] + 1;
                            break;
                        }
                        break;
                    case 3:
                        // sound prompt
                        if (!input.isKeyHeld(131072) && !input.isKeyHeld(262656)) {
                            if (input.isKeyHeld(65536)) {
                                GameCanvas.setMusicVolume(0);
                                if (GameCanvas.session.saveSlot <= 0) {
                                    selection[state]++;
                                    session.saveRecordStore(1);
                                }
                            }
                        } else {
                            if (GameCanvas.musicVolume == 0) {
                                if (GameCanvas.platformType == 3) {
                                    GameCanvas.setMusicVolume(100);
                                } else {
                                    GameCanvas.setMusicVolume(66);
                                }
                            } else {
                                GameCanvas.setMusicVolume(GameCanvas.musicVolume);
                            }
                            if (GameCanvas.session.saveSlot <= 0) {
                                selection[state]++;
                                session.saveRecordStore(1);
                            }
                            resetMessage();
                        }
                        // Key 524288 drops every state but the root, here and in the later title
                        // steps.
                        if (input.isKeyHeld(524288)) {
                            releaseRenderer();
                            break;
                        }
                        break;
                    case 4:
                        // Moves on after a confirm key, or once the tutorial stage reaches 3; both
                        // paths clear caches and start music resource 33.
                        if (input.isKeyHeld(131072) || input.isKeyHeld(262656)) {
                            session.clearCaches();
                            display.playMusic(GameCanvas.toResourceIndex(33), 1);
                            selection[state]++;
                        } else if (session.tutorialStage == 3) {
                            session.clearCaches();
                            display.playMusic(GameCanvas.toResourceIndex(33), 1);
                            selection[state]++;
                        }
                        if (input.isKeyHeld(524288)) {
                            releaseRenderer();
                            break;
                        }
                        break;
                    case 5:
                        if (input.hasHeldKeys()) {
                            // Any held key other than the two masks pushes the main menu on top of
                            // the title state.
                            if (!input.isKeyHeld(1048576) && !input.isKeyHeld(524288)) {
                                setState(2, 0);
                                resetMessage();
                            }
                        }
                        if (input.isKeyHeld(524288)) {
                            releaseRenderer();
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                // matchCodeInput runs every frame. Once the full code is entered, key 8192 sets
                // wonFlag and key 2048 resets the session and tutorial flags; each action restarts
                // code entry.
                if (matchCodeInput() == 9) {
                    if (input.isKeyHeld(8192)) {
                        session.wonFlag = true;
                        resetCodeIndex();
                    }
                    if (input.isKeyHeld(2048)) {
                        session.resetFlags();
                        session.screen.tutorialFlags = 0;
                        resetCodeIndex();
                    }
                }
                // No navigation until the entries have slid in.
                if (revealProgress < 24) {
                    return;
                }
                wrapSelection(state);
                // Moving the cursor restarts the line animation that cursorTick drives.
                if (input.isKeyHeld(65) || input.isKeyHeld(4098)) {
                    cursorTick = 0;
                }
                // Key 1032 opens submenu targets (4 to 7) directly, without the confirm key.
                if (input.isKeyHeld(1032)) {
                    if (entrySel[selection[state]] == 5 || entrySel[selection[state]] == 6 || entrySel[selection[state]] == 7 || entrySel[selection[state]] == 4) {
                        setState(entrySel[selection[state]], 0);
                    }
                }
                if (input.isKeyHeld(393728)) {
                    switch (entrySel[selection[state]]) {
                        case 3:
                            // quick game: random model, skin and keys
                            selection[3] = 1;
                            setState(3, 0);
                            setState(9, 1);
                            resetSelection();
                            selection[13] = TrigMath.randomBelow(itemCounts[13] - 1);
                            selection[14] = TrigMath.randomBelow(itemCounts[14] - 1);
                            selection[11] = TrigMath.randomBelow(itemCounts[11] - 1);
                            while (!session.unlockedFlags[selection[11]]) {
                                selection[11] = TrigMath.randomBelow(itemCounts[11] - 1);
                            }
                            selection[15] = resources.characters[selection[13]].defaultBall;
                            selection[12] = TrigMath.randomBelow(itemCounts[12] - 1);
                            selection[16] = TrigMath.randomBelow(itemCounts[16] - 1);
                            selection[17] = TrigMath.randomBelow(itemCounts[17] - 1);
                            collectGarbage();
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 32:
                            // Submenus and the more-games screen keep their previous cursor (mode
                            // 0).
                            setState(entrySel[selection[state]], 0);
                            break;
                        default:
                            // Options, help, credits and the dialog reset their cursor; helpMode 0
                            // selects the dialog question used from the main menu.
                            setState(entrySel[selection[state]], 1);
                            helpMode = 0;
                            collectGarbage();
                            break;
                    }
                }
                if (input.isKeyHeld(524288)) {
                    releaseRenderer();
                }
                return;
            case 3:
                // State 3 only marks a quick game below picker 9; if it ever becomes the top
                // state, it pops itself on the next frame.
                wrapDecoyMarker(getState(), 0);
                return;
            case 4:
            case 5:
            case 6:
            case 7:
                if (session.restartFlag && GameCanvas.session.saveSlot <= 0) {
                    itemCounts[5] = 2;
                } else {
                    itemCounts[5] = 1;
                }
                // The modulo keeps the cursor valid when the entry count of submenu 5 shrinks from
                // 2 to 1.
                selection[state] = selection[state] % itemCounts[state];
                wrapSelection(state);
                // Masks 589824 and 260 pop the submenu. revealProgress is saved because the pop
                // re-enters the main menu through setState(2), which would zero it and replay the
                // slide-in.
                if (input.isKeyHeld(589824) || input.isKeyHeld(260)) {
                    int savedProgress = revealProgress;
                    wrapDecoyMarker(getState(), 0);
                    revealProgress = savedProgress;
                }
                if (input.isKeyHeld(393728)) {
                    switch (state) {
                        case 5:
                            if (selection[state] == 0) {
                                // Without restartFlag, or with a save slot, a new setup starts in
                                // picker 9; otherwise the dialog asks first with question 3.
                                if (!session.restartFlag || GameCanvas.session.saveSlot > 0) {
                                    setState(9, 1);
                                    resetSelection();
                                } else {
                                    setState(24, 0);
                                    helpMode = 3;
                                    return;
                                }
                            } else {
                                // State 25 has a higher bit than 9, so 25 becomes the active
                                // screen with 9 set beneath it.
                                setState(25, 0);
                                setState(9, 1);
                                resetSelection();
                            }
                            break;
                        case 6:
                            setState(9, 1);
                            resetSelection();
                            break;
                        case 7:
                            // Entry 0 opens the puzzle grid; the other entry goes straight to the
                            // list of state 17 with its cursor reset.
                            if (selection[state] != 0) {
                                setState(17, 1);
                                break;
                            } else {
                                setState(8, 0);
                                break;
                            }
                        default:
                            break;
                    }
                    collectGarbage();
                }
                return;
            case 8:
                TrigMath.randomBelow(itemCounts[9] - 1);
                if (input.isKeyHeld(260)) {
                    // Keys 260 and 1032 move within the row and wrap; keys 65 and 4098 change row.
                    // A move to a shorter row clamps the cursor, so cell 7 of the 8-cell row
                    // becomes cell 6 of the 7-cell row above.
                    subCursor = (subCursor + tabSizes[tabIndex] - 1) % tabSizes[tabIndex];
                }
                if (input.isKeyHeld(1032)) {
                    subCursor = (subCursor + 1) % tabSizes[tabIndex];
                }
                if (input.isKeyHeld(65)) {
                    tabIndex = (tabIndex + 4) % 5;
                }
                if (input.isKeyHeld(4098)) {
                    tabIndex = (tabIndex + 1) % 5;
                }
                if (subCursor >= tabSizes[tabIndex]) {
                    subCursor = tabSizes[tabIndex] - 1;
                }
                // Converts row and column to the flat puzzle index: row 3, cell 2 gives (10 * 3) /
                // 2 + 2 = 17.
                selection[state] = ((tabIndex + 7) * tabIndex) / 2 + subCursor;
                // Only cleared puzzles can be started.
                if (input.isKeyHeld(393728) && session.clearedLevels[selection[state]]) {
                    setState(9, 1);
                    collectGarbage();
                    resetSelection();
                }
                if (input.isKeyHeld(589824)) {
                    collectGarbage();
                    wrapDecoyMarker(getState(), 0);
                }
                return;
            case 9:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
                TrigMath.randomBelow(itemCounts[9] - 1);
                // While editing, navigation is ignored; the back mask cancels the confirm.
                if (editing) {
                    if (input.isKeyHeld(589824)) {
                        editing = false;
                        return;
                    }
                    // Model pickers wait until animFrame passes the length of animation set 2.
                    // With frames 10 to 19 the length is 9, so starting from 2 it takes 8 preview
                    // draws. Screens 11, 12, 15 and 16 finish on the next frame.
                    if (animFrame > (resources.characters[selection[state]].lastFrames[2] - resources.characters[selection[state]].firstFrames[2]) || state == 11 || state == 15 || state == 12 || state == 16) {
                        collectGarbage();
                        editing = false;
                        switch (state) {
                            case 9:
                                // In a quick game, if picker 13 holds the same model and skin as
                                // picker 9, its skin is stepped by one so the two differ; state 25
                                // follows.
                                if (hasState(3)) {
                                    if (selection[9] == selection[13] && selection[10] == selection[14]) {
                                        selection[14] = (selection[14] + 1) % itemCounts[14];
                                    }
                                    setState(25, 0);
                                    return;
                                }
                                setState(11, 0);
                                return;
                            case 11:
                            case 12:
                                // After screen 11 or 12: a non-zero mode in submenu 6 continues to
                                // picker 13 with its skin row closed, submenu 5 goes to 25, and
                                // any other path goes to the list of state 17.
                                if (hasState(6) && 0 != getSelection(6)) {
                                    setState(13, 0);
                                    inSubmenu = false;
                                } else if (hasState(5)) {
                                    setState(25, 0);
                                } else {
                                    setState(17, 1);
                                }
                                for (int i = 0; i < itemCounts[state]; i++) {
                                }
                                break;
                            // The second set of choices runs 13, then 15, then 17.
                            case 13:
                                setState(15, 0);
                                return;
                            case 15:
                                setState(17, 1);
                                return;
                            case 16:
                                setState(17, 1);
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // A cursor move records the old entry in lastSelection and zeroes scrollOffset, so
                // the draw code animates from it.
                if (input.isKeyHeld(260)) {
                    lastSelection = selection[state];
                    scrollOffset = 0;
                    // In the skin row the skin cursor moves instead. lastSelection then equals the
                    // model cursor, so no wheel scroll starts.
                    if (inSubmenu && (state == 9 || state == 13)) {
                        if (state == 9) {
                            selection[10] = selection[10] - 1;
                            if (selection[10] < 0) {
                                selection[10] = selection[10] + itemCounts[10];
                            }
                        } else {
                            selection[14] = selection[14] - 1;
                            if (selection[14] < 0) {
                                selection[14] = selection[14] + itemCounts[14];
                            }
                        }
                    } else {
                        selection[state] = selection[state] - 1;
                        if (selection[state] < 0) {
                            selection[state] = selection[state] + itemCounts[state];
                        }
                    }
                }
                if (input.isKeyHeld(1032)) {
                    lastSelection = selection[state];
                    scrollOffset = 0;
                    if (inSubmenu && (state == 9 || state == 13)) {
                        if (state == 9) {
                            selection[10] = selection[10] + 1;
                            if (selection[10] >= itemCounts[10]) {
                                selection[10] = selection[10] - itemCounts[10];
                            }
                        } else {
                            selection[14] = selection[14] + 1;
                            if (selection[14] >= itemCounts[14]) {
                                selection[14] = selection[14] - itemCounts[14];
                            }
                        }
                    } else {
                        selection[state] = selection[state] + 1;
                        if (selection[state] >= itemCounts[state]) {
                            selection[state] = selection[state] - itemCounts[state];
                        }
                    }
                }
                if (input.isKeyHeld(393728)) {
                    // A confirm on a model with its seen flag opens the skin row at skin 0. A
                    // second confirm on a skin with its cell flag starts the confirm animation
                    // from frame 2.
                    if ((state == 9 || state == 13) && session.seenFlags[selection[state]]) {
                        if (inSubmenu) {
                            if (state == 9 && session.cellFlags[getSelection(state)][getSelection(10)] || state == 13 && session.cellFlags[getSelection(state)][getSelection(14)]) {
                                editing = true;
                                animFrame = 2;
                            }
                        } else {
                            if (state == 9) {
                                selection[10] = 0;
                            } else {
                                selection[14] = 0;
                            }
                            inSubmenu = true;
                        }
                    }
                    // Choices on screens 11, 15, 12 and 16 need their unlock or badge flag.
                    if ((state == 11 || state == 15) && session.unlockedFlags[selection[state]]) {
                        editing = true;
                        lastSelection = selection[state];
                        scrollOffset = 0;
                    }
                    if ((state == 12 || state == 16) && session.badgeFlags[selection[state]]) {
                        editing = true;
                        scrollOffset = 0;
                    }
                }
                // Back first closes the skin row; otherwise the picker is popped. Leaving picker
                // 13 sets inSubmenu, so the skin row is open when a model picker shows again.
                if (input.isKeyHeld(589824)) {
                    if ((state == 9 || state == 13) && inSubmenu) {
                        inSubmenu = false;
                        return;
                    }
                    if (state == 13) {
                        inSubmenu = true;
                    }
                    wrapDecoyMarker(getState(), 0);
                    collectGarbage();
                    // lastSelection follows the new top state's cursor, so that screen appears
                    // without a scroll.
                    lastSelection = selection[getState()];
                    scrollOffset = 0;
                }
                return;
            case 17:
                handleSelection(state);
                // A confirm needs the entry's bonus flag. With submenu 4 in the stack, state 18
                // follows; otherwise 25 does.
                if (input.isKeyHeld(393728) && session.bonusFlags[selection[state]]) {
                    if (hasState(4)) {
                        setState(18, 0);
                    } else {
                        setState(25, 0);
                    }
                    collectGarbage();
                }
                if (input.isKeyHeld(589824)) {
                    wrapDecoyMarker(getState(), 0);
                    collectGarbage();
                }
                return;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return;
            case 23:
                // Same entry count rules as the pause menu drawing, so wrapping matches what is
                // shown.
                if (hasState(7)) {
                    itemCounts[state] = 4;
                } else if (hasState(5) && GameCanvas.session.saveSlot <= 0) {
                    itemCounts[state] = 6;
                } else {
                    itemCounts[state] = 5;
                }
                wrapSelection(state);
                if (input.isKeyHeld(65) || input.isKeyHeld(4098)) {
                    titleTick = 0;
                }
                if (input.isKeyHeld(393728)) {
                    // entrySel2 maps each pause entry to its state; the fourth entry opens the
                    // dialog under submenu 7 and state 29 otherwise. helpMode is set after
                    // setState because pushing 24 resets it to 0: entry 4, present with submenu 5
                    // and no save slot, asks question 2, and the others ask question 1.
                    setState(entrySel2[selection[state]], 1);
                    if (entrySel2[selection[state]] == 24) {
                        if (hasState(5) && GameCanvas.session.saveSlot <= 0 && selection[state] == 4) {
                            helpMode = 2;
                        } else {
                            helpMode = 1;
                        }
                    }
                }
                // Back pops the pause menu and then pushes state 25.
                if (input.isKeyHeld(589824)) {
                    wrapDecoyMarker(getState(), 0);
                    setState(25, 0);
                }
                if (input.isKeyHeld(524288)) {
                    releaseRenderer();
                }
                return;
            case 24:
                // confirm dialog; helpMode tells which question is asked
                handleSelection(state);
                switch (helpMode) {
                    case 0:
                        if (input.isKeyHeld(393728)) {
                            // A non-zero answer (the default set by setState(24)) only closes the
                            // dialog, while 0 drops back to the root state. revealProgress is kept
                            // because closing the dialog re-enters the main menu.
                            int savedProgress = revealProgress;
                            if (0 != selection[state]) {
                                wrapDecoyMarker(getState(), 0);
                            } else {
                                releaseRenderer();
                            }
                            revealProgress = savedProgress;
                        }
                        if (input.isKeyHeld(589824)) {
                            int savedProgress2 = revealProgress;
                            wrapDecoyMarker(getState(), 0);
                            revealProgress = savedProgress2;
                            return;
                        }
                        break;
                    case 1:
                        if (input.isKeyHeld(393728)) {
                            // Answer 0 to question 1 drops to the root, except with submenu 5 and
                            // no save slot, where question 4 is asked first.
                            if (0 != selection[state]) {
                                wrapDecoyMarker(getState(), 0);
                            } else if (!hasState(5) || GameCanvas.session.saveSlot > 0) {
                                releaseRenderer();
                            } else {
                                helpMode = 4;
                            }
                        }
                        if (input.isKeyHeld(589824)) {
                            wrapDecoyMarker(getState(), 0);
                            return;
                        }
                        break;
                    case 2:
                        if (input.isKeyHeld(393728)) {
                            // Question 2 closes either way. Answer 0 also plays resource 41, syncs
                            // save state 0 and writes record 7.
                            wrapDecoyMarker(getState(), 0);
                            if (0 == selection[state]) {
                                display.playMusic(GameCanvas.toResourceIndex(41), 0);
                                GameCanvas.session.syncSaveState(0);
                                GameCanvas.session.saveRecordStore(7);
                            }
                        }
                        if (input.isKeyHeld(589824)) {
                            wrapDecoyMarker(getState(), 0);
                            return;
                        }
                        break;
                    case 3:
                        if (input.isKeyHeld(393728)) {
                            // Closing the dialog also pops submenu 5 (see wrapDecoyMarker), so it
                            // is pushed again. Answer 0 then resets the cursors, requests a save
                            // and opens picker 9 on top.
                            int savedProgress3 = revealProgress;
                            wrapDecoyMarker(getState(), 0);
                            revealProgress = savedProgress3;
                            setState(5, 0);
                            if (0 == selection[state]) {
                                resetSelection();
                                GameCanvas.session.requestSave();
                                setState(9, 1);
                                collectGarbage();
                            }
                        }
                        if (input.isKeyHeld(589824)) {
                            int savedProgress4 = revealProgress;
                            wrapDecoyMarker(getState(), 0);
                            revealProgress = savedProgress4;
                            setState(5, 0);
                            return;
                        }
                        break;
                    case 4:
                        if (input.isKeyHeld(393728)) {
                            // Question 4 always drops to the root; answer 0 also syncs save state
                            // 1 and writes record 7. Back returns to question 1 with cursor 0.
                            releaseRenderer();
                            if (0 == selection[state]) {
                                display.playMusic(GameCanvas.toResourceIndex(41), 0);
                                GameCanvas.session.syncSaveState(1);
                                GameCanvas.session.saveRecordStore(7);
                            }
                        }
                        if (input.isKeyHeld(589824)) {
                            helpMode = 1;
                            selection[state] = 0;
                            return;
                        }
                        break;
                    case 5:
                        // Question 5: answer 0 pushes state 22, while another answer or back
                        // pushes submenu 4.
                        if (input.isKeyHeld(393728)) {
                            int savedProgress5 = revealProgress;
                            wrapDecoyMarker(getState(), 0);
                            revealProgress = savedProgress5;
                            if (0 == selection[state]) {
                                setState(22, 0);
                            } else {
                                setState(4, 0);
                            }
                        }
                        if (input.isKeyHeld(589824)) {
                            int savedProgress6 = revealProgress;
                            wrapDecoyMarker(getState(), 0);
                            revealProgress = savedProgress6;
                            setState(4, 0);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 25:
                session.wonFlag = false;
                return;
            case 26:
                wrapSelection(state);
                if (input.isKeyHeld(65) || input.isKeyHeld(4098)) {
                    optionTick = 0;
                }
                if (input.isKeyHeld(393728)) {
                    switch (selection[state]) {
                        case 0:
                            // music volume steps through 0, 33, 66, 100 (or on/off)
                            if (GameCanvas.platformType != 3) {
                                if (GameCanvas.musicVolume != 100) {
                                    if (GameCanvas.musicVolume < 66) {
                                        GameCanvas.musicVolume += 33;
                                    } else {
                                        GameCanvas.musicVolume = 100;
                                    }
                                } else {
                                    GameCanvas.musicVolume = 0;
                                }
                            } else if (GameCanvas.musicVolume == 100) {
                                GameCanvas.musicVolume = 0;
                            } else {
                                GameCanvas.musicVolume = 100;
                            }
                            GameCanvas.setMusicVolume(GameCanvas.musicVolume);
                            break;
                        case 1:
                            // Turning vibration on also calls vibrate2(500) as feedback.
                            if (display.vibrateEnabled) {
                                display.setVibrateEnabled(0);
                            } else {
                                display.setVibrateEnabled(1);
                                display.vibrate2(500);
                            }
                            break;
                        case 2:
                            GameSession.soundEnabled = !GameSession.soundEnabled;
                            break;
                        case 3:
                            // Entry 3 exists only when options were opened with the main menu in
                            // the stack; see setState(26).
                            setState(30, 0);
                            break;
                        default:
                            break;
                    }
                    // Every confirm saves the settings to record 1, including the language entry.
                    session.saveRecordStore(1);
                }
                if (input.isKeyHeld(589824)) {
                    wrapDecoyMarker(getState(), 0);
                }
                return;
            case 27:
                TrigMath.randomBelow(itemCounts[9] - 1);
                handleSelection(state);
                if (input.isKeyHeld(589824)) {
                    wrapDecoyMarker(getState(), 0);
                }
                return;
            case 28:
                TrigMath.randomBelow(itemCounts[9] - 1);
                if (input.isKeyHeld(589824)) {
                    wrapDecoyMarker(getState(), 0);
                }
                return;
            case 29:
                if (input.isKeyHeld(589824)) {
                    wrapDecoyMarker(getState(), 0);
                    return;
                }
                break;
            case 30:
                if (input.isKeyHeld(65)) {
                    selection[state]--;
                }
                if (input.isKeyHeld(4098)) {
                    selection[state]++;
                }
                // Adding 6 before the modulo keeps a step back from 0 in range: -1 becomes 5.
                selection[state] = (selection[state] + 6) % 6;
                // Texts are reloaded, and initLabels rebuilds all label tables in the new language
                // before the screen is popped.
                if (input.isKeyHeld(131072) || input.isKeyHeld(262656)) {
                    GameCanvas.language = selection[state];
                    session.saveRecordStore(1);
                    resources.loadResources();
                    initLabels();
                    GameCanvas.session.renderer.setLanguage(GameCanvas.language);
                    wrapDecoyMarker(getState(), 0);
                }
                if (input.isKeyHeld(589824)) {
                    wrapDecoyMarker(getState(), 0);
                }
                return;
            case 31:
                return;
            case 32:
                // selection[32] holds the step: 0 starts MenuScreen2, 1 loads it, 2 runs it and 3
                // leaves.
                switch (selection[state]) {
                    case 0:
                        // Drops the 3D preview before MenuScreen2 starts; a failed start goes
                        // straight to step 3.
                        releaseRenderer2();
                        if (!MenuScreen2.initMenuState()) {
                            selection[state] = 3;
                            break;
                        } else {
                            selection[state] = 1;
                            break;
                        }
                    case 1:
                        try {
                            // Stays on step 1 until loading reports done; an exception skips to
                            // step 3.
                            if (MenuScreen2.loadNextStage()) {
                                selection[state] = 2;
                            }
                            break;
                        } catch (Exception e) {
                            selection[state] = 3;
                            break;
                        }
                    case 2:
                        // Runs until handleInput returns false, then releases MenuScreen2's
                        // resources.
                        if (!MenuScreen2.handleInput()) {
                            MenuScreen2.releaseResources();
                            selection[state] = 3;
                            break;
                        }
                        break;
                    case 3:
                        // resetSelection zeroes selection[32], so the next visit starts at step 0.
                        // The pop re-enters the screen beneath with its cursor at 0 and restarts
                        // music resource 33.
                        resetSelection();
                        wrapDecoyMarker(32, 1);
                        display.playMusic(GameCanvas.toResourceIndex(33), 1);
                        break;
                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }

    // Index of the highest set state bit.
    public final int getState() {
        // Shifts until the mask is empty, which finds the highest set bit. Bits 1, 2 and 5 (mask
        // 38) give 5, and a mask of 0 gives -1.
        int i = 0;
        while ((stateMask >> i) != 0) {
            i++;
        }
        return i - 1;
    }

    // True if the given menu state is active in the stack.
    public final boolean hasState(int state) {
        // A long shift, so states above 31, such as 32, can be tested.
        if ((stateMask & (1L << state)) != 0) {
            return true;
        }
        return false;
    }

    // Pushes the given state without resetting its cursor.
    public final void enterState(int state) {
        setState(state, 0);
    }

    // Pushes a state and runs its entry setup; a non-zero mode resets its cursor.
    private void setState(int state, int mode) {
        // Options get a fourth (language) entry only when the main menu is in the stack; entering
        // them also drops the 3D preview.
        if (state == 26) {
            itemCounts[state] = hasState(2) ? 4 : 3;
            releaseRenderer2();
        }
        // Setting a bit that is already set leaves the stack unchanged, so re-entering a state
        // only reruns its setup below.
        stateMask |= 1L << state;
        if (mode != 0) {
            selection[state] = 0;
        }
        // Credits start 58 rows in, inside the blank gap, so the text scrolls in from the bottom.
        if (state == 28) {
            selection[state] = 58 * ScreenRenderer.rowOffsetB[GameCanvas.screenSizeClass];
        }
        // lastSelection matches the cursor, so no scroll plays on entry.
        lastSelection = selection[state];
        if (state == 2) {
            display.playMusic(GameCanvas.toResourceIndex(33), 1);
            resetMessage();
            // Entering the main menu always restarts its music, its sound banner and its slide-in;
            // callers that pop back to it save and restore revealProgress.
            revealProgress = 0;
        }
        if (state == 23) {
            selection[state] = 0;
        }
        // The dialog opens on button 1 with question 0; callers that need another question set
        // helpMode afterwards.
        if (state == 24) {
            helpMode = 0;
            selection[state] = 1;
        }
        if (state == 20) {
            for (int i = 0; i < (timers.length) >> 2; i++) {
                timers[i] = -1;
            }
        }
        if (state == 31) {
            // For state 31, mode is stored as the cursor instead of acting as a reset flag.
            selection[state] = mode;
            stateTime = GameCanvas.nowMillis();
        }
        if (state == 25 && GameCanvas.platformType == 3) {
            drawer.images[2] = null;
        }
        if (state == 1) {
            stateTime = GameCanvas.nowMillis();
        }
        if (state == 27) {
            // 999 leaves the help slide finished, so the first page shows at rest.
            scrollOffset = 999;
            selection[state] = 0;
        }
        if (state == 12 || state == 16) {
            scrollOffset = 0;
        }
        if (state == 30) {
            scrollOffset = 999;
            // The language picker starts on the current language.
            selection[state] = GameCanvas.language;
        }
        if (state == 17) {
            scrollOffset = 0;
            selection[state] = 0;
            lastSelection = 0;
        }
        // Keys held now are cleared, so the press that changed the screen does not also act on the
        // new one.
        input.clearKeyState();
    }

    // Cursor position of the given state.
    public final int getSelection(int i) {
        return selection[i];
    }

    // Drops every state but the root one.
    public final void releaseRenderer() {
        // Only bit 0 stays set, so getState returns 0 and both update and draw treat the menu as
        // idle.
        stateMask = 1;
    }

    // Resets per-menu selection cursors to the first available entries.
    private void resetSelection() {
        selection[9] = 0;
        // Picker 9 moves to the first model with its seen flag; screens 11 and 15 move to the
        // first unlocked entry.
        while (!session.seenFlags[selection[9]]) {
            selection[9]++;
        }
        selection[13] = 0;
        selection[10] = 0;
        selection[14] = 0;
        selection[11] = 0;
        selection[15] = 0;
        while (!session.unlockedFlags[selection[11]]) {
            selection[11]++;
        }
        while (!session.unlockedFlags[selection[15]]) {
            selection[15]++;
        }
        selection[12] = 0;
        selection[16] = 0;
        selection[32] = 0;
        lastSelection = 0;
        scrollOffset = 0;
        inSubmenu = false;
    }

    private void collectGarbage() {
        // Asks the VM to reclaim memory between screens that load images or models.
        System.gc();
    }

    // Moves the cursor with the left/right keys, wrapping around.
    private void handleSelection(int state) {
        if (input.isKeyHeld(260)) {
            // lastSelection and scrollOffset are set before the move, so scrolling screens animate
            // from the old entry.
            lastSelection = selection[state];
            scrollOffset = 0;
            selection[state]--;
            if (selection[state] < 0) {
                selection[state] += itemCounts[state];
            }
        }
        if (input.isKeyHeld(1032)) {
            lastSelection = selection[state];
            scrollOffset = 0;
            selection[state]++;
            if (selection[state] >= itemCounts[state]) {
                selection[state] -= itemCounts[state];
            }
        }
    }

    // Moves the cursor with the up/down keys, wrapping around.
    private void wrapSelection(int i) {
        // With 3 entries, stepping back from 0 gives 2, and stepping forward from 2 gives 0.
        if (input.isKeyHeld(65)) {
            selection[i] = selection[i] - 1;
            if (selection[i] < 0) {
                selection[i] = selection[i] + itemCounts[i];
            }
        }
        if (input.isKeyHeld(4098)) {
            selection[i] = selection[i] + 1;
            if (selection[i] >= itemCounts[i]) {
                selection[i] = selection[i] - itemCounts[i];
            }
        }
    }

    // Loads and textures the preview model when it changes, then draws one animation frame.
    private void loadPlayerModel(int modelId, int frameIndex, int skinIndex) {
        try {
            // A new model rebuilds the scene. The old one is released, and the node with the
            // model's group id is taken out of the loaded file's world and placed under a fresh
            // group in this world at (70, -60, 0).
            if (loadedModel != modelId) {
                releaseRenderer2();
                initRenderer();
                Group group = new Group();
                World loadedWorld = BoardScene.getWorldData(GameCanvas.session.resources.readPath(modelId));
                playerGroup = (Group) loadedWorld.find(BoardScene.groupIds[modelId]);
                // An M3G node can have only one parent, so it is detached from the loaded world
                // before being added here.
                loadedWorld.removeChild(playerGroup);
                group.addChild(playerGroup);
                world.addChild(group);
                playerGroup.setTranslation(70.0f, -60.0f, 0.0f);
                // The animation restarts at the requested frame set whenever the model is
                // reloaded.
                animFrame = frameIndex;
            }
            // The texture is applied again when the skin or the model changes. Textures come three
            // per model, so model 2 with skin 1 uses index 7.
            if (loadedSkin != skinIndex || loadedModel != modelId) {
                loadedSkin = skinIndex;
                GameCanvas.session.resources.loadFrame((modelId * 3) + skinIndex);
                Appearance appearance = ((Mesh) playerGroup.getChild(0)).getAppearance(0);
                int textureId = BoardScene.textureIds[(3 * modelId) + skinIndex];
                Image2D image2D = (Image2D) BoardScene.sceneImageCache.get(new Integer(textureId));
                if (image2D == null) {
                    // Format 99 is Image2D.RGB. The image is cached only with fullScreenFlag set;
                    // otherwise it is rebuilt on each change.
                    image2D = new Image2D(99, GameCanvas.session.resources.getFrameImage(textureId));
                    if (GameCanvas.fullScreenFlag) {
                        BoardScene.sceneImageCache.put(new Integer(textureId), image2D);
                    }
                }
                Texture2D texture2D = new Texture2D(image2D);
                // 228 is Texture2D.FUNC_REPLACE, so texture colour replaces the lit surface
                // colour.
                texture2D.setBlending(228);
                appearance.setTexture(0, texture2D);
                // loadedModel is set only after texturing succeeds; after a failure it still
                // differs, and the next call rebuilds everything.
                loadedModel = modelId;
            }
        } catch (Throwable th) {
            new StringBuffer().append("CMenu.DrawPlayer loadplayer").append(th.toString()).toString();
        }
        ModelData model = resources.characters[modelId];
        int firstFrame = model.firstFrames[frameIndex];
        // frameSpan counts both ends: frames 10 to 19 give 10, and animFrame 23 then plays frame
        // 10 + 23 % 10 = 13.
        int frameSpan = (model.lastFrames[frameIndex] - model.firstFrames[frameIndex]) + 1;
        if (playerGroup != null) {
            Graphics graphics = GameCanvas.graphics;
            if (graphics == null) {
                return;
            }
            try {
                // The full-screen clip is set before binding, so the 3D render is not cut by a
                // clip left from 2D drawing.
                graphics.setClip(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                graphics3D.bindTarget(graphics);
                if (GameCanvas.layoutMode == 4) {
                    graphics3D.setViewport(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                }
                int animTime = BoardScene.toOffset(animFrame % frameSpan + firstFrame);
                playerGroup.animate(animTime);
                graphics3D.render(world);
            } catch (Exception e) {
                new StringBuffer().append("CMenu.DrawPlayer").append(e.toString()).toString();
            } finally {
                // releaseTarget runs even after a failed render, so the canvas Graphics is free
                // again for 2D drawing.
                graphics3D.releaseTarget();
            }
        }
        // animFrame counts up on every call, even when nothing is rendered, so the editing wait in
        // update still ends.
        animFrame++;
    }

    // Creates the 3D context and an empty scene with a camera and no background clear.
    private void initRenderer() {
        graphics3D = Graphics3D.getInstance();
        graphics3D.setViewport(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
        world = new World();
        Background background = new Background();
        world.setBackground(background);
        // Colour clearing is off, so the model renders over the 2D menu already drawn this frame.
        background.setColorClearEnable(false);
        camera = new Camera();
        world.addChild(camera);
        world.setActiveCamera(camera);
        // 60 degree field of view, screen aspect ratio, near plane 1 and far plane 5000; the
        // camera sits at (0, 50, 300), looking at the model placed below and to the right.
        camera.setPerspective(60.0f, (float) LookupTables.screenWidth / LookupTables.screenHeight, 1.0f, 5000.0f);
        camera.setTranslation(0.0f, 50.0f, 300.0f);
    }

    // Drops the preview scene and its render bindings.
    public final void releaseRenderer2() {
        world = null;
        playerGroup = null;
        camera = null;
        if (graphics3D != null) {
            // Unbinds the camera from the Graphics3D singleton, so it no longer points into the
            // dropped scene.
            graphics3D.setCamera(null, null);
        }
        graphics3D = null;
        // -1 makes the next loadPlayerModel rebuild the scene.
        loadedModel = -1;
    }

    // Draws the board background for the key selection screens, loading it once.
    private void drawDefaults() {
        // Models for the unlocked entries are built once; an exception leaves the flag false, so
        // the next frame tries again.
        if (!resourcesLoaded) {
            try {
                GameCanvas.session.renderer.loadModels(session.unlockedFlags);
                BoardScene.current().initOverlay(GameCanvas.session.renderer.cardImages);
                resourcesLoaded = true;
            } catch (Exception e) {
            }
        }
        // The sprites follow the settled entry and the current scroll offset.
        BoardScene.current().updateSprites(lastSelection, scrollOffset);
        BoardScene.current().renderOverlay();
        if (0 == scrollOffset) {
            drawer.drawChipPair(LookupTables.screenWidth / 2, rowYs[GameCanvas.screenSizeClass]);
        }
    }

    // Restarts the slide-in banner animation.
    public final void resetMessage() {
        msgTimer = 0;
        msgOffset = -24;
    }

    // Slides the sound banner in, holds it, then slides it out while music is on.
    private void drawPreview() {
        if (GameCanvas.musicVolume > 0) {
            msgTimer++;
            // For 80 frames the banner moves down one pixel per frame until its offset is 0 (24
            // frames from -24); after that it rises until it is fully above the top.
            if (msgTimer < 80) {
                if (msgOffset < 0) {
                    msgOffset++;
                }
            } else if (msgOffset > -LookupTables.bannerHeight[GameCanvas.screenSizeClass]) {
                msgOffset--;
            }
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(LookupTables.bannerX[GameCanvas.screenSizeClass], 0 + msgOffset, LookupTables.bannerWidth, LookupTables.bannerHeight[GameCanvas.screenSizeClass]);
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.drawRect(LookupTables.bannerX[GameCanvas.screenSizeClass], 0 + msgOffset, LookupTables.bannerWidth - 1, LookupTables.bannerHeight[GameCanvas.screenSizeClass] - 1);
            GameCanvas.session.renderer.drawTextLeftString(LookupTables.bannerTextX[GameCanvas.screenSizeClass], 2 + msgOffset, resources.texts[305], 0);
            GameCanvas.session.renderer.drawTextPlainString(LookupTables.bannerTextX[GameCanvas.screenSizeClass], LookupTables.bannerTextY[GameCanvas.screenSizeClass] + msgOffset, resources.texts[306], 0, 0);
        }
    }

    // Pops the given state; submenu states 5 to 7 are popped along with it.
    private void wrapDecoyMarker(int i, int i2) {
        // XOR clears bit i when it is set.
        stateMask ^= 1L << i;
        int state = getState();
        // The uncovered state is re-entered through setState, so its setup runs, keys are cleared
        // and mode i2 applies to it. Submenus 5 to 7 are popped too: with stack 2, 5, 9, a pop at
        // 9 ends on the main menu.
        if (state != 7 && state != 6 && state != 5) {
            setState(state, i2);
            return;
        }
        wrapDecoyMarker(getState(), i2);
    }

    // Restarts the cheat code entry.
    private void resetCodeIndex() {
        codeIndex = 0;
    }

    // Matches number keys against the cheat code; returns 9 once the full code was entered.
    private int matchCodeInput() {
        if (codeIndex >= 8) {
            return 9;
        }
        // 16368 covers bits 4 to 13. The loop finds the lowest held bit among them, so bit 4 gives
        // digit 0 and bit 13 gives digit 9.
        if (input.isKeyHeld(16368)) {
            int keyMask = 16;
            int digit = 0;
            while (digit < 10 && !input.isKeyHeld(keyMask)) {
                digit++;
                keyMask <<= 1;
            }
            // A correct digit advances and clears the key, so one press counts once. A wrong digit
            // is ignored without restarting the entry.
            if (LookupTables.cheatCodeKeys[codeIndex] == digit) {
                input.clearKeyState();
                codeIndex++;
            }
        }
        // After the eighth digit, codeIndex jumps from 8 to 9, the value update checks.
        codeIndex = codeIndex == 8 ? 9 : codeIndex;
        return codeIndex;
    }

    /**
     * Builds the images and models the board scenes use ahead of time: 18 frame textures keyed 0
     * to 17, front and back images of three backgrounds keyed by path, six ball sprites, three
     * background images keyed 0 to 2, and the board models. System.gc after each load lets the
     * temporary source images be reclaimed before the next one.
     */
    public final void preloadImages() {
        for (int i = 0; i < 18; i++) {
            GameCanvas.session.resources.loadFrame(i);
            Image2D image2D = new Image2D(99, GameCanvas.session.resources.getFrameImage(i));
            System.gc();
            BoardScene.sceneImageCache.put(new Integer(i), image2D);
        }
        for (int i = 0; i < 3; i++) {
            Image image = null;
            try {
                image = Image.createImage(BoardScene.backgroundPaths[i]);
            } catch (IOException e) {
            }
            Image2D image2D2 = new Image2D(99, image);
            BoardScene.fileImageCache.put(BoardScene.backgroundPaths[i], image2D2);
            System.gc();
            Image backImage = null;
            try {
                backImage = Image.createImage(BoardScene.backgroundBackPaths[i]);
            } catch (IOException e2) {
            }
            Image2D image2D3 = new Image2D(99, backImage);
            BoardScene.fileImageCache.put(BoardScene.backgroundBackPaths[i], image2D3);
            System.gc();
        }
        for (int i = 0; i < 6; i++) {
            session.match.sprites[i] = GameCanvas.session.resources.getBallImage(i);
            System.gc();
        }
        resources.loadImages();
        System.gc();
        for (int i = 0; i < 3; i++) {
            Image2D image2D4 = new Image2D(99, GameCanvas.session.resources.getImage(i));
            BoardScene.bgImageCache.put(new Integer(i), image2D4);
            System.gc();
        }
        // All six flags are set so every model is built, unlike drawDefaults, which builds only
        // the unlocked ones.
        boolean[] allUnlocked = {true, true, true, true, true, true};
        try {
            GameCanvas.session.renderer.loadModels(allUnlocked);
            System.gc();
            BoardScene.current().initOverlay(GameCanvas.session.renderer.cardImages);
            System.gc();
        } catch (Exception e3) {
        }
    }

    // Formats an amount of money for the current language.
    public static String formatNumber(int value) {
        // The value becomes decimal text first; the separator and currency sign depend on the
        // language.
        return applyThousandsSeparator(new StringBuffer().append("").append(value).toString());
    }

    private static String applyThousandsSeparator(String s) {
        String result;
        if (GameCanvas.language == 2) {
            // dot-separated thousands with a trailing currency sign
            char[] digits = s.toCharArray();
            // One dot per full group of three digits after the first: 7 digits need (7 - 1) / 3 =
            // 2, so 1234567 becomes 1.234.567$.
            char[] grouped = new char[digits.length + (digits.length - 1) / 3];
            int out = grouped.length - 1;
            for (int in = digits.length - 1; in >= 0; in--) {
                // A dot goes before every third digit counted from the right, but never before the
                // rightmost digit.
                if (((digits.length - 1) - in) % 3 == 0 && digits.length - 1 != in) {
                    grouped[out] = '.';
                    out--;
                }
                grouped[out] = digits[in];
                out--;
            }
            result = new StringBuffer().append(new String(grouped)).append("$").toString();
        } else if (GameCanvas.language == 1 || GameCanvas.language == 3) {
            result = new StringBuffer().append(s).append("$").toString();
        } else {
            result = new StringBuffer().append("$").append(s).toString();
        }
        return result;
    }
}
