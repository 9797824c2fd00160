/*
 * Runs every screen through the final enter, leave, update and paint methods, which call the
 * abstract hooks. The static state is shared by all screens: a queue of messages shown one at a
 * time in a HUD row, a waiting flag set by showDialog that freezes ticking until a key press, and
 * an optional MapScene that takes over tick and paint while active is true. Each frame, update()
 * first counts down the head message. It then either waits on the dialog, or records play time and
 * ticks the overlay scene or this screen. paint() draws the scene, then the selection, any dialog
 * title and finally the message.
 */
package unnamed;

import java.util.Vector;

public abstract class GameScreen
{
    public static boolean transitionStarted;
    public static boolean transitionEnding;
    /**
     * FIFO queue of Message objects; only element 0 counts down and is drawn, and the rest wait
     * their turn.
     */
    public static Vector messageQueue = new Vector();
    private static MapScene overlayScreen;
    private static boolean overlay;

    private static class Message
    {
        /**
         * Text shown.
         */
        public String text;

        /**
         * True if the message never times out and stays
         * until it is dismissed.
         */
        public boolean sticky;

        /**
         * Set to two seconds' worth of frames only for non-sticky messages; sticky ones keep 0 and
         * tick() never changes it.
         */
        public int remaining; // Frames remaining before auto-dismiss

        Message(String text, boolean sticky)
        {
            this.text = text;
            this.sticky = sticky;
            if (!sticky)
            {
                this.remaining = GameCanvas.frameRate * 2;
            }
        }

        /*
         * Returns true when the message has expired and should be
         * removed from the queue.
         */
        public boolean isDone()
        {
            // A sticky message never reports done, so only dismissMessage() or clearMessages()
            // removes it.
            if (!this.sticky && this.remaining <= 0)
            {
                return true;
            }

            return false;
        }

        /*
         * Advances the countdown. Call once per frame.
         */
        public void tick()
        {
            if (!this.sticky)
            {
                --this.remaining;
            }
        }

    }

/**
     * Set by showDialog(); blocks game updates until the title
     * is shown and dismissed with a key press.<br>
     */
    public static boolean waiting;

    /**
     * active false → calls this.onTick() / this.onPaint().<br>
     * active true  → delegates to overlayScreen.onTick() / overlayScreen.onPaint().<br>
     */
    public static boolean active;

    public abstract void onEnter();

    public abstract void onPaint(Painter g);

    public abstract void onTick();

    public abstract void onLeave();

    public final void enter()
    {
        onEnter();
    }

    public final void leave()
    {
        // During a transition, the map is redrawn into the canvas image before onLeave; an ending
        // transition also gets a translucent pass over the full 240x320 area.
        if (transitionStarted || transitionEnding)
        {
            TileMap.pendingRedraw = true;
            GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
            GameCanvas.game.render(TileMap.getCanvasGraphics());
            if (transitionEnding)
            {
                TileMap.getCanvasGraphics().drawTranslucent(TileMap.getCanvasImage(),
                    0, 0, 240, 320, 0x40, 1, 3);
            }
            transitionEnding = false;
            transitionStarted = false;
        }

        // Both flags end up false whichever branch ran, so the next screen starts with no
        // transition pending.
        transitionStarted = false;
        transitionEnding = false;
        onLeave();
    }

    public final void update()
    {
        // Runs before the waiting check, so message countdowns keep going while a dialog blocks
        // the game.
        updateMessages();
        if (waiting)
        {
            // The dialog clears only when the title is on screen and that key mask is pressed;
            // until then play time and ticks do not advance.
            if (HudPainter.isTitleShown() && KeyState.isPressed(196608))
            {
                waiting = false;
            }

            return;
        }
        Achievements.getInstance().updatePlayTime(System.currentTimeMillis());
        // While a secondary scene is active this screen's onTick is skipped entirely.
        if (active)
        {
            overlayScreen.onTick();
            return;
        }
        onTick();
    }

    public final void paint(Painter g)
    {
        if (active)
        {
            overlayScreen.onPaint(g);
        }
        else
        {
            onPaint(g);
        }
        // Drawn after the scene so the selection, the dialog title and then the message layer on
        // top of it in that order.
        HudPainter.drawSelection(g);
        if (waiting)
        {
            HudPainter.drawTitle(g);
        }
        paintMessages(g);
    }

    // ---- Message queue ----

    public static final void clearMessages()
    {
        messageQueue.removeAllElements();
    }

    public static final void showMessage(String text)
    {
        showMessage(text, false);
    }

    public static final void showMessage(String text, boolean sticky)
    {
        Message message = new Message(text, sticky);
        messageQueue.insertElementAt(message, messageQueue.size());
        // A size of 1 means the queue was empty before this call, so the HUD cell is cleared for
        // the new head; later messages rely on dismissMessage clearing it when they reach the
        // head.
        if (messageQueue.size() == 1)
        {
            TileMap2.getInstance().clearCell(10, 1);
        }
    }

    public static void updateMessages()
    {
        Message object;
        if (messageQueue.size() > 0)
        {
            (object = (Message)messageQueue.elementAt(0)).tick();
            if (object.isDone())
            {
                dismissMessage();
            }
        }
    }

    /**
     * Removes the head even if it is sticky; does nothing on an empty queue.
     */
    public static void dismissMessage()
    {
        if (messageQueue.size() > 0)
        {
            messageQueue.removeElementAt(0);
            TileMap2.getInstance().clearCell(10, 1);
        }
    }

    public static void paintMessages(Painter g)
    {
        Message object;
        if (messageQueue.size() > 0)
        {
            TileMap2.getInstance().drawRow(g, 10);
            // Row 10 is drawn whenever a message is queued, but the text only when checkCell(10,
            // 1) reports true.
            if (TileMap2.getInstance().checkCell(10, 1))
            {
                object = (Message)messageQueue.elementAt(0);
                TileMap2.getInstance().drawFontTextAligned(g,
                    object.text, 0x00FFFFFF, 10, 2, 17);
            }
        }
    }

    public static final void showDialog(String title, String body)
    {
        // Setting waiting makes update() return early until the key press, while paint() keeps
        // drawing the title.
        HudPainter.showTitle(title, body);
        waiting = true;
    }

    /**
     * Starts a secondary screen on top of the current one,
     * without the overlay backdrop.
     */
    public static final void startScreen(int screenKind)
    {
        startOverlayScreen(screenKind, false);
    }

    /**
     * Leaves the secondary screen, if one is active, and
     * returns update() and paint() to this screen.
     */
    public static final void stopScreen()
    {
        if (active)
        {
            // Cleared before leave() so that update() and paint() return to this screen at once;
            // the map view is refreshed only when the scene was started with the backdrop.
            active = false;
            overlayScreen.leave();
            overlayScreen = null;
            if (overlay)
            {
                GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
            }
        }
    }


    /**
     * Sets active first, clears the HUD target and enters a new MapScene once. With asOverlay the
     * current map is rendered into the canvas image and dimmed by the translucent pass, giving the
     * backdrop the scene is drawn over.
     */
    public static void startOverlayScreen(int screenKind, boolean asOverlay)
    {
        active = true;
        overlay = asOverlay;
        HudPainter.clearTarget();
        overlayScreen = new MapScene(screenKind);
        overlayScreen.enter();

        if (asOverlay)
        {
            TileMap.pendingRedraw = true;
            GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
            GameCanvas.game.render(TileMap.getCanvasGraphics());
            TileMap.getCanvasGraphics().drawTranslucent(TileMap.getCanvasImage(),
                0, 0, 240, 320, 0x40, 1, 3);
        }
    }
}
