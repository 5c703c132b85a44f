package multime;

import javax.microedition.midlet.MIDlet;

// Stand-in for the runtime of the tool that merged several MIDlets into one:
// here the chat MIDlet stands alone, so the host's MIDlet is its base.

public abstract class FakeMIDlet extends MIDlet
{
}
