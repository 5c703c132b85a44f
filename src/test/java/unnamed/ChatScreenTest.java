/*
 * Checks wrapping on the chat screen. A message whose last wrapped line holds one character must
 * end at the same y as one whose last line holds two, so the short line is still drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ChatScreenTest
{
    // Where the chat text ends once this message is painted
    private static int bottomAfter(String sender, String message) throws InterruptedException
    {
        ChatRenderer.senders[100] = sender;
        ChatRenderer.messages[100] = message;
        int[] bottom = new int[1];
        // Painted on the event thread, so the emulator's own repaint cannot change currentY
        // between painting and reading it.
        Harness.onEventThread(() -> {
            ChatMidlet.canv.paint(Image.createImage(176, 208).getGraphics());
            bottom[0] = ChatRenderer.currentY;
        });
        return bottom[0];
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
