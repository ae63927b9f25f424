import javax.microedition.lcdui.Graphics;

/**
 * This class implements the quiz screen, which asks a series of multiple-choice questions.
 */
public final class QuizScreen extends Screen {

    /**
     * The line height of each font.
     */
    public static byte[] lineHeights = {15};

    /**
     * The gap between two lines of each font.
     */
    public static byte[] lineGaps = {7};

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

    /**
     * Tween tables hold 32 slots, indexed by slot number. Slot 0 is the soft bar and slot 1 the
     * title bar; tweenY holds the current Y position.
     */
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
     * The current question number.
     */
    private int questionIndex;

    /**
     * The number of questions in the quiz.
     */
    public static int questionCount = 5;

    /**
     * The number of answers to each question.
     */
    public static int answerCount = 4;

    /**
     * The spacing between the question and the answers, in pixels.
     */
    private int spacing;

    /**
     * The text of the question.
     */
    private String questionText;

    /**
     * The answers to the current question.
     */
    private String[] answerTexts;

    /**
     * The array of selected answers.
     */
    private int[] answers;

    /**
     * A list of possible answers to the current question.
     */
    private ScrollableList answerList;

    /**
     * Thin wrappers over TextRenderer so the screen code reads shorter; they add no behaviour.
     */
    private static int drawCenteredLines(Graphics graphics, String text, int x, int y) {
        return TextRenderer.drawCenteredLines(graphics, text, x, y);
    }

    private static int countLines(String text) {
        return TextRenderer.countLines(text);
    }

    private static String fitText(String text, int width) {
        return TextRenderer.wrapText(text, width);
    }

    /**
     * Returns the height of the text including the gaps between its lines.
     */
    private static int measureSpacedText(String text) {
        // For three lines with height 15 and gap 7 this gives 15*3 + 7*2 = 59 pixels. Only one
        // font entry exists in lineHeights and lineGaps, so TextRenderer.currentFont must be 0 here.
        int lines = countLines(text);
        return lineHeights[TextRenderer.currentFont] * lines + lineGaps[TextRenderer.currentFont] * (lines - 1);
    }

    private static void setOption(int option, int value) {
        TextRenderer.setFontImage(option, value);
    }

    /**
     * Creates the tween tables for the current screen size.
     */
    private void allocate() {
        // All tables are replaced, so every tween restarts from zero and tweenFrame restarts the
        // start-frame countdown.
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
        // Recording the size here gives rescaleTweens the old layout to measure from.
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
        // A tween whose start equals its target counts as finished at once, which is how
        // startTween pins a slot in place.
        tweenDone[index] = tweenX[index] == tweenTargetX[index] && tweenY[index] == tweenTargetY[index];
        tweenDeltaX[index] = targetX - x;
        tweenDeltaY[index] = targetY - y;
        // Positions are also kept in thousandths of a pixel so that sub-pixel steps could
        // accumulate; the rounding in updateTweens keeps them on whole pixels in practice.
        fixedX[index] = tweenX[index] * 1000;
        fixedY[index] = tweenY[index] * 1000;
    }

    /**
     * Places a tween at a fixed position.
     */
    private void startTween(int index, int x, int y, int start) {
        // Duration 0 makes updateTweens skip the slot, so it never moves until setTarget gives it
        // a new target.
        setTarget(index, x, y, x, y, start, 0);
    }

    /**
     * Advances all tweens by one frame.
     */
    private void updateTweens() {
        for (int index = 0; index < 32; index++) {
            if (tweenX[index] == tweenTargetX[index] && tweenY[index] == tweenTargetY[index]) {
                tweenDone[index] = true;
            } else if (tweenStart[index] <= tweenFrame && tweenDuration[index] != 0) {
                // Per-frame step in thousandths of a pixel. For a delta of 50 over 8 frames this
                // is 6250, which rounds to 6000, so the move takes nine frames, the last one
                // snapped.
                int stepX = 1000 * tweenDeltaX[index] / tweenDuration[index];
                int stepY = 1000 * tweenDeltaY[index] / tweenDuration[index];
                // Round the steps to whole pixels
                if (stepX > 0) {
                    // Rounds half away from zero to a whole pixel, so fixedX stays a multiple of
                    // 1000.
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
                // A step that rounds to zero would leave the tween stuck short of its target, so
                // it is forced to one pixel in the direction of travel.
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
                // An axis already at its target stops moving while the other axis finishes.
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
                    // Overshooting on either axis snaps both axes to the target and ends the
                    // tween.
                    tweenX[index] = tweenTargetX[index];
                    tweenY[index] = tweenTargetY[index];
                    tweenDone[index] = true;
                }
            }
        }
        // The frame counter rises even when no slot moved, so delayed starts count painted frames.
        tweenFrame++;
    }

