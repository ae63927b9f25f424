/*
 * Collects a name and a day, month and year in four text fields, plus a choice between two
 * buttons, and on submit ranks computed percentages into five lines passed to MessageState. init
 * builds the fields and wraps the title. paint lays everything out from the top, records the
 * button row's position in dateButtonsY and steps a 32-slot movement animation once per frame. Key
 * and pointer handlers move currentSelection over four field rows and one button row, and keep the
 * focused field in step with it. onPointerPressed relies on dateButtonsY from an earlier paint.
 */
import javax.microedition.lcdui.Graphics;

// screen for entering a name and a birth date
public final class DatePickerScreen extends Screen {
    /**
     * Indexed by TextRenderer.currentFont, but only index 0 exists, so textHeight assumes font 0
     * is current.
     */
    public static byte[] lineHeight = {15};
    public static byte[] lineGap;

    /**
     * Counts calls to updateAnimation, one per paint; a slot starts moving once this reaches its
     * startFrame.
     */
    public int frame;
    /**
     * Position of each slot in thousandths of a pixel after its latest step.
     */
    private int[] fixedX;
    private int[] fixedY;
    public int[] posX;
    public int[] posY;
    public int[] targetX;
    public int[] targetY;
    /**
     * Total travel per slot; each frame's step is this divided by duration.
     */
    public int[] deltaX;
    public int[] deltaY;
    /**
     * A slot whose duration is 0 never moves.
     */
    public int[] startFrame;
    public int[] duration;
    /**
     * Only ever set to true here; the fresh arrays from initArrays start all false.
     */
    public boolean[] arrived;

    /**
     * Stays -2 until configure runs, so switchToScreen before that asks for state -2.
     */
    public static int screenId;

    private String title;

    /**
     * Index 0 is the name, then day, month and year, in the order submitDate reads them.
     */
    private TextButton[] fields;

    /**
     * The extra selectable row, index 4, is the row of two buttons below the fields.
     */
    private int fieldRow = 4, totalSelectableRows = fieldRow + 1;

    private int currentSelection;

    /**
     * buttonSelection is 0 or 1 and picks both the highlighted button and the table submitDate
     * uses. dateButtonsY is written by paint and read by onPointerPressed.
     */
    private int buttonSelection, dateButtonsY, componentSpacing;

    static {
        lineGap = new byte[]{7};
        screenId = -2;
    }

    private static int drawTextAt(Graphics gfx, int id, int x, int y) {
        return TextRenderer.drawCenteredLines(gfx, TextRenderer.strings[id], x, y);
    }

    private static int drawLabel(Graphics gfx, String s, int x, int y) {
        return TextRenderer.drawCenteredLines(gfx, s, x, y);
    }

    private static int countLines(String s) {
        return TextRenderer.countLines(s);
    }

    private static String wrapText(String s, int boundingWidth) {
        return TextRenderer.wrapText(s, boundingWidth);
    }

    private static int textHeight(String s) {
        int lines = countLines(s);
        // For 3 lines this gives 15*3 + 7*2 = 59 pixels; one line gives 15.
        return lineHeight[TextRenderer.currentFont] * lines + lineGap[TextRenderer.currentFont] * (lines - 1);
    }

    /**
     * paint passes colour index 6 for normal text and 7 for the selected button's label.
     */
    private static void applyStyle(int style, int colorIdx) {
        TextRenderer.setFontImage(style, colorIdx);
    }

    private static void applyMode(int mode) {
        TextRenderer.setFont(mode);
    }

    /**
     * All slots start at position 0 with target 0, so until targets are set each slot counts as
     * arrived on the first update.
     */
    private void initArrays() {
        posX = new int[32];
        posY = new int[32];
        targetX = new int[32];
        targetY = new int[32];
        deltaX = new int[32];
        deltaY = new int[32];
        startFrame = new int[32];
        duration = new int[32];
        arrived = new boolean[32];
        fixedX = new int[32];
        fixedY = new int[32];

        frame = 0;
    }

