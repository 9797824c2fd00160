/*
 * Tracks game progress counters and the completion of achievement entries read from a data file,
 * through one lazily created shared instance. Game events bump a counter, then call
 * checkAchievements with a type code. That call marks each undone entry of that type done once
 * isConditionMet holds, and complete grants it and shows the popups. loadData must run before any
 * event method, save, restore or reset, because it allocates the entry, counter and flag arrays
 * they use. save and restore use one field order, so a change to either needs the same change to
 * the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Achievements {
   private static Achievements instance;
   /**
    * Entries from loadData; each holds a type code, a points threshold, a bonusPoints value and a
    * done flag, which the checks read.
    */
   private RewardData[] achievements;
   private int craftCount;
   private int maxMultiKill;
   /**
    * Per-kind counts for onChestOpened, indexed by chest kind; loadData makes six slots, so kinds
    * 0 to 5 are valid.
    */
   private int[] counters;
   private int dropCount;
   public long playTime;
   /**
    * Time of the previous updatePlayTime call, in the unit of that method's argument.
    */
   private long lastTime;
   private int enemyCount;
   private int rewardPoints;
   /**
    * Six flags set by grantReward or setFlag; type 4 entries test the flag whose index is their
    * points value.
    */
   private boolean[] flags;

   private Achievements() {
   }

   public static Achievements getInstance() {
      if (instance == null) {
         instance = new Achievements();
      }

      return instance;
   }

   /**
    * Reads a short count and then that many entries from the same reader. On an IOException the
    * trace is printed, and this call does not allocate counters or flags.
    */
   public final void loadData(String path) {
      DataReader reader = new DataReader(path);

      try {
         short count = reader.readShort();
         this.achievements = new RewardData[count];

         for(int i = 0; i < count; ++i) {
            this.achievements[i] = new RewardData();
            this.achievements[i].read(reader);
         }

         this.counters = new int[6];
         this.flags = new boolean[6];
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final int getCount() {
      return this.achievements != null ? this.achievements.length : 0;
   }

   public final RewardData getAchievement(int index) {
      // No bounds check, so an index outside the loaded entries throws.
      return this.achievements != null ? this.achievements[index] : null;
   }

   public final void onCraft() {
      ++this.craftCount;
      this.checkAchievements(3);
   }

   public final void onLevelUp() {
      this.checkAchievements(1);
   }

   /**
    * Only a new best is stored and checked; an equal or lower count does nothing.
    */
   public final void setMaxMultiKill(int count) {
      if (count > this.maxMultiKill) {
         this.maxMultiKill = count;
         this.checkAchievements(8);
      }

   }

   public final void onChestOpened(int chestKind) {
      // A chestKind outside 0 to 5 throws ArrayIndexOutOfBoundsException.
      ++this.counters[chestKind];
      this.checkAchievements(2);
   }

   public final void onDrop() {
      ++this.dropCount;
      this.checkAchievements(6);
   }

   public final void updatePlayTime(long currentTime) {
      // A gap above 60000 is treated as a pause and not added, but lastTime still advances.
      // Example: calls at 10000 and then 40000 add 30000; a next call at 200000 adds nothing.
      long delta = currentTime - this.lastTime;
      if (delta <= 60000L) {
         this.playTime += delta;
         this.checkAchievements(0);
      }

      this.lastTime = currentTime;
   }

   public final void onEnemyKill() {
      // Counted only for getStatsText; no achievement check runs here.
      ++this.enemyCount;
   }

   public final void onStarsRecorded() {
      this.checkAchievements(7);
   }

   /**
    * Adds value to the running total and sets flag type. Type 5 entries (total threshold) are
    * checked first, then type 4 entries (flag).
    */
   public final void grantReward(int type, int value) {
      this.rewardPoints += value;
      this.setFlag(type);
      this.checkAchievements(5);
      this.checkAchievements(4);
   }

   public final void setFlag(int index) {
      this.flags[index] = true;
   }

   public final boolean isFlagSet(int index) {
      return this.flags[index];
   }

   private void checkAchievements(int type) {
      for(int i = 0; i < this.achievements.length; ++i) {
         // Done entries are skipped, so each entry completes at most once until reset or restore
         // clears its flag.
         if (!this.achievements[i].done && this.achievements[i].type == type && this.isConditionMet(this.achievements[i])) {
            this.achievements[i].done = true;
            complete(this.achievements[i]);
         }
      }

   }

   private boolean isConditionMet(RewardData condition) {
      switch(condition.type) {
      case 0:
         // points is multiplied by 1000 before the comparison, so points 60 needs a playTime of at
         // least 60000.
         return this.playTime >= condition.points * 1000L;
      case 1:
         return GameCanvas.game.player.level >= condition.points;
      case 2:
         // points selects the chest kind and bonusPoints is the count needed; for example points 2
         // with bonusPoints 5 needs five chests of kind 2.
         return this.counters[condition.points] >= condition.bonusPoints;
      case 3:
         return this.craftCount >= condition.points;
      case 4:
         return this.flags[condition.points];
      case 5:
         return this.rewardPoints >= condition.points;
      case 6:
         return this.dropCount >= condition.points;
      case 7:
         return Hero2.isUnlocked(condition.points, condition.bonusPoints);
      case 8:
         return this.maxMultiKill >= condition.points;
      default:
         return false;
      }
   }

   public final String getStatsText() {
      StringBuffer text = new StringBuffer();
      text.append("Thoi gian: ").append(GameUtils.formatTime(this.playTime)).append('\n');
      text.append("Lien kich lon nhat: ").append(this.maxMultiKill).append('\n');
      text.append("So luong ke dich: ").append(this.enemyCount).append('\n');
      return text.toString();
   }

   private static void complete(RewardData achievement) {
      achievement.grant();
      GameController.getInstance().showPopupAt(6, 8, GameCanvas.game.player.position);
      GameScreen.showDialog("Thanh tuu hoan thanh", achievement.describe());
      GameScreen.showMessage((new StringBuffer()).append("[c:FF00] Hoan thanh: [c:FFFFFF]").append(achievement.title).toString());
   }

   public final void save(DataOutputStream stream) throws IOException {
      // The entry count is written first so that restore can read a save holding a different
      // number of entries.
      stream.writeShort(this.achievements.length);

      for(int i = 0; i < this.achievements.length; ++i) {
         stream.writeBoolean(this.achievements[i].done);
      }

      stream.writeInt(this.craftCount);
      stream.writeInt(this.maxMultiKill);
      stream.writeShort(this.counters.length);

      for(int i = 0; i < this.counters.length; ++i) {
         stream.writeInt(this.counters[i]);
      }

      stream.writeInt(this.dropCount);
      stream.writeInt(this.enemyCount);
      stream.writeLong(this.playTime);
      stream.writeLong(this.lastTime);
      stream.writeInt(this.rewardPoints);

      for(int i = 0; i < this.flags.length; ++i) {
         stream.writeBoolean(this.flags[i]);
      }

   }

   /**
    * Reads in save's order. Stored entries or counters beyond the current arrays are read and
    * dropped; missing ones keep their current values. Flags have no stored length and are read up
    * to the current array length.
    */
   public final void restore(DataInputStream stream) throws IOException {
      short achievementsLength = stream.readShort();

      for(int i = 0; i < achievementsLength; ++i) {
         boolean done = stream.readBoolean();
         if (i < this.achievements.length && this.achievements[i] != null) {
            this.achievements[i].done = done;
         }
      }

      this.craftCount = stream.readInt();
      this.maxMultiKill = stream.readInt();
      short countersLength = stream.readShort();

      for(int i = 0; i < countersLength; ++i) {
         int count = stream.readInt();
         if (i < this.counters.length) {
            this.counters[i] = count;
         }
      }

      this.dropCount = stream.readInt();
      this.enemyCount = stream.readInt();
      this.playTime = stream.readLong();
      this.lastTime = stream.readLong();
      this.rewardPoints = stream.readInt();

      for(int i = 0; i < this.flags.length; ++i) {
         this.flags[i] = stream.readBoolean();
      }

   }

   public final void reset() {
      for(int i = 0; i < this.achievements.length; ++i) {
         this.achievements[i].done = false;
      }

      this.craftCount = 0;
      this.maxMultiKill = 0;

      for(int i = 0; i < this.counters.length; ++i) {
         this.counters[i] = 0;
      }

      this.dropCount = 0;
      this.enemyCount = 0;
      this.playTime = 0L;
      // Setting lastTime to now means the first updatePlayTime after a reset counts only the time
      // since the reset.
      this.lastTime = System.currentTimeMillis();
      this.rewardPoints = 0;

      for(int i = 0; i < this.flags.length; ++i) {
         this.flags[i] = false;
      }

   }
}
