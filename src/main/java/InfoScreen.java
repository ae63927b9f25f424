import javax.microedition.lcdui.Graphics;

// information screen
public final class InfoScreen extends Screen {
    public int frame;
    private int[] fixedX;
    private int[] fixedY;
    public int[] posX;
    public int[] posY;
    public int[] targetX;
    public int[] targetY;
    public int[] deltaX;
    public int[] deltaY;
    public int[] startFrame;
    public int[] duration;
    public boolean[] arrived;

    public static int screenId;

    private int panelX, panelY;

    private static String text;

    private ScrollLabel panel;

    static {
        // -2 until configure records the real id.
        screenId = -2;
    }

    private static String wrapText(String s, int boundingWidth) {
        return TextRenderer.wrapText(s, boundingWidth);
    }

    /* init animation arrays */
    private void initArrays() {
        posX = new int[32];
        posY = new int[32];
        targetX = new int[32];
        targetY = new int[32];
        deltaX = new int[32];
        deltaY = new int[32];
        startFrame = new int[32];
        duration = new int[32];
        arrived = new boolean[32];
        fixedX = new int[32];
        fixedY = new int[32];

        frame = 0;
    }

    private void updateAnimation() {
        // Every slot of the 32 is stepped once per frame; all slots start at 0 with target 0, so
        // they count as arrived until set.
        for (int i = 0; i < 32; i++) {
            if (posX[i] == targetX[i] && posY[i] == targetY[i]) {
                arrived[i] = true;
            } else if (startFrame[i] <= frame && duration[i] != 0) {
                // Velocity per frame in 1/1000 px; duration 0 means the slot is not animated and
                // avoids dividing by zero.
                int vx = 1000 * deltaX[i] / duration[i],
                    vy = 1000 * deltaY[i] / duration[i];

                // round velocities to whole pixels (in 1/1000 units) and keep them non-zero while movement is needed
                if (vx > 0)
                    vx = (vx + 500) / 1000 * 1000;
                if (vx < 0)
                    vx = (vx - 500) / 1000 * 1000;
                if (vy > 0)
                    vy = (vy + 500) / 1000 * 1000;
                if (vy < 0)
                    vy = (vy - 500) / 1000 * 1000;
                // A movement too small to round to a whole pixel still moves by one pixel per
                // frame so it ends.
                if (vx == 0 && deltaX[i] > 0)
                    vx = 1000;
                if (vx == 0 && deltaX[i] < 0)
                    vx = -1000;
                if (vy == 0 && deltaY[i] > 0)
                    vy = 1000;
                if (vy == 0 && deltaY[i] < 0)
                    vy = -1000;

                if (posX[i] == targetX[i])
                    vx = 0;
                if (posY[i] == targetY[i])
                    vy = 0;

                // remember previous position to be able to check if we were to the right or left of destination point
                final int prevX = posX[i];
                final int prevY = posY[i];

                // Steps are whole pixels, so each one starts from the current position in
                // thousandths; a start position set before the first step is kept.
                fixedX[i] = posX[i] * 1000 + vx;
                fixedY[i] = posY[i] * 1000 + vy;

                posX[i] = fixedX[i] / 1000;
                posY[i] = fixedY[i] / 1000;

                // overshot the destination? snap to it
                if ((prevX > targetX[i] && posX[i] < targetX[i])
                        || (prevX < targetX[i] && posX[i] > targetX[i])
                        || (prevY > targetY[i] && posY[i] < targetY[i])
                        || (prevY < targetY[i] && posY[i] > targetY[i])) {
                    posX[i] = targetX[i];
                    posY[i] = targetY[i];

                    arrived[i] = true;
                }
            }
        }

        frame++;
    }

    public final void configure() {
        // The id is the current state count, so it must be read when this screen is registered.
        screenId = StateManager.stateCount;
        titleId = 17;
        super.leftKey = -1;
        super.rightKey = 13;
    }

    public final void init() {
    }

    public static void selectItem(int id) {
        text = TextRenderer.strings[id];
        // The text must be set before the state change triggers layout, which wraps it.
        StateManager.changeState(screenId);
    }

    public final void layout(int mode) {
        initArrays();

        // The panel takes 70% of the width and 212/320 of the height, centred in paint.
        panelX = screenWidth * 7 / 10;
        panelY = screenHeight * 212 / 320;

        int barWidth = TextRenderer.images[25].getWidth();
        // The wrap width leaves room for the scroll bar track so text does not run under it.
        // text itself stays unwrapped, so a later layout wraps it afresh for its width.
        panel = new ScrollLabel(wrapText(text, panelX - barWidth - 1), panelX, panelY);
    }

    public final void refresh() {
        // posX is null until layout has run once, so a resize before that is ignored.
        if (posX != null)
            layout(ThreeButtonMenu.screenId);
    }

    public final void onHide() {
    }

    public final void paint(Graphics gfx) {
        drawBackground(gfx);

        // The soft bar sits 3/320 of the height above the bottom menu.
        final int statusY = screenHeight - StateManager.softBarHeight - screenHeight * 3 / 320;
        StateManager.drawTitleBar(gfx, 0);
        StateManager.drawSoftBar(gfx, statusY);

        final int x = (screenWidth - panelX) / 2;
        final int y = (screenHeight - panelY) / 2;

        panel.paint(gfx, x, y);

        // Animation advances only when painting, one step per frame.
        updateAnimation();

        StateManager.showCurrent();
    }

    public final void onPointerPressed() {
        panel.beginDrag();
    }

    public final void onPointerDragged(int x, int y) {
        panel.drag(y);
    }

    public final void onKeyPressed(int afterKey) {
        // The panel handles up and down keys before the screen-level keys below.
        panel.scroll(afterKey);

        switch (afterKey) {
            case 5:
            case 7:
                return;
            case 6:
                ThreeButtonMenu.returnToScreen();
                break;
            default:
                break;
        }
    }

    public final int getScreenId() {
        return screenId;
    }

    public final String toString() {
        return "" + getClass().getName() + " (id = " + screenId + ")";
    }

}
