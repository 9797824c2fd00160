package unnamed;

/**
 * In-game scene that displays a dialog in one of the following modes: <br />
 * <b>0</b>: paged text with an optional title and portrait <br />
 * <b>1</b>: paged text in a plain frame <br />
 * <b>2</b>: a choice list
 * <p>
 * Inherits from {@link GameScreen}.
 */
public final class DialogScene extends GameScreen {

   private byte type;
   private byte style;
   private short slot;
   private String title;
   private String text;
   private short titleY;
   private short textY;
   private short iconSlot;
   private String[] lines;
   private int lineIndex;
   private short[] portraitAnim;

   private byte selected;
   private String label;
   private String[] options;
   private ListCursor choiceList;

   /**
    * The highlighted option is drawn red (0xFF0000) and the others white.
    */
   private MenuListener listener = new MenuListener() {
      @Override
      public final void paintItem(Painter g, int x, int y, int idx) {
         TileMap2.getInstance().drawTextAligned(
                 g, options[idx], choiceList.cursor == idx ? 16711680 : 16777215, x, y, 33
         );
      }

      @Override
      public final void onFocus(int idx) {}

      @Override
      public final void onReset() {}

      @Override
      public final void onAction(int idx) {
         // Stores the chosen index under the choice id, then closes the dialog.
         TileMap2.getInstance().setFlipped(12, choiceList.currentItem(), false);
         StringTable.getInstance();
         StringTable.setFlag(selected, (byte) choiceList.cursor);
         ScreenManager.getInstance().goBack();
      }
   };

   /**
    * Creates a dialog scene with mode and text.
    * <p>
    * If {@code type == 0} the text is split into title and body.
    *
    * @param type      dialog mode: 0 = text with title and portrait, 1 = plain text, 2 = choice list
    * @param text      raw text (may contain a full-width colon, U+FF1A, as title separator)
    * @param style     visual style selector
    * @param slot      icon/image reference
    */
   public DialogScene(byte type, String text, byte style, short slot) {
      // Mode 0 splits at the first full-width colon and drops it, so "A：B" gives title "A" and
      // body "B". Without a colon the title stays null and is not drawn.
      this.style = style;
      this.slot = slot;
      this.type = type;
      switch (this.type) {
         case 0:
            int titleEnd;
            if ((titleEnd = text.indexOf('\uff1a')) != -1) {
               this.title = text.substring(0, titleEnd);
               this.text = text.substring(titleEnd + 1);
            } else {
               this.text = text;
            }
            break;
         case 1:
            this.text = text;
            TileMap2.getInstance().resetScroll(17, 2);
            break;
      }
   }

   /**
    * Creates a dialog scene that uses a choice list.
    *
    * @param type       dialog mode: {@code 2} = choice list
    * @param selected   id of the choice entry whose name and options are shown
    */
   public DialogScene(byte type, byte selected) {
      this.type = type;
      // Label and options are read from the choice table under the same id that onAction later
      // writes back to.
      this.selected = selected;

      StringTable.getInstance();
      this.label = StringTable.getName(selected);
      StringTable.getInstance();
      this.options = StringTable.getStrings(selected);
   }

