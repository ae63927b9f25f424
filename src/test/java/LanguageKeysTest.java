/*
 * Starts the MIDlet with nine language codes and expects the menu to offer only the first eight.
 * It then picks French by keys and checks the strings that load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageKeysTest
{
    @Test
    public void picksFrenchByKeysAndReachesTheFrenchMainMenu() throws Exception
    {
        App.startWithLanguages("en,fr,de,es,da,nl,pt,ru,cz");
        App.waitFor("LanguageMenu");
        assertArrayEquals(new String[] {"en", "fr", "de", "es", "da", "nl", "pt", "ru"},
                (String[]) App.get("LanguageMenu", "codes"));
        assertEquals(0, App.get("LanguageMenu", "selectedIndex"));
        App.key(App.DOWN);
        App.key(App.DOWN);
        assertEquals(2, App.get("LanguageMenu", "selectedIndex"));
        App.key(App.UP);
        // Two downs move the highlight from 0 to 2, and one up brings it back to 1. Fire then
        // picks fr.
        App.key(App.FIRE);
        App.waitFor("ThreeButtonMenu");
        assertEquals("fr", App.get("TextRenderer", "language"));
        assertEquals(35, App.get("TextRenderer", "logoImage"));
        assertEquals("Nom et date", App.string(21));
        assertEquals("Gar\u00e7ons", App.string(32));
    }
}
