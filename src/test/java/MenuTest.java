/*
 * Drives the game's menus through Emulator: each test starts the game or reaches the main menu,
 * presses keys, waits for a screen number and then checks list rows, panel text or game fields
 * read by name. Screen 8 is the main menu that back steps return to, and the choose(n) calls
 * depend on the row order that the list asserts pin down. After each test the emulator must also
 * have recorded no error, even when the asserts passed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The menu screens, driven through the running MIDlet with the device's keys. */
public class MenuTest {
    private TextRenderer game;

    @After
    public void noErrors() {
        Emulator.assertNoErrors();
    }

    /**
     * Looks a field up by its exact name on the current game, for state with no public access; a
     * renamed field breaks these tests at run time, not at compile time.
     */
    private Object field(String name) throws Exception {
        return Emulator.field(game, name);
    }

    private String[] items() throws Exception {
        return (String[]) field("listItems");
    }

    /** The lines of the text panel, joined by spaces. */
    private String panelText() throws Exception {
        // Wrapped lines are joined with one space, so expected text is written as one line with a
        // space wherever the panel broke it.
        return String.join(" ", ((TextScroller) field("textPanel")).lines);
    }

    @Test
    public void soundQuestionYesTurnsTheSoundOn() throws Exception {
        game = Emulator.launch(true);
        Emulator.waitForScreen(6, 10000);
        // Row 1 is NO, so one UP is needed to reach YES.
        assertEquals("No starts selected", 1, game.selectedRow);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForScreen(8, 10000);
        assertEquals(Boolean.TRUE, field("soundOn"));
        Emulator.choose(2);
        Emulator.waitForScreen(9, 5000);
        assertEquals("SOUND ON", items()[0]);
    }

    @Test
    public void mainMenuListsTheModesAfterNo() throws Exception {
        game = Emulator.toMainMenu(true);
        assertEquals(Boolean.FALSE, field("soundOn"));
        assertArrayEquals(new String[]{"SINGLE COMPETITION", "CAREER", "OPTIONS", "HELP", "ABOUT", "EXIT"}, items());
        // Index 155 of the strings that MakeResources writes into T_EN.bin.
        assertEquals("DEMO VERSION", game.getString(155));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        assertEquals(2, game.selectedRow);
    }

