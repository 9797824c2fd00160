/*
 * Starts from the splash screen and checks the title menu. It covers a new game into the town,
 * continue on an empty save slot, help, the sound toggle and exit, each reached by DOWN or UP
 * presses from where the menu's cursor starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest extends GameHarness {

    @Test
    public void newGameLoadsTheTown() throws Exception {
        assertTrue(screen() instanceof SplashScreen);
        frame(45);
        // The splash still shows after 45 frames and has given way to the title by frame 55.
        assertTrue(screen() instanceof SplashScreen);
        frame(10);
        assertTrue(screen() instanceof TitleScreen);
        press(FIRE);
        // While FIRE is held down the LoadingScreen shows, and after release the load runs on to
        // the town, scene 4.
        canvas.keyPressed(FIRE);
        frame(1);
        assertTrue(screen() instanceof LoadingScreen);
        canvas.keyReleased(FIRE);
        until(ShopScene.class);
        assertEquals(4, GameCanvas.game.sceneId);
        // hero() is the very object stored as unit 0.
        assertSame(hero(), GameCanvas.game.units[0]);
    }

    @Test
    public void continueOnAnEmptySlotStartsNothing() throws Exception {
        until(TitleScreen.class);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        frame(24);
        // The only message is the no-save text, the title stays, and no game is created.
        assertEquals(Arrays.asList("Chua co du lieu luu"), messages());
        assertTrue(screen() instanceof TitleScreen);
        assertNull(GameCanvas.game);
    }

    @Test
    public void helpShowsTheHelpTextUntilTheRightSoftKey() throws Exception {
        until(TitleScreen.class);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertTrue(((String) get(screen(), "text")).startsWith("Di chuyen: 2 4 6 8."));
        press(RSK);
        assertNull(get(screen(), "text"));
        // After RSK clears the text, DOWN moves from the help item to cursor 3, so the menu keeps
        // its place.
        press(DOWN);
        assertEquals(3, ((ListCursor) get(screen(), "menu")).cursor);
    }

    @Test
    public void soundItemTogglesSound() throws Exception {
        until(TitleScreen.class);
        boolean before = SoundPlayer.isEnabled();
        press(UP);
        press(UP);
        press(FIRE);
        assertNotEquals(before, SoundPlayer.isEnabled());
        press(FIRE);
        assertEquals(before, SoundPlayer.isEnabled());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        until(TitleScreen.class);
        press(UP);
        press(FIRE);
        // The MIDlet has ended once the bridge holds no context for it.
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
