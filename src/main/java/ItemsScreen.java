/*
 * Shows the item list under the header in the medium system font, through the inherited
 * drawSelectableItems, two pixels below textY.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemsScreen extends MenuCanvas {

	protected final void paint(Graphics g) {
		super.paint(g);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		drawSelectableItems(g, RacingMidlet.lang.im_items, super.textY + 2);
	}

	public ItemsScreen() {
		super(GameText.allStrings[30], 3, GameText.variant != "f");
	}
}
