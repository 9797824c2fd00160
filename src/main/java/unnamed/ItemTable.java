/*
 * Keeps one lazily created table of shop offers, filled by load from a count byte followed by that
 * many records, then filtered by kind through findByType. load must run before findByType, because
 * entries stays null until then.
 */
package unnamed;

import java.io.IOException;

public final class ItemTable{

    private static ItemTable instance;

    public ShopOffer[] entries;

    private ItemTable() {
    }

    public static ItemTable getInstance() {
        if (instance == null) {
            instance = new ItemTable();
        }
        return instance;
    }

    public final void load(String fileName) {
        DataReader dr = new DataReader(fileName);
        try {
            // The count is a single signed byte, so the table holds at most 127 offers.
            byte count = dr.readByte();
            this.entries = new ShopOffer[count];
            for (int i = 0; i < count; i++) {
                entries[i] = new ShopOffer().readFrom(dr);
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    public final ShopOffer[] findByType(byte type) {
        int count = 0;
        // Sized to the whole table so every match fits; only the first count slots are filled.
        int[] indices = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].kind == type) {
                indices[count++] = i;
            }
        }

        if (count > 0) {
            ShopOffer[] result = new ShopOffer[count];
            for (int i = 0; i < count; i++) {
                result[i] = entries[indices[i]];
            }
            return result;
        }
        // No match gives null rather than an empty array, so callers must check.
        return null;
    }
}
