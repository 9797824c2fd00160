/*
 * Contract for objects drawn relative to a camera, with optional flip.
 */
package unnamed;

public interface Renderable {
    Point getPosition();

    short getY();

    short getLayer();

    void render(Painter g, Point camera, boolean flipped);
}
