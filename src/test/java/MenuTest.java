/*
 * Drives the main menu and the sound prompt from the menu state that FromMenu sets up. Each check
 * uses the game's own key, tap and command paths, then reads the selection, state or sound flag.
 * The best-day test also runs days through to the results screen, checking what survives in
 * storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class MenuTest extends FromMenu {

    @Test
    public void keysDigitsAndTouchArrowsCycleTheFourEntriesAndStartOpensADay() {
        // Each pair is a key and the selection expected after it: LEFT from 0 wraps to 3, '6' goes
        // right to 0, '4' left to 3, RIGHT wraps back to 0.
        int[][] steps = {{GameCanvas.KEY_LEFT, 3}, {'6', 0}, {'4', 3}, {GameCanvas.KEY_RIGHT, 0}};
        for (int[] step : steps) {
            Game.key(step[0]);
            assertEquals(step[1], Game.num("mainMenuSelection"));
        }
        // Taps on row 228: x 158 moves right, x 78 moves left, x 120 picks the selected entry.
        Game.tap(158, 228);
        assertEquals(1, Game.num("mainMenuSelection"));
        Game.tap(78, 228);
        assertEquals(0, Game.num("mainMenuSelection"));
        Game.tap(120, 228);
        Game.waitState(Game.BANNER);
    }

    @Test
    public void helpShowsTheHelpScreenAndAKeyGoesBack() {
        Game.set("mainMenuSelection", 2);
        // The '5' digit picks the selected entry, as FIRE does.
        Game.key('5');
        Game.waitState(Game.HELP);
        Game.key(GameCanvas.KEY_FIRE);
        Game.waitState(Game.MENU);
    }

    @Test
    public void theLeftCommandActsAsTheLeftSoftKeyAndTheExitCommandAsTheRightOne() {
        Game.set("mainMenuSelection", 2);
        Game.command(true);
        Game.waitState(Game.HELP);
        Game.command(false);
        Game.waitState(Game.MENU);
    }

    @Test
    public void theBestDayCountIsStoredAtDayStartNeverLoweredAndShownWithItsGemSum() {
        Game.key(GameCanvas.KEY_FIRE);
        Game.waitState(Game.BANNER);
        // Reaching the 30-gem target clears the first day, so the next banner belongs to the
        // second day.
        Game.set("collectedGems", 30);
        Game.waitState(Game.CLEAR);
        Game.waitState(Game.BANNER);
        Game.toMenu();
        Game.key(GameCanvas.KEY_FIRE);
        Game.waitState(Game.BANNER);
        Game.toMenu();
        // Clearing the in-memory count shows that the results screen reloads it; the later start
        // of a new first day has not lowered the stored 1.
        Game.set("savedDays", 0);
        Game.set("mainMenuSelection", 1);
        Game.key(GameCanvas.KEY_FIRE);
        Game.waitState(Game.RESULTS_END);
        assertEquals(1, Game.num("savedDays"));
        List<String> text = Game.paintText(Game.RESULTS);
        // The results text shows the stored day count and the 30 gems gathered in the one cleared
        // day.
        assertTrue(text.toString(), text.contains("阿顿1天，@20") && text.contains("收集30颗宝石。@20"));
    }

    @Test
    public void theSoundPromptSetsSoundByKeyOrTapAndGoesOn() {
        Game.set("gameState", Game.LOADING);
        Game.waitState(Game.SOUND);
        // RIGHT moves the choice to 关 and '4' back to 开, without leaving the prompt.
        Game.key(GameCanvas.KEY_RIGHT);
        assertFalse((Boolean) Game.get("soundOn"));
        assertTrue("开 is drawn in its hit box", Game.paintText(Game.SOUND).contains("开@60"));
        Game.key('4');
        assertTrue((Boolean) Game.get("soundOn"));
        // A tap on either choice sets the sound and also moves on to the menu.
        Game.tap(172, 66);
        assertFalse((Boolean) Game.get("soundOn"));
        Game.waitState(Game.MENU);
        Game.set("gameState", Game.LOADING);
        Game.waitState(Game.SOUND);
        Game.tap(65, 66);
        assertTrue((Boolean) Game.get("soundOn"));
        Game.waitState(Game.MENU);
        Game.set("gameState", Game.LOADING);
        Game.waitState(Game.SOUND);
        // FIRE keeps the current choice and moves on.
        Game.key(GameCanvas.KEY_FIRE);
        Game.waitState(Game.MENU);
    }
}
