/*
 * Checks the canvas base and DataReader the way the screens use them: byte-by-byte reading, the
 * range of getRandom, the palette swap of loadImagePair and the high-score tables surviving a
 * restart through the record store. Every test but the first runs the real MIDlet through
 * Emulator, and the @After hook fails a test when a stack trace through the game's classes was
 * printed during it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** The rules of the canvas base and the data reader that the screens rely on. */
public class CanvasTest {

    /**
     * Runs after every test, so an exception thrown on the game's own thread, in update or in a
     * paint, still fails the test that caused it even though it never reaches the test thread.
     */
    @After
    public void noErrors() {
        Emulator.assertNoErrors();
    }

    @Test
    public void dataReaderReadsBigEndianNumbersAndZeroEndedStrings() {
        // Each read starts where the last one ended: 0xff as a signed -1, 0xff unsigned as 255,
        // 0xff 0xfe as a short, four bytes as an int, 'A' 0xa3 0 as a string, 0x00 0x07 as a
        // short, 1 and 2 skipped, then 3.
        DataReader reader = new DataReader(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe, 0x12, 0x34,
            0x56, 0x78, 'A', (byte) 0xa3, 0, 0x00, 0x07, 1, 2, 3});
        assertEquals(-1, reader.readByte());
        assertEquals(255, reader.readUnsignedByte());
        // readShort joins two unsigned bytes, 0xff << 8 | 0xfe = 0xfffe, and the cast to short
        // makes that -2.
        assertEquals(-2, reader.readShort());
        assertEquals(0x12345678, reader.readInt());
        // 0xa3 masked with 0xff becomes the char U+00A3 directly, with no charset decoding.
        assertEquals("one byte a character", "A\u00a3", reader.readString());
        assertEquals("the zero is consumed", 7, reader.readShort());
        reader.skip(2);
        assertEquals(3, reader.readByte());
        // All 16 bytes are consumed, so position ends equal to the array length.
        assertEquals(16, reader.position);
    }

    @Test
    public void randomStaysBelowTheBoundOfEitherSign() throws Exception {
        TextRenderer game = Emulator.launch(true);
        // Negative bounds are included because getRandom takes nextInt() % n, which keeps the sign
        // of nextInt, and then the absolute value; a bound of 1 can only give 0.
        int[] bounds = {-13, -4, 1, 12, 256};
        for (int b = 0; b < bounds.length; b++) {
            Set<Integer> seen = new HashSet<Integer>();
            for (int i = 0; i < 2000; i++) {
                int value = game.getRandom(bounds[b]);
                assertTrue(bounds[b] + " gave " + value, value >= 0 && value < Math.abs(bounds[b]));
                seen.add(value);
            }
            // Besides staying in range, every value in 0..|n| - 1 must actually be produced by the
            // 2000 draws.
            assertEquals("every value comes up", Math.abs(bounds[b]), seen.size());
        }
        // A bound of 0 takes the early branch instead of a modulo by zero.
        assertEquals(0, game.getRandom(0));
    }

    @Test
    public void imagePairTakesThePixelsOfTheBaseAndThePaletteOfTheVariant() throws Exception {
        TextRenderer game = Emulator.launch(true);
        Image base = game.loadImage("FS1");
        // The pair keeps the base's pixel indices and takes the variant's PLTE chunk, so each base
        // colour turns into the colour at the same palette index in the variant.
        Image pair = game.loadImagePair("FS1", "FS2");
        assertEquals(base.getWidth(), pair.getWidth());
        assertEquals(base.getHeight(), pair.getHeight());
        int[] basePixels = new int[base.getWidth() * base.getHeight()];
        int[] pairPixels = new int[basePixels.length];
        base.getRGB(basePixels, 0, base.getWidth(), 0, 0, base.getWidth(), base.getHeight());
        pair.getRGB(pairPixels, 0, base.getWidth(), 0, 0, base.getWidth(), base.getHeight());
        for (int i = 0; i < basePixels.length; i++) {
            if (basePixels[i] == 0xff1c2440) {
                assertEquals("glyph ink in the highlight colour", 0xffffe040, pairPixels[i]);
            } else if (basePixels[i] == 0xffffffff) {
                assertEquals("the rim", 0xff202020, pairPixels[i]);
            } else {
                // The shift keeps only the alpha byte, so any other pixel must be fully
                // transparent in the pair.
                assertEquals("transparent stays transparent", 0, pairPixels[i] >>> 24);
            }
        }
        assertNull(game.loadImage("NO_SUCH_IMAGE"));
        // readResource returns null for the missing variant, so loadImagePair returns before
        // findPalette runs.
        assertNull("a missing variant", game.loadImagePair("MJUM1", "MJUM9"));
    }

    @Test
    public void highScoresKeepTheBestEightInOrderAfterARestart() throws Exception {
        // A fresh record store, so both tables hold the game's starting scores, which the expected
        // arrays show as 10000 down to 3000.
        TextRenderer game = Emulator.toMainMenu(true);
        // Traced through addScore: 8500 beats row 7, rows 3 to 7 move down one place while the row
        // above is lower, and 8500 lands in row 2 under 9000; the old 3000 drops out.
        game.addScore(8500, "NEW  ", 0);
        // 100 is not above table 1's lowest row of 3000, so addScore returns at once and table 1
        // stays as it was.
        game.addScore(100, "LOW  ", 1);
        game.flushVars();
        // launch(false) keeps the record store, so the new canvas's constructor reads back what
        // flushVars wrote.
        game = Emulator.launch(false);
        assertArrayEquals(new String[]{"MIKE ", "ANNE ", "NEW  ", "TIM  ", "TERRY", "KATE ", "PAUL ", "PETER",
            "MIKE ", "ANNE ", "TIM  ", "TERRY", "KATE ", "PAUL ", "PETER", "LUCY "},
                (String[]) Emulator.field(game, "scoreNames"));
        assertArrayEquals(new int[]{10000, 9000, 8500, 8000, 7000, 6000, 5000, 4000,
            10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000}, (int[]) Emulator.field(game, "scoreValues"));
    }
}
