/*
 * Launches the game on a 240 by 320 screen and follows its own start-up sequence by screen number,
 * pressing only SOFT_LEFT at screen 6, until the main menu opens in demo mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The MIDlet starts in the emulator and its own loop takes it through to the main menu. */
public class StartTest {

    @After
    public void noErrors() {
        Emulator.assertNoErrors();
    }

    @Test
    public void startRunsSplashesSoundQuestionAndLoadingToTheMainMenu() throws Exception {
        TextRenderer game = Emulator.launch(true);
        assertEquals(240, game.width);
        assertEquals(320, game.height);
        Emulator.waitForScreen(1, 2000);
        Emulator.waitForScreen(2, 5000);
        Emulator.waitForScreen(6, 5000);
        // SOFT_LEFT answers the sound question, leading to screen 4 and then 8.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(4, 2000);
        Emulator.waitForScreen(8, 10000);
        assertTrue("no C2M-Demo key: the demo runs", game.demoMode);
        assertEquals(60, game.menuActions[0]);
        assertEquals(22, game.menuActions[5]);
    }
}
