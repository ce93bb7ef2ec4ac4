/*
 * Brings the one shared game to a known screen and lets tests act on it. The emulator runs on its
 * own thread, and the midlet and canvas it shows are kept in static fields that every subclass
 * reads. Input helpers pause after each event so the game loop has frames in which to react, and
 * waitFor polls instead of asserting at once. Private canvas fields are read by reflection, and
 * standard output can be captured around a block. Tests call toMenu or newGame first, so none
 * depends on where the previous one left the game.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts WordBlastMidlet in headless MicroEmulator once per test JVM; the tests share it
// and drive the canvas as the host does.
public abstract class GameTest {

    static WordBlastMidlet midlet;
    static WordBlastCanvas canvas;

    @BeforeClass
    public static void startHost() {
        // The static canvas outlives a test class, so a later class's @BeforeClass returns here
        // instead of starting a second emulator.
        if (canvas != null) {
            return;
        }
        Thread host = new Thread(() -> Headless.main(new String[] {
            "--usesystemclassloader", "--resizableDevice", "240", "320", "WordBlastMidlet"}));
        // A daemon thread, so the emulator loop does not keep the JVM running once the tests
        // finish.
        host.setDaemon(true);
        host.start();
        // Polls until both the midlet and its canvas are current; casting any earlier could meet
        // null or another screen.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof WordBlastMidlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof WordBlastCanvas);
        midlet = (WordBlastMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = (WordBlastCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(BooleanSupplier condition) {
        // Checks every 20 ms and fails with an AssertionError after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that no helper needs a throws clause.
            throw new RuntimeException(e);
        }
    }

    // a key held for a few frames of the game loop
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        sleep(150);
        canvas.keyReleased(keyCode);
        sleep(100);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        sleep(100);
    }

    static void tap(Button button) {
        tap(button.x + button.width / 2, button.y + button.height / 2);
    }

    // the centre of a grid cell; row 0 is the bottom row
    static int cellX(int col) {
        return field("gridX") + col * field("cellSize") + 14;
    }

    static int cellY(int row) {
        // Rows count upward, so the row term is subtracted: with gridY 200 and cellSize 30, row 2
        // gives 200 - 60 + 14 = 154.
        return field("gridY") - row * field("cellSize") + 14;
    }

    static int field(String name) {
        // Reading through Number lets a field of any numeric type come back as an int.
        return ((Number) get(name)).intValue();
    }

    static char[][] grid() {
        return (char[][]) get("grid");
    }

    static Object get(String name) {
        try {
            Field f = WordBlastCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each row is cloned, because a clone of only the outer array would share its rows with the
     * live grid the game keeps changing.
     */
    static char[][] copy(char[][] grid) {
        char[][] copy = new char[grid.length][];
        for (int row = 0; row < grid.length; row++) {
            copy[row] = grid[row].clone();
        }
        return copy;
    }

    // what the game prints while it runs (the vibra stand-in prints a line)
    static String output(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            // Restored in finally so that a failing run leaves System.out as it was for the tests
            // that follow.
            System.setOut(out);
        }
        return buffer.toString();
    }

    static void toMenu() {
        // From the overlay (mode 5), key 53 after the pause moves into play, which key 35 can then
        // leave.
        if (canvas.mode == 5) {
            sleep(600);
            press(53);
        }
        // Key 35 returns to the main menu from play or from a submenu; it is skipped when the menu
        // is already showing.
        if (canvas.mode != 0 || canvas.controller.state != 1) {
            press(35);
        }
        waitFor(() -> canvas.mode == 0 && canvas.controller.state == 1);
    }

    // menu Play, then a touch on the "touch to start" overlay
    static void newGame() {
        toMenu();
        tap(canvas.controller.playButton);
        waitFor(() -> canvas.mode == 5);
        sleep(600);
        // (120, 160) is the centre of the 240 x 320 screen the emulator was started with.
        tap(120, 160);
        waitFor(() -> canvas.mode == 1 && field("state") == 0);
    }
}
