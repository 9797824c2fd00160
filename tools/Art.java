/*
 * Generates the game's placeholder resources. writeAll runs each generator in turn, and each one
 * builds its bytes in a MakeResources.W and saves them under a resource path. The atom and mesh
 * ids are constants shared across the class: meshes reach atoms through part(A_...), and config()
 * writes mesh ids as draw slots and ATOMS and MESHES as pool sizes. Inside a mesh, the animation
 * numbers in the comments follow the order of the group calls, so inserting or dropping a call
 * shifts every later number.
 */
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder art: plain boxes and plain text. Unit and effect atoms, the
 * animation meshes, /res/config.bin, /res/res.bin and the /img pictures.
 */
class Art {
    // unit atoms (/res/atoms/N.atom)
    static final int A_HERO = 0, A_NPC = 1, A_WOLF = 2, A_SLASH = 3, A_DROP = 4, A_PET = 5, A_ICONS = 6,
        A_DIGITS = 7, A_LABELS = 8, A_SPARK = 9, ATOMS = 10;
    // meshes (/res/animations/N.ani)
    static final int M_HERO = 0, M_NPC = 1, M_WOLF = 2, M_HITS = 3, M_ICONS = 4, M_EFFECTS = 5, M_PET = 12,
        MESHES = 13;
    /**
     * Splitting on the escaped bar gives 9 labels. Both the label atom (9 cells of 40 px) and the
     * effects mesh (9 groups) derive their counts from this one string, so they stay in step.
     */
    static final String LABELS = "OK|LV UP|!|?|?|!|+HP|+MP|WIN";

    static void writeAll() throws IOException {
        atoms();
        meshes();
        config();
        images();
        resBin();
        music();
    }

    /** A minimal MIDI file: format 0, one track of six notes. */
    static void music() throws IOException {
        // Each note adds delta 0 and note-on 0x90 at velocity 80, then delta 0x60 and note-off
        // 0x80 at velocity 0. That gives six notes, each held 96 ticks.
        MakeResources.W track = new MakeResources.W();
        for (int note : new int[] {60, 64, 67, 72, 67, 64}) {
            track.b(0).b(0x90).b(note).b(80).b(0x60).b(0x80).b(note).b(0);
        }
        // The end-of-track meta event FF 2F 00 that closes a standard MIDI track.
        track.b(0).b(0xFF).b(0x2F).b(0);
        byte[] events = track.data();
        MakeResources.W w = new MakeResources.W();
        // The header chunk has length 6 and holds format 0, one track and 96 ticks per quarter
        // note. The track chunk length comes from events.length, so it is taken only after every
        // event is added.
        w.i(0x4D546864).i(6).s(0, 1, 96).i(0x4D54726B).i(events.length).bytes(events);
        w.save("sounds/music.mid");
    }

    /**
     * Wraps MakeResources.atom's bytes for the image and frame count into /res/atoms/<id>.atom.
     */
    static void atom(int id, BufferedImage img, int frames) throws IOException {
        MakeResources.W w = new MakeResources.W();
        w.bytes(MakeResources.atom(img, frames));
        w.save("res/atoms/" + id + ".atom");
    }

