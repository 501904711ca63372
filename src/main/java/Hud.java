import javax.microedition.lcdui.Graphics;

/**
 * The race's heads-up display. The 12-pixel strip at the top of the screen shows the lap of laps,
 * the place (in Time Attack the last lap time instead) and the best lap; it is drawn into
 * RaceCanvas' buffer whenever one of them changes. Below the road, the speed in km/h and the race
 * time are drawn every frame. Times are in tenths of a second.
 */
final class Hud {

    boolean timeTrial;
    int lap = 1;
    int place = 1;
    int lastLapTime;
    long bestTime;

    /**
     * Starts the strip afresh for a race, on lap 1 with no lap time yet, and draws it into g.
     */
    void render(Graphics g) {
        lap = 1;
        lastLapTime = 0;
        drawStrip(g);
    }

    void drawStrip(Graphics g) {
        int width = RaceCanvas.screenWidth;
        g.setColor(RaceCanvas.skyColor);
        g.fillRect(0, 0, width, 12);
        g.setFont(RacingMidlet.smallFont);
        g.setColor(255, 255, 255);
        g.drawString(lap + "/" + RaceCanvas.instance.raceLength, 1, 0, Graphics.LEFT | Graphics.TOP);
        String middle;
        if (timeTrial) {
            middle = GameOptions.formatTime(lastLapTime * 10L);
        } else {
            middle = place + "/" + (RaceCanvas.instance.opponentCount + 1);
        }
        g.drawString(middle, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
        g.setColor(255, 255, 0);
        g.drawString(GameOptions.formatTime(bestTime * 10L), width - 1, 0, Graphics.RIGHT | Graphics.TOP);
    }

    void showBestTime(long time) {
        bestTime = time;
        drawStrip(RaceCanvas.bufferGraphics);
    }

    void showLap(int lap) {
        this.lap = lap;
        drawStrip(RaceCanvas.bufferGraphics);
    }

    void showPlace(int place) {
        this.place = place;
        drawStrip(RaceCanvas.bufferGraphics);
    }

    void addLapTime(int time) {
        lastLapTime = time;
        drawStrip(RaceCanvas.bufferGraphics);
    }

    /**
     * Puts the strip on screen and fills the rest of the canvas below the road with the speed and
     * the race time.
     */
    void drawHud(Graphics g) {
        int top = RaceCanvas.roadBaseY + 12;
        int width = RaceCanvas.screenWidth;
        g.drawImage(RaceCanvas.bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0, 0, 0);
        g.fillRect(0, top, width, RaceCanvas.instance.getHeight() - top);
        g.setColor(255, 255, 0);
        g.setFont(RacingMidlet.boldFont);
        g.drawString(Integer.toString(RaceCanvas.raceState.speed >> 4), 2, top + 2, Graphics.LEFT | Graphics.TOP);
        g.setColor(255, 255, 255);
        g.setFont(RacingMidlet.smallFont);
        g.drawString(GameOptions.formatTime(RaceCanvas.raceState.elapsedTime * 10L), width - 2, top + 2,
                Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * n runs from -4 to 3, a step a second: the last four count 3, 2, 1 and Go!.
     */
    void drawCountdown(Graphics g, int n) {
        if (n < 0) {
            return;
        }
        String text = n < 3 ? Integer.toString(3 - n) : GameText.allStrings[33];
        g.setColor(255, 255, 0);
        g.setFont(RacingMidlet.boldFont);
        g.drawString(text, RaceCanvas.centerX, 30, Graphics.HCENTER | Graphics.TOP);
    }
}
