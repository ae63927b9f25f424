/*
 * Starts the app, waits for the three-button menu and checks that English text is active and that
 * the menu's title, options and key labels resolve to the expected English strings.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsToTheMainMenuInEnglish() throws Exception
    {
        App.start();
        Object menu = App.waitFor("ThreeButtonMenu");
        assertEquals("en", App.get("TextRenderer", "language"));
        assertEquals("Fortunes", App.string((Integer) App.get(menu, "titleId")));
        // The three option labels are checked by fixed string ids, while the title and key labels
        // go through ids taken from the menu object.
        assertEquals("Oracle", App.string(19));
        assertEquals("Quiz", App.string(20));
        assertEquals("Name and Date", App.string(21));
        assertEquals("Select", App.string((Integer) App.get(menu, "leftKey")));
        assertEquals("Exit", App.string((Integer) App.get(menu, "rightKey")));
    }
}
