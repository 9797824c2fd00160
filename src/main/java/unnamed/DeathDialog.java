/*
 * Shows a death screen whose two choices come from reviveOptions, run through a ListCursor whose
 * MenuListener paints the rows and reacts to selection. Choosing the first row starts screen 3 at
 * once. Choosing the second sets awaitingConfirm and shows a titled message; from then on onTick
 * stops passing keys to the menu and waits for one key that carries out the cursor's row or
 * another that cancels. onEnter must run before onTick, onPaint or onLeave, because it creates
 * menu.
 */
package unnamed;

public final class DeathDialog extends GameScreen {
     /**
      * The two arrays run parallel, indexed by menu row; only entry 1 of the messages is shown,
      * when row 1 is chosen.
      */
     private static final String[] reviveOptions;
     private static final String[] reviveMessages;
     static {
          reviveOptions = new String[]{"Song lai", "Tro ve thanh"};
          reviveMessages = new String[]{"Xac nhan lap tuc song lai?", "Tro ve thanh giam 10% tien vang va kinh nghiem"};
     }

     private boolean awaitingConfirm;

     private ListCursor menu;

     private MenuListener listener;

     {
          awaitingConfirm = false;
          listener = new MenuListener() {
               private final DeathDialog outer = DeathDialog.this;

               // Rows under the cursor use the highlight color and all other rows use the fill
               // color.
               public final void paintItem(Painter painter, int x, int y, int index) {
                    TileMap2.getInstance().drawTextAligned(painter, getOptions()[index], index == getMenu(this.outer).cursor ? ListCursor.highlightColor : ListCursor.fillColor, x, y, 33);
               }

               public final void onAction(int index) {
                    switch (index) {
                         case 0:
                              startScreen(3);
                              break;
                         case 1:
                              // The listener reaches the dialog only through outer, so it sets the
                              // flag through the static helper.
                              setConfirmed(this.outer, true);
                              HudPainter.showTitle("Tro giup", getMessages()[index]);
                              break;
                    }
               }

               public final void onFocus(int index) {
               }

               public final void onReset() {
               }
          };
     }

     /**
      * Clears cell (26,1), which keeps onPaint from drawing the menu until that cell checks true
      * again, then builds a fresh two-row cursor on row 26.
      */
     public final void onEnter() {
          TileMap2.getInstance().clearCell(26, 1);
          this.menu = new ListCursor((short) 26, (short) 2, 2, this.listener, true);
          this.menu.rewind();
     }

     public final void onLeave() {
          TileMap2.getInstance().setFlipped(26, this.menu.currentItem(), false);
          GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
     }

     public final void onTick() {
          if (this.awaitingConfirm) {
               // Acts only when the title is showing and key code 327680 is pressed; otherwise key
               // code 131072 clears the flag. In both cases the menu gets no keys this tick.
               if (!HudPainter.isTitleShown() || !KeyState.isPressed(327680)) {
                    if (KeyState.isPressed(131072)) {
                         this.awaitingConfirm = false;
                    }
                    return;
               }
               switch (this.menu.cursor) {
                    case 0:
                         startScreen(3);
                         break;
                    case 1:
                         GameCanvas.game.player.onRevive();
                         // Takes a tenth by integer division: 1234 money passes -123, leaving
                         // 1111, while 9 money passes 0.
                         GameCanvas.game.player.addMoney(-GameCanvas.game.player.money / 10);
                         // levelProgress is cut by a tenth in the same way, through a negative
                         // gainExperience.
                         GameCanvas.game.player.gainExperience(-GameCanvas.game.player.levelProgress / 10);
                         LoadingScreen.startAt(4, Hero2.respawnPoint.x, Hero2.respawnPoint.y, 0);
                         break;
               }
               return;
          }
          this.menu.handleKeys();
     }

     public final void onPaint(Painter painter) {
          painter.fillScreen(0);
          painter.drawImage(TileMap.getCanvasImage(), 0, 0, 0);
          TileMap2.getInstance().drawRow(painter, 26);
          // The menu and any prompt appear only once cell (26,1), cleared in onEnter, checks true.
          if (TileMap2.getInstance().checkCell(26, 1)) {
               TileMap2.getInstance().drawTextAligned(painter, "Ban da tu vong", 16711680, 26, 4, 33);
               this.menu.paint(painter);
               if (this.awaitingConfirm) {
                    HudPainter.drawTitle(painter);
               }
          }
     }

     public static String[] getOptions() {
          return reviveOptions;
     }

     public static ListCursor getMenu(DeathDialog dialog) {
          return dialog.menu;
     }

     public static boolean setConfirmed(DeathDialog dialog, boolean confirmed) {
          dialog.awaitingConfirm = confirmed;
          return confirmed;
     }

     public static String[] getMessages() {
          return reviveMessages;
     }
}
