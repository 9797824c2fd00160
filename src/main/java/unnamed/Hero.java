/*
 * Player unit that turns a stream of command codes into state changes, moves, attacks, skills and
 * item use, and keeps its own stat array. setupState must run first, since it creates the command
 * Sequencer and the bag, then sizes levelStats to 20 entries and levels up. reset() is the
 * per-tick entry: it decodes a command, runs the handler for the current state in stats[3], then
 * applies frame events from the animation bank. Equipped items are stored as bag hotkeys packed as
 * item id in the high 16 bits and slot value in the low 16, and their stats are added to or
 * removed from levelStats as they change. A hit streak counted in updateStreak raises attack and
 * drop bonuses, and save and load must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Hero extends Unit implements EntityListener, Evaluator {
   /**
    * Set every tick in reset from the high byte of the Sequencer choice. The handlers treat 0 as
    * stop, 1 as walk or turn, 2 as dash, 3 as attack or pick up, 4 as cast the skill in slot
    * commandArg, and 5 as use a potion.
    */
   private byte command;
   private byte commandArg;
   private Sequencer orders;
   private short streak;
   /**
    * Milliseconds allowed between hits before the streak lapses. It starts at 2000 on the first
    * hit, grows by 150 per hit and is capped at 30000.
    */
   private int streakWindow;
   private long lastHitTime;
   /**
    * Parallel tables indexed together: reaching streakThresholds[i] gives attackBonuses[i] percent
    * and dropBonuses[i] per mille. For example, a streak of 60 matches threshold 50 at index 1,
    * which gives +25 attack and +5 drop.
    */
   private static final int[] streakThresholds = new int[]{20, 50, 80, 100, 150, 200};
   private static final int[] attackBonuses = new int[]{10, 25, 40, 50, 75, 100};
   private static final int[] dropBonuses = new int[]{2, 5, 8, 10, 15, 20};
   /**
    * Installed as EffectManager.callback in setupState. It hides cell (8,11), the same cell
    * grantStreakReward shows.
    */
   private static final EffectManager.Callback refreshTask = new EffectManager.Callback() {
      public final void refresh() {
        TileMap2.getInstance().setHidden(8, 11, true);
      }
   };
   /**
    * Index into the animations of ResourceLoader, copied from stats[6]; getBank returns null when
    * it is negative.
    */
   public int entryIndex;
   public PlayerState bag;
   public int money;
   public int levelProgress;
   public short statPoints;
   /**
    * Cleared at the start of each scanEnemies and set by engageTarget, so it reports whether the
    * latest scan or onHit landed a hit.
    */
   private boolean hasAttacked;
   /**
    * Set only by evaluate on a critical roll; scanEnemies reads it to pick the hit sound.
    */
   private boolean critHit;
   private int skillIndex;
   /**
    * Drop found by pickUpOrAttack, granted when the pick-up animation (state 27) ends if it is
    * still ready.
    */
   private RandomDropTask pendingItem;
   public AutoMover companion;
   /**
    * Set when attack is pressed during an attack animation; read when that animation ends to chain
    * the next combo state.
    */
   private boolean comboQueued;
   /**
    * Flips isFacingLeft and the sign of applyFrameStep. Frame event 1 toggles it, and setDirection
    * or an idle animation clears it.
    */
   private boolean inverted;
   /**
    * Loaded lazily from the bank's default frames. Each entry packs value << 8 | flag & 255 for
    * drawMasked.
    */
   private short[] slotValues;

   /**
    * A first hit finds streak 0, so lastHitTime is set to now and the gap of 0 passes the window
    * check. That hit sets the window to 2000. Each later hit within the window adds 1 and
    * stretches the window by 150. For example, a second hit 1500 ms later gives streak 2, window
    * 2150, and a reward showing 2. A late hit changes nothing here; checkStreakExpiry is what
    * drops the streak to 0.
    */
   private void updateStreak() {
      long now = System.currentTimeMillis();
      if(this.streak == 0) {
         this.lastHitTime = now;
      }

      if(now - this.lastHitTime <= (long)this.streakWindow) {
         ++this.streak;
         this.streakWindow = Math.min(this.streakWindow + 150, 30000);
         if(this.streak == 1) {
            this.streakWindow = 2000;
         }

         this.lastHitTime = now;
         if(this.streak > 1) {
            grantStreakReward(this.streak);
         }

      }
   }

   /**
    * Shows the count held at cell (8,12), reveals cell (8,11), and passes the count to the result
    * panel and the max multi-kill achievement.
    */
   private static void grantStreakReward(int streakCount) {
      Rect rect = TileMap2.getInstance().getCell(8, 12);
      GameController.getInstance().showHeldNumber(streakCount, new Point(rect.x, rect.y));
      TileMap2.getInstance().setHidden(8, 11, false);
      ResultPanel.updateBonus((short)streakCount);
      Achievements.getInstance().setMaxMultiKill(streakCount);
   }

   /**
    * Unlike stopStreak, this keeps streakWindow and the cell visibility and calls
    * releaseHeldNumber instead of clearHeldNumber. The next first hit still works, because
    * updateStreak overwrites the window with 2000.
    */
   private void resetStreak() {
      this.streak = 0;
      GameController.getInstance().releaseHeldNumber();
   }

   public final void stopStreak() {
      this.streak = 0;
      this.streakWindow = 0;
      GameController.getInstance().clearHeldNumber();
      TileMap2.getInstance().setHidden(8, 11, true);
   }

   /**
    * Meant to be polled. remaining is lastHitTime + streakWindow − now, and only a negative value
    * ends the streak.
    */
   public final void checkStreakExpiry() {
      if(this.streak > 0) {
         int remaining = (int)(this.lastHitTime + (long)this.streakWindow - System.currentTimeMillis());
         if(remaining < 0) {
            this.resetStreak();
         }
      }

   }

   /**
    * Drawn only from a streak of 2 upward. The bar shows the time left against the 30000 ms cap,
    * so it can read below zero until checkStreakExpiry runs. The drop bonus is shown in per mille.
    */
   public final void drawStreakInfo(Painter painter) {
      if(this.streak > 1) {
         int remaining = (int)(this.lastHitTime + (long)this.streakWindow - System.currentTimeMillis());
         TileMap2.getInstance().drawBar(painter, new int[]{64767, 32511, 12543}, 8, 13, remaining, 30000);
         int attackBonus = this.getAttackBonus();
         if(attackBonus > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Cong kich +");
            buffer.append(attackBonus);
            buffer.append("%");
            TileMap2.getInstance().drawTextAligned(painter, buffer.toString(), 16777215, 8, 21, 40);
         }

         int dropBonus = this.getDropBonus();
         if(dropBonus > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Ti le roi +");
            buffer.append(dropBonus);
            buffer.append("‰");
            TileMap2.getInstance().drawTextAligned(painter, buffer.toString(), 16777215, 8, 25, 40);
         }
      }

   }

   /**
    * Scans the thresholds from the highest down and returns the bonus of the first one the streak
    * reaches. A streak of 1 to 19 gives 0.
    */
   private int getAttackBonus() {
      if(this.streak > 0) {
         int length = streakThresholds.length;

         while(--length >= 0) {
            if(this.streak >= streakThresholds[length]) {
               return attackBonuses[length];
            }
         }
      }

      return 0;
   }

   /**
    * Same scan as getAttackBonus, reading the dropBonuses table.
    */
   private int getDropBonus() {
      if(this.streak > 0) {
         int length = streakThresholds.length;

         while(--length >= 0) {
            if(this.streak >= streakThresholds[length]) {
               return dropBonuses[length];
            }
         }
      }

      return 0;
   }

   /**
    * Order matters here. The callback and Sequencer come first, and the stat array must exist,
    * with base accuracy [13] set to 50, before advanceLevel runs. The level loop runs at least
    * once, and the step that reaches level 1 takes the base-stat branch of gainLevel. After that,
    * each non −1 entry of effectA[0] is generated at the new level, bound into a bag pool and
    * equipped with the slot that binding returns.
    */
   public final void setupState() {
      EffectManager.callback = refreshTask;
      this.orders = new Sequencer("/res/orders.bin");
      this.entryIndex = this.stats[6];
      this.setMoveDirection(this.getFacing());
      this.setDirection((short)3);
      this.streak = 0;
      this.streakWindow = 0;
      this.bag = new PlayerState(GameData.countTable, (short)GameData.mapStats.length, (short)GameData.statsA.length, (short)GameData.itemStats.length, (byte)6);
      this.levelProgress = 0;
      this.levelStats = new int[20];
      this.levelStats[13] = 50;
      int max = Math.max(1, GameData.effectStats[0][GameData.EFFECT_1]);

      for(int step = 0; step < max; ++step) {
         this.advanceLevel();
      }

      short[] effects = GameData.effectA[0];

      for(int index = 0; index < effects.length; ++index) {
         if(effects[index] != -1) {
            short[] generated = UnitStore.generateStats(effects[index], this.level, (short)0);
            int slot = this.bag.bindPoolAndCommit(effects[index], generated, false);
            this.useItem(effects[index], (short)slot);
         }
      }

   }

   /**
    * The balance is clamped at 0 when a negative amount overdraws it. Only gains are logged to
    * BuffPanel, but the achievement hook runs on every call.
    */
   public final void addMoney(int amount) {
      this.money += amount;
      this.money = this.money < 0?0:this.money;
      if(amount > 0) {
         BuffPanel.addGoldEntry(amount);
      }

      Achievements.getInstance().onLevelUp();
   }

   /**
    * Reads six entries at EFFECT_3 + 2·index and skips −1. Learned skills fill consecutive slots,
    * so the slot number can differ from index; for example, entries −1, 7, 9 land in slots 0 and
    * 1.
    */
   public final void equipSlots() {
      int slot = 0;

      for(int index = 0; index < 6; ++index) {
         short equipped;
         if((equipped = GameData.effectStats[0][GameData.EFFECT_3 + index * 2]) != -1) {
            this.bag.learnSkill(equipped);
            this.bag.setSlot(slot++, equipped);
         }
      }

   }

   public final MeshData getBank() {
      if(this.entryIndex < 0) {
         return null;
      } else {
         return ResourceLoader.getInstance().animations[this.entryIndex];
      }
   }

   private void advanceLevel() {
      this.gainLevel(1);
   }

   /**
    * Each level grants 5 stat points and resets progress. For levels other than 1, the per-index
    * difference of the first ten stats between the old and new level goes through addStat so
    * derived stats follow. Reaching level 1 computes base stats and applies the derived gains of
    * stats 2–5 once. Both branches end by refilling current hp/mp.
    */
   public final void gainLevel(int amount) {
      short previous = this.level;
      this.level += amount;
      this.levelProgress = 0;
      this.statPoints += 5 * amount;
      if(this.level != 1) {
         int[] diff = Unit.computeStatDiff(previous, this.level, 0);

         for(int index = 0; index < 10; ++index) {
            if(diff[index] != 0) {
               this.addStat(index, diff[index]);
            }
         }
      } else {
         this.computeLevelStats(0);
         applyPowerGain(this.levelStats, this.levelStats[2]);
         applySpeedGain(this.levelStats, this.levelStats[3]);
         applyDefenseGain(this.levelStats, this.levelStats[4]);
         applyLuckGain(this.levelStats, this.levelStats[5]);
      }

      this.refillCurrent();
   }

   /**
    * Current values [10]/[11] are capped at their maxima [0]/[1] but have no floor, so hp can go
    * negative; takeHit checks for ≤ 0. While protected, a call with any negative part is skipped
    * entirely, including a positive other part.
    */
   private void addCurrent(int hp, int mp) {
      // losses are skipped while protected
      if(hp >= 0 && mp >= 0 || !Hero2.isProtected()) {
         this.levelStats[10] = Math.min(hp + this.levelStats[10], this.levelStats[0]);
         this.levelStats[11] = Math.min(mp + this.levelStats[11], this.levelStats[1]);
      }
   }

   private void refillCurrent() {
      this.levelStats[10] = this.levelStats[0];
      this.levelStats[11] = this.levelStats[1];
   }

   public final void addStat(int index, int amount) {
      applyStat(this.levelStats, index, amount);
   }

   /**
    * Adds to the base stat, then cascades into derived stats for indices 2–5. Other indices change
    * only themselves.
    */
   public static void applyStat(int[] values, int index, int amount) {
      values[index] += amount;
      switch(index) {
      case 2:
         applyPowerGain(values, amount);
         return;
      case 3:
         applySpeedGain(values, amount);
         return;
      case 4:
         applyDefenseGain(values, amount);
         return;
      case 5:
         applyLuckGain(values, amount);
      default:
      }
   }

   /**
    * Each point gives +5 to [0] (max hp) and +1 to [6], the base damage evaluate uses.
    */
   private static void applyPowerGain(int[] values, int amount) {
      values[0] += 5 * amount;
      values[6] += amount;
   }

   /**
    * Each point gives +5 to [1] (max mp). [7] gains one per two points, and the odd point is
    * carried in [17]. For example, carry 1 plus 2 points gives 3, so [7] gets +1 and the carry
    * stays 1.
    */
   private static void applySpeedGain(int[] values, int amount) {
      values[1] += 5 * amount;
      int remainder = values[17] + amount;
      values[7] += remainder / 2;
      values[17] = remainder % 2;
   }

   /**
    * Raises [13], which getAccuracy returns. [14], which evades subtracts from the attacker's
    * accuracy, gains one per two points, with the carry in [18].
    */
   private static void applyDefenseGain(int[] values, int amount) {
      values[13] += amount;
      int remainder = values[18] + amount;
      values[14] += remainder / 2;
      values[18] = remainder % 2;
   }

   /**
    * Raises [15], the base of getTotalCrit. Crit chance [12] gains one per five points, with the
    * carry in [19]. For example, 7 points from carry 0 give [12] +1 and carry 2.
    */
   private static void applyLuckGain(int[] values, int amount) {
      values[15] += amount;
      int remainder = values[19] + amount;
      values[12] += remainder / 5;
      values[19] = remainder % 5;
   }

   public final boolean meetsLevelReq(int itemIndex) {
      if(this.level >= GameData.itemStats[itemIndex][GameData.ITEM_2]) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Does nothing if this item and slot value are already equipped. Otherwise, the item's type
    * column picks its hotkey and that hotkey's occupant is unequipped first (a no-op if it is
    * empty). For type 4, a free slot 4 is filled directly; when slots 4 and 5 are both taken, the
    * item in slot 4 is replaced. Then the pool's stats are added, the hotkey is recorded and the
    * appearance is updated.
    */
   public final void useItem(short itemId, short slotValue) {
      byte type = (byte)GameData.itemStats[itemId][GameData.ITEM_3];
      if(this.bag.findHotkey(itemId, slotValue) != -1) {
         return;
      }

      // type 4 moves to slot 5 when slot 4 is taken and slot 5 is free
      if(type == 4) {
         if(this.bag.getHotkey((byte)4) != -1) {
            if(this.bag.getHotkey((byte)5) == -1) {
               type = 5;
            } else {
               this.applyItemEffect((byte)4);
            }
         }
      } else {
         this.applyItemEffect(type);
      }

      UnitStore store;
      (store = this.bag.getPool(itemId)).applyStats(slotValue, this.levelStats);
      this.bag.setHotkey(type, itemId, slotValue);
      this.loadItemValues(itemId);
   }

   /**
    * Same as useItem, but the caller chooses the hotkey and no type-4 redirection happens.
    */
   public final void placeItem(short itemId, short slotValue, byte hotkey) {
      boolean flag =this.bag.findHotkey(itemId, slotValue) != -1;
      if(!flag) {
         this.applyItemEffect(hotkey);
         UnitStore store;
         (store = this.bag.getPool(itemId)).applyStats(slotValue, this.levelStats);
         this.bag.setHotkey(hotkey, itemId, slotValue);
         this.loadItemValues(itemId);
      }
   }

   /**
    * Works on a copy, so levelStats stays unchanged. It removes the current occupant of the
    * hotkey, then adds the candidate's pool stats.
    */
   public final int[] previewItem(short itemId, short slotValue, byte hotkey) {
      int[] values = new int[this.levelStats.length];
      System.arraycopy(this.levelStats, 0, values, 0, this.levelStats.length);
      this.applyTypeBonus(hotkey, values);
      this.bag.getPool(itemId).applyStats(slotValue, values);
      return values;
   }

   /**
    * Follows the hotkey choice of useItem on a copy. A type-4 item removes slot 4's stats only
    * when slots 4 and 5 are both full. Stats come from the raw slotArray, not from a bag pool.
    */
   public final int[] previewEquip(short itemId, short[] slotArray) {
      int[] values = new int[this.levelStats.length];
      System.arraycopy(this.levelStats, 0, values, 0, this.levelStats.length);
      byte type;
      if((type = (byte)GameData.itemStats[itemId][GameData.ITEM_3]) == 4) {
         if(this.bag.getHotkey((byte)4) != -1 && this.bag.getHotkey((byte)5) != -1) {
            type = 4;
            this.applyTypeBonus(type, values);
         }
      } else {
         this.applyTypeBonus(type, values);
      }

      UnitStore.applyStatsTo(slotArray, values);
      return values;
   }

   /**
    * Subtracts, from the given array, the stats of the item packed in that hotkey; an empty hotkey
    * (−1) leaves it unchanged.
    */
   private void applyTypeBonus(byte type, int[] values) {
      int packed;
      if((packed = this.bag.getHotkey(type)) != -1) {
         UnitStore store;
         (store = this.bag.getPool((short)(packed >> 16 & '\uffff'))).removeStats(packed & '\uffff', values);
      }

   }

   /**
    * Unequips the item in this hotkey. It removes the stats, marks the pool slot inactive, and
    * resets the appearance slot named by the first two characters of the item's name entry 2.
    * Current hp/mp are then clamped, because the maxima may have dropped. An empty hotkey does
    * nothing.
    */
   private void applyItemEffect(byte type) {
      int slotInfo;
      if((slotInfo = this.bag.clearHotkey(type)) != -1) {
         short itemId = (short)(slotInfo >> 16 & '\uffff');
         UnitStore store;
         (store = this.bag.getPool(itemId)).removeStats(slotInfo & '\uffff', this.levelStats);
         store.markInactive(slotInfo & '\uffff');
         String text;
         if((text = GameData.itemNames[itemId][2]) != null && !text.equals("")) {
            this.setSlotValue(Integer.parseInt(text.substring(0, 2)), 0, 0);
         }

         if(this.levelStats[10] > this.levelStats[0]) {
            this.levelStats[10] = this.levelStats[0];
         }

         if(this.levelStats[11] > this.levelStats[1]) {
            this.levelStats[11] = this.levelStats[1];
         }
      }

   }

   /**
    * Unequips hotkeys 0–5 before clearing the pools, so no stats are left from pools that no
    * longer exist.
    */
   public final void applyAllSlots() {
      byte slot = 0;

      while(slot < 6) {
         this.applyItemEffect(slot);
         slot = (byte)(slot + 1);
      }

      this.bag.clearPools();
   }

   /**
    * Removes one unit and restores hp and mp from columns 10 and 11 of the item's row, capped
    * through addCurrent.
    */
   public final void consumeItem(short itemId) {
      this.bag.addCount(itemId, -1);
      this.addCurrent((int)GameData.mapGroups[itemId][10], (int)GameData.mapGroups[itemId][11]);
   }

   /**
    * Uses the first id in the list that has at least one unit. If none has any, it shows a message
    * instead.
    */
   private void useHealingItem() {
      short[] ids = GameData.hpPotionIds;

      for(int i = 0; i < ids.length; ++i) {
         if(this.bag.hasCount(ids[i], 1)) {
            this.consumeItem(ids[i]);
            GameController.getInstance().showPopupAt(6, 6, this.position);
            return;
         }
      }

      GameScreen.showMessage("Thuoc Sinh mang da het");
   }

   private void useEnergyItem() {
      short[] ids = GameData.mpPotionIds;

      for(int i = 0; i < ids.length; ++i) {
         if(this.bag.hasCount(ids[i], 1)) {
            this.consumeItem(ids[i]);
            GameController.getInstance().showPopupAt(6, 7, this.position);
            return;
         }
      }

      GameScreen.showMessage("Thuoc Tinh luc da het");
   }

   /**
    * States 0, 1 and 2 map to animations 1, 0 and 23. Any other state maps to state − 3; for
    * example, attack state 6 plays animation 3.
    */
   public final void updateAnim() {
      short state;
      switch (state = this.stats[3]) {
      case 0:
         this.setAnim((short)1);
         return;
      case 1:
         this.setAnim((short)0);
         return;
      case 2:
    	  this.setAnim((short) 23);
          return;
      }
      this.setAnim((short)(state - 3));
   }

   public final boolean isAnimIdle() {
      boolean result;
      if(result = super.isAnimIdle()) {
         this.inverted = false;
      }

      return result;
   }

   /**
    * A zero range skips the move; inverted reverses the step along the move direction.
    */
   public final void applyFrameStep() {
      short step;
      if((step = this.getRangeZ()) != 0) {
         this.move(this.getMoveDirection(), this.inverted ? -step : step, 0);
      }

   }

   /**
    * The value matches the state numbers runState switches on. Changing it also resets the
    * controller's partial state and clears inverted.
    */
   public final void setDirection(short direction) {
      super.setDirection(direction);
      GameController.getInstance().resetPartial();
      this.inverted = false;
   }

   /**
    * Reads an event code for the current animation frame. Code 3 shakes only when a hit landed,
    * and code 9 queues an action keyed by rangeX·16 | rangeY. Code 0 and unknown codes do nothing.
    */
   private void handleFrameEvent() {
      switch (this.getBank().getNibble3(this.stats[7], this.animTimers[0])) {
      case 1:
         this.inverted = !this.inverted;
         return;
      case 2:
         GameController.getInstance().startDecayingShake();
         return;
      case 3:
         if(this.hasAttacked) {
            GameController.getInstance().startDecayingShake();
            return;
         }
         break;
      case 4:
         GameController.getInstance().flashScreen(Integer.MAX_VALUE, 0);
         return;
      case 5:
         GameController.getInstance().flashScreen(Integer.MAX_VALUE, 16711680, 0);
         return;
      case 6:
         GameController.getInstance().flashScreen(3, 16777215);
         return;
      case 7:
         GameController.getInstance();
         GameController.toggleFrameRate();
         return;
      case 8:
    	  GameController.getInstance().toggleFreeze();
         return;
      case 9:
         ActionQueue.getInstance().addUnit((short)(this.getRangeX() * 16 | this.getRangeY()), this);
      }

   }

   /**
    * Per-tick entry. For example, a choice of 0x0402 decodes to command 4 and argument 2, which
    * casts the skill in slot 2. Potions (command 5) run before the state handler. The frame step
    * moves the unit before the handler may change state. Afterwards, a finished frame advances
    * animTimers[1] by rangeY unless a hit was recorded, then fires its frame event.
    */
   public final void reset() {
      short input = this.orders.choose();
      this.command = (byte)(input >> 8 & 255);
      this.commandArg = (byte)(input & 255);
      if(this.command == 5) {
         this.checkAutoHeal();
      }

      if(this.isAnimDone()) {
         this.applyFrameStep();
      }

      this.runState();
      if(this.isAnimDone()) {
         if(!this.hasAttacked) {
            this.animTimers[1] += this.getRangeY();
         }

         this.handleFrameEvent();
      }

   }

   /**
    * stateTimer is incremented before dispatch, which is why several handlers will not end their
    * state while it equals 1. States 6–10 form the attack combo, 11–20 skills, 22/23 hurt, 24
    * lying, 25 getting up, 2/26 dying, and 27 pick-up.
    */
   private void runState() {
      ++this.stateTimer;
      switch (this.stats[3]) {
      case 0:
         this.ai.update();
         return;
      case 1:
      case 3:
         this.updateStateIdle();
         return;
      case 2:
      case 26:
         this.updateStateDying();
         return;
      case 4:
         this.updateStateWalk();
         return;
      case 5:
         this.updateStateDash();
         return;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         this.updateStateAttack();
         return;
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
         this.updateStateSkill();
         return;
      case 21:
         this.updateStateDodge();
         return;
      case 22:
      case 23:
         this.updateStateHurt();
         return;
      case 24:
         this.updateStateLying();
         return;
      case 25:
         this.updateStateGettingUp();
         return;
      case 27:
         this.updateStatePickUp();
      default:
      }
   }

   /**
    * Returns to state 3 whether or not the drop was granted.
    */
   private void updateStatePickUp() {
      if(this.isAnimIdle() && this.stateTimer != 1) {
         if(this.pendingItem != null && this.pendingItem.isReady()) {
            this.pendingItem.grant();
         }

         this.setDirection((short)3);
      }

   }

   private void updateStateDodge() {
      if(this.isAnimIdle() && this.stateTimer != 1) {
         this.setDirection((short)3);
      }

   }

   private void updateStateGettingUp() {
      if(this.isAnimIdle()) {
         this.setDirection((short)3);
      }

   }

   /**
    * The knockdown chain runs hurt state 23, then 24 (lying), then 25, and updateStateGettingUp
    * returns to 3.
    */
   private void updateStateLying() {
      if(this.isAnimIdle()) {
         this.setDirection((short)25);
      }

   }

   /**
    * Runs only for command 4 when the game is not busy and the slot holds a skill that is in the
    * slots. A cooldown or too little mp (row 7 against [11]) shows a message. Otherwise, mp is
    * spent, the timer is set to an absolute time (a 3-second cooldown gives now + 3000 ms), and
    * the state becomes 11 plus the skill's group.
    */
   private void castSkill() {
      short skillId;
      if(this.command == 4 && !GameCanvas.game.isBusy() && (skillId = this.bag.getSlot(this.commandArg)) != -1 && this.bag.inSlots(skillId)) {
         if(!this.bag.isCoolingDown(skillId)) {
            short cost = GameData.statsA[skillId][GameData.ROW_7];
            if(this.levelStats[11] < cost) {
               GameScreen.showMessage("Tinh luc khong du");
               return;
            }

            this.addCurrent(0, -cost);
            short cooldown = GameData.statsA[skillId][GameData.ROW_6];
            this.bag.setTimer(skillId, cooldown * 1000L + System.currentTimeMillis());
            this.skillIndex = skillId;
            this.setDirection((short)(11 + PlayerState.groupOf(skillId)));
            MusicPlayer.playWinJingle();
         } else {
            GameScreen.showMessage("Ky nang chua hoi phuc");
         }
      }

   }

   /**
    * Arguments 2 and 3 set only the move direction and keep the current facing.
    */
   private void startDash() {
      if(!GameCanvas.game.isBusy()) {
         if(this.commandArg != 2 && this.commandArg != 3) {
            this.setFacing((short)this.commandArg);
         }

         this.setMoveDirection((short)this.commandArg);
         this.setDirection((short)5);
         MusicPlayer.playStartJingle();
      }

   }

   /**
    * When the dying animation ends, flags 24 are dropped and 8192 is added. That flag makes
    * isActive false and stops render drawing the effect.
    */
   private void updateStateDying() {
      if(this.isAnimIdle() && this.stateTimer != 1) {
         this.flags.removeFlags(24);
         this.flags.addFlags(8192);
      }

   }

   private void updateStateHurt() {
      if(this.isAnimIdle() && this.stateTimer != 1) {
         this.setMoveDirection(this.getFacing());
         this.setDirection(this.stats[3] == 23?(short)24:(short)3);
      }

   }

   /**
    * Each hit target advances the streak, so one swing landing on three units adds three.
    */
   private void engageTarget(EntityListener target) {
      target.takeHit(this, this.getRangeX());
      this.updateStreak();
      GameController.getInstance().showAt(((Unit)target).position);
      this.hasAttacked = true;
   }

   /**
    * Scans only on a finished frame that isIdleHit accepts, in unitOrder sequence. Each active,
    * near listener overlapping the hit box gets an evade roll using this unit's accuracy. The
    * sound then reflects the outcome: a swing for a miss, a crit swing if evaluate flagged a
    * critical, otherwise a hit.
    */
   private void scanEnemies() {
      this.hasAttacked = false;
      this.critHit = false;
      Unit unit;
      EntityListener target;
      Rect rect;
      if(this.isAnimDone() && this.isIdleHit()) {
         rect = this.getHitBox();

         for(int i = 0; i < GameCanvas.game.unitCount; ++i) {
            if((unit = GameCanvas.game.units[GameCanvas.game.unitOrder[i]]) != null && unit instanceof EntityListener && (target = (EntityListener)unit).isActive() && rect.intersects(unit.getBodyBox()) && this.isNear(unit)) {
               if(target.evades(this.getAccuracy())) {
                  target.onEvade(this);
               } else {
                  this.engageTarget(target);
               }
            }
         }

         if(!this.hasAttacked) {
            MusicPlayer.playSwingSound(false);
            return;
         }

         if(this.critHit) {
            MusicPlayer.playSwingSound(true);
         } else {
            MusicPlayer.playHitSound();
         }
      }

   }

   /**
    * An attack command during a dash switches to state 10.
    */
   private void updateStateDash() {
      this.move(this.getMoveDirection(), this.getFrameA(), this.getFrameB());
      if(this.isAnimIdle()) {
         this.setDirection((short)3);
      } else {
         switch (this.command) {
         case 3:
            this.setDirection((short)10);
         default:
         }
      }
   }

   /**
    * An attack command during the animation queues a combo, and a skill command can cancel into a
    * cast. When the animation ends, a queued combo advances 6→7→8→9, while states 9 and 10 return
    * to idle.
    */
   private void updateStateAttack() {
      this.scanEnemies();
      if(this.isAnimIdle()) {
         if(this.comboQueued) {
            this.comboQueued = false;
            this.setDirection(this.stats[3] < 9 ? (short)(this.stats[3] + 1) : (short)3);
         } else {
            this.setDirection((short)3);
         }
      } else {
         switch (this.command) {
         case 3:
            this.comboQueued = true;
            return;
         case 4:
            this.castSkill();
         default:
         }
      }
   }

   /**
    * Hits are scanned on every tick of a skill, and the state returns to idle when the animation
    * ends after the first tick.
    */
   private void updateStateSkill() {
      this.scanEnemies();
      if(this.isAnimIdle() && this.stateTimer != 1) {
         this.setDirection((short)3);
      }

   }

   /**
    * Walk and dash set facing from the argument, except for arguments 2 and 3, as in startDash.
    */
   private void updateStateIdle() {
      switch (this.command) {
      case 1:
         if(this.commandArg != 2 && this.commandArg != 3) {
            this.setFacing((short)this.commandArg);
         }

         this.setMoveDirection((short)this.commandArg);
         this.setDirection((short)4);
         return;
      case 2:
         this.startDash();
         return;
      case 3:
         this.pickUpOrAttack();
         return;
      case 4:
         this.castSkill();
      default:
      }
   }

   /**
    * Not allowed in state 26. Argument 0 heals hp only if it is below max; any other argument
    * restores mp only if that is below max. Argument 0 at full hp does nothing.
    */
   private void checkAutoHeal() {
      if(this.stats[3] != 26) {
         if(this.commandArg == 0) {
            if(this.levelStats[10] < this.levelStats[0]) {
               this.useHealingItem();
               return;
            }
         } else if(this.levelStats[11] < this.levelStats[1]) {
            this.useEnergyItem();
         }

      }
   }

   /**
    * A touched drop takes priority over attacking and starts pick-up state 27; otherwise attack
    * state 6 begins.
    */
   private void pickUpOrAttack() {
      if(!GameCanvas.game.isBusy()) {
         RandomDropTask task;
         if((task = EffectQueue.getInstance().findTouchedDrop(this.getBodyBox())) != null) {
            this.pendingItem = task;
            this.setDirection((short)27);
         } else {
            this.setMoveDirection(this.getFacing());
            this.setDirection((short)6);
         }

      }
   }

   /**
    * Moves first, then reacts. Command 0 stops. Command 1 in a new direction turns without leaving
    * the walk, and in the same direction keeps walking. Attack goes straight to state 6 with no
    * drop check, unlike updateStateIdle.
    */
   private void updateStateWalk() {
      this.move(this.getMoveDirection(), this.getFrameA(), this.getFrameA());
      switch (this.command) {
      case 0:
         this.setMoveDirection(this.getFacing());
         this.setDirection((short)3);
         return;
      case 1:
         if(this.getMoveDirection() != this.commandArg) {
            if(this.commandArg != 2 && this.commandArg != 3) {
               this.setFacing((short)this.commandArg);
            }

            this.setMoveDirection((short)this.commandArg);
            return;
         }
         break;
      case 2:
         this.startDash();
         return;
      case 3:
         this.setDirection((short)6);
         return;
      case 4:
         this.castSkill();
      default:
      }
   }

   public final boolean isFacingLeft() {
      boolean result = super.isFacingLeft();
      if(this.inverted) {
         if(!result) {
            return true;
         } else {
            return false;
         }
      } else {
        return result;
      }
   }

   /**
    * Units without a bank are not drawn. The effect sits 50 px above the position and is skipped
    * once flag 8192 is set.
    */
   public final void render(Painter painter, Point pos, boolean animate) {
      MeshData mesh;
      if((mesh = this.getBank()) != null) {
         mesh.drawMasked(painter, this.stats[7], this.animTimers[0], pos, this.isFacingLeft(), this.slotValues);
         if(animate) {
            this.applyAnim();
         }

         if(!this.flags.hasFlags(8192)) {
            this.drawEffect(painter, new Point(pos.x, pos.y - 50));
         }

      }
   }

   /**
    * When slotValues is null and entryIndex is −1, nothing is written. For example, value 3 with
    * flag 0 stores 768.
    */
   private void setSlotValue(int slot, int value, int flag) {
      if(this.slotValues == null && this.entryIndex != -1) {
         this.slotValues = this.getBank().getDefaultFrames();
      }

      if(this.slotValues != null) {
         this.slotValues[slot] = (short)(value << 8 | flag & 255);
      }
   }

   /**
    * The name entry holds the slot index in its first two characters and the value in the rest;
    * for example, "0512" sets slot 5 to value 12. Null or empty entries are skipped.
    */
   private void loadItemValues(short itemId) {
      String text;
      if((text = GameData.itemNames[itemId][2]) != null && !text.equals("")) {
         this.setSlotValue(Integer.parseInt(text.substring(0, 2)), 
        		 			Integer.parseInt(text.substring(2)), 0);
      }

   }

   /**
    * Flag 8192 or any state from 23 to 27 makes the unit untargetable.
    */
   public final boolean isActive() {
      if(this.flags.hasFlags(8192)) {
         return false;
      } else {
         switch (this.stats[3]) {
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
            return false;
         default:
        	return true;
         }
        
      }
   }

   /**
    * Being hit ends the streak. Damage comes only from Evaluator attackers. hp at or below 0 leads
    * to dying state 26; otherwise the state is 22 + index.
    */
   public final void takeHit(Unit unit, int index) {
      this.setMoveDirection((short)Direction.compareFlag(unit.getX(), this.getX()));
      this.setFacing((short)Direction.compareFlag(this.getX(), unit.getX()));
      this.resetStreak();
      if(unit instanceof Evaluator) {
         int damage = ((Evaluator)unit).evaluate(this);
         this.addCurrent(-damage, 0);
         ResultPanel.addKills(damage);
         GameController.getInstance().showDamage(damage, this.position.minus(new Point(0, 60)), (byte)0);
         this.setDirection(this.levelStats[10] <= 0?(short)26:(short)(22 + index));
      }

   }

   /**
    * Hits from an external box tied to character skip the evade roll that scanEnemies makes. The
    * character is interrupted on each target it hits.
    */
   public final void onHit(Rect rect, Character character) {
      for(int i = 0; i < GameCanvas.game.unitCount; ++i) {
         Unit unit;
         EntityListener target;
         if((unit = GameCanvas.game.units[GameCanvas.game.unitOrder[i]]) instanceof EntityListener && unit.isNear(character) && rect.intersects(unit.getBodyBox()) && (target = (EntityListener)unit).isActive()) {
            this.engageTarget(target);
            character.interrupt(target);
         }
      }

   }

   /**
    * For example, base [6] = 40 with streak bonus 25 gives 50. In a skill state with listC base
    * 150 and extra 5, that becomes 50·150/100 + 5 = 80. Against defence 30 the difference is 50,
    * then noise of nextRandom(10) − 5 is added. A crit, whose chance is [12] capped at 70 percent,
    * doubles the difference before adding noise. Both results are at least 1.
    */
   public final int evaluate(EntityListener target) {
      int damage = this.levelStats[6];
      int bonus;
      if((bonus = this.getAttackBonus()) > 0) {
         damage += damage * bonus / 100;
      }

      short base;
      switch (this.stats[3]) {
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
         base = GameData.listC[this.skillIndex][6];
         short extra = GameData.listC[this.skillIndex][7];
         damage = damage * base / 100 + extra;
      default:
    	  break;
      }

      int diff = damage - target.getDefence();
      int noise = GameUtils.nextRandom(10) - 5;
      
      int dealt;
      
      if(GameUtils.chance100(Math.min(70, this.levelStats[12]))) {
         this.critHit = true;
         GameController.getInstance().startDecayingShake();
         GameController.getInstance().flashScreen(2, 16777215);
         GameController.getInstance().restartEffect(3, 1, this.position);
         GameController.getInstance().restartEffect(3, 7 + GameUtils.nextRandom(2), ((Unit)target).position);
         dealt = Math.max(1, diff * 2 + noise);
         GameController.getInstance().showCriticalDamage(dealt, ((Unit)target).position.minus(new Point(0, 40)), (byte)0);
      } else {
         dealt = Math.max(1, diff + noise);
         GameController.getInstance().showDamage(dealt, ((Unit)target).position.minus(new Point(0, 40)), (byte)0);
      }

      return dealt;
   }

   public final int getDefence() {
      return this.levelStats[8];
   }

   /**
    * Only one level is gained per call, and gainLevel zeroes progress, so any excess is lost. For
    * example, 90 + 30 against a threshold of 100 gives a level and progress 0.
    */
   public final void gainExperience(int amount) {
      this.levelProgress += amount;
      if(this.levelProgress >= this.levelStats[9]) {
         this.advanceLevel();
         GameController.getInstance().showPopupAt(6, 1, this.position);
         MusicPlayer.playLoseJingle();
      }

   }

   private int getAccuracy() {
      return this.levelStats[13];
   }

   /**
    * Dodging sets dodge state 21 and turns the unit by the same comparison takeHit uses for
    * facing.
    */
   public final void onEvade(Unit unit) {
      this.setFacing((short)Direction.compareFlag(this.getX(), unit.getX()));
      this.setDirection((short)21);
      GameController.getInstance().showPopup(43, this.position);
   }

   /**
    * Adds the current streak's drop bonus to base [15].
    */
   public final int getTotalCrit() {
      return this.levelStats[15] + this.getDropBonus();
   }

   /**
    * The field order must match load: levelStats ints, money, level, progress, statPoints, the
    * companion flag, then the bag.
    */
   public final void save(DataOutputStream stream) throws IOException {
      int length = this.levelStats.length;

      for(int i = 0; i < length; ++i) {
         stream.writeInt(this.levelStats[i]);
      }

      stream.writeInt(this.money);
      stream.writeShort(this.level);
      stream.writeInt(this.levelProgress);
      stream.writeShort(this.statPoints);
      stream.writeBoolean(this.companion != null);
      this.bag.save(stream);
   }

   /**
    * levelStats is read at its current length, so setupState must have sized it as it was at save
    * time. Saved stats already include equipment, so only the appearance is rebuilt after the
    * pools are cleared and the bag is reloaded.
    */
   public final void load(DataInputStream stream) throws IOException {
      int length = this.levelStats.length;

      for(int i = 0; i < length; ++i) {
         this.levelStats[i] = stream.readInt();
      }

      this.money = stream.readInt();
      this.level = stream.readShort();
      this.levelProgress = stream.readInt();
      this.statPoints = stream.readShort();
      if(stream.readBoolean()) {
         this.createCompanion();
      }

      this.bag.clearPools();
      this.bag.load(stream);
      this.refreshItemValues();
   }

   /**
    * Clearing slotValues first makes setSlotValue reload default frames before each equipped item
    * is reapplied.
    */
   public final void refreshItemValues() {
      this.slotValues = null;
      byte i = 0;
      while(i < 6){
         int hotkey;
         if((hotkey = this.bag.getHotkey(i)) != -1) {
            this.loadItemValues((short)(hotkey >> 16 & '\uffff'));
         }
         i = (byte) (i + 1);
      }

   }

   /**
    * Hurt states 22 and 23 never evade. Otherwise, the hit chance is the attacker's accuracy minus
    * [14], with a floor of 20 percent. For example, 50 − 10 gives a 40% hit chance and a 60%
    * evade.
    */
   public final boolean evades(int value) {
      switch (this.stats[3]) {
      case 22:
      case 23:
         return false;
      default:
          if(!GameUtils.chance100(Math.max(20, value - this.levelStats[14]))) {
             return true;
          } else {
             return false;
          }
      }
   }

   /**
    * Clears flags 8192 and 16384, restores 24 and full hp/mp, then enters state 19, which runState
    * handles with updateStateSkill.
    */
   public final void onRevive() {
      this.refillCurrent();
      this.flags.removeFlags(24576);
      this.flags.addFlags(24);
      this.setMoveDirection(this.getFacing());
      this.setDirection((short)19);
   }

   /**
    * The companion is placed at this unit's current position; load uses this to restore a saved
    * companion.
    */
   public final void createCompanion() {
      this.companion = new AutoMover();
      this.companion.position.x = this.position.x;
      this.companion.position.y = this.position.y;
   }

   public final void removeCompanion() {
      this.companion = null;
   }
}
