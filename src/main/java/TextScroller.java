/*
 * Lays a string out in a screen rectangle and animates it, either as one line that slides sideways
 * when too wide or as wrapped lines shown a few at a time in a vertical viewport. layoutText,
 * which configure calls, fills the lines, each line's x and width, and the viewport metrics.
 * scroll is called once per tick to move offsets and counters, and paint draws from the same
 * arrays. layoutText must run before scroll or paint, and flags[3] makes both return while a
 * layout is under way; key state and the frame counter come from the shared renderer.
 */
import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    /**
     * Target rectangle as x, y, width, height.
     */
    private int[] area = {0, 0, 0, 0};
    /**
     * Pixels added between wrapped lines.
     */
    private int lineGap;
    /**
     * Per-line left x after alignment, and per-line measured width of the full text.
     */
    private int[] lineX;
    private int[] lineWidths;
    /**
     * [0] single-line x offset, [2] its signed step per tick, [3] multi-line pixel step per tick,
     * [4] signed pixels the lines have moved within the current line pitch.
     */
    private int[] scrollOffsets = {0, 0, 0, 0, 0};
    /**
     * [0] width of "W", kept as a margin on a sliding line, [1] text color, [2] a value passed to
     * every measure, clip and draw call on the renderer, [3] horizontal alignment code, [4] tick
     * counter for delays and pauses, [5] alignment code that becomes [3] minus 3 when above 2.
     */
    private int[] settings = {0, 0, 0, 0, 0, 0};
    private TextRenderer renderer;
    /**
     * Laid-out lines; a single entry in single-line mode.
     */
    String[] lines;

    /**
     * Scroll mode of the multi-line state machine:
     *  0: scrolled by the up/down keys
     *  1: scrolls down automatically, then back up
     *  2: rolls the lines out continuously
     */
    private int scrollMode;

    /**
     * Flags:
     *  [0] = single-line text wraps around instead of bouncing
     *  [1] = multi-line mode (true = multi-line)
     *  [2] = scroll direction flag (true = down)
     *  [3] = layout in progress (skip draw/scroll while true)
     */
    private boolean[] flags = {false, false, false, false};

    /**
     * Viewport info for multi-line mode:
     *  [0] = line pitch in pixels (font height plus gap)
     *  [1] = number of visible lines
     *  [2] = top visible line index (scroll position)
     *  [3] = Y pixel offset of first visible line
     */
    int[] viewport = {0, 0, 0, 0};

    /**
     * Renderer line height, captured by a multi-line layout.
     */
    int fontHeight;
    /**
     * Mode 2 count of lines rolled off the top in the downward phase, counted back down in the
     * upward phase.
     */
    private int scrollCount;

    public TextScroller(TextRenderer renderer) {
        this.renderer = renderer;
        // Starts in single-line mode.
        flags[1] = false;
    }

    /**
     * Switches to multi-line mode with a 5 pixel line gap and scroll mode 0, stores the area as x,
     * y, width, height, then lays out the text at once. The spare arguments are not read.
     */
    public final void configure(String text, int x, int y, int width, int height, int color, int spare1, int spare2, int spare3) {
        lineGap = 5;
        scrollMode = 0;
        flags[1] = true;
        // Direction starts downward with no lines rolled off.
        flags[2] = true;
        scrollCount = 0;
        area[0] = x;
        area[1] = y;
        area[2] = width;
        area[3] = height;
        settings[1] = color;
        settings[2] = -1;
        flags[0] = false;
        // Alignment code 1 with settings[5] at 1 centers each line.
        settings[3] = 1;
        settings[5] = 1;
        layoutText(text);
    }

    /**
     * Rebuilds lines, per-line positions and, in multi-line mode, the viewport from scratch, so
     * any scroll position returns to its start.
     */
    public final void layoutText(String text) {
        // Raised first so scroll and paint skip any call made while the arrays are being replaced.
        flags[3] = true;
        lines = null;
        lineX = null;
        lineWidths = null;
        if (!flags[1]) {
            lines = new String[1];
            lines[0] = text;
            // Single line: the W width becomes the slide margin, the offset returns to 0 sliding 2
            // pixels per tick, and the start delay restarts.
            settings[0] = renderer.measureText("W", settings[2]);
            scrollOffsets[2] = 2;
            scrollOffsets[0] = 0;
            settings[4] = 0;
        } else {
            // Multi-line resets direction, roll count and sub-line offset, then wraps to the area
            // width.
            flags[2] = true;
            scrollCount = 0;
            scrollOffsets[4] = 0;
            lines = renderer.wrapText(text, area[2], settings[2]);
        }
        lineX = new int[lines.length];
        lineWidths = new int[lines.length];
        int align = 0;
        // Codes above 2 pick top alignment for the block and map to a horizontal code: 3 left, 4
        // centered, 5 right.
        if ((settings[5]) > 2) {
            align = 1;
            settings[3] = (settings[5]) - 3;
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int ellipsisWidth = renderer.measureText("...", settings[2]);
            lineWidths[i] = renderer.measureText(line, settings[2]);
            // A too-wide single line is clipped to leave room for "..." and suffixed; that
            // shortened string only feeds the x computation, while lines[i] and lineWidths[i] keep
            // the full text for sliding.
            if (!flags[1] && lineWidths[i] > area[2]) {
                line = renderer.clipText(line, 0, settings[2], settings[1], area[2] - ellipsisWidth);
                line = line + "...";
            }
            // Odd codes center: an area at 10 that is 100 wide with a 60-pixel line gives 10 + (40
            // >> 1) = 30. Code 2 aligns right, others left.
            if ((settings[3] & 1) == 1) {
                lineX[i] = area[0] + (area[2] - renderer.measureText(line, settings[2]) >> 1);
            } else if (settings[3] == 2) {
                lineX[i] = (area[0] + area[2]) - renderer.measureText(line, settings[2]);
            } else {
                lineX[i] = area[0];
            }
        }
        if (flags[1]) {
            fontHeight = renderer.lineHeight;
            viewport[0] = fontHeight + lineGap;
            viewport[2] = 0;
            // Visible lines are how many pitches fit in the height less two font heights, capped
            // at the line count. Height 120, font 12, gap 5: pitch 17 and (120 - 24) / 17 = 5.
            viewport[1] = area[3] - (fontHeight << 1);
            viewport[1] /= viewport[0];
            viewport[1] = viewport[1] >= lines.length ? lines.length : viewport[1];
            // Multi-line scrolling moves 2 pixels per tick.
            scrollOffsets[3] = 2;
            // If only one line would stay hidden, all lines are shown: with 6 lines, 5 becomes 6.
            if (viewport[1] + 1 == lines.length) {
                viewport[1] = lines.length;
            }
            // Top alignment starts half a gap below the area top; otherwise the block is centered,
            // here (120 - 5 * 17 + 5) >> 1 = 20 below area y.
            viewport[3] = area[1] + (lineGap >> 1);
            if (align == 0) {
                viewport[3] = area[1] + ((area[3] - (viewport[1] * viewport[0])) + lineGap >> 1);
            }
        }
        // Cleared last so scroll and paint only see finished arrays.
        flags[3] = false;
    }

    /**
     * Advances the animation one tick; it only changes offsets, counters and the top line index,
     * which paint then reads.
     */
    public final void scroll() {
        if (flags[3]) {
            return;
        }
        if (!flags[1]) {
            // Only an overflowing line slides, and only once the delay counter passes 12: it is
            // tested before incrementing, so 13 calls wait after each reset.
            if (lineWidths[0] > area[2] && settings[4]++ > 12) {
                scrollOffsets[0] -= scrollOffsets[2];
                // Wrap mode moves left until the whole text has gone (offset below minus its
                // width), then restarts at the right edge of the area.
                if (flags[0]) {
                    if (scrollOffsets[0] < -lineWidths[0]) {
                        scrollOffsets[0] = area[2];
                        return;
                    }
                    return;
                } else if ((scrollOffsets[2] <= 0 || scrollOffsets[0] >= -((lineWidths[0] - area[2]) - settings[0])) && (scrollOffsets[2] >= 0 || scrollOffsets[0] <= 0)) {
                    return;
                } else {
                    scrollOffsets[2] = -scrollOffsets[2];
                    settings[4] = 0;
                    return;
                }
            }
            return;
        }
        switch (scrollMode) {
            case 0:
                // Mode 0: up wins over down when both are held.
                if (!renderer.upKey && !renderer.gameUp) {
                    if (renderer.downKey || renderer.gameDown) {
                        // The sub-line offset grows by the step; after a full pitch, or at once
                        // when the last line is already shown, it resets and the top index moves
                        // on. The clamps then hold it at lines minus visible and at 0, so at the
                        // end the offset keeps returning to 0.
                        scrollOffsets[4] += scrollOffsets[3];
                        if (scrollOffsets[4] > viewport[0] || viewport[2] + viewport[1] == lines.length) {
                            scrollOffsets[4] = 0;
                            viewport[2]++;
                        }
                        if (viewport[2] + viewport[1] >= lines.length) {
                            viewport[2] = lines.length - viewport[1];
                        }
                        viewport[2] = viewport[2] < 0 ? 0 : viewport[2];
                        return;
                    }
                    return;
                }
                // Upward mirrors it: past minus one pitch, or already at the top, the offset
                // resets and the top index steps back, clamped at 0.
                scrollOffsets[4] -= scrollOffsets[3];
                if (scrollOffsets[4] < -viewport[0] || viewport[2] == 0) {
                    scrollOffsets[4] = 0;
                    viewport[2]--;
                }
                if (viewport[2] < 0) {
                    viewport[2] = 0;
                    return;
                }
                return;
            case 1:
                // Mode 1 moves only on every second call, as the counter alternates 0 and 1.
                if (settings[4]++ > 0) {
                    settings[4] = 0;
                    if (flags[2]) {
                        scrollOffsets[4] += scrollOffsets[3];
                        if (scrollOffsets[4] > viewport[0] || viewport[2] + viewport[1] == lines.length) {
                            scrollOffsets[4] = 0;
                            viewport[2]++;
                        }
                        // Past the end: clamp, turn upward, and set the counter to -12, so 13
                        // calls pass before moving again.
                        if (viewport[2] + viewport[1] > lines.length) {
                            viewport[2] = lines.length - viewport[1];
                            flags[2] = false;
                            settings[4] = -12;
                        }
                        viewport[2] = viewport[2] < 0 ? 0 : viewport[2];
                        return;
                    }
                    scrollOffsets[4] -= scrollOffsets[3];
                    if (scrollOffsets[4] < -viewport[0] || viewport[2] == 0) {
                        scrollOffsets[4] = 0;
                        viewport[2]--;
                    }
                    // Above the top: clamp, turn downward, with the same pause.
                    if (viewport[2] < 0) {
                        viewport[2] = 0;
                        flags[2] = true;
                        settings[4] = -12;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // Mode 2 downward phase: each full pitch moves the top index on and counts it in
                // settings[4]; once the window sits at the end, each further pitch adds a line to
                // scrollCount, which paint leaves out from the top.
                if (flags[2]) {
                    scrollOffsets[4] += scrollOffsets[3];
                    if (scrollOffsets[4] > viewport[0]) {
                        scrollOffsets[4] = 0;
                        viewport[2]++;
                        settings[4]++;
                    }
                    if (viewport[2] + viewport[1] >= lines.length) {
                        viewport[2] = lines.length - viewport[1];
                        if (scrollOffsets[4] == 0 && settings[4] > lines.length - viewport[1]) {
                            scrollCount++;
                        }
                        // When every visible line has rolled off, the phase flips; the negative
                        // top index is clamped to 0 just below.
                        if (scrollCount >= viewport[1]) {
                            viewport[2] = -scrollCount;
                            flags[2] = false;
                            settings[4] = viewport[1] + 1;
                        }
                    }
                    viewport[2] = viewport[2] < 0 ? 0 : viewport[2];
                    return;
                }
                // Upward phase: the offset keeps growing, and each pitch lowers scrollCount while
                // moving the top index on, so paint refills slots from the bottom; below 0 the
                // count resets and the downward phase resumes.
                scrollOffsets[4] += scrollOffsets[3];
                if (scrollOffsets[4] > viewport[0]) {
                    scrollOffsets[4] = 0;
                    scrollCount--;
                    viewport[2]++;
                }
                if (scrollCount < 0) {
                    scrollCount = 0;
                    flags[2] = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Single-line text that fits is drawn whole. Overflowing text is clipped to its current slide
     * window, less the "W" margin.
     */
    public final void paint(Graphics graphics) {
        if (flags[3]) {
            return;
        }
        String drawLine = lines[0];
        int scrollXOffset = 0;
        if (!flags[1]) {
            if (lineWidths[0] > area[2]) {
                // Clip width is the area less the W margin, and also less the offset while the
                // offset is positive.
                int clipWidth = scrollOffsets[0] > 0 ? (area[2] - scrollOffsets[0]) - settings[0] : area[2] - settings[0];
                // The renderer supplies the x shift and the visible part of the text for the
                // current offset.
                scrollXOffset = renderer.clipTextOffset(lines[0], scrollOffsets[0], settings[2], settings[1]);
                drawLine = renderer.clipText(lines[0], scrollOffsets[0], settings[2], settings[1], clipWidth);
            }
            renderer.drawText(graphics, drawLine, lineX[0] + scrollXOffset, area[1], settings[2], settings[1], 0, 0);
            return;
        }
        switch (scrollMode) {
            case 0:
                // Markers blink, shown 4 frames of every 8: "{" above the first line while lines
                // are hidden above, "}" below the block while lines remain below.
                if (viewport[2] > 0 && (renderer.frameCounter & 7) > 3) {
                    renderer.drawText(graphics, "{", area[0] + (area[2] - renderer.measureText("{", settings[2]) >> 1), viewport[3] - fontHeight, 0, settings[1], 0, 0);
                }
                if (viewport[2] + viewport[1] < lines.length && (renderer.frameCounter & 7) > 3) {
                    renderer.drawText(graphics, "}", area[0] + (area[2] - renderer.measureText("{", settings[2]) >> 1), (viewport[3] + (viewport[1] * viewport[0])) - lineGap, 0, settings[1], 0, 0);
                }
            // Mode 0 falls through so it draws the same lines as mode 1. The first or last line
            // is skipped while a partial scroll offset would push it out of the viewport.
            case 1:
                int start = scrollOffsets[4] > 0 ? 1 : 0;
                int end = scrollOffsets[4] < 0 ? viewport[1] - 1 : viewport[1];
                for (int i = start; i < end; i++) {
                    int lineIndex = viewport[2] + i;
                    // Row i sits at the viewport top plus i pitches, less the sub-line offset;
                    // with top 20, pitch 17 and offset 4, row 2 draws at 50.
                    renderer.drawText(graphics, lines[lineIndex], lineX[lineIndex], (viewport[3] + (i * viewport[0])) - scrollOffsets[4], settings[2], settings[1], 0, 0);
                }
                return;
            case 2:
                // Only the slots not yet rolled off are drawn.
                for (int i = 0; i < viewport[1] - scrollCount; i++) {
                    int lineIndex = viewport[2] + scrollCount + i;
                    // Once scrolled off, lines are shifted down by scrollCount pitches while the
                    // direction is upward. A font height is added in this mode.
                    renderer.drawText(graphics, lines[lineIndex], lineX[lineIndex], ((viewport[3] + (i * viewport[0])) - scrollOffsets[4]) + (!flags[2] ? scrollCount * viewport[0] : 0) + fontHeight, settings[2], settings[1], 0, 0);
                }
                return;
            default:
                return;
        }
    }
}
