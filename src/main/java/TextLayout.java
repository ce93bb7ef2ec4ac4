/*
 * Wraps text to a pixel width for drawing on an MIDP Graphics. drawWrapped draws it line by line,
 * and countLines applies the same breaking rules to count lines so callers can size scrolling. The
 * help screen uses countLines with plainFont and steps by lineHeight. The fonts are created once
 * in the static block and shared.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {

    private static Font smallFont;
    public static Font plainFont;
    public static Font largeFont;
    public static Font boldFont;
    /**
     * Height of plainFont: the step per wrapped line of plainFont text.
     */
    public static int lineHeight;

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        lineHeight = plainFont.getHeight();
    }

    /**
     * Breaks at spaces and newlines using the Graphics' current font, drawing each line one font
     * height below the last. It stops once y passes the clip's bottom edge, so text below the
     * visible area is not drawn. A null or empty string draws nothing.
     */
    public static void drawWrapped(String s, Graphics g, int x, int y,
            int width, int anchor) {
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();

        int iStart = 0;
        int iEnd = 0;

        Font f = g.getFont();
        for (; s != null && s.length() > 0 && iStart < s.length();) {
            // Extends the candidate line word by word: iEnd moves to the next space, and the line
            // grows while its width fits. A newline inside the candidate ends the line there,
            // falling back to the last fitting word if that is too wide. An overflowing candidate
            // that holds a space ends at the previous word.
            int iPos = iStart;
            do {
                if (iEnd >= s.length()) {
                    break;
                }
                int iLast = iEnd;
                iEnd = s.indexOf(' ', iPos);
                if (iEnd == -1) {
                    iEnd = s.length();
                }
                int newlinepos = s.substring(iStart, iEnd).indexOf('\n');
                int spacepos = s.substring(iStart, iEnd).indexOf(' ');
                if (newlinepos != -1) {
                    iEnd = iStart + newlinepos;
                    if (f.substringWidth(s, iStart, iEnd - iStart) > width) {
                        iEnd = iLast;
                    }
                    break;
                }
                int line_width = f.substringWidth(s, iStart, iEnd - iStart);
                if (line_width <= width) {
                    iPos = iEnd + 1;
                    continue;
                }
                if (spacepos != -1) {
                    iEnd = iLast;
                    break;
                }
                // a single word wider than the line: break it by characters
                int i;
                // Finds the longest prefix narrower than width, keeping at least one character.
                // With 12-pixel characters and width 100, the loop stops at i 9 (108 pixels) and 8
                // characters (96 pixels) are drawn.
                for (i = 1; f.substringWidth(s, iStart, i) < width; i++) {
                }
                iEnd = iStart + (i > 1 ? i - 1 : 1);
                // Anchors 1 and 3 include Graphics.HCENTER and are centred by hand: a 120-pixel
                // line in width 200 starts at x + 40.
                if (anchor == 3 || anchor == 1) {
                    g.drawSubstring(s, iStart, iEnd - iStart, x
                            + (width - f.substringWidth(s, iStart, iEnd - iStart) >> 1),
                            y, Graphics.TOP | Graphics.LEFT);
                    anchor = 3;
                } else {
                    g.drawSubstring(s, iStart, iEnd - iStart, x, y, anchor);
                }
                // A split inside a word consumes no separator, so the next line starts right at
                // iEnd, unlike a break at a space or newline, which is skipped.
                iStart = iEnd;
                y += f.getHeight();
                iPos = iStart;
            } while (true);
            if (anchor == 3 || anchor == 1) {
                g.drawSubstring(s, iStart, iEnd - iStart, x
                        + (width - f.substringWidth(s, iStart, iEnd - iStart) >> 1),
                        y, Graphics.TOP | Graphics.LEFT);
                anchor = 3;
            } else {
                g.drawSubstring(s, iStart, iEnd - iStart, x, y, anchor);
            }
            // Skips the space or newline that ended the line.
            iStart = iEnd + 1;
            y += f.getHeight();
            if (y > clipY + clipHeight) {
                return;
            }
        }
    }

    /**
     * Mirrors drawWrapped's breaking without drawing or clipping: each forced split inside a long
     * word and each finished line adds one. The count is a byte, so text over 127 lines wraps
     * negative.
     */
    public static byte countLines(String s, Font f, int width) {
        byte count = 0;
        int startIndex = 0;
        int endIndex = 0;
        while (s != null && s.length() > 0 && startIndex < s.length()) {
            int iPos = startIndex;
            do {
                if (endIndex >= s.length()) {
                    break;
                }
                int iLast = endIndex;
                endIndex = s.indexOf(' ', iPos);
                if (endIndex == -1) {
                    endIndex = s.length();
                }
                int newlinePos = s.substring(startIndex, endIndex).indexOf('\n');
                int spacePos = s.substring(startIndex, endIndex).indexOf(' ');
                if (newlinePos != -1) {
                    endIndex = startIndex + newlinePos;
                    if (f.substringWidth(s, startIndex, endIndex - startIndex) > width) {
                        endIndex = iLast;
                    }
                    break;
                }
                int line_width = f.substringWidth(s, startIndex, endIndex - startIndex);
                if (line_width <= width) {
                    iPos = endIndex + 1;
                    continue;
                }
                if (spacePos != -1) {
                    endIndex = iLast;
                    break;
                }
                int i;
                for (i = 1; f.substringWidth(s, startIndex, i) < width; i++) {
                }
                endIndex = startIndex + (i > 1 ? i - 1 : 1);
                startIndex = endIndex;
                iPos = endIndex;
                count++;
            } while (true);
            count++;
            startIndex = endIndex + 1;
        }
        return count;
    }
}
