import javax.microedition.lcdui.Graphics;

// scrollable text panel with a scroll bar
public final class ScrollLabel {
    /**
     * Line height in pixels, indexed by TextRenderer.currentFont; only index 0 exists, so currentFont
     * must be 0 when textHeight runs.
     */
    public static byte[] lineHeight = {15};
    /**
     * Spacing between lines, indexed like lineHeight; set once in the static block.
     */
    public static byte[] lineGap;

    public int lastX;
    public int viewWidth;
    public int viewHeight;

    public String text;
    private int scrollOffset, contentHeight;

    private int dragStart;

    private boolean dragging;

    private int padding;

    static {
        lineGap = new byte[]{7};
    }

    private static int drawLabel(Graphics gfx, String s, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        return TextRenderer.drawStringClipped(gfx, s, x, y, clipX, clipY, clipW, clipH);
    }

    private static int countLines(String s) {
        return TextRenderer.countLines(s);
    }

    private static int textHeight(String s) {
        int lines = countLines(s);
        // Lines times line height plus one gap between each pair, e.g. 3 lines give 15*3 + 7*2 =
        // 59 px.
        return lineHeight[TextRenderer.currentFont] * lines + lineGap[TextRenderer.currentFont] * (lines - 1);
    }

    private static void applyStyle(int mask, int mode) {
        TextRenderer.setFontImage(mask, mode);
    }

    private static void applyMode(int mode) {
        TextRenderer.setFont(mode);
    }

    public ScrollLabel(String text, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.text = text;
        applyMode(0);
        // The font must be selected before measuring so currentFont matches the lineHeight and
        // lineGap entries.
        contentHeight = textHeight(text);
        /* padding keeps the text off the top and bottom edges */
        padding = lineHeight[0] / 3;
        contentHeight += padding * 2;
    }

    public final void paint(Graphics gfx, int x, int y) {
        applyStyle(0, 6);
        // Content moves up by scrollOffset while the clip rectangle stays fixed to the view.
        drawLabel(gfx, text, x, y - scrollOffset + padding, x, y, viewWidth, viewHeight);
        drawScrollBar(gfx, x, y);
        // Stored so beginDrag can find the bar in screen coordinates.
        this.lastX = x;
    }

    private void drawScrollBar(Graphics gfx, int x, int y) {
        // No bar when everything fits; this also keeps the division in the barY formula away from
        // a zero or negative divisor.
        if (contentHeight <= viewHeight)
            return;

        /* scrollbar image sizes */
        final int trackWidth = TextRenderer.images[25].getWidth(),
                  barWidth = TextRenderer.images[26].getWidth();
        /* 8 px of the view are reserved for the track ends */
        final int viewMax = viewHeight - 8;
        /* ensure scrollbar minimum size is respected */
        int barSize = (viewMax - 2) * viewHeight / contentHeight;
        // A minimum of 25 px keeps the bar grabbable when the content is very long.
        if (barSize < 25)
            barSize = 25;
        final int trackX = viewWidth - trackWidth;
        final int barX = trackX + (trackWidth - barWidth) / 2,
                  barY = 4 + (viewMax - barSize) * scrollOffset / (contentHeight - viewMax - 8);
        // The bar is shortened so its bottom never passes the lower track end at viewMax + 4.
        if (barY + barSize > viewMax + 4)
            barSize = viewMax - barY;
        ImageTiler.drawVerticalTiles(gfx, trackX + x, y, viewMax + 8, 25);
        ImageTiler.drawVerticalTiles(gfx, barX + x, barY + y, barSize, 26);
    }

    private void clampScroll() {
        if (contentHeight > viewHeight) {
            if (scrollOffset < 0)
                scrollOffset = 0;
            // Largest offset shows the last viewHeight pixels of the content.
            if (scrollOffset > contentHeight - viewHeight)
                scrollOffset = contentHeight - viewHeight;
        } else {
            // Content that fits never scrolls.
            scrollOffset = 0;
        }
    }

    // scrolls by one text line on up/down keys
    public final void scroll(int afterKey) {
        // One step is a line height plus a gap, 15 + 7 = 22 px.
        final int singleKeyStep = lineHeight[0] + lineGap[0];
        switch (afterKey) {
            case 1: {
                scrollOffset -= singleKeyStep;
                clampScroll();
                StateManager.showCurrent();
                AppRuntime.repaintRequested = true;
            }
            return;
            case 2: {
                scrollOffset += singleKeyStep;
                clampScroll();
                StateManager.showCurrent();
                AppRuntime.repaintRequested = true;
            }
            break;
            default:
                break;
        }
    }

    public final void beginDrag() {
        dragStart = scrollOffset;
        /* determine if the user presses near the scroll bar so that dragging moves the bar */
        final int barWidth = TextRenderer.images[25].getWidth(),
                  barX = lastX + viewWidth - barWidth;
        // Within 40 px either side of the bar counts as grabbing it.
        dragging = TextRenderer.instance.cursorX >= barX - 40
                && TextRenderer.instance.cursorX <= barX + 40;
    }

    public final void drag(int afterY) {
        // Free dragging works only when no other element holds the pointer and the touch is away
        // from the 40 px strip at the right screen edge.
        if (!TextRenderer.instance.isTap()
                && TextRenderer.instance.cursorX < StateManager.screenWidth - 40) {
            scrollOffset -= afterY;
            clampScroll();
            StateManager.showCurrent();
        }

        // Content that fits has no bar to drag (and would make the divisor below zero).
        if (dragging && contentHeight > viewHeight) {
            final int viewMax = this.viewHeight;
            int barSize = viewMax * viewMax / contentHeight;
            if (barSize < 25)
                barSize = 25;
            // Pointer travel is mapped from bar travel to content travel, so moving the bar over
            // its whole track scrolls from top to bottom.
            scrollOffset = dragStart + (TextRenderer.instance.cursorY - TextRenderer.instance.pressY) * (contentHeight - viewMax) / (viewMax - barSize);
            clampScroll();
            StateManager.showCurrent();
        }
    }

}
