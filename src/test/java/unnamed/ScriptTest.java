/*
 * Plays a new game frame by frame through the inherited harness calls and checks the script layer.
 * It covers NPC talk that opens dialogs and takes quests, kills and bag items that move quest
 * state, and the store the elder offers once the main quest is done. It also drives events built
 * from raw condition bytes, a scripted camera pan and the tutorial's key filter. Two shared steps
 * do most of the driving: talkTo stands the hero just below a unit and presses FIRE, and settle
 * keeps answering banners and dialogs until ShopScene, the field screen, is back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Scripts, NPC talk, quests, the tutorial and achievements. */
public class ScriptTest extends GameHarness {

    /** Runs frames until the field screen is back (scripts, dialogs and pans end; banners closed). */
    void settle() {
        frame(3);
        // Runs at most 300 single frames. A GameScreen.waiting banner gets LSK, a DialogScene gets
        // FIRE, and any other screen just gets time. The assertion after the loop fails with the
        // stuck screen's name rather than looping for ever.
        for (int i = 0; i < 300 && !(screen() instanceof ShopScene); i++) {
            frame(1);
            if (GameScreen.waiting) {
                press(LSK);
            } else if (screen() instanceof DialogScene) {
                press(FIRE);
            }
        }
        assertTrue("stuck on " + screen(), screen() instanceof ShopScene);
    }

    void talkTo(int unit) {
        Unit npc = GameCanvas.game.units[unit];
        // Places the hero 16 pixels below the unit, then lets two frames pass before FIRE, so the
        // field has seen the move when the key is read.
        hero().setPosition((short) npc.position.x, (short) (npc.position.y + 16));
        frame(2);
        press(FIRE);
    }

    @Test
    public void elderTalksOffersAChoiceAndTheQuestIsTaken() throws Exception {
        newGame();
        Unit guard = GameCanvas.game.units[6];
        // The guard must lack flag 16 before the talk, so finding the flag at the end shows the
        // quest script set it.
        assertFalse(guard.flags.hasFlags(16));
        talkTo(1);
        assertEquals((byte) 0, get(screen(), "type"));
        // Type 0 pages are paged with FIRE until the type changes. The next assertion expects type
        // 2, the choice, and the FIRE after it takes the option under the cursor.
        while (get(screen(), "type").equals((byte) 0)) {
            press(FIRE);
        }
        assertEquals((byte) 2, get(screen(), "type"));
        press(FIRE);
        settle();
        Quest quest = QuestManager.getInstance().getQuestAt(0);
        assertEquals(1, quest.state);
        assertEquals(quest, QuestManager.getInstance().getMainQuests()[0]);
        assertTrue(guard.flags.hasFlags(16));
        // The expected y is 9*16+8 = 152 plus 3*16 = 48, so 200. A walker count of 0 shows no
        // scripted walk is still running after settle.
        assertEquals(9 * 16 + 8 + 3 * 16, guard.position.y);
        assertEquals(0, Walker.activeCount);
    }

    @Test
    public void killsAdvanceTheMainQuestWhichPaysOnCompletion() throws Exception {
        newGame();
        hero().gainLevel(4);
        hero().addMoney(0);
        // LSK answers a waiting banner, the same way settle does.
        press(LSK);
        Quest quest = QuestManager.getInstance().getQuestAt(0);
        QuestManager.getInstance().acceptQuest(quest);
        // Loads scene 5 directly and waits for the field, skipping the stage select.
        LoadingScreen.startAt(5, 48, 192, 1);
        until(ShopScene.class);
        Unit wolf = GameCanvas.game.units[1];
        int gold = hero().money, potions = hero().bag.getCount(0);
        // Up to 200 attacks: faceAlone lines the hero up with the wolf, and '5' attacks until the
        // wolf carries flag 8192.
        for (int i = 0; i < 200 && !wolf.flags.hasFlags(8192); i++) {
            faceAlone(wolf);
            press('5');
        }
        assertEquals(1, quest.conditions[0].progress);
        assertEquals(1, quest.state);
        // One kill gives progress 1 and leaves the quest in state 1. Progress is then set to 2, so
        // one more kill reaches the 3 wolves the main quest asks for.
        quest.conditions[0].progress = 2;
        Monster next = (Monster) GameCanvas.game.units[2];
        // With levelStats[10] at 1, the loop below needs few hits. It stops as soon as the
        // QuestScreen completion panel shows.
        next.levelStats[10] = 1;
        for (int i = 0; i < 40 && !(screen() instanceof QuestScreen); i++) {
            faceAlone(next);
            press('5');
        }
        assertEquals(3, quest.state);
        assertTrue(screen() instanceof QuestScreen);
        frame(2);
        press(FIRE);
        // FIRE on the panel pays the main quest's reward, 200 gold and 3 of item 0 (HP potions).
        // Both are measured against the totals taken before the fight.
        assertEquals(gold + 200, hero().money);
        assertEquals(potions + 3, hero().bag.getCount(0));
    }

