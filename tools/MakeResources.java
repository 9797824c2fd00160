/*
 * Turns in-code descriptions into resource files under root: main may repoint root, then runs the
 * five writers in a fixed order. W is the big-endian buffer every writer here fills by chaining b,
 * s, i, u and bytes, then taking data() or save(). box, strip and label draw images. atom wraps
 * one PNG with its frame rectangles. Mesh collects parts, packed faces, poses and frame groups
 * until bytes() serialises them, and pack joins meshes and atoms behind offset tables.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's resource files (src/main/resources) in the layouts their
 * readers read: data tables, placeholder art (plain boxes and text) and the
 * two scenes. Run: javac -d target/tools tools/*.java && java -cp target/tools MakeResources
 */
public class MakeResources {
    static File root = new File("src/main/resources");

    public static void main(String[] args) throws IOException {
        // Must run before any writer: save and savePng read root on each call, so a later change
        // would split the output between two folders.
        if (args.length > 0) {
            root = new File(args[0]);
        }
        Data.writeAll();
        Art.writeAll();
        UiForm.writeAll();
        FontLib.writeAll();
        Scenes.writeAll();
    }

    /** A big-endian writer with short names for the field types. */
    static class W extends DataOutputStream {
        /**
         * The stream is always a ByteArrayOutputStream, and data() depends on that when it casts
         * out.
         */
        W() {
            super(new ByteArrayOutputStream());
        }

        W b(int v) throws IOException { writeByte(v); return this; }
        /**
         * Each value keeps only its low 16 bits: 70000 is written as 4464, and -1 as 0xFFFF.
         */
        W s(int... v) throws IOException { for (int x : v) writeShort(x); return this; }
        W i(int v) throws IOException { writeInt(v); return this; }
        /**
         * writeUTF puts a two-byte length before modified UTF-8 and throws when the encoding
         * passes 65535 bytes.
         */
        W u(String v) throws IOException { writeUTF(v); return this; }
        W bytes(byte[] v) throws IOException { write(v); return this; }

        byte[] data() throws IOException {
            flush();
            return ((ByteArrayOutputStream) out).toByteArray();
        }

