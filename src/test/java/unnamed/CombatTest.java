/*
 * Plays the first stage through GameHarness to check combat rules: damage, hit streaks, loot
 * pickup, wolf movement, levelling, potions, skills and death. Each test starts a new game, loads
 * the stage and waits for ShopScene. It then drives keys with press and time with frame, and reads
 * or forces state through stats, levelStats and the reflective get, set and field. Unit slots 1 to
 * 3 are taken as the wolves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Fighting in the first stage: blows both ways, loot, level-up, potions, skills and death. */
public class CombatTest extends GameHarness {

    @Before
    public void toTheStage() throws Exception {
        newGame();
        LoadingScreen.startAt(5, 48, 192, 1);
        until(ShopScene.class);
    }

    Monster wolf(int i) {
        return (Monster) GameCanvas.game.units[i];
    }

    /** Stands left of the wolf facing it, the other wolves out of reach, and swings once. */
    void swingAt(Monster wolf) {
        faceAlone(wolf);
        // Six frames after the key let the swing land before the next one starts.
        press('5');
        frame(6);
    }

    @Test
    public void blowsKillTheWolfWhichLeavesLootThatCanBePickedUp() throws Exception {
        for (int w = 1; w <= 3; w++) {
            wolf(w).stats[28] = 0; // no wolf strikes back
        }
        Monster wolf = wolf(1);
        wolf.stats[38] = 1000;
        hero().levelStats[12] = 0; // no critical blow, which kills the wolf alone and leaves no hit streak
        int heroHp = hero().levelStats[10], hp = wolf.levelStats[10];
        // A swing may leave the wolf's levelStats[10] unchanged. So the test swings up to 60 times
        // until that value falls, then again until the wolf carries flag 8192.
        for (int i = 0; i < 60 && wolf.levelStats[10] == hp; i++) {
            swingAt(wolf);
        }
        assertTrue(wolf.levelStats[10] < hp);
        for (int i = 0; i < 60 && !wolf.flags.hasFlags(8192); i++) {
            swingAt(wolf);
        }
        assertTrue(wolf.flags.hasFlags(8192));
        // With no wolf striking back, the hero's levelStats[10] is unchanged, and 30 is the
        // levelProgress one kill is expected to give.
        assertEquals(heroHp, hero().levelStats[10]);
        assertEquals(30, hero().levelProgress);
        assertTrue((Short) field(ResultPanel.class, "bonusScore") >= 2);
        RandomDropTask drop = EffectQueue.getInstance().peekFirst();
        frame(12);
        // After 12 frames the hero stands on the first queued drop with no companion, and one more
        // press of '5' claims it.
        hero().setPosition((short) drop.position.x, (short) drop.position.y);
        hero().companion = null;
        press('5');
        frame(20);
        assertFalse(drop.isUnclaimed());
        assertEquals(1, get(Achievements.getInstance(), "dropCount"));
    }

    @Test
    public void aLoneHitRunsOutSoTheNextHitsBuildAStreak() throws Exception {
        for (int w = 1; w <= 3; w++) {
            wolf(w).stats[28] = 0; // no wolf strikes back
        }
        hero().levelStats[12] = 0;
        wolf(1).levelStats[10] = 1000; // it lives through every blow here
        for (int i = 0; i < 60 && (Short) get(hero(), "streak") == 0; i++) {
            swingAt(wolf(1));
        }
        assertEquals((short) 1, get(hero(), "streak"));
        set(hero(), "lastHitTime", System.currentTimeMillis() - 3000); // its two seconds are over
        frame(1);
        assertEquals((short) 0, get(hero(), "streak"));
        for (int i = 0; i < 60 && (Short) get(hero(), "streak") < 2; i++) {
            swingAt(wolf(1));
        }
        assertEquals((short) 2, get(hero(), "streak"));
    }

    @Test
    public void aWolfThatBacksOffKeepsGoingUntilTheHeroIsOutOfItsRetreatRange() {
        for (int w = 1; w <= 3; w++) {
            wolf(w).stats[28] = 0; // close to the hero, a wolf always backs off
        }
        Monster wolf = wolf(1);
        // The wolf starts 24 px right of the hero, and the largest gap seen over 200 frames must
        // pass 60 px.
        hero().setPosition((short) (wolf.position.x - 24), (short) wolf.position.y);
        int farthest = 0;
        for (int i = 0; i < 200; i++) {
            frame(1);
            farthest = Math.max(farthest, wolf.position.x - hero().position.x);
        }
        assertTrue(farthest + " px", farthest > 60); // its retreat range reaches 60 px to each side
    }

    @Test
    public void wolvesWanderOnlyWhereTheyCanWalk() {
        Monster wolf = wolf(1); // at 232,168, tile 14,10
        // Columns 12 and 16 in rows 7 to 13 become walls. With 16 px tiles, every target must fall
        // in columns 13 to 15, which is x from 208 to 255.
        for (int row = 7; row <= 13; row++) { // walls 2 tiles to its left and right
            GameCanvas.game.map.setTile((byte) 2, 12, row, (byte) 1);
            GameCanvas.game.map.setTile((byte) 2, 16, row, (byte) 1);
        }
        for (int i = 0; i < 300; i++) {
            wolf.chooseWanderTarget();
            if (wolf.wanderTarget != null) {
                int x = wolf.wanderTarget.x;
                assertTrue("wanders to " + x, x >= 13 * 16 && x < 16 * 16);
            }
        }
    }

