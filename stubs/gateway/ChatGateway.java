/*
 * A socket server that main or the tests start: one thread per session, room lists shared under
 * synchronized blocks, and room and user names matched in lower case. A session must send 200,
 * then 202 with the right hash, before any other frame is handled. Its room memberships are
 * dropped when its socket ends.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the chat gateway that the MIDlet talks to, which can't be had here.
 * Same framing as the client's PacketCodec: a 9-byte header (2, type hi, type lo, 0,
 * three free bytes, payload length hi, lo), then fields of a 2-byte id, a 4-byte length
 * and the data. It checks logins against its accounts, keeps room membership, relays
 * room messages, lists participants and announces kick votes.
 *
 * Usage: java gateway.ChatGateway PORT USER:PASSWORD...
 */
public final class ChatGateway
{
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, List<Session>> rooms = new HashMap<String, List<Session>>();
    private final List<Session> connected = new ArrayList<Session>();
    private final Random random = new Random();
    private final ServerSocket server;
    private int sessions = 0;

    public ChatGateway(int port, String[] logins) throws IOException
    {
        for (String login : logins)
        {
            int colon = login.indexOf(':');
            accounts.put(login.substring(0, colon).toLowerCase(), login.substring(colon + 1));
        }
        server = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException
    {
        String[] logins = new String[args.length - 1];
        System.arraycopy(args, 1, logins, 0, logins.length);
        ChatGateway gateway = new ChatGateway(Integer.parseInt(args[0]), logins);
        System.out.println("Gateway on port " + gateway.getPort());
        gateway.serve();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    // Accepts connections until the server socket is closed
    public void serve()
    {
        try
        {
            while (true)
            {
                Session session = new Session(server.accept(), ++sessions);
                synchronized (connected)
                {
                    connected.add(session);
                }
                new Thread(session).start();
            }
        }
        catch (IOException e)
        {
            // closed
        }
    }

    // Stops accepting and ends every connection
    public void close() throws IOException
    {
        server.close();
        synchronized (connected)
        {
            for (Session session : connected)
                session.socket.close();
        }
    }

    // ------------------------------------------------------------
    // One frame: header, then fields (id, 4-byte length, data)
    static byte[] frame(int type, Object... fields)
    {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2)
        {
            int id = (Integer) fields[i];
            byte[] data = ((String) fields[i + 1]).getBytes(StandardCharsets.ISO_8859_1);
            payload.write(id >> 8);
            payload.write(id);
            for (int shift = 24; shift >= 0; shift -= 8) payload.write(data.length >> shift);
            payload.write(data, 0, data.length);
        }
        int length = payload.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(type >> 8);
        out.write(type);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(length >> 8);
        out.write(length);
        out.write(payload.toByteArray(), 0, length);
        return out.toByteArray();
    }

    static String text(byte[] data)
    {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------
    // One client connection
    final class Session implements Runnable
    {
        private final Socket socket;
        private final OutputStream out;
        private final int number;
        private String username;
        private String challenge;
        private boolean loggedIn = false;

        Session(Socket socket, int number) throws IOException
        {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.number = number;
        }

        public void run()
        {
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true)
                {
                    byte[] header = new byte[9];
                    in.readFully(header);
                    byte[] payload = new byte[((header[7] & 255) << 8) | (header[8] & 255)];
                    in.readFully(payload);
                    Map<Integer, byte[]> fields = new HashMap<Integer, byte[]>();
                    for (int pos = 0; pos + 6 <= payload.length; )
                    {
                        int id = ((payload[pos] & 255) << 8) | (payload[pos + 1] & 255);
                        int length = ((payload[pos + 2] & 255) << 24) | ((payload[pos + 3] & 255) << 16)
                                | ((payload[pos + 4] & 255) << 8) | (payload[pos + 5] & 255);
                        length = Math.min(length, payload.length - pos - 6);
                        byte[] data = new byte[length];
                        System.arraycopy(payload, pos + 6, data, 0, length);
                        fields.put(id, data);
                        pos += 6 + length;
                    }
                    handle(((header[1] & 255) << 8) | (header[2] & 255), fields);
                }
            }
            catch (IOException e)
            {
                // connection ended
            }
            finally
            {
                leaveAll();
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    // already closed
                }
            }
        }

