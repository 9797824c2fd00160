/*
 * Writes the map tile files, scene 4 (the town), scene 5 (the first stage) and the stage list, in
 * that order, through MakeResources.W. A Scene gathers a row-major tile map, unit records as short
 * arrays, scripts grouped by kind, strings and scoring rows, and save writes them in one fixed
 * layout. Code builds the counted opcode lists used both as event conditions and as actions. text
 * returns a string's index, which goes straight into action operands, and the script numbers on
 * units match the kinds passed to event.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The map tiles (/res/maps/config.*), the two scenes (4 the town, 5 the first
 * stage, /res/maps/N.scene in SaveState's layout) and /res/stages.bin.
 */
class Scenes {
    /**
     * Tile ids are positions in the tile page and in its atom frames, in the order the colours are
     * drawn in tiles.
     */
    static final int GRASS = 0, WALL = 1, PATH = 2, WATER = 3;
    // script variables
    static final int V_SAVE = 12, V_INTRO = 20, V_MAIN = 21, V_KILLS = 22;

    static void writeAll() throws IOException {
        tiles();
        town();
        stage();
        stages();
    }

    /** One page of four tiles on atom 0: grass, wall, path, water. */
    static void tiles() throws IOException {
        // Both layers get the same page: a 1, two zero shorts, then four pairs (0, t) and four
        // pairs (t, 0), each list after a count byte of 4.
        for (String layer : new String[] {"mi", "bi"}) {
            MakeResources.W page = new MakeResources.W();
            page.b(1).s(0).s(0);
            page.b(4);
            for (int t = 0; t < 4; t++) {
                page.b(0).b(t);
            }
            page.b(4);
            for (int t = 0; t < 4; t++) {
                page.b(t).b(0);
            }
            byte[] data = page.data();
            MakeResources.W w = new MakeResources.W();
            w.b(1).i(0).i(data.length).bytes(data);
            w.save("res/maps/config." + layer);
        }
        // Four 16 px tiles side by side, so atom(img, 4) cuts exactly one tile per frame.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 16,
            java.awt.image.BufferedImage.TYPE_INT_ARGB);
        int[] colors = {0xFF3C8C3C, 0xFF6E6E6E, 0xFFB4A064, 0xFF3C64C8};
        for (int t = 0; t < 4; t++) {
            // Subtracting 0x101010 darkens each colour channel by 16 for the border, so 0xFF3C8C3C
            // becomes 0xFF2C7C2C; every channel here is at least 0x10, so nothing borrows into the
            // next channel.
            img.getGraphics().drawImage(MakeResources.box(16, 16, colors[t], colors[t] - 0x101010), t * 16, 0, null);
        }
        byte[] atom = MakeResources.atom(img, 4);
        MakeResources.W w = new MakeResources.W();
        w.i(0).i(atom.length).bytes(atom);
        w.save("res/maps/config.atoms");
    }

    /** A scene being put together: map, unit records, scripts, strings, scoring. */
    static class Scene {
        int w, h;
        byte[] ground, blocks;
        List<short[]> units = new ArrayList<>();
        List<List<byte[][]>> scripts = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        List<short[]> scores = new ArrayList<>();

        Scene(int w, int h) {
            this.w = w;
            this.h = h;
            ground = new byte[w * h];
            blocks = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The outer ring starts as WALL, so every edge tile blocks unless a builder
                    // overwrites it.
                    if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                        set(x, y, WALL);
                    }
                }
            }
        }

        void set(int x, int y, int tile) {
            ground[y * w + x] = (byte) tile;
            // Keeps blocks in step with ground: WALL and WATER block, GRASS and PATH do not. x is
            // not checked against w, so x = w lands on the first tile of the next row.
            blocks[y * w + x] = (byte) (tile == WALL || tile == WATER ? 1 : 0);
        }

        int text(String s) {
            strings.add(s);
            return strings.size() - 1;
        }

        /** The hero's record: class 0, mesh 0, facing right. */
        void hero(int tx, int ty) {
            // A 17-short record; slots 8 and 9 hold the tile centre from px, and slot 6 holds
            // Art.M_HERO.
            unit(new short[] {0, -1, 24, 3, 0, 0, (short) Art.M_HERO, 0, px(tx), px(ty), 0, 0, 0, 0, 0, 1, 1});
        }

        int npc(int tx, int ty, int script, int questGroup) {
            short x = px(tx), y = px(ty);
            // Slots 10 to 13 hold a box 16 wide and 32 tall standing on the unit's point: tile (6,
            // 8) gives point 104, 136 and box 96, 104, 112, 136. A script of -1 is stored as it
            // is.
            return unit(new short[] {1, (short) script, 24, 1, 0, 0, (short) Art.M_NPC, 0, x, y,
                (short) (x - 8), (short) (y - 32), (short) (x + 8), y, 0, 0, 0, (short) questGroup});
        }

        /** A trigger zone of class 3 over the given tiles. */
        int zone(int tx, int ty, int tw, int th, int script) {
            // Unlike points placed by px, the box lies on tile edges: zone(8, 18, 5, 4) covers
            // 128, 288 to 208, 352. Slot 6 is -1 where the other builders put a mesh id.
            return unit(new short[] {3, (short) script, 24, 1, 0, 0, -1, 0, px(tx), px(ty),
                (short) (tx * 16), (short) (ty * 16), (short) ((tx + tw) * 16), (short) ((ty + th) * 16), 0, 0, 0});
        }

        /** A counted wolf of level 1 that drops from pool 1 and runs script kind 1 when defeated. */
        int wolf(int tx, int ty) {
            short x = px(tx), y = px(ty);
            // 44 shorts: head fills slots 0 to 22, the lines below set single later slots, and all
            // other slots stay 0; the box is 20 wide and 24 tall.
            short[] s = new short[44];
            short[] head = {2, 1, 24, 3, 0, 0, (short) Art.M_WOLF, 0, x, y, (short) (x - 10), (short) (y - 24),
                (short) (x + 10), y, 0, 0, 0, 120, 60, 60, 30, 28, 12};
            System.arraycopy(head, 0, s, 0, head.length);
            s[26] = 50;
            s[28] = 70;
            s[29] = Data.WOLF;
            s[30] = 1;
            s[37] = 1;
            s[38] = 300;
            s[41] = 23;
            s[42] = 1;
            return unit(s);
        }

        int unit(short[] record) {
            units.add(record);
            return units.size() - 1;
        }

        static short px(int tile) {
            // The centre pixel of a tile: tile 3 gives 56.
            return (short) (tile * 16 + 8);
        }

        /** Adds an event to script kind k: trigger gate, conditions, actions. */
        void event(int kind, int gate, byte[] conditions, byte[] actions) {
            // Adds empty lists for any skipped kinds, which save writes with an event count of 0.
            while (scripts.size() <= kind) {
                scripts.add(new ArrayList<>());
            }
            byte[] head = new byte[conditions.length + 1];
            head[0] = (byte) gate;
            System.arraycopy(conditions, 0, head, 1, conditions.length);
            scripts.get(kind).add(new byte[][] {head, actions});
        }

        void save(int id) throws IOException {
            MakeResources.W o = new MakeResources.W();
            o.b(0).b(16).b(16);
            o.s(w, h).b(16).b(16).b(0).b(0);
            o.bytes(ground);
            // A second w x h layer of -1 bytes (0xFF) sits between ground and blocks.
            byte[] empty = new byte[w * h];
            java.util.Arrays.fill(empty, (byte) -1);
            o.bytes(empty);
            o.bytes(blocks);
            o.s(Art.M_EFFECTS, Art.M_EFFECTS);
            o.s(units.size());
            for (short[] u : units) {
                // Every record is written after its own length, so records of 17, 18 and 44 shorts
                // share one list.
                o.s(u.length).s(toInts(u));
            }
            o.s(scripts.size());
            for (List<byte[][]> events : scripts) {
                o.s(events.size());
                for (byte[][] e : events) {
                    o.s(e[0].length).bytes(e[0]).s(e[1].length).bytes(e[1]);
                }
            }
            o.s(strings.size());
            for (String s : strings) {
                o.u(s);
            }
            // The scoring count is a single byte, unlike the other counts.
            o.b(scores.size());
            for (short[] s : scores) {
                o.s(s.length).s(toInts(s));
            }
            o.save("res/maps/" + id + ".scene");
        }

        static int[] toInts(short[] s) {
            int[] r = new int[s.length];
            for (int i = 0; i < s.length; i++) {
                r[i] = s[i];
            }
            return r;
        }
    }

    /** Script bytes: a count byte, then opcodes with signed 16-bit operands. */
    static class Code {
        MakeResources.W w = new MakeResources.W();
        int count;

        Code op(int opcode, int... operands) throws IOException {
            // count counts opcodes, not bytes, and bytes() keeps only its low 8 bits, so a 256th
            // opcode would wrap it to 0.
            count++;
            w.b(opcode);
            for (int v : operands) {
                w.s(v);
            }
            return this;
        }

        byte[] bytes() throws IOException {
            byte[] body = w.data();
            byte[] all = new byte[body.length + 1];
            all[0] = (byte) count;
            System.arraycopy(body, 0, all, 1, body.length);
            return all;
        }
    }

    static Code code() {
        return new Code();
    }

    // conditions
    static Code varIs(Code c, int var, int value) throws IOException {
        // A condition is opcode 2 with operands var, 2, value: varIs(code(), V_MAIN, 0).bytes()
        // gives {1, 2, 0, 21, 0, 2, 0, 0}. Chaining varIs on one Code adds conditions and raises
        // its count.
        return c.op(2, var, 2, value);
    }

    static void town() throws IOException {
        Scene s = new Scene(20, 25);
        for (int y = 1; y < 24; y++) {
            s.set(10, y, PATH);
        }
        for (int x = 3; x < 8; x++) {
            s.set(x, 18, WATER);
        }
        s.set(14, 14, WALL);
        s.set(15, 14, WALL);
        s.hero(10, 20);
        // Script numbers 0 to 3 on the NPCs and 4 on the zone are the kinds their events are added
        // under below.
        s.npc(6, 8, 0, 0);   // the elder: the main quest
        s.npc(10, 3, 1, -1); // the gate keeper: the stage select
        s.npc(14, 8, 2, -1); // the merchant: the gold shop
        s.npc(4, 13, 3, 1);  // the smith: the side quest
        s.zone(8, 18, 5, 4, 4);
        int guard = s.npc(12, 9, -1, -1); // the guard: shown and walked by the elder's script
        // The guard's slot 2 is set to 0 where every other unit holds 24; its index is passed to
        // the elder's actions as an operand.
        s.units.get(guard)[2] = 0;

        int elder = s.text("Truong lang\uff1aSoi hoang ngoai thanh dang quay pha dan lang.");
        int accepted = s.text("Hay tieu diet 3 con soi hoang ngoai thanh!");
        // The four kind-0 events are all gated on V_MAIN, the first two on 0 and the last two on
        // 1; their strings are registered before the event bytes are built, so the indices can be
        // operands.
        s.event(0, 1, varIs(code(), V_MAIN, 0).bytes(),
            code().op(10, 0, 0, 0, 1, elder).op(33, 0).bytes());
        s.event(0, 4, varIs(code(), V_MAIN, 0).op(9, 0, 0).bytes(),
            code().op(16, 4, 0, 0).op(16, V_MAIN, 1, 1).op(4, guard).op(1, guard, 1, 0, 0, 3, 3, 2)
                .op(16, 1, 0, 1).op(25, 2, 4).op(10, 4, 0, 0, 0, s.text("Linh gac da mo cong thanh")).bytes());
        s.event(0, 1, varIs(code(), V_MAIN, 1).op(0, 0, 0, 0).bytes(),
            code().op(10, 1, 0, 0, 0, s.text("Cam on! Ban co muon mo cua hang cao cap cua lang?")).op(16, V_MAIN, 1, 2)
                .op(16, 48, 0, 4).bytes());
        s.event(0, 1, varIs(code(), V_MAIN, 1).bytes(), code().op(10, 1, 0, 0, 0, accepted).bytes());

        int gate = s.text("Ra khoi thanh?");
        s.event(1, 1, code().bytes(), code().op(10, 4, 0, 0, 0, gate).op(16, 6, 0, 0).bytes());
        s.event(2, 1, code().bytes(), code().op(16, 13, 0, 0).bytes());
        s.event(3, 1, code().bytes(), code().op(16, 3, 0, 0).bytes());

        int welcome = s.text("Chao mung den lang Nhat Kiem! Hay noi chuyen voi moi nguoi bang phim 5.");
        // Both kind-4 events have gate 4; one is conditioned on V_INTRO being 0, the other on
        // V_SAVE being 0.
        s.event(4, 4, varIs(code(), V_INTRO, 0).bytes(),
            code().op(31, 0, 0).op(10, 1, 0, 0, 0, welcome).op(16, 14, 0, 1).op(16, 29, 0, 0).op(16, V_INTRO, 1, 1).bytes());
        s.event(4, 4, varIs(code(), V_SAVE, 0).bytes(), code().op(16, V_SAVE, 1, 1).bytes());
        s.save(4);
    }

    static void stage() throws IOException {
        Scene s = new Scene(30, 25);
        for (int x = 1; x < 29; x++) {
            s.set(x, 12, PATH);
        }
        s.hero(3, 12);
        s.wolf(14, 10);
        s.wolf(18, 14);
        s.wolf(22, 11);
        // A zone over every tile inside the wall ring (1 to 28, 1 to 23), tied to script kind 0.
        s.zone(1, 1, 28, 23, 0);
        int won = s.text("Chien thang!");
        s.event(0, 4, varIs(code(), V_SAVE, 1).bytes(), code().op(16, V_SAVE, 1, 0).op(16, V_KILLS, 1, 0).bytes());
        // Kind 1 matches slot 1 of every wolf record, which the wolf builder sets to 1.
        s.event(1, 3, code().bytes(), code().op(16, V_KILLS, 0, 1).bytes());
        // Nesting varIs puts two conditions in one Code, with count 2: V_KILLS equal to 3 and
        // V_SAVE equal to 0.
        s.event(0, 4, varIs(varIs(code(), V_KILLS, 3), V_SAVE, 0).bytes(),
            code().op(10, 4, 0, 0, 0, won).op(16, 8, 0, 0).op(16, V_SAVE, 1, 1).op(2, 4, 10, 4, 3).bytes());
        // scoring per difficulty: [15] time s, [16] damage, [17] combo, [19 + 2i] score for rank i, [20 + 2i] prize pool
        for (int d = 0; d < 3; d++) {
            // 29 shorts per difficulty because the last prize slot is 20 + 2 * 4 = 28;
            // difficulties 0, 1, 2 give time 120, 100, 80, damage 100, 70, 40 and combo 10, 15,
            // 20.
            short[] score = new short[29];
            score[15] = (short) (120 - d * 20);
            score[16] = (short) (100 - d * 30);
            score[17] = (short) (10 + d * 5);
            int[] need = {0, 20, 40, 60, 80};
            // Rank thresholds 0, 20, 40, 60, 80 go to slots 19 to 27 by twos, each followed by
            // pool 1.
            for (int r = 0; r < 5; r++) {
                score[19 + 2 * r] = (short) need[r];
                score[20 + 2 * r] = 1;
            }
            s.scores.add(score);
        }
        s.save(5);
    }

    /** Regions: title, scene, stages {name, tile x, tile y}; then the town arrival point. */
    static void stages() throws IOException {
        MakeResources.W w = new MakeResources.W();
        // No region count is written: six regions follow each other, each a title, a scene id, a
        // stage count byte and that many stages.
        w.u("Lang Nhat Kiem").s(4).b(1).u("Ve thanh").s(10).s(4);
        w.u("Rung Soi").s(5).b(2).u("Bia rung").s(3).s(12).u("Long rung").s(3).s(12);
        for (int r = 2; r < 6; r++) {
            w.u("Vung " + r).s(5).b(1).u("Ai 1").s(3).s(12);
        }
        w.s(168, 104);
        w.save("res/stages.bin");
    }
}
