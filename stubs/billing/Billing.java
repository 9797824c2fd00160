package billing;

/**
 * Stand-in for the premium store's billing, the operator payment (a paid SMS or the like)
 * the original store charged through; its code is not in the source. It answers every
 * request unpaid, so the store grants nothing. Only a test's own call to
 * {@link #answerPaid(boolean)} makes it answer paid; the game never calls that.
 */
public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    /** Asks to be paid the price (VND) of the store offer of the given kind; true only if paid. */
    public static boolean pay(int kind, int price) {
        return paid;
    }

    /** For tests only. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }
}