   @Override
   public final void onEnter() {
      // Cleared so a key still held from the previous screen does not skip the first page.
      KeyState.reset();

      // The choice list needs no text wrapping, so it returns before the page setup.
      if (type == 2) {
         TileMap2.getInstance().clearCell(12, 1);
         this.choiceList = new ListCursor((short) 12, (short) 3, 4, options.length, listener, true);
         this.choiceList.rewind();
         return;
      }

      TileMap2.getInstance().clearCell(17, 1);
      TileMap2.getInstance().clearCell(9, 1);

      switch (type) {
         case 0:
            // Style 0 and the others use different title and text rows and portrait cells, showing
            // one of cells 2 and 3 of row 9 and hiding the other.
            switch (style) {
               case 0:
                  titleY = 5;
                  textY = 7;
                  iconSlot = 8;
                  TileMap2.getInstance().setHidden(9, 2, true);
                  TileMap2.getInstance().setHidden(9, 3, false);
                  TileMap2.getInstance().clearCell(9, 3);
                  break;
               default:
                  titleY = 4;
                  textY = 6;
                  iconSlot = 9;
                  TileMap2.getInstance().setHidden(9, 2, false);
                  TileMap2.getInstance().setHidden(9, 3, true);
                  TileMap2.getInstance().clearCell(9, 2);
                  break;
            }
            break;
         case 1:
            TileMap2.getInstance().setHidden(9, 2, true);
            TileMap2.getInstance().setHidden(9, 3, true);
            break;
      }

      // A negative slot means no portrait, so the text starts lower, at row 10.
      if (slot < 0) {
         textY = 10;
      }

      // Pages are wrapped once here; lineIndex selects the page shown.
      lines = HudPainter.wrapText(text, 9, textY);
      lineIndex = 0;
      portraitAnim = new short[2];

      // Scripts stay paused while the dialog is open; onLeave turns them back on.
      ScriptedEvent.scriptEnabled = false;
   }

   @Override
   public final void onLeave() {
      title = null;
      lines = null;
      label = null;
      options = null;

      ScriptedEvent.scriptEnabled = true;
   }

   @Override
   public final void onTick() {
      handleInput(true);
   }

   /**
    * Processes input depending on the current dialog mode.
    *
    * @param autoPop  if true, automatically pops the screen at end
    * @return true if the dialog finished and {@code autoPop} is false
    */
   public final boolean handleInput(boolean autoPop) {
      // A page advances only when the row's cell is ready and a key in mask 327680 is pressed.
      // Each page restarts the portrait animation.
      switch (type) {
         case 0:
         case 1:
            int cellId = type == 0 ? 9 : 17;
            if (TileMap2.getInstance().checkCell(cellId, 1) && KeyState.isPressed(327680)) {
               lineIndex++;
               portraitAnim[1] = 0;
               portraitAnim[0] = 0;
               if (lineIndex >= lines.length) {
                  if (autoPop) {
                     ScreenManager.getInstance().goBack();
                  } else {
                     return true;
                  }
               }
            }
            break;
         case 2:
            if (TileMap2.getInstance().checkCell(12, 1)) {
               choiceList.handleKeys();
            }
            break;
      }
      return false;
   }

   @Override
   public final void onPaint(Painter g) {
      // The game world is drawn first, so the dialog appears over it.
      GameCanvas.game.render(g);
      renderContent(g);
   }

   /**
    * Renders the current page/choice depending on dialog mode.
    */
   public final void renderContent(Painter g) {
      switch (type) {
         case 0:
            TileMap2.getInstance().drawRow(g, 9);
            if (TileMap2.getInstance().checkCell(9, 1)) {
               TileMap2.getInstance().drawWrappedText(g, lines[lineIndex], 16777215, 9, textY);
               if (title != null) {
                  TileMap2.getInstance().drawTextAligned(g, title, 16777215, 9, titleY, 33);
               }
               if (slot >= 0) {
                  Rect cell = TileMap2.getInstance().getCell(9, iconSlot);
                  ResourceLoader.getInstance().drawAndUpdate(
                          g, 1, slot, cell.getBottomCenter(), portraitAnim, style == 1
                  );
               }
            }
            break;
         case 1:
            TileMap2.getInstance().drawRow(g, 17);
            if (TileMap2.getInstance().checkCell(17, 1)) {
               TileMap2.getInstance().drawWrappedText(g, lines[lineIndex], 16777215, 17, 2);
            }
            break;
         case 2:
            TileMap2.getInstance().drawRow(g, 12);
            if (TileMap2.getInstance().checkCell(12, 1)) {
               TileMap2.getInstance().drawTextAligned(g, label, 16777215, 12, 2, 3);
               choiceList.paint(g);
            }
            break;
      }
   }
}
