/*
 * Lets the player pick one of ten drivers with left and right, and fills the race grid.
 * shufflePlayers writes the chosen driver into GameOptions.IDPrayers slot 0 and four distinct
 * other drivers into slots 1 to 4. It runs on construction and after every key press, so the
 * opponents change each time. paint shows the driver's team lines with markers, then three detail
 * rows at the bottom of the screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// ===================================================================================
// This is where the player selects the car driver.
public class PlayerSelectScreen extends MenuCanvas
// ===================================================================================
{
	// ------------------------------------------------------------------------------------------
	protected final void keyPressed(int code)
	// ------------------------------------------------------------------------------------------
	{
		if( code == RaceCanvas.keyRightCode )
		{
			// Pressed right.
			selectedIndex++;

			// Wraps from 9 to 0; left wraps from 0 to 9.
			if( selectedIndex == 10 )
				selectedIndex = 0;

			repaint();
		}

		if( code == RaceCanvas.keyLeftCode )
		{
			// Pressed left.
			selectedIndex--;

			if( selectedIndex < 0 )
				selectedIndex = 9;

			repaint();
		}

		// Shuffle the other drivers.
		shufflePlayers( selectedIndex );
	}

	// Slot 0 gets the chosen driver, slots 1-4 get distinct random others.
	void shufflePlayers( int id )
	{
		GameOptions opt = GameOptions.getInstance();
		opt.IDPrayers[0] = id;

		// And just shuffle other 4 positions
		Random rnd = new Random();

		for( int i=1;i<5;i++ )
			while( true )
			{
				boolean doExit = true;

				// nextInt() % 10 lies in -9..9, so negating a negative result gives 0..9.
				opt.IDPrayers[i] = rnd.nextInt() % 10;

				if( opt.IDPrayers[i] < 0)
					opt.IDPrayers[i] = -opt.IDPrayers[i];

				// Comparing against every filled slot, slot 0 included, keeps each opponent
				// distinct and different from the chosen driver; a repeat draws again.
				for( int j=0; j<i; j++ )
					if( opt.IDPrayers[i] == opt.IDPrayers[j] )
						doExit = false;

				if( doExit )
					break;
			}
	}

	// ------------------------------------------------------------------------------------------
	protected final void paint( javax.microedition.lcdui.Graphics g )
	// ------------------------------------------------------------------------------------------
	{
		super.paint( g );

		g.setFont( RacingMidlet.smallFont );
		g.setColor( 255,255,255 );

		String items[] = RacingMidlet.lang.playerTeam[selectedIndex];
		drawCenteredItems( g, items, textY );

		// Places the three detail rows so they end 20 px above the bottom edge.
		textY = getHeight() - RacingMidlet.smallFont.getHeight() * 3 - 20;

		// Prints three rows of details for the selected driver.
		for( int o=0; o<3; o++ )
		{
			String str = "";

			switch(o)
			{
			// Each row reads the selected driver's entry from its own table: riderInfo from 10 on,
			// allStrings from 88 on, then riderInfo from 0.
			case 0: str = GameText.riderInfo[10 + selectedIndex]; break;
			case 1: str = GameText.allStrings[88 + selectedIndex]; break;
			case 2: str = GameText.riderInfo[selectedIndex]; break;
			}

			// header
			g.setColor( 255, 255, 0 );
			g.drawString(GameText.allStrings[ 44 + o ], 1, textY, Graphics.LEFT | Graphics.TOP );

			// value
			g.setColor( 255, 255, 255 );
			g.drawString(str, screenWidth-1, textY, Graphics.RIGHT | Graphics.TOP );

			textY += RacingMidlet.smallFont.getHeight();
		}
	}

	// ------------------------------------------------------------------------------------------
	public PlayerSelectScreen()
	// ------------------------------------------------------------------------------------------
	{
		super( RacingMidlet.lang.sr_caption,1,false);
		// Restores the previously chosen driver and builds the opponents before any key is
		// pressed.
		selectedIndex = GameOptions.getInstance().IDPrayers[0];
		shufflePlayers( selectedIndex );
	}
}
