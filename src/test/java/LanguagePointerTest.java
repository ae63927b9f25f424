/*
 * Drives the language menu by taps: the first tap on a row highlights it, and a tap on the
 * highlighted row picks it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguagePointerTest
{
    private static void tapRow(int row) throws Exception
    {
        // Taps 5 pixels below the row's itemY, at x 40.
        App.tap(40, ((int[]) App.get("LanguageMenu", "itemY"))[row] + 5);
    }

    @Test
    public void aTapHighlightsARowAndASecondTapPicksIt() throws Exception
    {
        App.startWithLanguages("de,en");
        App.waitFor("LanguageMenu");
        // The descriptor lists de first, yet de is expected at row 1. So en, which row 0 picks
        // later, heads the list.
        assertEquals("de", ((String[]) App.get("LanguageMenu", "codes"))[1]);
        tapRow(1);
        assertEquals(1, App.get("LanguageMenu", "selectedIndex"));
        tapRow(0);
        assertEquals(0, App.get("LanguageMenu", "selectedIndex"));
        assertEquals("LanguageMenu", App.screen().getClass().getName());
        tapRow(0);
        App.waitFor("ThreeButtonMenu");
        assertEquals("en", App.get("TextRenderer", "language"));
        assertEquals("Name and Date", App.string(21));
    }
}
