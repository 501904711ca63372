import javax.microedition.lcdui.Graphics;

/**
 * A tree node sized by width and height; subclasses supply the per-tick update and drawing.
 */
public abstract class Element {
	int width;
	Element parent;
	int visibleFlag = 0;
	int height;

	abstract void update();

	abstract void render(Graphics g);
}
