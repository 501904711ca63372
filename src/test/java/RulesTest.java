/*
 * Checks the rules the jobs rest on against the same running game: @Before rebuilds track 0's lap
 * into RaceCanvas.tables and resets the shared CarPhysics, so the track and movement tests drive
 * MathUtil and atEnd directly from a known start. Other tests call the Grand Prix scoring, the
 * best-score table, formatTime, ReadyGate and TaskScheduler on their own, and put back the shared
 * tables they change.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: the track, the player's movement, the HUD, points and scores, and
 * the loader's gate and the menu timer that the start-up runs on.
 */
public class RulesTest {

    GameOptions options;
    MathUtil track;
    CarPhysics car;

    @Before
    public void startTheGame() {
        Phone.start();
        options = GameOptions.getInstance();
        options.selectedCup = 0;
        track = RaceCanvas.tables;
        track.buildTables();
        car = RaceCanvas.raceState;
        car.reset(true);
    }

    @Test
    public void eachLapIsARingOfTheTracksLengthTurningAFullCircle() {
        for (int cup = 0; cup < 3; cup++) {
            options.selectedCup = cup;
            track.buildTables();
            MathUtil.TrackSegment first = track.segments[0];
            MathUtil.TrackSegment last = track.segments[track.segmentsPerLap - 1];
            assertEquals(GameOptions.CUP_LENGTHS[cup], track.trackLength);
            assertEquals(track.trackLength, last.endPosition);
            assertEquals(first, last.next);
            // The bends of every track add up to a whole turn: track 0 gives 90 + 60 + 120 + 90 =
            // 360, track 1 gives -90 + 45 - 45 - 150 - 120 = -360.
            assertEquals(360, Math.abs(last.heading + last.curve));
            assertTrue("the grid and the line lie on the start straight", first.curve == 0 && first.endPosition > 310);
            assertEquals(0, last.curve);
            for (int i = 0; i < track.segmentsPerLap; i++) {
                MathUtil.TrackSegment segment = track.segments[i];
                // The last segment is skipped: its next is segment 0, whose heading is 0, not 360.
                if (segment != last) {
                    assertEquals(segment.next.heading, segment.heading + segment.curve);
                }
                assertEquals(segment.curve != 0 ? 1 : 0, segment.visible);
                if (segment.curve == 0 && segment.next.curve != 0) {
                    assertEquals("a straight brakes for the bend after it", segment.next.speedLimit, segment.speedLimit);
                }
            }
        }
    }

    @Test
    public void rowsLieFartherAheadUpToTheHorizon() {
        assertEquals(0, MathUtil.distanceToRow(0));
        // Row 35 lies at 22 * 10560 / (10560 - 273 * 35) - 22 = 209, so 200 falls within the rows
        // and 400 beyond them.
        assertTrue(MathUtil.distanceToRow(200) <= 35);
        assertEquals("past the horizon", 36, MathUtil.distanceToRow(400));
        for (int row = 1; row < 36; row++) {
            assertTrue(MathUtil.rowDistance[row] >= MathUtil.rowDistance[row - 1]);
            // Rows can round to the same distance, so the first row at a row's distance may come
            // before that row.
            assertTrue(MathUtil.distanceToRow(MathUtil.rowDistance[row]) <= row);
        }
    }

    @Test
    public void aRiderWhoDoesNotLeanRunsWideThroughABend() {
        MathUtil.TrackSegment bend = track.segments[1];
        assertTrue("a right bend", bend.curve > 0);
        car.trackPos = bend.endPosition - bend.length;
        car.trackPosFixed = car.trackPos << 3;
        car.speed = 1600;
        CarPhysics.frameDelta = 100;
        int start = car.trackPosFixed;
        assertFalse(bend.atEnd());
        // With speed 1600 and frameDelta 100 the step is 800 * 100 / horizonY / 10 eighths, which
        // this expects to be 50.
        assertEquals("(speed >> 1) * frameDelta / horizonY / 10 eighths", start + 50, car.trackPosFixed);
        while (!bend.atEnd()) {
            assertTrue(car.trackPos <= bend.endPosition);
        }
        assertTrue(car.trackPos > bend.endPosition);
        // By the end of the 90-degree bend the road's heading, in 1/64 degrees, has passed 89
        // degrees while atEnd leaves the rider's own heading alone, so the offset is strongly
        // negative and its sine drifts lateralPos left.
        assertTrue("the road turned right", car.segmentHeading > (bend.curve - 1) << 6);
        assertTrue(car.headingOffset < -60);
        assertTrue("the rider ran wide, to the left", car.lateralPos < -82);
    }

