/*
 * Base for scenes tied to the TileMap2 singleton row selected by type. activate sets the row's
 * flag before onEnter, and paint draws that row before drawExtra.
 */
package unnamed;

public abstract class Scene {
   public int type;

   public Scene(int type) {
      this.type = type;
      HudPainter.loadImages();
   }

   public abstract void onEnter();

   public abstract void onExit();

   public abstract void onUpdate();

   public void activate() {
      TileMap2.getInstance().setFlipped(0, this.getType(), true);
      this.onEnter();
   }

   /**
    * The row is unflagged and cleared before onExit runs.
    */
   public void deactivate() {
      TileMap2.getInstance().setFlipped(0, this.getType(), false);
      TileMap2.getInstance().clearRow(this.getType());
      this.onExit();
   }

   public final void update() {
      this.onUpdate();
   }

   public void paint(Painter painter) {
      TileMap2.getInstance().drawRow(painter, this.type);
      this.drawExtra(painter);
   }

   public abstract void drawExtra(Painter painter);

   public int getType() {
      return this.type;
   }

   /**
    * Subclasses may override this.
    */
   public boolean isReady() {
      return true;
   }
}
