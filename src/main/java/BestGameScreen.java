/*
 * Draws the high score table and places a new total time into it. insertScore finds the slot for
 * GameOptions.gpTotalTime in the ascending bestGameRanking array. When asked to, it shifts the
 * slower entries down and writes the time, plus a default name, into the parallel bestGamePlayers
 * array. The constructor takes a row index to mark, such as the slot insertScore returned. paint
 * draws one row per ranking entry below the caption that MenuCanvas.paint lays out.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// ===================================================================================
// This class for High score table. 
public final class BestGameScreen extends MenuCanvas
// ===================================================================================
{
	// Row to mark in the high score table, or a negative value for none.
	int highlightIndex, rows;

	// ------------------------------------------------------------------------------------------
	public void paint( javax.microedition.lcdui.Graphics g )
	// ------------------------------------------------------------------------------------------
	{
		super.paint( g );
		GameOptions opt = GameOptions.getInstance();

		textY += 10;

		// The time uses the small font but shares its row with the medium-font name, so shifting
		// it down by the height difference lines up their bottom edges.
		int dif = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM).getHeight() - Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL).getHeight();

		for( int r=0; r<rows; r++ )
		{
			// When a row is marked, every other row turns yellow and the marked row stays white;
			// with no mark, all rows are white.
			if( ( highlightIndex >= 0 ) && ( highlightIndex != r ) )
				g.setColor(255, 255, 0);
			else
				g.setColor(255, 255, 255);

			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));

			String bestGP = GameOptions.formatTime( opt.bestGameRanking[r] );
			// The time is right-aligned with a 1 px margin.
			g.drawString(bestGP , getWidth() - g.getFont().stringWidth(bestGP) - 1, textY+2 + dif, Graphics.LEFT | Graphics.TOP);

			if( ( highlightIndex >= 0 ) && ( highlightIndex != r ) )
				g.setColor(255, 255, 0);
			else
				g.setColor(255, 255, 255);

			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));

			g.drawString(RacingMidlet.lang.bestGamePlayers[r], 2, textY+2, Graphics.LEFT | Graphics.TOP);
			textY += g.getFont().getHeight();
		}
	}

	// ------------------------------------------------------------------------------------------
	public static int insertScore( boolean doInsert )
	// ------------------------------------------------------------------------------------------
	{
		GameOptions opt = GameOptions.getInstance();

		int rc = -1;
		int rows = opt.bestGameRanking.length;

		// Counts the entries not greater than the new time, stopping at the first slower one, so
		// rc ends as that count minus one; equal times place the new entry after them.
		for( int r=0; r<rows; r++ )
		{
			if( opt.bestGameRanking[r] > opt.gpTotalTime )
				break;
			rc++;
		}

		// Example with [100, 200, 300]: time 250 gives rc 1, then 2; time 50 gives -1, then 0;
		// time 400 gives 2, the last index, so -1 means the time misses the table.
		if( rc < (rows-1) )
			rc++;
		else
			rc = -1;

		if( doInsert && rc >= 0 )
		{
			// Shifting from the bottom up drops the last entry and keeps each name paired with its
			// time; with doInsert false nothing changes and only the slot is reported.
			for( int r=rows-1; r>rc; r-- )
			{
				opt.bestGameRanking[r] = opt.bestGameRanking[r-1];
				RacingMidlet.lang.bestGamePlayers[r] = RacingMidlet.lang.bestGamePlayers[r-1];
			}

			opt.bestGameRanking[rc] = opt.gpTotalTime;

			RacingMidlet.lang.bestGamePlayers[rc] = GameText.allStrings[ 10 ];
		}

		return rc;
	}

	// ------------------------------------------------------------------------------------------
	public BestGameScreen( int iH )
	// ------------------------------------------------------------------------------------------
	{
		super( RacingMidlet.lang.s_caption,1,false);

		GameOptions opt = GameOptions.getInstance();

		highlightIndex = iH;

		rows = opt.bestGameRanking.length;
	}
}
