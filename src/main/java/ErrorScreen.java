/*
 * Shows a message screen. showErrorCode or showError wraps the text into the static message field
 * and then asks StateManager to switch to screenId. The next paint draws the background, title
 * bar, soft bar and the message. Key code 6 leaves through StateManager.goBack. Every entry point
 * reads the static fields that configure sets, so configure has to run before any show call.
 */
import javax.microedition.lcdui.Graphics;

public final class ErrorScreen extends Screen
{
    public static int screenId = -2;
    public static String message;
    public static ErrorScreen instance;

    private static int drawText(Graphics g, String str, int x, int y)
    {
        return TextRenderer.drawCenteredLines(g, str, x, y);
    }

    private static String wrapText(String str, int maxWidth)
    {
        return TextRenderer.wrapText(str, maxWidth);
    }

    private static void applyStyle(int style, int colorIdx)
    {
        TextRenderer.setFontImage(style, colorIdx);
    }

    private static void setFont(int mode)
    {
        TextRenderer.setFont(mode);
    }

    /**
     * Clears the message at registration; the show* methods set it before the state change is
     * requested.
     */
    public final void configure()
    {
        // screenId stays -2 until registration copies StateManager.stateCount into it.
        screenId = StateManager.stateCount;
        instance = this;
        titleId = 29;
        leftKey = -1;
        rightKey = 11;
        layoutDirty = true;
        message = null;
    }

    public final void paint(Graphics g)
    {
        if (layoutDirty)
        {
            layoutDirty = false;
            updateLayout();
        }
        if (paintDirty)
        {
            paintDirty = false;
            drawBackground(g);

            // Puts the soft bar a little above its own height from the bottom. For example,
            // screenHeight 320 and softBarHeight 20 give 320 - 20 - 3 = 297.
            int y = (screenHeight - StateManager.softBarHeight) - screenHeight * 3 / 320;

            StateManager.drawTitleBar(g, 0);
            StateManager.drawSoftBar(g, y);

            // With no message set, only the background and the two bars are drawn.
            if (message != null)
            {
                applyStyle(0, 6);
                drawText(g, message, originX + screenWidth / 2, originY + screenHeight / 3);
            }
        }
    }

    /**
     * Looks the text up by string key and wraps it 20 pixels narrower than the view. Needs configure
     * to have run once, since it reads instance.
     */
    public static void showErrorCode(int stringKey)
    {
        setFont(0);
        message = TextRenderer.strings[stringKey];
        message = wrapText(message, instance.screenWidth - 20);
        StateManager.changeState(screenId);
    }

    public static void showError(String errorText)
    {
        // Font mode 0 is selected before wrapping, so the line breaks are measured under that
        // mode.
        setFont(0);
        message = errorText;
        message = wrapText(message, instance.screenWidth - 20);
        StateManager.changeState(screenId);
    }

    public final void onKeyPressed(int keyCode)
    {
        // Only key code 6 is handled. Every other code is ignored.
        switch (keyCode)
        {
        case 6: // '\006'
            StateManager.goBack();
            break;
        }
    }

    public final int getScreenId()
    {
        return screenId;
    }

    public final String toString()
    {
        // Produces text such as "ErrorScreen (id = 4)", using the runtime class name.
        return (new StringBuffer()).append("").append(getClass().getName()).append(" (id = ").append(screenId).append(")").toString();
    }
}
