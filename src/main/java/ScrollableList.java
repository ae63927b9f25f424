/*
 * Holds a vertical list of wrapped text items whose selection follows a scroll probe. The
 * constructor wraps every item in place and totals contentHeight. scrollPos is a probe in content
 * coordinates: centerScroll places scrollOffset so the probe sits mid-view, updateSelection picks
 * the item under the probe, and clampScroll keeps the offset inside the content. Keys move the
 * probe pixel by pixel, while drags move scrollOffset directly. paint draws from scrollOffset and
 * records originX and originY, which the pointer handlers need for hit tests.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollableList
{
    public String items[];
    public static byte lineHeight[] = new byte[] {
        15
    };
    public static byte lineGap[] = new byte[] {
        7
    };
    public int itemGap;
    private int itemCount;
    public int selectedIndex;
    /**
     * scrollPos is a content y used to choose the selection. scrollOffset is the content y shown
     * at the top of the view.
     */
    private int scrollPos;
    private int scrollOffset;
    public int contentHeight;
    private int arrowWidth;
    private int arrowHalfHeight;
    public int width;
    public int height;
    public int originX;
    public int originY;
    private int edgePadding;
    /**
     * savedScrollOffset holds scrollOffset as it was at press time, and scrollbar drags are
     * measured from it.
     */
    private int savedScrollOffset;
    /**
     * pointerNearScrollbar is set on press when the x position lies within 40 pixels either side
     * of the scrollbar's left edge.
     */
    private boolean pointerNearScrollbar;

    public ScrollableList(String items[], int width, int height)
    {
        itemGap = 10;
        this.width = width;
        this.height = height;
        this.items = items;
        itemCount = items.length;

        arrowWidth = TextRenderer.images[22].getWidth();
        arrowHalfHeight = TextRenderer.images[22].getHeight() / 2;
        // lineHeight and lineGap each have a single entry, so measureItem only works while
        // TextRenderer.currentFont is 0. Font mode 0 is selected here before any wrapping or
        // measuring.
        applyMode(0);
        int scrollbarWidth = TextRenderer.images[25].getWidth();
        for (int i = 0; i < itemCount; i++)
        {
            // Each item is replaced in the caller's own array by its wrapped form. The wrap width
            // leaves room for the arrow image, the scrollbar and 1 spare pixel.
            items[i] = wrapText(items[i], (width - arrowWidth - scrollbarWidth) - 1);
        }

        contentHeight = 0;
        for (int i = 0; i < itemCount; i++)
        {
            contentHeight += measureItem(items[i]);
        }

        // With no items this term is -10, and the padding added below brings contentHeight back to
        // 0.
        contentHeight += itemGap * (itemCount - 1);
        if (itemCount > 0)
        {
            selectedIndex = 0;
        }
        scrollPos = 0;
        edgePadding = lineHeight[0] / 3;
        // edgePadding is 15 / 3 = 5. For example, three one-line items give 3 * 15 + 2 * 10 + 2 *
        // 5 = 75.
        contentHeight += edgePadding * 2;
    }

    private static int drawTextClipped(Graphics g, String str, int x, int y, int clipX, int clipY, int clipW, int clipH)
    {
        return TextRenderer.drawStringClipped(g, str, x, y, clipX, clipY, clipW, clipH);
    }

    private static int countLines(String str)
    {
        return TextRenderer.countLines(str);
    }

    private static String wrapText(String str, int maxWidth)
    {
        return TextRenderer.wrapText(str, maxWidth);
    }

    private static int measureItem(String str)
    {
        int lines = countLines(str);
        // For example, a two-line item is 2 * 15 + 1 * 7 = 37 pixels tall.
        return lineHeight[TextRenderer.currentFont] * lines +
               lineGap[TextRenderer.currentFont] * (lines - 1);
    }

    private static void applyStyle(int style, int colorIdx)
    {
        TextRenderer.setFontImage(style, colorIdx);
    }

    private static void applyMode(int mode)
    {
        TextRenderer.setFont(mode);
    }

    public final void paint(Graphics g, int x, int y)
    {
        int textY;
        applyStyle(0, 6);
        textY = (y - scrollOffset) + edgePadding;
        for (int j = 0; j < itemCount; j++)
        {
            // The arrow image holds two frames stacked vertically. The clip shows one half-height
            // window: the top half on the selected row, and the image shifted up by half its
            // height (so the lower half shows) on every other row.
            g.setClip(x, textY, arrowWidth, arrowHalfHeight);
            g.clipRect(x, y, width, height);
            g.drawImage(TextRenderer.images[22], x, textY - (selectedIndex != j ? arrowHalfHeight : 0), 0);
            drawTextClipped(g, items[j], x + arrowWidth, textY, x, y, width, height);
            // The next row starts after this item's height plus the fixed 10-pixel gap. This
            // matches how contentHeight and updateSelection add up heights.
            textY += measureItem(items[j]) + itemGap;
        }

        drawScrollbar(g, x, y);
        // Stored after drawing, so the pointer handlers hit-test against the last painted
        // position.
        originX = x;
        originY = y;
    }

    public final void scrollToItem(int index)
    {
        int totalHeight = 0;
        for (int i = 0; i < index; i++)
        {
            totalHeight += measureItem(items[i]) + itemGap;
        }

        // The probe goes to the item's top edge, which excludes edgePadding, and the view is then
        // centred on it and bounded.
        scrollPos = totalHeight;
        centerScroll();
        clampScroll();
        updateSelection();
    }

    private void drawScrollbar(Graphics g, int offsetX, int offsetY)
    {
        // No scrollbar is drawn when all content fits.
        if (contentHeight <= height)
        {
            return;
        }
        int scrollbarWidth = TextRenderer.images[25].getWidth();
        int thumbWidth = TextRenderer.images[26].getWidth();
        int trackHeight = height - 8;
        // For example, height 200 and contentHeight 600 give trackHeight 192 and a thumb of 190 *
        // 200 / 600 = 63, with 25 as the floor.
        int thumbHeight = (trackHeight - 2) * height / contentHeight;
        if (thumbHeight < 25)
        {
            thumbHeight = 25;
        }
        int trackX = width - scrollbarWidth;
        int trackY = 0;
        int thumbX = trackX + (scrollbarWidth - thumbWidth) / 2;
        // The divisor contentHeight - trackHeight - 8 equals contentHeight - height, which is the
        // largest scrollOffset. At offset 400 in the example the thumb starts at 4 + 129 = 133 and
        // ends at 196, which is exactly trackHeight + 4.
        int thumbY = 4 + (scrollOffset * (trackHeight - thumbHeight)) / (contentHeight - trackHeight - 8);
        // Shortens the thumb if it would run past the bottom end of the track.
        if (thumbY + thumbHeight > trackHeight + 4)
        {
            thumbHeight = trackHeight - thumbY;
        }
        trackX += offsetX;
        trackY += offsetY;
        thumbX += offsetX;
        thumbY += offsetY;
        ImageTiler.drawVerticalTiles(g, trackX, trackY, trackHeight + 8, 25);
        ImageTiler.drawVerticalTiles(g, thumbX, thumbY, thumbHeight, 26);
    }

    private void updateSelection()
    {
        // First pass: take the item whose span, including its trailing gap, contains scrollPos.
        int totalHeight = 0;
        for (int i = 0; i < itemCount; i++)
        {
            int itemHeight = measureItem(items[i]);
            if (scrollPos >= totalHeight && scrollPos < totalHeight + itemHeight + itemGap)
            {
                selectedIndex = i;
                return;
            }
            totalHeight += itemHeight + itemGap;
        }

        // Fallback when scrollPos lies outside every span: take the item whose centre is nearest.
        // With no items this yields -1.
        int minDist = 100000;
        int bestIndex = -1;
        totalHeight = 0;
        for (int i = 0; i < itemCount; i++)
        {
            int itemHeight = measureItem(items[i]);
            int dist = totalHeight + itemHeight / 2 - scrollPos;
            if (dist < 0)
            {
                dist = -dist;
            }
            if (dist < minDist)
            {
                bestIndex = i;
                minDist = dist;
            }
            totalHeight += itemHeight + itemGap;
        }

        selectedIndex = bestIndex;
    }

    private void clampScroll()
    {
        // Keeps scrollOffset in [0, contentHeight - height]. When the content fits, it is pinned
        // to 0.
        if (contentHeight > height)
        {
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            }
            if (scrollOffset > contentHeight - height)
            {
                scrollOffset = contentHeight - height;
                return;
            }
        }
        else
        {
            scrollOffset = 0;
        }
    }

    private void centerScroll()
    {
        // For example, scrollPos 300 and height 200 put the view top at 200, so the probe is
        // centred.
        scrollOffset = scrollPos - height / 2;
        updateSelection();
    }

    public final void handleCommand(int keyCode)
    {
        // keyBound is (15 + 7) * 2 = 44 pixels.
        int keyBound = (lineHeight[0] + lineGap[0]) * 2;
        switch (keyCode)
        {
        case 1: // '\001'
            int oldSelection = selectedIndex;
            if (selectedIndex == oldSelection && scrollPos > 0)
            {
                int oldOffset = scrollOffset;
                int steps = 0;
                // Moves the probe one pixel per step. It stops at content position 0, when the
                // selection changes, or once the offset has moved and at least 44 steps have run.
                // Until the view starts moving, one press only walks the probe and may just change
                // the selection.
                do
                {
                    scrollPos--;
                    steps++;
                    if (scrollPos < 0)
                    {
                        scrollPos = 0;
                    }
                    centerScroll();
                    clampScroll();
                }
                while (scrollPos != 0 && (oldOffset == scrollOffset || steps < keyBound) && selectedIndex == oldSelection);
            }

            StateManager.showCurrent();
            AppRuntime.repaintRequested = true;
            break;

        case 2: // '\002'
            oldSelection = selectedIndex;
            // Mirror of the upward case, bounded at contentHeight - 1.
            if (selectedIndex == oldSelection && scrollPos < contentHeight - 1)
            {
                int oldOffset = scrollOffset;
                int steps = 0;
                do
                {
                    scrollPos++;
                    steps++;
                    if (scrollPos > contentHeight - 1)
                    {
                        scrollPos = contentHeight - 1;
                    }
                    centerScroll();
                    clampScroll();
                }
                while (scrollPos != contentHeight - 1 && (oldOffset == scrollOffset || steps < keyBound) && selectedIndex == oldSelection);
            }


            StateManager.showCurrent();
            AppRuntime.repaintRequested = true;
            break;
        }
    }


    public final void onPointerPressed()
    {
        savedScrollOffset = scrollOffset;

        int scrollbarWidth = TextRenderer.images[25].getWidth();
        // The band is 80 pixels wide and centred on the scrollbar's left edge.
        pointerNearScrollbar = (TextRenderer.instance.cursorX >= originX + width - scrollbarWidth - 40) && (TextRenderer.instance.cursorX <= originX + width - scrollbarWidth + 40);

        if (TextRenderer.instance.cursorX >= originX && TextRenderer.instance.cursorX < originX + width &&
                TextRenderer.instance.cursorY >= originY && TextRenderer.instance.cursorY < originY + height)
        {
            int lastSelection = selectedIndex;
            // Converts the screen y into a content y. If the probe lands on the row that is
            // already selected, the tap confirms it as key 5; otherwise it only selects.
            scrollPos = scrollOffset + TextRenderer.instance.cursorY - originY;
            updateSelection();
            if (selectedIndex == lastSelection)
            {
                StateManager.dispatchKey(5);
            }
        }
    }

    public final void onPointerDragged(int deltaX)
    {
        int maxRight = StateManager.screenWidth - 40;
        // Drags the content itself unless the gesture is a tap or it happens in the rightmost 40
        // pixels of the screen. The amount is subtracted from scrollOffset.
        if (!TextRenderer.instance.isTap() && !(TextRenderer.instance.cursorX >= maxRight))
        {
            scrollOffset -= deltaX;
            clampScroll();
            StateManager.showCurrent();
        }

        // Content that fits has no scrollbar to drag (and would make trackRange zero).
        if (pointerNearScrollbar && contentHeight > height)
        {
            int viewH = height;
            // Scrollbar drags map pointer travel onto the content range. For example, height 200
            // and contentHeight 600 give a thumb of 66 and trackRange 134, so 67 pixels of travel
            // scroll 67 * 400 / 134 = 200. This branch overwrites any offset set by the content
            // drag above.
            int scrollbarThumb = viewH * viewH / contentHeight;
            if (scrollbarThumb < 25)
            {
                scrollbarThumb = 25;
            }
            int trackRange = viewH - scrollbarThumb;

            int deltaY = TextRenderer.instance.cursorY - TextRenderer.instance.pressY;
            scrollOffset = savedScrollOffset + (deltaY * (contentHeight - viewH)) / trackRange;
            clampScroll();
            StateManager.showCurrent();
        }
    }

}
