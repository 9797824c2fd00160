package unnamed;

public final class FadeEffect extends Screen
{
    private int step;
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

        step = 0;
        perStep = (255 / stepsLeft) / -1;
    }

    public final void startFadeOut(int steps2_)
    {
        stepsLeft = steps2_;

        step = 255;
        perStep = step / stepsLeft;
    }

    public final void update()
    {
        if(stepsLeft < 0)
            return;

        stepsLeft--;

        if(stepsLeft >= 0)
            alpha = step - stepsLeft * perStep;
    }

    public final void renderOverlay(Painter g_)
    {
        if(alpha == 255)
            g_.fillScreen(0);
        else if(alpha != 0)
            g_.fillPolygon2(alpha << 24, Painter.screenBounds);
    }
}
