import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartupTest {

    @Test
    public void splashLogoAndLoadingThenOneScreenPerKeyUpToTheMainMenu() {
        Game.start();
        assertNotNull("the last image slot is loaded", ((Image[]) Game.get("imgP"))[65]);
        assertNotNull(Game.get("kbimg"));
        for (int next : new int[] {34, 36, Game.SOUND, Game.MENU}) {
            Game.key(GameCanvas.KEY_FIRE);
            Game.waitState(next);
        }
    }
}