    @Test
    public void aFrameMovesByTheTimeSinceTheFrameBefore() {
        car.lastTick = System.currentTimeMillis();
        // Both times lie 40 ms back, so the first update measures at least 40 ms; the second
        // measures from the first one's time, well under 40.
        CarPhysics.nowMillis = car.lastFrameTime = car.lastTick - 40;
        car.updateTimer();
        assertTrue(CarPhysics.frameDelta >= 40);
        car.updateTimer();
        assertTrue("not since two frames back", CarPhysics.frameDelta < 40);
    }

    @Test
    public void theRoadBendsAheadOfABendAndShiftsWithTheRider() {
        RaceCanvas road = RaceCanvas.instance;
        MathUtil.TrackSegment straight = track.segments[0];
        car.trackPos = straight.endPosition - 100;
        car.trackPosFixed = car.trackPos << 3;
        // Speed 0 lets atEnd only lay out the road, 100 units before the straight ends and the
        // 90-degree right bend begins.
        car.speed = 0;
        straight.atEnd();
        for (int row = 0; row < 36; row++) {
            int straightAhead = 10560 - road.roadWidths[row];
            // Rows within those 100 units lie on the straight and sit straight ahead; farther rows
            // bend right with the next segment.
            if (MathUtil.rowDistance[row] <= 100) {
                assertEquals(straightAhead, road.LeftOfs[row]);
            } else {
                assertTrue("row " + row + " bends right", road.LeftOfs[row] >= straightAhead);
            }
            assertEquals(road.LeftOfs[row] + 2 * road.roadWidths[row] - 21120, road.RightOfs[row]);
        }
        int far = road.LeftOfs[35];
        // LeftOfs is in 1/128 pixels, so 128 * 4 is four pixels.
        assertTrue("4 pixels at the horizon", far > 10560 - road.roadWidths[35] + 128 * 4);
        car.lateralPosFixed = 50 << 8;
        straight.atEnd();
        // Row 0's offset stays 0 as lateralPos becomes 50, which the code gives only when that
        // row's width is 10560, zeroing both terms; farther, narrower rows shift right.
        assertEquals(0, road.LeftOfs[0]);
        assertTrue("the far road moves less than the near road", road.LeftOfs[35] > far);
    }

    @Test
    public void aRaceFramePaintsTheWholeCanvas() {
        RaceCanvas race = RaceCanvas.instance;
        race.setupRace();
        race.raceFinished = false;
        Image screen = Image.createImage(race.getWidth(), race.getHeight());
        // Magenta marks every pixel the frame fails to paint.
        screen.getGraphics().setColor(0xff00ff);
        screen.getGraphics().fillRect(0, 0, race.getWidth(), race.getHeight());
        car.updatePhysics();
        race.buildSpriteList();
        race.paint(screen.getGraphics());
        int[] pixels = new int[race.getWidth() * race.getHeight()];
        screen.getRGB(pixels, 0, race.getWidth(), 0, 0, race.getWidth(), race.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            assertTrue("pixel " + i, (pixels[i] & 0xffffff) != 0xff00ff);
        }
    }

