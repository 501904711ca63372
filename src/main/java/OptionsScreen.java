/*
 * Lets the player change four settings and pick from four menu items on one screen. selectedIndex
 * runs over 0 to 7: rows 0 to 3 are settings whose values come from RacingMidlet.lang.o_values,
 * and rows 4 to 7 are items from GameText.allStrings. Left and right on a settings row step that
 * row's value index with wraparound, and applyOptions writes the result into GameOptions at once.
 * The constructor reads the same settings back into optionIndices, so the two mappings must stay
 * in step. Moving between rows 3 and 4 swaps the soft command between next and ok.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

// ===================================================================================
// This class is for Options screen.
public class OptionsScreen extends MenuCanvas
// ===================================================================================
{
	// Index of the chosen value for each of the four options.
	private int optionIndices[] = new int[4];
	private Command leftCommand, rightCommand;

	// ------------------------------------------------------------------------------------------
	protected final void keyPressed( int code )
	// ------------------------------------------------------------------------------------------
	{
		if( code == RaceCanvas.keyDownCode )
		{
			// The selection stops at 7; the swap fires only on arriving at 4 from 3, because
			// pressing down at 7 keeps the index at 7.
			if( selectedIndex < 7 )
				selectedIndex++;

			if( selectedIndex == 4 )
			{ 
				// Set the "button" menu
				removeCommand( RacingMidlet.nextCommand );
				addCommand( RacingMidlet.okCommand );
			}
		}

		if( code == RaceCanvas.keyUpCode )
		{
			if( selectedIndex > 0 )
				selectedIndex--;

			// Arriving on row 3 from row 4 restores the next command for the settings rows.
			if( selectedIndex == 3 )
			{ 
				// Set the "button" menu
				removeCommand( RacingMidlet.okCommand );
				addCommand( RacingMidlet.nextCommand );
			}
		}

		if( code == RaceCanvas.keyLeftCode )
			if( selectedIndex < 4 )
			{
				optionIndices[selectedIndex]--;
				// Wraps to the last value; with two values, 0 moves to 1.
				if( optionIndices[selectedIndex] < 0 )
					optionIndices[selectedIndex] = RacingMidlet.lang.o_values[selectedIndex].length - 1;

				applyOptions();
			}

		if( code == RaceCanvas.keyRightCode )
			if( selectedIndex < 4 )
			{
				optionIndices[selectedIndex]++;
				// Wraps back to the first value after the last one.
				if( optionIndices[selectedIndex] == RacingMidlet.lang.o_values[selectedIndex].length )
					optionIndices[selectedIndex] = 0;

				applyOptions();
			}
	}

	// ------------------------------------------------------------------------------------------
	protected final void paint( javax.microedition.lcdui.Graphics g )
	// ------------------------------------------------------------------------------------------
	{
		super.paint( g );

		for( int o=0; o<4; o++ )
		{
			g.setFont(RacingMidlet.smallFont);

			String optionValue = RacingMidlet.lang.o_values[o][optionIndices[o]];

			// set the arrows 
			int arrowWidth = RacingMidlet.arrowImage.getWidth() / 6;
			int arrowHeight = RacingMidlet.arrowImage.getHeight();
			// Values are right-aligned with a 5 px margin; the left marker sits just before the
			// value and the right marker at the screen edge.
			int optionX = screenWidth - RacingMidlet.smallFont.stringWidth(optionValue) - 5;

			g.setColor( 255, 255, 255 );

			if( o == selectedIndex )
			{
				// Only the selected row's label turns yellow; values are always drawn in pink.
				g.setColor( 255, 255, 0 );

				int offY = ( animFrame <= 2 ? animFrame : 3 - animFrame + 1 );

				g.setClip( optionX - (arrowWidth-1), textY, arrowWidth, arrowHeight );
				g.drawImage( RacingMidlet.arrowImage, optionX - (arrowWidth-1) - arrowWidth*(offY), textY, Graphics.LEFT | Graphics.TOP );

				g.setClip( screenWidth - ( arrowWidth - 2 ), textY, arrowWidth, arrowHeight );
				g.drawImage( RacingMidlet.arrowImage, screenWidth - (arrowWidth - 2)- arrowWidth*(2- (offY)) - arrowWidth*3, textY, Graphics.LEFT | Graphics.TOP );

				g.setClip( 0, 0, getWidth(), getHeight() );
		   }

			g.drawString(GameText.allStrings[ 50 + o ], 0, textY, Graphics.LEFT | Graphics.TOP );

			g.setColor( 255, 0, 128 );
			g.drawString(optionValue, optionX, textY, Graphics.LEFT | Graphics.TOP );

			textY += RacingMidlet.smallFont.getHeight();
		}

		// it's a menu options
		for( int o=0; o<4; o++ )
		{
			g.setFont(RacingMidlet.smallFont);

			if( o+4 != selectedIndex )
			{
				g.setColor( 255, 255, 255 );
				g.drawString(GameText.allStrings[ 54 + o ], screenWidth/2, textY, Graphics.HCENTER | Graphics.TOP );
			}
			else
			{
				g.setColor( 255, 255, 0 );
				// The selected item goes through drawCenteredItems as a one-element array so it
				// gets markers; the others are plain centered text.
				String items[] = new String[1]; items[0] = GameText.allStrings[ 54 + o ];

				drawCenteredItems( g, items, textY );
			}

			textY += RacingMidlet.smallFont.getHeight();
		}
	}

	// ------------------------------------------------------------------------------------------
	void applyOptions()
	// ------------------------------------------------------------------------------------------
	{
		// Index 0 means on for the first three settings; difficulty stores the index itself, so
		// the order of its value list is the order of difficulty levels.
		GameOptions opt = GameOptions.getInstance();

		// sound on
		GameOptions.soundEnabled = ( optionIndices[0] == 0 );

		// auto acceleration
		opt.autoAccel = ( optionIndices[1] == 0 );

		// auto brakes
		opt.autoBrake = ( optionIndices[2] == 0 );

		// difficulty
		GameOptions.difficulty = optionIndices[3];
	}

	// ------------------------------------------------------------------------------------------
	public OptionsScreen(Command next, Command ok)
	// ------------------------------------------------------------------------------------------
	{
		super(GameText.allStrings[ 32 ],1,false);

		GameOptions opt = GameOptions.getInstance();

		// Inverse of applyOptions: on maps to index 0 and off to 1.
		optionIndices[0] = ( GameOptions.soundEnabled ? 0 : 1 );

		optionIndices[1] = opt.autoAccel ? 0 : 1;
		optionIndices[2] = opt.autoBrake ? 0 : 1;
		optionIndices[3] = GameOptions.difficulty;

		leftCommand = next;
		rightCommand = ok;
	}
}
