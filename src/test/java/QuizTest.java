/*
 * Answers the quiz behind the main menu's second button, reached from its dialog with the left
 * soft key. Checks the result text, going back a question, and a list that just fits its screen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class QuizTest
{
    private Object quiz;

    @Before
    public void atFirstQuestion() throws Exception
    {
        App.start();
        App.openMenuButton(1);
        App.waitFor("DialogScreen");
        App.key(App.LEFT_SOFT);
        quiz = App.waitFor("QuizScreen");
    }

    private int selected() throws Exception
    {
        return (Integer) App.get(App.get(quiz, "answerList"), "selectedIndex");
    }

    /** Moves the list's selection by keys: on a short screen one press may not be enough. */
    private void select(int answer) throws Exception
    {
        // Presses stop at 20, so a selection that cannot reach the answer fails at the assertion
        // instead of looping.
        for (int presses = 0; selected() != answer && presses < 20; presses++)
            App.key(selected() < answer ? App.DOWN : App.UP);
        assertEquals(answer, selected());
    }

    private String answerAll(int... answers) throws Exception
    {
        for (int answer : answers)
        {
            select(answer);
            App.key(App.FIRE);
        }
        App.waitFor("InfoScreen");
        String result = App.plain((String) App.get("InfoScreen", "text"));
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
        return result;
    }

    @Test
    public void showsTheResultOfTheMajorityAnswer() throws Exception
    {
        assertEquals(App.string(126), answerAll(1, 3, 1, 0, 1));
    }

    @Test
    public void noMajorityGivesTheMixedResult() throws Exception
    {
        // Answer 0 is picked twice, more than any other, yet the mixed result string 129 is
        // expected. Above, answer 1 picked three times out of five gives string 126.
        assertEquals(App.string(129), answerAll(0, 1, 2, 3, 0));
    }

    @Test
    public void draggingTheBarOfAListThatJustFitsLeavesItInPlace() throws Exception
    {
        Object canvas = App.get("AppRuntime", "canvas");
        App.call(canvas, "sizeChanged", 176, 238);
        App.key(App.FIRE);
        Object list = App.get(quiz, "answerList");
        // At 176 by 238 the list's content height equals its height.
        assertEquals(App.get(list, "height"), App.get(list, "contentHeight"));
        // The bar is taken 5 pixels right of the list's right edge.
        int barX = (Integer) App.get(list, "originX") + (Integer) App.get(list, "width") + 5;
        App.drag(barX, 100, 130);
        assertEquals(0, App.get(list, "scrollOffset"));
        App.call(canvas, "sizeChanged", 176, 220);
        App.key(App.RIGHT_SOFT);
        // The first back returns to the first question, as the last test shows; the second goes to
        // the main menu.
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }

    @Test
    public void goingBackKeepsTheEarlierAnswer() throws Exception
    {
        select(2);
        App.key(App.FIRE);
        assertEquals(1, App.get(quiz, "questionIndex"));
        App.key(App.RIGHT_SOFT);
        assertEquals(0, App.get(quiz, "questionIndex"));
        assertEquals(2, selected());
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }
}
