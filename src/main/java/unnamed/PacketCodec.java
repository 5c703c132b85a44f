package unnamed;

import multime.MultiME;

public final class PacketCodec {

    public static String[] entries;

    public static int entryCount = 0;

    public PacketCodec() {}

    private static StringBuffer appendChars(char a, char b, char c, char d,
            StringBuffer sb) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb;
    }

    public static String encodeLogin(String username) {
        StringBuffer b = new StringBuffer();
        b = appendChars('\u0002', '\u0000', 'È', '\u0000', b);
        b = appendChars('\u0001', '\u0000', '\u0000', '\u0000', b);
        b.append((char) (64 + username.length()));
        b = appendChars('\u0000', '\t', '\u0000', '\u0000', b);
        b = appendChars('\u0000', '\u0004', '\u0000', '\u0000', b);
        b = appendChars('\u0000', '\u0001', '\u0000', '\b', b);
        b = appendChars('\u0000', '\u0000', '\u0000', '\u0004', b);
        b.append("j2me");
        b = appendChars('\u0000', '\u0007', '\u0000', '\u0000', b);
        b = appendChars('\u0000', '\t', 'J', '2', b);
        b = appendChars('M', 'E', 'v', '3', b);
        b = appendChars('.', '0', '2', '\u0000', b);
        b = appendChars('\u0005', '\u0000', '\u0000', '\u0000', b);
        b.append((char) username.length());
        b.append(username);
        b = appendChars('\u0000', '\u0003', '\u0000', '\u0000', b);
        b = appendChars('\u0000', '\u0002', '\u0001', '.', b);
        b = appendChars('\u0000', '\u0002', '\u0000', '\u0000', b);
        b = appendChars('\u0000', '\u0001', '\u0002', '\u0000', b);
        b = appendChars('\u0001', '\u0000', '\u0000', '\u0000', b);
        b.append('\u0002');
        b.append('\u0000');
        b.append('\u0001');
        return b.toString();
    }

    public static String encodeHashKey(String key) {
        String hex = Integer.toHexString(key.hashCode());
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        String w4 = hex.substring(hex.length() - 2, hex.length());
        String w3 = hex.substring(hex.length() - 4, hex.length() - 2);
        String w2 = hex.substring(hex.length() - 6, hex.length() - 4);
        String w1 = hex.substring(0, hex.length() - 6);
        int v1 = Integer.parseInt(w1, 16);
        int v2 = Integer.parseInt(w2, 16);
        int v3 = Integer.parseInt(w3, 16);
        int v4 = Integer.parseInt(w4, 16);
        StringBuffer buf = new StringBuffer();
        buf = appendChars('\u0002', '\u0000', 'Ê', '\u0000', buf);
        buf = appendChars('\u0005', '\u0000', '\u0000', '\u0000', buf);
        buf.append('\n');
        buf = appendChars('\u0000', '\u0001', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append('\u0004');
        buf.append((char) v1);
        buf.append((char) v2);
        buf.append((char) v3);
        buf.append((char) v4);
        return buf.toString();
    }

    public static String encodeJoinRoom(String room) {
        StringBuffer buf = new StringBuffer();
        buf = appendChars('\u0002', '\u0002', '¿', '\u0000', buf);
        buf = appendChars('\u0007', '\u0000', '\u0000', '\u0000', buf);
        buf.append((char) (6 + room.length()));
        buf = appendChars('\u0000', '\u0001', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append((char) room.length());
        buf.append(room);
        return buf.toString();
    }

    public static String encodeLeaveRoom(String room) {
        StringBuffer buf = new StringBuffer();
        buf = appendChars('\u0002', '\u0002', 'À', '\u0000', buf);
        buf = appendChars('\u0007', '\u0000', '\u0000', '\u0000', buf);
        buf.append((char) (6 + room.length()));
        buf = appendChars('\u0000', '\u0001', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append((char) room.length());
        buf.append(room);
        return buf.toString();
    }

    public static String encodeParticipantsRequest(String room) {
        StringBuffer buf = new StringBuffer();
        buf = appendChars('\u0002', '\u0002', 'Ã', '\u0000', buf);
        buf = appendChars('\u0007', '\u0000', '\u0000', '\u0000', buf);
        buf.append((char) (6 + room.length()));
        buf = appendChars('\u0000', '\u0001', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append((char) room.length());
        buf.append(room);
        return buf.toString();
    }

    public static String encodeVoteKick(String room, String user) {
        StringBuffer buf = new StringBuffer();
        buf = appendChars('\u0002', '\u0002', 'Â', '\u0000', buf);
        buf = appendChars('\u0007', '\u0000', '\u0000', '\u0000', buf);
        buf.append((char) (12 + room.length() + user.length()));
        buf = appendChars('\u0000', '\u0002', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append((char) user.length());
        buf.append(user);
        buf = appendChars('\u0000', '\u0001', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append((char) room.length());
        buf.append(room);
        return buf.toString();
    }

    public static String encodeRoomMessage(String room, String sender, String text) {
        StringBuffer buf = new StringBuffer();
        buf = appendChars('\u0002', '\u0001', 'ô', '\u0000', buf);
        buf = appendChars('\u0007', '\u0000', '\u0000', '\u0000', buf);
        buf.append((char) (40 + room.length() + sender.length() + text.length()));
        buf = appendChars('\u0000', '\b', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append((char) text.length());
        buf.append(text);
        buf = appendChars('\u0000', '\u0006', '\u0000', '\u0000', buf);
        buf = appendChars('\u0000', '\u0002', '\u0000', '\u0001', buf);
        buf = appendChars('\u0000', '\u0004', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append((char) room.length());
        buf.append(room);
        buf = appendChars('\u0000', '\u0003', '\u0000', '\u0000', buf);
        buf = appendChars('\u0000', '\u0001', '\u0003', '\u0000', buf);
        buf = appendChars('\u0002', '\u0000', '\u0000', '\u0000', buf);
        buf.append((char) sender.length());
        buf.append(sender);
        buf = appendChars('\u0000', '\u0001', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        buf.append('\u0001');
        buf.append('\u0001');
        return buf.toString();
    }

    public static String encodeEmpty() {
        StringBuffer buf = new StringBuffer();
        buf = appendChars('\u0002', '\u0000', '\u0002', '\u0000', buf);
        buf = appendChars('\u0007', '\u0000', '\u0000', '\u0000', buf);
        buf.append('\u0000');
        return buf.toString();
    }

    public static int splitMenuItems(String data) {
        int count = 0;
        for (int i = 0; i < 25; i++) {
            AppState.menuItems[i] = "";
        }
        String segment = "";
        for (int i = 0; i < data.length(); i++) {
            String ch = data.substring(i, i + 1);
            if (ch.compareTo(";") == 0) {
                if (count < AppState.menuItems.length) {
                    AppState.menuItems[count] = segment;
                    count++;
                }
                segment = "";
            } else {
                segment = segment + ch;
            }
        }
        ChatCanvas.screen = 4;
        AppState.actionState = count;
        ChatMidlet.canv.repaint(
                10, 20,
                ChatRenderer.getScreenWidth() - 20,
                ChatRenderer.getScreenHeight() - 20);
        return count;
    }

    public static String extractText(String packet) {
        String result = null;
        try {
            StringBuffer tag = new StringBuffer();
            tag = appendChars('\u0000', '\b', '\u0000', '\u0000', tag);
            int pos = indexOfTag(packet, tag.toString());
            char marker = packet.charAt(pos + 4);
            if (pos > 0 && marker == '\u0000') {
                int len = packet.charAt(pos + 5);
                result = packet.substring(pos + 6, pos + 6 + len);
            } else if (pos > 0 && marker != '\u0000') {
                result = packet.substring(pos + 6);
            } else {
                result = "error in text";
            }
        } catch (StringIndexOutOfBoundsException e) {
            ChatRenderer.messages[100] = "SOutOfBounds text";
            ChatRenderer.senders[100] = "SYSTEM";
            ChatMidlet.canv.repaint();
            result = "error in text";
        }
        return result;
    }

    public static String extractDest(String packet) {
        String result = null;
        try {
            StringBuffer tag = new StringBuffer();
            tag = appendChars('\u0000', '\u0004', '\u0000', '\u0000', tag);
            int pos = indexOfTag(packet, tag.toString());
            char marker = packet.charAt(pos + 4);
            if (pos > 0 && marker == '\u0000') {
                int len = packet.charAt(pos + 5);
                result = packet.substring(pos + 6, pos + 6 + len);
            } else if (pos > 0 && marker != '\u0000') {
                result = packet.substring(pos + 6);
            } else {
                result = "error in DEST";
            }
        } catch (StringIndexOutOfBoundsException e) {
            ChatRenderer.messages[100] = "SOutOfBounds dest";
            ChatRenderer.senders[100] = "SYSTEM";
            ChatMidlet.canv.repaint();
            result = "error in DEST";
        }
        return result;
    }

    public static String extractMessageField(String packet) {
        String result = null;
        StringBuffer tag = new StringBuffer();
        tag = appendChars('\u0000', '\u0002', '\u0000', '\u0000', tag);
        int pos = indexOfTag(packet, tag.toString());
        char marker = packet.charAt(pos + 4);
        if (pos > 0 && marker == '\u0000') {
            int len = packet.charAt(pos + 5);
            result = packet.substring(pos + 6, pos + 6 + len);
        } else if (pos > 0 && marker > '\u0000') {
            result = packet.substring(pos + 6);
        } else {
            result = "Error;";
        }
        return result;
    }

    public static String extractOptionalField(String packet) {
        StringBuffer tag = new StringBuffer();
        tag = appendChars('\u0000', '\u0001', '\u0000', '\u0000', tag);
        String result = "0";
        int pos = indexOfTag(packet, tag.toString());
        if (pos > 0) {
            int len = packet.charAt(pos + 5);
            result = packet.substring(pos + 6, pos + 6 + len);
        }
        return result;
    }

    public static String extractSource(String packet) {
        String result = null;
        try {
            StringBuffer tag = new StringBuffer();
            tag = appendChars('\u0000', '\u0002', '\u0000', '\u0000', tag);
            int pos = indexOfTag(packet, tag.toString());
            char marker = packet.charAt(pos + 4);
            if (pos > 0 && marker == '\u0000') {
                int len = packet.charAt(pos + 5);
                result = packet.substring(pos + 6, pos + 6 + len);
            } else if (pos > 0 && marker > '\u0000') {
                result = packet.substring(pos + 6);
            } else {
                result = "error in source";
            }
        } catch (StringIndexOutOfBoundsException e) {
            ChatRenderer.messages[100] = "SOutOfBounds source";
            ChatRenderer.senders[100] = "SYSTEM";
            ChatMidlet.canv.repaint();
            result = "error in source";
        }
        return result;
    }

    public static int indexOfTag(String data, String tag) {
        return data.indexOf(tag);
    }

    public static void parseEntries(String packet) {
        String terminator = new StringBuffer()
                .append(packet)
                .append('\u0002')
                .append('\u0001')
                .append('ô')
                .append('\u0000')
                .toString();
        for (int i = 0; i < entries.length; i++) {
            entries[i] = "";
        }
        entryCount = 0;
        char c1 = 0;
        char c2 = 0;
        char c3 = 0;
        String buffer = "";
        try {
            for (int i = 0; i < terminator.length() - 3; i++) {
                c1 = terminator.charAt(i);
                c2 = terminator.charAt(i + 1);
                c3 = terminator.charAt(i + 2);
                char c4 = terminator.charAt(i + 3);
                if (!(c1 == '\u0002' && c2 == '\u0001' && (byte) c3 == -12 && c4 == '\u0000')) {
                    buffer = buffer + c1;
                } else {
                    if (entryCount < entries.length) {
                        entries[entryCount] = buffer;
                        entryCount++;
                    }
                    buffer = "";
                    i += 3;
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            ChatRenderer.messages[100] = "SOutOfBounds 3";
            ChatRenderer.senders[100] = "SYSTEM";
            ChatMidlet.canv.repaint();
        }
    }

    public static void handleUpKey(int screen) {
        if (screen == 1) {
            if (AppState.actionState != 1) {
                AppState.actionState--;
            }
        } else if (screen == 2) {
            if (AppState.actionState != 1) {
                AppState.actionState--;
            }
        } else if (screen == 3) {
            if (ChatCanvas.subState == 1) {
                if (AppState.actionState != 6) {
                    AppState.actionState++;
                }
                ChatMidlet.canv.repaint();
            } else {
                ChatRenderer.scrollFlag = 1;
                ChatRenderer.scrollOffset -= ChatRenderer.font.getHeight();
            }
        } else if (screen == 4) {
            if (AppState.actionState != AppState.itemCount) {
                AppState.actionState++;
            }
            ChatMidlet.canv.repaint();
        }
    }

    public static void handleDownKey(int screen) {
        if (screen == 1) {
            if (AppState.actionState != 4) {
                AppState.actionState++;
            }
        } else if (screen == 2) {
            if (AppState.actionState != 2) {
                AppState.actionState++;
            }
        } else if (screen == 3) {
            if (ChatCanvas.subState == 1) {
                if (AppState.actionState != 2 && AppState.actionState > 1) {
                    AppState.actionState--;
                }
                ChatMidlet.canv.repaint();
            } else {
                ChatRenderer.scrollFlag = 1;
                ChatRenderer.scrollOffset += ChatRenderer.font.getHeight();
            }
        } else if (screen == 4) {
            if (AppState.actionState != 1) {
                AppState.actionState--;
            }
            ChatMidlet.canv.repaint();
        }
    }

    static {
        MultiME.classLoaded("dn");
        entries = new String[]{
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", ""
        };
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dn");
        entries = new String[]{
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", "",
            "", "", ""
        };
    }

    public static void staticSuperCleaningRoutine() {
        entryCount = 0;
        entries = null;
    }
}
