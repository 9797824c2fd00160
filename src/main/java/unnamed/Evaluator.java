package unnamed;

public interface Evaluator {
    int evaluate(EntityListener t);
    void setState(int p);
}