    @Test
    public void aSwingAtTheAirLeavesTheHeroUnhurt() {
        int hp = hero().levelStats[10];
        for (int i = 0; i < 4; i++) {
            press('5');
            frame(6);
        }
        assertEquals(hp, hero().levelStats[10]);
    }

    @Test
    public void enoughExperienceRaisesALevelAndCompletesItsAchievement() throws Exception {
        int points = hero().statPoints, hpMax = hero().levelStats[0];
        hero().levelStats[10] = 1;
        // levelStats[9] plus 7 reaches level 2. The 7 extra points are not kept, since
        // levelProgress is 0, and levelStats[10] and [11] refill to levelStats[0] and [1].
        hero().gainExperience(hero().levelStats[9] + 7);
        assertEquals(2, hero().level);
        assertEquals(0, hero().levelProgress);
        assertEquals(points + 5, hero().statPoints);
        assertTrue(hero().levelStats[0] > hpMax);
        assertEquals(hero().levelStats[0], hero().levelStats[10]);
        assertEquals(hero().levelStats[1], hero().levelStats[11]);
        int gold = hero().money;
        hero().addMoney(10);
        assertTrue(GameScreen.waiting);
        // The extra 100 gold and the waiting flag come with the completed achievement, and LSK
        // after two frames dismisses its message.
        assertEquals(gold + 10 + 100, hero().money);
        assertTrue(messages().contains("[c:FF00] Hoan thanh: [c:FFFFFF]Truong thanh"));
        frame(2);
        press(LSK);
        assertFalse(GameScreen.waiting);
    }

    @Test
    public void potionsHealUntilNoneAreLeft() throws Exception {
        hero().levelStats[10] = 10;
        // With no potion, '*' only shows a message. One added potion raises levelStats[10] from 10
        // to 60 and is used up.
        press('*');
        assertTrue(messages().contains("Thuoc Sinh mang da het"));
        hero().bag.addCount((short) 0, 1);
        press('*');
        assertEquals(60, hero().levelStats[10]);
        assertEquals(0, hero().bag.getCount(0));
    }

    @Test
    public void skillsCostMpAndCoolDown() throws Exception {
        int mp = hero().levelStats[11];
        press('1');
        assertEquals(mp - 10, hero().levelStats[11]); // Kiem khi costs 10 MP
        frame(30);
        press('1');
        assertTrue(messages().contains("Ky nang chua hoi phuc"));
        // setTimer(0, 0) clears the cooldown, so the next refusal can come only from MP 0.
        hero().bag.setTimer(0, 0);
        hero().levelStats[11] = 0;
        frame(30);
        press('1');
        assertTrue(messages().contains("Tinh luc khong du"));
    }

    @Test
    public void damageIsAttackLessDefenceAndCritsDoubleItAtMostSeventyPercent() throws Exception {
        Monster wolf = wolf(1);
        hero().levelStats[6] = 40;
        hero().levelStats[12] = 0;
        // With diff 39, a plain blow stays within 34 to 43. With levelStats[12] at 100, any result
        // of 73 or more counts as a crit. Here, 230 to 330 crits out of 400 brackets the 280 that
        // 70 percent would give.
        int diff = 40 - 1; // the wolf's defence is 1
        for (int i = 0; i < 50; i++) {
            int d = hero().evaluate(wolf);
            assertTrue(d + " for " + diff, d >= diff - 5 && d <= diff + 4);
        }
        hero().levelStats[12] = 100;
        int crits = 0;
        for (int i = 0; i < 400; i++) {
            int d = hero().evaluate(wolf);
            if (d >= 2 * diff - 5) {
                crits++;
            }
        }
        assertTrue(crits + " crits", crits > 230 && crits < 330);
    }

    @Test
    public void deathOffersReviveOrTownForATenthOfGoldAndExperience() throws Exception {
        hero().addMoney(500);
        hero().levelProgress = 40;
        hero().levelStats[10] = 1;
        hero().setPosition((short) (wolf(1).position.x - 20), (short) wolf(1).position.y);
        // Frames run until the DeathDialog appears, at most 600, and LSK dismisses any waiting
        // message on the way.
        for (int i = 0; i < 600 && !(screen() instanceof DeathDialog); i++) {
            frame(1);
            if (GameScreen.waiting) {
                press(LSK);
            }
        }
        assertTrue(screen() instanceof DeathDialog);
        frame(10);
        // DOWN picks the second option and FIRE twice confirms it, leading to scene 4. The
        // expected 450 and 36 are the 500 gold and 40 progress, each less a tenth.
        press(DOWN);
        press(FIRE);
        press(FIRE);
        until(ShopScene.class);
        assertEquals(4, GameCanvas.game.sceneId);
        assertEquals(450, hero().money);
        assertEquals(36, hero().levelProgress);
        assertEquals(hero().levelStats[0], hero().levelStats[10]);
    }
}
