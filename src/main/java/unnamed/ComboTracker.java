package unnamed;

public final class ComboTracker
{
    private int[] thresholds;
    private byte[] state;
    private byte sortKey;
    // 0: kind, 1: hold flag, 2: value high byte, 3: miss limit, 4: step index (-1 when finished), 5: miss count

    public ComboTracker(int[] thresholds, byte t, boolean sym, byte v_high, byte tries, byte t_key)
    {
        this.thresholds = thresholds;
        this.state = new byte[] { t, (byte)(sym ? 1 : 0), v_high, tries, 0, 0 };
        this.sortKey = t_key;
    }

    public final boolean isFinished()
    {
        var b = this.state[4] == -1;
        return b;
    }

    public final short getValue()
    {
        return (short)(this.state[2] << 8 | this.sortKey & 0xFF);
    }

    private boolean isFlagSet()
    {
        var b = this.state[1] == 1;
        return b;
    }

    public final byte getKind()
    {
        return this.state[0];
    }

    public final void reset()
    {
        this.state[4] = 0;
        this.state[5] = 0;
    }

    public final void advance()
    {
        if (this.state[4] >= 0)
        {
            if (KeyState.isPressed(this.thresholds[(int)this.state[4]]))
            {
                this.state[4] += 1;
                this.state[5] = 0;
                if ((int)this.state[4] >= this.thresholds.length)
                {
                    this.state[4] = -1;
                }
                return;
            }

            this.onMiss();
        }
    }

    public final void checkHold()
    {
        if (this.isFlagSet() && KeyState.isHeld(this.thresholds[this.thresholds.length - 1]))
        {
            return;
        }
        this.reset();
    }

    private void onMiss()
    {
        this.state[5] += 1;
        if (this.state[5] % this.state[3] == 0)
        {
            this.reset();
        }
    }
}
