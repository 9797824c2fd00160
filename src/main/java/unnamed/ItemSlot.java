package unnamed;

public final class ItemSlot {
    public Unit target;
    public short level;
    public int posX;
    public int posY;
    public int extraX;
    public int extraY;
}
