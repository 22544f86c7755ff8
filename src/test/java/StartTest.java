/*
 * Sets the title state 2, presses fire once and checks that play state 8 is reached with a hero
 * created.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends Phone {

    @Test
    public void newGameFromTheTitleReachesPlay() {
        GameState.setState((byte) 2);
        Phone.ticks(1);
        Phone.press(16384);
        assertEquals(8, GameState.state);
        assertNotNull(GameState.hero);
        // A few more ticks so that the first frames of play also get run.
        Phone.ticks(3);
    }
}
