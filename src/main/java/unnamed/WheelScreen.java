package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Selection wheel of six images with an option list and a detail menu.
 */
public final class WheelScreen extends GameScreen {

 private int region;
 private int slideFrames;
 private int slideDistance;
 private int slideStep;
 private Image starImage;
 private Image lockImage;
 private Image lockIcon;
 private ListCursor menu;
 private final MenuListener menuListener = new MenuListener() {
    final WheelScreen outer = WheelScreen.this;

    public final void paintItem(Painter g, int x, int y, int row) {
     int color = ListCursor.fillColor; // Màu mặc định
     
     boolean unlocked = Hero2.isUnlocked(WheelScreen.getRegion(outer), row);
     
     // Locked rows are grey and never highlighted, and onAction ignores them.
     if (unlocked) {   
      color = row == WheelScreen.getMenu(outer).cursor ? ListCursor.highlightColor : ListCursor.fillColor;
     } else {
      // Màu xám cho mục bị khóa
      color = 0x333333; 
     }
     
     TileMap2.getInstance().drawTextAligned(g, Hero2.stageNames[WheelScreen.getRegion(outer)][row], 
      color, x, y, 33);
     
     // Vẽ ổ khóa lên trên chữ nếu mục chưa mở khóa
     if (!unlocked) {
      // Loaded on the first locked row and dropped in onLeave.
      if (WheelScreen.getLockIcon(outer) == null) 
       WheelScreen.setLockIcon(outer, GameUtils.loadImage("/img/lock1.png"));
      
      Rect rect = TileMap2.getInstance().getCell(x, row % WheelScreen.getMenu(outer).size() + 16);
      g.drawImage(WheelScreen.getLockIcon(outer), rect.getCenterX(), rect.getCenterY(), 3);
     }
    }

    public void onFocus(int index) {
    }

    public void onReset() {
    }

    public final void onAction(int index) {
     // Chỉ mở menu chi tiết khi mục đang chọn đã mở khóa
     boolean isUnlocked = Hero2.isUnlocked(WheelScreen.getRegion(outer), WheelScreen.getMenu(outer).cursor);
     
     if (isUnlocked) {
      WheelScreen.openDetailOf(outer);
     }
    }
   };
 private Image[] images;
 private ListCursor detailMenu;
 private final MenuListener detailListener = new MenuListener() {
    final WheelScreen outer = WheelScreen.this;

    public final void paintItem(Painter g, int x, int y, int row) {
     int stars = Hero2.getStars(WheelScreen.getRegion(outer), WheelScreen.getMenu(outer).cursor, row);
     
     // Vẽ ngôi sao
     if (stars > 0) {
      // Each detail row owns five cells of strip 21 starting at 5 + 5 * row, so row 1 with 3 stars
      // fills cells 10 to 12.
      int startCell = 5 + row * 5;
      int endCell = 5 + row * 5 + stars;
      
      for (int i = startCell; i < endCell; i++) {
       Rect cellRect = TileMap2.getInstance().getCell(21, i);
       g.drawImage(WheelScreen.getStarImage(outer), cellRect.getCenterX(), cellRect.getCenterY(), 3);
      }
     }
    }

    public void onFocus(int index) {
    }

    public void onReset() {
    }

    public final void onAction(int index) {
     TileMap2.getInstance().setFlipped(21, 2 + index, false);
     
     // The choice, cleared stats and difficulty are all set before the scene load starts.
     Hero2.setChoice(WheelScreen.getRegion(outer), WheelScreen.getMenu(outer).cursor, (byte) index);
     ResultPanel.resetStats();
     SaveState.difficulty = (byte) index;

     // Đổi toạ độ ô sang pixel trước khi chuyển cảnh
     Point spawn = Hero2.spawnPoints[WheelScreen.getRegion(outer)][WheelScreen.getMenu(outer).cursor];

     LoadingScreen.startAt(Hero2.sceneIds[WheelScreen.getRegion(outer)], spawn.x * GameCanvas.game.map.tileWidth, spawn.y * GameCanvas.game.map.tileHeight, 1);
    }
   };
 private boolean detailOpen; // Cờ mở menu chi tiết
 
 public final void onEnter() 
 {
  TileMap2.getInstance().clearCell(20, 1);
  TileMap2.getInstance().clearCell(20, 2);

  // Kho ảnh cho 6 vị trí (0-5) của vòng xoay
  images = new Image[6];
  slideDistance = TileMap2.getInstance().getCell(20, 5).x - TileMap2.getInstance().getCell(20, 4).x;
    
  rotateTo(0);
  starImage = GameUtils.loadImage("/img/star.png");
 }

 public final void onLeave()
 {  
  // Needs the menu built in onEnter. Its cursor cell is unflipped before menu is nulled.
  TileMap2.getInstance().setFlipped(20, menu.currentItem(), false);
  
  if (images != null) {
   for (int i = 0; i < images.length; i++) 
    images[i] = null;
  }
  
  images = null;  
  lockImage = null;
  lockIcon = null;
  detailMenu = null;
  menu = null;
  
  GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
 }

