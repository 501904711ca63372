/*
 * Drives one computer rival around the track and supplies its distance from the player to the
 * renderer. reset places it on the grid from its race ranking and the difficulty; update, called
 * per frame, sets speed, lean and lateral offset from the current and next track segment, advances
 * it through segments and laps, and recomputes width as its distance ahead of the player, which
 * drawRacer uses to pick a sprite size.
 */
import javax.microedition.lcdui.Graphics;

public final class Racer extends Element
{
    Racer(final int index) {
        this.index = index;
        this.visibleFlag = 1;
    }
    
    public void reset() {
        this.lapCount = 0;
        this.lapIndex = 0;
        // E.g. ranking 3 on difficulty 0 gives 6 + 4 = 10.
        this.handicap = GameOptions.RaceRunking[this.index] * 2 + (2 - GameOptions.difficulty) * 2;
        // Grid slots are 55 units apart by ranking, so ranking 3 starts at 115; even rankings
        // start on the -50 side, odd on +50.
        this.position = 280 - GameOptions.RaceRunking[this.index] * 55;
        // Position is kept with three fractional bits here.
        this.precisePosition = this.position << 3;
        if (GameOptions.RaceRunking[this.index] % 2 == 0) {
            this.height = -50;
        }
        else {
            this.height = 50;
        }
        this.speed = 0;
        this.lean = 0;
        this.currentTrack = RaceCanvas.tables.segments[0];
        this.nextTrack = RaceCanvas.tables.segments[1];
        // Subtraction binds before the shift, so handicap 10 gives (205 - 30) << 4 = 2800.
        this.maxSpeed = 205 - this.handicap * 3 << 4;
        this.prevDistance = 10;
    }
    
    public void update() {
        // Distance left in the segment, taken before this frame's move.
        int n = this.currentTrack.endPosition - this.position;
        if (this.currentTrack.curve == 0) {
            // Within 100 of a straight's end it eases towards maxSpeed; elsewhere it gains 50
            // minus the handicap only while upright, up to 3200.
            if (n < 100) {
                if (this.speed > this.maxSpeed) {
                    this.speed -= 60;
                }
                else {
                    this.speed += 50;
                    if (this.speed >= this.maxSpeed) {
                        this.speed = this.maxSpeed - 1;
                    }
                }
            }
            else {
                if (this.lean == 0) {
                    this.speed += 50 - this.handicap * 1;
                }
                if (this.speed > 3200) {
                    this.speed = 3200;
                }
            }
        }
        else if (this.speed > this.maxSpeed) {
            this.speed -= 80;
        }
        else if (this.speed >= this.maxSpeed) {
            this.speed = this.maxSpeed - 1;
        }
        // Moves in eighths of a unit, scaled by frame time over 20 * horizonY.
        this.precisePosition += this.speed * CarPhysics.frameDelta / (20 * RaceCanvas.horizonY);
        this.position = this.precisePosition >> 3;
        // In a curve it leans into it up to 7 while more than 100 remain, then straightens; within
        // 90 of a curve on a straight it drifts towards that side, up to 60, and starts leaning;
        // otherwise it straightens.
        if (this.currentTrack.curve != 0) {
            if (n > 100) {
                if (this.currentTrack.curve < 0) {
                    if (this.lean > -7) {
                        --this.lean;
                    }
                }
                else if (this.lean < 7) {
                    ++this.lean;
                }
            }
            else if (this.lean != 0) {
                if (this.lean > 0) {
                    --this.lean;
                }
                else {
                    ++this.lean;
                }
            }
        }
        else if (n < 90 && this.currentTrack.next.curve != 0) {
            if (this.currentTrack.next.curve < 0) {
                if (this.height > -60) {
                    --this.height;
                }
                if (this.lean > -7) {
                    --this.lean;
                }
            }
            else {
                if (this.height < 60) {
                    ++this.height;
                }
                if (this.lean < 7) {
                    ++this.lean;
                }
            }
        }
        else if (this.lean != 0) {
            if (this.lean > 0) {
                --this.lean;
            }
            else {
                ++this.lean;
            }
        }
        // At most one segment advance per update. lapCount counts segments; at segmentsPerLap the
        // position wraps back by trackLength and lapIndex goes up.
        if (this.position > this.currentTrack.endPosition) {
            this.currentTrack = this.currentTrack.next;
            this.nextTrack = this.currentTrack.next;
            this.maxSpeed = this.currentTrack.speedLimit - this.handicap * 3 << 4;
            if (this.maxSpeed > 3200) {
                this.maxSpeed = 3200;
            }
            ++this.lapCount;
            if (this.lapCount >= RaceCanvas.tables.segmentsPerLap) {
                this.lapCount = 0;
                this.position -= RaceCanvas.tables.trackLength;
                this.precisePosition = this.position << 3;
                ++this.lapIndex;
            }
        }
        // Adds whole track lengths for a lap difference; e.g. one lap ahead at 100 with the player
        // at 4000 on a 4242 track gives 342.
        if (this.lapIndex == RaceCanvas.raceState.lapCount) {
            this.width = this.position - RaceCanvas.raceState.trackPos;
        }
        else {
            this.width = this.position - RaceCanvas.raceState.trackPos + (this.lapIndex - RaceCanvas.raceState.lapCount) * RaceCanvas.tables.trackLength;
        }
        // When the racer goes from behind to level or ahead within 20 of the player's lateral
        // position, it is moved 25 from the player towards zero; e.g. player at 30 and racer at 40
        // puts it at 5. prevDistance starts at 10, so the first update never triggers this.
        if (this.width >= 0 && this.prevDistance < 0) {
            n = this.height - RaceCanvas.raceState.lateralPos;
            if (n < 20 && n > -20) {
                if (RaceCanvas.raceState.lateralPos > 0) {
                    this.height = RaceCanvas.raceState.lateralPos - 25;
                }
                else {
                    this.height = RaceCanvas.raceState.lateralPos + 25;
                }
            }
        }
        this.prevDistance = this.width;
    }
    
    void render(final Graphics graphics) {
        RaceCanvas.instance.bikeRenderer.drawRacer(graphics, this);
    }
    
    int index;
    int speed;
    int lean;
    int position;
    int precisePosition;
    int maxSpeed;
    public MathUtil.TrackSegment currentTrack;
    public MathUtil.TrackSegment nextTrack;
    int lapCount;
    int lapIndex;
    int handicap;
    int prevDistance;
}
