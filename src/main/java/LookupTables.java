import javax.microedition.lcdui.Font;

public final class LookupTables {

    public static boolean DEBUG_ENABLED = false;

    static {
        // Font is requested for its side effect only; the result is not kept.
        Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    }

    public static final int[] zeros = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final int[][] gridOffsets = new int[][]{};
    public static final int[][] gridCoords = new int[][]{};
    public static final int[][] gridSizes = new int[][]{};

    public static final int[] levelThresholds = new int[]{ 5, 6, 7, 8, 9 };
    public static final int[][] levelTable = new int[][]{};
    public static final int[] codeSequence = new int[]{ 0, 1, 2, 3, 0, 1, 2, 3 };
    static final boolean[] solidFlags = new boolean[]{ true, true, false, false, false, true };
    static final boolean[] passableFlags = new boolean[]{ true, true, false, false, false, false };
    static final boolean[] edgeFlags = new boolean[]{ true, true, false };
    static final int[][] patternTable = new int[][]{};
    static final int[] scoreSteps = new int[]{ 50, 100, 200, 500 };
    static final int[] timeSteps = new int[]{ 1000, 2000, 5000, 10000 };
    static final int[] screenSteps = new int[]{ 8, 14, 20, 29 };
    static final int[] heightSteps = new int[]{ 8, 14, 20, 29 };

    static {
        new String("res.bar");
        new String("");
        new String("");
    }

    public static int screenWidth = GameCanvas.getCanvasWidth();
    public static int screenHeight = GameCanvas.getCanvasHeight();
    public static int viewWidth = screenWidth;
    public static int viewHeight = screenHeight;
    public static int halfWidth = screenWidth >> 1;
    public static int halfHeight = screenHeight >> 1;
    public static final int[][] spriteFrames = new int[][]{};

    static {
        // Local tables that are built but never read.
        int[][] emptyRows = {};
        int[] firstWords = { -1274249902, 170189719, 1935099870 };
        int[][] moreRows = {};
        int[] secondWords = { -1076117587, 1761279067, 1022456866 };
        int[][][] emptyCube = {};
        int[][] lastRows = {};
    }

    public static final int[][] animFrames = new int[][]{};
    public static final int[] emptyInts = new int[]{};
    public static char[] glyphChars = new char[]{};
    public static int centerX = halfWidth;
    public static final int[] baseRgb = new int[]{ 60, 92, 92 };
    public static int offsetX = screenWidth - baseRgb[GameCanvas.screenSizeClass];
    public static final int[] bannerTextX = new int[]{ 62, 95, 115 };
    public static final int[] bannerTextY = new int[]{ 13, 13, 18 };
    public static final int[] bannerHeight = new int[]{ 24, 24, 34 };
    public static final String[] labels = new String[]{ "", "", "", "", "", "" };
}
