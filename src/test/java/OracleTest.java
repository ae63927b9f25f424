/*
 * Checks the path from the main menu's first button, through the side choice, to the answer
 * screen. It also checks the back keys on that path, and that an answer does not return within
 * sixteen draws. ask picks a side on the result screen and returns the answer screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class OracleTest
{
    @Before
    public void atMainMenu() throws Exception
    {
        App.start();
        App.waitFor("ThreeButtonMenu");
    }

    /** From the main menu's first button to the answer for the chosen side. */
    private static Object ask(int choice) throws Exception
    {
        App.openMenuButton(0);
        App.waitFor("ResultScreen");
        if (choice == 1)
            App.key(App.RIGHT);
        assertEquals(choice, App.get("ResultScreen", "selectedIndex"));
        App.key(App.FIRE);
        return App.waitFor("MenuScreen");
    }

    @Test
    public void showsTheHeadingAndAnAnswerOfTheChosenSide() throws Exception
    {
        Object answerScreen = ask(1);
        int[] recent = (int[]) App.get(answerScreen, "recentAnswers");
        int index = (Integer) App.get(answerScreen, "recentIndex");
        // recentIndex points at the next slot of the 16-entry ring, so the latest answer sits one
        // slot back. With index 0, slot 15 is read.
        int answer = recent[(index + 15) % 16];
        assertTrue("answer " + answer, answer >= 47 && answer <= 99);
        String text = App.plain((String) App.get(answerScreen, "titleText"));
        // The heading is string 40, a space, then the answer's string.
        assertEquals(App.string(40) + " " + App.string(answer), text);

        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }

    @Test
    public void aTapOnAnotherButtonWhileTheMenuSlidesOutKeepsTheChoice() throws Exception
    {
        Object menu = App.screen();
        App.openMenuButton(0);
        // The tap lands on another button while the menu is still sliding out after fire. The
        // result screen must still follow.
        App.tap((Integer) App.get("AppRuntime", "width") / 2, ((int[]) App.get(menu, "posY"))[5] + 5);
        App.waitFor("ResultScreen");
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }

    @Test
    public void backPathsLandOnTheRightScreen() throws Exception
    {
        ask(0);
        App.key(App.LEFT_SOFT);
        App.waitFor("ResultScreen");
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");

        ask(0);
        App.key(App.RIGHT_SOFT);
        App.waitFor("ThreeButtonMenu");
    }

    @Test
    public void anAnswerIsNotRepeatedWithinTheLastSixteen() throws Exception
    {
        Object answerScreen = App.get("StateManager", "states");
        // The answer screen is taken from StateManager's table by its id, without being entered.
        answerScreen = ((Object[]) answerScreen)[(Integer) App.get("MenuScreen", "screenId")];
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < 60; i++)
        {
            // Each direct call to layout, with the result screen as the previous state, draws one
            // answer.
            App.call(answerScreen, "layout", (Integer) App.get("ResultScreen", "screenId"));
            int[] recent = (int[]) App.get(answerScreen, "recentAnswers");
            int answer = recent[((Integer) App.get(answerScreen, "recentIndex") + 15) % 16];
            // The window holds up to the last 16 answers. At the 21st draw, with 20 shown, it
            // spans entries 4 to 19.
            int from = Math.max(0, shown.size() - 16);
            assertFalse("answer " + answer + " within " + shown.subList(from, shown.size()),
                    shown.subList(from, shown.size()).contains(answer));
            shown.add(answer);
        }
    }
}
