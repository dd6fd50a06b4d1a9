import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Aden extends MIDlet {

    private GameCanvas screen;

    public Aden() {
        screen = new GameCanvas(this);

        //activate the screen
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void startApp() {
        // Called at launch and again on resume, after pauseApp stopped the game.
        screen.startGame();
    }

    protected void pauseApp() {
        screen.stopGame();
    }

    protected void destroyApp(boolean unconditional) {
        screen.stopGame();
    }

    public void quit() {
        // notifyDestroyed does not call destroyApp, so stop the game first.
        destroyApp(true);
        notifyDestroyed();
    }
}
