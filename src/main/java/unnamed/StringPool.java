package unnamed;

public final class StringPool {
    private static String[] primaryNames;
    private static String[] secondaryNames;
    private static String[] randomNames;

    public static void load(String path) {
    	
        DataReader reader = new DataReader(path);
        try {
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
        	randomNames = new String[randomCount];
        	for(int k = 0; k < randomCount; ++k) {
        		randomNames[k] = reader.readString();
        	}
        	
        	reader.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    }
    
    public static String pickRandomName() {
    	return randomNames != null && randomNames.length > 0?randomNames[GameUtils.nextRandom(randomNames.length)]:null;
    }
    
    public static String primaryName() {
    	return primaryNames.length > 0?primaryNames[0]:null;
    }
    
    public static String secondaryName() {
    	return secondaryNames.length > 0?secondaryNames[0]:null;
    }
}
