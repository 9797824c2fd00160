package unnamed;

/**
 * Display names for character stats.
 */
public final class StatNames {

    public static final String[] names = {"HP toi da", "MP toi da", "Suc manh",
        "Tri luc", "Nhanh nhen", "May man", "Cong kich", "Dac cong",
        "Phong ngu"};
}
