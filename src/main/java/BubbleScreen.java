import javax.microedition.lcdui.Graphics;

/**
 * Intro animation. Slots 0-1 are the side columns, 2 the strip, 3 the sweep, 4-13 the sprites;
 * paint() steps the animation once per frame.
 */
public final class BubbleScreen extends Screen {

    public static BubbleScreen instance;
    public static int screenId = -2;

    private int margin;
    private int moveCount;
    private int visibleCount;
    private int[] order;  // index into bitmap

    public void configure() {
	instance = this;
	// The id is the state count at registration, so it stays -2 until configure has run once.
	screenId = StateManager.stateCount;
	titleId = -1;
	leftKey = -1;
	rightKey = -1;
    }

    public static void switchToScreen() {
	StateManager.changeState(screenId);
    }

    public void init() {
	initArrays();
	
	margin = 0;
	// Both columns are placed using the width of image 29, so images 28 and 29 are assumed to be
	// the same width.
	int logoW = TextRenderer.images[29].getWidth(); 
	int startX = -logoW;
	int endX = margin;

	// Column sliding in from the left
	setTarget(0,  startX,  0,  endX, 0,  0, 8);	
	
	// Column sliding in from the right
	startX = screenWidth;
	endX = screenWidth - margin - logoW;
	setTarget(1,  startX, 0,  endX, 0, 0, 8);
	
	// Strip moving down, starting well above the screen after a short delay
	int imgOffsetY2 = TextRenderer.images[3].getHeight();
	// Moves from two strip heights above the top to one strip height below the bottom over 45
	// steps, starting at tick 4.
	setTarget(2,  0, -imgOffsetY2*2,  0,  screenHeight+imgOffsetY2, 4,  45);

	// Sweep from left to right with a random delay
	setTarget(3, -180, 0, screenWidth+180, 0, AppRuntime.randomInt(0,20), 35);
	
	// Counts strip reversals. Values 0-3 select which sprite is active, and 4 or more moves to the
	// final centering phase.
	moveCount = 0; 

	// Initialize the array of sprite images
	order = new int[10];
	// Sprites sit at -1000 so they stay off screen until paint() gives them a target. The order
	// array maps sprite slots to images 12-21.
	for(int i=0; i<10; i++){
	    order[i]=12+i;
	    posX[4+i]=-1000;
	    posY[4+i]=-1000;
	    targetX[4+i]=-1000;
	    targetY[4+i]=-1000;	    
	}
	// Reorder to be different in every play
	for (int i=0; i<10; i++){
	    int tmp = order[i];
	    // The swap index is drawn from the whole range 0..9 on every pass, not from i..9.
	    int b = AppRuntime.randomInt(0, 10-1);
	    order[i] = order[b];
	    order[b] = tmp;
	}

	// Only the first four shuffled images are ever drawn, one for each pass of the strip.
	visibleCount = 4;
    }

    
    private int[] fixedX, fixedY;
    public int tick;

    public int[] posX, posY, targetX, targetY, deltaX, deltaY, startTick, speed;
    public boolean[] arrived;

    /**
     * Every slot starts at 0,0 with target 0,0, so unused slots count as arrived on the first
     * update.
     */
    private void initArrays() {
	
	posX = new int[32];
	posY = new int[32];
	targetX = new int[32];
	targetY = new int[32];
	deltaX = new int[32];
	deltaY = new int[32];
	startTick = new int[32];
	speed = new int[32];
	arrived = new boolean[32];
	fixedX = new int[32];
	fixedY = new int[32];
	tick = 0;
	lastWidth  = screenWidth;
	lastHeight = screenHeight;
    }