    static void atoms() throws IOException {
        atom(A_HERO, MakeResources.box(16, 32, 0xFF3060E0, 0xFFFFFFFF), 1);
        atom(A_NPC, MakeResources.box(16, 32, 0xFF30A040, 0xFFFFFFFF), 1);
        atom(A_WOLF, MakeResources.box(20, 24, 0xFFC03030, 0xFF000000), 1);
        atom(A_SLASH, MakeResources.box(24, 8, 0xFFFFFFA0, 0), 1);
        atom(A_DROP, MakeResources.box(10, 10, 0xFFFFD000, 0xFF000000), 1);
        atom(A_PET, MakeResources.box(10, 10, 0xFF40E0E0, 0xFF000000), 1);
        // An icon strip of 128x16: eight 16-px boxes drawn side by side at x = 16i, so the frame
        // count of 8 below matches the cell count.
        BufferedImage icons = new BufferedImage(16 * 8, 16, BufferedImage.TYPE_INT_ARGB);
        int[] colors = {0xFFE04040, 0xFF4040E0, 0xFFC08030, 0xFFE0E040, 0xFFB0B0B0, 0xFF806040, 0xFFE0A0E0,
            0xFF60C060};
        for (int i = 0; i < 8; i++) {
            BufferedImage b = MakeResources.box(16, 16, colors[i], 0xFF000000);
            icons.getGraphics().drawImage(b, i * 16, 0, null);
        }
        atom(A_ICONS, icons, 8);
        // Frame d of the digit strip is digit d, which digitPose relies on in meshes().
        atom(A_DIGITS, MakeResources.strip("0123456789", 8, 12, 0xFFFFFFFF), 10);
        String[] labels = LABELS.split("\\|");
        // Each label gets a 40x12 cell at x = 40i, so the frame count equals labels.length.
        BufferedImage text = new BufferedImage(40 * labels.length, 12, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < labels.length; i++) {
            text.getGraphics().drawImage(MakeResources.label(40, 12, 0, labels[i], 0xFFFFFF60), i * 40, 0, null);
        }
        atom(A_LABELS, text, labels.length);
        atom(A_SPARK, MakeResources.box(6, 6, 0xFFFFFFFF, 0), 1);
    }

    static void mesh(int id, MakeResources.Mesh m) throws IOException {
        MakeResources.W w = new MakeResources.W();
        w.bytes(m.bytes());
        w.save("res/animations/" + id + ".ani");
    }

    /**
     * Packs one animation frame as {pose, ticks, flags}.
     */
    static int[] f(int pose, int ticks, int flags) {
        return new int[] {pose, ticks, flags};
    }

