import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas under the game: screen size, the saved slots, resource loaders, key flags
 * and the game loop that calls update() about ten times a second and paints through draw().
 * Images are read from /NAME.png, data from /NAME.bin and tunes from /NAME.mid.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

    /** Current screen id; 0 until start() picks the first screen. */
    public int screen;
    public int width;
    public int height;
    /** Saved slots, loaded from the record store at construction and written by flushVars(). */
    public int[] gameVars = new int[256];
    public MIDlet host;
    /** True while the screen is ready to be drawn. */
    public boolean repaintPending;
    public int deviceType;
    /**
     * Held keys: set on press, cleared after the first tick that starts after the release, or by
     * the code that consumes them. Keys 2, 8, 4, 6 and 5 set the first five, the game actions the
     * game* flags, the left soft key selectKey and the right soft key backKey.
     */
    public boolean upKey, downKey, leftKey, rightKey, fireKey, selectKey, backKey;
    public boolean gameUp, gameDown, gameLeft, gameRight, gameFire;
    /** The loop runs while this is set; the MIDlet clears it when destroyed. */
    public boolean running = true;
    /** Length of one loop tick in milliseconds. */
    public int tickMillis = 100;

    private static final String STORE_NAME = "gamevars";
    private Random random = new Random();
    private Image buffer;
    private boolean shown;
    /** Two high-score tables of eight rows each, best first. */
    private int[] scoreValues = new int[16];
    private String[] scoreNames = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /** Key codes released and not yet applied, oldest first. */
    private int[] releasedKeys = new int[16];
    private int releaseCount;

    public BaseCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        buffer = Image.createImage(width, height);
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < gameVars.length; i++) {
                    gameVars[i] = in.readInt();
                }
                for (int i = 0; i < scoreValues.length; i++) {
                    scoreValues[i] = in.readInt();
                    scoreNames[i] = in.readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public abstract void update();

    public abstract void draw(Graphics g);

    public abstract void onBack();

    public abstract void onHide();

    /** Ticks while the canvas is shown: hidden (and so once the MIDlet is gone) it waits. */
    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (shown) {
                int released = releaseCount;
                update();
                releaseKeys(released);
                repaint();
                serviceRepaints();
            }
            long rest = tickMillis - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        if (repaintPending) {
            draw(buffer.getGraphics());
        }
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected final void showNotify() {
        shown = true;
        onBack();
    }

    protected final void hideNotify() {
        shown = false;
        onHide();
    }

    protected final void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected final synchronized void keyReleased(int keyCode) {
        if (releaseCount < releasedKeys.length) {
            releasedKeys[releaseCount++] = keyCode;
        }
    }

    /** Applies the first count releases, those that came before the tick just run. */
    private synchronized void releaseKeys(int count) {
        for (int i = 0; i < count; i++) {
            setKey(releasedKeys[i], false);
        }
        releaseCount -= count;
        System.arraycopy(releasedKeys, count, releasedKeys, 0, releaseCount);
    }

    private void setKey(int keyCode, boolean down) {
        if (keyCode == KEY_NUM2) {
            upKey = down;
        } else if (keyCode == KEY_NUM8) {
            downKey = down;
        } else if (keyCode == KEY_NUM4) {
            leftKey = down;
        } else if (keyCode == KEY_NUM6) {
            rightKey = down;
        } else if (keyCode == KEY_NUM5) {
            fireKey = down;
        } else if (keyCode == -6) {
            selectKey = down;
        } else if (keyCode == -7) {
            backKey = down;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        if (action == UP) {
            gameUp = down;
        } else if (action == DOWN) {
            gameDown = down;
        } else if (action == LEFT) {
            gameLeft = down;
        } else if (action == RIGHT) {
            gameRight = down;
        } else if (action == FIRE) {
            gameFire = down;
        }
    }

    /** Clears every key flag. */
    public final void resetCanvas() {
        upKey = downKey = leftKey = rightKey = fireKey = selectKey = backKey = false;
        gameUp = gameDown = gameLeft = gameRight = gameFire = false;
    }

    /** A value in 0..|n| - 1, or 0 when n is 0. */
    public final int getRandom(int n) {
        return n == 0 ? 0 : Math.abs(random.nextInt() % n);
    }

    /** Writes gameVars and the high-score tables to the record store. */
    public final void flushVars() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < gameVars.length; i++) {
                out.writeInt(gameVars[i]);
            }
            for (int i = 0; i < scoreValues.length; i++) {
                out.writeInt(scoreValues[i]);
                out.writeUTF(scoreNames[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Puts a score into its place in high-score table 0 or 1; the lowest row drops out. */
    public final void addScore(int score, String name, int table) {
        int first = table * 8;
        int row = first + 7;
        if (score <= scoreValues[row]) {
            return;
        }
        for (; row > first && scoreValues[row - 1] < score; row--) {
            scoreValues[row] = scoreValues[row - 1];
            scoreNames[row] = scoreNames[row - 1];
        }
        scoreValues[row] = score;
        scoreNames[row] = name;
    }

    /** The image /name.png, or null when it is missing. */
    public final Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The pixels of image base drawn with the palette of image variant, or null when either is
     * missing. Both are indexed PNGs of the same layout; equal names give the plain image.
     */
    public final Image loadImagePair(String base, String variant) {
        if (base.equals(variant)) {
            return loadImage(base);
        }
        byte[] pixels = readResource(new StringBuffer().append("/").append(base).append(".png").toString());
        byte[] colours = readResource(new StringBuffer().append("/").append(variant).append(".png").toString());
        if (pixels == null || colours == null) {
            return null;
        }
        int[] from = findPalette(pixels);
        int[] to = findPalette(colours);
        byte[] png = new byte[pixels.length - (from[1] - from[0]) + (to[1] - to[0])];
        System.arraycopy(pixels, 0, png, 0, from[0]);
        System.arraycopy(colours, to[0], png, from[0], to[1] - to[0]);
        System.arraycopy(pixels, from[1], png, from[0] + to[1] - to[0], pixels.length - from[1]);
        return Image.createImage(png, 0, png.length);
    }

    /** {start, end} of the PLTE chunk, from its length field to the end of its CRC. */
    private static int[] findPalette(byte[] png) {
        int pos = 8;
        while (pos + 8 < png.length) {
            int length = (png[pos] & 0xff) << 24 | (png[pos + 1] & 0xff) << 16 | (png[pos + 2] & 0xff) << 8
                    | png[pos + 3] & 0xff;
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                return new int[]{pos, pos + 12 + length};
            }
            pos += 12 + length;
        }
        return new int[]{pos, pos};
    }

    /** The whole data file /name.bin. */
    public final DataReader openData(String name) {
        return new DataReader(readResource(new StringBuffer().append("/").append(name).append(".bin").toString()));
    }

    /** The MIDI tune /name.mid. */
    public final MusicTrack loadTrack(String name) {
        return new MusicTrack(readResource(new StringBuffer().append("/").append(name).append(".mid").toString()));
    }

    private byte[] readResource(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            while ((count = in.read(chunk)) > 0) {
                out.write(chunk, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
