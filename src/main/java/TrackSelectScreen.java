/*
 * Lets the player choose one of three tracks, keeping the choice in GameOptions.selectedCup, and
 * shows the track's name, three statistics and a cropped piece of tracks.png. paint rereads
 * selectedCup every time, so the screen follows the shared option, and keyPressed writes the
 * selection back after each key. In game mode 2 keys are ignored and the name is drawn without
 * markers. The image appears only after loadTrackImage has been called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ===================================================================================
// This is where the player selects the track.
public class TrackSelectScreen extends MenuCanvas
// ===================================================================================
{
	// Image for track selection
	private Image trackImage;
	/**
	 * X boundaries of each track's picture inside tracks.png: track i spans offsets[i] up to
	 * offsets[i+1], giving widths 29, 70 and 48.
	 */
	int[] trackOffsets = { 0, 29, 99,147 };

	// ------------------------------------------------------------------------------------------
	protected final void keyPressed(int code)
	// ------------------------------------------------------------------------------------------
	{
		if( GameOptions.getInstance().gameMode == 2 )
			return;

		if( code == RaceCanvas.keyRightCode )
		{
			// For selecting by pressing right button.
			selectedIndex++;
			
			// Wraps over 0 to 2; left wraps from 0 to 2.
			if( selectedIndex == 3 )
				selectedIndex = 0;

			repaint();
		}

		if(code == RaceCanvas.keyLeftCode )
		{
			// For selecting by pressing left button.
			selectedIndex--;

			if( selectedIndex < 0 )
				selectedIndex = 2;
			repaint();
		}

		GameOptions.getInstance().selectedCup = selectedIndex;
	}

	// ------------------------------------------------------------------------------------------
	protected final void paint( javax.microedition.lcdui.Graphics g )
	// ------------------------------------------------------------------------------------------
	{
		selectedIndex = GameOptions.getInstance().selectedCup;

		super.paint( g );

		// Moves the content 8 px up from the base layout; caption2Y anchors the image placement
		// below.
		textY -= 8;

		int caption2Y = textY - 10;

		GameOptions opt = GameOptions.getInstance();

		g.setColor( 255,255,255 );
		g.setFont( RacingMidlet.smallFont );

		String items[] = RacingMidlet.lang.trackName[ selectedIndex ];

		// In game mode 2 the track name is drawn without the selection markers.
		if( opt.gameMode == 2 )
		{
			selectedIndex = GameOptions.getInstance().selectedCup;

			String items2[] = RacingMidlet.lang.trackName[selectedIndex];

			for( int i=0; i<items2.length; i++ )
				g.drawString( items2[i], ( screenWidth - RacingMidlet.smallFont.stringWidth(items2[i]) ) / 2 , textY +RacingMidlet.smallFont.getHeight()*i, Graphics.LEFT | Graphics.TOP );
		}
		else
			drawCenteredItems( g, items, textY );

		// The statistics header and value rows end 13 px above the bottom edge.
		textY = getHeight() - RacingMidlet.smallFont.getHeight() * 2 - 3;
		textY -= 10;
		
		// Three equal columns, with each string centered in its column.
		int columnSize = screenWidth / 3;

		// Print the column headers.
		g.setColor( 255, 255, 0 );
		
		for( int o=0; o<3; o++ )
			g.drawString(GameText.allStrings[ 47 + o ], (columnSize-RacingMidlet.smallFont.stringWidth(GameText.allStrings[ 47 + o ])) /2 + o*(columnSize), textY, Graphics.LEFT | Graphics.TOP );

		textY += RacingMidlet.smallFont.getHeight();

		// Print the column data for the selected track.
		for( int o=0; o<3; o++ )
		{
			String str = "";
			
			switch(o)
			{
			case 0:
				// Game mode 1 always shows 9 laps instead of the track's CUP_LAPS entry.
				if( opt.gameMode != 1 )
					str = Integer.toString(GameOptions.CUP_LAPS[selectedIndex]);
				else
					str = "9";
				break;
			case 1:
				str = GameOptions.CUP_LENGTHS[selectedIndex] + "m";
				break;
			case 2:
				str = GameOptions.formatTime( opt.trackBestTime[selectedIndex]);
				break;
			}

			g.setColor( 255, 255, 255 );
			g.drawString(str, (columnSize-RacingMidlet.smallFont.stringWidth(str)) / 2 + o*(columnSize), textY, Graphics.LEFT | Graphics.TOP );
		}

		int itemsHeight;

		itemsHeight = RacingMidlet.smallFont.getHeight();
		int imageY = caption2Y + 10 + itemsHeight*2;

		// block which draws the image
		{
			if( trackImage != null )
			{
				int W = trackOffsets[selectedIndex+1] - trackOffsets[selectedIndex];

				// Adds half the leftover height, spacing the image between the track name and the
				// statistics.
				imageY += ( getHeight() - 15 - caption2Y - itemsHeight*4 - trackImage.getHeight() )/2;

				// Example: track 1 has W 70; the clip shows a 70 px window centered on screen, and
				// the image is shifted 29 px left so its pixels 29 to 98 land in it.
				g.setClip( ( screenWidth - W ) / 2, imageY, W, trackImage.getHeight() );
				g.drawImage( trackImage, ( screenWidth - W) / 2 - trackOffsets[selectedIndex], imageY, Graphics.LEFT | Graphics.TOP );
				g.setClip( 0, 0, getWidth(), getHeight() );
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	public void showNotify()
	// ------------------------------------------------------------------------------------------
	{
		GameOptions opt = GameOptions.getInstance();

		// Values above 2 reset to 0 before use, because trackName, CUP_LAPS and
		// trackOffsets[selectedIndex + 1] are indexed for three tracks.
		if( opt.selectedCup > 2 )
			opt.selectedCup = 0;

		selectedIndex = opt.selectedCup;
		super.showNotify();
	}

	// ------------------------------------------------------------------------------------------
	void loadTrackImage()
	// ------------------------------------------------------------------------------------------
	{
		trackImage = RaceCanvas.loadImage( "/tracks.png" );
	}

	// ------------------------------------------------------------------------------------------
	public TrackSelectScreen()
	// ------------------------------------------------------------------------------------------
	{
		super(RacingMidlet.lang.st_captionSelect,1,false);

		selectedIndex = GameOptions.getInstance().selectedCup;
	}
}
