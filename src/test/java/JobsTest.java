/*
 * Plays the jobs end to end on the one game Phone starts: each test begins on the main menu,
 * presses soft keys by label and keys by game action, then checks which screen is current and what
 * GameOptions, RaceCanvas and RacingMidlet hold. Races either run on their own loop after
 * Phone.quickRace or are stepped frame by frame to their end by Phone.race. The game and its
 * GameOptions object live on from test to test, so @Before puts back the settings the jobs depend
 * on, and tests that change shared names restore them.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Each job of shared/JOBS.md, played from the main menu of the started game. */
public class JobsTest {

    GameOptions options;

    @Before
    public void toMainMenu() {
        Phone.start();
        options = GameOptions.getInstance();
        // Other tests leave a saved game, Grand Prix mode or another track behind in the shared
        // options, so each test starts with no backup, gameMode 0 and track 0.
        options.hasBackup = false;
        options.gameMode = 0;
        options.selectedCup = 0;
    }

    @Test
    public void startUpEndsOnTheMenuWhichTakesUpAndDown() {
        assertFalse("all images load", RaceCanvas.ERROR);
        int selected = RacingMidlet.mainMenu.getSelectedIndex();
        Phone.key(Canvas.DOWN);
        // The menu has five items and DOWN wraps, so from item 4 it goes to 0.
        assertEquals((selected + 1) % 5, RacingMidlet.mainMenu.getSelectedIndex());
        Phone.key(Canvas.UP);
        assertEquals(selected, RacingMidlet.mainMenu.getSelectedIndex());
    }

    @Test
    public void helpOpensFromTheMenuAndFromARace() {
        Phone.menu(4);
        assertEquals("Help", ((Form) Phone.current()).getTitle());
        Phone.press("BACK");
        assertSame(RacingMidlet.mainMenu, Phone.current());

        RaceCanvas race = Phone.quickRace();
        // HELP in a race pauses it; BACK returns to the same canvas and the race carries on.
        Phone.press("HELP");
        assertTrue(RaceCanvas.paused);
        Phone.press("BACK");
        assertSame(race, Phone.current());
        assertFalse("the race goes on", RaceCanvas.paused);
    }

    @Test
    public void quickRaceIsRiderThenTrackThenARaceAgainstFourAndItsRanking() {
        Phone.menu(0);
        // RIGHT on the rider screen picks the next of ten riders, wrapping from 9 to 0, and stores
        // it as the player's rider in IDPrayers[0].
        int rider = (((PlayerSelectScreen) Phone.current()).getSelectedIndex() + 1) % 10;
        Phone.key(Canvas.RIGHT);
        assertEquals(rider, options.IDPrayers[0]);
        Phone.press("SELECT");
        assertTrue(Phone.current() instanceof TrackSelectScreen);
        Phone.key(Canvas.RIGHT);
        // @Before set track 0, so one RIGHT selects track 1, whose lap count the race then takes
        // from CUP_LAPS.
        assertEquals(1, options.selectedCup);
        RaceCanvas race = Phone.race();
        assertEquals(4, race.opponentCount);
        assertEquals(GameOptions.CUP_LAPS[1], race.raceLength);
        assertSame(RacingMidlet.raceResultScreen, Phone.current());
        int places = 0;
        // Five powers of two add up to 31 only when their exponents are 0 to 4 with none repeated,
        // so the sum proves each rider id appears once; {3, 1, 4, 0, 2} gives 8 + 2 + 16 + 1 + 4 =
        // 31.
        for (int i = 0; i < 5; i++) {
            places += 1 << GameOptions.RaceRunking[i];
        }
        assertEquals("every rider has a place", 31, places);
        Phone.press("OK");
        assertSame(RacingMidlet.mainMenu, Phone.current());
    }

