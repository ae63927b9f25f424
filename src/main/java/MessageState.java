/*
 * Shows a text message in a scrollable box centred between the title bar and the soft key bar.
 * buildMessage stores the text statically and switches here, and StateManager's enterState then
 * calls layout, which sizes the box from the screen and wraps the text. Each paint draws the bars
 * and the box, then advances a 32-slot movement animation by one frame. Keys and drags scroll the
 * box, and key 6 leaves through ThreeButtonMenu.returnToScreen.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageState extends Screen
{

    /**
     * i is the wrap width, which layout passes in pixels.
     */
    private static String wrapText(String s, int i)
    {
        return TextRenderer.wrapText(s, i);
    }

    /**
     * Allocates 32 zeroed slots per array and restarts the frame count. Because layout calls this,
     * every relayout, including one from refresh after a resize, drops any movement in progress.
     */
    private void initArrays()
    {
        curX = new int[32];
        curY = new int[32];
        targetX = new int[32];
        targetY = new int[32];
        deltaX = new int[32];
        deltaY = new int[32];
        delay = new int[32];
        duration = new int[32];
        arrived = new boolean[32];
        scaledX = new int[32];
        scaledY = new int[32];
        frame = 0;
    }

    /**
     * Moves each slot one step toward its target per call, and only once frame has reached the
     * slot's delay and its duration is non-zero. Example: deltaX 25 over duration 10 gives 2500,
     * which rounds to 3000, so the slot moves 3 pixels per frame.
     */
    private void updateAnimation()
    {
        for(int i = 0; i < 32; i++)
        {
            if(curX[i] == targetX[i] && curY[i] == targetY[i])
            {
                arrived[i] = true;
            } else
            if(delay[i] <= frame && duration[i] != 0)
            {
                // per-frame step in fixed point (x1000), rounded to whole pixels
                int j = (1000 * deltaX[i]) / duration[i];
                int k = (1000 * deltaY[i]) / duration[i];
                if(j > 0)
                    j = ((j + 500) / 1000) * 1000;
                if(j < 0)
                    j = ((j - 500) / 1000) * 1000;
                if(k > 0)
                    k = ((k + 500) / 1000) * 1000;
                if(k < 0)
                    k = ((k - 500) / 1000) * 1000;
                // A step that rounds to zero becomes one pixel in the delta's direction: deltaX 3
                // over duration 10 gives 300, which rounds to 0 and becomes 1000.
                if(j == 0 && deltaX[i] > 0)
                    j = 1000;
                if(j == 0 && deltaX[i] < 0)
                    j = -1000;
                if(k == 0 && deltaY[i] > 0)
                    k = 1000;
                if(k == 0 && deltaY[i] < 0)
                    k = -1000;
                if(curX[i] == targetX[i])
                    j = 0;
                if(curY[i] == targetY[i])
                    k = 0;
                int j1 = curX[i];
                int k1 = curY[i];
                // Steps are whole pixels, so each one starts from the current position in x1000
                // units; a start position set before the first step is kept.
                scaledX[i] = curX[i] * 1000 + j;
                scaledY[i] = curY[i] * 1000 + k;
                curX[i] = scaledX[i] / 1000;
                curY[i] = scaledY[i] / 1000;
                // snap to the target once it has been overshot
                if(j1 > targetX[i] && curX[i] < targetX[i] || j1 < targetX[i] && curX[i] > targetX[i] || k1 > targetY[i] && curY[i] < targetY[i] || k1 < targetY[i] && curY[i] > targetY[i])
                {
                    // Both coordinates are set to the target here, even when only one axis
                    // overshot.
                    curX[i] = targetX[i];
                    curY[i] = targetY[i];
                    arrived[i] = true;
                }
            }
        }

        frame++;
    }

    /**
     * stateId copies stateCount, the slot registerState fills next, and changeState indexes states
     * by this id. A leftKey of -1 hides the left soft key.
     */
    public final void configure()
    {
        stateId = StateManager.stateCount;
        titleId = 18;
        super.leftKey = -1;
        super.rightKey = 13;
    }

    public final void init()
    {
    }

    /**
     * Example: as = {"A", "B"} gives strings[130] followed by "§§A§B§".
     */
    public static void buildMessage(String as[])
    {
        message = (new StringBuffer()).append(TextRenderer.strings[130]).append("§§").toString();
        for(int i = 0; i < as.length; i++)
            message = (new StringBuffer()).append(message).append(as[i]).append("§").toString();

        // Switches to this screen; if it is already the current state, changeState returns
        // without doing anything, and layout is not rerun for the new text.
        StateManager.changeState(stateId);
    }

    /**
     * The argument is not read. The box takes a larger share of narrow screens: 240 wide gives
     * 140, 176 gives 117 and 128 gives 96. Its height is 212/320 of the screen.
     */
    public final void layout(int i)
    {
        initArrays();
        boxWidth = (screenWidth * 140) / 240;
        if(screenWidth < 200)
            boxWidth = (screenWidth * 160) / 240;
        if(screenWidth < 135)
            boxWidth = (screenWidth * 180) / 240;
        boxHeight = (screenHeight * 212) / 320;
        int trackWidth = TextRenderer.images[25].getWidth();
        // One pixel less than the box width minus the image 25 width, so wrapped lines clear that
        // image.
        // The message itself stays unwrapped, so a later layout wraps it afresh for its width.
        textBox = new ScrollLabel(wrapText(message, (boxWidth - trackWidth) - 1), boxWidth, boxHeight);
    }

    /**
     * Called by StateManager.resize. A null curX means layout has never run, so nothing is laid
     * out before the screen is first entered.
     */
    public final void refresh()
    {
        if(curX != null)
            layout(DatePickerScreen.screenId);
    }

    public final void onHide()
    {
    }

    /**
     * With a 320-pixel screen and a 20-pixel soft bar, the bar sits at y 297. The showCurrent at
     * the end sets pendingInit, so the next render marks the title bar dirty again.
     */
    public final void paint(Graphics g)
    {
        drawBackground(g);
        int i = (screenHeight - StateManager.softBarHeight) - (screenHeight * 3) / 320;
        StateManager.drawTitleBar(g, 0);
        StateManager.drawSoftBar(g, i);
        int x = (screenWidth - boxWidth) / 2;
        int y = (screenHeight - boxHeight) / 2;
        textBox.paint(g, x, y);
        updateAnimation();
        StateManager.showCurrent();
    }

    public final void onPointerPressed()
    {
        textBox.beginDrag();
    }

    public final void onPointerDragged(int i, int j)
    {
        textBox.drag(j);
    }

    /**
     * Every key reaches the box's scroll first. Keys 5 and 7 then do nothing more here.
     */
    public final void onKeyPressed(int i)
    {
        textBox.scroll(i);
        switch(i)
        {
        default:
            break;

        case 7:
        case 5:
            break;

        case 6:
            ThreeButtonMenu.returnToScreen();
            break;
        }
    }

    public final int getScreenId()
    {
        return stateId;
    }

    public final String toString()
    {
        return (new StringBuffer()).append("").append(getClass().getName()).append(" (id = ").append(stateId).append(")").toString();
    }

    public int frame;
    private int scaledX[];
    private int scaledY[];
    public int curX[];
    public int curY[];
    public int targetX[];
    public int targetY[];
    public int deltaX[];
    public int deltaY[];
    public int delay[];
    public int duration[];
    public boolean arrived[];
    public static int stateId = -2;
    private int boxWidth;
    private int boxHeight;
    private static String message;
    private ScrollLabel textBox;

}
