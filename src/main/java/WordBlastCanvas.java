/*
 * Runs a word-finding puzzle on a 6-column letter grid. The player swaps two adjacent tiles, or
 * selects a straight run of three or more letters. That word is looked up in a word list loaded
 * for its first letter, then scored, blasted and refilled from a hidden reserve of rows. A single
 * thread started in the constructor runs run(): each tick it consumes the one-slot pendingKey
 * written by the key and pointer callbacks, advances the current mode and the per-mode state,
 * repaints, and sleeps so a tick takes at least 35 ms. Mode 0 passes input and drawing to the
 * GameMenu controller, mode 5 shows an overlay before play, and mode 1 drives the game states,
 * with frameCounter reset when a state begins and used as the animation clock. Game logic, input
 * handling and drawing are skipped, and a message is painted instead, unless the canvas is exactly
 * 240 pixels wide.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//------------------------------------------------------------------
public final class WordBlastCanvas extends Canvas implements Runnable { 
  //------------------------------------------------------------------
  WordBlastMidlet midlet;

  /**
   * Static, so every canvas instance shares it; created on the first construction, handed to the
   * menu controller, and used here for drawText and for the metrics that place bonus text.
   */
  private static SettingsStore settings;
  GameMenu controller;

  /**
   * run() keeps looping only while this field refers to the thread executing it, so pointing it
   * elsewhere ends the loop after the current tick.
   */
  private Thread gameThread;
  /**
   * Holds the start time of a tick, then is overwritten with the time that tick took so the sleep
   * can pad it to 35 ms.
   */
  private long lastFrameTime;

  /**
   * 0 is the menu, 1 (GAME_PLAY) is play, 5 (NEW_GAME) shows the overlay before play; 3 and 4 only
   * discard keys.
   */
  int mode;
  /**
   * In GAME_PLAY it is 0 while waiting for input, or SLIDE_RELEASED, SEARCH_WORD, DESTROY_LETTERS,
   * SORRY_SCREEN, or 5 for the reveal after a reload.
   */
  private int state; // mode specific state
  /**
   * Every handler compares getWidth() with designWidth, so only a canvas exactly 240 wide runs the
   * game.
   */
  private int designWidth; // layout size the game is drawn for
  private int designHeight;

  /**
   * A single slot: a newer key overwrites one the loop has not handled yet, and KEY_NUM5 is left
   * in place while held so the simulated press repeats each tick until release.
   */
  int pendingKey = 0; // key code waiting to be handled by the game loop

  
  /**
   * Internal codes put into pendingKey for the soft keys, star, pound and the on-screen buttons;
   * during play left reloads the grid and right returns to the menu.
   */
  int softKeyLeft = 6, softKeyRight = 7;

  /**
   * Incremented once per tick, reset when a mode or state starts, and also advanced faster or
   * clamped in the slide and blast animations, where it doubles as a pixel offset.
   */
  int frameCounter;
  int canvasWidth;
  int canvasHeight;
  /**
   * Counts ticks; reset to 0 when a word scores while it is above 35, and an ad is requested only
   * on the tick it equals 31.
   */
  private int adCounter;
  
  private Random random;

  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  
  private Button homeButton;
  private Button reloadButton;
  
  /**
   * Index into blastFrames, from 0 up to 5.
   */
  private byte blastFrame;
  private Image backgroundImage;
  private Image tileImage;
  private Image tileSelectedImage;
  private Image[] blastFrames;
  private Image sorryImage;
  Image overlayImage;
  
  /**
   * Set once a selection of three or more letters has been read; run clears it after the lookup,
   * and pointerDragged ignores drags while it is set.
   */
  private boolean wordReady;
  /**
   * Created lazily; holds the words for one starting letter at a time.
   */
  private WordListLoader wordList;
  private String currentWord;
  
  /**
   * 14 rows of 6 columns. Rows 0..6 are the playfield, drawn upward from gridY with row 0 at the
   * bottom. Rows 7..13 are a reserve that fillCell fills and that slides down when letters are
   * removed.
   */
  private char[][] grid;
  /**
   * newGame picks a vowel with chance 1/4, otherwise a rare letter with chance 1/20, otherwise a
   * consonant: 25%, 3.75% and 71.25% overall. fillCell reorders the vowels array in place.
   */
  private char[] vowels = {'A', 'E', 'I', 'O', 'U'},
                 rareLetters = {'Q', 'W', 'X', 'Y', 'Z'},
                 consonants = {'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 
			      'N', 'P', 'R', 'S', 'T', 'V'};
  /**
   * A tile sits at (gridX + col * cellSize, gridY - row * cellSize); cellSize is the tile height
   * plus a 9-pixel gap.
   */
  private int gridX, gridY, cellSize;
  int score;
  /**
   * bonusAlpha starts at 100 and drops by 5 per tick; it both fades and lifts the "+lastBonus"
   * text.
   */
  private byte lastBonus, bonusAlpha;
  private int bonusX, bonusY;
  /**
   * -1 means unset. pressed* is the tile under the current press; sel*1 and sel*2 are the two ends
   * of a swap or word selection.
   */
  private byte pressedRow, pressedCol, selRow1, selCol1, selRow2, selCol2;
  /**
   * In pixels: the distance between the two tiles being swapped, or how far the cells above a
   * removed word drop.
   */
  private int slideOffset;
  /**
   * Created on the first blast and reused afterwards; stopped and dropped in releaseResources.
   */
  Player sound;

  private Image pointerImage;
  /**
   * Keypad cursor position in pixels, kept 9 pixels into a tile's corner so the touch hit tests
   * accept it as a press on that tile.
   */
  private int pointerX, pointerY;

  //------------------------------------------------------------------
  public WordBlastCanvas(WordBlastMidlet midlet) {
  //------------------------------------------------------------------
    setFullScreenMode(true);
    this.midlet = midlet;

    // Canvas size is read after switching to full-screen mode; the buttons are positioned from it.
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    // Fixed layout size of 240x320; gridY, the sorry image and the overlay are placed from it
    // rather than from the canvas size.
    designWidth = 240;
    designHeight = 320;

    // Builds the menu controller with the shared settings, creating those settings first if no
    // earlier canvas has.
    if (controller == null) {
      if (settings == null) {
        settings = new SettingsStore();
      }
      controller = new GameMenu(this, settings);
    }
    // Menu images are loaded before the thread starts, so the splash can be drawn from the first
    // tick.
    controller.loadImages();

    // The loop starts at once in mode 0; random is only used after setMode(NEW_GAME) deals a grid.
    gameThread = new Thread(this);
    gameThread.start();
    
    random = new Random();
  }


  //------------------------------------------------------------------
  private void vibrate() {
  //------------------------------------------------------------------
    if (!controller.vibrateOn) return;
     
    // Vibrates for 300 ms only when the vibrate option is on; any failure from the display is
    // ignored.
    try {
      midlet.display.vibrate(300);
    } catch (Exception e) {}
  }
  

  //------------------------------------------------------------------
  private void newGame() {
  //------------------------------------------------------------------
    frameCounter = 0;
    // The grid is allocated once with 7 << 1 = 14 rows, so reserve rows keep their old letters
    // across games.
    if (grid == null) grid = new char[7 << 1][6];

    // Only the visible half (grid.length >> 1 = 7 rows) is dealt here; fillCell supplies the
    // reserve rows later.
    for (byte i = 0; i < grid.length >> 1; i++) {
      for (byte j = 0; j < grid[i].length; j++) {
        // Math.abs keeps the remainder of a possibly negative nextInt in 0..3, so this branch is
        // taken one time in four.
        if (Math.abs(random.nextInt() % 4) == 0) {
          grid[i][j] = vowels[Math.abs(random.nextInt() % vowels.length)];
        } else if (Math.abs(random.nextInt() % 20) == 0) {
          grid[i][j] = rareLetters[Math.abs(random.nextInt() % rareLetters.length)];
        } else {
          grid[i][j] = consonants[Math.abs(random.nextInt() % consonants.length)];
        }
      }
    }
    
    // gridY = 320 - 88 = 232 is the top of the bottom row; higher rows move up by cellSize each.
    gridX = 12;
    gridY = designHeight - 88;
    // Depends on tileImage, so loadImages must have run first, as setMode(NEW_GAME) ensures.
    cellSize = tileImage.getHeight() + 9;
    // Clears any press and selection left from the previous grid.
    pressedRow = -1;
    pressedCol = -1;
    selRow1 = -1;
    selCol1 = -1;
    selRow2 = -1;
    selCol2 = -1;

    // The cursor starts on column 6 >> 1 = 3 of row 2, for example x = 12 + 3 * cellSize + 9.
    pointerX = gridX + (grid[0].length >> 1) * cellSize + 9;
    pointerY = gridY - 2 * cellSize + 9;
  }


  //------------------------------------------------------------------
  public final void loadImages() {
  //------------------------------------------------------------------
    if (homeButton != null) return;

    // Loads only while homeButton is null, which holds before the first call and again after
    // releaseResources. A failed resource prints its stack trace and skips the remaining loads,
    // leaving those fields null.
    try {
      backgroundImage = Image.createImage("/res/gameBg.jpg");
      tileImage = Image.createImage("/res/button0.png");
      tileSelectedImage = Image.createImage("/res/button1.png");
      blastFrames = new Image[6];

      // Six blast images named 0.png to 5.png; their count sets the length of the blast phase.
      for (byte i = 0; i < blastFrames.length; i++)
        blastFrames[i] = Image.createImage("/res/blastanim/" + i + ".png");
      
      // Home sits near the bottom right and reload at the bottom left, both placed from the canvas
      // size.
      homeButton = new Button(canvasWidth - 82, canvasHeight - 44, "/res/homeIcon0.png", "/res/homeIcon1.png");
      reloadButton = new Button(-7, canvasHeight - 46, "/res/reload0.png", "/res/reload1.png");
      sorryImage = Image.createImage("/res/sorry.png");
      pointerImage = Image.createImage("/res/pointer.png");
    } catch (Exception caught) {
      caught.printStackTrace();
    }
  }


  //------------------------------------------------------------------
  public final void setMode(int mode) {
  //------------------------------------------------------------------
    switch (mode) {
      // Mode 0 asks the controller for its state 1, the main menu.
      case 0: controller.setState(1); break;
      case 3: frameCounter = 0; break;
      case 4: frameCounter = 0; break;
      // Starting a new game loads images, deals a grid, resets the state, the counter and any
      // pending key, and starts the sound loader thread. GAME_PLAY has no case, so moving from
      // NEW_GAME to play keeps the grid dealt here.
      case NEW_GAME:
        loadImages();
        newGame();
        state = 0;
        frameCounter = 0;
        pendingKey = 0;
        SoundLoaderThread loaderThread = new SoundLoaderThread(this);
        loaderThread.start();
    }

    // The mode is stored after the switch; run reads it on its next tick.
    this.mode = mode;
  }


  //------------------------------------------------------------------
  private void fillCell(int row, int col) {
  //------------------------------------------------------------------
    boolean addConsonant = true;

    // Half the time a vowel is attempted; otherwise, or when every attempt is rejected, a
    // consonant or rare letter is placed.
    if (Math.abs(random.nextInt() % 2) == 0) {
      char[] array = vowels;
      byte length = (byte) vowels.length;

      // Up to five attempts, each picking from the first length entries of the array.
      for (byte i = 0; i < array.length; i++) {
        int pivot = Math.abs(random.nextInt() % length);
        char temp = array[pivot];
        boolean add = true;
        int count = 0;

        // Counts the picked vowel among the visible rows only. More than four copies rejects it;
        // for example, a fifth 'E' already on the board rules out another.
        for (byte i2 = 0; i2 < grid.length >> 1; i2++) {
          for (byte j = 0; j < grid[i2].length; j++) {
            if (grid[i2][j] == temp) {
              count++;

              if (count > 4) {
                add = false;
                // Setting i2 past the row count ends the outer loop once the break leaves the
                // inner one.
                i2 = 50;

                break;
              }
            }
          }
        }

        if (add) {
          grid[row][col] = array[pivot];
          addConsonant = false;
          break;
        } else {
          // A rejected vowel is swapped behind the shrinking length so later attempts cannot pick
          // it; this reorders the vowels field itself.
          array[pivot] = array[length - 1];
          array[length - 1] = temp;
          length--;
        }
      }
    }

    // One time in twenty a rare letter is placed, otherwise a consonant, with the same odds as
    // newGame.
    if (addConsonant) {
      if (Math.abs(random.nextInt() % 20) == 0) {
        grid[row][col] = rareLetters[Math.abs(random.nextInt() % rareLetters.length)];
      } else {
        grid[row][col] = consonants[Math.abs(random.nextInt() % consonants.length)];
      }
    }
  }


  //------------------------------------------------------------------
  private void releaseResources() {
  //------------------------------------------------------------------
    if (homeButton != null) {
      // Button images are dropped and the buttons nulled, which makes the next loadImages reload
      // everything.
      homeButton.frameImages[0] = null;
      homeButton.frameImages[1] = null;
      homeButton = null;
    }

    backgroundImage = null;
    tileImage = null;
    tileSelectedImage = null;

    if (blastFrames != null) {
      for (byte i = 0; i < blastFrames.length; i++) {
        blastFrames[i] = null;
      }
    }

    if (reloadButton != null) {
      reloadButton.frameImages[0] = null;
      reloadButton.frameImages[1] = null;
      reloadButton = null;
    }

    sorryImage = null;
    pointerImage = null;
    
    // Stops the blast sound, ignoring any player error, so the next blast creates a new player.
    if (sound != null) {
      try {sound.stop(); } catch (Exception e) {}
      sound = null;
    }

    // Empties the word list so the next lookup loads its letter again.
    if (wordList != null) {
      wordList.words.removeAllElements();
      wordList.words.setSize(0);
    }

    // Asks for collection twice after dropping the images and words.
    System.gc();
    System.gc();
  }


  //------------------------------------------------------------------
  public final void run() {
  //------------------------------------------------------------------
    Thread thisThread = Thread.currentThread();

    // Exits as soon as gameThread no longer refers to this thread.
    while (thisThread == gameThread) {
      lastFrameTime = System. currentTimeMillis();

      try {
        // Game logic runs only on a 240-wide canvas; otherwise frameCounter stays still and
        // nothing is repainted.
        if (getWidth() == designWidth) {
          frameCounter++;

          switch (mode) {
            case 0:
              // The menu gets the pending key every tick, including 0 when none is waiting.
              controller.handleKey(pendingKey);
              pendingKey = 0;
              break;
            case GAME_PLAY:
              // When the canvas is no longer shown, hideNotify queues the right soft key in state
              // 0, so play leaves for the menu on the next tick.
              if (!isShown()) hideNotify();

              switch (state) {
                case 0:
                  // Right soft key or home: free the game images and return to the menu with the
                  // continue item shown.
                  if (pendingKey == softKeyRight) {
                    releaseResources();
                    controller.continueVisible = true;
                    setMode(0);

                    pendingKey = 0;
                  } else if (pendingKey == softKeyLeft) {
                    // Reload costs 10 points, floored at 0, then deals a new grid and plays the
                    // reveal animation of state 5.
                    score -= 10;

                    if (score < 0) {
                      score = 0;
                    }

                    state = 5;
                    newGame();
                    pendingKey = 0;
                  } else if (pendingKey == Canvas.KEY_NUM2) {
                    // Up raises the cursor one row (smaller y); going past row 6 wraps to row 0.
                    pointerY -= cellSize;

                    if (pointerY < gridY - ((grid.length >> 1) - 1) * cellSize + 9) {
                      pointerY = gridY - 0 * cellSize + 9;
                    }

                    pendingKey = 0;
                  } else if (pendingKey == Canvas.KEY_NUM8) {
                    // Down lowers the cursor one row; going below row 0 wraps to row 6.
                    pointerY += cellSize;

                    if (pointerY > gridY - 0 * cellSize + 9) {
                      pointerY = gridY - ((grid.length >> 1) - 1) * cellSize + 9;
                    }

                    pendingKey = 0;
                  } else if (pendingKey == Canvas.KEY_NUM4) {
                    // Left moves one column; going past column 0 wraps to column 5.
                    pointerX -= cellSize;

                    if (pointerX < gridX + 0 * cellSize + 9) {
                      pointerX = gridX + (grid[0].length - 1) * cellSize + 9;
                    }

                    pendingKey = 0;
                  } else if (pendingKey == Canvas.KEY_NUM6) {
                    // Right moves one column; going past column 5 wraps to column 0.
                    pointerX += cellSize;

                    if (pointerX > gridX + (grid[0].length - 1) * cellSize + 9) {
                      pointerX = gridX + 0 * cellSize + 9;
                    }

                    pendingKey = 0;
                  } else if (pendingKey == Canvas.KEY_NUM5) {
                    // Key 5 acts as a touch at the cursor. pendingKey is not cleared here, so the
                    // press repeats each tick until keyReleased completes the tap.
                    pointerPressed(pointerX, pointerY);
                  }


                  break;
              }

              break;
            case 3:
              pendingKey = 0;
              break;
            case 4:
              pendingKey = 0;
              break;
            case NEW_GAME:
              // Key 5 starts play only after 15 ticks, at least 525 ms at the 35 ms floor. A touch
              // release on the overlay also queues key 5.
              if (frameCounter > 15 && pendingKey == Canvas.KEY_NUM5) {
                setMode(GAME_PLAY);
              }

              pendingKey = 0;
              break;
          }

          adCounter++;
          // Fires only while the score modulo 500 is between 1 and 39 and adCounter is exactly 31.
          // For example, 1020 gives 20 and qualifies, while 1000 and 1040 do not.
          if (score >= 500 && (score % 500) > 0 && (score % 500) < 40 && adCounter > 30 && adCounter < 32){
            // This canvas is stored on the midlet before AdController is created with the
            // parameter table.
            midlet.vservDisplayable = this;
            Hashtable vservParams = new Hashtable();
            vservParams.put("adTitle", "");
            vservParams.put("showAt", "mid");
            vservParams.put("appId", "YOUR_APP_ID");
            vservParams.put("categoryId ", "30");
            vservParams.put("viewMandatory", "false");
            new AdController(midlet, vservParams);
          }

          switch (mode) {
            case 0: // do the in-between logic
              switch (controller.state) {
                case 0:
                  // The splash runs for 60 ticks, showing the logo for the first 40 (see paint).
                  // It then drops both images and moves the controller to state 1.
                  if (frameCounter > 60) {
                    controller.logoImage = null;
                    controller.splashImage = null;
                    controller.setState(1);
                  }
              }

              break;

            case GAME_PLAY: // do the in-between logic
              // The bonus text lasts 20 ticks, from 100 down to 0 in steps of 5.
              if (bonusAlpha > 0)
                bonusAlpha -= 5;

              switch (state) {
                case DESTROY_LETTERS:
                  // The first six ticks of DESTROY_LETTERS show the blast; after that the cells
                  // above the gap slide down.
                  if (frameCounter >= blastFrames.length) {
                    // The slide ends once frameCounter exceeds 6 + slideOffset. Until then it
                    // grows by slideOffset / 4 per tick plus the loop's 1. With slideOffset 39 the
                    // checks see 6, 16, 26, 36, 46, and at 46 the grid is shifted.
                    if (frameCounter > blastFrames.length + slideOffset) {
                      frameCounter = blastFrames.length + slideOffset;
                                // copy upper cells to lower positions
                      for (byte col = 0; col < grid[0].length; col++) {
                        boolean copy = false;

                        // The bound keeps row + slideOffset / cellSize inside the 14 rows.
                        for (byte row = 0; row < grid.length - slideOffset / cellSize; row++) {
                          // For a horizontal word, each removed column is marked, and every row
                          // above it is copied down by one; row 6 takes the reserve letter
                          // fillCell put in row 7.
                          if (selRow1 == selRow2 && row == selRow1) {
                            if (col >= selCol2 && col <= selCol1 ||
                                col >= selCol1 && col <= selCol2) {
                              copy = true;
                            }
                          } else if (selCol1 == selCol2 && col == selCol1) {
                            // For a vertical word of n letters, each removed row and every row
                            // above takes the letter n rows higher. For rows 2..4, row 2 gets row
                            // 5, row 3 gets row 6 and row 4 gets the refilled row 7.
                            if (row >= selRow2 && row <= selRow1 ||
                                row >= selRow1 && row <= selRow2) {
                              copy = true;
                              grid[row][col] = grid[row +
                                  slideOffset / cellSize][col];
                            } else if (copy) {
                              grid[row][col] = grid[row +
                                  slideOffset / cellSize][col];
                            }

                          } else if (copy) {
                            grid[row - 1][col] = grid[row][col];
                          }

                        }
                      }

                      // Selections are cleared and input resumes once the grid has settled.
                      selRow1 =  selCol1 = selRow2 = selCol2 = -1;
                      state = 0;
                    } else {
                      frameCounter += slideOffset >> 2;
                    }

                    break;
                  }

                  // Runs on the first blast tick only. Words longer than 4 letters earn length *
                  // 10 a second time on top of the lookup score, so a 5-letter word earns 50 + 50
                  // = 100.
                  if (blastFrame == 0) {
                    if (currentWord.length() > 4) {
                      lastBonus = (byte) (currentWord.length() * 10);
                      score += lastBonus;

                      // The bonus text is placed half the word length in cells from the first
                      // tile, toward the second end, and lowered by half the difference between
                      // the selected tile's height and settings.metrics[2].
                      if (selCol1 == selCol2) {
                        if (selRow1 < selRow2) {
                          bonusX = gridX + selCol1 * cellSize;
                          
                          bonusY = (gridY - selRow1 * cellSize) - 
                                   ((currentWord.length() >> 1) * cellSize) +
                                   ((tileSelectedImage.getHeight() - 
                                   settings.metrics[2]) >> 1);
                        } else {
                          bonusX = gridX + selCol1 * cellSize;
                          
                          bonusY = (gridY - selRow1 * cellSize) + 
                                   ((currentWord.length() >> 1) * cellSize) +
                                   ((tileSelectedImage.getHeight() - 
                                   settings.metrics[2]) >> 1);
                        }
                      } else {
                        if (selCol1 < selCol2) {
                          bonusX = gridX + selCol1 * cellSize +
                                   ((currentWord.length() >> 1) * cellSize);
                          
                          bonusY = (gridY - selRow1 * cellSize) +
                                   ((tileSelectedImage.getHeight() - 
                                   settings.metrics[2]) >> 1);
                        } else {
                          bonusX = (gridX + selCol1 * cellSize) - 
                                   ((currentWord.length() >> 1) * cellSize);
                          
                          bonusY = (gridY - selRow1 * cellSize) + 
                                   ((tileSelectedImage.getHeight() - 
                                   settings.metrics[2]) >> 1);
                        }
                      }

                      bonusAlpha = 100;
                    }
                    
                    // The player is created from the resource, realized, prefetched and started
                    // once; later blasts restart it only if it is not already playing. Errors are
                    // ignored.
                    if (controller.soundOn) {
                      try {
                        if (sound == null) {
                          sound = Manager.createPlayer(getClass().
                              getResourceAsStream("/res/sounds/iconCatched.wav"), "audio/x-wav");
                          
                          if (sound.getState() != Player.STARTED) {
                            sound.realize();
                            sound.prefetch();
                            sound.start();
                          }
                        } else if (sound.getState() != Player.STARTED) {
                          sound.start();
                        }
                      } catch (Exception ex) {}
                    }
                    
                    // Goes through the midlet's vibrate rather than this class's.
                    midlet.vibrate();
                  }
                                                        // proceed with next frame
                  if (blastFrame < blastFrames.length - 1) blastFrame++;

                  break;
                case SLIDE_RELEASED:
                  // The swap slides by 8 pixels per tick plus the loop's 1, clamped at
                  // slideOffset. With cellSize 39 the counter reads 9, 18, 27, 36, 39, and the
                  // letters swap on the following tick.
                  if (frameCounter < slideOffset) {
                    frameCounter += 8;

                    if (frameCounter > slideOffset) {
                      frameCounter = slideOffset;
                    }

                    break;
                  }
                                        // swap the two touched cells
                  char temp = grid[selRow1][selCol1];
                  grid[selRow1][selCol1] = grid[selRow2][selCol2];
                  grid[selRow2][selCol2] = temp;
                  selRow1 = -1;
                  selCol1 = -1;
                  selRow2 = -1;
                  selCol2 = -1;
                  state = 0;

                  break;
                case SEARCH_WORD:
                  // The lookup waits until more than 5 ticks after the release that set wordReady.
                  if (wordReady && frameCounter > 5) {
                    if (wordList == null) wordList = new WordListLoader();

                    // Words are loaded on demand for the upper-case first letter and kept while
                    // later words share that letter.
                    if (wordList.words.isEmpty()) {
                      wordList.loadWords(Character.toUpperCase(currentWord.charAt(0)));
                    } else {
                      // The list is reloaded when its first stored word does not begin with the
                      // current word's first, lower-case, character.
                      if (!("" + wordList.words.elementAt(0)).startsWith(
                               "" + currentWord.charAt(0))) {
                        wordList.words.removeAllElements();
                        wordList.words.setSize(0);
                        System.gc();
                        System.gc();
                        wordList.loadWords(Character.toUpperCase(currentWord.charAt(0)));
                      }
                    }

                    // A match needs an element equal to the lower-case word.
                    if (wordList.words.contains(currentWord)) {
                                                // clear the bottom row of the hidden half
                      for (int row = grid.length >> 1; row < grid.length; row++) {
                        for (byte col = 0; col < grid[0].length; col++) {
                          grid[grid.length - 1][col] = 0;
                        }
                      }

                      // Refills start at row 7, the first reserve row.
                      int offsetCount = (grid.length >> 1);

                      slideOffset = 0;

                      for (byte col = 0; col < grid[0].length; col++) {
                        for (byte row = 0; row < grid.length; row++) {
                          // A horizontal word refills each removed column with one letter in row
                          // 7, and slideOffset is one cell. A vertical word gets one new letter
                          // per removed letter in rows 7, 8 and up, and slideOffset is its length
                          // in cells.
                          if (selRow1 == selRow2 && row == selRow1) {
                            if (col >= selCol2 && col <= selCol1 ||
                                col >= selCol1 && col <= selCol2) {
                              fillCell(offsetCount, col);
                            }

                            slideOffset = cellSize;
                          } else if (selCol1 == selCol2 && col == selCol1) {
                            if (row >= selRow2 && row <= selRow1 ||
                                row >= selRow1 && row <= selRow2) {
                              fillCell(offsetCount, col);
                              offsetCount++;
                              slideOffset += cellSize;
                            }
                          }

                        }
                      }

                      blastFrame = 0;
                      // Each letter of a found word scores 10.
                      score += currentWord.length() * 10;
                      // Restarting adCounter lets the ad check at 31 fire once more after this
                      // word.
                      if (adCounter > 35) adCounter = 0;

                      state = DESTROY_LETTERS;
                    } else {
                      frameCounter = 0;
                      // An unknown word shows the sorry image and vibrates; the selection stays
                      // highlighted.
                      state = SORRY_SCREEN;

                      midlet.vibrate();
                    }
                    
                    // Both outcomes restart the clock and allow a new selection to be read.
                    frameCounter = 0;
                    wordReady = false;
                  }

                  break;

                case SORRY_SCREEN:
                  // The sorry screen lasts 40 ticks unless a touch release skips ahead.
                  if (frameCounter > 40) {
                    selRow1 = selCol1 = selRow2 = selCol2 = -1;
                    state = 0;
                  }

                  break;
                case 5:
                  // The reveal draws one tile per tick and ends once the counter passes 7 * 6 =
                  // 42.
                  if (frameCounter > (grid.length >> 1) * grid[0].length) {
                    selRow1 = selCol1 = selRow2 = selCol2 = -1;
                                // whole grid revealed
                    state = 0;
                  }

                  break;
              }

              break;
          }

          // Repaints only from inside the width check, so nothing is redrawn while the canvas is
          // the wrong width.
          repaint();
        }

        // The test uses frameCounter, which states reset, so it also fires on any tick that ends
        // with the counter at 0.
        if ((frameCounter & 127) == 0) {
          System.gc(); // collect garbage every 128 frames
        }
        
        lastFrameTime = System.currentTimeMillis() - lastFrameTime;
        // Pads each tick to 35 ms; for example, 12 ms of work sleeps 23 ms, and a slower tick does
        // not sleep.
        if (lastFrameTime < 35) Thread.sleep(35 - lastFrameTime);     
      } catch (Exception caught) {
        // Any exception in a tick is printed and the loop carries on.
        caught.printStackTrace();
      }
    }
  }


  //------------------------------------------------------------------
  private static void paintFocused(Graphics g, Button button) {
  //------------------------------------------------------------------
    if (button.frame == 0) { // paint the focused frame once
      // Paints the focused frame on top of the normal one, then restores frame 0 so the button's
      // own state is unchanged; a button already on frame 1 is left as it was painted.
      button.frame = 1;
      button.paint(g);
      button.frame = 0;
    }
  }


  //------------------------------------------------------------------
  public final void paint(Graphics g) {
  //------------------------------------------------------------------
    if (getWidth() != designWidth) {
      // Any width other than 240 gets a white screen with a wrapped, centred message.
      g.setColor(0x00ffffff);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0x00000000);
      g.setFont(TextLayout.largeFont);

      TextLayout.drawWrapped("Landscape view is not supported. Please switch back to Portrait view",
          g, 10, (getHeight() >> 1) - 20, getWidth() - 20, Graphics.HCENTER);

      return;
    }

    
    switch (mode) {

      case 0:
        g.setFont(controller.menuFont);

        switch (controller.state) {
          case 0:
            // The logo is shown centred on white for 40 ticks, then the splash image until run
            // moves on at 60.
            if (frameCounter < 40) {
              g.setColor(0x00ffffff);
              g.fillRect(0, 0, controller.screenWidth, controller.screenHeight);
              g.drawImage(controller.logoImage, controller.screenWidth >> 1, controller.screenHeight >> 1,
                  Graphics.VCENTER | Graphics.HCENTER);
            } else {
              g.drawImage(controller.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            break;
          case 1:
            // The main menu is drawn only while splashImage is set.
            if (controller.splashImage != null) {
              g.drawImage(controller.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
              g.drawImage(controller.menuLogoImage, (controller.screenWidth - controller.menuLogoImage.getWidth()) >> 1, 7,
                  Graphics.TOP | Graphics.LEFT);

              // The continue item exists only after leaving a game through the home button or soft
              // key.
              if (controller.continueVisible) controller.continueButton.paint(g);

              controller.playButton.paint(g);
              controller.optionButton.paint(g);
              controller.helpButton.paint(g);
              controller.aboutButton.paint(g);
              controller.exitButton.paint(g);
                                        // highlight the selected item
              switch (controller.menuSelection) {
                // Selection 0 is highlighted only when continue is visible.
                case 0:
                  if (controller.continueVisible) paintFocused(g, controller.continueButton);
                  break;
                case 1:
                  paintFocused(g, controller.playButton);
                  break;
                case 2:
                  paintFocused(g, controller.optionButton);
                  break;
                case 3:
                  paintFocused(g, controller.helpButton);
                  break;
                case 4:
                  paintFocused(g, controller.aboutButton);
                  break;
                case 5:
                  paintFocused(g, controller.exitButton);
                  break;
              }
            }

            break;
          case 2:
            g.drawImage(controller.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Each sub-screen uses its menu button's first image as a title.
            g.drawImage(controller.optionButton.frameImages[0], controller.screenWidth >> 1, 30,
                Graphics.VCENTER | Graphics.HCENTER);

            if (controller.soundOn) {
              controller.soundOnButton.paint(g);
            } else {
              controller.soundOffButton.paint(g);
            }

            if (controller.vibrateOn) {
              controller.vibrateOnButton.paint(g);
            } else {
              controller.vibrateOffButton.paint(g);
            }

            // Highlights whichever sound or vibrate button is currently shown for the selected
            // row.
            if (controller.optionSelection == 0) {
              if (controller.soundOn) {
                paintFocused(g, controller.soundOnButton);
              } else {
                paintFocused(g, controller.soundOffButton);
              }
            } else if (controller.optionSelection == 1) {
              if (controller.vibrateOn) {
                paintFocused(g, controller.vibrateOnButton);
              } else {
                paintFocused(g, controller.vibrateOffButton);
              }
            }

            controller.homeButton.paint(g);
            break;
          case 3:
            g.drawImage(controller.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(controller.helpButton.frameImages[0], controller.screenWidth >> 1, 30,
                Graphics.VCENTER | Graphics.HCENTER);
            // Clips the help text to the panel, then restores the full-screen clip for the arrows
            // and button.
            g.setClip(controller.helpPanel.x, controller.helpPanel.y, controller.helpPanel.width,
                controller.helpPanel.height);
            g.setColor(0x00ffffff);
            g.setFont(TextLayout.plainFont);
            TextLayout.drawWrapped(controller.helpPanel.label, g, controller.helpPanel.labelX, controller.helpPanel.labelY,
                controller.helpPanel.width, 0);
            g.setClip(0, 0, controller.screenWidth, controller.screenHeight);
                                        // scroll arrows
            if (controller.helpPanel.labelY < controller.helpPanel.y) {
              g.drawImage(controller.upArrowImage, controller.screenWidth >> 1, controller.screenHeight - 20,
                  Graphics.VCENTER | Graphics.HCENTER);
            }

            // The down arrow appears while the text bottom, labelY plus helpLineCount *
            // lineHeight, lies below the panel bottom.
            if (controller.helpPanel.labelY + (controller.helpLineCount * TextLayout.lineHeight -
                controller.helpPanel.height) > controller.helpPanel.y) {
              g.drawImage(controller.downArrowImage, controller.screenWidth >> 1, controller.screenHeight - 9,
                  Graphics.VCENTER | Graphics.HCENTER);
            }

            controller.homeButton.paint(g);
            break;
          case 4:
            g.drawImage(controller.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(controller.aboutButton.frameImages[0], controller.screenWidth >> 1, 30,
                Graphics.VCENTER | Graphics.HCENTER);

            // The about logo is optional and skipped while null.
            if (controller.aboutLogoImage != null) {
              g.drawImage(controller.aboutLogoImage, controller.screenWidth >> 1, (controller.screenHeight >> 1) + 15,
                  Graphics.VCENTER | Graphics.HCENTER);
            }

            controller.homeButton.paint(g);
            break;
        }

        break;

      case GAME_PLAY:
      // GAME_PLAY falls into the NEW_GAME drawing, which is skipped until the game images exist,
      // including after releaseResources.
      case NEW_GAME: if (backgroundImage == null) break;
      g.setFont(font);
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      reloadButton.paint(g);
      homeButton.paint(g);
      settings.drawText("" + score, g, 121, canvasHeight - 17, 0, 1);
                                        // draw cells background
      switch (state) {
        case 0:
          // Normal view: a tile is highlighted if it is pressed or is either selected end.
          for (byte row = 0; row < grid.length >> 1; row++) {
            for (byte col = 0; col < grid[row].length; col++) {                
              if (pressedRow == row && pressedCol == col ||
                  selRow1 == row && selCol1 == col ||
                  selRow2 == row && selCol2 == col) {
                g.drawImage(tileSelectedImage, gridX + col * cellSize, gridY - row * cellSize,
                    Graphics.TOP | Graphics.LEFT);
              } else {
                g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize,
                    Graphics.TOP | Graphics.LEFT);
              }

              settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0, tileImage.getWidth(), 1);
            }
          }

          break;
        case SLIDE_RELEASED:
          // During a swap the other tiles are drawn normally and the two selected tiles are drawn
          // moving toward each other by frameCounter pixels.
          for (byte row = 0; row < grid.length >> 1; row++) {
            for (byte col = 0; col < grid[row].length; col++) {
              if ((selRow1 != row || selCol1 != col) && (selRow2 != row || selCol2 != col)) {
                g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize, Graphics.TOP | Graphics.LEFT);
                settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0, tileImage.getWidth(), 1);
              }
            }
          }

          byte r1 = selRow1, c1 = selCol1;

          // Higher rows are higher on screen, so a tile moving toward a lower row index adds to y,
          // and one moving to a smaller column subtracts from x.
          if (selRow1 == selRow2) {
            if (selCol1 > selCol2) {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize - frameCounter, gridY - r1 * cellSize, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize - frameCounter, (gridY - r1 * cellSize) + 6, 0, tileImage.getWidth(), 1);
            } else {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize + frameCounter, gridY - r1 * cellSize, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize + frameCounter, (gridY - r1 * cellSize) + 6, 0, tileImage.getWidth(), 1);
            }
          } else if (selCol1 == selCol2) {
            if (selRow1 > selRow2) {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize, gridY - r1 * cellSize + frameCounter, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize, (gridY - r1 * cellSize + frameCounter) + 6, 0, tileImage.getWidth(), 1);
            } else {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize, gridY - r1 * cellSize - frameCounter, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize, (gridY - r1 * cellSize - frameCounter) + 6, 0, tileImage.getWidth(), 1);
            }
          }

          // The second tile mirrors the first, moving the opposite way.
          r1 = selRow2;
          c1 = selCol2;

          if (selRow2 == selRow1) {
            if (selCol2 > selCol1) {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize - frameCounter, gridY - r1 * cellSize, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize - frameCounter, (gridY - r1 * cellSize) + 6, 0, tileImage.getWidth(), 1);
            } else {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize + frameCounter, gridY - r1 * cellSize, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize + frameCounter, (gridY - r1 * cellSize) + 6, 0, tileImage.getWidth(), 1);
            }
          } else if (selCol2 == selCol1) {
            if (selRow2 > selRow1) {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize, gridY - r1 * cellSize + frameCounter, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize, (gridY - r1 * cellSize + frameCounter) + 6, 0, tileImage.getWidth(), 1);
            } else {
              g.drawImage(tileSelectedImage, gridX + c1 * cellSize, gridY - r1 * cellSize - frameCounter, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[r1][c1], g, gridX + c1 * cellSize, (gridY - r1 * cellSize - frameCounter) + 6, 0, tileImage.getWidth(), 1);
            }
          }

          break;
        case SEARCH_WORD:
        case SORRY_SCREEN:
          // While a word is checked or rejected, every tile between the two ends is highlighted.
          for (byte row = 0; row < grid.length >> 1; row++) {
            for (byte col = 0; col < grid[row].length; col++) {
              if (selRow1 == selRow2 && row == selRow1) {
                if (col >= selCol2 && col <= selCol1 ||
                    col >= selCol1 && col <= selCol2) {
                  g.drawImage(tileSelectedImage, gridX + col * cellSize, gridY - row * cellSize,
                      Graphics.TOP | Graphics.LEFT);
                } else {
                  g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize,
                      Graphics.TOP | Graphics.LEFT);
                }

                settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0,
                    tileImage.getWidth(), 1);
              } else if (selCol1 == selCol2 && col == selCol1) {
                if (row >= selRow2 && row <= selRow1 ||
                    row >= selRow1 && row <= selRow2) {
                  g.drawImage(tileSelectedImage, gridX + col * cellSize, gridY - row * cellSize,
                      Graphics.TOP | Graphics.LEFT);
                } else {
                  g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize,
                      Graphics.TOP | Graphics.LEFT);
                }

                settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0,
                    tileImage.getWidth(), 1);
              } else {
                g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize,
                    Graphics.TOP | Graphics.LEFT);
                settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0,
                    tileImage.getWidth(), 1);
              }
            }
          }

          // The sorry image appears after 5 ticks, centred on the layout size.
          if (state == SORRY_SCREEN && frameCounter > 5) {
            g.drawImage(sorryImage, designWidth >> 1, designHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
          }

          break;
        case DESTROY_LETTERS:
          // All 14 rows are drawn, reserve rows above the playfield. For 6 ticks the removed cells
          // show blast frames; then every cell above them is lowered by frameCounter - 6 pixels,
          // up to slideOffset.
          for (byte col = 0; col < grid[0].length; col++) {
            boolean copy = false;

            for (byte row = 0; row < grid.length; row++) {
              if (selRow1 == selRow2 && row == selRow1) {
                if (col >= selCol2 && col <= selCol1 ||
                    col >= selCol1 && col <= selCol2) {
                  if (frameCounter < blastFrames.length) {
                    // The blast image is centred on the tile by half the difference in their
                    // sizes.
                    g.drawImage(blastFrames[blastFrame], gridX + col * cellSize - ((blastFrames[blastFrame].getWidth() - tileImage.getWidth()) >> 1), gridY - row * cellSize - ((blastFrames[blastFrame].getHeight() - tileImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                  } else {
                    copy = true;
                  }
                } else {
                  g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize, Graphics.TOP | Graphics.LEFT);
                  settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0, tileImage.getWidth(), 1);
                }
              } else if (selCol1 == selCol2 && col == selCol1) {
                if (row >= selRow2 && row <= selRow1 ||
                    row >= selRow1 && row <= selRow2) {
                  if (frameCounter < blastFrames.length) {
                    g.drawImage(blastFrames[blastFrame], gridX + col * cellSize - ((blastFrames[blastFrame].getWidth() - tileImage.getWidth()) >> 1), gridY - row * cellSize - ((blastFrames[blastFrame].getHeight() - tileImage.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
                  } else {
                    copy = true;
                  }
                } else if (copy) {
                  g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize + (frameCounter - blastFrames.length), Graphics.TOP | Graphics.LEFT);
                  settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6 + (frameCounter - blastFrames.length), 0, tileImage.getWidth(), 1);
                } else {
                  g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize, Graphics.TOP | Graphics.LEFT);
                  
                  settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0,
                      tileImage.getWidth(), 1);
                }
              } else if (copy) {
                g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize + (frameCounter - blastFrames.length), Graphics.TOP | Graphics.LEFT);
                
                settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6 + (frameCounter - blastFrames.length), 0,
                    tileImage.getWidth(), 1);
              } else {
                g.drawImage(tileImage, gridX + col * cellSize, gridY - row * cellSize, Graphics.TOP | Graphics.LEFT);
                
                settings.drawText("" + grid[row][col], g, gridX + col * cellSize, (gridY - row * cellSize) + 6, 0,
                    tileImage.getWidth(), 1);
              }
            }
          }

          break;

        case 5:
          // The reveal draws the first frameCounter tiles row by row, bottom row first, left to
          // right.
          int counter = frameCounter;

          for (byte i = 0; i < grid.length >> 1 && counter > 0; i++) {
            byte j = 0;

            for (; j < grid[i].length && counter > 0; j++) {
              counter--;
              g.drawImage(tileImage, gridX + j * cellSize, gridY - i * cellSize, Graphics.TOP | Graphics.LEFT);
              settings.drawText("" + grid[i][j], g, gridX + j * cellSize, (gridY - i * cellSize) + 6, 0, tileImage.getWidth(), 1);
            }
          }

          break;
      }

      if (bonusAlpha > 0) {
        // The text is drawn bonusAlpha >> 3 times at one spot (12 times at 100, none below 8) and
        // rises 100 - bonusAlpha pixels, up to 95.
        int count = bonusAlpha >> 3;
        for (byte i = 0; i < count; i++) {
          settings.drawText("+" + lastBonus, g, bonusX, bonusY - (100 - bonusAlpha),
              Graphics.HCENTER, 0);
        }
      }
      
      // The cursor is hidden while the sorry image shows.
      if (state != SORRY_SCREEN) { // draw pointer
        g.drawImage(pointerImage, pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
      } 
      
      if (mode == NEW_GAME) {
        // The overlay image is drawn centred over the grid until play starts.
        g.drawImage(overlayImage, designWidth >> 1, designHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
      }
    }
  }
  
  
  

  //------------------------------------------------------------------
  protected final void keyPressed(int keyCode) {
  //------------------------------------------------------------------
    if (getWidth() != designWidth) {
      // Keys are dropped unless the canvas is 240 wide.
      pendingKey = 0;
      return;
    }
    
    // Codes 6 or 21 and 7 or 22, positive or negative, are treated as the left and right soft
    // keys.
    int action = Math.abs(keyCode);

    if (action == 6 || action == 21) {
      pendingKey = softKeyLeft;
      return;
    } else if (action == 7 || action == 22) {
      pendingKey = softKeyRight;
      return;
    } else {
      // Digits are stored as they are; star and pound act as the left and right soft keys.
      if (keyCode == KEY_NUM1) pendingKey = keyCode;
      else if (keyCode == KEY_NUM2) pendingKey = keyCode;
      else if (keyCode == KEY_NUM3) pendingKey = keyCode;
      else if (keyCode == KEY_NUM4) pendingKey = keyCode;
      else if (keyCode == KEY_NUM5) pendingKey = keyCode;
      else if (keyCode == KEY_NUM6) pendingKey = keyCode;
      else if (keyCode == KEY_NUM7) pendingKey = keyCode;
      else if (keyCode == KEY_NUM8) pendingKey = keyCode;
      else if (keyCode == KEY_NUM9) pendingKey = keyCode;
      else if (keyCode == KEY_STAR) pendingKey = softKeyLeft;
      else if (keyCode == KEY_POUND) pendingKey = softKeyRight;
      else {
        // Other keys are mapped by game action to a digit and re-dispatched, so FIRE becomes
        // KEY_NUM5 and the arrows become 2, 4, 6, 8.
        switch (getGameAction(keyCode)) {
          case FIRE:
            keyPressed(Canvas.KEY_NUM5);
            break;
          case RIGHT:
            keyPressed(Canvas.KEY_NUM6);
            break;
          case LEFT:
            keyPressed(Canvas.KEY_NUM4);
            break;
          case UP:
            keyPressed(Canvas.KEY_NUM2);
            break;
          case DOWN:
            keyPressed(Canvas.KEY_NUM8);
            break;
        }
      }
    }
  }


  //------------------------------------------------------------------
  protected final void hideNotify() {
  //------------------------------------------------------------------
    if (mode == GAME_PLAY) {
      switch (state) {
        case 0:
          // Only the idle state queues a return to the menu; animations and lookups continue.
          pendingKey = softKeyRight;
          break;
      }
    }
  }


  //------------------------------------------------------------------
  protected final void keyReleased(int keyCode) {
  //------------------------------------------------------------------
    if (getWidth() != designWidth) {
      // Keys are dropped unless the canvas is 240 wide.
      pendingKey = 0;
      return;
    }

    if (mode == GAME_PLAY) {
      switch (state) {
        case 0:
          // If key 5 is still pending, releasing it finishes a tap at the cursor; any pending key
          // is cleared afterwards.
          if (pendingKey == Canvas.KEY_NUM5) {
            pointerReleased(pointerX, pointerY);
          }

          break;
      }
    }
    
    pendingKey = 0;
  }


  //------------------------------------------------------------------
  protected final void keyRepeated(int keyCode) {
  //------------------------------------------------------------------
  }


  //------------------------------------------------------------------
  protected final void pointerPressed(int x, int y) {
  //------------------------------------------------------------------
    if (getWidth() != designWidth) {
      // Touches are ignored unless the canvas is 240 wide.
      pendingKey = 0;
      return;
    }
    
    switch (mode) {
      case 0:
        switch (controller.state) {
          case 0:
            break;
          case 1: {
            // Continue is tested first and only when shown; hit stops the other buttons being
            // tested when it matched.
            boolean hit = false;

            if (controller.continueVisible && (hit = controller.continueButton.hitTest(x, y))) {
              controller.menuSelection = 0;
            }

            if (!hit) {
              if (controller.playButton.hitTest(x, y)) {
                controller.menuSelection = 1;
              } else if (controller.optionButton.hitTest(x, y)) {
                controller.menuSelection = 2;
              } else if (controller.helpButton.hitTest(x, y)) {
                controller.menuSelection = 3;
              } else if (controller.aboutButton.hitTest(x, y)) {
                controller.menuSelection = 4;
              } else if (controller.exitButton.hitTest(x, y)) {
                controller.menuSelection = 5;
              }
            }

            break;
          }
          case 2: {
            // Only the sound button currently shown is tested.
            if (controller.soundOn) {
              if (controller.soundOnButton.hitTest(x, y)) {
                controller.optionSelection = 0;
              }
            } else if (controller.soundOffButton.hitTest(x, y)) {
              controller.optionSelection = 0;
            }

            boolean hit;

            // The home button is tested only when the vibrate button missed.
            if (controller.vibrateOn) {
              if (hit = controller.vibrateOnButton.hitTest(x, y)) {
                controller.optionSelection = 1;
              }
            } else if (hit = controller.vibrateOffButton.hitTest(x, y)) {
              controller.optionSelection = 1;
            }

            if (!hit) {
              controller.homeButton.hitTest(x, y);
            }

            break;
          }
          case 3:
                                        // start dragging the help text at the right edge
            if (!controller.homeButton.hitTest(x, y) && !controller.helpPanel.hitTest(x, y) &&
                x > controller.screenWidth - 30 && y > controller.helpPanel.y &&
                y < controller.helpPanel.y + controller.helpPanel.height) {
              // Records the touch y so pointerDragged can scroll by the difference.
              controller.helpPanel.pressY = y;
            }

            break;
          case 4:
            controller.homeButton.hitTest(x, y);
            break;
        }

        break;

      case GAME_PLAY:
        switch (state) {
          case 0:
            // Touches are ignored until the game images exist.
            if (homeButton != null) {
              if (!homeButton.hitTest(x, y)) {
                if (!reloadButton.hitTest(x, y)) {
                  // Clears the word so a new selection starts empty.
                  currentWord = "";

                  // The bounding box spans all 14 rows, but only rows 0..6 are searched.
                  if (x > gridX && x < gridX + grid[0].length * cellSize &&
                      y < gridY + cellSize &&
                      y > gridY - grid.length * cellSize) {
                    for (byte row = 0; row < grid.length >> 1; row++) {
                      // The search starts at the column under x, and each tile is hit-tested
                      // without the 9-pixel gap. With tile width 30 and cellSize 39, x = gridX +
                      // 35 hits no tile.
                      for (byte col = (byte) ((x - gridX) / cellSize);
                               col < grid[row].length; col++) {
                        if (x > gridX + col * cellSize &&
                            x < gridX + col * cellSize + tileImage.getWidth() &&
                            y > gridY - row * cellSize &&
                            y < gridY - row * cellSize + tileImage.getHeight()) {
                          pressedRow = row;
                          pressedCol = col;
                          // Setting row past the row count ends the outer loop after the break.
                          row = 50;

                          break;
                        }
                      }
                    }
                  }
                }
              }
            }

            break;
        }

        break;
    }
  }


  //------------------------------------------------------------------
  protected final void pointerReleased(int x, int y) {
  //------------------------------------------------------------------
    if (getWidth() != designWidth) {
      // Touches are ignored unless the canvas is 240 wide.
      pendingKey = 0;
      return;
    }
    
    switch (mode) {
      case 0:
        controller.handlePointer(x, y);
        break;

      case NEW_GAME:
        // A release anywhere on the overlay queues key 5; run starts play once 15 ticks have
        // passed.
        pendingKey = Canvas.KEY_NUM5;
        break;

      case GAME_PLAY:
        switch (state) {
          case 0:
            if (homeButton != null) {
              // Button releases become soft-key codes that run handles on the next tick.
              if (homeButton.release(x, y)) {
                pendingKey = softKeyRight;
              } else if (reloadButton.release(x, y)) {
                pendingKey = softKeyLeft;
              } else {
                // A tile release only counts after a press recorded in pointerPressed.
                if (pressedRow != -1 && pressedCol != -1 && x > gridX &&
                    x < gridX + grid[0].length * cellSize && y < gridY + cellSize &&
                    y > gridY - grid.length * cellSize) {
                  for (byte row = 0; row < grid.length >> 1; row++) {
                    for (byte col = (byte) ((x - gridX) / cellSize);
                             col < grid[row].length; col++) {
                      if (x > gridX + col * cellSize &&
                          x < gridX + col * cellSize + tileImage.getWidth() &&
                          y > gridY - row * cellSize &&
                          y < gridY - row * cellSize + tileImage.getHeight()) {
                        // A release on the pressed tile is a tap. The first tap sets the first
                        // end, the second tap the other end.
                        if (pressedRow == row && pressedCol == col) {
                          if (selRow1 == -1 && selCol1 == -1) {
                            selRow1 = pressedRow;
                            selCol1 = pressedCol;
                          } else {
                            if (selRow2 == -1 && selCol2 == -1) {
                              selRow2 = pressedRow;
                              selCol2 = pressedCol;
                              
                              // Tapping the same tile twice, or two tiles sharing neither a row
                              // nor a column, clears the selection.
                              if ((selRow1 == selRow2 && selCol1 == selCol2) ||
                                  (selRow1 != selRow2 && selCol1 != selCol2)) {
                                selRow1 = -1;
                                selRow2 = -1;
                                selCol1 = -1;
                                selCol2 = -1;
                                frameCounter = 0;
                              } else {
                                if (selRow1 == selRow2) {
                                  // The distance between the two ends in pixels, along their
                                  // shared row or column.
                                  slideOffset = Math.abs(selCol1 - selCol2) * cellSize;
                                } else {
                                  slideOffset = Math.abs(selRow1 - selRow2) * cellSize;
                                }
                                
                                frameCounter = 0;
                                // Two adjacent tiles start the swap animation.
                                if (slideOffset == cellSize) {
                                  if (selRow1 == -1 || selCol1 == -1 || selRow2 == -1 || selCol2 == -1) {
                                    selRow1 = -1;
                                    selRow2 = -1;
                                    selCol1 = -1;
                                    selCol2 = -1;
                                    frameCounter = 0;
                                  } else {
                                    state = SLIDE_RELEASED;
                                  }
                                } else {
                                  // Tiles further apart form a word. The recursive call runs the
                                  // SEARCH_WORD branch below to read the letters; the clock is
                                  // then reset.
                                  selRow2 = row;
                                  selCol2 = col;
                                  state = SEARCH_WORD;
                                  pointerReleased(x, y);
                                  frameCounter = 0;
                                }
                              }
                            }
                          }
                        }

                        row = 50;
                        break;
                      }
                    }
                  }
                }
              }
            }

            // The press is cleared however the release was handled.
            pressedRow = -1;
            pressedCol = -1;

            break;

          case SLIDE_RELEASED:
            // Releases are ignored while a swap animates.
            break;
          case SEARCH_WORD:
            // A selection ending on its own start, or not in one row or column (possible after a
            // drag), is discarded.
            if (selRow1 == selRow2 && selCol1 == selCol2 ||
                selRow1 != selRow2 && selCol1 != selCol2) {
              selRow1 = -1;
              selRow2 = -1;
              selCol1 = -1;
              selCol2 = -1;
              state = 0;
              frameCounter = 0;
              
              break;
            }

            currentWord = "";

            // Letters are read from the first end toward the second, so direction matters. With C,
            // A, T in columns 0..2, selecting from column 2 to column 0 reads "tac". In a column,
            // going from row 3 to row 1 reads top to bottom.
            if (Math.abs(selRow1 - selRow2) == 0) {
              if (selCol1 < selCol2) {
                for (byte col = selCol1; col <= selCol2; col++) {
                  currentWord = currentWord + grid[selRow1][col];
                }
              } else {
                for (byte col = selCol1; col >= selCol2; col--) {
                  currentWord = currentWord + grid[selRow1][col];
                }
              }
            } else if (Math.abs(selCol1 - selCol2) == 0) {
              if (selRow1 < selRow2) {
                for (byte row = selRow1; row <= selRow2; row++) {
                  currentWord = currentWord + grid[row][selCol1];
                }
              } else {
                for (byte row = selRow1; row >= selRow2; row--) {
                  currentWord = currentWord + grid[row][selCol1];
                }
              }
            }

            // Lower-cased for the word-list lookup.
            currentWord = currentWord.toLowerCase();

            // Only words of three or more letters are looked up; shorter ones reset to the idle
            // state.
            if (currentWord.length() > 2) {
              frameCounter = 0;
              wordReady = true;
            } else {
              selRow1 = -1;
              selRow2 = -1;
              selCol1 = -1;
              selCol2 = -1;
              state = 0;
              frameCounter = 0;
              state = 0;
              
              break;
            }

            break;
          case SORRY_SCREEN:
            // A release after 10 ticks jumps the counter to 50, so the next tick ends the sorry
            // screen.
            if (frameCounter > 10) {
              frameCounter = 50;
            }

            break;
        }

        // The press is cleared for every game state.
        pressedRow = -1;
        pressedCol = -1;

        break;
    }
  }


  //------------------------------------------------------------------
  protected final void pointerDragged(int x, int y) {
  //------------------------------------------------------------------
    if (getWidth() != designWidth) {
      // Drags are ignored unless the canvas is 240 wide.
      pendingKey = 0;
      return;
    }
    
    switch (mode) {
      case 0:
                                        // scroll the help text
        if (controller.state == 3 && controller.helpPanel.scrollable && controller.helpPanel.frame == 1) {
          // The drag delta moves the text, clamped between the panel top and the point where the
          // text bottom meets the panel bottom. With y 60, height 200 and 20 lines of 15 pixels,
          // labelY stays within -40..60.
          controller.helpPanel.labelY += y - controller.helpPanel.pressY;
          controller.helpPanel.pressY = y;

          if (controller.helpPanel.labelY > controller.helpPanel.y) {
            controller.helpPanel.labelY = controller.helpPanel.y;
          } else if (controller.helpPanel.labelY < controller.helpPanel.y -
              (controller.helpLineCount * TextLayout.lineHeight - controller.helpPanel.height)) {
            controller.helpPanel.labelY = controller.helpPanel.y -
                (controller.helpLineCount * TextLayout.lineHeight - controller.helpPanel.height);
          }
        }

        break;
      case GAME_PLAY:
        switch (state) {
          case SEARCH_WORD:
          case 0:
            if (homeButton != null) {
              // Drags are ignored while a word waits for lookup.
              if (!wordReady) {
                if (pressedRow != -1 && pressedCol != -1 && x > gridX &&
                    x < gridX + grid[0].length * cellSize &&
                    y < gridY + cellSize &&
                    y > gridY - grid.length * cellSize) {
                  // Uses the same tile hit test as pointerPressed.
                  for (byte row = 0; row < grid.length >> 1; row++) {
                    for (byte col = (byte) ((x - gridX) / cellSize);
                             col < grid[row].length; col++) {
                      if (x > gridX + col * cellSize &&
                          x < gridX + col * cellSize + tileImage.getWidth() &&
                          y > gridY - row * cellSize &&
                          y < gridY - row * cellSize + tileImage.getHeight()) {
                        // Moving onto another tile makes a selection from the pressed tile to that
                        // tile and enters SEARCH_WORD. Later drags update the end, and
                        // pointerReleased rejects a diagonal one.
                        if (Math.abs(row - pressedRow) > 0 ||
                            Math.abs(col - pressedCol) > 0) {
                          selRow1 = pressedRow;
                          selCol1 = pressedCol;
                          selRow2 = row;
                          selCol2 = col;
                          frameCounter = 0;
                          state = SEARCH_WORD;
                        }

                        row = 50;
                        break;
                      }
                    }
                  }
                }
              }
            }

            break;
        }

        break;
    }
  }
  
  
  /**
   * Values of mode.
   */
  private static final int GAME_PLAY = 1;
  private static final int NEW_GAME = 5;
  
  /**
   * Values of state in GAME_PLAY; they reuse numbers from the mode values but are compared only
   * with state, while 0 and 5 appear as literals.
   */
  private static final int SLIDE_RELEASED = 1;
  private static final int SEARCH_WORD = 2;
  private static final int DESTROY_LETTERS = 3;
  private static final int SORRY_SCREEN = 4;
}
