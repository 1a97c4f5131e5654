import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class TextRenderer extends BaseCanvas {

    private boolean soundOn;
    private int soundState;
    private int playingIndex;
    private MusicTrack[] tracks;
    private int returnScreen;
    public boolean pendingTransition;
    private Image fontImage;
    private Image fontImageHighlight;
    private byte[] charAdvance;
    private short[] charOffsetX;
    private byte charWidth;
    private byte spaceWidth;
    public byte lineHeight;
    private short[] charOffsetY;
    private int[] stringOffsets;
    private DataReader stringTable;
    private Image logoImage;
    private Image backgroundImage;
    private Image overlayImage;
    private Image tileImage;
    private ScaledSprite mountainSprite;
    private Image titleImage;
    private Image iconImage;
    private ScaledSprite flagPanel;
    private int[] colors = {0, 0, 0, 0, 0, 0};
    public int frameCounter;
    private int screenStep;
    public int footerHeight;
    public int marginX;
    private String leftText;
    private String rightText;
    private String centerText;
    private boolean showFooter;
    private String[] infoLines;
    public int[] menuActions;
    private int selectedAction;
    private int panelHeight;
    private TextScroller textPanel;
    private TextScroller scrollPanel;
    private boolean fullWidthFooter;
    public RaceScreen gameView;
    private String infoText;
    private String keyPad;
    private MIDlet midlet;
    private int mode;
    private int variant;
    private int menuTop;
    private boolean showingMessage;
    private String statusText;
    public int menuWidth;
    private String[] hillNames;
    private short[][] hillData;
    public String[] competitorNames;
    public short[][] competitors;
    private int selectedIndex;
    private int unlockMask;
    private int bestIndex;
    public int[] scores;
    private short[] cupHills;
    private short[] cupDates;
    private boolean[] cupSingleRound;
    private boolean selectedSingleRound;
    private int finalPlace;
    private int highlightFrame;
    private boolean showHint;
    public int[] skills = {0, 0, 0, 0, 0};
    private int minIndex;
    public String playerName;
    public int playerCountry;
    private boolean nameEntry;
    private char[] nameChars;
    private int cursorPos;
    private int currentChar;
    private int[] menuState = {0, 0, 0};
    public static final int[] countryIndex;
    public int highlightRow;
    public String[][] tableCells;
    private boolean[][] cellHighlight;
    private int[] scrollState = {0, 0, 0};
    private boolean hasMoreBelow;
    public int rowHeight;
    private int[] columnWidths;
    private char[] columnAlign;
    public boolean layoutDirty;
    protected boolean demoMode;
    public int demoTicks;
    public int nextScreen;
    private long lastInputTime;
    private String[] messageLines;
    private int messageTop;
    private int messageHeight;
    private Image messageImage;
    public boolean messageVisible;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int visibleRows;
    public int selectedRow;
    private int firstVisibleRow;
    private int listTextY;
    private int rowStride;
    private int listFontIndex;
    private int listAlign;
    private int listAltFont;
    private int rowPad;
    private int alignMode;
    private int listMarginTop;
    private int[] rowTextWidths;
    private int[] rowTextX;
    private String[] listItems;
    private Image selectedIcon;
    private Image normalIcon;
    private int iconX;
    private int iconYOffset;
    private boolean centerIcons;
    private int scrollTicks;
    private int scrollOffset;
    private int scrollSpeed;
    private int scrollPos;
    private int defaultScrollSpeed = 2;
    private int scrollDelay = 50;
    private int[] rowSlide;
    private int listMode;
    private int iconGap = -1;

    static {
        char[] fontChars = {'.', '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', '\u00c2',
                '\u00c7', '\u00cc', '\u00c9', 'e', '\u00cb', '\u00ce', 'i', '\u00d4', '\u00b3', 'u', '\u00d9', '\u00c4',
                '\u00d6', '\u00df', '\u00c1', '\u00cd', '\u00d2', '\u00d3', '\u00da', '\u00dc', '\u00e2', 'o', '\u00e6',
                'n', '\u00a5', '\u00b9', '\u00ca', '\u00a3', '\u00d1', '\u008c', '\u008f', '\u00af'};
        countryIndex = new int[]{0, 4, 6, 7, 9, 5, 3, 1, 0, 10, 11, 8, 2};
    }

    public final void start() {
        lastInputTime = System.currentTimeMillis();
        playingIndex = -1;
        setScreen(1);
    }

    public final void setMidlet(MIDlet midlet) {
        this.midlet = midlet;
    }

    private void setFooterLabels(int left, int right, int center, boolean fullWidth) {
        fullWidthFooter = fullWidth;
        showFooter = false;
        if (screen >= 7 && screen != 69) {
            fullWidthFooter = true;
        }
        if (center == -1) {
            if (left != -1 || right != -1) {
                centerText = "";
                showFooter = true;
                if (left == -1) {
                    leftText = "";
                } else {
                    leftText = getString(left);
                }
                if (right == -1) {
                    rightText = "";
                    return;
                }
                rightText = getString(right);
                return;
            }
        } else {
            centerText = getString(center);
            if (left == -1) {
                leftText = "";
            } else {
                leftText = getString(left);
            }
            if (right == -1) {
                rightText = "";
            } else {
                rightText = getString(right);
            }
            showFooter = true;
        }
    }

    private void showInfoScreen(String text, String firstItem, String secondItem, int firstAction, int secondAction,
            boolean unused) {
        resetCanvas();
        selectedRow = 0;
        int count = 0;
        if (firstItem != "") {
            count++;
        }
        if (secondItem != "") {
            count++;
        }
        String[] items = new String[count];
        int index = 0;
        if (firstItem != "") {
            items[0] = firstItem;
            index++;
            menuActions[0] = firstAction;
        }
        if (secondItem != "") {
            items[index] = secondItem;
            menuActions[index] = secondAction;
        }
        backgroundImage = loadImage("BG");
        tileImage = loadImage("P");
        overlayImage = null;
        setupList(marginX, (height >> 1) + 4, width - (marginX << 1), (lineHeight << 2) + 8, items, 2, -1, 0, 4, 1, 1,
                selectedIcon, normalIcon, false, 1, true);
        infoText = text;
        setFooterLabels(3, 5, -1, false);
        frameCounter = 0;
        screen = 30;
    }

    private void loadFontTables() {
        fontImage = loadImage("FS1");
        fontImageHighlight = loadImagePair("FS1", "FS2");
        DataReader reader = openData("FS");
        spaceWidth = reader.readByte();
        lineHeight = reader.readByte();
        charAdvance = new byte[256];
        int column = 0;
        charWidth = reader.readByte();
        charOffsetX = new short[256];
        charOffsetY = new short[256];
        for (int i = 0; i < 256; i++) {
            charAdvance[i] = 0;
        }
        int code = 0;
        int row = 0;
        byte value;
        // glyphs are laid out in columns; each entry is a char code followed by its advance
        while (code != -1 && (value = reader.readByte()) != -1) {
            code = value & 0xff;
            charAdvance[code] = reader.readByte();
            charOffsetY[code] = (short) row;
            row += lineHeight;
            charOffsetX[code] = (short) column;
            if (row >= fontImage.getHeight()) {
                row = 0;
                column += charWidth;
            }
        }
        charAdvance[32] = spaceWidth;
        charOffsetY[32] = 8000;
    }

    private void loadStrings(boolean initial) {
        stringOffsets = new int[218];
        stringTable = openData("T_EN");
        gameVars[2] = 0;
        flushVars();
        byte[] data = stringTable.data;
        int offset = 0;
        for (int i = 0; i < 218; i++) {
            stringOffsets[i] = offset;
            while (data[offset++] != 0) {
            }
        }
    }

    public final String getString(int index) {
        stringTable.position = stringOffsets[index];
        return stringTable.readString();
    }

    public final void drawText(Graphics g, String text, int x, int y, int spacing, int style, int align, int extra) {
        Image image = fontImage;
        byte glyphHeight = lineHeight;
        byte[] advance = charAdvance;
        short[] offsetY = charOffsetY;
        int top = y;
        int length;
        if ((length = text.length()) <= 0) {
            return;
        }
        byte glyphWidth = charWidth;
        short[] offsetX = charOffsetX;
        if (style <= 4) {
            style += 16;
        }
        if (style == 12 || style == 20) {
            image = fontImageHighlight;
        }
        int step = spacing << 12;
        if (align == 1) {
            x += extra >> 1;
        } else if (align == 2) {
            x += extra;
        } else if (align == 3 && length > 1 && (step += (extra << 12) / (length - 1)) < 0) {
            step = 0;
        }
        int position = x << 12;
        for (int i = 0; i < length; i++) {
            int code = text.charAt(i) & 0xff;
            int drawX = position >> 12;
            g.setClip(drawX, y, glyphWidth, glyphHeight);
            g.drawImage(image, drawX - offsetX[code], top - offsetY[code], 20);
            position += (advance[code] << 12) + step;
        }
    }

    public final String[] wrapText(String text, int maxWidth, int spacing) {
        byte[] advance = charAdvance;
        int length = text.length();
        int lineWidth = 0;
        int lastSpace = -1;
        int widthAtSpace = 0;
        int lineCount = 0;
        boolean lineBreak = false;
        for (int pos = 0; pos < length; pos++) {
            char ch = text.charAt(pos);
            byte charW = advance[ch & 0xff];
            if (ch == ' ') {
                if (lastSpace != -1) {
                    if (lineWidth > maxWidth) {
                        lineBreak = true;
                        pos = lastSpace;
                        lineWidth = widthAtSpace;
                        lastSpace = -1;
                    } else {
                        lastSpace = pos;
                        widthAtSpace = lineWidth;
                    }
                } else {
                    lastSpace = pos;
                    widthAtSpace = lineWidth;
                }
            } else if (pos == length - 1) {
                if (lastSpace != -1 && lineWidth + charW > maxWidth) {
                    lineBreak = true;
                    pos = lastSpace;
                    lineWidth = widthAtSpace;
                    lastSpace = -1;
                }
            } else if (ch == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
                if (lineWidth > maxWidth && lastSpace != -1) {
                    lineBreak = true;
                    pos = lastSpace;
                    lineWidth = widthAtSpace;
                    lastSpace = -1;
                } else {
                    lineBreak = true;
                    pos++;
                    lastSpace = -1;
                }
            }
            int nextWidth;
            if (!lineBreak && pos != length - 1) {
                nextWidth = lineWidth + charW;
            } else {
                lineCount++;
                nextWidth = 0;
                lineBreak = false;
            }
            lineWidth = nextWidth + spacing;
        }
        String[] lines = new String[lineCount];
        lineWidth = 0;
        int lineStart = 0;
        int nextStart = 0;
        lastSpace = -1;
        widthAtSpace = 0;
        int lineIndex = 0;
        String current = "";
        lineBreak = false;
        for (int pos = 0; pos < length; pos++) {
            char ch = text.charAt(pos);
            byte charW = advance[ch & 0xff];
            if (ch == ' ') {
                if (lastSpace != -1) {
                    if (lineWidth > maxWidth) {
                        lineBreak = true;
                        int lineEnd = lastSpace - 1;
                        nextStart = lastSpace + 1;
                        pos = lastSpace;
                        lineWidth = widthAtSpace;
                        lastSpace = -1;
                        current = current.substring(0, lineEnd - lineStart + 1);
                    } else {
                        lastSpace = pos;
                        widthAtSpace = lineWidth;
                    }
                } else {
                    lastSpace = pos;
                    widthAtSpace = lineWidth;
                }
            } else if (pos == length - 1) {
                if (lastSpace != -1 && lineWidth + charW > maxWidth) {
                    lineBreak = true;
                    int lineEnd = lastSpace - 1;
                    nextStart = lastSpace + 1;
                    pos = lastSpace;
                    lineWidth = widthAtSpace;
                    lastSpace = -1;
                    current = current.substring(0, lineEnd - lineStart + 1);
                }
            } else if (ch == '\\' && pos < length - 1 && text.charAt(pos + 1) == 'N') {
                if (lineWidth > maxWidth && lastSpace != -1) {
                    lineBreak = true;
                    int lineEnd = lastSpace - 1;
                    nextStart = lastSpace + 1;
                    pos = lastSpace;
                    lineWidth = widthAtSpace;
                    lastSpace = -1;
                    current = current.substring(0, lineEnd - lineStart + 1);
                } else {
                    lineBreak = true;
                    nextStart = pos + 2;
                    pos++;
                    lastSpace = -1;
                }
            }
            int nextWidth;
            if (!lineBreak && pos != length - 1) {
                current = new StringBuffer().append(current).append(ch).toString();
                nextWidth = lineWidth + charW;
            } else {
                if (!lineBreak) {
                    current = new StringBuffer().append(current).append(ch).toString();
                }
                lines[lineIndex] = current;
                lineIndex++;
                nextWidth = 0;
                lineBreak = false;
                lineStart = nextStart;
                current = "";
            }
            lineWidth = nextWidth + spacing;
        }
        return lines;
    }

    public final int measureText(String text, int spacing) {
        int length;
        int total = ((length = text.length()) - 1) * spacing;
        for (int i = 0; i < length; i++) {
            total += charAdvance[text.charAt(i) & 0xff];
        }
        return total;
    }

    public final String clipText(String text, int offset, int spacing, int style, int maxWidth) {
        byte[] advance = charAdvance;
        int length;
        if ((length = text.length()) <= 0) {
            return "";
        }
        String result = "";
        for (int i = 0; i < length; i++) {
            char ch;
            int charW = advance[(ch = text.charAt(i)) & 0xff] + spacing;
            if (offset >= 0) {
                if ((maxWidth -= charW) < 0) {
                    return result;
                }
                result = new StringBuffer().append(result).append(ch).toString();
            }
            offset += charW;
        }
        return result;
    }

    public final int clipTextOffset(String text, int offset, int spacing, int style) {
        byte[] advance = charAdvance;
        int length;
        if ((length = text.length()) <= 0) {
            return 0;
        }
        for (int i = 0; i < length; i++) {
            int charW = advance[text.charAt(i) & 0xff] + spacing;
            if (offset >= 0) {
                return offset;
            }
            offset += charW;
        }
        return 0;
    }

    public final String countryName(int index, boolean alternate) {
        String[] lines = wrapText(alternate ? getString(72) : getString(71), 1000, 0);
        if (index - 1 < lines.length) {
            return lines[index - 1];
        }
        return "";
    }

    private String getHelpText(int action) {
        String text = getString(33);
        if (action == 37) {
            text = getString(35);
        } else if (action == 38) {
            text = new StringBuffer().append(getString(168)).append("\\N\\N").toString();
            text = new StringBuffer().append(text).append(getString(164)).toString();
            text = new StringBuffer().append(text).append("\\N\\N").toString();
            text = new StringBuffer().append(text).append(getString(166)).toString();
            text = new StringBuffer().append(text).append("\\N\\N").toString();
            text = new StringBuffer().append(text).append(getString(167)).toString();
            text = new StringBuffer().append(text).append("\\N\\N").toString();
        } else if (action == 39) {
            text = getString(174);
        }
        return text;
    }

    private void showMainMenu() {
        resetCanvas();
        tileImage = loadImage("P");
        showingMessage = false;
        panelHeight = 0;
        stopMusic();
        int count = 3;
        count++;
        if (mode == 3 || mode == 1) {
            count++;
        }
        menuWidth = 0;
        String[] items = new String[count];
        int index = 0;
        items[0] = getString(7);
        menuActions[0] = 43;
        index++;
        if (mode == 3) {
            items[1] = getString(106);
            menuActions[1] = 46;
            index++;
        }
        items[index] = getString(15);
        menuActions[index++] = 14;
        if (!soundOn) {
            items[index] = new StringBuffer().append(getString(10)).append(" ").append(getString(14)).toString();
        } else {
            items[index] = getString(11);
        }
        menuActions[index++] = 6;
        int textWidth = measureText(new StringBuffer().append(getString(10)).append(" ").append(getString(14)).toString(), -1);
        menuWidth = textWidth > menuWidth ? textWidth : menuWidth;
        textWidth = measureText(getString(11), -1);
        menuWidth = textWidth > menuWidth ? textWidth : menuWidth;
        textWidth = measureText(getString(12), -1);
        menuWidth = textWidth > menuWidth ? textWidth : menuWidth;
        items[index] = getString(102);
        menuActions[index] = 44;
        textWidth = measureText(getString(106), -1);
        menuWidth = textWidth > menuWidth ? textWidth : menuWidth;
        textWidth = measureText(getString(7), -1);
        menuWidth = textWidth > menuWidth ? textWidth : menuWidth;
        textWidth = measureText(getString(102), -1);
        menuWidth = textWidth > menuWidth ? textWidth : menuWidth;
        textWidth = measureText(getString(6), -1);
        menuWidth = textWidth > menuWidth ? textWidth : menuWidth;
        if (menuWidth > width - (marginX << 1)) {
            menuWidth = width - (marginX << 1);
        }
        findAction(selectedAction);
        showList(width - menuWidth >> 1, 0, menuWidth, height, items, 2, -1, 0, 4, 1, 0, 0, null, null, false, 1);
        setFooterLabels(3, 5, -1, false);
        screen = 10;
    }

    public final void setScreen(int newScreen) {
        repaintPending = false;
        screen = newScreen;
        logoImage = null;
        infoLines = null;
        iconImage = null;
        if (flagPanel != null) {
            flagPanel.release();
            flagPanel = null;
        }
        if (screen == 11) {
            backgroundImage = null;
            tileImage = null;
        }
        overlayImage = null;
        titleImage = null;
        resetCanvas();
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        System.gc();
        if (screen != 10 && screen != 11) {
            frameCounter = 0;
        }
        screenStep = 0;
        setFooterLabels(-1, -1, -1, false);
        if (pendingTransition) {
            tileImage = loadImage("P");
            pendingTransition = false;
            returnScreen = newScreen;
            screen = 7;
            setFooterLabels(-1, -1, 8, true);
            repaintPending = true;
            return;
        }
        messageVisible = false;
        if (screen == 3 || screen == 6 || screen == 8 || screen == 9 || screen == 13 || screen == 14 || screen > 30) {
            iconGap = -1;
            tableCells = null;
            cellHighlight = null;
            if (backgroundImage == null || screen == 8) {
                backgroundImage = loadImage("BG");
            }
            if (tileImage == null) {
                tileImage = loadImage("P");
            }
            if (screen != 64) {
                titleImage = loadImage("BGL");
            }
            System.gc();
        }
        if (screen >= 8) {
            if (gameVars[60] == 0) {
                playerName = getString(129);
                int i;
                for (i = 0; i < playerName.length(); i++) {
                    if (i >= 0 && i < 10) {
                        nameChars[i] = playerName.charAt(i);
                    }
                }
                for (; i < 10; i++) {
                    if (i >= 0 && i < 10) {
                        nameChars[i] = ' ';
                    }
                }
            } else {
                playerName = "";
                for (int i = 0; i < 10; i++) {
                    if (i >= 0 && i < 10) {
                        nameChars[i] = (char) gameVars[i + 50];
                        if (' ' != nameChars[i] && '\0' != nameChars[i]) {
                            playerName = new StringBuffer().append(playerName).append(nameChars[i]).toString();
                        }
                    }
                }
            }
        }
        if (screen == 11) {
            screenStep = 0;
            gameView = new RaceScreen(this);
            skills[1] = gameVars[41];
            skills[0] = gameVars[40];
            skills[4] = gameVars[44];
            System.gc();
            if (tileImage == null) {
                tileImage = loadImage("P");
            }
            if (backgroundImage == null) {
                backgroundImage = loadImage("BG");
            }
            titleImage = loadImage("BGL");
            String imageName = "FLAGSS";
            flagPanel = new ScaledSprite(this);
            flagPanel.load(imageName, loadImagePair(imageName, imageName));
            if (mode != 4 && mode != 9 && mode != 10) {
                gameView.startRace(mode, hillData[selectedIndex][0], hillData[selectedIndex][1], hillData[selectedIndex][2],
                        (getRandom(123) & 7) > 4, highlightRow - 1, hillData[selectedIndex][4], hillData[selectedIndex][5]);
            } else {
                gameView.startRace(mode, hillData[selectedIndex][0], hillData[selectedIndex][1], hillData[selectedIndex][2],
                        selectedSingleRound, highlightRow - 1, hillData[selectedIndex][4], hillData[selectedIndex][5]);
            }
        } else if (screen == 12) {
            setScreen(11);
        } else if (screen == 4) {
            nameChars = new char[10];
            playerName = "";
            cursorPos = 0;
            currentChar = 0;
            textPanel = new TextScroller(this);
            backgroundImage = loadImage("BG");
            titleImage = loadImage("BGL");
            if (titleImage != null) {
                menuTop = titleImage.getHeight() + 5;
            } else {
                menuTop = 20;
            }
        } else if (screen == 1) {
            logoImage = loadImage("LC2M");
            if (logoImage == null) {
                loadFontTables();
            }
        } else if (screen == 2) {
            showFooter = false;
            frameCounter = 0;
            textPanel = new TextScroller(this);
            scrollPanel = new TextScroller(this);
            mountainSprite = new ScaledSprite(this);
            mountainSprite.load("MOUNT", null);
            int scale = 255 * width / 480;
            if (++scale > 255) {
                scale = 255;
            }
            if (scale < 0) {
                scale = 0;
            }
            mountainSprite.setScale(scale);
            menuActions = new int[16];
            loadFontTables();
            loadStrings(true);
            footerHeight = lineHeight + 4;
            marginX = 6;
            logoImage = loadImage("L1");
        } else if (screen == 33) {
            menuState[0] = 0;
            menuState[1] = 0;
            menuState[2] = 1;
            menuWidth = measureText(wrapText(getString(71), width, -1)[1], -1);
            cursorPos = 0;
            nameEntry = true;
            String imageName = "FLAGS";
            flagPanel = new ScaledSprite(this);
            flagPanel.load(imageName, loadImagePair(imageName, imageName));
            playerName = getString(129);
            for (int i = 0; i < nameChars.length; i++) {
                nameChars[i] = ' ';
            }
            for (int i = 0; i < playerName.length(); i++) {
                if (i >= 0 && i < 10) {
                    nameChars[i] = playerName.charAt(i);
                }
            }
            setFooterLabels(3, 5, -1, false);
        } else if (screen == 6) {
            if (gameVars[3] == 0) {
                soundState = 1;
                gameVars[3] = soundState;
            } else {
                soundState = gameVars[3];
            }
            String[] items = new String[2];
            items[0] = getString(0);
            menuActions[0] = 0;
            items[1] = getString(2);
            menuActions[1] = 2;
            setupList(marginX, 0, width - (marginX << 1), height, items, 2, -1, 0, 4, 1, 1, selectedIcon, normalIcon, false, 1,
                    true);
            textPanel.configure(getString(1), marginX >> 1, -(lineHeight << 2), width - marginX, height, 16, -1, 1, 0);
            setFooterLabels(3, -1, -1, false);
        } else if (screen == 5) {
            textPanel = new TextScroller(this);
            if (backgroundImage == null) {
                setScreen(8);
            }
            playTrack(0);
        } else if (screen == 8) {
            playTrack(0);
            if (gameVars[60] == 0) {
                playerCountry = 8;
            }
            String[] items = new String[6];
            items[0] = getString(22);
            menuActions[0] = 60;
            items[1] = getString(27);
            menuActions[1] = 54;
            items[2] = getString(9);
            menuActions[2] = 9;
            items[3] = getString(15);
            menuActions[3] = 14;
            items[4] = getString(16);
            menuActions[4] = 13;
            items[5] = getString(4);
            menuActions[5] = 22;
            textPanel.configure(getString(32), 0, 0, width, height, 16, -1, 1, 0);
            findAction(selectedAction);
            setupList(marginX, menuTop + lineHeight, width - (marginX << 1),
                    height - (menuTop + lineHeight) - footerHeight - (lineHeight >> 2), items, 2, -1, 0, 4, 1,
                    selectedAction, selectedIcon, normalIcon, false, 1, true);
            setFooterLabels(3, 4, -1, false);
        } else if (screen == 9) {
            int count = 0;
            count++;
            if (!demoMode) {
                count++;
            }
            String[] items = new String[count];
            if (!soundOn) {
                items[0] = new StringBuffer().append(getString(10)).append(" ").append(getString(14)).toString();
            } else {
                items[0] = getString(11);
            }
            menuActions[0] = 6;
            if (!demoMode) {
                items[1] = getString(107);
                menuActions[1] = 31;
            }
            findAction(selectedAction);
            setupList(marginX, menuTop + lineHeight, width - (marginX << 1),
                    height - (menuTop + lineHeight) - footerHeight - (lineHeight >> 2), items, 2, -1, 0, 4, 1,
                    selectedAction, selectedIcon, normalIcon, false, 1, true);
            setFooterLabels(3, 5, -1, false);
        } else if (screen == 13) {
            String about = new StringBuffer().append(midlet.getAppProperty("MIDlet-Name").toUpperCase()).append("\\N")
                    .append(getString(112)).append(" ").append(midlet.getAppProperty("MIDlet-Version").toUpperCase())
                    .append("\\N").append("\\N").toString();
            String[] lines = wrapText(getString(29), width, -1);
            boolean tooWide = false;
            for (int i = 0; i < lines.length; i++) {
                if (measureText(lines[i], -1) > width - (marginX << 1)) {
                    tooWide = true;
                }
            }
            if (tooWide) {
                String credits = getString(29);
                for (int i = 0; i < credits.length(); i++) {
                    if (credits.charAt(i) == '@') {
                        about = new StringBuffer().append(about).append("@\\N").toString();
                    } else {
                        about = new StringBuffer().append(about).append(credits.charAt(i)).toString();
                    }
                }
            } else {
                about = new StringBuffer().append(about).append(getString(29)).toString();
            }
            String text = replaceToken(about, "<V>", midlet.getAppProperty("MIDlet-Vendor").toUpperCase(), false);
            int top = menuTop;
            if (height < 160) {
                top = 8;
            }
            setFooterLabels(-1, 5, -1, false);
            textPanel.configure(text, marginX, top + (lineHeight << 1) - (lineHeight >> 1) - 2, width - (marginX << 1),
                    height - (top + (lineHeight << 1) + (lineHeight >> 1)) - footerHeight + lineHeight, 16, -1, 1, 0);
        } else if (screen == 14) {
            String[] items = new String[4];
            items[0] = getString(18);
            menuActions[0] = 36;
            items[1] = getString(34);
            menuActions[1] = 37;
            items[2] = getString(163);
            menuActions[2] = 38;
            items[3] = getString(173);
            menuActions[3] = 39;
            findAction(selectedAction);
            setupList(marginX, menuTop + lineHeight, width - (marginX << 1),
                    height - (menuTop + lineHeight) - footerHeight - (lineHeight >> 2), items, 2, -1, 0, 4, 1,
                    selectedAction, selectedIcon, normalIcon, false, 1, true);
            setFooterLabels(3, 5, -1, false);
        } else if (screen >= 36 && screen <= 39) {
            setFooterLabels(-1, 5, -1, false);
            String text = getHelpText(screen);
            int top = menuTop;
            if (height < 160) {
                top = 8;
            }
            textPanel.configure(text, marginX, top + (lineHeight << 1) - (lineHeight >> 1) - 2, width - (marginX << 1),
                    height - (top + (lineHeight << 1) + (lineHeight >> 1)) - footerHeight + lineHeight, 16, -1, 1, 0);
        } else if (screen == 15) {
            setFooterLabels(-1, 5, -1, false);
            textPanel.configure(getString(18), width / 10, menuTop + footerHeight, width - width / 5,
                    height - menuTop - (footerHeight << 1), 16, -1, 1, 0);
        } else if (screen == 70) {
            String source = getString(160);
            int start = source.indexOf('*');
            int end = source.indexOf('#');
            String text = new StringBuffer().append(source.substring(0, start))
                    .append(source.substring(end + 1, source.length())).toString();
            textPanel.configure(text, marginX, footerHeight, width - (marginX << 1), height - (footerHeight << 1), 16, -1,
                    1, 0);
            infoText = text;
            setFooterLabels(-1, nextScreen == 8 ? 5 : 4, -1, false);
            stopMusic();
        } else if (screen == 69) {
            stopMusic();
            logoImage = loadImage("LC2M");
            textPanel.configure("c 2010 SAMPLE PUBLISHER, INC\\NWWW.PUBLISHER.EXAMPLE", 1, logoImage.getHeight() + 1,
                    width - 2, height - logoImage.getHeight() - footerHeight - 2, 8, -1, 1, 0);
            showFooter = false;
        } else if (screen == 54) {
            playTrack(0);
            String[] items = new String[1];
            items[0] = getString(89);
            menuActions[0] = 61;
            findAction(selectedAction);
            setupList(marginX, menuTop + lineHeight, width - (marginX << 1),
                    height - (menuTop + lineHeight) - footerHeight - (lineHeight >> 2), items, 2, -1, 0, 4, 1,
                    selectedAction, selectedIcon, normalIcon, false, 1, true);
            setFooterLabels(3, 5, -1, false);
        } else if (screen == 55) {
            playTrack(0);
            int count = 3;
            if (variant == 4) {
                count++;
            }
            String[] items = new String[count];
            int index = 0;
            items[0] = getString(21);
            menuActions[0] = 11;
            index++;
            items[1] = getString(175);
            menuActions[1] = 65;
            index++;
            if (variant == 4) {
                items[2] = getString(176);
                menuActions[2] = 35;
                index++;
            }
            items[index] = getString(20);
            menuActions[index] = 59;
            findAction(selectedAction);
            setupList(marginX, menuTop + lineHeight, width - (marginX << 1),
                    height - (menuTop + lineHeight) - footerHeight - (lineHeight >> 2), items, 2, -1, 0, 4, 1,
                    selectedAction, selectedIcon, normalIcon, false, 1, true);
            setFooterLabels(3, 5, -1, false);
        } else if (screen == 65) {
            selectedRow = 0;
            String[] items = new String[1];
            items[0] = getString(130);
            showList(marginX >> 1, lineHeight + (lineHeight >> 1) + 2, width - marginX, lineHeight, items, 2, -1, 0, 0, 1,
                    0, 0, null, null, true, 0);
            String imageName = "FLAGS";
            flagPanel = new ScaledSprite(this);
            flagPanel.load(imageName, loadImagePair(imageName, imageName));
            int count = 0;
            if (screen == 65 && variant == 4) {
                count = cupHills.length;
                highlightRow = gameVars[69];
            }
            tableCells = new String[3][count];
            short hillId = 0;
            short date = 0;
            for (int i = 0; i < tableCells[0].length; i++) {
                tableCells[0][i] = new StringBuffer().append(i + 1).toString();
                if (screen == 65 && variant == 4) {
                    hillId = cupHills[i];
                    date = cupDates[i];
                }
                tableCells[1][i] = hillNames[hillId];
                if (tableCells[1][i].length() > 14) {
                    String fullName = tableCells[1][i];
                    tableCells[1][i] = "";
                    for (int c = 0; c < 14; c++) {
                        tableCells[1][i] = new StringBuffer().append(tableCells[1][i]).append(fullName.charAt(c)).toString();
                    }
                    tableCells[1][i] = new StringBuffer().append(tableCells[1][i]).append(".").toString();
                }
                tableCells[1][i] = new StringBuffer().append(tableCells[1][i]).append("\\N").append(date / 100).append(".")
                        .append(date % 100).append(".").append(date % 100 < 5 ? "2011" : "2010").toString();
                tableCells[2][i] = new StringBuffer().append(countryIndex[hillData[hillId][3]]).toString();
            }
            resetScroll();
            setFooterLabels(3, 5, -1, false);
        } else if (screen == 64) {
            selectedRow = 0;
            String[] items = new String[1];
            items[0] = getString(130);
            showList(marginX >> 2, lineHeight + (lineHeight >> 1) + 2, width - (marginX >> 1), lineHeight, items, 2, -1, 0,
                    0, 1, 0, 0, null, null, true, 0);
            playTrack(0);
            String imageName = "FLAGSS";
            flagPanel = new ScaledSprite(this);
            flagPanel.load(imageName, loadImagePair(imageName, imageName));
            for (int i = 0; i < scores.length; i++) {
                gameVars[i + 70] = scores[i];
            }
            gameVars[43] = skills[3];
            gameVars[42] = skills[2];
            short hillId = cupHills[gameVars[69] - 1];
            if ((unlockMask & 1 << hillId) == 0) {
                unlockMask += 1 << hillId;
            }
            gameVars[47] = unlockMask;
            int previousBest = bestIndex;
            sortScores();
            if (previousBest > 0 && bestIndex == 0) {
                showMessage(getString(189), getString(190), "ICON6");
                showingMessage = true;
            }
            if (previousBest == 0 && bestIndex > 0) {
                String leader = tableCells[1][0];
                String leaderName = replaceToken(new StringBuffer().append(leader).append("-").toString(), "+", "-", true);
                String text = replaceToken(replaceToken(getString(192), "<N>", leaderName, false), "<P>",
                        tableCells[2][0], false);
                showMessage(getString(191), text, "ICON7");
                showingMessage = true;
            }
            resetScroll();
            flushVars();
            setFooterLabels(3, -1, -1, false);
        } else if (screen == 67) {
            selectedRow = 0;
            String[] items = new String[1];
            items[0] = getString(89);
            showList(marginX >> 1, lineHeight + (lineHeight >> 1) + 2, width - marginX, lineHeight, items, 2, -1, 0, 0, 1,
                    0, 0, null, null, true, 0);
            menuState[0] = 0;
            showingMessage = false;
            String imageName = "FLAGSS";
            flagPanel = new ScaledSprite(this);
            flagPanel.load(imageName, loadImagePair(imageName, imageName));
            iconImage = loadImage("MTRO1");
            highlightRow = -10;
            sortScores();
            resetScroll();
            if (highlightRow > -1) {
                finalPlace = highlightRow + 1;
            } else {
                finalPlace = 0;
            }
            gameVars[42] = skills[2];
            for (int i = 0; i < scores.length; i++) {
                gameVars[i + 70] = 0;
                scores[i] = 0;
            }
            gameVars[69] = 0;
            flushVars();
            setFooterLabels(3, -1, -1, false);
        } else if (screen == 35) {
            iconImage = loadImagePair("MJUM1", new StringBuffer().append("MJUM").append(gameVars[61] + 1).toString());
            loadImage("MJS");
            String imageName = "FLAGS";
            flagPanel = new ScaledSprite(this);
            flagPanel.load(imageName, loadImagePair(imageName, imageName));
            showHint = true;
            highlightFrame = 1;
            menuState[0] = -1;
            skills[0] = gameVars[40];
            skills[1] = gameVars[41];
            skills[4] = gameVars[44];
            minIndex = skills[0];
            setFooterLabels(-1, 5, -1, false);
        } else if (screen != 58 && screen != 66) {
            if (screen == 22) {
                host.notifyDestroyed();
            }
        } else {
            showingMessage = false;
            iconImage = loadImage("MLOCK");
            int top = (lineHeight >> 1) + (lineHeight << 1);
            if (screen == 58) {
                selectedRow = 0;
                selectedIndex = selectedRow;
                findAction(selectedAction);
                showList(marginX >> 1, lineHeight + (lineHeight >> 1), width - marginX, lineHeight, hillNames, 2, -1, 0, 0, 1,
                        0, 0, null, null, true, 0);
            } else {
                if (screen == 66 && variant == 4) {
                    selectedRow = cupHills[gameVars[69]];
                    selectedSingleRound = cupSingleRound[gameVars[69]];
                }
                selectedIndex = selectedRow;
                String[] items = new String[1];
                items[0] = hillNames[selectedRow];
                showList(marginX >> 1, lineHeight + (lineHeight >> 1), width - marginX, lineHeight, items, 2, -1, 0, 0, 1,
                        0, 0, null, null, true, 0);
            }
            int headerBottom = top + lineHeight;
            String imageName = "FLAGS";
            flagPanel = new ScaledSprite(this);
            flagPanel.load(imageName, loadImagePair(imageName, imageName));
            if (flagPanel != null) {
                headerBottom += flagPanel.scaledHeight(0);
            }
            int infoTop = headerBottom + (lineHeight << 1);
            String[] stats = wrapText(getString(61 - selectedIndex), 500, -1);
            String hillInfo = new StringBuffer().append(getString(62)).append(" ").append(hillData[selectedIndex][0])
                    .append("M").append("\\N").toString();
            hillInfo = new StringBuffer().append(hillInfo).append(getString(65)).append(" ").append(stats[0]).append("M")
                    .append("\\N").toString();
            hillInfo = new StringBuffer().append(hillInfo).append(getString(66)).append(" ").append(stats[1]).append("M")
                    .append("\\N").toString();
            hillInfo = new StringBuffer().append(hillInfo).append(getString(68)).append(" ").append(stats[2]).append("\\N")
                    .toString();
            hillInfo = new StringBuffer().append(hillInfo).append("\\N").toString();
            hillInfo = new StringBuffer().append(hillInfo).append(getString(69)).append(" ").append(stats[3]).append("\\N")
                    .toString();
            hillInfo = new StringBuffer().append(hillInfo).append(getString(70)).append(" ").append(stats[4]).append("\\N")
                    .toString();
            hillInfo = new StringBuffer().append(hillInfo).append(getString(67)).append(" ")
                    .append(hillData[selectedIndex][4] / 10).append(".").append(hillData[selectedIndex][4] % 10)
                    .append("KM/H").append("\\N").toString();
            hillInfo = new StringBuffer().append(hillInfo).append(getString(63)).append(" ").append(hillData[selectedIndex][1])
                    .append("M").append("\\N").toString();
            String[] wrapped = wrapText(hillInfo, width - (marginX << 1), -1);
            int infoHeight = wrapped.length * (lineHeight + 5);
            menuWidth = height - footerHeight - (lineHeight >> 1) - infoTop - infoHeight;
            if (menuWidth < -4) {
                menuWidth = 0;
            }
            int textTop = infoTop - (lineHeight + (lineHeight >> 1));
            textPanel.configure(hillInfo, marginX, textTop + (menuWidth * 3 >> 2), width - (marginX << 1),
                    height - footerHeight - (lineHeight >> 1) - (textTop + (menuWidth * 3 >> 2)) + (lineHeight >> 1), 16, -1,
                    1, 0);
            if ((unlockMask & 1 << selectedIndex) <= 0 && screen == 58) {
                setFooterLabels(-1, 5, -1, false);
            } else {
                setFooterLabels(3, 5, -1, false);
            }
        }
        repaintPending = true;
        lastInputTime = System.currentTimeMillis();
    }

    private void stopMusic() {
        if (playingIndex != -1) {
            tracks[playingIndex].stop();
            playingIndex = -1;
        }
    }

    public final void playTrack(int index) {
        if (index == playingIndex && index != -1) {
            return;
        }
        stopMusic();
        if (playingIndex == -1 && soundState == 1 && index != -1 && soundOn) {
            tracks[index].play(index != 0 && index != 3 ? 1 : -1);
            playingIndex = index;
        }
    }

    public final void onBack() {
        resetCanvas();
        if (screen == 11 && screenStep >= 10 || screen == 10) {
            stopMusic();
            showMainMenu();
            return;
        }
        playTrack(0);
    }

    public final void onHide() {
        if (screen == 11) {
            stopMusic();
        }
    }

    private void toggleSound() {
        if (!soundOn) {
            soundOn = true;
            soundState = 1;
            playTrack(3);
        } else if (soundState == 1) {
            stopMusic();
            soundOn = false;
        }
        gameVars[3] = soundState;
        flushVars();
        String label;
        if (!soundOn) {
            label = new StringBuffer().append(getString(10)).append(" ").append(getString(14)).toString();
        } else {
            label = getString(11);
        }
        setListItem(selectedRow, label);
    }

    public final void update() {
        if (screen != 10) {
            frameCounter++;
        }
        if (System.currentTimeMillis() - lastInputTime > 3200L && screenStep > 9 && screenStep < 1) {
            onBack();
        }
        lastInputTime = System.currentTimeMillis();
        if (screen == 11) {
            if (gameView != null) {
                if (screenStep < 10) {
                    gameView.loadScene(screenStep);
                    screenStep++;
                    textPanel.scroll();
                } else {
                    if (screenStep == 10) {
                        tileImage = null;
                        backgroundImage = null;
                        titleImage = null;
                        iconImage = null;
                        System.gc();
                        screenStep++;
                    }
                    gameView.update();
                    if (gameView != null) {
                        gameView.update();
                    }
                }
            }
            if (backKey && screenStep >= 10 && gameView.state != 117) {
                backKey = false;
                showMainMenu();
                return;
            }
        } else if (screen == 10) {
            if (panelHeight < 10) {
                updateList();
            }
            if (!showingMessage && panelHeight != 1) {
                if (panelHeight > 10) {
                    scrollPanel.scroll();
                    if (backKey) {
                        backKey = false;
                        showingMessage = false;
                        panelHeight = 1;
                        String[] items = new String[4];
                        items[0] = getString(18);
                        menuActions[0] = 36;
                        items[1] = getString(34);
                        menuActions[1] = 37;
                        items[2] = getString(163);
                        menuActions[2] = 38;
                        items[3] = getString(173);
                        menuActions[3] = 39;
                        showList(width - menuWidth - marginX >> 1, lineHeight << 1, menuWidth + marginX,
                                height - footerHeight - lineHeight, items, 2, -1, 0, 4, 1, 0, 0, null, null, false, 1);
                        setFooterLabels(3, 5, -1, false);
                    }
                } else if (!selectKey && !fireKey && !gameFire) {
                    if (backKey) {
                        backKey = false;
                        showFooter = false;
                        screen = 11;
                        screenStep = 11;
                        if (gameView.state == 117) {
                            gameView.enterState(117);
                        }
                        playTrack(3);
                    }
                } else {
                    gameFire = false;
                    fireKey = false;
                    selectKey = false;
                    switch (menuActions[selectedRow]) {
                        case 6:
                            toggleSound();
                            break;
                        case 14: {
                            panelHeight = 1;
                            String[] items = new String[4];
                            items[0] = getString(18);
                            menuActions[0] = 36;
                            items[1] = getString(34);
                            menuActions[1] = 37;
                            items[2] = getString(163);
                            menuActions[2] = 38;
                            items[3] = getString(173);
                            menuActions[3] = 39;
                            showList(width - menuWidth - marginX >> 1, lineHeight << 1, menuWidth + marginX,
                                    height - footerHeight - lineHeight, items, 2, -1, 0, 4, 1, 0, 0, null, null, false, 1);
                            break;
                        }
                        case 43:
                        case 46:
                            backKey = false;
                            showFooter = false;
                            screen = 11;
                            playTrack(3);
                            screenStep = 11;
                            if (menuActions[selectedRow] == 46) {
                                gameView.enterState(100);
                                break;
                            }
                            if (gameView.state == 117) {
                                gameView.enterState(117);
                            }
                            break;
                        case 44: {
                            showingMessage = true;
                            String[] items = new String[2];
                            items[0] = getString(0);
                            items[1] = getString(2);
                            showList(width - menuWidth - marginX >> 1, lineHeight << 1, menuWidth + marginX,
                                    height - footerHeight, items, 2, -1, 0, 4, 1, 1, 0, null, null, false, 1);
                            break;
                        }
                        case 47:
                            pendingTransition = true;
                            gameView.releaseResources();
                            gameView = null;
                            if (gameVars[64] == 1) {
                                gameVars[64] = 2;
                                flushVars();
                                setScreen(54);
                                break;
                            }
                            setScreen(14);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (selectKey || fireKey || gameFire) {
                    gameFire = false;
                    fireKey = false;
                    selectKey = false;
                    if (showingMessage) {
                        if (selectedRow == 0) {
                            pendingTransition = true;
                            showingMessage = false;
                            gameView.releaseResources();
                            gameView = null;
                            setScreen(8);
                        } else if (selectedRow == 1) {
                            showingMessage = false;
                            showMainMenu();
                        }
                    } else {
                        setFooterLabels(-1, 5, -1, false);
                        int title = 34;
                        if (menuActions[selectedRow] == 36) {
                            title = 18;
                        } else if (menuActions[selectedRow] == 38) {
                            title = 163;
                        } else if (menuActions[selectedRow] == 39) {
                            title = 173;
                        }
                        statusText = getString(title);
                        String text = getHelpText(menuActions[selectedRow]);
                        panelHeight = wrapText(text, width - (marginX << 1), -1).length * (lineHeight + 5) + lineHeight;
                        if (panelHeight > height - (footerHeight << 1) - 2) {
                            panelHeight = height - (footerHeight << 1) - 2;
                        }
                        scrollPanel.configure(text, marginX, footerHeight, width - (marginX << 1),
                                height - (footerHeight << 1), 16, -1, 1, 0);
                    }
                }
                if (backKey) {
                    backKey = false;
                    showingMessage = false;
                    panelHeight = 0;
                    showMainMenu();
                    setFooterLabels(3, 5, -1, false);
                }
            }
        } else if (screen != 16 && screen != 17) {
            if (screen == 4) {
                int delay = 2;
                if (screenStep == 11) {
                    delay = 60;
                }
                if (frameCounter > delay) {
                    frameCounter = 0;
                    if (screenStep == 0) {
                        demoMode = false;
                        demoTicks = 0;
                        try {
                            String unlockKey = midlet.getAppProperty("C2M-Demo");
                            demoMode = unlockKey == null || unlockKey.compareTo("DEMO_UNLOCK_KEY_PLACEHOLDER") != 0;
                        } catch (Throwable e) {
                        }
                        selectedAction = 0;
                        keyPad = "A";
                        for (int i = 1; i < 5; i++) {
                            keyPad = new StringBuffer().append(keyPad).append("_").toString();
                        }
                        if (gameVars[0] == 0) {
                            gameVars[0] = 1;
                            for (int i = 0; i < 2; i++) {
                                addScore(10000, "MIKE ", i);
                                addScore(9000, "ANNE ", i);
                                addScore(8000, "TIM  ", i);
                                addScore(7000, "TERRY", i);
                                addScore(6000, "KATE ", i);
                                addScore(5000, "PAUL ", i);
                                addScore(4000, "PETER", i);
                                addScore(3000, "LUCY ", i);
                            }
                            gameVars[4] = 1;
                            gameVars[5] = 0;
                            gameVars[11] = 0;
                            gameVars[60] = 0;
                            for (int i = 0; i < 4; i++) {
                                gameVars[i + 132] = 0;
                                gameVars[i + 136] = 1;
                                gameVars[i + 245] = 85;
                            }
                            gameVars[64] = 0;
                            skills[2] = 0;
                            gameVars[42] = 0;
                            skills[0] = 0;
                            skills[1] = 0;
                            skills[3] = 85;
                            gameVars[40] = skills[0];
                            gameVars[41] = skills[1];
                            gameVars[43] = skills[3];
                            scores = new int[50];
                            for (int i = 0; i < scores.length; i++) {
                                scores[i] = 0;
                                gameVars[i + 70] = 0;
                            }
                            gameVars[69] = 0;
                            gameVars[47] = 0;
                            unlockMask = 0;
                            playerCountry = 1;
                            gameVars[62] = 1;
                        } else {
                            skills[2] = gameVars[42];
                            skills[1] = gameVars[41];
                            skills[0] = gameVars[40];
                            skills[3] = gameVars[43];
                            scores = new int[50];
                            for (int i = 0; i < scores.length; i++) {
                                scores[i] = gameVars[i + 70];
                            }
                            unlockMask = gameVars[47];
                            playerCountry = gameVars[62];
                        }
                        flushVars();
                    }
                    if (screenStep == 2) {
                        DataReader colorReader = openData("C");
                        colors[0] = colorReader.readInt();
                        colors[1] = colorReader.readInt();
                        colors[2] = colorReader.readInt();
                        colors[3] = colorReader.readInt();
                        colors[4] = colorReader.readInt();
                        colors[5] = colorReader.readInt();
                        setFooterLabels(-1, -1, -1, true);
                        DataReader reader = openData("JI");
                        short count = reader.readShort();
                        hillNames = new String[count];
                        hillData = new short[count][6];
                        for (int i = count - 1; i >= 0; i--) {
                            hillNames[i] = reader.readString();
                            hillData[i][0] = reader.readShort();
                            hillData[i][1] = reader.readShort();
                            hillData[i][2] = reader.readShort();
                            hillData[i][3] = reader.readShort();
                            hillData[i][4] = reader.readShort();
                            hillData[i][5] = reader.readShort();
                        }
                    }
                    if (screenStep == 3) {
                        DataReader reader = openData("PI");
                        short count = reader.readShort();
                        competitorNames = new String[count];
                        competitors = new short[count][2];
                        for (int i = 0; i < count; i++) {
                            competitorNames[i] = reader.readString();
                            competitors[i][0] = reader.readShort();
                            competitors[i][1] = reader.readShort();
                        }
                        DataReader cupReader = openData("WCI");
                        short cupCount = cupReader.readShort();
                        cupHills = new short[cupCount];
                        cupSingleRound = new boolean[cupCount];
                        cupDates = new short[cupCount];
                        for (int i = 0; i < cupCount; i++) {
                            cupHills[i] = cupReader.readShort();
                            cupDates[i] = cupReader.readShort();
                            cupSingleRound[i] = cupReader.readByte() == 1;
                        }
                        if (unlockMask == 0) {
                            for (int i = 0; i < hillNames.length; i++) {
                                unlockMask += 1 << i;
                            }
                            for (int i = 0; i < cupHills.length; i++) {
                                if ((unlockMask & 1 << cupHills[i]) > 0) {
                                    unlockMask -= 1 << cupHills[i];
                                }
                            }
                            gameVars[47] = unlockMask;
                            flushVars();
                        }
                    }
                    if (screenStep == 4) {
                        if (gameVars[60] == 0) {
                            playerName = getString(129);
                            int i;
                            for (i = 0; i < playerName.length(); i++) {
                                if (i >= 0 && i < 10) {
                                    nameChars[i] = playerName.charAt(i);
                                }
                            }
                            for (; i < 10; i++) {
                                if (i >= 0 && i < 10) {
                                    nameChars[i] = ' ';
                                }
                            }
                        } else {
                            for (int i = 0; i < 10; i++) {
                                if (i >= 0 && i < 10) {
                                    nameChars[i] = (char) gameVars[i + 50];
                                    if (' ' != nameChars[i] && '\0' != nameChars[i]) {
                                        playerName = new StringBuffer().append(playerName).append(nameChars[i])
                                                .toString();
                                    }
                                }
                            }
                        }
                    }
                    if (screenStep == 5) {
                        tracks = new MusicTrack[4];
                        tracks[0] = loadTrack("MMENU");
                        tracks[3] = loadTrack("MINGAME");
                    }
                    if (screenStep == 12) {
                        setScreen(8);
                    }
                    screenStep++;
                }
            } else if (screen == 1) {
                if (frameCounter > 80) {
                    setScreen(2);
                }
            } else if (screen == 2) {
                if (frameCounter > 80) {
                    setScreen(6);
                }
            } else if (screen != 33 && screen != 79) {
                if (screen == 6) {
                    updateList();
                    textPanel.scroll();
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        switch (menuActions[selectedRow]) {
                            case 0:
                                soundOn = true;
                                break;
                            case 2:
                                soundOn = false;
                                break;
                            default:
                                break;
                        }
                        setScreen(4);
                    }
                } else if (screen == 5) {
                    if (gameFire || fireKey || frameCounter > 100) {
                        setScreen(8);
                    }
                } else if (screen == 7) {
                    if (frameCounter > 4) {
                        setScreen(returnScreen);
                    }
                } else if (screen == 8) {
                    updateList();
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        switch (menuActions[selectedRow]) {
                            case 9:
                                pendingTransition = true;
                                setScreen(menuActions[selectedRow]);
                                break;
                            case 13:
                            case 14:
                            case 37:
                            case 50:
                                pendingTransition = true;
                                setScreen(menuActions[selectedRow]);
                                break;
                            case 22:
                                nextScreen = 22;
                                showInfoScreen(getString(32), getString(0), getString(2), demoMode ? 70 : 69, screen, false);
                                selectedAction = 22;
                                break;
                            case 54:
                                pendingTransition = true;
                                if (gameVars[60] == 0) {
                                    setScreen(33);
                                    break;
                                }
                                setScreen(54);
                                break;
                            case 60:
                                pendingTransition = true;
                                mode = 3;
                                setScreen(58);
                                break;
                            default:
                                break;
                        }
                    }
                    if (backKey) {
                        backKey = false;
                        showInfoScreen(getString(32), getString(0), getString(2), demoMode ? 70 : 69, screen, false);
                        selectedAction = 22;
                    }
                } else if (screen == 31) {
                    gameFire = false;
                    fireKey = false;
                    leftKey = false;
                    gameVars[40] = 0;
                    skills[0] = 0;
                    gameVars[41] = 0;
                    skills[1] = 0;
                    gameVars[42] = 0;
                    skills[2] = 0;
                    gameVars[43] = 85;
                    skills[3] = 85;
                    gameVars[44] = 0;
                    skills[4] = 0;
                    gameVars[60] = 0;
                    gameVars[64] = 0;
                    gameVars[69] = 0;
                    for (int i = 0; i < scores.length; i++) {
                        gameVars[i + 70] = 0;
                        scores[i] = 0;
                    }
                    gameVars[48] = 0;
                    gameVars[49] = 0;
                    flushVars();
                    setScreen(9);
                    return;
                } else if (screen == 73) {
                    flushVars();
                    setScreen(9);
                    return;
                } else if (screen == 9) {
                    updateList();
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = 9;
                        setScreen(8);
                    }
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        switch (menuActions[selectedRow]) {
                            case 6:
                                toggleSound();
                                break;
                            case 31:
                                showInfoScreen(getString(108), getString(0), getString(2), 31, screen, false);
                                break;
                            case 72:
                                pendingTransition = true;
                                setScreen(72);
                                break;
                            case 73:
                                showInfoScreen(getString(212), getString(0), getString(2), 73, screen, false);
                                break;
                            case 80:
                                showInfoScreen(getString(133), getString(0), getString(2), 80, screen, false);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (screen == 13) {
                    textPanel.scroll();
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        loadFontTables();
                        setScreen(8);
                    }
                } else if (screen == 14) {
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        pendingTransition = true;
                        if (menuActions[selectedRow] == 57) {
                            mode = 1;
                            gameVars[64] = 2;
                            setScreen(11);
                        } else {
                            setScreen(menuActions[selectedRow]);
                        }
                    }
                    updateList();
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        setScreen(8);
                    }
                } else if (screen >= 36 && screen <= 39) {
                    textPanel.scroll();
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        setScreen(14);
                    }
                } else if (screen == 15) {
                    textPanel.scroll();
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        setScreen(8);
                    }
                } else if (screen == 70) {
                    textPanel.scroll();
                    if (backKey || nextScreen != 8 && frameCounter > 140) {
                        selectedAction = 71;
                        pendingTransition = true;
                        setScreen(nextScreen == 8 ? 8 : 69);
                    }
                } else if (screen == 69) {
                    textPanel.scroll();
                    updateList();
                    if ((!demoMode || frameCounter > 80) && frameCounter > (demoMode ? 80 : 70)) {
                        stopMusic();
                        host.notifyDestroyed();
                    }
                } else if (screen == 54) {
                    updateList();
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        switch (menuActions[selectedRow]) {
                            case 61:
                                pendingTransition = true;
                                variant = 4;
                                if (gameVars[60] == 0) {
                                    setScreen(33);
                                    break;
                                }
                                setScreen(55);
                                break;
                            default:
                                break;
                        }
                    }
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        setScreen(8);
                    }
                } else if (screen == 55) {
                    updateList();
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        switch (menuActions[selectedRow]) {
                            case 11:
                            case 59: {
                                int cupIndex = gameVars[69];
                                if (variant == 9) {
                                    cupIndex = gameVars[189];
                                }
                                selectedIndex = cupHills[cupIndex];
                                selectedSingleRound = cupSingleRound[cupIndex];
                                if (menuActions[selectedRow] == 11) {
                                    mode = variant;
                                } else {
                                    mode = 2;
                                }
                                setScreen(11);
                                break;
                            }
                            case 35:
                                pendingTransition = true;
                                setScreen(menuActions[selectedRow]);
                                break;
                            case 65:
                                pendingTransition = true;
                                setScreen(65);
                                break;
                            default:
                                break;
                        }
                    }
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        setScreen(54);
                    }
                } else if (screen == 50) {
                    updateList();
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        pendingTransition = true;
                        setScreen(menuActions[selectedRow]);
                    }
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        setScreen(8);
                    }
                } else if (screen == 58) {
                    int previousRow = selectedRow;
                    if (showingMessage && (gameLeft || gameRight || leftKey || rightKey)) {
                        showingMessage = false;
                    }
                    updateList();
                    if (selectedRow != previousRow) {
                        String[] stats = wrapText(getString(61 - selectedRow), 500, -1);
                        String hillInfo = new StringBuffer().append(getString(62)).append(" ")
                                .append(hillData[selectedRow][0]).append("M").append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append(getString(65)).append(" ").append(stats[0])
                                .append("M").append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append(getString(66)).append(" ").append(stats[1])
                                .append("M").append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append(getString(68)).append(" ").append(stats[2])
                                .append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append(getString(69)).append(" ").append(stats[3])
                                .append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append(getString(70)).append(" ").append(stats[4])
                                .append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append(getString(67)).append(" ")
                                .append(hillData[selectedRow][4] / 10).append(".").append(hillData[selectedRow][4] % 10)
                                .append("KM/H").append("\\N").toString();
                        hillInfo = new StringBuffer().append(hillInfo).append(getString(63)).append(" ")
                                .append(hillData[selectedRow][1]).append("M").append("\\N").toString();
                        textPanel.layoutText(hillInfo);
                        if ((unlockMask & 1 << selectedRow) > 0) {
                            setFooterLabels(3, 5, -1, false);
                        } else {
                            setFooterLabels(-1, 5, -1, false);
                        }
                    }
                    textPanel.scroll();
                    if (selectKey || fireKey) {
                        fireKey = false;
                        selectKey = false;
                        pendingTransition = true;
                        selectedIndex = selectedRow;
                        if (showingMessage) {
                            showingMessage = false;
                        } else if ((unlockMask & 1 << selectedRow) > 0) {
                            setScreen(11);
                        } else {
                            showingMessage = true;
                        }
                    }
                    if (backKey) {
                        pendingTransition = true;
                        selectedAction = screen;
                        showingMessage = false;
                        if (mode == 3) {
                            setScreen(8);
                        } else if (mode == 10) {
                            setScreen(78);
                        } else {
                            setScreen(54);
                        }
                    }
                } else if (screen != 64 && screen != 65 && screen != 81) {
                    if (screen != 67 && screen != 86 && screen != 84) {
                        if (screen == 66) {
                            textPanel.scroll();
                            updateList();
                            if (selectKey || fireKey) {
                                fireKey = false;
                                selectKey = false;
                                pendingTransition = true;
                                if (screen == 66) {
                                    mode = variant;
                                }
                                setScreen(11);
                            }
                            if (backKey) {
                                pendingTransition = true;
                                selectedAction = screen;
                                if (variant != 7 && variant != 8) {
                                    if (screen == 66) {
                                        setScreen(65);
                                    }
                                } else {
                                    if (variant == 7) {
                                        selectedAction = 83;
                                    }
                                    if (variant == 8) {
                                        selectedAction = 85;
                                    }
                                    setScreen(54);
                                }
                            }
                        } else if (screen == 35) {
                            if ((frameCounter & 3) == 1) {
                                highlightFrame++;
                                if (highlightFrame > 5) {
                                    highlightFrame = 1;
                                }
                            }
                            if (gameUp || upKey) {
                                upKey = false;
                                gameUp = false;
                                if (!showHint) {
                                    showHint = true;
                                }
                            }
                            if (gameDown || downKey) {
                                downKey = false;
                                gameDown = false;
                                if (showHint) {
                                    showHint = false;
                                }
                            }
                            if (gameLeft || leftKey) {
                                leftKey = false;
                                gameLeft = false;
                                if (selectedRow > minIndex + 1) {
                                    selectedRow--;
                                }
                            }
                            if (gameRight || rightKey) {
                                rightKey = false;
                                gameRight = false;
                                if (selectedRow < 3) {
                                    selectedRow++;
                                }
                            }
                            if (backKey || gameFire || fireKey) {
                                fireKey = false;
                                gameFire = false;
                                backKey = false;
                                pendingTransition = true;
                                selectedAction = screen;
                                setScreen(55);
                            }
                            if (selectKey) {
                                selectKey = false;
                            }
                        }
                    } else {
                        updateList();
                        handleScroll();
                        if (selectKey || fireKey || gameFire) {
                            gameFire = false;
                            fireKey = false;
                            selectKey = false;
                            if (showingMessage && menuState[0] == 0) {
                                menuState[0] = 1;
                            } else {
                                pendingTransition = true;
                                setScreen(54);
                            }
                        }
                    }
                } else {
                    handleScroll();
                    updateList();
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        if (screen != 64 && screen != 81) {
                            if (screen == 65) {
                                pendingTransition = true;
                                if (screen == 65) {
                                    setScreen(66);
                                }
                            }
                        } else if (showingMessage) {
                            showingMessage = false;
                            messageVisible = false;
                        } else {
                            pendingTransition = true;
                            if (variant == 4) {
                                if (gameVars[69] >= cupHills.length) {
                                    setScreen(67);
                                } else {
                                    setScreen(55);
                                }
                            } else {
                                setScreen(55);
                            }
                        }
                    }
                    if (screen == 65 && backKey) {
                        backKey = false;
                        pendingTransition = true;
                        setScreen(55);
                    }
                }
            } else {
                // name, look and country entry
                if (menuState[0] == 0) {
                    if (leftKey || gameLeft) {
                        gameLeft = false;
                        leftKey = false;
                        cursorPos--;
                    }
                    if (rightKey || gameRight) {
                        gameRight = false;
                        rightKey = false;
                        cursorPos++;
                    }
                    if (cursorPos > 9) {
                        cursorPos = 9;
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    currentChar = nameChars[cursorPos];
                    if (32 == currentChar) {
                        currentChar = 64;
                    }
                    if (!upKey && !gameUp) {
                        if (downKey || gameDown) {
                            gameDown = false;
                            downKey = false;
                            if (nameEntry) {
                                nameEntry = false;
                                for (int i = 0; i < nameChars.length; i++) {
                                    nameChars[i] = ' ';
                                }
                            } else {
                                currentChar++;
                            }
                            if (currentChar > 90) {
                                currentChar = 48;
                            }
                            if (currentChar > 57 && currentChar < 64) {
                                currentChar = 64;
                            }
                        }
                    } else {
                        gameUp = false;
                        upKey = false;
                        if (nameEntry) {
                            nameEntry = false;
                            for (int i = 0; i < nameChars.length; i++) {
                                nameChars[i] = ' ';
                            }
                        } else {
                            currentChar--;
                        }
                        if (currentChar < 48) {
                            currentChar = 90;
                        }
                        if (currentChar > 57 && currentChar < 64) {
                            currentChar = 57;
                        }
                    }
                    // '@' stands for a blank position
                    if (currentChar != 64) {
                        nameChars[cursorPos] = (char) currentChar;
                    } else {
                        nameChars[cursorPos] = ' ';
                    }
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        menuState[0] = 1;
                    }
                } else if (menuState[0] == 1) {
                    if (leftKey || gameLeft) {
                        gameLeft = false;
                        leftKey = false;
                        if (menuState[2] > 1) {
                            menuState[2]--;
                        } else {
                            menuState[2] = 12;
                        }
                    }
                    if (rightKey || gameRight) {
                        gameRight = false;
                        rightKey = false;
                        if (menuState[2] < 12) {
                            menuState[2]++;
                        } else {
                            menuState[2] = 1;
                        }
                    }
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        menuState[0] = 2;
                        fireKey = true;
                    }
                } else if (menuState[0] == 2) {
                    if (leftKey || gameLeft) {
                        gameLeft = false;
                        leftKey = false;
                        if (menuState[1] > 0) {
                            menuState[1]--;
                        } else {
                            menuState[1] = 4;
                        }
                        iconImage = loadImagePair("MJUM1",
                                new StringBuffer().append("MJUM").append(menuState[1] + 1).toString());
                    }
                    if (rightKey || gameRight) {
                        gameRight = false;
                        rightKey = false;
                        if (menuState[1] < 4) {
                            menuState[1]++;
                        } else {
                            menuState[1] = 0;
                        }
                        iconImage = loadImagePair("MJUM1",
                                new StringBuffer().append("MJUM").append(menuState[1] + 1).toString());
                    }
                    if (selectKey || fireKey || gameFire) {
                        gameFire = false;
                        fireKey = false;
                        selectKey = false;
                        if (screen == 33) {
                            gameVars[61] = menuState[1];
                            gameVars[62] = menuState[2];
                            playerCountry = menuState[2];
                            gameVars[60] = 1;
                            playerName = "";
                            int firstChar;
                            for (firstChar = 0; firstChar < 10 && ' ' == nameChars[firstChar]; firstChar++) {
                            }
                            if (firstChar != 10) {
                                for (int i = 0; i < 10; i++) {
                                    gameVars[i + 50] = nameChars[i];
                                    if (' ' != nameChars[i] && '\0' != nameChars[i]) {
                                        playerName = new StringBuffer().append(playerName).append(nameChars[i])
                                                .toString();
                                    }
                                }
                            } else {
                                playerName = getString(129);
                                int i;
                                for (i = 0; i < playerName.length(); i++) {
                                    gameVars[i + 50] = playerName.charAt(i);
                                }
                                for (; i < 10; i++) {
                                    gameVars[i + 50] = 32;
                                }
                            }
                            flushVars();
                            setScreen(54);
                        }
                    }
                }
                if (backKey) {
                    backKey = false;
                    if (menuState[0] > 0) {
                        menuState[0]--;
                    } else {
                        selectedAction = 54;
                        setScreen(8);
                    }
                }
            }
        }
        if (screen == 30) {
            updateList();
            if (selectKey || fireKey || gameFire) {
                gameFire = false;
                fireKey = false;
                selectKey = false;
                pendingTransition = true;
                setScreen(menuActions[selectedRow]);
            }
            if (backKey) {
                backKey = false;
                setScreen(menuActions[1]);
            }
        }
    }

    public final void sortScores() {
        int[][] ranking = new int[scores.length][2];
        for (int i = 0; i < ranking.length; i++) {
            ranking[i][0] = scores[i];
            ranking[i][1] = i;
        }
        // the last slot represents the player
        ranking[ranking.length - 1][1] = 49;
        for (int pass = 0; pass < ranking.length - 1; pass++) {
            for (int i = 0; i < ranking.length - 1; i++) {
                boolean swapByName = false;
                if (ranking[i + 1][0] == ranking[i][0]) {
                    String nextName;
                    if (ranking[i + 1][1] == 49) {
                        nextName = playerName;
                    } else {
                        nextName = competitorNames[ranking[i + 1][1]];
                    }
                    String currentName;
                    if (ranking[i][1] == 49) {
                        currentName = playerName;
                    } else {
                        currentName = competitorNames[ranking[i][1]];
                    }
                    if (nextName.compareTo(currentName) < 0) {
                        swapByName = true;
                    }
                }
                if (ranking[i + 1][0] > ranking[i][0] || swapByName) {
                    int score = ranking[i + 1][0];
                    ranking[i + 1][0] = ranking[i][0];
                    ranking[i][0] = score;
                    int index = ranking[i + 1][1];
                    ranking[i + 1][1] = ranking[i][1];
                    ranking[i][1] = index;
                }
            }
        }
        if (screen == 67) {
            tableCells = new String[3][3];
        } else {
            tableCells = new String[3][ranking.length];
        }
        for (int i = 0; i < tableCells[0].length; i++) {
            tableCells[0][i] = new StringBuffer().append(i + 1).toString();
            if (ranking[i][1] == 49) {
                bestIndex = i;
                tableCells[1][i] = new StringBuffer().append(countryIndex[playerCountry]).append("+").toString();
                tableCells[1][i] = new StringBuffer().append(tableCells[1][i]).append(playerName).toString();
                highlightRow = i;
            } else {
                tableCells[1][i] = new StringBuffer().append(countryIndex[competitors[ranking[i][1]][1]]).append("+").toString();
                tableCells[1][i] = new StringBuffer().append(tableCells[1][i]).append(competitorNames[ranking[i][1]]).toString();
            }
            tableCells[2][i] = new StringBuffer().append(ranking[i][0]).toString();
        }
    }

    /**
     * Draws the menu background with the mountain panel, the optional title logo
     * and an optional title text of up to two lines.
     */
    private void drawScreenBackground(Graphics g, String title, boolean showLogo) {
        g.setClip(0, 0, width, height);
        g.setColor(13488617);
        g.fillRect(0, 0, width, height);
        g.setClip(0, 0, width, height);
        g.setColor(16711422);
        int mountainTop = height - mountainSprite.scaledHeight(0) >> 1;
        int mountainBottom = mountainTop + mountainSprite.scaledHeight(0) - (mountainSprite.scaledHeight(0) >> 2);
        if (mountainBottom < height) {
            g.fillRect(0, mountainBottom, width, height - mountainBottom);
        }
        mountainSprite.drawAnimation(g, 0, mountainTop, 0, 0);
        int textY = menuTop;
        textY -= 2;
        if (screen == 52 || screen == 51 || screen == 53) {
            textY = 5;
        }
        if (screen == 35 || screen == 33 || screen == 79 || screen == 72) {
            textY = 5;
        }
        if (height < 160 && (screen == 13 || screen == 36 || screen == 37 || screen == 38 || screen == 39)) {
            textY = 5;
        }
        if (titleImage != null && showLogo && textY > titleImage.getHeight()) {
            g.drawImage(titleImage, width - titleImage.getWidth() >> 1, 1, 20);
        }
        if (title == "") {
            return;
        }
        int textWidth;
        if ((textWidth = measureText(title, -1)) > width) {
            String[] lines = wrapText(title, width - (marginX >> 1), -1);
            drawText(g, lines[0], width - measureText(lines[0], -1) >> 1, textY - 3, -1, 20, 0, 0);
            drawText(g, lines[1], width - measureText(lines[1], -1) >> 1, textY + lineHeight - 5, -1, 20, 0, 0);
            return;
        }
        drawText(g, title, width - textWidth >> 1, textY, -1, 20, 0, 0);
    }

    public final void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(colors[4]);
        g.setClip(0, 0, width, height);
        g.setClip(x, y, w, h);
        g.setClip(0, 0, width, height);
        g.setColor(65793);
        g.drawRect(x - 1, y - 1, w + 2, h + 2);
        ScaledSprite.fillGradient(g, x, y, w, h, colors[4], colors[5], true);
        g.setClip(0, 0, width, height);
        g.setColor(3165785);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h);
        g.setColor(16711422);
        g.drawLine(x + w, y, x + w, y + h);
        g.drawLine(x, y + h, x + w, y + h);
    }

    /**
     * Replaces the first occurrence of token with replacement, or, when extract is set,
     * returns the text between token and the following replacement marker.
     */
    protected static String replaceToken(String text, String token, String replacement, boolean extract) {
        int index;
        if ((index = text.indexOf(token)) != -1) {
            if (extract) {
                int end;
                if ((end = text.indexOf(replacement)) != -1 && end > index) {
                    return text.substring(index + token.length(), end);
                }
                return text;
            }
            String head = text.substring(0, index);
            String result = new StringBuffer().append(head).append(replacement).toString();
            int rest;
            if ((rest = index + token.length()) < text.length()) {
                result = new StringBuffer().append(result).append(text.substring(rest)).toString();
            }
            return result;
        }
        return text;
    }

    public final void resetScroll() {
        scrollState[1] = 0;
        scrollState[2] = 0;
        scrollState[0] = 0;
        hasMoreBelow = false;
        rowHeight = 0;
        layoutDirty = true;
        frameCounter = 0;
    }

    public final void handleScroll() {
        if (leftKey || gameLeft) {
            scrollState[1]--;
            gameLeft = false;
            leftKey = false;
        }
        if ((rightKey || gameRight) && hasMoreBelow) {
            scrollState[1]++;
            gameRight = false;
            rightKey = false;
        }
        if ((upKey || gameUp) && frameCounter > 3) {
            scrollState[2]--;
            frameCounter = 0;
        }
        if ((downKey || gameDown) && frameCounter > 3) {
            scrollState[2]++;
            frameCounter = 0;
        }
        if (scrollState[1] < 0) {
            scrollState[1] = 0;
        }
        if (scrollState[2] < 0) {
            scrollState[2] = 0;
        }
    }

    private static String[] splitLines(String text) {
        int length = text.length();
        int pos = 0;
        int count = 1;
        while (pos < length) {
            if (text.charAt(pos) == '\\') {
                if (pos < length - 1 && text.charAt(pos + 1) == 'N') {
                    count++;
                    pos += 2;
                }
                continue;
            }
            pos++;
        }
        String[] lines = new String[count];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "";
        }
        int line = 0;
        pos = 0;
        while (pos < length) {
            char ch;
            if ((ch = text.charAt(pos)) == '\\') {
                if (pos < length - 1 && text.charAt(pos + 1) == 'N' && line < lines.length - 1) {
                    line++;
                    pos += 2;
                }
                continue;
            }
            lines[line] = new StringBuffer().append(lines[line]).append(ch).toString();
            pos++;
        }
        return lines;
    }

    public final void drawTable(Graphics g, String[][] cells, int x, int y, int maxWidth, int areaHeight, boolean framed,
            boolean showHeader, int selected, int layout) {
        drawTable(g, cells, x, y, maxWidth, areaHeight, showHeader, selected, layout, null);
    }

    public final void drawTable(Graphics g, String[][] cells, int x, int y, int maxWidth, int areaHeight, boolean showHeader,
            int selected, int layout, int[] columnFlags) {
        g.setColor(colors[3]);
        g.setColor(65793);
        g.setClip(0, 0, width, height);
        int maxTextWidth = 0;
        int wrapWidth = (width << 1) * 3;
        int usedWidth = 0;
        int maxRows = 0;
        int top = y;
        g.setClip(0, 0, width, height);
        if (layoutDirty) {
            layoutDirty = false;
            int available = width - 2;
            rowHeight = 0;
            if (layout == 0) {
                columnWidths = new int[cells.length];
                cellHighlight = new boolean[cells.length][cells[0].length];
                for (int col = 0; col < cells.length; col++) {
                    for (int row = 0; row < cells[col].length; row++) {
                        cellHighlight[col][row] = false;
                        if (cells[col][row] != "") {
                            String[] lines = wrapText(cells[col][row], wrapWidth, -1);
                            int cellHeight = 1 + lines.length * (1 + lineHeight);
                            rowHeight = cellHeight > rowHeight ? cellHeight : rowHeight;
                            if (lines.length > 1) {
                                cellHighlight[col][row] = true;
                            }
                            for (int line = 0; line < lines.length; line++) {
                                if (lines[line] != "" && maxTextWidth < measureText(lines[line], -1)) {
                                    maxTextWidth = measureText(lines[line], -1);
                                }
                            }
                        }
                    }
                    int colWidth = maxTextWidth + 2;
                    if (columnFlags != null && columnFlags[col] > 999 && flagPanel != null) {
                        colWidth += flagPanel.scaledWidth(0) + 2;
                    }
                    columnWidths[col] = colWidth;
                    maxTextWidth = 0;
                }
                int total = 0;
                for (int col = 0; col < columnWidths.length; col++) {
                    total += columnWidths[col];
                }
                int extra;
                if ((extra = available - total) > 3) {
                    for (int col = 0; col < columnWidths.length; col++) {
                        int share;
                        if (columnFlags != null && columnFlags.length > col && columnFlags[col] % 100 != 0) {
                            share = columnFlags[col] % 100 * total / 100;
                        } else {
                            share = columnWidths[col];
                        }
                        columnWidths[col] += extra * share / total;
                    }
                }
                usedWidth = 0;
            }
            if (layout == 1) {
                cellHighlight = new boolean[cells.length][cells[0].length];
                columnWidths = new int[cells.length];
                int twoLines = 3 + (lineHeight << 1);
                rowHeight = twoLines > 2 + lineHeight ? twoLines : 2 + lineHeight;
                for (int col = 0; col < cells.length; col++) {
                    for (int row = 0; row < cells[col].length; row++) {
                        cellHighlight[col][row] = false;
                    }
                }
                columnWidths[0] = measureText("99", -1) + 2;
                if (screen == 67 || screen == 86 || screen == 84) {
                    columnWidths[0] = measureText("9", -1) + 2;
                    if (screen == 86) {
                        rowHeight -= 1 + lineHeight;
                    }
                }
                if (screen == 11 && mode == 8) {
                    rowHeight -= 1 + lineHeight;
                }
                columnWidths[1] = measureText("999.9", -1) + 2;
                int nameWidth = 0;
                for (int i = 0; i < competitorNames.length; i++) {
                    if (nameWidth < measureText(competitorNames[i], -1)) {
                        nameWidth = measureText(competitorNames[i], -1);
                    }
                }
                nameWidth++;
                if (flagPanel != null) {
                    nameWidth += flagPanel.scaledWidth(0) + 1;
                }
                int minWidth = (measureText("999.9", -1) << 1) + 2;
                columnWidths[1] += nameWidth > minWidth ? nameWidth : minWidth;
                columnWidths[2] = 0;
                int total = columnWidths[0] + columnWidths[1];
                int extra;
                if ((extra = available - total) > 3) {
                    for (int col = 0; col < 2; col++) {
                        int share;
                        if (columnFlags != null && columnFlags.length > col) {
                            share = columnFlags[col] % 100 * total / 100;
                        } else {
                            share = columnWidths[col];
                        }
                        columnWidths[col] += extra * share / total;
                    }
                }
            }
            if (layout == 3) {
                cellHighlight = new boolean[cells.length][cells[0].length];
                columnWidths = new int[cells.length];
                int twoLines = 3 + (lineHeight << 1);
                rowHeight = twoLines > 2 + lineHeight ? twoLines : 2 + lineHeight;
                for (int col = 0; col < cells.length; col++) {
                    for (int row = 0; row < cells[col].length; row++) {
                        if (col == 1) {
                            cellHighlight[col][row] = true;
                        } else {
                            cellHighlight[col][row] = false;
                        }
                    }
                }
                columnWidths[0] = measureText("99", -1) + 2;
                columnWidths[2] = 0;
                int nameWidth = 0;
                for (int i = 0; i < hillNames.length; i++) {
                    if (nameWidth < measureText(hillNames[i], -1)) {
                        nameWidth = measureText(hillNames[i], -1);
                    }
                }
                columnWidths[1] = nameWidth;
                int total = columnWidths[0] + columnWidths[1];
                int extra;
                if ((extra = available - total) > 3) {
                    for (int col = 0; col < 2; col++) {
                        int share;
                        if (columnFlags != null && columnFlags.length > col) {
                            share = columnFlags[col] % 100 * total / 100;
                        } else {
                            share = columnWidths[col];
                        }
                        columnWidths[col] += extra * share / total;
                    }
                }
            }
            rowHeight++;
            columnAlign = new char[columnWidths.length];
            for (int col = 0; col < columnAlign.length; col++) {
                int align = 0;
                if (columnFlags != null && columnFlags.length > col) {
                    align = columnFlags[col] % 1000 / 100;
                }
                columnAlign[col] = (char) align;
            }
            int visible = areaHeight / rowHeight;
            if (selected >= visible) {
                scrollState[2] = selected - visible + 1;
            }
            if (screen == 11) {
                return;
            }
        }
        int rowH = rowHeight;
        int totalWidth = 0;
        for (int col = 0; col < columnWidths.length; col++) {
            totalWidth += columnWidths[col];
        }
        int left = width - totalWidth >> 1;
        if (layout != 2) {
            maxWidth = width - (left << 1) + 8;
        }
        if (scrollState[1] > 0) {
            drawText(g, "<", left - 2 - measureText("<", -1), top + (areaHeight >> 1) - (lineHeight >> 1), 1, 0, 0, 0);
        }
        if (hasMoreBelow) {
            drawText(g, ">", width - left + 2, top + (areaHeight >> 1) - (lineHeight >> 1), 1, 0, 0, 0);
        }
        for (int col = 0; col < cells.length; col++) {
            if (maxRows < cells[col].length) {
                maxRows = cells[col].length;
            }
        }
        if (cells[0].length - scrollState[2] < areaHeight / rowH && maxRows * rowH > areaHeight) {
            scrollState[2] = maxRows - areaHeight / rowH;
        } else if (maxRows * rowH < areaHeight) {
            scrollState[2] = 0;
        }
        if (scrollState[2] > 0) {
            drawText(g, "{", width - measureText("{", -1) >> 1, top - 1 - lineHeight, 1, 0, 0, 0);
        }
        if (maxRows * rowH > areaHeight && areaHeight / rowH + scrollState[2] < maxRows) {
            drawText(g, "}", width - measureText("}", -1) >> 1, top + 1 + areaHeight, 1, 0, 0, 0);
        }
        if (cells[0].length * rowH < areaHeight) {
            top += areaHeight - (cells[0].length - scrollState[2]) * rowH >> 1;
        }
        int highlighted = selected;
        int col = scrollState[1] + 1;
        while (col < cells.length + 1) {
            int colWidth = columnWidths[col - 1];
            rowH = rowHeight;
            if (usedWidth + colWidth < maxWidth && colWidth > 0) {
                hasMoreBelow = false;
                if (col > 0) {
                    for (int row = 0; row < cells[col - 1].length - scrollState[2]; row++) {
                        if ((row + 1) * rowH < areaHeight + 1) {
                            scrollState[0] = row;
                            String[] lines;
                            if (cellHighlight[col - 1][row + scrollState[2]]) {
                                lines = splitLines(cells[col - 1][row + scrollState[2]]);
                            } else {
                                lines = new String[1];
                                lines[0] = cells[col - 1][row + scrollState[2]];
                            }
                            if (row + scrollState[2] == selected) {
                                highlighted = selected;
                            }
                            boolean blink = row + scrollState[2] == highlighted && highlighted > -1 && (frameCounter & 7) < 3;
                            for (int line = 0; line < lines.length; line++) {
                                if (layout == 0) {
                                    int flagWidth = 0;
                                    int flagFrame = 0;
                                    if (columnFlags != null && flagPanel != null && columnFlags[col - 1] > 999) {
                                        flagWidth = flagPanel.scaledWidth(0) + 2;
                                        int separator = lines[line].indexOf("+");
                                        flagFrame = Integer.parseInt(lines[line].substring(0, separator));
                                        lines[line] = lines[line].substring(separator + 1);
                                    }
                                    int textX = colWidth - flagWidth - measureText(lines[line], -1) >> 1;
                                    int gap = (rowH - lines.length * lineHeight) / (lines.length + 1);
                                    if (columnAlign[col - 1] == '\u0001') {
                                        textX = 1;
                                    } else if (columnAlign[col - 1] == '\u0002') {
                                        textX = colWidth - flagWidth - measureText(lines[line], -1) - 1;
                                    }
                                    if (columnFlags != null && flagPanel != null && columnFlags[col - 1] > 999) {
                                        flagPanel.drawFrame(g, left + usedWidth + textX,
                                                rowH * row + top + 1 + (lineHeight - flagPanel.scaledHeight(0) >> 1), flagFrame);
                                        textX += flagPanel.scaledWidth(0) + 2;
                                    }
                                    if (blink) {
                                        drawText(g, lines[line], left + usedWidth + textX,
                                                rowH * row + gap + top + line * (lineHeight + gap), -1, 12, 0, 0);
                                    } else {
                                        drawText(g, lines[line], left + usedWidth + textX,
                                                rowH * row + gap + top + line * (lineHeight + gap), -1, 16, 0, 0);
                                    }
                                }
                                if (layout == 1 && col - 1 == 1) {
                                    int textX = left + usedWidth + 2;
                                    String[] parts = splitLines(lines[0]);
                                    if (flagPanel != null) {
                                        flagPanel.drawFrame(g, textX,
                                                rowH * row + top + 1 + (lineHeight - flagPanel.scaledHeight(0) >> 1),
                                                Integer.parseInt(parts[0]));
                                        textX += flagPanel.scaledWidth(0) + 2;
                                    }
                                    drawText(g, parts[1], textX, rowH * row + top + 1, -1, blink ? 12 : 16, 0, 0);
                                    String[] values = splitLines(cells[col][row + scrollState[2]]);
                                    if (screen != 84 && screen != 86) {
                                        drawText(g, values[0], left + usedWidth + colWidth - measureText(values[0], -1) - 2,
                                                rowH * row + top + (rowH - lineHeight >> 1), -1, blink ? 4 : 0, 0, 0);
                                    } else {
                                        drawText(g, values[0], left + usedWidth + colWidth - measureText(values[0], -1) - 2,
                                                rowH * row + top + 1, -1, blink ? 4 : 0, 0, 0);
                                    }
                                    if ((mode != 8 || screen == 86) && screen != 86) {
                                        drawText(g, values[1], left + usedWidth + 2, rowH * row + top + rowH - 1 - lineHeight - 1,
                                                -1, blink ? 12 : 16, 0, 0);
                                    }
                                }
                                if (layout == 3 && col - 1 > 0) {
                                    int textX = left + usedWidth + 2;
                                    if (line == 0) {
                                        drawText(g, lines[0], textX, rowH * row + top + 1, -1, blink ? 12 : 16, 0, 0);
                                    } else {
                                        drawText(g, lines[1], textX, rowH * row + top + 2 + lineHeight, -1, blink ? 12 : 16, 0,
                                                0);
                                        if (flagPanel != null) {
                                            flagPanel.drawFrame(g, left + usedWidth + colWidth - 2 - flagPanel.scaledWidth(0),
                                                    rowH * row + top + (rowH - flagPanel.scaledHeight(0) >> 1),
                                                    Integer.parseInt(cells[col][row + scrollState[2]]));
                                        }
                                    }
                                } else if (layout != 0 && col - 1 == 0) {
                                    int textX = colWidth - measureText(lines[line], -1) >> 1;
                                    int gap = (rowH - lines.length * lineHeight) / (lines.length + 1);
                                    if (blink) {
                                        drawText(g, lines[line], left + usedWidth + textX,
                                                rowH * row + gap + top + line * (lineHeight + gap), -1, 4, 0, 0);
                                    } else {
                                        drawText(g, lines[line], left + usedWidth + textX,
                                                rowH * row + gap + top + line * (lineHeight + gap), -1, 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                usedWidth += colWidth;
                col++;
                continue;
            }
            if (colWidth > 0) {
                hasMoreBelow = true;
            }
            break;
        }
        g.setClip(0, 0, width, height);
        if (layout != 12) {
            for (int row = 0; row < maxRows + 1 - scrollState[2]; row++) {
                if (maxRows - scrollState[2] != 0 && row * rowH < areaHeight + 1) {
                    g.drawLine(left, top + row * rowH - 1, left + usedWidth, top + row * rowH - 1);
                }
            }
        }
    }

    public final void showMessage(String title, String body, String imageName) {
        messageVisible = true;
        messageLines = wrapText(title, width - (marginX << 1), -1);
        int headerHeight = 0 + (2 + lineHeight * messageLines.length + (lineHeight >> 1));
        messageImage = null;
        messageImage = loadImage(imageName);
        if (messageImage != null) {
            headerHeight += messageImage.getHeight() + 2;
        }
        int bodyOffset = headerHeight;
        int bodyTop = headerHeight + (lineHeight << 1);
        String[] bodyLines = wrapText(body, width - (marginX << 1), -1);
        int bodyHeight = bodyLines.length * (lineHeight + 5) + lineHeight;
        int margin = lineHeight + 2;
        if (bodyTop + bodyHeight > height - (margin << 1)) {
            bodyHeight = height - (margin << 1) - bodyTop;
            messageTop = margin - 2;
            messageHeight = height - (margin << 1);
        } else {
            messageTop = height - (bodyTop + bodyHeight) >> 1;
            messageHeight = bodyTop + bodyHeight;
        }
        scrollPanel.configure(body, marginX, messageTop + bodyOffset - lineHeight + 4, width - (marginX << 1),
                bodyHeight + (lineHeight << 1) - 4, 8, -1, 1, 0);
    }

    public final void drawMessage(Graphics g) {
        if (messageVisible) {
            drawBox(g, marginX >> 1, messageTop, width - marginX, messageHeight);
            scrollPanel.scroll();
            int y = messageTop + (lineHeight >> 1);
            if (messageLines != null) {
                for (int i = 0; i < messageLines.length; i++) {
                    drawText(g, messageLines[i], width - measureText(messageLines[i], -1) >> 1, y + i * lineHeight, -1, 0, 0,
                            0);
                }
                y += messageLines.length * lineHeight + 2 + 1;
            }
            if (messageImage != null) {
                int imageWidth = screen == 120 ? messageImage.getWidth() >> 1 : messageImage.getWidth();
                g.setClip(width - imageWidth >> 1, y, imageWidth, messageImage.getHeight());
                g.drawImage(messageImage, width - imageWidth >> 1, y, 20);
            }
            scrollPanel.paint(g);
            if ((frameCounter & 7) > 3) {
                drawText(g, getString(215), width - measureText(getString(215), -1) >> 1,
                        messageTop + messageHeight - lineHeight - (lineHeight >> 1), -1, 16, 0, 0);
            }
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(16777215);
        if (screen == 11) {
            if (screenStep < 10) {
                drawScreenBackground(g, "", true);
                g.setColor(128);
                int progress;
                if ((progress = screenStep + 1) > 10) {
                    progress = 10;
                }
                g.setColor(colors[1]);
                g.fillRect(0, height - footerHeight, width, footerHeight);
                g.setColor(colors[2]);
                g.setClip(0, height - footerHeight, width, footerHeight);
                if (tileImage != null) {
                    for (int x = 0; x < width; x += tileImage.getWidth()) {
                        g.drawImage(tileImage, x, height - footerHeight, 20);
                    }
                }
                ScaledSprite.fillGradient(g, 0, height - footerHeight + 1, width * progress / 10, footerHeight, 16760832,
                        16744448, false);
                drawText(g, getString(103), width - measureText(getString(103), -1) >> 1,
                        height - footerHeight + (footerHeight - lineHeight >> 1), -1, 12, 0, 0);
            } else {
                gameView.paint(g);
                drawText(g, getString(17), width - 1 - measureText(getString(17), -1), height - lineHeight + 1, -1, 12, 0, 0);
            }
        } else if (screen == 10) {
            gameView.paint(g);
            g.setColor(colors[4]);
            g.setClip(0, 0, width, height);
            int boxX;
            if ((boxX = (width - menuWidth - (marginX << 1) >> 1) - 8) < 2) {
                boxX = 2;
            }
            if (boxX > width >> 3) {
                boxX = width >> 3;
            }
            int fullHeight = 12 * lineHeight + (lineHeight >> 1);
            int innerHeight = fullHeight - lineHeight;
            int contentHeight = innerHeight - lineHeight;
            int boxY = (height - contentHeight >> 1) - (lineHeight << 1);
            g.fillRect(boxX, boxY, width - (boxX << 1), contentHeight + (lineHeight << 1));
            drawBox(g, boxX, boxY, width - (boxX << 1), contentHeight + (lineHeight << 1));
            drawText(g, getString(6), width - measureText(getString(6), -1) >> 1, boxY + (lineHeight >> 1) - 1, -1, 0, 0, 0);
            if (panelHeight == 1) {
                drawText(g, getString(15), width - measureText(getString(15), -1) >> 1,
                        boxY + (lineHeight >> 1) - 1 + lineHeight + 2, -1, 0, 0, 0);
            }
            if (showingMessage) {
                String[] lines = wrapText(getString(31), width - (boxX << 1) - marginX, -1);
                for (int i = 0; i < lines.length; i++) {
                    drawText(g, lines[i], width - measureText(lines[i], -1) >> 1,
                            boxY + (lineHeight << 1) + ((3 - lines.length) * lineHeight >> 1) + lineHeight * i, -1, 8, 1, 0);
                }
                drawList(g);
            } else if (panelHeight > 10) {
                int panelY = (height - panelHeight >> 1) - lineHeight - (lineHeight >> 1);
                drawBox(g, marginX >> 1, panelY, width - marginX, panelHeight + lineHeight + (lineHeight >> 1));
                drawText(g, statusText, width - measureText(statusText, -1) >> 1, panelY + (lineHeight >> 2), -1, 0, 0, 0);
                scrollPanel.paint(g);
            } else {
                drawList(g);
            }
        } else if (screen == 4) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            drawScreenBackground(g, "", true);
            g.setColor(128);
            int progress;
            if ((progress = screenStep + 1) > 12) {
                progress = 12;
            }
            ScaledSprite.fillGradient(g, 0, height - (footerHeight >> 1), width * progress / 10, footerHeight, 16760832,
                    16744448, false);
        } else if (screen != 2 && screen != 1) {
            if (screen != 33 && screen != 79) {
                if (screen == 6) {
                    drawScreenBackground(g, "", false);
                    drawList(g);
                    textPanel.paint(g);
                } else if (screen == 5) {
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    drawScreenBackground(g, "", true);
                } else if (screen == 8) {
                    drawScreenBackground(g, getString(demoMode ? 155 : 19), true);
                    drawList(g);
                } else if (screen != 13 && screen != 15) {
                    if (screen != 14 && screen != 50 && screen != 54 && screen != 78 && screen != 55) {
                        if (screen >= 36 && screen <= 39) {
                            int top = menuTop;
                            int title = 34;
                            if (screen == 36) {
                                title = 18;
                            } else if (screen == 38) {
                                title = 163;
                            } else if (screen == 39) {
                                title = 173;
                            }
                            if (height < 160) {
                                top = 8;
                                drawScreenBackground(g, getString(title), false);
                            } else {
                                drawScreenBackground(g, getString(title), true);
                            }
                            drawBox(g, -5, top + lineHeight + (lineHeight >> 1), width + 10,
                                    height - (top + lineHeight + lineHeight) - footerHeight);
                            textPanel.paint(g);
                        } else if (screen == 69) {
                            g.setColor(16316663);
                            g.fillRect(0, 0, width, height);
                            int logoX = width - logoImage.getWidth() >> 1;
                            g.drawImage(logoImage, logoX,
                                    (textPanel.viewport[1] < textPanel.lines.length
                                            ? textPanel.viewport[3] - (textPanel.fontHeight >> 1)
                                            : textPanel.viewport[3]) - logoImage.getHeight() >> 1, 20);
                            textPanel.paint(g);
                            if (rightText != "") {
                                drawList(g);
                            }
                        } else if (screen != 58 && screen != 66) {
                            if (screen != 64 && screen != 81 && screen != 65) {
                                if (screen != 67 && screen != 86 && screen != 84) {
                                    if (screen == 35) {
                                        drawJumperStats(g);
                                    }
                                } else {
                                    drawResults(g);
                                }
                            } else {
                                drawScreenBackground(g, "", false);
                                drawBox(g, -5, lineHeight, width + 10, height - footerHeight - lineHeight - (lineHeight >> 1));
                                drawList(g);
                                if (screen == 65) {
                                    drawTable(g, tableCells, marginX >> 1, lineHeight << 2, width - marginX,
                                            height - footerHeight - (lineHeight << 2) - lineHeight - (lineHeight >> 1), true,
                                            true, highlightRow, 3);
                                } else if (screen != 64 && screen != 81) {
                                    drawTable(g, tableCells, marginX >> 1, lineHeight << 2, width - marginX,
                                            height - footerHeight - (lineHeight << 2) - lineHeight - (lineHeight >> 1), true,
                                            true, highlightRow, 0);
                                } else {
                                    int[] flags = {0, 1100, 0};
                                    drawTable(g, tableCells, marginX >> 1, lineHeight << 2, width - marginX,
                                            height - footerHeight - (lineHeight << 2) - lineHeight - (lineHeight >> 1), true,
                                            highlightRow, 0, flags);
                                }
                            }
                        } else {
                            drawScreenBackground(g, "", false);
                            if (screen == 58) {
                                selectedIndex = selectedRow;
                            }
                            drawBox(g, -5, lineHeight, width + 10, height - footerHeight - lineHeight - (lineHeight >> 1));
                            drawList(g);
                            int headerTop = (lineHeight >> 1) + (lineHeight << 1) + (menuWidth >> 3);
                            int nameY = headerTop + ((lineHeight >> 1) + (menuWidth >> 3));
                            String hillName = countryName(hillData[selectedIndex][3], false);
                            drawText(g, hillName, width - measureText(hillName, -1) >> 1, nameY, -1, 0, 0, 0);
                            int flagY = nameY + (lineHeight + (lineHeight >> 2));
                            if (flagPanel != null) {
                                flagPanel.drawFrame(g, width - flagPanel.scaledWidth(0) >> 1, flagY,
                                        countryIndex[hillData[selectedIndex][3]]);
                            }
                            if (screen == 58 && iconImage != null && (unlockMask & 1 << selectedIndex) == 0
                                    && (frameCounter & 7) > 3) {
                                byte lockY = lineHeight;
                                g.setClip(width - (iconImage.getWidth() >> 1) >> 1, lockY, iconImage.getWidth() >> 1,
                                        iconImage.getHeight());
                                g.drawImage(iconImage, width - (iconImage.getWidth() >> 1) >> 1, lockY, 20);
                            }
                            textPanel.paint(g);
                            if (showingMessage) {
                                if (!messageVisible) {
                                    showMessage(getString(182), getString(142), "ICON8");
                                }
                                drawMessage(g);
                            }
                        }
                    } else {
                        int title = 15;
                        switch (screen) {
                            case 50:
                                title = 28;
                                break;
                            case 54:
                                title = 27;
                                break;
                            case 78:
                                title = 134;
                                break;
                            default:
                                break;
                        }
                        if (screen == 55) {
                            switch (variant) {
                                case 4:
                                    title = 89;
                                    break;
                                default:
                                    break;
                            }
                        }
                        String titleText = title == -1 ? "" : getString(title);
                        drawScreenBackground(g, titleText, true);
                        drawList(g);
                    }
                } else {
                    int top = menuTop;
                    if (height < 160) {
                        top = 8;
                        drawScreenBackground(g, getString(16), false);
                    } else {
                        drawScreenBackground(g, getString(16), true);
                    }
                    drawBox(g, -5, top + lineHeight + (lineHeight >> 1), width + 10,
                            height - (top + lineHeight + lineHeight) - footerHeight);
                    textPanel.paint(g);
                }
            } else {
                drawNameEntry(g);
            }
        } else {
            g.setColor(16316663);
            g.fillRect(0, 0, width, height);
            if (logoImage != null) {
                g.drawImage(logoImage, width - logoImage.getWidth() >> 1, height - logoImage.getHeight() >> 1, 20);
            } else {
                String label = "ACME STUDIO";
                if (screen == 1) {
                    label = "SAMPLE PUBLISHER";
                }
                drawText(g, label, width - measureText(label, -1) >> 1, height - lineHeight >> 1, -1, 20, 0, 0);
            }
        }
        if (screen != 30 && screen != 70) {
            if (screen == 9) {
                drawScreenBackground(g, getString(9), true);
                drawList(g);
            } else if (screen == 7) {
                g.setClip(0, height - footerHeight, width, footerHeight);
            }
        } else {
            drawScreenBackground(g, "", true);
            if (screen == 70) {
                textPanel.paint(g);
            } else {
                infoLines = wrapText(infoText, width - (marginX >> 1), -1);
                for (int i = 0; i < infoLines.length; i++) {
                    drawText(g, infoLines[i], width - measureText(infoLines[i], -1) >> 1,
                            (screen == 30 ? height >> 1 : height - footerHeight) - lineHeight + 4 - 2
                                    - (infoLines.length - 1) * (lineHeight + 1) + (lineHeight + 1) * i, -1, 16, 0, 0);
                }
                drawList(g);
            }
        }
        if (showingMessage && screen != 10 && screen != 11) {
            drawMessage(g);
            return;
        }
        if (showFooter) {
            g.setClip(0, 0, width, height);
            if (fullWidthFooter) {
                g.setColor(colors[1]);
                g.fillRect(0, height - footerHeight, width, footerHeight);
                g.setColor(65793);
                g.fillRect(0, height - footerHeight, width, 1);
                g.setColor(colors[2]);
                g.setClip(0, height - footerHeight, width, footerHeight);
                if (tileImage != null) {
                    for (int x = 0; x < width; x += tileImage.getWidth()) {
                        g.drawImage(tileImage, x, height - footerHeight, 20);
                    }
                }
            }
            int textY = height - footerHeight + (footerHeight - lineHeight >> 1);
            textY++;
            if (leftText != "") {
                drawText(g, leftText, 4, textY, -1, 20, 0, 0);
            }
            if (rightText != "") {
                drawText(g, rightText, -4, textY, -1, 20, 2, width - measureText(rightText, -1));
            }
            if (centerText != "") {
                drawText(g, centerText, width - measureText(centerText, -1) >> 1, textY, -1, 20, 0, 0);
            }
        }
    }

    private void drawJumperStats(Graphics g) {
        drawScreenBackground(g, getString(176), false);
        int top = 5 + lineHeight + (lineHeight >> 1);
        g.setClip(0, 0, width, height);
        int labelWidth = measureText(getString(120), -1) > measureText(getString(122), 1) ? measureText(getString(120), -1)
                : measureText(getString(122), 1);
        labelWidth = measureText(getString(121), -1) > labelWidth ? measureText(getString(121), -1) : labelWidth;
        labelWidth = measureText(getString(123), -1) > labelWidth ? measureText(getString(123), -1) : labelWidth;
        int valueWidth = 0;
        for (int i = 0; i < 4; i++) {
            valueWidth = measureText(getString(i + 125), -1) > valueWidth ? measureText(getString(i + 125), -1) : valueWidth;
        }
        valueWidth = measureText(new StringBuffer().append(getString(124)).append(" WWW").toString(), -1) > valueWidth
                ? measureText(new StringBuffer().append(getString(124)).append(" WWW").toString(), -1)
                : valueWidth;
        int rowWidth;
        if (height < 160) {
            rowWidth = labelWidth + measureText(" L3", -1);
        } else {
            rowWidth = labelWidth + valueWidth;
        }
        int boxWidth = measureText(playerName, -1) > rowWidth ? measureText(playerName, -1) : rowWidth;
        int boxX = width - boxWidth - 6 >> 1;
        int headerHeight = (lineHeight << 1) + lineHeight + lineHeight - 6;
        if (flagPanel != null) {
            headerHeight += flagPanel.scaledHeight(0);
        }
        int headerBoxHeight = headerHeight - ((lineHeight >> 1) - 1);
        int statHeight = (lineHeight << 1) + 1 + lineHeight - 6;
        if (height < 160) {
            statHeight = (lineHeight << 1) - 6;
        }
        int spare = height - footerHeight - top - headerBoxHeight - (statHeight << 2);
        int spacing = spare / 5;
        int headerY = top - 2;
        drawBox(g, boxX, headerY + 3, boxWidth + 6, headerBoxHeight);
        int textY = headerY + ((lineHeight >> 1) + 1);
        drawText(g, playerName, boxX + (boxWidth - measureText(playerName, -1) >> 1) + 3, textY, -1,
                menuState[0] == 0 ? 4 : 0, 0, 0);
        if (flagPanel != null) {
            int flagX = boxX + (boxWidth + 6 - flagPanel.scaledWidth(0) >> 1);
            int flagY = textY + (lineHeight + (lineHeight >> 2));
            flagPanel.drawFrame(g, flagX, flagY, countryIndex[playerCountry]);
            textY = flagY + (flagPanel.scaledHeight(0) + (lineHeight >> 2));
        }
        drawText(g, countryName(playerCountry, false), boxX + (boxWidth - measureText(countryName(playerCountry, false), -1) >> 1) + 3,
                textY, -1, 8 + (menuState[0] == 0 ? 4 : 0), 0, 0);
        for (int i = 0; i < 4; i++) {
            int rowY = top - 2 + spacing + headerBoxHeight + (statHeight + spacing) * i;
            drawBox(g, boxX, rowY + 3, boxWidth + 6, statHeight);
            int rowTextY = rowY + (lineHeight >> 1);
            rowTextY++;
            drawText(g, new StringBuffer().append(getString(i + 120)).append(":").toString(), boxX + 3, rowTextY, -1, 8, 0,
                    0);
            int value = skills[1];
            if (i == 1) {
                value = skills[0];
            } else if (i == 2) {
                value = skills[4];
            } else if (i == 3) {
                value = skills[3];
            }
            String prefix;
            if (height < 160) {
                prefix = " ";
            } else {
                prefix = getString(124);
                rowTextY += lineHeight + 1;
            }
            String valueText;
            if (i == 3) {
                valueText = new StringBuffer().append(prefix).append(" ").append(value).toString();
            } else {
                valueText = new StringBuffer().append(prefix).append(" ").append(getString(value + 125)).toString();
            }
            drawText(g, valueText, boxX + 3 + boxWidth - measureText(valueText, -1), rowTextY, -1, 0, 0, 0);
        }
    }

    private void drawResults(Graphics g) {
        drawScreenBackground(g, "", false);
        drawBox(g, -5, lineHeight, width + 10, height - footerHeight - lineHeight - (lineHeight >> 1));
        drawList(g);
        if (screen == 86 || screen == 84) {
            int nameY = (lineHeight << 1) + 6;
            String hillName = hillNames[selectedIndex];
            int nameX = width - measureText(hillName, -1) >> 1;
            if (flagPanel != null) {
                int gap = lineHeight >> 1;
                nameX += flagPanel.scaledWidth(0) + gap >> 1;
                flagPanel.drawFrame(g, nameX - flagPanel.scaledWidth(0) - gap, nameY + (lineHeight - flagPanel.scaledHeight(0)),
                        countryIndex[hillData[selectedIndex][3]]);
            }
            drawText(g, hillName, nameX, nameY, -1, 16, 0, 0);
        }
        int tableTop = (lineHeight << 2) + (lineHeight >> 1);
        int tableHeight = (lineHeight << 1 << 2) + (lineHeight >> 2);
        int gap = height - footerHeight - lineHeight - tableTop - tableHeight >> 1;
        if (finalPlace == 1) {
            int needed = tableHeight + (lineHeight << 2);
            if (iconImage != null) {
                needed += iconImage.getHeight();
            }
            gap = (height - footerHeight - lineHeight - tableTop - needed) / 3;
        }
        if (gap < 6 && finalPlace == 1) {
            showingMessage = true;
            int needed = (lineHeight << 1 << 2) + (lineHeight >> 2);
            gap = height - footerHeight - lineHeight - tableTop - needed >> 1;
        }
        if (menuState[0] == 1 && showingMessage) {
            int needed = lineHeight << 2;
            if (iconImage != null) {
                needed += iconImage.getHeight();
            }
            gap = height - footerHeight - lineHeight - tableTop - needed >> 1;
        }
        int y = tableTop + gap;
        if (menuState[0] == 0) {
            drawText(g, getString(146), width - measureText(getString(146), -1) >> 1, y, -1, 16, 0, 0);
            if (screen == 67) {
                int[] flags = {0, 1100, 0};
                drawTable(g, tableCells, marginX >> 1, y + lineHeight, width - marginX,
                        (lineHeight + (lineHeight >> 1)) * 3 + lineHeight, false, highlightRow, 0, flags);
            } else {
                int areaHeight = (lineHeight << 1) * 3 + lineHeight - 4;
                drawTable(g, tableCells, marginX >> 1, y + lineHeight, width - marginX, areaHeight - lineHeight, true, false,
                        highlightRow, 1);
            }
            y += gap + (lineHeight << 1 << 2) + (lineHeight >> 1);
        }
        if (finalPlace == 1 && (menuState[0] == 0 && !showingMessage || menuState[0] == 1 && showingMessage)) {
            drawText(g, getString(131), width - measureText(getString(131), -1) >> 1, y, -1, 4, 0, 0);
            int imageY = y + (lineHeight << 1);
            if (iconImage != null) {
                g.setClip(0, 0, width, height);
                g.drawImage(iconImage, width - iconImage.getWidth() >> 1, imageY, 20);
                imageY += iconImage.getHeight() + lineHeight;
            }
            drawText(g, getString(202), width - measureText(getString(202), -1) >> 1, imageY, -1, 16, 0, 0);
        }
    }

    private void drawNameEntry(Graphics g) {
        drawScreenBackground(g, screen == 33 ? getString(111) : getString(134), false);
        int top = 5 + lineHeight;
        String sample = "WWWWWWWWWWWW";
        int boxWidth = measureText(getString(105), -1) > measureText(sample, 1) ? measureText(getString(105), -1)
                : measureText(sample, 1);
        boxWidth = measureText(new StringBuffer().append("< ").append(getString(110)).append(" >").toString(), -1) > boxWidth
                ? measureText(new StringBuffer().append("< ").append(getString(110)).append(" >").toString(), -1)
                : boxWidth;
        boxWidth = measureText(getString(181), -1) > boxWidth ? measureText(getString(181), -1) : boxWidth;
        boxWidth = menuWidth > boxWidth ? menuWidth : boxWidth;
        boxWidth += 4;
        int pad = lineHeight / 3;
        int boxX = width - boxWidth - (pad << 1) >> 1;
        int nameBoxHeight = (lineHeight << 2) + (lineHeight >> 1) - 14 + 1;
        int flagBoxHeight = (lineHeight << 2) - 14 + 3;
        if (flagPanel != null) {
            flagBoxHeight += flagPanel.scaledHeight(0);
        }
        int spare = height - footerHeight - top - nameBoxHeight - flagBoxHeight;
        int spacing = spare >> 2;
        int baseY = top - 7;
        drawBox(g, boxX, baseY + spacing + 7, boxWidth + (pad << 1), nameBoxHeight);
        drawText(g, getString(105), boxX + (boxWidth - measureText(getString(105), -1) >> 1) + pad,
                baseY + spacing + lineHeight, -1, 8 + (menuState[0] == 0 ? 4 : 0), 0, 0);
        for (int i = 0; i < 10; i++) {
            String prefix = "";
            String letter;
            if (' ' == nameChars[i]) {
                letter = new StringBuffer().append(prefix).append("-").toString();
            } else {
                letter = new StringBuffer().append(prefix).append(nameChars[i]).toString();
            }
            drawText(g, letter,
                    boxX + pad + (boxWidth - measureText(sample, 1) >> 1) + measureText("W", 1) + i * (1 + measureText("W", 0)),
                    baseY + spacing + (lineHeight << 1) + 2, 0, 8, 0, 0);
        }
        int lettersLeft = boxX + pad + (boxWidth - measureText(sample, 1) >> 1) + measureText("W", 1);
        int lettersRight = boxX + pad + (boxWidth - measureText(sample, 1) >> 1) + measureText("W", 1)
                + 10 * (1 + measureText("W", 0));
        if (menuState[0] == 0 && (frameCounter & 7) > 3) {
            drawText(g, "<", lettersLeft - 10, baseY + spacing + (lineHeight << 1) + 2, 0, 8, 0, 0);
            drawText(g, ">", lettersRight + 10 - measureText(">", -1), baseY + spacing + (lineHeight << 1) + 2, 0, 8, 0, 0);
        }
        if (menuState[0] == 0 && (frameCounter & 7) > 3) {
            drawText(g, "{",
                    boxX + pad + (boxWidth - measureText(sample, 1) >> 1) + measureText("W", 1) + (measureText("W", 0) >> 1)
                            - (measureText("}", 0) >> 1) + cursorPos * (1 + measureText("W", 0)),
                    baseY + spacing + lineHeight * 3 - 2 + 2, -1, 8 + (menuState[0] == 0 ? 4 : 0), 0, 0);
        }
        drawBox(g, boxX, baseY + (spacing << 1) + nameBoxHeight + 7, boxWidth + (pad << 1), flagBoxHeight);
        int labelY = baseY + (spacing << 1) + nameBoxHeight + lineHeight;
        drawText(g, getString(181), boxX + (boxWidth - measureText(getString(181), -1) >> 1) + pad, labelY, -1,
                8 + (menuState[0] == 1 ? 4 : 0), 0, 0);
        int flagY = labelY + lineHeight;
        if (flagPanel != null) {
            int flagX = boxX + (boxWidth + (pad << 1) - flagPanel.scaledWidth(countryIndex[menuState[2]]) >> 1);
            flagY += 2;
            flagPanel.drawFrame(g, flagX, flagY, countryIndex[menuState[2]]);
            if (menuState[0] == 1 && (frameCounter & 7) > 3) {
                drawText(g, "<", flagX - 20, flagY + (flagPanel.scaledHeight(0) - lineHeight >> 1), 0,
                        8 + (menuState[0] == 1 ? 4 : 0), 0, 0);
                drawText(g, ">", flagX + flagPanel.scaledWidth(countryIndex[menuState[2]]) + 20 - measureText(">", -1),
                        flagY + (flagPanel.scaledHeight(0) - lineHeight >> 1), 0, 8 + (menuState[0] == 1 ? 4 : 0), 0, 0);
            }
            flagY += 2 + flagPanel.scaledHeight(0);
        }
        drawText(g, countryName(menuState[2], false),
                boxX + (boxWidth - measureText(countryName(menuState[2], false), -1) >> 1) + pad, flagY, -1,
                8 + (menuState[0] == 1 ? 4 : 0), 0, 0);
    }

    public final void showList(int x, int y, int w, int h, String[] items, int pad, int fontIndex, int altFont, int align,
            int alignMode, int selected, int unused, Image selectedIcon, Image normalIcon, boolean centerIcons,
            int listMode) {
        setupList(x, y, w, h, items, 2, -1, 0, align, 1, selected, null, null, centerIcons, listMode, false);
    }

    private void setupList(int x, int y, int w, int h, String[] items, int pad, int fontIndex, int altFont, int align,
            int alignMode, int selected, Image selectedIcon, Image normalIcon, boolean centerIcons, int listMode,
            boolean slideIn) {
        listX = x;
        listY = y;
        listWidth = w;
        listHeight = h;
        listFontIndex = fontIndex;
        listAltFont = altFont;
        listAlign = align;
        rowPad = pad;
        listItems = items;
        this.alignMode = alignMode;
        rowTextX = null;
        rowTextWidths = null;
        if (listMode == 1 && selectedIcon == null) {
            rowPad = pad << 2;
        }
        this.listMode = listMode;
        if (this.listMode == 0) {
            listX += measureText("< ", listFontIndex);
            listWidth = listWidth - measureText("< ", listFontIndex) - measureText(" >", listFontIndex);
        }
        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;
        this.centerIcons = centerIcons;
        listMarginTop = lineHeight;
        rowStride = listMarginTop + rowPad;
        if (this.selectedIcon != null) {
            if (this.selectedIcon.getWidth() - lineHeight < listWidth) {
                listX += listWidth - this.selectedIcon.getWidth() + lineHeight >> 1;
                listWidth = this.selectedIcon.getWidth() - lineHeight;
            }
            iconX = listX + (listWidth - this.selectedIcon.getWidth() >> 1);
            iconYOffset = this.selectedIcon.getHeight() - lineHeight >> 1;
            rowStride = this.selectedIcon.getHeight() + rowPad;
            if (this.centerIcons) {
                iconX = listX;
            }
        } else if (this.normalIcon != null) {
            iconX = listX + (listWidth - this.normalIcon.getWidth() >> 1);
            iconYOffset = this.normalIcon.getHeight() - lineHeight >> 1;
            rowStride = this.normalIcon.getHeight() + rowPad;
            if (this.centerIcons) {
                iconX = listX;
            }
        } else {
            iconX = listX;
            iconYOffset = 0;
        }
        rowSlide = new int[listItems.length];
        for (int i = 0; i < rowSlide.length; i++) {
            if (slideIn) {
                rowSlide[i] = width - listX + (width >> 3) * i;
            } else {
                rowSlide[i] = 0;
            }
        }
        scrollOffset = 0;
        scrollSpeed = defaultScrollSpeed;
        scrollPos = 0;
        scrollTicks = 0;
        selectedRow = selected;
        visibleRows = 0;
        firstVisibleRow = 0;
        rowTextX = new int[listItems.length];
        rowTextWidths = new int[listItems.length];
        visibleRows = listHeight - (listMarginTop << 1);
        visibleRows /= rowStride;
        visibleRows = visibleRows >= listItems.length ? listItems.length : visibleRows;
        if (visibleRows + 1 == listItems.length) {
            visibleRows = listItems.length;
        }
        listTextY = listY + (listHeight - visibleRows * rowStride + rowPad >> 1);
        if (this.listMode == 0) {
            listTextY = listY + (listHeight - rowStride >> 1);
        }
        for (int i = 0; i < listItems.length; i++) {
            String item = listItems[i];
            int ellipsisWidth = measureText("...", listFontIndex);
            rowTextWidths[i] = measureText(item, listFontIndex);
            if (rowTextWidths[i] >= listWidth) {
                item = new StringBuffer().append(clipText(item, 0, listFontIndex, listAltFont, listWidth - ellipsisWidth))
                        .append("...").toString();
            }
            if (this.alignMode == 1) {
                rowTextX[i] = listX + (listWidth - measureText(item, listFontIndex) >> 1);
            } else if (this.alignMode == 2) {
                rowTextX[i] = listX + listWidth - measureText(item, listFontIndex);
            } else {
                rowTextX[i] = listX;
            }
        }
        if (selectedRow >= listItems.length) {
            selectedRow = 0;
        }
        if (selectedRow >= visibleRows) {
            firstVisibleRow = selectedRow;
            if (firstVisibleRow + visibleRows >= listItems.length) {
                firstVisibleRow = listItems.length - visibleRows;
            }
        }
    }

    private void setListItem(int index, String text) {
        if (index > listItems.length) {
            return;
        }
        listItems[index] = text;
        int ellipsisWidth = measureText("...", listFontIndex);
        rowTextWidths[index] = measureText(text, listFontIndex);
        if (rowTextWidths[index] >= listWidth) {
            text = new StringBuffer().append(clipText(text, 0, listFontIndex, listAltFont, listWidth - ellipsisWidth))
                    .append("...").toString();
        }
        if (alignMode == 1) {
            rowTextX[index] = listX + (listWidth - measureText(text, listFontIndex) >> 1);
            return;
        }
        if (alignMode == 2) {
            rowTextX[index] = listX + listWidth - measureText(text, listFontIndex);
            return;
        }
        rowTextX[index] = listX;
    }

    public final void updateList() {
        if (listMode == 0) {
            if (!leftKey && !gameLeft) {
                if (rightKey || gameRight) {
                    rightKey = false;
                    gameRight = false;
                    selectedRow++;
                    scrollTicks = 0;
                    scrollPos = 0;
                    scrollSpeed = defaultScrollSpeed;
                    if (selectedRow >= listItems.length) {
                        selectedRow = listItems.length - 1;
                    }
                }
            } else {
                leftKey = false;
                gameLeft = false;
                selectedRow--;
                scrollTicks = 0;
                scrollPos = 0;
                scrollSpeed = defaultScrollSpeed;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
            }
        } else if (!upKey && !gameUp) {
            if (downKey || gameDown) {
                downKey = false;
                gameDown = false;
                selectedRow++;
                scrollTicks = 0;
                scrollPos = 0;
                scrollSpeed = defaultScrollSpeed;
                if (selectedRow - firstVisibleRow >= visibleRows) {
                    firstVisibleRow++;
                }
                if (selectedRow >= listItems.length) {
                    selectedRow = listItems.length - 1;
                    firstVisibleRow = listItems.length - visibleRows;
                }
                if (selectedRow >= firstVisibleRow + visibleRows) {
                    selectedRow = firstVisibleRow + visibleRows - 1;
                }
            }
        } else {
            upKey = false;
            gameUp = false;
            selectedRow--;
            scrollTicks = 0;
            scrollPos = 0;
            scrollSpeed = defaultScrollSpeed;
            if (selectedRow < firstVisibleRow) {
                firstVisibleRow--;
            }
            if (selectedRow < 0) {
                selectedRow = 0;
                firstVisibleRow = 0;
            }
            if (selectedRow < firstVisibleRow) {
                selectedRow = firstVisibleRow;
            }
        }
        for (int i = 0; i < rowSlide.length; i++) {
            if (rowSlide[i] > width / 10) {
                rowSlide[i] -= width / 10;
            } else if (rowSlide[i] > 2) {
                rowSlide[i] = rowSlide[i] / 2;
            } else if (rowSlide[i] > 0) {
                rowSlide[i]--;
            }
        }
        // long entries scroll back and forth after a short delay
        if (rowTextWidths[selectedRow] > listWidth && scrollTicks++ > scrollDelay) {
            scrollPos -= scrollSpeed;
            if (scrollSpeed > 0 && scrollPos < -(rowTextWidths[selectedRow] - listWidth) || scrollSpeed < 0 && scrollPos > 0) {
                scrollSpeed = -scrollSpeed;
                scrollTicks = 0;
            }
        }
    }

    public final void drawList(Graphics g) {
        if (listMode == 0) {
            String text = listItems[selectedRow];
            int offset = 0;
            int y = listTextY;
            if (rowTextWidths[selectedRow] > listWidth) {
                offset = clipTextOffset(text, scrollPos, listFontIndex, listAltFont);
                text = clipText(listItems[selectedRow], scrollPos, listFontIndex, listAltFont, listWidth);
            }
            drawText(g, text, rowTextX[selectedRow] + offset, y, listFontIndex, listAlign, 0, 0);
            if ((frameCounter & 7) > 3 && selectedRow != 0) {
                drawText(g, "<", listX - measureText("< ", listFontIndex), listTextY, 0, listAltFont, 0, 0);
            }
            if ((frameCounter & 7) > 3 && listItems.length - 1 > selectedRow) {
                drawText(g, ">", listX + listWidth + measureText(" ", listFontIndex), listTextY, 0, listAltFont, 0, 0);
                return;
            }
        } else {
            for (int i = 0; i < visibleRows; i++) {
                int row = firstVisibleRow + i;
                int y = listTextY + i * rowStride;
                String text = listItems[row];
                int offset = 0;
                if (rowTextWidths[row] > listWidth) {
                    if (row == selectedRow) {
                        offset = clipTextOffset(text, scrollPos, listFontIndex, listAltFont);
                        text = clipText(listItems[row], scrollPos, listFontIndex, listAltFont, listWidth);
                    } else {
                        text = new StringBuffer()
                                .append(clipText(text, 0, listFontIndex, listAltFont, listWidth - measureText("...", listFontIndex)))
                                .append("...").toString();
                    }
                }
                if (row == selectedRow) {
                    drawRowBackground(g, iconX - rowSlide[row], y, normalIcon, true);
                    drawText(g, text, rowTextX[row] + offset + rowSlide[row], y + iconYOffset, listFontIndex, listAlign, 0, 0);
                } else {
                    drawRowBackground(g, iconX - rowSlide[row], y, selectedIcon, false);
                    drawText(g, text, rowTextX[row] + rowSlide[row], y + iconYOffset, listFontIndex, listAltFont, 0, 0);
                }
            }
            if (firstVisibleRow > 0 && (frameCounter & 7) > 3) {
                if (iconGap == -1) {
                    drawText(g, "{", listX + (listWidth - measureText("{", listFontIndex) >> 1), listTextY - rowStride + 2, 0,
                            listAltFont, 0, 0);
                } else {
                    drawText(g, "{", listX + listWidth - (iconGap >> 1) - (measureText("{", listFontIndex) >> 1),
                            listTextY - rowStride + 2, 0, listAltFont, 0, 0);
                }
            }
            if (firstVisibleRow + visibleRows < listItems.length && (frameCounter & 7) > 3) {
                if (iconGap == -1) {
                    drawText(g, "}", listX + (listWidth - measureText("{", listFontIndex) >> 1),
                            listTextY + visibleRows * rowStride - 2, 0, listAltFont, 0, 0);
                    return;
                }
                drawText(g, "}", listX + listWidth - (iconGap >> 1) - (measureText("{", listFontIndex) >> 1),
                        listTextY + visibleRows * rowStride - 2, 0, listAltFont, 0, 0);
            }
        }
    }

    private void drawRowBackground(Graphics g, int x, int y, Image icon, boolean highlight) {
        if (icon == null) {
            g.setClip(0, 0, width, height);
            if (highlight) {
                ScaledSprite.fillGradient(g, x - 3, y - (rowPad >> 2) - 1, listWidth + 6, rowStride - (rowPad >> 1), 5210515,
                        15660021, true);
            }
            g.setColor(5810106);
            g.fillRect(x - 3, y - (rowPad >> 2) - 1, listWidth + 6, 2);
            g.fillRect(x - 3, y - (rowPad >> 2) - 1, 2, rowStride - (rowPad >> 1));
            g.setColor(2713218);
            g.fillRect(x - 3, y - (rowPad >> 2) - (rowPad >> 1) + rowStride - 1, listWidth + 6, 2);
            g.fillRect(x + 3 + listWidth - 2, y - (rowPad >> 2) - 1 + 2, 2, rowStride - (rowPad >> 1) - 2);
        }
    }

    private void findAction(int action) {
        for (int i = 0; i < menuActions.length; i++) {
            if (menuActions[i] == action) {
                selectedAction = i;
                return;
            }
        }
        selectedAction = 0;
    }
}
