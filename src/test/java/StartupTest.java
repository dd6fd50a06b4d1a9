/*
 * Follows start-up from the splash screens to the main menu, one FIRE per screen, after checking
 * that the images loaded. It then pauses the MIDlet through the host. The game thread must end,
 * and a key pressed while paused must still be handled once the host resumes.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartupTest {

    @Test
    public void splashLogoAndLoadingThenOneScreenPerKeyUpToTheMainMenuWhichAHostPauseHoldsTillResumed() throws Exception {
        Game.start();
        assertNotNull("the last image slot is loaded", ((Image[]) Game.get("imgP"))[65]);
        assertNotNull(Game.get("keyboardImage"));
        // After the splash, FIRE steps through states 34 and 36, the sound prompt, then the menu.
        for (int next : new int[] {34, 36, Game.SOUND, Game.MENU}) {
            Game.key(GameCanvas.KEY_FIRE);
            Game.waitState(next);
        }
        MIDletAccess host = MIDletBridge.getMIDletAccess(Game.midlet);
        Thread game = (Thread) Game.get("gameThread");
        host.pauseApp();
        game.join(5000);
        // The join waits at most 5 seconds for the game thread to end.
        assertFalse("the game stops while paused", game.isAlive());
        Game.canvas.keyPressed(GameCanvas.KEY_RIGHT);
        Game.canvas.keyReleased(GameCanvas.KEY_RIGHT);
        host.startApp();
        // RIGHT, sent while paused, moves the selection from 0 to 1 only after startApp.
        Game.until("the key handled after resuming", () -> Game.num("mainMenuSelection") == 1);
    }
}
