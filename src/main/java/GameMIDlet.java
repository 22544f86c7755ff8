import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the Canvas and runs one game tick every 70 ms (Hero's timers count 70 ms ticks).
 */
public final class GameMIDlet extends MIDlet implements Runnable {

    // the display, for vibration (GameState.notifyEvent); null when no MIDlet runs
    public static Display display;

    private Game game;

    protected void startApp() {
        // Only on the first start. A resume after pauseApp must not build a second Canvas or start
        // a second tick thread.
        if (game == null) {
            display = Display.getDisplay(this);
            game = new Game();
            GameState.setState((byte) 2);
            new Thread(this).start();
        }
        // Runs on every start, so a resumed MIDlet shows the Canvas again.
        display.setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            // key events wait for the tick to end (Input)
            synchronized (Input.class) {
                GameState.tick();
            }
            game.repaint();
            // Waits for the paint, so the next tick never overlaps this frame's paint.
            game.serviceRepaints();
            // Sleeps whatever is left of 70 ms. A 90 ms frame gets no sleep and the next tick
            // starts at once; there is no catch-up.
            long wait = 70 - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
