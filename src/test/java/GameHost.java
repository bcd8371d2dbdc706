import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real GloftMB3D MIDlet in MicroEmulator, in this JVM (one a test class), from a fresh
 * record store.
 * The game's classes live in MicroEmulator's MIDlet class loader, so their state is read by
 * reflection on fields; keys go through the canvas as the phone would send them.
 */
final class GameHost {

    /**
     * Negative codes are the phone's own keys as Canvas events carry them; digits are sent as
     * their characters, '0' + n.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LSK = -6;
    static final int RSK = -7;

    private static Canvas canvas;

    /** An application descriptor (JAD) for the next start, or null. */
    static File descriptor;

    /**
     * Synchronized with the canvas check so a JVM launches once; later calls return at once and
     * keep the running game.
     */
    static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        // Only this first launch wipes the emulator's folder, so saves from earlier runs cannot
        // leak in; restart() skips it.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        launch();
    }

    /** Starts the MIDlet again, as a player does after leaving it; the saved record is kept. */
    static void restart() throws Exception {
        canvas = null;
        launch();
        toMenu();
    }

    /**
     * Headless keeps the record store in memory unless it is told to use files. On a busy machine
     * MicroEmulator sometimes never shows or paints the new canvas (its game thread and event thread
     * go on without it); that start is ended and the MIDlet started again.
     */
    private static void launch() throws Exception {
        // Three attempts, 0 to 2; the third failure is rethrown.
        for (int attempt = 0; ; attempt++) {
            // The previous MIDlet is kept so that it is not taken for the new start.
            MIDlet old = MIDletBridge.getCurrentMIDlet();
            String[] args = descriptor == null ? new String[] {"--rms", "file", "GloftMB3D"}
                    : new String[] {"--rms", "file", "--propertiesjad", descriptor.getPath(), "GloftMB3D"};
            // Headless runs on its own thread so this one can keep polling for the MIDlet.
            new Thread(() -> Headless.main(args)).start();
            waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old
                    && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftMB3D"), 30000);
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            try {
                waitUntil(() -> Display.getDisplay(midlet).getCurrent() instanceof Canvas, 20000);
                canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
                waitUntil(() -> (Boolean) field(canvas.getClass(), "initialized"), 20000);
                return;
            } catch (AssertionError notShown) {
                if (attempt == 2) {
                    throw notShown;
                }
                // Game classes must come from the MIDlet's loader; a class of the same name from
                // this JVM's loader would be a different type.
                Class<?> type = midlet.getClass().getClassLoader().loadClass("GameCanvas");
                set(field(type, "instance"), "running", false);
            }
        }
    }

    static boolean running() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // False once the MIDlet is gone or shows anything but the game canvas, as after exit.
        return midlet != null && Display.getDisplay(midlet).getCurrent() == canvas;
    }

    /** The keys a player presses from a fresh start to the main menu (J1-J8). */
    static void toMainMenu() throws Exception {
        start();
        toMenu();
    }

    private static void toMenu() throws Exception {
        // Either state is accepted: the language choice (1) is shown only while the record store
        // is empty.
        waitUntil(() -> selection(1) == 1 || selection(1) == 3, 60000);
        if (selection(1) == 1) {                       // language choice, first start only
            key(FIRE);
        }
        waitUntil(() -> selection(1) == 3, 60000);   // loaded: "enable sound?"
        key(FIRE);
        waitUntil(() -> selection(1) == 5, 60000);   // intro demo over: title
        key(FIRE);
        waitForMainMenu(10000);
    }

    /** Back in the main menu, once its entries have slid in and it takes keys. */
    static void waitForMainMenu(long millis) throws InterruptedException {
        waitUntil(() -> menuState() == 2, millis);
        waitUntil(() -> (Integer) field(menu(), "revealProgress") > 24, 10000);
    }

    /** Opens the main-menu entry showing texts[textId]: DOWN or UP to it, then SELECT. */
    static void openEntry(int textId) throws Exception {
        String label = text(textId);
        // labels[2] holds the main menu's rows. The label must be listed: at indexOf -1 the loop
        // keeps pressing UP.
        int row = java.util.Arrays.asList((String[]) ((Object[]) field(menu(), "labels"))[2]).indexOf(label);
        while (selection(2) != row) {
            key(selection(2) < row ? DOWN : UP);
        }
        key(FIRE);
    }

    /** A static field of a game class, or a field of an object, by name. */
    static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field, read with a null instance; any other owner is
            // searched from its own class upward.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            for (; type != null; type = type.getSuperclass()) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner instanceof Class ? null : owner);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            // An unknown name throws, which holds() turns into false while a wait goes on.
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        // Unlike field(), only the object's own class is searched, so inherited and static fields
        // cannot be set here.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static Object session() {
        return field(canvas.getClass(), "session");
    }

    /** Calls a method of a game object by name (the first one with that many parameters). */
    static Object call(Object target, String name, Object... args) throws Exception {
        // Overloads with the same parameter count are not told apart, and getDeclaredMethods gives
        // no set order. Primitive arguments arrive boxed and invoke unboxes them.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A new game class instance made by the game's own class loader. */
    static Object create(String className, Object... args) throws Exception {
        Class<?> type = canvas.getClass().getClassLoader().loadClass(className);
        // Only meaningful for classes with one constructor, since getDeclaredConstructors has no
        // set order.
        return type.getDeclaredConstructors()[0].newInstance(args);
    }

    static Class<?> gameClass(String name) throws ClassNotFoundException {
        return canvas.getClass().getClassLoader().loadClass(name);
    }

    static Canvas canvas() {
        return canvas;
    }

    /** GameSession.sceneId: 12 while a match is played. */
    static int scene() {
        return (Integer) field(session().getClass(), "sceneId");
    }

    static String text(int id) {
        return ((String[]) field(field(session(), "resources"), "texts"))[id];
    }

    /** J9: the first entry, then the bowler and the outfit, the fly-over and the VS card skipped. */
    static void startQuickGame() throws Exception {
        openEntry(62);
        waitUntil(() -> menuState() == 9, 10000);
        while (menuState() != 0) {
            key(FIRE);
        }
        waitUntil(() -> field(session(), "currentMode").equals(7), 60000);
        while (scene() != 12) {
            key(FIRE);
        }
    }

    /** J39: LSK opens the pause menu; its last row quits, once "Yes" is chosen. */
    static void quitToMenu() throws Exception {
        key(LSK);
        waitUntil(() -> menuState() == 23, 5000);
        // itemCounts[23] is the number of pause rows; with 5 rows the quit row is 4.
        int last = ((int[]) field(menu(), "itemCounts"))[23] - 1;
        while (selection(23) != last) {
            key(DOWN);
        }
        key(FIRE);
        // The confirmation starts on "No"; LEFT moves to "Yes".
        key(LEFT);
        key(FIRE);
        waitForMainMenu(60000);
    }

    /** J45's in-game code typed in the first states of a turn, then the given digits. */
    static void typeGameCode(int... then) throws Exception {
        for (int digit : new int[] {0, 1, 2, 3, 0, 1, 2, 3}) {
            key('0' + digit);
        }
        for (int digit : then) {
            key('0' + digit);
        }
    }

    /** Presses FIRE until the condition holds, as a player skipping through screens; LSK leaves a replay. */
    static void fireUntil(BooleanSupplier condition, long millis) throws Exception {
        // FIRE does not leave a replay (state 17), so LSK is sent there instead.
        pressUntil(() -> holds(() -> throwState() == 17) ? LSK : FIRE, condition, millis);
    }

    /** Until the condition holds: presses the key that {@code code} gives, or waits a little on 0. */
    static void pressUntil(java.util.function.IntSupplier code, BooleanSupplier condition, long millis)
            throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The deadline is checked before each press and key() takes about 400 ms, so a run can
        // overshoot by that much.
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            int next = code.getAsInt();
            if (next != 0) {
                key(next);
            } else {
                Thread.sleep(100);
            }
        }
    }

    /** Until the player's turn takes keys (state 1); a lane item's intro (state 3) waits for a key first. */
    static void waitForTurn() throws Exception {
        pressUntil(() -> throwState() == 3 ? FIRE : 0, () -> throwState() == 1, 60000);
    }

    /** The power (Gauge.position) that the release turns into 100, and the straight aim. */
    static final int FULL_POWER = 80;
    static final int STRAIGHT = 90;

    /** Plays the player's next ball: FIRE up to the aim, then the power and the aim are set. */
    static void throwBall(int aim) throws Exception {
        int before = rollCount(0);
        // Without the cpuTurn check, a CPU ball reaching state 4 would be taken for the player's.
        fireUntil(() -> throwState() == 4 && !cpuTurn(), 120000);   // lane items, tips, the CPU
        key(FIRE);
        // Any state but 5 fails here instead of in the long wait below.
        if (throwState() != 5) {
            throw new AssertionError("no power gauge");
        }
        stopGauge(aim);
        // Returns only once the game has recorded the ball, so callers can read rolls straight
        // after.
        waitUntil(() -> rollCount(0) > before, 60000);
    }

    /** On the power gauge (state 5), as after SELECT: the sweep stops, at the given aim and full power. */
    static void stopGauge(int aim) throws Exception {
        // The sweep is stopped and given 200 ms before the aim and power are written, so a sweep
        // step still running cannot replace them.
        Object screen = field(session(), "screen");
        set(screen, "gaugeActive", false);
        Thread.sleep(200);
        set(screen, "cursorY", aim);
        set(field(screen, "bowler"), "position", FULL_POWER);
    }

    static Object bowling() {
        return field(session(), "match");
    }

    /** A player's score card (SaveState): rolls are the pins of each ball, frameScores the frame totals. */
    static Object card(int player) {
        return ((Object[]) field(bowling(), "playerStates"))[player];
    }

    static byte[] rolls(int player) {
        return (byte[]) field(card(player), "rolls");
    }

    static int rollCount(int player) {
        return (Integer) field(card(player), "rollCount");
    }

    /** GameScreen.state: the step of the throw. */
    static int throwState() {
        return (Integer) field(field(session(), "screen"), "state");
    }

    static boolean cpuTurn() {
        Object game = bowling();
        // currentPlayer is static on the match class, computerFlags belongs to the match; nonzero
        // marks a CPU player.
        return ((byte[]) field(game, "computerFlags"))[(Byte) field(game.getClass(), "currentPlayer")] != 0;
    }

    static Object menu() {
        return field(session(), "menuController");
    }

    /** The menu state on top of MenuScreen's stack (MenuScreen.getState). */
    static int menuState() {
        long mask = (Long) field(menu(), "stateMask");
        // The top state is the highest set bit: a mask whose highest bit is 23 has 40 leading
        // zeros, and 63 - 40 = 23.
        return 63 - Long.numberOfLeadingZeros(mask);
    }

    static int selection(int state) {
        return ((int[]) field(menu(), "selection"))[state];
    }

    static void key(int code) throws Exception {
        press("keyPressed", code);
        // The pauses let the game's own thread see the press and the release as separate events.
        Thread.sleep(200);
        press("keyReleased", code);
        Thread.sleep(200);
    }

    private static void press(String name, int code) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, so they are reached by reflection.
        Method m = Canvas.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(canvas, code);
    }

    static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /** False while the game has not built what the condition reads yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path; children go first because only an
        // empty directory can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
