/*
 * Loads bike sprite sheets and cuts them into SpriteFrame strips, then draws the player's bike,
 * its crash sequence and the rival racers from them each frame. The constructor must run first: it
 * fills every frame array, calling loadScaleFrames1, loadScaleFrames2 and loadFrames along the way
 * and parent.pulseProgress between stages. The 15-strip sets are indexed by lean with index 7 as
 * the middle strip. drawBike and drawLean share animPhase as a small state machine, and drawBike
 * hands over to drawFall while raceState.penaltyTimer is nonzero; drawFall counts that timer down
 * and resets the segment state at zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BikeRenderer {
    BikeRenderer(RacingMidlet parent) {
        Runtime.getRuntime().gc();
        // Rows trimmed off the top of each strip; the outer strips lose the most (8 at each end)
        // and the middle ones none.
        final int[] array = {8, 6, 4, 3, 1, 0, 0, 0, 0, 0, 1, 3, 4, 6, 8};
        // Sixteen column edges, so strip b spans array2[b] to array2[b + 1]; e.g. strip 0 is 29
        // pixels wide.
        final int[] array2 = new int[]{0, 29, 54, 75, 96, 113, 129, 145, 159, 175, 191, 208, 229, 250, 275, 303};
        // Sheet column of each strip that is placed on the horizontal screen centre.
        final int[] array3 = new int[]{6, 34, 58, 79, 100, 119, 137, 151, 166, 183, 203, 224, 245, 268, 297};
        this.bikeImage = RaceCanvas.loadImage("/b1.png");
        for (byte b = 0; b < 15; ++b) {
            // Stored in reverse, so sheet strip b lands at index 14 - b; index 7 stays the middle
            // strip, which drawBike reaches with n = 0.
            this.bikeFrames[14 - b] = new SpriteFrame(this.bikeImage, array2[b], array2[b + 1] - array2[b], array[b], array3[b]);
        }
        this.loadScaleFrames1();
        parent.pulseProgress(RaceCanvas.ERROR);
        this.loadScaleFrames2();
        this.bikeReflectImage = RaceCanvas.loadImage("/b2.png");
        for (byte b2 = 0; b2 < 15; ++b2) {
            // Same strip edges and centres as b1.png but with no top trim, so the whole strip
            // height shows.
            this.bikeReflectFrames[14 - b2] = new SpriteFrame(this.bikeReflectImage, array2[b2], array2[b2 + 1] - array2[b2], 0, array3[b2]);
        }
        this.loadFrames(parent);
    }
    SpriteFrame[] bikeFrames = new SpriteFrame[15];
    Image bikeImage;
    SpriteFrame[] bikeReflectFrames = new SpriteFrame[15];
    Image bikeReflectImage;
    SpriteFrame[] leanFrames = new SpriteFrame[5];
    Image leanImage;
    SpriteFrame[] fallFrames = new SpriteFrame[10];
    Image fallImage;
    SpriteFrame[] scaleFrames1 = new SpriteFrame[15];
    Image scaleImage1;
    SpriteFrame[] scaleFrames2 = new SpriteFrame[15];
    Image scaleImage2;
    SpriteFrame[] sprayFrames = new SpriteFrame[3];
    Image sprayImage;
    /**
     * 0 and 1 alternate while riding, 2 to 6 count down at the start, 7 to 10 count down after
     * slowing; 6 is restored after a fall.
     */
    int animPhase = 6;
    /**
     * Cycles 0 to 3, which drawBike maps to spray frames 0, 1, 2, 1.
     */
    int sprayTick = 0;

    void loadFrames(RacingMidlet parent) {
        Runtime.getRuntime().gc();
        this.leanImage = RaceCanvas.loadImage("/all2.png");
        // Each row is {sheet x, width, top trim, centre column} for one strip, stored in sheet
        // order, not reversed.
        final int[][] array = {{0, 20, 1, 9}, {20, 21, 1, 29}, {41, 16, 3, 47}, {57, 16, 0, 63}, {73, 14, 6, 78}};
        for (byte b = 0; b < 5; ++b) {
            this.leanFrames[b] = new SpriteFrame(this.leanImage, array[b][0], array[b][1], array[b][2], array[b][3]);
        }
        parent.pulseProgress(RaceCanvas.ERROR);
        this.sprayImage = RaceCanvas.loadImage("/spray.png");
        this.sprayFrames[0] = new SpriteFrame(this.sprayImage, 0, 16, 0, 8);
        this.sprayFrames[1] = new SpriteFrame(this.sprayImage, 16, 20, 0, 26);
        this.sprayFrames[2] = new SpriteFrame(this.sprayImage, 36, 14, 0, 43);
        // Eleven edges for ten fall strips, plus the centre column of each; fall strips have no
        // top trim.
        final int[] array2 = {0, 28, 72, 133, 205, 264, 330, 376, 402, 435, 473};
        final int[] array3 = {11, 50, 116, 182, 245, 308, 352, 382, 409, 440};
        this.fallImage = RaceCanvas.loadImage("/falls1.png");
        for (byte b2 = 0; b2 < 10; ++b2) {
            this.fallFrames[b2] = new SpriteFrame(this.fallImage, array2[b2], array2[b2 + 1] - array2[b2], 0, array3[b2]);
        }
    }

    /**
     * Smaller strip set from b3.png, laid out like b1.png and reversed the same way so index 7 is
     * the middle; drawRacer uses it for racers from 10 to under 90 ahead.
     */
    void loadScaleFrames1() {
        final int[] array = {0, 22, 41, 57, 72, 86, 98, 110, 120, 132, 144, 158, 173, 189, 208, 230};
        final int[] array2 = {6, 27, 45, 61, 76, 91, 104, 115, 125, 138, 153, 168, 183, 202, 222};
        final int[] array3 = {6, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 2, 3, 4, 6};
        this.scaleImage1 = RaceCanvas.loadImage("/b3.png");
        for (byte b = 0; b < 15; ++b) {
            this.scaleFrames1[14 - b] = new SpriteFrame(this.scaleImage1, array[b], array[b + 1] - array[b], array3[b], array2[b]);
        }
    }

    /**
     * Smallest strip set from b4.png, same layout; drawRacer uses it for racers 90 or more ahead.
     */
    void loadScaleFrames2() {
        final int[] array = {0, 16, 29, 41, 52, 62, 70, 79, 86, 96, 104, 114, 125, 137, 150, 166};
        final int[] array2 = {5, 21, 33, 44, 54, 65, 75, 82, 91, 99, 110, 121, 132, 145, 161};
        final int[] array3 = {4, 3, 2, 2, 1, 0, 0, 0, 0, 0, 1, 2, 2, 3, 4};
        this.scaleImage2 = RaceCanvas.loadImage("/b4.png");
        for (byte b = 0; b < 15; ++b) {
            this.scaleFrames2[14 - b] = new SpriteFrame(this.scaleImage2, array[b], array[b + 1] - array[b], array3[b], array2[b]);
        }
    }

    public void drawFall(Graphics g) {
        int n = 18 - RaceCanvas.raceState.penaltyTimer;
        if (n >= 0 && n < 9) {
            // Steps 0 to 5 show fall strips 0 to 5 one at a time; steps 6 to 8 keep strip 6 drawn
            // 28 pixels left and add strips 7, 8 and 9.
            if (n < 6) {
                this.fallFrames[n].render(g, RaceCanvas.roadBaseY + 3, 0);
            } else {
                this.fallFrames[6].render(g, RaceCanvas.roadBaseY + 3, -28);
                this.fallFrames[n + 1].render(g, RaceCanvas.roadBaseY + 3, 0);
            }
        } else {
            // From step 9 strip 6 slides 2 pixels further left per call (n = 12 puts it at -34),
            // and strips 6 and 9 bob one pixel in opposite directions on odd steps. A timer above
            // 18 gives a negative n, which also lands here, where n % 2 can be -1.
            final int n2 = n % 2;
            this.fallFrames[6].render(g, RaceCanvas.roadBaseY + 3 + n2, -28 - 2 * (n - 9));
            this.fallFrames[9].render(g, RaceCanvas.roadBaseY + 3 - n2, 0);
        }
        // One step per drawn frame; at zero animPhase goes back to 6 so the next drawBike starts
        // with the start-up count.
        --RaceCanvas.raceState.penaltyTimer;
        if (RaceCanvas.raceState.penaltyTimer <= 0) {
            RaceCanvas.raceState.penaltyTimer = 0;
            RaceCanvas.raceState.resetForSegment();
            this.animPhase = 6;
        }
    }

    public void drawBike(final Graphics g, final int n) {
        // n must keep n + 7 within 0 to 14, the range of the 15-strip arrays.
        if (RaceCanvas.raceState.penaltyTimer != 0) {
            this.drawFall(g);
            return;
        }
        final int n2 = n + 7;
        int n3 = RaceCanvas.roadBaseY + 3;
        // Lifts the bike one pixel when the gear has changed and the gear index is above 1.
        if (RaceCanvas.raceState.gearChanged && RaceCanvas.raceState.gearIndex > 1) {
            --n3;
        }
        // Riding state: animPhase toggles between 0 and 1 each call. Below speed 32 it jumps to
        // 10, which the slow-down branch counts down from the next call; the current call still
        // draws the two-layer odd-phase frame.
        if (this.animPhase < 2) {
            ++this.animPhase;
            this.animPhase %= 2;
            if (RaceCanvas.raceState.speed < 32) {
                this.animPhase = 10;
            }
            if (this.animPhase == 0) {
                if (n2 == 7 && RaceCanvas.raceState.gearIndex > 4) {
                    this.leanFrames[4].render(g, n3, 0);
                } else {
                    this.bikeFrames[n2].render(g, n3, 0);
                }
            } else if (n2 == 7 && RaceCanvas.raceState.gearIndex > 4) {
                this.leanFrames[4].render(g, n3, 0, 5);
                this.bikeReflectFrames[7].render(g, n3, 1);
                // This path returns before the spray step, so no spray is drawn with it.
                return;
            } else {
                this.bikeFrames[n2].render(g, n3, 0, 6);
                this.bikeReflectFrames[n2].render(g, n3, 0);
            }
            // Spray while speedCapped, drawn 4 pixels below the bike baseline and shifted by -n,
            // opposite the lean.
            if (RaceCanvas.raceState.speedCapped) {
                this.sprayTick++;
                this.sprayTick %= 4;
                if (this.sprayTick == 3) {
                    this.sprayFrames[1].render(g, RaceCanvas.roadBaseY + 7, -n);
                } else {
                    this.sprayFrames[this.sprayTick].render(g, RaceCanvas.roadBaseY + 7, -n);
                }
            }
            return;
        }
        // Start-up count: phases 6 and 5 show lean strip 0, 4 to 2 show strip 1. It only advances
        // above speed 32, so at exactly 32 neither this branch nor the riding branch moves on.
        // From 2 it drops to 1 and the riding branch takes over.
        if (this.animPhase <= 6) {
            if (this.animPhase > 4) {
                this.leanFrames[0].render(g, n3, 0);
            } else {
                this.leanFrames[1].render(g, n3, 0);
            }
            if (RaceCanvas.raceState.speed > 32) {
                --this.animPhase;
            }
            return;
        }
        // Slow-down count: 10, 9 and 8 show lean strip 1, 7 shows strip 0, then it reaches 6 and
        // waits there for speed.
        if (this.animPhase >= 8) {
            this.leanFrames[1].render(g, n3, 0);
        } else {
            this.leanFrames[0].render(g, n3, 0);
        }
        --this.animPhase;
    }

    /**
     * Alternates lean strips 2 and 3 using animPhase modulo 2, which leaves drawBike in its riding
     * state; e.g. a phase of 6 becomes 1.
     */
    public void drawLean(Graphics g) {
        final int n = RaceCanvas.roadBaseY + 3;
        ++this.animPhase;
        this.animPhase %= 2;
        if (this.animPhase == 0) {
            this.leanFrames[2].render(g, n, 0);
        } else {
            this.leanFrames[3].render(g, n, 0);
        }
    }

    public void drawRacer(final Graphics graphics, final Racer obj) {
        final int width = obj.width;
        // obj.width is the racer's distance ahead of the player; only 0 to 200 is drawn.
        if (width < 0 || width > 200) {
            return;
        }
        final int n2 = RaceCanvas.roadBaseY + 3;
        final int n3 = MathUtil.distanceToRow(width);
        // Screen x on row n3: the lateral offset obj.height scaled by that row's road width, plus
        // the row's Right value, minus road width / 128. E.g. width 256 and height 50 give (12800
        // >> 6) / 165 = 1, minus 2, so Right - 1.
        final int n4 = (RaceCanvas.instance.roadWidths[n3] * obj.height >> 6) / 165 + RaceCanvas.instance.Right[n3] - (RaceCanvas.instance.roadWidths[n3] >> 7);
        // Nearer racers use larger strips. The row index raises the baseline, and centerX is taken
        // off because frames are already anchored at screenWidth / 2.
        if (width < 10) {
            this.bikeFrames[obj.lean + 7].render(graphics, n2 - n3, n4 - RaceCanvas.centerX);
        } else if (width < 90) {
            this.scaleFrames1[obj.lean + 7].render(graphics, n2 - n3, n4 - RaceCanvas.centerX);
        } else {
            this.scaleFrames2[obj.lean + 7].render(graphics, n2 - n3, n4 - RaceCanvas.centerX);
        }
    }

    /**
     * Nearest-neighbour copy of image into image2 at height n, keeping the aspect ratio. E.g.
     * 40x20 to n = 10 gives 20 columns. Each pixel goes through a 1x1 scratch image.
     */
    public static void scaleImage(final Image image, final Image image2, final int n) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        // Target width; a zero result skips both loops, and a zero source height throws
        // ArithmeticException.
        final int n2 = width * n / height;
        final Image image3 = Image.createImage(1, 1);
        final Graphics graphics = image3.getGraphics();
        final Graphics graphics2 = image2.getGraphics();
        for (int i = 0; i < n2; ++i) {
            final int n5 = i * width / n2;
            for (int j = 0; j < n; ++j) {
                // Shifts the source so the pixel at (n5, j * height / n) lands on the scratch
                // image's single pixel, which is then copied to (i, j).
                graphics.drawImage(image, -n5, -(j * height / n), Graphics.LEFT | Graphics.TOP);
                graphics2.drawImage(image3, i, j, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * One strip of a sheet, placed so its centre column falls at screenWidth / 2. Rendering draws
     * the whole sheet with its bottom at the given y and clips to the strip, minus its top trim,
     * shifted by the given x offset.
     */
    private class SpriteFrame {
        /**
         * Visible strip height, sheet height minus top trim; the clip runs from y - clipOffset
         * down to y.
         */
        int clipOffset;
        Image image;
        int x;
        int clipWidth;
        /**
         * Screen x for the whole sheet so that sheet column x lands at this.x.
         */
        int drawX;
        int imageHeight;

        public void render(final Graphics graphics, final int n, final int n2) {
            graphics.setClip(this.x + n2, n - this.clipOffset, this.clipWidth, this.clipOffset);
            graphics.drawImage(this.image, this.drawX + n2, n - this.imageHeight, Graphics.LEFT | Graphics.TOP);
        }

        /**
         * Same placement, but the clip is only n3 * 3 rows tall from the strip's visible top, so
         * just an upper band is drawn.
         */
        public void render(final Graphics graphics, final int n, final int n2, final int n3) {
            graphics.setClip(this.x + n2, n - this.clipOffset, this.clipWidth, n3 * 3);
            graphics.drawImage(this.image, this.drawX + n2, n - this.imageHeight, Graphics.LEFT | Graphics.TOP);
        }

        SpriteFrame(final Image image, final int x, final int clipWidth, final int n, final int n2) {
            this.clipOffset = image.getHeight() - n;
            this.clipWidth = clipWidth;
            // Left edge on screen; e.g. on a 176-wide screen strip 7 of b1.png (x 145, centre 151)
            // starts at 88 - 6 = 82.
            this.x = RaceCanvas.screenWidth / 2 - (n2 - x);
            this.drawX = -x + this.x;
            this.imageHeight = image.getHeight();
            this.image = image;
        }
    }
}
