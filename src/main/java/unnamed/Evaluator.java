/*
 * Declares evaluate, which maps an EntityListener to an int, and gainExperience, which takes an
 * amount.
 */
package unnamed;

public interface Evaluator {
    int evaluate(EntityListener target);
    void gainExperience(int amount);
}
