/*
 * Drives the field menu's tabs with key presses on a new game and checks the hero, bag, quests and
 * flags they change, reading private scene fields by reflection. The saving tests chain through
 * restartAnd: a test saves, then a public method of a new instance, loaded in a new class loader
 * and started on the same record stores, continues the game from the title, asserts what came back
 * and may restart again itself. A bound item is addressed as its item id in the upper 16 bits and
 * the number returned by give in the lower.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.microedition.lcdui.Image;


import org.junit.Test;

/** The six menu tabs (LSK in the field), saving, and continuing a saved game from the title. */
public class MenuTest extends GameHarness {
    /**
     * Ids of counted bag items, passed to addCount and getCount.
     */
    static final short HP_POTION = 0, CHEST = 2, SCROLL = 3, STONE = 4, IRON = 6;
    /**
     * Ids of gear, compared with the upper 16 bits of a hotkey.
     */
    static final short WOODEN_SWORD = 0, RING = 4, IRON_SWORD = 5;

    /** Opens the menu in the field and moves right to the given tab (1-6). */
    void tab(int n) {
        press(LSK);
        // The twelve frames let the menu finish opening before any tab key is pressed.
        frame(12);
        for (int i = 1; i < n; i++) {
            press(RIGHT);
        }
    }

    void keys(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    Object scene() throws Exception {
        // The menu screen's open tab, read from its private field.
        return get(screen(), "currentScene");
    }

    /** A new game equips the wooden sword with no random bonus; this gives an item the same way. */
    int give(short item, int level) {
        // The returned number is the item's lower 16 bits in the bag's hotkeys and item lists.
        return hero().bag.bindPoolAndCommit(item, UnitStore.generateStats(item, level, (short) 0), true);
    }

    /**
     * Switches the phone off and on: ends this MIDlet, loads the game's classes (and this test class) anew,
     * as a new process would, starts the game there on the same record stores and runs the named method.
     */
    void restartAnd(String method, Object... args) throws Throwable {
        // The running loop is ended first, so only the new instance's game runs on the record
        // stores.
        end();
        // The loader's parent is the one above the per-test loader, so this class and the game's
        // classes are defined anew instead of reused.
        Object next = Class.forName(getClass().getName(), true, freshLoader(getClass().getClassLoader().getParent()))
            .getConstructor().newInstance();
        try {
            // start rather than boot, so the record stores are not emptied.
            next.getClass().getMethod("start").invoke(next);
            Arrays.stream(next.getClass().getMethods()).filter(m -> m.getName().equals(method)).findFirst()
                .orElseThrow(() -> new AssertionError("no method " + method)).invoke(next, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so that an assertion failing in the new instance fails this test as
            // itself.
            throw e.getCause();
        } finally {
            next.getClass().getMethod("end").invoke(next);
        }
    }

    /** Title: "Tiep tuc", slot 1. */
    void continueGame() throws Exception {
        until(TitleScreen.class);
        // DOWN picks the second title entry, the first FIRE chooses it, the second picks slot 1.
        keys(DOWN, FIRE, FIRE);
        until(ShopScene.class);
    }

    /** Runs one frame into an image and returns a band of its pixels. */
    int[] band(int y, int h) {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * h];
        // Copies h rows of 240 pixels starting at row y, so a band of 18 rows holds 4320 values.
        image.getRGB(pixels, 0, 240, 0, y, 240, h);
        return pixels;
    }

    static boolean globalUnlock() {
        // Byte 16 of record 0 of the global store is 1 once the store is bought.
        return RecordStoreHelper.loadRecord("DB_ZERO_GLOBAL", 0)[16] == 1;
    }

    @Test
    public void statsTabCommitsPointsWithLskAndDropsThemWithRsk() throws Exception {
        newGame();
        tab(1);
        int[] before = hero().levelStats.clone();
        int points = hero().statPoints;
        // The two RSK presses drop the pending points, so stats and points stay as they were.
        keys(FIRE, FIRE, RSK, RSK);
        assertArrayEquals(before, hero().levelStats);
        assertEquals(points, hero().statPoints);
        // This sequence ends with LSK, which commits the two points spent.
        keys(FIRE, FIRE, DOWN, FIRE, RSK, LSK);
        int[] s = hero().levelStats;
        assertEquals(points - 2, hero().statPoints);
        assertEquals(Arrays.asList(before[2] + 1, before[3] + 1, before[0] + 5, before[1] + 5, before[6] + 1),
                Arrays.asList(s[2], s[3], s[0], s[1], s[6]));
    }

    @Test
    public void equipmentTabEquipsWhatTheLevelAllowsAndBindsSkills() throws Exception {
        newGame();
        give(IRON_SWORD, 1);
        hero().bag.setSlot(0, (short) -1);
        int attack = hero().levelStats[6];
        tab(2);
        keys(FIRE, DOWN, FIRE);
        // the preview: the iron sword (attack 12, level 3) instead of the wooden one (5)
        assertEquals(attack + 12 - 5, ((int[]) get(scene(), "currentValues"))[6]);
        press(FIRE);
        // The level is too low for the iron sword, so hotkey 0 keeps the wooden sword.
        assertTrue(messages().contains("Cap bac chua du"));
        assertEquals(WOODEN_SWORD, hero().bag.getHotkey((byte) 0) >> 16);
        // Two levels more allow the sword; equipping it raises attack by 12 - 5 = 7.
        hero().gainLevel(2);
        attack = hero().levelStats[6];
        keys(FIRE, FIRE);
        assertEquals(IRON_SWORD, hero().bag.getHotkey((byte) 0) >> 16);
        assertEquals(attack + 12 - 5, hero().levelStats[6]);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT, FIRE, FIRE);
        // The sequence ends with slot 1 holding 0.
        assertEquals(0, hero().bag.getSlot(1));
    }

