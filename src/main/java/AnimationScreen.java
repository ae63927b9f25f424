/*
 * Shows a scrollable text panel centred between the title bar and the soft bar, and forwards keys
 * and pointer drags to a ScrollLabel. configure must run first so the screen gets an id from
 * StateManager.stateCount. layout then sizes the panel, wraps the text and builds the label. Each
 * paint draws the bars and the panel, advances the 32 tween slots and presents the frame. Keys 5
 * and 7 go on to DatePickerScreen and key 6 returns to ThreeButtonMenu.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationScreen extends Screen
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
        
    private static String loadText(String data, int maxWidth)
    {
        return TextRenderer.wrapText(data, maxWidth);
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
    
    public static int screenId = -2;
    private int boxWidth;
    private int boxHeight;
    private static String title;
    private ScrollLabel menu;
    
    /**
     * Each call moves every started slot one step toward its target, and only slots whose delay is
     * at most tick move. The step is 1000 * delta / duration, rounded to whole pixels and never
     * less than one pixel while a delta remains. For delta 100 over 8 frames that is 12500,
     * rounded to 13000, so the slot moves 13 px a frame. Frame 8 would reach 104, past 100, so it
     * is clamped to the target and marked done. A slot with duration 0 is skipped and never moves.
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
                
                // Java division truncates toward zero, so 500 is subtracted first to round
                // negative steps away from zero: -12500 becomes -13000.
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
                
                // A delta smaller than half the duration rounds to 0, so it is forced to one
                // pixel. For example, delta 3 over 8 frames gives 375, which rounds to 0 and then
                // becomes 1000.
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
                
                // An axis already on its target stops while the other axis keeps moving.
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
                
                // The fixed-point value is rebuilt from the whole-pixel curX on each call, so only
                // whole-pixel steps carry over from frame to frame.
                fixedX[i] = curX[i] * 1000 + stepX;
                fixedY[i] = curY[i] * 1000 + stepY;
                
                curX[i] = fixedX[i] / 1000;
                curY[i] = fixedY[i] / 1000;
                
                // A slot is clamped only when an axis passes its target. A slot that lands exactly
                // on its target is marked done by the first check on the next call.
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
        titleId = 18;
        leftKey = 8;
        rightKey = 11;
    }
    
    public final void init()
    {
    }
    
    public static void switchToScreen()
    {
        StateManager.changeState(screenId);
    }
    
    /**
     * Resets all tween state, then sets the panel to 4/5 of the width and 212/320 of the height,
     * so a 240 x 320 screen gets 192 x 212. The text is wrapped narrower by the width of image 25
     * plus one pixel. The fromId argument is not read.
     */
    public final void layout(int fromId)
    {
        initArrays();
        boxWidth = (screenWidth * 4) / 5;
        boxHeight = (screenHeight * 212) / 320;
           
        int backWidth = TextRenderer.images[25].getWidth();
        title = loadText(TextRenderer.strings[23], boxWidth - backWidth - 1);
                 
        menu = new ScrollLabel(title, boxWidth, boxHeight);
        
    }
    
    public final void refresh()
    {
        // Rebuilds only if layout has already run once, which is detected by the arrays
        // existing.
        if (curX != null)
        {
            layout(ThreeButtonMenu.screenId);
        }
    }
    
    public final void onHide()
    {
    }
    
    public final void paint(Graphics g)
    {
        drawBackground(g);
        
        // The soft bar's top is the screen height less the bar height and a margin of 3/320 of the
        // height. That margin is 3 px on a 320 px screen and 2 px on a 240 px one.
        int softBase = screenHeight - StateManager.softBarHeight - ((screenHeight * 3) / 320);
        
        StateManager.drawTitleBar(g, 0);
        StateManager.drawSoftBar(g, softBase);
        
        int drawLeft = (screenWidth - boxWidth) / 2;
        int drawTop = (screenHeight - boxHeight) / 2;
        
        menu.paint(g, drawLeft, drawTop);
        
        updateTweens();
        
        StateManager.showCurrent();
    }
    
    public final void onPointerPressed()
    {
        menu.beginDrag();
    }
    
    public final void onPointerDragged(int x, int y)
    {
        menu.drag(y);
    }
    
    public final void onKeyPressed(int key)
    {
        // Every key reaches the label first, including 5, 6 and 7, before the switch leaves the
        // screen.
        menu.scroll(key);
        
        switch (key)
        {
        case 5:
        case 7:
            DatePickerScreen.switchToScreen();
            return;
        case 6:
            ThreeButtonMenu.returnToScreen();
            return;
        default:
            return;
        }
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
