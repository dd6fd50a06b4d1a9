/*
 * Calls the canvas's private rule methods directly on a started game, without playing. It checks
 * wrap-around board arithmetic on the 35-wide board, splitting a score into digits, and keeping
 * the best stored day count. The checks need no menu state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void boardPositionsWrapAtTheEdges() {
        // wrapIndex takes a position modulo 35: -1 becomes 34. wrapDelta gives the shortest signed
        // step: from 2 to 33 the step is -4, since 31 - 35 = -4.
        assertArrayEquals(new Object[] {34, 0, 5, -4, 4, 3}, new Object[] {Game.call("wrapIndex", -1),
            Game.call("wrapIndex", 35), Game.call("wrapIndex", 5), Game.call("wrapDelta", 2, 33),
            Game.call("wrapDelta", 33, 2), Game.call("wrapDelta", 5, 8)});
        // isFarApart needs a wrapped distance above the limit: 1 and 33 are 3 apart, and 10 and 14
        // are exactly 4, so both give false.
        assertArrayEquals(new Object[] {false, true, false}, new Object[] {Game.call("isFarApart", 1, 33, 4),
            Game.call("isFarApart", 1, 10, 4), Game.call("isFarApart", 10, 14, 4)});
        // isAheadWrapped(1, 33) is true because 1 lies a short wrapped step past 33.
        assertArrayEquals(new Object[] {true, false, true, false}, new Object[] {Game.call("isAheadWrapped", 1, 33),
            Game.call("isAheadWrapped", 33, 1), Game.call("isAheadWrapped", 10, 5), Game.call("isAheadWrapped", 5, 10)});
    }

    @Test
    public void aScoreSplitsIntoDigitsUpTo199() {
        Game.call("splitScoreDigits", 125);
        // The array holds ones, tens and hundreds, then the last two digits: 125 gives 5, 2, 1 and
        // 25.
        assertArrayEquals(new int[] {5, 2, 1, 25}, Game.ints("scoreDigits"));
        Game.call("splitScoreDigits", 40);
        assertArrayEquals(new int[] {0, 4, 0, 40}, Game.ints("scoreDigits"));
    }

    @Test
    public void progressIsSavedOnlyWhenItBeatsTheStoredCount() {
        // Nothing is stored yet in this JVM, so the load gives 0.
        assertEquals(0, Game.call("loadProgress"));
        Game.call("saveProgress", 3, 0);
        assertEquals(3, Game.call("loadProgress"));
        // The second argument is the count already stored; a count of 2 below the stored 3 is not
        // written.
        Game.call("saveProgress", 2, 3);
        assertEquals(3, Game.call("loadProgress"));
    }
}
