/*
 * Holds every quest group read from a data file and moves each quest through states 0 (before
 * acceptQuest), 1 (accepted), 2 (conditions met) and 3 (delivered). load must run first, because
 * every other method walks groups and groupCount. acceptQuest, refreshStates and onMonsterKilled
 * advance the states, and type 0 quests are delivered as soon as they complete. getMainQuests and
 * getSideQuests list quests by type. writeState and readState walk the groups in the same order,
 * so saved progress lines up only with the same quest data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Singleton manager that owns quest data, state transitions, and persistence.
 */
public final class QuestManager {

 private byte groupCount; // Số nhóm nhiệm vụ
 
 private QuestList[] groups; // Các nhóm nhiệm vụ
 /**
  * Sum of all group counts, used to size the scratch arrays in the listing methods so they never
  * overflow.
  */
 private int totalQuests; // Tổng số nhiệm vụ
 // Singleton
 private static QuestManager instance;

 private QuestManager() {
 }

 public static QuestManager getInstance() {
  if (instance == null) {
   instance = new QuestManager();
  }
  return instance;
 }
 
 /**
  * Nạp toàn bộ nhiệm vụ từ tệp: số nhóm, rồi dữ liệu từng nhóm.
  */
 
 public final void load(String path)
 {
  // An IOException is only printed, so the caller gets no signal that loading failed.
  try {
    DataReader reader = new DataReader(path);
    this.groupCount = reader.readByte();
    this.groups = new QuestList[this.groupCount];
    this.totalQuests = 0;

    for (byte g = 0; g < this.groupCount; g++) {
        this.groups[g] = new QuestList().readFrom(reader);
        this.totalQuests += this.groups[g].count;
    }
  } catch (IOException e) {
   e.printStackTrace();
  }
 }

 /**
  * Looks only in group 0.
  */
 public final Quest getQuestAt(int index) {
  return getQuest(0, index);
 }

 public final Quest getQuest(int group, int index) {
  if (group < 0 || group >= this.groupCount) return null;
  if (index < 0 || index >= this.groups[group].count) return null;
  return this.groups[group].quests[index];
 }

 public final void showGroup(int group) {
  if (group < 0 || group >= this.groupCount) return;
  QuestList qset = this.groups[group];
  ScreenManager.getInstance().setScreen(new QuestScreen(qset));
 }

 public final void acceptQuest(Quest q) 
 { // Nhận nhiệm vụ, hoặc hoàn thành ngay nếu đã đủ điều kiện.
  // Only quests in state 0 can be accepted, so a repeated call has no effect.
  if (q.state != 0)
   return;
  
  if (q.meetsConditions()) {
   completeQuest(q);
  } else {
   q.state = 1;
   GameScreen.showMessage(new StringBuffer().append("[c:FFFF00] Nhan duoc:[c:FFFFFF]").append(q.title()).toString());
  }
 }

 private void completeQuest(Quest q) 
 {
  q.state = 2;
  // Type 0 quests pass through state 2 straight to delivery, while other types stay at 2 until
  // deliverQuest is called.
  if (q.type == 0) {
   deliverQuest(q);
  } else {
   GameScreen.showMessage(new StringBuffer().append("[c:FF0000] Hoan thanh:[c:FFFFFF]").append(q.title()).toString());
  }
 }
 
 public static void deliverQuest(Quest q) 
 {
  q.state = 3;
  GameController.getInstance().showPopupAt(6, 0, GameCanvas.game.player.position); 
  GameScreen.showMessage(new StringBuffer().append("[c:FF00] Giao:[c:FFFFFF]").append(q.title()).toString());
  
  GameScreen current = ScreenManager.getInstance().current;
  
  // Reuses an open QuestScreen to show the rewards instead of opening a second one.
  if (current instanceof QuestScreen) {
   ((QuestScreen) current).showRewards(q, q.rewardsText());
  } else {
   ScreenManager.getInstance().setScreen(new QuestScreen(q, q.rewardsText()));
  }
 }

