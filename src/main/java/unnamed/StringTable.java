/*
 * Loads per-entry tables from one file into static arrays: for each entry a list of shorts, a
 * name, and a list of strings, each string with its own list of shorts. Lookups and flags go
 * through static methods, so getInstance is not needed to use them. loadData must run before any
 * lookup, because every array is null until then.
 */
package unnamed;

import java.io.IOException;

public final class StringTable {
   private static StringTable instance;
   private static String[] names;
   private static short[][] shortTable;
   private static String[][] stringTable;
   private static short[][][] tripleTable;
   private static byte[] flags;

   private StringTable() {
   }

   public static StringTable getInstance() {
      if (instance == null) {
         instance = new StringTable();
      }

      return instance;
   }

   public static void loadData(String path) {
      DataReader reader = new DataReader(path);

      try {
         short count = reader.readShort();
         flags = new byte[count];
         // The count+1 offset ints are read only to move past them; lookups index the arrays
         // directly.
         int[] offsets = new int[count + 1];
         names = new String[count];
         shortTable = new short[count][];
         stringTable = new String[count][];
         tripleTable = new short[count][][];

         int i;
         for(i = 0; i < count + 1; ++i) {
            offsets[i] = reader.readInt();
         }

         for(i = 0; i < count; ++i) {
            // Every flag starts at -1 until setFlag changes it.
            flags[i] = -1;
            short countA = reader.readShort();
            shortTable[i] = new short[countA];

            int j;
            for(j = 0; j < countA; ++j) {
               shortTable[i][j] = reader.readShort();
            }

            String name = reader.readString();
            names[i] = name;
            short countB = reader.readShort();
            stringTable[i] = new String[countB];
            tripleTable[i] = new short[countB][];

            for(j = 0; j < countB; ++j) {
               short countC = reader.readShort();
               tripleTable[i][j] = new short[countC];

               for(int k = 0; k < countC; ++k) {
                  tripleTable[i][j][k] = reader.readShort();
               }

               String text = reader.readString();
               stringTable[i][j] = text;
            }
         }
         reader.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public static String getName(int index) {
      // An index out of range returns null instead of throwing.
      return index >= 0 && index < names.length ? names[index] : null;
   }

   public static String[] getStrings(int index) {
      return index >= 0 && index < stringTable.length ? stringTable[index] : null;
   }

   public static void setFlag(int index, byte value) {
      flags[index] = value;
   }

   public static byte getFlag(int index) {
      return flags[index];
   }
}
