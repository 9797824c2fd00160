/*
 * Holds one shared, ordered list of RandomDropTask entries, created on first getInstance. add
 * appends an entry. collectUnclaimed returns the entries that report themselves unclaimed and
 * removes the rest from the list. peekFirst and findTouchedDrop read entries without removing any.
 * Nothing here synchronises access to the list.
 */
package unnamed;

import java.util.Vector;

public final class EffectQueue
{
    private static EffectQueue instance;
    private Vector entries;

    public static EffectQueue getInstance()
    {
        if (instance == null)
        {
            instance = new EffectQueue();
        }
        return instance;
    }

    private EffectQueue()
    {
        this.entries = new Vector();
    }

    public final void clear()
    {
        this.entries.removeAllElements();
    }

    public final void add(Point pos, int type, int value)
    {
        var e = new RandomDropTask(pos, type, value);
        // Inserting at the current size appends, so entries keep the order they were added.
        this.entries.insertElementAt(e, this.entries.size());
    }

    public final RandomDropTask[] collectUnclaimed()
    {
        // An empty list gives null rather than an empty array.
        if (this.entries != null && this.entries.size() > 0)
        {
            var readyIdx = 0;
            var pendingIdx = 0;
            var pending = new int[this.entries.size()];
            var ready = new RandomDropTask[this.entries.size()];
            for (var i = 0; i < this.entries.size(); ++i)
            {
                var e = (RandomDropTask)this.entries.elementAt(i);
                if (e.isUnclaimed())
                {
                    ready[readyIdx++] = e;
                }
                else
                {
                    // Indices are collected and removed after the scan, so the loop never runs
                    // over a list that shifts under it.
                    pending[pendingIdx++] = i;
                }
            }

            for (var j = 0; j < pendingIdx; ++j)
            {
                // Each earlier removal moves later elements down one place, hence the minus j. For
                // pending {1, 3}, index 1 goes first, then the old index 3 sits at 2. The forward
                // scan keeps these indices in ascending order, which this relies on.
                this.entries.removeElementAt(pending[j] - j);
            }

            var result = new RandomDropTask[readyIdx];
            // The result is trimmed to the number of unclaimed entries.
            System.arraycopy(ready, 0, result, 0, readyIdx);
            return result;
        }

        return null;
    }

    public final RandomDropTask peekFirst()
    {
        if (this.entries != null && this.entries.size() > 0)
        {
            return (RandomDropTask)this.entries.elementAt(0);
        }

        return null;
    }

    public final RandomDropTask findTouchedDrop(Rect rect)
    {
        if (this.entries != null)
        {
            if (this.entries.size() > 0)
            {
                for (var i = 0; i < this.entries.size(); ++i)
                {
                    var e = (RandomDropTask)this.entries.elementAt(i);
                    // The first entry, in insertion order, whose touchesPlayer is true is
                    // returned; null if none is.
                    if (e.touchesPlayer())
                    {
                        return e;
                    }
                }
            }
        }

        return null;
    }
}
