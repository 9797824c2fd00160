/*
 * Runs the field each frame: the shared game state steps its units, the camera and map view
 * follow, and two keys switch to another screen. The BuffPanel HUD is static, created and
 * activated only on the first enter of any instance.
 */
package unnamed;

/**
 * The field screen: runs the world each frame and draws the HUD over it.
 * Inherits from {@link GameScreen}.
 */
public final class ShopScene extends GameScreen {

   private static BuffPanel hud;

   public ShopScene() {}

   @Override
   public final void onEnter() {
      if (GameCanvas.game.player != null) {
         GameCanvas.game.player.stopStreak();
      }

      if (hud == null) {
         hud = new BuffPanel();
         hud.activate();
      }
   }

   @Override
   public final void onLeave() {
      hud.deactivate();
   }

   @Override
   public final void onTick() {
      // Camera and map view update after units run, so the view uses this tick's positions.
      GameCanvas.game.beginFrame();
      GameCanvas.game.runUnits();

      Camera.getInstance().follow();
      GameCanvas.game.map.updateView(Camera.getInstance().offset, false);
      GameCanvas.game.refreshUnits();

      if (KeyState.isPressed(65536)) {
         // Set before switching so onPaint stops drawing the HUD; the map screen opens only when
         // feature flag 49 equals 1.
         transitionEnding = true;
         ScreenManager.getInstance().setScreen(new SceneManager());
      }
      else if (KeyState.isPressed(131072)) {
         if (FeatureFlags.getValue(49) == 1) {
            transitionEnding = true;
            ScreenManager.getInstance().setScreen(new MapScene());
         } else {
            GameScreen.showMessage("Cua hang chua mo");
         }
      }
   }

   @Override
   public final void onPaint(Painter g) {
      GameCanvas.game.render(g);
      if (!transitionEnding) {
         hud.paint(g);
      }
   }
}
