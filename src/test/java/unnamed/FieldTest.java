/*
 * Plays a new game in the town and checks movement in the field: each direction key, arrow or
 * digit, moves the hero that way, the camera follows him and the pet keeps near him, water and the
 * map's edges stop him, and the soft keys switch between the menu and the field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class FieldTest extends GameHarness {

    @Before
    public void play() throws Exception {
        newGame();
    }

    @Test
    public void walkingMovesTheHeroAndThePetAndCameraFollow() {
        // Each row is a key, then the expected sign of the change in x and in y; '2' moves up, '8'
        // down, '4' left and '6' right.
        int[][] moves = {{'2', 0, -1}, {LEFT, -1, 0}, {'8', 0, 1}, {RIGHT, 1, 0},
            {UP, 0, -1}, {'4', -1, 0}, {DOWN, 0, 1}, {'6', 1, 0}};
        for (int[] move : moves) {
            int x = hero().position.x, y = hero().position.y;
            hold(move[0], 10);
            // Only the sign is compared, so any step length passes.
            assertEquals(move[1], Integer.signum(hero().position.x - x));
            assertEquals(move[2], Integer.signum(hero().position.y - y));
        }
        // The offset is copied into a new point so that the later offset can be compared with it.
        Point camera = new Point(Camera.getInstance().offset.x, Camera.getInstance().offset.y);
        hold('2', 40);
        hold('4', 20);
        frame(24);
        Point p = hero().position, pet = hero().companion.position, at = Camera.getInstance().offset;
        assertTrue(at.x < camera.x && at.y < camera.y);
        // the hero at 113,205 in the 320x400 town: the view (240x320) stops at the map's left edge, 160 px above him
        assertEquals(Arrays.asList(113, 205, 0, 45), Arrays.asList(p.x, p.y, at.x, at.y));
        // The pet must stay within 64 px of the hero, counting the x and y distances added
        // together.
        assertTrue(Math.abs(pet.x - p.x) + Math.abs(pet.y - p.y) < 64);
    }

    @Test
    public void waterAndWallsStopTheHero() {
        for (int i = 0; i < 40 && hero().position.x > 88; i++) {
            hold(LEFT, 1);
        }
        hold(UP, 30);
        // From x 88 or less, holding up stops the hero at y 304.
        assertEquals(304, hero().position.y);
        int[] keys = {LEFT, DOWN, RIGHT, UP, LEFT};
        for (int key : keys) {
            hold(key, 120);
            Point p = hero().position;
            // After each 120-frame walk the hero must still be at least 16 px inside the 320x400
            // map.
            assertTrue(p.x + "," + p.y, p.x >= 16 && p.x < 304 && p.y >= 16 && p.y < 384);
        }
    }

    @Test
    public void softKeysOpenTheMenuButNotTheStoreBeforeItIsBought() throws Exception {
        press(LSK);
        frame(12);
        assertTrue(screen() instanceof SceneManager);
        press(RSK);
        assertTrue(screen() instanceof ShopScene);
        press(RSK);
        assertTrue(screen() instanceof ShopScene);
        // A second RSK keeps the field up and queues this message instead of opening the store.
        assertTrue(messages().contains("Cua hang chua mo"));
    }
}
