/*
 * Drives a menu of three buttons that slide in, are chosen by key or tap, and slide out. Up to 32
 * animation slots hold a position, a target, a start tick and a duration. layout fills slot 3
 * (title bar y), slot 1 (soft bar y) and slots 4 to 6 (buttons). Each paint draws from the current
 * slot positions, advances every slot by one tick and asks for another frame. Once the confirm
 * exit has moved the buttons to x == screenWidth, paint switches to the screen for selectedButton.
 * init allocates the slots, so it must run before layout, paint or input.
 */
import javax.microedition.lcdui.Graphics;

public final class ThreeButtonMenu extends Screen
{
    /**
     * Indexed by TextRenderer.currentFont. Only index 0 exists.
     */
    public static byte[] itemUnit = {
        15
    };
    public static byte[] gapUnit = {
        7
    };
    private int[] scaledX;
    private int[] scaledY;
    public int[] posX;
    public int[] posY;
    public int[] targetX;
    public int[] targetY;
    public int[] deltaX;
    public int[] deltaY;
    public int animTime;
    public int[] delay;
    public int[] duration;
    /**
     * arrived[i] becomes true once slot i sits on its target.
     */
    public boolean[] arrived;
    public static int screenId = -2;
    public static int buttonCount = 3;
    public static int selectedButton;

    private static int drawButtonLabel(Graphics g, int stringKey, int x, int y)
    {
        String label = TextRenderer.strings[stringKey];
        return TextRenderer.drawCenteredLines(g, label, x, y);
    }

    private static int countLines(String str)
    {
        return TextRenderer.countLines(str);
    }

    private static int measureItem(String str)
    {
        int lines = countLines(str);
        return itemUnit[TextRenderer.currentFont] * lines + gapUnit[TextRenderer.currentFont] * (lines - 1);
    }

    private static void applyStyle(int style, int colorIdx)
    {
        TextRenderer.setFontImage(style, colorIdx);
    }

    private void initArrays()
    {
        posX = new int[32];
        posY = new int[32];
        targetX = new int[32];
        targetY = new int[32];
        deltaX = new int[32];
        deltaY = new int[32];
        delay = new int[32];
        duration = new int[32];
        arrived = new boolean[32];
        scaledX = new int[32];
        scaledY = new int[32];
        animTime = 0;
    }

    /**
     * Moves slot index from (x1, y1) toward (x2, y2), starting at animation tick delay and taking
     * about duration ticks. The scaled fields keep the position multiplied by 1000 for fixed-point
     * stepping.
     */
    private void setTarget(int index, int x1, int y1, int x2, int y2, int delay, int duration)
    {
        posX[index] = x1;
        posY[index] = y1;
        targetX[index] = x2;
        targetY[index] = y2;
        this.delay[index] = delay;
        this.duration[index] = duration;
        arrived[index] = posX[index] == targetX[index] && posY[index] == targetY[index];
        deltaX[index] = x2 - x1;
        deltaY[index] = y2 - y1;
        scaledX[index] = posX[index] * 1000;
        scaledY[index] = posY[index] * 1000;
    }

    /**
     * Places a slot at (x, y) with no motion. It is marked arrived at once.
     */
    private void setTargetAt(int index, int x, int y, int delay)
    {
        setTarget(index, x, y, x, y, delay, 0);
    }

