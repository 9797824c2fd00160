/*
 * Declares a single no-argument reset operation for implementing classes.
 */
package unnamed;

public interface Resettable
{
    public void reset();
}
