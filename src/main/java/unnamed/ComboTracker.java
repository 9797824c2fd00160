/*
 * Follows a key sequence one step per advance call. A press of the expected key moves the step on
 * and clears the miss count. A wrong call adds a miss, and every missLimit-th miss restarts the
 * sequence. After the last key the step becomes -1 until reset. All progress lives in the state
 * bytes; the value joins the high byte with sortKey.
 */
package unnamed;

public final class ComboTracker
{
    private int[] keys;
    private byte[] state;
    private byte sortKey;
    // 0: kind, 1: hold flag, 2: value high byte, 3: miss limit, 4: step index (-1 when finished), 5: miss count

    public ComboTracker(int[] keys, byte kind, boolean hold, byte valueHigh, byte missLimit, byte valueLow)
    {
        this.keys = keys;
        this.state = new byte[] { kind, (byte)(hold ? 1 : 0), valueHigh, missLimit, 0, 0 };
        this.sortKey = valueLow;
    }

    public final boolean isFinished()
    {
        return this.state[4] == -1;
    }

    public final short getValue()
    {
        // The mask stops sign extension of the low byte: with valueHigh 2 and sortKey -1 (0xFF),
        // the result is 0x02FF = 767.
        return (short)(this.state[2] << 8 | this.sortKey & 0xFF);
    }

    private boolean isHoldCombo()
    {
        return this.state[1] == 1;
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
        // A finished tracker ignores advance until reset is called.
        if (this.state[4] >= 0)
        {
            if (KeyState.isPressed(this.keys[this.state[4]]))
            {
                this.state[4] += 1;
                this.state[5] = 0;
                if (this.state[4] >= this.keys.length)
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
        // A hold combo keeps its progress while its last key stays held; any other combo restarts
        // on every call.
        if (this.isHoldCombo() && KeyState.isHeld(this.keys[this.keys.length - 1]))
        {
            return;
        }
        this.reset();
    }

    private void onMiss()
    {
        this.state[5] += 1;
        // missLimit must not be zero. With a limit of 3, the first and second misses keep the step
        // and the third resets it.
        if (this.state[5] % this.state[3] == 0)
        {
            this.reset();
        }
    }
}
