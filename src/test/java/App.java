import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and reaches the app through the MIDlet's
 * class loader, where its classes live: static and instance fields, keys and pointer events sent
 * through AppRuntime as the host sends them, and waiting for a state to become current.
 */
final class App
{
    /**
     * Host key codes, as AppRuntime.appKey receives them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static ClassLoader loader;

    /** Starts the MIDlet once per JVM, with the host's arguments before the class name. */
    static void start(String... hostArgs) throws Exception
    {
        // One MIDlet serves every test in the JVM, so a screen size or state left by one test
        // carries over to the next.
        if (loader != null)
            return;
        String[] args = new String[hostArgs.length + 1];
        System.arraycopy(hostArgs, 0, args, 0, hostArgs.length);
        args[hostArgs.length] = "MainMIDlet";
        Headless.main(args);
        long end = System.currentTimeMillis() + 20000;
        // Headless.main does not wait for the MIDlet. The loop polls for up to 20 s, and midlet()
        // also records the loader that get needs.
        while (midlet() == null || get("AppRuntime", "canvas") == null)
        {
            if (System.currentTimeMillis() > end)
                fail("the MIDlet did not start");
            Thread.sleep(50);
        }
    }

    /** Starts the MIDlet with a descriptor whose Languages property lists the given codes. */
    static void startWithLanguages(String codes) throws Exception
    {
        File jad = File.createTempFile("languages", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // One descriptor property line, such as "Languages: de,en".
        out.write("Languages: " + codes + "\n");
        out.close();
        // Takes effect only if no earlier test has started the MIDlet, because start returns at
        // once after the first time.
        start("--propertiesjad", jad.getPath());
    }

    static MIDlet midlet()
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet != null)
            loader = midlet.getClass().getClassLoader();
        return midlet;
    }

    static Object get(String className, String field) throws Exception
    {
        // Loaded through the MIDlet's loader. The same class name on the test class path would be
        // a different class with different statics.
        return field(Class.forName(className, true, loader), field).get(null);
    }

    static Object get(Object target, String field) throws Exception
    {
        return field(target.getClass(), field).get(target);
    }

    static void set(Object target, String field, Object value) throws Exception
    {
        field(target.getClass(), field).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws Exception
    {
        // Walks up the superclasses, because fields such as screenWidth are declared in Screen.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    static Object call(Object target, String method, Object... args) throws Exception
    {
        // Matches by name and argument count only, and the first match found wins. Reflection
        // unboxes Integer arguments for int parameters.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
                {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
        throw new NoSuchMethodException(method);
    }

    static Object screen() throws Exception
    {
        return get("StateManager", "currentState");
    }

    /** A key pressed and released through AppRuntime, as the host delivers it. */
    static void key(int code) throws Exception
    {
        Object canvas = get("AppRuntime", "canvas");
        call(canvas, "keyPressed", code);
        call(canvas, "keyReleased", code);
        // The pause gives the frame loop time to handle the key and paint.
        Thread.sleep(150);
    }

    /** A pointer event through AppRuntime: "Pressed", "Dragged" or "Released". */
    static void pointer(String event, int x, int y) throws Exception
    {
        call(get("AppRuntime", "canvas"), "pointer" + event, x, y);
        Thread.sleep(150);
    }

    static void tap(int x, int y) throws Exception
    {
        pointer("Pressed", x, y);
        pointer("Released", x, y);
    }

    /** A press at (x, fromY), one drag to (x, toY) and the release there. */
    static void drag(int x, int fromY, int toY) throws Exception
    {
        pointer("Pressed", x, fromY);
        pointer("Dragged", x, toY);
        pointer("Released", x, toY);
    }

    /**
     * Waits until the named state has been current for 200 ms and painted since it was entered (a
     * state becomes current just before its layout runs).
     */
    static Object waitFor(String screenClass) throws Exception
    {
        long end = System.currentTimeMillis() + 40000;
        long since = 0;
        while (true)
        {
            Object screen = screen();
            boolean current = screen != null && screen.getClass().getName().equals(screenClass);
            if (!current)
                since = 0;
            else if (since == 0)
                since = System.currentTimeMillis();
            else if (System.currentTimeMillis() - since >= 200 && (Integer) get("StateManager", "frameCount") > 0)
                return screen;
            if (System.currentTimeMillis() > end)
                fail("waited for " + screenClass + ", current: " + screen);
            Thread.sleep(50);
        }
    }

    /** Wrapped text as plain text: wrap marks become spaces, forced-break flags are cleared. */
    static String plain(String wrapped)
    {
        StringBuilder text = new StringBuilder();
        for (char c : wrapped.toCharArray())
            text.append(c == '\u00A7' ? ' ' : (char) (c & ~0x4000));
        return text.toString();
    }

    /** From the main menu, highlights one of its three buttons by keys and opens it. */
    static void openMenuButton(int button) throws Exception
    {
        waitFor("ThreeButtonMenu");
        // button must be 0, 1 or 2. The loop has no press limit.
        while ((Integer) get("ThreeButtonMenu", "selectedButton") != button)
            key(DOWN);
        key(FIRE);
    }

    static String string(int id) throws Exception
    {
        return ((String[]) get("TextRenderer", "strings"))[id];
    }
}
