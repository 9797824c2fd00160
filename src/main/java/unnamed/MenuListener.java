package unnamed;

/**
 * Callback for paged list interaction.
 * Implemented by the caller to receive action/paint/focus events.
 */
public interface MenuListener {
    /**
     * index counts across the whole list. row and cell are passed through to drawing.
     */
    void paintItem(Painter g, int row, int cell, int index);

    void onFocus(int index);

    void onReset();

    void onAction(int index);
}
