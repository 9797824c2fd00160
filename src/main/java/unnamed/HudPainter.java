/*
 * Draws HUD pieces into cells looked up through TileMap2: HP, MP and EXP bars, digit strings,
 * equipment frames, stat deltas, skill cooldowns and a four-corner selection marker that glides
 * between cells. loadImages must run before any drawing call, because every image field starts
 * null and is only filled there. The marker keeps shared static state: setTarget records a target
 * cell, and each drawSelection call eases the shown rectangle toward it. drawExpBar likewise keeps
 * a shown EXP value between frames so the bar fills gradually. showTitle stores texts that
 * drawTitle later paints on layer 25.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HudPainter {
   /**
    * Indexed by digitStyle: entries 0 to 3 are the four digit strips loaded in loadImages, so a
    * style outside 0..3 fails in drawDigitText.
    */
   private static Image[] numIcons;
   private static Image cornerImage;
   private static Image eIcon;
   private static Image equipColorImage;
   private static Image propertyImage;
   /**
    * Each bar hands its two-entry colour pair unchanged to TileMap2.drawBar.
    */
   private static final int[] hpBarColors = new int[]{16730441, 16711680};
   private static final int[] mpBarColors = new int[]{5874687, 282084};
   private static final int[] expBarColors = new int[]{3211008, 1938178};
   /**
    * Indexed by an equipment pool's bonus count (SkillMenu picks its title colour this way), so
    * the six entries cover counts 0 to 5; colorNames runs parallel to it.
    */
   public static final int[] colors = new int[]{16777215, 3604224, 1412863, 14790144, 16711908, 15218176};
   public static final String[] colorNames = new String[]{"Trang", "Luc", "Lam", "Vang", "Tim", "Do"};
   /**
    * EXP value the bar currently shows; it trails levelProgress and only drawExpBar changes it.
    */
   private static int shownExp;
   /**
    * shownRect is where the corner marker is drawn now and targetRect is where it is heading; a
    * null targetRect hides the marker.
    */
   private static Rect shownRect;
   private static Rect targetRect;
   /**
    * Texts stored by showTitle and painted by drawTitle.
    */
   private static String titleText;
   private static String subtitleText;

   /**
    * Each image is loaded only while its field is still null, so repeated calls load nothing new.
    */
   public static void loadImages() {
      if (numIcons == null) {
         numIcons = new Image[4];
         numIcons[0] = GameUtils.loadImage("/img/num_w.png");
         numIcons[1] = GameUtils.loadImage("/img/num_g.png");
         numIcons[2] = GameUtils.loadImage("/img/num_r.png");
         numIcons[3] = GameUtils.loadImage("/img/levelCheckNumber.png");
      }

      if (cornerImage == null) {
         cornerImage = GameUtils.loadImage("/img/corner.png");
      }

      if (eIcon == null) {
         eIcon = GameUtils.loadImage("/img/e.png");
      }

      if (equipColorImage == null) {
         equipColorImage = GameUtils.loadImage("/img/equipColor.png");
      }

      if (propertyImage == null) {
         propertyImage = GameUtils.loadImage("/img/property.png");
      }

   }

   public static final void drawHpBar(Painter painter, int layer, int index) {
      drawHpBar(painter, layer, index, GameCanvas.game.player.levelStats);
   }

   /**
    * stats[10] and stats[0] are the pair drawCurMax prints before and after the slash for kind 0;
    * drawMpBar uses stats[11] and stats[1] the same way.
    */
   public static final void drawHpBar(Painter painter, int layer, int index, int[] stats) {
      TileMap2.getInstance().drawBar(painter, hpBarColors, layer, index, stats[10], stats[0]);
   }

   public static final void drawMpBar(Painter painter, int layer, int index) {
      drawMpBar(painter, layer, index, GameCanvas.game.player.levelStats);
   }

   public static final void drawMpBar(Painter painter, int layer, int index, int[] stats) {
      TileMap2.getInstance().drawBar(painter, mpBarColors, layer, index, stats[11], stats[1]);
   }

   public static final void drawMoney(Painter painter, int layer, int index) {
      drawNumber(painter, layer, index, GameCanvas.game.player.money, 0, 3);
   }

   public static final void drawExpBar(Painter painter, int layer, int index) {
      // A progress value below the shown one, as after progress restarts, makes the animation grow
      // again from an empty bar.
      if (GameCanvas.game.player.levelProgress < shownExp) {
         shownExp = 0;
      }

      // move the shown value a sixth of the way towards the current one each frame
      int step;
      shownExp += step = (GameCanvas.game.player.levelProgress - shownExp) / 6;
      // Integer division makes the step zero once the gap is under 6, so the value then snaps to
      // the target; e.g. shown 0 and progress 60 give 10, 18, 25, 30 and so on.
      if (step == 0) {
         shownExp = GameCanvas.game.player.levelProgress;
      }

      // The maximum is levelStats[9], the same value drawCurMax prints after the slash for kind 2.
      TileMap2.getInstance().drawBar(painter, expBarColors, layer, index, shownExp, GameCanvas.game.player.levelStats[9]);
   }

   public static final void drawLevel(Painter painter, int layer, int index) {
      short level;
      String text = String.valueOf(level = GameCanvas.game.player.level);
      // Pads single-digit levels to two characters, so level 7 is drawn as 07.
      if (level < 10) {
         text = (new StringBuffer()).append("0").append(text).toString();
      }

      drawDigitText(painter, layer, index, text, 0, 3);
   }

   /**
    * Kind 0 prints stats[10]/stats[0], kind 1 prints stats[11]/stats[1], and kind 2 prints the
    * player's levelProgress over stats[9]; any other kind draws an empty string.
    */
   public static final void drawCurMax(Painter painter, int layer, int index, int kind, int[] stats) {
      StringBuffer buffer = new StringBuffer();
      switch (kind) {
         case 0:
            buffer.append(stats[10]);
            buffer.append('/');
            buffer.append(stats[0]);
            break;
         case 1:
            buffer.append(stats[11]);
            buffer.append('/');
            buffer.append(stats[1]);
            break;
         case 2:
            buffer.append(GameCanvas.game.player.levelProgress);
            buffer.append('/');
            buffer.append(stats[9]);
      }

      drawLabel(painter, layer, index, buffer.toString(), 0);
   }

   public static final void drawNumber(Painter painter, int layer, int index, int number, int digitStyle) {
      drawNumber(painter, layer, index, number, digitStyle, 3);
   }

   public static final void drawNumber(Painter painter, int layer, int index, int number, int digitStyle, int anchor) {
      drawDigitText(painter, layer, index, String.valueOf(number), digitStyle, anchor);
   }

   public static final void drawLabel(Painter painter, int layer, int index, String text, int digitStyle) {
      drawDigitText(painter, layer, index, text, digitStyle, 3);
   }

   /**
    * Every number and label call ends here: the style picks the digit strip, and the anchor goes
    * unchanged to TileMap2.drawDigits, with 3 used by the shorter overloads.
    */
   private static void drawDigitText(Painter painter, int layer, int index, String text, int digitStyle, int anchor) {
      Image digits = numIcons[digitStyle];
      TileMap2.getInstance().drawDigits(painter, digits, text, layer, index, anchor);
   }

   public static final void drawEquipIcon(Painter painter, int layer, int index) {
      Rect cell = TileMap2.getInstance().getCell(layer, index);
      // Anchor 20 is the MIDP Graphics TOP|LEFT value, so the icon's top-left corner sits on the
      // cell's top-left corner.
      painter.drawImage(eIcon, cell.x, cell.y, 20);
   }

   public static final void setTarget(int layer, int index) {
      // The previous target becomes the start point of the glide; on the first call or after
      // clearTarget there is none, so the marker jumps straight to the new cell.
      shownRect = targetRect;
      targetRect = TileMap2.getInstance().getCell(layer, index);
      if (shownRect == null) {
         shownRect = targetRect;
      }

   }

   public static final void clearTarget() {
      targetRect = null;
   }

   public static final void drawSelection(Painter painter) {
      if (targetRect != null) {
         // Each call moves every edge a third of the way to the target; e.g. shown x 0 and target
         // x 30 give 10, 17, 22, 25, 27, 28, 29, 30, as integer division shrinks the step.
         if (!shownRect.equals(targetRect)) {
            int left = targetRect.x - (targetRect.x - shownRect.x) * 2 / 3;
            int top = targetRect.y - (targetRect.y - shownRect.y) * 2 / 3;
            int right = targetRect.right - (targetRect.right - shownRect.right) * 2 / 3;
            int bottom = targetRect.bottom - (targetRect.bottom - shownRect.bottom) * 2 / 3;
            shownRect = new Rect(left, top, right - left, bottom - top);
         }

         // corner.png holds four equal frames side by side, drawn in order at the top-left,
         // top-right, bottom-left and bottom-right points of shownRect, each shifted back by half
         // a frame.
         int cornerWidth = cornerImage.getWidth() / 4;
         int cornerHeight = cornerImage.getHeight();
         painter.clipDrawImage(shownRect.x - cornerWidth / 2, shownRect.y - cornerHeight / 2, cornerImage, 0, 0, cornerWidth, cornerHeight);
         painter.clipDrawImage(shownRect.right - cornerWidth / 2, shownRect.y - cornerHeight / 2, cornerImage, cornerWidth, 0, cornerWidth, cornerHeight);
         painter.clipDrawImage(shownRect.x - cornerWidth / 2, shownRect.bottom - cornerHeight / 2, cornerImage, cornerWidth * 2, 0, cornerWidth, cornerHeight);
         painter.clipDrawImage(shownRect.right - cornerWidth / 2, shownRect.bottom - cornerHeight / 2, cornerImage, cornerWidth * 3, 0, cornerWidth, cornerHeight);
         painter.setClip(Painter.screenBounds);
      }
   }

   /**
    * Splits text into pages that fit the cell. A line ends at a newline, or at the character that
    * makes the line reach the cell width, and every linesPerPage-th line closes a page. Each page
    * runs from the previous page break up to, but not including, the breaking character, which
    * then begins the next page. Example: a 60-pixel-tall cell with 15-pixel characters gives 4
    * lines per page. Empty text returns an empty array.
    */
   public static final String[] wrapText(String text, int layer, int index) {
      Rect cell = TileMap2.getInstance().getCell(layer, index);
      int linesPerPage = cell.height / Painter.getCharHeight();
      int pageCount = 0;
      int lineCount = 0;
      int pageStart = 0;
      int lastBreak = 0;
      String[] pages = new String[text.length()];
      int lineStart = 0;

      for(int i = 0; i < text.length(); ++i) {
         // The measured range runs from lineStart through i, so the width test includes the
         // current character.
         if (text.charAt(i) == '\n' || Painter.measureWidth(text, lineStart, i + 1) >= cell.width) {
            lastBreak = i;
            if (++lineCount >= linesPerPage) {
               pages[pageCount++] = text.substring(pageStart, lastBreak);
               lineCount = 0;
               pageStart = lastBreak;
            }

            lineStart = i;
         }
      }

      // lastBreak can be at most the last index, so for non-empty text this always adds the rest
      // from pageStart as the final page.
      if (lastBreak < text.length()) {
         pages[pageCount++] = text.substring(pageStart);
      }

      String[] result = new String[pageCount];
      System.arraycopy(pages, 0, result, 0, pageCount);
      return result;
   }

   /**
    * Draws the four hotkey skills in cells firstIndex to firstIndex + 3 and skips empty slots
    * (-1). Each drawn cell becomes the clip, so a cooling skill's icon shows only over the
    * shortened height.
    */
   public static final void drawCooldowns(Painter painter, int layer, short firstIndex) {
      long now = System.currentTimeMillis();

      for(byte slot = 0; slot < 4; ++slot) {
         short skillId;
         if ((skillId = GameCanvas.game.player.bag.getSlot(slot)) != -1) {
            Rect cell = TileMap2.getInstance().getCell(layer, firstIndex + slot);
            if (GameCanvas.game.player.bag.isCoolingDown(skillId)) {
               // shrink the cell to the share of the cooldown that is still left
               long remaining = GameCanvas.game.player.bag.getTimer(skillId) - now;
               // ROW_8 is scaled by 1000 to match the millisecond clock; e.g. a 10 s cooldown with
               // 5000 ms left in a 24-pixel cell removes 12 pixels.
               long duration = GameData.statsA[skillId][GameData.ROW_8] * 1000L;
               int remainingHeight = (int)(remaining * (long)cell.height / duration);
               cell.setHeight(cell.height - remainingHeight);
            }

            painter.setClip(cell);
            short iconId = GameData.statsA[skillId][GameData.ROW_0];
            TileMap2.getInstance().drawIcon(painter, iconId, layer, firstIndex + slot);
            int slotNumber = PlayerState.slotOf(skillId);
            // The slot number from PlayerState.slotOf is drawn with anchor 40, the MIDP
            // BOTTOM|RIGHT value.
            drawNumber(painter, layer, firstIndex + slot, slotNumber, 0, 40);
         }
      }

      painter.setClip(Painter.screenBounds);
   }

   public static final void drawEquipSlot(Painter painter, short itemId, short poolValue, int layer, int index) {
      // The pool's bonus count for this entry becomes the frame tier.
      byte tier = (byte)GameCanvas.game.player.bag.getPool(itemId).getBonusCount(poolValue);
      drawEquipColor(painter, itemId, tier, layer, index);
   }

   public static final void drawEquipColor(Painter painter, short itemId, byte tier, int layer, int index) {
      Rect cell = TileMap2.getInstance().getCell(layer, index);
      // equipColor.png holds five frames: tier 1 to 5 picks frame tier - 1, drawn centred on the
      // cell (anchor 3 is HCENTER|VCENTER) under the icon, while tier 0 draws only the icon.
      int frameWidth = equipColorImage.getWidth() / 5;
      short iconId = GameData.itemStats[itemId][GameData.ITEM_0];
      if (tier > 0) {
         painter.graphics.drawRegion(equipColorImage, frameWidth * (tier - 1), 0, frameWidth, equipColorImage.getHeight(), 0, cell.getCenterX(), cell.getCenterY(), 3);
      }

      TileMap2.getInstance().drawIcon(painter, iconId, layer, index);
   }

   /**
    * Colours the new value by direction: digit style 2 when it fell below baseValue, 1 when it
    * rose, 0 when equal. With showArrow, half of property.png is drawn just right of the cell, the
    * left half for a rise and the right half for a fall, with no arrow when the values match.
    */
   public static final void drawStatDelta(Painter painter, int layer, int index, int baseValue, int newValue, boolean showArrow) {
      byte digitStyle = 0;
      if (baseValue > newValue) {
         digitStyle = 2;
      } else if (baseValue < newValue) {
         digitStyle = 1;
      }

      drawNumber(painter, layer, index, newValue, digitStyle);
      if (showArrow && baseValue != newValue) {
         Rect cell = TileMap2.getInstance().getCell(layer, index);
         painter.clipDrawImage(cell.right, cell.y, propertyImage, (baseValue < newValue ? 0 : 1) * propertyImage.getWidth() / 2, 0, propertyImage.getWidth() / 2, propertyImage.getHeight());
      }

   }

   public static final void showTitle(String title, String subtitle) {
      // Clears cell 1 and resets the scroll of cell 5 on layer 25 before storing the texts;
      // drawTitle shows them only once checkCell(25, 1) is true, the same test isTitleShown
      // returns.
      TileMap2.getInstance().clearCell(25, 1);
      TileMap2.getInstance().resetScroll(25, 5);
      titleText = title;
      subtitleText = subtitle;
   }

   public static final boolean isTitleShown() {
      return TileMap2.getInstance().checkCell(25, 1);
   }

   public static final void drawTitle(Painter painter) {
      TileMap2.getInstance().drawRow(painter, 25);
      if (TileMap2.getInstance().checkCell(25, 1)) {
         TileMap2.getInstance().drawTextAligned(painter, titleText, 16777215, 25, 4, 33);
         TileMap2.getInstance().drawWrappedText(painter, subtitleText, 16777215, 25, 5);
      }

   }
}
