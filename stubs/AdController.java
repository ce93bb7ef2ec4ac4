import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

// Stand-in for the ad SDK's controller (outside code, not served by any registry).
// It shows no ad and contacts no server: it only hands control back to the app
// as the SDK does once its ad is done, according to "showAt".
public class AdController {

    public AdController(MIDlet midlet, Hashtable properties) {
        String showAt = (String) properties.get("showAt");
        if ("start".equals(showAt)) {
            ((AdListener) midlet).startMainApp();
        } else if ("mid".equals(showAt)) {
            ((AdListener) midlet).resumeMainApp();
        } else if ("end".equals(showAt)) {
            midlet.notifyDestroyed();
        }
    }
}
