package unnamed;

public interface Evaluator {
    int evaluate(EntityListener target);
    void setState(int amount);
}