    /**
     * A speed of 0 keeps the slot still until it is set again. fixedX and fixedY hold the position
     * times 1000 so fractional steps add up.
     */
    private void setTarget(int elem, int px, int py, int tx, int ty, int starttick, int delta) {
	posX[elem] = px;
	posY[elem] = py;	   
	targetX[elem] = tx;
	targetY[elem] = ty;	   
	startTick[elem] = starttick;
	speed[elem]= delta;
	arrived[elem] = (posX[elem]==targetX[elem] && posY[elem]==targetY[elem]);
	deltaX[elem]= tx-px;
	deltaY[elem]= ty-py;
	fixedX[elem] = posX[elem]*1000;
	fixedY[elem] = posY[elem]*1000;
    }

    
    private int lastWidth, lastHeight;
    /**
     * Each step moves by delta/speed, rounded to whole pixels and at least 1 pixel per axis. For
     * example, a delta of 100 at speed 45 gives 2222, which rounds to 2000, so 2 px per tick.
     */
    public void update() {

	for (int i=0; i<32; i++) {
	    // Bitmap arrived at destination
	    if (posX[i]==targetX[i] && posY[i]==targetY[i]) {
		arrived[i] = true;
	    } else {
		// Are we still waiting?
		if (startTick[i]>tick || speed[i]==0) continue;
		// Calculation
		int fdx = 1000 * deltaX[i]/speed[i];
		int fdy = 1000 * deltaY[i]/speed[i];
		// Round up/down
		if (fdx>0) fdx = ((fdx+500)/1000)*1000;
		if (fdx<0) fdx = ((fdx-500)/1000)*1000;
		if (fdy>0) fdy = ((fdy+500)/1000)*1000;
		if (fdy<0) fdy = ((fdy-500)/1000)*1000;
		// Ensure minimum speed
		if (fdx==0 && deltaX[i]>0) fdx = 1000;
		if (fdx==0 && deltaX[i]<0) fdx = -1000;
		if (fdy==0 && deltaY[i]>0) fdy = 1000;
		if (fdy==0 && deltaY[i]<0) fdy = -1000;
		// Exclude axes already done
		if (posX[i]==targetX[i]) fdx = 0;
		if (posY[i]==targetY[i]) fdy = 0;
		// Move both axes (but one or both of their deltas may be zero)
		int cxt=posX[i], cyt=posY[i];
		// The rounded step is added to the fixed-point value. The old pixel position is kept in
		// cxt/cyt to detect overshoot.
		fixedX[i] += fdx; fixedY[i] += fdy;
		posX[i] = fixedX[i]/1000;
		posY[i] = fixedY[i]/1000;
		// Exact arrival
		if ( (cxt>targetX[i] && posX[i]<targetX[i]) || 
		     (cxt<targetX[i] && posX[i]>targetX[i]) || 
		     (cyt>targetY[i] && posY[i]<targetY[i]) || 
		     (cyt<targetY[i] && posY[i]>targetY[i]) ) {
		    // If either axis overshoots, the slot snaps to its full target on both axes.
		    posX[i] = targetX[i];  posY[i] = targetY[i];  arrived[i]=true;
		}
	    }
	}
	tick++;
    }

    /**
     * Re-anchors slots after a size change. A coordinate below 5/30 of the old size keeps its
     * distance from 0. One in 5/30 to 25/30 keeps its offset from the centre. One beyond 25/30
     * keeps its offset from the far edge. For example, old width 240 and new width 320 turn x=230
     * into 310.
     */
    private void rescale() {
	if (fixedY==null) return;
	int fromLW, fromLH;
	int refX, refY;
	for (int i=0; i<32; i++) {
	    fromLW = screenWidth;
	    fromLH = screenHeight;
	    refX = lastWidth;
	    refY = lastHeight;
	    // Horizontal move back to screen
	    if (posX[i]<(lastWidth*5/30)) {refX = 0; fromLW=0;}
	    // Vertical move back to screen
	    if (posY[i]<(lastHeight*5/30)) {refY = 0; fromLH=0;}
	    // Horizontal centered move back to screen
	    if (posX[i]>=(lastWidth*5/30) && posX[i]<(lastWidth*25/30)) {refX = lastWidth/2; fromLW=screenWidth/2;}
	    // Vertical centered move back to screen
	    if (posY[i]>=(lastHeight*5/30) && posY[i]<(lastHeight*25/30)) {refY = lastHeight/2; fromLH=screenHeight/2;}
	    
	    // Speed is kept, so only the remaining path is rescaled, not the number of ticks.
	    posX[i] = fromLW - (refX-posX[i]) ;
	    posY[i] = fromLH - (refY-posY[i]);
	    targetX[i] = fromLW - (refX-targetX[i]);
	    targetY[i] = fromLH - (refY-targetY[i]);
	    fixedX[i] = fromLW*1000 - (refX*1000-fixedX[i]);
	    fixedY[i] = fromLH*1000 - (refY*1000-fixedY[i]);
	    // deltaX is scaled but posX/targetX are shifted, so the step size can differ from the new
	    // remaining distance.
	    deltaX[i]=deltaX[i]*screenWidth/lastWidth;
	    deltaY[i]=deltaY[i]*screenHeight/lastHeight;
	    
	}
	lastWidth = screenWidth;
	lastHeight = screenHeight;
    }