    /**
     * Moves the tweens to the new screen size, keeping them anchored to the nearest edge or the center.
     */
    private void rescaleTweens() {
        // Before the first allocate the tables do not exist, so there is nothing to move.
        if (fixedY == null) {
            return;
        }
        for (int index = 0; index < 32; index++) {
            int anchorX = this.screenWidth;
            int anchorY = this.screenHeight;
            int oldAnchorX = this.lastWidth;
            int oldAnchorY = this.lastHeight;
            // Positions left of one sixth of the old width stick to the left edge, those up to
            // five sixths stay centred, and the rest stick to the right edge; Y uses the same
            // bands. With an old width of 240, x = 30 is left-anchored and x = 120 is centred.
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
            // The offset from the anchor is kept, so a slot 10 pixels left of the old right edge
            // stays 10 pixels left of the new one.
            tweenX[index] = anchorX - (oldAnchorX - tweenX[index]);
            tweenY[index] = anchorY - (oldAnchorY - tweenY[index]);
            tweenTargetX[index] = anchorX - (oldAnchorX - tweenTargetX[index]);
            tweenTargetY[index] = anchorY - (oldAnchorY - tweenTargetY[index]);
            fixedX[index] = anchorX * 1000 - (oldAnchorX * 1000 - fixedX[index]);
            fixedY[index] = anchorY * 1000 - (oldAnchorY * 1000 - fixedY[index]);
            // Remaining deltas scale with the size ratio. Dividing by lastWidth needs a nonzero
            // previous size.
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
        // The id is the state count at the moment of showing, so it reflects this screen's
        // position among the registered states.
        screenId = StateManager.stateCount;
        titleId = 17;
        leftKey = 6;
        rightKey = 11;
    }

    /**
     * Switches to this screen.
     *
     */
    public static void switchToScreen() {
        StateManager.changeState(screenId);
    }

    /**
     * Handles a key press.
     *
     * @param keyCode the key code.
     */
    public final void onKeyPressed(int keyCode) {
        // The list sees every key first, so a select or back key still moves its selection before
        // the cases below act.
        answerList.handleCommand(keyCode);
        switch (keyCode) {
            case 5:
            case 7:
                // The highlighted answer is saved before moving on, and revisiting a question
                // scrolls back to it.
                answers[questionIndex] = answerList.selectedIndex;
                if (questionIndex < questionCount - 1) {
                    showQuestion(++questionIndex);
                    answerList.scrollToItem(answers[questionIndex]);
                } else {
                    // Result pages follow a base string index of 125, one page per answer plus one
                    // for no majority, so answerCount + 1 consecutive entries are needed.
                    InfoScreen.selectItem(125 + findMajorityAnswer());
                }
                break;

            case 6:
                if (questionIndex > 0) {
                    showQuestion(--questionIndex);
                    answerList.scrollToItem(answers[questionIndex]);
                } else {
                    // On the first question the back key leaves the quiz instead of stepping back.
                    ThreeButtonMenu.returnToScreen();
                }
        }

    }

    /**
     * Returns a string representation of the screen.
     *
     */
    public final String toString() {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }

    /**
     * Resets the screen state and displays the first question.
     */
    public final void init() {
        this.allocate();
        // A fresh array per reset means earlier runs leave no answers behind; every question
        // starts on answer 0.
        this.answers = new int[questionCount];
        for (int question = 0; question < questionCount; ++question) {
            this.answers[question] = 0;
        }
        this.showQuestion(0);
    }

    /**
     * Displays a question.
     *
     * @param index the question index.
     */
    private void showQuestion(int index) {
        this.questionIndex = index;
        // Spacing scales with screen height: 15 pixels on a 320-pixel screen, 7 on a 160-pixel
        // one.
        this.spacing = 15 * screenHeight / 320;

        // Question text takes 130/240 of the width, widened to 200/240 on screens narrower than
        // 130 pixels where the narrower share would be too cramped.
        int textWidth = screenWidth * 130 / 240;
        if (screenWidth < 130) {
            textWidth = screenWidth * 200 / 240;
        }

        // Questions occupy strings 100 to 100 + questionCount - 1 and answers follow at 105,
        // answerCount per question, so question 2 uses answers 113 to 116. These bases assume five
        // questions.
        this.questionText = TextRenderer.strings[100 + this.questionIndex];
        this.questionText = fitText(this.questionText, textWidth);

        this.answerTexts = new String[answerCount];
        for (int answer = 0; answer < answerCount; ++answer) {
            this.answerTexts[answer] = TextRenderer.strings[105 + this.questionIndex * answerCount + answer];
        }

        int listWidth = screenWidth * 4 / 5;
        // The list fills the height left after both bars, three spacings and the wrapped question.
        int listHeight = screenHeight - StateManager.softBarHeight - StateManager.barHeight - 3 * this.spacing - measureSpacedText(this.questionText);

        this.answerList = new ScrollableList(this.answerTexts, listWidth, listHeight);
    }

    /**
     * Returns the answer chosen at least three times, or answerCount if there is none.
     *
     */
    private int findMajorityAnswer() {
        int[] counts = new int[answerCount];

        for (int question = 0; question < questionCount; ++question) {
            // Each stored answer must lie in 0 to answerCount - 1 or this index fails.
            ++counts[this.answers[question]];
        }

        for (int answer = 0; answer < answerCount; ++answer) {
            // With five questions at most one answer can reach three, so the first match is the
            // only one.
            if (counts[answer] >= 3) {
                return answer;
            }
        }

        return answerCount;
    }

    /**
     * Paints the screen.
     *
     * @param graphics the graphics context.
     */
    public final void paint(Graphics graphics) {
        drawBackground(graphics);

        // Title and soft bars follow their tweens, so they slide in while the tweens run.
        StateManager.drawTitleBar(graphics, tweenY[1]);
        StateManager.drawSoftBar(graphics, tweenY[0]);

        int margin = screenHeight * 15 / 320;

        setOption(0, 6);
        int questionHeight = measureSpacedText(this.questionText);

        int centerX = screenWidth / 2;
        int questionY = StateManager.barHeight + margin;
        drawCenteredLines(graphics, this.questionText, centerX, questionY);

        this.answerList.paint(graphics, (screenWidth - this.answerList.width) / 2, questionY + (questionHeight + margin));

        // Tweens advance after drawing, so each frame shows the previous frame's positions.
        updateTweens();
        StateManager.showCurrent();
        // The oracle animation follows only once the soft bar has finished its tween and sits
        // exactly at the screen's bottom edge.
        if (this.tweenDone[0] && this.tweenY[0] == screenHeight) {
            BubbleScreen.switchToScreen();
        }
    }

    /**
     * Handles pointer press event.
     */
    public final void onPointerPressed() {
        this.answerList.onPointerPressed();
    }

    /**
     * Forwards a pointer drag to the answer list.
     *
     * @param x x coordinate.
     * @param y y coordinate.
     */
    public final void onPointerDragged(int x, int y) {
        this.answerList.onPointerDragged(y);
    }

    public final void onPointerReleased() {
    }

    /**
     * Lays out the screen elements.
     *
     * @param stateIndex the index of the previous state.
     */
    public final void layout(int stateIndex) {
        // Coming from a screen with soft keys leaves the bars still; otherwise they slide in over
        // 8 frames.
        if (StateManager.states[stateIndex].leftKey != -1) {
            startTween(1, 0, 0, 0);
        } else {
            setTarget(1, 0, -StateManager.barHeight, 0, 0, 0, 8);
        }

        // The soft bar rests 3/320 of the screen height above the bottom, 3 pixels on a 320-pixel
        // screen.
        int softBarY = screenHeight - StateManager.softBarHeight - 3 * screenHeight / 320;

        if (StateManager.states[stateIndex].leftKey != -1) {
            startTween(0, 0, softBarY, 0);
        } else {
            setTarget(0, 0, screenHeight, 0, softBarY, 0, 8);
        }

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
        collectGarbage();
    }

    /**
     * Requests a garbage collection.
     */
    private static void collectGarbage() {
        System.gc();
    }
}
