/*
 * Drives the login and room screens without a gateway, or with a server socket that never answers.
 * Covers row selection, the gateway address taken from a JAD, the account read back by a new
 * canvas, connecting while the enable check fails, and joining or sending while disconnected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

public class LoginScreenTest
{
    @Before
    public void startMidlet()
    {
        Harness.start();
    }

    private static int[] pixels(Image image)
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // getRGB fills one int per pixel, row by row, with the width as scanlength, so two
        // paintings compare element by element.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void downMovesTheRowThatFireOpens() throws Exception
    {
        int[] before = pixels(Harness.paint());
        Harness.press(Canvas.DOWN);
        assertEquals(2, AppState.actionState);
        // Only the highlighted row moved, yet the pixels must differ.
        assertFalse(Arrays.equals(before, pixels(Harness.paint())));
        Harness.press(Canvas.FIRE);
        assertEquals("Sandi:", Harness.title());
        // BACK closes the password box, and UP returns to the name row.
        Harness.answerBox("", Command.BACK);
        Harness.press(Canvas.UP);
        Harness.press(Canvas.FIRE);
        assertEquals("Nama Pengguna:", Harness.title());
    }

    @Test
    public void theJadSetsTheGateway()
    {
        // The emulator starts the MIDlet with chat.jad's properties, and the address must come
        // from them.
        Headless.main(new String[] {"--propertiesjad", "chat.jad", "--appclassloader", "system", "unnamed.ChatMidlet"});
        assertEquals("socket://localhost:9119", ChatStrings.gatewayAddress);
    }

    @Test
    public void savedAccountIsReadBackByANewCanvas() throws Exception
    {
        Harness.login("alice", "rahasia");
        Harness.press(Canvas.RIGHT);
        Harness.press(Canvas.FIRE);
        Harness.answerBox("lobby", Command.OK);
        // Clearing the fields first shows the new canvas takes its values from what was saved.
        AppState.username = AppState.password = AppState.room = "";
        new ChatCanvas(ChatMidlet.canv.midlet);
        assertEquals("alice", AppState.username);
        assertEquals("rahasia", AppState.password);
        assertEquals("lobby", AppState.room);
    }

    @Test
    public void connectIsRefusedWhileTheEnableCheckFails() throws Exception
    {
        // Waits up to 20 s for the enable check thread, then expects dialogState 0.
        ChatMidlet.check.join(20000);
        assertEquals(0, ChatCanvas.dialogState);
        try (ServerSocket gateway = new ServerSocket(0))
        {
            ChatStrings.gatewayAddress = "socket://localhost:" + gateway.getLocalPort();
            // The socket only listens; if accept times out after 1 s, connect opened no
            // connection.
            gateway.setSoTimeout(1000);
            Harness.login("alice", "rahasia");
            assertEquals("Software disabled!", AppState.statusText);
            assertEquals(1, ChatCanvas.screen);
            try
            {
                gateway.accept();
                throw new AssertionError("a connection was started");
            }
            catch (SocketTimeoutException expected)
            {
                // no connection
            }
        }
    }

    @Test
    public void joiningAndSendingBeforeConnectingSayDisconnected() throws Exception
    {
        // Joining with no connection reaches screen 3 with terputus!. A typed message returns to
        // the canvas and is shown under an empty sender.
        Harness.press(Canvas.RIGHT);
        Harness.press(Canvas.DOWN);
        Harness.press(Canvas.FIRE);
        assertEquals(3, ChatCanvas.screen);
        assertEquals("terputus!", AppState.statusText);
        Harness.press(Canvas.FIRE);
        Harness.answerBox("halo", Command.OK);
        assertSame(ChatMidlet.canv, ChatMidlet.curr);
        assertTrue(Harness.shows("", "halo"));
    }
}
