/*
 * Reads a fixed run of tables from one data file through one shared reader: a table of three-short
 * records, ParticleData's own block, a table of five-short records, a byte pair table and another
 * three-short table. Each helper reads exactly its own block, so the call order must match the
 * file layout. Any exception stops the remaining reads, and its trace is printed.
 */
package unnamed;

public final class DataLoader {
   public static void loadAll(String path) {
      DataReader reader = new DataReader(path);

      try {
         readTripleTable(reader);
         ParticleData.load(reader);
         readQuintTable(reader);
         readPairTable(reader);
         readTripleTable2(reader);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Layout: an outer count, then for each group an inner count followed by that many records of
    * three shorts.
    */
   private static short[][][] readTripleTable(DataReader reader) throws Exception {
      short count1 = reader.readShort();
      short[][][] array1 = new short[count1][][];

      for(int i = 0; i < count1; ++i) {
         short count2 = reader.readShort();
         short[][] array2 = new short[count2][];

         for(int j = 0; j < count2; ++j) {
            array2[j] = new short[3];
            array2[j][0] = reader.readShort();
            array2[j][1] = reader.readShort();
            array2[j][2] = reader.readShort();
         }

         array1[i] = array2;
      }

      return array1;
   }

   private static short[][][] readQuintTable(DataReader reader) throws Exception {
      short count1 = reader.readShort();
      short[][][] array1 = new short[count1][][];

      for(int i = 0; i < count1; ++i) {
         short count2 = reader.readShort();
         short[][] array2 = new short[count2][];

         for(int j = 0; j < count2; ++j) {
            array2[j] = new short[5];
            array2[j][0] = reader.readShort();
            array2[j][1] = reader.readShort();
            array2[j][2] = reader.readShort();
            array2[j][3] = reader.readShort();
            array2[j][4] = reader.readShort();
         }

         array1[i] = array2;
      }

      return array1;
   }

   private static short[][] readPairTable(DataReader reader) throws Exception {
      short count1 = reader.readShort();
      short[][] array1 = new short[count1][];

      for(int i = 0; i < count1; ++i) {
         // The stored count is in pairs and is doubled to give the byte count: a count of 3 reads
         // 6 bytes, each widened to a short with its sign kept.
         int count = reader.readShort() << 1;
         short[] row = new short[count];

         for(int j = 0; j < count; ++j) {
            row[j] = reader.readByte();
            array1[i] = row;
         }
      }

      return array1;
   }

   private static short[][][] readTripleTable2(DataReader reader) throws Exception {
      short count1 = reader.readShort();
      short[][][] array1 = new short[count1][][];

      for (int i = 0; i < count1; ++i) {
         short count2 = reader.readShort();
         short[][] array2 = new short[count2][];

         for (int j = 0; j < count2; ++j) {
            array2[j] = new short[3];
            array2[j][0] = reader.readShort();
            array2[j][1] = reader.readShort();
            array2[j][2] = reader.readShort();
         }

         array1[i] = array2;
      }

      return array1;
   }
}
