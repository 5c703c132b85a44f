/*
 * Network thread that opens a socket to ChatStrings.gatewayAddress, logs in with the username,
 * answers the server's first frame with a key built from a field of that frame plus the password,
 * then reads frames until an error. Each frame is dispatched on its first four bytes: room
 * messages and server text are written into ChatRenderer slot 100 and shifted up with
 * dropOldestMessage, and a menu list fills AppState. The static send methods are called from
 * ChatCanvas on the UI thread and share the output stream that runSession sets, so they work only
 * after the socket is open. Progress and failures reach the screen through AppState.statusText and
 * canvas repaints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import multime.MultiME;

// Network thread of the chat client

public final class ChatConnection extends Thread
{
    // Streams used for communication
    public static DataInputStream input = null;
    /**
     * Null until runSession opens the socket.
     */
    public static OutputStream output = null;

    static
    {
        // Reports this class to MultiME as loaded under the key "dq".
        MultiME.classLoaded("dq");
    }

    // ------------------------------------------------------------
    // When the thread starts, update status then run the session
    public void run()
    {
        // The status is set before runSession blocks on the connect, so the user sees it during
        // the wait.
        AppState.statusText = ChatStrings.connectingMessage;  // show “Connecting …”
        ChatMidlet.canv.repaint();
        runSession();                 // enter main packet‑handling loop
    }
    
    // ------------------------------------------------------------
    // Main server session – does the handshake, reads packets, and handles them
    private static void runSession()
    {
        try
        {
            String header = "";
            int i, frame = 0;

            // Open socket connection to the chat gateway
            SocketConnection socket = (SocketConnection) Connector.open(ChatStrings.gatewayAddress);
            output = socket.openOutputStream();
            input = socket.openDataInputStream();

            AppState.statusText = ChatStrings.loadingMessage;
            ChatMidlet.canv.repaint();

            // Send first packet – just our username (encoded internally)
            output.write(PacketCodec.encodeLogin(AppState.username).getBytes());
            output.flush();

            AppState.statusText = ChatStrings.fetchingMessage;
            ChatMidlet.canv.repaint();

            // ----- Read the protocol header (first 11 bytes) ------
            // Bytes 8‑9 give the remaining length.
            int tmp = 0;
            int hdrLen = 11;
            // The loop bound starts at 11 and is widened at byte 9 so exactly one whole frame is
            // read.
            for (frame = 1; frame <= hdrLen; frame++)
            {
                int prev = tmp;
                tmp = input.read();
                if (tmp < 0)
                    throw new EOFException();
                header = header + (char) tmp;
                if (frame == 9)
                {
                    // Length is byte 8 times 256 plus byte 9, added to 9 bytes already read; bytes
                    // 0 and 20 give hdrLen 29, so 20 more bytes follow.
                    hdrLen = tmp + (prev * 256) + frame;
                    AppState.statusText = ChatStrings.enteringMessage;
                    ChatMidlet.canv.repaint();
                }
            }

            // Build password challenge response
            header = header.substring(15);
            String key = PacketCodec.extractOptionalField(header);
            // The server-supplied field and the password are joined before encodeHashKey turns
            // them into the reply.
            key = key + AppState.password;
            output.write(PacketCodec.encodeHashKey(key).getBytes());
            output.flush();

            // ============ Main packet loop ============
            boolean voteKickPending = false;
            // Runs until an exception; frame counts frames from 0, so clearMessages runs before
            // the first frame and after every 95.
            for (frame = 0; ; frame++)
            {
                // Periodically clear the stored messages
                if (frame % 95 == 0)
                    clearMessages();

                // ---- Read one full protocol frame ----
                String line = "";
                tmp = 0;
                hdrLen = 11;
                // Bytes are kept signed, so a value read as 244 is stored as -12 and 196 as -60,
                // matching the type checks below.
                byte id3 = 0, id2 = 0, id1 = 0, id0 = 0;
                for (i = 1; i <= hdrLen; i++)
                {
                    int prev = tmp;
                    tmp = input.read();
                    if (tmp < 0)
                        throw new EOFException();
                    if (i == 1) id3 = (byte) tmp;
                    if (i == 2) id2 = (byte) tmp;
                    if (i == 3) id1 = (byte) tmp;
                    if (i == 4) id0 = (byte) tmp;

                    line = line + (char) tmp;
                    if (i == 9)
                        hdrLen = tmp + (prev * 256) + i;
                }

                // Check connection state / login failure
                if (PacketCodec.indexOfTag(line, ChatStrings.loginFailedTag) > 0 && frame < 6)
                {
                    AppState.statusText = ChatStrings.failedMessage;
                    ChatMidlet.canv.repaint();
                }
                else if (frame < 6)
                {
                    AppState.statusText = ChatStrings.successMessage;
                    ChatMidlet.canv.repaint();
                }

                // ========== Special commands handling ==========
                // A vote to kick this user in the current room
                if (PacketCodec.indexOfTag(line, ChatStrings.voteKickPrefix + AppState.username.toLowerCase()) > 0)
                {
                    // When a vote notice names this user and comes from the current room, compared
                    // without case, the client sends a leave; the flag adds a system line on the
                    // next room-message frame.
                    if (PacketCodec.extractSource(line).toLowerCase().compareTo(AppState.room.toLowerCase()) == 0)
                    {
                        sendLeaveRoom(AppState.room);
                        voteKickPending = true;
                    }
                }

                // Parse the remaining fields of the frame
                PacketCodec.parseEntries(line);

                // Packet type 2,1,-12,0: room messages
                if (id3 == 2 && id2 == 1 && id1 == -12 && id0 == 0)
                {
                    // parseEntries, called just above, fills PacketCodec.entries and entryCount
                    // for this branch, so it must run before the type checks.
                    if (PacketCodec.extractDest(line).toLowerCase().compareTo(AppState.room.toLowerCase()) == 0)
                    {
                        // Slot 101 is not drawn directly but is copied into 100 by each
                        // dropOldestMessage.
                        ChatRenderer.senders[101] = PacketCodec.extractDest(line);
                        // Entry 0 is skipped, and entries missing text or source are ignored.
                        for (i = 1; i < PacketCodec.entryCount; i++)
                        {
                            if (PacketCodec.extractText(PacketCodec.entries[i]).length() > 0 &&
                                PacketCodec.extractSource(PacketCodec.entries[i]).length() > 0)
                            {
                                ChatRenderer.messages[100] = PacketCodec.extractText(PacketCodec.entries[i]);
                                ChatRenderer.senders[100] = PacketCodec.extractSource(PacketCodec.entries[i]);
                                ChatMidlet.canv.repaint();
                                dropOldestMessage();
                            }
                        }
                        // With scrolling toggled off, the flag is reset after every batch of room
                        // lines.
                        if (ChatCanvas.toggleState == 0)
                            ChatRenderer.scrollFlag = 0;
                    }
                    // Special ‘kick loser’ message
                    if (voteKickPending)
                    {
                        // The flag is checked only in this frame type, so the line waits for the
                        // next room message.
                        ChatRenderer.messages[100] = ChatStrings.kickerLoserMessage;
                        ChatRenderer.senders[100] = ChatStrings.systemSender;
                        ChatMidlet.canv.repaint();
                        dropOldestMessage();
                        voteKickPending = false;
                    }
                }
                // Packet type 2,2,-60,0: list of menu items
                else if (id3 == 2 && id2 == 2 && id1 == -60 && id0 == 0)
                {
                    String menu = PacketCodec.extractMessageField(line);
                    // splitMenuItems returns the item count, which screen 4 uses for drawing and
                    // for choosing a vote target.
                    AppState.itemCount = PacketCodec.splitMenuItems(menu);
                }
                // Packet type 2,0,0,0: server message
                else if (id3 == 2 && id2 == 0 && id1 == 0 && id0 == 0)
                {
                    ChatRenderer.messages[100] = PacketCodec.extractMessageField(line);
                    // Server text is shown under the fixed sender name SERVER.
                    ChatRenderer.senders[100] = "SERVER";
                    ChatMidlet.canv.repaint();
                    dropOldestMessage();
                }
            }
        }
        catch (IOException e)
        {
            // Any read or write failure, including end of stream, ends the session and shows the
            // exception message as status.
            AppState.statusText = e.getMessage();
            ChatMidlet.canv.repaint();
        }
        catch (StringIndexOutOfBoundsException e)
        {
            // The marker line is put into slot 100 without a shift.
            ChatRenderer.messages[100] = "Exception 4";
            ChatRenderer.senders[100] = "SYSTEM";
            ChatMidlet.canv.repaint();
        }
    }

    // ------------------------------------------------------------
    // Shift the message buffers up by one entry
    public static void dropOldestMessage()
    {
        // Copies slot i+1 into i for i from 0 to 100, losing slot 0 and pulling slot 101 into 100,
        // so the arrays need at least 102 slots.
        for (int i = 0; i < 100 + 1; i++)
        {
            ChatRenderer.senders[i] = ChatRenderer.senders[i + 1];
            ChatRenderer.messages[i] = ChatRenderer.messages[i + 1];
        }
    }
    
    // ------------------------------------------------------------
    // Wipe the message buffers and reset chat view
    public static void clearMessages()
    {
        // Slots 0 to 100 are blanked; slot 101 keeps the room name.
        for (int i = 0; i < 100 + 1; i++)
        {
            ChatRenderer.senders[i] = "";
            ChatRenderer.messages[i] = "";
        }
        // Resets the drawing position to 5 and the scroll to the top.
        ChatRenderer.currentY = 5;
        ChatRenderer.scrollOffset = 0;
        ChatMidlet.canv.repaint();
    }

    // ------------------------------------------------------------
    // Outgoing “join room” packet
    public static void sendJoinRoom(String room)
    {
        // Each send method encodes one packet, writes its bytes and flushes; on failure it puts an
        // error line into slot 100 without shifting and sets the status, leaving the session
        // thread as it was.
        try
        {
            output.write(PacketCodec.encodeJoinRoom(room).getBytes());
            output.flush();
        }
        catch (Exception e)
        {
            ChatRenderer.messages[100] = "Kesalahan";
            ChatRenderer.senders[100] = "SYSTEM";
            AppState.statusText = "terputus!";
            ChatMidlet.canv.repaint();
        }
    }

    // ------------------------------------------------------------
    // Leave‑room packet
    public static void sendLeaveRoom(String room)
    {
        try
        {
            // Called from the options list and when this user is voted on.
            output.write(PacketCodec.encodeLeaveRoom(room).getBytes());
            output.flush();
        }
        catch (Exception e)
        {
            ChatRenderer.messages[100] = "Kesalahan";
            ChatRenderer.senders[100] = "SYSTEM";
            AppState.statusText = "terputus!";
            ChatMidlet.canv.repaint();
        }
    }
    
    // ------------------------------------------------------------
    // Request for the room's participant list
    public static void sendParticipantsRequest(String room)
    {
        try
        {
            // The reply is handled by runSession as a menu-list frame.
            output.write(PacketCodec.encodeParticipantsRequest(room).getBytes());
            output.flush();
        }
        catch (Exception e)
        {
            ChatRenderer.messages[100] = "Kesalahan";
            ChatRenderer.senders[100] = "SYSTEM";
            AppState.statusText = "terputus!";
            ChatMidlet.canv.repaint();
        }
    }
    
    // ------------------------------------------------------------
    // Vote‑to‑kick packet
    public static void sendVoteKick(String room, String user)
    {
        try
        {
            // Only IOException is caught here, so other exceptions reach the caller.
            output.write(PacketCodec.encodeVoteKick(room, user).getBytes());
            output.flush();
        }
        catch (IOException e)
        {
            ChatRenderer.messages[100] = "Kesalahan";
            ChatRenderer.senders[100] = "SYSTEM";
            AppState.statusText = "terputus!";
            ChatMidlet.canv.repaint();
        }
    }
    
    // ------------------------------------------------------------
    // Sends the empty packet
    public static void sendHeartbeat()
    {
        try
        {
            // Only IOException is caught here, so other exceptions reach the caller.
            output.write(PacketCodec.encodeEmpty().getBytes());
            output.flush();
        }
        catch (IOException e)
        {
            ChatRenderer.messages[100] = "Kesalahan";
            ChatRenderer.senders[100] = "SYSTEM";
            AppState.statusText = "terputus!";
            ChatMidlet.canv.repaint();
        }
    }
    
    // ------------------------------------------------------------
    // Send chat message to room
    public static void sendRoomMessage(String user, String room, String msg)
    {
        try
        {
            // Packet fields go to the encoder in room, user, message order, unlike this method's
            // parameter order.
            output.write(PacketCodec.encodeRoomMessage(room, user, msg).getBytes());
            output.flush();
        }
        catch (Exception e)
        {
            ChatRenderer.messages[100] = "Kesalahan";
            ChatRenderer.senders[100] = "SYSTEM";
            AppState.statusText = "terputus!";
            ChatMidlet.canv.repaint();
        }
    }

    public static void staticClinitSuperClone()
    {
        // Repeats the static initializer's MultiME call.
        MultiME.classLoaded("dq");
    }

    public static void staticSuperCleaningRoutine()
    {
        // Drops the stream references without closing them.
        input = null;
        output = null;
    }
}
