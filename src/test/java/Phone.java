import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the game once in MicroEmulator's headless device, as a phone starts it, and plays it
 * the way a player does: soft-key commands by their labels and keys by their game actions.
 */
final class Phone {

    static RacingMidlet midlet;

    interface Condition {
        boolean holds();
    }

    static synchronized void start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "RacingMidlet"});
            waitFor(() -> RacingMidlet.mainMenu != null && current() == RacingMidlet.mainMenu);
            midlet = RacingMidlet.instance;
        }
        toMenu();
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out on " + current());
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the display has carried out what was asked of it so far. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        RacingMidlet.display.callSerially(done::countDown);
        try {
            assertTrue("the display answers", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void show(Displayable screen) {
        RacingMidlet.display.setCurrent(screen);
        settle();
    }

    static Displayable current() {
        return RacingMidlet.display.getCurrent();
    }

    /** Back to the main menu, waiting for its labels to slide in. */
    static void toMenu() {
        RaceCanvas.paused = true;
        settle();
        if (current() != RacingMidlet.mainMenu) {
            show(RacingMidlet.mainMenu);
        }
        waitFor(() -> current() == RacingMidlet.mainMenu && menuState() == 1);
    }

    static int menuState() {
        try {
            java.lang.reflect.Field state = MainMenuCanvas.class.getDeclaredField("state");
            state.setAccessible(true);
            return state.getInt(RacingMidlet.mainMenu);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the soft key that carries the label on the current screen. */
    static void press(String label) {
        Displayable screen = current();
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            Vector all = (Vector) commands.invoke(screen);
            for (int i = 0; i < all.size(); i++) {
                Command command = (Command) all.elementAt(i);
                if (command.getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
                    settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        fail("no " + label + " on " + screen);
    }

    /** Presses and releases the key of a game action (Canvas.UP ...) on the current canvas. */
    static void key(int gameAction) {
        Canvas canvas = (Canvas) current();
        int code = canvas.getKeyCode(gameAction);
        try {
            Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
            Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
            pressed.setAccessible(true);
            released.setAccessible(true);
            pressed.invoke(canvas, code);
            released.invoke(canvas, code);
            settle();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks a main menu item; the menu slides out before the command arrives. */
    static void menu(int item) {
        assertSame(RacingMidlet.mainMenu, current());
        while (RacingMidlet.mainMenu.getSelectedIndex() != item) {
            key(Canvas.DOWN);
        }
        press("SELECT");
        waitFor(() -> current() != RacingMidlet.mainMenu);
    }

    /** Opens Options at an item; the items below the four settings open with SELECT. */
    static void options(int item) {
        toMenu();
        menu(3);
        while (RacingMidlet.optionsScreen.getSelectedIndex() != item) {
            key(RacingMidlet.optionsScreen.getSelectedIndex() < item ? Canvas.DOWN : Canvas.UP);
        }
        if (item >= 4) {
            press("SELECT");
        }
    }

    /** Starts a Quick Race with the rider and track last chosen; it counts down and runs. */
    static RaceCanvas quickRace() {
        menu(0);
        press("SELECT");
        press("SELECT");
        return (RaceCanvas) current();
    }

    /** SELECT on the track screen, then the race from the Go on, until its next screen shows. */
    static RaceCanvas race() {
        press("SELECT");
        RaceCanvas race = (RaceCanvas) current();
        // The race's own loop gives way to frames of 40 ms that follow each other at once.
        RaceCanvas.paused = true;
        sleep(200);
        race.countdown = 0;
        Image screen = Image.createImage(race.getWidth(), race.getHeight());
        CarPhysics car = RaceCanvas.raceState;
        for (int frame = 0; !(race.raceFinished && car.elapsedSegTime > 3000L); frame++) {
            assertTrue("race runs on", frame < 100000);
            car.lastFrameTime = System.currentTimeMillis() - 40;
            car.lastTick -= 40;
            race.tick();
            race.paint(screen.getGraphics());
        }
        race.run();
        settle();
        return race;
    }
}