        private void handle(int type, Map<Integer, byte[]> fields) throws IOException
        {
            if (type == 200 && fields.containsKey(5))
            {
                login(text(fields.get(5)));
                return;
            }
            if (type == 202 && challenge != null && fields.containsKey(1))
            {
                answer(fields.get(1));
                return;
            }
            if (!loggedIn)
                return;
            String room = fields.containsKey(1) ? text(fields.get(1)) : null;
            switch (type)
            {
                case 703: // join
                    join(room);
                    break;
                case 704: // leave
                    leave(room);
                    break;
                case 707: // participants
                    send(frame(708, 2, participants(room)));
                    break;
                case 706: // vote to kick field 2 in room field 1
                    if (fields.containsKey(2))
                        toRoom(room, null, "A vote to kick " + text(fields.get(2)).toLowerCase()
                                + " was started by " + username, room);
                    break;
                case 500: // room message: 8 = text, 4 = room
                    if (fields.containsKey(8) && fields.containsKey(4))
                        toRoom(text(fields.get(4)), this, text(fields.get(8)), username);
                    break;
                default: // 2 = keep-alive, others unknown: no answer
                    break;
            }
        }

        // 200: a fresh challenge, after a first field, in field 1
        private void login(String name) throws IOException
        {
            username = name;
            loggedIn = false;
            challenge = String.valueOf(100000 + random.nextInt(900000));
            send(frame(201, 2, String.valueOf(number), 1, challenge));
        }

        // 202: field 1 is the 4-byte hash of challenge + password
        private void answer(byte[] hash) throws IOException
        {
            String password = accounts.get(username.toLowerCase());
            int given = 0;
            for (int i = 0; i < hash.length; i++) given = (given << 8) | (hash[i] & 255);
            if (password != null && hash.length == 4 && given == (challenge + password).hashCode())
            {
                loggedIn = true;
                send(frame(0, 2, "Welcome " + username));
            }
            else
            {
                send(frame(203, 1, "fld: wrong username or password"));
            }
            challenge = null;
        }

        private void join(String room) throws IOException
        {
            synchronized (rooms)
            {
                List<Session> members = rooms.get(room.toLowerCase());
                if (members == null)
                    rooms.put(room.toLowerCase(), members = new ArrayList<Session>());
                if (!members.contains(this))
                    members.add(this);
            }
            send(frame(0, 2, "Welcome to " + room));
        }

        private void leave(String room)
        {
            synchronized (rooms)
            {
                List<Session> members = rooms.get(room.toLowerCase());
                if (members != null)
                    members.remove(this);
            }
        }

        private void leaveAll()
        {
            synchronized (rooms)
            {
                for (List<Session> members : rooms.values())
                    members.remove(this);
            }
        }

        private String participants(String room)
        {
            StringBuilder names = new StringBuilder();
            synchronized (rooms)
            {
                List<Session> members = rooms.get(room.toLowerCase());
                if (members != null)
                    for (Session member : members)
                        names.append(member.username).append(';');
            }
            return names.toString();
        }

        // A 500 frame to every member of room but skip: 8 = text, 4 = room, 2 = sender
        private void toRoom(String room, Session skip, String message, String sender)
        {
            byte[] frame = frame(500, 8, message, 4, room, 2, sender);
            List<Session> members;
            synchronized (rooms)
            {
                members = rooms.get(room.toLowerCase());
                members = members == null ? new ArrayList<Session>() : new ArrayList<Session>(members);
            }
            for (Session member : members)
            {
                if (member == skip)
                    continue;
                try
                {
                    member.send(frame);
                }
                catch (IOException e)
                {
                    // that member's connection ends on its own
                }
            }
        }

        private synchronized void send(byte[] frame) throws IOException
        {
            out.write(frame);
            out.flush();
        }
    }
}
