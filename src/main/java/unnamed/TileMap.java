/*
 * Loads a tile map, swaps its sprites in and out, and draws it through a static off-screen canvas
 * used as a ring buffer. loadHeader must run first, reading the map size, both layer page indices
 * and three cell planes. load then builds both layers, which mark needed sprite ids in
 * pendingBits, lets loadAtoms release or read sprites, and creates the canvas. Each frame,
 * updateView paints newly exposed tile strips into the canvas and draw blits it to a 240x320 view.
 * In scaled mode the canvas holds layer0 and scrolls at a reduced rate, while layer1 is drawn
 * straight to the screen; otherwise both layers live in the canvas.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * Shared by all maps and indexed by sprite id; loadAtoms replaces or releases entries.
     */
    public static SpriteSheet[] tileTypes;

    /**
     * Bitset of sprite ids held in tileTypes; after loadAtoms it is the same array as pendingBits,
     * so release nulling that field leaves this set intact.
     */
    public static long[] loadedBits;

    private long[] pendingBits;

    public byte layerIndexA;

    public byte layerIndexB;

    private int mapWidth;

    private int mapHeight;

    public byte tileWidth;

    public byte tileHeight;

    public short pixelWidth;

    public short pixelHeight;

    public byte borderX;

    public byte borderY;

    /**
     * Passed to layer0 as its tileIds, so writing layer 0 through setTile also changes this array.
     */
    private byte[] layer0Data;

    private byte[] layer1Data;

    private byte[] blockFlags;

    private TileLayer layer0;

    private TileLayer layer1;

    /**
     * Canvas size, image and painter are static, created once and shared by every map; the ring
     * wraps at these sizes.
     */
    private static int canvasWidth;

    private static int canvasHeight;

    private static Image canvasImage;

    private static Painter canvasGraphics;

    /**
     * Tile range painted by the previous updateView, shared across instances, used to find the
     * strip a scroll exposes.
     */
    private static int prevStartCol;

    private static int prevEndCol;

    private static int prevStartRow;

    private static int prevEndRow;

    public static boolean scaled = true;

    public static int scaleWidth;

    public static int scaleHeight;

    /**
     * When set, the next draw paints tiles directly and skips the canvas for that one frame.
     */
    public static boolean pendingRedraw;

    public final void load() {
        try {
            if (loadedBits == null) {
                // One bit per sprite: 130 sprites need 130 / 64 + 1 = 3 longs.
                loadedBits = new long[ResourceLoader.getInstance().spriteCount / 64 + 1];
            }
            pendingBits = new long[loadedBits.length];

            DataReader mapConfig = new DataReader("/res/maps/config.mi");
            // Both layers must load before loadAtoms, since their load calls fill pendingBits with
            // the sprite ids they use.
            layer0 = new TileLayer(this, layer0Data);
            layer0.load(mapConfig, layerIndexA);
            mapConfig.close();

            DataReader tileConfig = new DataReader("/res/maps/config.bi");
            layer1 = new TileLayer(this, layer1Data);
            layer1.load(tileConfig, layerIndexB);
            tileConfig.close();

            loadAtoms();
            init();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void loadAtoms() throws IOException {
        long[] unloadMask = new long[loadedBits.length];
        long[] loadMask = new long[loadedBits.length];

        // 旧资源需要卸载的是 loaded=1 pending=0；新地图需要加载的是 loaded=0 pending=1。
        for (int i = 0; i < loadedBits.length; i++) {
            // unloadMask is loaded & ~pending and loadMask is pending & ~loaded; sprites in both
            // sets stay as they are.
            unloadMask[i] = (loadedBits[i] ^ pendingBits[i]) & loadedBits[i];
            loadMask[i] = (loadedBits[i] ^ pendingBits[i]) & pendingBits[i];
        }
        loadedBits = pendingBits;

        DataReader atomReader = new DataReader("/res/maps/config.atoms");
        short count;
        // One offset per sprite plus an end marker; sprite data follow the table.
        int[] offsets = new int[(count = ResourceLoader.getInstance().spriteCount) + 1];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = atomReader.readInt();
        }

        for (int i = 0; i < count; i++) {
            if ((unloadMask[i / 64] & 1L << i % 64) != 0L) {
                tileTypes[i].release();
            }
        }

        // The reader only moves forward, so each skip is measured from the end of the last sprite
        // read, which requires readFrom to stop exactly at the next offset. With offsets 0, 100,
        // 250 and only sprite 1 to load: skip 100, read, prevOffset becomes 250.
        int prevOffset = 0;
        for (int k = 0; k < count; k++) {
            if ((loadMask[k / 64] & 1L << k % 64) != 0L) {
                atomReader.skip(offsets[k] - prevOffset);
                tileTypes[k] = SpriteSheet.readFrom(atomReader);
                prevOffset = offsets[k + 1];
            }
        }
        atomReader.close();
    }

    public final void loadHeader(DataReader reader) throws IOException {
        // Read as shorts but only the low 8 bits are kept, so width and height are 0 to 255.
        mapWidth = reader.readShort() & 0xff;
        mapHeight = reader.readShort() & 0xff;
        tileWidth = reader.readByte();
        tileHeight = reader.readByte();
        layerIndexA = reader.readByte();
        layerIndexB = reader.readByte();
        pixelWidth = (short) (mapWidth * tileWidth);
        pixelHeight = (short) (mapHeight * tileHeight);
        // Three row-major planes of width * height bytes follow, in the order layer0, layer1,
        // block flags.
        layer0Data = new byte[mapWidth * mapHeight];
        reader.readBytes(layer0Data);
        layer1Data = new byte[mapWidth * mapHeight];
        reader.readBytes(layer1Data);
        blockFlags = new byte[mapWidth * mapHeight];
        reader.readBytes(blockFlags);
    }

    private void init() {
        createCanvas();
    }

    /**
     * Returns the flat index as a short; layer 0 and 1 address the tile layers, 2 the block flags,
     * and any other value writes nothing.
     */
    public final short setTile(byte layer, int x, int y, byte value) {
        int index = y * mapWidth + x;
        writeTile(layer, value, index);
        return (short) index;
    }

    private void writeTile(byte layer, byte value, int index) {
        switch (layer) {
            case 0:
                layer0.setTileId(index, value);
                return;
            case 1:
                layer1.setTileId(index, value);
                return;
            // blockFlags is written directly here, so the caller must keep index inside the map.
            case 2:
                blockFlags[index] = value;
                break;
        }
    }

    /**
     * Cells outside the map count as blocked, and only a flag value of 1 blocks inside it; the
     * range test is on the flat index against the layer0 plane, which has the same length as the
     * flag plane.
     */
    public final boolean isBlocked(int x, int y) {
        int index;
        if ((index = y * mapWidth + x) >= 0 && index < layer0Data.length) {
            if (blockFlags[index] == 1) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final boolean isBlockedAtPixel(int pixelX, int pixelY) {
        // Integer division truncates toward zero, so pixel -1 maps to column 0.
        return isBlocked(pixelX / tileWidth, pixelY / tileHeight);
    }

    /**
     * Only map data are dropped; loaded sprites and the static canvas remain for the next map.
     */
    public final void release() {
        blockFlags = null;
        pendingBits = null;
        layer0.clear();
        layer1.clear();
    }

    private void createCanvas() {
        int newWidth;
        int newHeight;
        if (canvasImage == null) {
            // The canvas is the 240x320 view grown to whole tiles with at least one extra column
            // and two extra rows: tileWidth 16 gives 256, tileWidth 32 gives (7 + 2) * 32 = 288,
            // tileHeight 24 gives (13 + 2) * 24 = 360.
            newWidth = 240 % tileWidth == 0 ? 240 + tileWidth : (240 / tileWidth + 2) * tileWidth;
            newHeight = 320 % tileHeight == 0 ? 320 + 2 * tileHeight : (320 / tileHeight + 2) * tileHeight;
            if (newWidth != canvasWidth && newHeight != canvasHeight) {
                canvasWidth = newWidth;
                canvasHeight = newHeight;
                canvasImage = Image.createImage(canvasWidth, canvasHeight);
                clearCanvas();
            }
        }
    }

    private static void clearCanvas() {
        // A new Painter wraps the image's graphics on every call, and the whole canvas is filled
        // with color 0.
        canvasGraphics = new Painter(canvasImage.getGraphics());
        canvasGraphics.graphics.setColor(0);
        canvasGraphics.graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    public static Painter getCanvasGraphics() {
        return canvasGraphics;
    }

    public static Image getCanvasImage() {
        return canvasImage;
    }

    public final void draw(Painter painter, int viewX, int viewY) {
        int wrapY = 0;
        int sourceY0 = viewY;
        int sourceX0 = viewX;
        // This path draws tiles straight from the unscaled view position and bypasses the canvas.
        if (pendingRedraw) {
            int startRow = sourceY0 / tileHeight;
            int startCol = sourceX0 / tileWidth;
            int offsetY = sourceY0 % tileHeight;
            drawTileRange(painter, startCol, startRow, sourceX0 % tileWidth, offsetY);
            pendingRedraw = false;
            return;
        }

        int canvasX;
        int scrollX;
        if (scaled) {
            // Maps the view linearly onto 0 to scaleWidth - 240: scaleWidth 400 and pixelWidth 799
            // turn viewX 560 into 560 * 160 / 560 = 160, so the canvas scrolls slower than the
            // map.
            int scaledViewX = viewX * (scaleWidth - 240) / (pixelWidth + 1 - 240);
            viewY = viewY * (scaleHeight - 320) / (pixelHeight + 1 - 320);
            canvasX = scaledViewX % canvasWidth;
            scrollX = scaledViewX;
        } else {
            canvasX = viewX % canvasWidth;
            scrollX = viewX;
        }

        // wrapX and wrapY are the ring positions of the view's right and bottom edges; when one is
        // not past the start position, the view crosses the ring's seam on that axis.
        int wrapX = (scrollX + 240) % canvasWidth;
        int canvasY;
        if (scaled) {
            // scaleHeight - 320 is the largest scaled y, and at or past it the view is pinned
            // there with wrapY left at 0.
            if (viewY >= scaleHeight - 320) {
                canvasY = scaleHeight - 320;
            } else {
                canvasY = viewY;
                wrapY = (viewY + 320) % canvasHeight;
            }
        } else {
            canvasY = viewY % canvasHeight;
            wrapY = (viewY + 320) % canvasHeight;
        }

        // 缓存图按环形滚动，视口跨越边界时分块拼接输出。
        int srcX;
        int srcY;
        int destX;
        int destY;
        // No seam needs one blit, a seam on one axis two, on both four. With canvasHeight 352 and
        // canvasY 300, wrapY is 268, so canvas row 0 lands at screen y 320 - 268 = 52, just below
        // the 52 rows from 300 to 351.
        if (wrapX > canvasX) {
            if (wrapY > canvasY) {
                srcX = canvasX;
                srcY = canvasY;
                destX = 0;
                destY = 0;
            } else {
                blitCanvas(painter, canvasX, canvasY, 0, 0);
                srcX = canvasX;
                srcY = 0;
                destX = 0;
                destY = 320 - wrapY;
            }
        } else if (wrapY > canvasY) {
            blitCanvas(painter, canvasX, canvasY, 0, 0);
            srcX = 0;
            srcY = canvasY;
            destX = 240 - wrapX;
            destY = 0;
        } else {
            blitCanvas(painter, canvasX, canvasY, 0, 0);
            blitCanvas(painter, canvasX, 0, 0, 320 - wrapY);
            blitCanvas(painter, 0, canvasY, 240 - wrapX, 0);
            srcX = 0;
            srcY = 0;
            destX = 240 - wrapX;
            destY = 320 - wrapY;
        }

        blitCanvas(painter, srcX, srcY, destX, destY);
        // In scaled mode layer1 is not in the canvas, so it is drawn over it here at full map
        // coordinates.
        if (scaled) {
            int startRow = sourceY0 / tileHeight;
            int startCol = sourceX0 / tileWidth;
            int offsetY = sourceY0 % tileHeight;
            drawTileRange(painter, startCol, startRow, sourceX0 % tileWidth, offsetY);
        }
    }

    private static void blitCanvas(Painter painter, int sourceX, int sourceY, int destX, int destY) {
        // The whole canvas is drawn offset so that canvas point (sourceX, sourceY) lands at screen
        // point (destX, destY).
        painter.drawImage(canvasImage, destX - sourceX, destY - sourceY, 20);
    }

    // 增量补画：只补移动后新露出来的 tile 边条，避免每帧全量重画。
    public final void updateView(Point point, boolean force) {
        int px = point.x;
        int py = point.y;
        if (scaled) {
            px = px * (scaleWidth - 240) / (pixelWidth + 1 - 240);
            py = py * (scaleHeight - 320) / (pixelHeight + 1 - 320);
        }
        // Inclusive visible range: 16x16 tiles at (100, 40) give columns 6 to 6 + 255 / 16 = 21
        // and rows 2 to 2 + 20 + 1 = 23.
        int startCol = px / tileWidth;
        int endCol = startCol + (240 + tileWidth - 1) / tileWidth;
        int startRow = py / tileHeight;
        int endRow = startRow + 320 / tileHeight + 1;
        if (force) {
            // 强制刷新时重建完整的 tile 缓存。
            clearCanvas();
            drawTiles(canvasGraphics, startCol, startRow, endCol, endRow);
        } else {
            if (prevStartCol != startCol || prevEndCol != endCol) {
                int fromCol;
                int toCol;
                // Scrolling right paints the columns after the old end, so 10..25 moving to 12..27
                // paints 26 and 27; otherwise it paints from the new start up to the old start, an
                // empty range when the start is unchanged. New columns span all current rows, and
                // rows work the same way below.
                if (prevStartCol < startCol) {
                    fromCol = prevEndCol + 1;
                    toCol = endCol;
                } else {
                    fromCol = startCol;
                    toCol = prevStartCol - 1;
                }
                drawTiles(canvasGraphics, fromCol, startRow, toCol, endRow);
            }
            if (prevStartRow != startRow || prevEndRow != endRow) {
                int fromRow;
                int toRow;
                if (prevStartRow < startRow) {
                    fromRow = prevEndRow + 1;
                    toRow = endRow;
                } else {
                    fromRow = startRow;
                    toRow = prevStartRow - 1;
                }
                drawTiles(canvasGraphics, startCol, fromRow, endCol, toRow);
            }
        }
        // Saved after every call, forced or not, so the next call compares against this frame.
        prevStartCol = startCol;
        prevStartRow = startRow;
        prevEndCol = endCol;
        prevEndRow = endRow;
    }

    // 将指定 tile 范围画进 cache；layer0 始终画，layer1 只在非缩放模式画进 cache。
    private void drawTiles(Painter painter, int startCol, int startRow, int endCol, int endRow) {
        // Clamping to the map means strips past an edge paint nothing.
        if (startCol < 0) {
            startCol = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endCol >= mapWidth) {
            endCol = mapWidth - 1;
        }
        if (endRow >= mapHeight) {
            endRow = mapHeight - 1;
        }
        for (int row = startRow; row <= endRow; row++) {
            // Each cell goes to its ring slot: tileWidth 16 and canvasWidth 256 put column 17 at x
            // 272 % 256 = 16.
            int py = row * tileHeight % canvasHeight;
            int rowBase = mapWidth * row;
            for (int col = startCol; col <= endCol; col++) {
                int px = col * tileWidth % canvasWidth;
                layer0.drawTile(painter, px, py, rowBase + col);
                if (!scaled) {
                    layer1.drawTile(painter, px, py, rowBase + col);
                }
            }
        }
    }

    public static void configureScale(DisplayConfig config) {
        // Flag 2 or 4 selects scaled mode at 400x320; with this height the scaled vertical term is
        // 0.
        if (!config.hasFlag(2) && !config.hasFlag(4)) {
            scaled = false;
        } else {
            scaled = true;
            scaleWidth = 400;
            scaleHeight = 320;
        }
    }

    private void drawTileRange(Painter painter, int startCol, int startRow, int offsetX, int offsetY) {
        // Covers 320 rounded up to whole tiles plus one row, inclusive, so a partly shown top row
        // still leaves the bottom filled: tileHeight 24 gives 336 / 24 = 14, rows startRow to
        // startRow + 14.
        int endRow = startRow + ((320 % tileHeight == 0 ? 320 : (320 / tileHeight + 1) * tileHeight) / tileHeight);
        int endCol = startCol + ((240 % tileWidth == 0 ? 240 : (240 / tileWidth + 1) * tileWidth) / tileWidth);

        for (int row = startRow; row <= endRow; row++) {
            if (row < 0) {
                continue;
            }
            // Rows only increase, so the first row past the map ends the whole draw.
            if (row >= mapHeight) {
                return;
            }
            int rowBase = row * mapWidth;
            int y = (row - startRow) * tileHeight - offsetY;
            for (int col = startCol; col <= endCol; col++) {
                if (col < 0) {
                    continue;
                }
                if (col >= mapWidth) {
                    break;
                }
                // Positions are relative to the first visible cell and shifted by the sub-tile
                // offset, so tiles scroll by whole pixels.
                int x = (col - startCol) * tileWidth - offsetX;
                // In scaled mode layer0 comes from the canvas instead.
                if (!scaled) {
                    layer0.drawTile(painter, x, y, rowBase + col);
                }
                layer1.drawTile(painter, x, y, rowBase + col);
            }
        }
    }

    /**
     * Lets TileLayer.load mark sprite ids; the array exists only between load and release.
     */
    public static long[] getPendingBits(TileMap tileMap) {
        return tileMap.pendingBits;
    }
}
