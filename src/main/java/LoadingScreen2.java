import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads resources on a background thread while paint() paints the logo and progress.
 */
public final class LoadingScreen2 extends Screen implements Runnable {

	public static int screenId = -2;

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

	    for (int round = 0; round < 32; round++) {
	
	    	// Bitmap arrived at destination
	    	if (posX[round] == targetX[round] && posY[round] == targetY[round]) {
	    		arrived[round]= true;
	    	} else {

	    		// A slot waits until its start tick, and a speed of 0 freezes it. Every other slot
	    		// moves delta/speed each tick, rounded to whole pixels and at least 1 px per axis.
	    		if (startTick[round] > tick || speed[round] == 0) continue;
	    		
				// Calculation
				int fdX = 1000 * deltaX[round] / speed[round];
				int fdY = 1000 * deltaY[round] / speed[round];
	
				// Round up/down
				if (fdX > 0) fdX = ((fdX + 500) / 1000) * 1000;
				if (fdX < 0) fdX = ((fdX - 500) / 1000) * 1000;
				if (fdY > 0) fdY = ((fdY + 500) / 1000) * 1000;
				if (fdY < 0) fdY = ((fdY - 500) / 1000) * 1000;

				// Ensure minimum speed
				if (fdX == 0 && deltaX[round] > 0) fdX = 1000;
				if (fdX == 0 && deltaX[round] < 0) fdX = -1000;
				if (fdY == 0 && deltaY[round] > 0) fdY = 1000;
				if (fdY == 0 && deltaY[round] < 0) fdY = -1000;

				// Exclude axes that are already done
				if (posX[round]==targetX[round]) fdX = 0;
				if (posY[round]==targetY[round]) fdY = 0;
	
				// Movement that happens if the time has come
				int cxt = posX[round];
				int cyt = posY[round];
				fixedX[round] = posX[round] * 1000 + fdX;
				fixedY[round] = posY[round] * 1000 + fdY;
				posX[round] = fixedX[round]/1000;
				posY[round] = fixedY[round]/1000;
	
				// Exact arrival
				if (
					(cxt > targetX[round] && posX[round] < targetX[round]) || 
					(cxt < targetX[round] && posX[round] > targetX[round]) || 
					(cyt > targetY[round] && posY[round] < targetY[round]) || 
					(cyt < targetY[round] && posY[round] > targetY[round])
				) { 
					posX[round] = targetX[round];
					posY[round] = targetY[round];
					arrived[round] = true;
				}
	        }
	    }
		tick++;
	    
	}


	public void configure() {			
		screenId = StateManager.stateCount;
		titleId = -1;
		leftKey = -1;
		rightKey = -1;
	}


	/**
	 * progress counts finished loading steps. After loading it is padded up to totalSteps-1, every
	 * 30 ms, so the screen stays up for a minimum time.
	 */
	private int totalSteps = 40;
    private int progress = 0;

    public void run() {

	
	initArrays();

	// Step 1st image
	if (AppRuntime.width > AppRuntime.height)  { 
	    // In landscape, landscapeLogoImage is tried first. An image missing or 3 px wide or less counts
	    // as absent, and the portrait logo is loaded instead.
	    TextRenderer.loadImage(TextRenderer.landscapeLogoImage);
	    if (TextRenderer.images[TextRenderer.landscapeLogoImage] == null || TextRenderer.images[TextRenderer.landscapeLogoImage].getWidth()<=3) {
		TextRenderer.loadImage(TextRenderer.logoImage);
	    }
	} else {
	    TextRenderer.loadImage(TextRenderer.logoImage);
	}

	// Step string offsets in the bundle
	TextRenderer.loadStringOffsets("/t_" + TextRenderer.language);

	progress++;
	AppRuntime.canvas.repaint();

	// Step String in the bundle
	TextRenderer.loadStrings("/t_" + TextRenderer.language);

	progress++;
	AppRuntime.canvas.repaint();

	// Step remaining images
	for (int i = 0; i < TextRenderer.imagePaths.length; i++) {	    
	    // The 30 ms pause after each image gives the paint thread time to show progress.
	    TextRenderer.loadImage(i);
	    progress++;
	    AppRuntime.sleep(30L);
	    AppRuntime.canvas.repaint();
	}

	progress++;
	    
	// Waiting for the splash screen to continue
	while(progress < (totalSteps-1)) {
	    progress++;
	    AppRuntime.canvas.repaint();
	    AppRuntime.sleep(30L);
	}

	// Runs on the loader thread once every step is done.
	ThreeButtonMenu.returnToScreen();

    }

    public static void selectLanguage() {
		// Pick the logo image for the current language
	/*
		en English
		fr French
		it Italian
		de German
		es Spanish
		pl Polish
		ru Russian
	*/
		if ("es".equals(TextRenderer.language)) { TextRenderer.logoImage = 34; }	
   
		// An unknown language leaves logoImage unchanged. The landscape logo is always 7 indices
		// after the portrait one.
		if ("en".equals(TextRenderer.language)) {  TextRenderer.logoImage = 33; }

		if ("fr".equals(TextRenderer.language)) { TextRenderer.logoImage = 35; }
		if ("it".equals(TextRenderer.language)) { TextRenderer.logoImage = 36; }

		if ("de".equals(TextRenderer.language)) { TextRenderer.logoImage = 32; }
	
		if ("pl".equals(TextRenderer.language)) { TextRenderer.logoImage = 38; }
		if ("ru".equals(TextRenderer.language)) { TextRenderer.logoImage = 37; }

		TextRenderer.landscapeLogoImage = TextRenderer.logoImage + 7;

		StateManager.changeState(screenId);
	}


    public void layout(int cmd) {
	// A new loader thread starts on every layout.
	new Thread(this).start();
    }


    public int getScreenId() {
	return screenId;
    }

    public String toString() {
	return "" + getClass().getName() + " (id = " + screenId + ")";
    }

    public void paint (Graphics g) {

	g.setClip(0,0,screenWidth,screenHeight);
	g.setColor(0xFB80B2);
	g.fillRect(originX,originY,screenWidth,screenHeight);

	// Only the background is drawn until the image table exists.
	if (TextRenderer.images == null) return;

	Image img = TextRenderer.images[TextRenderer.logoImage];
	// The landscape logo is used under the same 3 px rule as the loader.
	if (screenWidth>screenHeight && TextRenderer.images[TextRenderer.landscapeLogoImage]!=null && TextRenderer.images[TextRenderer.landscapeLogoImage].getWidth()>3) img = TextRenderer.images[TextRenderer.landscapeLogoImage];
	if (img == null) return;

	int imgOffsetX1 = img.getWidth();
	int imgOffsetY1 = img.getHeight();

	int offsetX1 = (screenWidth -  imgOffsetX1)/2;
	int offsetY1 = (screenHeight - imgOffsetY1)/2;

	// Fixed offset for tall images on 260-pixel-high screens
	if (screenHeight == 260 && imgOffsetY1 > 260 ) offsetY1 = -9;

	g.drawImage(img, offsetX1, offsetY1, 0);

	// Animation
	if (posX!=null) update();

    }

}
