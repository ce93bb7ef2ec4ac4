/*
 * Drives the shared game through each feature and checks score, grid, mode and menu state
 * afterwards. NAME_ASCENDING makes the job numbers set the order, and the prefix "last" sorts
 * after every "job" name, so the test that ends the midlet runs last. Most tests start a fresh
 * game, write letters straight into the reflected grid, send keys or pointer events, then wait for
 * the play state to return to 0 before asserting. Orientation changes are made by resizing the
 * emulator display directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

// One test a job of ../shared/jobs.md, in the order a player meets them; exit comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends GameTest {

    @Test
    public void job01StartShowsTheMainMenu() {
        // Polls because on a fresh start the menu may not yet have reached state 1.
        waitFor(() -> canvas.controller.state == 1);
        assertEquals(0, canvas.mode);
    }

    @Test
    public void job02MenuHighlightWrapsAndOpensTheChosenScreen() {
        toMenu();
        GameMenu menu = canvas.controller;
        assertFalse(menu.continueVisible);
        assertEquals(1, menu.menuSelection);
        // Key 50 moves the highlight back, and from 1 it wraps to the last entry, 5.
        press(50);
        assertEquals(5, menu.menuSelection); // no Continue before a game was left
        // Key 56 moves forward: 5 wraps to 1, skipping 0, and then goes to 2.
        press(56);
        press(56);
        assertEquals(2, menu.menuSelection);
        // Key 53 opens the highlighted entry, and entry 2 opens state 2.
        press(53);
        assertEquals(2, menu.state);
        press(35);
        // The screen opened depends on the pointer release, not on the highlight: state 3 is what
        // tapping helpButton opens, and About opens state 4.
        canvas.pointerPressed(menu.helpButton.x + 5, menu.helpButton.y + 5);
        press(56); // the key moves the highlight on to About while Help is held
        canvas.pointerReleased(menu.helpButton.x + 5, menu.helpButton.y + 5);
        assertEquals(3, menu.state);
        press(35);
    }

    @Test
    public void job03NewGameStartsPlayOnAFreshGrid() {
        toMenu();
        // A nonzero score makes the later check of 0 show that a new game resets it.
        canvas.score = 40;
        tap(canvas.controller.playButton);
        assertEquals(5, canvas.mode);
        // The overlay width tells the new-game overlay from the continue overlay, which job10
        // expects to be 529 wide.
        assertEquals(457, canvas.overlayImage.getWidth());
        sleep(600);
        press(53);
        assertEquals(1, canvas.mode);
        assertEquals(0, canvas.score);
        // Every cell of the 7 rows by 6 columns must hold an upper-case letter.
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 6; col++) {
                assertTrue(Character.isUpperCase(grid()[row][col]));
            }
        }
    }

    @Test
    public void job04SwipedRowWordBlastsAndLettersFall() {
        newGame();
        "HOUSE".getChars(0, 5, grid()[0], 0);
        char[][] before = copy(grid());
        String printed = output(() -> {
            // Dragging along the bottom row from column 0 to column 4 selects the five letters,
            // and the release submits them.
            canvas.pointerPressed(cellX(0), cellY(0));
            canvas.pointerDragged(cellX(2), cellY(0));
            canvas.pointerDragged(cellX(4), cellY(0));
            canvas.pointerReleased(cellX(4), cellY(0));
            // Waiting inside the capture makes sure the vibration line printed during the blast is
            // caught.
            waitFor(() -> field("state") == 0);
        });
        assertEquals(100, canvas.score); // 10 a letter, and the same as bonus above 4 letters
        // In each of columns 0 to 4, row r now holds the old row r+1, and the top row 6 gets a new
        // letter.
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 6; row++) {
                assertEquals(before[row + 1][col], grid()[row][col]);
            }
            assertTrue(Character.isUpperCase(grid()[6][col]));
        }
        // Column 5 was not part of the word, so it is unchanged.
        assertEquals(before[0][5], grid()[0][5]);
        assertTrue(printed.contains("vibra"));
    }

    @Test
    public void job05TappedColumnWordBlastsAndLettersFall() {
        newGame();
        // Rows count upward, so D at row 2 above O above G reads DOG from the top down.
        grid()[2][1] = 'D';
        grid()[1][1] = 'O';
        grid()[0][1] = 'G';
        char[][] before = copy(grid());
        // A tap on the top cell and then one on the bottom cell select the run of cells between
        // them.
        tap(cellX(1), cellY(2));
        tap(cellX(1), cellY(0));
        waitFor(() -> field("state") == 0);
        // 3 letters at 10 each, with no bonus for a word this short.
        assertEquals(30, canvas.score);
        // Three cells were removed, so row r holds the old row r+3 and rows 4 to 6 are refilled.
        for (int row = 0; row < 4; row++) {
            assertEquals(before[row + 3][1], grid()[row][1]);
        }
        for (int row = 4; row < 7; row++) {
            assertTrue(Character.isUpperCase(grid()[row][1]));
        }
        assertEquals(before[0][0], grid()[0][0]);
    }

    @Test
    public void job06NoWordShowsSorryAndChangesNothing() {
        newGame();
        // A nonzero score shows that a failed word costs nothing.
        canvas.score = 30;
        "QZQ".getChars(0, 3, grid()[0], 0);
        char[][] before = copy(grid());
        String printed = output(() -> {
            canvas.pointerPressed(cellX(0), cellY(0));
            canvas.pointerDragged(cellX(2), cellY(0));
            canvas.pointerReleased(cellX(2), cellY(0));
            // State 4 must appear before the return to 0, which proves the failure path actually
            // ran.
            waitFor(() -> field("state") == 4);
            waitFor(() -> field("state") == 0);
        });
        assertTrue(printed.contains("vibra"));
        assertEquals(30, canvas.score);
        // assertArrayEquals compares nested arrays element by element, so every cell is checked.
        assertArrayEquals(before, grid());
        assertEquals(1, canvas.mode);
    }

    @Test
    public void job07KeysSwapNeighbours() {
        newGame();
        grid()[2][3] = 'A';
        grid()[2][4] = 'B';
        // Keys 53, 54 and 53 select, step right and select again; this swaps the planted pair only
        // if a new game's cursor starts at row 2, column 3.
        press(53);
        press(54);
        press(53);
        waitFor(() -> field("state") == 0);
        assertEquals('B', grid()[2][3]);
        assertEquals('A', grid()[2][4]);
    }

    @Test
    public void job08ReloadCostsTenPointsButNeverGoesBelowZero() {
        newGame();
        char[][] before = copy(grid());
        // With 5 points, the reload cost of 10 stops at 0 instead of reaching -5.
        canvas.score = 5;
        tap((Button) get("reloadButton"));
        waitFor(() -> field("state") == 5);
        assertEquals(0, canvas.score);
        waitFor(() -> field("state") == 0);
        // After a reload at least one cell must differ.
        assertFalse(java.util.Arrays.deepEquals(before, grid()));
        canvas.score = 30;
        // Key 42 reloads the same way the button does: 30 - 10 = 20.
        press(42);
        assertEquals(20, canvas.score);
        // Lets the reload finish so the next test starts from a settled game.
        waitFor(() -> field("state") == 0);
    }

    @Test
    public void job09HomeAndPauseLeavePlayForTheMenu() {
        newGame();
        press(35);
        waitFor(() -> canvas.mode == 0 && canvas.controller.state == 1);
        // Leaving a game that is still in progress makes Continue visible.
        assertTrue(canvas.controller.continueVisible);
        newGame();
        // Pausing from the platform side also sends play back to the menu.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        waitFor(() -> canvas.mode == 0 && canvas.controller.state == 1);
    }

    @Test
    public void job10ContinueResumesTheSameGame() {
        newGame();
        canvas.score = 70;
        char[][] before = copy(grid());
        press(35);
        waitFor(() -> canvas.mode == 0);
        GameMenu menu = canvas.controller;
        // Steps to the last entry so that the next forward key wraps; with Continue shown, the
        // wrap lands on 0 instead of 1.
        while (menu.menuSelection != 5) {
            press(56);
        }
        press(56);
        assertEquals(0, menu.menuSelection); // Continue, now that a game was left
        press(53);
        assertEquals(5, canvas.mode);
        assertEquals(529, canvas.overlayImage.getWidth());
        tap(120, 160);
        waitFor(() -> canvas.mode == 1);
        // Score and grid come back exactly as they were left.
        assertEquals(70, canvas.score);
        assertArrayEquals(before, grid());
    }

    @Test
    public void job11OptionsToggleSoundAndVibrateAndPlayFollows() {
        toMenu();
        GameMenu menu = canvas.controller;
        tap(menu.optionButton);
        assertEquals(2, menu.state);
        // Key 53 toggles the highlighted option: the first entry is sound, and the one below it is
        // vibrate.
        press(53);
        assertFalse(menu.soundOn);
        press(56);
        press(53);
        assertFalse(menu.vibrateOn);
        // Tapping the off-state button switches vibration on, and tapping the on-state button
        // switches it off again.
        tap(menu.vibrateOffButton);
        assertTrue(menu.vibrateOn);
        tap(menu.vibrateOnButton);
        assertFalse(menu.vibrateOn);
        tap(menu.homeButton);
        assertEquals(1, menu.state);
        // finally restores both settings so later tests still get sound and vibration whether or
        // not an assertion fails.
        try {
            newGame();
            "CAT".getChars(0, 3, grid()[0], 0);
            String printed = output(() -> {
                tap(cellX(0), cellY(0));
                tap(cellX(2), cellY(0));
                waitFor(() -> field("state") == 0);
            });
            assertEquals(30, canvas.score);
            // The word still scores, but with vibrate off no vibration line is printed.
            assertFalse(printed.contains("vibra"));
        } finally {
            menu.soundOn = true;
            menu.vibrateOn = true;
        }
    }

    @Test
    public void job12HelpScrollsByKeysAndDragging() {
        toMenu();
        GameMenu menu = canvas.controller;
        tap(menu.helpButton);
        Button panel = menu.helpPanel;
        // labelY starts at the panel top, and key 50 cannot scroll above it.
        assertEquals(panel.y, panel.labelY);
        press(50);
        assertEquals(panel.y, panel.labelY);
        press(56);
        // Key 56 scrolls the text up by one line height.
        assertEquals(panel.y - TextLayout.lineHeight, panel.labelY);
        canvas.pointerPressed(120, 250);
        // The 170-pixel drag overshoots, so labelY stops at the end, where the last line meets the
        // panel bottom.
        canvas.pointerDragged(120, 80);
        canvas.pointerReleased(120, 80);
        // For example, 20 lines of 15 px in a panel 200 high give an end of panel.y - 100.
        int end = panel.y - (menu.helpLineCount * TextLayout.lineHeight - panel.height);
        assertEquals(end, panel.labelY);
        press(56);
        // Once at the end, further keys leave the text where it is.
        assertEquals(end, panel.labelY);
        tap(menu.homeButton);
        assertEquals(1, menu.state);
    }

    @Test
    public void job13AboutShowsItsImage() {
        toMenu();
        tap(canvas.controller.aboutButton);
        assertEquals(4, canvas.controller.state);
        assertNotNull(canvas.controller.aboutLogoImage);
        press(35);
        assertEquals(1, canvas.controller.state);
    }

    @Test
    public void job15MidGameAdSendsPlayToTheMenu() {
        newGame();
        // CAT's 30 points take 490 to 520; crossing that score brings the mid-game ad, which hands
        // control back and leaves play at the menu.
        canvas.score = 490;
        "CAT".getChars(0, 3, grid()[0], 0);
        tap(cellX(0), cellY(0));
        tap(cellX(2), cellY(0));
        waitFor(() -> canvas.mode == 0 && canvas.controller.state == 1);
        assertEquals(520, canvas.score);
        // The game is left rather than ended, so Continue is offered.
        assertTrue(canvas.controller.continueVisible);
    }

    @Test
    public void job16LandscapeIgnoresInput() {
        newGame();
        // In landscape, key 35 must be ignored and play stays in mode 1.
        resize(320, 240);
        waitFor(() -> canvas.getWidth() == 320);
        press(35);
        // A fixed sleep, because there is no change to wait for; it only gives an unwanted key
        // time to act.
        sleep(200);
        assertEquals(1, canvas.mode);
        // Back in portrait, the same key leaves play, which shows that input was blocked only
        // while in landscape.
        resize(240, 320);
        waitFor(() -> canvas.getWidth() == 240);
        press(35);
        waitFor(() -> canvas.mode == 0);
    }

    /**
     * Sets both the display and the paintable rectangles, then calls sizeChanged so the canvas
     * picks up the new size that getWidth reports.
     */
    private static void resize(int width, int height) {
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.sizeChanged();
    }

    @Test
    public void lastJob14ExitEndsTheMidlet() {
        toMenu();
        tap(canvas.controller.exitButton);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
