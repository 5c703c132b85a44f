package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Remote enable check: the answer at ChatStrings.updateUrl becomes ChatCanvas.dialogState

public final class UpdateChecker extends Thread
{
    public void run()
    {
        try
        {
            HttpConnection http = (HttpConnection) Connector.open(ChatStrings.updateUrl);
            InputStream in = http.openInputStream();
            StringBuffer answer = new StringBuffer();
            int c;
            while ((c = in.read()) >= 0) answer.append((char) c);
            in.close();
            http.close();
            ChatCanvas.dialogState = Integer.parseInt(answer.toString().trim());
        }
        catch (Exception e)
        {
            // Unreachable or unreadable: dialogState stays as it is
            System.err.println("Msg: " + e.toString());
        }
    }
}
