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

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int RSK = -7;

    private static Canvas canvas;

    static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        launch();
    }

    /** Starts the MIDlet again, as a player does after leaving it; the saved record is kept. */
    static void restart() throws Exception {
        canvas = null;
        launch();
        toMenu();
    }

    /** Headless keeps the record store in memory unless it is told to use files. */
    private static void launch() throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        new Thread(() -> Headless.main(new String[] {"--rms", "file", "GloftMB3D"})).start();
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftMB3D"), 30000);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        waitUntil(() -> Display.getDisplay(midlet).getCurrent() instanceof Canvas, 30000);
        canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
    }

    static boolean running() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet != null && Display.getDisplay(midlet).getCurrent() == canvas;
    }

    /** The keys a player presses from a fresh start to the main menu (J1-J8). */
    static void toMainMenu() throws Exception {
        start();
        toMenu();
    }

    private static void toMenu() throws Exception {
        waitUntil(() -> selection(1) == 1 || selection(1) == 3, 60000);
        if (selection(1) == 1) {                       // language choice, first start only
            key(FIRE);
        }
        waitUntil(() -> selection(1) == 3, 60000);   // loaded: "enable sound?"
        key(FIRE);
        waitUntil(() -> selection(1) == 5, 60000);   // intro demo over: title
        key(FIRE);
        waitUntil(() -> menuState() == 2, 10000);
        waitUntil(() -> (Integer) field(menu(), "revealProgress") > 24, 10000);
    }

    /** Opens the main-menu entry showing texts[textId]: DOWN or UP to it, then SELECT. */
    static void openEntry(int textId) throws Exception {
        String label = text(textId);
        int row = java.util.Arrays.asList((String[]) ((Object[]) field(menu(), "labels"))[2]).indexOf(label);
        while (selection(2) != row) {
            key(selection(2) < row ? DOWN : UP);
        }
        key(FIRE);
    }

    /** A static field of a game class, or a field of an object, by name. */
    static Object field(Object owner, String name) {
        try {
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
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object session() {
        return field(canvas.getClass(), "manager");
    }

    /** Calls a method of a game object by name (the first one with that many parameters). */
    static Object call(Object target, String name, Object... args) throws Exception {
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
        return type.getDeclaredConstructors()[0].newInstance(args);
    }

    static Canvas canvas() {
        return canvas;
    }

    /** GameSession.sceneId: 12 while a match is played. */
    static int scene() {
        return (Integer) field(session().getClass(), "sceneId");
    }

    static String text(int id) {
        return ((String[]) field(field(session(), "saveState"), "texts"))[id];
    }

    static Object menu() {
        return field(session(), "menuController");
    }

    /** The menu state on top of MenuScreen's stack (MenuScreen.getState). */
    static int menuState() {
        long mask = (Long) field(menu(), "stateMask");
        return 63 - Long.numberOfLeadingZeros(mask);
    }

    static int selection(int state) {
        return ((int[]) field(menu(), "selection"))[state];
    }

    static void key(int code) throws Exception {
        press("keyPressed", code);
        Thread.sleep(200);
        press("keyReleased", code);
        Thread.sleep(200);
    }

    private static void press(String name, int code) throws Exception {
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
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
