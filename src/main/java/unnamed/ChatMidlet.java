package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class ChatMidlet extends FakeMIDlet
{
    public static Timer tm;                     // timer for keep-alive task
    public static KeepAliveTask alivetimer;       // keep-alive timer
    public static FakeDisplay dsp;              // display
    public static Displayable curr;             // current displayable
    public static ChatCanvas canv;              // main canvas
    public static TextBox tblogin;              // login text box
    public static UpdateChecker check;          // update checker
    public static RecordStoreHelper rmsRecord;  // RMS record store for user data

    static
    {
        MultiME.classLoaded("ds");
    }

    public ChatMidlet()
    {
        // Schedule the keep-alive task every 60s, starting after 10s
        alivetimer = new KeepAliveTask();
        tm = new Timer();
        tm.schedule(alivetimer, 10000, 60000);
        // Create update checker
        check = new UpdateChecker();
        // Create main canvas and set as current display
        canv = new ChatCanvas(this);
        curr = canv; 
    }

    public void startApp()
    {
        check.start(); // Start the update checker
        String gateway = getAppProperty("Gateway-Address");
        if (gateway != null) ChatStrings.gatewayAddress = gateway; // gateway set in the JAD
        ChatCanvas.screen = 1; // Set initial screen to login
        canv.setFullScreenMode(true); // Enable full screen mode
        dsp = FakeDisplay.getDisplay(this); // Get display instance
        dsp.setCurrent(canv); // Set canvas as current
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}
    
    public void exitMIDlet()
    {
        destroyApp(true); // Call cleanup method
        notifyDestroyed(); // Notify system to destroy MIDlet
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("ds");
    }

    public static void staticSuperCleaningRoutine()
    {
        tm = null;
        alivetimer = null;
        dsp = null;
        curr = null;
        canv = null;
        tblogin = null;
        check = null;
        rmsRecord = null;
    }
}
