package unnamed;

import java.io.IOException;

public final class MeshData {

    public static SpriteSheet[] models;

    // current atom id per part, indexes models
    private short[] atomIds;

    private short[] defaultFrames;

    private short count;

    private short[] baseAtomIds;

    private short[][] atomLists;

    private int[] packedData; // part index (high 16 bits) and frame (low 16 bits)
    private byte[] typeBytes; // two table row indices per face group (tableA, tableB)
    private byte[] faceCounts; // face count per face group
    private short[] faceStarts; // face index prefix sums, indexed by face group
    private int[] faceData; // packed (transform/entry/x/y) face records

    private byte[] groupIndex; // info record index per group
    private short[] groupOffsets; // frame block offsets

    public short groupCount;
    private byte[] groupSizes; // frame count per group
    private short[] packedFrames; // (face group and duration, flags) pairs

    private short[] tableA; // 4 shorts per entry, indexed via typeBytes
    private short[] tableB; // 4 shorts per entry, indexed via typeBytes

    // 5 bytes per info record, indexed via groupIndex
    private byte[] groupInfo;

    public final void drawMasked(Painter graphics, int groupIdx, int frameIdx, Point origin, boolean mirrored, short[] frameMasks) {
        if (frameMasks != null) {
            for (int part = 0; part < count; part++) {
                int listPos = frameMasks[part] >> 8 & 0xFF;
                int maskValue = frameMasks[part] & 0xFF;
                // The high byte of a mask is a 1-based position in this part's atom list, with 0
                // meaning the base atom; the low byte is passed to copyFrom. The chosen ids stay
                // in atomIds, so a later draw without masks reuses them.
                atomIds[part] = (listPos != 0) ? atomLists[part][listPos - 1] : baseAtomIds[part];
                if (listPos != 0) {
                    SpriteSheet sheet;
                    if ((sheet = models[atomIds[part]]) == null) {
                        ResourceLoader.loadAtom(models, atomIds[part]);
                        sheet = models[atomIds[part]];
                    }
                    // A compact sheet is filled from the base atom's sheet only once, then the
                    // flag is cleared. A later call with a different mask value leaves it as it
                    // is.
                    if (sheet.isCompact) {
                        sheet.copyFrom(models[baseAtomIds[part]], maskValue);
                        sheet.isCompact = false;
                    }
                }
            }
        }
        this.draw(graphics, groupIdx, frameIdx, origin, mirrored);
    }

    public final void draw(Painter graphics, int groupIdx, int frameIdx, Point origin, boolean mirrored) {
        // A frame index past the group's frame count draws nothing.
        if (groupSizes[groupIdx] <= frameIdx) {
            return;
        }

        // Each frame is a pair of shorts. The first holds the face group in bits 0-9 and the
        // duration in bits 10-14; the second holds the flags.
        int faceGroup = packedFrames[groupOffsets[groupIdx] + (frameIdx << 1)] >> 0 & 0x3FF;
        byte faceCount = faceCounts[faceGroup];
        short faceStart = faceStarts[faceGroup];

        for (int face = 0; face < faceCount; face++) {
            int record = faceData[faceStart + face];

            int transform = record >> 28 & 0x07;
            int entryIdx = record >> 18 & 0x3FF;
            int offsetX = record >> 9 & 0x1FF;
            int offsetY = record & 0x1FF;
            // sign-extend the 9-bit offsets
            if ((offsetX & 256) != 0) {
                // The sign bit is 256, so 9-bit offsets span -256 to 255. For example, 0x1FF
                // becomes -1.
                offsetX |= -512;
            }
            if ((offsetY & 256) != 0) {
                offsetY |= -512;
            }

            int partIdx = packedData[entryIdx] >> 16 & 0xFFFF;
            int frame = packedData[entryIdx] & 0xFFFF;
            SpriteSheet sheet = models[atomIds[partIdx]];
            if (mirrored) {
                // Mirroring pairs the transforms as 0 with 2, 1 with 3, 4 with 5 and 6 with 7, so
                // mirroring twice restores the original.
                switch (transform) {
                    case 0:
                        transform = 2;
                        break;
                    case 1:
                        transform = 3;
                        break;
                    case 2:
                        transform = 0;
                        break;
                    case 3:
                        transform = 1;
                        break;
                    case 5:
                        transform = 4;
                        break;
                    case 6:
                        transform = 7;
                        break;
                    case 4:
                        transform = 5;
                        break;
                    case 7:
                        transform = 6;
                }

                // Mirroring negates the offset and subtracts the frame's extent: height for
                // transforms 4 to 7, width otherwise. For example, offset 10 on a frame 16 wide
                // becomes -26.
                offsetX = transform >= 4
                    ? -offsetX - sheet.getFrameHeight(frame)
                    : -offsetX - sheet.getFrameWidth(frame);
            }

            sheet.draw(graphics, frame, origin.x + offsetX, origin.y + offsetY, 20, transform);
        }
    }

