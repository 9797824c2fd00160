/*
 * Inventory and skill screen: a category list picks which bag listing fills the item grid, and
 * drawExtra shows the focused entry's name, description and page gauge. onUpdate runs a state
 * machine on the state field (0 idle, 1 choosing a category, 2 browsing items, 3 action popup
 * open), but an open SlotGame dialog and then the hotkey picker take input ahead of it. Each
 * itemData entry packs an id and a value, which paintItem, drawExtra and SkillMenuListener decode
 * the same way. The listener objects reach private fields through the static accessors at the end
 * of the class.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SkillMenu extends Scene {
   /**
    * 0 to 3 as dispatched in onUpdate; isReady is true only at 0.
    */
   private byte state;
   private Image skillIcon;
   /**
    * Width of one of the ten frames in skillIcon.png and its height, worked out when onEnter loads
    * the strip; e.g. a 200-pixel-wide strip gives 20-pixel frames.
    */
   private static int iconFrameWidth;
   private static int iconHeight;
   private OptionMenu popup;
   private static final String[] actionLabels;
   /**
    * Set by SkillMenuListener when an item's level requirement is not met; while true, state 2
    * input only confirms or cancels, and drawExtra paints the HUD title.
    */
   private boolean confirming;
   /**
    * Chest-opening dialog; while non-null it gets every update ahead of all other input, and its
    * finish callback sets it back to null.
    */
   private SlotGame dialog;
   private boolean pickingHotkey;
   /**
    * Cursor over the four hotkey cells on layer 32 from cell 4, the same cells drawCooldowns
    * paints there.
    */
   private ListCursor skillCursor;
   /**
    * onAction stores the focused item's id (the high 16 bits of its entry) in the chosen hotkey
    * slot and closes the picker; onFocus moves the HUD marker onto the focused hotkey cell.
    */
   private final MenuListener skillListener = new MenuListener() {
      private final SkillMenu owner;

      {
         this.owner = SkillMenu.this;
      }

      public final void onAction(int slot) {
         int skillId = SkillMenu.getItemData(this.owner)[SkillMenu.getMainCursor(this.owner).cursor] >> 16;
         GameCanvas.game.player.bag.setSlot(slot, (short)skillId);
         SkillMenu.closeHotkeyPickerOf(this.owner);
      }

      public final void onFocus(int index) {
         HudPainter.setTarget(32, SkillMenu.getSkillCursor(this.owner).currentItem());
      }

      public final void onReset() {
      }

      public final void paintItem(Painter painter, int layer, int index, int dataIndex) {
      }
   };
   // each entry holds an id in the high 16 bits and a value in the low 16 bits
   private int[] itemData;
   /**
    * Cursor over the five categories; its focus decides which listing fills itemData.
    */
   private ListCursor categoryCursor;
   /**
    * onAction rewinds the item cursor and enters state 2. onFocus reloads itemData from the bag
    * for categories 0 to 4 (any other value keeps the old data) and builds a new item cursor sized
    * to that data, or to 0 items when it is null.
    */
   private final MenuListener categoryListener = new MenuListener() {
      private final SkillMenu owner;

      {
         this.owner = SkillMenu.this;
      }

      public final void onAction(int index) {
         SkillMenu.getMainCursor(this.owner).rewind();
         SkillMenu.setState(this.owner, (byte)2);
      }

      public final void onFocus(int category) {
         HudPainter.setTarget(3, SkillMenu.getCategoryCursor(this.owner).currentItem());
         switch (category) {
            case 0:
               SkillMenu.setItemData(this.owner, GameCanvas.game.player.bag.listCounts((short)0));
               break;
            case 1:
               SkillMenu.setItemData(this.owner, GameCanvas.game.player.bag.listPoolEntries());
               break;
            case 2:
               SkillMenu.setItemData(this.owner, GameCanvas.game.player.bag.listAllBits());
               break;
            case 3:
               SkillMenu.setItemData(this.owner, GameCanvas.game.player.bag.listCounts((short)4));
               break;
            case 4:
               SkillMenu.setItemData(this.owner, GameCanvas.game.player.bag.listCounts((short)1));
         }

         SkillMenu.setMainCursor(this.owner, null);
         SkillMenu.setMainCursor(
            this.owner,
            new ListCursor(
               (short)3,
               (short)5,
               24,
               8,
               SkillMenu.getItemData(this.owner) == null ? 0 : SkillMenu.getItemData(this.owner).length,
               SkillMenu.getCellListener(this.owner),
               true
            )
         );
         SkillMenu.getMainCursor(this.owner).keyLeft = 4;
         SkillMenu.getMainCursor(this.owner).keyRight = 8;
         SkillMenu.getMainCursor(this.owner).keyUp = 1;
         SkillMenu.getMainCursor(this.owner).keyDown = 2;
      }

      public final void onReset() {
      }

      public final void paintItem(Painter painter, int layer, int index, int dataIndex) {
      }
   };
   private ListCursor mainCursor;
   /**
    * Drives the item grid: onAction reacts to a pick according to the current category, onFocus
    * follows the focused cell, and paintItem draws one entry.
    */
   private final MenuListener cellListener = new MenuListener() {
      private final SkillMenu owner;

      {
         this.owner = SkillMenu.this;
      }

      public final void onAction(int index) {
         String message;
         // Categories 0 and 1 open the two-option action popup in state 3; category 2 opens the
         // hotkey picker only when the entry's low byte is non-zero; categories 3 and 4 only show
         // a message.
         switch (SkillMenu.getCategoryCursor(this.owner).cursor) {
            case 0:
            case 1:
               SkillMenu.setState(this.owner, (byte)3);
               SkillMenu.setPopup(this.owner, new OptionMenu(SkillMenu.getActionLabels(), SkillMenu.getActionListener(this.owner)));
               SkillMenu.getPopup(this.owner).onEnter();
               return;
            case 2:
               short learned;
               if ((learned = (short)(SkillMenu.getItemData(this.owner)[SkillMenu.getMainCursor(this.owner).cursor] & 0xFF)) == 0) {
                  message = "Chua hoc duoc ky nang";
                  break;
               }

               SkillMenu.openHotkeyPickerOf(this.owner);
               return;
            case 3:
            case 4:
               message = "Vat pham khong the truc tiep su dung!";
               break;
            default:
               return;
         }

         GameScreen.showMessage(message);
      }

      public final void onFocus(int index) {
         HudPainter.setTarget(3, SkillMenu.getMainCursor(this.owner).currentItem());
         // Resets the scroll of cell 35, where drawExtra wraps the description, so each newly
         // focused entry's text starts over.
         TileMap2.getInstance().resetScroll(3, 35);
      }

      public final void onReset() {
      }

      // The cell becomes the clip so nothing spills over its neighbours, and the full-screen clip
      // is restored at the end.
      public final void paintItem(Painter painter, int layer, int index, int dataIndex) {
         Rect cell = TileMap2.getInstance().getCell(layer, index);
         painter.setClip(cell);
         // The masks split the packed entry; e.g. 0x00070003 gives id 7 and value 3.
         short id = (short)(SkillMenu.getItemData(this.owner)[dataIndex] >> 16 & 65535);
         short value = (short)(SkillMenu.getItemData(this.owner)[dataIndex] & 65535);
         short iconId = -1;
         boolean showValue = false;
         boolean equipped = false;
         // Categories 0, 3 and 4 use a map icon with the count; category 1 uses an item icon
         // marked when worn; category 2 uses the skill icon only when value is above 0, then
         // replaces value with the hotkey slot number and marks skills held in a slot.
         switch (SkillMenu.getCategoryCursor(this.owner).cursor) {
            case 0:
            case 3:
            case 4:
               showValue = true;
               iconId = GameData.mapStats[id][GameData.MAP_0];
               break;
            case 1:
               iconId = GameData.itemStats[id][GameData.ITEM_0];
               equipped = GameCanvas.game.player.bag.isWorn(id, value);
               break;
            case 2:
               showValue = true;
               if (value > 0) {
                  iconId = GameData.statsA[id][GameData.ROW_0];
               }

               value = PlayerState.slotOf(id);
               equipped = GameCanvas.game.player.bag.inSlots(id);
         }

         if (iconId >= 0) {
            if (SkillMenu.getCategoryCursor(this.owner).cursor == 1) {
               HudPainter.drawEquipSlot(painter, id, value, SkillMenu.getType(this.owner), index);
            } else {
               TileMap2.getInstance().drawIcon(painter, iconId, SkillMenu.getTypeOf(this.owner), index);
            }
         } else if (SkillMenu.getCategoryCursor(this.owner).cursor == 2) {
            painter.clipDrawImage(
               cell.x + 1,
               cell.y + 1,
               SkillMenu.getSkillIcon(this.owner),
               PlayerState.groupOf(id) * SkillMenu.getIconFrameWidth(),
               0,
               SkillMenu.getIconFrameWidth(),
               SkillMenu.getIconHeight()
            );
         }

         if (showValue) {
            HudPainter.drawNumber(painter, SkillMenu.getTypeFor(this.owner), index, value, 0, 40);
         }

         if (equipped) {
            HudPainter.drawEquipIcon(painter, SkillMenu.getSceneType(this.owner), index);
         }

         painter.setClip(Painter.screenBounds);
      }
   };
   private final MenuListener actionListener;

   public SkillMenu() {
      super(3);
      this.actionListener = new SkillMenuListener(this);
   }

   /**
    * True only in state 0, before any category or item is opened.
    */
   public final boolean isReady() {
      return this.state == 0;
   }

   /**
    * Leaves the popup, returns to item browsing (state 2) and refreshes the list through reselect.
    */
   private void closeActionMenu() {
      this.popup.onExit();
      this.state = 2;
      this.reselect();
   }

   /**
    * The item index is saved before the category is re-selected, because categoryListener.onFocus,
    * when it runs, reloads itemData and builds a fresh mainCursor; the saved index is then applied
    * to that cursor.
    */
   public final void reselect() {
      int selected = this.mainCursor.cursor;
      TileMap2.getInstance().setFlipped(3, this.mainCursor.currentItem(), false);
      this.categoryCursor.moveTo(this.categoryCursor.cursor);
      this.mainCursor.moveTo(selected);
   }

   private void openHotkeyPicker() {
      // Clearing cell (32, 1) pairs with drawExtra, which paints the hotkey cells only once
      // checkCell(32, 1) is true.
      this.pickingHotkey = true;
      TileMap2.getInstance().clearCell(32, 1);
      this.skillCursor = new ListCursor((short)32, (short)4, 4, this.skillListener, true);
      this.skillCursor.keyLeft = 4;
      this.skillCursor.keyRight = 8;
      this.skillCursor.rewind();
   }

   /**
    * Sends the HUD marker back to the focused item cell.
    */
   private void closeHotkeyPicker() {
      this.pickingHotkey = false;
      TileMap2.getInstance().setFlipped(32, this.skillCursor.currentItem(), false);
      HudPainter.setTarget(3, this.mainCursor.currentItem());
   }

   public final void onEnter() {
      // The strip is loaded only while skillIcon is null, and onExit nulls it, so every entry
      // after an exit reloads it and recomputes the static frame size.
      if (this.skillIcon == null) {
         this.skillIcon = GameUtils.loadImage("/img/skillIcon.png");
         iconFrameWidth = this.skillIcon.getWidth() / 10;
         iconHeight = this.skillIcon.getHeight();
      }

      this.categoryCursor = new ListCursor((short)3, (short)29, 5, this.categoryListener, true);
      this.categoryCursor.keyLeft = 4;
      this.categoryCursor.keyRight = 8;
      // The category cursor is rebuilt on each entry, and the menu starts idle in state 0.
      HudPainter.setTarget(0, this.type);
      this.state = 0;
      this.pickingHotkey = false;
   }

   /**
    * Frees the icon strip and un-flips the highlighted cells; itemData, popup and dialog are left
    * as they are.
    */
   public final void onExit() {
      this.skillIcon = null;
      if (this.categoryCursor != null) {
         TileMap2.getInstance().setFlipped(3, this.categoryCursor.currentItem(), false);
         this.categoryCursor = null;
      }

      if (this.mainCursor != null) {
         TileMap2.getInstance().setFlipped(3, this.mainCursor.currentItem(), false);
         this.mainCursor = null;
      }
   }

   public final void onUpdate() {
      // Input priority is dialog, then hotkey picker, then the state machine, so an open overlay
      // blocks all menu keys.
      if (this.dialog != null) {
         this.dialog.update();
      } else if (this.pickingHotkey) {
         if (KeyState.isPressed(131072)) {
            this.closeHotkeyPicker();
         } else {
            this.skillCursor.handleKeys();
         }
      } else {
         switch (this.state) {
            case 0:
               // In state 0 the 327682 key starts category selection from the first entry; in
               // states 1, 2 and 3 the 131072 key steps back one level.
               if (KeyState.isPressed(327682)) {
                  this.state = 1;
                  this.categoryCursor.rewind();
               }
               break;
            case 1:
               this.categoryCursor.handleKeys();
               if (KeyState.isPressed(2)) {
                  this.categoryCursor.select();
               } else if (KeyState.isPressed(131072)) {
                  KeyState.reset();
                  TileMap2.getInstance().setFlipped(3, this.categoryCursor.currentItem(), false);
                  this.state = 0;
                  HudPainter.setTarget(0, this.type);
               }
               break;
            case 2:
               // While confirming, 131072 cancels and 327680 confirms and switches to screen 2,
               // before the item cursor can handle keys.
               if (this.confirming) {
                  if (KeyState.isPressed(131072)) {
                     this.confirming = false;
                  } else if (KeyState.isPressed(327680)) {
                     this.confirming = false;
                     GameScreen.startScreen(2);
                  }
                  break;
               }

               this.mainCursor.handleKeys();
               if (KeyState.isPressed(131072)) {
                  TileMap2.getInstance().setFlipped(3, this.mainCursor.currentItem(), false);
                  this.state = 1;
                  this.categoryCursor.moveTo(this.categoryCursor.cursor);
               }
               break;
            case 3:
               if (KeyState.isPressed(131072)) {
                  this.closeActionMenu();
               } else if (this.popup != null) {
                  this.popup.update();
               }
         }
      }
   }

   /**
    * Draw order is list and details, money, popup, hotkey row, dialog, then title, so later
    * overlays paint over earlier ones. Details are drawn only when the item list has entries.
    */
   public final void drawExtra(Painter painter) {
      if (this.mainCursor != null && this.mainCursor.itemCount > 0) {
         this.mainCursor.paint(painter);
         TileMap2.getInstance().drawGauge(painter, 3, 37, this.mainCursor.page(), this.mainCursor.pageCount(), 0, 8026746);
         short id = (short)(this.itemData[this.mainCursor.cursor] >> 16 & 65535);
         short value = (short)(this.itemData[this.mainCursor.cursor] & 65535);
         String title = null;
         String description = null;
         int color = 4375295;
         switch (this.categoryCursor.cursor) {
            case 0:
            case 3:
            case 4:
               title = GameData.mapNames[id][0];
               // A chest's description starts with a header line followed by GameData's
               // description for the number parsed from the chest id.
               if (GameData.isChest(id)) {
                  StringBuffer buffer;
                  (buffer = new StringBuffer()).append("Mo ruong co the nhan: \n");
                  buffer.append(GameData.getDescription(GameData.parseSuffixNumber(id)));
                  description = buffer.toString();
               } else {
                  description = GameData.mapNames[id][1];
               }
               break;
            case 1:
               // Gear titles add the required level, e.g. a name with level 5 reads name(Lv.5);
               // the colour comes from HudPainter.colors by the pool's bonus count.
               title = new StringBuffer().append(GameData.itemNames[id][0]).append("(Lv.").append(GameData.itemStats[id][GameData.ITEM_2]).append(")").toString();
               description = new StringBuffer().append(GameData.itemNames[id][1]).append('\n').append(GameCanvas.game.player.bag.describePool(id, value)).toString();
               color = HudPainter.colors[GameCanvas.game.player.bag.getPool(id).getBonusCount(value)];
               break;
            case 2:
               title = GameData.texts[id][0];
               description = GameData.texts[id][1];
         }

         TileMap2.getInstance().drawTextAligned(painter, title, color, this.type, 34, 36);
         TileMap2.getInstance().drawWrappedText(painter, description, color, this.type, 35);
      }

      HudPainter.drawMoney(painter, 3, 36);
      if (this.state == 3 && this.popup != null) {
         this.popup.paint(painter);
      }

      if (this.pickingHotkey) {
         TileMap2.getInstance().drawRow(painter, 32);
         if (TileMap2.getInstance().checkCell(32, 1)) {
            HudPainter.drawCooldowns(painter, 32, (short)4);
            this.skillCursor.paint(painter);
         }
      }

      if (this.dialog != null) {
         this.dialog.render(painter);
      }

      if (this.confirming) {
         HudPainter.drawTitle(painter);
      }
   }

   /**
    * The static accessors below let the listener objects read and change this menu's private
    * fields; getType, getTypeOf, getTypeFor and getSceneType all return the same type field.
    */
   public static ListCursor getSkillCursor(SkillMenu menu) {
      return menu.skillCursor;
   }

   public static int[] getItemData(SkillMenu menu) {
      return menu.itemData;
   }

   public static ListCursor getMainCursor(SkillMenu menu) {
      return menu.mainCursor;
   }

   public static void closeHotkeyPickerOf(SkillMenu menu) {
      menu.closeHotkeyPicker();
   }

   public static ListCursor getCategoryCursor(SkillMenu menu) {
      return menu.categoryCursor;
   }

   public static int[] setItemData(SkillMenu menu, int[] data) {
      menu.itemData = data;
      return data;
   }

   public static ListCursor setMainCursor(SkillMenu menu, ListCursor cursor) {
      menu.mainCursor = cursor;
      return cursor;
   }

   public static MenuListener getCellListener(SkillMenu menu) {
      return menu.cellListener;
   }

   public static byte setState(SkillMenu menu, byte state) {
      menu.state = state;
      return state;
   }

   public static int getType(SkillMenu menu) {
      return menu.type;
   }

   public static int getTypeOf(SkillMenu menu) {
      return menu.type;
   }

   public static int getTypeFor(SkillMenu menu) {
      return menu.type;
   }

   public static int getSceneType(SkillMenu menu) {
      return menu.type;
   }

   public static Image getSkillIcon(SkillMenu menu) {
      return menu.skillIcon;
   }

   public static int getIconFrameWidth() {
      return iconFrameWidth;
   }

   public static int getIconHeight() {
      return iconHeight;
   }

   public static OptionMenu setPopup(SkillMenu menu, OptionMenu popup) {
      menu.popup = popup;
      return popup;
   }

   public static String[] getActionLabels() {
      return actionLabels;
   }

   public static MenuListener getActionListener(SkillMenu menu) {
      return menu.actionListener;
   }

   public static OptionMenu getPopup(SkillMenu menu) {
      return menu.popup;
   }

   public static void openHotkeyPickerOf(SkillMenu menu) {
      menu.openHotkeyPicker();
   }

   public static void closeActionMenuOf(SkillMenu menu) {
      menu.closeActionMenu();
   }

   public static boolean setConfirming(SkillMenu menu, boolean confirming) {
      menu.confirming = confirming;
      return confirming;
   }

   public static SlotGame setDialog(SkillMenu menu, SlotGame dialog) {
      menu.dialog = dialog;
      return dialog;
   }

   public static SlotGame getDialog(SkillMenu menu) {
      return menu.dialog;
   }

   static {
      // Index 0 and 1 match the option numbers SkillMenuListener.onAction handles.
      actionLabels = new String[]{"Su dung", "Vut bo"};
   }
}
