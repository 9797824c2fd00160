/*
 * Holds a grid of screen cells loaded from a data file and draws into them: animated sprites,
 * bars, gauges, digit strips, icons, aligned text and scrolling wrapped text. There is one lazily
 * created instance, and load must run before any other call, because the cell and sprite arrays
 * stay null until then. Each cell is 22 shorts: the first 18 come from the file, and slots 18 to
 * 21 hold the runtime flipped, hidden, play-once and scroll values. Per-cell animation frame and
 * tick pairs sit in a hashtable that drawCell creates and advances, clearCell resets and clearRow
 * removes.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap2 {
   /**
    * One string per label record read by readLabels, at the same index as its short list in
    * labelIndexes.
    */
   private String[] labels;
   private short[][] labelIndexes;
   /**
    * Indexed [row][col]; slots 9 and 10 are the cell position and 11 and 12 its size, as
    * getCellCenter uses them.
    */
   private short[][][] cells;
   /**
    * Added to every cell's slot 9 (and offsetY to slot 10) once, while the cells are read.
    */
   private int offsetX = 32;
   private int offsetY = 56;
   private MeshData[] spriteBanks;
   /**
    * Twenty sheets that drawRow installs as MeshData.models only while it draws a row.
    */
   private SpriteSheet[] atoms;
   // per-cell animation state, keyed by (row << 8 | column)
   private Hashtable cache = new Hashtable();
   private static TileMap2 instance;

   public static TileMap2 getInstance() {
      if (instance == null) {
         instance = new TileMap2();
      }

      return instance;
   }

   private TileMap2() {
   }

   public final void load(String dataPath, String spritePath) {
      this.loadData(dataPath);
      this.loadSprites(spritePath);
   }

   /**
    * An IOException is printed and swallowed, so labels or cells can stay null or partly filled;
    * labels are read before cells because the file stores them in that order.
    */
   private void loadData(String path) {
      DataReader reader = null;

      try {
         reader = new DataReader(path);
         this.readLabels(reader);
         this.readCells(reader);
         reader.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * The record layout is a count, then for each record a length, that many shorts and a string; a
    * count of 0 leaves both arrays empty.
    */
   private void readLabels(DataReader reader) throws IOException {
      short count = reader.readShort();
      this.labels = new String[count];
      this.labelIndexes = new short[count][];

      for(int row = 0; row < count; ++row) {
         short size = reader.readShort();
         this.labelIndexes[row] = new short[size];

         for(int index = 0; index < size; ++index) {
            this.labelIndexes[row][index] = reader.readShort();
         }

         String label = reader.readString();
         this.labels[row] = label;
      }

   }

   private void readCells(DataReader reader) throws IOException {
      short rowCount = reader.readShort();
      this.cells = new short[rowCount][][];

      for(int row = 0; row < rowCount; ++row) {
         short colCount = reader.readShort();
         this.cells[row] = new short[colCount][];

         for(int col = 0; col < colCount; ++col) {
            // Only 18 of the 22 slots come from the file, so the flag slots start at 0: not
            // flipped, visible, looping and unscrolled.
            this.cells[row][col] = new short[22];

            for(int field = 0; field < 18; ++field) {
               this.cells[row][col][field] = reader.readShort();
            }

            short[] cell = this.cells[row][col];
            // For example, a stored x of 10 becomes 42 and a stored y of 4 becomes 60.
            cell[9] = (short)(cell[9] + this.offsetX);
            cell[10] = (short)(cell[10] + this.offsetY);
         }
      }

   }

   private void loadSprites(String path) {
      this.spriteBanks = new MeshData[1];
      this.atoms = new SpriteSheet[20];
      int[] bankIds = new int[]{0};
      ResourceLoader.loadPack(path, bankIds, this.spriteBanks, this.atoms);
   }

   public final Rect getCell(int row, int col) {
      return new Rect(this.cells[row][col][9], this.cells[row][col][10], this.cells[row][col][11], this.cells[row][col][12]);
   }

   /**
    * Uses the half size by shifting, so a cell at x 42 with width 30 has centre x 42 + 15 = 57.
    */
   private Point getCellCenter(int row, int col) {
      int centerX = this.cells[row][col][9] + (this.cells[row][col][11] >> 1);
      int centerY = this.cells[row][col][10] + (this.cells[row][col][12] >> 1);
      return new Point(centerX, centerY);
   }

   /**
    * Hidden cells and column -1 draw nothing, and a negative frame id also draws nothing. A
    * flipped cell takes its frame from slot 16 instead of slot 3.
    */
   private void drawCell(Painter painter, int row, int col) {
      if (col != -1) {
         if (!this.isHidden(row, col)) {
            short frameId;
            if (this.isFlipped(row, col)) {
               frameId = this.cells[row][col][16];
            } else {
               frameId = this.cells[row][col][3];
            }

            if (frameId >= 0) {
               MeshData bank = this.spriteBanks[0];
               // Only animations with more than one frame keep cached timers; single-frame ones
               // always draw frame 0.
               if (bank.getCount(frameId) > 1) {
                  // The key is the decimal text of row << 8 | col, so row 2, column 5 gives "517".
                  String key = String.valueOf(row << 8 | col);
                  short[] state = null;
                  if (this.cache.containsKey(key)) {
                     state = (short[])this.cache.get(key);
                  } else {
                     // A new state starts at frame 0 and tick 0, and it is put in the cache below
                     // after its first draw.
                     state = new short[2];
                  }

                  bank.draw(painter, frameId, state[0], this.getCellCenter(row, col), false);
                  // A play-once cell stops advancing on its last frame and keeps showing that
                  // frame.
                  if (!this.isPlayOnce(row, col) || !bank.isLastFrame(frameId, state)) {
                     bank.advance(frameId, state);
                  }

                  this.cache.put(key, state);
               } else {
                  bank.draw(painter, frameId, 0, this.getCellCenter(row, col), false);
               }

            }
         }
      }
   }

   public final void setFlipped(int row, int col, boolean flipped) {
      this.cells[row][col][18] = (short)(flipped ? 1 : 0);
   }

   private boolean isFlipped(int row, int col) {
      return this.cells[row][col][18] == 1;
   }

   private void resetCache(int row, int col) {
      String key = String.valueOf(row << 8 | col);
      this.cache.put(key, new short[2]);
   }

   /**
    * Restarts the cell's animation from frame 0 and makes it stop at its last frame; checkCell
    * then reports when it has got there.
    */
   public final void clearCell(int row, int col) {
      this.setPlayOnce(row, col, true);
      this.resetCache(row, col);
   }

   private boolean isPlayOnce(int row, int col) {
      return this.cells[row][col][20] == 1;
   }

   private void setPlayOnce(int row, int col, boolean playOnce) {
      this.cells[row][col][20] = (short)(playOnce ? 1 : 0);
   }

   /**
    * Returns true when the cell has no cached state, which is the case after clearRow or before
    * its first multi-frame draw.
    */
   public final boolean checkCell(int row, int col) {
      MeshData bank = this.spriteBanks[0];
      short frameId;
      if (this.isFlipped(row, col)) {
         frameId = this.cells[row][col][16];
      } else {
         frameId = this.cells[row][col][3];
      }

      String key = String.valueOf(row << 8 | col);
      return this.cache.containsKey(key) ? bank.isLastFrame(frameId, (short[])this.cache.get(key)) : true;
   }

   public final void setHidden(int row, int col, boolean hidden) {
      this.cells[row][col][19] = (short)(hidden ? 1 : 0);
   }

   public final boolean isHidden(int row, int col) {
      return this.cells[row][col][19] == 1;
   }

   public final void clearRow(int row) {
      int count = this.cells[row].length;

      for(int col = 0; col < count; ++col) {
         String key = String.valueOf(row << 8 | col);
         this.cache.remove(key);
      }

   }

   private int getScroll(int row, int col) {
      return this.cells[row][col][21];
   }

   public final void resetScroll(int row, int col) {
      this.cells[row][col][21] = 0;
   }

   private void setScroll(int row, int col, short scroll) {
      this.cells[row][col][21] = scroll;
   }

   /**
    * Saves and restores the static MeshData.models around the loop, so other drawing keeps its own
    * sheets.
    */
   public final void drawRow(Painter painter, int row) {
      SpriteSheet[] previous = MeshData.models;
      MeshData.models = this.atoms;
      int count = this.cells[row].length;

      for(int col = 0; col < count; ++col) {
         this.drawCell(painter, row, col);
      }

      MeshData.models = previous;
   }

   /**
    * The bar width scales with value: width 60, value 3 and max 4 give 45. Each colour gets a
    * stripe of height / colors.length, so with height 10 and 3 colours each stripe is 3 pixels and
    * one row stays unpainted; a max of 0 or an empty colours array throws ArithmeticException.
    */
   public final void drawBar(Painter painter, int[] colors, int row, int col, int value, int max) {
      Rect rect = this.getCell(row, col);
      int barWidth = rect.width * value / max;
      int stripeHeight = rect.height / colors.length;
      Graphics gfx;
      int oldColor = (gfx = painter.graphics).getColor();
      int left = rect.x;

      for(int i = 0; i < colors.length; ++i) {
         gfx.setColor(colors[i]);
         gfx.fillRect(left, rect.y + i * stripeHeight, barWidth, stripeHeight);
      }

      gfx.setColor(oldColor);
   }

   /**
    * Draws one mark of height / max pixels at value * height / max below the top: with height 40,
    * max 8 and value 3 the mark is 5 high at offset 15. A backColor of -1 skips the background
    * fill.
    */
   public final void drawGauge(Painter painter, int row, int col, int value, int max, int backColor, int markColor) {
      int oldColor = painter.graphics.getColor();
      Rect rect = this.getCell(row, col);
      int markHeight = rect.height / max;
      int markOffset = value * rect.height / max;
      Graphics gfx = painter.graphics;
      if (backColor != -1) {
         gfx.setColor(backColor);
         gfx.fillRect(rect.x, rect.y, rect.width, rect.height);
      }

      gfx.setColor(markColor);
      gfx.fillRect(rect.x, rect.y + markOffset, rect.width, markHeight);
      gfx.setColor(oldColor);
   }

   /**
    * The image is a strip of 11 equal glyphs, with digits 0 to 9 and then '/' at index 10. Anchors
    * follow the MIDP Graphics bits: 3 centres on both axes, 6 is left and vertically centred, 36
    * and 40 sit on the bottom edge. Any other anchor leaves the start at 0,0.
    */
   public final void drawDigits(Painter painter, Image image, String text, int row, int col, int anchor) {
      int length = text.length();
      int glyphWidth = image.getWidth() / 11;
      int glyphHeight = image.getHeight();
      Rect rect = this.getCell(row, col);
      int startX = 0;
      int y = 0;
      switch(anchor) {
      case 3:
         // For example, "12/30" with a 110-pixel-wide image gives 10-pixel glyphs, so with centre
         // x 100 it starts at 75.
         startX = rect.getCenterX() - length * glyphWidth / 2;
         y = rect.getCenterY();
         break;
      case 6:
         startX = rect.x;
         y = rect.getCenterY();
         break;
      case 36:
         startX = rect.x + glyphWidth;
         y = rect.bottom - glyphHeight;
         break;
      case 40:
         startX = rect.right - length * glyphWidth;
         y = rect.bottom - glyphHeight;
      }

      Graphics gfx = painter.graphics;
      // Raises y by half a glyph for every anchor, so the y values above act as the vertical
      // middle of the glyphs.
      y -= glyphHeight / 2;

      for(int i = 0; i < length; ++i) {
         int x = startX + i * glyphWidth;
         int glyph;
         switch(text.charAt(i)) {
         case '/':
            glyph = 10;
            break;
         default:
            // Any other character indexes the strip by its distance from '0'.
            glyph = text.charAt(i) - 48;
         }

         // Anchor 20 is TOP | LEFT, so x and y are the glyph's top-left corner.
         gfx.drawRegion(image, glyphWidth * glyph, 0, glyphWidth, glyphHeight, 0, x, y, 20);
      }

   }

   /**
    * Draws from animation bank 2 with no timer array, centred on the cell.
    */
   public final void drawIcon(Painter painter, short animId, int row, int col) {
      Rect rect = this.getCell(row, col);
      ResourceLoader.getInstance().drawAnimation(painter, 2, animId, rect.getCenter(), (short[])null, false);
   }

   public final void drawText(Painter painter, String text, int color, int row, int col) {
      this.drawTextAligned(painter, text, color, row, col, 20);
   }

   /**
    * Anchors are MIDP Graphics bit sums (17 top-centre, 20 top-left, 24 top-right, 33, 36 and 40
    * along the bottom). For 3, the string is drawn top-centred half a line above the cell centre.
    * Other values draw nothing, but the colour is still restored.
    */
   public final void drawTextAligned(Painter painter, String text, int color, int row, int col, int anchor) {
      int oldColor = painter.graphics.getColor();
      Rect rect = this.getCell(row, col);
      painter.graphics.setColor(color);
      switch(anchor) {
      case 3:
         painter.drawString(text, rect.getCenterX(), rect.getCenterY() - Painter.getLineHeight() / 2, 17);
         break;
      case 17:
         painter.drawString(text, rect.getCenterX(), rect.y, anchor);
         break;
      case 20:
         painter.drawString(text, rect.x, rect.y, anchor);
         break;
      case 24:
         painter.drawString(text, rect.right, rect.y, anchor);
         break;
      case 33:
         painter.drawString(text, rect.getCenterX(), rect.bottom, anchor);
         break;
      case 36:
         painter.drawString(text, rect.x, rect.bottom, anchor);
         break;
      case 40:
         painter.drawString(text, rect.right, rect.bottom, anchor);
      }

      painter.graphics.setColor(oldColor);
   }

   /**
    * For centred anchors the text is measured and drawn left-anchored at centre minus half its
    * width: a width of 50 at centre 120 starts at 95.
    */
   public final void drawFontTextAligned(Painter painter, String text, int color, int row, int col, int anchor) {
      int oldColor = painter.graphics.getColor();
      Rect rect = this.getCell(row, col);
      painter.graphics.setColor(color);
      switch(anchor) {
      case 17: {
         int width = Painter.measureColoredWidth(text, 0, text.length());
         painter.drawColoredString(text, rect.getCenterX() - (width >> 1), rect.y, 20);
         break;
      }
      case 20:
         painter.drawColoredString(text, rect.x, rect.y, anchor);
         break;
      case 24:
         painter.drawColoredString(text, rect.right, rect.y, anchor);
         break;
      case 33: {
         int width = Painter.measureColoredWidth(text, 0, text.length());
         painter.drawColoredString(text, rect.getCenterX() - (width >> 1), rect.bottom, 36);
         break;
      }
      case 36:
         painter.drawColoredString(text, rect.x, rect.bottom, anchor);
         break;
      case 40:
         painter.drawColoredString(text, rect.right, rect.bottom, anchor);
      }

      painter.graphics.setColor(oldColor);
   }

   /**
    * Only text taller than the cell plus 2 pixels scrolls. For a cell at y 100, height 40, with 80
    * pixels of text, scroll drops by 1 per call until it reaches -80, then jumps to 40 so the text
    * comes in again from the bottom.
    */
   public final void drawWrappedText(Painter painter, String text, int color, int row, int col) {
      int oldColor = painter.graphics.getColor();
      painter.graphics.setColor(color);
      Rect rect = this.getCell(row, col);
      painter.setClip(rect);
      int scroll = this.getScroll(row, col);
      int x = rect.x;
      int y = rect.y + scroll;
      int textHeight;
      if ((textHeight = painter.drawWrapped(GameUtils.splitString(text, '\n'), x, y, rect.width, 20)) > rect.height + 2) {
         // scroll up one pixel per call until the text has passed the top, then restart below
         if (y + textHeight > rect.y) {
            this.setScroll(row, col, (short)(scroll - 1));
         } else {
            this.setScroll(row, col, (short)rect.height);
         }
      }

      painter.graphics.setColor(oldColor);
      // Resets the clip to the full 240 by 320 area, whatever clip was set before the call.
      painter.graphics.setClip(0, 0, 240, 320);
   }
}
