/*
 * Runs a prompt whose title bar and soft bar move with a 32-slot tween scheme. init must run
 * before layout or paint, because it allocates the tween arrays and wraps string 30 as the prompt.
 * layout then slides the bars in or places them at once, depending on the base state. Each paint
 * draws the bars at their tweened y values and centres the prompt above a row of two buttons. It
 * also records the row's y for pointer hits, advances the tweens, and switches to BubbleScreen
 * once slot 0 has settled at the bottom edge.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Two-choice prompt. Slot 1 animates the title bar and slot 0 the soft bar. Confirming slides both
 * off screen, and the oracle animation follows once the soft bar reaches the bottom edge.
 */
public final class ResultScreen extends Screen
{
    public int tick;
    private int[] fixedX;
    private int[] fixedY;
    public int[] curX;
    public int[] curY;
    public int[] targetX;
    public int[] targetY;
    public int[] deltaX;
    public int[] deltaY;
    public int[] delay;
    public int[] duration;
    public boolean[] done;
    /**
     * These arrays are indexed by TextRenderer.currentFont, and with one entry each they only work
     * while that index is 0.
     */
    public static byte[] lineHeight = {15};
    public static byte[] lineGap = {7};
    public static int screenId = -2;
    private String label;
    private int buttonY;
    /**
     * 0 is the left button and 1 the right. The field is static, so the last choice is kept when
     * the screen is shown again.
     */
    public static int selectedIndex;
    
    private static int drawStringAt(Graphics g, int stringId, int centerX, int centerY)
    {
        return TextRenderer.drawCenteredLines(g, TextRenderer.strings[stringId], centerX, centerY);
    }
    
    private static int drawTextAt(Graphics g, String text, int centerX, int top)
    {
        return TextRenderer.drawCenteredLines(g, text, centerX, top);
    }
    
    private static int countLines(String text)
    {
        return TextRenderer.countLines(text);
    }
    
    private static String wrapText(int stringId, int maxWidth)
    {
        return TextRenderer.getWrappedString(stringId, maxWidth);
    }
    
    /**
     * Returns the block height. lines * 15 + (lines - 1) * 7, so 3 lines give 59. A
     * text with 0 lines gives -7.
     */
    private static int textHeight(String text)
    {
        int lines = countLines(text);
        return (lineHeight[TextRenderer.currentFont] * lines) + (lineGap[TextRenderer.currentFont] * (lines - 1));
    }
    
    private static void setPair(int fontImg, int baseIdx)
    {
        TextRenderer.setFontImage(fontImg, baseIdx);
    }
    
    private void initArrays()
    {
        final int COUNT = 32;
        curX = new int[COUNT];
        curY = new int[COUNT];
        targetX = new int[COUNT];
        targetY = new int[COUNT];
        deltaX = new int[COUNT];
        deltaY = new int[COUNT];
        delay = new int[COUNT];
        duration = new int[COUNT];
        done = new boolean[COUNT];
        fixedX = new int[COUNT];
        fixedY = new int[COUNT];
        tick = 0;
    }
    
    /**
     * Starts slot idx at (sx, sy) heading to (tx, ty). It begins once tick reaches newDelay and
     * lasts about newDur frames. The fixed-point pair is seeded from the start, so updateTweens
     * accumulates from there. A slot whose start equals its target is done at once.
     */
    private void setTween(int idx, int sx, int sy, int tx, int ty, int newDelay, int newDur)
    {
        curX[idx] = sx;
        curY[idx] = sy;
        targetX[idx] = tx;
        targetY[idx] = ty;
        delay[idx] = newDelay;
        duration[idx] = newDur;
        done[idx] = (curX[idx] == targetX[idx]) && (curY[idx] == targetY[idx]);
        deltaX[idx] = tx - sx;
        deltaY[idx] = ty - sy;
        fixedX[idx] = curX[idx] * 1000;
        fixedY[idx] = curY[idx] * 1000;
    }
    
    /**
     * Start equals target and the duration is 0, so the slot is done at once and updateTweens
     * never moves it.
     */
    private void setTweenInstant(int idx, int x, int y, int newDelay)
    {
        setTween(idx, x, y, x, y, newDelay, 0);
    }
    
