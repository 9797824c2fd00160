package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import billing.Billing;
import engine.GameMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The game on MicroEmulator's own MIDP implementation, without a display. Once per class the
 * emulator is set up as its Headless app does (J2SE device "large", record stores in memory),
 * but its display component never paints, so the game loop's repaint() does nothing and the
 * test runs every frame itself through GameCanvas.paint. Each test starts GameMain as the
 * emulator starts a MIDlet, on empty record stores, with the game's classes loaded afresh
 * (as in a new process: the game keeps caches in statics that only a new process clears).
 */
@RunWith(GameHarness.Fresh.class)
public abstract class GameHarness {
    /**
     * Arrows, fire and soft keys use these negative codes. Digit keys are passed as their
     * characters ('2', '4', ...).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    GameMain midlet;
    GameCanvas canvas;
    private Graphics g;

    @BeforeClass
    public static void emulator() {
        EmulatorContext context = new EmulatorContext() {
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final InputMethod input = new J2SEInputMethod();
            final FontManager fonts = new J2SEFontManager();
            // This component never paints and has no image, so the game's repaint() requests go
            // nowhere.
            final DisplayComponent blind = new DisplayComponent() {
                public void addDisplayRepaintListener(DisplayRepaintListener l) {}
                public void removeDisplayRepaintListener(DisplayRepaintListener l) {}
                public MutableImage getDisplayImage() { return null; }
                public void repaintRequest(int x, int y, int w, int h) {}
            };
            public DisplayComponent getDisplayComponent() { return blind; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return GameHarness.class.getResourceAsStream(name); }
            // No URL is ever opened.
            public boolean platformRequest(String url) { return false; }
        };
        // "--rms memory" keeps record stores in memory, so nothing a test saves outlives the JVM.
        new Common(context).initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--quiet")),
                new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
    }

    @Before
    public void boot() throws Exception {
        // listRecordStores returns null when no store exists, hence the null check.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        start();
    }

    /** Starts the game as the emulator starts a MIDlet, on the record stores as they are. */
    public void start() throws Exception {
        // Order matters: the thread's context is set before GameMain is built, and the MIDlet is
        // made current before startApp.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new GameMain();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Display display = Display.getDisplay(midlet);
        // Waits at most about 2 s. If the canvas never appears, canvas stays null and the first
        // frame fails.
        waitFor(() -> display.getCurrent() != null);
        canvas = (GameCanvas) display.getCurrent();
        // The off-screen target is 240x320, the size of the game's view.
        g = Image.createImage(240, 320).getGraphics();
    }

