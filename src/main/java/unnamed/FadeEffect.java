/*
 * Fades a full-screen overlay: startFadeIn or startFadeOut arms a countdown, each update
 * recomputes alpha from the steps left, and renderOverlay paints that alpha.
 */
package unnamed;

public final class FadeEffect extends Screen
{
    private int endAlpha;
    private int perStep;
    private int alpha;
    private int stepsLeft = -1;

    public final void onEnter()
    {}

    public final void onExit()
    { stepsLeft = -1; }

    public final void startFadeIn(int steps_)
    {
        stepsLeft = steps_;

        endAlpha = 0;
        // The step is negative so alpha falls back to 0. With 5 steps it is -51, and the updates
        // give 204, 153, 102, 51, 0.
        perStep = (255 / stepsLeft) / -1;
    }

    public final void startFadeOut(int steps2_)
    {
        stepsLeft = steps2_;

        endAlpha = 255;
        perStep = endAlpha / stepsLeft;
    }

    public final void update()
    {
        if(stepsLeft < 0)
            return;

        stepsLeft--;

        if(stepsLeft >= 0)
            alpha = endAlpha - stepsLeft * perStep;
    }

    public final void renderOverlay(Painter g_)
    {
        // Full alpha is drawn as a plain fill with colour 0. Any other non-zero alpha goes in the
        // top byte of an otherwise zero ARGB value.
        if(alpha == 255)
            g_.fillScreen(0);
        else if(alpha != 0)
            g_.fillTranslucentRect(alpha << 24, Painter.screenBounds);
    }
}
