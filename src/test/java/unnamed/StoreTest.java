/*
 * Drives the gold shop by key presses and checks gold and bag counts. It then drives the premium
 * store's offers: opening the store, the crafting stone, revive and the roulette pick. buyRefused
 * checks that an unpaid billing answer grants nothing, and buyPaid checks that a paid one grants
 * the offer. The offers are reached from the field, the menu, the death dialog and a chest's
 * roulette.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The gold shop (TradeScreen) and the premium store (MapScene) with its billing. */
public class StoreTest extends GameHarness {

    @Test
    public void goldShopBuysSellsAtAFifthAndRefusesWithoutGold() throws Exception {
        newGame();
        hero().addMoney(1000);
        Unit merchant = GameCanvas.game.units[3];
        hero().setPosition((short) merchant.position.x, (short) (merchant.position.y + 16));
        frame(2);
        press(FIRE);
        assertTrue(screen() instanceof TradeScreen);
        press(FIRE);  // buy
        press(FIRE);  // consumables
        press(FIRE);  // HP potion
        press(RIGHT); // two
        press(FIRE);
        frame(2);
        press(FIRE);  // "Xac nhan mua?"
        // Two HP potions at 20 each cost 40, so 1000 becomes 960.
        assertEquals(960, hero().money);
        assertEquals(2, hero().bag.getCount(0));
        press(RSK);
        press(RSK);
        press(RIGHT); // sell
        press(FIRE);
        press(FIRE);
        press(FIRE);  // one HP potion
        press(FIRE);
        frame(2);
        press(FIRE);  // "Xac nhan ban ra?"
        // Selling one potion pays a fifth of 20, which is 4, so 960 becomes 964.
        assertEquals(964, hero().money);
        assertEquals(1, hero().bag.getCount(0));
        // Two RSK presses back out before RIGHT selects selling or LEFT selects buying.
        press(RSK);
        press(RSK);
        press(LEFT);  // buy
        press(FIRE);
        press(RIGHT); // weapons
        press(FIRE);
        int swords = hero().bag.getPoolCount(0);
        press(FIRE);
        frame(2);
        press(FIRE);
        // The sword costs 100, so 964 becomes 864, and the count of gear id 0 grows by one.
        assertEquals(864, hero().money);
        assertEquals(swords + 1, hero().bag.getPoolCount(0));
        // At 99 gold, one short of the price, the same purchase is refused and money and count
        // stay the same.
        hero().money = 99;
        press(FIRE);
        frame(2);
        press(FIRE);
        assertEquals(99, hero().money);
        assertEquals(swords + 1, hero().bag.getPoolCount(0));
        assertTrue(messages().contains("Tien vang khong du"));
    }

    @Test
    public void storeFromTheFieldAndTheCraftingStoneOfferRefusesUnpaid() throws Exception {
        newGame();
        buyTheStore();
        assertTrue(messages().contains("Mua thanh cong"));
        press(RSK);
        assertTrue(screen() instanceof MapScene);
        frame(2);
        // FIRE in the store takes the crafting stone offer; refused unpaid, it returns to the
        // field, which still takes movement keys.
        press(FIRE);
        buyRefused("Che Tao Thach");
        assertTrue(screen() instanceof ShopScene);
        int x = hero().position.x;
        hold(RIGHT, 10);
        assertTrue(hero().position.x > x);
        press(LSK);
        frame(12);
        // Three RIGHT and three DOWN reach the crafting stone in the menu. Its offer leads back to
        // the store, is refused again, and no stone enters the bag.
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        press(FIRE);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE); // "Mua Che Tao Thach"
        frame(2);
        press(FIRE); // to the store
        assertTrue(GameScreen.active);
        buyRefused("Che Tao Thach");
        assertEquals(0, hero().bag.getCount(GameData.indexType1));
        press(RSK);
        press(RSK);
        assertTrue(screen() instanceof ShopScene);
    }

    @Test
    public void reviveOfferRefusesUnpaidAndTheDeathDialogGoesOn() throws Exception {
        newGame();
        // levelStats[10] at 0 plus flag 8192 brings up the DeathDialog. The refused revive leaves
        // the flag set, and the dialog's menu still answers DOWN.
        hero().levelStats[10] = 0;
        hero().flags.addFlags(8192);
        frame(2);
        assertTrue(screen() instanceof DeathDialog);
        frame(2);
        press(FIRE); // "Song lai"
        assertTrue(GameScreen.active);
        buyRefused("Song lai");
        assertTrue(hero().flags.hasFlags(8192));
        press(DOWN);
        assertEquals(1, ((ListCursor) get(screen(), "menu")).cursor);
    }

    @Test
    public void roulettePickIsRefusedUnpaidAndAwardedWhenPaid() throws Exception {
        newGame();
        // Item 2 is a chest. The menu presses that follow use it, and the spin gets up to 400
        // frames to show its result.
        hero().bag.addCount((short) 2, 1); // a chest
        press(LSK);
        frame(12);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(FIRE); // use the chest
        SlotGame slot = (SlotGame) get(get(screen(), "currentScene"), "dialog");
        for (int i = 0; i < 400 && !(Boolean) get(slot, "resultShown"); i++) {
            frame(1);
        }
        frame(4);
        press(DOWN);
        press(FIRE); // "Truc tiep lua chon"
        frame(2);
        press(RIGHT);
        press(FIRE);
        frame(2);
        press(FIRE); // to the store
        assertTrue(GameScreen.active);
        buyRefused("Chon trang bi");
        ListCursor reel = (ListCursor) get(slot, "primaryReel");
        int cell = reel.cursor;
        // RIGHT must move the primary reel, and the prize under it is read before paying.
        press(RIGHT);
        assertNotEquals(cell, reel.cursor);
        int[] prizes = (int[]) get(slot, "slotIds");
        int chosen = prizes[reel.cursor];
        press(FIRE);
        frame(2);
        press(FIRE);
        frame(2);
        buyPaid();
        assertTrue(messages().contains("Mua thanh cong"));
        frame(2);
        press(LSK); // the purchase achievement's banner
        frame(2);
        assertEquals(chosen, get(slot, "winnerPacked"));
        // The paid prize becomes winnerPacked, and slotIds loses exactly one entry.
        assertEquals(prizes.length - 1, ((int[]) get(slot, "slotIds")).length);
    }
}