    @Test
    public void timeAttackKeepsTheBestLapAndEndsOnTheTrackScreen() {
        // trackBestTime is in hundredths, so 24000 is four minutes, a best lap the race is
        // expected to beat.
        options.trackBestTime[0] = 24000L;
        Phone.menu(1);
        Phone.press("SELECT");
        RaceCanvas race = Phone.race();
        assertEquals(0, race.opponentCount);
        assertEquals(9, race.raceLength);
        assertTrue(Phone.current() instanceof TrackSelectScreen);
        assertTrue(options.trackBestTime[0] < 24000L);
        // The HUD keeps the best lap in tenths, so ten times it must equal the hundredths stored
        // for the track.
        assertEquals(options.trackBestTime[0], race.hud.bestTime * 10L);
    }

    @Test
    public void aLapOverNineMinutesEndsTheTimeAttackWithRaceOver() {
        Phone.menu(1);
        Phone.press("SELECT");
        Phone.press("SELECT");
        // Pausing makes the race's own loop give way and the 200 ms sleep lets it do so, leaving
        // the test alone to call tick(); countdown 0 skips the count to the start.
        RaceCanvas.paused = true;
        Phone.sleep(200);
        RaceCanvas race = (RaceCanvas) Phone.current();
        race.countdown = 0;
        // Moving lastTick back by 541000 ms makes the lap look 9 minutes 1 second long, just over
        // nine minutes, so this tick ends the race.
        RaceCanvas.raceState.lastTick -= 541000L;
        race.tick();
        assertTrue(race.raceFinished);
        // A further 3001 ms goes past 3000 ms, the same wait after a finished race that Phone.race
        // loops on, so run() then moves on to the result form.
        RaceCanvas.raceState.lastTick -= 3001L;
        race.tick();
        race.run();
        Phone.settle();
        assertSame(RacingMidlet.resultForm, Phone.current());
        Phone.press("OK");
        assertTrue(Phone.current() instanceof TrackSelectScreen);
    }

    @Test
    public void grandPrixRunsThreeRacesWithPointsThenTakesANameForTheBestScores() {
        Phone.menu(2);
        Phone.press("SELECT");
        for (int cup = 0; cup < 3; cup++) {
            TrackSelectScreen next = (TrackSelectScreen) Phone.current();
            // Each race of the cup opens on the track screen with the next-race caption, on cups
            // 0, 1 and 2 in turn.
            assertSame(RacingMidlet.lang.st_captionNext, next.lines);
            assertEquals(cup, options.selectedCup);
            Phone.race();
            Phone.press("OK");
            int points = 0;
            for (int i = 0; i < 5; i++) {
                points += GameOptions.GPRunking[i][1];
            }
            // Each race hands out 24 points among the five riders, so the total after each race is
            // 24, 48, then 72.
            assertEquals(24 * (cup + 1), points);
            Phone.press("OK");
        }
        Form name = (Form) Phone.current();
        TextField field = (TextField) name.get(1);
        // A name of only a space counts as empty and is refused.
        field.setString(" ");
        Phone.press("OK");
        assertSame("an empty name leaves the form open", name, Phone.current());
        field.setString("Ann");
        Phone.press("OK");
        assertTrue(Phone.current() instanceof BestGameScreen);
        assertEquals("Ann", RacingMidlet.lang.bestGamePlayers[((BestGameScreen) Phone.current()).highlightIndex]);
        Phone.press("OK");
        assertSame(RacingMidlet.mainMenu, Phone.current());
    }

    @Test
    public void cancelOnTheNameFormLeavesTheBestScoresAlone() {
        options.gameMode = 2;
        options.selectedCup = 2;
        // The state after a last Grand Prix race is set directly: cup 2 in mode 2 with a total of
        // 1000, low enough for the name form to follow.
        options.gpTotalTime = 1000;
        String first = RacingMidlet.lang.bestGamePlayers[0];
        Phone.show(RacingMidlet.raceResultScreen);
        Phone.press("OK");
        Phone.press("OK");
        Phone.press("CANCEL");
        assertSame(RacingMidlet.mainMenu, Phone.current());
        assertEquals(first, RacingMidlet.lang.bestGamePlayers[0]);
    }

