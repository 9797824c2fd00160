/*
 * Picks a monster's action toward the player on each pursuit update, using stats values as chances
 * and area sizes.
 */
package unnamed;

public final class MonsterBehavior extends Monster {
   public final boolean isInChaseRange(Unit target) {
      // The area is centred on the target's position and sized by stats 21 and 22; the result is
      // true only when it does not overlap this body box.
      Rect targetArea = new Rect(target.position, this.stats[21], this.stats[22]);
      return !targetArea.intersects(this.getBodyBox());
   }

   public final void updatePursuit() {
      if (this.idleReset) {
         // While idleReset is set, nothing else runs until tickIdleCounter returns false.
         if (!this.tickIdleCounter()) {
            this.idleCounter = 0;
            this.idleReset = false;
         }

      } else if (this.isInAttackRange(GameCanvas.game.player)) {
         if (!this.alerted) {
            this.setDirection((short)25);
         } else if (this.isInChaseRange(GameCanvas.game.player)) {
            // stats 28 is the percent chance to step toward the player and pick direction 6, 7 or
            // 8; otherwise the monster retreats away with direction 4.
            if (GameUtils.chance100(this.stats[28])) {
               this.setMoveDirection((short)Direction.compareFlag(this.getX(), GameCanvas.game.player.getX()));
               this.setFacing(this.getMoveDirection());
               this.setDirection((short)(6 + GameUtils.nextRandom(3)));
            } else {
               this.retreating = true;
               this.setMoveDirection((short)Direction.compareFlag(GameCanvas.game.player.getX(), this.getX()));
               this.setFacing(this.getMoveDirection());
               this.setDirection((short)4);
            }
         } else {
            // stats 26 is the percent chance of direction 5 over 4, facing away from the player.
            this.setDirection((short)(GameUtils.chance100(this.stats[26]) ? 5 : 4));
            this.setMoveDirection((short)Direction.compareFlag(GameCanvas.game.player.getX(), this.getX()));
            this.setFacing(this.getMoveDirection());
         }
      } else {
         this.alerted = false;
      }
   }
}
