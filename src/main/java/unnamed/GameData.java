/*
 * Parses one binary data resource into public static tables and then builds lookup lists from
 * them. loadData reads a version block, then the sections handled by readHeader, readSkills,
 * readEquipment, readConsumables, readSkillTrees, readUnitTypes, readPools and readQuests, in that
 * order. Nothing marks where a section ends, so this order must match the file exactly. Each
 * section fills parallel arrays indexed by entry number. readConsumables also sets chestIds,
 * indexType1 to indexType3 and countTable, and buildIndexLists then scans mapGroups to fill
 * hpPotionIds and mpPotionIds. A read error is printed, and the sections after it are not read.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class GameData {
    /**
     * Filled by readHeader; keyCount also sets the length of each effectGroups row.
     */
    public static byte keyCount;
    public static String[] labels;
    public static String[] descriptions;
    public static short indexType1;
    public static short indexType2;
    public static short indexType3;
    /**
     * Consumable row indices whose optional data starts with type 0, collected by readConsumables.
     */
    public static int[] chestIds;
    /**
     * Rows whose mapGroups entry 10 (for hpPotionIds) or entry 11 (for mpPotionIds) is positive,
     * in ascending order, built by buildIndexLists.
     */
    public static short[] hpPotionIds;
    public static short[] mpPotionIds;
    public static byte keyListCount;
    public static String[] keys;

    /**
     * One name and four shorts per header entry, read by readHeader.
     */
    public static byte entryCount;
    public static String[] entryNames;
    public static short[][] entryData;

    /**
     * texts, statsA and listA to listC hold readSkills entries: three strings, twelve shorts and
     * three lists per index.
     */
    public static String[][] texts;

    public static short[][] statsA;
    public static short[][] listA;
    public static short[][] listB;
    public static short[][] listC;

    /**
     * Filled by readEquipment: three strings, nine shorts and two lists per entry.
     */
    public static String[][] itemNames;
    public static short[][] itemStats;
    public static short[][] itemListA;
    public static short[][] itemListB;
    /**
     * Filled by readConsumables; a mapOptional row is null when its entry has no pairs.
     */
    public static String[][] mapNames;
    public static short[][] mapStats;
    public static short[][] mapGroups;
    public static short[][] mapOptional;
    /**
     * Maps the String form of each consumable's mapStats slot 3 to the number of entries sharing
     * it, also stored as a String.
     */
    public static Hashtable countTable = new Hashtable<>();
    /**
     * Filled by readSkillTrees; only the first of the two name slots is ever set.
     */
    public static String[][] skillNames;
    public static short[][] skillIdsA;
    public static short[][] skillIdsB;
    /**
     * Filled by readUnitTypes; effectGroups rows have keyCount slots, of which only the first len
     * are filled.
     */
    public static String[][] effectNames;
    public static short[][] effectStats;
    public static short[][][] effectGroups;
    public static short[][] effectA;
    public static short[][] effectB;
    public static short[][] effectC;
    /**
     * Filled by readPools; getDescription turns npcListB ids into itemNames text.
     */
    public static String[][] npcNames;
    public static short[][] npcListA;
    public static short[][] npcListB;
    public static short[][] npcListC;
    /**
     * Filled by readQuests: two strings, sixteen shorts and two lists per entry.
     */
    public static String[][] questNames;
    public static short[][] questStats;
    public static short[][] questListA;
    public static short[][] questListB;
    public static void loadData(String name) {
        DataReader in = new DataReader(name);
        try {
            // leading header values are read and not used
            int versionCount = in.readByte() + 1;
            // A first byte of 2 means three ints follow.
            int[] timestamps = new int[versionCount];
            for (int i = 0; i < timestamps.length; i++) {
                timestamps[i] = in.readInt();
            }
            readHeader(in);
            readSkills(in);
            readEquipment(in);
            readConsumables(in);
            readSkillTrees(in);
            readUnitTypes(in);
            readPools(in);
            readQuests(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the try whether or not reading finished, and needs mapGroups, which only
        // readConsumables sets.
        buildIndexLists();
    }

    /**
     * Example: if only rows 1 and 3 have a positive entry 10, hpPotionIds becomes {1, 3}. Every
     * mapGroups row must hold at least 12 values.
     */
    private static void buildIndexLists() {
        int count1 = 0;
        int count2 = 0;
        short[] tmp1 = new short[mapGroups.length];
        short[] tmp2 = new short[mapGroups.length];
        for (short i = 0; i < mapGroups.length; i = (short) (i + 1)) {
            // The temporary arrays are sized to the row count, and the final arrays are trimmed
            // copies holding exactly count1 and count2 entries.
            if (mapGroups[i][10] > 0) {
                tmp1[count1++] = i;
            }
            if (mapGroups[i][11] > 0) {
                tmp2[count2++] = i;
            }
        }
        hpPotionIds = new short[count1];
        mpPotionIds = new short[count2];
        System.arraycopy(tmp1, 0, hpPotionIds, 0, count1);
        System.arraycopy(tmp2, 0, mpPotionIds, 0, count2);
    }

    /**
     * Every count in this section is a signed byte, so each list holds 0 to 127 entries.
     */
    private static void readHeader(DataReader in) throws IOException {
        // skipped byte
        in.readByte();
        keyCount = in.readByte();
        labels = new String[keyCount];
        for (int i = 0; i < keyCount; i++) {
            labels[i] = in.readUTF();
        }
        descriptions = new String[in.readByte()];
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = in.readUTF();
        }
        keyListCount = in.readByte();
        keys = new String[keyListCount];
        for (int i = 0; i < keyListCount; i++) {
            keys[i] = in.readUTF();
        }
        entryCount = in.readByte();
        entryNames = new String[entryCount];
        entryData = new short[entryCount][];
        for (int i = 0; i < entryCount; i++) {
            entryNames[i] = in.readUTF();
            entryData[i] = new short[4];
            entryData[i][SLOT_0] = in.readShort();
            entryData[i][SLOT_1] = in.readShort();
            entryData[i][SLOT_2] = in.readShort();
            entryData[i][SLOT_3] = in.readShort();
        }
    }

    /**
     * Only here is the count byte widened to 0–255, so a byte of -56 becomes 200. The lists are
     * read in the order listA, listC, listB, which must match the file layout.
     */
    private static void readSkills(DataReader in) throws IOException {
        int count = in.readByte();
        if (count < 0) {
            count += 256;
        }
        texts = new String[count][];
        statsA = new short[count][];
        listA = new short[count][];
        listB = new short[count][];
        listC = new short[count][];
        for (int i = 0; i < count; i++) {
            texts[i] = new String[3];
            texts[i][0] = in.readUTF();
            texts[i][1] = in.readUTF();
            texts[i][2] = in.readUTF();
            statsA[i] = new short[12];
            statsA[i][ROW_0] = in.readShort();
            statsA[i][ROW_1] = in.readShort();
            statsA[i][ROW_2] = in.readShort();
            statsA[i][ROW_3] = in.readShort();
            statsA[i][ROW_4] = in.readShort();
            statsA[i][ROW_5] = in.readShort();
            statsA[i][ROW_6] = in.readShort();
            statsA[i][ROW_7] = in.readShort();
            statsA[i][ROW_8] = in.readShort();
            statsA[i][ROW_9] = in.readShort();
            statsA[i][ROW_10] = in.readShort();
            statsA[i][ROW_11] = in.readShort();
            listA[i] = readShortArray(in);
            listC[i] = readCountedShorts(in);
            listB[i] = readOptionalShorts(in);
        }
    }

    /**
     * A signed length byte comes first, so a byte of 3 reads three shorts; readCountedShorts reads
     * the same format.
     */
    private static short[] readShortArray(DataReader in) throws IOException {
        byte len = in.readByte();
        short[] out = new short[len];
        for (int i = 0; i < len; i++) {
            out[i] = in.readShort();
        }
        return out;
    }

    private static short[] readCountedShorts(DataReader in) throws IOException {
        byte len = in.readByte();
        short[] out = new short[len];
        for (int i = 0; i < len; i++) {
            out[i] = in.readShort();
        }
        return out;
    }

    // reads count pairs of shorts; null when there are none
    private static short[] readOptionalShorts(DataReader in) throws IOException {
        // A count byte of 3 reads six shorts; zero or a negative byte yields null, so each caller
        // has to allow for null.
        int len = in.readByte() * 2;
        if (len > 0) {
            short[] out = new short[len];
            for (int i = 0; i < len; i++) {
                out[i] = in.readShort();
            }
            return out;
        } else {
            return null;
        }
    }

    /**
     * The count is a signed byte; each entry has three strings, nine shorts and two byte-prefixed
     * lists.
     */
    private static void readEquipment(DataReader in) throws IOException {
        byte count = in.readByte();
        itemNames = new String[count][];
        itemStats = new short[count][];
        itemListA = new short[count][];
        itemListB = new short[count][];
        for (int i = 0; i < count; i++) {
            itemNames[i] = new String[3];
            itemNames[i][0] = in.readUTF();
            itemNames[i][1] = in.readUTF();
            itemNames[i][2] = in.readUTF();
            itemStats[i] = new short[9];
            itemStats[i][ITEM_0] = in.readShort();
            itemStats[i][ITEM_1] = in.readShort();
            itemStats[i][ITEM_2] = in.readShort();
            itemStats[i][ITEM_3] = in.readShort();
            itemStats[i][ITEM_4] = in.readShort();
            itemStats[i][ITEM_5] = in.readShort();
            itemStats[i][ITEM_6] = in.readShort();
            itemStats[i][ITEM_7] = in.readShort();
            itemStats[i][ITEM_8] = in.readShort();
            itemListA[i] = readShortArray(in);
            itemListB[i] = readCountedShorts(in);
        }
    }

    /**
     * Counts are stored as Strings and parsed back as short, so seeing type 5 twice leaves key "5"
     * mapped to "2".
     */
    private static void countBagType(short bagType) {
        int count = 0;
        String text = String.valueOf(bagType);
        if (countTable.containsKey(text)) {
            count = Short.parseShort((String) countTable.get(text));
        }
        countTable.put(text, String.valueOf(count + 1));
    }

    private static void readConsumables(DataReader in) throws IOException {
        byte count = in.readByte();
        mapNames = new String[count][];
        mapStats = new short[count][];
        mapGroups = new short[count][];
        mapOptional = new short[count][];
        // Holds at most 40 type-0 entries before chestIds is trimmed to zeroCount.
        int[] zeroTypes = new int[40];
        int zeroCount = 0;
        for (short i = 0; i < count; i = (short) (i + 1)) {
            mapNames[i] = new String[3];
            mapNames[i][0] = in.readUTF();
            mapNames[i][1] = in.readUTF();
            mapNames[i][2] = in.readUTF();
            mapStats[i] = new short[8];
            mapStats[i][MAP_0] = in.readShort();
            mapStats[i][MAP_1] = in.readShort();
            mapStats[i][MAP_2] = in.readShort();
            mapStats[i][MAP_3] = in.readShort();
            mapStats[i][MAP_4] = in.readShort();
            mapStats[i][MAP_5] = in.readShort();
            mapStats[i][MAP_6] = in.readShort();
            mapStats[i][MAP_7] = in.readShort();
            mapGroups[i] = readCountedShorts(in);
            mapOptional[i] = readOptionalShorts(in);
            if (mapOptional[i] != null) {
                // Type 0 entries accumulate; for types 1 to 3 a later entry overwrites an earlier
                // index; any other type is ignored.
                switch (mapOptional[i][0]) {
                    case 0:
                        zeroTypes[zeroCount++] = i;
                        break;
                    case 1:
                        indexType1 = i;
                        break;
                    case 2:
                        indexType2 = i;
                        break;
                    case 3:
                        indexType3 = i;
                        break;
                }
            }
            // Every entry is counted, whether or not it has optional data.
            countBagType(mapStats[i][MAP_3]);
        }
        chestIds = new int[zeroCount];
        System.arraycopy(zeroTypes, 0, chestIds, 0, zeroCount);
    }

    /**
     * Linear search; returns false until loadData has filled chestIds.
     */
    public static boolean isChest(int itemId) {
        if (chestIds != null) {
            for (int i = 0; i < chestIds.length; i++) {
                if (chestIds[i] == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    // number after the first comma of the map's third text, or -1
    public static int parseSuffixNumber(int mapId) {
        String title = mapNames[mapId][2];
        int index = title.indexOf(44);
        if (index != -1) {
            // Example: text "abc,12" gives 12, while text after the comma that is not a plain
            // integer, such as " 12" with a leading space, makes parseInt throw
            // NumberFormatException.
            return Integer.parseInt(title.substring(index + 1));
        } else {
            return -1;
        }
    }

    /**
     * Lengths here are shorts rather than bytes, and the second list holds pairs, so a count of 4
     * reads eight shorts.
     */
    private static void readSkillTrees(DataReader in) throws IOException {
        byte count = in.readByte();
        skillNames = new String[count][];
        skillIdsA = new short[count][];
        skillIdsB = new short[count][];
        for (int i = 0; i < count; i++) {
            skillNames[i] = new String[2];
            skillNames[i][0] = in.readUTF();
            short len = in.readShort();
            skillIdsA[i] = new short[len];
            for (int j = 0; j < len; j++) {
                skillIdsA[i][j] = in.readShort();
            }
            int pairLen = in.readShort() << 1;
            skillIdsB[i] = new short[pairLen];
            for (int j = 0; j < pairLen; j++) {
                skillIdsB[i][j] = in.readShort();
            }
        }
    }

    /**
     * Each entry has two strings, fifteen shorts, len groups of four shorts, five more shorts, a
     * list of pairs and a byte-prefixed list.
     */
    private static void readUnitTypes(DataReader in) throws IOException {
        byte count = in.readByte();
        effectNames = new String[count][];
        effectStats = new short[count][];
        effectGroups = new short[count][][];
        effectA = new short[count][];
        effectB = new short[count][];
        effectC = new short[count][];
        for (int i = 0; i < count; i++) {
            effectNames[i] = new String[2];
            effectNames[i][0] = in.readUTF();
            effectNames[i][1] = in.readUTF();
            effectStats[i] = new short[15];
            effectStats[i][EFFECT_0] = in.readShort();
            effectStats[i][EFFECT_1] = in.readShort();
            effectStats[i][EFFECT_2] = in.readShort();
            effectStats[i][EFFECT_3] = in.readShort();
            effectStats[i][EFFECT_4] = in.readShort();
            effectStats[i][EFFECT_5] = in.readShort();
            effectStats[i][EFFECT_6] = in.readShort();
            effectStats[i][EFFECT_7] = in.readShort();
            effectStats[i][EFFECT_8] = in.readShort();
            effectStats[i][EFFECT_9] = in.readShort();
            effectStats[i][EFFECT_10] = in.readShort();
            effectStats[i][EFFECT_11] = in.readShort();
            effectStats[i][EFFECT_12] = in.readShort();
            effectStats[i][EFFECT_13] = in.readShort();
            effectStats[i][EFFECT_14] = in.readShort();
            short len = in.readShort();
            // Rows are sized by keyCount from readHeader, so readHeader must run first and len may
            // not exceed keyCount; slots from len upward stay null.
            effectGroups[i] = new short[keyCount][];
            for (int j = 0; j < len; j++) {
                effectGroups[i][j] = new short[4];
                effectGroups[i][j][0] = in.readShort();
                effectGroups[i][j][1] = in.readShort();
                effectGroups[i][j][2] = in.readShort();
                effectGroups[i][j][3] = in.readShort();
            }
            effectA[i] = new short[5];
            effectA[i][0] = in.readShort();
            effectA[i][1] = in.readShort();
            effectA[i][2] = in.readShort();
            effectA[i][3] = in.readShort();
            effectA[i][4] = in.readShort();
            // The count is of pairs, so a short of 3 reads six values.
            int pairLen = in.readShort() << 1;
            effectB[i] = new short[pairLen];
            for (int j = 0; j < pairLen; j++) {
                effectB[i][j] = in.readShort();
            }
            effectC[i] = readShortArray(in);
        }
    }

    /**
     * Each entry has two strings, two shorts stored in pairs, and three lists whose lengths are
     * shorts.
     */
    private static void readPools(DataReader in) throws IOException {
        byte count = in.readByte();
        npcNames = new String[count][];
        pairs = new short[count][];
        npcListA = new short[count][];
        npcListB = new short[count][];
        npcListC = new short[count][];
        for (int i = 0; i < count; i++) {
            npcNames[i] = new String[2];
            npcNames[i][0] = in.readUTF();
            npcNames[i][1] = in.readUTF();

            pairs[i] = new short[2];
            pairs[i][0] = in.readShort();
            pairs[i][1] = in.readShort();

            short len = in.readShort();
            npcListA[i] = new short[len];
            for (int j = 0; j < len; j++) {
                npcListA[i][j] = in.readShort();
            }

            len = in.readShort();
            npcListB[i] = new short[len];
            for (int j = 0; j < len; j++) {
                npcListB[i][j] = in.readShort();
            }

            len = in.readShort();
            npcListC[i] = new short[len];
            for (int j = 0; j < len; j++) {
                npcListC[i][j] = in.readShort();
            }
        }
    }

    /**
     * Each entry has two strings, sixteen shorts and two byte-prefixed lists.
     */
    private static void readQuests(DataReader in) throws IOException {
        byte count = in.readByte();
        questNames = new String[count][];
        questStats = new short[count][];
        questListA = new short[count][];
        questListB = new short[count][];
        for (int i = 0; i < count; i++) {
            questNames[i] = new String[2];
            questNames[i][0] = in.readUTF();
            questNames[i][1] = in.readUTF();

            questStats[i] = new short[16];
            questStats[i][QUEST_0] = in.readShort();
            questStats[i][QUEST_1] = in.readShort();
            questStats[i][QUEST_2] = in.readShort();
            questStats[i][QUEST_3] = in.readShort();
            questStats[i][QUEST_4] = in.readShort();
            questStats[i][QUEST_5] = in.readShort();
            questStats[i][QUEST_6] = in.readShort();
            questStats[i][QUEST_7] = in.readShort();
            questStats[i][QUEST_8] = in.readShort();
            questStats[i][QUEST_9] = in.readShort();
            questStats[i][QUEST_10] = in.readShort();
            questStats[i][QUEST_11] = in.readShort();
            questStats[i][QUEST_12] = in.readShort();
            questStats[i][QUEST_13] = in.readShort();
            questStats[i][QUEST_14] = in.readShort();
            questStats[i][QUEST_15] = in.readShort();

            questListA[i] = readShortArray(in);
            questListB[i] = readCountedShorts(in);
        }
    }

    /**
     * Joins the first itemNames text of each id in the pool's npcListB with newlines: ids {2, 5}
     * give name 2, a newline, then name 5, and an empty list gives "".
     */
    public static String getDescription(int poolId) {
        StringBuffer buffer = new StringBuffer();
        short[] list = npcListB[poolId];
        for (int i = 0; i < list.length; i++) {
            if (i != 0) {
                buffer.append('\n');
            }
            buffer.append(itemNames[list[i]][0]);
        }
        return buffer.toString();
    }

    /**
     * If no consumable had type 3, indexType3 keeps its default 0 and row 0 is read.
     */
    public static short getGoldIcon() {
        return mapStats[GameData.indexType3][GameData.MAP_0];
    }

    /**
     * Each index constant equals the number in its name. They are mutable statics, so reassigning
     * one would move both where the loaders store that value and where readers look for it.
     */
    public static byte SLOT_0 = 0;
    public static byte SLOT_1 = 1;
    public static byte SLOT_2 = 2;
    public static byte SLOT_3 = 3;
    public static byte EFFECT_9 = 9;
    public static byte EFFECT_8 = 8;
    public static byte EFFECT_7 = 7;
    public static byte EFFECT_6 = 6;
    public static byte EFFECT_5 = 5;
    public static byte EFFECT_4 = 4;
    public static byte EFFECT_3 = 3;
    public static byte EFFECT_2 = 2;
    public static byte EFFECT_1 = 1;
    public static byte EFFECT_0 = 0;
    public static byte ROW_11 = 11;
    public static byte ROW_10 = 10;
    public static byte ROW_9 = 9;
    public static byte ROW_8 = 8;
    public static byte ROW_7 = 7;
    public static byte ROW_6 = 6;
    public static byte ROW_5 = 5;
    public static byte ROW_4 = 4;
    public static byte ROW_3 = 3;
    public static byte ROW_2 = 2;
    public static byte ROW_1 = 1;
    public static byte ROW_0 = 0;
    public static byte QUEST_15 = 15;
    public static byte QUEST_14 = 14;
    public static byte QUEST_13 = 13;
    public static byte QUEST_12 = 12;
    public static byte QUEST_11 = 11;
    public static byte QUEST_10 = 10;
    public static byte QUEST_9 = 9;
    public static byte QUEST_8 = 8;
    public static byte QUEST_7 = 7;
    public static byte QUEST_6 = 6;
    public static byte QUEST_5 = 5;
    public static byte QUEST_4 = 4;
    public static byte QUEST_3 = 3;
    public static byte QUEST_2 = 2;
    public static byte QUEST_1 = 1;
    public static byte QUEST_0 = 0;
    public static byte MAP_7 = 7;
    public static byte MAP_6 = 6;
    public static byte MAP_5 = 5;
    public static byte MAP_4 = 4;
    public static byte MAP_3 = 3;
    public static byte MAP_2 = 2;
    public static byte MAP_1 = 1;
    public static byte MAP_0 = 0;
    public static byte EFFECT_14 = 14;
    public static byte EFFECT_13 = 13;
    public static byte EFFECT_12 = 12;
    public static byte EFFECT_11 = 11;
    public static byte EFFECT_10 = 10;
    public static byte ITEM_8 = 8;
    public static byte ITEM_7 = 7;
    public static byte ITEM_6 = 6;
    public static byte ITEM_5 = 5;
    public static byte ITEM_4 = 4;
    public static byte ITEM_3 = 3;
    public static byte ITEM_2 = 2;
    public static byte ITEM_1 = 1;
    public static byte ITEM_0 = 0;
    /**
     * Two shorts per readPools entry.
     */
    private static short[][] pairs;
}
