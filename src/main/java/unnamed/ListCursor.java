/*
 * Keeps a cursor over itemCount logical entries, shown through one page of screen cells whose ids
 * are held in items, so entry i sits in cell items[i % items.length]. Key handling moves the
 * cursor by one entry or by a row of rowSize, or selects the current entry. Every move goes
 * through moveTo, which swaps the flipped cell on the TileMap2 screen and reports the new index to
 * the MenuListener. The current page follows from cursor / items.length.
 */
package unnamed;

public final class ListCursor
{
    public static int highlightColor = 49151;

    public static int fillColor = 8026746;

    public int cursor;   // absolute index within itemCount
    public int itemCount;

    /**
     * Cell ids for one page; the array length is the page size.
     */
    public short[] items;

    /**
     * Entries per grid row. When it equals the page size, the up and down keys are ignored.
     */
    private int  rowSize;
    private short screenId;

    private MenuListener listener;

    public boolean lockPrev;
    public boolean lockNext;

    public int keyLeft  = 1;
    public int keyRight = 2;
    public int keyUp    = 4;
    public int keyDown  = 8;

    /**
     * When false, moves stop at the first and last entries instead of wrapping around.
     */
    private boolean wrapAround;

    public ListCursor(short sceneId_, short first_, int length_, MenuListener listener_, boolean cycleInside_)
    {
        this(sceneId_, first_, length_, length_, listener_, cycleInside_);
    }

    /**
     * rowSize defaults to length_, which turns off row movement.
     */
    public ListCursor(short sceneId_, short first_, int length_, int size_,
                        MenuListener listener_, boolean cycleInside_)
    {
        this(sceneId_, first_, length_, length_, size_, listener_, cycleInside_);
    }

    public ListCursor(short sceneId_, short first_, int length_, int rowSize_, int size_,
                        MenuListener listener_, boolean cycleInside_)
    {
        screenId = sceneId_;
        listener = listener_;

        wrapAround = cycleInside_;

        fillItems(first_, length_);

        cursor  = 0;

        rowSize  = rowSize_;
        itemCount = size_;
    }

    private void fillItems(short first_, int length_)
    {
        items = new short[ length_ ];
        for(int i_ = 0; i_ < length_; i_++)
            items[i_] = (short)(first_ + i_);
    }

    public final void setItems(short[] array_)
    {
        items = array_;
        itemCount = items.length;
    }

    public final int size()
    { return items.length; }

    public final int pageCount()
    {
        if(items.length == 0)
            return 1;

        // Ceiling division: 12 entries over 5 cells gives 3 pages.
        return Math.max(1,  (itemCount + items.length - 1) / items.length);
    }

    public final int page()
    {
        if(items.length == 0)
            return 0;

        return cursor / items.length;
    }

    public final void rewind()
    { moveTo(0); }

    public final void moveTo(int x_)
    {
        // The old cell must be unflipped before cursor changes, because currentItem() is read from
        // cursor.
        TileMap2.getInstance().setFlipped(screenId, currentItem(), false);

        cursor = MathUtil.clamp(x_, 0, itemCount - 1);

        TileMap2.getInstance().setFlipped(screenId, currentItem(), true);

        listener.onFocus( cursor );
    }

    public final void handleKeys()
    {
        if(itemCount <= 0)
            return;

        // Each call handles only one action, tested in this order. lockNext and lockPrev block
        // only the horizontal moves.
        if(!lockNext && KeyState.isPressed(keyRight))
            moveNext();

        else if(!lockPrev && KeyState.isPressed(keyLeft))
            movePrev();

        else if(KeyState.isPressed(327680))
            select();

        else if(KeyState.isPressed(keyUp) && rowSize != items.length)
            rowUp();

        else if(KeyState.isPressed(keyDown) && rowSize != items.length)
            rowDown();
    }

    public final void select()
    { listener.onAction(cursor); }

    private void rowDown()
    {
        // With 12 entries, rowSize 5 and cursor 7 there are 3 rows and the target is 12, which is
        // cut to 11. Without wrapping, any cursor from 7 up stops here.
        if(!wrapAround && (cursor >= (itemCount - rowSize)))
            return;

        int row_ = cursor / rowSize;

        int off_ = cursor % rowSize;

        int rows_ = (itemCount + rowSize - 1) / rowSize;

        row_ = (row_ + 1) % rows_;

        moveTo( Math.min(row_ * rowSize + off_, itemCount - 1) );
    }

    private void rowUp()
    {
        if(!wrapAround && (cursor < (rowSize)))
            return;

        int row_ = cursor / rowSize;

        int off_ = cursor % rowSize;

        int rows_ = (itemCount + rowSize - 1) / rowSize;

        // Adding rows_ before the modulo keeps the result non-negative. With wrapping, cursor 1
        // moves to row 2 and index 11.
        row_ = (row_ + rows_ - 1) % rows_;

        moveTo( Math.min(row_ * rowSize + off_, itemCount - 1) );
    }

    private void movePrev()
    {
        // At the first entry without wrapping, the cursor stays put. Its cell is unflipped and the
        // listener's onReset runs instead.
        if(!wrapAround && (cursor <= 0))
        {
            TileMap2.getInstance().setFlipped(screenId, items[cursor], false);

            listener.onReset();

            return;
        }

        moveTo( (cursor + itemCount - 1) % itemCount );
    }

    public final void moveNext()
    {
        if(!wrapAround && (cursor >= (itemCount - 1)))
            return;

        moveTo( (cursor + 1) % itemCount );
    }

    public final int indexInPage()
    { return (cursor % items.length); }

    public final short currentItem()
    { return items[ indexInPage() ]; }

    /**
     * Unlike rewind, this sets cursor to 0 without flipping the new cell or notifying the
     * listener.
     */
    public final void resetCursor()
    {
        if(items.length > 0)
            TileMap2.getInstance().setFlipped(screenId, currentItem(), false);

        cursor = 0;
    }

    public final void paint(Painter g_)
    {
        int pageIndex_, pageStart_;

        // With 12 entries, 5 cells and cursor 11, the page is 2 and covers 10 to 14. The loop
        // returns at 12, so only 10 and 11 are painted. paintItem gets both the cell id and the
        // absolute index.
        pageStart_ = ( (pageIndex_ = cursor / items.length) * items.length );

        short itemId_;
        for(int i_ = pageStart_; i_ < (pageIndex_ + 1) * items.length; i_++)
        {
            if(i_ >= itemCount)
                return;

            itemId_ = items[ i_ % items.length ];

            listener.paintItem(g_, screenId, itemId_, i_);
        }
    }
}
