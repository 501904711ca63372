/*
 * Builds every game screen on a background loader thread while a loading form with a progress
 * gauge is shown, then shows the intro and main menu. After that, one CommandHandler routes
 * commands by comparing the source screen with the stored screen fields. Loading is split into
 * stages, each followed by a loaderGate.awaitReady() checkpoint: pauseApp closes the gate to hold
 * loading, and startApp, shutdown and showMessage open it. Clearing loaderThread makes run()
 * return at its next checkpoint. Static fields (display, screens, commands, scheduler) let other
 * classes call showNextScreen, schedule and cancelTask. GameOptions.gameMode and selectedCup drive
 * the menu flow, where mode 2 is a three-race cup ending in a name entry for the best-game table.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class RacingMidlet extends MIDlet implements Runnable
{

    /**
     * Static so that showNextScreen and the command handler can switch screens without an
     * instance.
     */
    static Display display;
    static GameText lang;

    private RaceCanvas raceCanvas;
    /**
     * Cleared in returnToMenu once the intro is over, so the intro screen can be collected.
     */
    static IntroScreen introScreen;
    static MainMenuCanvas mainMenu;

    private ItemsScreen pauseMenu;
    static OptionsScreen optionsScreen;
    static RaceResultScreen raceResultScreen;
    private RaceResultScreen gpResultScreen;
    private PlayerSelectScreen playerSelectScreen;
    private static TrackSelectScreen trackSelectScreen;
    private BestGameScreen scoreScreen;

    private Form helpForm;
    private Form confirmForm;
    private Form confirmTwoForm;
    private Form exitForm;
    private Form nameForm;
    private Form aboutForm;
    static Form resultForm;
    private TextField nameField;
    /**
     * Result of BestGameScreen.insertScore; a negative value means no name entry is offered and no
     * table row is given.
     */
    private int playerIndex = -1;
    private CreditsScreen creditsScreen;

    private Form loadingForm;
    private Form messageForm;

    private Gauge progressGauge;
    /**
     * Non-null only while loading. run() checks it after every awaitReady and returns when it is
     * null, so clearing it cancels loading. startApp also uses it to tell the first start from a
     * resume.
     */
    static Thread loaderThread;
    private ReadyGate loaderGate;
    /**
     * Static and created only when null, so it is shared across instances; shutdown stops it and
     * sets it back to null.
     */
    private static TaskScheduler scheduler = null;
    public static Image arrowImage;
    static RacingMidlet instance;

    private GameOptions gameOptions;

    /**
     * Stays true until returnToMenu runs. While it is true, shutdown skips saving options and
     * exiting from the menu does not try to save.
     */
    static boolean firstRun = true;
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static Command okCommand;
    private Command cancelCommand, backCommand;
    private Command selectCommand, exitCommand;
    /**
     * Built with an empty label at class load, because the constructor, OptionsScreen and the
     * loading form need it before lang.init() has filled the text table.
     */
    static Command nextCommand = new Command("", Command.SCREEN, 1);
    private Command yesCommand, noCommand;
    private Command saveCommand;
    private Command helpCommand, pauseCommand;

    /**
     * True when help was opened from the main menu and false when opened from a race; it picks the
     * target of the help form's back command.
     */
    boolean helpFromMenu;

    public CommandListener commandListener = new CommandHandler();

    /**
     * Free heap in bytes, measured in the constructor before any screen is built.
     */
    long freeMemoryAtStart;

    /**
     * Set to -2 while the intro is built, 1 when loading ends and 2 after returnToMenu. run()
     * yields in a loop until it becomes -1.
     */
    static int stateCode = 0;

    /**
     * Guards shutdown so its cleanup runs only once.
     */
    boolean running = true;

    // Advances the loading gauge while the loader thread is active
    public void pulseProgress(boolean colorRed)
    {
        if (loaderThread != null)
        {
            // The gauge maximum is 15. run() makes nine calls, so the value stays within range.
            // Once loading ends loaderThread is null, and further calls do nothing.
            progressGauge.setValue(progressGauge.getValue() + 1);
        }
    }

    /**
     * Loader thread body, started from startApp. Each stage ends with loaderGate.awaitReady()
     * followed by a null check on loaderThread: the gate holds the thread while the app is paused,
     * and the check ends loading when shutdown or showMessage has cleared the field. The last
     * stage shows the intro and releases the loading form and gauge.
     */
    public void run()
    {
        System.out.println("run");

        display.setCurrent(loadingForm);
        try
        {
            Thread.sleep(300L);
        } catch (Exception ex)
        {
        } // small delay to allow form to show up
        Thread.yield();

        pulseProgress(RaceCanvas.ERROR);
        // Marks the intro as being built. The wait loop below spins until the value becomes -1.
        stateCode = -2;
        introScreen = new IntroScreen();
        introScreen.setCommandListener(commandListener);

        loaderGate.awaitReady();
        if (loaderThread == null) return;
        pulseProgress(RaceCanvas.ERROR);

        while (stateCode != -1) Thread.yield(); // let the intro screen run

        pulseProgress(RaceCanvas.ERROR);
        loaderGate.awaitReady();
        if (loaderThread == null) return;

        raceCanvas = new RaceCanvas(this);
        pulseProgress(RaceCanvas.ERROR);
        // Asks for a collection between large allocations so that later images and screens can
        // find heap space.
        Runtime.getRuntime().gc();
        loaderGate.awaitReady();
        if (loaderThread == null) return;

        // Fills GameText.allStrings. It must run before the commands below, whose labels are read
        // from that table.
        lang.init();
        pulseProgress(RaceCanvas.ERROR);
        loaderGate.awaitReady();
        if (loaderThread == null) return;

        // Labels come from allStrings entries 0 to 7. exitCommand and selectCommand already exist
        // from the constructor.
        okCommand = new Command(GameText.allStrings[0], Command.SCREEN, 1);
        backCommand = new Command(GameText.allStrings[2], Command.SCREEN, 2);
        cancelCommand = new Command(GameText.allStrings[1], Command.SCREEN, 2);

        yesCommand = new Command(GameText.allStrings[3], Command.SCREEN, 1);
        noCommand = new Command(GameText.allStrings[4], Command.SCREEN, 2);
        saveCommand = new Command(GameText.allStrings[5], Command.SCREEN, 2);
        helpCommand = new Command(GameText.allStrings[6], Command.SCREEN, 2);
        pauseCommand = new Command(GameText.allStrings[7], Command.SCREEN, 1);

        // Published only after the commands exist, so code reaching the MIDlet through instance
        // sees them set.
        instance = this;

        loaderGate.awaitReady();
        if (loaderThread == null) return;

        arrowImage = RaceCanvas.loadImage("/arr_all.png");

        Runtime.getRuntime().gc();
        pulseProgress(RaceCanvas.ERROR);
        loaderGate.awaitReady();
        if (loaderThread == null) return;

        // The same object is kept both in the static GameOptions.instance and in the local field
        // the handler uses.
        gameOptions = GameOptions.instance = new GameOptions();
        pulseProgress(RaceCanvas.ERROR);
        loaderGate.awaitReady();
        if (loaderThread == null) return;

        // A race offers pause and help. Both suspend the race in the handler before another screen
        // is shown.
        raceCanvas.addCommand(helpCommand);
        raceCanvas.addCommand(pauseCommand);
        raceCanvas.setCommandListener(commandListener);
        pulseProgress(RaceCanvas.ERROR);
        loaderGate.awaitReady();
        if (loaderThread == null) return;

        Runtime.getRuntime().gc();

        // The main menu gets the exitCommand built in the constructor and the okCommand built
        // above.
        mainMenu = new MainMenuCanvas(commandListener, exitCommand, okCommand);

        pulseProgress(RaceCanvas.ERROR);
        loaderGate.awaitReady();
        if (loaderThread == null) return;

        playerSelectScreen = new PlayerSelectScreen();
        playerSelectScreen.addCommand(okCommand);
        playerSelectScreen.addCommand(backCommand);
        playerSelectScreen.setCommandListener(commandListener);

        trackSelectScreen = new TrackSelectScreen();
        trackSelectScreen.addCommand(okCommand);
        trackSelectScreen.addCommand(backCommand);
        trackSelectScreen.setCommandListener(commandListener);

        Runtime.getRuntime().gc();

        pauseMenu = new ItemsScreen();
        pauseMenu.addCommand(okCommand);
        pauseMenu.addCommand(backCommand);
        pauseMenu.setCommandListener(commandListener);

        optionsScreen = new OptionsScreen(nextCommand, okCommand);
        optionsScreen.addCommand(nextCommand);
        optionsScreen.addCommand(backCommand);
        optionsScreen.setCommandListener(commandListener);

        // Two instances of one class. raceResultScreen shows single race results, and
        // gpResultScreen (built with true) is shown in mode 2 and alone carries saveCommand.
        raceResultScreen = new RaceResultScreen(false);
        raceResultScreen.addCommand(selectCommand);
        raceResultScreen.setCommandListener(commandListener);

        gpResultScreen = new RaceResultScreen(true);
        gpResultScreen.addCommand(selectCommand);
        gpResultScreen.addCommand(saveCommand);
        gpResultScreen.setCommandListener(commandListener);

        Runtime.getRuntime().gc();

        // One help form serves both the menu and the race. helpFromMenu decides where its back
        // command returns.
        helpForm = new Form(GameText.allStrings[8]);

        helpForm.append("In this single player game, you get to use all the speed, determination and skill of ultra high-tech motorcycle racing. Race on the top tracks as you compete for domination against the best riders in the world!");
        helpForm.append("To control your racer:\nPress <2 or Up> to ACCELERATE.\nPress <8 or Down> to BRAKE.\nUse <4 or Left> and <6 or Right> to steer.");

        helpForm.addCommand(nextCommand);
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(commandListener);

        aboutForm = new Form(GameText.allStrings[9]);
        aboutForm.append("Moto GP(tm)  and \u00a9 2002 Veloce Licensing Group. Game and Software \u00a9 2002 Northwind Games Corp.  Moto GP and related logos, characters, names, and distinctive likenesses thereof are the exclusive property of Veloce Licensing Group and/or their respective owners.");
        aboutForm.append("Used under license. All Rights Reserved.  Developed by Bluepeak Studios Ltd.  Bluepeak and its logo are trademarks of Bluepeak Studios Ltd. Northwind and its logo are \u00ae of Northwind Games Corp. All Rights Reserved.");
        aboutForm.append("\n\n7-19575-70057-3");
        aboutForm.addCommand(nextCommand);
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(commandListener);

        loaderGate.awaitReady();
        if (loaderThread == null) return;

        mainMenu.loadResources();
        trackSelectScreen.loadTrackImage();

        // Shown by showNextScreen(true). Any command on it moves on by the same gameMode choice as
        // showNextScreen(false).
        resultForm = new Form(GameText.allStrings[15]);
        resultForm.append(GameText.allStrings[16]);
        resultForm.addCommand(selectCommand);
        resultForm.setCommandListener(commandListener);

        // confirmForm and confirmTwoForm form a two-step confirmation before leaving a cup in
        // progress. A yes on the second one makes a backup first.
        confirmForm = new Form(GameText.allStrings[17]);
        confirmForm.append(GameText.allStrings[18]);
        confirmForm.addCommand(yesCommand);
        confirmForm.addCommand(noCommand);
        confirmForm.setCommandListener(commandListener);

        Runtime.getRuntime().gc();

        confirmTwoForm = new Form(GameText.allStrings[17]);
        confirmTwoForm.append(GameText.allStrings[19]);
        confirmTwoForm.addCommand(yesCommand);
        confirmTwoForm.addCommand(noCommand);
        confirmTwoForm.setCommandListener(commandListener);

        // Shown when saving options fails on exit. Any command on it exits without another save
        // attempt.
        exitForm = new Form(GameText.fixedStrings[6]);
        exitForm.append(GameText.allStrings[20]);
        exitForm.addCommand(selectCommand);
        exitForm.setCommandListener(commandListener);

        creditsScreen = new CreditsScreen();
        creditsScreen.addCommand(nextCommand);
        creditsScreen.addCommand(backCommand);
        creditsScreen.setCommandListener(commandListener);

        loaderGate.awaitReady();
        if (loaderThread == null) return;
        // From here on, startApp, pauseApp and shutdown treat loading as finished, because
        // loaderThread is null. Clearing the gauge and loading form lets them be collected.
        stateCode = 1;
        display.setCurrent(introScreen);
        loaderThread = null;
        progressGauge = null;
        loadingForm = null;

    }

    /**
     * Ends the intro. It clears firstRun, so exit and shutdown save options from now on, drops the
     * intro screen and shows the main menu.
     */
    void returnToMenu()
    {
        stateCode = 2;
        introScreen = null;
        Runtime.getRuntime().gc();
        firstRun = false;
        display.setCurrent(mainMenu);
    }


    public RacingMidlet()
    {
        // Only what the loading phase needs is built here; everything else waits for run().
        freeMemoryAtStart = Runtime.getRuntime().freeMemory();
        lang = new GameText();

        // These two use fixedStrings, not allStrings, which is read only after lang.init() in
        // run(). The loading form needs exitCommand before that.
        selectCommand = new Command(GameText.fixedStrings[1], Command.SCREEN, 1);
        exitCommand = new Command(GameText.fixedStrings[0], Command.SCREEN, 2);

        display = Display.getDisplay(this);
        // Created once and reused if the class is instantiated again, because the field is static.
        if (scheduler == null)
            scheduler = new TaskScheduler();

        loadingForm = new Form("MotoGP");
        // Non-interactive gauge running from 0 to 15, advanced by pulseProgress.
        progressGauge = new Gauge(GameText.fixedStrings[3], false, 15, 0);
        loadingForm.append(GameText.fixedStrings[4]);
        loadingForm.append(progressGauge);
        loadingForm.addCommand(nextCommand);
        loadingForm.addCommand(exitCommand);
        loadingForm.setCommandListener(this.commandListener);

        // The gate starts open and the thread is created here, but the thread is started only in
        // startApp.
        loaderGate = new ReadyGate();
        loaderThread = new Thread(this);
        loaderGate.setReady(true);
    }

    public void startApp()
    {
        // Clears the credits screen's stored key on every start or resume.
        CreditsScreen.lastKey = 0;

        // On a resume during loading, start() throws IllegalThreadStateException, which is
        // ignored, so only the gate is reopened. After loading, the race resumes only if it is the
        // current screen.
        if (loaderThread != null)
        {
            loaderGate.setReady(true);
            try
            {
                loaderThread.start();
            } catch (IllegalThreadStateException ex)
            {
            }
        } else if (display.getCurrent() == raceCanvas)
        {
            raceCanvas.resume();
        }
    }

    public void pauseApp()
    {
        // Closing the gate makes the loader block at its next checkpoint until startApp reopens
        // it.
        if (loaderThread != null) loaderGate.setReady(false);
        // Suspends a race only when it is not already paused, so a pause already in effect is left
        // as it is.
        if (raceCanvas != null && !RaceCanvas.paused) raceCanvas.suspend();
    }

    void shutdown()
    {
        // Later calls do nothing, so destroyApp and the handler's exit paths can both reach this
        // method.
        if (!running) return;

        if (loaderThread != null)
        {
            // Opens the gate so a blocked loader wakes up, sees loaderThread null and returns.
            loaderGate.setReady(true);
            loaderThread = null;
        }
        if (raceCanvas != null) raceCanvas.pause();
        if (scheduler != null) scheduler.stop();
        scheduler = null;

        if (GameOptions.instance != null)
        {
            // Saves only after the intro has finished. The exit command sets firstRun back to true
            // before calling this, so a save it has just done is not repeated.
            if (!firstRun) GameOptions.instance.save();
            GameOptions.instance.close();
        }
        lang = null;
        gameOptions = null;
        GameOptions.instance = null;
        running = false;
    }

    public void destroyApp(boolean arg)
    {
        // The running check makes a second destroy after an explicit shutdown do nothing.
        if (running) shutdown();
    }

    // * * * * * * * * menu related stuff * * * * * * * *

    public static void showNextScreen(boolean raceCompleted)
    {
        // A completed race shows resultForm first, and its handler then makes the same gameMode
        // choice as the else branch.
        if (raceCompleted)
        {
            display.setCurrent(resultForm);
        } else
        {
            // gameMode 1 goes straight back to trackSelectScreen; other values show
            // raceResultScreen first.
            if (GameOptions.getInstance().gameMode == 1)
            {
                display.setCurrent(trackSelectScreen);
            } else
            {
                display.setCurrent(raceResultScreen);
            }
        }
    }

    // * * * * * * * * * *

    public static final Object schedule(Runnable task, long delay)
    {
        return scheduler.schedule(delay, task);
    }

    public static final void cancelTask(Object handle)
    {
        // The null check makes cancels after shutdown, when the scheduler is gone, do nothing.
        if (scheduler != null) scheduler.cancel(handle);
    }

    void showMessage(String title, String info)
    {
        // Stops any loading the same way shutdown does, so the loader cannot replace the message
        // with its own screens. Any command on the message then exits.
        if (loaderThread != null)
        {
            loaderGate.setReady(true);
            loaderThread = null;
        }
        messageForm = new Form(title);
        messageForm.append(info);
        messageForm.addCommand(selectCommand);
        messageForm.setCommandListener(commandListener);
        display.setCurrent(messageForm);
    }

    // * * * * * * * * * *

    private class CommandHandler implements CommandListener
    {
        /**
         * Dispatches first on the source screen and then on the command. Screens are compared by
         * reference, so a form built per use (nameForm, messageForm, scoreScreen) matches only
         * while its field still refers to it.
         */
        public void commandAction(Command command, Displayable screen)
        {
            if (screen == mainMenu)
            {
                if (command == okCommand)
                {
                    // Items 0 to 2 set gameMode 0, 1 or 2, which later screens branch on.
                    // Value 2 also restarts selectedCup at 0.
                    switch (mainMenu.getSelectedIndex())
                    {
                        case 0:
                            gameOptions.gameMode = 0;
                            display.setCurrent(playerSelectScreen);
                            break;
                        case 1:
                            gameOptions.gameMode = 1;
                            display.setCurrent(playerSelectScreen);
                            break;
                        case 2:
                            gameOptions.gameMode = 2;
                            gameOptions.selectedCup = 0;
                            display.setCurrent(playerSelectScreen);
                            break;
                        case 3:
                            display.setCurrent(optionsScreen);
                            break;
                        case 4:
                            helpFromMenu = true;
                            display.setCurrent(helpForm);
                    }
                } else if (command == exitCommand)
                {
                    // After the intro, firstRun is false, so save() is tried; resetting firstRun
                    // stops shutdown from saving a second time. If save() returns false, exitForm
                    // is shown and exit waits for its command.
                    boolean silent = firstRun;
                    firstRun = true;

                    if (silent || gameOptions.save())
                    {
                        shutdown();
                        notifyDestroyed();
                    } else
                    {
                        display.setCurrent(exitForm);
                    }
                }
            } else if (screen == exitForm)
            {
                shutdown();
                notifyDestroyed();
            } else if (screen == optionsScreen)
            {
                if (command == okCommand)
                {
                    // Options items 4 to 7 map to cases 0 to 3. Lower items fall outside the
                    // switch, and the handler does nothing for them.
                    switch (optionsScreen.getSelectedIndex() - 4)
                    {
                        case 0:
                            // Opened from options, so it carries backCommand, which returns to
                            // optionsScreen and clears the field.
                            scoreScreen = new BestGameScreen(-1);
                            scoreScreen.addCommand(nextCommand);
                            scoreScreen.addCommand(backCommand);
                            scoreScreen.setCommandListener(this);
                            display.setCurrent(scoreScreen);
                            break;
                        case 1:
                            creditsScreen.resetScroll();
                            display.setCurrent(creditsScreen);
                            break;
                        case 2:
                            // On failure an Alert is shown, and the display then returns to
                            // optionsScreen.
                            if (gameOptions.restoreBackup())
                            {
                                trackSelectScreen.setLines(lang.st_captionNext);
                                display.setCurrent(trackSelectScreen);
                            } else
                            {
                                display.setCurrent(new Alert(GameText.allStrings[21], GameText.allStrings[22], null, null), optionsScreen);
                            }
                            break;
                        case 3:
                            display.setCurrent(aboutForm);
                            break;
                    }
                } else if (command == backCommand)
                {
                    display.setCurrent(mainMenu);
                }

            } else if (screen == playerSelectScreen)
            {
                if (command == okCommand)
                {
                    // The track screen's caption depends on the mode: mode 2 uses the "next"
                    // caption and other modes use the "select" caption.
                    if (gameOptions.gameMode == 2)
                    {
                        trackSelectScreen.setLines(lang.st_captionNext);
                    } else
                    {
                        trackSelectScreen.setLines(lang.st_captionSelect);
                    }

                    display.setCurrent(trackSelectScreen);
                } else if (command == backCommand)
                {
                    display.setCurrent(mainMenu);
                }
            } else if (screen == trackSelectScreen)
            {
                if (command == backCommand)
                {
                    // With cup progress (gameMode 2, selectedCup > 0), leaving needs both
                    // confirmForm and confirmTwoForm.
                    if (gameOptions.gameMode == 2 && gameOptions.selectedCup > 0)
                    {
                        display.setCurrent(confirmForm);
                    } else
                    {
                        display.setCurrent(playerSelectScreen);
                    }
                } else
                {
                    // Any command other than back starts a race. The scheduler is stopped and the
                    // canvas paused before setupRace, and startRace runs only after the canvas is
                    // current.
                    scheduler.stop();
                    raceCanvas.pause();

                    raceCanvas.setupRace();

                    display.setCurrent(raceCanvas);

                    raceCanvas.startRace();
                }
            } else if (screen == confirmForm)
            {
                if (command == yesCommand)
                {
                    display.setCurrent(confirmTwoForm);
                } else
                {
                    display.setCurrent(trackSelectScreen);
                }
            } else if (screen == confirmTwoForm)
            {
                if (command == yesCommand)
                {
                    if (!gameOptions.makeBackup())
                    {
                        display.setCurrent(new Alert(GameText.fixedStrings[6], GameText.allStrings[23], null, null), confirmTwoForm);
                    } else
                    {
                        display.setCurrent(mainMenu);
                    }
                } else
                {
                    display.setCurrent(mainMenu);
                }
            } else if (screen == raceCanvas)
            {
                // pauseCommand suspends the race and opens pauseMenu at its first item.
                // helpCommand opens helpForm instead.
                if (command == pauseCommand)
                {
                    raceCanvas.suspend();
                    pauseMenu.selectedIndex = 0;
                    display.setCurrent(pauseMenu);
                } else if (command == helpCommand)
                {
                    // helpFromMenu false makes the help form's back command resume the race
                    // rather than go to the main menu.
                    helpFromMenu = false;
                    raceCanvas.suspend();
                    display.setCurrent(helpForm);
                }
            } else if (screen == pauseMenu)
            {
                if (command == backCommand)
                {
                    scheduler.stop();
                    raceCanvas.resume();
                    display.setCurrent(raceCanvas);
                } else if (command == okCommand)
                {
                    switch (pauseMenu.getSelectedIndex())
                    {
                        // Item 0 resumes the race, item 1 restarts it and item 2 quits. Resuming
                        // stops the scheduler first, as the back command does.
                        case 0:
                            scheduler.stop();
                            raceCanvas.resume();
                            display.setCurrent(raceCanvas);
                            break;
                        case 1:
                            // Outside gameMode 2 the same race restarts. In mode 2 the cup
                            // restarts from 0 at trackSelectScreen.
                            if (gameOptions.gameMode != 2)
                            {
                                scheduler.stop();

                                raceCanvas.pause();

                                raceCanvas.setupRace();
                                raceCanvas.startRace();

                                display.setCurrent(raceCanvas);
                            } else
                            {
                                gameOptions.selectedCup = 0;
                                display.setCurrent(trackSelectScreen);
                            }
                            break;
                        case 2:
                            raceCanvas.pause();

                            // Quitting a cup in progress skips confirmForm and goes straight to
                            // confirmTwoForm.
                            if (gameOptions.gameMode == 2 && gameOptions.selectedCup > 0)
                            {
                                display.setCurrent(confirmTwoForm);
                            } else
                            {
                                display.setCurrent(mainMenu);
                            }
                            break;
                    }
                }
            } else if (screen == raceResultScreen)
            {
                if (gameOptions.gameMode == 2)
                {
                    // Any command on the race result advances the cup in mode 2. For example,
                    // after the first race selectedCup goes from 0 to 1 and SAVE is offered; after
                    // the third it goes from 2 to 3 and SAVE is hidden.
                    gameOptions.selectedCup += 1;
                    // Removing first keeps SAVE on the screen at most once, and only while
                    // selectedCup < 3. After the third race selectedCup is 3 and SAVE is hidden.
                    // MIDP ignores removal of a command that is not present.
                    gpResultScreen.removeCommand(saveCommand);
                    if (gameOptions.selectedCup < 3) gpResultScreen.addCommand(saveCommand);
                    display.setCurrent(gpResultScreen);

                } else
                {
                    display.setCurrent(mainMenu);
                }
            }

            // Grand Prix result screen
            else if (screen == gpResultScreen)
            {
                if (command == selectCommand)
                {
                    // When selectedCup reaches 3 the cup ends and the counter is reset.
                    // insertScore(false) gives playerIndex, and only playerIndex >= 0 adds the
                    // name field and cancelCommand.
                    if (gameOptions.selectedCup < 3)
                    {
                        display.setCurrent(trackSelectScreen);
                    } else
                    {
                        gameOptions.selectedCup = 0;
                        String text;

                        // First call, with false; a non-negative result means the cup time earns a
                        // place, and only then is a name asked for.
                        playerIndex = BestGameScreen.insertScore(false);
                        text = GameText.allStrings[24] + GameOptions.formatTime(gameOptions.gpTotalTime) + GameText.allStrings[25];

                        nameForm = new Form("MotoGP");
                        nameForm.addCommand(selectCommand);

                        if (playerIndex >= 0)
                        {
                            text += GameText.allStrings[26];
                        }

                        nameForm.append(text);
                        if (playerIndex >= 0)
                        {
                            nameForm.addCommand(cancelCommand);
                            nameField = new TextField(null, GameText.allStrings[10], 7, TextField.ANY);
                            nameForm.append(nameField);
                        } else
                        {
                            nameField = null;
                        }

                        nameForm.setCommandListener(this);
                        display.setCurrent(nameForm);
                    }
                } else if (command == saveCommand)
                {
                    if (!gameOptions.makeBackup())
                    {
                        display.setCurrent(new Alert(GameText.fixedStrings[6], GameText.allStrings[23], null, null), gpResultScreen);
                    } else
                    {
                        display.setCurrent(new Alert(GameText.allStrings[27], GameText.allStrings[28], null, null), gpResultScreen);
                    }
                }
            }

            // get player name
            else if (screen == nameForm)
            {
                if (command == selectCommand)
                {
                    if (nameField != null)
                    {
                        // Newlines become spaces before trimming. An empty result returns at once
                        // and leaves the form showing.
                        String name = nameField.getString().replace('\n', ' ').trim();
                        if (name.length() == 0) return;
                        // Called again with true, and the result indexes bestGamePlayers to store
                        // the name.
                        playerIndex = BestGameScreen.insertScore(true);
                        // Stores the name both in the table and in allStrings entry 10, so the
                        // next prompt defaults to it.
                        GameText.allStrings[10] = lang.bestGamePlayers[playerIndex] = name;
                    }

                    // A BestGameScreen reached from here carries only selectCommand, which returns
                    // to the main menu.
                    scoreScreen = new BestGameScreen(playerIndex);
                    scoreScreen.addCommand(selectCommand);
                    scoreScreen.setCommandListener(this);
                    display.setCurrent(scoreScreen);
                } else if (command == cancelCommand)
                {
                    // cancelCommand returns to the menu without inserting the score.
                    display.setCurrent(mainMenu);
                }
            } else if (screen == scoreScreen)
            {
                // Both exits clear scoreScreen, so a stale screen reference never matches a later
                // command.
                if (command == selectCommand)
                {
                    display.setCurrent(mainMenu);
                    scoreScreen = null;
                } else if (command == backCommand)
                {
                    display.setCurrent(optionsScreen);
                    scoreScreen = null;
                }
            } else if (screen == resultForm)
            {
                // Any command on resultForm continues: mode 1 goes back to track selection and
                // other modes go to the race result.
                if (GameOptions.getInstance().gameMode == 1)
                {
                    display.setCurrent(trackSelectScreen);
                } else
                {
                    display.setCurrent(raceResultScreen);
                }

            } else if (screen == helpForm)
            {
                if (command == backCommand)
                {
                    // helpFromMenu tells where help was opened from: true for the menu, false for
                    // the race.
                    if (helpFromMenu)
                    {
                        display.setCurrent(mainMenu);
                    } else
                    {
                        // Returning to the race stops the scheduler before resuming, as the pause
                        // menu does.
                        scheduler.stop();
                        raceCanvas.resume();
                        display.setCurrent(raceCanvas);
                    }
                }
            } else if (screen == creditsScreen)
            {
                if (command == backCommand)
                {
                    display.setCurrent(optionsScreen);
                }
            } else if (screen == aboutForm)
            {
                if (command == backCommand)
                {
                    display.setCurrent(optionsScreen);
                }
            } else if (screen == loadingForm && command == exitCommand || screen == messageForm)
            {
                shutdown();
                notifyDestroyed();
            }

        }

    }

}
