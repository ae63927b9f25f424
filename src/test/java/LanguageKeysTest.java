import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageKeysTest
{
    @Test
    public void picksEnglishByKeysAndReachesTheMainMenu() throws Exception
    {
        App.startWithLanguages("en,fr,de");
        App.waitFor("LanguageMenu");
        assertArrayEquals(new String[] {"en", "fr", "de", null, null, null, null, null},
                (String[]) App.get("LanguageMenu", "codes"));
        assertEquals(0, App.get("LanguageMenu", "selectedIndex"));
        App.key(App.DOWN);
        App.key(App.DOWN);
        assertEquals(2, App.get("LanguageMenu", "selectedIndex"));
        App.key(App.UP);
        App.key(App.UP);
        App.key(App.FIRE);
        App.waitFor("ThreeButtonMenu");
        assertEquals("en", App.get("TextRenderer", "language"));
        assertEquals(33, App.get("TextRenderer", "sentinel"));
        assertEquals("Oracle", App.string(19));
    }
}
