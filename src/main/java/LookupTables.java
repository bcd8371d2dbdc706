/*
 * Static tables for pin layouts, computer odds, unlocks and betting, plus screen-layout values,
 * all read directly as class fields. Static fields and blocks run in textual order, so the screen
 * sizes are read from GameCanvas first and halfWidth, progressBarWidth and bannerWidth are derived
 * from them afterwards. GameCanvas must already report its size and screenSizeClass when
 * LookupTables is first touched.
 */
import javax.microedition.lcdui.Font;

public final class LookupTables {

    public static boolean moreGamesEnabled = false;

    static {
        // Font is requested for its side effect only; the result is not kept.
        Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    }

    public static final int[] trackDrift = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final int[][] gridOffsets = new int[][]{};
    public static final int[][] gridCoords = new int[][]{};
    /**
     * Four rows of five percentages; each row steps down by ten, and the fourth row starts highest
     * at 80.
     */
    public static final int[][] aiKnockdownPercents = new int[][]{ { 70, 60, 50, 40, 30 }, { 60, 50, 40, 30, 20 }, { 50, 40, 30, 20, 10 }, { 80, 70, 60, 50, 40 } };

    public static final int[] levelThresholds = new int[]{ 5, 6, 7, 8, 9 };
    /**
     * Ten pins in rows of one, two, three and four: x is spaced 34 apart and centred on zero, and
     * y rises by 29 per row from 2020 to 2107.
     */
    public static final int[][] pinPositions = new int[][]{ { 0, 2020 }, { -17, 2049 }, { 17, 2049 }, { -34, 2078 }, { 0, 2078 }, { 34, 2078 }, { -51, 2107 }, { -17, 2107 }, { 17, 2107 }, { 51, 2107 } };
    public static final int[] cheatCodeKeys = new int[]{ 0, 1, 2, 3, 0, 1, 2, 3 };
    /**
     * Lines up with the first row of unlockPrices: the slots that start unlocked here, indices 0,
     * 1 and 5, are the ones priced 0 there.
     */
    static final boolean[] defaultUnlocked = new boolean[]{ true, true, false, false, false, true };
    static final boolean[] defaultSeen = new boolean[]{ true, true, false, false, false, false };
    static final boolean[] defaultExtras = new boolean[]{ true, true, false };
    static final int[][] unlockPrices = new int[][]{ { 0, 0, 2000, 4000, 6000, 0 }, { 0, 0, 5000, 8000, 12000, 15000 }, { 1000, 2000, 3000, 4000, 5000, 6000 } };
    // The computer's skipped throws: strike and split odds by level, spare odds by leave kind and level.
    static final int[][] aiStrikeOdds = new int[][]{ { 10, 40 }, { 20, 50 }, { 30, 60 }, { 40, 70 }, { 50, 80 } };
    static final int[][] aiSpareOdds = new int[][]{ { 30, 40, 50, 60, 70 }, { 10, 15, 20, 25, 30 }, { 5, 10, 15, 20, 25 }, { 20, 30, 40, 50, 60 } };
    static final int[] betSteps = new int[]{ 50, 100, 200, 500 };
    static final int[] betLimits = new int[]{ 1000, 2000, 5000, 10000 };
    static final int[] betTiers = new int[]{ 8, 14, 20, 29 };
    static final int[] payoutTiers = new int[]{ 8, 14, 20, 29 };

    static {
        new String("res.bar");
        new String("");
        new String("");
    }

    /**
     * Read once at class initialization and never refreshed, so a later size change is not seen
     * here.
     */
    public static int screenWidth = GameCanvas.getCanvasWidth();
    public static int screenHeight = GameCanvas.getCanvasHeight();
    public static int viewWidth = screenWidth;
    public static int viewHeight = screenHeight;
    /**
     * Halves by right shift, so 240 gives 120 and odd sizes round down.
     */
    public static int halfWidth = screenWidth >> 1;
    public static int halfHeight = screenHeight >> 1;
    /**
     * The same ten pins in the same order as pinPositions, drawn small: x spaced 8 apart around
     * 153, and y going from 24 for the first pin down to 6 for the back row.
     */
    public static final int[][] pinDiagram = new int[][]{ { 153, 24 }, { 149, 18 }, { 157, 18 }, { 145, 12 }, { 153, 12 }, { 161, 12 }, { 141, 6 }, { 149, 6 }, { 157, 6 }, { 165, 6 } };

    static {
        // Local tables that are built but never read.
        int[][] emptyRows = {};
        int[] firstWords = { -1274249902, 170189719, 1935099870 };
        int[][] moreRows = {};
        int[] secondWords = { -1076117587, 1761279067, 1022456866 };
        int[][][] emptyCube = {};
        int[][] lastRows = {};
    }

    public static final int[][] ballPalettes = new int[][]{ { 0x2040C0, 0xFFFFFF }, { 0xC02020, 0xFFFFFF }, { 0x20A040, 0xFFFFFF }, { 0xE0A000, 0xFFFFFF }, { 0x8020A0, 0xFFFFFF }, { 0x202020, 0xFFFFFF } };
    public static final int[] paletteCrcs = new int[]{ -1932841820, -708705965, 1229348160, -1011213367, 935574788, -1014621487 };
    public static char[] glyphWidths = new char[]{ 6, 6, 6, 6, 6, 6, 6, 6, 4, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6 };
    public static int progressBarWidth = halfWidth;
    public static final int[] bannerX = new int[]{ 60, 92, 92 };
    /**
     * Indexes bannerX by screenSizeClass, which must be 0 to 2; for example width 240 with class 1
     * gives 240 - 92 = 148.
     */
    public static int bannerWidth = screenWidth - bannerX[GameCanvas.screenSizeClass];
    public static final int[] bannerTextX = new int[]{ 62, 95, 115 };
    public static final int[] bannerTextY = new int[]{ 13, 13, 18 };
    public static final int[] bannerHeight = new int[]{ 24, 24, 34 };
    public static final String[] languageSuffixes = new String[]{ "_en", "_fr", "_de", "_it", "_es", "_pt" };
}
