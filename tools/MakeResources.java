/*
 * Generates the game's resource files into the folder named by the first argument: a bitmap font
 * with its width table, the zero-separated string table, big-endian binary data for colours,
 * hills, rivals, events, the level and sprites, single-colour PNG images and two MIDI tunes. main
 * sets the shared static dir first, and every writer resolves its file names against it, so none
 * can run before that. No writer reads another's output.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the game's resources into the folder given as the argument (src/main/resources):
 * the font, the strings, the colours, hills, rivals, the World Cup calendar, the level, the
 * vector sprites, two tunes and plain single-colour placeholder images. Run it with
 * {@code java tools/MakeResources.java src/main/resources}; the committed files are what counts.
 */
public class MakeResources {
    /**
     * Null until main sets it; data, write, png and tune all build their files under it.
     */
    static File dir;

    public static void main(String[] args) throws Exception {
        dir = new File(args[0]);
        // Creates the folder and its parents if needed; the result is not checked, so a folder
        // that cannot be made shows up as an exception on the first write.
        dir.mkdirs();
        font();
        strings();
        data();
        sprites();
        images();
        // Each int is a MIDI note number; the two calls differ only in their notes.
        tune("MMENU", new int[]{67, 72, 76, 79, 76, 72, 74, 71});
        tune("MINGAME", new int[]{60, 64, 67, 72, 67, 64, 65, 62});
    }

    // ---- font: FS (space width, line height, cell width, then code and advance per glyph, 0xFF),
    // FS1 dark glyphs with a light rim, FS2 the same pixels with highlight colours
    static final int LINE = 13, CELL = 14, ROWS = 16;

