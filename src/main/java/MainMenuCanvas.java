/*
 * Runs a five-entry menu as a state machine stepped by run(). In state 0 the menu picture slides
 * in from the left and the labels from the right, state 1 moves a wrapping highlight with an
 * animated marker, and state 2 slides everything back out. Once the slide-out ends, the recorded
 * command goes to the constructor's listener. loadResources must come before run and paint, since
 * only it loads menuImage and sets the slide targets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas implements Runnable {

	private Object timerHandle;
	private int scrollSpeed;
	/**
	 * How far each label's left edge sits from the right screen edge once slid in; currentOffsets
	 * moves toward it 33 pixels per tick.
	 */
	private int[] targetOffsets;
	private int[] currentOffsets;
	private int bannerX;
	private int state;
	private int selectedIndex;
	private CommandListener commandListener;
	private Command firstCommand;
	private Command secondCommand;
	private Command lastCommand;
	Image bannerImage;
	private int animFrame;
	static Image menuImage;

	@Override
	public final void run() {
		stateSwitch: switch (state) {
		case 0: {
			int i;
			// i stops at the first label not yet in place, so labels slide in one after another.
			for (i = 0; i < 5; i++) {
				if (currentOffsets[i] != targetOffsets[i]) {
					break;
				}
			}

			if (i == 5 && bannerX == menuImage.getWidth()) {
				state = 1;
				showNotify();
			} else {
				if (bannerX < menuImage.getWidth()) {
					bannerX += scrollSpeed;
					if (bannerX > menuImage.getWidth()) {
						bannerX = menuImage.getWidth();
					}
				}

				if (i < 5) {
					currentOffsets[i] += 33;
					if (currentOffsets[i] > targetOffsets[i]) {
						currentOffsets[i] = targetOffsets[i];
					}
				}
			}
			break;
		}
		case 1: {
			// Cycles 0, 1, 2 to pick which third of bannerImage is drawn as the marker.
			animFrame++;
			if (animFrame == 3) {
				animFrame = 0;
			}
			break;
		}
		case 2: {
			int i;
			for (i = 4; i >= 0; i--) {
				if (currentOffsets[i] != 0) {
					break;
				}
			}

			if (i < 0 && bannerX == 0) {
				state = 0;
				hideNotify();
				notifyCommand();
				break stateSwitch;
			}

			if (bannerX != 0) {
				bannerX -= scrollSpeed;
				if (bannerX < 0) {
					bannerX = 0;
				}
			}

			if (i < 0) {
				break stateSwitch;
			}

			currentOffsets[i] -= 33;
			if (currentOffsets[i] < 0) {
				currentOffsets[i] = 0;
			}
			break;
		}
		default:
			hideNotify();
		}

		repaint();
	}

	void notifyCommand() {
		commandListener.commandAction(lastCommand, this);
	}

	protected final void keyPressed(int i) {
		if (state != 1) {
			return;
		}

		if (i == RaceCanvas.keyDownCode) {
			if (selectedIndex < 4) {
				selectedIndex++;
			} else {
				selectedIndex = 0;
			}
			
			repaint();
		}

		if (i == RaceCanvas.keyUpCode) {
			if (selectedIndex > 0) {
				selectedIndex--;
			} else {
				selectedIndex = 4;
			}
			
			repaint();
		}
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, getWidth(), getHeight() - 7);
		graphics.setColor(255, 255, 0);
		graphics.setFont(RacingMidlet.boldFont);
		graphics.drawString(GameText.allStrings[29], (getWidth() - RacingMidlet.boldFont
				.stringWidth(GameText.allStrings[29])) / 2, 0, Graphics.LEFT | Graphics.TOP);

		int j = RacingMidlet.boldFont.getHeight() + 2;
		graphics.drawImage(menuImage, bannerX - menuImage.getWidth(),
				getHeight() - menuImage.getHeight() - 15, Graphics.LEFT | Graphics.TOP);

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		j += 20;

		for (int i = 0; i < 5; i++) {
			if (state == 1 && i == selectedIndex) {
				graphics.setColor(255, 255, 0);
			} else {
				graphics.setColor(255, 255, 255);
			}
			
			graphics.setFont(font);
			
			// Labels start 12 pixels below the title, one small-font row apart; the marker reuses
			// that row's y.
			graphics.drawString(GameText.allStrings[67 + i], getWidth() - currentOffsets[i], j - 10,
					Graphics.LEFT | Graphics.TOP);

			j -= 10;

			if (state == 1 && i == selectedIndex) {
				// The clip shows one third of bannerImage left of the label, and the image shifts
				// left by animFrame thirds; with a 60-pixel strip and animFrame 2 it starts 40
				// pixels left of the clip.
				graphics.setClip(getWidth() - currentOffsets[i]
						- bannerImage.getWidth() / 3 - 2, j, bannerImage.getWidth() / 3,
						bannerImage.getHeight());
				graphics.drawImage(bannerImage, getWidth() - currentOffsets[i]
						- bannerImage.getWidth() / 3 - bannerImage.getWidth() * animFrame
						/ 3 - 2, j, Graphics.LEFT | Graphics.TOP);
				graphics.setClip(0, 0, getWidth(), getHeight());
			}

			j += 10;
			j += font.getHeight();
		}

	}

	public final void showNotify() {
		if (timerHandle != null) {
			RacingMidlet.cancelTask(timerHandle);
		}
		// Cancelling first keeps a single pending tick; state 1 waits 200 ms, sliding 10 ms.
		timerHandle = RacingMidlet.schedule(this, state == 1 ? 200L : 10L);
	}

	public final void hideNotify() {
		if (timerHandle != null) {
			RacingMidlet.cancelTask(timerHandle);
		}
		timerHandle = null;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	private final void computeLayout() {
		Font bannerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		targetOffsets[0] = getWidth() - bannerImage.getWidth() / 3 - 4;
		int minSpacing = 0x7fffffff;
		int prevOffset = targetOffsets[0];

		for (int idx = 1; idx < 5; idx++) {
			// minSpacing is the largest step that keeps every label's right end 2 pixels inside
			// the screen: width 176 and a 60-pixel strip give target 152, label widths 40, 50, 60,
			// 70 give 110, 50, 30, 20, so targets are 152, 132, 112, 92, 72.
			int spacing = (targetOffsets[0]
					- bannerFont.stringWidth(GameText.allStrings[67 + idx]) - 2)
					/ idx;
			if (spacing < minSpacing) {
				minSpacing = spacing;
			}
		}

		scrollSpeed = targetOffsets[0];

		for (int idx = 1; idx < 5; idx++) {
			targetOffsets[idx] = targetOffsets[0] - minSpacing * idx;
			currentOffsets[idx] = 0;
			scrollSpeed += targetOffsets[idx];
		}

		// Scales the picture's speed to the labels' total travel: those targets sum to 560, so a
		// 120-pixel picture moves 120 * 33 / 560 = 7 pixels per tick, 18 ticks against the labels'
		// 19.
		scrollSpeed = menuImage.getWidth() * 33 / scrollSpeed;
	}

	void loadResources() {
		menuImage = RaceCanvas.loadImage("/main_menu.png");
		computeLayout();
	}

	public MainMenuCanvas(CommandListener listener, Command firstOption,
			Command secondOption) {
		targetOffsets = new int[5];
		currentOffsets = new int[5];
		bannerX = 0;
		state = 0;
		selectedIndex = 0;
		animFrame = 0;
		bannerImage = RaceCanvas.loadImage("/banner.png");
		commandListener = listener;
		addCommand(firstOption);
		addCommand(secondOption);
		firstCommand = firstOption;
		secondCommand = secondOption;
		setCommandListener(commandHandler);
	}

	private final CommandListener commandHandler = new CommandHandler();

	private class CommandHandler implements CommandListener {

		public final void commandAction(Command command, Displayable displayable) {
			// Keeps the command for notifyCommand and starts the slide-out at the fast delay.
			lastCommand = command;
			state = 2;
			showNotify();
		}
	}
}