    @Test
    public void bagUsesAPotionRefusesTheScrollInTownAndOpensAChest() throws Exception {
        newGame();
        hero().bag.addCount(HP_POTION, 1);
        hero().bag.addCount(CHEST, 1);
        hero().bag.addCount(SCROLL, 1);
        tab(3);
        keys(FIRE, FIRE, FIRE, FIRE);
        assertEquals(0, hero().bag.getCount(HP_POTION));
        keys(RIGHT, FIRE, FIRE);
        // The scroll is refused in town and stays in the bag.
        assertTrue(messages().contains("Trong thanh khong the su dung Hoi Thanh Phu."));
        assertEquals(1, hero().bag.getCount(SCROLL));
        keys(LEFT, FIRE, FIRE);
        assertEquals(0, hero().bag.getCount(CHEST));
        assertNotNull(get(scene(), "dialog"));
    }

    @Test
    public void scrollOutsideTheTownLeadsBackToTown() throws Exception {
        newGame();
        hero().bag.addCount(SCROLL, 1);
        // Moves to scene 5 at 40,40, outside the town, for the scroll to have an effect.
        LoadingScreen.startAt(5, 40, 40, 0);
        until(ShopScene.class);
        tab(3);
        keys(FIRE, FIRE, FIRE, FIRE);
        until(ShopScene.class);
        assertEquals(4, GameCanvas.game.sceneId);
        assertEquals(Arrays.asList(168, 104), Arrays.asList(hero().position.x, hero().position.y)); // the arrival point
        assertEquals(0, hero().bag.getCount(SCROLL));
    }

    @Test
    public void bagEquipsGearOrOffersTheStoreWhenTheLevelIsTooLow() throws Exception {
        newGame();
        int ring = give(RING, 1);
        // Thirty swords fill the gear list, so the loop below must search for the ring's entry.
        for (int i = 0; i < 30; i++) {
            give(IRON_SWORD, 1);
        }
        tab(3);
        keys(FIRE, RIGHT, FIRE);
        int[] gear = (int[]) get(scene(), "itemData");
        // Moves right until the selection is the ring's entry, item id in the upper half, bag
        // number in the lower.
        for (int i = 0; gear[i] != (RING << 16 | ring); i++) {
            press(RIGHT);
        }
        keys(FIRE, FIRE);
        assertEquals(RING << 16 | ring, hero().bag.getHotkey((byte) 4));
        // An iron sword is above the level, so OK shows no store yet; the next OK opens the
        // overlay of kind 2.
        keys(RIGHT, FIRE, FIRE);
        assertEquals(WOODEN_SWORD, hero().bag.getHotkey((byte) 0) >> 16);
        assertFalse(GameScreen.active);
        press(FIRE);
        assertTrue(GameScreen.active);
        assertEquals(2, get(field(GameScreen.class, "overlayScreen"), "kind"));
    }

