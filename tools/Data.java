import java.io.IOException;

/** The data tables under /res: items, units, quests, recipes, keys, texts. */
class Data {
    // consumables (gameData maps)
    static final int HP_POTION = 0, MP_POTION = 1, CHEST = 2, TOWN_SCROLL = 3, CRAFT_STONE = 4, GOLD = 5, IRON = 6;
    // unit types (gameData effects)
    static final int HERO = 0, WOLF = 1;

    static void writeAll() throws IOException {
        gameData();
        orders();
        tables();
    }

    static MakeResources.W w() {
        return new MakeResources.W();
    }

    static void gameData() throws IOException {
        MakeResources.W w = w();
        w.b(0).i(0);
        // header: labels (row capacity of the growth tables), no descriptions, keys or entries
        w.b(0).b(10);
        for (int i = 0; i < 10; i++) {
            w.u("");
        }
        w.b(0).b(0).b(0);

        // skills: name, text, third; 12 stats ([0] icon, [6] cooldown s, [7] MP, [8] cooldown shown);
        // listA; listC ([6] damage %, [7] damage +); listB pairs
        w.b(1);
        w.u("Kiem khi").u("Chem ra mot luong kiem khi").u("");
        w.s(3, 0, 0, 0, 0, 0, 3, 10, 3, 0, 0, 0);
        w.b(0);
        w.b(8).s(0, 0, 0, 0, 0, 0, 150, 5);
        w.b(0);

        // equipment: name, text, part code; 9 stats ([0] icon, [1] price, [2] level, [3] slot type);
        // listA; listB = 12 base stats (HP, MP, STR, INT, AGI, LUK, attack, sp. attack, defence, bonus, level, worn)
        String[][] equip = {
            {"Kiem go", "Vu khi bang go"}, {"Ao vai", "Ao giap bang vai"}, {"Mu vai", "Mu bang vai"},
            {"Giay vai", "Giay bang vai"}, {"Nhan dong", "Nhan bang dong"}, {"Kiem sat", "Vu khi bang sat"}};
        int[][] equipStats = {
            {4, 100, 1, 0}, {5, 80, 1, 1}, {6, 60, 1, 2}, {7, 60, 1, 3}, {6, 120, 1, 4}, {4, 500, 3, 0}};
        int[][] equipBase = {
            {0, 0, 0, 0, 0, 0, 5, 0, 0}, {10, 0, 0, 0, 0, 0, 0, 0, 3}, {10, 0, 0, 0, 0, 0, 0, 0, 1},
            {0, 0, 0, 0, 1, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 1, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 12, 0, 0}};
        w.b(equip.length);
        for (int i = 0; i < equip.length; i++) {
            w.u(equip[i][0]).u(equip[i][1]).u("");
            w.s(equipStats[i][0], equipStats[i][1], equipStats[i][2], equipStats[i][3], 0, 0, 0, 0, 0);
            w.b(0).b(12);
            w.s(equipBase[i]);
            w.s(0, 0, 0);
        }

        // consumables: name, text, spec; 8 stats ([0] icon, [1] price, [3] bag type);
        // 12 groups ([10] HP, [11] MP); optional pair (0 chest, 1 crafting stone, 2 town scroll, 3 gold)
        Object[][] cons = {
            {"Thuoc HP", "Hoi phuc 50 HP", "", 0, 20, 0, 50, 0, -1},
            {"Thuoc MP", "Hoi phuc 30 MP", "", 1, 20, 0, 0, 30, -1},
            {"Ruong bau", "Mo ra de quay thuong", "0,0", 2, 200, 0, 0, 0, 0},
            {"Hoi Thanh Phu", "Tro ve thanh", "", 2, 50, 0, 0, 0, 2},
            {"Che Tao Thach", "Dung de che tao", "", 3, 100, 1, 0, 0, 1},
            {"Tien vang", "Tien vang", "", 5, 0, 1, 0, 0, 3},
            {"Quang sat", "Vat lieu che tao", "", 3, 10, 4, 0, 0, -1}};
        w.b(cons.length);
        for (Object[] c : cons) {
            w.u((String) c[0]).u((String) c[1]).u((String) c[2]);
            w.s((Integer) c[3], (Integer) c[4], 0, (Integer) c[5], 0, 0, 0, 0);
            w.b(12).s(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (Integer) c[6], (Integer) c[7]);
            int special = (Integer) c[8];
            if (special < 0) {
                w.b(0);
            } else {
                w.b(1).s(special, 0);
            }
        }

        w.b(0); // skill trees: none read

        // unit types: hero class and the wolf; 15 stats ([1] start level, [3..13 odd] skills the class equips);
        // growth rows {c, b, a, k}: value(L) = c/100 L^3 + b/100 L^2 + a/100 L + k/100
        w.b(2);
        unitType(w, "Kiem si", new int[] {0, 1, 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0}, new int[][] {
            {0, 0, 2000, 8000}, {0, 0, 500, 2500}, {0, 0, 100, 400}, {0, 0, 100, 400}, {0, 0, 100, 400},
            {0, 0, 100, 400}, {0, 0, 200, 800}, {0, 0, 100, 400}, {0, 0, 100, 200}, {0, 1000, 2000, 2000}},
            new int[] {0, 1, -1, -1, -1});
        unitType(w, "Soi hoang", new int[15], new int[][] {
            {0, 0, 1000, 2000}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
            {0, 0, 0, 0}, {0, 0, 200, 800}, {0, 0, 0, 0}, {0, 0, 0, 100}, {0, 0, 1000, 2000}},
            new int[] {-1, -1, -1, -1, -1});

        // pools: drops, the gold shop and the roulette: skills, equipment, consumables
        w.b(2);
        w.u("Cua hang").u("").s(0, 0);
        w.s(1, 0).s(5, 0, 1, 2, 3, 4).s(3, HP_POTION, MP_POTION, TOWN_SCROLL);
        w.u("Phan thuong").u("").s(0, 0);
        w.s(1, 0).s(2, 5, 4).s(4, HP_POTION, MP_POTION, CHEST, IRON);

        w.b(0); // quests of this table: none read
        w.save("res/gameData.bin");
    }

