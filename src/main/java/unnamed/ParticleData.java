package unnamed;

import java.io.IOException;

public final class ParticleData {
   /**
    * Indexed by group, then entry within the group; every entry holds exactly 14 shorts, and the
    * table stays null until load runs.
    */
   private static short[][][] attributes;

   /**
    * Stream layout is a group count, then for each group an entry count followed by 14 shorts per
    * entry; each call replaces the whole table.
    */
   public static void load(DataReader reader) throws IOException {
      int groupCount = reader.readShort();
      attributes = new short[groupCount][][];

      for(int group = 0; group < groupCount; ++group) {
         int count = reader.readShort();
         attributes[group] = new short[count][];

         for(int index = 0; index < count; ++index) {
            attributes[group][index] = new short[14];

            for(int field = 0; field < 14; ++field) {
               attributes[group][index][field] = reader.readShort();
            }
         }
      }

   }

   /**
    * Throws if load has not run or the group is past the last loaded group.
    */
   public static int getAttrCount(int group) {
      if (attributes == null) {
         throw new IllegalArgumentException("粒子数据未加载");
      } else if (group >= attributes.length) {
         throw new IllegalArgumentException("粒子属性索引越界!");
      } else {
         return attributes[group].length;
      }
   }

   public static short[] getAttr(int group, int index) {
      if (attributes == null) {
         throw new IllegalArgumentException("粒子数据未加载");
      } else if (group < attributes.length && index < attributes[group].length) {
         // Hands back the stored array itself, so a caller's writes change the loaded data.
         return attributes[group][index];
      } else {
         throw new IllegalArgumentException("粒子属性索引越界!");
      }
   }
}