    @Test
    public void elderOffersTheStoreOnceTheMainQuestIsDoneAndUnpaidItStaysClosed() throws Exception {
        newGame();
        FeatureFlags.setValue(21, (short) 1);
        talkTo(1);
        // While the main quest is unfinished, the elder's talk leaves GameScreen.active false.
        // Forcing state 3 makes the same talk open the store.
        settle();
        assertFalse(GameScreen.active);
        QuestManager.getInstance().getQuestAt(0).state = 3;
        talkTo(1);
        settle();
        assertTrue(GameScreen.active);
        buyRefused("Mo cua hang");
        // buyRefused runs the offer with billing answering unpaid. Value 49 staying 0 shows
        // nothing was granted.
        assertEquals(0, FeatureFlags.getValue(49));
    }

    @Test
    public void smithGivesTheSideQuestAndTakesItBack() throws Exception {
        newGame();
        talkTo(4);
        assertTrue(screen() instanceof QuestScreen);
        press(FIRE);
        // The quest panel is paged with FIRE until its steps field is null, and the FIRE after
        // that accepts the quest.
        while (get(screen(), "steps") != null) {
            press(FIRE);
        }
        press(FIRE);
        settle();
        Quest quest = QuestManager.getInstance().getQuest(1, 0);
        assertEquals(1, quest.state);
        hero().bag.addCount((short) 6, 2);
        // Adding two of item 6, the iron the side quest asks for, moves the quest to state 2 on
        // its own, without any talk.
        assertEquals(2, quest.state);
        talkTo(4);
        press(FIRE);
        assertTrue(get(screen(), "rewardText") != null);
        frame(2);
        press(FIRE);
        settle();
        assertEquals(3, quest.state);
        // Handing in removes both iron and pays two of item 1, the quest's MP potion reward.
        assertEquals(0, hero().bag.getCount(6));
        assertEquals(2, hero().bag.getCount(1));
    }

    /** Whether an always-firing event of the elder runs under the given condition bytes. */
    boolean fires(int... condition) {
        // Builds the head {4, 1, condition...}. For example, fires(2, 0, 30, 0, 2, 0xFF, 0xFE)
        // gives the bytes 4, 1, 2, 0, 30, 0, 2, -1, -2.
        byte[] head = new byte[condition.length + 2];
        head[0] = 4;
        head[1] = 1;
        for (int i = 0; i < condition.length; i++) {
            head[i + 2] = (byte) condition[i];
        }
        return runs(head, new byte[] {0});
    }

    /** Gives the elder one event of the given head and script, and lets it start. */
    boolean runs(byte[] head, byte[] script) {
        // Swaps in level data holding a single event with a one-byte script and points the
        // ScriptEngine at it. Clearing triggered first means the value returned comes from this
        // event alone.
        GameCanvas.game.levelData = new FeatureFlags(new byte[][][] {{head}}, new byte[][][] {{script}});
        ScriptEngine.getInstance().setLevelData(GameCanvas.game.levelData);
        Unit elder = GameCanvas.game.units[1];
        elder.animator.triggered = false;
        ScriptEngine.getInstance().processEvents(elder);
        return elder.animator.triggered;
    }

