package unnamed;

/**
 * Singleton that groups the gameplay effect subsystems and forwards
 * calls to each of them.
 */
public final class GameController extends Screen {

   private ShakeEffect2 shake;
   private ShakeEffect decayingShake;
   private DialogCover cover;
   private TimedEffect flash;
   private GuardBehavior guard;
   private EffectManager popups;
   private FadeEffect fade;
   private Screen[] subsystems;

   private static GameController instance;

   /**
    * Private constructor — singleton.
    */
   private GameController() {
      this.shake = new ShakeEffect2();
      this.cover = new DialogCover();
      this.decayingShake = new ShakeEffect();
      this.flash = new TimedEffect();
      this.guard = new GuardBehavior();
      this.popups = new EffectManager();
      this.fade = new FadeEffect();
      // This order is the order of every update and draw pass, so later entries draw over earlier
      // ones.
      this.subsystems = new Screen[]{
              this.shake,
              this.cover,
              this.decayingShake,
              this.flash,
              this.guard,
              this.popups,
              this.fade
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
      // Undoes any toggleFrameRate when the scene exits.
      GameCanvas.frameRate = 24;
   }

   /**
    * Releases partial system state.
    */
   public final void resetPartial() {
      // Only shake, flash and guard are reset; the cover, decaying shake, popups and fade keep
      // their state.
      this.shake.onExit();
      this.flash.onExit();
      this.guard.onExit();
      GameCanvas.frameRate = 24;
   }

   /**
    * Returns whether all systems allow scene exit.
    */
   public final boolean canLeave() {
      // A single subsystem returning false blocks leaving.
      for (int i = 0; i < this.subsystems.length; i++)
         if (!this.subsystems[i].canLeave()) return false;
      return true;
   }

   /**
    * Returns whether a renderable element may interact.
    */
   public final boolean canPass(Renderable element) {
      // Elements that are not Units always pass; a Unit must be accepted by every subsystem.
      for (int i = 0; i < this.subsystems.length; i++)
         if (element instanceof Unit && !this.subsystems[i].allowsUnit((Unit) element)) return false;
      return true;
   }

   /**
    * Returns true only if every subsystem accepts the unit.
    */
   public final boolean allowsUnitUpdate(Unit unit) {
      for (int i = 0; i < this.subsystems.length; i++)
         if (!this.subsystems[i].allowsUnitUpdate(unit)) return false;
      return true;
   }

   /**
    * Sets screen shake intensity.
    */
   public final void setShake(int ticks, int amplitude) {
      // A zero argument keeps the current value, so either field can be set alone.
      if (ticks != 0) shake.shakeTicks = ticks;
      if (amplitude != 0) shake.amplitude = amplitude;
   }

   /**
    * Starts a decaying screen shake.
    */
   public final void startDecayingShake() {
      // Integer.MAX_VALUE keeps the tick count from ending the shake here; it starts at amplitude
      // 5.
      this.decayingShake.remaining = Integer.MAX_VALUE;
      this.decayingShake.amplitude = 5;
   }

   /**
    * Flashes the screen in one colour.
    */
   public final void flashScreen(int ticks, int color) {
      this.flashScreen(ticks, color, -1);
   }

   /**
    * Flashes the screen in two alternating colours; stops a running flash instead.
    */
   public final void flashScreen(int ticks, int color, int altColor) {
      // A call while a flash runs only stops it (-1) and ignores the new arguments. An altColor of
      // -1 means a single colour.
      if (this.flash.remainingTurns > 0) {
         this.flash.remainingTurns = -1;
      } else {
         this.flash.remainingTurns = ticks;
         this.flash.color = color;
         this.flash.altColor = altColor;
      }
   }

   /**
    * Toggles the frame rate between 24 and 12.
    */
   public static void toggleFrameRate() {
      // Any frame rate other than 24 becomes 24.
      GameCanvas.frameRate = GameCanvas.frameRate == 24 ? 12 : 24;
   }

   /**
    * Toggles freezing every unit but the hero.
    */
   public final void toggleFreeze() {
      this.guard.enabled = !this.guard.enabled;
   }

   /**
    * Starts a fade-in effect.
    */
   public final void fadeIn(int duration) {
      this.fade.startFadeIn(duration);
   }

   /**
    * Starts a fade-out effect.
    */
   public final void fadeOut(int duration) {
      this.fade.startFadeOut(duration);
   }

   /**
    * Opens (1, 2) or closes (3, 4) the cover bars.
    */
   public final void setCoverMode(int mode) {
      // Mode values are 1 and 2 to open, 3 and 4 to close.
      this.cover.state = mode;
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
    * Shows a damage number.
    */
   public final void showDamage(int value, Point position, byte direction) {
      this.popups.spawnDigits(1, value, position, direction);
   }

   /**
    * Shows a critical damage number.
    */
   public final void showCriticalDamage(int value, Point position, byte direction) {
      this.popups.spawnDigits(2, value, position, direction);
   }

   /**
    * Adds a visual effect of an animation bank at a coordinate.
    */
   public final void showPopupAt(int bank, int effectType, Point position) {
      this.popups.addEffect(bank, effectType, position);
   }

   /**
    * Restarts or adds a visual effect of an animation bank at a coordinate.
    */
   public final void restartEffect(int bank, int effectType, Point position) {
      this.popups.getOrCreate(bank, effectType, position);
   }

   /**
    * Shows a sequenced visual element.
    */
   public final void showHeldNumber(int value, Point position) {
      this.popups.showHeldNumber(value, position);
   }

   /**
    * Lets the held streak number play out.
    */
   public final void releaseHeldNumber() {
      this.popups.releaseHeld();
   }

   /**
    * Clears all active effect entries.
    */
   public final void clearHeldNumber() {
      this.popups.clearHeld();
   }
}
