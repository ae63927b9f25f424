import javax.microedition.lcdui.Graphics;

/**
 * Menu screen that slides in two side patterns, the bars and a text panel showing a title with a
 * randomly chosen text.
 */
public final class MenuScreen extends Screen {

    /**
     * The number of frames the tweens have been updated.
     */
    public int tweenFrame;

    /**
     * The tweened X positions in thousandths of a pixel.
     */
    private int[] fixedX;

    /**
     * The tweened Y positions in thousandths of a pixel.
     */
    private int[] fixedY;

    public int[] tweenX;
    public int[] tweenY;
    public int[] tweenTargetX;
    public int[] tweenTargetY;
    public int[] tweenDeltaX;
    public int[] tweenDeltaY;
    public int[] tweenStart;
    public int[] tweenDuration;
    public boolean[] tweenDone;

    /**
     * The screen width the tweens were laid out for.
     */
    private int lastWidth;

    /**
     * The screen height the tweens were laid out for.
     */
    private int lastHeight;

    /**
     * The screen's id.
     */
    public static int screenId = -2;

    /**
     * The X coordinate of the background pattern.
     */
    private int sideX;

    /**
     * The width of the panel.
     */
    private int panelWidth;

    /**
     * The height of the text panel.
     */
    private int panelY;

    /**
     * The formatted title text.
     */
    private String titleText;

    /**
     * A table for tracking recently used answers.
     */
    private int[] recentAnswers;

    /**
     * The current index in the recent answers table.
     */
    private int recentIndex = 0;

    /**
     * The text display component.
     */
    private ScrollLabel textBox;

    private static String fitText(String text, int width) {
        return TextRenderer.wrapText(text, width);
    }

    private static void setFont(int font) {
        TextRenderer.setFont(font);
    }

    /**
     * Creates the tween tables for the current screen size.
     */
    private void allocate() {
        tweenX = new int[32];
        tweenY = new int[32];
        tweenTargetX = new int[32];
        tweenTargetY = new int[32];
        tweenDeltaX = new int[32];
        tweenDeltaY = new int[32];
        tweenStart = new int[32];
        tweenDuration = new int[32];
        tweenDone = new boolean[32];
        fixedX = new int[32];
        fixedY = new int[32];
        tweenFrame = 0;
        lastWidth = screenWidth;
        lastHeight = screenHeight;
    }

    /**
     * Sets up a tween from a start position to a target position.
     */
    private void setTarget(int index, int x, int y, int targetX, int targetY, int start, int duration) {
        tweenX[index] = x;
        tweenY[index] = y;
        tweenTargetX[index] = targetX;
        tweenTargetY[index] = targetY;
        tweenStart[index] = start;
        tweenDuration[index] = duration;
        tweenDone[index] = tweenX[index] == tweenTargetX[index] && tweenY[index] == tweenTargetY[index];
        tweenDeltaX[index] = targetX - x;
        tweenDeltaY[index] = targetY - y;
        fixedX[index] = tweenX[index] * 1000;
        fixedY[index] = tweenY[index] * 1000;
    }

