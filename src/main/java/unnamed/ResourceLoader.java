package unnamed;

import java.io.IOException;

/**
 * Registry of animation meshes and sprite atoms, loaded on demand
 * from individual resource files or from pack files.
 */
public final class ResourceLoader {

    // ---- Animation pool ----
    public MeshData[] animations;

    // ---- Atom pool ----
    public SpriteSheet[] atoms;

    // ---- Counts ----
    public short animationCount;
    public short atomCount;
    public short spriteCount;

    /** Animation pool indices for slots 0-3. */
    private short firstSlot, secondSlot, thirdSlot, fourthSlot;

    // ---- Entry table ----
    public short entryCount;
    public short[] entryStarts;
    public short[] entryEnds;
    public byte[] entryKinds;
    public byte[] entryPriorities;
    public byte[] entryFlags;

    private static ResourceLoader instance;

    private ResourceLoader() {}

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /** Creates a {@link TabScreen} for the given entry. */
    public static TabScreen loadEntry(short id) {
        // Requires load() to have run; before that, entryPriorities is null and this throws.
        return new TabScreen(getInstance().entryPriorities[id]);
    }

    /**
     * Reads the slot mapping, the pool sizes and the entry table
     * from a resource file.
     */
    public final void load(String path) {
        DataReader reader;
        reader = new DataReader(path);
        try {
            /* --- Slot mapping --- */
            this.firstSlot = reader.readShort();
            this.secondSlot = reader.readShort();
            this.thirdSlot = reader.readShort();
            this.fourthSlot = reader.readShort();

            /* --- Animation count and pool --- */
            this.animationCount = reader.readShort();
            // The animation and atom pools are allocated only on the first load. Later loads keep
            // the existing arrays and their contents, even if the counts in the file differ.
            if (this.animations == null) {
                this.animations = new MeshData[this.animationCount];
            }

            /* --- Tile types --- */
            this.spriteCount = reader.readShort();
            // The tile type array is replaced on every load.
            TileMap.tileTypes = new SpriteSheet[this.spriteCount];

            /* --- Atom pool (filled on demand) --- */
            this.atomCount = reader.readShort();
            if (this.atoms == null) {
                this.atoms = new SpriteSheet[atomCount];
                // MeshData.models and atoms are the same array, so atoms loaded later are visible
                // through both.
                MeshData.models = this.atoms;
            }

            /* --- Entries --- */
            this.entryCount = (short)reader.readByte();
            this.entryStarts = new short[this.entryCount];
            this.entryEnds = new short[this.entryCount];
            this.entryKinds = new byte[this.entryCount];
            this.entryPriorities = new byte[this.entryCount];
            this.entryFlags = new byte[this.entryCount];

            for (int idx = 0; idx < this.entryCount; idx++) {
                this.entryStarts[idx] = reader.readShort();
                this.entryEnds[idx] = reader.readShort();
                this.entryKinds[idx] = reader.readByte();
                this.entryPriorities[idx] = reader.readByte();
                this.entryFlags[idx] = reader.readByte();
            }

            reader.close();
        } catch (IOException e) {
            // A read failure is only printed. Fields read before it keep their new values, and the
            // rest keep their previous ones.
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the mesh of the given slot reports its last frame
     * for the given action and frame state. Returns false if the slot has no mesh.
     */
    public final boolean isAnimationDone(int slot, int action, short[] state) {
        MeshData animation;
        if ((animation = this.getAnimation(slot)) == null) {
            return false;
        } else {
            return animation.isLastFrame(action, state);
        }
    }

    /**
     * Returns the {@link MeshData} that belongs to the given slot,
     * or null if the slot maps outside the pool.
     */
    public final MeshData getAnimation(int slot) {
        int mapped;
        // Slots 4, 5 and any unlisted slot map to -1, so they have no mesh and the callers treat
        // them as absent.
        if ((mapped = this.mapSlot(slot)) >= 0 && mapped < this.animations.length) {
            return this.animations[mapped];
        } else {
            return null;
        }
    }

    /** Maps slot index → animation pool index. */
    private int mapSlot(int slot) {
        short result = -1;
        switch (slot) {
            case 0: result = firstSlot; break;
            case 1: result = secondSlot; break;
            case 2: result = thirdSlot; break;
            case 3: result = fourthSlot; break;
            case 4: result = -1; break;
            case 5: result = -1; break;
            // Slots 6 and 7 read the game's current values at each call, so their mesh can change
            // between frames.
            case 6: result = GameCanvas.game.toggle; break;
            case 7: result = GameCanvas.game.aim; break;
        }
        return result;
    }

    /**
     * Renders the given slot's mesh at the specified frame.
     * Skips if no mesh exists for the slot.
     */
    public final void drawAnimation(Painter g, int slot, int action,
                                    Point pos, short[] state, boolean mirrored) {
        MeshData animation;
        if ((animation = this.getAnimation(slot)) != null) {
            // A null state draws frame 0.
            animation.draw(g, action, state != null?state[0]:0, pos, mirrored);
        }
    }

    /**
     * Advances the slot's frame without rendering.
     * Returns true when the cycle has finished or the slot has no mesh.
     */
    public final boolean updateAnimation(int slot, int action, short[] state)
    {
        MeshData animation;
        if ((animation = this.getAnimation(slot)) == null)
        {
            return true;
        }
        else
        {
            animation.advance(action, state);
            // The cycle counts as finished when advance() leaves both state entries at 0.
            if (state[0] == 0 && state[1] == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Combined draw + update. Renders the mesh AND advances
     * its frame in a single call. Returns true when the cycle
     * has finished or the slot has no mesh.
     */
    public final boolean drawAndUpdate(Painter g, int slot, int action, Point pos,
                                       short[] state, boolean mirrored)
    {
        MeshData animation;
        if ((animation = this.getAnimation(slot)) != null)
        {
            // The current frame is drawn before advancing, and state must be non-null here.
            animation.draw(g, action, state[0], pos, mirrored);
            animation.advance(action, state);
            if (state[0] == 0 && state[1] == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    // ==================================================================
    //  Lazy loading
    // ==================================================================
    /**
     * Loads every animation whose bit is set in {@code bits}
     * and which isn't already in {@code meshes}.
     */
    public static final void loadAnimations(MeshData[] meshes, long[] bits)
    {
        int length = meshes.length;
        for (int i = 0; i < length; i++)
        {
            // Bit i lives in word i / 64 at position i % 64; for example, i = 70 is bit 6 of
            // bits[1]. Shift binds tighter than &, so this tests 1L << (i % 64).
            if ((bits[i / 64] & 1L << i % 64) != 0L && meshes[i] == null)
            {
                loadAnimation(meshes, i);
            }
        }
    }

    private static void loadAnimation(MeshData[] meshes, int index)
    {
        DataReader reader = new DataReader("/res/animations/" + index + ".ani");
        // Read errors from MeshData.read are outside the try, so only close() failures are caught
        // here.
        meshes[index] = MeshData.read(reader);
        try
        {
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads a single animation and the atoms it references.
     */
    public final void loadAnimationData(int index) {
        ResourceLoader.loadAnimation(this.animations, index);

        // One long per 64 atoms, rounded up, so 130 atoms need 3 words.
        long[] bits = new long[(this.atomCount + 63) / 64];
        this.animations[index].fillBitSet(bits);
        ResourceLoader.loadAtoms(this.atoms, bits);
    }

    /**
     * Loads every atom whose bit is set in {@code bits} and which
     * isn't already in {@code atomArr}.
     * Each atom is loaded from an individual .atom file.
     */
    public static final void loadAtoms(SpriteSheet[] atomArr, long[] bits) {
        int length = atomArr.length;

        for (int i = 0; i < length; i++) {
            if ((bits[i / 64] & 1L << i % 64) != 0L && atomArr[i] == null) {
                loadAtom(atomArr, i);
            }
        }
    }

    public static final void loadAtom(SpriteSheet[] atoms, int index) {
        DataReader reader = new DataReader("/res/atoms/" + index + ".atom");
        atoms[index] = SpriteSheet.readFrom(reader);

        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the requested animations from a pack file, then the atoms
     * they use. Offset tables in the file locate each entry, so only
     * the missing entries are read.
     */
    public static final MeshData[] loadPack(String path, int[] animationIds, MeshData[] into,
                                             SpriteSheet[] atomPool) {
        int pos;
        try {
            DataReader reader = new DataReader(path);
            // Sized with one spare word; 128 atoms give 3 words.
            long[] atomBits = new long[atomPool.length / 64 + 1];

            short numAnimations = reader.readShort();
            short numAtoms = reader.readShort();

            // One offset more than there are entries, so offsets[id + 1] marks where entry id
            // ends.
            int[] offsets = new int[numAnimations + 1];

            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = reader.readInt();
            }

            // The reader only moves forward, so ids are visited in ascending order.
            GameUtils.sortInts(animationIds);
            pos = 0;

            int i;
            int id;
            for (i = 0; i < animationIds.length; i++) {
                id = animationIds[i];
                // Ids already present, including repeated ids, are skipped without reading. pos
                // stays put, so the next skip also covers them.
                if (into[id] == null) {
                    // Offsets count from the end of the offset table, and pos is how far the
                    // reader has moved past it. With offsets 0, 100, 250, loading id 1 skips 100,
                    // reads, and sets pos to 250.
                    reader.skip(offsets[id] - pos);
                    into[id] = MeshData.read(reader);
                    pos = offsets[id + 1];
                }
            }

            // This moves to the end of the animation section, so the atom offset table is read
            // next.
            reader.skip(offsets[offsets.length - 1] - pos);

            offsets = new int[numAtoms + 1];

            for (i = 0; i < offsets.length; i++) {
                offsets[i] = reader.readInt();
            }

            pos = 0;

            // The atom bits come from every mesh in into, not only the ones just read.
            for (i = 0; i < into.length; i++) {
                if (into[i] != null) {
                    into[i].fillBitSet(atomBits);
                }
            }

            // Atoms are walked in ascending index, so every skip is forward, with pos tracked as
            // for animations.
            for (i = 0; i < atomPool.length; i++) {
                if ((atomBits[i / 64] & 1L << i % 64) != 0L && atomPool[i] == null) {
                    reader.skip(offsets[i] - pos);
                    atomPool[i] = SpriteSheet.readFrom(reader);
                    pos = offsets[i + 1];
                }
            }

            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return into;
    }
}
