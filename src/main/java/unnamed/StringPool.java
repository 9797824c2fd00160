/*
 * Reads three counted string lists from one file into static arrays, then hands out a random tip
 * or the first entry of either other list. load must run before helpText or aboutText, because
 * those arrays start null.
 */
package unnamed;

public final class StringPool {
    private static String[] primaryNames;
    private static String[] secondaryNames;
    private static String[] tips;

    public static void load(String path) {
    	
        DataReader reader = new DataReader(path);
        try {
        	// The file holds an int count followed by that many strings for each list, in this
        	// order: primary, secondary, tips.
        	int primaryCount = reader.readInt();
        	primaryNames = new String[primaryCount];
        	for(int i = 0; i < primaryCount; ++i) {
        		primaryNames[i] = reader.readString();
        	}
        	
        	int secondaryCount = reader.readInt();
        	secondaryNames = new String[secondaryCount];
        	for(int j = 0; j < secondaryCount; ++j) {
        		secondaryNames[j] = reader.readString();
        	}
        	
        	int randomCount = reader.readInt();
        	tips = new String[randomCount];
        	for(int k = 0; k < randomCount; ++k) {
        		tips[k] = reader.readString();
        	}
        	
        	reader.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    }
    
    public static String pickRandomTip() {
    	// Returns null when load never ran or the tip list is empty; the index comes from
    	// GameUtils.nextRandom with tips.length as the bound.
    	return tips != null && tips.length > 0?tips[GameUtils.nextRandom(tips.length)]:null;
    }
    
    public static String helpText() {
    	// An empty primary list gives null.
    	return primaryNames.length > 0?primaryNames[0]:null;
    }
    
    public static String aboutText() {
    	return secondaryNames.length > 0?secondaryNames[0]:null;
    }
}