    @Test
    public void craftingMakesTheRecipeWithAStoneElseOffersTheStore() throws Exception {
        newGame();
        // Gold, 5 iron and a stone pay for the first recipe; achievement 3 is set done.
        hero().addMoney(300);
        hero().bag.addCount(IRON, 5);
        hero().bag.addCount(STONE, 1);
        Achievements.getInstance().getAchievement(3).done = true;
        int gold = hero().money;
        tab(4);
        keys(FIRE, FIRE, FIRE);
        frame(12);
        press(FIRE);
        frame(24);
        press(FIRE);
        // The first recipe costs 100 gold, 2 iron and the stone, and makes one iron sword: 5 - 2 =
        // 3 iron left.
        assertEquals(Arrays.asList(gold - 100, 3, 0, 1), Arrays.asList(hero().money,
                (int) hero().bag.getCount(IRON), (int) hero().bag.getCount(STONE), hero().bag.getPoolCount(IRON_SWORD)));
        press(FIRE);
        frame(12);
        assertFalse(GameScreen.active);
        // With no stone left, OK opens the store overlay of kind 0 and the iron is not spent.
        press(FIRE);
        assertTrue(GameScreen.active);
        assertEquals(0, get(field(GameScreen.class, "overlayScreen"), "kind"));
        assertEquals(3, hero().bag.getCount(IRON));
        GameScreen.stopScreen(); // the store closes
        press(FIRE);
        assertFalse("back from the store, OK asks again", GameScreen.active);
        hero().bag.addCount(STONE, 1);
        keys(RSK, RSK, DOWN, DOWN, FIRE, FIRE); // the chest recipe
        frame(12);
        press(FIRE);
        frame(24);
        press(FIRE);
        // The chest recipe takes 50 gold more (100 + 50 = 150 in all), the remaining 3 iron and
        // the new stone.
        assertEquals(Arrays.asList(gold - 150, 0, 0, 1), Arrays.asList(hero().money,
                (int) hero().bag.getCount(IRON), (int) hero().bag.getCount(STONE), (int) hero().bag.getCount(CHEST)));
    }

    @Test
    public void questLogListsTheQuestsAndRskAbandonsASideQuest() throws Exception {
        newGame();
        Quest main = QuestManager.getInstance().getQuest(0, 0), side = QuestManager.getInstance().getQuest(1, 0);
        QuestManager.getInstance().acceptQuest(main);
        QuestManager.getInstance().acceptQuest(side);
        tab(5);
        press(FIRE);
        // The accepted main quest is listed first among availableQuests; only the side quest is
        // among activeQuests.
        assertEquals(main, ((Quest[]) get(scene(), "availableQuests"))[0]);
        assertEquals(Arrays.asList(side), Arrays.asList((Quest[]) get(scene(), "activeQuests")));
        keys(DOWN, FIRE);
        assertEquals(side, get(get(scene(), "subMenu"), "selected"));
        frame(12);
        press(RSK);
        frame(12);
        press(FIRE);
        // Abandoning resets the side quest's state to 0 and leaves the main quest's state at 1.
        assertEquals(0, side.state);
        assertEquals(1, main.state);
        assertEquals(0, ((Quest[]) get(scene(), "activeQuests")).length);
    }

    @Test
    public void theMenuOpensAgainAfterAScreenShownOverIt() throws Exception {
        newGame();
        tab(5);
        QuestManager.deliverQuest(QuestManager.getInstance().getQuest(0, 0)); // its reward screen replaces the menu
        assertTrue(screen() instanceof QuestScreen);
        frame(12);
        press(FIRE);
        assertTrue(screen() instanceof SceneManager);
        // OK on the reward screen brings the menu back on its first tab.
        assertEquals(1, ((Scene) scene()).getType()); // back on the first tab
    }

