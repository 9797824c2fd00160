/*
 * Holds one map layer's per-cell tile bytes and turns each into a sprite frame through two
 * lookups. A cell byte picks a pair in tileDefs, and the first byte of that pair picks a pair in
 * tileImageIds, which gives a sprite index into TileMap.tileTypes and a frame. load reads both
 * tables from one page of a config stream and marks each sprite id the page uses in the owner's
 * pending bitset.
 */
package unnamed;

import java.io.IOException;

public final class TileLayer {

    /**
     * One byte per map cell, row-major, indexed y * width + x; the constructor keeps the caller's
     * array itself.
     */
    private byte[] tileIds;

    private byte[] tileImageIds;

    // per tile id: an entry of tileImageIds and the draw transform
    private byte[] tileDefs;

    private final TileMap owner;

    public TileLayer(TileMap owner, byte[] tileIds) {
        this.owner = owner;
        this.tileIds = tileIds;
    }

    /**
     * Out-of-range indices are ignored without error.
     */
    public final void setTileId(int index, byte tileId) {
        if (index >= 0 && index < tileIds.length) {
            tileIds[index] = tileId;
        }
    }

    /**
     * The stream starts with a count byte n and n + 1 int offsets; offsets[pageIndex] is skipped
     * from the end of that table.
     */
    public final void load(DataReader reader, int pageIndex) throws IOException {
        int tileTypeCount;
        int[] offsets = new int[(tileTypeCount = reader.readByte() & 255) + 1];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = reader.readInt();
        }
        reader.skip(offsets[pageIndex]);

        int count = reader.readByte() & 255;
        for (int i = 0; i < count; i++) {
            short tileId = reader.readShort();
            // Id 130, for example, sets bit 2 of word 2; the owner's pending array must already
            // exist.
            TileMap.getPendingBits(owner)[tileId / 64] |= 1L << tileId % 64;
        }

        // 每个条目跳过 2*n 字节的数据。
        for (int i = 0; i < count; i++) {
            reader.skip(2 * reader.readShort());
        }

        this.tileImageIds = new byte[(reader.readByte() & 255) << 1];
        reader.readBytes(this.tileImageIds);
        tileDefs = new byte[(reader.readByte() & 255) << 1];
        reader.readBytes(tileDefs);
    }

    // -1 表示空 tile；小于 -1 的值按无符号处理：-2 -> 254，-3 -> 253 ...
    public final void drawTile(Painter painter, int x, int y, int index) {
        int tileId;
        if ((tileId = tileIds[index]) < -1) {
            tileId &= 255;
        }
        if (tileId >= 0) {
            // Cell value v reads tileDefs[2v] as pair e of tileImageIds and tileDefs[2v + 1] as
            // the transform.
            int defIndex = tileId << 1;
            int imageEntry = tileDefs[defIndex] & 255;
            byte transform = tileDefs[defIndex + 1];
            int imageIndex = imageEntry << 1;
            byte imageId = tileImageIds[imageIndex];
            int imageFrame = tileImageIds[imageIndex + 1] & 255;
            TileMap.tileTypes[imageId].draw(painter, imageFrame, x, y, 20, transform);
        }
    }

    public final void clear() {
        tileIds = null;
        tileImageIds = null;
        tileDefs = null;
    }
}
