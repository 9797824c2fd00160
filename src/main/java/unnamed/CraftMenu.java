/*
 * A crafting scene with a tab list and a recipe list, driven by state: 0 before the tabs are
 * entered (isReady is true, so the manager may switch scenes), 1 while the tabs have focus, 2
 * while the recipes have focus. The tab listener's onAction fills recipes from ItemTable, builds
 * recipeMenu and moves to state 2. The recipe listener opens the craft dialog. The pending flags
 * layer dialogs over the state: confirming spends one crafting item, and fusePending then waits
 * for a key and a cell check before the recipe is applied and reported to Achievements. Static
 * accessors let the anonymous listeners reach the private fields.
 */
package unnamed;

public final class CraftMenu extends Scene {
   private int state;
   private final MenuListener tabListener;
   private ListCursor tabMenu;
   private ShopOffer[] recipes;
   private ListCursor recipeMenu;
   private MenuListener recipeListener;
   /**
    * Set by confirmCraft while the craft dialog is open; onUpdate clears it on either answer.
    */
   private boolean craftPending;
   /**
    * Set by startCraft after the crafting item is spent; the recipe is applied in onUpdate only
    * while this is true.
    */
   private boolean fusePending;
   /**
    * Set by confirmBuy; while it is true, onUpdate ignores state and handles only the buy dialog.
    */
   private boolean buyPending;
   /**
    * Indexed by tab position; tab 3 opens the buy dialog instead of a recipe list.
    */
   private static final String[] labels = new String[]{"Che tao Vu khi", "Che tao Do phong ngu", "Bao ruong thang cap", "[c:FF0000] Mua Che Tao Thach"};

   public final void confirmBuy() {
      this.buyPending = true;
      HudPainter.clearTarget();
      HudPainter.showTitle("Mua Hop Thanh Thach", "Chuyen toi cua hang mua Hop Thanh Thach, xac nhan?");
   }

   private void cancelBuy() {
      this.buyPending = false;
      // Points the HUD target back at the focused tab, since confirmBuy cleared it.
      HudPainter.setTarget(4, this.tabMenu.currentItem());
   }

   private static void openStore() {
      GameScreen.startScreen(0);
   }

   public CraftMenu() {
      super(4);
      this.tabListener = new MenuListener() {
         private final CraftMenu craftMenu;

         {
            this.craftMenu = CraftMenu.this;
         }

         public final void paintItem(Painter painter, int row, int cell, int index) {
            int color = index == CraftMenu.getTabMenu(this.craftMenu).cursor ? 49151 : 8026746;
            TileMap2.getInstance().drawFontTextAligned(painter, CraftMenu.getLabels()[index], color, row, cell, 33);
         }

         public final void onFocus(int index) {
            HudPainter.setTarget(4, CraftMenu.getTabMenu(this.craftMenu).currentItem());
         }

         public final void onReset() {
         }

         public final void onAction(int index) {
            // recipes is cleared first, so a tab that yields no list (case 3) leaves it null and
            // the state unchanged.
            CraftMenu.setRecipes(this.craftMenu, null);
            switch(index) {
            case 0:
               CraftMenu.setRecipes(this.craftMenu, CraftMenu.loadRecipes(this.craftMenu, true));
               break;
            case 1:
               CraftMenu.setRecipes(this.craftMenu, CraftMenu.loadRecipes(this.craftMenu, false));
               break;
            case 2:
               CraftMenu.setRecipes(this.craftMenu, ItemTable.getInstance().findByType((byte)0));
               break;
            case 3:
               // The buy dialog opens only when FeatureFlags value 49 equals 1; otherwise a
               // message is shown.
               if (FeatureFlags.getValue(49) == 1) {
                  this.craftMenu.confirmBuy();
               } else {
                  GameScreen.showMessage("Chuc nang chua mo");
               }
            }

            // Only a non-null list gets a new recipe ListCursor sized to its length, and only then
            // does the scene enter state 2.
            if (CraftMenu.getRecipes(this.craftMenu) != null) {
               CraftMenu.setRecipeMenu(this.craftMenu, null);
               CraftMenu.setRecipeMenu(this.craftMenu, new ListCursor((short)5, (short)7, 3, CraftMenu.getRecipes(this.craftMenu).length, CraftMenu.getRecipeListener(this.craftMenu), true));
               CraftMenu.getRecipeMenu(this.craftMenu).rewind();
               CraftMenu.setState(this.craftMenu, 2);
            }

         }
      };
      this.recipeListener = new MenuListener() {
         private final CraftMenu craftMenu;

         {
            this.craftMenu = CraftMenu.this;
         }

         public final void paintItem(Painter painter, int row, int cell, int index) {
            TileMap2.getInstance().drawText(painter, CraftMenu.getRecipes(this.craftMenu)[index].getName(), index == CraftMenu.getRecipeMenu(this.craftMenu).cursor ? 49151 : 8026746, row, cell);
            // Draws the recipe cost as a second, aligned column on the same row.
            TileMap2.getInstance().drawTextAligned(painter, String.valueOf(CraftMenu.getRecipes(this.craftMenu)[index].cost), 8026746, row, cell, 40);
         }

         public final void onFocus(int index) {
            TileMap2.getInstance().clearRow(5);
            TileMap2.getInstance().resetScroll(5, 10);
            HudPainter.setTarget(5, CraftMenu.getRecipeMenu(this.craftMenu).currentItem());
            TileMap2.getInstance().resetScroll(5, 12);
         }

         public final void onReset() {
         }

         public final void onAction(int index) {
            ShopOffer recipe = CraftMenu.getRecipes(this.craftMenu)[index];
            // canAfford covers the recipe's materials; the crafting item is checked separately in
            // confirmCraft and again in onUpdate.
            if (!recipe.canAfford()) {
               GameScreen.showMessage("Vat lieu khong du!");
            } else {
               CraftMenu.confirmCraftStart(this.craftMenu);
            }
         }
      };
   }

