/*
 * Plays jumps through the running MIDlet as a player would, reading the private fields of the jump
 * in gameView and pressing keys when they show the right moment. The tests cover training, the
 * single competition, World Cup events, the pause menu and the demo's end. jump() polls the jump's
 * state and presses FIRE by the rules in its own comment. fixRandom makes wind and weather
 * repeatable, and relaunchWithCup restarts the game on World Cup progress written into the record
 * store. The tests rely on the game's screen ids and jump state numbers, such as screen 11 for the
 * jump and 55 for the event menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;

/** The jump and the competitions around it, played through the running MIDlet. */
public class JumpTest {
    private TextRenderer game;

    @After
    public void noErrors() {
        Emulator.assertNoErrors();
    }

    private Object jumpField(String name) throws Exception {
        // The jump's own fields live in the RaceScreen held by gameView, not in the canvas.
        return Emulator.field(game.gameView, name);
    }

    private int distance() throws Exception {
        return ((Integer) jumpField("jumpLength")).intValue();
    }

    private String[] items() throws Exception {
        return (String[]) Emulator.field(game, "listItems");
    }

    private void waitForState(final int state) throws Exception {
        Emulator.waitFor("jump state " + state, new Callable<Boolean>() {
            public Boolean call() {
                RaceScreen jump = game.gameView;
                // gameView can be null or left from a previous jump while the canvas changes
                // screen, so all three conditions are checked.
                return game.screen == 11 && jump != null && jump.state == state;
            }
        }, 20000);
        // Two more ticks pass after the state appears before the test reads or presses anything.
        Emulator.ticks(2);
    }

