/*
 * Runs one race on a MIDP canvas: it sets up per-race state from GameOptions, counts down, then
 * repeatedly advances the riders and scenery and draws a perspective road with sprites on top,
 * while key presses set CarPhysics flags. setupRace prepares a race, and startRace or resume then
 * start a thread whose run does one tick and repaint and re-queues itself through callSerially
 * until paused is set. Each tick updates the opponents, the banner and the signs, and rebuilds a
 * sprite list ordered by width. Each paint first computes the road edges for every row, then draws
 * the stripes, which also fill Lines, and only then the kerbs and the road surface. Shared state
 * such as raceState, tables and the screen sizes is static and is set in the constructor, so that
 * must run first. checkFinish and updateRanking write the finishing order into GameOptions, and
 * awardPoints then adds it to the cup standings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceCanvas extends Canvas implements Runnable {

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;

    static int horizonY = 160;
    /**
     * A packed RGB value for Graphics.setColor(int). setupRace replaces it before every race.
     */
    static int skyColor = 9282994;
    /**
     * Fill colours for the alternating road bands in drawStripes. setupRace sets them.
     */
    static int roadColorA;
    static int roadColorB;
    RacingMidlet midlet;
    static MathUtil tables;
    /**
     * Shared by every method here and replaced only in the constructor. It holds track position,
     * heading, timers and the control flags that the key handlers set.
     */
    static CarPhysics raceState;
    Racer[] OppMoto;
    Hud hud;
    BikeRenderer bikeRenderer;
    AnimatedSprite banner;
    int signCount;
    TrackObject[] signs;
    Image spriteSheet;
    Image background;
    static int screenWidth;
    /**
     * The screen row of the nearest road row. Row i of the road is drawn at roadBaseY - i - 1, and
     * the extra rows below it start at roadBaseY.
     */
    static int roadBaseY = 96;
    static int centerX;
    /**
     * Starts true so that run does nothing until startRace or resume clears it. Setting it ends
     * the run loop after the current frame.
     */
    static boolean paused = true;
    int opponentCount;
    int raceLength;
    long bestTime;
    long pauseTime;
    boolean raceFinished;
    /**
     * Seconds left before the race starts. tick runs no physics while it is nonzero.
     */
    int countdown;
    /**
     * Road width for each of the 36 rows, in 1/64-pixel units. computeRoad shifts it right by 6 to
     * get pixels.
     */
    int[] roadWidths;
    static int keyUpCode;
    static int keyDownCode;
    static int keyLeftCode;
    static int keyRightCode;
    int roadLeft;
    int roadRight;
    static RaceCanvas instance;
    static boolean ERROR = false;
    /**
     * Screen x of the left and right road edges for each row, with row 0 nearest the viewer.
     * computeRoad fills them every frame.
     */
    int[] Left;
    int[] Right;
    /**
     * Per-row curve offsets in 1/128-pixel units. computeRoad shifts them right by 7 before adding
     * them to the road edge.
     */
    int[] LeftOfs;
    int[] RightOfs;
    /**
     * Edges of the rows drawn below roadBaseY. Indices 0 to 10 are used, each mirrored from row
     * index + 2.
     */
    int[] Left_Add;
    int[] Right_Add;
    int spriteCount;
    /**
     * Head of a list linked through Element.parent, holding spriteCount entries. insertSprite
     * keeps it ordered from the largest width at the head down to the smallest.
     */
    Element spriteHead;
    /**
     * An offscreen strip as wide as the screen and 12 pixels high. drawBackground draws into it
     * once after each startRace.
     */
    static Image bufferImage;
    static Graphics bufferGraphics;
    boolean bufferDrawn;
    /**
     * Kerb width in pixels for each road row, narrowing from 6 at the nearest row to 2 at the
     * farthest.
     */
    int[] add_w = {
        6, 6, 6, 6, 6, 6, 6, 5, 5, 5,
        5, 5, 5, 4, 4, 4, 4, 4, 4, 4,
        4, 4, 3, 3, 3, 3, 3, 3, 3, 3,
        2, 2, 2, 2, 2, 2
    };
    /**
     * Stripe phase per row, indexed by row + 10 so that rows -10 to 35 fit. drawStripes writes it
     * and drawRoad reads it to pick red or white kerbs.
     */
    int[] Lines;

    public RaceCanvas(RacingMidlet midlet) {
        this.OppMoto = new Racer[4];
        
        this.signCount = 2;
        this.signs = new TrackObject[signCount];
        this.opponentCount = 4;
        this.raceFinished = false;
        // Every per-row array has 36 entries, one per road row. Lines has 48, enough for the 10
        // extra rows below.
        this.roadWidths = new int[36];
        this.Left = new int[36];
        this.Right = new int[36];
        this.LeftOfs = new int[36];
        this.RightOfs = new int[36];
        this.Left_Add = new int[12];
        this.Right_Add = new int[12];
        this.bufferDrawn = false;
        this.Lines = new int[48];
        loadBackground(false);
        // The explicit gc calls between the large allocations free memory before the next image or
        // table is created. pulseProgress reports progress at three points and passes the ERROR
        // flag each time.
        Runtime.getRuntime().gc();
        this.midlet = midlet;
        screenWidth = getWidth();
        centerX = screenWidth >> 1;
        instance = this;
        bikeRenderer = new BikeRenderer(midlet);
        Runtime.getRuntime().gc();
        // Only 12 pixels high, matching the top strip that paint leaves to this buffer.
        bufferImage = Image.createImage(getWidth(), 12);
        bufferGraphics = bufferImage.getGraphics();
        Runtime.getRuntime().gc();
        hud = new Hud();
        Runtime.getRuntime().gc();
        spriteSheet = loadImage("/s_all.png");
        midlet.pulseProgress(ERROR);
        // These cache the key codes for the game actions once. The key handlers below look the
        // codes up again with getKeyCode on each event.
        keyUpCode = getKeyCode(UP);
        keyDownCode = getKeyCode(DOWN);
        keyLeftCode = getKeyCode(LEFT);
        keyRightCode = getKeyCode(RIGHT);
        Runtime.getRuntime().gc();
        tables = new MathUtil();
        for (int i = 0; i < 36; i++) {
            // Widths fall linearly with distance. Row 0 gets 10560 >> 6 = 165 pixels, which equals
            // roadRight - roadLeft, and row 35 gets (10560 - 9555) >> 6 = 15 pixels.
            this.roadWidths[i] = 10560 - 273 * i;
        }
        Runtime.getRuntime().gc();
        raceState = new CarPhysics();
        for (int i = 0; i < this.opponentCount; i++) {
            // Opponent indices start at 1, because index 0 stands for the player in the ranking
            // arrays.
            this.OppMoto[i] = new Racer(i + 1);
        }
        midlet.pulseProgress(ERROR);
        int[] frameWidths = {26, 15, 10, 5};
        int[] frameHeights = {26, 15, 10, 5};
        // The frame sizes shrink in four steps, and the sign frames below shrink the same way.
        this.banner = new AnimatedSprite("/baner.png", frameWidths, frameHeights);
        int[] widths = {12, 8, 6, 4};
        int[] heights = {33, 23, 18, 13};
        this.signs[0] = new TrackObject("m", widths, heights);
        int[] widths2 = {15, 10, 7, 6};
        int[] heights2 = {38, 23, 18, 13};
        this.signs[1] = new TrackObject("mm", widths2, heights2);
        midlet.pulseProgress(ERROR);
        Runtime.getRuntime().gc();
    }

    void loadBackground(boolean useFallback) {
        // loadImage already retries and falls back to a 1×1 image, so the flag only selects what
        // happens if background is still null afterwards.
        this.background = loadImage("/bkg.png");
        if (this.background == null) {
            if (useFallback) {
                this.background = Image.createImage(1, 1);
            } else {
                ERROR = false;
            }
        }
    }

    public void setupRace() {
        if (this.background == null) {
            loadBackground(true);
        }
        skyColor = 5611434;
        roadColorA = 3336754;
        roadColorB = 1351700;
        boolean timeTrial = true;
        // Rebuilds the lookup tables before any physics or drawing for the new race.
        tables.buildTables();
        // Stored best times are ten times larger than bestTime, and checkFinish multiplies by 10
        // again when it saves a new record.
        this.bestTime = GameOptions.getInstance().trackBestTime[GameOptions.getInstance().selectedCup] / 10L;
        switch (GameOptions.getInstance().gameMode) {
            // Modes 0 and 2 race against four opponents over the cup's lap count, and only mode 2
            // scores cup points in awardPoints.
            case 0:
            case 2:
                this.opponentCount = 4;
                timeTrial = false;
                this.raceLength = GameOptions.CUP_LAPS[GameOptions.getInstance().selectedCup];
                for (int i = 0; i < this.opponentCount + 1; i++) {
                    // The slots are filled with 4, 3, 2, 1, 0, so the player, who has index 0,
                    // starts in the last slot.
                    GameOptions.RaceRunking[i] = this.opponentCount - i;
                }
                for (int i = 0; i < this.opponentCount; i++) {
                    this.OppMoto[i].reset();
                }
                break;
            // Mode 1 is a solo time trial of nine laps with no opponents.
            case 1:
                this.opponentCount = 0;
                timeTrial = true;
                this.raceLength = 9;
                break;
            default:
                break;
        }
        this.hud.timeTrial = timeTrial;
        this.raceFinished = false;
        raceState.reset(timeTrial);
        // Starts the clock for the countdown, which tick lowers once more than 1000 ms have passed
        // since lastTick.
        raceState.lastTick = System.currentTimeMillis();
        // The banner is placed 250 track units ahead of the player's starting position.
        this.banner.setMotion(raceState.trackPos + 250, 92);
        for (int i = 0; i < this.signCount; i++) {
            this.signs[i].reset();
        }
        // paint passes 4 - countdown to the HUD, so as countdown falls from 8 the argument rises
        // from -4 to 3.
        this.countdown = 8;
        this.bikeRenderer.animPhase = 6;
    }

    public void tick() {
        // During the countdown nothing moves. After it, each frame advances the timer, every
        // opponent, the banner and the signs, and then rebuilds the draw order from their new
        // widths.
        if (this.countdown == 0) {
            raceState.updateTimer();
            for (int i = 0; i < this.opponentCount; i++) {
                this.OppMoto[i].update();
            }
            this.banner.update();
            for (int i = 0; i < this.signCount; i++) {
                this.signs[i].update();
            }
            buildSpriteList();
            return;
        }
        // The comparison is strictly greater than 1000 ms, and lastTick is reset each time, so
        // each step takes at least one second.
        if (System.currentTimeMillis() - raceState.lastTick > 1000L) {
            this.countdown--;
            raceState.lastTick = System.currentTimeMillis();
        }
    }

    public void startRace() {
        // Drops any steering held from before, then waits in reset before the loop starts.
        raceState.clearSteering();
        reset();
        Thread thread = new Thread(this);
        // One physics step and one update of every element run before the thread starts, so the
        // first paint already has road data and a sprite list.
        raceState.lastTick = System.currentTimeMillis();
        raceState.updatePhysics();
        for (int i = 0; i < this.opponentCount; i++) {
            this.OppMoto[i].update();
        }
        this.banner.update();
        for (int i = 0; i < this.signCount; i++) {
            this.signs[i].update();
        }
        buildSpriteList();
        // Makes the next paint redraw the HUD strip into bufferImage.
        this.bufferDrawn = false;
        paused = false;
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void suspend() {
        // Records when the pause began so that resume can push lastTick forward by the paused
        // span.
        this.pauseTime = System.currentTimeMillis();
        pause();
    }

    public void resume() {
        raceState.clearSteering();
        reset();
        Thread thread = new Thread(this);
        // Shifting lastTick by the time spent paused keeps that time out of the timers that
        // measure from lastTick.
        raceState.lastTick += System.currentTimeMillis() - this.pauseTime;
        paused = false;
        thread.start();
    }

    public void reset() {
        Runtime.getRuntime().gc();
        // Sleeps 300 ms unless the last suspend was less than 500 ms ago. A zero or negative gap
        // also sleeps, as happens when pauseTime was never set or the clock went backwards.
        if (System.currentTimeMillis() - this.pauseTime >= 500L || System.currentTimeMillis() - this.pauseTime <= 0L) {
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
        }
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public void run() {
        // Runs once per frame. callSerially queues this same Runnable again after the repaint has
        // been served, so the loop keeps going until paused is set.
        if (!paused) {
            tick();
            repaint();
            serviceRepaints();
            // A frame lasts at least 40 ms, as on the phones the game is made for: the riders
            // move by whole eighths a frame, which a faster loop cuts down to nothing.
            try {
                Thread.sleep(40L);
            } catch (Exception e) {
            }
            RacingMidlet.display.callSerially(this);
        } else if (this.raceFinished) {
            awardPoints();
            RacingMidlet.showNextScreen(raceState.timedOut);
        }
    }

    void drawBackground(Graphics graphics) {
        // The row where the background picture starts, worked out from roadBaseY. With roadBaseY
        // at its starting value of 96, it comes to 0.
        int i = (roadBaseY - 72) + 36 - 60;
        graphics.setColor(skyColor);
        graphics.fillRect(0, 0, screenWidth, i);
        this.hud.render(graphics);
        this.hud.showBestTime(this.bestTime);
    }

    public void paint(Graphics graphics) {
        // The buffered HUD strip is drawn only on the first paint after startRace, and bufferDrawn
        // stays set until startRace clears it.
        if (!this.bufferDrawn) {
            this.bufferDrawn = true;
            drawBackground(bufferGraphics);
        }
        int i = (roadBaseY - 72) + 36 - 60;
        graphics.setColor(skyColor);
        graphics.fillRect(0, 12, screenWidth, i - 12);
        graphics.fillRect(0, 0, screenWidth, 6);
        // The background scrolls with the heading at 1/64 of a pixel per unit, wrapping every 360
        // pixels. For example, heading -3840 gives -(-60) - 20 = 40, and because that is positive
        // a second copy is drawn at 40 - 360 = -320 to fill the left edge.
        int i1 = -(raceState.heading >> 6) - 20;
        if (i1 < -360) {
            i1 += 360;
        }
        if (i1 > 360) {
            i1 -= 360;
        }
        graphics.drawImage(this.background, i1, i, Graphics.LEFT | Graphics.TOP);
        if (i1 > 0) {
            graphics.drawImage(this.background, i1 - 360, i, Graphics.LEFT | Graphics.TOP);
        } else if (i1 < -250) {
            graphics.drawImage(this.background, i1 + 360, i, Graphics.LEFT | Graphics.TOP);
        }
        // computeRoad must run before drawRoad, and drawStripes must run before drawRoad because
        // it fills Lines, which chooses the kerb colours.
        computeRoad();
        drawStripes(graphics);
        drawRoad(graphics);
        Element element = this.spriteHead;
        // Sprites are drawn in list order, starting at the largest width. The clip is reset after
        // each one so that a clip set by one render does not cut into the next.
        for (int i2 = 0; i2 < this.spriteCount; i2++) {
            element.render(graphics);
            element = element.parent;
            graphics.setClip(0, 0, screenWidth, getHeight());
        }
        if (!this.raceFinished) {
            this.bikeRenderer.drawBike(graphics, raceState.turnLevel);
        } else {
            this.bikeRenderer.drawLean(graphics);
        }
        graphics.setClip(0, 0, screenWidth, getHeight());
        this.hud.drawHud(graphics);
        // Shows the next segment's icon from the sprite sheet when it is visible and less than 250
        // units away. The 20×20 clip picks frame n by moving the sheet left by 20n; for example,
        // frame 2 draws the sheet at centerX - 50, so its columns 40 to 59 show.
        if (raceState.nextSegment.visible != 0 && raceState.distToNext < 250) {
            graphics.setClip(centerX - 10, 40, 20, 20);
            graphics.drawImage(this.spriteSheet, (centerX - 10) - 20 * raceState.nextSegment.frame, 40, Graphics.LEFT | Graphics.TOP);
            graphics.setClip(0, 0, screenWidth, getHeight());
        }
        if (this.countdown != 0) {
            this.hud.drawCountdown(graphics, 4 - this.countdown);
        }
    }

    protected void keyPressed(int i) {
        // Each direction accepts either a numeric key or the game-action key, and it stays set
        // until keyReleased clears the same flag.
        if (i == KEY_NUM4 || i == getKeyCode(LEFT)) {
            raceState.steerLeft = true;
        }
        if (i == KEY_NUM6 || i == getKeyCode(RIGHT)) {
            raceState.steerRight = true;
        }
        if (i == KEY_NUM2 || i == getKeyCode(UP)) {
            raceState.accelerating = true;
        }
        if (i == KEY_NUM8 || i == getKeyCode(DOWN)) {
            raceState.braking = true;
        }
    }

    protected void keyReleased(int i) {
        if (i == KEY_NUM4 || i == getKeyCode(LEFT)) {
            raceState.steerLeft = false;
        }
        if (i == KEY_NUM6 || i == getKeyCode(RIGHT)) {
            raceState.steerRight = false;
        }
        if (i == KEY_NUM2 || i == getKeyCode(UP)) {
            raceState.accelerating = false;
        }
        if (i == KEY_NUM8 || i == getKeyCode(DOWN)) {
            raceState.braking = false;
        }
    }

    /**
     * Slot 0 of RaceRunking is first place, because awardPoints gives points[0] to it. The player
     * goes to slot ridersAhead. Opponents with positive width fill the slots in front of the
     * player, counting down from ridersAhead - 1. The others fill the slots from opponentCount
     * downward. Ties keep OppMoto order.
     */
    void updateRanking() {
        // The ridersAhead value that buildSpriteList last recorded sets the player's place. With
        // ridersAhead = 2, for example, the player takes slot 2, the first opponent with positive
        // width takes slot 1 and the next takes slot 0.
        GameOptions.RaceRunking[raceState.ridersAhead] = 0;
        int frontSlot = raceState.ridersAhead - 1;
        int backSlot = this.opponentCount;
        for (int k = 0; k < this.opponentCount; k++) {
            if (this.OppMoto[k].width > 0) {
                GameOptions.RaceRunking[frontSlot] = this.OppMoto[k].index;
                frontSlot--;
            } else {
                GameOptions.RaceRunking[backSlot] = this.OppMoto[k].index;
                backSlot--;
            }
        }
    }

    void awardPoints() {
        GameOptions options = GameOptions.getInstance();
        // Only mode 2 keeps cup standings. Other modes leave GPRunking and the times untouched.
        if (options.gameMode != 2) {
            return;
        }
        int[] points = {10, 7, 5, 2, 0};
        // The first cup race sets the standings from this race alone, in finishing order with 10,
        // 7, 5, 2 and 0 points, and starts the cumulative time.
        if (options.selectedCup == 0) {
            for (int k = 0; k < 5; k++) {
                GameOptions.GPRunking[k][0] = GameOptions.RaceRunking[k];
                GameOptions.GPRunking[k][1] = points[k];
            }
            options.gpTime = (int) raceState.totalTime;
            return;
        } else {
            for (int k = 0; k < 5; k++) {
                int driver = GameOptions.GPRunking[k][0];
                int place;
                // Finds the driver's place in this race by linear search, so a driver who finished
                // 2nd gets points[1] = 7 added to their total.
                for (place = 0; place < 5 && GameOptions.RaceRunking[place] != driver; place++) {
                }
                GameOptions.GPRunking[k][1] += points[place];
            }
            int k = 0;
            int last = 4;
            // Sorts all five entries in place by points from high to low, with ties going to the
            // lower driver id. Points and driver id are swapped together so each row stays
            // matched.
            for (int a = 0; a < 5; a++) {
                for (int b = a; b < 5; b++) {
                    if (GameOptions.GPRunking[b][1] > GameOptions.GPRunking[a][1] || GameOptions.GPRunking[b][1] == GameOptions.GPRunking[a][1] && GameOptions.GPRunking[b][0] < GameOptions.GPRunking[a][0]) {
                        int swapPts = GameOptions.GPRunking[b][1];
                        GameOptions.GPRunking[b][1] = GameOptions.GPRunking[a][1];
                        GameOptions.GPRunking[a][1] = swapPts;
                        int swapId = GameOptions.GPRunking[b][0];
                        GameOptions.GPRunking[b][0] = GameOptions.GPRunking[a][0];
                        GameOptions.GPRunking[a][0] = swapId;
                    }
                }
            }
            options.gpTime += (int) raceState.totalTime;
            // After cup 2, the total is stored scaled by 10.
            if (options.selectedCup == 2) {
                options.gpTotalTime = options.gpTime * 10;
                return;
            }
            return;
        }
    }

    public void checkFinish() {
        // lapCounted above 0 means at least one lap is done. The segment time is divided by 100
        // before it is compared; for example, 523456 becomes 5234, which is saved as 52340 if it
        // is a new best.
        if (raceState.lapCounted > 0) {
            if (raceState.elapsedSegTime / 100L < this.bestTime) {
                this.bestTime = raceState.elapsedSegTime / 100L;
                this.hud.showBestTime(this.bestTime);
                GameOptions.getInstance().trackBestTime[GameOptions.getInstance().selectedCup] = this.bestTime * 10L;
            }
            // The race ends when the laps done reach raceLength, and the ranking is fixed at that
            // point. Otherwise the HUD shows the lap now being ridden.
            if (raceState.lapCounted >= this.raceLength) {
                this.raceFinished = true;
                updateRanking();
            } else {
                this.hud.showLap(raceState.lapCounted + 1);
            }
        } else {
            this.hud.showLap(raceState.lapCounted + 1);
        }
    }

    void buildSpriteList() {
        this.spriteCount = 0;
        int count = 0;
        // Counts the opponents that have positive width. That count becomes ridersAhead and the
        // place shown on the HUD.
        for (int j = 0; j < this.opponentCount; j++) {
            if (this.OppMoto[j].width > 0) {
                count++;
                insertSprite(this.OppMoto[j]);
            }
        }
        // ridersAhead is frozen once the race is finished, so updateRanking and the HUD place
        // keep the finishing order. The HUD shows place count + 1.
        if (raceState.ridersAhead != count && !this.raceFinished) {
            raceState.ridersAhead = count;
            this.hud.showPlace(count + 1);
        }
        // The banner and the signs always take part, but insertSprite skips any whose width falls
        // outside 0 to 200.
        insertSprite(this.banner);
        for (int j = 0; j < this.signCount; j++) {
            insertSprite(this.signs[j]);
        }
    }

    void insertSprite(Element element) {
        int w = element.width;
        // Elements with width below 0 or above 200 are left out of this frame's list.
        if (w >= 0 && w <= 200) {
            if (this.spriteCount != 0) {
                Element current = this.spriteHead;
                Element prev = this.spriteHead;
                for (int j = 0; j < this.spriteCount; j++) {
                    // The element goes in before the first entry it is wider than. Equal widths go
                    // after the entries already there, so inserting width 30 into 50→20 gives
                    // 50→30→20.
                    if (w > current.width) {
                        if (j == 0) {
                            this.spriteHead = element;
                            this.spriteHead.parent = current;
                            this.spriteCount++;
                            return;
                        } else {
                            prev.parent = element;
                            element.parent = current;
                            this.spriteCount++;
                            return;
                        }
                    }
                    prev = current;
                    current = prev.parent;
                }
                // The element is narrower than or equal to every entry, so it goes at the tail,
                // and its parent is set to null to end the list.
                prev.parent = element;
                this.spriteCount++;
                element.parent = null;
                return;
            } else {
                // The first element starts a new list. Links left over from the last frame are
                // overwritten as elements are inserted again.
                this.spriteHead = element;
                this.spriteCount = 1;
                this.spriteHead.parent = null;
                return;
            }
        }
    }

    protected void computeRoad() {
        // The road's base edges move against the rider's lateral position. On a 176-pixel screen,
        // centerX is 88, so roadLeft = 6 - lateralPos and roadRight is 165 pixels to its right.
        this.roadLeft = (centerX - 82) - raceState.lateralPos;
        this.roadRight = this.roadLeft + 165;
        // On a left turn the left edge follows the curve and the right edge is the left plus the
        // row width. Otherwise the right edge follows the curve and the left is derived from it.
        if (raceState.currentSegment.isLeftTurn()) {
            for (int i = 0; i < 36; i++) {
                this.Left[i] = this.roadLeft + (this.LeftOfs[i] >> 7);
                this.Right[i] = this.Left[i] + (this.roadWidths[i] >> 6);
            }
            for (int i = 0; i <= 10; i++) {
                // The rows below the baseline mirror rows i + 2 about the base edges. For example,
                // Right_Add = 2 * roadRight - Right[i + 2] reflects Right[i + 2] across roadRight.
                this.Left_Add[i] = this.roadLeft - (this.LeftOfs[i + 2] >> 7);
                this.Right_Add[i] = 2 * this.roadRight - this.Right[i + 2];
            }
            return;
        }
        for (int i = 0; i < 36; i++) {
            this.Right[i] = this.roadRight + (this.RightOfs[i] >> 7);
            this.Left[i] = this.Right[i] - (this.roadWidths[i] >> 6);
        }
        for (int i = 0; i <= 10; i++) {
            this.Right_Add[i] = this.roadRight - (this.RightOfs[i + 2] >> 7);
            this.Left_Add[i] = 2 * this.roadLeft - this.Left[i + 2];
        }
    }

    public void drawRoad(Graphics graphics) {
        // Far rows 14 to 35 get 1-pixel kerbs. Rows 0 to 14 in steps of 2 and rows 0 to 10 in
        // steps of 3 then draw thicker bands over the near rows, so kerbs grow toward the viewer.
        for (int i = 14; i < 36; i++) {
            if (this.Lines[i + 10] == 0) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            graphics.fillRect(this.Left[i] - this.add_w[i], roadBaseY - i - 1, this.add_w[i], 1);
            graphics.fillRect(this.Right[i], roadBaseY - i - 1, this.add_w[i], 1);
        }
        for (int i = 0; i < 15; i += 2) {
            if (this.Lines[i + 10] == 0) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            graphics.fillRect(this.Left[i] - this.add_w[i], roadBaseY - i - 1, this.add_w[i], 2);
            graphics.fillRect(this.Right[i], roadBaseY - i - 1, this.add_w[i], 2);
        }
        for (int i = 0; i <= 10; i += 3) {
            if (this.Lines[i + 10] == 0) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            graphics.fillRect(this.Left[i] - this.add_w[i], roadBaseY - i - 1, this.add_w[i], 3);
            graphics.fillRect(this.Right[i], roadBaseY - i - 1, this.add_w[i], 3);
        }
        // The rows below the baseline use 6-pixel kerbs and read Lines in reverse order, from
        // index 10 down to 0.
        for (int i = 0; i <= 10; i += 3) {
            if (this.Lines[10 - i] == 0) {
                graphics.setColor(255, 0, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            graphics.fillRect(this.Left_Add[i] - 6, roadBaseY + i, 6, 3);
            graphics.fillRect(this.Right_Add[i], roadBaseY + i, 6, 3);
        }
        // The grey surface is drawn over the same row pattern between the kerbs, after all of
        // them.
        graphics.setColor(128, 128, 128);
        for (int i = 14; i < 36; i++) {
            graphics.fillRect(this.Left[i], roadBaseY - i - 1, this.Right[i] - this.Left[i], 1);
        }
        for (int i = 0; i < 15; i += 2) {
            graphics.fillRect(this.Left[i], roadBaseY - i - 1, this.Right[i] - this.Left[i], 2);
        }
        for (int i = 0; i <= 10; i += 3) {
            graphics.fillRect(this.Left_Add[i], roadBaseY + i, this.Right_Add[i] - this.Left_Add[i], 3);
        }
        // The start-line markers appear only in segment 0, when the line, at track position 310,
        // is between 20 units behind the rider and 399 units ahead. The distance is turned into a
        // road row, negative for rows below the baseline.
        if (raceState.segmentCounter == 0) {
            int dist = 310 - raceState.trackPos;
            if (dist >= -20 && dist < 400) {
                int index;
                if (dist >= 0) {
                    index = MathUtil.distanceToRow(dist);
                } else {
                    index = -MathUtil.distanceToRow(-dist);
                }
                if (index > -10 && index < 36) {
                    drawMarkers(index, graphics);
                }
            }
        }
    }

    protected void drawMarkers(int pos, Graphics graphics) {
        graphics.setColor(255, 255, 255);
        int left;
        int right;
        if (pos >= 0) {
            left = this.Left[pos];
            right = this.Right[pos];
        } else {
            left = this.Left_Add[-pos];
            right = this.Right_Add[-pos];
        }
        // For a 165-pixel row, span is (163 / 4) / 3 = 13 by integer division, so steps 0, 2, ...,
        // 12 draw seven pairs of lines. Each pair fills quarters 0 and 2 on one row and quarters 1
        // and 3 on a row span further, which makes a checker.
        int span = (right - left - 2) / 4 / 3;
        for (int step = 0; step < span; step += 2) {
            int row = pos - step;
            // The loop stops at the first row below 0.
            if (row < 0) {
                break;
            }
            int rowLeft = this.Left[row];
            int rowWidth = ((this.Right[row] - rowLeft) - 2) / 4;
            int drawW = rowWidth;
            int drawX = rowLeft + 1;
            // A block that starts left of the screen is clipped to x = 0 and its width is cut by
            // the same amount, never going below 0.
            if (drawX < 0) {
                drawW += rowLeft + 1;
                drawX = 0;
                if (drawW < 0) {
                    drawW = 0;
                }
            }
            graphics.fillRect(drawX, (roadBaseY + 6) - pos + step, drawW, 2);
            graphics.fillRect(rowLeft + rowWidth * 2 + 1, (roadBaseY + 6) - pos + step, rowWidth, 2);
            int otherRow = row - span;
            if (otherRow >= 0) {
                int oLeft = this.Left[otherRow];
                int oWidth = ((this.Right[otherRow] - oLeft) - 2) / 4;
                int oX = oLeft + oWidth + 1;
                int oDrawW = oWidth;
                if (oX < 0) {
                    oDrawW += oX;
                    if (oDrawW < 0) {
                        oDrawW = 0;
                    }
                    oX = 0;
                }
                graphics.fillRect(oX, ((roadBaseY + 6) - pos) + span + step, oDrawW, 2);
                graphics.fillRect(oLeft + oWidth * 3 + 1, ((roadBaseY + 6) - pos) + span + step, oWidth, 2);
            }
        }
    }

    public void drawStripes(Graphics graphics) {
        int lastEdge = -13;
        int pos = raceState.trackPos;
        // Bands are 30 track units long. For example, pos = 45 gives offset 30 - 15 - 6 = 9 and a
        // starting phase of (45 / 30) % 2 = 1.
        int offset = 30 - (pos % 30) - 6;
        int phase = (pos / 30) % 2;
        int startEdge = offset;
        int edge = offset;
        for (int row = -10; row < 36; row++) {
            int edgeY;
            if (row > 0) {
                // Rows at 0 or below take the negative of the distance of the mirrored row.
                edgeY = MathUtil.rowDistance[row];
            } else {
                edgeY = -MathUtil.rowDistance[-row];
            }
            // When a row's distance passes the next band edge, the phase flips and the rows
            // between the previous edge and this one are filled in the colour of the new phase.
            if (edgeY > edge) {
                edge += 30;
                if (phase == 0) {
                    phase = 1;
                    graphics.setColor(roadColorA);
                    if (row > lastEdge) {
                        graphics.fillRect(0, (roadBaseY - row) - 1, screenWidth, row - lastEdge);
                    } else {
                        graphics.fillRect(0, (roadBaseY - row) - 1, screenWidth, lastEdge - row);
                    }
                    lastEdge = row;
                } else {
                    graphics.setColor(roadColorB);
                    phase = 0;
                    if (row > lastEdge) {
                        graphics.fillRect(0, (roadBaseY - row) - 1, screenWidth, row - lastEdge);
                    } else {
                        graphics.fillRect(0, (roadBaseY - row) - 1, screenWidth, lastEdge - row);
                    }
                    lastEdge = row;
                }
            }
            // Records the phase for every row, whether or not an edge was crossed, so that
            // drawRoad can colour the kerbs row by row.
            this.Lines[row + 10] = phase;
        }
    }

    static Image loadImage(String s) {
        Image image = null;
        // Tries up to five times and stops at the first success.
        for (int attempt = 0; attempt < 5; attempt++) {
            try {
                image = Image.createImage(s);
                break;
            } catch (Exception e) {
            }
        }
        // If every attempt fails, ERROR is raised and a 1×1 blank image is returned instead of
        // null.
        if (image == null) {
            ERROR = true;
            image = Image.createImage(1, 1);
        }
        return image;
    }
}
