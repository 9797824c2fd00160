/*
 * Hosts six sub-scenes, built on first use and cached by type 1 to 6, and forwards updates and
 * painting to the active one. While that scene reports isReady, key 8 moves to the next type, key
 * 4 to the previous one, and 131072 leaves through ScreenManager. onEnter opens type 1; onLeave
 * drops the cache and deactivates the current scene.
 */
package unnamed;

public final class SceneManager extends GameScreen {
   private Scene currentScene;
   private static Scene[] sceneCache;

   public SceneManager() {
      sceneCache = new Scene[6];
   }

   private static Scene createScene(int type) {
      // Types 1 to 6 map to slots 0 to 5; any other value throws.
      Scene scene = sceneCache[type - 1];
      if (scene == null) {
         switch(type - 1) {
         case 0:
            scene = new UpgradePanel();
            break;
         case 1:
            scene = new InventoryScreen();
            break;
         case 2:
            scene = new SkillMenu();
            break;
         case 3:
            scene = new CraftMenu();
            break;
         case 4:
            scene = new InventoryMenu();
            break;
         case 5:
            scene = new SaveMenuScreen();
         }
      }

      sceneCache[type - 1] = scene;
      return scene;
   }

   public final void switchTo(int type) {
      if (this.currentScene != null) {
         // The old scene is deactivated before the new one is fetched and activated.
         this.currentScene.deactivate();
      }

      this.currentScene = createScene(type);
      this.currentScene.activate();
   }

   public final void onEnter() {
      if (sceneCache == null) {
         sceneCache = new Scene[6];
      }

      this.switchTo(1);
   }

   public final void onLeave() {
      for(int i = 0; i < sceneCache.length; ++i) {
         sceneCache[i] = null;
      }

      sceneCache = null;
      if (this.currentScene != null) {
         this.currentScene.deactivate();
         this.currentScene = null;
      }

      HudPainter.clearTarget();
      if (!(ScreenManager.getInstance().current instanceof MapScene)) {
         GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
      }

   }

   public final void onTick() {
      if (this.currentScene != null) {
         this.currentScene.update();
         if (this.currentScene != null && this.currentScene.isReady()) {
            // Works with the zero-based index so that modulo wraps. Example: from type 6, key 8
            // gives 6 % 6 + 1 = 1; from type 1, key 4 gives 5 % 6 + 1 = 6.
            int type = this.currentScene.getType() - 1;
            if (KeyState.isPressed(8)) {
               ++type;
               this.switchTo(type % 6 + 1);
            } else if (KeyState.isPressed(4)) {
               type += 5;
               this.switchTo(type % 6 + 1);
            } else if (KeyState.isPressed(131072)) {
               ScreenManager.getInstance().goBack();
            }

         }
      }
   }

   public final void onPaint(Painter g) {
      g.fillScreen(0);
      g.setClip(Painter.screenBounds);
      // The canvas image is drawn under the scene; row 0 is drawn after the scene, so it appears
      // on top.
      g.drawImage(TileMap.getCanvasImage(), 0, 0, 0);
      if (this.currentScene != null) {
         this.currentScene.paint(g);
         TileMap2.getInstance().drawRow(g, 0);
      }

   }
}