    static void font() throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT,
                new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf")).deriveFont(11f);
        // A 1 by 1 image exists only to get a Graphics that can measure the font.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.getGraphics().getFontMetrics(font);
        // 94 glyphs, '!' through '~'; with 16 rows that is (94 + 15) / 16 = 6 columns, an 84 by
        // 208 pixel sheet with one byte per pixel.
        int count = 0x7e - 0x21 + 1;
        int columns = (count + ROWS - 1) / ROWS;
        int w = columns * CELL, h = ROWS * LINE;
        byte[] pixels = new byte[w * h];
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        // FS.bin header, one byte each: space advance plus 1, line height 13 and cell width 14;
        // write(int) keeps only the low byte.
        table.write(metrics.charWidth(' ') + 1);
        table.write(LINE);
        table.write(CELL);
        for (int k = 0; k < count; k++) {
            char c = (char) (0x21 + k);
            BufferedImage glyph = new BufferedImage(CELL, LINE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = glyph.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            int advance;
            // The brace codes are drawn as filled triangles, '{' with its tip at the top and '}'
            // with its tip at the bottom, each advancing 11.
            if (c == '{' || c == '}') {
                // up and down arrows
                int[] xs = {1, 9, 5};
                int[] ys = c == '{' ? new int[]{8, 8, 3} : new int[]{3, 3, 8};
                g.fillPolygon(xs, ys, 3);
                advance = 11;
            } else {
                g.setFont(font);
                // Baseline at y 10 of the 13-pixel cell, one pixel in from the left, so a rim at
                // the left edge still falls inside the cell.
                g.drawString(String.valueOf(c), 1, 10);
                // Two pixels are added to the measured width; the write below caps it at 14 so a
                // glyph never advances past its cell.
                advance = metrics.charWidth(c) + 2;
            }
            // Glyphs fill the sheet column by column: glyph k = 17, the digit '2', sits at x 14, y
            // 13.
            int x0 = k / ROWS * CELL, y0 = k % ROWS * LINE;
            for (int y = 0; y < LINE; y++) {
                for (int x = 0; x < CELL; x++) {
                    // Each pixel becomes index 1 if it has ink, 2 if any of its eight neighbours
                    // has ink, else 0 for transparent; neighbours outside the cell count as blank.
                    int index = 0;
                    if (ink(glyph, x, y)) {
                        index = 1;
                    } else {
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dx = -1; dx <= 1; dx++) {
                                if (ink(glyph, x + dx, y + dy)) {
                                    index = 2;
                                }
                            }
                        }
                    }
                    pixels[(y0 + y) * w + x0 + x] = (byte) index;
                }
            }
            // Every code here is below 0x7F, so no glyph entry can be mistaken for the 0xFF end
            // mark.
            table.write(c);
            table.write(Math.min(advance, CELL));
        }
        table.write(0xff);
        write("FS.bin", table.toByteArray());
        // Both sheets share the pixel indices and differ only in palette: index 0 is transparent
        // in each, FS1 paints ink dark with a white rim, FS2 paints it yellow with a near-black
        // rim.
        png("FS1", w, h, new int[]{0x00000000, 0xff1c2440, 0xffffffff}, pixels);
        png("FS2", w, h, new int[]{0x00000000, 0xffffe040, 0xff202020}, pixels);
    }

    static boolean ink(BufferedImage glyph, int x, int y) {
        // Alpha above 127 counts as ink, so antialiased edge pixels at least half covered join the
        // glyph; coordinates outside the image are never ink.
        return x >= 0 && y >= 0 && x < glyph.getWidth() && y < glyph.getHeight() && (glyph.getRGB(x, y) >>> 24) > 127;
    }

    // ---- strings: T_EN holds 218 zero-ended strings, \N is a line break
    static void strings() throws Exception {
        // Unset slots stay null but still write their zero byte, so string n always starts after
        // exactly n zero bytes, in ISO-8859-1 with one byte per character.
        String[] s = new String[218];
        s[0] = "YES";
        s[1] = "ENABLE SOUND?";
        s[2] = "NO";
        s[3] = "SELECT";
        s[4] = "EXIT";
        s[5] = "BACK";
        s[6] = "PAUSE";
        s[7] = "CONTINUE";
        s[8] = "PLEASE WAIT";
        s[9] = "OPTIONS";
        s[10] = "SOUND";
        s[11] = "SOUND ON";
        s[12] = "SOUND OFF";
        s[14] = "OFF";
        s[15] = "HELP";
        s[16] = "ABOUT";
        s[17] = "MENU";
        s[18] = "HOW TO PLAY";
        s[19] = "MAIN MENU";
        s[20] = "TRAINING";
        s[21] = "NEXT EVENT";
        s[22] = "SINGLE COMPETITION";
        s[27] = "CAREER";
        s[28] = "MORE GAMES";
        // In Java source \\N is the two characters backslash and N, the line-break marker the
        // strings use; <V> is a marker the game replaces, as the About test shows.
        s[29] = "A GAME BY ACME STUDIO.\\N\\NPUBLISHED BY <V>.\\N\\NALL RIGHTS RESERVED.";
        s[31] = "QUIT TO MAIN MENU?";
        s[32] = "EXIT THE GAME?";
        s[33] = "WAIT FOR THE GREEN LIGHT AND PRESS FIRE TO START DOWN THE IN-RUN.\\N\\N"
                + "PRESS FIRE AGAIN TO TAKE OFF JUST BEFORE THE DOT ON THE TAKE-OFF BAR REACHES THE GREEN MARK.\\N\\N"
                + "IN THE AIR, PRESS FIRE TO SEND THE BALANCE DOT BACK TOWARDS THE MIDDLE.\\N\\N"
                + "PRESS FIRE ONCE MORE TO LAND WHEN THE LANDING BAR NEARS ITS GREEN MARK.";
        s[34] = "CONTROLS";
        s[35] = "UP, DOWN, LEFT AND RIGHT OR 2, 8, 4 AND 6 MOVE IN THE MENUS.\\N\\N"
                + "FIRE OR 5 JUMPS AND CONFIRMS.\\N\\N"
                + "THE LEFT SOFT KEY SELECTS. THE RIGHT SOFT KEY GOES BACK, AND DURING A JUMP IT OPENS THE MENU.";
        String[] hillInfo = {
            "98.5\\N92\\NO. LINDQVIST\\N1974\\NNORDHEIM",
            "104.0\\N96\\NT. HALVORSEN\\N1981\\NLAKEVIEW",
            "109.5\\N101\\NM. BRENNER\\N1969\\NALTENBERG",
            "113.0\\N108\\NP. SALO\\N1990\\NKARHUVAARA",
            "131.5\\N121\\NR. OKADA\\N1972\\NYUKIYAMA",
            "137.0\\N126\\NJ. NOVAK\\N2003\\NBELA GORA"};
        // Hill i's record, height difference, record holder, year built and city go to slot 61 -
        // i, so the first hill's is 61 and the sixth's is 56.
        for (int i = 0; i < hillInfo.length; i++) {
            s[61 - i] = hillInfo[i];
        }
        s[62] = "K-POINT:";
        s[63] = "HILL SIZE:";
        s[65] = "HILL RECORD:";
        s[66] = "HEIGHT DIFF.:";
        s[67] = "IN-RUN SPEED:";
        s[68] = "RECORD HOLDER:";
        s[69] = "BUILT:";
        s[70] = "CITY:";
        s[71] = "AUSTRIA\\NFINLAND\\NGERMANY\\NNORWAY\\NPOLAND\\NJAPAN\\NSLOVENIA\\NSWITZERLAND\\N"
                + "CZECH REPUBLIC\\NUNITED STATES\\NITALY\\NFRANCE";
        s[72] = "AUT\\NFIN\\NGER\\NNOR\\NPOL\\NJPN\\NSLO\\NSUI\\NCZE\\NUSA\\NITA\\NFRA";
        s[89] = "WORLD CUP";
        s[102] = "MAIN MENU";
        s[103] = "LOADING...";
        s[105] = "NAME";
        s[106] = "TRY AGAIN";
        s[107] = "RESET PROGRESS";
        s[108] = "DELETE ALL PROGRESS?";
        s[110] = "OUTFIT";
        s[111] = "NEW JUMPER";
        s[112] = "VERSION";
        s[120] = "FLIGHT";
        s[121] = "TAKE-OFF";
        s[122] = "LANDING";
        s[123] = "FORM";
        s[124] = "LEVEL";
        s[125] = "BASIC";
        s[126] = "GOOD";
        s[127] = "PRO";
        s[128] = "MASTER";
        s[129] = "PLAYER";
        s[130] = "WORLD CUP";
        s[131] = "CONGRATULATIONS!";
        s[133] = "ARE YOU SURE?";
        s[134] = "MULTIPLAYER";
        s[142] = "PLAY THIS HILL IN THE WORLD CUP TO OPEN IT.";
        s[146] = "FINAL STANDINGS";
        s[147] = "ONLY THE TOP 30 JUMP IN THE FINAL ROUND.";
        s[148] = "1ST";
        s[152] = "FINAL";
        s[153] = "ROUND";
        s[154] = "RESULTS";
        s[155] = "DEMO VERSION";
        // The *# pair marks a span that the demo's closing screen cuts out.
        s[160] = "THANK YOU FOR PLAYING THE DEMO.*#\\N\\NTHE FULL GAME HAS EVERY HILL AND THE WHOLE WORLD CUP.";
        s[163] = "GAME MODES";
        s[164] = "CAREER: CREATE YOUR JUMPER AND TAKE PART IN THE WORLD CUP.";
        s[166] = "WORLD CUP: EVERY EVENT GIVES POINTS TO THE TOP 30, AND THE BEST AFTER THE LAST EVENT WINS. "
                + "A CUP HILL OPENS FOR SINGLE COMPETITIONS ONCE YOU HAVE JUMPED THERE.";
        s[167] = "TRAINING: JUMP AS OFTEN AS YOU LIKE ON THE HILL OF THE NEXT EVENT.";
        s[168] = "SINGLE COMPETITION: PICK AN OPEN HILL AND JUMP AGAINST 49 RIVALS. THE TOP 30 OF THE FIRST ROUND "
                + "JUMP AGAIN IN THE FINAL ROUND.";
        s[173] = "SCORING";
        s[174] = "A JUMP TO THE K-POINT GIVES 60 POINTS, EVERY METRE BEYOND IT MORE AND EVERY METRE SHORT OF IT "
                + "LESS.\\N\\NFIVE JUDGES GIVE UP TO 20 POINTS FOR STYLE. THE HIGHEST AND THE LOWEST MARK DO NOT COUNT."
                + "\\N\\NA FALL COSTS POINTS. GOOD PLACES IN THE WORLD CUP RAISE YOUR FORM.";
        s[175] = "CALENDAR";
        s[176] = "JUMPER";
        s[179] = "NEXT ROUND";
        s[181] = "COUNTRY";
        s[182] = "SORRY!";
        s[183] = "PRESSURE!";
        s[184] = "THE WHOLE CROWD IS WATCHING YOU.";
        s[185] = "FINAL JUMP";
        s[186] = "STAY CALM AND HIT THE TAKE-OFF.";
        s[187] = "BAD WEATHER";
        s[188] = "THE WIND IS TOO STRONG. THE COMPETITION ENDS AFTER THE FIRST ROUND.";
        s[189] = "NEW LEADER!";
        s[190] = "YOU LEAD THE WORLD CUP!";
        s[191] = "LEAD LOST";
        s[192] = "<N> LEADS THE WORLD CUP WITH <P> POINTS.";
        s[193] = "FALL!";
        s[194] = "<A>NO STYLE POINTS FOR THIS JUMP.<B> YOU DO NOT REACH THE FINAL ROUND.<C>";
        s[201] = "WHAT NEXT?";
        s[202] = "YOU WON THE WORLD CUP!";
        s[206] = "TAKE-OFF";
        s[207] = "BALANCE";
        s[208] = "LANDING";
        s[212] = "ARE YOU SURE?";
        s[215] = "PRESS FIRE";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null) {
                out.write(s[i].getBytes("ISO-8859-1"));
            }
            out.write(0);
        }
        write("T_EN.bin", out.toByteArray());
    }

    // ---- colours, hills, rivals, calendar and the level
    static void data() throws Exception {
        DataOutputStream c = data("C");
        // C.bin is six 4-byte big-endian ints of 0xRRGGBB, 24 bytes, each with a zero top byte.
        int[] colours = {0x000000, 0x24385e, 0x000000, 0x000000, 0xe8eef8, 0x9fb2d4};
        for (int i = 0; i < colours.length; i++) {
            c.writeInt(colours[i]);
        }
        c.close();

        // name, K-point, hill size, tile set, country, in-run speed x10, wind factor; last hill first
        Object[][] hills = {
            {"NORDHEIM", 90, 100, 0, 4, 880, 40},
            {"LAKEVIEW", 95, 106, 0, 10, 891, 42},
            {"ALTENBERG", 100, 110, 0, 3, 902, 44},
            {"KARHUVAARA", 105, 116, 0, 2, 908, 46},
            {"YUKIYAMA", 120, 134, 0, 6, 925, 48},
            {"BELA GORA", 125, 140, 0, 5, 936, 50}};
        DataOutputStream ji = data("JI");
        // JI.bin: a short count, then hills from the last row of the table back to the first, each
        // a zero-ended name and six shorts in the table's column order; NORDHEIM, with speed 880,
        // is written last.
        ji.writeShort(hills.length);
        for (int i = hills.length - 1; i >= 0; i--) {
            ji.write(((String) hills[i][0]).getBytes("ISO-8859-1"));
            ji.write(0);
            for (int f = 1; f < 7; f++) {
                ji.writeShort((Integer) hills[i][f]);
            }
        }
        ji.close();

        String[] surnames = {"BAUER", "KOSKI", "WEBER", "HAUGEN", "NOWAK", "SATO", "KRANJC", "MEIER", "DVORAK",
            "MILLER", "ROSSI", "MARTIN", "GRUBER", "LAINE", "KELLER", "BERG", "MAZUR", "ITO", "ZUPAN", "FREI",
            "SVOBODA", "BROWN", "FERRARI", "PETIT", "HUBER"};
        String initials = "ABCDEFGHJKLMNOPRSTUV";
        DataOutputStream pi = data("PI");
        // PI.bin: 49 rivals, each a zero-ended name, the short 112 - i * 20 / 48 and a short
        // country number.
        pi.writeShort(49);
        for (int i = 0; i < 49; i++) {
            // Country cycles 1 to 12. Trace i = 0: country 1, initial index 0 gives 'A', surname
            // index (0 + 1) % 25 = 1 gives KOSKI, so "A. KOSKI"; integer division makes the short
            // 112 at i = 0, 110 at i = 5 and 92 at i = 48.
            int country = 1 + i % 12;
            String name = initials.charAt((i * 7) % initials.length()) + ". " + surnames[(i * 11 + country) % surnames.length];
            pi.write(name.getBytes("ISO-8859-1"));
            pi.write(0);
            pi.writeShort(112 - i * 20 / 48);
            pi.writeShort(country);
        }
        pi.close();

        // hill, date DDMM, one round only
        int[][] events = {{2, 2711, 0}, {3, 412, 0}, {4, 1812, 0}, {5, 801, 1}};
        DataOutputStream wci = data("WCI");
        // WCI.bin: a short count, then per event a hill number and a DDMM date as shorts and one
        // flag byte; only the last event has the one-round flag set.
        wci.writeShort(events.length);
        for (int i = 0; i < events.length; i++) {
            wci.writeShort(events[i][0]);
            wci.writeShort(events[i][1]);
            wci.writeByte(events[i][2]);
        }
        wci.close();

        // records, unused, tile slot divisor, take-off type, braking type, crowd type;
        // then per record: tile name, type, start y, end y, repeat percent
        DataOutputStream level = data("L1");
        // The first header value, 6, equals the number of records that follow.
        int[] header = {6, 3, 40, 8, 12, 13};
        for (int i = 0; i < header.length; i++) {
            level.writeShort(header[i]);
        }
        int[][] records = {{0, 20, 20, 0}, {3, 8, 28, 35}, {8, 20, 20, 0}, {10, 8, 30, 60}, {12, 16, 24, 15}, {13, 20, 20, 30}};
        for (int i = 0; i < records.length; i++) {
            // Each record's tile name is one character, '1' to '6', ended by a zero byte, then its
            // four shorts.
            level.write('1' + i);
            level.write(0);
            for (int f = 0; f < 4; f++) {
                level.writeShort(records[i][f]);
            }
        }
        level.close();
    }

    // ---- vector sprites: frame count, then per frame primitive count, width, height, primitives
    static void sprites() throws Exception {
        DataOutputStream mount = data("MOUNT");
        // MOUNT.bin: one frame holding one primitive on a 480 by 160 frame, made of a type byte, a
        // colour written as an int, four shorts (0, 40, 479, 119) and a final byte.
        mount.writeByte(1);
        mount.writeByte(1);
        mount.writeShort(480);
        mount.writeShort(160);
        mount.writeByte(1);
        mount.writeInt(0xb4c2dc);
        mount.writeShort(0);
        mount.writeShort(40);
        mount.writeShort(479);
        mount.writeShort(119);
        mount.writeByte(1);
        mount.close();
        clips("FLAGS", 12, 16, 11, 0, 0, 16, 11, true);
        clips("FLAGSS", 12, 12, 8, 0, 0, 12, 8, true);
        // 49 frames, as many as PI.bin has rivals, all cut from x 0 because strip is false.
        clips("PL1", 49, 50, 50, 20, 5, 10, 20, false);
        clips("PLSKIS1", 32, 50, 50, 8, 24, 34, 3, false);
    }

    /** Frames of one image clip each; a strip takes frame i from x = i * w of the sheet. */
    static void clips(String name, int frames, int fw, int fh, int dx, int dy, int w, int h, boolean strip)
            throws IOException {
        // Per frame: one primitive, the frame size, type byte 3, then offset, clip size and source
        // x and y, all as shorts.
        DataOutputStream out = data(name);
        out.writeByte(frames);
        for (int i = 0; i < frames; i++) {
            out.writeByte(1);
            out.writeShort(fw);
            out.writeShort(fh);
            out.writeByte(3);
            out.writeShort(dx);
            out.writeShort(dy);
            out.writeShort(w);
            out.writeShort(h);
            // Strip frame i starts at i * w, so FLAGS frame 5 starts at 80, and its 12 frames need
            // a sheet 192 wide.
            out.writeShort(strip ? i * w : 0);
            out.writeShort(0);
        }
        out.close();
    }

    // ---- placeholder images: plain single-colour PNGs of the sizes the code relies on
    static void images() throws Exception {
        plain("LC2M", 120, 60, 0x8c96aa);
        plain("L1", 120, 60, 0x8ca0b4);
        plain("BG", 8, 8, 0xcdd1e9);
        plain("BGL", 200, 36, 0x5a78a8);
        plain("P", 16, 40, 0x3c5a8c);
        plain("MTRO1", 32, 40, 0xd2aa32);
        plain("MLOCK", 32, 16, 0x505050);
        int[] outfits = {0xc83232, 0x3264c8, 0x32a050, 0xdcb428, 0x8c3cb4};
        for (int i = 0; i < outfits.length; i++) {
            plain("MJUM" + (i + 1), 24, 32, outfits[i]);
        }
        int[] icons = {1, 2, 3, 6, 7, 8};
        for (int i = 0; i < icons.length; i++) {
            plain("ICON" + icons[i], 24, 24, 0x4678b4);
        }
        // These widths match the clips: FLAGS 12 × 16 = 192, FLAGSS 12 × 12 = 144, and PL1 and
        // PLSKIS1 are exactly one clip wide because their frames all read from x 0.
        plain("FLAGS", 192, 11, 0x6e82a0);
        plain("FLAGSS", 144, 8, 0x6e82a0);
        plain("PL1", 10, 20, 0xb42828);
        plain("PLSKIS1", 34, 3, 0x282828);
        plain("KPOINT", 12, 16, 0xdc1e1e);
        plain("PUB1", 40, 120, 0x78788c);
        plain("LIGHTSH", 14, 28, 0x464646);
        plain("WIND", 20, 80, 0x5a6e8c);
        plain("BARS1", 80, 28, 0xbecde6);
        plain("BARS2", 88, 50, 0x2d4164);
        plain("BARSDOT", 4, 28, 0x141414);
        plain("B37", 4, 18, 0x908a74);
        int[] tiles = {0xdce4f0, 0xe6ecf6, 0xd2dcec, 0xf0f4fa, 0xe6ecf6, 0xdce4f0};
        for (int i = 0; i < tiles.length; i++) {
            // Six tiles named L1R1 to L1R6, as many as the level records.
            plain("L1R" + (i + 1), 40, 40, tiles[i]);
        }
    }

    static void plain(String name, int w, int h, int rgb) throws IOException {
        // A one-entry opaque palette with an all-zero pixel array fills the whole image with that
        // colour.
        png(name, w, h, new int[]{0xff000000 | rgb}, new byte[w * h]);
    }

    static void png(String name, int w, int h, int[] argb, byte[] pixels) throws IOException {
        // Splits each ARGB entry into the four byte arrays IndexColorModel takes; the casts keep
        // the low byte, and >>> 24 gives alpha.
        byte[] r = new byte[argb.length], g = new byte[argb.length], b = new byte[argb.length], a = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            a[i] = (byte) (argb[i] >>> 24);
            r[i] = (byte) (argb[i] >> 16);
            g[i] = (byte) (argb[i] >> 8);
            b[i] = (byte) argb[i];
        }
        // Each pixel byte must be below argb.length, the number of palette entries; the font uses
        // 0 to 2 with three entries.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, argb.length, r, g, b, a));
        // A TYPE_BYTE_INDEXED raster takes one byte per pixel, row by row, so the array must hold
        // w * h bytes.
        image.getRaster().setDataElements(0, 0, w, h, pixels);
        ImageIO.write(image, "png", new File(dir, name + ".png"));
    }

    // ---- tunes: a short loop of quarter notes on a piano
    static void tune(String name, int[] notes) throws Exception {
        // At 4 ticks per quarter note, note i sounds from tick 4i to 4i + 3, three ticks then a
        // one-tick rest; eight notes end at tick 31.
        Sequence sequence = new Sequence(Sequence.PPQ, 4);
        Track track = sequence.createTrack();
        for (int i = 0; i < notes.length; i++) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 80), i * 4));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 4 + 3));
        }
        // File type 0 keeps everything in a single track, which is all this sequence has.
        MidiSystem.write(sequence, 0, new File(dir, name + ".mid"));
    }

    static DataOutputStream data(String name) throws IOException {
        // Adds .bin to the name; the caller writes its fields and must close the stream.
        return new DataOutputStream(new FileOutputStream(new File(dir, name + ".bin")));
    }

    static void write(String file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, file));
        out.write(bytes);
        out.close();
    }
}