    /**
     * Advances all tweens by one frame.
     */
    private void updateTweens() {
        for (int index = 0; index < 32; index++) {
            if (tweenX[index] == tweenTargetX[index] && tweenY[index] == tweenTargetY[index]) {
                tweenDone[index] = true;
            } else if (tweenStart[index] <= tweenFrame && tweenDuration[index] != 0) {
                int stepX = 1000 * tweenDeltaX[index] / tweenDuration[index];
                int stepY = 1000 * tweenDeltaY[index] / tweenDuration[index];
                // Round the steps to whole pixels
                if (stepX > 0) {
                    stepX = (stepX + 500) / 1000 * 1000;
                }
                if (stepX < 0) {
                    stepX = (stepX - 500) / 1000 * 1000;
                }
                if (stepY > 0) {
                    stepY = (stepY + 500) / 1000 * 1000;
                }
                if (stepY < 0) {
                    stepY = (stepY - 500) / 1000 * 1000;
                }
                if (stepX == 0 && tweenDeltaX[index] > 0) {
                    stepX = 1000;
                }
                if (stepX == 0 && tweenDeltaX[index] < 0) {
                    stepX = -1000;
                }
                if (stepY == 0 && tweenDeltaY[index] > 0) {
                    stepY = 1000;
                }
                if (stepY == 0 && tweenDeltaY[index] < 0) {
                    stepY = -1000;
                }
                if (tweenX[index] == tweenTargetX[index]) {
                    stepX = 0;
                }
                if (tweenY[index] == tweenTargetY[index]) {
                    stepY = 0;
                }
                int previousX = tweenX[index];
                int previousY = tweenY[index];
                fixedX[index] += stepX;
                fixedY[index] += stepY;
                tweenX[index] = fixedX[index] / 1000;
                tweenY[index] = fixedY[index] / 1000;
                // Snap to the target when it was passed
                if (previousX > tweenTargetX[index] && tweenX[index] < tweenTargetX[index]
                        || previousX < tweenTargetX[index] && tweenX[index] > tweenTargetX[index]
                        || previousY > tweenTargetY[index] && tweenY[index] < tweenTargetY[index]
                        || previousY < tweenTargetY[index] && tweenY[index] > tweenTargetY[index]) {
                    tweenX[index] = tweenTargetX[index];
                    tweenY[index] = tweenTargetY[index];
                    tweenDone[index] = true;
                }
            }
        }
        tweenFrame++;
    }

    /**
     * Moves the tweens to the new screen size, keeping them anchored to the nearest edge or the center.
     */
    private void rescaleTweens() {
        if (fixedY == null) {
            return;
        }
        for (int index = 0; index < 32; index++) {
            int anchorX = this.screenWidth;
            int anchorY = this.screenHeight;
            int oldAnchorX = this.lastWidth;
            int oldAnchorY = this.lastHeight;
            if (tweenX[index] < this.lastWidth * 5 / 30) {
                anchorX = 0;
                oldAnchorX = 0;
            }
            if (tweenY[index] < this.lastHeight * 5 / 30) {
                anchorY = 0;
                oldAnchorY = 0;
            }
            if (tweenX[index] >= this.lastWidth * 5 / 30 && tweenX[index] < this.lastWidth * 25 / 30) {
                anchorX = this.screenWidth / 2;
                oldAnchorX = this.lastWidth / 2;
            }
            if (tweenY[index] >= this.lastHeight * 5 / 30 && tweenY[index] < this.lastHeight * 25 / 30) {
                anchorY = this.screenHeight / 2;
                oldAnchorY = this.lastHeight / 2;
            }
            tweenX[index] = anchorX - (oldAnchorX - tweenX[index]);
            tweenY[index] = anchorY - (oldAnchorY - tweenY[index]);
            tweenTargetX[index] = anchorX - (oldAnchorX - tweenTargetX[index]);
            tweenTargetY[index] = anchorY - (oldAnchorY - tweenTargetY[index]);
            fixedX[index] = anchorX * 1000 - (oldAnchorX * 1000 - fixedX[index]);
            fixedY[index] = anchorY * 1000 - (oldAnchorY * 1000 - fixedY[index]);
            tweenDeltaX[index] = tweenDeltaX[index] * this.screenWidth / this.lastWidth;
            tweenDeltaY[index] = tweenDeltaY[index] * this.screenHeight / this.lastHeight;
        }
        this.lastWidth = this.screenWidth;
        this.lastHeight = this.screenHeight;
    }

    public final int getScreenId() {
        return screenId;
    }

    /**
     * Initializes the screen's id, type and soft keys.
     *
     */
    public final void configure() {
        screenId = StateManager.stateCount;
        titleId = 16;
        leftKey = 14;
        rightKey = 13;
    }

    /**
     * Switches to this screen.
     *
     */
    public static void advance() {
        StateManager.changeState(screenId);
    }

    /**
     * Handles a key press.
     *
     * @param keyCode the key code.
     */
    public final void onKeyPressed(int keyCode) {
        // The text box sees every key first so it can scroll before select or back acts.
        textBox.scroll(keyCode);

        switch (keyCode) {
            case 5:
            case 7:
                ResultScreen.switchToScreen();
                break;
            case 6:
                ThreeButtonMenu.returnToScreen();
        }

    }

    /**
     * Returns a string representation of the screen.
     *
     */
    public final String toString() {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }

    public final void init() {
    }

