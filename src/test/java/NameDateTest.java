/*
 * Fills in the name and date form behind the main menu's third button and checks its results and
 * errors. Each test starts from a fresh form. type enters text through the MIDlet's own text box
 * and command handler. compute and expectError press the left soft key, read the next screen's
 * message, then go back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class NameDateTest
{
    private Object form;

    @Before
    public void atTheForm() throws Exception
    {
        App.start();
        App.openMenuButton(2);
        App.waitFor("AnimationScreen");
        App.key(App.FIRE);
        form = App.waitFor("DatePickerScreen");
    }

    /** Moves the focus to a field, opens the phone's text box on it and ends it with OK or Cancel. */
    private void type(int field, String text, boolean ok) throws Exception
    {
        // Only down is pressed, so the loop stops when the focus lands on the field. If the field
        // already has the focus, no key is sent.
        while ((Integer) App.get(form, "currentSelection") != field)
            App.key(App.DOWN);
        App.key(App.FIRE);
        Object midlet = App.midlet();
        TextBox box = (TextBox) App.get(midlet, "editBox");
        box.setString(text);
        // Calls the MIDlet's command handler with the box directly, as the host would. OK stores
        // the text; Cancel leaves the field as it was.
        App.call(midlet, "commandAction", App.get("MainMIDlet", ok ? "okCommand" : "cancelCommand"), box);
    }

    private String label(int field) throws Exception
    {
        return (String) App.get(((Object[]) App.get(form, "fields"))[field], "label");
    }

    private String compute() throws Exception
    {
        App.key(App.LEFT_SOFT);
        App.waitFor("MessageState");
        String message = App.plain((String) App.get("MessageState", "message"));
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
        return message;
    }

    private void expectError(int stringId) throws Exception
    {
        App.key(App.LEFT_SOFT);
        App.waitFor("ErrorScreen");
        assertEquals(App.string(stringId), App.plain((String) App.get("ErrorScreen", "message")));
        App.key(App.RIGHT_SOFT);
        App.waitFor("DatePickerScreen");
    }

    @Test
    public void listsTheFiveBestMatchesWithPercentages() throws Exception
    {
        type(0, "Alice", true);
        assertEquals("Alice", label(0));
        String message = compute();
        // The result opens with string 130 and two spaces before the first entry.
        assertTrue(message, message.startsWith(App.string(130) + "  "));
        Matcher entry = Pattern.compile("(\\w+) - (\\d+)%").matcher(message);
        int count = 0;
        int last = 100;
        while (entry.find())
        {
            int percent = Integer.parseInt(entry.group(2));
            // Percentages stay between 10 and 95 and never rise from one entry to the next, since
            // last starts at 100.
            assertTrue(message, percent >= 10 && percent <= 95 && percent <= last);
            boolean inList = false;
            // Each name must equal one of strings 210 to 276.
            for (int id = 210; id <= 276; id++)
                inList |= App.string(id).equals(entry.group(1));
            assertTrue(entry.group(1) + " is not in the first list", inList);
            last = percent;
            count++;
        }
        assertEquals(5, count);
    }

    @Test
    public void theFirstNameOfTheListCanBeTheBestMatch() throws Exception
    {
        type(0, "Anna", true);
        type(3, "1986", true);
        // Anna born 1986 puts string 210 first, at 92%.
        assertTrue(compute().startsWith(App.string(130) + "  " + App.string(210) + " - 92% "));
    }

    @Test
    public void draggingTheBarOfAResultThatJustFitsLeavesItInPlace() throws Exception
    {
        type(0, "Anna", true);
        App.key(App.LEFT_SOFT);
        Object result = App.waitFor("MessageState");
        Object canvas = App.get("AppRuntime", "canvas");
        // At 176 by 304 the result text is expected to fill its view exactly, so the scroll bar
        // has nothing to move.
        App.call(canvas, "sizeChanged", 176, 304);
        Thread.sleep(300);
        Object box = App.get(result, "textBox");
        assertEquals(App.get(box, "viewHeight"), App.get(box, "contentHeight"));
        // The bar lies at the right edge of the text view, lastX plus viewWidth.
        int barX = (Integer) App.get(box, "lastX") + (Integer) App.get(box, "viewWidth");
        App.drag(barX, 100, 130);
        assertEquals(0, App.get(box, "scrollOffset"));
        // The size outlives the test because the MIDlet is shared by the JVM, so 176 by 220 is set
        // before leaving.
        App.call(canvas, "sizeChanged", 176, 220);
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }

    @Test
    public void eachBadInputShowsItsErrorAndBackKeepsTheEntries() throws Exception
    {
        // An empty form gives error 25 and a name without field 2 gives 26. A non-number and 13 in
        // field 2 both give 27.
        expectError(25);
        type(0, "Alice", true);
        type(2, "", true);
        expectError(26);
        assertEquals("Alice", label(0));
        assertEquals("", label(2));
        type(2, "x1", true);
        expectError(27);
        type(2, "13", true);
        expectError(27);
        // Going back from an error keeps each field's text, including the rejected 13.
        assertEquals("13", label(2));
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }

    @Test
    public void cancelLeavesTheFieldUnchanged() throws Exception
    {
        type(0, "Alice", true);
        type(0, "Bob", false);
        assertEquals("Alice", label(0));
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }

    @Test
    public void theSameNameAndDateGiveTheSameList() throws Exception
    {
        type(0, "Alice", true);
        type(3, "1990", true);
        String first = compute();
        // compute ends on the main menu, so the form is opened again before the second run.
        atTheForm();
        type(0, "Alice", true);
        type(3, "1990", true);
        assertEquals(first, compute());
    }
}