    @Test
    public void systemTabSavesWhereAllowedShowsPanelsSetsSoundAndLeaves() throws Exception {
        newGame();
        // Flag 12 at 0 forbids saving; set to 1 it allows it.
        FeatureFlags.setValue(12, (short) 0);
        press(LSK);
        frame(12);
        keys(LEFT, FIRE, FIRE);
        assertTrue(messages().contains("Truoc mat khong the luu"));
        assertFalse(SaveManager.hasSaveSlot(0));
        FeatureFlags.setValue(12, (short) 1);
        press(FIRE);
        assertTrue(messages().contains("Luu tru thanh cong"));
        assertTrue(SaveManager.hasSaveSlot(0));
        keys(DOWN, FIRE);
        assertTrue((Boolean) get(scene(), "statsShown"));
        keys(FIRE, DOWN);
        // Rows 22 to 39 of the system menu, compared below with the same rows once the
        // achievements panel is shown.
        int[] menu = band(22, 18);
        press(FIRE);
        frame(12);
        assertTrue((Boolean) get(scene(), "achievementsShown"));
        assertFalse("the achievements panel replaces the system menu", Arrays.equals(menu, band(22, 18)));
        keys(FIRE, DOWN, FIRE);
        // The first sound entry turns sound on, the next turns it off.
        assertTrue(SoundPlayer.isEnabled());
        keys(DOWN, FIRE);
        assertFalse(SoundPlayer.isEnabled());
        keys(DOWN, FIRE);
        // The last entry leaves the game for the title.
        assertTrue(screen() instanceof TitleScreen);
    }

    @Test
    public void aSavedHeroComesBackAfterARestartAndContinue() throws Throwable {
        newGame();
        Hero h = hero();
        h.addMoney(500);
        h.gainLevel(2);
        h.bag.addCount(HP_POTION, 3);
        // An iron sword made at level 3 is used, which equips it in hotkey 0.
        h.useItem(IRON_SWORD, (short) give(IRON_SWORD, 3));
        h.bag.setSlot(2, (short) 0);
        QuestManager.getInstance().acceptQuest(QuestManager.getInstance().getQuest(1, 0));
        FeatureFlags.setValue(40, (short) 7);
        Hero2.setChoice(1, 0, (byte) 0);
        Hero2.recordStars((byte) 3);
        frame(12);
        press(RSK);
        // Walking left moves the hero off the start tile, so the saved place differs from a new
        // game's.
        hold(LEFT, 20);
        press(LSK);
        frame(12);
        // LEFT wraps to the system tab; the two FIRE presses save.
        keys(LEFT, FIRE, FIRE);
        restartAnd("continuedHeroIs", h.levelStats.clone(), kept(h));
    }

    /** What a save keeps besides the hero's stats; the place as a tile. */
    static int[] kept(Hero h) {
        // The place is kept as a tile (pixels divided by 16), so a small shift within a tile still
        // matches.
        return new int[] {h.level, h.money, h.bag.getCount(HP_POTION), h.bag.getHotkey((byte) 0), h.bag.getSlot(2),
            QuestManager.getInstance().getQuest(1, 0).state, FeatureFlags.getValue(40), Hero2.getStars(1, 0, 0),
            h.position.x / 16, h.position.y / 16};
    }

    public void continuedHeroIs(int[] stats, int[] kept) throws Throwable {
        continueGame();
        assertArrayEquals(stats, hero().levelStats);
        assertArrayEquals(kept, kept(hero()));
        // Tile 25,12 of scene 5, at its centre: 25 * 16 + 8 = 408, 12 * 16 + 8 = 200.
        LoadingScreen.startAt(5, 25 * 16 + 8, 12 * 16 + 8, 0);
        until(ShopScene.class);
        SaveManager.saveAll(); // saved in the stage, as the roulette's prize saves
        restartAnd("continuedInTownAt", 168, 104);
    }

    /** A game saved outside the town continues at the town arrival point. */
    public void continuedInTownAt(int x, int y) throws Exception {
        continueGame();
        // Scene 4 is the town, and 168,104 its arrival point.
        assertEquals(Arrays.asList(4, x, y), Arrays.asList(GameCanvas.game.sceneId, hero().position.x, hero().position.y));
    }

    @Test
    public void theBoughtStoreSurvivesALoadAndANewGame() throws Throwable {
        newGame();
        buyTheStore();
        SaveManager.saveAll();
        // The purchase sets the global record before any restart.
        assertTrue(globalUnlock());
        restartAnd("unlockSurvivesLoadAndNewGame");
    }

    public void unlockSurvivesLoadAndNewGame() throws Exception {
        continueGame();
        // Flag 49 comes back as 1 from the loaded save.
        assertEquals(1, FeatureFlags.getValue(49));
        SaveManager.saveAll();
        assertTrue(globalUnlock());
        ScreenManager.getInstance().setScreen(new TitleScreen());
        // A new game from the title also keeps flag 49 at 1 and the global record set.
        keys(FIRE, FIRE);
        until(ShopScene.class);
        assertEquals(1, FeatureFlags.getValue(49));
        SaveManager.saveAll();
        assertTrue(globalUnlock());
    }
}