    /** Ends the game loop; the loop then ends the MIDlet. */
    @After
    public void end() throws Exception {
        GameCanvas.stop();
        // Ending is asynchronous: the context is gone only once the loop has ended the MIDlet.
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 polls of 5 ms, about 2 s. It returns without failing on timeout, so callers
        // check the state themselves.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
        }
    }

    void frame(int n) {
        for (int i = 0; i < n; i++) {
            // One paint is one game frame, because nothing else paints the canvas.
            canvas.paint(g);
        }
    }

    /** Presses and releases a key: one frame sees it pressed, the next released. */
    void press(int key) {
        canvas.keyPressed(key);
        frame(1);
        canvas.keyReleased(key);
        frame(1);
    }

    /** Holds a key for some frames, then lets go and lets the step under way end. */
    void hold(int key, int frames) {
        canvas.keyPressed(key);
        frame(frames);
        canvas.keyReleased(key);
        // Three more frames let a step begun while the key was held finish before positions are
        // read.
        frame(3);
    }

    GameScreen screen() {
        return ScreenManager.getInstance().current;
    }

    Hero hero() {
        return GameCanvas.game.player;
    }

    /** Runs frames until the screen is of the given class; the loader works in its own thread. */
    void until(Class<?> type) throws InterruptedException {
        // At most 1000 frames. The first 60 run without sleeping; after that each sleeps 2 ms,
        // about 1.9 s in all, to give the loader thread time.
        for (int i = 0; i < 1000 && !type.isInstance(screen()); i++) {
            frame(1);
            Thread.sleep(i < 60 ? 0 : 2);
        }
        assertTrue("stuck on " + screen(), type.isInstance(screen()));
    }

    /** New game in slot 1, through the welcome dialog and the tutorial (walk right, attack). */
    void newGame() throws InterruptedException {
        until(TitleScreen.class);
        // Two FIREs on the title: new game, then slot 1.
        press(FIRE);
        press(FIRE);
        until(ShopScene.class);
        frame(2);
        // FIRE through the welcome dialog until the field scene is current again, at most 30
        // presses.
        for (int i = 0; i < 30 && !(screen() instanceof ShopScene); i++) {
            press(FIRE);
        }
        // The tutorial's two steps: walk right ('6'), then attack ('5').
        press('6');
        press('5');
        frame(12);
    }

    /**
     * Stands the hero left of a wolf of the first stage, facing it, and parks the stage's other
     * wolves far above or below it: a swing hits every wolf in its reach, and they chase the hero.
     */
    void faceAlone(Unit wolf) {
        // Units 1 to 3 are the stage's wolves. Each other wolf goes to the far side of the map
        // from this one: y 40 if this wolf is below 200, else 360.
        for (int w = 1; w <= 3; w++) {
            if (GameCanvas.game.units[w] != wolf) {
                GameCanvas.game.units[w].setPosition((short) wolf.position.x, (short) (wolf.position.y > 200 ? 40 : 360));
            }
        }
        // 20 px left of the wolf on the same row, with facing 1.
        hero().setPosition((short) (wolf.position.x - 20), (short) wolf.position.y);
        hero().setFacing((short) 1);
    }

    static String offerShown() throws Exception {
        return (String) field(HudPainter.class, "titleText");
    }

    /** OK on the offer shown: billing answers unpaid, the store ends. */
    void buyRefused(String offer) throws Exception {
        frame(2);
        assertEquals(offer, offerShown());
        press(FIRE);
        assertFalse(GameScreen.active);
        assertTrue(messages().contains("Mua that bai"));
    }

    /** OK on the offer shown, with billing answering paid for this one press. */
    void buyPaid() {
        // Billing is outside the reloaded packages, so its state outlives this test. The finally
        // resets it even when the press fails.
        Billing.answerPaid(true);
        try {
            press(FIRE);
        } finally {
            Billing.answerPaid(false);
        }
    }

    /** Offers the premium store (offer 4) as the elder's script does, and buys it paid. */
    void buyTheStore() {
        GameScreen.startOverlayScreen(4, true);
        frame(2);
        buyPaid();
        // At most four banners, each dismissed with LSK while the screen is waiting.
        for (int i = 0; i < 4 && GameScreen.waiting; i++) { // the purchase's achievement banners
            frame(2);
            press(LSK);
        }
    }

    static List<String> messages() throws Exception {
        List<String> texts = new ArrayList<>();
        for (Object m : GameScreen.messageQueue) {
            texts.add((String) get(m, "text"));
        }
        return texts;
    }

    /** A static field of the game, private or not. */
    static Object field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** A class loader that loads the game's classes (and the tests) anew, as a new process would. */
    static ClassLoader freshLoader(ClassLoader parent) {
        return new ClassLoader(parent) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only "unnamed." and "engine." classes are defined anew. Everything else,
                // including billing, MicroEmulator and JUnit, comes from the parent and is shared.
                if (!name.startsWith("unnamed.") && !name.startsWith("engine.")) {
                    return super.loadClass(name, resolve);
                }
                // The game's loader thread may load classes concurrently. The lock and
                // findLoadedClass make sure each class is defined only once, since a second
                // defineClass of the same name throws LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c == null) {
                        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                            byte[] code = in.readAllBytes();
                            c = defineClass(name, code, 0, code.length);
                        } catch (java.io.IOException e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                    return c;
                }
            }
        };
    }

    /** Runs each test in its own class loader for the game's packages and the test itself. */
    public static class Fresh extends BlockJUnit4ClassRunner {
        public Fresh(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected Statement methodBlock(FrameworkMethod method) {
            return new Statement() {
                public void evaluate() throws Throwable {
                    // The test class is loaded through a new loader, so GameHarness and the game's
                    // statics start empty. @BeforeClass is not rerun here: its emulator setup
                    // lives in shared MicroEmulator classes.
                    Class<?> type = Class.forName(getTestClass().getName(), true, freshLoader(Fresh.class.getClassLoader()));
                    new BlockJUnit4ClassRunner(type) {
                        Statement block() throws NoSuchMethodException {
                            // The normal per-method block of the reloaded class, with its @Before
                            // and @After. Only public no-argument methods can be found by name.
                            return methodBlock(new FrameworkMethod(type.getMethod(method.getName())));
                        }
                    }.block().evaluate();
                }
            };
        }
    }
}
