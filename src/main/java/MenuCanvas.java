/*
 * Provides the shared base for the game's menu screens: a black background with a caption, drawn
 * either as centered text lines or as a banner image with the lines beside it, plus up/down
 * selection over itemCount entries and animated arrow markers cut from a six-frame strip. paint
 * records in textY where content may start, so subclasses call super.paint first and then draw
 * downward from textY. showNotify and hideNotify start and cancel a task handed to
 * RacingMidlet.schedule. Each time run fires, it steps animFrame and repaints, which moves the
 * markers.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ===================================================================================
// Base class of the menu screens: draws the caption and the animated selection markers.
public class MenuCanvas extends Canvas implements Runnable
// ===================================================================================
{
	/**
	 * Read once at construction; every later layout calculation uses this stored width.
	 */
	protected final int screenWidth = getWidth();

	// Selected index, I mean which index of menu options was selected.
	protected int selectedIndex = 0;

	/**
	 * Number of entries the default keyPressed lets the selection move across.
	 */
	protected int itemCount;

	// Current frame of the selection marker animation.
	protected int animFrame = 0;

	// Caption lines drawn at the top of the screen.
	protected String lines[];
	boolean showHeaderImage;

	// ------------------------------------------------------------------------------------------
	protected void keyPressed(int keyCode)
	// ------------------------------------------------------------------------------------------
	{
		// The selection stays within 0 to itemCount - 1; a key pressed at either end is ignored
		// without a repaint.
		if( ( keyCode == RaceCanvas.keyDownCode ) && ( selectedIndex < itemCount - 1 ) )
		{
			// Keyboard pressed down button to choose items downward.
			selectedIndex++;
			repaint();
		}

		if( ( keyCode == RaceCanvas.keyUpCode ) && ( selectedIndex > 0 ) )
		{
			// Keyboard pressed up button to choose items upward.
			selectedIndex--;
			repaint();
		}
	}

	public void run()
	{
		// Cycles animFrame through 0, 1, 2, which picks the arrow frame the markers show.
		animFrame++;

		if( animFrame == 3 )
			animFrame = 0;

		repaint();
	}

	/**
	 * Set by paint to the first y below the caption; subclasses advance it as they draw rows.
	 */
	int textY;

	// ------------------------------------------------------------------------------------------
	protected void paint(javax.microedition.lcdui.Graphics g)
	// ------------------------------------------------------------------------------------------
	{
		g.setColor(0, 0, 0);
		// The bottom 7 pixels are left unpainted.
		g.fillRect( 0, 0, screenWidth, getHeight() - 7);

		Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		g.setFont( smallFont );

		if( showHeaderImage )
		{
			int bannerWidth = MainMenuCanvas.menuImage.getWidth();

			g.drawImage(MainMenuCanvas.menuImage, 0 , 5 , Graphics.LEFT | Graphics.TOP);

			// label the banner
			g.setColor( 255, 0, 0 );
			g.fillRect(50, MainMenuCanvas.menuImage.getHeight() - 7 + 10, getWidth(), 2);
			g.setColor( 0, 0, 0 );
			g.fillRect(0,0,2,2);

			// Vertically centers the caption block on the banner, raised by 7 pixels.
			int offY = ( MainMenuCanvas.menuImage.getHeight() - smallFont.getHeight() * lines.length ) /2 - 7;
			g.setColor( 255, 255, 0 );

			for( int i=0; i<lines.length; i++ )
			{
				int sw = smallFont.stringWidth(lines[i]);
				int offX = bannerWidth;
					 
				// Centers each line in the space right of the banner, then pulls it left if it
				// would overrun the screen edge.
				offX = offX + ( ( ( screenWidth - bannerWidth - sw ) / 2 ) );

				if( offX + sw > screenWidth )
					offX = screenWidth - sw;

				g.drawString(lines[i], offX, offY+i*smallFont.getHeight()-2, Graphics.LEFT | Graphics.TOP );
			}

			// Returning here skips the plain caption layout below.
			textY = MainMenuCanvas.menuImage.getHeight() + 10;
			return;
		}
		
		g.setColor( 255, 255, 0 );
		
		for( int i=0; i<lines.length; i++ )
			g.drawString(lines[i],( screenWidth - smallFont.stringWidth( lines[i] ) ) / 2, i*smallFont.getHeight(), Graphics.LEFT | Graphics.TOP );
	
		// Example: one line in a 15 px font gives textY 25.
		textY = smallFont.getHeight() * lines.length + 10;	
	}

	// ------------------------------------------------------------------------------------------
	protected final void drawCenteredItems( Graphics g, String items[], int offsetY)
	// ------------------------------------------------------------------------------------------
	{
		// Uses the font already set on g, so callers set the font first.
		Font f = g.getFont();
		int maxWidth = 0 ;

		for( int i=0; i<items.length; i++ )
			if( maxWidth < f.stringWidth(items[i]) )
				maxWidth = f.stringWidth(items[i]);

		int itemsHeight;

		// The markers sit beside the widest item and are centered on the whole block, so they keep
		// their place whichever line is longest.
		itemsHeight = ( items.length ) * f.getHeight();
		int x = ( screenWidth - maxWidth ) / 2;

		for( int i=0; i<items.length; i++ )
			g.drawString(items[i], screenWidth / 2 , offsetY + i*f.getHeight(), Graphics.HCENTER | Graphics.TOP);

		// draw the animated marker on the left and the right side
		int offY = ( animFrame <= 2 ? animFrame : 3 - animFrame + 1 );

		// The arrow strip holds six frames of equal width: frames 0 to 2 for the left marker, 3 to
		// 5 for the right one.
		int arrowWidth = RacingMidlet.arrowImage.getWidth() / 6;
		int arrowHeight = RacingMidlet.arrowImage.getHeight();

		// Each clip opens a one-frame window, and shifting the image left by whole frames picks
		// the frame that shows. Example: offY 1 shows frame 1 on the left and frame 4 (5 - offY)
		// on the right, so the two sides step through their frames in opposite order.
		g.setClip( x - arrowWidth - 1,offsetY+(itemsHeight-9) /2, arrowWidth, arrowHeight );
		g.drawImage(RacingMidlet.arrowImage, x - arrowWidth - arrowWidth*(offY)-1 , offsetY+(itemsHeight-9) /2, Graphics.LEFT | Graphics.TOP);

		g.setClip( x+maxWidth+1, offsetY+(itemsHeight-9) /2, arrowWidth, arrowHeight );
		g.drawImage(RacingMidlet.arrowImage, x+maxWidth+1 - arrowWidth*(2- (offY)) - arrowWidth*3 , offsetY+(itemsHeight-9) /2, Graphics.LEFT | Graphics.TOP);

		// Restores the full clip so later drawing is not cut off.
		g.setClip( 0, 0, getWidth(), getHeight() );
	}

	// ------------------------------------------------------------------------------------------
	protected final void drawSelectableItems( Graphics g, String items[], int offsetY )
	// ------------------------------------------------------------------------------------------
	{
		for( int o=0; o<items.length; o++ )
		{
			// Unlike drawCenteredItems, the markers here hug the selected item's own width.
			int sw = g.getFont().stringWidth(items[o]);
			int x = ( screenWidth - sw ) / 2;

			if( o == selectedIndex )
			{
				int offY = ( animFrame <= 2 ? animFrame : 3 - animFrame + 1 );

				int arrowWidth = RacingMidlet.arrowImage.getWidth() / 6;
				int arrowHeight = RacingMidlet.arrowImage.getHeight();

				g.setClip( x - arrowWidth - 1,offsetY, arrowWidth, arrowHeight );
				g.drawImage(RacingMidlet.arrowImage, x - arrowWidth - arrowWidth*(offY)-1, offsetY, Graphics.LEFT | Graphics.TOP);

				g.setClip( x+sw+1, offsetY, arrowWidth, arrowHeight );
				g.drawImage(RacingMidlet.arrowImage, x+sw+1 - arrowWidth*(2- (offY)) - arrowWidth*3, offsetY, Graphics.LEFT | Graphics.TOP);

				g.setClip( 0, 0, getWidth(), getHeight() );
				// Setting yellow after the markers makes the selected text yellow and the rest
				// white.
				g.setColor( 255, 255, 0 );
			}
			else
				g.setColor( 255, 255, 255 );

			g.drawString(items[o], screenWidth /2, offsetY, Graphics.HCENTER | Graphics.TOP);
			offsetY += g.getFont().getHeight();
		}
	}

	// ------------------------------------------------------------------------------------------
	protected Object refreshTimer;

	/**
	 * Cancelling any earlier task first keeps only one refresh task tied to this canvas.
	 */
	public void showNotify()
	{
		if( refreshTimer != null )
			RacingMidlet.cancelTask( refreshTimer );

		refreshTimer = RacingMidlet.schedule( this, 200 );
	}

	public void hideNotify()
	{
		if( refreshTimer != null )
			RacingMidlet.cancelTask( refreshTimer );

		// Cleared so that the next showNotify schedules afresh.
		refreshTimer = null;
	}

	// ------------------------------------------------------------------------------------------
	// Get the index of the selected item
	public final int getSelectedIndex()
	// ------------------------------------------------------------------------------------------
	{
		return selectedIndex;
	}

	// ------------------------------------------------------------------------------------------
	void setLine(String line)
	// ------------------------------------------------------------------------------------------
	{
		lines = new String[1];
		lines[0] = line;
	}

	// ------------------------------------------------------------------------------------------
	void setLines( String[] lines )
	// ------------------------------------------------------------------------------------------
	{
		this.lines = lines;
	}

	// ------------------------------------------------------------------------------------------
	MenuCanvas( String[] lines, int icount, boolean header )
	// ------------------------------------------------------------------------------------------
	{
		// icount bounds the selection in keyPressed; header picks the banner layout in paint,
		// which then reads MainMenuCanvas.menuImage.
		this.lines = lines;
		itemCount = icount;
		showHeaderImage = header;
	}

	// ------------------------------------------------------------------------------------------
	MenuCanvas( String line, int icount, boolean header )
	// ------------------------------------------------------------------------------------------
	{
		lines = new String[1];
		lines[0] = line;
		itemCount = icount;
		showHeaderImage = header;
	}
}