    /**
     * Plays one jump as a player would: starts on the green light once the wind blows from behind
     * (or the light is about to run out), takes off when the take-off bar shows takeOff percent (0:
     * no press, the jumper takes off at the edge), presses whenever the balance dot drifts away
     * from the middle, and lands when the landing bar shows landing percent (0: no press, a fall).
     * Messages are dismissed. Returns the states passed once the jump has moved past state 116.
     */
    private List<Integer> jump(int takeOff, int landing) throws Exception {
        List<Integer> states = new ArrayList<Integer>();
        // Sixty seconds at most; on a timeout the AssertionError lists the states seen so far.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            RaceScreen jump = game.gameView;
            // Leaving screen 11, to the pause menu or an end screen, stops the loop and returns
            // the states so far.
            if (jump == null || game.screen != 11) {
                return states;
            }
            int state = jump.state;
            // Each state is recorded once when it changes, so the list is the order of distinct
            // states passed.
            if (states.isEmpty() || states.get(states.size() - 1).intValue() != state) {
                states.add(state);
            }
            boolean[] light = (boolean[]) jumpField("lightsShown");
            boolean[] flags = (boolean[]) jumpField("eventFlags");
            int[] wind = (int[]) jumpField("wind");
            int[] balance = (int[]) jumpField("balanceCounters");
            boolean message = ((Boolean) jumpField("messagePending")).booleanValue();
            // Messages in states 110 and 116 are dismissed before anything else, so no other press
            // lands while a message is up.
            if ((state == 110 || state == 116) && message) {
                Emulator.press(Emulator.FIRE);
            } else if (state == 110 && light[1] && !flags[1]) {
                if (wind[1] == 0 || wind[1] >= 6 || ((int[]) jumpField("lightTimer"))[0] < 40) {
                    Emulator.press(Emulator.FIRE);
                }
            } else if (state == 110 && flags[1] && takeOff > 0
                    && ((Integer) jumpField("takeOffProgress")).intValue() >= takeOff) {
                Emulator.press(Emulator.FIRE);
            } else if (state == 112 && flags[4] && balance[2] > 6
                    && (balance[0] > 560 && balance[1] > 0 || balance[0] < 440 && balance[1] < 0)) {
                Emulator.press(Emulator.FIRE);
            } else if (state == 113 && landing > 0 && ((Integer) jumpField("landingProgress")).intValue() >= landing
                    && !((Boolean) jumpField("landingPressed")).booleanValue()) {
                Emulator.press(Emulator.FIRE);
            } else if (state > 116) {
                return states;
            }
            // A 2 ms pause polls several times within one 10 ms emulator tick, so bar values are
            // checked on nearly every tick.
            Thread.sleep(2);
        }
        throw new AssertionError("the jump did not end: " + states);
    }

    /** From the main menu to the World Cup's event menu, making the default jumper on the way. */
    private void toEventMenu() throws Exception {
        Emulator.toCareer();
        Emulator.choose(0);
        Emulator.waitForScreen(55, 5000);
    }

    /** Saves World Cup points and the next event index, then starts the game again. */
    private void relaunchWithCup(int nextEvent, int[] points) throws Exception {
        // A fresh launch and the way to the event menu create the default jumper, so toCareer
        // skips that step after the relaunch.
        game = Emulator.toMainMenu(true);
        toEventMenu();
        // gameVars[69] holds the next event index and gameVars[70 + i] the points of jumper i; the
        // tests treat jumper 49 as the player.
        game.gameVars[69] = nextEvent;
        for (int i = 0; i < points.length; i++) {
            game.gameVars[70 + i] = points[i];
        }
        game.flushVars();
        // flushVars has written these values, and launch(false) keeps the store, so the new MIDlet
        // starts from them.
        game = Emulator.toMainMenu(false);
        toEventMenu();
    }

    /** Makes every random draw of the game come out as value. */
    private void fixRandom(final int value) throws Exception {
        // setField finds the private random field in BaseCanvas; getRandom then returns |value %
        // n| on every draw, so 0 gives 0 for any n and 13 gives 13 for any n above 13.
        Emulator.setField(game, "random", new Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    private void toSingleCompetition() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.choose(0);
        Emulator.waitForScreen(58, 5000);
        Emulator.press(Emulator.SOFT_LEFT);
        waitForState(125);
    }

    @Test
    public void trainingJumpRunsFromTheLightToTheRetryMenu() throws Exception {
        game = Emulator.toMainMenu(true);
        toEventMenu();
        // A wind of 0 is one that jump() starts on at once.
        fixRandom(0); // a tail wind
        Emulator.choose(3);
        waitForState(110);
        List<Integer> states = jump(91, 72);
        // Only the first four states are compared, since more follow before jump() returns.
        assertEquals(Arrays.asList(110, 112, 113, 115), states.subList(0, 4));
        assertEquals(117, game.gameView.state);
        assertTrue("a distance near the K-point of 100 m", distance() > 160);
        assertEquals(Boolean.TRUE, jumpField("perfectLanding"));
        int[] judges = (int[]) jumpField("judgeScores");
        assertTrue("three judges count", judges[0] + judges[1] + judges[2] + judges[3] + judges[4] > 0);
        assertArrayEquals(new String[]{"TRY AGAIN", "MAIN MENU"}, items());
        // Row 1 is MAIN MENU, which leads back to the event menu, screen 55.
        Emulator.choose(1);
        Emulator.waitForScreen(55, 5000);
    }

    @Test
    public void wellTimedTakeOffLandsFartherThanALateOne() throws Exception {
        game = Emulator.toMainMenu(true);
        toEventMenu();
        fixRandom(0); // the same wind for both jumps
        Emulator.choose(3);
        waitForState(110);
        jump(91, 72);
        int good = distance();
        // Row 0 is TRY AGAIN.
        Emulator.choose(0);
        waitForState(110);
        assertFalse("try again starts a new jump", ((boolean[]) jumpField("eventFlags"))[1]);
        // A take-off of 0 never presses, so the jumper leaves at the edge; the late jump must land
        // more than 10 short of the good one.
        jump(0, 72);
        int late = distance();
        assertTrue(good + " against " + late, good > late + 10);
    }

    @Test
    public void singleCompetitionGoesFromTheStartListToTheFinalRound() throws Exception {
        toSingleCompetition();
        // resultRows[0] has one entry for each of the 50 jumpers, and row 1 holds their names, the
        // player's marked with "+PLAYER".
        String[][] startList = (String[][]) jumpField("resultRows");
        assertEquals(50, startList[0].length);
        assertTrue(String.join(",", startList[1]).contains("+PLAYER"));
        fixRandom(0); // no bad weather to end the competition early
        Emulator.press(Emulator.FIRE);
        jump(91, 72);
        assertEquals(126, game.gameView.state);
        assertEquals("results of the 50 jumpers", 50, ((String[][]) jumpField("resultRows"))[0].length);
        // A zero-based rank below 30 is in the top 30, which leads to the final round.
        assertTrue("in the top 30", ((Integer) jumpField("playerRank")).intValue() < 30);
        Emulator.press(Emulator.FIRE);
        waitForState(110);
        assertEquals("the final round", Boolean.TRUE, jumpField("finalRound"));
    }

    @Test
    public void singleCompetitionAfterAFallOffersTheNextRound() throws Exception {
        toSingleCompetition();
        Emulator.press(Emulator.FIRE);
        // A landing of 0 means no press, so the jump must pass through state 114 and show "FALL!".
        List<Integer> states = jump(91, 0);
        assertTrue(states.toString(), states.contains(114));
        assertEquals("FALL!", ((String[]) Emulator.field(game, "messageLines"))[0]);
        assertEquals(126, game.gameView.state);
        // After the fall finalRound is set, which ends the competition without a second round.
        assertEquals("the fall ends the competition", Boolean.TRUE, jumpField("finalRound"));
        Emulator.press(Emulator.FIRE);
        waitForState(117);
        assertArrayEquals(new String[]{"NEXT ROUND", "MAIN MENU"}, items());
        Emulator.choose(0);
        waitForState(125);
        assertEquals("a new competition", Boolean.FALSE, jumpField("finalRound"));
    }

    @Test
    public void worldCupEventShowsTheStandingsThenTwoRounds() throws Exception {
        game = Emulator.toMainMenu(true);
        toEventMenu();
        Emulator.choose(0);
        waitForState(127);
        assertEquals("the World Cup standings", 50, game.tableCells[0].length);
        fixRandom(0); // no bad weather to end the event early
        Emulator.press(Emulator.FIRE);
        jump(91, 72);
        assertEquals(128, game.gameView.state);
        assertEquals(50, ((String[][]) jumpField("resultRows"))[0].length);
        // The player's World Cup points stay at 0 until a final round has been scored.
        assertEquals("no points before the final round", 0, game.scores[49]);
        Emulator.press(Emulator.FIRE);
        waitForState(110);
        assertEquals(Boolean.TRUE, jumpField("finalRound"));
    }

    @Test
    public void worldCupEventEndsAndScoresFor31stPlaceAfterTheFirstRound() throws Exception {
        game = Emulator.toMainMenu(true);
        toEventMenu();
        Emulator.choose(0);
        waitForState(127);
        int[] power = (int[]) jumpField("competitorSkill");
        for (int i = 0; i < 49; i++) {
            // Rivals 0 to 29 get a skill of 1000 and rivals 30 to 48 get 0, so a good jump places
            // the player 31st, rank 30 counted from 0, just missing the final round.
            power[i] = i < 30 ? 1000 : 0; // 30 rivals far ahead, the rest far behind
        }
        fixRandom(0);
        Emulator.press(Emulator.FIRE);
        jump(91, 72);
        assertEquals(128, game.gameView.state);
        assertEquals(30, jumpField("playerRank"));
        assertEquals("no final round", Boolean.TRUE, jumpField("finalRound"));
        assertEquals("the event is done", 1, game.gameVars[69]);
        // standings[0][0] is the index of the event's winner, who gets 100 points.
        assertEquals("the winner's points", 100, game.scores[((int[][]) jumpField("standings"))[0][0]]);
        assertEquals(0, game.scores[49]);
    }

    @Test
    public void worldCupEventEndedInTheFirstRoundTellsTheLeadIsLost() throws Exception {
        // Only the player has points before this event, 50 of them, so the player leads the cup.
        int[] points = new int[50];
        points[49] = 50;
        relaunchWithCup(0, points);
        Emulator.choose(0);
        waitForState(127);
        Emulator.press(Emulator.FIRE);
        // A fall scores the player little, and a winner's 100 points pass the player's 50, so the
        // lead is lost.
        jump(91, 0);
        assertEquals(128, game.gameView.state);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(64, 5000);
        assertEquals(1, game.gameVars[69]);
        // Bit 2 of gameVars[47] must be set once the event is over.
        assertTrue("the event's hill opens", (game.gameVars[47] & 1 << 2) != 0);
        Emulator.ticks(3);
        assertEquals("LEAD LOST", ((String[]) Emulator.field(game, "messageLines"))[0]);
        String body = String.join(" ", ((TextScroller) Emulator.field(game, "scrollPanel")).lines);
        // The message text starts with the name in tableCells[1][0], taken after its '+' marker.
        assertTrue(body, body.startsWith(game.tableCells[1][0].substring(game.tableCells[1][0].indexOf('+') + 1)));
        assertTrue(body, body.endsWith("LEADS THE WORLD CUP WITH 100 POINTS."));
        Emulator.press(Emulator.FIRE);
        // The first FIRE closes the message and the second leaves screen 64.
        assertFalse(game.messageVisible);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(55, 5000);
    }

    @Test
    public void worldCupEventEndedByTheWeatherMakesANewLeader() throws Exception {
        int[] points = new int[50];
        // Rival 48 leads the cup with 101 points to the player's 100.
        points[48] = 101;
        points[49] = 100;
        relaunchWithCup(0, points);
        Emulator.choose(0);
        waitForState(127);
        assertNotEquals("the player is not leading", 0, Emulator.field(game, "bestIndex"));
        // Every draw gives 13 % n, which here makes the weather stop the event after the first
        // round.
        fixRandom(13); // the weather stops the event after the first round
        Emulator.press(Emulator.FIRE);
        jump(91, 72);
        assertEquals(128, game.gameView.state);
        // The player's first-round points lift the total above rival 48's 101, so a new leader is
        // announced.
        assertTrue(game.scores[49] > 100);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(64, 5000);
        Emulator.ticks(3);
        assertEquals("NEW LEADER!", ((String[]) Emulator.field(game, "messageLines"))[0]);
    }

    @Test
    public void lastWorldCupEventLeadsToTheFinalResult() throws Exception {
        int[] points = new int[50];
        points[49] = 500;
        // Event index 3 is the last one, and the player's 500 points keep the lead however the
        // jump goes.
        relaunchWithCup(3, points);
        Emulator.choose(0);
        waitForState(127);
        Emulator.press(Emulator.FIRE);
        jump(91, 0);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(64, 5000);
        assertFalse("still leading: no message", ((Boolean) Emulator.field(game, "showingMessage")).booleanValue());
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(67, 5000);
        // The final result table shows three rows, the player first.
        assertEquals(3, game.tableCells[0].length);
        assertTrue(game.tableCells[1][0].endsWith("+PLAYER"));
        assertEquals("the cup is won", 1, Emulator.field(game, "finalPlace"));
        // The cup restarts: the next event index and the player's points go back to 0.
        assertEquals("the cup starts again", 0, game.gameVars[69]);
        assertEquals(0, game.gameVars[70 + 49]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(54, 5000);
    }

    @Test
    public void pauseMenuContinuesRestartsHelpsTogglesSoundAndQuits() throws Exception {
        toSingleCompetition();
        Emulator.press(Emulator.FIRE);
        waitForState(110);
        Emulator.waitFor("the green light", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((boolean[]) jumpField("lightsShown"))[1];
            }
        }, 10000);
        Emulator.press(Emulator.FIRE);
        // The first FIRE on the green light starts the run, so the pause below comes during a run.
        assertTrue("the run starts", ((boolean[]) jumpField("eventFlags"))[1]);
        Emulator.press(Emulator.SOFT_RIGHT);
        // SOFT_RIGHT during the jump opens the pause menu, screen 10.
        Emulator.waitForScreen(10, 5000);
        assertArrayEquals(new String[]{"CONTINUE", "TRY AGAIN", "HELP", "SOUND OFF", "MAIN MENU"}, items());
        Emulator.choose(0);
        // CONTINUE goes straight back to the jump screen.
        assertEquals(11, game.screen);
        Emulator.ticks(20);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.choose(1);
        waitForState(110);
        assertFalse("the run starts again", ((boolean[]) jumpField("eventFlags"))[1]);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.choose(2);
        assertArrayEquals(new String[]{"HOW TO PLAY", "CONTROLS", "GAME MODES", "SCORING"}, items());
        Emulator.choose(1);
        // panelHeight above 10 means a help text is open, 1 means the topic list and 0 means the
        // pause menu.
        assertTrue("a help text", ((Integer) Emulator.field(game, "panelHeight")).intValue() > 10);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back to the topics", 1, Emulator.field(game, "panelHeight"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("back to the pause menu", 0, Emulator.field(game, "panelHeight"));
        Emulator.choose(3);
        // Choosing SOUND OFF turns the row into SOUND ON.
        assertEquals("SOUND ON", items()[3]);
        Emulator.choose(4);
        // MAIN MENU asks for confirmation before leaving the jump.
        assertArrayEquals(new String[]{"YES", "NO"}, items());
        Emulator.choose(0);
        Emulator.waitForScreen(8, 5000);
        // Quitting to the main menu drops the jump, leaving gameView null.
        assertEquals(null, game.gameView);
    }

    @Test
    public void demoEndsTheGameAfterTheSecondJump() throws Exception {
        game = Emulator.toMainMenu(true);
        toEventMenu();
        Emulator.choose(3);
        waitForState(110);
        jump(0, 0);
        // After the first jump of the demo, demoTicks is 1.
        assertEquals(1, game.demoTicks);
        Emulator.choose(0);
        waitForState(110);
        jump(0, 0);
        // After the second demo jump, screen 70 and then 69 come up, and then the MIDlet closes;
        // waitForClose also checks that its loop stops ticking.
        Emulator.waitForScreen(70, 5000);
        Emulator.waitForScreen(69, 10000);
        Emulator.waitForClose();
    }
}
