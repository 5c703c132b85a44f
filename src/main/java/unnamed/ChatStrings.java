package unnamed;

import multime.MultiME;

public final class ChatStrings
{
    static
    {
        MultiME.classLoaded("dt");
    }

    public static String disabledMessage = "Software disabled!";  // message shown when software is disabled
    public static String connectingMessage = "Disambungkan ..."; // message when connecting to server
    public static String gatewayAddress = "socket://gateway.mig33.com:9119"; // gateway for all socket connections
    public static String loadingMessage = "Memuat ...";           // loading message
    public static String fetchingMessage = "Memuat ...";          // fetching data message
    public static String enteringMessage = "Masuk euy ...";       // message shown while logging in
    public static String loginFailedTag = "fld";                   // tag whose presence marks a failed login
    public static String failedMessage = "Gagal..!!";             // message when login/connection fails
    public static String successMessage = "Sukses!!";             // message when login/connection succeeds
    public static String voteKickPrefix = "A vote to kick ";      // prefix for kick message
    public static String kickerLoserMessage = "Kicker loser..."; // message shown after a vote to kick this user
    public static String systemSender = "SYSTEM";                // default sender for system messages
    public static String updateUrl = "http://updates.example/mig33/migauto.txt";

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("dt");
        disabledMessage = "Software disabled!";
        connectingMessage = "Disambungkan ...";
        gatewayAddress = "socket://gateway.mig33.com:9119";
        loadingMessage = "Memuat ...";
        fetchingMessage = "Memuat ...";
        enteringMessage = "Masuk euy ...";
        loginFailedTag = "fld";
        failedMessage = "Gagal..!!";
        successMessage = "Sukses!!";
        voteKickPrefix = "A vote to kick ";
        kickerLoserMessage = "Kicker loser...";
        systemSender = "SYSTEM";
        updateUrl = "http://updates.example/mig33/migauto.txt";
    }

    public static void staticSuperCleaningRoutine()
    {
        disabledMessage = null;
        connectingMessage = null;
        gatewayAddress = null;
        loadingMessage = null;
        fetchingMessage = null;
        enteringMessage = null;
        loginFailedTag = null;
        failedMessage = null;
        successMessage = null;
        voteKickPrefix = null;
        kickerLoserMessage = null;
        systemSender = null;
        updateUrl = null;
    }
}