 private void rotateTo(int target) 
 {
  slideFrames = 4;
  // Uses the old region, so the sign gives the slide direction. With distance 40, moving from 2 to
  // 3 gives a step of 40 * -1 / 4 = -10.
  slideStep = slideDistance * (region - target) / slideFrames;
  
  // Wraps the -1 and 6 that region ± 1 can produce to 5 and 0.
  region = (target + 6) % 6;
  
  // Nạp ảnh cho 3 vị trí đang hiện (/img/0.png ... /img/5.png)
  for (int i = 0; i < 3; i++) {
   // Previous, current and next slot, wrapped: region 0 loads 5, 0 and 1. Loaded images stay
   // cached until onLeave.
   int id = (i - 1 + region + 6) % 6;
   if (images[id] == null) 
    images[id] = GameUtils.loadImage(new StringBuffer().append("/img/").append(id).append(".png").toString());
  }
  
  lockImage = GameUtils.loadImage("/img/lock.png");
  
  if (menu != null) {
   TileMap2.getInstance().setFlipped(20, menu.currentItem(), false);
   menu = null;
  }
  
  // Rebuilt per region because the item count comes from that region's stage list. The old cursor
  // cell is unflipped first.
  menu = new ListCursor((short) 20, (short) 8, 5, Hero2.stageNames[region].length, menuListener, true);
  
  menu.rewind();
 }

 // Mở menu chi tiết (bên trong vòng xoay)
 private void openDetail() 
 {
  // Vị trí 0 chuyển cảnh ngay tới điểm ra
  if (region == 0) {
   LoadingScreen.startAt(4, Hero2.respawnPoint.x, Hero2.respawnPoint.y, 1);
   return;
  }
  
  detailOpen = true;     

  TileMap2.getInstance().clearCell(21, 1);

  if (detailMenu == null) {
   // Built once and reused. Later opens only rewind it.
   detailMenu = new ListCursor((short) 21, (short) 2, 3, detailListener, true);
  }
  
  detailMenu.rewind();
 }

 public final void onTick() 
 {
  // Chờ hiệu ứng trượt ảnh kết thúc
  if (slideFrames > 0) {
   // Input is ignored until the slide finishes. Meanwhile onPaint uses slideFrames for the offset.
   slideFrames--;
   return;
  }
  
  if (TileMap2.getInstance().checkCell(20, 2)) {
   
   if (detailOpen) { // Đang mở menu chi tiết
    detailMenu.handleKeys();
    
    if (KeyState.isPressed(131072)) { // Đóng menu chi tiết
     detailOpen = false;
    }
   } else { // Đang ở vòng xoay
    menu.handleKeys();
    
    if (KeyState.isPressed(4)) {
     rotateTo(region - 1);
    } else if (KeyState.isPressed(8)) {
     rotateTo(region + 1);
    } else if (KeyState.isPressed(131072)) { // Thoát vòng xoay
     ScreenManager.getInstance().goBack();
    }
   }
  }
 }

 public final void onPaint(Painter g) 
 {
  // 1. Vẽ nền
  g.setClip(Painter.screenBounds);
  g.drawImage(TileMap.getCanvasImage(), 0, 0, 0);

  TileMap2.getInstance().drawRow(g, 20);

  // 2. Vẽ vòng xoay và menu khi ô 2 của dải 20 đang hiện
  if (TileMap2.getInstance().checkCell(20, 2)) {
   
   // --- VẼ VÒNG XOAY BÊN NGOÀI ---
   for (int i = 0; i < 3; i++) {
    Rect rct = TileMap2.getInstance().getCell(20, 4 + i);
    int id = (i - 1 + region + 6) % 6;
    // The offset shrinks to zero as slideFrames counts down, e.g. 40, 30, 20, 10 with step -10.
    g.drawImage(images[id], rct.getCenterX() - slideFrames * slideStep, rct.getCenterY(), 3);

    // The wheel's lock overlay uses isAvailable, while the list rows use isUnlocked.
    if (!Hero2.isAvailable((region + i - 1 + 6) % 6)) {
     g.drawImage(lockImage, rct.getCenterX() - slideFrames * slideStep, rct.getCenterY(), 3);
    }
   }
    
   TileMap2.getInstance().drawTextAligned(g, 
    "Lua chon cua ai", 0xFFFFFF, 20, 14, 33);
   TileMap2.getInstance().drawTextAligned(g, 
    Hero2.regionNames[region], 0xFFFFFF, 20, 15, 33);

   menu.paint(g);
   TileMap2.getInstance().drawGauge(g, 20, 13, menu.page(), menu.pageCount(), 0, 0x7A7A7A);

   if (detailOpen) {
    TileMap2.getInstance().drawRow(g, 21);
    detailMenu.paint(g);
   }
  }
 }

 // --- Truy cập cho các lớp ẩn danh ---
 public static int getRegion(WheelScreen log) { return log.region; }
 
 public static ListCursor getMenu(WheelScreen log) { return log.menu; }
 
 public static Image getLockIcon(WheelScreen log) { return log.lockIcon; }
 
 public static Image setLockIcon(WheelScreen log, Image img) { return log.lockIcon = img; }
 
 public static void openDetailOf(WheelScreen log) { log.openDetail(); }

 public static Image getStarImage(WheelScreen log) { return log.starImage; }
 
}
