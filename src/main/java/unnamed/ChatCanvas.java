/*
 * Main chat screen that draws whichever of four views the static field screen selects (1 login, 2
 * room choice, 3 chat, 4 menu list) and turns key presses and text-box commands into moves between
 * them. Key codes reach this class through MultiME; __keyPressed holds this canvas's own handling,
 * which reads and writes the selection index AppState.actionState and calls ChatConnection to
 * start the session or send packets. Four TextBoxes collect username, password, room and message;
 * their OK commands save the first three into records 1 to 3 of RecordStoreHelper and show the
 * canvas again. Much state is static and shared with AppState, ChatRenderer and ChatConnection,
 * including the message buffers whose slot 100 receives each new line.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;
import multime.misc.PublicKeys;

// Main canvas of the chat client

public final class ChatCanvas extends Canvas implements CommandListener, PublicKeys
{
    static
    {
        // Reports this class to MultiME as loaded under the key "dp"; staticClinitSuperClone makes
        // the same call and also restores the initial static values.
        MultiME.classLoaded("dp");
    }

    // ====== TextBox instances for different screens ======
    private TextBox usernameBox;     // used for username input
    private TextBox passwordBox;     // used for password
    private TextBox roomBox;         // room name
    private TextBox messageBox;      // chat message input
    
    // ====== Command objects for TextBoxes ======
    private Command usernameBackCommand;
    private Command usernameOkCommand;
    private Command passwordOkCommand;
    private Command passwordBackCommand;
    private Command roomBackCommand;
    private Command roomOkCommand;
    private Command messageBackCommand;
    private Command sendCommand;
    
    // ====== Static state variables ======
    public static int screen = 0;        // current screen id
    public static int canvasHeight;
    public static String tag = "asic";
    public static int canvasWidth;
    /**
     * Read only when Connect is chosen on the login screen: 1 starts the network thread, any other
     * value shows ChatStrings.disabledMessage.
     */
    public static int dialogState = 0;   // 1 allows connecting, otherwise the software is disabled
    public ChatMidlet midlet;            // reference to MIDlet
    public static RecordStoreHelper recordStore = null;
    /**
     * On the chat screen, 0 means FIRE opens the message box; 1 means the options list is open and
     * FIRE acts on AppState.actionState instead.
     */
    public static int subState = 0;      // secondary state (chat options, kick vote)
    /**
     * Mirrored into ChatRenderer.scrollFlag by option 3; while it is 0, ChatConnection resets
     * scrollFlag to 0 after each room-message frame.
     */
    public static int toggleState = 0;   // scroll/no scroll toggle
    /**
     * Passed to AppState.drawMenu on screen 4 and set back to 20 whenever the participant list is
     * requested.
     */
    public static int scrollRows = 20;
    
    // Constructor
    public ChatCanvas(ChatMidlet m)
    {
        midlet = m;
        // Open RMS for username, password, room
        recordStore = new RecordStoreHelper();
        // The store must be open for the reads and closed after them; readRecord gives an empty
        // string when a record is missing, so a first run starts with blank username, password and
        // room.
        recordStore.openStore();
        AppState.username = recordStore.readRecord(1);
        AppState.password = recordStore.readRecord(2);
        AppState.room = recordStore.readRecord(3);
        recordStore.closeStore();
        
        // TextBoxes
        usernameBox = new TextBox("Nama Pengguna:", "", 420, TextField.ANY);
        messageBox = new TextBox("Tulis Pesan:", "", 420, TextField.ANY);
        roomBox = new TextBox("Nama Room :", "", 420, TextField.ANY);
        passwordBox = new TextBox("Sandi:", "", 420, TextField.PASSWORD);
        
        messageBackCommand = new Command("Kembali", Command.BACK, 0);
        sendCommand = new Command("Kirim", Command.OK, 0);
        roomBackCommand = new Command("Kembali", Command.BACK, 0);
        roomOkCommand = new Command("K", Command.OK, 0);
        usernameBackCommand = new Command("Kembali", Command.BACK, 0);
        usernameOkCommand = new Command("K", Command.OK, 0);
        passwordBackCommand = new Command("Kembali", Command.BACK, 0);
        passwordOkCommand = new Command("K", Command.OK, 0);
        
        usernameBox.addCommand(usernameOkCommand);
        usernameBox.addCommand(usernameBackCommand);
        passwordBox.addCommand(passwordOkCommand);
        passwordBox.addCommand(passwordBackCommand);
        roomBox.addCommand(roomOkCommand);
        roomBox.addCommand(roomBackCommand);
        messageBox.addCommand(sendCommand);
        messageBox.addCommand(messageBackCommand);
        
        // Only the canvas gets its listener here; each TextBox gets this listener when it is shown
        // in __keyPressed.
        setCommandListener(this);
        // Selection starts on the first item of whichever screen is shown.
        AppState.actionState = 1;
        
        // Both buffers get 106 slots: 0 to 100 hold the visible history with the newest line in
        // 100, and ChatConnection keeps the room name in senders[101], which dropOldestMessage
        // copies down.
        ChatRenderer.senders = new String[101 + 5];
        ChatRenderer.messages = new String[101 + 5];
        AppState.menuItems = new String[25];
        for (int i = 0; i < 25; i++) AppState.menuItems[i] = "";
        // Fills indices 0 to 104 with empty strings so drawing and shifting meet no null in that
        // range.
        for (int i = 0; i < 101 + 4; i++)
        {
            ChatRenderer.messages[i] = "";
            ChatRenderer.senders[i] = "";
        }
    }
    
    // ------------------- Paint ------------------------
    public void paint(Graphics g)
    {
        // Stores the size in static fields where other classes can read it.
        canvasHeight = this.getHeight();
        canvasWidth = this.getWidth();
        switch (screen)
        {
            case 1: // login screen
                AppState.drawStartScreen(g, this.getWidth(), this.getHeight());
                break;
            case 2: // room selection screen
                AppState.drawRoomScreen(g, this.getWidth(), this.getHeight());
                break;
            case 3: // chat screen
                ChatRenderer.paintScreen(g, this.getWidth(), this.getHeight());
                break;
            case 4: // menu (options)
            {
                // Supplies the numbers 1 to 25 alongside the 25 menu slots.
                int counts[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
                AppState.drawMenu(g, AppState.menuItems, 10, scrollRows, this.getWidth(), AppState.itemCount, counts);
                AppState.drawSoftKeys(g, this.getWidth(), this.getHeight(), "Kembali", "Pilih");
            }
            break;
        }
    }
    
    // ------------------- Command Handling ------------------------
    public void commandAction(Command c, Displayable d)
    {
        // MultiME may consume the command first; when it reports true nothing below runs.
        if (MultiME.previewCommandAction(this, c, d))
            return;
        
        if (c == usernameOkCommand)
        {
            recordStore.openStore();
            // While the store holds fewer than four records a new record is appended before the
            // update, because setRecord fails on an id that does not exist yet.
            if (recordStore.getRecordCount() < 4) recordStore.addRecord(usernameBox.getString());
            recordStore.updateRecord(usernameBox.getString(), 1);
            recordStore.closeStore();
            // The in-memory value is set even if the store calls failed, since RecordStoreHelper
            // only logs errors.
            AppState.username = usernameBox.getString();
            repaint();
            ChatMidlet.dsp.setCurrent(ChatMidlet.curr = this);
        }
        // Any back command returns to the canvas without saving; the non-short-circuit | still
        // compares all four commands.
        if (c == usernameBackCommand | c == passwordBackCommand | c == roomBackCommand | c == messageBackCommand)
            ChatMidlet.dsp.setCurrent(ChatMidlet.curr = this);
        
        if (c == passwordOkCommand)
        {
            recordStore.openStore();
            if (recordStore.getRecordCount() < 4) recordStore.addRecord(passwordBox.getString());
            recordStore.updateRecord(passwordBox.getString(), 2);
            recordStore.closeStore();
            AppState.password = passwordBox.getString();
            repaint();
            ChatMidlet.dsp.setCurrent(ChatMidlet.curr = this);
        }
        if (c == roomOkCommand)
        {
            recordStore.openStore();
            if (recordStore.getRecordCount() < 4) recordStore.addRecord(roomBox.getString());
            recordStore.updateRecord(roomBox.getString(), 3);
            recordStore.closeStore();
            AppState.room = roomBox.getString();
            repaint();
            ChatMidlet.dsp.setCurrent(ChatMidlet.curr = this);
        }
        if (c == sendCommand)
        {
            // An empty message is neither sent nor echoed.
            if (messageBox.getString().compareTo("") != 0)
            {
                ChatConnection.sendRoomMessage(AppState.username, AppState.room, messageBox.getString());
                // Local echo: the user's own line goes into slot 100 and dropOldestMessage then
                // moves it to 99, the same path incoming lines take.
                ChatRenderer.senders[100] = AppState.username;
                ChatRenderer.messages[100] = messageBox.getString();
                // Sending also closes the chat options list.
                subState = 0;
                repaint();
                ChatConnection.dropOldestMessage();
                // Cleared so the box opens empty next time.
                messageBox.setString("");
                ChatMidlet.dsp.setCurrent(ChatMidlet.curr = this);
            }
        }
    }
    
    // ------------------- Key Handling -----------------------------
    public void keyPressed(int key)
    {
        // Forwards the raw code to MultiME; __keyPressed holds this canvas's own key handling.
        MultiME.globalKeyPressed(this, key);
    }
    
    /**
     * Restores tag, dialogState, subState, toggleState and scrollRows to their declared values;
     * screen, the canvas size and recordStore are left as they are.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("dp");
        tag = "asic";
        dialogState = 0;
        subState = 0;
        toggleState = 0;
        scrollRows = 20;
    }
    
    public void __keyPressed(int key)
    {
        int gameAction = getGameAction(key);
        // Key code -6 is remapped to the private action 250 (handled below as back) and -7 is
        // treated as FIRE.
        if (key == -6) gameAction = 250;
        else if (key == -7) gameAction = Canvas.FIRE;
        repaint();
        
        switch (gameAction)
        {
            case Canvas.FIRE:
                // On the login screen actionState 1 edits the username, 2 the password and 3
                // connects.
                if (screen == 1)
                {
                    if (AppState.actionState == 1)
                    {
                        ChatMidlet.dsp.setCurrent(ChatMidlet.curr = usernameBox);
                        usernameBox.setCommandListener(this);
                    }
                    else if (AppState.actionState == 2)
                    {
                        ChatMidlet.dsp.setCurrent(ChatMidlet.curr = passwordBox);
                        passwordBox.setCommandListener(this);
                    }
                    else if (AppState.actionState == 3)
                    {
                        if (dialogState == 1)
                        {
                            AppState.actionState = 1;
                            // The connection thread started next reports progress through
                            // AppState.statusText while the room screen is already shown.
                            screen = 2;
                            new ChatConnection().start();
                            repaint();
                        }
                        else
                        {
                            AppState.statusText = ChatStrings.disabledMessage;
                            ChatMidlet.canv.repaint();
                        }
                    }
                }
                else if (screen == 2)
                {
                    if (AppState.actionState == 1)
                    {
                        ChatMidlet.dsp.setCurrent(ChatMidlet.curr = roomBox);
                        roomBox.setCommandListener(this);
                    }
                    else if (AppState.actionState == 2)
                    {
                        // Joining clears the buffers before sending the join packet, so no lines
                        // from an earlier room remain.
                        AppState.actionState = 1;
                        screen = 3;
                        ChatConnection.clearMessages();
                        ChatConnection.sendJoinRoom(AppState.room);
                        repaint();
                    }
                }
                else if (screen == 3)
                {
                    // With the options list closed, FIRE always opens the message box; otherwise
                    // actionState picks 6 leave, 5 participants, 4 clear, 3 scroll toggle or 2
                    // exit.
                    if (subState == 0)
                    {
                        ChatMidlet.dsp.setCurrent(ChatMidlet.curr = messageBox);
                        messageBox.setCommandListener(this);
                    }
                    else if (AppState.actionState == 6)
                    {
                        // Leaving sends the packet for the stored room name and falls back to the
                        // room screen.
                        ChatConnection.sendLeaveRoom(AppState.room);
                        screen = 2;
                        AppState.actionState = 1;
                        subState = 0;
                        repaint();
                    }
                    else if (AppState.actionState == 5)
                    {
                        scrollRows = 20;
                        AppState.actionState = 1;
                        subState = 0;
                        // Only the request is sent here; the reply arrives in ChatConnection as a
                        // menu-list frame that fills AppState.menuItems and itemCount.
                        ChatConnection.sendParticipantsRequest(AppState.room);
                        repaint();
                    }
                    else if (AppState.actionState == 4)
                    {
                        ChatConnection.clearMessages();
                        AppState.actionState = 1;
                        subState = 0;
                        repaint();
                    }
                    else if (AppState.actionState == 3)
                    {
                        // Flips between scroll on and off; both the canvas toggle and
                        // ChatRenderer.scrollFlag change together.
                        if (toggleState != 1)
                        {
                            toggleState = 1;
                            ChatRenderer.scrollFlag = 1;
                            subState = 0;
                        }
                        else
                        {
                            toggleState = 0;
                            ChatRenderer.scrollFlag = 0;
                        }
                        AppState.actionState = 1;
                        subState = 0;
                        repaint();
                    }
                    else if (AppState.actionState == 2)
                        midlet.exitMIDlet();
                }
                else if (screen == 4)
                {
                    // The chosen name is menuItems[itemCount - actionState]; with itemCount 5 and
                    // actionState 1 the vote goes to menuItems[4].
                    ChatConnection.sendVoteKick(AppState.room, AppState.menuItems[(AppState.itemCount - AppState.actionState)]);
                    AppState.actionState = 1;
                    screen = 3;
                    repaint();
                }
                break;
            
            case Canvas.LEFT:
                // LEFT steps back one screen unless already on login, closing the options list and
                // resetting the selection.
                subState = 0;
                if (screen != 1)
                {
                    screen -= 1;
                    AppState.actionState = 1;
                }
                repaint();
                break;
            
            case Canvas.RIGHT:
                subState = 0;
                // RIGHT steps forward one screen unless already on the chat screen.
                if (screen != 3)
                {
                    screen += 1;
                    AppState.actionState = 1;
                }
                repaint();
                break;
            
            case Canvas.UP:
                // Selection movement is delegated with the current screen number.
                PacketCodec.handleUpKey(screen);
                repaint();
                break;
            
            case Canvas.DOWN:
                PacketCodec.handleDownKey(screen);
                repaint();
                break;
            
            case 250:
                // The ifs run in order 1 to 4 and each branch only lowers screen to a value
                // already tested, so one press takes exactly one step.
                if (screen == 1) midlet.exitMIDlet();
                if (screen == 2)
                {
                    AppState.actionState = 1;
                    screen = 1;
                    repaint();
                }
                if (screen == 3)
                {
                    if (subState == 1)
                    {
                        AppState.actionState = 1;
                        subState = 0;
                    }
                    else
                    {
                        // Opening the options list preselects action 6, so an immediate FIRE
                        // leaves the room.
                        AppState.actionState = 6;
                        subState = 1;
                    }
                    repaint();
                }
                if (screen == 4)
                {
                    AppState.actionState = 1;
                    screen = 3;
                }
                break;
        }
    }
    
    public void keyRepeated(int key)
    {
        // Forwards repeats to MultiME; __keyRepeated below does nothing.
        MultiME.globalKeyRepeated(this, key);
    }
    
    public void __keyRepeated(int key)
    {
    }
    
    public void keyReleased(int key)
    {
        // Forwards releases to MultiME; __keyReleased below does nothing.
        MultiME.globalKeyReleased(this, key);
    }
    
    public void __keyReleased(int key)
    {
    }
    
    /**
     * Zeroes or nulls every static field, including tag and recordStore; the instance field midlet
     * is untouched.
     */
    public static void staticSuperCleaningRoutine()
    {
        screen = 0;
        canvasHeight = 0;
        tag = null;
        canvasWidth = 0;
        dialogState = 0;
        recordStore = null;
        subState = 0;
        toggleState = 0;
        scrollRows = 0;
    }
}
