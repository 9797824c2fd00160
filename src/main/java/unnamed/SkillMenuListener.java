/*
 * Handles the choice made in SkillMenu's action popup. It closes the popup, decodes the focused
 * itemData entry, then acts by option and category: option 0 opens chests through a SlotGame
 * dialog, handles the indexType2 item, consumes other category 0 items or calls useItem on
 * category 1 gear, and option 1 discards unworn gear. It reaches the menu only through SkillMenu's
 * static accessors.
 */
package unnamed;

public final class SkillMenuListener implements MenuListener {
   private final SkillMenu owner;

   public SkillMenuListener(SkillMenu owner) {
      this.owner = owner;
   }

   public final void onAction(int option) {
      // The popup is closed first; reselect inside it restores the same cursor index, so the entry
      // read next is still the one chosen.
      SkillMenu.closeActionMenuOf(this.owner);
      short id = (short)(SkillMenu.getItemData(this.owner)[SkillMenu.getMainCursor(this.owner).cursor] >> 16 & 65535);
      short value = (short)(SkillMenu.getItemData(this.owner)[SkillMenu.getMainCursor(this.owner).cursor] & 65535);
      switch (option) {
         case 0:
            switch (SkillMenu.getCategoryCursor(this.owner).cursor) {
               case 0:
                  if (GameData.isChest(id)) {
                     GameCanvas.game.player.bag.addCount(id, -1);
                     this.owner.reselect();
                     String spec;
                     int comma;
                     // mapNames[id][2] holds "kind,pool"; e.g. "2,15" starts a SlotGame of type 7
                     // on pool 15. Without a comma the count is still reduced but no dialog opens.
                     if ((comma = (spec = GameData.mapNames[id][2]).indexOf(44)) != -1) {
                        final int chestKind = Integer.parseInt(spec.substring(0, comma));
                        int pool = Integer.parseInt(spec.substring(comma + 1));
                        HudPainter.clearTarget();
                        SkillMenu.setDialog(this.owner, new SlotGame((byte)(chestKind + 5), pool));
                        // Runs when the dialog ends: it drops the dialog, moves the marker back to
                        // the focused item and reports the chest kind to Achievements.
                        SkillMenu.getDialog(this.owner).listener = new Runnable() {
                           private final int value;
                           private final SkillMenuListener owner;

                           {
                              this.owner = SkillMenuListener.this;
                              this.value = chestKind;
                           }

                           public final void run() {
                              SkillMenu.setDialog(SkillMenuListener.getOwner(this.owner), (SlotGame)null);
                              HudPainter.setTarget(3, SkillMenu.getMainCursor(SkillMenuListener.getOwner(this.owner)).currentItem());
                              Achievements.getInstance().onChestOpened(this.value);
                           }
                        };
                        SkillMenu.getDialog(this.owner).start();
                     }

                     return;
                  }

                  // Refused while sceneId is 4; otherwise one is consumed and the game loads scene
                  // 4 at the hero's respawn point.
                  if (GameData.indexType2 == id) {
                     if (GameCanvas.game.sceneId == 4) {
                        GameScreen.showMessage("Trong thanh khong the su dung Hoi Thanh Phu.");
                     } else {
                        GameCanvas.game.player.bag.addCount(id, -1);
                        LoadingScreen.startAt(4, Hero2.respawnPoint.x, Hero2.respawnPoint.y, 0);
                     }

                     return;
                  }

                  GameCanvas.game.player.consumeItem(id);
                  this.owner.reselect();
                  return;
               case 1:
                  if (GameCanvas.game.player.bag.isWorn(id, value)) {
                     GameScreen.showMessage("Chuan bi da xong");
                     return;
                  }

                  // When the level requirement fails, confirming is set, the marker is hidden and
                  // a title asks for confirmation, which SkillMenu.onUpdate then handles in state
                  // 2.
                  if (GameCanvas.game.player.meetsLevelReq(id)) {
                     GameCanvas.game.player.useItem(id, value);
                     return;
                  }

                  SkillMenu.setConfirming(this.owner, true);
                  HudPainter.clearTarget();
                  HudPainter.showTitle("Cap bac chua du", "Cap bac chua du, ban co muon dung cheat game?");
               case 2:
               default:
                  return;
            }
         case 1:
            switch (SkillMenu.getCategoryCursor(this.owner).cursor) {
               case 1:
                  // Only an entry that is not worn is removed from its pool, and the list is then
                  // refreshed.
                  if (!GameCanvas.game.player.bag.isWorn(id, value)) {
                     GameCanvas.game.player.bag.getPool(id).remove((int)value);
                     this.owner.reselect();
                  }

                  return;
               default:
                  return;
            }
         default:
      }
   }

   public final void onFocus(int index) {
      // Keeps the popup's cursor display in step with its focus.
      if (SkillMenu.getPopup(this.owner) != null) {
         SkillMenu.getPopup(this.owner).refreshCursor();
      }

   }

   public final void onReset() {
   }

   public final void paintItem(Painter painter, int layer, int index, int dataIndex) {
   }

   public static SkillMenu getOwner(SkillMenuListener listener) {
      return listener.owner;
   }
}
