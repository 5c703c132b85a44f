package unnamed;

import javax.microedition.rms.RecordStore;

import multime.MultiME;

// RMS storage helper for username, password, room names

public final class RecordStoreHelper
{
    // Internal state
    private RecordStore store = null;

    static
    {
        MultiME.classLoaded("dr");
    }

    // ------------------------------------------------------------
    // Open or create the record store named "db_1"
    public void openStore()
    {
        try
        {
            store = MultiME.openRecordStore("db_1", true, "dr");
        }
        catch (Exception e)
        {
            logError(e.toString());
        }
    }
    
    // ------------------------------------------------------------
    // Close the record store
    public void closeStore()
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            logError(e.toString());
        }
    }
    
    // ------------------------------------------------------------
    // Return number of records in the store
    public int getRecordCount()
    {
        int result = 0;
        try
        {
            result = store.getNumRecords();
        }
        catch (Exception e)
        {
            logError(e.toString());
        }
        return result;
    }
    
    // ------------------------------------------------------------
    // Add a new record (returns record id, or 0 on error)
    public int addRecord(String data)
    {
        byte[] bytes = data.getBytes();
        int id = 0;
        try
        {
            id = store.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception e)
        {
            logError(e.toString());
        }
        return id;
    }
    
    // ------------------------------------------------------------
    // Update existing record (1=username, 2=password, 3=room)
    public void updateRecord(String data, int recordID)
    {
        byte[] bytes = data.getBytes();
        try
        {
            store.setRecord(recordID, bytes, 0, bytes.length);
        }
        catch (Exception e)
        {
            logError(e.toString());
        }
    }
    
    // ------------------------------------------------------------
    // Read a record by id and return its string value
    public String readRecord(int recordID)
    {
        byte[] recData = new byte[5];
        int len = 0;
        try
        {
            recData = new byte[store.getRecordSize(recordID)];
            len = store.getRecord(recordID, recData, 0);
        }
        catch (Exception e)
        {
            logError(e.toString());
        }
        return new String(recData, 0, len);
    }
    
    // ------------------------------------------------------------
    // Utility for logging exceptions
    private static void logError(String str)
    {
        System.err.println("Msg: " + str);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("dr");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