    static void unitType(MakeResources.W w, String name, int[] stats, int[][] growth, int[] gear) throws IOException {
        w.u(name).u("");
        w.s(stats);
        w.s(growth.length);
        for (int[] row : growth) {
            w.s(row);
        }
        w.s(gear);
        w.s(0).b(0);
    }

    /** Field keys: key masks to hero commands (1 walk, 2 dash, 3 attack, 4 skill slot, 5 potion). */
    static void orders() throws IOException {
        MakeResources.W w = w();
        w.b(15);
        int[] walk = {1, 2, 4, 8};
        int[] walkArg = {2, 3, 0, 1};
        for (int d = 0; d < 4; d++) {
            order(w, new int[] {walk[d]}, 1, 1, 1, 1, walkArg[d]);
        }
        for (int d = 0; d < 4; d++) { // double tap: dash
            order(w, new int[] {walk[d], walk[d]}, 3, 0, 2, 8, walkArg[d]);
        }
        order(w, new int[] {262144}, 2, 0, 3, 1, 0); // 5 / FIRE: attack, pick up
        int[] skillKeys = {32, 128, 2048, 8192}; // 1, 3, 7, 9
        for (int s = 0; s < 4; s++) {
            order(w, new int[] {skillKeys[s]}, 2, 0, 4, 1, s);
        }
        order(w, new int[] {16384}, 2, 0, 5, 1, 0); // *: HP potion
        order(w, new int[] {32768}, 2, 0, 5, 1, 1); // #: MP potion
        w.save("res/orders.bin");
    }

    static void order(MakeResources.W w, int[] steps, int kind, int hold, int command, int missLimit, int arg)
            throws IOException {
        w.b(steps.length);
        for (int s : steps) {
            w.i(s);
        }
        w.b(kind).b(hold).b(command).b(missLimit).b(arg);
    }