    /**
     * Example: deltaX 100 over 30 frames gives 3333, rounded to 3000, a step of 3 px per frame.
     * deltaX 10 gives 333, which rounds to 0 and is then forced up to 1 px.
     */
    private void updateAnimation() {
        for (int i = 0; i < 32; i++) {
            if (posX[i] == targetX[i] && posY[i] == targetY[i]) {
                arrived[i] = true;
            }
            else if (startFrame[i] <= frame && duration[i] != 0) {
                int vx = 1000 * deltaX[i] / duration[i],
                    vy = 1000 * deltaY[i] / duration[i];

                // round velocities to whole pixels (in 1/1000 units) and keep them non-zero while movement is needed
                if (vx > 0)
                    vx = (vx + 500) / 1000 * 1000;
                // Rounds away from zero: -3333 gives -3833 / 1000 = -3, so -3000.
                if (vx < 0)
                    vx = (vx - 500) / 1000 * 1000;
                if (vy > 0)
                    vy = (vy + 500) / 1000 * 1000;
                if (vy < 0)
                    vy = (vy - 500) / 1000 * 1000;
                if (vx == 0 && deltaX[i] > 0)
                    vx = 1000;
                if (vx == 0 && deltaX[i] < 0)
                    vx = -1000;
                if (vy == 0 && deltaY[i] > 0)
                    vy = 1000;
                if (vy == 0 && deltaY[i] < 0)
                    vy = -1000;

                // An axis already at its target stays put while the other axis keeps moving.
                if (posX[i] == targetX[i])
                    vx = 0;
                if (posY[i] == targetY[i])
                    vy = 0;

                // remember previous position to be able to check if we were to the right or left of destination point
                final int prevX = posX[i];
                final int prevY = posY[i];

                // vx is a whole multiple of 1000, so the division below is exact and fixedX adds
                // no fractional carry.
                fixedX[i] = posX[i] * 1000 + vx;
                fixedY[i] = posY[i] * 1000 + vy;

                posX[i] = fixedX[i] / 1000;
                posY[i] = fixedY[i] / 1000;

                // overshot the destination? snap to it
                if ((prevX > targetX[i] && posX[i] < targetX[i])
                        || (prevX < targetX[i] && posX[i] > targetX[i])
                        || (prevY > targetY[i] && posY[i] < targetY[i])
                        || (prevY < targetY[i] && posY[i] > targetY[i])) {
                    // An overshoot on either axis ends the move for both axes at once.
                    posX[i] = targetX[i];
                    posY[i] = targetY[i];

                    arrived[i] = true;
                }
            }
        }

        // Advances even when no slot moved, so startFrame delays count real frames.
        frame++;
    }

    /**
     * Must run before switchToScreen or getScreenId give a usable id.
     */
    public final void configure() {
        // save own id among screens
        screenId = StateManager.stateCount;
        titleId = 18;
        super.leftKey = 9;
        super.rightKey = 11;
    }

    public static void switchToScreen() {
        StateManager.changeState(screenId);
    }

