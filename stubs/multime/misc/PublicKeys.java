package multime.misc;

// Stand-in for the runtime of the tool that merged several MIDlets into one:
// the key handlers that MultiME hands a canvas's keys on to.

public interface PublicKeys
{
    void __keyPressed(int key);

    void __keyRepeated(int key);

    void __keyReleased(int key);
}
