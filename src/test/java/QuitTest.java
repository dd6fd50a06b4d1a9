/*
 * Checks that picking 退出 ends the whole JVM with exit code 0. Because of that, the quit runs in a
 * child JVM started from main(). The test waits up to 60 seconds for it to end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class QuitTest {

    /** In a JVM of its own: chooses 退出 in the main menu, or with "pause" in the pause menu. */
    public static void main(String[] args) {
        // main runs in the child, which starts its own game and picks the quit entry by keys.
        Game.start();
        Game.toMenu();
        if (args.length > 0) {
            Game.startDay();
            Game.key(GameCanvas.KEY_RIGHT_SOFT);
            // In the pause menu, UP from entry 0 wraps to entry 2.
            Game.key(GameCanvas.KEY_UP);
        } else {
            // In the main menu, LEFT from entry 0 wraps to entry 3.
            Game.key(GameCanvas.KEY_LEFT);
        }
        Game.key(GameCanvas.KEY_FIRE);
    }

    @Test
    public void quitInTheMainMenuOrThePauseMenuEndsTheMidlet() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The empty argument list quits from the main menu; "pause" quits from the pause menu.
        for (String[] where : new String[][] {{}, {"pause"}}) {
            ProcessBuilder child = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
                    System.getProperty("java.class.path"), "QuitTest");
            child.command().addAll(Arrays.asList(where));
            Process game = child.inheritIO().start();
            boolean ended = game.waitFor(60, TimeUnit.SECONDS);
            // Kills a child that has not ended in time, so a failed run leaves no JVM behind.
            game.destroyForcibly();
            assertTrue("the MIDlet ended its JVM", ended);
            assertEquals(0, game.exitValue());
        }
    }
}
