/*
 * Drives the MIDlet as a user would. start resets the MIDlet classes' statics and launches them in
 * the headless emulator. The other helpers then call ChatMidlet.canv and ChatMidlet.curr directly.
 * login and join chain presses and box answers in the order the form rows need. await and
 * Member.awaitParticipants poll, because results arrive on the client's and the gateway's own
 * threads.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

// Starts the MIDlet as the emulator does, presses its keys and answers its boxes
final class Harness
{
    /**
     * Every test calls this first, since the statics it resets outlive the previous test.
     */
    static void start()
    {
        // Static state as at a first start, through the classes' own reset routines
        ChatCanvas.staticClinitSuperClone();
        ChatRenderer.staticClinitSuperClone();
        ChatStrings.staticClinitSuperClone();
        ChatConnection.staticSuperCleaningRoutine();
        AppState.statusText = "";
        // The system class loader makes the emulator use the test's own classes, so the statics
        // tests read are the MIDlet's. The record store is kept in memory.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.ChatMidlet"});
    }

    static void press(int gameAction)
    {
        // keyPressed runs on the calling thread, not the event thread; getKeyCode maps the game
        // action to this canvas's key code.
        ChatMidlet.canv.keyPressed(ChatMidlet.canv.getKeyCode(gameAction));
    }

    static void menuKey()
    {
        // The menu opens on key code -6, passed straight to keyPressed.
        ChatMidlet.canv.keyPressed(-6);
    }

    static String title()
    {
        return ChatMidlet.curr.getTitle();
    }

    // Types text into the shown box and takes its command of the given type
    static void answerBox(String text, int commandType) throws Exception
    {
        TextBox box = (TextBox) ChatMidlet.curr;
        // getCommands is not public, so reflection reaches it. Each command of the wanted type
        // goes to the canvas's commandAction with the box; with none, nothing happens.
        box.setString(text);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(box))
            if (((Command) c).getCommandType() == commandType)
                ChatMidlet.canv.commandAction((Command) c, box);
    }

    // Runs on the emulator's event thread, so that its own painting never runs alongside
    static void onEventThread(Runnable task) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the task behind pending emulator work. A task that threw never
        // counts down, so the 5 s wait fails.
        Display.getDisplay(ChatMidlet.canv.midlet).callSerially(() -> {
            task.run();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static Image paint() throws InterruptedException
    {
        // An image of the canvas size, so callers can compare its pixels.
        Image image = Image.createImage(ChatMidlet.canv.getWidth(), ChatMidlet.canv.getHeight());
        onEventThread(() -> ChatMidlet.canv.paint(image.getGraphics()));
        return image;
    }

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 100 checks 50 ms apart, about 5 s. The final check repeats the condition, so it
        // fails only if it is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static boolean shows(String sender, String message)
    {
        // Scans every slot, so a message is found anywhere in the buffer; empty slots never match,
        // as equals on null gives false.
        for (int i = 0; i < ChatRenderer.messages.length; i++)
            if (sender.equals(ChatRenderer.senders[i]) && message.equals(ChatRenderer.messages[i]))
                return true;
        return false;
    }

    // Login screen: name and password through their boxes, then connect
    static void login(String user, String password) throws Exception
    {
        // Relies on row 1 being selected after start, each DOWN moving one row, and a box answer
        // returning to the canvas with the row kept.
        press(Canvas.FIRE);
        answerBox(user, Command.OK);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        answerBox(password, Command.OK);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    // Room screen: room through its box, then join
    static void join(String room) throws Exception
    {
        // FIRE edits the room row, and one DOWN reaches Gabung.
        press(Canvas.FIRE);
        answerBox(room, Command.OK);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    // A second member: a plain socket speaking with PacketCodec's own encoders
    static final class Member
    {
        final DataInputStream in;
        final OutputStream out;

        Member(int port, String user, String password) throws IOException
        {
            Socket socket = new Socket("localhost", port);
            // A 5 s read timeout turns a missing answer into an exception instead of a hang.
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            send(PacketCodec.encodeLogin(user));
            // The first 15 chars are the 9-byte header plus the first field's 2-byte id and 4-byte
            // length. The challenge is taken from the rest; the gateway checks the hash of
            // challenge plus password.
            String challenge = PacketCodec.extractOptionalField(read(201).substring(15));
            send(PacketCodec.encodeHashKey(challenge + password));
            // Waits for the type 0 welcome; after a wrong password none comes and the read times
            // out.
            read(0);
        }

        void send(String frame) throws IOException
        {
            out.write(frame.getBytes());
            out.flush();
        }

        // The next frame of the given type, as a String of chars 0-255
        String read(int type) throws IOException
        {
            while (true)
            {
                byte[] header = new byte[9];
                in.readFully(header);
                // Payload length is read from header bytes 7 and 8, and & 255 stops a byte's sign
                // spreading: 0x01, 0xC8 gives 456.
                byte[] payload = new byte[((header[7] & 255) << 8) | (header[8] & 255)];
                in.readFully(payload);
                // Frames of other types are read and dropped, so a later read never sees them.
                if (((header[1] & 255) << 8 | (header[2] & 255)) == type)
                    return new String(header, "ISO-8859-1") + new String(payload, "ISO-8859-1");
            }
        }

        String participants(String room) throws IOException
        {
            // A 707 request is answered with 708; the names come from its message field.
            send(PacketCodec.encodeParticipantsRequest(room));
            return PacketCodec.extractMessageField(read(708));
        }

        void awaitParticipants(String room, String names) throws Exception
        {
            // Each check sends a fresh request; the final assertEquals shows the last list against
            // the expected one.
            for (int i = 0; i < 100 && !participants(room).equals(names); i++) Thread.sleep(50);
            org.junit.Assert.assertEquals(names, participants(room));
        }
    }
}
