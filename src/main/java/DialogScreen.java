import javax.microedition.lcdui.Graphics;

public final class DialogScreen extends Screen {

    

    private int panelX, panelY;
    private static String title; 
    
    private ScrollLabel dialog;

    public static int screenId = -2;

    /**
     * Wraps text to width w using TextRenderer.
     */
    private static String wrapText (String s, int w) {
	return TextRenderer.wrapText(s,w);
    }

    public void configure() {
	screenId = StateManager.stateCount;
	titleId = 17;
	leftKey = 8;
	rightKey = 11;
    }

    public void init() {
	
    }

    public static void switchToScreen() {
	StateManager.changeState(screenId);
    }

    // Animation
    private int[] fixedX, fixedY;
    public int tick;

    public int[] posX, posY, targetX, targetY, deltaX, deltaY, startTick, speed;
    public boolean[] arrived;
    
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
    }
    
    private void update() {

	for (int i=0; i<32; i++) {
	    // Bitmap arrived at destination
	    if (posX[i]==targetX[i] && posY[i]==targetY[i]) {
		arrived[i] = true;
	    } else {
		// Are we still waiting?
		if (startTick[i]>tick || speed[i]==0) continue;
		// Calculation
		int fdx = 1000*deltaX[i]/speed[i];
		int fdy = 1000*deltaY[i]/speed[i];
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
		fixedX[i] = posX[i]*1000 + fdx; fixedY[i] = posY[i]*1000 + fdy;
		posX[i] = fixedX[i]/1000;
		posY[i] = fixedY[i]/1000;
		// Exact arrival
		if ( (cxt>targetX[i] && posX[i]<targetX[i]) || (cxt<targetX[i] && posX[i]>targetX[i]) || (cyt>targetY[i] && posY[i]<targetY[i]) || (cyt<targetY[i] && posY[i]>targetY[i]) ) {
		    posX[i] = targetX[i]; posY[i] = targetY[i]; arrived[i]=true;
		}
	    }
	}
	tick++;
    }

    public void layout(int cmd) {
	initArrays();
	// The panel is 4/5 of the width and 212/320 of the height, centred in paint().
	panelX = screenWidth*4/5;
	panelY = screenHeight*212/320;
	
	// Text Scrolling rather than page control
	int cancel = TextRenderer.images[25].getWidth();
	// The width of image 25 is reserved beside the text.
	title = wrapText(TextRenderer.strings[22], panelX - cancel - 1);
	dialog  = new ScrollLabel(title, panelX, panelY);
    }

    /**
     * Rebuilds the layout after a resize, but only if layout has already run.
     */
    public void refresh() {
	if (posX==null) return;
	// The argument is ignored by layout.
	layout(ThreeButtonMenu.screenId);

    }
    
    public void onHide() {

    }

    public void paint (Graphics g) {

	drawBackground(g);

	// The soft bar sits an extra 3/320 of the height above the reserved bar height.
	int buttonBar = screenHeight-StateManager.softBarHeight - screenHeight*3/320;
	StateManager.drawTitleBar(g, 0);
	StateManager.drawSoftBar(g,buttonBar);

	int lx = (screenWidth-panelX)/2;
	int ly = (screenHeight-panelY)/2;

	dialog.paint(g, lx, ly);

	update();
	
	StateManager.showCurrent();
    }


    
    public void onPointerPressed() {
	dialog.beginDrag();
    }

    public void onPointerDragged(int x,int y) {
	dialog.drag(y);
    }

    public void onKeyPressed(int cmd) {
	// Every command is passed to the scroll label first, including the ones that then leave the
	// screen.
	dialog.scroll(cmd);
	
	switch (cmd) {
	case 5: case 7: // forward button
	    QuizScreen.switchToScreen();
	    break;
	case 6: // rear button
	    ThreeButtonMenu.returnToScreen();
	    break;

	}
    }

    public int getScreenId() {
	return screenId;
    }

    public String toString() {
	return "" + getClass().getName() + " (id = " + screenId + ")";
    }

}
