/*
 * Draws one line of black text in the plain large font or, for style 1, the bold font, hanging
 * from its top edge at the given anchor, or centred across a width.
 */
import javax.microedition.lcdui.Graphics;

public final class SettingsStore {

    // metrics[2]: the height of the text drawText writes
    int metrics[] = new int[3];

    public SettingsStore() {
        metrics[2] = TextLayout.largeFont.getHeight();
    }

    // style 0: plain, 1: bold
    public final void drawText(String s, Graphics g, int x, int y, int anchor, int style) {
        g.setFont(style == 1 ? TextLayout.boldFont : TextLayout.largeFont);
        g.setColor(0);
        // An anchor of 0 becomes LEFT, so callers may pass 0 for left-aligned text.
        g.drawString(s, x, y, (anchor == 0 ? Graphics.LEFT : anchor) | Graphics.TOP);
    }

    public final void drawText(String s, Graphics g, int x, int y, int anchor, int width, int style) {
        // The anchor argument is ignored: x=10 and width=100 draw the text centred at x=60.
        drawText(s, g, x + (width >> 1), y, Graphics.HCENTER, style);
    }
}