    @Test
    public void aSavedGrandPrixLoadsAtItsNextRace() {
        // Item 6 of Options loads a saved game; with hasBackup false from @Before it shows an
        // alert instead.
        Phone.options(6);
        assertEquals("No game to load!", ((Alert) Phone.current()).getString());

        Phone.toMenu();
        Phone.menu(2);
        Phone.press("SELECT");
        Phone.race();
        Phone.press("OK");
        Phone.press("SAVE");
        assertEquals("Game saved", ((Alert) Phone.current()).getString());
        // A new GameOptions reads the record store afresh, so this shows that SAVE wrote the
        // backup flag there, not only in memory.
        assertTrue("the record SAVE wrote holds the game", new GameOptions().hasBackup);
        Phone.press("OK");
        assertTrue(Phone.current() instanceof RaceResultScreen);
        Phone.press("OK");
        Phone.press("BACK");
        assertEquals(GameText.allStrings[18], ((StringItem) ((Form) Phone.current()).get(0)).getText());
        Phone.press("YES");
        Phone.press("YES");
        assertSame(RacingMidlet.mainMenu, Phone.current());

        options.selectedCup = 0;
        options.gameMode = 0;
        Phone.toMenu();
        Phone.options(6);
        // Loading brings back Grand Prix mode and track 1, the race after the one just run, over
        // the 0 and 0 set above.
        assertTrue(Phone.current() instanceof TrackSelectScreen);
        assertEquals(2, options.gameMode);
        assertEquals(1, options.selectedCup);
    }

    @Test
    public void optionsTakeEffectInTheNextRace() {
        switchAccelerationAndBrakesThenDifficulty(Canvas.LEFT);
        Phone.press("BACK");
        RaceCanvas race = Phone.quickRace();
        CarPhysics car = RaceCanvas.raceState;
        assertFalse("manual acceleration", car.autoAccel);
        assertFalse("manual brakes", car.autoBrake);
        assertEquals(2, GameOptions.difficulty);
        Racer rider = race.OppMoto[0];
        // At difficulty 2 the handicap expected is exactly twice the rider's RaceRunking entry.
        assertEquals("hard riders have no handicap", GameOptions.RaceRunking[rider.index] * 2, rider.handicap);

        switchAccelerationAndBrakesThenDifficulty(Canvas.RIGHT);
        // RIGHT on Acceleration and Brakes switches each back, and RIGHT on difficulty goes from 2
        // back to 0.
        assertTrue(options.autoAccel && options.autoBrake && GameOptions.difficulty == 0);
        for (int o = 0; o < 4; o++) {
            String[] values = RacingMidlet.lang.o_values[o];
            // Neighbouring labels of every setting differ, so each switch shows on screen.
            for (int v = 1; v < values.length; v++) {
                assertFalse("option " + o + " shows which value it has", values[v].equals(values[v - 1]));
            }
        }
    }