        void save(String path) throws IOException {
            File f = new File(root, path);
            // The parent is at least root, so it is never null; the result of mkdirs is ignored,
            // so a failure only shows when the stream opens.
            f.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(data());
            }
        }
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    static void savePng(String path, BufferedImage img) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    static BufferedImage box(int w, int h, int argb, int border) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the outer one-pixel ring takes border, and only when border is non-zero: a
                // 16x16 box has 60 edge pixels and 196 inner ones.
                boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                img.setRGB(x, y, edge && border != 0 ? border : argb);
            }
        }
        return img;
    }

    /** Plain text in cells of a strip, e.g. the digit images. */
    static BufferedImage strip(String chars, int cellW, int h, int argb) {
        // Each character gets a cellW-wide cell, so ten characters at cellW 8 make an 80 px strip;
        // anti-aliasing is off so glyph pixels stay solid.
        BufferedImage img = new BufferedImage(cellW * chars.length(), h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h));
        g.setColor(new Color(argb, true));
        for (int i = 0; i < chars.length(); i++) {
            String c = chars.substring(i, i + 1);
            int w = g.getFontMetrics().stringWidth(c);
            // Centres the glyph in its cell and lifts the baseline by the descent so the lower
            // parts of glyphs stay inside height h.
            g.drawString(c, i * cellW + (cellW - w) / 2, h - g.getFontMetrics().getDescent());
        }
        g.dispose();
        return img;
    }

    static BufferedImage label(int w, int h, int bg, String text, int fg) {
        BufferedImage img = box(w, h, bg, 0);
        Graphics2D g = img.createGraphics();
        // The size is half the height, capped at 18: h 30 gives 15, h 50 gives 18.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(18, h / 2)));
        g.setColor(new Color(fg, true));
        int tw = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (w - tw) / 2, h / 2 + g.getFontMetrics().getAscent() / 2 - 2);
        g.dispose();
        return img;
    }

    /** A sprite atom (SpriteSheet layout) of one image cut into frames of equal width. */
    static byte[] atom(BufferedImage img, int frames) throws IOException {
        W w = new W();
        // Layout: a zero byte, the frame count, every frame's width and height, every frame's x
        // and y, then a zero byte, a zero short, the PNG length and the PNG.
        w.b(0).s(frames);
        // Integer division drops any remainder: 65 px in 4 frames gives 16 px frames and leaves
        // the last column out of all of them.
        int fw = img.getWidth() / frames;
        for (int f = 0; f < frames; f++) {
            w.s(fw, img.getHeight());
        }
        for (int f = 0; f < frames; f++) {
            w.s(f * fw, 0);
        }
        byte[] p = png(img);
        w.b(0).s(0).i(p.length).bytes(p);
        return w.data();
    }

    /**
     * An animation mesh (MeshData layout). Poses are face groups; groups are
     * lists of frames {pose, ticks, flags}; each group has its own info record.
     */
    static class Mesh {
        List<Integer> parts = new ArrayList<>();
        List<Integer> packed = new ArrayList<>();
        List<int[]> poses = new ArrayList<>();
        List<short[]> bodies = new ArrayList<>();
        List<short[]> hits = new ArrayList<>();
        List<int[][]> groups = new ArrayList<>();
        List<byte[]> infos = new ArrayList<>();

        Mesh() {
            // Index 0 of bodies, hits and poses is an empty entry made here, so the first entry
            // added by body, hit or pose gets index 1.
            bodies.add(new short[4]);
            hits.add(new short[4]);
            poses.add(new int[] {0, 0});
        }

        int part(int atomId) {
            parts.add(atomId);
            return parts.size() - 1;
        }

        int body(int l, int t, int r, int b) {
            bodies.add(new short[] {(short) l, (short) t, (short) r, (short) b});
            return bodies.size() - 1;
        }

        int hit(int l, int t, int r, int b) {
            hits.add(new short[] {(short) l, (short) t, (short) r, (short) b});
            return hits.size() - 1;
        }

        /** A pose: body box, hit box, then faces as {part, frame, x, y}. */
        int pose(int body, int hit, int... faces) {
            // A face adds part << 16 | frame to packed, and the pose keeps the packed index << 18
            // with x and y cut to 9 bits each, so -3 becomes 509: face {2, 5, -3, 4} as packed
            // entry 1 gives 262144 | 509 << 9 | 4 = 522756. Values past the last full group of
            // four are dropped.
            int[] p = new int[2 + faces.length / 4];
            p[0] = body;
            p[1] = hit;
            for (int f = 0; f < faces.length / 4; f++) {
                packed.add(faces[f * 4] << 16 | faces[f * 4 + 1]);
                p[2 + f] = (packed.size() - 1) << 18 | (faces[f * 4 + 2] & 0x1FF) << 9 | (faces[f * 4 + 3] & 0x1FF);
            }
            poses.add(p);
            return poses.size() - 1;
        }

        /** A group of frames, each {pose, ticks, flags}, with info bytes {dx, dy, 0, param, 0}. */
        void group(int dx, int dy, int param, int[]... frames) {
            groups.add(frames);
            // The frames array is kept by reference, and each info value is cut to one byte.
            infos.add(new byte[] {(byte) dx, (byte) dy, 0, (byte) param, 0});
        }

        /** Fills groups up to n with a one-frame still of the pose. */
        void fill(int n, int pose) {
            // Does nothing when n or more groups already exist.
            while (groups.size() < n) {
                group(0, 0, 0, new int[] {pose, 1, 0});
            }
        }

        byte[] bytes() throws IOException {
            W w = new W();
            w.s(parts.size());
            for (int p : parts) {
                w.s(p);
            }
            for (int p : parts) {
                w.b(0);
            }
            w.s(packed.size());
            for (int p : packed) {
                w.i(p);
            }
            w.s(poses.size());
            for (int[] p : poses) {
                // Body and hit indices are written as single bytes, so indices above 255 wrap.
                w.b(p[0]).b(p[1]);
            }
            int faces = 0;
            // Per-pose face counts come first, then the total and every face in pose order, so a
            // pose's faces start at the sum of the earlier counts.
            for (int[] p : poses) {
                w.b(p.length - 2);
                faces += p.length - 2;
            }
            w.s(faces);
            for (int[] p : poses) {
                for (int f = 2; f < p.length; f++) {
                    w.i(p[f]);
                }
            }
            w.s(groups.size());
            for (int g = 0; g < groups.size(); g++) {
                w.b(g);
            }
            int frames = 0;
            for (int[][] g : groups) {
                w.b(g.length);
                frames += g.length;
            }
            w.s(frames);
            for (int[][] g : groups) {
                for (int[] f : g) {
                    // Pose and ticks share one short: pose 5 with 3 ticks gives 5 | 3072 = 3077. A
                    // pose of 1024 or more runs into the ticks, and ticks above 63 are cut off.
                    w.s(f[0] | f[1] << 10, f[2]);
                }
            }
            w.s(bodies.size(), hits.size());
            for (short[] b : bodies) {
                w.s(b[0], b[1], b[2], b[3]);
            }
            for (short[] b : hits) {
                w.s(b[0], b[1], b[2], b[3]);
            }
            w.s(infos.size());
            for (byte[] info : infos) {
                w.bytes(info);
            }
            return w.data();
        }
    }

    /** A pack file (uires.bin, res.bin): meshes and atoms with offset tables. */
    static void pack(String path, List<byte[]> meshes, List<byte[]> atoms) throws IOException {
        W w = new W();
        // Both counts come first, then the mesh table with its bytes, then the atom table with its
        // bytes.
        w.s(meshes.size(), atoms.size());
        table(w, meshes);
        table(w, atoms);
        w.save(path);
    }

    static void table(W w, List<byte[]> items) throws IOException {
        int off = 0;
        // Offsets start at 0 and each later one is the running end, so n items give n + 1 offsets:
        // items of 10 and 6 bytes give 0, 10, 16, counted from the first item's first byte.
        w.i(0);
        for (byte[] item : items) {
            off += item.length;
            w.i(off);
        }
        for (byte[] item : items) {
            w.bytes(item);
        }
    }
}
