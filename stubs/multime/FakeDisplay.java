package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// Stand-in for the runtime of the tool that merged several MIDlets into one:
// hands the MIDlet's screens straight on to the host's Display.

public final class FakeDisplay
{
    private final Display display;

    private FakeDisplay(Display display)
    {
        this.display = display;
    }

    public static FakeDisplay getDisplay(MIDlet m)
    {
        return new FakeDisplay(Display.getDisplay(m));
    }

    public void setCurrent(Displayable d)
    {
        display.setCurrent(d);
    }
}
