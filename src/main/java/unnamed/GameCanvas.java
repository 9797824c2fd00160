package unnamed;

import engine.GameMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The core class in a {@link javax.microedition.midlet.MIDlet}. This extends
 * {@link javax.microedition.lcdui.Canvas} and implements {@link Runnable}.
 */
public final class GameCanvas extends Canvas implements Runnable {

   private static boolean running;
   private Painter buffer;
   private ScreenManager sceneManager;
   /**
    * The shared game state
    */
   public static SaveState game;
   /**
    * Frame per second of the game's engine
    */
   public static int frameRate;
   /**
    * Whether sound was enabled when the canvas was hidden
    */
   private static boolean wasPlaying;

   /**
    * Everything is loaded before the loop thread starts, so the first frame never sees half-loaded
    * data.
    */
   public GameCanvas() {
      this.init();
      (new Thread(this)).start();
   }

   /**
    * Initializes the game's engine. This calls various method to load data,
    * set the current screen and setup the graphic engine.
    */
   private void init() {
      frameRate = 24;
      this.setFullScreenMode(true);
      this.buffer = new Painter();
      this.sceneManager = ScreenManager.getInstance();

      GameData.loadData("/res/gameData.bin"); // load game data
      TileMap2.getInstance().load("/res/uiform.bin", "/res/uires.bin"); // init user interface
      ResourceLoader.getInstance().load("/res/config.bin");

      // init other manager
      new DataLoader();
      DataLoader.loadAll("/res/flyer.bin");
      StringTable.getInstance();
      StringTable.loadData("/res/choice.bin");
      StringPool.load("/res/help_about.bin");
      QuestManager.getInstance().load("/res/mission.bin");
      FeatureFlags.loadFlags("/res/questvar.bin");
      ItemTable.getInstance().load("/res/combine.bin");
      Achievements.getInstance().loadData("/res/achieves.bin");
      ScriptPlayer.getInstance().load("/res/guide.bin");

      // load saved data
      SaveManager.loadGlobal();

      BitmapFont.loadFont();

      MusicPlayer.loadSounds();
      MusicPlayer.playMusic();

      // The splash screen is set after all data and saves have loaded, and running is set last.
      this.sceneManager.setScreen(new SplashScreen()); // show the splash screen
      running = true;
   }

   /**
    * Draws the current {@link GameScreen}.
    *
    * @param g
    *           the {@link Graphics} context to draw on.
    */
   public final void paint(Graphics g) {
      this.buffer.setGraphics(g);

      // update the current scene
      KeyState.update();
      GameScreen screen;
      (screen = this.sceneManager.current).update();
      // The update may switch screens; the new screen is not painted until it has run its own
      // update.
      if (this.sceneManager.current == screen) {
         screen.paint(this.buffer);
      }

      // The graphics context is valid only during paint, so it is not kept.
      this.buffer.setGraphics(null);
   }

   /* Game loop */
   public final void run() {
      long startTime;
      long remainingTime;

      while (running) {
         startTime = System.currentTimeMillis();
         this.repaint();
         this.serviceRepaints();
         // The frame budget is 1000/24 = 41 ms, or 83 ms at 12 fps; a frame that runs over its
         // budget gets no sleep.
         if ((remainingTime = 1000 / frameRate
               - (System.currentTimeMillis() - startTime)) > 0L) {
            try {
               Thread.sleep(remainingTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }
      if (!running) {
         ((MIDlet) GameMain.instance).notifyDestroyed();
      }
   }

   /* Stop the running thread */
   public static void stop() {
      running = false;
   }

   /* Key was pressed */
   public final void keyPressed(int code) {
      KeyState.pressKey(code);
   }

   /* Key was released */
   public final void keyReleased(int code) {
      KeyState.releaseKey(code);
   }

   /* Pointer pressed */
   public final void pointerPressed(int x, int y) {
   }

   /* Pointer released */
   public final void pointerReleased(int x, int y) {
      // Any pointer release clears all keys.
      KeyState.releaseAll();
   }

   /* Called when the canvas is hidden */
   public final void hideNotify() {
      super.hideNotify();
      // Sound is remembered so showNotify turns it back on only if it was playing.
      wasPlaying = SoundPlayer.isEnabled();
      MusicPlayer.disableSound();
   }

   /* Called when the canvas is shown again */
   public final void showNotify() {
      super.showNotify();
      if (wasPlaying) {
         MusicPlayer.enableSound();
      }
   }
}
