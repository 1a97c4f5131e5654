import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game's MIDlet in MicroEmulator without a window, set up as org.microemu.app.Headless
 * does it, with a 240 x 320 screen and a record store in memory. Keys go in through the
 * emulator's display, as the device's buttons send them. Stack traces that pass through the
 * game's classes are collected from System.err, so a test fails on an error in a paint too.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int TICK = 10;

    static TextRenderer game;
    private static Common common;
    private static StringBuffer errors = new StringBuffer();

    private static EmulatorContext context = new EmulatorContext() {
        private DisplayComponent displayComponent = new NoUiDisplayComponent();
        private InputMethod inputMethod = new J2SEInputMethod();
        private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    };

    private Emulator() {
    }

    /** Starts the MIDlet anew, keeping the record store unless fresh is set. */
    static TextRenderer launch(boolean fresh) throws Exception {
        if (common == null) {
            watchErrors();
            common = new Common(context);
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                    "--appclassloader", "system", "--propertiesjad", "src/main/jad/game.jad", "GameMIDlet")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
        if (fresh) {
            MIDletBridge.getRecordStoreManager().deleteStores();
        }
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        common.initMIDlet(true);
        waitFor("the game's canvas", new Callable<Boolean>() {
            public Boolean call() {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                return midlet instanceof GameMIDlet && midlet != before
                        && Display.getDisplay(midlet).getCurrent() instanceof TextRenderer;
            }
        }, 5000);
        game = (TextRenderer) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        game.tickMillis = TICK;
        return game;
    }

    /** Launches and answers the sound question with No; returns on the main menu. */
    static TextRenderer toMainMenu(boolean fresh) throws Exception {
        launch(fresh);
        waitForScreen(6, 15000);
        press(SOFT_LEFT);
        waitForScreen(8, 15000);
        return game;
    }

    /** Career from the main menu, making the default jumper on the way when there is none. */
    static void toCareer() throws Exception {
        choose(1);
        if (game.gameVars[60] == 0) {
            waitForScreen(33, 5000);
            press(SOFT_LEFT);
            press(SOFT_LEFT);
        }
        waitForScreen(54, 5000);
    }

    /**
     * Waits until the MIDlet has closed and the emulator's launcher has taken over, then checks
     * that the game's loop ticks no more.
     */
    static void waitForClose() throws Exception {
        waitFor("the MIDlet to close", new Callable<Boolean>() {
            public Boolean call() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
            }
        }, 10000);
        int frame = game.frameCounter;
        ticks(20);
        assertEquals("the loop stops with the MIDlet", frame, game.frameCounter);
    }

    /** Presses and releases a key; returns once a tick of the game has seen it. */
    static void press(int keyCode) throws Exception {
        hold(keyCode, 0);
    }

    /** Picks a row of the current vertical menu, counted from the top. */
    static void choose(int row) throws Exception {
        for (int i = 0; i < 6; i++) {
            press(UP);
        }
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(SOFT_LEFT);
    }

    /** Keeps a key down for some ticks; returns once the release has come after a tick. */
    static void hold(int keyCode, int ticks) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        ticks(ticks);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        final boolean[] delivered = {false};
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                delivered[0] = true;
            }
        });
        waitFor("the key events", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return delivered[0] && ((Integer) field(game, "releaseCount")).intValue() == 0;
            }
        }, 5000);
    }

    static void ticks(int count) {
        try {
            Thread.sleep((long) count * TICK);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitForScreen(final int screen, long millis) throws Exception {
        waitFor("screen " + screen, new Callable<Boolean>() {
            public Boolean call() {
                return game.screen == screen && game.repaintPending;
            }
        }, millis);
        ticks(3);
    }

    static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + (game == null ? -1 : game.screen) + ")");
            }
            Thread.sleep(5);
        }
    }

    /** Reads a field the game keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        return find(owner.getClass(), name).get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        find(owner.getClass(), name).set(owner, value);
    }

    private static Field find(Class<?> type, String name) throws Exception {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return find(type.getSuperclass(), name);
        }
    }

    /** Fails when a stack trace through the game's classes was printed since the last call. */
    static void assertNoErrors() {
        String text;
        synchronized (errors) {
            text = errors.toString();
            errors.setLength(0);
        }
        assertTrue(text, text.length() == 0);
    }

    private static void watchErrors() {
        final PrintStream original = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream() {
            private String header = "";
            private StringBuffer line = new StringBuffer();

            public synchronized void write(int b) {
                original.write(b);
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                String text = line.toString();
                line.setLength(0);
                if (!text.trim().startsWith("at ") && !text.trim().startsWith("...")) {
                    header = text;
                } else if (text.matches("\\s*at (TextRenderer|RaceScreen|ScaledSprite|TextScroller|BaseCanvas|DataReader"
                        + "|MusicTrack|GameMIDlet)\\..*") && header.toLowerCase().indexOf("midi") < 0
                        && header.indexOf("SourceDataLine") < 0) {
                    synchronized (errors) {
                        errors.append(header).append('\n').append(text).append('\n');
                    }
                }
            }

            public synchronized void write(byte[] bytes, int offset, int length) {
                for (int i = 0; i < length; i++) {
                    write(bytes[offset + i]);
                }
            }
        }, true));
    }
}
