import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Base of the tests: sets MicroEmulator's device up once (fonts, images, RMS in memory), as its
 * Headless launcher does, then plays the phone's keys the way the Canvas feeds them, one game
 * tick at a time.
 */
abstract class Phone {

    private static Image screen;

    @BeforeClass
    public static synchronized void init() throws Exception {
        // Every test class calls this. The device is built once per JVM, and `screen` doubles as
        // the done flag.
        if (screen != null) {
            return;
        }
        Headless headless = new Headless();
        // Headless keeps its emulator private, so it is reached by reflection.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        List<String> args = new ArrayList<String>();
        // Record stores are kept in memory, so saves last only as long as the JVM.
        args.add("--rms");
        args.add("memory");
        ((Common) field.get(headless)).initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // The same 240 x 320 size that pixel() paints.
        screen = Image.createImage(240, 320);
    }

    /** A private static field of the game (for what only the screen shows). */
    static Object field(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // A null receiver means only static fields can be read.
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The menu on top (GameMenu keeps it private; only the screen drawn shows it). */
    static int screen() {
        return (Integer) field(GameMenu.class, "currentId");
    }

    /** Runs n ticks, painting each as the game thread does. */
    static void ticks(int n) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < n; i++) {
            GameState.tick();
            GameState.paint(g);
        }
    }

    /** Presses and releases a key (Input mask), then runs one tick. */
    static void press(int mask) {
        // Both events land before the tick, so the tick sees a key that was pressed and has
        // already been released.
        Input.keyPressed(mask);
        Input.keyReleased(mask);
        ticks(1);
    }

    /** Holds a key for n ticks. */
    static void hold(int mask, int n) {
        // The key stays down for all n ticks.
        Input.keyPressed(mask);
        ticks(n);
        Input.keyReleased(mask);
    }
}