    /**
     * Returns whether the string index is among the recently shown ones.
     */
    private boolean containsAnswer(int answer) {
        // Scans all 16 slots; unused slots hold 0, which never matches because picked indices
        // start at 41.
        for (int index = 0; index < 16; index++)
            if (this.recentAnswers[index] == answer) {
                return true;
            }

        return false;
    }

    public final void layout(int stateIndex) {
        // Tweens are rebuilt on every entry, so the screen always animates in from the start.
        allocate();

        sideX = 0;
        panelWidth = 7 * screenWidth / 10;
        panelY = 212 * screenHeight / 320;

        // Layout the background
        int sideWidth = TextRenderer.images[29].getWidth();
        // Both side patterns start on screen and slide off their own edge over 10 frames.
        setTarget(0, sideX, 0, -sideWidth, 0, 0, 10);
        setTarget(1, screenWidth - sideX - sideWidth, 0, screenWidth, 0, 0, 10);

        // Layout the title bar
        setTarget(3, 0, -StateManager.barHeight, 0, 0, 0, 8);

        // Layout the soft keys bar
        int softBarY = screenHeight - StateManager.softBarHeight - 3 * screenHeight / 320;
        setTarget(2, 0, screenHeight, 0, softBarY, 0, 8);

        // Layout the text display
        setTarget(4, screenWidth, 0, (screenWidth - panelWidth) / 2, 10, 10, 8);

        // The history survives later entries so the same text is not repeated within the last 16
        // picks.
        if (this.recentAnswers == null) {
            this.recentAnswers = new int[16];
        }
        setFont(0);
        // The title string follows base 39 by ResultScreen.selectedIndex, then the marker
        // character and the random text.
        this.titleText = "" + TextRenderer.strings[39 + ResultScreen.selectedIndex] + "§";

        int answer;
        // Redraws until the pick is not among the last 16. Each range holds more than 16 indices,
        // so the loop ends.
        do {
            if (ResultScreen.selectedIndex == 0) {
                answer = AppRuntime.randomInt(41, 84);
            } else {
                answer = AppRuntime.randomInt(47, 99);
            }
        } while (containsAnswer(answer));

        this.titleText += TextRenderer.strings[answer];
        this.recentAnswers[this.recentIndex] = answer;
        // The history is a ring of 16; the oldest entry is overwritten.
        this.recentIndex = (this.recentIndex + 1) % 16;

        int iconWidth = TextRenderer.images[25].getWidth();
        // The text is wrapped to the panel width minus the width of image 25 and one more pixel.
        this.titleText = fitText(this.titleText, panelWidth - iconWidth - 1);
        this.textBox = new ScrollLabel(this.titleText, panelWidth, panelY);
    }

    /**
     * Resizes the screen.
     */
    public final void refresh() {
        rescaleTweens();
    }

    /**
     * Hides the screen.
     */
    public final void onHide() {
    }

    /**
     * Paints the screen.
     *
     * @param graphics the graphics context.
     */
    public final void paint(Graphics graphics) {
        drawBackground(graphics);

        StateManager.drawTitleBar(graphics, tweenY[3]);
        StateManager.drawSoftBar(graphics, tweenY[2]);

        // Sprites start drawing once the panel has reached its resting Y of 10.
        if (tweenY[4] <= 10) {
            BubbleScreen.instance.renderSprites(graphics);
            BubbleScreen.instance.update();
        }

        int tileHeight = TextRenderer.images[29].getHeight();

        // Both side patterns are tiled down the full height at their tweened X positions.
        for (int y = 0; y < screenHeight; y += tileHeight) {
            graphics.drawImage(TextRenderer.images[28], tweenX[0], y, 0);
            graphics.drawImage(TextRenderer.images[29], tweenX[1], y, 0);
        }

        int panelTop = (screenHeight - panelY) / 2;
        this.textBox.paint(graphics, tweenX[4], panelTop);

        updateTweens();
        StateManager.showCurrent();
    }

    /**
     * Handles pointer press event.
     */
    public final void onPointerPressed() {
        this.textBox.beginDrag();
    }

    /**
     * Forwards a pointer drag to the text display.
     *
     * @param x x coordinate.
     * @param y y coordinate.
     */
    public final void onPointerDragged(int x, int y) {
        this.textBox.drag(y);
    }
}
