/*
 * Unit that acts only in reset: after its animation finishes, a bank lookup of 9 queues it in
 * ActionQueue, keyed by rangeX << 4 | rangeY.
 */
package unnamed;

public final class ItemCell extends Unit {
   public final void setupState() {
   }

   public final void updateAnim() {
   }

   public final void reset() {
      if (this.getBank() != null && this.isAnimDone()) {
         this.applyItem();
      }

   }

   private void applyItem() {
      switch (this.getBank().getNibble3(this.stats[7], this.animTimers[0])) {
         case 9:
            ActionQueue.getInstance().addUnit((short)(this.getRangeX() << 4 | this.getRangeY()), this);
            return;
         default:
      }
   }
}