    /**
     * Each step is 1000 * delta / duration, rounded to whole pixels and at least one pixel. If
     * barHeight were 30, the slide-in over 8 frames gives 30000 / 8 = 3750, rounded to 4000. The
     * title bar then moves from -30 to -2 in seven frames of 4 px. The eighth frame would reach 2,
     * past 0, so the slot is clamped to 0 and done.
     */
    private void updateTweens()
    {
        for (int i = 0; i < 32; i++)
        {
            if ((curX[i] == targetX[i]) && (curY[i] == targetY[i]))
            {
                done[i] = true;
            }
            else if (delay[i] <= tick)
            {
                if (duration[i] == 0)
                {
                    continue;
                }
                
                int stepX = (1000 * deltaX[i]) / duration[i];
                int stepY = (1000 * deltaY[i]) / duration[i];
                
                if (stepX > 0)
                {
                    stepX = (((stepX + 500) / 1000) * 1000);
                }
                
                if (stepX < 0)
                {
                    stepX = (((stepX - 500) / 1000) * 1000);
                }
                
                if (stepY > 0)
                {
                    stepY = (((stepY + 500) / 1000) * 1000);
                }
                
                if (stepY < 0)
                {
                    stepY = (((stepY - 500) / 1000) * 1000);
                }
                
                // Any nonzero delta moves at least 1 px a frame. For example, delta 3 over 8
                // frames gives 375, which rounds to 0 and is then forced to 1000.
                if ((stepX == 0) && (deltaX[i] > 0))
                {
                    stepX = 1000;
                }
                
                if ((stepX == 0) && (deltaX[i] < 0))
                {
                    stepX = -1000;
                }
                
                if ((stepY == 0) && (deltaY[i] > 0))
                {
                    stepY = 1000;
                }
                
                if ((stepY == 0) && (deltaY[i] < 0))
                {
                    stepY = -1000;
                }
                
                if (curX[i] == targetX[i])
                {
                    stepX = 0;
                }
                
                if (curY[i] == targetY[i])
                {
                    stepY = 0;
                }
                
                int oldX = curX[i];
                int oldY = curY[i];
                
                // setTween seeds fixedX as a multiple of 1000 and every step is a multiple of
                // 1000, so curX tracks fixedX exactly.
                fixedX[i] += stepX;
                fixedY[i] += stepY;
                
                curX[i] = fixedX[i] / 1000;
                curY[i] = fixedY[i] / 1000;
                
                // A slot is clamped only when it passes its target strictly. An exact landing is
                // marked done by the first check on the next call.
                if
                (
                    ((oldX > targetX[i]) && (curX[i] < targetX[i])) ||
                    ((oldX < targetX[i]) && (curX[i] > targetX[i])) ||
                    ((oldY > targetY[i]) && (curY[i] < targetY[i])) ||
                    ((oldY < targetY[i]) && (curY[i] > targetY[i]))
                )
                {
                    curX[i] = targetX[i];
                    curY[i] = targetY[i];
                    done[i] = true;
                }
            }
        }
        
        tick++;
    }
    
    public final void configure()
    {
        screenId = StateManager.stateCount;
        titleId = 16;
        leftKey = 6;
        rightKey = 11;
    }
    
    /**
     * Allocates the arrays layout and paint need, so it must run first. Narrow screens
     * under 130 px get 180/240 of the width instead of 150/240; at 120 px that is 90 px.
     */
    public final void init()
    {
        initArrays();
        
        int labelWidth = (screenWidth * 150) / 240;
        
        if (screenWidth < 130)
        {
            labelWidth = (screenWidth * 180) / 240;
        }
        
        label = wrapText(30, labelWidth);
    }
    
    public static void switchToScreen()
    {
        StateManager.changeState(screenId);
    }
    
    public final void layout(int baseId)
    {
        // Bars slide in over 8 frames only when the base state's leftKey is -1; otherwise they are
        // placed at once.
        if (StateManager.states[baseId].leftKey == -1)
        {
            // The title bar starts one bar height above the screen and slides down to y 0.
            setTween(1, 0, -StateManager.barHeight, 0, 0, 0, 8);
        }
        else
        {
            setTweenInstant(1, 0, 0, 0);
        }
        
        // The soft bar's rest position is the screen height less the bar height and a 3/320
        // margin, for example 320 - softBarHeight - 3 on a 320 px screen.
        int splitY = screenHeight - StateManager.softBarHeight - ((screenHeight * 3) / 320);
        
        if (StateManager.states[baseId].leftKey == -1)
        {
            setTween(0, 0, screenHeight, 0, splitY, 0, 8);
        }
        else
        {
            setTweenInstant(0, 0, splitY, 0);
        }
    }
    
    public final void refresh()
    {
        if (curX != null)
        {
            // The base state passed is ThreeButtonMenu, so that state's leftKey decides whether
            // the bars slide in again.
            layout(ThreeButtonMenu.screenId);
        }
    }
    
    public final void onHide()
    {
        collectGarbage();
    }
    
    private static void collectGarbage()
    {
        System.gc();
    }
    
