/*
 * Draws a roadside marker in the race view. setMotion sets its track position and side, update
 * measures its distance ahead of the race's track position and moves it on once passed, and render
 * turns that distance into a screen row and a square scaled by the road width. Far squares are
 * plain white boxes; nearer ones also show one of four frames cut from one image strip, and
 * squares that reach the left screen edge are cut to fit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AnimatedSprite extends Element {
  Image image;
  /**
   * Frame sizes in the strip, indexed 0 to 3; render uses frame 0 for the largest squares.
   */
  int[] frameWidths = new int[4];
  int[] frameHeights = new int[4]; 
  int[] frameOffsets = new int[4];
  int x;
  
  /**
   * Both arrays must hold at least four entries. The frames sit side by side in one image strip,
   * so each offset is the sum of the earlier widths: widths {8,6,4,2} give offsets {0,8,14,18}.
   */
  AnimatedSprite(final String path, final int[] widths, final int[] heights) {
    for (int i = 0; i < 4; i++) {
      frameWidths[i]=widths[i];
      frameHeights[i]=heights[i];
    }
    frameOffsets[0]=0;
    for (int i=1; i<4; i++) frameOffsets[i]=frameOffsets[i-1]+widths[i-1];
   
    image = RaceCanvas.loadImage(path);
  }

  // once passed, the sprite moves further along the track and switches side
  void update() {
    // The inherited width field holds the distance ahead, which render turns into a row; the
    // inherited height field holds the signed side set by setMotion.
    width=x-RaceCanvas.raceState.trackPos;
    if (width < 0) {
      // Example: track position 1000 and x 990 give width -10, so x becomes 1240 and a side of 35
      // becomes -35.
      x=x+250;
      height*=-1;
      if (x>RaceCanvas.tables.trackLength) {
        x=x+500;
      }
      return;
    }
  }
  
  public void setMotion (final int position, final int side) {
    x = position;
    height = side;
  }
  
  public void render (Graphics g) {
	  // Rows up from roadBaseY; the square's bottom edge is drawn at roadBaseY minus this value.
	  int actSector=MathUtil.distanceToRow(width);
	  int diam1=RaceCanvas.instance.roadWidths[actSector]*35>>6;
	  // Square side in pixels, at least 1: a road width of 660 gives 660*35>>6 = 360, and
	  // 360/165+1 = 3.
	  int line=diam1/165+1;
	  // Left edge of the square when the side is positive, right edge when it is negative: the
	  // side scales the road width, then the row's Right value is added and roadWidth>>7 is taken
	  // away.
	  int other=(RaceCanvas.instance.roadWidths[actSector]*height>>6)/165+RaceCanvas.instance.Right[actSector]-(RaceCanvas.instance.roadWidths[actSector]>>7);
	  g.setColor(255, 255, 255);
	  // The frame index falls as the square grows. A side of 3 gives 4 - 30/65 = 4, a plain
	  // square; 7 gives 3, 13 gives 2, and 33 gives -1, which is clamped to 0 below.
	  int animFrame=4-(10*line/65);
	  if (animFrame>3) {
		  if (height>0) {
			  if (other>0) {
				  g.fillRect(other, RaceCanvas.roadBaseY-actSector-line, line, line);				  
				  g.setColor(0,0,0);
				  g.drawRect(other, RaceCanvas.roadBaseY-actSector-line, line, line);
			  }
			  else if (other+line>0) {
				  g.fillRect(0, RaceCanvas.roadBaseY-actSector-line, other+line, line);
				  g.setColor(0, 0, 0);
				  // Starting the outline at -1 keeps its left side off screen, so the cut edge
				  // shows no border.
				  g.drawRect(-1, RaceCanvas.roadBaseY-actSector-line, other+line, line);
			  }
		  }
		  else {
			  if (other-line>0) {
				  g.fillRect(other-line, RaceCanvas.roadBaseY-actSector-line, line, line);
				  g.setColor(0,0,0);
				  g.drawRect (other-line, RaceCanvas.roadBaseY-actSector-line, line, line);
			  }
			  else {
				  int nLine=other;
				  if (nLine>0) {
					  g.fillRect(0, RaceCanvas.roadBaseY-actSector-line, nLine, line);
					  g.setColor(0,0,0);
					  g.drawRect(-1, RaceCanvas.roadBaseY-actSector-line, nLine, line);
				  }
			  }
		  }
		  return;
	  }
	  if (animFrame <0) animFrame=0;
	  if (height>0) {
		  if (other>0) {
			  g.fillRect(other, RaceCanvas.roadBaseY-actSector-line, line, line);
			  // Centres the frame in the square. The clip shows only this frame's cell, and the
			  // image is shifted left by the frame's offset.
			  int xx=other+(line-frameWidths[animFrame])/2;
			  int yy=(RaceCanvas.roadBaseY-actSector-line)+((line-frameHeights[animFrame])/2); 
			  g.setClip(xx, yy, frameWidths[animFrame], frameHeights[animFrame]);
			  g.drawImage(image, xx-frameOffsets[animFrame], yy, Graphics.LEFT | Graphics.TOP);
			  // Resets the clip to the full 120 by 160 area before the outline is drawn.
			  g.setClip(0, 0, 120, 160);
			  g.setColor(0,0,0);
			  g.drawRect(other, RaceCanvas.roadBaseY-actSector-line, line, line);
		  }
		  else if (other+line>0) {
			  g.fillRect(0, RaceCanvas.roadBaseY-actSector-line, other+line, line);
			  int xx=other+(line-frameWidths[animFrame])/2;
			  int yy=(RaceCanvas.roadBaseY-actSector-line)+(line-frameHeights[animFrame])/2;
			  g.setClip(xx, yy, frameWidths[animFrame], frameHeights[animFrame]);
			  g.drawImage(image, xx-frameOffsets[animFrame], yy, Graphics.LEFT | Graphics.TOP);
			  g.setClip(0, 0, 120, 160);
			  g.setColor(0,0,0);
			  g.drawRect(-1, RaceCanvas.roadBaseY-actSector-line, other+line, line);
		  }
		  return;
	  }
	  else {
		  if (other-line>0) {
			  g.fillRect(other-line, RaceCanvas.roadBaseY-actSector-line, line, line);
			  // The frame is placed from the square's right edge at other. A side of 13 and a
			  // frame width of 6 give xx = other-3-6, which leaves four pixels on the left and
			  // three on the right.
			  int xx=other-(line-frameWidths[animFrame])/2-frameWidths[animFrame];
			  int yy=(RaceCanvas.roadBaseY-actSector-line)+(line-frameHeights[animFrame])/2;
			  g.setClip(xx, yy, frameWidths[animFrame], frameHeights[animFrame]);
			  g.drawImage(image, xx-frameOffsets[animFrame], yy, Graphics.LEFT | Graphics.TOP);
			  g.setClip(0, 0, 120, 160);
			  g.setColor(0,0,0);
			  g.drawRect (other-line, RaceCanvas.roadBaseY-actSector-line, line, line);
		  }
		  else {
			  int nLine=other;
			  if (nLine>0) {
				  g.fillRect(0, RaceCanvas.roadBaseY-actSector-line, nLine, line);
				  int xx=other-(line-frameWidths[animFrame])/2-frameWidths[animFrame];
				  int yy=(RaceCanvas.roadBaseY-actSector-line)+(line-frameHeights[animFrame])/2;
				  g.setClip(xx, yy, frameWidths[animFrame], frameHeights[animFrame]);
				  g.drawImage(image, xx-frameOffsets[animFrame], yy, Graphics.LEFT | Graphics.TOP);
				  g.setClip(0, 0, 120, 160);
				  g.setColor(0,0,0);
				  g.drawRect(-1, RaceCanvas.roadBaseY-actSector-line, nLine, line);
			  }
		  }
	  }
  }
  
}
