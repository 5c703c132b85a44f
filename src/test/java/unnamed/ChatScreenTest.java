package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChatScreenTest
{
    private static int bottomAfter(String sender, String message) throws InterruptedException
    {
        ChatRenderer.senders[100] = sender;
        ChatRenderer.messages[100] = message;
        Harness.paint();
        return ChatRenderer.currentY;
    }

    @Test
    public void aWrappedMessageKeepsAOneCharacterLastLine() throws InterruptedException
    {
        Harness.start();
        Harness.press(Canvas.RIGHT);
        Harness.press(Canvas.RIGHT);
        assertEquals(bottomAfter("abcdefghij", "abcdefghijklmn xy"), bottomAfter("abcdefghij", "abcdefghijklmn x"));
    }
}