    public final void paint(Graphics g)
    {
        drawBackground(g);
        
        StateManager.drawTitleBar(g, curY[1]);
        StateManager.drawSoftBar(g, curY[0]);
        
        int btnWidth = TextRenderer.images[8].getWidth();
        int btnHeight = TextRenderer.images[30].getHeight();
        int centerX = screenWidth / 2;
        int spacing = (screenHeight * 8) / 320;
        
        setPair(0, 6);
        
        int textH = textHeight(label);
        int totalH = btnHeight + spacing + textH;
        // Centres the prompt, the gap and the buttons together. With height 320, buttons 30 high
        // and a 59 px prompt, totalH is 97, the prompt starts at 111 and the buttons at 178.
        int topY = (screenHeight - totalH) / 2;
        
        drawTextAt(g, label, centerX, topY);
        
        topY += (textH + spacing);
        
        // Saved for onPointerPressed, which tests taps against the row drawn by the last paint.
        buttonY = topY;
        
        int sideW = TextRenderer.images[30].getWidth();
        // Centres the two caps and the two bodies. With width 240, caps 10 and bodies 80, leftX is
        // 30, the bodies sit at 40 and 120 and the right cap at 200.
        int leftX = (screenWidth - (sideW * 2) - (btnWidth * 2)) / 2;
        int rightX = leftX + sideW;
        
        // The clip is reset to the full screen before each image, so a clip left by earlier
        // drawing cannot cut the image.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(TextRenderer.images[30], leftX, topY, 0);
        
        for (int i = 0; i < 2; i++)
        {
            int img = 8;
            
            if (i == selectedIndex)
            {
                img = 9;
            }
            
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(TextRenderer.images[img], rightX, topY, 0);
            
            setPair(0, i == selectedIndex ? 7 : 6);
            // The text is centred in the body and offset down by (btnHeight - 15) / 2. String ids
            // 32 and 33 label the two buttons.
            drawStringAt(g, 32 + i, rightX + (btnWidth / 2), topY + ((btnHeight - lineHeight[0]) / 2));
            
            rightX += btnWidth;
        }
        
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(TextRenderer.images[31], rightX, topY, 0);
        
        updateTweens();
        StateManager.showCurrent();
        
        // Slot 0 reaches screenHeight when the confirm slide-out completes. The check runs after
        // showCurrent, so that last frame is presented before the switch.
        if (done[0] && (curY[0] == screenHeight))
        {
            BubbleScreen.switchToScreen();
        }
    }
    
    public final void onKeyPressed(int key)
    {
        switch (key)
        {
        case 3:
        case 4:
            // Both direction keys toggle, since there are only two choices: 0 becomes 1 and 1
            // becomes 0.
            selectedIndex = (selectedIndex + 1) % 2; 
            return;
        case 5:
        case 7:
            // Both bars start from their current y, so pressing confirm again mid-slide restarts
            // the 8 frames.
            setTween(1, 0, curY[1], 0, -StateManager.barHeight, 0, 8);
            setTween(0, 0, curY[0], 0, screenHeight, 0, 8);
            return;
        case 6:
            StateManager.goBack();
            return;
        default:
            return;
        }
    }
    
    public final void onPointerPressed()
    {
        int btnHeight = TextRenderer.images[30].getHeight();
        int btnWidth = TextRenderer.images[8].getWidth();
        
        // The tap tolerance around the buttons is 15/320 of the height, which is 15 px on a 320 px
        // screen.
        int hitBox = (screenHeight * 15) / 320;
        
        // This leftX spans only the two bodies. With width 240 and bodies 80 it is 40, so x from
        // 25 up to 120 hits the left button and x from 120 up to 215 hits the right.
        int leftX = (screenWidth - (btnWidth * 2)) / 2;
        
        if ((TextRenderer.instance.cursorY >= (buttonY - hitBox)) && (TextRenderer.instance.cursorY < ((buttonY + btnHeight) + hitBox)))
        {
            if ((TextRenderer.instance.cursorX >= (leftX - hitBox)) && (TextRenderer.instance.cursorX < (screenWidth / 2)))
            {
                // A tap on the button already selected confirms through key 5; a tap on the other
                // button only selects it.
                if (selectedIndex == 0)
                {
                    StateManager.dispatchKey(5);
                }
                selectedIndex = 0;
            }
            
            if ((TextRenderer.instance.cursorX >= (screenWidth / 2)) && (TextRenderer.instance.cursorX < (leftX + (btnWidth * 2) + hitBox)))
            {
                if (selectedIndex == 1)
                {
                    StateManager.dispatchKey(5);
                }
                selectedIndex = 1;
            }
        }
    }
    
    public final void onPointerReleased()
    {
    }
    
    public final int getScreenId()
    {
        return screenId;
    }

    public final String toString()
    {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }
}
