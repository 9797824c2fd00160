/*
 * Draws the field HUD and keeps a first-in, first-out queue of notices in the static Vector
 * entries, each holding an icon id and a label. The add methods build a label and append it
 * through addEntry, which reveals one of the notice rows at cells 14 to 16 of layer 8. onUpdate
 * runs at the start of every drawExtra and drops the oldest notice after frameRate * 2 ticks, and
 * removeEntry hides that notice's row again.
 */
package unnamed;

import java.util.Vector;

/**
 * The field HUD: HP, MP and EXP bars, level, skill keys and a short queue of icon-and-text notices.
 */
public final class BuffPanel extends Scene {

 /**
  * Counts ticks only while notices are queued, and is reset to 0 at each removal, so every notice
  * gets its own full interval.
  */
 private static int tickCounter;
 private static Vector entries = new Vector<>(8);
 private static Rect effectsArea; 
 
 static
 {
  // Không được dùng
  int[] values = {32, 128, 2048, 8192};
 }
 
 public BuffPanel()
 {
  super(8);
 }
 
 public final void activate() 
 {
  onEnter();
 }
    
 public final void onEnter() 
 {
  // Hide the three notice rows so that none shows until addEntry reveals one.
  for(int i = 0; i < 3; i++)
   TileMap2.getInstance().setHidden(8, 14 + i, true);
  
  if(effectsArea == null)
   effectsArea = TileMap2.getInstance().getCell(8, 5);
 }
 
 public final void onExit() 
 {
 }
  
 public final void deactivate() 
 {
  onExit();
 }

 private static void updateAvatar()
 {
  TileMap2.getInstance().setHidden(8, 20, GameCanvas.game.player.levelStats[10] <= 0);
 }
 
 public final void drawExtra(Painter g) 
 {
  int slotY;
  onUpdate();
  
  HudPainter.drawHpBar(g, type, 2);
  HudPainter.drawMpBar(g, type, 3);
  HudPainter.drawExpBar(g, type, 4);
  HudPainter.drawLevel(g, type, 10);
  HudPainter.drawCooldowns(g, type, (short) 6);
  
  GameCanvas.game.player.drawStreakInfo(g); 
    
  // Vẽ các dòng thông báo (tối đa 3 dòng)
  if (entries.size() > 0) {
   // Rows are bottom-aligned. With 1 notice, slotY is 19 and cell 16 is checked. With 3 or more,
   // slotY is 17 and cells 14 to 16 are used with the oldest on top, icons at cells 22 to 24 and
   // text at 17 to 19.
   slotY = 17 + (3 - MathUtil.clamp(entries.size(), 0, 3));
   for (int i = 0; i < entries.size() && i < 3; i++)
    if (TileMap2.getInstance().checkCell(8, slotY + i - 3)) {
     NameEntry o = (NameEntry) entries.elementAt(i);
     TileMap2.getInstance().drawIcon(g, o.value, 8, 5 + slotY + i);
     TileMap2.getInstance().drawFontTextAligned(g, o.label, 0xFFFFFF, 8, slotY + i, 20);
    }
  }

  GameCanvas.game.drawOverlay(g, effectsArea);
 }
 
 private static void removeEntry(int i) 
 {
  // The row is computed from the size before removal: removing index 0 from 3 notices gives y =
  // 14, and that row is hidden because 2 remain.
  int y = 14 + (3 - MathUtil.clamp(entries.size(), 0, 3));
  entries.removeElementAt(i);
  
  if (entries.size() < 3)
   TileMap2.getInstance().setHidden(8, y + i, true);
  
  if (entries.size() >= 3)
   TileMap2.getInstance().clearCell(8, 16);
 }

 private static void addEntry(short value, String label) 
 {
  NameEntry o = new NameEntry(value, label);
  entries.insertElementAt(o, entries.size());
  
  if (entries.size() <= 3) {
   // The new count n reveals cell 17 - n, so the first notice opens cell 16 and the third opens
   // cell 14. A fourth or later notice only waits in the queue.
   TileMap2.getInstance().setHidden(8, 16 - entries.size() + 1, false);
   TileMap2.getInstance().clearCell(8, 16 - entries.size() + 1);
  }
 }
 
 public static void addStatEntry(int id)
 {
  addEntry(GameData.mapStats[id][GameData.MAP_0], GameData.mapNames[id][0]);
 }
 
 public static void addSkillEntry(int id)
 {
  addEntry(GameData.statsA[id][GameData.ROW_0], GameData.texts[id][0]);
 }
 
 public static void addItemEntry(int id, int type)
 {
  int rate = GameCanvas.game.player.bag.getPool((short)id).getBonusCount((short)type);  
  int color = HudPainter.colors[rate];
  
  StringBuffer temp;
  (temp = new StringBuffer()).append("[c:");
  // The bonus count picks a colour from HudPainter.colors, written as the same [c:hex] prefix used
  // by the other coloured texts.
  temp.append(Integer.toHexString(color));
  temp.append("]");
  temp.append(GameData.itemNames[id][0]);
  
  addEntry(GameData.itemStats[id][GameData.ITEM_0], temp.toString());
 }
 
 public static void addGoldEntry(int amount)
 {
  addEntry(GameData.getGoldIcon(), new StringBuffer().append("Tien vang +").append(amount).toString());
 }

 public final void onUpdate() 
 {
  updateAvatar();
  GameCanvas.game.player.checkStreakExpiry();
  
  if (entries.size() > 0) {
   tickCounter++;
   if (tickCounter >= GameCanvas.frameRate * 2) {
    tickCounter = 0;
    removeEntry(0);
   }
  }
 }
}
