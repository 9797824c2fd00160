/*
 * Saves and loads progress in two record stores: DB_ZERO_GAME holds one full game state per slot,
 * and DB_ZERO_GLOBAL record 0 holds both slots' play times plus the unlock flag. setSaveSlot picks
 * the slot used by loadGame and saveAll; it must be 0 or 1, because slotPlayTimes has two entries.
 * loadGame must read the game record's sections in the order writeGame wrote them: feature flags,
 * quests, player, Hero2, achievements.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveManager 
{
	public static long[] slotPlayTimes;

	private static int saveSlot;

	static 
	{
		SaveManager.slotPlayTimes = new long[2];
	}

	public static void setSaveSlot(int slot) 
	{
		SaveManager.saveSlot = slot;
	}

	public static long getSlotPlayTime(int index) 
	{
		return SaveManager.slotPlayTimes[index];
	}

	public static boolean hasSaveSlot(int slot) 
	{
		byte[] data;
		// A record that exists but is empty counts as no save.
		if((data = RecordStoreHelper.loadRecord("DB_ZERO_GAME", slot)) != null && data.length > 0)
		{
			return true;
		}
		return false;
	}
   
	public static void loadGame()
   	{
   		byte[] data;
   		// A missing record leaves the current state untouched; a read error can leave it partly
   		// restored.
   		if((data = RecordStoreHelper.loadRecord("DB_ZERO_GAME", SaveManager.saveSlot)) != null)
   		{
   			try
   			{        	    	
   				ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
   				DataInputStream dataIn;
   				// Flag 4 is read before Achievements.restore overwrites it, so keepUnlock can put
   				// it back.
   				boolean unlocked = Achievements.getInstance().isFlagSet(4);
   				FeatureFlags.read(dataIn = new DataInputStream(byteIn));
   				QuestManager.getInstance().readState(dataIn);
   				GameCanvas.game.player.load(dataIn);
   				Hero2.prepare();
   				Hero2.read(dataIn);
   				Achievements.getInstance().restore(dataIn);
   				keepUnlock(unlocked);
   				dataIn.close();
   				return;
   			}
   			catch(IOException e)
   			{
   				e.printStackTrace();
   				return;
   			}
   		}
   	}
  
   	public static void saveAll()
   	{
   		try
   		{
   			// If writeGame throws, writeGlobal is skipped for that call.
   			writeGame();
   			writeGlobal();
   			return;
   		}
   		catch(IOException e)
   		{
   			e.printStackTrace();
   			return;
   		}
   	}

   	private static void writeGame() throws IOException
   	{
   		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
   		DataOutputStream dataOut;
   		FeatureFlags.write(dataOut = new DataOutputStream(byteOut));
   		QuestManager.getInstance().writeState(dataOut);
   		GameCanvas.game.player.save(dataOut);
   		// Hero2.prepare runs before every Hero2 read, write or reset.
   		Hero2.prepare();
   		Hero2.write(dataOut);
   		Achievements.getInstance().save(dataOut);
   		dataOut.flush();
   		dataOut.close();
   		RecordStoreHelper.saveRecord(byteOut.toByteArray(), "DB_ZERO_GAME", SaveManager.saveSlot);
   	}
   	
   	public static void loadGlobal()
   	{
   		byte[] data;
   		if((data = RecordStoreHelper.loadRecord("DB_ZERO_GLOBAL", 0)) != null)
   		{
   			try 
   			{
   				ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
   				DataInputStream dataIn = new DataInputStream(byteIn);
   				for(int index = 0; index < 2; index++)
   				{
   					SaveManager.slotPlayTimes[index] = dataIn.readLong();
   				}
   				boolean readBoolean = dataIn.readBoolean();
   				// One boolean sets feature value 49 and, when true, achievement flag 4.
   				FeatureFlags.setValue(49, (short)(readBoolean ? 1 : 0));
   				if(readBoolean)
   				{
   					Achievements.getInstance().setFlag(4);
   				}
   				dataIn.close();
   				return;
   			}
   			catch(IOException e)
   			{
   				e.printStackTrace();
   				return;
   			}
   		}
   	}
  
   	private static void writeGlobal() throws IOException
   	{
   		// Only the current slot's time is refreshed; the other keeps what loadGlobal read, or 0.
   		SaveManager.slotPlayTimes[SaveManager.saveSlot] = Achievements.getInstance().playTime;
   		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
   		DataOutputStream dataOut = new DataOutputStream(byteOut);
   		for(int index = 0; index < 2; index++)
   		{
   			dataOut.writeLong(SaveManager.slotPlayTimes[index]);
   		}
   		dataOut.writeBoolean(Achievements.getInstance().isFlagSet(4));
   		dataOut.flush();
   		dataOut.close();
   		RecordStoreHelper.saveRecord(byteOut.toByteArray(), "DB_ZERO_GLOBAL", 0);
   	}
   	
   	public static void resetGame() 
   	{
   		// The same capture as loadGame, so a new game keeps the unlock.
   		boolean unlocked = Achievements.getInstance().isFlagSet(4);
   		FeatureFlags.reset();
   		QuestManager.getInstance().reset();
   		Hero2.prepare();
   		Hero2.reset();
   		Achievements.getInstance().reset();
   		keepUnlock(unlocked);
   	}

   	/** The shop unlock is global (DB_ZERO_GLOBAL): a new game or a load keeps it. */
   	private static void keepUnlock(boolean unlocked)
   	{
   		if(unlocked)
   		{
   			FeatureFlags.setValue(49, (short)1);
   			Achievements.getInstance().setFlag(4);
   		}
   	}
}
