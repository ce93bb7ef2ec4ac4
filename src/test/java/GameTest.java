import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts WordBlastMidlet in headless MicroEmulator once per test JVM; the tests share it.
public abstract class GameTest {

    static WordBlastMidlet midlet;
    static WordBlastCanvas canvas;

    @BeforeClass
    public static void startHost() {
        if (canvas != null) {
            return;
        }
        Thread host = new Thread(() -> Headless.main(new String[] {
            "--usesystemclassloader", "--resizableDevice", "240", "320", "WordBlastMidlet"}));
        host.setDaemon(true);
        host.start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof WordBlastMidlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof WordBlastCanvas);
        midlet = (WordBlastMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = (WordBlastCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(BooleanSupplier condition) {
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
            throw new RuntimeException(e);
        }
    }
}
