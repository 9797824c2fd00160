package unnamed;

/**
 * Singleton that groups the gameplay effect subsystems and forwards
 * calls to each of them.
 */
public final class GameController extends Screen {

   private ShakeEffect2 stats;
   private ShakeEffect counter;
   private DialogCover progress;
   private TimedEffect aim;
   private GuardBehavior toggle;
   private EffectManager popups;
   private FadeEffect menu;
   private Screen[] subsystems;

   private static GameController instance;

   /**
    * Private constructor — singleton.
    */
   private GameController() {
      this.stats = new ShakeEffect2();
      this.progress = new DialogCover();
      this.counter = new ShakeEffect();
      this.aim = new TimedEffect();
      this.toggle = new GuardBehavior();
      this.popups = new EffectManager();
      this.menu = new FadeEffect();
      this.subsystems = new Screen[]{
              this.stats,
              this.progress,
              this.counter,
              this.aim,
              this.toggle,
              this.popups,
              this.menu
      };
   }

   /**
    * Singleton accessor.
    */
   public static GameController getInstance() {
      if (instance == null) instance = new GameController();
      return instance;
   }

   /**
    * Updates all internal subsystems.
    */
   public final void update() {
      for (int i = 0; i < this.subsystems.length; i++) this.subsystems[i].update();
   }

   /**
    * Render scene objects.
    */
   public final void render(Painter painter) {
      for (int i = 0; i < this.subsystems.length; i++) this.subsystems[i].render(painter);
   }

   /**
    * Render overlay UI.
    */
   public final void renderOverlay(Painter painter) {
      for (int i = 0; i < this.subsystems.length; i++) this.subsystems[i].renderOverlay(painter);
   }

   /**
    * Scene entry callbacks.
    */
   public final void onEnter() {
      for (int i = 0; i < this.subsystems.length; i++) this.subsystems[i].onEnter();
   }

   /**
    * Scene exit callbacks.
    */
   public final void onExit() {
      for (int i = 0; i < this.subsystems.length; i++) this.subsystems[i].onExit();
      GameCanvas.frameRate = 24;
   }

   /**
    * Releases partial system state.
    */
   public final void resetPartial() {
      this.stats.onExit();
      this.aim.onExit();
      this.toggle.onExit();
      GameCanvas.frameRate = 24;
   }

   /**
    * Returns whether all systems allow scene exit.
    */
   public final boolean canLeave() {
      for (int i = 0; i < this.subsystems.length; i++)
         if (!this.subsystems[i].canLeave()) return false;
      return true;
   }

   /**
    * Returns whether a renderable element may interact.
    */
   public final boolean canPass(Renderable element) {
      for (int i = 0; i < this.subsystems.length; i++)
         if (element instanceof Unit && !this.subsystems[i].onKeyPress((Unit) element)) return false;
      return true;
   }

   /**
    * Returns true only if every subsystem accepts the unit.
    */
   public final boolean onKeyRelease(Unit unit) {
      for (int i = 0; i < this.subsystems.length; i++)
         if (!this.subsystems[i].onKeyRelease(unit)) return false;
      return true;
   }

   /**
    * Sets screen shake intensity.
    */
   public final void setSize(int shakeAmount, int waitDuration) {
      if (shakeAmount != 0) stats.shakeTicks = shakeAmount;
      if (waitDuration != 0) stats.amplitude = waitDuration;
   }

   /**
    * Resets counter modifiers.
    */
   public final void resetCounter() {
      this.counter.remaining = Integer.MAX_VALUE;
      this.counter.amplitude = 5;
   }

   /**
    * Sets a target coordinate with no variant.
    */
   public final void setTargetXY(int targetId, int duration) {
      this.setTarget(targetId, duration, -1);
   }

   /**
    * Updates the current target marker.
    */
   public final void setTarget(int targetId, int duration, int variant) {
      if (this.aim.remainingTurns > 0) {
         this.aim.remainingTurns = -1;
      } else {
         this.aim.remainingTurns = targetId;
         this.aim.value = duration;
         this.aim.altValue = variant;
      }
   }

   /**
    * Toggles the frame rate between 24 and 12.
    */
   public static void toggleFrameRate() {
      GameCanvas.frameRate = GameCanvas.frameRate == 24 ? 12 : 24;
   }

   /**
    * Toggles guard/alert mode.
    */
   public final void toggleMode() {
      this.toggle.enabled = !this.toggle.enabled;
   }

   /**
    * Starts a fade-in effect.
    */
   public final void onSelect(int duration) {
      this.menu.startFadeIn(duration);
   }

   /**
    * Starts a fade-out effect.
    */
   public final void onCancel(int duration) {
      this.menu.startFadeOut(duration);
   }

   /**
    * Sets the current level flag.
    */
   public final void setLevel(int level) {
      this.progress.state = level;
   }

   /**
    * Spawns a visual particle at a coordinate.
    */
   public final void showAt(Point position) {
      this.popups.spawnParticle(position);
   }

   /**
    * Adds a visual effect at a coordinate.
    */
   public final void showPopup(int effectType, Point position) {
      this.popups.addEffect(effectType, position);
   }

   /**
    * Spawns a basic batch UI element.
    */
   public final void showMenu(int objectType, Point position, byte style) {
      this.popups.spawnBatch(1, objectType, position, style);
   }

   /**
    * Spawns a dialog UI batch.
    */
   public final void showDialog(int ignored, Point position, byte textId) {
      this.popups.spawnBatch(2, ignored, position, textId);
   }

   /**
    * Adds a delayed effect at a coordinate.
    */
   public final void showPopupAt(int effectType, int delay, Point position) {
      this.popups.addDelayedEffect(effectType, delay, position);
   }

   /**
    * Spawns or reuses a character/resource slot.
    */
   public final void showPanel(int characterId, int resourceId, Point position) {
      this.popups.getOrCreate(characterId, resourceId, position);
   }

   /**
    * Shows a sequenced visual element.
    */
   public final void showHint(int particleType, Point position) {
      this.popups.showSequence(particleType, position);
   }

   /**
    * Clears flagged/temporary effect entries.
    */
   public final void openPanel() {
      this.popups.clearFlags();
   }

   /**
    * Clears all active effect entries.
    */
   public final void closePanel() {
      this.popups.clearActive();
   }
}
