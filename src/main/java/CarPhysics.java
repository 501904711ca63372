/**
 * Simulates one rider's motion along a segmented track: fixed-point speed, gear choice, a lean
 * level that turns the heading, slowdowns at the track edge and near sprites, segment and lap
 * advance, and lap timing. reset places the car on the start grid and must run before the first
 * frame, since it sets the current and next segment. Each frame updateTimer derives the clock
 * values shared through the static nowMillis and frameDelta, then calls updatePhysics.
 * updatePhysics applies input to speed, calls the steering handlers to move turnLevel, shifts
 * gear, turns the heading and advances segments. Speed is stored times 16, so speed >> 4 is what
 * gets compared with segment limits and gear bounds.
 */
final class CarPhysics {

    int trackPos;           // Position along track (int portion)
    int trackPosFixed;      // Track position with fine detail
    int lateralPos;         // Side-to-side offset from centerline
    int lateralPosFixed;    // Lateral position precise value
    int heading;            // Direction the car is heading (scaled)
    int headingOffset;      // Steering offset from segment heading
    int ridersAhead;
    MathUtil.TrackSegment currentSegment;  // Current track segment being traversed
    MathUtil.TrackSegment nextSegment;     // Next track segment in sequence
    int segmentCounter;     // Counts segments traversed (resets at lap boundary)
    int speed;              // Current speed (fixed-point: actual = speed >> 4)
    int gearIndex;          // Current gear index
    // Gear speed thresholds: gear_info[g] is the lower and gear_info[g + 1] the upper bound of gear g
    final int[] gear_info = {-1, 1, 93, 114, 134, 155, 177, 500, 500};
    boolean gearChanged;    // Flag set when gear shift occurs this frame
    int distToNext;         // Distance to next segment boundary
    int segmentHeading;     // Heading of current segment (scaled)
    int maxSpeed;           // Maximum allowed speed (3360 = normal limit)
    int lapCount;           // Number of completed laps
    int lapCounted;         // Last lap number for which timing was captured
    int penaltyTimer;       // Frames remaining in collision deceleration
    long lastTick;          // System tick at lap start
    long elapsedSegTime;    // Time elapsed in current lap segment
    long totalTime;         // Accumulated completed lap times
    long lastLapTime;       // Duration of most recent lap segment
    static long nowMillis;     // Current frame timestamp
    boolean timedOut;       // True when lap time exceeds 540 seconds
    static int frameDelta;     // Milliseconds since last frame
    int elapsedTime;        // Total elapsed time in 100ms units (display)
    // Input state flags
    boolean accelerating;   // Gas pedal / accelerate input active
    boolean braking;        // Brake input active
    boolean steerLeft;      // Steering left input active
    boolean steerRight;     // Steering right input active
    boolean autoAccel;      // Auto-accelerate when not braking
    boolean autoBrake;      // Automatically slow down to the segment speed limit
    // Steering state
    int turnLevel;          // Current turn level (-7..+7, 0 = straight)
    /**
     * Indexed by turnLevel + 7. Only the centre entry is 0, so the turning math divides by it only
     * when turnLevel is nonzero, and its sign follows the lean direction.
     */
    final int[] moto_angle_tan = {-4, -3, -2, -2, -1, -1, -1, 0, 1, 1, 1, 2, 2, 3, 4};
    long lastTurnTime;      // Timestamp of last turn level change
    /**
     * Milliseconds that must pass at the current level before leaning one level further: 0 when
     * leaving straight, 10 at ±1, rising to 300 at ±6.
     */
    final int[] TIME_TURN = {400, 300, 200, 200, 100, 100, 10, 0, 10, 100, 100, 200, 200, 300, 400};
    /**
     * Milliseconds before straightening one level: 300 at ±1, falling to 10 at ±5 and ±6, so deep
     * leans unwind fast and the last steps unwind slowly.
     */
    final int[] TIME_UNTURN = {10, 10, 10, 100, 100, 200, 300, 0, 300, 200, 100, 100, 10, 10, 10};
    /**
     * Minimum fixed-point speed needed to hold each lean level, filled in by the constructor.
     */
    int[] V_MAX_TURN = new int[15];
    boolean speedCapped;    // True when speed was reduced this frame
    boolean soundEnabled = false;
    long lastFrameTime;     // Previous frame timestamp

