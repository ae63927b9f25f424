import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements a loading screen that loads the first images and fonts on a background thread.
 */
public final class LoadingScreen extends Screen implements Runnable {

    /**
     * The screen's id.
     */
    public static int screenId = -2;

    /**
     * The current loading progress.
     */
    private int loadStep;

    public final int getScreenId() {
        return screenId;
    }

    /**
     * Initializes the screen's id, type and soft keys.
     *
     */
    public final void configure() {
        screenId = StateManager.stateCount;
        titleId = -1;
        leftKey = -1;
        rightKey = -1;
    }

    /**
     * Starts loading resources.
     *
     */
    public final void layout(int stateIndex) {
        (new Thread(this)).start();
    }

    public final void run() {
        int i;

        // The image table is created only once, sized to the path list, so images loaded earlier
        // survive a second run.
        if (TextRenderer.images == null) {
            i = TextRenderer.imagePaths.length;
            if (TextRenderer.images == null) {
                TextRenderer.images = new Image[i];
            }
        }

        // loadStep only counts progress for repaints; each repaint after a step shows the advance.
        loadStep++;
        loadStep++;
        TextRenderer.loadImage(1);

        loadStep++;
        AppRuntime.canvas.repaint();

        // Load the font images
        for (i = 0; i < 3; i++) {
            TextRenderer.initFont(i);
            ++this.loadStep;
            AppRuntime.canvas.repaint();
        }

        TextRenderer.loadImage(6);

        TextRenderer.loadImage(7);

        ++this.loadStep;
        TextRenderer.loadImage(27);

        // A comma-separated Languages property opens a language choice; a single value, or "en"
        // when the property is missing, is applied directly.
        String languages = MainMIDlet.instance.getAppProperty("Languages");
        if (languages == null) {
            languages = "en";
        }

        if (languages.indexOf(",") != -1) {
            LanguageMenu.populateLanguages(languages);
        } else {
            TextRenderer.language = languages;
            LoadingScreen2.selectLanguage();
        }

        // Loading runs on its own thread from layout, so this collection happens off the paint
        // thread.
        collectGarbage();
    }

    /**
     * Paints the screen.
     *
     * @param graphics the graphics context.
     */
    public final void paint(Graphics graphics) {

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Fill the screen
        graphics.setColor(0xFB80B2);
        graphics.fillRect(originX, originY, screenWidth, screenHeight);
    }

    /**
     * Requests a garbage collection.
     */
    private static void collectGarbage() {
        System.gc();
    }

    /**
     * Returns a string representation of the screen.
     *
     */
    public final String toString() {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }
}