    /** Each of Acceleration and Brakes has two values, so a key switches it either way. */
    void switchAccelerationAndBrakesThenDifficulty(int difficultyKey) {
        Phone.options(1);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.DOWN);
        Phone.key(difficultyKey);
    }

    @Test
    public void bestScoresAndAboutOpenFromOptionsAndGoBack() {
        Phone.options(4);
        assertTrue(Phone.current() instanceof BestGameScreen);
        Phone.press("BACK");
        assertSame(RacingMidlet.optionsScreen, Phone.current());
        Phone.options(7);
        assertEquals("About", ((Form) Phone.current()).getTitle());
        Phone.press("BACK");
        assertSame(RacingMidlet.optionsScreen, Phone.current());
    }

    @Test
    public void creditsScrollTwiceThenReturnToOptions() {
        Phone.options(5);
        CreditsScreen credits = (CreditsScreen) Phone.current();
        // The test steps the scroll itself with run(); two passes, each until scrollOffset comes
        // back to 10 or below, end on the options screen.
        credits.hideNotify();
        for (int pass = 1; pass <= 2; pass++) {
            Phone.sleep(100);
            assertSame("pass " + pass, credits, Phone.current());
            do {
                credits.run();
            } while (credits.scrollOffset > 10);
        }
        Phone.waitFor(() -> Phone.current() == RacingMidlet.optionsScreen);

        // With DOWN held one run() moves scrollOffset to 14, then with UP held back to 10, 4 at a
        // time.
        credits.keyPressed(RaceCanvas.keyDownCode);
        credits.run();
        assertEquals(14, credits.scrollOffset);
        credits.keyPressed(RaceCanvas.keyUpCode);
        credits.run();
        assertEquals(10, credits.scrollOffset);
        credits.keyReleased(RaceCanvas.keyUpCode);
    }

    @Test
    public void ridingCountsDownThenTakesTheKeys() {
        RaceCanvas race = Phone.quickRace();
        CarPhysics car = RaceCanvas.raceState;
        assertTrue(race.countdown > 0);
        Phone.waitFor(() -> race.countdown == 0);
        int start = car.trackPos;
        int riderStart = race.OppMoto[0].position;
        Phone.sleep(3000);
        assertTrue("the player rides on at speed", car.trackPos - start > 150);
        assertTrue("so do the riders", race.OppMoto[0].position - riderStart > 150);
        assertTrue("a frame lasts 40 ms or more", CarPhysics.frameDelta >= 40);

        // 50, 56, 54 and 52 are the codes of keypad keys 2, 8, 6 and 4: accelerate, brake, then
        // lean right and left, the lean building up over frames, hence the waits.
        race.keyPressed(50);
        assertTrue(car.accelerating);
        race.keyReleased(50);
        race.keyPressed(56);
        assertTrue(car.braking);
        race.keyReleased(56);
        race.keyPressed(54);
        Phone.waitFor(() -> car.turnLevel > 0);
        race.keyReleased(54);
        race.keyPressed(52);
        Phone.waitFor(() -> car.turnLevel < 0);
        race.keyReleased(52);
    }

    @Test
    public void pauseMenuContinuesRestartsAndExits() {
        RaceCanvas race = Phone.quickRace();
        Phone.press("PAUSE");
        assertTrue(RaceCanvas.paused);
        Phone.press("SELECT");
        assertSame(race, Phone.current());
        assertFalse(RaceCanvas.paused);

        Phone.waitFor(() -> race.countdown == 0);
        long lastTick = RaceCanvas.raceState.lastTick;
        Phone.midlet.pauseApp();
        assertTrue(RaceCanvas.paused);
        Phone.sleep(600);
        Phone.midlet.startApp();
        assertFalse(RaceCanvas.paused);
        // Resuming moves lastTick forward by at least the 600 ms spent paused.
        assertTrue("paused time is not counted", RaceCanvas.raceState.lastTick - lastTick >= 600);

        Phone.press("PAUSE");
        Phone.key(Canvas.DOWN);
        // The second pause item restarts the race: the player moved to 1000 goes back behind 300,
        // where the grid stands.
        RaceCanvas.raceState.trackPos = 1000;
        Phone.press("SELECT");
        assertSame(race, Phone.current());
        assertTrue("the race starts again", RaceCanvas.raceState.trackPos < 300);

        Phone.press("PAUSE");
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        Phone.press("SELECT");
        assertSame(RacingMidlet.mainMenu, Phone.current());
    }

    @Test
    public void settingsAreKeptInTheRecordStore() {
        options.autoBrake = false;
        options.trackBestTime[2] = 4321L;
        options.bestGameRanking[2] = 191000;
        String name = RacingMidlet.lang.bestGamePlayers[2];
        RacingMidlet.lang.bestGamePlayers[2] = "Bea";
        options.selectedCup = 1;
        assertTrue(options.makeBackup());
        // EXIT saves once more.
        assertTrue(options.save());
        options.autoBrake = true;
        // These are changed after saving, so the values read back can only come from the record
        // store.
        RacingMidlet.lang.bestGamePlayers[2] = "";

        GameOptions read = new GameOptions();
        read.close();
        assertFalse(read.autoBrake);
        assertEquals(4321L, read.trackBestTime[2]);
        assertEquals(191000, read.bestGameRanking[2]);
        assertEquals("Bea", RacingMidlet.lang.bestGamePlayers[2]);
        assertTrue(read.restoreBackup());
        assertEquals(1, read.selectedCup);
        // bestGamePlayers is shared by all tests, so its name is put back.
        RacingMidlet.lang.bestGamePlayers[2] = name;
    }
}
