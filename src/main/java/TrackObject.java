/*
 * Roadside sprite recycled along the track. Each instance keeps a world position, jumps ahead
 * after the rider passes, and draws one of four frames from a single strip image chosen by
 * distance. The inherited width holds the distance ahead and height the signed side offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TrackObject extends Element
{
    int trackIndex = 0;
    /**
     * Counts instances, so each one gets a sequential trackIndex that spaces and alternates its
     * placement.
     */
    static int count = 0;
    Image image;
    /**
     * Frame sizes for four distance levels. offsets holds each frame's x position within the strip
     * image.
     */
    int[] widths = new int[4];
    int[] heights = new int[4];
    int[] offsets =  new int[4];
    boolean loaded = false;
    int worldX;

    TrackObject(String name, int[] widths, int[] heights)
    {
        trackIndex = count;
        count++;

        for (int i = 0; i < 4; i++)
        {
            this.widths[i] = widths[i];
            this.heights[i] = heights[i];
        }

        offsets[0] = 0;
        for (int i = 1; i < 4; i++)
        {
            // With widths 8, 16, 24 and 32, the offsets are 0, 8, 24 and 48.
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }

        image = RaceCanvas.loadImage("/" + name + ".png");
        loaded = true;
    }

    void update()
    {
        width = worldX - RaceCanvas.raceState.trackPos;

        // object is behind the rider: move it further along the track
        if (width < 0)
        {
            // For example, trackPos 1000 and trackIndex 2 give 350 + 100 + 6 = 456. That is even,
            // so the sprite switches sides.
            int distance = 350 + RaceCanvas.raceState.trackPos % 300 + trackIndex * 3;
            worldX += distance;

            if (distance % 2 == 0) height = -height;

            if (worldX > RaceCanvas.tables.trackLength) worldX += 500;
        }
    }

    public void reset() {
        worldX = 400 + 200 * trackIndex;
        height = 140;
        if (trackIndex % 2 == 1) height = -height;
    }

    public void render(Graphics graphics) {
        // Only objects between 0 and 200 units ahead are drawn.
        if (width < 0 || width > 200) return;

        int row = MathUtil.distanceToRow(width);

        int centerScreenX = RaceCanvas.instance.Right[row] + (RaceCanvas.instance.roadWidths[row] * height >> 6) / 165
                - (RaceCanvas.instance.roadWidths[row] >> 7);
        int id = 3;

        // Frame 0 is used under 10 units ahead, 1 under 40, 2 under 100 and 3 beyond.
        if (width < 10) {
            id = 0;
        } else if (width < 40) {
            id = 1;
        } else if (width < 100) {
            id = 2;
        }

        int top = RaceCanvas.roadBaseY - row - heights[id];
        // The clip shows one frame's area, and the image is shifted left by that frame's offset so
        // only that frame is drawn.
        graphics.setClip(centerScreenX - widths[id] / 2, top, widths[id], heights[id]);
        graphics.drawImage(image, centerScreenX - widths[id] / 2 - offsets[id], top, Graphics.TOP | Graphics.LEFT);
    }
}