    private void stepAnimation()
    {
        int prevX;
        int prevY;
        int stepX;
        int stepY;
        for (int i = 0; i < 32; i++)
        {
            // A slot already on target is only marked arrived.
            if (posX[i] == targetX[i] && posY[i] == targetY[i])
            {
                arrived[i] = true;
                continue;
            }
            // The slot waits while its start tick is still ahead. A slot with duration 0 never
            // moves.
            if (delay[i] > animTime || duration[i] == 0)
            {
                continue;
            }
            // The per-tick step is rounded to a whole pixel, away from zero. For example, delta
            // 100 over 8 ticks gives 12500, which becomes 13000, so the slot moves 13 pixels per
            // tick.
            stepX = deltaX[i] * 1000 / duration[i];
            stepY = deltaY[i] * 1000 / duration[i];
            if (stepX > 0)
            {
                stepX = (stepX + 500) / 1000 * 1000;
            }
            if (stepX < 0)
            {
                stepX = (stepX - 500) / 1000 * 1000;
            }
            if (stepY > 0)
            {
                stepY = (stepY + 500) / 1000 * 1000;
            }
            if (stepY < 0)
            {
                stepY = (stepY - 500) / 1000 * 1000;
            }
            // A small nonzero delta still moves at least one pixel per tick. For example, delta 3
            // over 8 ticks rounds to 0 and is raised to 1000.
            if (stepX == 0 && deltaX[i] > 0)
            {
                stepX = 1000;
            }
            if (stepX == 0 && deltaX[i] < 0)
            {
                stepX = -1000;
            }
            if (stepY == 0 && deltaY[i] > 0)
            {
                stepY = 1000;
            }
            if (stepY == 0 && deltaY[i] < 0)
            {
                stepY = -1000;
            }
            // An axis that has already reached its target stops moving while the other axis
            // continues.
            if (posX[i] == targetX[i])
            {
                stepX = 0;
            }
            if (posY[i] == targetY[i])
            {
                stepY = 0;
            }
            prevX = posX[i];
            prevY = posY[i];
            scaledX[i] += stepX;
            scaledY[i] += stepY;
            posX[i] = scaledX[i] / 1000;
            posY[i] = scaledY[i] / 1000;
            // Overshoot on either axis snaps both axes to the target. In the 13-pixel example, the
            // eighth tick would reach 104, so the slot is set to 100.
            if ((prevX > targetX[i] && posX[i] < targetX[i]) || (prevX < targetX[i] && posX[i] > targetX[i]) || (prevY > targetY[i] && posY[i] < targetY[i]) || (prevY < targetY[i] && posY[i] > targetY[i]))
            {
                posX[i] = targetX[i];
                posY[i] = targetY[i];
                arrived[i] = true;
            }
        }

        // The clock advances once per call, and paint makes that call once per frame.
        animTime++;
    }

    public final void configure()
    {
        screenId = StateManager.stateCount;
        titleId = 5;
        super.leftKey = 6;
        super.rightKey = 10;
    }

    public static void returnToScreen()
    {
        StateManager.changeState(screenId);
    }

    public final void init()
    {
        initArrays();
    }

    public final void paint(Graphics g)
    {
        drawBackground(g);
        // Slot 3 carries the title bar's y and slot 1 the soft bar's y.
        StateManager.drawTitleBar(g, posY[3]);
        StateManager.drawSoftBar(g, posY[1]);
        int buttonHeight = TextRenderer.images[23].getHeight();
        int buttonWidth = TextRenderer.images[23].getWidth();
        for (int i = 0; i < buttonCount; i++)
        {
            g.setClip(0, 0, screenWidth, screenHeight);
            // Image 24 and colour 7 mark the selected button, while image 23 and colour 6 mark the
            // others.
            int imgIdx = selectedButton == i ? 24 : 23;
            g.drawImage(TextRenderer.images[imgIdx], posX[4 + i], posY[4 + i], 0);
            applyStyle(0, selectedButton == i ? 7 : 6);
            // The label is string 19 + i. It is centred horizontally on the button and vertically
            // by its measured height.
            drawButtonLabel(g, 19 + i, posX[4 + i] + buttonWidth / 2,
                            posY[4 + i] + (buttonHeight - measureItem(TextRenderer.strings[19 + i])) / 2);
        }

        // showCurrent asks for the next frame, so the animation keeps running as long as this
        // screen is shown.
        stepAnimation();
        StateManager.showCurrent();
        // Slot 4 is the last to leave on exit, so this only holds after the whole exit animation.
        // On entry the buttons settle at the centre, never at screenWidth.
        if (arrived[4] && arrived[6] && posX[4] == screenWidth)
        {
            switch (selectedButton)
            {
            case 2: // '\002'
                AnimationScreen.switchToScreen();
                break;

            case 1: // '\001'
                DialogScreen.switchToScreen();
                break;

            case 0: // '\0'
                ResultScreen.switchToScreen();
                break;
            }
        }
    }

