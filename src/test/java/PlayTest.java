/*
 * Plays days from the main menu on a board that Game.setUpBoard clears, then places tiles, bombs
 * and chasers directly in the live arrays. Each test sends one key or tap, or lets chasers act
 * once through Game.chase(). It then checks the resulting positions, lives, gems or state. Board
 * tiles read here: 1 is a wall, 5, 6 and 2 are gem tiles, 7 restores a life, and 4 and 7 also
 * refuse bombs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class PlayTest extends FromMenu {
    /**
     * References to the game's own arrays, taken fresh before each test, so writes here change the
     * running game.
     */
    int[][] board, chasers, bombs;
    int[] player;

    @Before
    public void readTheGame() {
        board = Game.grid("board");
        chasers = Game.grid("chasers");
        bombs = Game.grid("bombs");
        player = Game.ints("playerData");
    }

    @Test
    public void aDayStartsWithItsBoardAndBannerAndMovesWrapStopAndCollect() {
        Game.key(GameCanvas.KEY_FIRE);
        Game.waitState(Game.BANNER);
        assertEquals(0, board[17][17]);
        // A fresh first day puts a type 7 tile at 3,3 and leaves the player's start tile empty.
        assertEquals(7, board[3][3]);
        assertEquals(30, Game.num("gemTarget"));
        Game.setUpBoard();
        player[0] = 0;
        Game.key(GameCanvas.KEY_LEFT);
        // The board is 35 wide, so a step left from x 0 wraps to 34.
        assertEquals(34, player[0]);
        board[17][33] = 1;
        Game.key('4');
        // The wall tile at x 33 stops the step.
        assertEquals(34, player[0]);
        Game.place(chasers[0], 34, 16);
        Game.key(GameCanvas.KEY_UP);
        // A chaser at 34,16 blocks the step up, but the facing at index 4 still turns to 1.
        assertArrayEquals(new int[] {34, 17, 3, 0, 1}, Arrays.copyOf(player, 5));
        board[17][0] = 6;
        Game.key(GameCanvas.KEY_RIGHT);
        assertEquals(0, player[0]);
        // The step right from 34 wraps to 0 and takes a type 6 tile worth 3 gems.
        assertEquals(3, Game.num("collectedGems"));
        player[2] = 2;
        board[17][1] = 7;
        board[17][2] = 7;
        Game.key('6');
        Game.key('6');
        // Two type 7 tiles on 2 lives leave 3 lives, yet the second tile is still taken.
        assertEquals(3, player[2]);
        assertEquals(0, board[17][2]);
    }

    @Test
    public void bombsGoAheadOnFreeTilesAndGoOffInAChainWhenSteppedOn() {
        Game.startDay();
        // The tile ahead of the player at 18,17 refuses a bomb for tiles 4, 7 and 1, leaving bomb
        // slot 0 empty at -1.
        for (int refused : new int[] {4, 7, 1}) {
            board[17][18] = refused;
            Game.key(GameCanvas.KEY_FIRE);
            assertEquals("refused on " + refused, -1, bombs[0][0]);
        }
        board[17][18] = 0;
        Game.place(chasers[0], 18, 17);
        Game.key(GameCanvas.KEY_FIRE);
        assertEquals("refused on a chaser", -1, bombs[0][0]);
        Game.place(chasers[0], 9, 9);
        Game.key(GameCanvas.KEY_FIRE);
        Game.key(GameCanvas.KEY_FIRE);
        // The first press sets a bomb on the free tile ahead; the second, at the same tile, sets
        // none.
        assertArrayEquals(new int[] {18, 17, -1}, new int[] {bombs[0][0], bombs[0][1], bombs[1][0]});
        bombs[1][0] = 19;
        bombs[1][1] = 17;
        board[16][18] = 5;
        board[18][20] = 2;
        Game.place(chasers[1], 20, 16);
        // Stepping onto the bomb at 18,17 sets it off, and its blast reaches the bomb at 19,17, so
        // both go off in one chain.
        Game.key(GameCanvas.KEY_RIGHT);
        Game.until("both bombs done", () -> bombs[0][0] == -1 && bombs[1][0] == -1);
        // The player is in both blasts but loses only one life.
        assertEquals("one life lost, once", 2, player[2]);
        assertEquals(0, board[16][18]);
        assertTrue(board[18][20] == 0 || board[18][20] >= 4);
        // The blast throws chaser 1 more than 4 tiles from 18,17 along at least one axis.
        assertTrue((Boolean) Game.call("isFarApart", chasers[1][0], 18, 4) || (Boolean) Game.call("isFarApart", chasers[1][1], 17, 4));
        bombs[0][0] = 15;
        bombs[0][1] = 17;
        Game.place(chasers[2], 14, 17);
        // Chaser 2 at 14,17 steps toward the player onto the bomb at 15,17 and sets it off.
        Game.chase();
        Game.until("a chaser sets a bomb off", () -> bombs[0][0] == -1);
        bombs[1][0] = 20;
        bombs[1][1] = 17;
        bombs[0][0] = 19;
        bombs[0][1] = 17;
        // Bomb 0 is forced to be already going off after bomb 1 sits next to it, so the chain must
        // still reach and finish bomb 1.
        bombs[0][3] = 1;
        bombs[0][2] = 1;
        Game.until("a bomb set off late in a chain is done too", () -> bombs[0][0] == -1 && bombs[1][0] == -1);
    }

    @Test
    public void chasersStepTowardThePlayerTakeGemsAndFleeAndATouchHurts() {
        Game.startDay();
        Game.place(chasers[0], 14, 17);
        Game.place(chasers[1], 17, 13);
        board[14][17] = 5;
        Game.chase();
        // Each chase moves a chaser one tile toward the player: 14 to 15 here.
        assertEquals(15, chasers[0][0]);
        // Chaser 1 steps onto the type 5 tile at 17,14 and carries the gem.
        assertArrayEquals(new int[] {17, 14, 5}, Arrays.copyOf(chasers[1], 3));
        assertEquals(0, board[14][17]);
        Game.chase();
        // Carrying a gem, chaser 1 moves away, from 14 back to 13.
        assertEquals(13, chasers[1][1]);
        Game.chase();
        assertEquals(17, chasers[0][0]);
        // Chaser 0 reaches the player's tile at 17: one life goes, and index 5 opens a hurt window
        // that later returns to 0.
        assertArrayEquals(new int[] {2, 1}, new int[] {player[2], player[5]});
        Game.until("the hurt window ends", () -> player[5] == 0);
    }

    @Test
    public void reachingTheTargetClearsTheDayAndTheEighthDayLeadsToTheFinale() {
        Game.startDay();
        Game.set("collectedGems", 30);
        Game.waitState(Game.CLEAR);
        Game.waitState(Game.BANNER);
        // Clearing a day raises dayIndex and the target, from 30 to 40.
        assertEquals(1, Game.num("dayIndex"));
        assertEquals(40, Game.num("gemTarget"));
        // dayIndex 7 is the eighth day; clearing it leads to the finale text instead of a banner.
        Game.set("dayIndex", 7);
        Game.set("collectedGems", 40);
        Game.waitState(Game.FINALE_TEXT);
        Game.key(GameCanvas.KEY_LEFT_SOFT);
        Game.waitState(Game.MENU);
    }

    @Test
    public void withNoLivesLeftTheFailureShowsAndEitherSoftKeyGoesToTheTitle() {
        for (int softKey : new int[] {GameCanvas.KEY_RIGHT_SOFT, GameCanvas.KEY_LEFT_SOFT}) {
            Game.startDay();
            player[2] = 0;
            Game.until("game over", () -> Game.num("playerDead") == 1);
            assertEquals("菜单", Game.canvas.okCommand.getLabel());
            assertEquals("退出", Game.canvas.exitCommand.getLabel());
            // The fail text is drawn at x 88.
            assertTrue(Game.paintText(Game.PLAY).contains(Game.get("failText") + "@88"));
            Game.key(softKey);
            Game.waitState(Game.MENU);
        }
    }

    @Test
    public void theRightSoftKeyPausesAndThePauseMenuContinuesResumesOrLeaves() {
        Game.startDay();
        Game.key(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(Game.PAUSE, Game.num("gameState"));
        // Pairs of key and expected pause selection: UP wraps 0 to 2, '8' goes to 0, DOWN to 1,
        // '2' back to 0.
        int[][] steps = {{GameCanvas.KEY_UP, 2}, {'8', 0}, {GameCanvas.KEY_DOWN, 1}, {'2', 0}};
        for (int[] step : steps) {
            Game.key(step[0]);
            assertEquals(step[1], Game.num("pauseMenuSelection"));
        }
        Game.key(GameCanvas.KEY_FIRE);
        assertEquals(Game.PLAY, Game.num("gameState"));
        Game.key(GameCanvas.KEY_RIGHT_SOFT);
        // The right soft key toggles: a second press resumes play.
        Game.key(GameCanvas.KEY_RIGHT_SOFT);
        assertEquals(Game.PLAY, Game.num("gameState"));
        Game.key(GameCanvas.KEY_RIGHT_SOFT);
        Game.key(GameCanvas.KEY_DOWN);
        // Entry 1 of the pause menu, picked with '5', leaves for the main menu.
        Game.key('5');
        Game.waitState(Game.MENU);
    }

    @Test
    public void theKeypadDigitsAndPadMoveAndFire() {
        Game.startDay();
        // The on-screen pad: 186,110 moves left and 230,31 moves right, while 207,31 and 207,110
        // fire ahead of the player.
        Game.tap(186, 110);
        assertEquals(16, player[0]);
        Game.tap(207, 31);
        // The bomb goes one tile ahead: at 15 facing left from 16, then at 18 facing right from
        // 17.
        assertArrayEquals(new int[] {15, 17}, new int[] {bombs[0][0], bombs[0][1]});
        Game.tap(230, 31);
        assertEquals(17, player[0]);
        Game.tap(207, 110);
        assertArrayEquals(new int[] {18, 17}, new int[] {bombs[1][0], bombs[1][1]});
    }

    @Test
    public void theCheatSequenceInTheMainMenuClearsEachDayOnItsFirstTick() {
        Game.key(GameCanvas.KEY_LEFT);
        Game.key(GameCanvas.KEY_RIGHT);
        // A wrong key resets the cheat progress to 0.
        assertEquals(0, Game.num("cheatIndex"));
        for (int key : (int[]) Game.get("cheatCode")) {
            Game.key(key);
        }
        assertEquals(6, Game.num("cheatIndex"));
        Game.key(GameCanvas.KEY_FIRE);
        // Each day clears on its first tick, so dayIndex soon passes 1 and reaches 2.
        Game.until("two days cleared", () -> Game.num("dayIndex") == 2);
    }
}