    static void tables() throws IOException {
        // particles: none
        w().s(0, 0, 0, 0, 0).save("res/flyer.bin");

        // choices: prompt and options
        String[][] choices = {{"Ban co nhan nhiem vu nay khong?", "Dong y", "De sau"}};
        MakeResources.W c = w();
        c.s(choices.length);
        for (int i = 0; i <= choices.length; i++) {
            c.i(0);
        }
        for (String[] ch : choices) {
            c.s(0).u(ch[0]).s(ch.length - 1);
            for (int k = 1; k < ch.length; k++) {
                c.s(0).u(ch[k]);
            }
        }
        c.save("res/choice.bin");

        MakeResources.W h = w();
        h.i(1).u("Di chuyen: 2 4 6 8. Tan cong, nhat do, noi chuyen: 5.\n"
            + "Ky nang: 1 3 7 9. Thuoc: * HP, # MP. Luot: bam hai lan.\n"
            + "Phim trai: thuc don. Phim phai: cua hang.");
        h.i(1).u("Nhat Kiem\nPhien ban 1.0");
        h.i(3).u("Danh bai quai vat de nhan kinh nghiem va tien vang.")
            .u("Nhat do bang phim 5 khi dung tren vat pham.")
            .u("Luu tro choi o trong thanh qua thuc don he thong.");
        h.save("res/help_about.bin");

        // script variables: 64, all 0 but 12 (saving allowed)
        MakeResources.W q = w();
        q.s(64);
        for (int i = 0; i < 64; i++) {
            q.s(i == 12 ? 1 : 0);
        }
        q.save("res/questvar.bin");

        mission();

        // recipes: kind (0 consumable, 1 equipment), id, gold, -, materials {kind, id, amount}:
        // the iron sword, the cloth armour, a chest
        w().b(3).b(1).s(5).i(100).i(0).b(1).b(0).s(IRON).s(2)
            .b(1).s(1).i(50).i(0).b(1).b(0).s(IRON).s(1)
            .b(0).s(CHEST).i(50).i(0).b(1).b(0).s(IRON).s(3).save("res/combine.bin");

        achievements();
        guide();
    }

    /** Quest groups: group 0 holds the main quest, group 1 the side quest. */
    static void mission() throws IOException {
        MakeResources.W w = w();
        w.b(2);
        w.b(1);
        quest(w, 0, "Tru hai soi hoang", "Giet 3 con soi hoang ngoai thanh.", new int[] {0, WOLF, 0, 3},
            100, 200, new int[] {1, HP_POTION, 0, 3}, "Soi hoang dang quay pha, hay di tieu diet chung!");
        w.b(1);
        quest(w, 1, "Thu thap quang", "Mang ve 2 quang sat.", new int[] {1, IRON, 0, 2},
            50, 100, new int[] {1, MP_POTION, 0, 2}, "Toi can quang sat de ren kiem.");
        w.save("res/mission.bin");
    }

    static void quest(MakeResources.W w, int type, String name, String text, int[] condition, int exp, int gold,
            int[] reward, String talk) throws IOException {
        w.b(type).u(name).u(text).s(1).s(-1).b(0).s(0).b(-1).b(-1).s(-1).b(0).s(0);
        w.b(1).b(condition[0]).s(condition[1]).b(condition[2]).s(condition[3]);
        w.i(exp).i(gold);
        w.b(1).b(reward[0]).s(reward[1]).b(reward[2]).s(reward[3]);
        // one page before the quest is taken: state, text, -, type, style, -, portrait
        w.b(1).b(0).u(talk).b(0).b(1).b(0).b(0).b(0);
    }

    /** Achievements: type, points, bonus, title, text, gold, items. */
    static void achievements() throws IOException {
        Object[][] list = {
            {0, 600, 0, "Nguoi choi moi", "Choi 10 phut"},
            {1, 2, 0, "Truong thanh", "Dat cap 2"},
            {2, 1, 0, "Mo ruong", "Mo 1 ruong bau"},
            {3, 1, 0, "Tho ren", "Che tao 1 lan"},
            {4, 4, 0, "Khach quen", "Mo cua hang"},
            {5, 1, 0, "Nha tai tro", "Mua 1 lan"},
            {6, 1, 0, "Nhat nhanh", "Nhat 1 vat pham"},
            {7, 1, 1, "Vuot ai", "Mo ai thu hai"},
            {8, 5, 0, "Lien kich", "Lien kich 5 lan"}};
        MakeResources.W w = w();
        w.s(list.length);
        for (Object[] a : list) {
            w.b((Integer) a[0]).i((Integer) a[1]).i((Integer) a[2]).u((String) a[3]).u((String) a[4]);
            w.i(100).s(1).s(HP_POTION, 1);
        }
        w.save("res/achieves.bin");
    }

    /** Tutorials: pages of a title, a hint and the keys it waits for {mask, times}. */
    static void guide() throws IOException {
        MakeResources.W w = w();
        w.b(1).b(2);
        w.u("Nhan 6 de di sang phai").u("").b(1).i(8).b(1);
        w.u("Nhan 5 de tan cong").u("Huong dan hoan tat").b(1).i(262144).b(1);
        w.save("res/guide.bin");
    }
}
