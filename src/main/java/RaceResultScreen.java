/*
 * Lists the top five places after a race or a grand prix, reading GameOptions.RaceRunking or the
 * first column of GPRunking. Each entry is a grid slot that is mapped through IDPrayers to a
 * driver name; slot 0 holds the player's driver. run replaces the marker animation with a blink
 * toggle, so each time it fires the player's row is shown or hidden.
 */
import javax.microedition.lcdui.Graphics;

// ===================================================================================
// Shown after finishing the race 
public class RaceResultScreen extends MenuCanvas
// ===================================================================================
{
	private boolean blinkOn = false,
					gpMode;

	// ------------------------------------------------------------------------------------------
	public final void run()
	// ------------------------------------------------------------------------------------------
	{
		blinkOn = !blinkOn;
		repaint();
	}

	// ------------------------------------------------------------------------------------------
	protected final void paint( javax.microedition.lcdui.Graphics g )
	// ------------------------------------------------------------------------------------------
	{
		super.paint( g );

		textY+=10;

		GameOptions opt = GameOptions.getInstance();
		int rider;

		for( int o=0; o<5; o++ )
		{
			g.setFont(RacingMidlet.smallFont);

			rider = ( gpMode ? GameOptions.GPRunking[o][0] : GameOptions.RaceRunking[o] );

			// The player's own line blinks.
			if( ( rider != 0 ) || blinkOn )
			{
				// place
				g.setColor( 255, 255, 255 );

				if( rider == 0 )
					g.setColor( 255, 255, 0 );

				g.drawString((o+1) + ". " + GameText.riderInfo[10+opt.IDPrayers[rider]], 2, textY, Graphics.LEFT | Graphics.TOP);

				// In grand prix mode the second GPRunking column is also printed, right-aligned.
				if( gpMode )
				{
					String str;
					str = Integer.toString(GameOptions.GPRunking[o][1]);
					g.drawString(str, screenWidth-g.getFont().stringWidth(str) - 2, textY, Graphics.LEFT | Graphics.TOP);
				}
			}

			// textY advances even for a hidden row, so the rows keep their positions while the
			// player's row blinks.
			textY += RacingMidlet.smallFont.getHeight();
		}
	}

	// ------------------------------------------------------------------------------------------
	public RaceResultScreen( boolean gp )
	// ------------------------------------------------------------------------------------------
	{
		super(  gp ? RacingMidlet.lang.r_gpCaption : RacingMidlet.lang.r_raceCaption ,1,false);
		gpMode = gp;
	}
}
