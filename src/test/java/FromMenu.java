/*
 * Starts the one game in this JVM once per test class, then returns it to the main menu before
 * every test.
 */
import org.junit.Before;
import org.junit.BeforeClass;

/** Tests that each start in the main menu of the one game that their JVM runs. */
public abstract class FromMenu {

    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Before
    public void toMenu() {
        Game.toMenu();
    }
}