    public final void layout(int previousState)
    {
        // Bars slide in only when the previous screen had no bars (leftKey -1); otherwise they are
        // placed directly.
        if (StateManager.states[previousState].leftKey != -1)
        {
            setTargetAt(3, 0, 0, 0);
        }
        else
        {
            // The title bar slides from -barHeight down to 0 over 8 ticks.
            setTarget(3, 0, -StateManager.barHeight, 0, 0, 0, 8);
        }
        // Same soft-bar offset as the other screens. For example, 320 - 20 - 3 = 297.
        int bottomY = (screenHeight - StateManager.softBarHeight) - screenHeight * 3 / 320;
        if (StateManager.states[previousState].leftKey != -1)
        {
            setTargetAt(1, 0, bottomY, 0);
        }
        else
        {
            setTarget(1, 0, screenHeight, 0, bottomY, 0, 8);
        }
        // Divides the area between the bars into thirds, capped at the button image height.
        int buttonHeight = (screenHeight - StateManager.softBarHeight - StateManager.barHeight) / 3;
        if (buttonHeight > TextRenderer.images[23].getHeight())
        {
            buttonHeight = TextRenderer.images[23].getHeight();
        }
        int buttonGap = 0;
        // On screens narrower than 135 pixels, buttons keep the full image height and the spare
        // height becomes gaps (a quarter of the remainder each).
        if (screenWidth < 135)
        {
            buttonHeight = TextRenderer.images[23].getHeight();
            int totalButtonHeight = buttonHeight * buttonCount;
            buttonGap = (screenHeight - StateManager.softBarHeight - StateManager.barHeight - totalButtonHeight) / 4;
        }
        int buttonWidth = TextRenderer.images[23].getWidth();
        // Centres the stack between the bars. For example, screenHeight 320 with bars of 20 and a
        // 60-pixel image gives 20 + (280 - 180) / 2 = 70, so buttons sit at 70, 130 and 190.
        int offsetY = StateManager.barHeight + (screenHeight - StateManager.softBarHeight - StateManager.barHeight - buttonHeight * buttonCount - buttonGap * (buttonCount - 1)) / 2;
        for (int i = 0; i < buttonCount; i++)
        {
            int centerX = (screenWidth - buttonWidth) / 2;
            // Each button starts at screenHeight as its x coordinate and slides to centre, staggered
            // by 8/3 ticks: delays 0, 2 and 5.
            setTarget(4 + i, screenHeight, offsetY, centerX, offsetY, animTime + (8 * i) / 3, 8);
            offsetY += buttonHeight + buttonGap;
        }

    }

    public final void onHide()
    {
        collectMemory();
    }

    public final void refresh()
    {
        // Re-runs layout only once init has allocated the slots. It uses ResultScreen's state to
        // decide whether the bars slide.
        if (posX != null)
        {
            layout(ResultScreen.screenId);
        }
    }

    private static void collectMemory()
    {
        System.gc();
    }

    public final void onKeyPressed(int keyCode)
    {
        switch (keyCode)
        {
        case 7: // '\007'
        case 5: // '\005'
            // Sends every button to x == screenWidth from where it currently is. The delays are 5,
            // 2 and 0 ticks for buttons 0 to 2, so the bottom button leaves first and slot 4
            // leaves last.
            for (int i = 0; i < buttonCount; i++)
            {
                setTarget(4 + i, posX[4 + i], posY[4 + i], screenWidth, posY[4 + i], animTime + (8 * ((buttonCount - i) - 1)) / 3, 8);
            }

            break;

        case 1: // '\001'
            // Selection wraps around, for example from 0 to (0 + 3 - 1) % 3 = 2. It is locked once
            // the exit has set slot 6's target.
            if (targetX[6] != screenWidth)
            {
                selectedButton = (selectedButton + buttonCount - 1) % buttonCount;
            }
            break;

        case 2: // '\002'
            if (targetX[6] != screenWidth)
            {
                selectedButton = (selectedButton + 1) % buttonCount;
            }
            break;

        case 6: // '\006'
            AppRuntime.leave();
            break;

        case 3: // '\003'
        case 4: // '\004'
        default:
            break;
        }
    }

    public final void onPointerPressed()
    {
        int itemHeight = TextRenderer.images[23].getHeight();
        for (int i = 0; i < buttonCount; i++)
        {
            // A hit needs x in the middle half of the screen and y inside the button's current
            // row.
            if (TextRenderer.instance.cursorX < screenWidth * 1 / 4 ||
                    TextRenderer.instance.cursorX >= screenWidth * 3 / 4 ||
                    TextRenderer.instance.cursorY < posY[4 + i] ||
                    TextRenderer.instance.cursorY >= posY[4 + i] + itemHeight)
            {
                continue;
            }
            // Tapping the already-selected button confirms it as key 5. Tapping another button
            // only selects it.
            if (selectedButton == i)
            {
                StateManager.dispatchKey(5);
            }
            // Selection is locked once the exit animation has started, as for the keys.
            if (targetX[6] != screenWidth)
            {
                selectedButton = i;
            }
        }

    }

    public final void onPointerReleased() {}

    public final int getScreenId()
    {
        return screenId;
    }

    public final String toString()
    {
        return (new StringBuffer()).append("").append(getClass().getName()).append(" (id = ").append(screenId).append(")").toString();
    }
}
