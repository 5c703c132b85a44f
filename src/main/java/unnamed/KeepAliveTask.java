package unnamed;

import java.util.TimerTask;

// Keep-alive of the gateway connection, scheduled by ChatMidlet

public final class KeepAliveTask extends TimerTask
{
    public void run()
    {
        // Nothing to keep alive before the connection is open
        if (ChatConnection.output != null)
            ChatConnection.sendHeartbeat();
    }
}
