import javax.microedition.lcdui.Graphics;

/**
 * Something on the road: width holds its distance ahead of the player, height its lateral offset,
 * and visibleFlag is 1 for a rider. RaceCanvas keeps the elements in a list linked through parent;
 * subclasses supply the per-tick update and drawing.
 */
public abstract class Element {
	int width;
	Element parent;
	int visibleFlag = 0;
	int height;

	abstract void update();

	abstract void render(Graphics g);
}
