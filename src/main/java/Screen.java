import javax.microedition.lcdui.Graphics;

/**
 * Base of every state that StateManager drives. Each role has one name here; a screen overrides
 * the roles it uses and the others do nothing.
 */
public abstract class Screen
{
    public int screenWidth;
    public int screenHeight;
    public int originX;
    public int originY;
    /**
     * -1 means no title or no soft key label.
     */
    public int titleId = -1;
    public int leftKey = -1;
    public int rightKey = -1;
    public boolean layoutDirty;
    public boolean paintDirty;
    public boolean singleton;
    public boolean keepOnBack;

    /**
     * configure runs here, so a screen takes its id before registerState stores it.
     */
    public Screen()
    {
        // configure runs before the subclass's field initializers. A value it sets on a subclass
        // field that has its own initializer is overwritten once this constructor returns.
        configure();
    }

    public abstract void configure();

    public void init()
    {
    }

    public void layout(int previousStateId)
    {
    }

    public void refresh()
    {
    }

    public void onHide()
    {
    }

    public abstract void paint(Graphics g);

    public void onPointerPressed()
    {
    }

    public void onPointerReleased()
    {
    }

    public void onPointerDragged(int dx, int dy)
    {
    }

    public void onKeyPressed(int key)
    {
    }

    public abstract int getScreenId();

    /**
     * Marks the screen for painting and asks AppRuntime's frame loop for a repaint.
     */
    public void show()
    {
        // The screen is marked first, so the frame that the request triggers paints it.
        paintDirty = true;
        AppRuntime.repaintRequested = true;
    }

    public void drawBackground(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFB80B2);
        g.fillRect(originX, originY, screenWidth, screenHeight);
    }

    /**
     * A new layout invalidates everything drawn before it.
     */
    public void updateLayout()
    {
        paintDirty = true;
    }

    public void onSelectionChanged()
    {
        show();
    }
}
