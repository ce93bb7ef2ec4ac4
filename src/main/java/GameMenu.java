/*
 * Drives the front-end menu as a small state machine: state 0 shows the logo and splash, 1 the
 * main menu, 2 the sound and vibration options, 3 scrollable help and 4 the about screen. setState
 * loads each screen's images and lays out its buttons. handlePointer and handleKey read state to
 * decide which buttons or keys act. Main-menu choices go through activateSelection, which either
 * switches screen or, for play and continue, frees the menu's images and hands control to the
 * owning canvas by setting its mode to 5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameMenu {

    WordBlastCanvas owner;
    int state;
    int screenWidth;
    int screenHeight;
    Image logoImage;
    Image splashImage;
    Image menuLogoImage;
    Image aboutLogoImage;
    Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Set once a game has been started. It adds the Continue button and widens menuSelection from
     * 1..5 to 0..5.
     */
    boolean continueVisible;
    /**
     * User settings, flipped from the options screen by pointer or key 5.
     */
    boolean soundOn = true;
    boolean vibrateOn = true;
    Button continueButton;
    Button playButton;
    Button optionButton;
    Button helpButton;
    Button aboutButton;
    Button exitButton;
    Button soundOnButton;
    Button soundOffButton;
    Button vibrateOnButton;
    Button vibrateOffButton;
    Button helpPanel;
    Button homeButton;
    int helpLineCount;
    Image upArrowImage;
    Image downArrowImage;
    /**
     * Highlighted main-menu item: 0 continue, 1 play, 2 options, 3 help, 4 about, 5 exit. It
     * starts at 1 because Continue is hidden until a game has been played.
     */
    int menuSelection;
    /**
     * Highlighted options row: 0 sound, 1 vibrate.
     */
    byte optionSelection;

    /**
     * Copies the canvas size once; all later layout uses these copies.
     */
    public GameMenu(WordBlastCanvas owner, SettingsStore store) {
        menuSelection = 1;
        this.owner = owner;
        screenWidth = owner.canvasWidth;
        screenHeight = owner.canvasHeight;
    }

    /**
     * Loads the images for state 0. A failed load is printed and leaves the field null.
     */
    public final void loadImages() {
        try {
            logoImage = Image.createImage("/res/menu/logo.png");
            splashImage = Image.createImage("/res/menu/splash.jpg");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        state = 0;
    }

    /**
     * Prepares newState before switching to it. Resources are loaded lazily and kept, so
     * revisiting a screen reuses them until releaseImages drops them. The final assignment sets
     * state for every case, including those that load nothing.
     */
    public final void setState(int newState) {
        switch (newState) {
            case 0:
                loadImages();
                break;
            case 1:
                // The menu background goes into splashImage, so this runs only after the state 0
                // splash has been released. Otherwise splashImage keeps the splash and menuBg is
                // not loaded.
                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/res/menu/menuBg.jpg");
                        menuLogoImage = Image.createImage("/res/menu/menuLogo.png");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Second attempt at the background alone, made only when splashImage is still null
                // after the block above.
                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/res/menu/menuBg.jpg");
                    } catch (Exception exception) {
                    }
                }
                // continueButton marks the whole set: releaseImages nulls every button together,
                // so they are all rebuilt together here. The option and home buttons are placed
                // now and are not moved afterwards.
                if (continueButton == null) {
                    continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
                    playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
                    optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
                    helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
                    aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
                    exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
                    // a - b >> 1 parses as (a - b) / 2, centring a fixed width. On a 240-pixel
                    // screen the 198-wide sound buttons sit at x 21. The vibrate row goes 61
                    // pixels lower, at y 169.
                    soundOnButton = new Button(screenWidth - 198 >> 1, 108, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
                    soundOffButton = new Button(screenWidth - 198 >> 1, 108, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
                    vibrateOnButton = new Button(screenWidth - 224 >> 1, soundOnButton.y + 61, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
                    vibrateOffButton = new Button(screenWidth - 224 >> 1, soundOnButton.y + 61, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
                    homeButton = new Button(screenWidth - 78, screenHeight - 27, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
                }
                // With Continue shown, six buttons are stacked 42 pixels apart from y 61 (61, 103,
                // ..., 271). Without it, five are stacked 47 apart from y 73 (73, 120, 167, 214,
                // 261). Each is centred on its own width.
                if (continueVisible) {
                    continueButton.setPosition(screenWidth - continueButton.width >> 1, 61);
                    playButton.setPosition(screenWidth - playButton.width >> 1, continueButton.y + 42);
                    optionButton.setPosition(screenWidth - optionButton.width >> 1, playButton.y + 42);
                    helpButton.setPosition(screenWidth - helpButton.width >> 1, optionButton.y + 42);
                    aboutButton.setPosition(screenWidth - aboutButton.width >> 1, helpButton.y + 42);
                    exitButton.setPosition(screenWidth - exitButton.width >> 1, aboutButton.y + 42);
                } else {
                    playButton.setPosition(screenWidth - playButton.width >> 1, 73);
                    optionButton.setPosition(screenWidth - optionButton.width >> 1, playButton.y + 47);
                    helpButton.setPosition(screenWidth - helpButton.width >> 1, optionButton.y + 47);
                    aboutButton.setPosition(screenWidth - aboutButton.width >> 1, helpButton.y + 47);
                    exitButton.setPosition(screenWidth - exitButton.width >> 1, aboutButton.y + 47);
                }
                state = 1;
                break;
            case 3:
                if (helpPanel == null) {
                    try {
                        if (helpPanel == null) {
                            // Built with the colour constructor and -1 colours, so it has no image
                            // array and paints only its label, with no fill. labelX and labelY are
                            // moved to the panel's corner and serve as the scroll origin.
                            helpPanel = new Button(20, 70, screenWidth - 40, 202, -1, -1);
                            helpPanel.scrollable = true;
                            helpPanel.labelX = helpPanel.x;
                            helpPanel.labelY = helpPanel.y;
                            helpPanel.label = "TOUCH\nSwap the adjacent letters horizontally or vertically to form a word and swipe across the word to select.\n\nNON TOUCH\nPress '5' to select letter, then move to adjacent letter of choice, press '5' again to swap.\nUse keys 2 & 8 for up and down movement.\nUse keys 4 & 6 for right and left movement.\n\nTo form a word select first and last letter of the word by pressing '5', if your word is in the dictionary it will blast out.\n\nUse 3 to 7 letters per word.\nYou get 10 points for each letter used.\nYou lose 10 points for each time you reload.";
                            // Key 8 needs the wrapped line count at the panel width to stop
                            // scrolling past the last line.
                            helpLineCount = TextLayout.countLines(helpPanel.label, TextLayout.plainFont, helpPanel.width);
                            try {
                                upArrowImage = Image.createImage("/res/menu/upArrow.png");
                                downArrowImage = Image.createImage("/res/menu/downArrow.png");
                            } catch (Exception exception) {
                            }
                        }
                        // The scroll position resets only when the panel is first built. Returning
                        // to help later keeps the previous offset until releaseImages discards the
                        // panel.
                        helpPanel.labelY = helpPanel.y;
                    } catch (Exception exception) {
                    }
                }
                break;
            case 4:
                try {
                    // Loaded once and kept; a failed load leaves it null, and the state still
                    // changes to 4.
                    if (aboutLogoImage == null) {
                        aboutLogoImage = Image.createImage("/res/menu/aboutLogo.png");
                    }
                } catch (Exception exception) {
                }
                break;

            case 2:
            default:
                break;
        }
        state = newState;
    }

    /**
     * Acts on pointer release through Button.release, so a button fires only if it was pressed and
     * the pointer lifts inside it. Input in state 0 is ignored.
     */
    protected final void handlePointer(int x, int y) {
        switch (state) {
            case 2:
                // Only the button showing the current setting is tested. Releasing it flips the
                // setting, so releasing the sound-on button turns sound off, and the reverse.
                if (soundOn) {
                    soundOn = !soundOnButton.release(x, y);
                } else {
                    soundOn = soundOffButton.release(x, y);
                }
                boolean vibrateReleased;
                if (vibrateOn) {
                    vibrateOn = !(vibrateReleased = vibrateOnButton.release(x, y));
                } else {
                    vibrateOn = vibrateReleased = vibrateOffButton.release(x, y);
                }
                // Home is not tested when the vibrate button has just fired, so one release cannot
                // both toggle vibration and leave the screen.
                if (!vibrateReleased && homeButton.release(x, y)) {
                    state = 1;
                }
                break;
            case 3:
                if (homeButton.release(x, y)) {
                    state = 1;
                } else {
                    // Clears the panel's pressed frame; the panel has no action of its own.
                    helpPanel.release(x, y);
                }
                break;
            case 1:
                // Exit is tested first and returns at once, skipping every other button.
                if (exitButton.release(x, y)) {
                    menuSelection = 5;
                    activateSelection();
                    return;
                }
                // Kept in a variable because choosing Continue runs releaseImages, which nulls
                // every button. The check below then stops the play chain from calling release on
                // a null button. The else-if chain likewise stops at the first button that fires,
                // since play also frees the buttons.
                boolean continueReleased = continueVisible && continueButton.release(x, y);
                if (continueReleased) {
                    menuSelection = 0;
                    activateSelection();
                }
                if (!continueReleased) {
                    if (playButton.release(x, y)) {
                        menuSelection = 1;
                        activateSelection();
                    } else if (optionButton.release(x, y)) {
                        menuSelection = 2;
                        activateSelection();
                    } else if (helpButton.release(x, y)) {
                        menuSelection = 3;
                        activateSelection();
                    } else if (aboutButton.release(x, y)) {
                        menuSelection = 4;
                        activateSelection();
                    }
                }
                break;

            case 0:
                break;

            case 4:
                if (homeButton.release(x, y)) {
                    state = 1;
                }
                break;
        }
    }

    /**
     * Carries out menuSelection: 5 exits through the midlet, 1 starts and 0 resumes play, and 2 to
     * 4 switch to the matching screen through setState.
     */
    private void activateSelection() {
        switch (menuSelection) {
            default:
                break;
            case 5:
                owner.midlet.exit();
                break;
            case 1:
                releaseImages();
                // The overlay's width shows whether the start image (457 wide) is already loaded.
                // Otherwise it is loaded; the continue branch does the same with 529.
                if (owner.overlayImage == null || owner.overlayImage != null && owner.overlayImage.getWidth() != 457) {
                    try {
                        owner.overlayImage = Image.createImage("/res/touchToStart.png");
                    } catch (Exception exception) {
                    }
                }
                // A new game resets the score, and continueVisible makes the next main-menu layout
                // include Continue.
                owner.score = 0;
                owner.setMode(5);
                continueVisible = true;
                owner.setMode(5);
                break;
            case 0:
                releaseImages();
                if (owner.overlayImage == null || owner.overlayImage != null && owner.overlayImage.getWidth() != 529) {
                    try {
                        owner.overlayImage = Image.createImage("/res/touchToContinue.png");
                    } catch (Exception exception) {
                    }
                }
                // Resuming keeps the score, reloads the canvas's images and sets mode directly
                // rather than through setMode.
                owner.loadImages();
                owner.mode = 5;
                break;
            case 2:
                setState(2);
                break;
            case 3:
                setState(3);
                break;
            case 4:
                setState(4);
                break;
        }
    }

    /**
     * Maps keys per screen. Soft-left or * only clears the canvas's pending key. Soft-right or #
     * returns from options, help or about to the main menu without calling setState. 2 and 8 move
     * or scroll, and 5 selects. pendingKey is cleared after every key.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == owner.softKeyLeft || keyCode == Canvas.KEY_STAR) {
            owner.pendingKey = 0;
        } else if (keyCode == owner.softKeyRight || keyCode == Canvas.KEY_POUND) {
            switch (state) {
                case 2:
                case 3:
                case 4:
                    state = 1;
                    break;
            }
        } else if (keyCode == Canvas.KEY_NUM2) {
            // key 2: move up / scroll up
            switch (state) {
                case 2:
                    // With only two rows, keys 2 and 8 both just swap the highlighted row.
                    if (optionSelection == 0) {
                        optionSelection = 1;
                    } else {
                        optionSelection = 0;
                    }
                    break;
                case 3:
                    if (helpPanel.scrollable) {
                        // Scrolling up moves the text down one line, clamped so its top never
                        // drops below the panel's top edge.
                        helpPanel.labelY = helpPanel.labelY + TextLayout.lineHeight;
                        if (helpPanel.labelY > helpPanel.y) {
                            helpPanel.labelY = helpPanel.y;
                        }
                    }
                    break;
                case 1:
                    if (continueVisible) {
                        // (n + 5) % 6 steps back through 0..5 with wrap, so 0 becomes 5. Without
                        // Continue the range is 1..5, and 1 wraps to 5.
                        menuSelection = (menuSelection + 5) % 6;
                    } else {
                        menuSelection--;
                        if (menuSelection == 0) {
                            menuSelection = 5;
                        } else if (menuSelection == 6) {
                            menuSelection = 5;
                        }
                    }
                    break;
            }
            owner.pendingKey = 0;
        } else if (keyCode == Canvas.KEY_NUM8) {
            // key 8: move down / scroll down
            switch (state) {
                case 2:
                    if (optionSelection == 0) {
                        optionSelection = 1;
                    } else {
                        optionSelection = 0;
                    }
                    break;
                case 3:
                    if (helpPanel.scrollable) {
                        helpPanel.labelY = helpPanel.labelY - TextLayout.lineHeight;
                        // The lowest allowed labelY is y minus the text's overflow. For 20 lines
                        // of 20 pixels in the 202-high panel at y 70, the text may rise 198
                        // pixels, to labelY -128.
                        if (helpPanel.labelY - helpPanel.y < -(helpLineCount * TextLayout.lineHeight - helpPanel.height)) {
                            helpPanel.labelY = helpPanel.y - (helpLineCount * TextLayout.lineHeight - helpPanel.height);
                        }
                    }
                    break;
                case 1:
                    if (continueVisible) {
                        // Steps forward with wrap: through 0..5 when Continue is shown, otherwise
                        // through 1..5 with 5 going back to 1.
                        menuSelection = (menuSelection + 1) % 6;
                    } else {
                        menuSelection++;
                        if (menuSelection == 6) {
                            menuSelection = 1;
                        }
                    }
                    break;
            }
        } else if (keyCode == Canvas.KEY_NUM5) {
            // key 5: select
            switch (state) {
                case 2:
                    // Flips the setting on the highlighted row; in the main menu, key 5 runs the
                    // highlighted item instead.
                    if (optionSelection == 0) {
                        soundOn = !soundOn;
                    } else {
                        vibrateOn = !vibrateOn;
                    }
                    break;
                case 1:
                    activateSelection();
                    break;
            }
        }
        owner.pendingKey = 0;
    }

    /**
     * Drops every menu image and button so their memory can be reclaimed before play, then asks
     * for garbage collection. Nulling continueButton makes setState(1) rebuild all buttons, and
     * nulling helpPanel makes help rebuild and reset its scroll.
     */
    private void releaseImages() {
        splashImage = null;
        if (continueButton != null) {
            continueButton.frameImages[0] = null;
            continueButton.frameImages[1] = null;
            continueButton = null;
        }
        if (playButton != null) {
            playButton.frameImages[0] = null;
            playButton.frameImages[1] = null;
            playButton = null;
        }
        if (optionButton != null) {
            optionButton.frameImages[0] = null;
            optionButton.frameImages[1] = null;
            optionButton = null;
        }
        if (helpButton != null) {
            helpButton.frameImages[0] = null;
            helpButton.frameImages[1] = null;
            helpButton = null;
        }
        if (aboutButton != null) {
            aboutButton.frameImages[0] = null;
            aboutButton.frameImages[1] = null;
            aboutButton = null;
        }
        if (exitButton != null) {
            exitButton.frameImages[0] = null;
            exitButton.frameImages[1] = null;
            exitButton = null;
        }
        if (soundOnButton != null) {
            soundOnButton.frameImages[0] = null;
            soundOnButton.frameImages[1] = null;
            soundOnButton = null;
        }
        if (soundOffButton != null) {
            soundOffButton.frameImages[0] = null;
            soundOffButton.frameImages[1] = null;
            soundOffButton = null;
        }
        if (vibrateOnButton != null) {
            vibrateOnButton.frameImages[0] = null;
            vibrateOnButton.frameImages[1] = null;
            vibrateOnButton = null;
        }
        if (vibrateOffButton != null) {
            vibrateOffButton.frameImages[0] = null;
            vibrateOffButton.frameImages[1] = null;
            vibrateOffButton = null;
        }
        if (homeButton != null) {
            homeButton.frameImages[0] = null;
            homeButton.frameImages[1] = null;
            homeButton = null;
        }
        aboutLogoImage = null;
        if (helpPanel != null) {
            // The help panel was built with the colour constructor, so its image array is null and
            // must be checked.
            if (helpPanel.frameImages != null) {
                helpPanel.frameImages[0] = null;
                helpPanel.frameImages[1] = null;
            }
            helpPanel.label = null;
            helpPanel = null;
        }
        upArrowImage = null;
        downArrowImage = null;
        menuLogoImage = null;
        System.gc();
    }
}
