package unnamed;

/**
 * Class representing a rectangle for collision
 */
public final class Rect {

   public int x;
   public int y;
   public int right;
   public int bottom;
   public int width;
   public int height;

   /**
    * Constructor
    */
   public Rect() {
   }

   /**
    * Constructor
    *
    * @param x      The x coordinate
    * @param y      The y coordinate
    * @param width  The width
    * @param height The height
    */
   public Rect(int x, int y, int width, int height) {
      this.setX(x);
      this.setY(y);
      this.setWidth(width);
      this.setHeight(height);
   }

   /* Builds the rectangle from left, top, right, bottom values */
   public Rect(short[] rect) {
      this(rect, 0);
   }

   /**
    * Builds the rectangle from left, top, right, bottom values starting at offset.
    */
   public Rect(short[] data, int offset) {
      this(data[offset], data[offset + 1],
            data[offset + 2] - data[offset],
            data[offset + 3] - data[offset + 1]);
   }

   /**
    * Compute the bounding box rectangle base on padding
    *
    * @param center     The center point
    * @param halfWidth  Half the width of padding
    * @param halfHeight half the height of padding
    */
   public Rect(Point center, int halfWidth, int halfHeight) {
      this(center.x - halfWidth, center.y - halfHeight,
            halfWidth * 2, halfHeight * 2);
   }

   /* Check if point is containing in the rectangle */
   public final boolean contains(Point point) {
      return containsPoint(this, point);
   }

   /**
    * Checks whether the given point lies within the rectangle.
    *
    * @param rect  The rectangle
    * @param point The point to check
    * @return True is point insides the rectangle
    */
   private static boolean containsPoint(Rect rect, Point point) {
      return containsXY(rect, point.x, point.y);
   }

   private static boolean containsXY(Rect rect, int x, int y) {
      if (x >= rect.x && x <= rect.x + rect.width
            && y >= rect.y && y <= rect.y + rect.height) {
         return true;
      }
      return false;
   }

   /**
    * Checks for collision.
    *
    * @param candidate The rectangle to see if it collides with this one
    * @return True if the two rectangle collide
    */
   public final boolean intersects(Rect candidate) {
      if (x <= candidate.right && right >= candidate.x
            && y <= candidate.bottom
            && bottom >= candidate.y) {
         return true;
      }
      return false;
   }

   /**
    * Gets the center x coordinate.
    *
    * @return The center x coordinate
    */
   public final int getCenterX() {
      return x + width / 2;
   }

   /**
    * Gets the center y coordinate.
    *
    * @return The center y coordinate
    */
   public final int getCenterY() {
      return y + height / 2;
   }

   /**
    * Gets the center point
    *
    * @return The center point
    */
   public final Point getCenter() {
      return new Point(x + width / 2, y + height / 2);
   }

   /**
    * Get the bottom-center point
    *
    * @return The bottom-center point
    */
   public final Point getBottomCenter() {
      return new Point(x + width / 2, y + height);
   }

   /**
    * Check if the rectangle have valid dimensions.
    *
    * @return True if the rectangle is valid
    */
   public final boolean isValid() {
      if (width > 0 && height > 0) {
         return true;
      }
      return false;
   }

   /**
    * Sets the x coordinate and update the right edge
    *
    * @param x The new x coordinate
    */
   public final void setX(int x) {
      this.x = x;
      this.right = x + width;
   }

   /**
    * Sets the y coordinate and update the bottom edge
    *
    * @param y The new y coordinate
    */
   public final void setY(int y) {
      this.y = y;
      this.bottom = y + height;
   }

   /**
    * Sets the width and update the right edge
    *
    * @param width The new width
    */
   public final void setWidth(int width) {
      this.width = width;
      this.right = x + width;
   }

   /**
    * Sets the height and update the bottom edge.
    *
    * @param height The new height
    */
   public final void setHeight(int height) {
      this.height = height;
      this.bottom = y + height;
   }

   /**
    * Mirrors the rectangle horizontally
    */
   public final Rect mirror() {
      setX(-x - width);
      return this;
   }

   /* Equal when the edges match */
   public final boolean equals(Object obj) {
      if (obj != null && obj instanceof Rect) {
         Rect obj2 = (Rect) obj;
         if (this.x == obj2.x && this.y == obj2.y
               && this.right == obj2.right
               && this.bottom == obj2.bottom) {
            return true;
         }
         return false;
      }
      return false;
   }
}
