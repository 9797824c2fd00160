/*
 * Saves and loads one byte-array slot in a named MIDP record store, mapping slot 0 to record ID 1;
 * errors are printed and loading returns null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreHelper {

    public static void saveRecord(byte[] data, String storeName, int index) {
        // RMS record IDs start at 1.
        index = index + 1;
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            if (rs == null) {
                return;
            }
            int count = rs.getNumRecords();
            // pad the store with empty records up to the requested slot
            while (count < index) {
                rs.addRecord(null, 0, 0);
                count++;
            }
            rs.setRecord(index, data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public static byte[] loadRecord(String storeName, int index) {
        index = index + 1;
        byte[] data = null;

        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            if (rs == null) {
                return null;
            }

            int count = rs.getNumRecords();

            // A slot beyond the record count gives null, as does a store that does not exist.
            if (count >= index) {
                data = rs.getRecord(index);
                rs.closeRecordStore();
                return data;
            }

            rs.closeRecordStore();
            return data;
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return null;
    }
}
