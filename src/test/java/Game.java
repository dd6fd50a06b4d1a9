/*
 * Launches the game in a headless emulator host and hands tests a small driver over the live
 * GameCanvas. Input goes through the canvas's own key, pointer and command handlers, which the
 * game thread handles later. Every input helper therefore polls with until() for a field that
 * shows the input was consumed. State is read and written by reflection on the canvas's private
 * fields, with no copying, so arrays returned by ints() and grid() stay live. Static midlet and
 * canvas are set once by start(), and every other helper needs them.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Aden in MicroEmulator's headless host, the way it starts on a phone, then drives the
 * GameCanvas with the host's calls and reads its state. One game per JVM.
 */
class Game {
    /**
     * Values of the canvas's gameState field that tests wait on or force. PARKED is written to
     * chaseCooldown to hold the chasers back between chase() calls.
     */
    static final int TITLE = 1, PLAY = 5, CLEAR = 7, BANNER = 8, LOADING = 11,
            MENU = 21, PAUSE = 25, SPLASH_END = 32, FINALE_TEXT = 91, SOUND = 111, RESULTS = 120,
            RESULTS_END = 121, HELP = 132, PARKED = 1 << 30;
    static Aden midlet;
    static GameCanvas canvas;

    /** Starts the MIDlet and waits for the first start-up screen that waits for a key. */
    static void start() {
        // Host arguments pick the device description and load the game's classes from the test
        // class path, so both share the same classes.
        Headless.main(new String[] {"--device", "aden/device.xml", "--appclassloader", "system", "--quit", "Aden"});
        midlet = (Aden) MIDletBridge.getCurrentMIDlet();
        // All later reflection targets this canvas, read from the MIDlet's private screen field.
        canvas = (GameCanvas) get(midlet, "screen");
        // The first splash screen that waits for a key is reached only after loading, so tests may
        // press keys once this returns.
        waitState(SPLASH_END);
    }

    /** Goes to the title, which leads to the main menu, and selects 开始. */
    static void toMenu() {
        set("gameState", TITLE);
        // The selection is set only after MENU is reached, so every test starts on entry 0
        // whatever a previous test left selected.
        waitState(MENU);
        set("mainMenuSelection", 0);
    }

    /** Starts a day from 开始 in the main menu and sets it up while the day banner shows. */
    static void startDay() {
        key(GameCanvas.KEY_FIRE);
        // The board is rewritten while the banner shows, before play begins.
        waitState(BANNER);
        setUpBoard();
    }

    /** Clears the board, puts the player at 17,17 facing right with 3 lives and parks the chasers. */
    static void setUpBoard() {
        // Rows are indexed by y, so a tile at x,y is board[y][x].
        for (int[] row : grid("board")) {
            Arrays.fill(row, 0);
        }
        // Indices 0 and 1 are x and y, 2 is lives and 4 is facing, where 0 is right.
        int[] player = ints("playerData");
        player[0] = 17;
        player[1] = 17;
        player[2] = 3;
        player[4] = 0;
        int[][] chasers = grid("chasers");
        for (int i = 0; i < 5; i++) {
            // Chasers line up at x 9 to 13 on row 9, eight tiles from the player, and stay there
            // while parked.
            place(chasers[i], 9 + i, 9);
        }
        set("chaseCooldown", PARKED);
        // The banner ends on its own, and the game moves to PLAY.
        waitState(PLAY);
    }

    static void place(int[] chaser, int x, int y) {
        chaser[0] = x;
        chaser[1] = y;
        // Index 2 holds the gem a chaser carries; PlayTest sees it become 5 after a chaser takes a
        // type 5 tile.
        chaser[2] = 0;
    }

    /** Lets every chaser act once, then parks them again. */
    static void chase() {
        set("chaseCooldown", 0);
        // The game gives chaseCooldown a new nonzero value once the chasers have acted, so the
        // wait ends after exactly one round.
        until("chasers act", () -> num("chaseCooldown") != 0);
        set("chaseCooldown", PARKED);
    }

    static void key(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        // Press and release only queue the key; keyPending turning false means the game thread has
        // handled it.
        until("key " + key + " handled", () -> !(Boolean) get("keyPending"));
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        // Taps go through the same pending flag as keys, so the same wait applies.
        until("tap handled", () -> !(Boolean) get("keyPending"));
    }

    static void command(boolean left) {
        // The OK command stands for the left soft key and the exit command for the right one.
        canvas.commandAction(left ? canvas.okCommand : canvas.exitCommand, canvas);
        // Both the command flag and the key flag must clear, since a command is turned into a key
        // on the game thread.
        until("command handled", () -> !canvas.commandPending && !(Boolean) get("keyPending"));
    }

    /** Paints the state once on the host's event thread, between its own paints: "text@x" for each string. */
    static List<String> paintText(int state) {
        List<String> text = new ArrayList<>();
        // Only drawString records anything; every other drawing call is ignored, so the list holds
        // just the text and its x position, such as "开@60".
        Graphics graphics = new Graphics() {
            public void setFont(Font font) {}
            public void setColor(int rgb) {}
            public void setColor(int r, int g, int b) {}
            public void setClip(int x, int y, int w, int h) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawImage(Image image, int x, int y, int anchor) {}
            public void drawString(String s, int x, int y, int anchor) {
                text.add(s + "@" + x);
            }
        };
        AtomicBoolean done = new AtomicBoolean();
        // Running on the host's event thread keeps this paint from racing the host's own repaints
        // of the same canvas.
        Display.getDisplay(midlet).callSerially(() -> {
            set("gameState", state);
            canvas.paint(graphics);
            done.set(true);
        });
        until("paint", done::get);
        return text;
    }

    static void waitState(int state) {
        until("state " + state, () -> num("gameState") == state);
    }

    static void until(String what, BooleanSupplier done) {
        // Polls every 10 ms for up to 10 seconds; on timeout, fail() throws an AssertionError that
        // names the wait and the current gameState.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " in state " + num("gameState"));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait also fails the test, rather than returning early with the
                // condition unmet.
                throw new AssertionError(e);
            }
        }
    }

    static Object get(String name) {
        return get(canvas, name);
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(canvas, name).set(canvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the runtime class itself, so fields inherited from a
        // superclass are not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int num(String name) {
        // Going through Number accepts a field of any numeric type.
        return ((Number) get(name)).intValue();
    }

    static int[] ints(String name) {
        return (int[]) get(name);
    }

    static int[][] grid(String name) {
        return (int[][]) get(name);
    }

    /** Calls a private method of the canvas. */
    static Object call(String name, Object... args) {
        // The first declared method with that name is used, so overloads are not told apart;
        // invoke unboxes the arguments to match its parameters.
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                try {
                    m.setAccessible(true);
                    return m.invoke(canvas, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
