/**
 * The track and the road's perspective: the lap of the selected track as a ring of segments, the
 * distance ahead of each road row, and the player's movement along the track.
 */
final class MathUtil {

    /**
     * Distance ahead, in track units, of each road row, row 0 at roadBaseY. Row r is
     * roadWidths[r] >> 6 pixels wide, and a row lying d ahead is 22 / (22 + d) as wide as row 0,
     * so row 0 lies at 0 and row 35 at 209.
     */
    static int[] rowDistance = new int[36];

    /** Sine of 0, 6, 12 ... 90 degrees, in 1/256. */
    static final int[] SIN = {0, 27, 53, 79, 104, 128, 150, 171, 190, 207, 222, 234, 243, 250, 255, 256};

    /**
     * Each track's lap up to its last straight, segment by segment: the bend's angle in degrees (0
     * for a straight, below 0 to the left), the segment's length, and the speed limit in km/h that
     * a rider leaning at the limit can follow. A straight takes the limit of the bend after it.
     * Segment 0 is the start straight: the grid stands from 60 to 285 and the line at 300..310.
     * The bends of a lap add up to a full circle.
     */
    static final int[][][] TRACKS = {
        {{0, 500, 80}, {90, 450, 80}, {0, 400, 150}, {60, 550, 150}, {0, 300, 80}, {120, 650, 80},
         {0, 350, 80}, {90, 450, 80}},
        {{0, 400, 80}, {-90, 500, 80}, {0, 250, 150}, {45, 400, 150}, {-45, 350, 140}, {0, 250, 80},
         {-150, 750, 80}, {0, 250, 80}, {-120, 600, 80}},
        {{0, 500, 180}, {30, 400, 180}, {0, 400, 80}, {90, 500, 80}, {-60, 450, 140}, {0, 350, 80},
         {150, 800, 80}, {0, 300, 140}, {60, 400, 140}, {90, 450, 80}}
    };

    TrackSegment[] segments;
    int segmentsPerLap;
    int trackLength;

    static {
        for (int r = 0; r < 36; r++) {
            rowDistance[r] = 22 * 10560 / (10560 - 273 * r) - 22;
        }
    }

    /**
     * The first row at or beyond the distance; 36 for a distance past row 35, beyond the horizon.
     */
    static int distanceToRow(int distance) {
        int row = 0;
        while (row < 36 && rowDistance[row] < distance) {
            row++;
        }
        return row;
    }

    /** Sine in 1/256, by 6-degree steps in between, for up to 90 degrees either way. */
    static int sin(int degrees) {
        int a = degrees < 0 ? -degrees : degrees;
        if (a > 89) {
            a = 89;
        }
        int s = SIN[a / 6] + (SIN[a / 6 + 1] - SIN[a / 6]) * (a % 6) / 6;
        return degrees < 0 ? -s : s;
    }

    /**
     * Lays out the lap of the selected track. Its last straight runs to the lap's length,
     * GameOptions.CUP_LENGTHS, and takes the limit of segment 1.
     */
    void buildTables() {
        int cup = GameOptions.getInstance().selectedCup;
        int[][] track = TRACKS[cup];
        segmentsPerLap = track.length + 1;
        segments = new TrackSegment[segmentsPerLap];
        int position = 0;
        int heading = 0;
        for (int i = 0; i < segmentsPerLap; i++) {
            TrackSegment segment = new TrackSegment();
            if (i < track.length) {
                segment.curve = track[i][0];
                segment.length = track[i][1];
                segment.speedLimit = track[i][2];
            } else {
                segment.length = GameOptions.CUP_LENGTHS[cup] - position;
                segment.speedLimit = track[1][2];
            }
            segment.heading = heading;
            position += segment.length;
            segment.endPosition = position;
            // Frame 0 of /s_all.png warns of a left bend, frame 1 of a right one.
            segment.visible = segment.curve != 0 ? 1 : 0;
            segment.frame = segment.curve > 0 ? 1 : 0;
            heading += segment.curve;
            segments[i] = segment;
            if (i > 0) {
                segments[i - 1].next = segment;
            }
        }
        segments[segmentsPerLap - 1].next = segments[0];
        trackLength = position;
    }

    static final class TrackSegment {
        int endPosition;    // Track position where the segment ends
        int curve;          // The bend's angle in degrees: 0 straight, below 0 left, above 0 right
        int heading;        // Road direction in degrees where the segment starts
        int speedLimit;     // Safe speed in km/h; on a straight, that of the bend after it
        int visible;        // 1 if a warning sign shows before the segment
        int frame;          // Which 20-pixel frame of /s_all.png the sign shows
        int length;         // Distance from the segment's start to its end
        TrackSegment next;

        boolean isLeftTurn() {
            return curve < 0;
        }

        /**
         * Moves the player on by this frame's distance, turns the road's heading through a bend,
         * lets the player drift by the heading offset, and lays out the road ahead in
         * RaceCanvas' LeftOfs and RightOfs. Answers whether the player has passed the segment.
         */
        boolean atEnd() {
            CarPhysics car = RaceCanvas.raceState;
            // Distance covered, in eighths, at the scale Racer uses for the riders.
            int step = (car.speed >> 1) * CarPhysics.frameDelta / RaceCanvas.horizonY / 10;
            car.trackPosFixed += step;
            car.trackPos = car.trackPosFixed >> 3;
            int remaining = endPosition - car.trackPos;
            if (curve != 0) {
                car.segmentHeading = (heading << 6) + (curve << 6) * (length - remaining) / length;
            }
            car.headingOffset = (car.heading - car.segmentHeading) >> 6;
            int sinOffset = sin(car.headingOffset);
            car.lateralPosFixed += step * sinOffset / 8;
            car.lateralPos = car.lateralPosFixed >> 8;
            if (remaining < 0) {
                remaining = 0;
            }
            RaceCanvas road = RaceCanvas.instance;
            for (int row = 0; row < 36; row++) {
                int d = rowDistance[row];
                // How far the road bends aside at d, in degrees times units: through the rest
                // of this segment, then on into the next.
                int bend;
                if (d <= remaining) {
                    bend = curve * d * d / (2 * length);
                } else {
                    int beyond = d - remaining;
                    bend = curve * remaining * remaining / (2 * length) + curve * remaining * beyond / length
                            + next.curve * beyond * beyond / (2 * next.length);
                }
                // In 1/128 units, pi / 180 being about 71 / 4068, and with the heading offset
                // turning the view by d * sin: three times what true perspective shows, so that
                // the road's far end turns with the horizon, about a pixel a degree.
                int aside = 3 * (bend * 9088 / 4068 - d * sinOffset / 2);
                int width = road.roadWidths[row];
                // The road's centre at row 0 lies 82.5 pixels right of roadLeft.
                road.LeftOfs[row] = 10560 - width + (car.lateralPos * 128 * (10560 - width) + aside * width) / 10560;
                road.RightOfs[row] = road.LeftOfs[row] + 2 * width - 21120;
            }
            return car.trackPos > endPosition;
        }
    }
}
