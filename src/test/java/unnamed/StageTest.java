/*
 * Takes a new game to the gate and the WheelScreen stage select, then checks which stages open,
 * where the first region leads, and how a cleared stage is ranked, starred and unlocked. It also
 * checks the prize roulette that follows the result. rank sets ResultPanel's static totals and
 * opens a fresh panel, so ranking rules are tested without a fight. items counts the bag so that a
 * prize shows as exactly one more.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stage select, the stage result and the prize roulette. */
public class StageTest extends GameHarness {

    void toTheGate() throws Exception {
        newGame();
        Unit gate = GameCanvas.game.units[2];
        // Stands below unit 2, talks, waits for the wheel and gives it 12 more frames before any
        // test presses keys.
        hero().setPosition((short) gate.position.x, (short) (gate.position.y + 16));
        frame(2);
        press(FIRE);
        until(WheelScreen.class);
        frame(12);
    }

    @Test
    public void stageSelectOpensOnlyUnlockedStages() throws Exception {
        toTheGate();
        press(RIGHT);
        frame(8);
        assertEquals(1, get(screen(), "region"));
        // DOWN selects a stage where FIRE leaves detailOpen false. Back UP, FIRE opens the detail,
        // and the next FIRE enters scene 5.
        press(DOWN);
        press(FIRE);
        assertFalse((Boolean) get(screen(), "detailOpen"));
        press(UP);
        press(FIRE);
        frame(8);
        assertTrue((Boolean) get(screen(), "detailOpen"));
        press(FIRE);
        until(ShopScene.class);
        assertEquals(5, GameCanvas.game.sceneId);
    }

    @Test
    public void firstRegionLeadsBackToTown() throws Exception {
        toTheGate();
        press(FIRE);
        until(ShopScene.class);
        // FIRE on the first region returns to the town, scene 4, at arrival y 104.
        assertEquals(4, GameCanvas.game.sceneId);
        assertEquals(104, hero().position.y); // the town arrival point
    }

    @Test
    public void clearingTheStageRanksItAndOpensTheNext() throws Exception {
        toTheGate();
        press(RIGHT);
        frame(8);
        press(FIRE);
        frame(8);
        press(FIRE);
        until(ShopScene.class);
        frame(48);
        // Each of wolves 1 to 3 gets levelStats[10] set to 1 and is fought from 20 pixels to its
        // left with facing 1. Waiting banners get LSK instead of an attack. After each wolf, 30
        // more presses let the field run on.
        for (int w = 1; w <= 3; w++) {
            Monster wolf = (Monster) GameCanvas.game.units[w];
            wolf.levelStats[10] = 1;
            for (int i = 0; i < 100 && !(screen() instanceof ResultPanel) && wolf.levelStats[10] > 0; i++) {
                hero().setPosition((short) (wolf.position.x - 20), (short) wolf.position.y);
                hero().setFacing((short) 1);
                press(GameScreen.waiting ? LSK : '5');
            }
            for (int i = 0; i < 30; i++) {
                press(GameScreen.waiting ? LSK : '0');
            }
        }
        until(ResultPanel.class);
        // The rank is 0-based, so stars = rank + 1, and they are stored for region 1, stage 0.
        // Clearing it also unlocks stage 1 of region 1.
        int stars = (Byte) get(screen(), "rank") + 1;
        assertEquals(stars, Hero2.getStars(1, 0, 0));
        assertTrue(Hero2.isUnlocked(1, 1));
        assertTrue((Long) field(ResultPanel.class, "elapsedTime") >= 2000);
    }

    int rank(long millis, int damage, int combo) throws Exception {
        // Resetting first keeps the totals of earlier calls from adding up.
        ResultPanel.resetStats();
        ResultPanel.addTime(millis);
        ResultPanel.addKills(damage);
        ResultPanel.updateBonus((short) combo);
        ScreenManager.getInstance().setScreen(new ResultPanel());
        return (Byte) get(screen(), "rank");
    }

    @Test
    public void rankWeighsTimeDamageAndComboAndAPerfectOneNeedsNoDamage() throws Exception {
        newGame();
        LoadingScreen.startAt(5, 48, 192, 1);
        until(ShopScene.class);
        Hero2.setChoice(1, 0, (byte) 0);
        assertEquals(4, rank(0, 0, 20));
        assertEquals(3, rank(0, 1, 20));
        assertEquals(2, rank(60000, 100, 5));
        assertEquals(0, rank(300000, 200, 0));
        // The stars keep the best rank: 4 + 1 = 5, even after the last call ranks 0.
        assertEquals(5, Hero2.getStars(1, 0, 0));
    }

    /** Gear pieces and the count of every stackable item: a prize adds one either way, held before or not. */
    int items() {
        // Counts gear pieces as pool entries plus every stackable id in mapStats.
        int n = hero().bag.listPoolEntries().length;
        for (int id = 0; id < GameData.mapStats.length; id++) {
            n += hero().bag.getCount(id);
        }
        return n;
    }

    @Test
    public void rouletteAfterTheResultPaysAPrizeAndChargesForTheNextSpin() throws Exception {
        newGame();
        LoadingScreen.startAt(5, 48, 192, 1);
        until(ShopScene.class);
        rank(0, 0, 20);
        // Presses FIRE on the result panel, up to 40 times, until its roulette field exists.
        for (int i = 0; i < 40 && get(screen(), "roulette") == null; i++) {
            press(FIRE);
        }
        Object slot = get(screen(), "roulette");
        int items = items();
        for (int i = 0; i < 2000 && !(Boolean) get(slot, "resultShown"); i++) {
            frame(1);
        }
        assertEquals(items + 1, items());
        assertTrue(messages().contains("Tu dong luu tru"));
        assertTrue(SaveManager.hasSaveSlot(0));
        frame(12);
        // Sets the gold to exactly 999. A new spin is refused and the gold stays, while at 1000
        // the spin takes it all, leaving 0. That shows the next spin costs 1000.
        hero().addMoney(999 - hero().money);
        press(FIRE);
        press(FIRE);
        assertTrue(messages().contains("Tien vang khong du"));
        assertEquals(999, hero().money);
        hero().addMoney(1);
        press(FIRE);
        press(FIRE);
        assertEquals(0, hero().money);
        assertFalse((Boolean) get(slot, "resultShown"));
    }
}