    public static MeshData read(DataReader reader) {
        MeshData mesh = new MeshData();

        // Fields must be read in exactly this stream order. On an IOException the mesh is still
        // returned, with every later field left null.
        try {
            mesh.count = reader.readShort();
            mesh.baseAtomIds = new short[mesh.count];
            mesh.atomIds = new short[mesh.count];
            mesh.atomLists = new short[mesh.count][];

            // read base atom ids
            for (int part = 0; part < mesh.count; part++) {
                mesh.baseAtomIds[part] = mesh.atomIds[part] = reader.readShort();
            }

            // read atom lists for each part
            for (int part = 0; part < mesh.count; part++) {
                byte listSize = reader.readByte();
                mesh.atomLists[part] = new short[listSize];

                for (int pos = 0; pos < listSize; pos++) {
                    mesh.atomLists[part][pos] = reader.readShort();
                }
            }

            // Read packed frame data (int array - packed frame entries)
            mesh.packedData = new int[reader.readShort()];

            for (int index = 0; index < mesh.packedData.length; ++index) {
                mesh.packedData[index] = reader.readInt();
            }

            // Read type bytes (2 per face group) and face counts
            short faceGroupCount = reader.readShort();
            mesh.typeBytes = new byte[faceGroupCount << 1];
            reader.readFully(mesh.typeBytes);

            mesh.faceCounts = new byte[faceGroupCount];
            reader.readFully(mesh.faceCounts);

            // Build prefix sum index for face data lookup
            mesh.faceStarts = new short[faceGroupCount + 1];

            for (int index = 1; index < mesh.faceStarts.length; ++index) {
                // faceStarts gets one extra slot for the total. For example, counts 3 and 2 give
                // starts 0, 3 and 5.
                mesh.faceStarts[index] = (short) (mesh.faceStarts[index - 1] + mesh.faceCounts[index - 1]);
            }

            // Read face data
            short faceTotal = reader.readShort();
            mesh.faceData = new int[faceTotal];

            for (int index = 0; index < faceTotal; ++index) {
                mesh.faceData[index] = reader.readInt();
            }

            // Read group index bytes
            mesh.groupCount = reader.readShort();
            mesh.groupIndex = new byte[mesh.groupCount];
            reader.readFully(mesh.groupIndex);

            // Read group size bytes
            mesh.groupSizes = new byte[mesh.groupCount];
            reader.readFully(mesh.groupSizes);

            // Build prefix sum for group offsets (2 shorts per frame)
            mesh.groupOffsets = new short[mesh.groupCount + 1];

            for (int index = 1; index < mesh.groupOffsets.length; ++index) {
                // Offsets count shorts, two per frame. For example, sizes 4 and 2 give 0, 8 and
                // 12.
                mesh.groupOffsets[index] = (short) (mesh.groupOffsets[index - 1] + mesh.groupSizes[index - 1] * 2);
            }

            // Read packed frame data (count << 1 shorts)
            mesh.packedFrames = new short[reader.readShort() << 1];

            for (int index = 0; index < mesh.packedFrames.length; ++index) {
                mesh.packedFrames[index] = reader.readShort();
            }

            // Read table sizes and data
            short tableASize = reader.readShort();
            short tableBSize = reader.readShort();
            mesh.tableA = new short[tableASize << 2];
            mesh.tableB = new short[tableBSize << 2];

            for (int index = 0; index < mesh.tableA.length; ++index) {
                mesh.tableA[index] = reader.readShort();
            }

            for (int index = 0; index < mesh.tableB.length; ++index) {
                mesh.tableB[index] = reader.readShort();
            }

            // Read group info (5 bytes per record)
            mesh.groupInfo = new byte[reader.readShort() * 5];
            reader.readFully(mesh.groupInfo);

        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // Initialize default frames
        mesh.getDefaultFrames();
        return mesh;
    }

    public final short[] getDefaultFrames() {
        // Initialize default frames array if not already created
        if (defaultFrames == null) {
            // defaultFrames is never written after this, so callers always get a fresh zero-filled
            // array of length count that they may change.
            defaultFrames = new short[count];
        }

        // Return a copy of the default frames
        short[] frameCopy = new short[count];
        System.arraycopy(defaultFrames, 0, frameCopy, 0, count);
        return frameCopy;
    };

    // Copies a 4-short row from tableA or tableB for the given frame
    public final short[] getTableRow(byte tableType, int groupIdx, int frameIdx) {
        // Decode the frame's face group index
        int packedFrameValue = packedFrames[groupOffsets[groupIdx] + (frameIdx << 1)];
        int faceIndex = (packedFrameValue >> 0) & 0x3FF;

        byte lookupIndex;

        // Get index and copy from appropriate table
        switch (tableType) {
            case 1: // Use tableA (4 shorts per entry)
                lookupIndex = typeBytes[faceIndex << 1];
                short[] resultA = new short[4];
                // The row byte is read unsigned, so it can address rows 0 to 255.
                System.arraycopy(tableA, (lookupIndex & 0xFF) << 2, resultA, 0, 4);
                return resultA;

            case 2: // Use tableB (4 shorts per entry)
                lookupIndex = typeBytes[(faceIndex << 1) + 1];
                short[] resultB = new short[4];
                System.arraycopy(tableB, (lookupIndex & 0xFF) << 2, resultB, 0, 4);
                return resultB;

            default:
                return null;
        }
    }

    // Check if frame has flag data
    public final boolean hasFlag(int groupIdx, int frameIdx) {
        // Returns true if flag data exists, false if 0
        return packedFrames[groupOffsets[groupIdx] + ((frameIdx << 1) + 1)] != 0;
    }

    public final byte getNibble3(int groupIdx, int frameIdx) {
        // Extract bits 12-15 (nibble 3) from the flags value
        return (byte) ((packedFrames[groupOffsets[groupIdx] + ((frameIdx << 1) + 1)] & 0xF000) >> 12);
    }

    public final byte getNibble2(int groupIdx, int frameIdx) {
        // Extract bits 8-11 (nibble 2) from the flags value
        return (byte) ((packedFrames[groupOffsets[groupIdx] + ((frameIdx << 1) + 1)] & 0xF00) >> 8);
    }

    public final byte getNibble1(int groupIdx, int frameIdx) {
        // Extract bits 4-7 (nibble 1) from the flags value
        return (byte) ((packedFrames[groupOffsets[groupIdx] + ((frameIdx << 1) + 1)] & 0xF0) >> 4);
    }

    public final byte getNibble0(int groupIdx, int frameIdx) {
        // Extract bits 0-3 (nibble 0) from the flags value
        return (byte) (packedFrames[groupOffsets[groupIdx] + ((frameIdx << 1) + 1)] & 0xF);
    }

    public final boolean isLastFrame(int groupIdx, short[] position) {
        // position[0] is the frame and position[1] is the tick within it. This is true only on the
        // final tick of the group's final frame.
        return position[0] + 1 == groupSizes[groupIdx] && position[1] + 1 == getFrameDuration(groupIdx, position[0]);
    }

    public final int getCount(int groupIdx) {
        return groupSizes[groupIdx];
    }

    public final int getFrameDuration(int groupIdx, int frameIdx) {
        return (packedFrames[groupOffsets[groupIdx] + (frameIdx << 1)] >> 10) & 31;
    }

    /**
     * Once the frame's duration is used up, the tick resets and the frame index wraps back to 0
     * after the last frame.
     */
    public final void advance(int groupIdx, short[] position) {

        position[1]++;
        int duration = getFrameDuration(groupIdx, position[0]);
        if (position[1] >= duration) {
            position[1] = 0;
            position[0]++;
            position[0] %= (groupSizes[groupIdx]);
        }
    }

    public final void fillBitSet(final long[] bitSet) {
        for (int i = 0; i < baseAtomIds.length; i++) {
            // Only base atom ids are marked, not the alternates in atomLists. bitSet needs at
            // least maxId / 64 + 1 longs.
            bitSet[baseAtomIds[i] / 64] |= 1L << (baseAtomIds[i] % 64);
        }
    }

    /**
     * Afterwards draw, getTableRow, the frame and flag getters and the group getters all fail.
     * fillBitSet, getDefaultFrames and drawMasked's atom selection still work.
     */
    public final void releaseBuffers() {
        // drop the parsed tables to reduce memory usage
        packedData = null;
        typeBytes = null;
        faceCounts = null;
        faceData = null;
        groupIndex = null;
        groupSizes = null;
        packedFrames = null;
        tableA = null;
        tableB = null;
        groupInfo = null;
    }

    public final byte getGroupKind(int i) {
        // Each group points to a 5-byte info record; byte 2 and byte 4 have no getter.
        return groupInfo[groupIndex[i] * 5 + 0];
    }

    public final byte getGroupSubkind(int i) {
        return groupInfo[groupIndex[i] * 5 + 1];
    }

    public final byte getGroupParam(int i) {
        return groupInfo[groupIndex[i] * 5 + 3];
    }
}
