/*
 * Splash canvas that draws /intro.png when it loaded. A background thread waits for
 * RacingMidlet.stateCode to leave -1; if the state is 1 and is still 1 after a two-second pause,
 * it asks the midlet to return to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends Canvas implements Runnable {

    private Image introImage = RaceCanvas.loadImage("/intro.png");

    protected final void paint(Graphics graphics) {
        if (introImage != null) {
            graphics.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    public IntroScreen() {
        RacingMidlet.stateCode = -1;
        new Thread(this).start();
    }

    public void run() {
        if (RacingMidlet.stateCode != -1) {
            if (RacingMidlet.stateCode != 1) {
                return;
            }
        } else {
            do {
                Thread.yield();
            } while (RacingMidlet.stateCode == -1);
            if (RacingMidlet.stateCode != 1) {
                return;
            }
        }
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        // Rechecked after the pause, so a state change during it cancels the return to the menu.
        if (RacingMidlet.stateCode != 1) {
            return;
        }
        RacingMidlet.instance.returnToMenu();
    }
}
