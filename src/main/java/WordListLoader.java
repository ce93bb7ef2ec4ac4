/*
 * Fills words from the resource /res/wordlist/<c>.txt, read as UTF-8 one character at a time. Each
 * call appends to the same Vector. A missing or unreadable file leaves words unchanged.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class WordListLoader {

    public Vector words = new Vector();

    public final void loadWords(char c) {
        try {
            InputStream inputStream = getClass().getResourceAsStream("/res/wordlist/" + c + ".txt");
            InputStreamReader isreader = new InputStreamReader(inputStream, "UTF-8");

            int i = isreader.read();
            StringBuffer stringbuffer = new StringBuffer();
            for (; i != -1; i = isreader.read()) {
                // words are separated by newlines, commas or spaces
                if (i == 10 || i == 44 || i == 32) {
                    // Trimming also strips a carriage return left by CRLF line ends. Only words of
                    // 3 to 8 characters are kept, and each is added twice.
                    String s = stringbuffer.toString().trim();
                    if (s.length() > 2 && s.length() < 9) {
                        words.addElement(s);
                        words.addElement(s);
                    }
                    stringbuffer.delete(0, stringbuffer.length());
                } else {
                    stringbuffer.append((char) i);
                }
            }
            isreader.close();
        } catch (Exception exception) {
        }
    }
}