   /**
    * Takes the type 1 entries and splits them on itemStats column ITEM_3. A buffer the size of all
    * entries is filled, then the count matches are copied into an exact-size array. Example: of 10
    * entries with 4 zero values, weapons true returns 4 and false returns 6.
    */
   private static ShopOffer[] filterRecipes(boolean weapons) {
      ShopOffer[] all = ItemTable.getInstance().findByType((byte)1);
      int count = 0;
      ShopOffer[] filtered = new ShopOffer[all.length];

      for(int i = 0; i < all.length; ++i) {
         ShopOffer item = all[i];
         // keep items whose stat column is zero exactly when the flag is set
         boolean include = !(weapons ^ GameData.itemStats[item.id][GameData.ITEM_3] == 0);
         if (include) {
            filtered[count++] = item;
         }
      }

      ShopOffer[] result = new ShopOffer[count];
      System.arraycopy(filtered, 0, result, 0, count);
      return result;
   }

   private void confirmCraft() {
      this.craftPending = true;
      HudPainter.clearTarget();
      String title;
      String body;
      // The dialog text depends on whether the bag holds at least one indexType1 item. onUpdate
      // repeats this check on confirm, and that result decides between crafting and opening the
      // store.
      if (GameCanvas.game.player.bag.hasCount(GameData.indexType1, 1)) {
         title = "Xac nhan che tao";
         body = "Tieu hao mot Che Tao Thach de che tao, xac nhan?";
      } else {
         title = "Xac nhan che tao";
         body = "Che Tao Thach khong du, chuyen toi [c:FF0000] Cua hang [c:FFFFFF], xac nhan?";
      }

      HudPainter.showTitle(title, body);
   }

   private void startCraft() {
      // Clears cells 1 and 2 of row 28 and hides cell 2. paint unhides cell 2 once checkCell(28,
      // 1) is true, and onUpdate applies the recipe only after checkCell(28, 2) is true.
      this.fusePending = true;
      TileMap2.getInstance().clearCell(28, 1);
      TileMap2.getInstance().setHidden(28, 2, true);
      TileMap2.getInstance().clearCell(28, 2);
   }

   public final void onEnter() {
      HudPainter.setTarget(0, this.type);
      this.state = 0;
      // A new four-item tab ListCursor is made on every entry, and state returns to 0.
      this.tabMenu = new ListCursor((short)4, (short)5, 4, this.tabListener, true);
   }

   public final void onExit() {
      // Unflips the focused tab row and drops both lists, so the next onEnter rebuilds them.
      if (this.tabMenu != null) {
         TileMap2.getInstance().setFlipped(4, this.tabMenu.currentItem(), false);
         this.tabMenu = null;
      }

      this.recipes = null;
      this.recipeMenu = null;
   }

