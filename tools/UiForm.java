import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The UI layout of the 240x320 screen. Writes /res/uiform.bin (a row per screen, a cell
 * per box the code draws into: 18 shorts, [3] look, [16] look when selected, [9] x - 32,
 * [10] y - 56, [11] w, [12] h) and /res/uires.bin (mesh 0: a group per look, drawn centred
 * on its cell; its atoms: the looks' pictures, packed in sheets).
 * The table in {@link #layout} is in screen pixels. A null look draws nothing (group -1);
 * every cell the code clears and then checks has a one-frame look. Labels the code does
 * not index ({@link Row#lab}) get the numbers after the indexed cells, so they draw on top.
 */
class UiForm {
    /** Placeholder pieces: fill, border, ink (text colour), font size (bold; negative: plain). */
    enum Kind {
        BG(0xFF0A0E18, 0, 0, 0), PANEL(0xE6101826, 0xFF4A5F88, 0, 0), WINDOW(0xFF182438, 0xFF9AB0D8, 0, 0),
        BOX(0xFF0A0E16, 0xFF44546E, 0, 0), SEL(0xFF183458, 0xFF00BFFF, 0, 0),
        ITEM(0xFF1C2638, 0xFF34445E, 0xFFC8D0E0, 11), ITEM_ON(0xFF24507E, 0xFF00BFFF, 0xFFFFFFFF, 11),
        TAB(0xFF161E2E, 0xFF34445E, 0xFFA0A8B8, -9), TAB_ON(0xFF2C5C98, 0xFFE0E8FF, 0xFFFFFFFF, -9),
        TITLE(0xFF2A4A7A, 0xFF8AA8D8, 0xFFFFFFFF, 11), PLATE(0xFF2A3E62, 0xFF9AB0D8, 0, 0),
        LABEL(0, 0, 0xFFE0C878, 11), SMALL(0, 0, 0xFFC8D0E0, 9), HINT(0, 0, 0xFF8890A0, 9),
        HEAD(0, 0xFF4A5F88, 0xFFE0C878, 11), LINE(0, 0xFF4A5F88, 0, 0), TROUGH(0xFF000000, 0xFF6A7288, 0, 0),
        GAUGE(0xFF8890A0, 0, 0, 0), HUD(0xA0000000, 0xFF3A4A66, 0, 0), NOTE(0x90000000, 0, 0, 0),
        MSG(0xD8000000, 0xFFE0C878, 0, 0), BANNER(0xFF201808, 0xFFE0B040, 0, 0),
        AVATAR(0xFF1C2638, 0xFF6A7288, 0, 0), STAR(0xFFFFD040, 0xFF805000, 0, 0),
        STAR_OFF(0xFF202838, 0xFF44546E, 0, 0), SPIN(0xFF0A0E16, 0xFF44546E, 0xFFE0C878, 11),
        FILL(0xFF30C0FF, 0xFF6A7288, 0, 0), MORE(0xFFE0C878, 0, 0, 0);

        final int fill, border, ink, font;

        Kind(int fill, int border, int ink, int font) {
            this.fill = fill;
            this.border = border;
            this.ink = ink;
            this.font = font;
        }
    }

    /** A picture of a look: on the cell grown by {l, t, r, b}, or at {x, y, w, h} on the screen. */
    static final class Piece {
        final Kind kind;
        final String text;
        final int[] box;
        final boolean onScreen;

        Piece(Kind kind, String text, int[] box, boolean onScreen) {
            this.kind = kind;
            this.text = text;
            this.box = box;
            this.onScreen = onScreen;
        }

        /** {x, y, w, h} on the screen for a cell {x, y, w, h}. */
        int[] place(int[] c) {
            return onScreen ? box
                : new int[] {c[0] - box[0], c[1] - box[1], c[2] + box[0] + box[2], c[3] + box[1] + box[3]};
        }
    }

    /** What a cell shows: frames of pieces, each frame shown for some ticks. */
    static final class Look {
        final List<List<Piece>> frames = new ArrayList<>();
        int ticks = 1;

        Look grow(int l, int t, int r, int b) {
            Look g = new Look();
            g.ticks = ticks;
            for (List<Piece> f : frames) {
                List<Piece> n = new ArrayList<>();
                for (Piece p : f) {
                    n.add(p.onScreen ? p : new Piece(p.kind, p.text,
                        new int[] {p.box[0] + l, p.box[1] + t, p.box[2] + r, p.box[3] + b}, false));
                }
                g.frames.add(n);
            }
            return g;
        }

        /** This look plus a piece at x, y on the screen. */
        Look and(Kind k, String text, int x, int y, int w, int h) {
            Look g = grow(0, 0, 0, 0);
            for (List<Piece> f : g.frames) {
                f.add(new Piece(k, text, new int[] {x, y, w, h}, true));
            }
            return g;
        }
    }

    static Look L(Kind k) {
        return L(k, "");
    }

    static Look L(Kind k, String text) {
        Look l = new Look();
        l.frames.add(new ArrayList<>(List.of(new Piece(k, text, new int[4], false))));
        return l;
    }

    /** A bar filling in n frames of the given ticks. */
    static Look progress(int n, int ticks) {
        Look l = new Look();
        l.ticks = ticks;
        for (int i = 1; i <= n; i++) {
            l.frames.add(List.of(new Piece(Kind.FILL, i + "/" + n, new int[4], false)));
        }
        return l;
    }

    // list items are 14 px text cells on 20 px buttons
    static final Look PANEL = L(Kind.PANEL), WINDOW = L(Kind.WINDOW), BOX = L(Kind.BOX), SEL = L(Kind.SEL),
        ITEM = L(Kind.ITEM).grow(0, 3, 0, 3), ITEM_ON = L(Kind.ITEM_ON).grow(0, 3, 0, 3),
        LINE = L(Kind.LINE).grow(4, 3, 4, 4), ROW_ON = L(Kind.ITEM_ON).grow(4, 3, 4, 3),
        TITLE = L(Kind.TITLE).grow(-4, 3, -4, 3), BAR = L(Kind.TROUGH).grow(1, 1, 1, 1), PLATE = L(Kind.PLATE),
        STAR = L(Kind.STAR).grow(-2, -2, -2, -2), STAR_OFF = L(Kind.STAR_OFF).grow(-4, -4, -4, -4);

    static Look btn(String text) {
        return L(Kind.ITEM, text);
    }

    static Look btnOn(String text) {
        return L(Kind.ITEM_ON, text);
    }

    static Look tab(String text) {
        return L(Kind.TAB, text);
    }

    static Look tabOn(String text) {
        return L(Kind.TAB_ON, text);
    }

    static Look head(String text) {
        return L(Kind.HEAD, "<" + text);
    }

    static Look small(String text) {
        return L(Kind.SMALL, "<" + text);
    }

    static Look hint(String text) {
        return L(Kind.HINT, text);
    }

    /** A screen: indexed cells {x, y, w, h} with their looks {normal, selected}, then labels. */
    static final class Row {
        final TreeMap<Integer, int[]> cells = new TreeMap<>();
        final Map<Integer, Look[]> looks = new TreeMap<>();
        final List<int[]> labs = new ArrayList<>();
        final List<Look> labLooks = new ArrayList<>();

        /** A cell that looks the same when selected. */
        Row c(int col, int x, int y, int w, int h, Look look) {
            return c(col, x, y, w, h, look, look);
        }

        Row c(int col, int x, int y, int w, int h, Look look, Look selected) {
            if (cells.put(col, new int[] {x, y, w, h}) != null) {
                throw new IllegalStateException("cell " + col + " twice");
            }
            looks.put(col, new Look[] {look, selected});
            return this;
        }

        /** A label the code does not index: gold text, "<" left, ">" right aligned, else centred. */
        Row lab(int x, int y, int w, int h, String text) {
            return lab(x, y, w, h, L(Kind.LABEL, text));
        }

        Row lab(int x, int y, int w, int h, Look look) {
            labs.add(new int[] {x, y, w, h});
            labLooks.add(look);
            return this;
        }
    }

    static final int ROWS = 34;
    static final Row[] rows = new Row[ROWS];

    static Row row(int id) {
        return rows[id] = new Row();
    }

    /** The table: for each row the cells the code indexes (see the comments), in screen pixels. */
    static void layout() {
        // 0: the six menu tabs over every tab (SceneManager), the current one selected
        String[] tabs = {"Chi so", "Trang bi", "Tui do", "Che tao", "Nhiem vu", "He thong"};
        int[] tabX = {0, 33, 74, 106, 146, 193, 240};
        Row r = row(0).c(0, 0, 0, 240, 20, L(Kind.HUD));
        for (int i = 0; i < 6; i++) {
            r.c(1 + i, tabX[i], 1, tabX[i + 1] - tabX[i], 18, tab(tabs[i]), tabOn(tabs[i]));
        }

        // 1: stats (UpgradePanel): 5-8 STR INT AGI LUK, 24-27 their "+1" keys, 9-14 HP/MP/EXP bars
        // and numbers, 15-20 derived stats, 21 points, 22 level, 23 portrait (hero on its bottom)
        r = row(1).c(0, 0, 20, 240, 300, PANEL).c(23, 8, 26, 48, 58, BOX).c(22, 30, 86, 26, 12, null)
            .c(9, 88, 30, 144, 6, BAR).c(10, 88, 38, 144, 10, null).c(11, 88, 52, 144, 6, BAR)
            .c(12, 88, 60, 144, 10, null).c(13, 88, 74, 144, 6, BAR).c(14, 88, 82, 144, 10, null)
            .c(21, 178, 98, 54, 14, BOX).lab(8, 86, 22, 12, small("Cap")).lab(62, 28, 25, 10, small("HP"))
            .lab(62, 50, 25, 10, small("MP")).lab(62, 72, 25, 10, small("EXP")).lab(62, 98, 112, 14, "<Diem tiem nang")
            .lab(8, 212, 224, 16, head("Thuoc tinh")).lab(0, 302, 240, 16, hint("5: chon / cong diem   Phai: xong"));
        String[] primary = {"Suc manh", "Tri luc", "Nhanh nhen", "May man"};
        for (int i = 0; i < 4; i++) {
            int y = 120 + i * 22;
            r.c(5 + i, 100, y, 62, 18, BOX).c(24 + i, 172, y, 56, 18, btn("+1"), btnOn("+1"))
                .lab(12, y, 86, 18, "<" + primary[i]);
        }
        String[] derived = {"Cong kich", "Ne tranh", "Phong ngu", "Ti le roi", "Chinh xac", "Chi mang"};
        for (int i = 0; i < 6; i++) {
            int x = 8 + i % 2 * 116, y = 234 + i / 2 * 22;
            r.c(15 + i, x + 72, y, 40, 18, BOX).lab(x, y, 72, 18, "<" + derived[i]);
        }

        // 2: equipment (InventoryScreen): 6-11 worn (UP/DOWN), 12-15 skill keys (LEFT/RIGHT), 26-33
        // stats with the change the bag item would make, 16-23 the bag row, 34 its page
        r = row(2).c(0, 0, 20, 240, 300, PANEL).lab(88, 24, 148, 16, head("Thuoc tinh"))
            .lab(2, 196, 52, 24, ">Ky nang").lab(4, 226, 232, 16, head("Hanh trang"))
            .c(34, 8, 272, 224, 14, null).lab(0, 302, 240, 16, hint("5: chon   Phai / Len: tro ve"));
        String[] worn = {"Ao giap", "Vu khi", "Giay", "Nhan", "Nhan", "Mu"};
        String[] stats = {"HP toi da", "MP toi da", "Cong kich", "Phong ngu", "Suc manh", "Tri luc",
            "Nhanh nhen", "May man"};
        for (int i = 0; i < 8; i++) {
            if (i < 6) {
                r.c(6 + i, 56, 26 + i * 27, 24, 24, BOX, SEL).lab(2, 26 + i * 27, 52, 24, ">" + worn[i]);
            }
            if (i < 4) {
                r.c(12 + i, 56 + i * 28, 196, 24, 24, BOX, SEL);
            }
            r.c(26 + i, 154, 44 + i * 18, 54, 16, null).lab(90, 44 + i * 18, 64, 16, small(stats[i]))
                .c(16 + i, 8 + i * 28, 246, 24, 24, BOX, SEL);
        }

        // 3: bag (SkillMenu): 29-33 kinds, 5-28 items (8 x 3), 34 name, 35 text, 36 gold, 37 page gauge
        r = row(3).c(0, 0, 20, 240, 300, PANEL).c(34, 6, 136, 228, 14, null).c(35, 6, 154, 228, 126, null)
            .c(36, 110, 290, 124, 20, BOX).c(37, 232, 48, 4, 82, null).lab(6, 136, 228, 16, L(Kind.LINE))
            .lab(6, 290, 100, 20, "<Tien vang");
        String[] kinds = {"Vat pham", "Trang bi", "Ky nang", "Vat lieu", "Khac"};
        for (int i = 0; i < 5; i++) {
            r.c(29 + i, i * 48, 24, 48, 18, tab(kinds[i]), tabOn(kinds[i]));
        }
        for (int i = 0; i < 24; i++) {
            r.c(5 + i, 6 + i % 8 * 28, 48 + i / 8 * 28, 26, 26, BOX, SEL);
        }
        // 7: "use / drop" over the bag (OptionMenu): 2-3
        row(7).c(1, 76, 120, 88, 62, WINDOW).c(2, 82, 130, 76, 14, ITEM.grow(0, 1, 0, -1), ITEM_ON.grow(0, 1, 0, -1))
            .c(3, 82, 156, 76, 14, ITEM.grow(0, 1, 0, -1), ITEM_ON.grow(0, 1, 0, -1));
        // 32: the key for a skill, over the bag: 4-7
        r = row(32).c(1, 40, 110, 160, 80, WINDOW).lab(40, 116, 160, 14, "Chon phim tat");
        for (int i = 0; i < 4; i++) {
            r.c(4 + i, 59 + i * 32, 142, 26, 26, BOX, SEL);
        }

        // 4: crafting (CraftMenu): 5-8 the four choices, 9 hint, 10 gold
        r = row(4).c(0, 0, 20, 240, 300, PANEL).lab(8, 26, 224, 16, head("Che tao")).c(9, 16, 180, 208, 56, null)
            .c(10, 120, 290, 104, 20, BOX).lab(16, 290, 100, 20, "<Tien vang");
        for (int i = 0; i < 4; i++) {
            r.c(5 + i, 30, 54 + i * 28, 180, 14, ITEM, ITEM_ON);
        }
        // 5: recipes: 7-9 name (top left) and cost (bottom right), 11 name, 10 materials, 12 text, 13 gold
        r = row(5).c(0, 0, 20, 240, 300, PANEL).lab(8, 26, 224, 16, head("Cong thuc")).c(11, 10, 160, 220, 14, null)
            .c(10, 10, 178, 220, 42, null).c(12, 10, 224, 220, 56, null).c(13, 120, 290, 110, 20, BOX)
            .lab(10, 160, 220, 16, L(Kind.LINE)).lab(10, 290, 100, 20, "<Tien vang");
        for (int i = 0; i < 3; i++) {
            r.c(7 + i, 10, 50 + i * 36, 220, 28, L(Kind.ITEM).grow(3, 2, 3, 2), L(Kind.ITEM_ON).grow(3, 2, 3, 2));
        }
        // 28: crafting in progress: 2 the bar (FIRE once it is full), 3 icon, 6 text
        row(28).c(1, 50, 108, 140, 104, WINDOW).c(2, 66, 158, 108, 8, progress(8, 3)).c(3, 108, 122, 24, 24, BOX)
            .c(6, 50, 172, 140, 14, null).lab(50, 192, 140, 14, hint("5: xong"));

        // 6: quests tab (InventoryMenu): 4 the quest on offer, 5-12 quests taken
        r = row(6).c(0, 0, 20, 240, 300, PANEL).lab(8, 24, 224, 16, head("Chu tuyen"))
            .c(4, 12, 46, 216, 14, LINE, ROW_ON).lab(8, 68, 224, 16, head("Phu tuyen"))
            .lab(0, 302, 240, 16, hint("5: xem   Phai: tro ve"));
        for (int i = 0; i < 8; i++) {
            r.c(5 + i, 12, 90 + i * 22, 216, 14, LINE, ROW_ON);
        }

        // 19: system tab (SaveMenuScreen): 5-10 the six actions (no text drawn: it is on the buttons)
        String[] actions = {"Luu tro choi", "Thong ke", "Thanh tuu", "Bat am thanh", "Tat am thanh",
            "Ve man hinh chinh"};
        r = row(19).c(0, 0, 20, 240, 300, PANEL).lab(8, 26, 224, 16, head("He thong"));
        for (int i = 0; i < 6; i++) {
            r.c(5 + i, 40, 50 + i * 32, 160, 24, btn(actions[i]), btnOn(actions[i]));
        }
        // 30: statistics: 2 title, 3 text
        row(30).c(1, 14, 36, 212, 264, WINDOW).c(2, 14, 44, 212, 14, TITLE).c(3, 24, 66, 192, 226, null);
        // 31: achievements (in place of 19): 6-8 list, 14 page gauge, 9 reward, 10-11 condition, 12 gold
        r = row(31).c(0, 0, 20, 240, 300, PANEL).lab(8, 24, 224, 16, head("Thanh tuu")).c(14, 228, 43, 4, 66, null)
            .c(9, 12, 118, 216, 70, null).c(10, 12, 194, 216, 14, L(Kind.LINE).grow(0, 0, 0, 2))
            .c(11, 12, 212, 216, 14, null).c(12, 116, 290, 112, 20, BOX).lab(12, 290, 100, 20, "<Tien vang");
        for (int i = 0; i < 3; i++) {
            r.c(6 + i, 12, 46 + i * 22, 210, 14, LINE.grow(-2, 0, -2, 0), ROW_ON.grow(-2, 0, -2, 0));
        }

        // 8: field HUD (BuffPanel): 0 back, 20 avatar (hidden when dead), 10 level, 2-4 HP/MP/EXP bars,
        // 6-9 skill keys, 5 the effects' clip (whole screen); hit streak: 11 panel, 12 count (right
        // edge), 13 time bar, 21 and 25 bonus texts; notices: 14-16 back, 17-19 text, 22-24 icon
        r = row(8).c(0, 0, 0, 142, 36, L(Kind.HUD)).c(20, 3, 3, 30, 30, L(Kind.AVATAR)).c(10, 3, 22, 30, 10, null)
            .c(2, 58, 5, 80, 6, BAR).c(3, 58, 15, 80, 6, BAR).c(4, 58, 26, 80, 4, BAR).c(5, 0, 0, 240, 320, null)
            .c(11, 144, 40, 94, 66, L(Kind.HUD).and(Kind.SMALL, "Lien kich", 144, 42, 94, 12)
                .and(Kind.TROUGH, "", 149, 69, 84, 6))
            .c(12, 200, 66, 1, 1, null).c(13, 150, 70, 82, 4, null).c(21, 146, 76, 90, 14, null)
            .c(25, 146, 90, 90, 14, null).lab(35, 3, 22, 10, small("HP")).lab(35, 13, 22, 10, small("MP"))
            .lab(35, 23, 22, 10, small("EXP"));
        for (int i = 0; i < 4; i++) {
            r.c(6 + i, 144 + i * 24, 3, 22, 22, BOX);
        }
        for (int i = 0; i < 3; i++) {
            int y = 258 + i * 20;
            r.c(14 + i, 2, y, 156, 18, L(Kind.NOTE)).c(17 + i, 22, y + 3, 134, 14, null)
                .c(22 + i, 4, y + 1, 16, 16, null);
        }

        // 9: dialogue (DialogScene type 0): 1 box; name plate, title, text, portrait: 3, 5, 7, 8 on the
        // left (style 0), 2, 4, 6, 9 on the right; 10 text without portrait; 0 pages the text of type 1
        row(9).c(0, 8, 236, 224, 70, null).c(1, 0, 228, 240, 92, WINDOW).c(2, 128, 208, 110, 21, PLATE)
            .c(3, 2, 208, 110, 21, PLATE).c(4, 128, 212, 110, 14, null).c(5, 2, 212, 110, 14, null)
            .c(6, 8, 236, 168, 70, null).c(7, 64, 236, 168, 70, null).c(8, 6, 236, 52, 64, null)
            .c(9, 182, 236, 52, 64, null).c(10, 8, 236, 224, 70, null).lab(228, 310, 8, 6, L(Kind.MORE));
        // 17: narration (DialogScene type 1): 2 text
        row(17).c(1, 0, 228, 240, 92, WINDOW).c(2, 8, 236, 224, 70, null).lab(228, 310, 8, 6, L(Kind.MORE));
        // 12: choice (DialogScene type 2) and the premium store (MapScene: name left, price right):
        // 2 question or heading, 3-6 answers or offers
        r = row(12).c(1, 20, 96, 200, 134, WINDOW).c(2, 24, 102, 192, 22, L(Kind.TITLE));
        for (int i = 0; i < 4; i++) {
            r.c(3 + i, 40, 134 + i * 24, 160, 14, null, ITEM_ON.grow(4, 0, 4, 0));
        }
        // 10: the message line (GameScreen.paintMessages), under the popups: 2 text
        row(10).c(1, 0, 224, 240, 24, L(Kind.MSG)).c(2, 0, 229, 240, 14, null);
        // 25: confirmation or notice (HudPainter.showTitle): 4 title, 5 text
        row(25).c(1, 16, 96, 208, 124, WINDOW).c(4, 16, 104, 208, 14, TITLE).c(5, 26, 126, 188, 70, null)
            .lab(24, 200, 90, 14, hint("<Trai: Dong y")).lab(126, 200, 90, 14, hint(">Phai: Huy"));
        // 26: death (DeathDialog): 4 title, 2-3 choices
        row(26).c(1, 30, 100, 180, 110, WINDOW).c(4, 30, 108, 180, 14, TITLE)
            .c(2, 50, 142, 140, 14, ITEM, ITEM_ON).c(3, 50, 170, 140, 14, ITEM, ITEM_ON);

        // 20: stage select (WheelScreen): 4-6 region pictures, 14 heading, 15 region, 8-12 stages,
        // 16-20 their locks, 13 page gauge
        r = row(20).c(1, 0, 0, 240, 320, PANEL).c(2, 0, 38, 240, 78, BOX).c(14, 0, 22, 240, 14, null)
            .c(15, 40, 118, 160, 14, TITLE.grow(4, -1, 4, 1)).c(4, 14, 46, 60, 60, BOX.grow(2, 2, 2, 2))
            .c(5, 90, 46, 60, 60, SEL.grow(3, 3, 3, 3)).c(6, 166, 46, 60, 60, BOX.grow(2, 2, 2, 2))
            .c(13, 222, 141, 4, 116, null).lab(0, 302, 240, 16, hint("4/6: vung   5: chon   Phai: thoat"));
        for (int i = 0; i < 5; i++) {
            r.c(8 + i, 30, 144 + i * 24, 166, 14, null, ITEM_ON).c(16 + i, 200, 144 + i * 24, 14, 14, null);
        }
        // 21: difficulty: 2-4 the levels (no text drawn), 5-19 five stars each
        String[] levels = {"Thuong", "Kho", "Rat kho"};
        r = row(21).c(1, 24, 140, 192, 118, WINDOW).lab(24, 146, 192, 14, "Do kho");
        for (int i = 0; i < 3; i++) {
            int y = 164 + i * 30;
            r.c(2 + i, 34, y, 72, 24, btn(levels[i]), btnOn(levels[i]));
            for (int s = 0; s < 5; s++) {
                r.c(5 + i * 5 + s, 112 + s * 19, y, 19, 24, STAR_OFF);
            }
        }

        // 22: stage result (ResultPanel): 10-12 time, kills, streak; 2-6 rank stars (shown one by
        // one over the dim ones of cell 1), 7-9 grade
        Look result = WINDOW.and(Kind.TITLE, "Ket qua", 24, 40, 192, 20).and(Kind.SMALL, "<Thoi gian", 34, 72, 80, 16)
            .and(Kind.SMALL, "<Bi thuong", 34, 96, 80, 16).and(Kind.SMALL, "<Lien kich", 34, 120, 80, 16);
        for (int i = 0; i < 5; i++) {
            result = result.and(Kind.STAR_OFF, "", 42 + i * 34, 152, 20, 20);
        }
        r = row(22).c(1, 20, 36, 200, 214, result).c(10, 120, 72, 86, 16, BOX).c(11, 120, 96, 86, 16, BOX)
            .c(12, 120, 120, 86, 16, BOX);
        String[] grades = {"Kha", "Gioi", "Xuat sac"};
        for (int i = 0; i < 5; i++) {
            r.c(2 + i, 38 + i * 34, 148, 28, 28, STAR);
            if (i < 3) {
                r.c(7 + i, 30, 190, 180, 48, L(Kind.LABEL, "Danh gia: " + grades[i] + "\n5: nhan thuong"));
            }
        }

        // 23: lucky spin (SlotGame): 2-25 a ring of 24 prizes (8 x 6, clockwise from the top left),
        // 26 name, 27-34 HP MP ATK DEF STR INT AGI LUK with the change
        r = row(23).c(1, 0, 0, 240, 320, L(Kind.BG).and(Kind.HEAD, "Vong quay may man", 4, 4, 232, 18))
            .c(26, 36, 62, 168, 14, null);
        for (int p = 0; p < 24; p++) {
            int col = p < 8 ? p : p < 12 ? 7 : p < 20 ? 19 - p : 0;
            int line = p < 8 ? 0 : p < 12 ? p - 7 : p < 20 ? 5 : 24 - p;
            r.c(2 + p, 8 + col * 28, 28 + line * 28, 26, 26, BOX, SEL);
        }
        String[] spin = {"HP", "MP", "Cong", "Thu", "Luc", "Tri", "Nhanh", "May"};
        for (int i = 0; i < 8; i++) {
            int x = 38 + i % 2 * 84, y = 84 + i / 2 * 20;
            r.c(27 + i, x + 36, y, 32, 16, null).lab(x, y, 36, 16, small(spin[i]));
        }
        // 24: the prize: 5 text (right aligned), 6 icon, 7 name, 2-4 what next
        row(24).c(1, 4, 204, 232, 112, WINDOW).c(5, 10, 214, 120, 14, null).c(6, 134, 210, 22, 22, BOX)
            .c(7, 160, 214, 74, 14, null).c(2, 40, 242, 160, 14, ITEM, ITEM_ON).c(3, 40, 266, 160, 14, ITEM, ITEM_ON)
            .c(4, 40, 290, 160, 14, ITEM, ITEM_ON);

        // 14: shop (TradeScreen): 43-44 buy / sell, 31-36 kinds (no text drawn), 7-30 goods (8 x 3),
        // 42 page gauge (dark mark), 39 name, 38 price, 40 text, 41 gold
        r = row(14).c(0, 0, 0, 240, 320, PANEL).c(43, 4, 4, 54, 18, tab("Mua"), tabOn("Mua"))
            .c(44, 60, 4, 54, 18, tab("Ban"), tabOn("Ban")).c(41, 154, 4, 82, 18, BOX).lab(118, 4, 36, 18, "<Vang")
            .c(42, 232, 50, 4, 82, L(Kind.GAUGE)).c(39, 6, 138, 156, 14, null).c(38, 190, 138, 46, 14, BOX)
            .lab(164, 138, 26, 14, small("Gia")).lab(6, 138, 228, 16, L(Kind.LINE)).c(40, 6, 158, 228, 126, null)
            .lab(0, 302, 240, 16, hint("5: chon   Phai: tro ve"));
        String[] goods = {"Vat pham", "Vu khi", "Ao", "Mu", "Giay", "Nhan"};
        for (int i = 0; i < 6; i++) {
            r.c(31 + i, i == 0 ? 0 : 12 + i * 38, 26, i == 0 ? 50 : 38, 18, tab(goods[i]), tabOn(goods[i]));
        }
        for (int i = 0; i < 24; i++) {
            r.c(7 + i, 6 + i % 8 * 28, 50 + i / 8 * 28, 26, 26, BOX, SEL);
        }
        // 27: how many: 2 name, 3 count, 4 total
        row(27).c(1, 30, 108, 180, 104, WINDOW).c(2, 30, 116, 180, 14, TITLE).c(3, 118, 142, 80, 16, L(Kind.SPIN))
            .c(4, 118, 166, 80, 16, BOX).lab(40, 142, 76, 16, small("So luong"))
            .lab(40, 166, 76, 16, small("Thanh tien"))
            .lab(30, 192, 180, 14, hint("4/6: so luong  5: mua  Phai: huy"));

        // 15: a quest (QuestScreen): 4 text; 2 accept, 3 give up, 5 close (shown or hidden by the code)
        row(15).c(1, 10, 28, 220, 268, WINDOW).lab(14, 32, 212, 18, L(Kind.TITLE, "Nhiem vu"))
            .c(4, 20, 56, 200, 196, null).c(2, 18, 264, 84, 22, btn("5: Nhan")).c(5, 18, 264, 84, 22, btn("5: Dong"))
            .c(3, 138, 264, 84, 22, btn("Phai: Tu bo"));
        // 16: the quests an NPC offers: 2-6, 8 page gauge
        r = row(16).c(1, 20, 70, 200, 148, WINDOW).lab(24, 74, 192, 18, L(Kind.TITLE, "Nhiem vu"))
            .c(8, 212, 97, 4, 110, null);
        for (int i = 0; i < 5; i++) {
            r.c(2 + i, 30, 100 + i * 22, 176, 14, null, ITEM_ON);
        }
        // 18: quest reward: 3 title, 2 text
        row(18).c(1, 30, 80, 180, 140, WINDOW).c(3, 30, 88, 180, 14, TITLE).c(2, 40, 108, 160, 84, null)
            .lab(30, 200, 180, 14, hint("5: nhan"));

        // 33: title (TitleScreen): 1 title, 2-7 menu, 8-9 save slots, 10 help text; the three share
        // one panel and show the selection in the text colour
        r = row(33).c(0, 0, 0, 240, 320, L(Kind.BG).and(Kind.PANEL, "", 28, 90, 184, 180))
            .c(1, 20, 26, 200, 48, L(Kind.BANNER)).c(10, 38, 98, 164, 164, null)
            .lab(0, 300, 240, 16, hint("5: chon   Phai: tro ve"));
        for (int i = 0; i < 6; i++) {
            r.c(2 + i, 40, 100 + i * 26, 160, 22, null);
            if (i < 2) {
                r.c(8 + i, 40, 100 + i * 26, 160, 22, null);
            }
        }
    }

    static void writeAll() throws IOException {
        layout();
        Pics pics = new Pics();
        Map<String, Integer> groups = new LinkedHashMap<>();
        List<int[][]> groupFrames = new ArrayList<>();
        MakeResources.W w = new MakeResources.W();
        w.s(0, ROWS);
        for (Row row : rows) {
            int n = row == null || row.cells.isEmpty() ? 0 : row.cells.lastKey() + 1;
            int count = n + (row == null ? 0 : row.labs.size());
            w.s(count);
            for (int col = 0; col < count; col++) {
                int[] c = col < n ? row.cells.get(col) : row.labs.get(col - n);
                Look lab = col < n ? null : row.labLooks.get(col - n);
                Look[] look = col < n ? row.looks.get(col) : new Look[] {lab, lab};
                if (c == null) {
                    c = new int[] {0, 0, 1, 1};
                    look = new Look[2];
                }
                int normal = group(pics, groups, groupFrames, c, look[0]);
                int selected = group(pics, groups, groupFrames, c, look[1]);
                w.s(0, 0, 0, normal, 0, 0, 0, 0, 0, c[0] - 32, c[1] - 56, c[2], c[3], 0, 0, 0, selected, 0);
            }
        }
        w.save("res/uiform.bin");

        List<byte[]> atoms = pics.pack();
        MakeResources.Mesh mesh = new MakeResources.Mesh();
        for (int a = 0; a < atoms.size(); a++) {
            mesh.part(a);
        }
        for (int[][] frames : groupFrames) {
            int[][] f = new int[frames.length - 1][];
            for (int i = 1; i < frames.length; i++) {
                int[] faces = new int[frames[i].length / 3 * 4];
                for (int p = 0; p < frames[i].length / 3; p++) {
                    int[] at = pics.where.get(frames[i][p * 3]);
                    faces[p * 4] = at[0];
                    faces[p * 4 + 1] = at[1];
                    faces[p * 4 + 2] = frames[i][p * 3 + 1];
                    faces[p * 4 + 3] = frames[i][p * 3 + 2];
                }
                f[i - 1] = new int[] {mesh.pose(0, 0, faces), frames[0][0], 0};
            }
            mesh.group(0, 0, 0, f);
        }
        if (mesh.packed.size() > 1023 || atoms.size() > 20) {
            throw new IllegalStateException("too many faces or atoms: " + mesh.packed.size() + ", " + atoms.size());
        }
        MakeResources.pack("res/uires.bin", List.of(mesh.bytes()), atoms);
    }

    /** The group of a look on cell c: {ticks}, then per frame {picture, x, y} from the cell's centre. */
    static int group(Pics pics, Map<String, Integer> groups, List<int[][]> groupFrames, int[] c, Look look) {
        if (look == null) {
            return -1;
        }
        int cx = c[0] + (c[2] >> 1), cy = c[1] + (c[3] >> 1);
        int[][] frames = new int[look.frames.size() + 1][];
        frames[0] = new int[] {look.ticks};
        for (int f = 0; f < look.frames.size(); f++) {
            List<Piece> pieces = look.frames.get(f);
            frames[f + 1] = new int[pieces.size() * 3];
            for (int p = 0; p < pieces.size(); p++) {
                int[] at = pieces.get(p).place(c);
                frames[f + 1][p * 3] = pics.id(pieces.get(p).kind, pieces.get(p).text, at[2], at[3]);
                frames[f + 1][p * 3 + 1] = at[0] - cx;
                frames[f + 1][p * 3 + 2] = at[1] - cy;
            }
        }
        String key = java.util.Arrays.deepToString(frames);
        Integer g = groups.get(key);
        if (g == null) {
            g = groupFrames.size();
            groups.put(key, g);
            groupFrames.add(frames);
        }
        return g;
    }

    /** The pictures, each drawn once, shelf-packed tallest first into sheets (an atom each). */
    static final class Pics {
        static final int SHEET = 512;
        final Map<String, Integer> ids = new LinkedHashMap<>();
        final List<BufferedImage> images = new ArrayList<>();
        final List<int[]> where = new ArrayList<>();

        int id(Kind kind, String text, int w, int h) {
            return ids.computeIfAbsent(kind + "|" + text + "|" + w + "x" + h, key -> {
                images.add(draw(kind, text, w, h));
                return images.size() - 1;
            });
        }

        /** The sheets as atoms; where[picture] = {sheet, frame}. */
        List<byte[]> pack() throws IOException {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                order.add(i);
                where.add(null);
            }
            order.sort((a, b) -> images.get(b).getHeight() - images.get(a).getHeight());
            List<List<int[]>> sheets = new ArrayList<>();
            int x = SHEET, y = 0, shelf = 0;
            for (int i : order) {
                BufferedImage img = images.get(i);
                if (x + img.getWidth() > SHEET) {
                    x = 0;
                    y += shelf;
                    shelf = img.getHeight();
                    if (sheets.isEmpty() || y + shelf > SHEET) {
                        sheets.add(new ArrayList<>());
                        y = 0;
                    }
                }
                List<int[]> sheet = sheets.get(sheets.size() - 1);
                where.set(i, new int[] {sheets.size() - 1, sheet.size()});
                sheet.add(new int[] {i, x, y});
                x += img.getWidth();
            }
            List<byte[]> atoms = new ArrayList<>();
            for (List<int[]> sheet : sheets) {
                int sw = 1, sh = 1;
                for (int[] p : sheet) {
                    sw = Math.max(sw, p[1] + images.get(p[0]).getWidth());
                    sh = Math.max(sh, p[2] + images.get(p[0]).getHeight());
                }
                BufferedImage all = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
                MakeResources.W a = new MakeResources.W();
                a.b(0).s(sheet.size());
                for (int[] p : sheet) {
                    all.getGraphics().drawImage(images.get(p[0]), p[1], p[2], null);
                    a.s(images.get(p[0]).getWidth(), images.get(p[0]).getHeight());
                }
                for (int[] p : sheet) {
                    a.s(p[1], p[2]);
                }
                byte[] png = MakeResources.png(all);
                a.b(0).s(0).i(png.length).bytes(png);
                atoms.add(a.data());
            }
            return atoms;
        }
    }

    /** A placeholder picture: fill, 1 px border, text ("<" left, ">" right aligned; "\n" lines). */
    static BufferedImage draw(Kind k, String text, int w, int h) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Color fill = new Color(k.fill, true), border = new Color(k.border, true);
        switch (k) {
            case STAR:
            case STAR_OFF:
                Polygon star = new Polygon();
                for (int i = 0; i < 10; i++) {
                    double a = Math.PI * i / 5 - Math.PI / 2, rad = (i % 2 == 0 ? 0.5 : 0.22) * Math.min(w, h);
                    star.addPoint((int) Math.round(w / 2.0 + rad * Math.cos(a)),
                        (int) Math.round(h / 2.0 + rad * Math.sin(a)));
                }
                g.setColor(fill);
                g.fillPolygon(star);
                g.setColor(border);
                g.drawPolygon(star);
                break;
            case MORE:
                g.setColor(fill);
                g.fillPolygon(new int[] {0, w, w / 2}, new int[] {0, 0, h}, 3);
                break;
            case FILL:
                String[] part = text.split("/");
                text = "";
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, w, h);
                g.setColor(fill);
                g.fillRect(1, 1, (w - 2) * Integer.parseInt(part[0]) / Integer.parseInt(part[1]), h - 2);
                g.setColor(border);
                g.drawRect(0, 0, w - 1, h - 1);
                break;
            default:
                g.setColor(fill);
                g.fillRect(0, 0, w, h);
                g.setColor(border);
                if (k == Kind.HEAD || k == Kind.LINE || k == Kind.MSG) {
                    g.fillRect(0, h - 1, w, 1);
                    g.fillRect(0, 0, w, k == Kind.MSG ? 1 : 0);
                } else {
                    g.drawRect(0, 0, w - 1, h - 1);
                }
                if (k == Kind.WINDOW || k == Kind.BANNER) {
                    g.drawRect(2, 2, w - 5, h - 5);
                }
                if (k == Kind.AVATAR) {
                    g.setColor(new Color(0xFF3060E0));
                    g.fillRect(w / 2 - 5, 3, 10, h - 15);
                    g.setColor(new Color(0xFFF0D0B0));
                    g.fillRect(w / 2 - 4, 4, 8, 6);
                    g.setColor(new Color(0xC0000000, true));
                    g.fillRect(1, h - 11, w - 2, 10);
                }
        }
        g.setColor(new Color(k.ink, true));
        if (k == Kind.SPIN) {
            drawText(g, "<<", w, h, k.font);
            drawText(g, ">>", w, h, k.font);
        } else if (k.ink != 0 && !text.isEmpty()) {
            drawText(g, text, w, h, k.font);
        }
        g.dispose();
        return img;
    }

    /** Text in a w x h box, the font shrunk until every line fits. */
    static void drawText(Graphics2D g, String text, int w, int h, int size) {
        int style = size < 0 ? Font.PLAIN : Font.BOLD;
        int align = text.startsWith("<") ? -1 : text.startsWith(">") ? 1 : 0;
        String[] lines = (align != 0 ? text.substring(1) : text).split("\n");
        FontMetrics fm;
        for (size = Math.abs(size); ; size--) {
            g.setFont(new Font(Font.SANS_SERIF, style, size));
            fm = g.getFontMetrics();
            int widest = 0;
            for (String line : lines) {
                widest = Math.max(widest, fm.stringWidth(line));
            }
            if (size <= 7 || widest <= w - 2 && fm.getAscent() * lines.length <= h + 2) {
                break;
            }
        }
        int lineH = fm.getAscent() + 1, top = (h - lineH * lines.length) / 2;
        for (int i = 0; i < lines.length; i++) {
            int tw = fm.stringWidth(lines[i]);
            g.drawString(lines[i], align < 0 ? 2 : align > 0 ? w - 2 - tw : (w - tw) / 2, top + (i + 1) * lineH - 1);
        }
    }
}
