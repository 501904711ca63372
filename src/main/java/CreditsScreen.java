/*
 * Scrolls the credits lines up through a clipped band below the header. Each run() call moves the
 * offset one pixel, or four either way while down or up is held. paint() turns that offset into
 * the first visible line and its y, and scrollLimit, set from the line count and font height,
 * bounds the offset.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CreditsScreen extends MenuCanvas {

	boolean scrollDone = false;
	int scrollOffset = 10;
	/**
	 * Static, so the key held on any instance steers every instance; keyReleased resets it to 0.
	 */
	static int lastKey = 0;

	int scrollLimit = 0;

	public void run() {
		if (lastKey != 0) {
			if (lastKey == RaceCanvas.keyDownCode) {
				scrollOffset += 4;
			} else if (lastKey == RaceCanvas.keyUpCode) {
				scrollOffset -= 4;
			} else {
				scrollOffset++;
			}
		} else {
			scrollOffset++;
		}

		// The first pass over the end restarts the credits. The second pass returns to the
		// options screen.
		if (scrollOffset > scrollLimit) {
			if (!scrollDone) {
				scrollDone = true;
			} else {
				RacingMidlet.display.setCurrent(RacingMidlet.optionsScreen);
			}
			scrollOffset = 10;
		} else if (scrollOffset < 0) {
			scrollDone = false;
			scrollOffset = scrollLimit;
		}

		repaint();
	}

	protected void paint(Graphics g) {
		super.paint(g);
		g.setColor(255, 255, 255);
		g.setFont(RacingMidlet.smallFont);
		g.setClip(0, super.textY, super.screenWidth, getHeight() - super.textY
				- 7);

		int y = getHeight() - scrollOffset;
		int start = 0;

		while (y + RacingMidlet.smallFont.getHeight() < super.textY) {
			y += RacingMidlet.smallFont.getHeight();
			start++;
		}

		if (start < GameText.extraCount) {
			int i;
			for (i = start; i < GameText.extraCount && y < getHeight(); i++) {

				g.drawString(GameText.allStrings[98 + i],
						(super.screenWidth - g.getFont().stringWidth(
								GameText.allStrings[98 + i])) / 2, y, Graphics.LEFT | Graphics.TOP);

				y += RacingMidlet.smallFont.getHeight();
			}

		}
		g.setClip(0, 0, super.screenWidth, getHeight());
	}

	protected final void keyPressed(int k) {
		lastKey = k;
	}

	protected final void keyReleased(int k) {
		lastKey = 0;
	}

	public void resetScroll() {
		// With the flag cleared, the credits play twice before the screen is left.
		scrollDone = false;
		scrollOffset = 10;
	}

	public CreditsScreen() {
		super(GameText.allStrings[31], 1, true);

		scrollLimit = GameText.extraCount * RacingMidlet.smallFont.getHeight()
				+ getHeight() - 43 - 10;
	}
}