    CarPhysics() {
        for (int idx = 0; idx < 8; idx++) {
            // Level ±k needs gear speed k*20, which is k*320 in fixed point: ±3 needs 960, ±7
            // needs 2240, and level 0 needs 0.
            V_MAX_TURN[7 + idx] = (idx * 20) << 4;
            V_MAX_TURN[7 - idx] = (idx * 20) << 4;
        }
    }

    public void reset(boolean isSingleRace) {
        if (isSingleRace) {
            trackPos = 285;
            lateralPos = 0;
        } else {
            // Each grid place starts 55 units further back and the side alternates: place 2 gives
            // trackPos 170 at lateral -50, and place 3 gives 115 at +50.
            trackPos = 280 - GameOptions.RaceRunking[0] * 55;
            if (GameOptions.RaceRunking[0] % 2 == 0) {
                lateralPos = -50;
            } else {
                lateralPos = 50;
            }
        }
        // The fine values are kept at 8x and 256x scale, and they must be resynced whenever the
        // coarse position is set directly.
        trackPosFixed = trackPos << 3;
        penaltyTimer = 0;
        maxSpeed = 3360;
        lapCount = 0;
        lapCounted = -1;
        lateralPosFixed = lateralPos << 8;
        heading = 0;
        headingOffset = 0;
        segmentHeading = 0;
        autoAccel = GameOptions.getInstance().autoAccel;
        gearIndex = 0;
        speed = 0;
        gearChanged = false;
        clearSteering();
        currentSegment = RaceCanvas.tables.segments[0];
        nextSegment = RaceCanvas.tables.segments[1];
        // Set here because autoBrake reads distToNext during the first frame, before updatePhysics
        // recomputes it.
        distToNext = currentSegment.endPosition - trackPos;
        segmentCounter = 0;
        autoBrake = GameOptions.getInstance().autoBrake;
        totalTime = 0L;
        elapsedSegTime = 0L;
        elapsedTime = 0;
        timedOut = false;
        soundEnabled = GameOptions.soundEnabled;
    }

    void clearSteering() {
        accelerating = false;
        braking = false;
        steerLeft = false;
        steerRight = false;
    }

    public void resetForSegment() {
        speed = 0;
        if (currentSegment.curve == 0) {
            // Heading uses units where 360 << 6 is a full turn, so the segment heading is shifted
            // by 6 to match.
            heading = currentSegment.heading << 6;
        } else {
            heading = segmentHeading;
        }
        headingOffset = 0;
        lateralPos = 0;
        lateralPosFixed = 0;
    }

