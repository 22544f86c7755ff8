import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing (outlined, rich text with colour tags, auto-scrolling boxes), random numbers,
 * rectangle tests and length-prefixed array streams.
 */
public final class TextRenderer {

    /** Auto-scroll state of drawWrapped: pixels scrolled, and ticks waited. */
    public static int scrollOffset, scrollTicks;

    /** Ticks (about a second) drawWrapped waits before scrolling and again at the end. */
    private static final int SCROLL_WAIT = 15;

    /**
     * One generator shared by every random, chance and chanceOf call.
     */
    private static final Random rnd = new Random();

    /** Draws s 1 px around in outline, then in color; the caller's colour is kept. */
    public static final void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        int c = g.getColor();
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
        g.setColor(c);
    }

    /** End of a "[/c=<decimal RGB>]" tag starting at i (index of ']'), or -1. */
    private static int tagEnd(String s, int i) {
        // With no closing ']' indexOf gives -1, so an unclosed tag is drawn as plain text.
        if (s.startsWith("[/c=", i)) {
            return s.indexOf(']', i);
        }
        return -1;
    }

    /**
     * Draws s in the box (x, y, w, h), clipped to it, in the current colour: "[/c=<decimal RGB>]"
     * switches the colour, '&' starts a new line, lines wrap by character at w. The first line
     * is at y + offY; anchor 17 centres each line, 20 aligns it left. Returns the text height
     * (lines * FontMetrics.height).
     */
    public static final int drawRichText(Graphics g, String s, int offY, int x, int y, int w, int h, int anchor) {
        // clipRect only narrows the clip, so the caller's clip is saved here and restored at the
        // end.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        int color = g.getColor();
        Font font = g.getFont();
        int len = s.length();
        int lines = 0;
        int i = 0;
        g.clipRect(x, y, w, h);
        while (i < len) {
            // Measure the line: up to '&' or the last character that fits (tags not counted).
            int j = i, lineWidth = 0, k;
            while (j < len && s.charAt(j) != '&') {
                if ((k = tagEnd(s, j)) != -1) {
                    j = k + 1;
                    continue;
                }
                int cw = font.charWidth(s.charAt(j));
                // The lineWidth > 0 guard places at least one character per line even if it is
                // wider than w; without it j would never pass i and the loop would never end.
                if (lineWidth > 0 && lineWidth + cw > w) {
                    break;
                }
                lineWidth += cw;
                j++;
            }
            // Anchor 17 is TOP|HCENTER, 20 is TOP|LEFT; e.g. w 100, lineWidth 60 puts the line at
            // x + 20.
            int lx = (anchor & Graphics.HCENTER) != 0 ? x + (w - lineWidth) / 2 : x;
            // A negative offY (as drawWrapped passes) moves every line up; lines above the box are
            // clipped.
            int ly = y + offY + lines * FontMetrics.height;
            // Draw its plain runs, switching colour at each tag.
            for (int p = i; p < j; ) {
                if ((k = tagEnd(s, p)) != -1) {
                    // The colour stays set across following lines until the next tag; a
                    // non-decimal value throws NumberFormatException.
                    g.setColor(Integer.parseInt(s.substring(p + 4, k)));
                    p = k + 1;
                    continue;
                }
                // p is not a tag here, so the run takes at least one character and then extends to
                // j or the next tag.
                int e = p + 1;
                while (e < j && tagEnd(s, e) == -1) {
                    e++;
                }
                // Always TOP|LEFT: the centring is already in lx.
                g.drawSubstring(s, p, e - p, lx, ly, 20);
                lx += font.substringWidth(s, p, e - p);
                p = e;
            }
            lines++;
            // A width break leaves j on the first character of the next line, so only '&' is
            // skipped.
            i = j < len && s.charAt(j) == '&' ? j + 1 : j;
        }
        g.setClip(clipX, clipY, clipW, clipH);
        g.setColor(color);
        return lines * FontMetrics.height;
    }

    /** drawRichText in the rect r {x, y, w, h}. */
    public static final int drawInRect(Graphics g, String s, int offY, short[] r, int anchor) {
        return drawRichText(g, s, offY, r[0], r[1], r[2], r[3], anchor);
    }

    /**
     * Auto-scrolling text box: text that fits stands still; longer text waits about a second,
     * scrolls up 1 px per frame to its end, waits again and starts over.
     */
    public static final void drawWrapped(Graphics g, String s, short[] r, int anchor) {
        // The scroll state is static, so only one box should auto-scroll at a time.
        int textHeight = drawInRect(g, s, -scrollOffset, r, anchor);
        if (textHeight <= r[3]) {
            scrollOffset = scrollTicks = 0;
        } else if (scrollTicks < SCROLL_WAIT) {
            scrollTicks++;
        } else if (scrollOffset < textHeight - r[3]) {
            scrollOffset++;
        } else if (++scrollTicks > SCROLL_WAIT * 2) {
            scrollOffset = scrollTicks = 0;
        }
    }

    /** 0 .. n-1. */
    public static final int random(int n) {
        // n must be positive; nextInt throws IllegalArgumentException otherwise.
        return rnd.nextInt(n);
    }

    /** True with pct percent. */
    public static final boolean chance(int pct) {
        // pct 0 is never true, 100 or more always.
        return random(100) < pct;
    }

    /** True a times in b. */
    public static final boolean chanceOf(int a, int b) {
        return random(b) < a;
    }

    /** Rects {x, y, w, h} overlap (touching edges do not). */
    public static final boolean intersects(short[] a, short[] b) {
        // Strict comparisons: touching edges or a zero-width rect never count.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /** (x, y) lies in the rect r {x, y, w, h}. */
    public static final boolean isInView(int x, int y, short[] r) {
        // Half-open: the right and bottom edges are outside.
        return r[0] <= x && x < r[0] + r[2] && r[1] <= y && y < r[1] + r[3];
    }

    /**
     * (px, py) lies in the box that reaches reach px from (x, y) towards orient (0 left, 1 right,
     * 2 up, 3 down) and is width px wide across it, centred on (x, y).
     */
    public static final boolean inRange(int orient, int x, int y, int reach, int width, int px, int py) {
        switch (orient) {
            case 0:
                // Both ends are inclusive and width / 2 rounds down, e.g. width 24 allows 12 px
                // either side.
                return x - reach <= px && px <= x && Math.abs(py - y) <= width / 2;
            case 1:
                return x <= px && px <= x + reach && Math.abs(py - y) <= width / 2;
            case 2:
                return y - reach <= py && py <= y && Math.abs(px - x) <= width / 2;
            case 3:
                return y <= py && py <= y + reach && Math.abs(px - x) <= width / 2;
        }
        return false;
    }

    /** Reads an int array written by writeInts (length first, -1 = null). */
    public static final int[] readInts(DataInputStream in) throws IOException {
        int n = in.readInt();
        // Any negative length reads as null, though writeInts only writes -1.
        if (n < 0) {
            return null;
        }
        int[] v = new int[n];
        for (int i = 0; i < n; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    /** Reads a short array written by writeShorts (length first, -1 = null). */
    public static final short[] readShorts(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        short[] v = new short[n];
        for (int i = 0; i < n; i++) {
            v[i] = in.readShort();
        }
        return v;
    }

    /** Writes the length (-1 for null), then the values. */
    public static final void writeInts(int[] v, DataOutputStream out) throws IOException {
        if (v == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(v.length);
        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }
    }

    /** Writes the length (-1 for null), then the values. */
    public static final void writeShorts(short[] v, DataOutputStream out) throws IOException {
        if (v == null) {
            out.writeInt(-1);
            return;
        }
        // The length is an int even for short arrays, matching readShorts.
        out.writeInt(v.length);
        for (int i = 0; i < v.length; i++) {
            out.writeShort(v[i]);
        }
    }
}