    @Test
    public void optionsToggleTheSoundWithoutAResetInTheDemo() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.choose(2);
        Emulator.waitForScreen(9, 5000);
        assertArrayEquals(new String[]{"SOUND OFF"}, items());
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("SOUND ON", items()[0]);
        assertEquals(Boolean.TRUE, field("soundOn"));
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("SOUND OFF", items()[0]);
        assertEquals(Boolean.FALSE, field("soundOn"));
        // Back restores the cursor to OPTIONS, row 2 of the main menu.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(8, 5000);
        assertEquals("back on the item it came from", 2, game.selectedRow);
    }

    @Test
    public void helpShowsFourTopicsThatScroll() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.choose(3);
        Emulator.waitForScreen(14, 5000);
        assertArrayEquals(new String[]{"HOW TO PLAY", "CONTROLS", "GAME MODES", "SCORING"}, items());
        String[] starts = {"WAIT FOR THE GREEN LIGHT", "UP, DOWN, LEFT AND RIGHT", "SINGLE COMPETITION:",
            "A JUMP TO THE K-POINT"};
        // Topic i opens screen 36 + i, e.g. SCORING at row 3 opens 39, and each panel must begin
        // with its help string; SOFT_RIGHT returns to list 14 before the next choice.
        for (int topic = 0; topic < 4; topic++) {
            Emulator.choose(topic);
            Emulator.waitForScreen(36 + topic, 5000);
            assertTrue(panelText(), panelText().startsWith(starts[topic]));
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.waitForScreen(14, 5000);
        }
        Emulator.choose(2);
        Emulator.waitForScreen(38, 5000);
        // This panel joins several strings: it opens with the single-competition text and also
        // holds the career, World Cup and training texts.
        assertTrue(panelText().contains("CAREER:") && panelText().contains("WORLD CUP:")
                && panelText().contains("TRAINING:"));
        TextScroller panel = (TextScroller) field("textPanel");
        Emulator.hold(Emulator.DOWN, 30);
        // viewport[2] is the scroll offset read here: 30 ticks down must move it, and 60 ticks up,
        // twice as long, must leave it at exactly 0, not below.
        assertTrue("held down scrolls", panel.viewport[2] > 0);
        Emulator.hold(Emulator.UP, 60);
        assertEquals(0, panel.viewport[2]);
    }

    @Test
    public void aboutShowsNameVersionVendorAndCredits() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.choose(4);
        Emulator.waitForScreen(13, 5000);
        // Blank lines from \N\N leave runs of spaces, so they are collapsed and trimmed first; the
        // <V> marker in string 29 must already be replaced.
        assertEquals("SKI JUMPING VERSION 1.0 A GAME BY ACME STUDIO. PUBLISHED BY SAMPLE PUBLISHER. "
                + "ALL RIGHTS RESERVED.", panelText().replaceAll(" +", " ").trim());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(8, 5000);
    }

    @Test
    public void exitAsksThenShowsTheDemoAndPublisherScreensAndCloses() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(30, 5000);
        assertEquals("EXIT THE GAME?", field("infoText"));
        assertEquals("No starts selected", 1, game.selectedRow);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(70, 5000);
        assertFalse("the *...# span is cut out", panelText().contains("*") || panelText().contains("#"));
        // Screen 69 must follow by itself, and the MIDlet is then expected to close without
        // another key.
        Emulator.waitForScreen(69, 10000);
        assertTrue(panelText().contains("SAMPLE PUBLISHER"));
        Emulator.waitForClose();
    }

    @Test
    public void hillSelectGoesThroughTheHillsAndLocksTheCupHills() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.choose(0);
        Emulator.waitForScreen(58, 5000);
        // Trace of the first hill: K-point 90 and hill size 100 come from JI.bin, in-run speed 880
        // is shown as 88.0KM/H, and 98.5 and 92 are the first two \N fields of string 61.
        assertTrue(panelText(), panelText().startsWith("K-POINT: 90M HILL RECORD: 98.5M HEIGHT DIFF.: 92M"));
        assertTrue(panelText().endsWith("CITY: NORDHEIM IN-RUN SPEED: 88.0KM/H HILL SIZE: 100M"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, game.selectedRow);
        assertTrue(panelText().startsWith("K-POINT: 95M"));
        assertEquals("SELECT", field("leftText"));
        Emulator.press(Emulator.RIGHT);
        assertTrue("a World Cup hill", panelText().startsWith("K-POINT: 100M"));
        // The K-point 100 hill is locked in a fresh profile, so its left soft label is empty.
        assertEquals("locked: no select", "", field("leftText"));
        // SOFT_LEFT on it still opens the locked message, and the screen stays 58.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.ticks(3);
        assertEquals(58, game.screen);
        assertTrue("the locked message shows", game.messageVisible);
        Emulator.press(Emulator.SOFT_LEFT);
        assertFalse("select dismisses it", ((Boolean) field("showingMessage")).booleanValue());
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.LEFT);
        assertEquals(1, game.selectedRow);
        assertFalse("moving on dismisses it", ((Boolean) field("showingMessage")).booleanValue());
        Emulator.press(Emulator.RIGHT);
        // SOFT_LEFT reopens the message and back is pressed while it shows; the main menu must
        // come up with it cleared.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(8, 5000);
        assertFalse("a message left open does not hide the menus' footer",
                ((Boolean) field("showingMessage")).booleanValue());
    }

    @Test
    public void profileTakesANameByTheArrowsAndACountry() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.choose(1);
        Emulator.waitForScreen(33, 5000);
        assertEquals("PLAYER", game.playerName);
        int[] keys = {Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT, Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT,
            Emulator.UP, Emulator.LEFT};
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
        }
        // The name buffer holds ten characters padded with spaces; the stored playerName below is
        // the trimmed "QB9".
        assertEquals("QB9       ", new String((char[]) field("nameChars")));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.RIGHT);
        // menuState[2] holds the country being picked; one RIGHT from the default gives FINLAND,
        // second in string 71.
        assertEquals("FINLAND", game.countryName(((int[]) field("menuState"))[2], false));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(54, 5000);
        assertEquals("QB9", game.playerName);
        // Confirming also writes the profile into gameVars; slots 60, 62 and 50 are checked as
        // they stand.
        assertEquals(1, game.gameVars[60]);
        assertEquals(2, game.gameVars[62]);
        assertEquals('Q', game.gameVars[50]);
    }

    @Test
    public void worldCupMenuLeadsToTheEventMenu() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.toCareer();
        assertArrayEquals(new String[]{"WORLD CUP"}, items());
        Emulator.choose(0);
        Emulator.waitForScreen(55, 5000);
        assertArrayEquals(new String[]{"NEXT EVENT", "CALENDAR", "JUMPER", "TRAINING"}, items());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(54, 5000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(8, 5000);
    }

    @Test
    public void calendarListsTheEventsAndShowsTheNextHill() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.toCareer();
        Emulator.choose(0);
        Emulator.waitForScreen(55, 5000);
        Emulator.choose(1);
        Emulator.waitForScreen(65, 5000);
        // Column 1 has one cell per WCI event, hill name and date joined by the literal \N marker,
        // which this screen leaves in the cell text.
        assertArrayEquals(new String[]{"ALTENBERG\\N27.11.2010", "KARHUVAARA\\N4.12.2010", "YUKIYAMA\\N18.12.2010",
            "BELA GORA\\N8.1.2011"}, game.tableCells[1]);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(66, 5000);
        assertTrue(panelText().startsWith("K-POINT: 100M"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(65, 5000);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(55, 5000);
    }

    @Test
    public void jumperStatsShowTheProfile() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.toCareer();
        Emulator.choose(0);
        Emulator.waitForScreen(55, 5000);
        Emulator.choose(2);
        Emulator.waitForScreen(35, 5000);
        assertEquals("PLAYER", game.playerName);
        assertEquals("AUSTRIA", game.countryName(game.playerCountry, false));
        assertArrayEquals(new int[]{0, 0, 0, 85, 0}, game.skills);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(55, 5000);
    }

    @Test
    public void profileIsStillThereAfterARestart() throws Exception {
        game = Emulator.toMainMenu(true);
        Emulator.choose(1);
        Emulator.waitForScreen(33, 5000);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SOFT_LEFT);
        // LEFT from the default country gives 12, the highest of the twelve country numbers that
        // PI.bin also uses (1 + i % 12).
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(54, 5000);
        TextRenderer before = game;
        // A second start with false must build a new game object that still carries the saved name
        // and country.
        game = Emulator.toMainMenu(false);
        assertNotEquals(before, game);
        assertEquals("Q", game.playerName);
        assertEquals(12, game.playerCountry);
        // With a profile already made, CAREER goes straight to 54 and skips name entry on 33.
        Emulator.choose(1);
        Emulator.waitForScreen(54, 5000);
    }
}
