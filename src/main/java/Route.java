import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A sprite resource: its frames, each a rectangle with the boxes (parts) it carries, and its
 * animations, each a list of frames with an offset and flags. The art is a placeholder: a frame is
 * drawn as a filled rectangle of its size, in the colour of the current palette. A route that is a
 * font also wraps and draws text with a MIDP font.
 */
final class Route {

    /**
     * Left edge of the text last laid out by centerText, centred on the screen.
     */
    static int startX;

    // Per frame id: x, y, w, h of the frame, then x, y, w, h of each part.
    private int[][] frames = new int[0][];
    // Per animation: frame id, offset x, offset y and flags of each of its frames.
    private int[][] anims = new int[0][];
    // One colour per palette.
    private int[] colors;
    private int palette;
    // Style and size of the font of a font route; the font itself is made when first used.
    private int[] fontSpec;
    private Font font;

    /**
     * Left, top, right, bottom shared by draw, drawFrame and fill; every draw overwrites it.
     */
    private final int[] rect = new int[4];

    /**
     * Loads every route of the resource /sprites.txt; the array is indexed by route number and
     * holds null where no route is defined.
     */
    static Route[] loadAll() {
        String[] lines = readLines("/sprites.txt");
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("route ")) {
                // The array is one longer than the highest route number, so routes 0 and 5 give
                // six slots, and 1 to 4 stay null.
                count = Math.max(count, numbers(lines[i])[0] + 1);
            }
        }
        Route[] routes = new Route[count];
        Route route = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("route ")) {
                route = new Route();
                routes[numbers(line)[0]] = route;
            } else if (line.startsWith("color ")) {
                route.colors = numbers(line);
            } else if (line.startsWith("font ")) {
                route.fontSpec = numbers(line);
            } else if (line.startsWith("frame ")) {
                // A frame's id is its place among the route's frame lines, counting from 0, and
                // its numbers are x, y, w, h, then four per part.
                route.frames = append(route.frames, numbers(line));
            } else if (line.startsWith("anims ")) {
                // anims count frames...: count animations made of the same frames
                int[] v = numbers(line);
                // As an example, "anims 2 0 0 0 0" adds two animations of one frame each (frame 0,
                // offset 0, 0, flags 0); both hold the very same array.
                int[] frames = new int[v.length - 1];
                System.arraycopy(v, 1, frames, 0, frames.length);
                for (int n = 0; n < v[0]; n++) {
                    route.anims = append(route.anims, frames);
                }
            }
        }
        return routes;
    }

    /**
     * The lines of a UTF-8 text resource, without empty lines and lines starting with '#'.
     */
    static String[] readLines(String name) {
        String text;
        try {
            // Class.getResourceAsStream gives null for a missing resource, and the read below then
            // throws a NullPointerException, not the IOException caught here.
            InputStream in = Route.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            text = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        String[] lines = new String[0];
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // The trim also drops the '\r' of CRLF line ends, and lets a '#' after leading blanks
            // still mark a comment.
            String line = text.substring(start, end).trim();
            if (line.length() > 0 && line.charAt(0) != '#') {
                String[] grown = new String[lines.length + 1];
                System.arraycopy(lines, 0, grown, 0, lines.length);
                grown[lines.length] = line;
                lines = grown;
            }
            // Past the last line, end is the text length, so start runs off the end and the loop
            // stops.
            start = end + 1;
        }
        return lines;
    }

    /**
     * The numbers after the keyword of a line: decimal, or hexadecimal after 0x, separated by
     * spaces or commas.
     */
    private static int[] numbers(String line) {
        int[] values = new int[0];
        // Scanning starts at the first space, so the keyword itself is never read as a number.
        int i = line.indexOf(' ');
        while (i >= 0 && i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
                continue;
            }
            int end = i;
            while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != ',') {
                end++;
            }
            String token = line.substring(i, end);
            int[] grown = new int[values.length + 1];
            System.arraycopy(values, 0, grown, 0, values.length);
            // A hex value must fit a positive int: 0xffffffff throws NumberFormatException.
            grown[values.length] = token.startsWith("0x") ? Integer.parseInt(token.substring(2), 16)
                    : Integer.parseInt(token);
            values = grown;
            i = end;
        }
        return values;
    }

    private static int[][] append(int[][] list, int[] entry) {
        int[][] grown = new int[list.length + 1][];
        System.arraycopy(list, 0, grown, 0, list.length);
        grown[list.length] = entry;
        return grown;
    }

    // ---- animations and frames ----

    int getCount(int anim) {
        // Four ints per frame entry: an animation of 12 ints has 3 frames.
        return anims[anim].length >> 2;
    }

    int frameId(int anim, int frame) {
        return anims[anim][frame << 2];
    }

    int frameOffsetX(int anim, int frame) {
        return anims[anim][(frame << 2) + 1];
    }

    int frameOffsetY(int anim, int frame) {
        return anims[anim][(frame << 2) + 2];
    }

    /**
     * Flags of a frame in an animation; 4 turns it a quarter turn.
     */
    int frameFlags(int anim, int frame) {
        return anims[anim][(frame << 2) + 3];
    }

    int partCount(int frameId) {
        // The first four ints are the frame's own rectangle, so a frame line of 12 numbers has 2
        // parts.
        return (frames[frameId].length >> 2) - 1;
    }

    int frameWidth(int frameId) {
        return frames[frameId][2];
    }

    int frameHeight(int frameId) {
        return frames[frameId][3];
    }

    /**
     * Puts x, y, w, h of a part of a frame into dst, relative to the origin, mirrored in x for
     * transform 1 and in y for transform 2. The frame's offset is not added.
     */
    void partRect(int anim, int frame, int part, int[] dst, int transform) {
        int[] f = frames[frameId(anim, frame)];
        // Part p starts at (p + 1) * 4; part 0 is at index 4.
        int o = (part + 1) << 2;
        // A mirrored box keeps its width: x 2, w 3 spans 2..5, mirrored -5..-2.
        dst[0] = (transform & 1) != 0 ? -(f[o] + f[o + 2]) : f[o];
        dst[1] = (transform & 2) != 0 ? -(f[o + 1] + f[o + 3]) : f[o + 1];
        dst[2] = f[o + 2];
        dst[3] = f[o + 3];
    }

    /**
     * Puts left, top, right, bottom of a frame of an animation into dst, relative to the origin:
     * turned when its flags say so, then mirrored by the transform, with the frame's offset (also
     * mirrored) added.
     */
    void frameRect(int[] dst, int anim, int frame, int transform) {
        int[] f = frames[frameId(anim, frame)];
        int l = f[0];
        int t = f[1];
        int r = f[0] + f[2];
        int b = f[1] + f[3];
        // As an example, (0, 0, 4, 2), 4 wide and 2 high, turns into (-2, 0, 0, 4), 2 wide and 4
        // high.
        if ((frameFlags(anim, frame) & 4) != 0) {
            // A quarter turn takes (l, t, r, b) to (-b, l, -t, r).
            int swap = l;
            l = -b;
            b = r;
            r = -t;
            t = swap;
        }
        int dx = frameOffsetX(anim, frame);
        int dy = frameOffsetY(anim, frame);
        // The turn comes before the mirror; swapping the two changes the result.
        if ((transform & 1) != 0) {
            int swap = l;
            l = -r;
            r = -swap;
            dx = -dx;
        }
        if ((transform & 2) != 0) {
            int swap = t;
            t = -b;
            b = -swap;
            dy = -dy;
        }
        dst[0] = l + dx;
        dst[1] = t + dy;
        dst[2] = r + dx;
        dst[3] = b + dy;
    }

    // ---- drawing ----

    int getPalette() {
        return palette;
    }

    void setPalette(int palette) {
        this.palette = palette;
    }

    /**
     * Draws a frame of an animation with its origin at (x + dx, y + dy).
     */
    void draw(Graphics g, int anim, int frame, int x, int y, int transform, int dx, int dy) {
        frameRect(rect, anim, frame, transform);
        fill(g, x + dx, y + dy);
    }

    /**
     * Draws a frame by its id, without an animation's offset, with its origin at (x + dx, y + dy).
     */
    void drawFrame(Graphics g, int frameId, int x, int y, int transform, int dx, int dy) {
        int[] f = frames[frameId];
        // Unlike frameRect, a frame's flags are not read here, so it is never turned.
        rect[0] = (transform & 1) != 0 ? -(f[0] + f[2]) : f[0];
        rect[1] = (transform & 2) != 0 ? -(f[1] + f[3]) : f[1];
        rect[2] = rect[0] + f[2];
        rect[3] = rect[1] + f[3];
        fill(g, x + dx, y + dy);
    }

    private void fill(Graphics g, int x, int y) {
        // The palette wraps round the colours: with 3 colours, palette 4 draws colour 1. A
        // negative palette throws.
        g.setColor(colors[palette % colors.length]);
        g.fillRect(x + rect[0], y + rect[1], rect[2] - rect[0], rect[3] - rect[1]);
    }

    // ---- text, for a route that is a font ----

    private Font font() {
        if (font == null) {
            // fontSpec needs a font line on this route before any text call; the font is then
            // kept.
            font = Font.getFont(Font.FACE_SYSTEM, fontSpec[0], fontSpec[1]);
        }
        return font;
    }

    /**
     * Breaks s into lines no wider than width: at spaces, or anywhere when anyChar is set, and
     * always at '\n'. The result holds the line count at [0] (the first line starts at 0), and for
     * line i the start at [3 * i], the end at [3 * i + 1] and the width at [3 * i + 2].
     */
    short[] wrap(String s, int width, boolean anyChar) {
        // A string of n characters has at most n + 1 lines, as "\n" gives two empty ones.
        short[] lines = new short[3 * (s.length() + 1)];
        int count = 0;
        int start = 0;
        do {
            int end = start;
            int next = -1;
            int space = -1;
            while (end < s.length()) {
                char c = s.charAt(end);
                if (c == '\n') {
                    next = end + 1;
                    break;
                }
                // A line always takes its first character, even one wider than width, so every
                // pass moves on.
                if (end > start && font().substringWidth(s, start, end + 1 - start) > width) {
                    // A space at the line start would leave an empty line, so it does not count as
                    // a break point; the space broken at is skipped.
                    if (!anyChar && space > start) {
                        end = space;
                        next = space + 1;
                    } else {
                        // The character that overflowed starts the next line.
                        next = end;
                    }
                    break;
                }
                if (c == ' ') {
                    space = end;
                }
                end++;
            }
            if (count > 0) {
                lines[3 * count] = (short) start;
            }
            lines[3 * count + 1] = (short) end;
            lines[3 * count + 2] = (short) font().substringWidth(s, start, end - start);
            count++;
            // next stays -1 only when the text has run out; a trailing '\n' gives a last empty
            // line.
            start = next;
        } while (start >= 0);
        lines[0] = (short) count;
        short[] result = new short[3 * count];
        System.arraycopy(lines, 0, result, 0, result.length);
        return result;
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font());
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws the wrapped lines of s from line firstLine on, one below the other with spacing
     * pixels between them, stopping at character limit.
     */
    void drawWrapped(Graphics g, String s, short[] lines, int x, int y, int firstLine, int spacing,
            int anchor, int limit) {
        g.setFont(font());
        for (int i = firstLine; i < lines[0]; i++) {
            int start = i == 0 ? 0 : lines[3 * i];
            // Once limit falls at or before a line's start, no later line is drawn.
            int end = Math.min(lines[3 * i + 1], limit);
            if (end <= start) {
                break;
            }
            g.drawSubstring(s, start, end - start, x, y, anchor);
            y += font().getHeight() + spacing;
        }
    }

    /**
     * Lays s out, in the given wrapped lines or as one line when lines is null, and sets startX to
     * the left edge of its widest line centred on the screen.
     */
    void centerText(String s, short[] lines) {
        int widest = 0;
        if (lines == null) {
            widest = font().stringWidth(s);
        } else {
            for (int i = 0; i < lines[0]; i++) {
                widest = Math.max(widest, lines[3 * i + 2]);
            }
        }
        // With a screen 240 wide and a widest line of 100, startX is 70; text wider than the
        // screen gives a negative startX.
        startX = (ScreenLayout.SCREEN_WIDTH - widest) / 2;
    }
}
