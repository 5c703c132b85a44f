package multime;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

// Stand-in for the runtime of the tool that merged several MIDlets into one:
// with a single MIDlet there is nothing to track or route, so keys go to the
// canvas itself and record stores are the host's own.

public final class MultiME
{
    public static void classLoaded(String name)
    {
    }

    // No other MIDlet to route a command to
    public static boolean previewCommandAction(CommandListener l, Command c, Displayable d)
    {
        return false;
    }

    public static void globalKeyPressed(Canvas c, int key)
    {
        ((PublicKeys) c).__keyPressed(key);
    }

    public static void globalKeyRepeated(Canvas c, int key)
    {
        ((PublicKeys) c).__keyRepeated(key);
    }

    public static void globalKeyReleased(Canvas c, int key)
    {
        ((PublicKeys) c).__keyReleased(key);
    }

    public static RecordStore openRecordStore(String name, boolean create, String owner) throws RecordStoreException
    {
        return RecordStore.openRecordStore(name, create);
    }
}
