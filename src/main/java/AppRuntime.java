import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen Canvas that the MIDlet shows. It joins the host to the TextRenderer engine:
 * keys, pointer, size changes and painting go to the engine, and a frame loop repaints whenever a
 * screen asks for it.
 */
public final class AppRuntime extends Canvas implements Runnable
{
    /**
     * The frame loop sleeps 40 ms after each pass, so it repaints at most 25 times a second.
     */
    private static final long FRAME_MILLIS = 40L;

    public static AppRuntime canvas;
    public static int width;
    public static int height;
    public static boolean repaintRequested;
    /**
     * Indexed by the app key from appKey, 0 to 19. Index 0 stands for unmapped keys: keyPressed
     * never sets it and keyReleased only clears it.
     */
    public static boolean[] keyDown = new boolean[20];
    public static boolean debugMode;
    public static boolean loggingStopped;
    public static boolean busy;
    public static int offsetX;
    public static int offsetY;

    /**
     * While false, the loop keeps running but skips painting, and a pending repaintRequested stays
     * set until painting is back on.
     */
    private static boolean painting;
    private static boolean running;
    private static MainMIDlet midlet;
    private int lastX;
    private int lastY;

    public AppRuntime(MainMIDlet owner, Display display)
    {
        // The engine and the tests reach the canvas through this static field.
        canvas = this;
        midlet = owner;
        setFullScreenMode(true);
        // Read after switching to full screen. sizeChanged updates them if the host later reports
        // another size.
        width = getWidth();
        height = getHeight();
    }

    /**
     * Creates the engine, which loads the first assets and enters the loading screen, then starts
     * the frame loop.
     */
    public void start()
    {
        // Both flags are set and the engine is built before the thread starts, so the loop's first
        // pass neither exits nor paints without an engine.
        painting = true;
        running = true;
        new TextRenderer(this);
        new Thread(this).start();
    }

    public void run()
    {
        while (running)
        {
            if (painting && repaintRequested)
            {
                // Cleared before painting, so a request raised during paint is kept for the next
                // frame instead of being lost.
                repaintRequested = false;
                repaint();
                // Blocks until paint has returned, so frames never overlap and the sleep always
                // follows a finished frame.
                serviceRepaints();
            }
            sleep(FRAME_MILLIS);
        }
    }

    protected void paint(Graphics g)
    {
        // translate is relative, so the current translation is taken off first. For example, with
        // the graphics already at x 3 and offsetX 10, it translates by 7 and ends at 10.
        g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
        TextRenderer.paint(g);
    }

    /**
     * Maps the host's key code to the app's: 1-4 the arrows, 5 fire, 6 the right soft key, 7 the
     * left soft key, 10-19 the digits; 0 for any other key.
     */
    private static int appKey(int keyCode)
    {
        switch (keyCode)
        {
        case -1:
            return 1;
        case -2:
            return 2;
        case -3:
            return 3;
        case -4:
            return 4;
        case -5:
            return 5;
        case -7:
            return 6;
        case -6:
            return 7;
        default:
            // KEY_NUM0 to KEY_NUM9 are the codes of '0' to '9', so '3' gives 13.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
                return 10 + keyCode - KEY_NUM0;
            return 0;
        }
    }

    protected void keyPressed(int keyCode)
    {
        int k = appKey(keyCode);
        if (k == 0)
            return;
        // Marked held before the engine sees it, so a handler can test held keys, including this
        // one.
        keyDown[k] = true;
        try
        {
            // Scrolling runs before the screen's own key handler.
            TextRenderer.scroll(k);
            TextRenderer.instance.onKeyPressed(k);
        }
        catch (IOException e)
        {
            log("key " + k + ": " + e);
        }
    }

    protected void keyReleased(int keyCode)
    {
        // An unmapped key clears index 0, which is never set.
        keyDown[appKey(keyCode)] = false;
    }

    /**
     * Pointer positions are taken in the view, so the debug offset is removed first.
     */
    private void trackPointer(int x, int y)
    {
        TextRenderer.instance.cursorX = x - offsetX;
        TextRenderer.instance.cursorY = y - offsetY;
    }

