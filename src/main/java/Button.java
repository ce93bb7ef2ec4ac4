/*
 * A rectangular on-screen button with two frames, 0 idle and 1 pressed. It is drawn from a pair of
 * images or, for buttons built from a size and colours, as a filled rectangle with a text label.
 * hitTest moves an idle button to the pressed frame when a point falls inside it. release reports
 * a click only when the pointer lifts inside a button that was pressed, so callers press with
 * hitTest and act on release. frame indexes both frameImages and frameColors, so only 0 and 1 are
 * valid values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {

    int x;
    int y;
    int width;
    int height;
    byte frame;
    /**
     * A value of 2 tests pixel collision against the frame image; any other value uses the
     * rectangle test. Every constructor sets 1.
     */
    private byte hitMode;
    /**
     * Stays null only for buttons built with the colour constructor, which makes paint draw a fill
     * and the label instead of an image.
     */
    Image frameImages[];
    private Sprite sprite;
    /**
     * Per-frame fill colours, used only when frameImages is null.
     */
    private int frameColors[] = {
        0, 0xff0000
    };
    String label;
    private int pressed;
    int labelX;
    int labelY;
    /**
     * Shared by all buttons to give each image or colour button a distinct label such as button1,
     * button2. As a byte it wraps to -128 after 127.
     */
    private static byte labelCounter = 0;
    boolean scrollable;
    /**
     * Pointer y recorded by the most recent successful hitTest.
     */
    int pressY;

    public final void setPosition(int xPos, int yPos) {
        x = xPos;
        y = yPos;
    }

    /**
     * Leaves position and size at 0 with an empty two-slot image array, so paint draws nothing
     * until images are assigned.
     */
    public Button() {
        frame = 0;
        hitMode = 1;
        label = "button";
        pressed = 0;
        frameImages = new Image[2];
    }

    public Button(int x, int y, String imageUrl0, String imageUrl1) {
        frame = 0;
        hitMode = 1;
        label = "button";
        pressed = 0;
        this.x = x;
        this.y = y;
        if (frameImages == null) {
            frameImages = new Image[2];
        }
        // Load failures are swallowed. A missing pressed image reuses the idle one, and the size
        // comes from whichever image loaded. If neither loads, width and height stay 0, so the
        // rectangle test never hits.
        try {
            frameImages[0] = Image.createImage(imageUrl0);
        } catch (Exception exception) {
        }
        try {
            frameImages[1] = Image.createImage(imageUrl1);
        } catch (Exception exception1) {
        }
        if (frameImages[1] == null && frameImages[0] != null) {
            frameImages[1] = frameImages[0];
        }
        if (frameImages[0] != null) {
            width = frameImages[0].getWidth();
            height = frameImages[0].getHeight();
        } else if (frameImages[1] != null) {
            width = frameImages[1].getWidth();
            height = frameImages[1].getHeight();
        }
        hitMode = 1;
        labelCounter++;
        label = "button" + labelCounter;
    }

    public Button(int x, int y, int width, int height, int frameColor0, int frameColor1) {
        frame = 0;
        hitMode = 1;
        label = "button";
        pressed = 0;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // -1 means no background fill
        frameColors[0] = frameColor0;
        frameColors[1] = frameColor1;
        hitMode = 1;
        labelCounter++;
        label = "button" + labelCounter;
        // The label is inset 5 pixels from the button's top-left corner.
        labelX = x + 5;
        labelY = y + 5;
    }

    /**
     * Only an idle button can be hit; a hit switches it to the pressed frame and records pressY.
     * The bounds are exclusive: with x 10 and width 50, xPos 11 to 59 hits while 10 and 60 miss.
     */
    public final boolean hitTest(int xPos, int yPos) {
        boolean hit = false;
        if (frame == 0) {
            if (hitMode == 2 && frameImages != null) {
                if (sprite == null) {
                    // A 2x2 sprite stands in for the touch point in the pixel test; it is created
                    // once and reused.
                    sprite = new Sprite(Image.createImage(2, 2));
                }
                sprite.setPosition(xPos, yPos);
                if (frameImages[0] != null) {
                    hit = sprite.collidesWith(frameImages[0], x, y, true);
                } else {
                    hit = sprite.collidesWith(frameImages[1], x, y, true);
                }
            } else {
                hit = xPos > x && xPos < x + width && yPos > y && yPos < y + height;
            }
            if (hit) {
                frame = 1;
                pressY = yPos;
            }
        }
        return hit;
    }

    /**
     * Returns true only for a button that was pressed and is released inside its area. frame is
     * cleared first because hitTest ignores pressed buttons. A successful re-test sets it back to
     * 1, and it is then cleared again, so the button always ends idle.
     */
    public final boolean release(int xPos, int yPos) {
        if (frame == 1) {
            frame = 0;
            hitTest(xPos, yPos);
            if (frame == 1) {
                frame = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Image buttons draw only the current frame's image. Colour buttons fill their rectangle
     * unless that frame's colour is -1, then draw the label in black.
     */
    public final void paint(Graphics g) {
        if (frameImages != null) {
            if (frameImages[frame] != null) {
                g.drawImage(frameImages[frame], x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (frameColors[frame] != -1) {
                g.setColor(frameColors[frame]);
                g.fillRect(x, y, width, height);
            }
            g.setColor(0);
            g.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