    // Reads frame timing and input state, then runs the physics step
    public void updateTimer() {
        // With autoAccel on, accelerating is recomputed every frame as the opposite of braking,
        // overriding the pedal input.
        if (autoAccel) {
            if (!braking) {
                accelerating = true;
            } else {
                accelerating = false;
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        frameDelta = (int) (currentTimeMillis - lastFrameTime);
        // A gap over 2.5 s or a clock running backwards counts as zero. The first frame also
        // counts as zero, because lastFrameTime starts at 0 and the gap is huge, so nothing jumps.
        if (frameDelta > 2500 || frameDelta < 0) {
            frameDelta = 0;
        }
        lastFrameTime = currentTimeMillis;
        nowMillis = currentTimeMillis;
        elapsedSegTime = nowMillis - lastTick;
        // Tenths of a second: totalTime already holds tenths, and the current segment's
        // milliseconds are divided by 100. For example, totalTime 1234 with 5678 ms elapsed gives
        // 1290.
        elapsedTime = (int) (totalTime + elapsedSegTime / 100L);
        updatePhysics();
    }

    // Per-frame speed, steering, collision and lap progress update
    protected void updatePhysics() {
        // 540000 ms is the 540-second limit.
        if (elapsedSegTime > 540000L) {
            RaceCanvas.instance.raceFinished = true;
            totalTime = 100000L;
            RaceCanvas.instance.updateRanking();
            timedOut = true;
        }
        speedCapped = false;
        if (lateralPos > 0) {
            // Past 82 off centre, a speed above 1760 (110 after >> 4) drops by 48 per frame. The
            // position is clamped to ±95 and the fine value is resynced.
            if (lateralPos > 82) {
                if (speed > 1760) {
                    speed -= 48;
                    speedCapped = true;
                }
                if (lateralPos > 95) {
                    lateralPos = 95;
                    lateralPosFixed = lateralPos << 8;
                }
            }
        } else if (lateralPos < -82) {
            if (speed > 1760) {
                speed -= 48;
                speedCapped = true;
            }
            if (lateralPos < -95) {
                lateralPos = -95;
                lateralPosFixed = lateralPos << 8;
            }
        }
        // headingOffset is limited to ±60, and the heading is pinned to the segment heading ±60 in
        // shifted units (60 << 6 = 3840).
        if (headingOffset < -60) {
            if (currentSegment.curve == 0) {
                heading = (currentSegment.heading - 60) << 6;
            } else {
                heading = segmentHeading - 3840;
            }
            headingOffset = -60;
            if (lateralPos < -95) {
                turnLevel = 0;
            }
        }
        if (headingOffset > 60) {
            if (currentSegment.curve == 0) {
                heading = (currentSegment.heading + 60) << 6;
            } else {
                heading = segmentHeading + 3840;
            }
            headingOffset = 60;
            if (lateralPos > 95) {
                turnLevel = 0;
            }
        }
        Element sprite = RaceCanvas.instance.spriteHead;
        // Walks spriteCount elements through their parent links. sprite.height is compared as a
        // lateral position, so a gap within ±9 counts as an overlap.
        for (int idx = 0; idx < RaceCanvas.instance.spriteCount; idx++) {
            int lateralDiff = lateralPos - sprite.height;
            if (lateralDiff < 10 && lateralDiff > -10) {
                // When the flag is 1 and the width is below 20, speed halves on each overlapping
                // frame. Otherwise, if this frame's distance estimate (shifted right by 3) exceeds
                // the width and no penalty is running, an 18-frame penalty starts; during it,
                // input is ignored and speed drops by 96 per frame.
                if (sprite.visibleFlag == 1) {
                    if (sprite.width < 20) {
                        speed /= 2;
                        RaceCanvas.instance.bikeRenderer.animPhase = 6;
                    }
                } else if ((RaceCanvas.raceState.speed >> 1) * frameDelta / RaceCanvas.horizonY / 10 >> 3 > sprite.width && penaltyTimer == 0) {
                    penaltyTimer = 18;
                }
            }
            sprite = sprite.parent;
        }
        if (!RaceCanvas.instance.raceFinished && penaltyTimer == 0) {
            if (accelerating) {
                // The full +42 applies only when not steering. While steering the gain is +36, and
                // only below the segment limit, which is shifted left by 4 into fixed point. When
                // coasting, speed drops by 3 going straight and stays unchanged while steering.
                if (!steerLeft && !steerRight) {
                    speed += 42;
                } else if (speed < currentSegment.speedLimit << 4) {
                    speed += 36;
                }
                if (speed > maxSpeed) {
                    speed = maxSpeed;
                }
            } else if (braking) {
                speedCapped = true;
                speed -= 80;
            } else if (!steerLeft && !steerRight) {
                speed -= 3;
            }
            if (speed < 0) {
                speed = 0;
            }
            // Each side runs exactly one handler per frame: applying moves the lean, and releasing
            // lets it drift back toward 0.
            if (steerLeft) {
                applyLeftSteer();
            } else {
                releaseLeftSteer();
            }
            if (steerRight) {
                applyRightSteer();
            } else {
                releaseRightSteer();
            }
        } else {
            // Once the race is over or a penalty is active, speed falls by 96 per frame and the
            // lean straightens. After the finish, the game pauses when the segment clock passes 3
            // s.
            speed -= 96;
            turnLevel = 0;
            if (RaceCanvas.instance.raceFinished && elapsedSegTime > 3000L) {
                RaceCanvas.paused = true;
            }
        }
        if (speed < 0) {
            speed = 0;
        }
        int gearSpeed = speed >> 4;
        if (autoBrake) {
            // On a straight, within 100 units of the boundary and over the limit, an accelerating
            // car nets 42 - 62 = -20 per frame. On a curve, speed drops by 40 whenever it is over
            // the limit.
            if (currentSegment.curve == 0) {
                if (distToNext < 100 && gearSpeed > currentSegment.speedLimit) {
                    speedCapped = true;
                    if (accelerating) {
                        speed -= 62;
                    } else {
                        speed -= 60;
                    }
                    gearSpeed = speed >> 4;
                }
            } else {
                if (gearSpeed > currentSegment.speedLimit) {
                    speedCapped = true;
                    speed -= 40;
                }
                gearSpeed = speed >> 4;
            }
        }
        gearChanged = false;
        // One step per frame: in gear 2 (93..114), a gear speed of 120 moves to gear 3.
        if (gearSpeed > gear_info[gearIndex + 1]) {
            gearChanged = true;
            gearIndex++;
        } else if (gearSpeed < gear_info[gearIndex]) {
            gearIndex--;
            gearChanged = true;
        }
        if (turnLevel != 0) {
            // Example: gearSpeed 150 at turnLevel 3 (tan 1) gives divisor 15*15/10/1 = 22, and
            // speed 2400 gives turnDelta 1200*10/22 = 545. The divisor grows with the square of
            // the speed, so faster riding turns less per frame, while a steeper lean shrinks it.
            // Below gear speed 40 the integer divisor is 0, so the fallback formula is used.
            int divisor = (gearSpeed / 10) * (gearSpeed / 10) / 10 / moto_angle_tan[turnLevel + 7];
            long turnDelta;
            if (divisor != 0) {
                turnDelta = (speed >> 1) * 10 / divisor;
            } else {
                turnDelta = (speed >> 1) * 8 * moto_angle_tan[turnLevel + 7];
            }
            // Multiplied by frameDelta so the turn per frame scales with elapsed milliseconds.
            heading = (int) (heading + turnDelta * frameDelta / (15 * RaceCanvas.horizonY));
        }
        if (currentSegment.atEnd()) {
            segmentCounter++;
            // On lap wrap, track position shifts back by trackLength and heading by one full turn
            // (360 << 6 = 23040), which keeps both bounded.
            if (segmentCounter >= RaceCanvas.tables.segmentsPerLap) {
                lapCount++;
                segmentCounter = 0;
                trackPos -= RaceCanvas.tables.trackLength;
                trackPosFixed = trackPos << 3;
                if (heading > 0) {
                    heading -= 360 << 6;
                } else {
                    heading += 360 << 6;
                }
                segmentHeading = 0;
                // On lap wrap, the banner is placed 250 units ahead of the new position and every
                // sign is reset.
                RaceCanvas.instance.banner.setMotion(trackPos + 250, 95);
                for (int signIdx = 0; signIdx < RaceCanvas.instance.signCount; signIdx++) {
                    RaceCanvas.instance.signs[signIdx].reset();
                }
            }
            currentSegment = nextSegment;
            nextSegment = currentSegment.next;
            segmentHeading = currentSegment.heading << 6;
        }
        distToNext = currentSegment.endPosition - trackPos;
        // On the lap's last segment, the next segment's length is added, so the distance spans the
        // boundary and the straight-road autoBrake check fires later.
        if (segmentCounter == RaceCanvas.tables.segmentsPerLap - 1) {
            distToNext += nextSegment.length;
        }
        // lapCounted trails lapCount until trackPos passes 300. Every start position is at most
        // 285, so the first pass (-1 to 0) only calls checkFinish. Later passes record the lap in
        // tenths, add it to totalTime and restart the segment clock.
        if (lapCounted < lapCount && trackPos > 300) {
            lapCounted++;
            RaceCanvas.instance.checkFinish();
            if (lapCounted != 0) {
                RaceCanvas.instance.hud.addLapTime((int) elapsedSegTime / 100);
                lastLapTime = elapsedSegTime;
                totalTime += elapsedSegTime / 100L;
                lastTick = System.currentTimeMillis();
                elapsedSegTime = 0L;
            }
        }
    }

    /**
     * From a right lean, one level is undone at once. From straight or a left lean, if speed
     * cannot hold the current level, the lean straightens until speed meets the threshold, then
     * returns. Speed was just clamped non-negative, so this stops at 0 at the latest. Example:
     * level -3 at speed 500 ends at -1. Otherwise the lean goes one level further left once
     * TIME_TURN has passed, capped at -7.
     */
    protected void applyLeftSteer() {
        if (turnLevel > 0) {
            turnLevel--;
            lastTurnTime = nowMillis;
        } else {
            if (speed <= V_MAX_TURN[turnLevel + 7]) {
                while (speed < V_MAX_TURN[turnLevel + 7]) {
                    turnLevel++;
                }
                return;
            }
            if (nowMillis - lastTurnTime > TIME_TURN[turnLevel + 7]) {
                turnLevel--;
                lastTurnTime = nowMillis;
                if (turnLevel < -7) {
                    turnLevel = -7;
                }
            }
        }
    }

    /**
     * Mirror of applyLeftSteer: undoes a left lean at once, straightens when too slow, and
     * otherwise leans right after TIME_TURN, capped at 7.
     */
    protected void applyRightSteer() {
        if (turnLevel < 0) {
            lastTurnTime = nowMillis;
            turnLevel++;
        } else {
            if (speed <= V_MAX_TURN[turnLevel + 7]) {
                while (speed < V_MAX_TURN[turnLevel + 7]) {
                    turnLevel--;
                }
                return;
            }
            if (nowMillis - lastTurnTime > TIME_TURN[turnLevel + 7]) {
                turnLevel++;
                lastTurnTime = nowMillis;
                if (turnLevel > 7) {
                    turnLevel = 7;
                }
            }
        }
    }

    /**
     * Only left leans are unwound. When speed is below the level's threshold, the lean steps
     * toward 0. It returns on reaching 0; if speed meets a threshold first, break search falls
     * through to the timed step. A full lean of -7 moves to -6 at once, and other levels step once
     * TIME_UNTURN has passed.
     */
    protected void releaseLeftSteer() {
        if (turnLevel == 0) {
            return;
        }
        if (turnLevel < 0) {
            search: {
                if (speed < V_MAX_TURN[turnLevel + 7]) {
                    do {
                        if (speed >= V_MAX_TURN[turnLevel + 7]) {
                            break search;
                        }
                        turnLevel++;
                    } while (turnLevel != 0);
                    return;
                }
            }
            if (turnLevel == -7) {
                turnLevel = -6;
                lastTurnTime = nowMillis;
            } else if (nowMillis - lastTurnTime > TIME_UNTURN[turnLevel + 7]) {
                turnLevel++;
                lastTurnTime = nowMillis;
            }
        }
    }

    /**
     * Mirror of releaseLeftSteer for right leans, stepping turnLevel down toward 0.
     */
    protected void releaseRightSteer() {
        if (turnLevel == 0) {
            return;
        }
        if (turnLevel > 0) {
            search: {
                if (speed < V_MAX_TURN[turnLevel + 7]) {
                    do {
                        if (speed >= V_MAX_TURN[turnLevel + 7]) {
                            break search;
                        }
                        turnLevel--;
                    } while (turnLevel != 0);
                    return;
                }
            }
            if (turnLevel == 7) {
                turnLevel = 6;
                lastTurnTime = nowMillis;
            } else if (nowMillis - lastTurnTime > TIME_UNTURN[turnLevel + 7]) {
                turnLevel--;
                lastTurnTime = nowMillis;
            }
        }
    }
}
