/*
 * Runs the client against a ChatGateway on a free local port. Before each test the gateway serves
 * on its own thread and Harness restarts the MIDlet. The client is then let past the enable check
 * and pointed at the gateway. Tests act only through key presses and text boxes. They check the
 * client through AppState, ChatCanvas and ChatRenderer statics, and the gateway through
 * Harness.Member sockets that log in and read frames by themselves. After each test the gateway
 * closes every session before the next start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import gateway.ChatGateway;

// The jobs that talk to the gateway stand-in; each test begins behind the enable check
public class ChatJobsTest
{
    private ChatGateway gateway;

    @Before
    public void startGatewayAndMidlet() throws Exception
    {
        // Port 0 lets the system pick a free port, which getPort reads back; each login is
        // name:password.
        gateway = new ChatGateway(0, new String[] {"alice:rahasia", "bob:sandi", "carol:kunci"});
        // serve loops on accept until close, so it needs its own thread.
        new Thread(gateway::serve).start();
        Harness.start();
        // Both assignments come after Harness.start, which resets the classes' statics;
        // dialogState 1 lets connect proceed, while 0 refuses it.
        ChatCanvas.dialogState = 1;
        ChatStrings.gatewayAddress = "socket://localhost:" + gateway.getPort();
    }

    @After
    public void stopGateway() throws Exception
    {
        // Closing every session socket ends the client's connection from the gateway side; the
        // join below then waits up to 5 s for each ChatConnection thread.
        gateway.close();
        // the next start's connection shares ChatConnection's streams: let this one end first
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof ChatConnection)
                thread.join(5000);
    }

    private void loginAndJoin() throws Exception
    {
        Harness.login("alice", "rahasia");
        // The status reaching successMessage means the gateway accepted the hash, so only then is
        // a join sent.
        Harness.await(() -> ChatStrings.successMessage.equals(AppState.statusText));
        Harness.join("lobby");
        // The gateway answers a join with a welcome frame, which the client shows under SERVER.
        Harness.await(() -> Harness.shows("SERVER", "Welcome to lobby"));
    }

    // A second member in the lobby, once it lists these participants
    private Harness.Member member(String user, String password, String participants) throws Exception
    {
        // Waiting until the lobby lists exactly these names proves the gateway handled the join
        // before the test goes on. Names come in join order with a ';' after each, e.g.
        // "alice;bob;".
        Harness.Member member = new Harness.Member(gateway.getPort(), user, password);
        member.send(PacketCodec.encodeJoinRoom("lobby"));
        member.awaitParticipants("lobby", participants);
        return member;
    }

    @Test
    public void logInWithTheRightPassword() throws Exception
    {
        // Screen 2 comes at once on connect, while the status changes only when the gateway's
        // answer arrives, hence await. For the hash check, "a".hashCode() is 97, so the data bytes
        // are 0, 0, 0, 97.
        Harness.login("alice", "rahasia");
        assertEquals(2, ChatCanvas.screen);
        Harness.await(() -> "Sukses!!".equals(AppState.statusText));
        // a hash below 2^24 still fills the answer's four bytes
        assertTrue(PacketCodec.encodeHashKey("a").endsWith("\0\4\0\0\0a"));
    }

    @Test
    public void logInWithAWrongPasswordFails() throws Exception
    {
        // The gateway answers a wrong hash with a 203 frame, which the client shows as Gagal..!!.
        Harness.login("alice", "salah");
        Harness.await(() -> "Gagal..!!".equals(AppState.statusText));
    }

    @Test
    public void joinARoomAndReadIt() throws Exception
    {
        loginAndJoin();
        assertEquals(3, ChatCanvas.screen);
        Harness.Member bob = member("bob", "sandi", "alice;bob;");
        // past the 2000th frame read
        for (int i = 0; i < 2000; i++)
            bob.send(PacketCodec.encodeRoomMessage("lobby", "bob", "pesan " + i));
        // This message follows the 2000 fillers, so finding it shows frames are still read and
        // stored after that many.
        bob.send(PacketCodec.encodeRoomMessage("lobby", "bob", "halo alice"));
        Harness.await(() -> Harness.shows("bob", "halo alice"));
        // A paint that throws never counts down Harness's latch, so the test fails.
        Harness.paint();
    }

    @Test
    public void sendAMessage() throws Exception
    {
        loginAndJoin();
        Harness.Member bob = member("bob", "sandi", "alice;bob;");
        Harness.press(Canvas.FIRE);
        assertEquals("Tulis Pesan:", Harness.title());
        // The empty answer must leave a TextBox current, since the next answerBox casts
        // ChatMidlet.curr. It must also send bob nothing, since his first type-500 frame has to be
        // "hai bob".
        Harness.answerBox("", Command.OK);
        Harness.answerBox("hai bob", Command.OK);
        // The gateway fills field 2 with the sender's login name, which extractSource reads back.
        String frame = bob.read(500);
        assertEquals("hai bob", PacketCodec.extractText(frame));
        assertEquals("alice", PacketCodec.extractSource(frame));
        // The gateway skips the sender when relaying, so this entry is the client's own copy.
        assertTrue(Harness.shows("alice", "hai bob"));
    }

    @Test
    public void chatMenu() throws Exception
    {
        loginAndJoin();
        Harness.Member bob = member("bob", "sandi", "alice;bob;");
        // Freez room, then UnFreez room
        for (int toggle = 1; toggle >= 0; toggle--)
        {
            // Three DOWN presses reach the Freez/UnFreez row. The first pass sets both flags to 1,
            // the second back to 0.
            Harness.menuKey();
            for (int i = 0; i < 3; i++) Harness.press(Canvas.DOWN);
            Harness.paint();
            Harness.press(Canvas.FIRE);
            assertEquals(toggle, ChatCanvas.toggleState);
            assertEquals(toggle, ChatRenderer.scrollFlag);
        }
        // Clear Screen
        Harness.menuKey();
        Harness.press(Canvas.DOWN);
        Harness.press(Canvas.DOWN);
        Harness.press(Canvas.FIRE);
        // Clear Screen empties the stored messages, so the earlier welcome is gone.
        assertFalse(Harness.shows("SERVER", "Welcome to lobby"));
        // Leave
        Harness.menuKey();
        // The row the menu opens on leaves the room: back to screen 2, and the gateway lists only
        // bob.
        Harness.press(Canvas.FIRE);
        assertEquals(2, ChatCanvas.screen);
        bob.awaitParticipants("lobby", "bob;");
        // Keluar Mig
        Harness.press(Canvas.RIGHT);
        Harness.menuKey();
        for (int i = 0; i < 4; i++) Harness.press(Canvas.DOWN);
        // Taken before FIRE, because Keluar Mig ends the MIDlet and the emulator then holds no
        // context for it.
        ChatMidlet midlet = ChatMidlet.canv.midlet;
        Harness.press(Canvas.FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void kickAParticipant() throws Exception
    {
        loginAndJoin();
        Harness.Member bob = member("bob", "sandi", "alice;bob;");
        Harness.Member carol = member("carol", "kunci", "alice;bob;carol;");
        Harness.menuKey();
        Harness.press(Canvas.DOWN);
        Harness.press(Canvas.FIRE);
        // Screen 4 is filled from the 708 answer, so await both the screen and three items, in the
        // gateway's join order.
        Harness.await(() -> ChatCanvas.screen == 4 && AppState.itemCount == 3);
        assertEquals("carol", AppState.menuItems[2]);
        // FIRE picks items[itemCount - actionState]; with itemCount 3, a vote naming bob means
        // index 1, so actionState is 2.
        Harness.press(Canvas.DOWN);
        Harness.paint();
        Harness.press(Canvas.FIRE);
        // A vote announcement goes to every lobby member with the room in field 2, so
        // extractSource gives lobby.
        String vote = bob.read(500);
        assertEquals("lobby", PacketCodec.extractSource(vote));
        assertTrue(PacketCodec.extractText(vote).startsWith("A vote to kick bob"));
    }

    @Test
    public void aVoteToKickThisUserMakesItLeave() throws Exception
    {
        loginAndJoin();
        Harness.Member bob = member("bob", "sandi", "alice;bob;");
        // The gateway lowercases the named user, so "Alice" reaches the client as alice, its own
        // name.
        bob.send(PacketCodec.encodeVoteKick("lobby", "Alice"));
        Harness.await(() -> Harness.shows("SYSTEM", "Kicker loser..."));
        bob.awaitParticipants("lobby", "bob;");
    }

    @Test
    public void keepAliveSendsTheEmptyFrameOnceConnected() throws Exception
    {
        // ChatConnection.output is still null here, so this run must send nothing and not throw.
        ChatMidlet.alivetimer.run();
        Harness.login("alice", "rahasia");
        Harness.await(() -> "Sukses!!".equals(AppState.statusText));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Swapping in a byte buffer captures what the heartbeat writes.
        ChatConnection.output = sent;
        ChatMidlet.alivetimer.run();
        // Header bytes only: type 2 and a payload length of 0. The gateway answers type 2 with
        // nothing.
        assertArrayEquals(new byte[] {2, 0, 2, 0, 7, 0, 0, 0, 0}, sent.toByteArray());
    }
}
