/*
 * MIDlet entry point that owns the game canvas. startApp and exit each build a property table and
 * pass it with this midlet to AdController. The start table has showAt start with viewMandatory
 * false; the exit table has showAt end with viewMandatory true. startMainApp shows the canvas,
 * resumeMainApp shows vservDisplayable, and pauseApp forwards hideNotify to the canvas.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WordBlastMidlet extends MIDlet implements AdListener {

    private WordBlastCanvas game = new WordBlastCanvas(this);
    Display display = Display.getDisplay(this);
    public Displayable vservDisplayable;

    public void constructorMainApp() {
        game = new WordBlastCanvas(this);
        display = Display.getDisplay(this);
    }

    public void resumeMainApp() {
        Display.getDisplay(this).setCurrent(vservDisplayable);
    }

    public void startMainApp() {
        display.setCurrent(game);
    }

    public void startApp() {
        Hashtable vservProps = new Hashtable();
        vservProps.put("adTitle", "");
        vservProps.put("appId", "YOUR_APP_ID");
        vservProps.put("categoryId", "30");
        vservProps.put("viewMandatory", "false");
        vservProps.put("showAt", "start");
        new AdController(this, vservProps);
    }

    public void pauseApp() {
        if (game != null) {
            game.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exit() {

        Hashtable vservPropsEnd = new Hashtable();
        vservPropsEnd.put("adTitle", "");
        vservPropsEnd.put("appId", "YOUR_APP_ID");
        vservPropsEnd.put("categoryId", "30");
        vservPropsEnd.put("viewMandatory", "true");
        vservPropsEnd.put("showAt", "end");

        new AdController(this, vservPropsEnd);

    }

    /**
     * Runs only when vibration is enabled. Class.forName checks that the DeviceControl class
     * exists before it is used, then asks for intensity 100 for 1000 ms. If that class is missing
     * or the call fails, the standard Display.vibrate runs for 300 ms instead.
     */
    public void vibrate() {
        if (game.controller.vibrateOn) {
            try {

                Class.forName("com.nokia.mid.ui.DeviceControl");

                int intensity = 100;
                int duration = 1000;
                DeviceControl.startVibra(intensity, duration);
            } catch (Exception ex) {

                display.vibrate(300);
            }
        }
    }
}
