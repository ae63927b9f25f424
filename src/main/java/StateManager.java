/*
 * Holds the table of screens, a 32-entry back stack with the current screen at index 0, and the
 * shared screen size, and routes painting and input to the current screen. loadAssets must run
 * first: it loads bar images 27 and 10 and registers 14 screens in a fixed order. changeState
 * either unwinds the stack to a screen already on it or pushes a new one, and enterState hides the
 * old screen and initialises and lays out the new one. render paints the current screen each frame
 * and turns failures into error screens, while resize pushes new dimensions into every screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StateManager
{

    public StateManager()
    {
    }

    private static int drawLabel(Graphics g, int i, int j, int k)
    {
        return TextRenderer.drawStringById(g, i, j, k);
    }

    private static int drawIconLabel(Graphics g, int i, int j, int k)
    {
        return TextRenderer.drawCenteredLines(g, TextRenderer.strings[i], j, k);
    }

    private static int measureLabel(int i)
    {
        return TextRenderer.getStringWidth(i);
    }

    private static void setFrame(int i, int j)
    {
        TextRenderer.setFontImage(i, j);
    }

    /**
     * Image failures are swallowed, which leaves barHeight and softBarHeight at 20. softBarHeight
     * adds 3/240 of the width to image 27's height, so a 240-wide screen with a 17-pixel image
     * gives 20.
     */
    public static void loadAssets()
    {
        try
        {
            if(TextRenderer.images == null)
            {
                int i = TextRenderer.imagePaths.length;
                if(TextRenderer.images == null)
                    TextRenderer.images = new Image[i];
            }
            TextRenderer.loadImage(27);
            TextRenderer.loadImage(10);
            softBarHeight = (screenWidth * 3) / 240 + TextRenderer.images[27].getHeight();
            barHeight = TextRenderer.images[10].getHeight();
        }
        catch(Exception exception1)
        {
        }
        states = new Screen[20];
        stateStack = new Screen[32];
        for(int j = 0; j < 32; j++)
            stateStack[j] = null;

        registerState(new LoadingScreen());
        registerState(new LanguageMenu());
        registerState(new LoadingScreen2());
        registerState(new ThreeButtonMenu());
        registerState(new ErrorScreen());
        registerState(new ResultScreen());
        registerState(new QuizScreen());
        registerState(new InfoScreen());
        registerState(new DialogScreen());
        registerState(new BubbleScreen());
        registerState(new MenuScreen());
        registerState(new DatePickerScreen());
        registerState(new MessageState());
        registerState(new AnimationScreen());
    }

    /**
     * The slot is the value stateCount had before this call. The table has 20 slots.
     */
    private static void registerState(Screen screen)
    {
        states[stateCount] = screen;
        stateCount++;
    }

    /**
     * Painting is skipped while changeState rearranges the stack. Running out of memory triggers a
     * collection, error code 28 and a 200 ms pause. Any other exception stops the runtime and
     * shows the exception's text.
     */
    public static void render(Graphics g)
    {
        if(transitioning)
            return;
        try
        {
            // Set by showCurrent, so the paint that follows lets drawTitleBar draw once.
            if(pendingInit)
            {
                pendingInit = false;
                markBarDirty();
            }
            if(currentState != null)
            {
                currentState.paint(g);
                frameCount++;
            }
            return;
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            outofmemoryerror.printStackTrace();
            System.gc();
            ErrorScreen.showErrorCode(28);
            AppRuntime.sleep(200L);
            return;
        }
        catch(Exception exception1)
        {
            AppRuntime.stop();
            exception1.printStackTrace();
            ErrorScreen.showError((new StringBuffer()).append("").append(exception1).toString());
            return;
        }
    }

    /**
     * i is the bar's y. Key images are inset by 3/240 of the width unless image 27 is at least
     * half the screen wide. In that case the inset is 0, both images are drawn even for absent
     * keys, and labels are pushed to the edges with a 4/240 inset instead of being centred on the
     * images.
     */
    public static void drawSoftBar(Graphics g, int i)
    {
        boolean isLandscape = isLandscape();
        int l = (screenWidth * 3) / 240;
        int i1 = TextRenderer.images[27].getWidth();
        int j1 = TextRenderer.images[27].getHeight();
        if(i1 >= screenWidth / 2)
            l = 0;
        int k = 0 + l;
        int l1 = i;
        int j2 = (screenWidth - i1) - l;
        int k2 = i;
        // In landscape both images sit at the right edge: the left key at y i, and the right key
        // 3/320 of the height from the top.
        if(isLandscape)
        {
            k = (screenWidth - i1) - l;
            k2 = (screenHeight * 3) / 320;
        }
        setFrame(0, 7);
        // This centres a text line in the image: a 20-pixel image and a 15-pixel line give 2.
        int l2 = (j1 - lineHeight[0]) / 2;
        if(currentState.leftKey != -1 || i1 >= screenWidth / 2)
        {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(TextRenderer.images[27], k, l1, 0);
        }
        if(currentState.rightKey != -1 || i1 >= screenWidth / 2)
        {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(TextRenderer.images[27], j2, k2, 0);
        }
        if(i1 < screenWidth / 2)
        {
            if(currentState.leftKey != -1)
                drawIconLabel(g, currentState.leftKey, k + i1 / 2, l1 + l2);
            if(currentState.rightKey != -1)
                drawIconLabel(g, currentState.rightKey, j2 + i1 / 2, k2 + l2);
        } else
        {
            int i2 = (screenWidth * 4) / 240;
            if(currentState.leftKey != -1)
                drawLabel(g, currentState.leftKey, i2, l1 + l2);
            if(currentState.rightKey != -1)
                drawLabel(g, currentState.rightKey, screenWidth - i2 - measureLabel(currentState.rightKey), k2 + l2);
        }
    }

    /**
     * Draws only when barDirty is set, then clears it, so the bar is redrawn once per showCurrent.
     * A titleId of -1 draws nothing. Image 10 is tiled across the width, and image 11 and the
     * title are centred together: a 240-wide screen with a 100-pixel title and a 20-pixel icon
     * puts the icon at 60 and the text at 80.
     */
    public static void drawTitleBar(Graphics g, int i)
    {
        if(!barDirty)
            return;
        barDirty = false;
        if(currentState.titleId == -1)
        {
            return;
        } else
        {
            int j = TextRenderer.images[10].getWidth();
            g.setClip(0, i, screenWidth, barHeight);
            for(int k = 0; k < screenWidth; k += j)
                g.drawImage(TextRenderer.images[10], k, i, 0);

            int j1 = TextRenderer.images[11].getWidth();
            int k1 = TextRenderer.images[11].getHeight();
            setFrame(0, 7);
            int l1 = (barHeight - lineHeight[0]) / 2;
            int i2 = (barHeight - k1) / 2;
            int j2 = measureLabel(currentState.titleId);
            int k2 = (screenWidth - j2 - j1) / 2;
            if(isLandscape())
                k2 = 5;
            // This check also covers the landscape start at x 5. If the group does not fit, the
            // icon is dropped and the title alone is centred.
            if(j2 + j1 + k2 > screenWidth)
            {
                k2 = (screenWidth - j2) / 2;
                j1 = 0;
            } else
            {
                g.drawImage(TextRenderer.images[11], k2, i + i2, 0);
            }
            drawLabel(g, currentState.titleId, k2 + j1, i + l1);
            return;
        }
    }

    public static boolean isLandscape()
    {
        return screenWidth > screenHeight;
    }

    public static void pause()
    {
    }

    /**
     * Input is ignored until a screen has been entered.
     */
    public static void dispatchKey(int i)
    {
        if(currentState != null)
            currentState.onKeyPressed(i);
    }

    public static void dispatchPointerPressed()
    {
        if(currentState != null)
            currentState.onPointerPressed();
    }

    public static void dispatchPointerReleased()
    {
        if(currentState != null)
            currentState.onPointerReleased();
    }

    public static void dispatchPointerDragged(int i, int j)
    {
        if(currentState != null)
            currentState.onPointerDragged(i, j);
    }

    /**
     * Asking for the current id does nothing. A singleton target skips the stack search and is
     * pushed as new.
     */
    public static void changeState(int i)
    {
        if(currentStateId == i)
            return;
        transitioning = true;
        previousStateId = currentStateId;
        if(states[i].singleton)
            skipStack = true;
        if(!skipStack)
        {
            // if the target is already on the stack, unwind back to it
            for(int j = 0; j < 32; j++)
            {
                if(stateStack[j] == null || stateStack[j] != states[i])
                    continue;
                // A keepOnBack screen found on the stack is not returned to. The stack unwinds to
                // the entry below it, and the screen is then pushed again as new.
                if(states[i].keepOnBack)
                {
                    changeState(stateStack[j + 1].getScreenId());
                    changeState(i);
                    return;
                }
                // k counts the pops needed, less the singleton and keepOnBack entries above the
                // target that popState passes over by itself. Example: stack C, B, A with target A
                // at j 2 gives k 2, so one pop without layout reaches B and the last pop lays out
                // A.
                int k = j;
                for(int l = 0; l < j; l++)
                    if(stateStack[l].singleton || stateStack[l].keepOnBack)
                        k--;

                transitioning = true;
                for(int i1 = 0; i1 < k - 1; i1++)
                    popState(false);

                popState(true);
                transitioning = false;
                return;
            }

        }
        // Pushing shifts every entry down one and drops the one at index 31. stateChanging makes
        // enterState call init on the new screen.
        skipStack = false;
        stateChanging = true;
        enterState(i, true);
        for(int j1 = 31; j1 != 0; j1--)
            stateStack[j1] = stateStack[j1 - 1];

        stateStack[0] = currentState;
        transitioning = false;
    }

    public static void goBack()
    {
        previousStateId = currentStateId;
        popState(true);
    }

    /**
     * flag is passed to enterState and decides whether the new top is laid out. Singleton and
     * keepOnBack screens are popped past recursively, so going back never stops on them.
     */
    private static void popState(boolean flag)
    {
        for(int i = 0; i < 31; i++)
            stateStack[i] = stateStack[i + 1];

        enterState(stateStack[0].getScreenId(), flag);
        if(currentState.singleton || currentState.keepOnBack)
            popState(flag);
    }

    private static void enterState(int i, boolean flag)
    {
        if(i < 0)
            return;
        // The outgoing state gets onHide, and with stateChanging set, the incoming state gets
        // init before it becomes current.
        if(currentState != null)
            currentState.onHide();
        if(stateChanging)
            states[i].init();
        stateChanging = false;
        AppRuntime.resetRuntime();
        TextRenderer.buttonCount = 0;
        currentStateId = i;
        currentState = states[currentStateId];
        // With flag set, softBarHeight becomes the bare image height without the margin loadAssets
        // adds, layout receives the previous id, and frameCount restarts.
        if(flag)
        {
            try
            {
                softBarHeight = TextRenderer.images[27].getHeight();
            }
            catch(Exception exception1)
            {
            }
            currentState.layout(previousStateId);
            frameCount = 0;
        }
        showCurrent();
    }

    public static void showCurrent()
    {
        pendingInit = true;
        if(currentState != null)
            currentState.show();
    }

    private static void markBarDirty()
    {
        barDirty = true;
    }

    /**
     * Copies AppRuntime's size into the shared fields and into every registered screen, then lets
     * each screen relayout through refresh.
     */
    public static void resize()
    {
        screenWidth = AppRuntime.width;
        screenHeight = AppRuntime.height;
        for(int i = 0; i < stateCount; i++)
        {
            states[i].screenWidth = screenWidth;
            states[i].screenHeight = screenHeight;
            states[i].refresh();
        }

    }

    public static void resetFrame(String s)
    {
        AppRuntime.resetRuntime();
        frameCount = 0;
    }

    /**
     * Height of a text line, used to centre labels vertically in both bars.
     */
    public static byte lineHeight[] = {
        15
    };
    public static Screen states[];
    public static int stateCount = 0;
    public static Screen currentState = null;
    /**
     * -1 matches no registered id, so the first changeState is never treated as a no-op.
     */
    public static int currentStateId = -1;
    public static int barHeight = 20;
    public static int softBarHeight = 20;
    private static boolean barDirty;
    private static boolean pendingInit;
    public static Screen stateStack[];
    public static boolean skipStack;
    public static int screenWidth;
    public static int screenHeight;
    private static boolean transitioning;
    private static int frameCount;
    private static boolean stateChanging = false;
    private static int previousStateId = -1;

}