    @Test
    public void grandPrixPointsAddUpAndOrderTheStandings() {
        options.gameMode = 2;
        options.selectedCup = 0;
        // Ids are listed by place, so rider 3 wins the first race for 10 points; the two races fix
        // the points for places 1 to 5 at 10, 7, 5, 2 and 0, so rider 0, fourth then third, takes
        // 2 + 5 = 7.
        int[] firstRace = {3, 1, 4, 0, 2};
        System.arraycopy(firstRace, 0, GameOptions.RaceRunking, 0, 5);
        RaceCanvas.instance.awardPoints();
        assertEquals(3, GameOptions.GPRunking[0][0]);
        assertEquals(10, GameOptions.GPRunking[0][1]);
        options.selectedCup = 1;
        int[] secondRace = {1, 3, 0, 2, 4};
        System.arraycopy(secondRace, 0, GameOptions.RaceRunking, 0, 5);
        RaceCanvas.instance.awardPoints();
        // 3 and 1 both have 17: the lower id goes first.
        int[][] standings = {{1, 17}, {3, 17}, {0, 7}, {4, 5}, {2, 2}};
        for (int i = 0; i < 5; i++) {
            assertEquals(standings[i][0], GameOptions.GPRunking[i][0]);
            assertEquals(standings[i][1], GameOptions.GPRunking[i][1]);
        }
        options.gameMode = 0;
    }

    @Test
    public void aGrandPrixTimeTakesItsPlaceAmongTheBestScores() {
        options.bestGameRanking = new int[] {180000, 186000, 192000};
        options.gpTotalTime = 185000;
        // The table is ascending, so 185000 belongs at index 1; false only finds the place, as the
        // check of index 2 shows: after 170000 goes in with true, 192000 drops out and 186000 ends
        // last.
        assertEquals(1, BestGameScreen.insertScore(false));
        options.gpTotalTime = 170000;
        assertEquals(0, BestGameScreen.insertScore(true));
        assertEquals(170000, options.bestGameRanking[0]);
        assertEquals(186000, options.bestGameRanking[2]);
        options.gpTotalTime = 200000;
        assertEquals("too slow for the table", -1, BestGameScreen.insertScore(false));
        // The table is shared, so it is put back.
        options.bestGameRanking = new int[] {180000, 186000, 192000};
    }

    @Test
    public void theLoadersGateOpensForEveryWaiter() throws InterruptedException {
        ReadyGate gate = new ReadyGate();
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < 2; i++) {
            waiters[i] = new Thread(gate::awaitReady);
            waiters[i].start();
        }
        for (Thread waiter : waiters) {
            // The gate opens only after both threads are seen waiting, so setReady has to release
            // every waiter, not just one.
            Phone.waitFor(() -> waiter.getState() == Thread.State.WAITING);
        }
        gate.setReady(true);
        for (Thread waiter : waiters) {
            waiter.join(2000);
            assertFalse(waiter.isAlive());
        }
    }

    @Test
    public void theMenuTimerRunsATaskOnOneWorkerAfterItsOwnDelay() {
        TaskScheduler timer = new TaskScheduler();
        Vector runs = new Vector();
        Runnable task = () -> runs.addElement(Thread.currentThread());
        timer.schedule(1000, task);
        Phone.sleep(100);
        // The second schedule replaces the first, 100 ms in; 400 ms after the start neither has
        // run.
        timer.schedule(1000, task);
        Phone.sleep(300);
        assertEquals("a replaced task waits out its own delay", 0, runs.size());

        timer.stop();
        timer.schedule(100, task);
        // One schedule of 100 ms gives four runs or more, so the task repeats; every run is
        // recorded on one thread.
        Phone.waitFor(() -> runs.size() >= 4);
        timer.stop();
        for (int i = 1; i < runs.size(); i++) {
            assertSame("the worker that stop() ended runs nothing more", runs.elementAt(0), runs.elementAt(i));
        }
    }

    @Test
    public void timesShowAsMinutesSecondsAndHundredths() {
        // Times are in hundredths: 24000 is 240.00 s, shown 4:00:00, and 6205 is 62.05 s, shown
        // 1:02:05.
        assertEquals("4:00:00", GameOptions.formatTime(24000L));
        assertEquals("1:02:05", GameOptions.formatTime(6205L));
    }
}
