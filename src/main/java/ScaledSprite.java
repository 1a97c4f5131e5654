/*
 * Loads vector-drawn sprite frames from a named data stream and draws them with an 8.8 fixed-point
 * scale, where 256 means natural size. load walks the stream once, recording where each frame's
 * records begin and its width and height, and keeps the reader. drawAnimation and drawFrame later
 * move that shared reader back to a recorded offset and decode records as they draw. Records are
 * lines, rectangles, triangles, polygons and pieces of one backing image, with the static helpers
 * fillTriangle and fillGradient doing the scanline work. load must run before scaledWidth or
 * setScale, and release drops every array so both draw methods return without drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledSprite {
    /**
     * Supplies the data stream in load and the screen width and height that drawAnimation resets
     * the clip to.
     */
    private TextRenderer renderer;
    /**
     * Backing image drawn through a clip rectangle for image-piece records.
     */
    private Image image;
    /**
     * Shared cursor into the sprite data; each draw call moves its position, and it is set only at
     * the end of load, so both draw methods skip drawing until then.
     */
    private DataReader reader;
    /**
     * Per-frame stream position of the frame's primitive count byte, as recorded by load.
     */
    private int[] offsets;
    /**
     * Frame width and height in unscaled units, read from each frame header.
     */
    private int[] widths;
    private int[] heights;
    /**
     * Per-frame scale in 8.8 fixed point: 256 draws at natural size, 128 at half.
     */
    private int[] scales;
    /**
     * Per-frame scale threshold, 64 after load (a quarter of natural size); image-piece records
     * are skipped when the scale falls below it.
     */
    private int[] extraData;

    /**
     * Drops the image, reader and all per-frame arrays; both draw methods then return at once,
     * while scaledWidth and setScale need load to run again first.
     */
    public final void release() {
        image = null;
        offsets = null;
        reader = null;
        widths = null;
        heights = null;
        scales = null;
        extraData = null;
    }

    public ScaledSprite(TextRenderer renderer) {
        this.renderer = renderer;
        // The reader stays null until load, so drawing before load does nothing.
        reader = null;
    }

    public final int scaledWidth(int index) {
        // Applies the frame's 8.8 scale, e.g. width 40 at scale 128 gives (40 * 128) >> 8 = 20.
        return (widths[index] * scales[index]) >> 8;
    }

    public final int scaledHeight(int index) {
        return (heights[0] * scales[0]) >> 8;
    }

    /**
     * Sets one scale on every frame; load must have run so the array exists. A value of 0 makes
     * drawAnimation return without drawing.
     */
    public final void setScale(int value) {
        for (int i = 0; i < scales.length; i++) {
            scales[i] = value;
        }
    }

    /**
     * Parses the header of every frame without drawing. Stream layout: an unsigned frame count,
     * then per frame an unsigned primitive count, a width and a height as shorts, then the
     * primitives, each led by a type byte.
     */
    public final void load(String name, Image img) {
        image = img;
        DataReader r = renderer.openData(name);
        int frameCount = r.readUnsignedByte();
        offsets = new int[frameCount];
        widths = new int[frameCount];
        heights = new int[frameCount];
        scales = new int[frameCount];
        extraData = new int[frameCount];
        // Remember where each frame starts and skip over its drawing commands
        for (int f = 0; f < frameCount; f++) {
            // The offset is taken before the primitive count, so a draw re-reads the count and
            // both size shorts from here.
            offsets[f] = r.position;
            int numPrims = r.readUnsignedByte();
            widths[f] = r.readShort();
            heights[f] = r.readShort();
            // Frames start at natural size (256) with an image-piece threshold of 64.
            scales[f] = 256;
            extraData[f] = 64;
            // The skip sizes mirror what drawAnimation reads for each type and must stay in step
            // with it, or every later frame offset would point into the middle of a record.
            for (int p = 0; p < numPrims; p++) {
                int type = r.readUnsignedByte();
                if (type == 0) {
                    // Line: a color int and four coordinate shorts, 12 bytes.
                    r.skip(12);
                } else if (type == 1) {
                    // Rectangle: a color and four shorts, then a fill-type byte; fill types above
                    // 1 carry a second color int for the gradient.
                    r.skip(12);
                    byte mode = r.readByte();
                    if (mode > 1) {
                        r.skip(4);
                    }
                } else if (type == 2) {
                    // Triangle: a color and six shorts, 16 bytes, then a fill-type byte; any
                    // nonzero fill type carries a second color int.
                    r.skip(16);
                    byte mode = r.readByte();
                    if (mode != 0) {
                        r.skip(4);
                    }
                } else if (type == 3) {
                    // Image piece: six shorts, 12 bytes, with no color.
                    r.skip(12);
                } else {
                    // Polygon: a color int, a vertex count short, then two shorts per vertex, so
                    // count << 2 bytes; a count of 5 skips 20.
                    r.skip(4);
                    int byteCount = r.readShort();
                    r.skip(byteCount << 2);
                }
            }
        }
        // Kept for the draw methods, which seek it to the recorded offsets.
        reader = r;
    }

    /**
     * Fills a triangle as one-pixel-high horizontal spans, in one color when col1 is -1, otherwise
     * shading each row from col0 at the top vertex toward col1 at the bottom.
     */
    public static void fillTriangle(Graphics g, int x0, int y0, int x1, int y1, int x2, int y2, int col0, int col1) {
        // Sort the vertices by y
        if (y0 > y1) {
            int tmp = x1; x1 = x0; x0 = tmp;
            tmp = y1; y1 = y0; y0 = tmp;
        }
        if (y1 > y2) {
            int tmp = x2; x2 = x1; x1 = tmp;
            tmp = y2; y2 = y1; y1 = tmp;
        }
        // The third compare is needed because the second swap can move a smaller y into the middle
        // slot; after it y0 <= y1 <= y2.
        if (y0 > y1) {
            int tmp = x1; x1 = x0; x0 = tmp;
            tmp = y1; y1 = y0; y0 = tmp;
        }
        // Edge slopes in 16.16 fixed point per row: the long edge runs v0 to v2, the short edges
        // v0 to v1 and v1 to v2. For v0 (0,0), v1 (10,10), v2 (0,20) the top slope is (10 << 16) /
        // 10 = 65536, one pixel per row.
        int dxTop = (x1 - x0) << 16;
        int dxBot = (x2 - x0) << 16;
        int dxMid = (x2 - x1) << 16;
        int dyTop = y1 - y0;
        int dyBot = y2 - y0;
        int dyMid = y2 - y1;
        // 16.16 fixed-point x positions on the long edge and on the short edges
        int longX = (x0 << 16);
        int shortX;
        int xTop;
        // A flat top edge has zero rows, so the short edge starts at x1 rather than x0 and its
        // zero slope is never applied.
        if (dyTop != 0) {
            xTop = dxTop / dyTop;
            shortX = longX;
        } else {
            xTop = 0;
            shortX = (x1 << 16);
        }
        // Zero heights get a zero slope to avoid dividing by zero; such edges are then stepped for
        // no rows.
        int xBot;
        if (dyBot != 0) {
            xBot = dxBot / dyBot;
        } else {
            xBot = 0;
        }
        int xMid;
        if (dyMid != 0) {
            xMid = dxMid / dyMid;
        } else {
            xMid = 0;
        }
        // A col1 of -1 selects one flat color; any other value turns on per-row shading.
        if (col1 == -1) {
            g.setColor(col0);
            // Upper half: one row per unit of dyTop, stepping the long edge by xBot and the short
            // edge by xTop. Spans start at the smaller x and leave out the right end pixel, so a
            // span whose ends meet draws nothing.
            while (dyTop > 0) {
                int left = longX >> 16;
                int right = shortX >> 16;
                if (right > left) {
                    g.fillRect(left, y0, right - left, 1);
                } else {
                    g.fillRect(right, y0, left - right, 1);
                }
                longX += xBot;
                shortX += xTop;
                dyTop--;
                y0++;
            }
            // Lower half continues from the current y0 and long-edge position with the short edge
            // now on xMid; the row at y2 itself is not drawn, so a triangle covers y2 - y0 rows.
            while (dyMid > 0) {
                int left = longX >> 16;
                int right = shortX >> 16;
                if (right > left) {
                    g.fillRect(left, y0, right - left, 1);
                } else {
                    g.fillRect(right, y0, left - right, 1);
                }
                longX += xBot;
                shortX += xMid;
                dyMid--;
                y0++;
            }
        } else {
            // Channels are held as value << 8 (8.8 fixed point): masking red and shifting right by
            // 8 leaves red << 8, green already sits there, and blue is shifted up.
            int r1 = (col0 & 0xff0000) >> 8;
            int g1 = (col0 & 0xff00);
            int b1 = (col0 & 0xff) << 8;
            int r2 = (col1 & 0xff0000) >> 8;
            int g2 = (col1 & 0xff00);
            int b2 = (col1 & 0xff) << 8;
            int dr = r2 - r1;
            int dg = g2 - g1;
            int db = b2 - b1;
            // The color step is spread over every drawn row, so the last row lands one step short
            // of col1; integer division drops any remainder.
            int totalDy = dyTop + dyMid;
            if (totalDy != 0) {
                dr /= totalDy;
                dg /= totalDy;
                db /= totalDy;
            }
            while (dyTop > 0) {
                int left = longX >> 16;
                int right = shortX >> 16;
                // setColor takes only the integer parts, so small per-row steps still build up
                // across rows.
                g.setColor(r1 >> 8, g1 >> 8, b1 >> 8);
                if (right > left) {
                    g.fillRect(left, y0, right - left, 1);
                } else {
                    g.fillRect(right, y0, left - right, 1);
                }
                r1 += dr;
                g1 += dg;
                b1 += db;
                longX += xBot;
                shortX += xTop;
                dyTop--;
                y0++;
            }
            while (dyMid > 0) {
                int left = longX >> 16;
                int right = shortX >> 16;
                g.setColor(r1 >> 8, g1 >> 8, b1 >> 8);
                if (right > left) {
                    g.fillRect(left, y0, right - left, 1);
                } else {
                    g.fillRect(right, y0, left - right, 1);
                }
                r1 += dr;
                g1 += dg;
                b1 += db;
                longX += xBot;
                shortX += xMid;
                dyMid--;
                y0++;
            }
        }
    }

    /**
     * Fills a rectangle in bands 2 pixels thick, from col0 toward col1, top to bottom when
     * vertical, otherwise left to right, with channels in the same 8.8 form as fillTriangle.
     */
    public static void fillGradient(Graphics g, int x, int y, int width, int height, int col0, int col1, boolean vertical) {
        int r1 = (col0 & 0xff0000) >> 8;
        int g1 = (col0 & 0xff00);
        int b1 = (col0 & 0xff) << 8;
        int r2 = (col1 & 0xff0000) >> 8;
        int g2 = (col1 & 0xff00);
        int b2 = (col1 & 0xff) << 8;
        int dr = r2 - r1;
        int dg = g2 - g1;
        int db = b2 - b1;
        if (vertical) {
            // With one band per two pixels, the color difference is split over half the extent.
            // Height 5: half 2, bands at y and y+2, then the odd row at y+4 takes the color after
            // both steps, roughly col1.
            int half = height >> 1;
            if (half != 0) {
                dr /= half;
                dg /= half;
                db /= half;
            }
            int curY = y;
            for (int endY = height + y; curY < endY - 1; curY += 2) {
                g.setColor(r1 >> 8, g1 >> 8, b1 >> 8);
                g.fillRect(x, curY, width, 2);
                r1 += dr;
                g1 += dg;
                b1 += db;
            }
            // Only an odd height leaves exactly one row; an even height ends with curY at y +
            // height, which never matches.
            if (curY == (height + y) - 1) {
                g.setColor(r1 >> 8, g1 >> 8, b1 >> 8);
                g.fillRect(x, curY, width, 1);
            }
        } else {
            // Same banding across the width, in 2-pixel columns.
            int half = width >> 1;
            if (half != 0) {
                dr /= half;
                dg /= half;
                db /= half;
            }
            int curX = x;
            for (int endX = width + x; curX < endX - 1; curX += 2) {
                g.setColor(r1 >> 8, g1 >> 8, b1 >> 8);
                g.fillRect(curX, y, 2, height);
                r1 += dr;
                g1 += dg;
                b1 += db;
            }
            if (curX == (width + x) - 1) {
                g.setColor(r1 >> 8, g1 >> 8, b1 >> 8);
                g.fillRect(curX, y, 1, height);
            }
        }
    }

    /**
     * Seeks the shared reader to the recorded start of frame 0 and decodes its records in stream
     * order, so later records paint over earlier ones. Coordinates are scaled by (v * s) >> 8 only
     * when s is not 256.
     */
    public final void drawAnimation(Graphics g, int x, int y, int frameIndex, int param) {
        if (offsets != null && reader != null) {
            // Always draws the first frame, offset only vertically
            if (offsets.length <= 0) return;
            // A scale of 0 returns before the reader is touched.
            int s = scales[0];
            if (s == 0) return;
            DataReader r = reader;
            int offset = offsets[0];
            r.position = offset;
            int numOffsets = reader.readUnsignedByte();
            // frame width and height are not needed here
            reader.readShort();
            reader.readShort();
            for (int p = 0; p < numOffsets; p++) {
                int type = reader.readUnsignedByte();
                // Line record: both endpoints are scaled about the sprite origin, e.g. x 100 at s
                // 128 becomes 50.
                if (type == 0) {
                    int color = reader.readInt();
                    int x0 = reader.readShort();
                    int y0 = reader.readShort();
                    int x1 = reader.readShort();
                    int y1 = reader.readShort();
                    if (s != 256) {
                        x0 = ((x0 * s) >> 8);
                        y0 = ((y0 * s) >> 8);
                        x1 = ((x1 * s) >> 8);
                        y1 = ((y1 * s) >> 8);
                    }
                    g.setColor(color);
                    g.drawLine(x0, y0 + y, x1, y1 + y);
                } else if (type == 1) {
                    int color = reader.readInt();
                    int x0 = reader.readShort();
                    int y0 = reader.readShort();
                    // Stored sizes are one less than the extent, hence the + 1.
                    int w = reader.readShort() + 1;
                    int h = reader.readShort() + 1;
                    // Both corners are scaled and their difference becomes the size: x0 10 with
                    // stored width 19 gives w 20 and x1 31; at s 128 those become 5 and 15, so w
                    // is 10.
                    if (s != 256) {
                        int x1 = x0 + 1 + w;
                        int y1 = y0 + 1 + h;
                        x0 = ((x0 * s) >> 8);
                        y0 = ((y0 * s) >> 8);
                        x1 = ((x1 * s) >> 8);
                        y1 = ((y1 * s) >> 8);
                        w = x1 - x0;
                        h = y1 - y0;
                    }
                    byte fillType = reader.readByte();
                    g.setColor(color);
                    // drawRect covers one pixel more than its size in each direction, so passing w
                    // - 1 and h - 1 outlines the same w by h area that the fill covers.
                    if (fillType == 0) {
                        g.drawRect(x0, y0 + y, w - 1, h - 1);
                    } else if (fillType == 1) {
                        g.fillRect(x0, y0 + y, w, h);
                    } else {
                        // Fill types 2 and above read a second color; 2 shades top to bottom, any
                        // other value left to right.
                        int col2 = reader.readInt();
                        if (fillType == 2) {
                            fillGradient(g, x0, y0 + y, w, h, color, col2, true);
                        } else {
                            fillGradient(g, x0, y0 + y, w, h, color, col2, false);
                        }
                    }
                } else if (type == 2) {
                    int color = reader.readInt();
                    int x0 = reader.readShort();
                    int y0 = reader.readShort();
                    int x1 = reader.readShort();
                    int y1 = reader.readShort();
                    int x2 = reader.readShort();
                    int y2 = reader.readShort();
                    if (s != 256) {
                        x0 = ((x0 * s) >> 8);
                        y0 = ((y0 * s) >> 8);
                        x1 = ((x1 * s) >> 8);
                        y1 = ((y1 * s) >> 8);
                        x2 = ((x2 * s) >> 8);
                        y2 = ((y2 * s) >> 8);
                    }
                    byte fillType = reader.readByte();
                    // Fill type 0 is flat (-1 tells fillTriangle not to shade); any other value
                    // reads an end color.
                    if (fillType == 0) {
                        fillTriangle(g, x0, y0 + y, x1, y1 + y, x2, y2 + y, color, -1);
                    } else {
                        int col2 = reader.readInt();
                        fillTriangle(g, x0, y0 + y, x1, y1 + y, x2, y2 + y, color, col2);
                    }
                } else if (type == 3) {
                    // Image piece: the first pair places the piece, w and h size the clip, and the
                    // image is drawn shifted back by dx, dy, so the image region starting at (dx,
                    // dy) shows through the clip.
                    int srcX = reader.readShort();
                    int srcY = reader.readShort();
                    short w = reader.readShort();
                    short h = reader.readShort();
                    short dx = reader.readShort();
                    short dy = reader.readShort();
                    int dstX = srcX;
                    int dstY = srcY;
                    // All six shorts are read before skipping, so the stream stays aligned for the
                    // next record; pieces vanish when the scale is under the frame-0 threshold.
                    if (s < extraData[0]) continue;
                    // Only the piece's center is scaled; the bitmap keeps its size. Position 100
                    // with w 20 at s 128: the center 110 scales to 55, so the piece starts at 45.
                    if (s != 256) {
                        dstX += w >> 1;
                        dstY += h >> 1;
                        dstX = ((dstX * s) >> 8);
                        dstY = ((dstY * s) >> 8);
                        dstX -= w >> 1;
                        dstY -= h >> 1;
                    }
                    dstY += y;
                    g.setClip(dstX, dstY, w, h);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
                    g.drawImage(image, dstX - dx, dstY - dy, 20);
                    // The clip is reset to the renderer's whole area, not to whatever it was
                    // before the call.
                    g.setClip(0, 0, renderer.width, renderer.height);
                } else {
                    // Polygon record: vertices are scaled, shifted down by y, then filled as a fan
                    // from vertex 0, giving numVerts - 2 flat triangles; fewer than three vertices
                    // draw nothing.
                    int col = reader.readInt();
                    int numVerts = reader.readShort();
                    int[] xVerts = new int[numVerts];
                    int[] yVerts = new int[numVerts];
                    for (int i = 0; i < numVerts; i++) {
                        xVerts[i] = reader.readShort();
                        yVerts[i] = reader.readShort();
                    }
                    if (s != 256) {
                        for (int i = 0; i < numVerts; i++) {
                            xVerts[i] *= s;
                            yVerts[i] *= s;
                            xVerts[i] >>= 8;
                            yVerts[i] >>= 8;
                        }
                    }
                    for (int i = 0; i < numVerts; i++) {
                        yVerts[i] = y + yVerts[i];
                    }
                    for (int i = 2; i < numVerts; i++) {
                        fillTriangle(g, xVerts[0], yVerts[0], xVerts[i - 1], yVerts[i - 1], xVerts[i], yVerts[i], col, -1);
                    }
                }
            }
        }
    }

    /**
     * Draws one image piece from the given frame at (x, y), unscaled. It skips the primitive
     * count, the two size shorts and the first record's type byte, then reads that record with the
     * image-piece layout, so the frame has to begin with an image piece.
     */
    public final void drawFrame(Graphics g, int x, int y, int frameIndex) {
        if (offsets != null && reader != null) {
            if (frameIndex < 0 || frameIndex >= offsets.length) return;
            DataReader r = reader;
            int offset = offsets[frameIndex];
            r.position = offset;
            reader.readUnsignedByte();
            reader.readShort();
            reader.readShort();
            reader.readUnsignedByte();
            short srcX = reader.readShort();
            short srcY = reader.readShort();
            short w = reader.readShort();
            short h = reader.readShort();
            short dx = reader.readShort();
            short dy = reader.readShort();
            int dstX = srcX + x;
            int dstY = srcY + y;
            // The clip stays at the piece rectangle on return.
            g.setClip(dstX, dstY, w, h);
            g.drawImage(image, dstX - dx, dstY - dy, 20);
        }
    }
}
