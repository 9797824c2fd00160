/*
 * Animates a black cover that closes in from the top and bottom of a 240x320 screen and draws it
 * over other content. The state field picks a move, update steps offset toward its target each
 * call, and renderOverlay draws bands sized by offset. The cover image is loaded on first draw and
 * dropped in onExit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogCover extends Screen {
   public int state;
   private int offset;
   private Image coverImage;

   private Image getCoverImage() {
      if (this.coverImage == null) {
         this.coverImage = GameUtils.loadImage("/img/dialogCover.png");
      }

      return this.coverImage;
   }

   public final void update() {
      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         // Each call removes half the remaining offset; once the next step would be zero it snaps
         // to 0 and idles, e.g. 3 becomes 2, then 1, then 0.
         this.offset -= this.offset / 2;
         if (this.offset <= 0 || this.offset / 2 == 0) {
            this.offset = 0;
            this.state = 0;
         }
         break;
      case 2:
         this.offset -= this.offset / 4;
         if (this.offset <= 0 || this.offset / 4 == 0) {
            this.offset = 0;
            this.state = 0;
         }
         break;
      case 3:
         // Eases toward 32 by half the remaining gap per call, e.g. from 0 it goes to 16, then 24.
         this.offset += (32 - this.offset) / 2;
         if (this.offset >= 32 || (32 - this.offset) / 2 == 0) {
            this.offset = 32;
            this.state = 0;
         }
         break;
      case 4:
         this.offset += (160 - this.offset) / 4;
         if (this.offset >= 160 || (160 - this.offset) / 4 == 0) {
            this.offset = 160;
            this.state = 0;
         }
      }

   }

   public final void renderOverlay(Painter painter) {
      Graphics g = painter.graphics;
      // At offset 0 the cover is fully open, so nothing is drawn.
      if (this.offset > 0) {
         g.setColor(0);
         g.fillRect(0, 0, 240, this.offset - 20);
         Image coverImage = this.getCoverImage();
         g.drawImage(coverImage, 0, this.offset - 20, 0);
         painter.drawImageFlipped(coverImage, 240, 320 - this.offset, 0);
         // The bottom band spans from 320 minus offset down to the screen's bottom edge.
         g.fillRect(0, 320 - this.offset, 240, this.offset);
      }

   }

   public final void onEnter() {
   }

   public final void onExit() {
      this.state = 0;
      this.offset = 0;
      this.coverImage = null;
   }
}