    static void meshes() throws IOException {
        // hero: anim = state - 3 (0 idle, 1 walk, 2 dash, 3-7 attacks, 8-17 skills, 18-22 hit, 23 dead, 24 pick up)
        MakeResources.Mesh h = new MakeResources.Mesh();
        int body = h.part(A_HERO), slash = h.part(A_SLASH);
        int box = h.body(-8, -32, 8, 0), hit = h.hit(8, -28, 40, -4);
        int stand = h.pose(box, 0, body, 0, -8, -32);
        int step = h.pose(box, 0, body, 0, -8, -34);
        int swing = h.pose(box, hit, body, 0, -8, -32, slash, 0, 10, -22);
        int hurt = h.pose(box, 0, body, 0, -11, -30);
        int down = h.pose(box, 0, body, 0, -8, -16);
        // Groups 0, 1 and 2 are idle, walk (two 3-tick frames) and dash (three 2-tick frames).
        h.group(0, 0, 0, f(stand, 1, 0));
        h.group(3, 3, 0, f(step, 3, 0), f(stand, 3, 0));
        h.group(8, 8, 0, f(step, 2, 0), f(step, 2, 0), f(stand, 2, 0));
        // Fifteen identical groups fill animations 3 to 17. Only the middle swing frame carries
        // the hit box and flag 0x0200.
        for (int a = 3; a <= 17; a++) {
            h.group(0, 0, 0, f(stand, 2, 0), f(swing, 3, 0x0200), f(stand, 2, 0));
        }
        // Five hurt groups fill animations 18 to 22, so death lands on 23 and pick-up on 24.
        for (int a = 18; a <= 22; a++) {
            h.group(0, 0, 0, f(hurt, 4, 0), f(stand, 2, 0));
        }
        h.group(0, 0, 0, f(down, 8, 0), f(down, 8, 0));
        h.group(0, 0, 0, f(step, 3, 0), f(stand, 3, 0));
        mesh(M_HERO, h);

        // NPC: 0 stands, 1 walks
        MakeResources.Mesh n = new MakeResources.Mesh();
        int nb = n.part(A_NPC);
        int nbox = n.body(-8, -32, 8, 0);
        int nstand = n.pose(nbox, 0, nb, 0, -8, -32), nstep = n.pose(nbox, 0, nb, 0, -8, -34);
        n.group(0, 0, 0, f(nstand, 1, 0));
        n.group(2, 2, 0, f(nstep, 3, 0), f(nstand, 3, 0));
        mesh(M_NPC, n);

        // wolf: anim = state - 3 (0 idle, 1-2 chase, 3-6 bite, 7-9 hurt, 20 dying, 22 wind-up, 23 spawn)
        MakeResources.Mesh m = new MakeResources.Mesh();
        int mb = m.part(A_WOLF), claw = m.part(A_SLASH);
        int mbox = m.body(-10, -24, 10, 0), mhit = m.hit(6, -24, 34, 0);
        int mstand = m.pose(mbox, 0, mb, 0, -10, -24), mstep = m.pose(mbox, 0, mb, 0, -10, -26);
        int bite = m.pose(mbox, mhit, mb, 0, -10, -24, claw, 0, 8, -16);
        int mhurt = m.pose(mbox, 0, mb, 0, -13, -22), mdown = m.pose(mbox, 0, mb, 0, -10, -12);
        m.group(0, 0, 0, f(mstand, 1, 0));
        m.group(2, 2, 0, f(mstep, 4, 0), f(mstand, 4, 0));
        m.group(3, 3, 0, f(mstep, 3, 0), f(mstand, 3, 0));
        // Bites are animations 3 to 6: an 8-tick stand, then a 4-tick bite frame with the hit box.
        for (int a = 3; a <= 6; a++) {
            m.group(0, 0, 0, f(mstand, 8, 0), f(bite, 4, 0x0200), f(mstand, 4, 0));
        }
        // This loop fills 13 groups, 7 to 19, so the dying group falls on 20. The one-tick stand
        // after it is 21.
        for (int a = 7; a <= 19; a++) {
            m.group(2, 0, 2, f(mhurt, 4, 0), f(mstand, 2, 0));
        }
        m.group(0, 0, 0, f(mdown, 8, 0), f(mdown, 8, 0));
        m.group(0, 0, 0, f(mstand, 1, 0));
        // Animation 22, the wind-up, alternates stand and step for 12 ticks each. Animation 23,
        // the spawn, is a 2-tick stand.
        m.group(0, 0, 0, f(mstand, 12, 0), f(mstep, 12, 0));
        m.group(0, 0, 0, f(mstand, 2, 0));
        mesh(M_WOLF, m);

        // hits, numbers and drops (slot 3): 2-8 sparks, 10-39 digits, 40-41 drop, 42 status, 43-44 block
        MakeResources.Mesh e = new MakeResources.Mesh();
        int spark = e.part(A_SPARK), digits = e.part(A_DIGITS), drop = e.part(A_DROP);
        int sparkPose = e.pose(0, 0, spark, 0, -3, -30);
        e.fill(2, 0);
        // Eight spark groups, with g running from 2 to 9 like the group numbers listed above.
        for (int g = 2; g < 10; g++) {
            e.group(0, 0, 0, f(sparkPose, 2, 0), f(0, 2, 0));
        }
        int[] digitPose = new int[10];
        // Pose d shows frame d of the digit atom, offset -4 to centre its 8-px width.
        for (int d = 0; d < 10; d++) {
            digitPose[d] = e.pose(0, 0, digits, d, -4, -12);
        }
        // Thirty groups, 10 to 39, each show digit g % 10 for 24 ticks; group 27, for example,
        // uses digitPose[7].
        for (int g = 10; g < 40; g++) {
            e.group(0, 0, 0, f(digitPose[g % 10], 12, 0), f(digitPose[g % 10], 12, 0));
        }
        int dropBox = e.body(-8, -10, 8, 0);
        int dropPose = e.pose(dropBox, 0, drop, 0, -5, -10), dropUp = e.pose(dropBox, 0, drop, 0, -5, -13);
        // Groups 40 and 41 bob the drop 3 px in opposite phases, group 42 is a one-tick frame and
        // groups 43 and 44 repeat the spark.
        e.group(0, 0, 0, f(dropUp, 4, 0), f(dropPose, 4, 0));
        e.group(0, 0, 0, f(dropPose, 6, 0), f(dropUp, 6, 0));
        e.group(0, 0, 0, f(0, 1, 0));
        e.group(0, 0, 0, f(sparkPose, 4, 0), f(0, 2, 0));
        e.group(0, 0, 0, f(sparkPose, 4, 0), f(0, 2, 0));
        mesh(M_HITS, e);

        // icons (slot 2): group g shows icon g
        MakeResources.Mesh ic = new MakeResources.Mesh();
        int icons = ic.part(A_ICONS);
        for (int g = 0; g < 8; g++) {
            // Group g shows frame g of the icon strip, offset -8, -8 to centre the 16-px cell.
            ic.group(0, 0, 0, f(ic.pose(0, 0, icons, g, -8, -8), 1, 0));
        }
        mesh(M_ICONS, ic);

        // effects (slots 0, 1, 6, 7): rising labels, quest markers 4 (hand in) and 5 (offered)
        MakeResources.Mesh fx = new MakeResources.Mesh();
        int labels = fx.part(A_LABELS);
        // The count comes from the same LABELS string as the atom, so the groups match its frames.
        int count = LABELS.split("\\|").length;
        for (int g = 0; g < count; g++) {
            // Each label climbs 6 px every 6 ticks, from -6 to -18 over 18 ticks; x -20 centres
            // the 40-px cell.
            fx.group(0, 0, 0, f(fx.pose(0, 0, labels, g, -20, -6), 6, 0), f(fx.pose(0, 0, labels, g, -20, -12), 6, 0),
                f(fx.pose(0, 0, labels, g, -20, -18), 6, 0));
        }
        mesh(M_EFFECTS, fx);

        // pet: 0 idle, 1 and 3 pick up, 2 walk (steps of 3 px)
        MakeResources.Mesh p = new MakeResources.Mesh();
        int pb = p.part(A_PET);
        int pstand = p.pose(0, 0, pb, 0, -5, -20), pup = p.pose(0, 0, pb, 0, -5, -24);
        p.group(0, 0, 0, f(pstand, 1, 0));
        p.group(0, 0, 0, f(pup, 4, 0), f(pstand, 4, 0));
        // Walk, group 2, is the only group that sets 0x0300 on its frames.
        p.group(0, 0, 0, f(pup, 2, 0x0300), f(pstand, 2, 0x0300));
        p.group(0, 0, 0, f(pup, 4, 0), f(pstand, 4, 0));
        mesh(M_PET, p);

        // unused pool entries still load as empty meshes
        for (int id = M_EFFECTS + 1; id < M_PET; id++) {
            MakeResources.Mesh empty = new MakeResources.Mesh();
            empty.fill(1, 0);
            mesh(id, empty);
        }
    }