    public void onKeyPressed(int cmd) {
	switch (cmd) {
	case 6: // back
	    StateManager.goBack(); break;
	case 5: case 7: // forward
	    
	    break;
	}
    }

    public void layout(int type) {
    }

    public void refresh() {
	rescale();
    }

    public void onHide() {
	collectGarbage();
    }

    private static void collectGarbage() {
	System.gc();
    }


    public int getScreenId() {
	return screenId;
    }

    public String toString() {
	return "" + getClass().getName() + " (id = " + screenId + ")";
    }


    public void paint(Graphics g) {

	g.setClip(0,0,screenWidth,screenHeight);
	g.setColor(0xFB80B2);
	g.fillRect(originX,originY,screenWidth,screenHeight);
	int offsetX1 = TextRenderer.images[1].getWidth();
	int offsetY1 = TextRenderer.images[1].getHeight();
	g.drawImage(TextRenderer.images[1], (screenWidth-offsetX1)/2, (screenHeight-offsetY1)/2, 0);

	int imgWidth2 = TextRenderer.images[2].getWidth();
	int imgHeight2 = TextRenderer.images[2].getHeight();
 
	g.setClip(0, 0, screenWidth,  screenHeight);
	g.drawImage(TextRenderer.images[2],  (screenWidth-imgWidth2)/2, (screenHeight-imgHeight2)/2,  0);

	// Restart the sweep once it has finished
	if (arrived[3]) setTarget(3, -180, 0, screenWidth+180, 0, 4, 35);
	
	int imgOffsetY2 = TextRenderer.images[3].getHeight();
	int afterY = posY[2];
	// Each reversal advances moveCount, and the sprite at 4+moveCount is the one animated during
	// that pass.
	switch (moveCount) {
	case 0: case 1: case 2: case 3:
	    // Reverse the strip after it reached the bottom
	    if (arrived[2] && afterY>1) { 
		setTarget(2,  0,  screenHeight+imgOffsetY2, 0, -imgOffsetY2*2,  0,  45);
		moveCount++;
	    }
	    // Reverse the strip after it reached the top
	    if (arrived[2] && afterY<0) {
		setTarget(2,  0,  -imgOffsetY2*2, 0, screenHeight+imgOffsetY2,  0,  45);
		moveCount++;
	    }
	    // Strip moving down
	    if (targetY[2]>1) {
		// Past 60% of the height: send the current sprite off upwards
		if (afterY>(screenHeight*6/10)) {
		    // The sprite is sent off only while it still targets the centre, so one launch happens
		    // per pass and later frames don't restart it.
		    if (targetY[4+moveCount]==screenHeight/2) { 
			int sw = AppRuntime.randomInt(-300,+screenWidth+200);
			int sh = AppRuntime.randomInt(0-500,-200); 
			setTarget(4+moveCount, screenWidth/2, screenHeight/2, sw, sh, 0, 240);
		    }
		} else {
		    // Keep the current sprite in the center
		    setTarget(4+moveCount, screenWidth/2, screenHeight/2, screenWidth/2, screenHeight/2, 0, 1);
		}
	    }
	    // Strip moving up
	    if (targetY[2] < 0) {
		// Above 40% of the height: send the current sprite off downwards
		if (afterY < (screenHeight*4/10)) {
		    if (targetY[4+moveCount] == screenHeight/2) { 
			int sw = AppRuntime.randomInt(-300,+screenWidth+200);
			int sh = AppRuntime.randomInt(screenHeight+200,screenHeight+500); 
			setTarget(4+moveCount, screenWidth/2, screenHeight/2, sw, sh, 0, 240);
		    }
		} else {
		    // Keep the current sprite in the center
		    setTarget(4+moveCount, screenWidth/2, screenHeight/2, screenWidth/2, screenHeight/2, 0, 1);
		}
	    }

	    break;
	default: 
	    // Move the strip to the vertical center
	    if (targetX[2]==0) {
		// Centres the strip in the area above the soft bar. Speed is scaled so that a full-screen
		// distance takes about 45 ticks, with a minimum of 1.
		int relation = (screenHeight-StateManager.softBarHeight)/2;
		int diff = relation - posY[2];
		if (diff<0) diff=-diff;
		int st = (diff*45)/(screenHeight+imgOffsetY2*2);
		if (st==0) {st=1;};
		// A target x of 10 marks the centering leg, so the targetX==0 test fires only once.
		setTarget(2,  0,  posY[2], 10, (screenHeight-StateManager.softBarHeight)/2,  0,  st);
	    }
	    // When it has arrived, move it quickly to the right
	    if (arrived[2] && targetX[2]==10) setTarget(2,  0,  posY[2], 30, posY[2],  0,  3);
	    // When the target position is reached, continue to the menu
	    if (arrived[2] && posX[2]==30) MenuScreen.advance();

	}
	renderSprites(g);
	// Side columns, tiled vertically
	g.setClip(0,  0,  screenWidth,  screenHeight);
	int imgWidth = TextRenderer.images[29].getWidth();
	int imgHeight = TextRenderer.images[29].getHeight();
	for (int y=0; y<screenHeight; y+=imgHeight) {
	    g.drawImage(TextRenderer.images[28], posX[0],  y,  0); 
	    g.drawImage(TextRenderer.images[29], posX[1],  y,  0);
	}

	// The strip and the sweep are clipped between the two columns, so the sweep is hidden as it
	// enters and leaves.
	ImageTiler.drawHorizontalTiles(g,margin+imgWidth, afterY, screenWidth-margin*2-imgWidth*2, 3);
	int featherH = TextRenderer.images[0].getHeight();
	g.setClip(margin+imgWidth,  0,  screenWidth-margin*2-imgWidth*2,  screenHeight); // invisible on both sides
	g.drawImage(TextRenderer.images[0], posX[3]  , afterY - (featherH-imgOffsetY2)/2,  0); 

	// The animation advances one tick per rendered frame, so its speed follows the frame rate.
	update();
	StateManager.showCurrent();
    }


    
    public void renderSprites(Graphics g) {
	
	int imgOffsetY2 = TextRenderer.images[3].getHeight();
	int afterY = posY[2];
	for (int i=0; i<visibleCount; i++) {
	    int imgOffsetX1 = TextRenderer.images[order[i]].getWidth();
	    int imgOffsetY1 = TextRenderer.images[order[i]].getHeight();
	    int sourceX = posX[4+i];
	    int sourceY = posY[4+i];
	    // The current sprite is only shown on one side of the strip
	    if (i==moveCount) {
		// Odd passes move up, so the active sprite is clipped to below the strip; even passes clip
		// it to above. It looks as if it comes out from behind the strip.
		if (i%2==1) {
		    // Below the strip
		    g.setClip(0, afterY+imgOffsetY2, screenWidth, screenHeight);	   
		} else {
		    // Above the strip
		    g.setClip(0, 0, screenWidth, afterY);
		}
	    } else {
		g.setClip(0, 0, screenWidth, screenHeight);
	    }
	    // Sprite positions are centre points.
	    g.drawImage(TextRenderer.images[order[i]], sourceX-imgOffsetX1/2, sourceY-imgOffsetY1/2,  0); 
	}
    }
}
