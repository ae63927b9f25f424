/*
 * Shows a list of languages. populateLanguages filters the fixed code/name table against a code
 * string, fills the parallel labels and codes arrays, and switches to this screen. paint stacks
 * the entries vertically centred and records each row's y in itemY. The pointer handlers read
 * itemY to hit-test, so a row can only be tapped after it has been painted. Confirming copies the
 * selected code into TextRenderer.language and calls LoadingScreen2.selectLanguage. Selection
 * lives in static fields that this screen shares with itself across calls.
 */
import javax.microedition.lcdui.Graphics;

public final class LanguageMenu extends Screen
{
    /**
     * labels and codes are parallel arrays: entry i of one belongs to entry i of the other. Only
     * the first itemCount slots are valid.
     */
    public static String[] labels;
    public static String[] codes;

    public static int[] itemY;
    private static int selectedIndex;
    private int previousIndex = -1;
    private static int itemCount;
    public static int screenId = -2;
    public static byte[] itemMetrics = new byte[] {
        15
    };

    /**
     * Entries alternate between code and display name, so codes sit at even indices and names at
     * the following odd index.
     */
    public static final String languageTable[] = {
        "en", "English",
        "fr", "Francais",
        "it", "Italiano",
        "de", "Deutsch",
        "es", "Espa\361ol",
        "da", "Dansk",
        "nl", "Nederlands", 
        "pt", "Portuguese", 
        "ru", "\u0420\u0443\u0441\u0441\u043A\u0438\u0439", 
        "cz", "\u010CeŠtina", 
        "tr", "T\334RK\307E", 
        "gr", "\u0395\u039B\u039B\u0397\u039D\u0399\u039A\u0391", 
        "pl", "Polski", 
        "cr", "Croatian" 
    };

    private static int drawText(Graphics g, String str, int x, int y)
    {
        return TextRenderer.drawCenteredLines(g, str, x, y);
    }

    private static void applyStyle(int style, int colorIdx)
    {
        TextRenderer.setFontImage(style, colorIdx);
    }

    public final void configure()
    {
        screenId = StateManager.stateCount;
        titleId = -1;
        leftKey = -1;
        rightKey = -1;
    }

    /**
     * Keeps every table entry whose code occurs anywhere in langCodes as a substring, in table
     * order. The arrays hold only 8 entries, so matches after the eighth are left out.
     */
    public static void populateLanguages(String langCodes)
    {
        labels = new String[8];
        codes = new String[8];
        itemY = new int[8];
        itemCount = 0;
        for (int i = 0; i < languageTable.length && itemCount < labels.length; i += 2)
        {
            // A plain substring test. For example, langCodes "en,de" keeps English and Deutsch, in
            // table order.
            if (langCodes.indexOf(languageTable[i]) != -1)
            {
                addLanguage(languageTable[i], languageTable[i + 1]);
            }
        }

        // screenId is only set once configure has run, so this switch depends on the screen having
        // been registered before.
        StateManager.changeState(screenId);
    }

    private static void addLanguage(String code, String displayName)
    {
        labels[itemCount] = displayName;
        codes[itemCount] = code;
        ++itemCount;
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
            g.setClip(originX, originY, screenWidth, screenHeight);
            g.setColor(0x00fb80b2);
            g.fillRect(originX, originY, screenWidth, screenHeight);
            // Row pitch is itemMetrics[0] + 10 + 1, that is 15 + 10 + 1 = 26 pixels.
            int itemGap = itemMetrics[0] + 10;
            int i = 1;
            // Centres the block on the state manager's screen height. For example, 3 items on a
            // 320-pixel screen give (320 - 78) / 2 = 121, so rows sit at 121, 147 and 173.
            int y = (StateManager.screenHeight - (itemGap + i) * itemCount) / 2;
            for (int idx = 0; idx < itemCount; ++idx)
            {
                drawItem(g, labels[idx], y, idx == selectedIndex);
                // itemY is stored without originY. The pointer handlers add originY back when they
                // hit-test.
                itemY[idx] = y;
                y += itemGap + i;
            }
        }
    }

    private static void drawItem(Graphics g, String label, int y, boolean highlight)
    {
        // Colour index 6 marks the highlighted row and 7 the others. The text is drawn 5 pixels
        // below the row top.
        applyStyle(0, highlight ? 6 : 7);
        drawText(g, label, StateManager.screenWidth / 2, y + 5);
    }

    public final void onKeyPressed(int keyCode)
    {
        switch (keyCode)
        {
        case 6: // '\006'
            AppRuntime.leave();
            break;

        case 5: // '\005'
        case 7: // '\007'
            // Key codes 5 and 7 both confirm the current row.
            TextRenderer.language = codes[selectedIndex];
            LoadingScreen2.selectLanguage();
            break;

        case 1: // '\001'
            // Moving up stops at 0 and moving down stops at itemCount - 1, so the selection never
            // wraps. Both directions request a repaint even when the index did not change.
            if (selectedIndex > 0)
            {
                --selectedIndex;
            }
            StateManager.showCurrent();
            AppRuntime.repaintRequested = true;
            break;

        case 2: // '\002'
            if (selectedIndex < itemCount - 1)
            {
                ++selectedIndex;
            }
            StateManager.showCurrent();
            AppRuntime.repaintRequested = true;
            break;

        case 3: // '\003'
        case 4: // '\004'
        default:
            break;
        }
    }

    public final void layout(int previousState) {}

    public final void onPointerPressed()
    {
        int itemGap = itemMetrics[0] + 10;
        int i = 1;
        for (int idx = 0; idx < itemCount; ++idx)
        {
            // A row is hit when cursorY lies in [originY + itemY, originY + itemY + 26).
            if ((TextRenderer.instance.cursorY < originY + itemY[idx]) || (TextRenderer.instance.cursorY >= originY + itemY[idx] + itemGap + i))
            {
                continue;
            }

            // previousIndex keeps the selection from before this press so the release handler can
            // tell whether the press changed it.
            previousIndex = selectedIndex;
            selectedIndex = idx;
            onSelectionChanged();
        }

    }

    public final void onPointerReleased()
    {
        int itemGap = itemMetrics[0] + 10;
        int i = 1;
        // Confirms, as key 5, only when the release lands on the selected row and the press did
        // not move the selection. A first tap on a new row therefore selects it, and a second tap
        // on the same row confirms.
        for (int idx = 0; idx < itemCount; ++idx)
            if (((TextRenderer.instance.cursorY >= originY + itemY[idx]) && (TextRenderer.instance.cursorY < originY + itemY[idx] + itemGap + i)) &&
                    (previousIndex == selectedIndex) && (selectedIndex == idx))
            {
                StateManager.dispatchKey(5);
            }
    }

    public final int getScreenId()
    {
        return screenId;
    }

    public final String toString()
    {
        return (new StringBuffer()).append("").append(getClass().getName()).append(" (id = ").append(screenId).append(")").toString();
    }
}