    /** Draw slots, pool sizes and the unit classes {start, end, kind, flags (2 = trigger zone), -}. */
    static void config() throws IOException {
        MakeResources.W w = new MakeResources.W();
        // Draw slots hold mesh ids 5, 1, 4 and 3: effects, NPC, icons and hits.
        w.s(M_EFFECTS, M_NPC, M_ICONS, M_HITS);
        // Pool sizes: 13 meshes and 10 atoms, taken from the id counts above.
        w.s(MESHES, 1, ATOMS);
        // Four unit classes with start and end 0. Only kind 5 writes 1 in the flags byte.
        int[] kinds = {0, 1, 2, 5};
        w.b(kinds.length);
        for (int k : kinds) {
            w.s(0, 0).b(k).b(k == 5 ? 1 : 0).b(0);
        }
        w.save("res/config.bin");
    }

    static void images() throws IOException {
        MakeResources.savePng("img/spLogo.png", MakeResources.label(160, 60, 0xFFFF9000, "NHAT KIEM", 0xFFFFFFFF));
        MakeResources.savePng("img/cpLogo.png", MakeResources.label(160, 60, 0xFF222738, "UNNAMED", 0xFFFFFFFF));
        MakeResources.savePng("img/loadBg.png", MakeResources.box(240, 30, 0xFF202020, 0));
        MakeResources.savePng("img/loadBar.png", MakeResources.box(180, 6, 0xFF30C0FF, 0));
        MakeResources.savePng("img/loadEnd.png", MakeResources.box(4, 10, 0xFFFFFFFF, 0));
        String digits = "0123456789/";
        MakeResources.savePng("img/num_w.png", MakeResources.strip(digits, 7, 10, 0xFFFFFFFF));
        MakeResources.savePng("img/num_g.png", MakeResources.strip(digits, 7, 10, 0xFF40FF40));
        MakeResources.savePng("img/num_r.png", MakeResources.strip(digits, 7, 10, 0xFFFF4040));
        MakeResources.savePng("img/levelCheckNumber.png", MakeResources.strip("0123456789:", 9, 14, 0xFFFFE060));
        MakeResources.savePng("img/corner.png", MakeResources.box(4 * 6, 6, 0xFFFFFFFF, 0));
        // Five 4-px tier strips make a 20x16 image, with tier i at x = 4i.
        BufferedImage colors = new BufferedImage(5 * 4, 16, BufferedImage.TYPE_INT_ARGB);
        int[] tiers = {0xFF30E030, 0xFF3060FF, 0xFFE0C000, 0xFFE000E0, 0xFFFF3000};
        for (int i = 0; i < 5; i++) {
            colors.getGraphics().drawImage(MakeResources.box(4, 16, tiers[i], 0), i * 4, 0, null);
        }
        MakeResources.savePng("img/equipColor.png", colors);
        MakeResources.savePng("img/property.png", MakeResources.strip("+-", 8, 10, 0xFFFFFF00));
        MakeResources.savePng("img/e.png", MakeResources.label(10, 10, 0xFF208020, "E", 0xFFFFFFFF));
        MakeResources.savePng("img/dialogCover.png", MakeResources.box(240, 20, 0xFF101010, 0));
        MakeResources.savePng("img/monsterHp.png", MakeResources.box(34, 4, 0xFF000000, 0xFFFFFFFF));
        MakeResources.savePng("img/skillIcon.png", MakeResources.box(16 * 10, 16, 0xFF6060C0, 0xFFFFFFFF));
        MakeResources.savePng("img/lock.png", MakeResources.label(40, 40, 0x80000000, "X", 0xFFFF4040));
        MakeResources.savePng("img/lock1.png", MakeResources.label(12, 12, 0, "X", 0xFFFF4040));
        MakeResources.savePng("img/star.png", MakeResources.label(12, 12, 0, "*", 0xFFFFE000));
        // Six region pictures, 0 to 5. Red and green each rise 0x10 per region, so region 2 gets
        // 0xFF507070. Region 0 is labelled Thanh.
        for (int r = 0; r < 6; r++) {
            MakeResources.savePng("img/" + r + ".png", MakeResources.label(60, 60, 0xFF305070 + r * 0x101000,
                r == 0 ? "Thanh" : "Vung " + r, 0xFFFFFFFF));
        }
    }

    /** The animation board of script op 31: five boards, one label each, played once. */
    static void resBin() throws IOException {
        List<byte[]> meshes = new ArrayList<>();
        // Five identical boards. part(0) refers to index 0 of the atoms list built below, its only
        // entry. Each group shows the label for 20 ticks, then 4 px higher for 20 more; -60, -20
        // centres the 120x40 label.
        for (int b = 0; b < 5; b++) {
            MakeResources.Mesh m = new MakeResources.Mesh();
            int part = m.part(0);
            m.group(0, 0, 0, f(m.pose(0, 0, part, 0, -60, -20), 20, 0), f(m.pose(0, 0, part, 0, -60, -24), 20, 0));
            meshes.add(m.bytes());
        }
        List<byte[]> atoms = new ArrayList<>();
        atoms.add(MakeResources.atom(MakeResources.label(120, 40, 0xFF203040, "NHAT KIEM", 0xFFFFFFFF), 1));
        // Meshes and atoms are packed together into the single res.bin.
        MakeResources.pack("res/res.bin", meshes, atoms);
    }
}