    /**
     * Errors are checked in order: empty name, empty date parts, unparsable numbers, out-of-range
     * values. The first failure shows its code and returns without building a message.
     */
    private void submitDate() {
        if ("".equals(fields[0].label)) {
            ErrorScreen.showErrorCode(25);
            return;
        } else if ("".equals(fields[1].label)) {
            ErrorScreen.showErrorCode(26);
            return;
        } else if ("".equals(fields[2].label)) {
            ErrorScreen.showErrorCode(26);
            return;
        } else if ("".equals(fields[3].label)) {
            ErrorScreen.showErrorCode(26);
            return;
        }

        String name = fields[0].label;
        int day, month, year;

        // Input such as "1a" or a number too large for int throws here and reports code 27.
        try {
            day = Integer.parseInt(fields[1].label);
            month = Integer.parseInt(fields[2].label);
            year = Integer.parseInt(fields[3].label);
        } catch (Exception e) {
            ErrorScreen.showErrorCode(27);
            return;
        }
        /* do some basic input checking */
        if (day <= 0 || day > 31 || month <= 0 || month > 12 || year < 1900 || year > 2011) {
            // A month of 13 or a day of 0 reports the same code as unparsable input.
            ErrorScreen.showErrorCode(27);
            return;
        }

        // Counts 365 days per year and 30 per month. Example: 2 March 1990 gives 90*365 + 2*30 + 1
        // = 32911, plus the name's offset.
        final int baseOffset = AppRuntime.baseOffset(name);
        final int date = baseOffset + ((year - 1900) * 365
                + (month - 1) * 30
                + (day - 1));
        // the five highest percentages and the entries they belong to
        final int topDivision[] = new int[5];
        final int topDay[] = new int[5];

        // topDay ranges over 0..entryCount-1 and indexes the string table starting at 210 or at
        // 131, so these counts must match those tables.
        final int entryCount = (buttonSelection == 0) ? 67 : 79;

        for (int i = 0; i < entryCount; i++) {
            // Multiplying before dividing avoids accumulating truncation. With 67 entries, i=1
            // gives 5 and i=66 gives 354.
            final int offset = date + i * 360 / entryCount;
            // Takes the fifth power of waveValue while keeping thousandths scale by dividing after
            // each product, then adds 1000 and halves.
            int division = (AppRuntime.waveValue(offset) * AppRuntime.waveValue(offset) / 1000
                * AppRuntime.waveValue(offset) / 1000
                * AppRuntime.waveValue(offset) / 1000
                * AppRuntime.waveValue(offset) / 1000 + 1000) / 2;
            // Example: a wave value of 1000 gives 1000, then 95. A value of 0 gives 500, then
            // -405, which is raised to 10.
            division = division - 900 - 5;
            if (division < 10)
                division = 10;

            // insert into the sorted top list
            for (int n = 0; n < 5; n++) {
                // An entry is inserted above the first slot with a lower value (slots hold earlier
                // entries, so their index is never above i); lower slots shift down one place and
                // the fifth falls off.
                if (division > topDivision[n] && i >= topDay[n]) {
                    // Shifts from the bottom up so each slot is copied before it is overwritten.
                    for (int k = 4; k >= n + 1; k--) {
                        topDivision[k] = topDivision[k - 1];
                        topDay[k] = topDay[k - 1];
                    }
                    topDivision[n] = division;
                    topDay[n] = i;
                    break;
                }
            }
        }

        // Every division is at least 10 and empty slots hold 0, so the first five entries fill all
        // five slots and each line names a real entry.
        String[] info2;
        info2 = new String[5];
        for (int i = 0; i < 5; i++) {
            if (buttonSelection == 0)
                info2[i] = new StringBuffer().append(TextRenderer.strings[210 + topDay[i]]).append(" - ").append(topDivision[i]).append("%").toString();
            else
                info2[i] = new StringBuffer().append(TextRenderer.strings[131 + topDay[i]]).append(" - ").append(topDivision[i]).append("%").toString();
        }

        MessageState.buildMessage(info2);
    }

    /**
     * Widths scale from a 240-pixel reference: at width 176 the name field is 80 and each date
     * field 38.
     */
    public final void init() {
        initArrays();
        // Spacing scales with height at 15/320, with smaller ratios for landscape and short
        // screens and fixed values for two specific heights; refresh repeats these rules and
        // must stay in step.
        componentSpacing = screenHeight * 15 / 320;
        // Later rules override earlier ones. A 320x240 screen first gets 240*7/320 = 5, then the
        // short-screen rule gives 6.
        if (screenWidth > screenHeight)
            componentSpacing = screenHeight * 7 / 320;
        if (screenHeight < 270)
            componentSpacing = screenHeight * 9 / 320;
        if (screenHeight == 416)
            componentSpacing = screenHeight * 13 / 320;
        if (screenHeight == 116)
            componentSpacing = 2;

        fields = new TextButton[fieldRow];

        fields[0] = new TextButton("", screenWidth * 110 / 240);
        fields[1] = new TextButton("1", screenWidth * 52 / 240);
        fields[2] = new TextButton("1", screenWidth * 52 / 240);
        fields[3] = new TextButton("1989", screenWidth * 52 / 240);
        // Matches currentSelection starting at 0.
        fields[0].focused = true;

        // Selects font 0 before wrapping so the text is measured in the font it is drawn with.
        applyMode(0);
        int maxTextWidth = screenWidth * 130 / 240;
        if (screenHeight < 270)
            maxTextWidth = screenWidth - 2;
        if (screenWidth < 140)
            maxTextWidth = screenWidth - 2;
        title = wrapText(TextRenderer.strings[24], maxTextWidth);
    }

