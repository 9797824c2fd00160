/*
 * Loads an image and its frame rectangles from a DataReader, then draws single frames as regions
 * of that image. In the non-compact layout each frame has a width-height pair in frameSizes and an
 * x-y pair in frameOffsets, both indexed at frame * 2. Compact sheets read no such tables, so
 * frameSizes and frameOffsets stay null until copyFrom shares another sheet's.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    public Image image;

    public short frameCount;

    public byte cols;
    public short rows;

    public byte[] indexData;
    public byte[] imageData;
    public short[] frameOffsets;
    public short[] frameSizes;

    public boolean isCompact;

    public int currentFrame;

    public static SpriteSheet readFrom(DataReader reader_)
    {
        SpriteSheet holder_ = new SpriteSheet();

        try
        {
            // Reads the compact flag, the frame count, the two frame tables unless compact, cols
            // and rows. Then come either index bytes plus a length-prefixed image blob, or, when
            // rows is 0 or less, a length-prefixed image decoded at once.
            holder_.isCompact = (reader_.readByte() != 0);

            short i_;

            holder_.frameCount = reader_.readShort();

            if(!holder_.isCompact)
            {
                holder_.frameSizes = new short[ holder_.frameCount << 1 ];
                for(i_ = 0; i_ < holder_.frameCount; i_++)
                {
                    holder_.frameSizes[(i_ << 1)    ] = reader_.readShort();
                    holder_.frameSizes[(i_ << 1) + 1] = reader_.readShort();
                }

                holder_.frameOffsets = new short[ holder_.frameCount << 1 ];
                for(i_ = 0; i_ < holder_.frameCount; i_++)
                {
                    holder_.frameOffsets[(i_ << 1)    ] = reader_.readShort();
                    holder_.frameOffsets[(i_ << 1) + 1] = reader_.readShort();
                }
            }

            holder_.cols = reader_.readByte();
            holder_.rows = reader_.readShort();

            if(holder_.rows > 0)
            {
                holder_.indexData = new byte[ holder_.cols * holder_.rows ];
                reader_.readFully(holder_.indexData);

                int length_ = reader_.readInt();

                holder_.imageData = new byte[length_];
                reader_.readFully(holder_.imageData);

                // -1 differs from any valid index, so the selectFrame(0) call below always decodes
                // the image.
                holder_.currentFrame = -1;

                holder_.selectFrame(0);
            }
            else
            {
                int length_ = reader_.readInt();

                byte[] buffer_ = new byte[length_];
                reader_.readFully(buffer_);

                holder_.image = Image.createImage(buffer_, 0, buffer_.length);
            }
        }
        catch(Exception outErr_)
        { outErr_.printStackTrace(); }

        // After any read or decode failure the stack trace is printed, and the partly filled sheet
        // is still returned.
        return holder_;
    }

    private void selectFrame(int index_)
    {
        if(rows <= 0)
            return;

        // Valid indices run from 0 to cols - 1.
        if(index_ < 0 || index_ >= cols)
            throw new IllegalArgumentException("索引越界");

        if(index_ != currentFrame)
        {
            currentFrame = index_;

            image = null;

            image = Image.createImage(imageData, 0, imageData.length);
            // The encoded bytes are dropped once decoded.
            imageData = null;
        }
    }

    public final void copyFrom(SpriteSheet source_, int i_)
    {
        // Takes the source's table arrays by reference, so both sheets share them.
        frameSizes  = source_.frameSizes;
        frameOffsets= source_.frameOffsets;

        selectFrame( i_ );
    }

    public final void draw(Painter g_, int frameNo_, int x_, int y_, int anchor_, int rotation_)
    {
        if(image == null)
            return;

        short width_;
        short height_;

        short xOffset_;
        short yOffset_;

        // Frame n reads entries 2n and 2n+1, so frame 3 uses entries 6 and 7.
        width_   = frameSizes[(frameNo_ << 1)];
        height_  = frameSizes[(frameNo_ << 1) + 1];

        xOffset_ = frameOffsets[(frameNo_ << 1)];
        yOffset_ = frameOffsets[(frameNo_ << 1) + 1];

        g_.drawImageRegion(image, xOffset_, yOffset_, width_, height_, rotation_, x_, y_, anchor_);
    }

    public final int getFrameWidth(int i_)
    { return frameSizes[(i_ << 1)]; }

    public final int getFrameHeight(int i_)
    { return frameSizes[(i_ << 1) + 1]; }

    public final void release()
    {
        frameSizes = null;
        frameOffsets = null;

        image = null;
        indexData = null;
        imageData = null;
    }
}