    protected void pointerPressed(int x, int y)
    {
        trackPointer(x, y);
        TextRenderer.instance.pressX = TextRenderer.instance.cursorX;
        TextRenderer.instance.pressY = TextRenderer.instance.cursorY;
        // Kept in raw host coordinates, so drag deltas do not depend on the debug offset.
        lastX = x;
        lastY = y;
        TextRenderer.instance.onPointerPressed();
    }

    /**
     * Passes the movement since the last pointer event.
     */
    protected void pointerDragged(int x, int y)
    {
        trackPointer(x, y);
        // For example, a press at y 100 followed by a drag to 130 gives dy 30.
        int dx = x - lastX;
        int dy = y - lastY;
        lastX = x;
        lastY = y;
        TextRenderer.instance.onPointerDragged(dx, dy);
    }

    protected void pointerReleased(int x, int y)
    {
        trackPointer(x, y);
        TextRenderer.instance.onPointerReleased();
    }

    protected void sizeChanged(int w, int h)
    {
        width = w;
        height = h;
        // The engine is reset for the new size before the current screen is shown again.
        TextRenderer.resetEngine();
        StateManager.showCurrent();
    }

    /**
     * Brings the canvas back after a TextBox or a resume: painting on, the current screen shown
     * again.
     */
    public static void show()
    {
        painting = true;
        StateManager.showCurrent();
    }

    public static void pause()
    {
        // Painting stops before the engine pauses, so no frame is painted while it pauses.
        painting = false;
        try
        {
            TextRenderer.pause();
        }
        catch (IOException e)
        {
            log("pause: " + e);
        }
    }

    /**
     * Ends the frame in progress after a screen failed to paint: its pending repaint and held keys
     * are dropped, so the error screen that follows starts clean.
     */
    public static void stop()
    {
        repaintRequested = false;
        releaseKeys();
    }

    /**
     * Runs on every state entry.
     */
    public static void resetRuntime()
    {
        releaseKeys();
        // The newly entered state is painted on the loop's next pass.
        repaintRequested = true;
    }

    private static void releaseKeys()
    {
        for (int i = 0; i < keyDown.length; i++)
            keyDown[i] = false;
    }

    public static void leave()
    {
        // The loop ends after its current sleep.
        running = false;
        painting = false;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag for the caller. The sleep may end early.
            Thread.currentThread().interrupt();
        }
    }

    public static void closeStream(InputStream in)
    {
        // Null is accepted, so callers can close a stream that never opened.
        if (in == null)
            return;
        try
        {
            in.close();
        }
        catch (IOException e)
        {
            log("close: " + e);
        }
    }

    public static void log(String text)
    {
        if (!loggingStopped)
            System.out.println(text);
    }

    /**
     * A whole number between min and max, both included.
     */
    public static int randomInt(int min, int max)
    {
        // max - min + 1 must be positive, otherwise nextInt throws. randomInt(1, 6) is 1 +
        // nextInt(6), which is 1 to 6. randomInt(3, 3) is always 3.
        return min + TextRenderer.random.nextInt(max - min + 1);
    }

    /**
     * The sum of the name's character codes.
     */
    public static int baseOffset(String name)
    {
        // For example, "AB" gives 65 + 66 = 131. An empty name gives 0, and names with the same
        // letters in another order give the same sum.
        int sum = 0;
        for (int i = 0; i < name.length(); i++)
            sum += name.charAt(i);
        return sum;
    }

    /**
     * 1000 times the sine of x degrees.
     */
    public static int waveValue(int x)
    {
        // The cast truncates toward zero. waveValue(90) is 1000, but waveValue(30) is 499, because
        // the double sine of 30 degrees is just under 0.5.
        return (int) (Math.sin(Math.toRadians(x)) * 1000);
    }

    /**
     * The character that loadStrings decodes a one-byte Latin code to.
     */
    public static int remapChar(int c)
    {
        // Only the listed codes change. Every other code is returned as it is.
        switch (c)
        {
        case 0xA4:
            return 0x20AC;
        case 0xA6:
            return 0x0160;
        case 0xA8:
            return 0x0161;
        case 0xB4:
            return 0x017D;
        case 0xB8:
            return 0x017E;
        case 0xBC:
            return 0x0152;
        case 0xBD:
            return 0x0153;
        case 0xBE:
            return 0x0178;
        default:
            return c;
        }
    }
}