    /**
     * y accumulates from the title bar down: title, four fields with spacing, a caption line, then
     * the button row.
     */
    public final void paint(Graphics gfx) {
        drawBackground(gfx);

        // Places the soft bar above the bottom edge with a margin of 3/320 of the height.
        final int statusY = screenHeight - StateManager.softBarHeight - screenHeight * 3 / 320;
        StateManager.drawTitleBar(gfx, 0);
        StateManager.drawSoftBar(gfx, statusY);

        // All fields share the name field's left edge, so the narrower date fields line up with
        // it.
        int x = (screenWidth - fields[0].width) / 2;
        int y = StateManager.barHeight + componentSpacing;

        applyStyle(0, 6);
        drawLabel(gfx, title, screenWidth / 2, y);
        y += textHeight(title);
        y += componentSpacing;

        for (int i = 0; i < fieldRow; i++) {
            fields[i].paint(gfx, x, y);

            // day, month and year fields get a caption beside them
            if (i > 0) {
                // Centres the caption in the space the date field leaves inside the name field's
                // width. With widths 110 and 52 this is x + 52 + 29.
                final int labelX = x + fields[i].width + (fields[0].width - fields[i].width) / 2;
                final int labelY = y + (fields[i].height - lineHeight[0]) / 2;
                applyStyle(0, 6);
                // Fields 1 to 3 take captions 34 to 36.
                drawLabel(gfx, TextRenderer.strings[34 + (i - 1)], labelX, labelY);
            }

            y += fields[i].height;

            y += componentSpacing;
        }

        applyStyle(0, 6);
        drawLabel(gfx, TextRenderer.strings[31], screenWidth / 2, y);
        y += lineHeight[0] + lineGap[0];

        // Kept so pointer hit-testing can find the button row.
        dateButtonsY = y;
        // Centres a row of arrow, two buttons and arrow. The arrows are drawn only when the row is
        // selected, but their space is always kept.
        int arrowHeight = TextRenderer.images[30].getHeight(),
            arrowWidth = TextRenderer.images[30].getWidth(),
            btnWidth = TextRenderer.images[8].getWidth(),
            okX = (screenWidth - arrowWidth * 2 - btnWidth * 2) / 2;

        // Resets the clip to the full screen so any clip left by earlier drawing cannot cut off
        // the image.
        gfx.setClip(0, 0, screenWidth, screenHeight);
        if (currentSelection == totalSelectableRows - 1)
            gfx.drawImage(TextRenderer.images[30], okX, y, 0);

        okX += arrowWidth;

        for (int i = 0; i < 2; i++) {
            gfx.setClip(0, 0, screenWidth, screenHeight);
            // Image 9 marks the selected button and image 8 the other one.
            gfx.drawImage(TextRenderer.images[i == buttonSelection ? 9 : 8], okX, y, 0);

            applyStyle(0, i == buttonSelection ? 7 : 6);
            // Vertically centres the label using the arrow height, since it is taken as the row
            // height.
            drawTextAt(gfx, 32 + i, okX + btnWidth / 2, y + (arrowHeight - lineHeight[0]) / 2);

            okX += btnWidth;
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        if (currentSelection == totalSelectableRows - 1)
            gfx.drawImage(TextRenderer.images[31], okX, y, 0);

        updateAnimation();

        StateManager.showCurrent();

        // Slot 0 having arrived at the bottom edge switches to the oracle animation.
        if (arrived[0] && posY[0] == screenHeight)
            BubbleScreen.switchToScreen();
    }

    /**
     * Does nothing; refresh recomputes the spacing instead.
     */
    public final void layout(int mode) {
    }

    /**
     * Repeats init's spacing rules; paint uses the new value on its next call.
     */
    public final void refresh() {
        componentSpacing = screenHeight * 15 / 320;
        if (screenWidth > screenHeight)
            componentSpacing = screenHeight * 7 / 320;
        if (screenHeight < 270)
            componentSpacing = screenHeight * 9 / 320;
        if (screenHeight == 416)
            componentSpacing = screenHeight * 13 / 320;
        if (screenHeight == 116)
            componentSpacing = 2;
    }

    public final void onHide() {
        collectGarbage();
    }

    private static void collectGarbage() {
        System.gc();
    }

    /**
     * Each key goes to all four fields before navigation is handled.
     */
    public final void onKeyPressed(int afterKey) {
        for (int i = 0; i < fieldRow; i++)
            fields[i].onKey(afterKey);

        switch (afterKey) {
            case 1: {
                // Adding the row count keeps the left operand non-negative, so up from row 0 wraps
                // to (0+5-1)%5 = 4, the button row.
                currentSelection = (currentSelection + totalSelectableRows - 1) % totalSelectableRows;

                // The old field loses focus first, and a new one gains it only for rows 0 to 3, so
                // no field is focused on the button row.
                int selectedField = findSelected();
                if (selectedField != -1)
                    fields[selectedField].focused = false;
                if (currentSelection >= 0 && currentSelection < fieldRow)
                    fields[currentSelection].focused = true;
            }
            return;
            case 2: {
                currentSelection = (currentSelection + 1) % totalSelectableRows;

                int selectedField = findSelected();
                if (selectedField != -1)
                    fields[selectedField].focused = false;
                if (currentSelection >= 0 && currentSelection < fieldRow)
                    fields[currentSelection].focused = true;
            }
            return;
            // Left and right both flip between the two buttons, but only while the button row is
            // selected.
            case 3:
            case 4:
                if (currentSelection == totalSelectableRows - 1)
                    buttonSelection = (buttonSelection + 1) % 2;
            break;
            case 6:
                ThreeButtonMenu.returnToScreen();
            return;
            case 7:
                submitDate();
            return;
            default:
            break;
        }
    }

    /**
     * Returns the first focused field, or -1 when none is focused.
     */
    private int findSelected() {
        for (int i = 0; i < fieldRow; i++)
            if (fields[i].focused)
                return i;
        return -1;
    }

    public final void onPointerPressed() {
        for (int i = 0; i < fieldRow; i++)
            fields[i].handlePointer();

        // After the fields handle the tap, selection follows whichever field took focus.
        int selectedField = findSelected();
        if (selectedField != -1)
            currentSelection = selectedField;

        int okHeight = TextRenderer.images[30].getHeight(),
            okWidth = TextRenderer.images[8].getWidth();

        // some tolerance so that a tap close to the buttons still hits them
        final int tolerance = screenHeight * 15 / 320;

        // Equals where paint starts the buttons: (W - 2a - 2b)/2 + a = (W - 2b)/2, with a the
        // arrow width and b the button width.
        int okX = (screenWidth - okWidth * 2) / 2;

        // At height 320 the tolerance is 15, so the hit band runs from 15 px above the row to 15
        // px below its bottom.
        if (TextRenderer.instance.cursorY >= dateButtonsY - tolerance
                && TextRenderer.instance.cursorY < dateButtonsY + okHeight + tolerance) {
            if (TextRenderer.instance.cursorX >= okX - tolerance
                    && TextRenderer.instance.cursorX < screenWidth / 2) {
                // tapping the already selected button confirms it
                if (buttonSelection == 0)
                    StateManager.dispatchKey(5);
                buttonSelection = 0;
                currentSelection = totalSelectableRows - 1;
            }

            if (TextRenderer.instance.cursorX >= screenWidth / 2
                    && TextRenderer.instance.cursorX < okX + okWidth * 2 + tolerance) {
                if (buttonSelection == 1)
                    StateManager.dispatchKey(5);
                buttonSelection = 1;
                currentSelection = totalSelectableRows - 1;
            }
        }
    }

    /**
     * Releases are ignored; all pointer handling happens on press.
     */
    public final void onPointerReleased() {
    }

    public final int getScreenId() {
        return screenId;
    }

    /**
     * Gives, for example, "DatePickerScreen (id = 3)", or id -2 before configure.
     */
    public final String toString() {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }

}