   public final void onUpdate() {
      if (this.buyPending) {
         // In the buy dialog, 327680 closes it and opens the store screen; 131072 only closes it.
         if (KeyState.isPressed(327680)) {
            this.cancelBuy();
            openStore();
            return;
         }

         if (KeyState.isPressed(131072)) {
            this.cancelBuy();
         }

      } else {
         switch(this.state) {
         case 0:
            // In state 0 only 327680 acts: it focuses the tab list.
            if (KeyState.isPressed(327680)) {
               this.state = 1;
               this.tabMenu.rewind();
               return;
            }
            break;
         case 1:
            this.tabMenu.handleKeys();
            // Backing out returns to state 0, which makes isReady true. SceneManager.onTick tests
            // 131072 right after update, so the key state is reset before the state changes.
            if (KeyState.isPressed(131072)) {
               KeyState.reset();
               TileMap2.getInstance().setFlipped(4, this.tabMenu.currentItem(), false);
               this.state = 0;
               HudPainter.setTarget(0, this.type);
               return;
            }
            break;
         case 2:
            if (this.craftPending) {
               // Dialog keys act only once HudPainter reports that the title is shown.
               if (HudPainter.isTitleShown()) {
                  if (KeyState.isPressed(327680)) {
                     // With an item in the bag, one is spent and crafting starts; without one, the
                     // store opens and nothing is spent.
                     if (GameCanvas.game.player.bag.hasCount(GameData.indexType1, 1)) {
                        GameCanvas.game.player.bag.addCount(GameData.indexType1, -1);
                        this.startCraft();
                        this.craftPending = false;
                        return;
                     }

                     this.craftPending = false;
                     openStore();
                     return;
                  }

                  if (KeyState.isPressed(131072)) {
                     this.craftPending = false;
                     return;
                  }
                  break;
               }
            } else if (this.fusePending) {
               // The recipe under the recipe cursor is applied only when 327680 is pressed and
               // cell 2 of row 28 checks true; the craft is then reported.
               if (KeyState.isPressed(327680) && TileMap2.getInstance().checkCell(28, 2)) {
                  ShopOffer recipe = this.recipes[this.recipeMenu.cursor];
                  recipe.apply();
                  this.fusePending = false;
                  Achievements.getInstance().onCraft();
               }
               break;
            } else {
               this.recipeMenu.handleKeys();
               if (!KeyState.isPressed(131072)) {
                  break;
               }

               // 131072 in the recipe list drops the recipes and moves the tab cursor back to its
               // current tab in state 1.
               TileMap2.getInstance().setFlipped(5, this.recipeMenu.currentItem(), false);
               this.recipes = null;
               this.tabMenu.moveTo(this.tabMenu.cursor);
               this.state = 1;
            }
            break;
         default:
            break;
         }

      }
   }

   public final boolean isReady() {
      return this.state == 0;
   }

   /**
    * Tab 2 lists type 0 entries. For the other tabs, paint adds the ITEM_2 level and uses the
    * other progress text.
    */
   private boolean isStandard() {
      return this.tabMenu.cursor != 2;
   }

   /**
    * States 0 and 1 draw the tab page; state 2 draws the recipe details plus whichever craft
    * overlay is pending. The buy dialog is drawn last, on top of either page.
    */
   public final void paint(Painter painter) {
      switch(this.state) {
      case 0:
      case 1:
         TileMap2.getInstance().drawRow(painter, 4);
         this.tabMenu.paint(painter);
         TileMap2.getInstance().drawWrappedText(painter, "Nhac nho: vat pham hop thanh co thuoc tinh cao va bat ngo.", 8026746, 4, 9);
         HudPainter.drawMoney(painter, 4, 10);
         break;
      case 2:
         TileMap2.getInstance().drawRow(painter, 5);
         this.recipeMenu.paint(painter);
         ShopOffer item = this.recipes[this.recipeMenu.cursor];
         TileMap2.getInstance().drawWrappedText(painter, item.describeEffects(), 8026746, 5, 10);
         StringBuffer specs = new StringBuffer();
         specs.append(item.getName());
         if (this.isStandard()) {
            specs.append("(Lv.").append(GameData.itemStats[item.id][GameData.ITEM_2]).append(")");
         }

         TileMap2.getInstance().drawText(painter, specs.toString(), 8026746, 5, 11);
         TileMap2.getInstance().drawWrappedText(painter, item.getDescription(), 8026746, 5, 12);
         HudPainter.drawMoney(painter, 5, 13);
         if (this.craftPending) {
            HudPainter.drawTitle(painter);
         } else if (this.fusePending) {
            TileMap2.getInstance().drawRow(painter, 28);
            if (TileMap2.getInstance().checkCell(28, 1)) {
               TileMap2.getInstance().setHidden(28, 2, false);
               TileMap2.getInstance().drawIcon(painter, item.getIconId(), 28, 3);
               TileMap2.getInstance().drawTextAligned(painter, this.isStandard() ? "Dang che tao" : "Dang hop thanh", 8026746, 28, 6, 33);
            }
         }
         break;
      default:
         break;
      }

      if (this.buyPending) {
         HudPainter.drawTitle(painter);
      }
   }

   public final void drawExtra(Painter painter) {
   }

   /**
    * Static accessors used by the anonymous listeners; loadRecipes ignores its instance and only
    * filters.
    */
   public static String[] getLabels() {
      return labels;
   }

   public static ListCursor getTabMenu(CraftMenu instance) {
      return instance.tabMenu;
   }

   public static ShopOffer[] setRecipes(CraftMenu instance, ShopOffer[] value) {
      return instance.recipes = value;
   }

   public static ShopOffer[] loadRecipes(CraftMenu instance, boolean weapons) {
      return filterRecipes(weapons);
   }

   public static ShopOffer[] getRecipes(CraftMenu instance) {
      return instance.recipes;
   }

   public static ListCursor setRecipeMenu(CraftMenu instance, ListCursor value) {
      return instance.recipeMenu = value;
   }

   public static MenuListener getRecipeListener(CraftMenu instance) {
      return instance.recipeListener;
   }

   public static ListCursor getRecipeMenu(CraftMenu instance) {
      return instance.recipeMenu;
   }

   public static int setState(CraftMenu instance, int value) {
      return instance.state = value;
   }

   public static void confirmCraftStart(CraftMenu instance) {
      instance.confirmCraft();
   }
}
