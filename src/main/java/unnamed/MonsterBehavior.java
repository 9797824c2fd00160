package unnamed;

public final class MonsterBehavior extends Monster {
   public final boolean isInChaseRange(Unit target) {
      Rect targetArea = new Rect(target.position, this.stats[21], this.stats[22]);
      return !targetArea.intersects(this.area);
   }

   public final void updatePursuit() {
      if (this.idleReset) {
         if (!this.tickIdle()) {
            this.idleCounter = 0;
            this.idleReset = false;
         }

      } else if (this.isInAttackRange(GameCanvas.instance.game.hero)) {
         if (!this.pendingAttack) {
            this.setDirection((short)25);
         } else if (this.isInChaseRange(GameCanvas.instance.game.hero)) {
            if (GameUtils.chance100(this.stats[28])) {
               this.setOwnerSide((short)Direction.compareFlag(this.getX(), GameCanvas.instance.game.hero.getX()));
               this.setFacing(this.getOwnerSide());
               this.setDirection((short)(6 + GameUtils.nextRandom(3)));
            } else {
               this.retreating = true;
               this.setOwnerSide((short)Direction.compareFlag(GameCanvas.instance.game.hero.getX(), this.getX()));
               this.setFacing(this.getOwnerSide());
               this.setDirection((short)4);
            }
         } else {
            this.setDirection((short)(GameUtils.chance100(this.stats[26]) ? 5 : 4));
            this.setOwnerSide((short)Direction.compareFlag(GameCanvas.instance.game.hero.getX(), this.getX()));
            this.setFacing(this.getOwnerSide());
         }
      } else {
         this.pendingAttack = false;
      }
   }
}