    @Test
    public void conditionsReadSignedOperandsAndDecide() throws Exception {
        newGame();
        // Operands are two signed bytes with the high byte first, so 0xFF, 0xFE reads 0xFFFE = -2,
        // and 0, 1 reads 1.
        FeatureFlags.setValue(30, (short) -2);
        assertTrue(fires(2, 0, 30, 0, 2, 0xFF, 0xFE));   // variable 30 == -2
        assertFalse(fires(2, 0, 30, 0, 0, 0xFF, 0xFE));  // variable 30 > -2
        assertTrue(fires(2, 0, 30, 0, 4, 0, 1));         // variable 30 < 1
        assertFalse(fires(4, 0, 0, 0, 1, 0, 1));         // HP potions >= 1
        // One HP potion in the bag turns the same potion condition from false to true.
        hero().bag.addCount((short) 0, 1);
        assertTrue(fires(4, 0, 0, 0, 1, 0, 1));
        assertFalse(fires(0, 0, 0, 0, 4, 0, 0));         // main quest under way
        QuestManager.getInstance().acceptQuest(QuestManager.getInstance().getQuestAt(0));
        assertTrue(fires(0, 0, 0, 0, 4, 0, 0));
        assertFalse(fires(1, 0, 0, 0, 1, 0, 0));         // a unit without stats
        assertFalse(fires(6, 0, 1, 0, 0, 0, 1, 0, 0));   // the stats of another unit (the elder), which has none
        assertFalse(fires(9, 0, 0, 0, 0));               // no answer to choice 0 yet
    }

    @Test
    public void aPanSkipsAMissingUnitGlidesToTheNextAndGivesTheCameraBack() throws Exception {
        newGame();
        hero().setPosition((short) 24, (short) 380);
        // Thirty frames let the camera settle, so the pan starts from a known offset of 0,80.
        frame(30);
        Camera camera = Camera.getInstance();
        assertEquals(Arrays.asList(0, 80), Arrays.asList(camera.offset.x, camera.offset.y));
        camera.controls.m_Flags = 3; // the view follows sideways only
        // scroll mode 0 (steady steps), a pan to unit 99 (not in the town), a pan to the merchant at 232,136 in steps of 4
        assertTrue(runs(new byte[] {4, 0}, new byte[] {3, 16, 0, 1, 0, 0, 0, 0, 25, 0, 99, 0, 4, 25, 0, 3, 0, 4}));
        List<Integer> ys = new ArrayList<>();
        // Records the vertical offset every frame for up to 60 frames, stopping when the field is
        // back. A restored m_Flags of 3 afterwards shows the pan handed back the follow mode it
        // found.
        for (int i = 0; i < 60 && !(screen() instanceof ShopScene); i++) {
            frame(1);
            ys.add(camera.offset.y);
        }
        assertTrue(screen() instanceof ShopScene);
        assertTrue(ys.toString(), ys.contains(40)); // halfway from 80 down to the top (0)
        assertEquals(Arrays.asList(80, 0), Arrays.asList(camera.offset.x, camera.offset.y)); // held at the right edge
        assertEquals(3, camera.controls.m_Flags);
    }

    @Test
    public void tutorialLetsOnlyItsKeyThrough() throws Exception {
        newGame();
        // Tutorial 0 first waits for '6'. LEFT and '8' leave x unchanged, and only '6' moves the
        // hero.
        ScriptPlayer.getInstance().play(0);
        int x = hero().position.x;
        hold(LEFT, 10);
        hold('8', 10);
        assertEquals(x, hero().position.x);
        hold('6', 10);
        assertTrue(hero().position.x > x);
        press('5');
        // After '5' ends the tutorial, LEFT works again: x ends below x + 30 after the earlier
        // walk right.
        hold(LEFT, 10);
        assertTrue(hero().position.x < x + 30);
        DialogScript page = new DialogScript(); // a page of two steps, each waiting for two presses
        page.ids = new int[] {8, 262144};
        page.counts = new byte[] {2, 2};
        page.run();
        // The steps need 2 + 2 = 4 advance calls in all. After three the page is still open, and
        // the fourth closes it.
        page.advance();
        page.advance();
        page.advance();
        assertFalse(page.isDone());
        page.advance();
        assertTrue(page.isDone());
    }
}
