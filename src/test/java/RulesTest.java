/*
 * Tests the helpers the game is built on, run inside the shared emulator. Word list '1' must keep
 * only entries of three to eight letters, and an unknown list 'X' must load nothing. Line counting
 * and wrapped drawing must handle exact fits, breaks and widths smaller than one letter. Buttons
 * must count a press only when it is released inside their bounds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The rules the jobs rest on: the dictionary loader, text wrapping and button presses.
public class RulesTest extends GameTest {

    @Test
    public void wordListSplitsAtSeparatorsAndKeepsThreeToEightLetters() {
        WordListLoader list = new WordListLoader();
        list.loadWords('1');
        assertTrue(list.words.contains("cat"));
        assertTrue(list.words.contains("dog"));
        assertTrue(list.words.contains("horse"));
        assertTrue(list.words.contains("abcdefgh"));
        assertFalse(list.words.contains("ox"));
        assertFalse(list.words.contains("abcdefghi"));

        WordListLoader none = new WordListLoader();
        none.loadWords('X');
        assertTrue(none.words.isEmpty());
    }

    @Test
    public void countLinesWrapsAtSpacesNewlinesAndInsideLongWords() {
        Font f = TextLayout.plainFont;
        // A width that exactly fits the text keeps one line, and one pixel less forces a break at
        // the space.
        assertEquals(1, TextLayout.countLines("aaa bbb", f, f.stringWidth("aaa bbb")));
        assertEquals(2, TextLayout.countLines("aaa bbb", f, f.stringWidth("aaa bbb") - 1));
        // A newline breaks the line even when the width is ample.
        assertEquals(2, TextLayout.countLines("aaa\nbbb", f, 200));
        assertEquals(3, TextLayout.countLines("aaaaaaaaaa", f, f.stringWidth("aaaaa")));
    }

    /**
     * The timeout turns a wrap that never ends into a failure.
     */
    @Test(timeout = 5000)
    public void aLineNarrowerThanOneLetterStillTakesALetterALine() {
        // Width 1 fits no letter, yet each of the 4 letters must still take up a line.
        assertTrue(TextLayout.countLines("Wide", TextLayout.plainFont, 1) >= 4);
        TextLayout.drawWrapped("Wide", Image.createImage(10, 10).getGraphics(), 0, 0, 1, 0);
    }

    @Test
    public void buttonCountsOnlyAReleaseInside() {
        Button button = new Button(10, 10, "/res/button0.png", "/res/button1.png");
        assertTrue(button.hitTest(20, 20));
        // A press released at another point inside the button still counts.
        assertTrue(button.release(30, 30));
        assertTrue(button.hitTest(20, 20));
        // Releasing outside the button returns false and sets frame back to 0.
        assertFalse(button.release(100, 20));
        assertEquals(0, button.frame);
        assertFalse(button.hitTest(100, 20));

        // A panel built from six ints has no images; a press inside it followed by a release at
        // (30, 60), outside it, is refused.
        Button panel = new Button(5, 6, 50, 40, -1, -1);
        assertTrue(panel.hitTest(30, 30));
        assertFalse(panel.release(30, 60));
    }
}
