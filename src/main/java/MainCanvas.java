/*
 * Drives every screen of a grid puzzle game from one full-screen canvas through two fields:
 * screenState picks the screen, and subState holds that screen's current step. Key events go to a
 * per-screen handler that mostly records a step code in subState, and paint carries the step out
 * on the next repaint by drawing, changing screen or returning subState to an idle value. Repaints
 * come from a background thread whose run method loops for the current screen until threadStopped
 * is set. Each screen change stops that loop, releases the old screen object, sets both states,
 * builds the next screen and then restarts the loop or requests a single repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas implements Runnable {
    /**
     * Holds one of the SCREEN_ codes; run reads it once when a thread starts, while paint and
     * keyPressed read it on every call.
     */
    private int screenState = 0;
    /**
     * Step for the current screen: 0 is usually the idle redraw, ACTION_ direction codes and 10,
     * 11 and 12 come from key handlers, 101 to 109 from number keys, and 111 to 888 are title and
     * game steps.
     */
    private int subState = 0;
    /**
     * Counts game repaints while a direction step is pending, so the cursor moves only on every
     * second one.
     */
    private int frameCount = 0;

    /**
     * Held-direction flags: set by handleGameKey, cleared by handleKeyRelease and read by
     * animateGame to repeat a move while the key stays down.
     */
    private boolean upHeld  = false;
    private boolean downHeld  = false;
    private boolean leftHeld  = false;
    private boolean rightHeld  = false;
    /**
     * Cleared when a stage is chosen so extra presses are dropped until game step 0 sets it again;
     * handleStageKey and handleGameKey both check it.
     */
    private boolean inputEnabled = true;
    /**
     * Starts true so no loop runs before the first startThread; stopLoop sets it to end whichever
     * loop is running.
     */
    private boolean threadStopped = true;

    private MenuScreen menuScreen;
    private LevelSelect stageScreen;
    private GuideScreen guideScreen;
    private PhotoScreen photoScreen;
    private TitleScreen titleScreen;
    private RecordScreen recordScreen;
    private OptionScreen optionScreen;
    private SudokuGame gameScreen;
    private Notifier notifier;

    /**
     * Single canvas handed out by getInstance.
     */
    private static Displayable instance;

    public MainCanvas() {
        setFullScreenMode(true);
        notifier = new Notifier();
        initTitle();
    }

    private void initTitle() {
        screenState = KeyCodes.SCREEN_TITLE;
        subState = 0;
        titleScreen = new TitleScreen();
        startThread();
    }

    /**
     * Called from paintTitle after the player has chosen music on or off, so the menu track below
     * plays only if that choice was on.
     */
    private void leaveTitle() {
        stopLoop();
        titleScreen.release();
        titleScreen = null;
        // A loop count of -1 is passed for background tracks, while the one-off game-over and win
        // tracks pass 1.
        prepareMusic("Music_Menu", -1);
        startMusic();
        screenState = KeyCodes.SCREEN_MENU;
        subState = 0;
        menuScreen = new MenuScreen();
        startThread();
    }

    /**
     * The menu object stays alive so leaveStageSelect can reuse it; startNewGame releases it
     * instead.
     */
    private void openStageSelect() {
        stopLoop();
        screenState = KeyCodes.SCREEN_LEVEL_SELECT;
        subState = 0;
        stageScreen = new LevelSelect();
        startThread();
    }

    private void leaveStageSelect() {
        stopLoop();
        stageScreen.release();
        stageScreen = null;
        screenState = KeyCodes.SCREEN_MENU;
        subState = 0;
        // menuScreen is null here only when this stage list was built by leaveGameToStageSelect,
        // because startNewGame released the menu.
        if (menuScreen == null) {
            menuScreen = new MenuScreen();
        }
        startThread();
    }

    /**
     * Used by game menu entry 4 and by the right soft key after a cleared round or game over; a
     * fresh MenuScreen is built because startNewGame released the old one.
     */
    private void leaveGame() {
        stopLoop();
        gameScreen.releaseBoard();
        gameScreen = null;
        stopMusic();
        prepareMusic("Music_Menu", -1);
        startMusic();
        screenState = KeyCodes.SCREEN_MENU;
        subState = 0;
        menuScreen = new MenuScreen();
        startThread();
    }

    private void openPhotos() {
        stopLoop();
        screenState = KeyCodes.SCREEN_PHOTO;
        subState = 0;
        photoScreen = new PhotoScreen();
        startThread();
    }

    /**
     * No new MenuScreen is built; the one that opened this screen is still held.
     */
    private void leavePhotos() {
        stopLoop();
        photoScreen.release();
        photoScreen = null;
        screenState = KeyCodes.SCREEN_MENU;
        subState = 0;
        startThread();
    }

    /**
     * Requests a single repaint instead of starting a loop; later repaints come from
     * handleGuideKey.
     */
    private void openGuide() {
        stopLoop();
        screenState = KeyCodes.SCREEN_GUIDE;
        subState = 0;
        guideScreen = new GuideScreen();
        repaint();
    }

    private void leaveGuide() {
        stopLoop();
        guideScreen.release();
        guideScreen = null;
        screenState = KeyCodes.SCREEN_MENU;
        subState = 0;
        startThread();
    }

    /**
     * run has no loop for SCREEN_RECORD, so this screen repaints only when handleRecordKey asks.
     */
    private void openRecords() {
        stopLoop();
        screenState = KeyCodes.SCREEN_RECORD;
        subState = 0;
        recordScreen = new RecordScreen();
        repaint();
    }

    private void leaveRecords() {
        stopLoop();
        recordScreen.release();
        recordScreen = null;
        screenState = KeyCodes.SCREEN_MENU;
        subState = 0;
        startThread();
    }

    /**
     * Reached from the main menu and from game menu entry 3; only one repaint is requested here,
     * and handleOptionKey repaints on each key.
     */
    private void openOptions() {
        stopLoop();
        screenState = KeyCodes.SCREEN_OPTION;
        subState = 0;
        optionScreen = new OptionScreen();
        repaint();
    }

    private void leaveOptions() {
        stopLoop();
        optionScreen.release();
        optionScreen = null;
        // Restarts from the menu track; if music was just switched off, these three calls do
        // nothing because each checks musicOn.
        stopMusic();
        prepareMusic("Music_Menu", -1);
        startMusic();
        screenState = KeyCodes.SCREEN_MENU;
        subState = 0;
        startThread();
    }

    /**
     * Taken by any accepted key once endScreenShown is set; the menu track plays again and a new
     * stage list is built, while menuScreen stays null.
     */
    private void leaveGameToStageSelect() {
        stopLoop();
        gameScreen.releaseBoard();
        gameScreen = null;
        stopMusic();
        prepareMusic("Music_Menu", -1);
        startMusic();
        screenState = KeyCodes.SCREEN_LEVEL_SELECT;
        subState = 0;
        stageScreen = new LevelSelect();
        startThread();
    }

    private void startNewGame() {
        stopLoop();
        screenState = KeyCodes.SCREEN_GAME;
        // Step 0 makes paintGame call newGame again on its first repaint and then re-enable input.
        subState = 0;
        // The chosen stage is read here, before stageScreen is released further down.
        gameScreen = new SudokuGame(stageScreen.selected);
        gameScreen.newGame();
        if (menuScreen != null) {
            menuScreen.release();
            menuScreen = null;
        }
        stageScreen.release();
        stageScreen = null;
        stopMusic();
        // The track name comes from the game's chapter, so it must follow construction of
        // gameScreen.
        prepareMusic("Music_Girl_" + gameScreen.chapter, -1);
        startMusic();
        startThread();
    }

    /**
     * Returns from the option screen into a running game. Step 111 redraws the existing board,
     * whereas step 0 would start a new one.
     */
    private void returnToGame() {
        stopLoop();
        stopMusic();
        prepareMusic("Music_Girl_" + gameScreen.chapter, -1);
        startMusic();
        // Reset so that a later visit to the option screen from the main menu leads back to the
        // menu.
        SudokuGame.optionsFromGame = false;
        screenState = KeyCodes.SCREEN_GAME;
        subState = 111;
        optionScreen.release();
        optionScreen = null;
        startThread();
    }

    /**
     * Runs from game step 12 while the in-game menu is shown, after step 10 has stopped the loop,
     * so every entry that stays in the game restarts the thread.
     */
    private void handleGameMenu() {
        int selection = gameScreen.menuSelection;
        // Reset before acting, so the next opening of the menu starts at selection 0.
        gameScreen.menuSelection = 0;
        switch (selection) {
            case 0:
                gameScreen.menuShown = false;
                subState = 111;
                startThread();
                break;

            case 1:
                gameScreen.menuShown = false;
                // inputLocked makes handleGameKey ignore keys while the check sequence 333, 666,
                // 888, 444, 777 runs.
                gameScreen.inputLocked = true;
                subState = 333;
                startThread();
                break;

            case 2:
                gameScreen.menuShown = false;
                // Step 0 makes paintGame call newGame, restarting the board.
                subState = 0;
                startThread();
                break;

            case 3:
                gameScreen.menuShown = false;
                // Marks the option screen as opened from inside a game, so leaving it returns to
                // the board.
                SudokuGame.optionsFromGame = true;
                openOptions();
                break;

            case 4:
                leaveGame();
                break;
        }
    }

    private void exitApp() {
        SudokuMIDlet.quit();
    }


    /**
     * Builds the canvas on the first call only; synchronized so two callers cannot each build one.
     */
    static synchronized Displayable getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }


    private void paintOptions(Graphics graphics) {
        switch (subState) {
            case 0:
                optionScreen.paint(graphics);
                break;

            // Select keys turn music on and the right soft key turns it off. Either way the option
            // screen then closes.
            case 10:
                TitleScreen.musicOn = true;
                if (SudokuGame.optionsFromGame) {
                    returnToGame();
                } else {
                    leaveOptions();
                }
                break;

            case 11:
                // The track must be stopped before musicOn is cleared, because stopMusic does
                // nothing once musicOn is false.
                stopMusic();
                TitleScreen.musicOn = false;
                if (SudokuGame.optionsFromGame) {
                    returnToGame();
                } else {
                    leaveOptions();
                }
                break;
        }
    }

    /**
     * paintTitle advances its own steps on these 100 ms repaints, so the title sequence depends on
     * this loop.
     */
    private void animateTitle() {
        while (!threadStopped) {
            sleepMs(100);
            repaint();
        }
    }

    private void handleTitleKey(int keyCode) {
        // needsInit stays true until paintTitleScreen has drawn once, so keys during the logo and
        // its 2 s pause are dropped.
        if (titleScreen.needsInit) {
            return;
        }
        switch (keyCode) {
            case KeyCodes.KEY_RIGHT_SOFT:
                subState = 11;
                break;

            case KeyCodes.KEY_LEFT_SOFT:
            case KeyCodes.KEY_SELECT:
            // 53 is the number-5 key code in MIDP; it acts as select on every screen except the
            // game, where it enters digit 5.
            case 53:
                subState = 10;
                break;
        }
    }

    private void paintStage(Graphics graphics) {
        switch (subState) {
            case 0:
                stageScreen.paint(graphics);
                break;

            case KeyCodes.ACTION_UP:
            case KeyCodes.ACTION_DOWN:
                // The step is passed on as a direction, then cleared to 0 so the next loop repaint
                // only redraws.
                stageScreen.handleKey(subState);
                stageScreen.paint(graphics);
                subState = 0;
                break;

            case 10:
                startNewGame();
                break;

            case 11:
                leaveStageSelect();
                break;
        }
    }

    private void animateStage() {
        while (!threadStopped) {
            sleepMs(100);
            repaint();
        }
    }

    private void handleStageKey(int keyCode) {
        if (!inputEnabled) {
            return;
        }

        switch (keyCode) {
            // Left, up and keys 2 and 4 all move one way through the list; right, down, 6 and 8
            // move the other.
            case KeyCodes.KEY_LEFT:
            case KeyCodes.KEY_UP:
            case 50:
            case 52:
                subState = KeyCodes.ACTION_UP;
                break;

            case KeyCodes.KEY_LEFT_SOFT:
            case KeyCodes.KEY_SELECT:
            case 53:
                inputEnabled = false;
                subState = 10;
                break;

            case KeyCodes.KEY_DOWN:
            case KeyCodes.KEY_RIGHT:
            case 54:
            case 56:
                subState = KeyCodes.ACTION_DOWN;
                break;

            case KeyCodes.KEY_RIGHT_SOFT:
                subState = 11;
                break;
        }
    }

    private void paintMainMenu(Graphics graphics) {
        switch (subState) {
            case 0:
                menuScreen.paint(graphics);
                break;

            case KeyCodes.ACTION_LEFT:
            case KeyCodes.ACTION_RIGHT:
                // moveSelection wraps the index through 0 to 5, the six entries openMenuItem
                // handles.
                menuScreen.moveSelection(subState);
                menuScreen.paint(graphics);
                subState = 0;
                break;

            case 12:
                // The chosen opener resets subState to 0 for its screen; the exit entry leaves it
                // at 12.
                openMenuItem(graphics);
                break;
        }
    }

    private void animateMenu() {
        while (!threadStopped) {
            sleepMs(100);
            repaint();
        }
    }

    /**
     * Only left and right move the selection here; up and down are dropped.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case KeyCodes.KEY_LEFT_SOFT:
            case KeyCodes.KEY_SELECT:
            case 53:
                subState = 12;
                break;

            case KeyCodes.KEY_RIGHT:
            case 54:
                subState = KeyCodes.ACTION_RIGHT;
                break;

            case KeyCodes.KEY_LEFT:
            case 52:
                subState = KeyCodes.ACTION_LEFT;
                break;
        }
    }

    /**
     * Steps 111, 144 and 222 redraw on every repaint and keep their value until a key or a later
     * step replaces them.
     */
    private void paintGame(Graphics graphics) {
        switch (subState) {
            case 0:
                // Reached for a fresh stage, a next round, a retry after game over and game menu
                // entry 2.
                gameScreen.newGame();
                subState = 111;
                inputEnabled = true;
                break;

            case KeyCodes.ACTION_UP:
            case KeyCodes.ACTION_DOWN:
            case KeyCodes.ACTION_LEFT:
            case KeyCodes.ACTION_RIGHT:
                // While the menu is shown the loop is stopped, so each key press moves the menu
                // highlight once and the step is not cleared.
                if (gameScreen.menuShown) {
                    gameScreen.moveMenuSelection(subState);
                    gameScreen.drawMenu(graphics);
                    break;
                }

                // With the 100 ms loop the cursor moves about every 200 ms while a key is held:
                // frameCount goes from 0 to 1 with no move, then 2 triggers the move and resets
                // it.
                frameCount++;
                if (frameCount == 2) {
                    frameCount = 0;
                    gameScreen.moveCursor(subState);
                    gameScreen.drawGame(graphics);
                    subState = 111;
                }
                break;

            case 10:
                // Stops the repaint loop while the in-game menu is open; menu keys repaint
                // directly, and handleGameMenu restarts the loop for entries that stay in the
                // game.
                stopLoop();
                gameScreen.drawMenu(graphics);
                break;

            case 11:
                // After a cleared round or a game over, this key goes to the main menu instead of
                // acting on a cell.
                if (gameScreen.roundCleared) {
                    leaveGame();
                    break;
                }

                if (gameScreen.gameOver) {
                    leaveGame();
                    break;
                }

                // Otherwise the key erases the cursor cell and returns to the redraw step.
                gameScreen.eraseCell(graphics);
                subState = 111;
                break;

            case 12:
                if (gameScreen.menuShown) {
                    handleGameMenu();
                    break;
                }

                if (gameScreen.roundCleared) {
                    // round is raised before setupLevel runs, then step 0 starts the new board
                    // through newGame.
                    gameScreen.round++;
                    gameScreen.roundCleared = false;
                    gameScreen.setupLevel();

                    gameScreen.releasePortraitImages();
                    stopMusic();
                    prepareMusic("Music_Girl_" + gameScreen.chapter, -1);
                    startMusic();
                    subState = 0;
                    break;
                }

                if (gameScreen.gameOver) {
                    // Retry after game over: the chapter track restarts and step 0 builds a new
                    // board.
                    gameScreen.gameOver = false;
                    gameScreen.releaseEndImages();
                    stopMusic();
                    prepareMusic("Music_Girl_" + gameScreen.chapter, -1);
                    startMusic();
                    subState = 0;
                    break;
                }

                // With no menu or result showing, select only leads back to a redraw.
                subState = 111;
                break;

            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
                // The digit step, 101 to 109, is passed on unchanged to addNote in note mode or to
                // setCellValue otherwise.
                if (gameScreen.entering) {
                    gameScreen.addNote(subState);
                } else {
                    gameScreen.setCellValue(subState);
                }
                subState = 111;
                break;

            case 111:
                gameScreen.drawGame(graphics);
                // gameOver is checked after drawing the board, so the game-over handling starts
                // from this step.
                if (gameScreen.gameOver) {
                    gameScreen.inputLocked = true;
                    stopMusic();
                    prepareMusic("Music_GameOver", 1);
                    startMusic();
                    gameScreen.loadEndImages();
                    subState = 144;
                }
                break;

            case 144:
                gameScreen.drawGameOver(graphics);
                // Clearing inputLocked lets handleGameKey accept keys again.
                gameScreen.inputLocked = false;
                break;

            case 222:
                // Drawn on every repaint after a solved board; this step does not change subState
                // itself.
                gameScreen.drawEndScreen(graphics);
                break;

            case 333:
                gameScreen.drawGame(graphics);
                // Only the first animation frame is drawn here; step 888 draws the rest.
                gameScreen.drawBackgroundAnimation(graphics);
                subState = 666;
                break;

            case 444:
                sleepMs(1000);
                subState = 777;
                break;

            case 666:
                // Steps 666 and 444 are 1 s pauses run inside paint, before and after the
                // animation in step 888.
                sleepMs(1000);
                subState = 888;
                break;

            case 777:
                // A failed check unlocks input and returns to the board; a pass marks the round
                // cleared, and round 5 also sets endScreenShown so the next accepted key leaves to
                // stage select.
                if (gameScreen.validateBoard()) {
                    gameScreen.roundCleared = true;
                    if (gameScreen.round == 5) {
                        gameScreen.endScreenShown = true;
                    }
                    stopMusic();
                    prepareMusic("Music_Win", 1);
                    startMusic();
                    gameScreen.loadPortraitImages();
                    // Step 222 then shows the end screen while the win track plays once.
                    subState = 222;
                    break;
                }
                gameScreen.inputLocked = false;
                subState = 111;
                break;

            case 888:
                // Repeats on each loop repaint until drawBackgroundAnimation returns true.
                if (gameScreen.drawBackgroundAnimation(graphics)) {
                    subState = 444;
                }
                break;
        }
    }

    private void animateGame() {
        while (!threadStopped) {
            sleepMs(100);
            // keep moving while a direction key is held
            if (upHeld) {
                subState = KeyCodes.ACTION_UP;
            }
            if (downHeld) {
                subState = KeyCodes.ACTION_DOWN;
            }
            if (leftHeld) {
                subState = KeyCodes.ACTION_LEFT;
            }
            if (rightHeld) {
                subState = KeyCodes.ACTION_RIGHT;
            }
            // With several direction keys held, the later checks above overwrite earlier ones, so
            // right beats left, down and up.
            repaint();
        }
    }

    private void handleGameKey(int keyCode) {
        // Keys are dropped until step 0 re-enables input after a stage is chosen, and while
        // inputLocked is set during the check sequence and the game-over setup.
        if (!inputEnabled) {
            return;
        }

        if (gameScreen.inputLocked) {
            return;
        }

        // Once the final round is solved, any key that passes the two guards above leaves the game
        // for stage select.
        if (gameScreen.endScreenShown) {
            leaveGameToStageSelect();
            return;
        }

        // After a cleared round or a game over, only the soft keys and select get through.
        if (gameScreen.roundCleared || gameScreen.gameOver) {
            if (keyCode != KeyCodes.KEY_LEFT_SOFT && keyCode != KeyCodes.KEY_RIGHT_SOFT
                    && keyCode != KeyCodes.KEY_SELECT) {
                return;
            }
        }

        switch (keyCode) {
            // Number keys 1 to 9 (codes 49 to 57) become steps 101 to 109; on this screen 2, 4, 6
            // and 8 enter digits rather than move.
            case 49:
                subState = 101;
                break;

            case 50:
                subState = 102;
                break;

            case 51:
                subState = 103;
                break;

            case 52:
                subState = 104;
                break;

            case 53:
                subState = 105;
                break;

            case 54:
                subState = 106;
                break;

            case 55:
                subState = 107;
                break;

            case 56:
                subState = 108;
                break;

            case 57:
                subState = 109;
                break;

            case KeyCodes.KEY_DOWN:
                // With the menu open the loop is stopped, so the step is set and repainted at
                // once; otherwise only the held flag is set and animateGame issues the move.
                if (gameScreen.menuShown) {
                    subState = KeyCodes.ACTION_DOWN;
                    repaint();
                    break;
                }
                downHeld = true;
                break;

            case KeyCodes.KEY_UP:
                if (gameScreen.menuShown) {
                    subState = KeyCodes.ACTION_UP;
                    repaint();
                    break;
                }
                upHeld = true;
                break;

            case KeyCodes.KEY_RIGHT_SOFT:
                subState = 11;
                break;

            case KeyCodes.KEY_LEFT_SOFT:
                subState = 10;
                // Normally this key opens the in-game menu through step 10. While the menu, a
                // cleared round or a game over is showing, it confirms instead.
                if (gameScreen.menuShown || gameScreen.roundCleared || gameScreen.gameOver) {
                    subState = 12;
                    repaint();
                }
                break;

            // Left and right only set held flags, so they move the board cursor through the loop
            // but never the menu highlight.
            case KeyCodes.KEY_RIGHT:
                rightHeld = true;
                break;

            case KeyCodes.KEY_LEFT:
                leftHeld = true;
                break;

            case KeyCodes.KEY_SELECT:
                // Select becomes step 12 in every case, but repaints at once only with the menu
                // open; otherwise the running loop picks it up.
                subState = 12;
                if (gameScreen.menuShown) {
                    repaint();
                }
                break;

            case KeyCodes.KEY_POUND:
                // Pound turns note mode off at once, but turns it on only over a blank cell,
                // calling clearNotes first.
                if (gameScreen.entering) {
                    gameScreen.entering = false;
                    break;
                }

                if (gameScreen.isBlankCell()) {
                    gameScreen.entering = true;
                    gameScreen.clearNotes();
                }
                break;
        }
    }

    /**
     * Reached only from the game screen; releases of other keys are dropped.
     */
    private void handleKeyRelease(int keyCode) {
        switch (keyCode) {
            case KeyCodes.KEY_DOWN:
                downHeld = false;
                break;

            case KeyCodes.KEY_UP:
                upHeld = false;
                break;

            case KeyCodes.KEY_LEFT:
                leftHeld = false;
                break;

            case KeyCodes.KEY_RIGHT:
                rightHeld = false;
                break;
        }
    }

    private void animateGuide() {
        while (!threadStopped) {
            sleepMs(200);
            repaint();
        }
    }

    private void paintGuide(Graphics graphics) {
        switch (subState) {
            case 0:
                guideScreen.paint(graphics);
                break;

            case KeyCodes.ACTION_UP:
            case KeyCodes.ACTION_DOWN:
                guideScreen.handleKey(subState);
                guideScreen.paint(graphics);
                subState = 0;
                break;

            case 12:
                leaveGuide();
                break;
        }
    }

    private void handleGuideKey(int keyCode) {
        switch (keyCode) {
            case KeyCodes.KEY_UP:
            case 50:
                subState = KeyCodes.ACTION_UP;
                // No loop runs for this screen, so each key requests its own repaint.
                repaint();
                break;

            case KeyCodes.KEY_DOWN:
            case 56:
                subState = KeyCodes.ACTION_DOWN;
                repaint();
                break;

            case KeyCodes.KEY_RIGHT_SOFT:
            case KeyCodes.KEY_LEFT_SOFT:
            case KeyCodes.KEY_SELECT:
            case 53:
                subState = 12;
                repaint();
                break;
        }
    }

    private void paintPhotos(Graphics graphics) {
        switch (subState) {
            case 0:
                photoScreen.paint(graphics);
                break;

            case KeyCodes.ACTION_UP:
            case KeyCodes.ACTION_DOWN:
                photoScreen.handleKey(subState);
                photoScreen.paint(graphics);
                subState = 0;
                break;

            case 12:
                leavePhotos();
                break;
        }
    }

    private void animatePhotos() {
        while (!threadStopped) {
            sleepMs(200);
            repaint();
        }
    }

    /**
     * Only sets steps; the 200 ms loop started by openPhotos carries them out on its next repaint.
     */
    private void handlePhotoKey(int keyCode) {
        switch (keyCode) {
            case KeyCodes.KEY_UP:
            case 50:
                subState = KeyCodes.ACTION_UP;
                break;

            case KeyCodes.KEY_DOWN:
            case 56:
                subState = KeyCodes.ACTION_DOWN;
                break;

            case KeyCodes.KEY_RIGHT_SOFT:
            case KeyCodes.KEY_LEFT_SOFT:
            case KeyCodes.KEY_SELECT:
            case 53:
                subState = 12;
                break;
        }
    }

    private void paintRecords(Graphics graphics) {
        switch (subState) {
            case 0:
                recordScreen.paint(graphics);
                break;

            case KeyCodes.ACTION_UP:
            case KeyCodes.ACTION_DOWN:
                // Up and down both call togglePage, so either key has the same effect.
                recordScreen.togglePage();
                recordScreen.paint(graphics);
                subState = 0;
                break;

            case 10:
                leaveRecords();
                break;
        }
    }

    private void handleRecordKey(int keyCode) {
        switch (keyCode) {
            case KeyCodes.KEY_UP:
            case 50:
                subState = KeyCodes.ACTION_UP;
                repaint();
                break;

            case KeyCodes.KEY_DOWN:
            case 56:
                subState = KeyCodes.ACTION_DOWN;
                repaint();
                break;

            case KeyCodes.KEY_RIGHT_SOFT:
            case KeyCodes.KEY_LEFT_SOFT:
            case KeyCodes.KEY_SELECT:
            case 53:
                // This screen closes on step 10, whereas the guide and photo screens close on 12.
                subState = 10;
                repaint();
                break;
        }
    }

    private void paintTitle(Graphics graphics) {
        switch (subState) {
            case 0:
                titleScreen.paintLogo(graphics);
                subState = 111;
                break;

            // Select keys keep music on and the right soft key turns it off; leaveTitle then plays
            // the menu track only if musicOn is true.
            case 10:
                TitleScreen.musicOn = true;
                leaveTitle();
                break;

            case 11:
                TitleScreen.musicOn = false;
                leaveTitle();
                break;

            case 111:
                // Sleeps 2 s inside paint, holding the logo on screen before step 444 draws the
                // title screen.
                sleepMs(2000);
                subState = 444;
                break;

            case 444:
                // Drawn on every loop repaint until a key sets step 10 or 11.
                titleScreen.paintTitleScreen(graphics);
                break;
        }
    }

    private void animateOptions() {
        while (!threadStopped) {
            sleepMs(200);
            repaint();
        }
    }

    private void handleOptionKey(int keyCode) {
        switch (keyCode) {
            case KeyCodes.KEY_RIGHT_SOFT:
                subState = 11;
                repaint();
                break;

            case KeyCodes.KEY_LEFT_SOFT:
            case KeyCodes.KEY_SELECT:
            case 53:
                subState = 10;
                repaint();
                break;
        }
    }

    private void openMenuItem(Graphics graphics) {
        switch (menuScreen.selectedIndex) {
            case 0:
                openStageSelect();
                break;

            case 1:
                openGuide();
                break;

            case 2:
                openPhotos();
                break;

            case 3:
                openRecords();
                break;

            case 4:
                openOptions();
                break;

            case 5:
                exitApp();
                break;
        }
    }

    /**
     * With musicOn false, this and startMusic do nothing, so screen changes after music is
     * switched off play no track.
     */
    private void prepareMusic(String track, int loopCount) {
        if (TitleScreen.musicOn) {
            notifier.prepare(track, loopCount);
        }
    }

    private void startMusic() {
        if (TitleScreen.musicOn) {
            notifier.start();
        }
    }

    /**
     * An interrupt or other exception ends the wait early and is only printed.
     */
    private void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread, and run picks its loop from screenState at that moment, so
     * callers set screenState first and end the previous loop with stopLoop.
     */
    private void startThread() {
        threadStopped = false;
        new Thread(this).start();
    }

    /**
     * A screen with no case here, such as records, gets a thread that returns at once.
     */
    public void run() {
        switch (screenState) {
            case KeyCodes.SCREEN_TITLE:
                animateTitle();
                break;

            case KeyCodes.SCREEN_MENU:
                animateMenu();
                break;

            case KeyCodes.SCREEN_LEVEL_SELECT:
                animateStage();
                break;

            case KeyCodes.SCREEN_GAME:
                animateGame();
                break;

            case KeyCodes.SCREEN_GUIDE:
                animateGuide();
                break;

            case KeyCodes.SCREEN_PHOTO:
                animatePhotos();
                break;

            case KeyCodes.SCREEN_OPTION:
                animateOptions();
                break;
        }
    }

    /**
     * Needs both musicOn and an existing notifier player before it stops anything.
     */
    private void stopMusic() {
        if (TitleScreen.musicOn && notifier.player != null) {
            notifier.stop();
        }
    }

    /**
     * The 500 ms wait gives a running loop, which sleeps at most 200 ms per pass, time to see the
     * flag and end before the caller changes screen.
     */
    private void stopLoop() {
        threadStopped = true;
        sleepMs(500);
    }

    /**
     * Many steps change screens from inside this call, so stopLoop's wait and the step pauses all
     * block painting while they run.
     */
    protected void paint(Graphics graphics) {
        switch (screenState) {
            case KeyCodes.SCREEN_TITLE:
                paintTitle(graphics);
                break;

            case KeyCodes.SCREEN_MENU:
                paintMainMenu(graphics);
                break;

            case KeyCodes.SCREEN_LEVEL_SELECT:
                paintStage(graphics);
                break;

            case KeyCodes.SCREEN_GAME:
                paintGame(graphics);
                break;

            case KeyCodes.SCREEN_GUIDE:
                paintGuide(graphics);
                break;

            case KeyCodes.SCREEN_PHOTO:
                paintPhotos(graphics);
                break;

            case KeyCodes.SCREEN_RECORD:
                paintRecords(graphics);
                break;

            case KeyCodes.SCREEN_OPTION:
                paintOptions(graphics);
                break;
        }
    }

    /**
     * Handlers mostly record steps and sometimes request a repaint; paint does the work.
     */
    protected void keyPressed(int keyCode) {
        switch (screenState) {
            case KeyCodes.SCREEN_TITLE:
                handleTitleKey(keyCode);
                break;

            case KeyCodes.SCREEN_MENU:
                handleMenuKey(keyCode);
                break;

            case KeyCodes.SCREEN_LEVEL_SELECT:
                handleStageKey(keyCode);
                break;

            case KeyCodes.SCREEN_GAME:
                handleGameKey(keyCode);
                break;

            case KeyCodes.SCREEN_GUIDE:
                handleGuideKey(keyCode);
                break;

            case KeyCodes.SCREEN_PHOTO:
                handlePhotoKey(keyCode);
                break;

            case KeyCodes.SCREEN_RECORD:
                handleRecordKey(keyCode);
                break;

            case KeyCodes.SCREEN_OPTION:
                handleOptionKey(keyCode);
                break;
        }
    }

    protected void keyReleased(int keyCode) {
        switch (screenState) {
            case KeyCodes.SCREEN_GAME:
                handleKeyRelease(keyCode);
                break;
        }
    }

}
