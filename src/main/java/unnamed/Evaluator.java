package unnamed;

public interface Evaluator {
    int evaluate(Target t);
    void setState(int p);
}
