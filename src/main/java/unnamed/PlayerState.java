/*
 * Holds a player's persistent progress: learned skills as a packed bit set with per-skill expiry
 * timers, four skill slots, per-type counters found through GameData.mapStats, UnitStore item
 * pools created on demand, and hotkeys that point into those pools. Changes to counters and pools
 * add BuffPanel entries and ask QuestManager to refresh quest states. The list methods return ints
 * packed as (id << 16) | value, built in a full-size buffer and then trimmed to the filled length.
 * save and load stream every part in the same fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PlayerState
{
    private long[] bits;                            // one flag bit per skill id, highest bit first
    private short size;                             // number of skill ids
    private long[] timers;                          // per-skill expiry time in millis

    /**
     * The second index is the id. Rows stay null for types not named among the constructor's
     * bagTypes keys.
     */
    private short[][] counts = new short[5][];      // per-type counters, indexed by id

    private UnitStore[] pools;  // item stores, created on demand

    private int[] hotkeys;      // equipment slot -> (storeId << 16 | localId), -1 when empty
    private short[] slots;      // four slot ids, -1 when empty

    /**
     * Each bagTypes key must be a String that parses to a type from 0 to 4, and each such type
     * gets consumableCount counters. Slots and hotkeys start at -1, the empty marker.
     */
    public PlayerState(Hashtable bagTypes, short consumableCount, short skillCount,
                        short equipmentCount, byte hotkeyCount)
    {

        for(Enumeration en = bagTypes.keys(); en.hasMoreElements();)
            counts[Short.parseShort((String)en.nextElement())] = new short[consumableCount];

        size = skillCount;
        // Rounds up to whole longs, so 70 skills need 2.
        bits = new long[(size + 63) / 64];
        timers = new long[ size ];

        pools = new UnitStore[equipmentCount];

        hotkeys = new int[hotkeyCount];

        for(int i=0; i<hotkeys.length; i++)
            hotkeys[i] = -1;

        slots = new short[4];

        for(int i=0; i<slots.length; i++)
            slots[i] = -1;
    }

    private boolean hasBit(short id_)
    {
        final int groupIndex_ = id_ / 64;
        // Id 0 maps to bit 63 of word 0 and id 65 to bit 62 of word 1, the same mapping learnSkill
        // uses.
        final int bitOffset_  = 63 - (id_ % 64);

        if((bits[groupIndex_] >> bitOffset_ & 1) == 1)
            return true;

        return false;
    }

    public final void learnSkill(short id_)
    {
        final int groupIndex_ = id_ / 64;
        final int bitOffset_  = 63 - (id_ % 64);

        bits[groupIndex_] |= ( 1L << bitOffset_ );

        BuffPanel.addSkillEntry(id_);
    }

    /**
     * Also resets every slot to -1, so no slotted id survives the wipe. Timers are left unchanged.
     */
    public final void forgetSkills()
    {
        for(int i_=0; i_<bits.length; i_++)
            bits[i_] = 0;

        for(int i_=0; i_<slots.length; i_++)
            slots[i_] = -1;
    }

    public final boolean inSlots(short id_)
    {
        for(int i_=0; i_<slots.length; i_++)
            if(slots[i_] == id_)
                return true;

        return false;
    }

    public final void setSlot(int index_, short id_)
    {
        if(index_ < 0 || index_ >= slots.length)
            return;

        slots[index_] = id_;
    }

    public final short getSlot(int index_)
    {
        if(index_ < 0 || index_ >= slots.length)
            return -1;

        return slots[index_];
    }

    public final long getTimer(int id_)
    {
        if(id_ < 0 || id_ >= timers.length)
            return 0L;

        return timers[ id_ ];
    }

    public final boolean isCoolingDown(int id_)
    {
        // Ids outside the table count as cooling down, while getTimer reports 0 for them. Timers
        // hold absolute System.currentTimeMillis times.
        if(id_ < 0 || id_ >= timers.length)
            return true;

        return ( System.currentTimeMillis() < timers[ id_ ] );
    }

    public final void setTimer(int id_, long millis_)
    {
        if(id_ < 0 || id_ >= timers.length)
            return;

        timers[ id_ ] = millis_;
    }

    public final int[] listUnslottedBits()
    {
        int[] tmp_ = new int[ size ];
        int count_ = 0;

        short i_;
        // The low half is always 1 here, marking a learned skill.
        for(i_ = 0; i_ < size; i_++)
            if(hasBit(i_) && !inSlots(i_))
                tmp_[count_++] = (i_ << 16) | 1;

        int[] result_ = new int[count_];

        System.arraycopy(tmp_, 0, result_, 0, count_);

        return result_;
    }

    /**
     * Splits a global id into a group and a 1-based slot: 7 gives group 2, slot 2.
     */
    public final static short groupOf(short globalId_)
    { return (short)(globalId_ / 3); }

    public final static short slotOf(short globalId_)
    { return (short)((globalId_ % 3) + 1); }

    public final int[] listAllBits()
    {
        int[] tmp_ = new int[ size ];

        short i_;
        // The low half is 1 for a learned skill and 0 otherwise.
        for(i_ = 0; i_ < size; i_++)
            tmp_[i_] = (i_ << 16) | (hasBit(i_)? 1: 0);

        return tmp_;
    }

    public final void addCount(short id_, int delta_)
    {
        // The counter row comes from the id's type column in GameData.mapStats, so id_ must be a
        // valid row there.
        short type_ = GameData.mapStats[id_][GameData.MAP_3];

        counts[type_][id_] += delta_;

        // Only gains add a BuffPanel entry, but the quest refresh runs for any delta. The compound
        // assignment above narrows the sum to short.
        if(delta_ > 0)
            BuffPanel.addStatEntry(id_);

        QuestManager.getInstance().refreshStates();
    }

    public final short getCount(int id_)
    {
        short type_ = GameData.mapStats[id_][GameData.MAP_3];

        return counts[type_][id_];
    }

    public final boolean hasCount(int id_, int value_)
    {
        short type_ = GameData.mapStats[id_][GameData.MAP_3];

        if(counts[type_][id_] >= value_)
            return true;

        return false;
    }

    public final int[] listCounts(short type_)
    {
        int count_ = 0;
        // Returns null, not an empty array, for an unknown or absent type.
        if(type_ < 0 || type_ >= counts.length || counts[type_] == null)
            return null;

        int[] tmp_ = new int[ counts[type_].length ];

        short i_;
        for(i_ = 0; i_ < counts[type_].length; i_++)
            if(counts[type_][i_] > 0)
                tmp_[count_++] = (i_ << 16) | counts[type_][i_];

        int[] result_ = new int[count_];
        System.arraycopy(tmp_, 0, result_, 0, count_);

        return result_;
    }

    public final int[] listAllCounts()
    {
        // The buffer is sized from counts[0], so that row must exist.
        int[] result_  = new int[ counts[0].length ];
        int   offset_  = 0;

        int size_ = 0;

        int[] tmp_;

        short i_, z_;
        for(z_ = 0; z_ < counts.length; z_++)
        {
            if(counts[z_] == null)
                continue;

            size_ = 0;
            tmp_  = new int[ counts[z_].length ];

            for(i_ = 0; i_ < counts[z_].length; i_++)
            {
                // Ids whose type column in GameData.mapStats is 1 are left out.
                if(GameData.mapStats[i_][GameData.MAP_3] == 1)
                    continue;

                if(counts[z_][i_] > 0)
                    tmp_[size_++] = (i_ << 16) | counts[z_][i_];
            }

            System.arraycopy(tmp_, 0, result_, offset_, size_);
            offset_ += size_;
        }

        int[] result2_ = new int[offset_];
        System.arraycopy(result_, 0, result2_, 0, offset_);

        return result2_;
    }

    public final int bindPool(int id_, int amount_)
    { return bindPoolEntry(id_, amount_, (byte)0); }

    public final int bindPoolShorts(int id_, short[] stats_)
    { return bindPoolAndCommit(id_, stats_, true); }

    public final int bindPoolAndCommit(int id_, short[] stats_, boolean notify_)
    {
        // Stores are created on first use, indexed by id_.
        if(pools[id_] == null)
            pools[id_] = new UnitStore(id_);

        int localId_ = pools[id_].register(stats_);

        if(notify_)
            notifyPoolChanged(id_, localId_);

        return localId_;
    }

    /**
     * Every pool change adds a BuffPanel item entry and refreshes quest states.
     */
    private final static void notifyPoolChanged(int id_, int localId_)
    {
        BuffPanel.addItemEntry(id_, localId_);
        QuestManager.getInstance().refreshStates();
    }

    public final int bindPoolEntry(int id_, int amount_, byte variantId_)
    {
        if(pools[id_] == null)
            pools[id_] = new UnitStore(id_);

        int localId_ = pools[id_].createEntry(amount_, variantId_);

        notifyPoolChanged(id_, localId_);

        return localId_;
    }

    public final int[] listPoolEntries()
    {
        // The buffer is sized by the total entry count of all stores, so every packed result fits
        // before trimming.
        int[] result_ = new int[ poolEntryCount() ];
        int i_, count_ = 0;

        for(i_ = 0; i_ < pools.length; i_++)
        {
            if(pools[i_] == null || pools[i_].count <= 0)
                continue;

            for(Enumeration en = pools[i_].entries.keys(); en.hasMoreElements();)
            {
                // Entry keys are strings that parse to short local ids.
                short localId_ = Short.parseShort((String)en.nextElement());

                result_[count_++] = (i_ << 16) | localId_;
            }
        }

        int[] result2_ = new int[count_];
        System.arraycopy(result_, 0, result2_, 0, count_);

        return result2_;
    }

    private int poolEntryCount()
    {
        int count_ = 0;

        for(int i_ = 0; i_ < pools.length; i_++)
            if(pools[i_] != null)
                count_ += pools[i_].entries.size();

        return count_;
    }

    public final void clearPools()
    {
        for(int i=0; i<pools.length; i++)
            pools[i] = null;
    }

    public final boolean isWorn(int id_, int localId_)
    {
        // True only when the store exists, has a positive count and reports the local id as
        // active.
        if(pools[id_] == null || pools[id_].count <= 0 || !pools[id_].isActive(localId_))
            return false;

        return true;
    }

    public final int[] listUnusedPoolEntries(byte type_)
    {
        int[] result_ = new int[ poolEntryCount() ];

        int i_, count_ = 0;

        for(i_ = 0; i_ < pools.length; i_++)
        {
            // Filters by the item's type column in GameData.itemStats, then skips entries that are
            // already active.
            if(GameData.itemStats[i_][GameData.ITEM_3] != type_)
                continue;

            if(pools[i_] == null || pools[i_].count <= 0)
                continue;

            for(Enumeration en = pools[i_].entries.keys(); en.hasMoreElements();)
            {
                short localId_ = Short.parseShort((String)en.nextElement());

                if(pools[i_].isActive(localId_))
                    continue;

                result_[count_++] = (i_ << 16) | localId_;

            }
        }

        int[] result2_ = new int[count_];
        System.arraycopy(result_, 0, result2_, 0, count_);

        return result2_;
    }

    public final UnitStore getPool(short id_)
    { return pools[id_]; }

    public final String describePool(short id_, short localId_)
    {
        // Lists the non-zero stats among the first nine as name+value. Stat 0 = 3 and stat 8 = 5
        // give the first name, "+3", a newline, the ninth name and "+5". A newline follows every
        // listed stat except index 8, so "+3" alone keeps a trailing newline.
        short[] stats_ = pools[id_].get(localId_);

        StringBuffer buffer_ = new StringBuffer();

        int i_;
        for(i_ = 0; i_ < 9; i_++)
        {
            if(stats_[i_] == 0)
                continue;

            buffer_.append(StatNames.names[i_]);
            buffer_.append('+');
            buffer_.append( stats_[i_] );

            if(i_ != 8)
                buffer_.append('\n');
        }

        return buffer_.toString();
    }


    /**
     * Builds the same text layout as describePool, taken from GameData.itemListB row id_.
     */
    public static String describeStats(short id_)
    {
        short[] stats_ = GameData.itemListB[id_];

        StringBuffer buffer_ = new StringBuffer();

        int i_;
        for(i_ = 0; i_ < 9; i_++)
        {
            if(stats_[i_] == 0)
                continue;

            buffer_.append(StatNames.names[i_]);
            buffer_.append('+');
            buffer_.append( stats_[i_] );

            if(i_ != 8)
                buffer_.append('\n');
        }

        return buffer_.toString();
    }

    /**
     * No store means no equipment; otherwise UnitStore.hasEnough decides.
     */
    public final boolean hasEquipment(int id_, int needed_, short minBonus_)
    {
        if(pools[id_] == null)
            return false;

        return pools[id_].hasEnough(needed_, minBonus_);
    }

    public final int getPoolCount(int id_)
    {
        if(pools[id_] == null)
            return 0;

        return pools[id_].count;
    }

    public final int getHotkey(byte index_)
    { return hotkeys[index_]; }

    public final byte findHotkey(short id_, short localId_)
    {
        byte index_ = 0;
        // Only the first six hotkeys are searched, so hotkeys must hold at least six.
        for(index_ = 0; index_ < 6; index_++)
            if(hotkeys[index_] == ((id_ << 16) | localId_))
                return index_;

        return -1;
    }

    public final void setHotkey(byte index_, short id_, short localId_)
    {
        // The store id goes in the high half. The entry is also marked active, so the store for
        // id_ must already exist.
        hotkeys[index_] = (id_ << 16) | localId_;

        getPool(id_).markActive(localId_);
    }

    public final int clearHotkey(byte index_)
    {
        // Returns the previous packed value, or -1 if the key was empty.
        int result_ = hotkeys[index_];
        hotkeys[index_] = -1;

        return result_;
    }

    /**
     * Writes the skill words, four slots, the counter rows of present types in type order, the
     * hotkeys, then the number of stores followed by each store's index and data. Array lengths
     * are not written, so load needs a PlayerState built with the same constructor arguments.
     */
    public final void save(DataOutputStream out_)  throws IOException
    {
        int i_;
        for(i_ = 0; i_ < bits.length; i_++)
            out_.writeLong( bits[i_] );

        for(i_ = 0; i_ < 4; i_++)
            out_.writeShort( slots[i_] );

        byte z_;
        for(z_=0; z_<5; z_++)
            if(counts[z_] != null)
                for(i_ = 0; i_ < counts[z_].length; i_++)
                    out_.writeShort( counts[z_][i_] );

        for(i_ = 0; i_ < hotkeys.length; i_++)
            out_.writeInt( hotkeys[i_] );

        int num_ = 0;
        for(i_ = 0; i_ < pools.length; i_++)
        {
            if(pools[i_] != null)
                num_++;
        }

        out_.writeInt( num_ );

        for(i_ = 0; i_ < pools.length; i_++)
        {
            if(pools[i_] != null)
            {
                out_.writeInt( i_ );

                pools[i_].save(out_);
            }
        }
    }

    public final void load(DataInputStream in_)  throws IOException
    {
        int i_;
        for(i_ = 0; i_ < bits.length; i_++)
            bits[i_] = in_.readLong();

        for(i_ = 0; i_ < 4; i_++)
            slots[i_] = in_.readShort();

        byte z_;
        for(z_=0; z_<5; z_++)
            if(counts[z_] != null)
                for(i_ = 0; i_ < counts[z_].length; i_++)
                    counts[z_][i_] = in_.readShort();

        for(i_ = 0; i_ < hotkeys.length; i_++)
            hotkeys[i_] = in_.readInt();

        // Stores named in the stream are replaced by freshly loaded ones. Any other store keeps
        // what this object already holds.
        int num_  = in_.readInt();

        int key_  = -1;

        UnitStore data_ = null;
        for(i_ = 0; i_ < num_; i_++)
        {
            key_ = in_.readInt();

            (data_ = new UnitStore(key_)).load(in_);
            pools[key_] = data_;
        }
    }
}
