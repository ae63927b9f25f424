/*
 * Checks AppRuntime against the main menu: pausing and resuming the host, a size change, the debug
 * keys, and a screen whose paint throws. The menu's animTime serves as a frame count. The tests
 * expect it to stand still while paused and to advance otherwise.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class RuntimeTest
{
    private Object menu;

    @Before
    public void atMainMenu() throws Exception
    {
        App.start();
        menu = App.waitFor("ThreeButtonMenu");
    }

    private int frames() throws Exception
    {
        return (Integer) App.get(menu, "animTime");
    }

    @Test
    public void pauseStopsPaintingAndStartShowsTheSameScreenAgain() throws Exception
    {
        Object canvas = App.get("AppRuntime", "canvas");
        MIDletAccess host = MIDletBridge.getMIDletAccess(App.midlet());
        // After a 300 ms settle, the count must not move for the next 500 ms.
        host.pauseApp();
        Thread.sleep(300);
        int paused = frames();
        Thread.sleep(500);
        assertEquals(paused, frames());
        host.startApp();
        Thread.sleep(500);
        assertTrue(frames() > paused);
        // Resuming keeps the same canvas and the same current screen.
        assertSame(canvas, App.get("AppRuntime", "canvas"));
        assertSame(menu, App.screen());
    }

    @Test
    public void aSizeChangeLaysTheScreensOutAgain() throws Exception
    {
        Object canvas = App.get("AppRuntime", "canvas");
        int width = (Integer) App.get("AppRuntime", "width");
        int height = (Integer) App.get("AppRuntime", "height");
        App.call(canvas, "sizeChanged", 320, 240);
        Object[] states = (Object[]) App.get("StateManager", "states");
        for (int i = 0; i < (Integer) App.get("StateManager", "stateCount"); i++)
            assertEquals(320, App.get(states[i], "screenWidth"));
        int buttonWidth = ((Image[]) App.get("TextRenderer", "images"))[23].getWidth();
        // The fifth button target is centred. If image 23 were 100 pixels wide, it would be (320 -
        // 100) / 2 = 110.
        assertEquals((320 - buttonWidth) / 2, ((int[]) App.get(menu, "targetX"))[4]);
        int frames = frames();
        Thread.sleep(300);
        assertTrue(frames() > frames);
        // The original size is put back so later tests sharing the JVM see it.
        App.call(canvas, "sizeChanged", width, height);
        assertEquals((width - buttonWidth) / 2, ((int[]) App.get(menu, "targetX"))[4]);
    }

    private static void withZeroHeld(int digit) throws Exception
    {
        Object canvas = App.get("AppRuntime", "canvas");
        // Key code '0' is 48, which appKey turns into app key 10. It stays held while the digit is
        // pressed and released.
        App.call(canvas, "keyPressed", (int) '0');
        App.key('0' + digit);
        App.call(canvas, "keyReleased", (int) '0');
    }

    @Test
    public void debugKeysMoveTheViewLogMemoryAndToggleLogging() throws Exception
    {
        // The keys 0, 8, 0, 9, 0 and then 1 turn debug mode on.
        for (char c : "08090".toCharArray())
            App.key(c);
        App.key('1');
        assertEquals(true, App.get("AppRuntime", "debugMode"));
        App.key('2');
        App.key(App.RIGHT);
        // In debug mode, 2 leaves offsetY at 15 and right leaves offsetX at -15. Then 8 and left
        // bring both back to 0.
        assertEquals(15, App.get("AppRuntime", "offsetY"));
        assertEquals(-15, App.get("AppRuntime", "offsetX"));
        App.key('8');
        App.key(App.LEFT);
        assertEquals(0, App.get("AppRuntime", "offsetY"));
        assertEquals(0, App.get("AppRuntime", "offsetX"));
        withZeroHeld(1);
        assertEquals(false, App.get("AppRuntime", "debugMode"));
        App.key('2');
        // With debug mode off, 2 no longer moves the view.
        assertEquals(0, App.get("AppRuntime", "offsetY"));

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is replaced to catch what the app prints. It is restored in finally so later
        // tests print normally.
        System.setOut(new PrintStream(log, true));
        try
        {
            withZeroHeld(2);
            assertTrue(log.toString(), log.toString().matches("(?s).*free: \\d+, total: \\d+.*"));
            withZeroHeld(4);
            assertEquals(true, App.get("AppRuntime", "loggingStopped"));
            log.reset();
            withZeroHeld(2);
            // With logging stopped, the memory key prints nothing.
            assertEquals("", log.toString());
            withZeroHeld(4);
            assertEquals(false, App.get("AppRuntime", "loggingStopped"));
        }
        finally
        {
            System.setOut(out);
        }
        assertSame(menu, App.screen());
    }

    @Test
    public void aFailingPaintShowsTheErrorAndBackLeavesIt() throws Exception
    {
        Image[] images = (Image[]) App.get("TextRenderer", "images");
        Image button = images[8];
        // Clearing image 8 makes the paint after the first menu button throw a
        // NullPointerException. The image is put back once the error screen shows.
        images[8] = null;
        App.openMenuButton(0);
        App.waitFor("ErrorScreen");
        images[8] = button;
        String message = App.plain((String) App.get("ErrorScreen", "message"));
        assertTrue(message, message.startsWith("java.lang.NullPointerException"));
        App.key(App.RIGHT_SOFT);
        // Back from the error leads to the screen whose paint failed, which can now paint.
        App.waitFor("ResultScreen");
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
        assertFalse((Boolean) App.get("AppRuntime", "debugMode"));
    }
}