 public final byte getGroupStatus(byte group) {
  // A quest waiting to be handed in takes priority: the result is 2 if any quest is at state 2,
  // else 0 if any state 0 quest is available, else -1. The group must be a valid index.
  for (byte j = 0; j < this.groups[group].count; j++)
   if (this.groups[group].quests[j].state == 2)
    return 2;

  for (byte j = 0; j < this.groups[group].count; j++) {
   if (this.groups[group].quests[j].state == 0 && this.groups[group].quests[j].isAvailable())
    return 0;
  }

  return -1;
 }

 public final Quest[] getMainQuests() {
  int count = 0;
  // Stores (group, index) pairs first so the result array can be sized exactly to the number of
  // matches.
  byte[][] tmp = new byte[this.totalQuests][2];

  for (byte i = 0; i < this.groupCount; i++)
   for (byte j = 0; j < this.groups[i].count; j++) {
    Quest q = this.groups[i].quests[j];
    // Keeps type 0 quests whose state is neither 0 nor 3.
    if (q.type == 0 && q.state != 0 && q.state != 3)
     tmp[count++] = new byte[] { i, j };
   }

  Quest[] result = new Quest[count];
  for (byte k = 0; k < count; k++)
   result[k] = this.groups[tmp[k][0]].quests[tmp[k][1]];

  return result;
 }

 public final Quest[] getSideQuests() {
  int count = 0;
  int doCount = 0;
  byte[][] doTmp = new byte[this.totalQuests][2];
  byte[][] tmp = new byte[this.totalQuests][2];

  for (byte i = 0; i < this.groupCount; i++)
   for (byte j = 0; j < this.groups[i].count; j++) {
    Quest q = this.groups[i].quests[j];
    if (q.type != 1 || q.state == 0)
     continue;
    
    // Active and ready side quests come first and delivered ones after. If A (delivered) comes
    // before B (active) in the groups, the result is [B, A].
    switch (q.state) {
     case 1:
     case 2:
      tmp[count++] = new byte[] { i, j };
      break;
     case 3:
      doTmp[doCount++] = new byte[] { i, j };
      break;
    }
   }

  Quest[] result = new Quest[count + doCount];

  for (byte a = 0; a < count; a++)
   result[a] = this.groups[tmp[a][0]].quests[tmp[a][1]];
  
  for (byte b = 0; b < doCount; b++)
   result[count + b] = this.groups[doTmp[b][0]].quests[doTmp[b][1]];

  return result;
 }

 /**
  * Recompute quest states: completes active quests whose conditions hold
  * and reverts completed quests whose conditions no longer hold.
  */
 public final void refreshStates() {
  for (byte i = 0; i < this.groupCount; i++) {
   for (byte j = 0; j < this.groups[i].count; j++) {
    Quest q = this.groups[i].quests[j];
    switch (q.state) {
    case 1:
     // For a type 0 quest this delivers at once and ends at state 3, so the quest is not checked
     // again.
     if (q.meetsConditions())
      completeQuest(q);
     break;
    case 2:
     if (!q.meetsConditions())
      q.state = 1;
     break;
    }
   }
  }
 }

 /**
  * Cập nhật quá trình giết quái hoặc điều kiện khác cho từng quest đang Active.
  */
 public final void onMonsterKilled(int monsterType, int elite) {
  for (byte i = 0; i < this.groupCount; i++)
   for (byte j = 0; j < this.groups[i].count; j++)
    if (this.groups[i].quests[j].state == 1)
     this.groups[i].quests[j].countKill(monsterType, elite);

  // Runs after all counts are added, so a quest satisfied by this kill moves to state 2, or to 3
  // for type 0.
  refreshStates();
 }

 public final void writeState(DataOutputStream dos) throws IOException {
  for(byte i = 0; i < this.groupCount; i++)
   for(byte j = 0; j < groups[i].count; j++) {
    Quest q = groups[i].quests[j];
    q.writeTo(dos);
   }
 }
 
 /**
  * Reads in the order writeState wrote, into the quests already created by load.
  */
 public final void readState(DataInputStream dis) throws IOException {
  for(byte i = 0; i < this.groupCount; i++)
   for(byte j = 0; j < groups[i].count; j++) {
    Quest q = groups[i].quests[j];
    q.readProgressFrom(dis);
   }
 }
 
 public final void reset() {
  for(byte i = 0; i < this.groupCount; i++)
   for(byte j = 0; j < groups[i].count; j++) {
    Quest q = groups[i].quests[j];
    q.reset();
   }
 }
}
