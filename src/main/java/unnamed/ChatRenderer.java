/*
 * Paints the chat screen on white: message slots 1 to 100 are drawn top to bottom, each as a
 * coloured "sender : " label followed by black text word-wrapped to the screen width. Wrapping
 * runs through shared static cursor fields: drawParagraph loads them, then calls nextLine
 * repeatedly, which asks findLineBreak where each line ends. currentY carries the running position
 * across messages, shifted up by scrollOffset, and autoScroll grows that offset unless the scroll
 * keys have taken over. Soft keys and an optional menu overlay are drawn last, over the messages.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ChatRenderer {

    /**
     * Parallel arrays read at indices 1 through 100, so each needs at least 101 elements; slot 100
     * is overwritten with SYSTEM error notices.
     */
    public static String[] senders;
    public static String[] messages;
    /**
     * Wrapping cursor shared by drawParagraph, nextLine and findLineBreak: charIndex is the end of
     * the line found so far and lineStart where the next line's substring begins.
     */
    public static String text;
    public static int textLength;
    public static int maxWidth;
    public static int charIndex;
    public static int lineStart;
    public static int textX;
    public static int currentY;
    public static int scrollOffset = 0;
    /**
     * 0 lets autoScroll follow new messages; the up and down key handlers set it to 1, after which
     * only those keys move scrollOffset.
     */
    public static int scrollFlag = 0;
    public static Font font;
    public static int[] fontStyles;
    public static int[] fontSizes;
    public static int[] fontFaces;

    public ChatRenderer() {
        font = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
    }

    public static void paintScreen(Graphics g, int w, int h) {
        font = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);
        // Subtracting scrollOffset lets messages scrolled past the top be drawn at negative y.
        currentY = 5;
        textX = 0;
        currentY -= scrollOffset;
        for (int i = 1; i < 101; i++) {
            try {
                // Empty slots and senders of 21 or more characters are skipped; a null entry
                // raises the exception caught below.
                if (senders[i].length() > 0
                        && messages[i].length() > 0
                        && senders[i].length() < 21) {
                    drawMessage(g, senders[i], messages[i]);
                }
            } catch (NullPointerException e) {
                // The error is posted into the last slot and the oldest message dropped; the loop
                // then continues with the next slot.
                messages[100] = "NullPointerException";
                senders[100] = "SYSTEM";
                ChatMidlet.canv.repaint();
                ChatConnection.dropOldestMessage();
            }
        }
        if (scrollFlag == 0) {
            autoScroll();
        }
        if (ChatCanvas.subState == 1) {
            AppState.drawSoftKeys(g, getScreenWidth(), getScreenHeight(), "hilangkan", "Pilih");
        } else {
            AppState.drawSoftKeys(g, getScreenWidth(), getScreenHeight(), "Menu", "Tulis");
        }
        if (AppState.actionState >= 2 && AppState.actionState <= 6) {
            // Items stack downward from just above the soft-key strip; each drawMenuItem call
            // returns the y for the next item.
            int y = AppState.drawMenuItem(
                    g, "Keluar Mig", 3,
                    getScreenHeight() - 15 - font.getHeight() - 6,
                    getScreenWidth(), 2);
            if (ChatCanvas.toggleState == 0) {
                y = AppState.drawMenuItem(g, "Freez room", 3, y, getScreenWidth(), 3);
            } else {
                y = AppState.drawMenuItem(g, "UnFreez room", 3, y, getScreenWidth(), 3);
            }
            y = AppState.drawMenuItem(g, "Clear Screen", 3, y, getScreenWidth(), 4);
            y = AppState.drawMenuItem(g, "Kick", 3, y, getScreenWidth(), 5);
            AppState.drawMenuItem(g, "Leave", 3, y, getScreenWidth(), 6);
        }
    }

    private static void autoScroll() {
        // currentY is now just below the last message, with 17 pixels reserved at the bottom: with
        // height 200 and currentY 230 the overflow is 47, so everything moves up 47 pixels on the
        // repaint.
        int overflow = currentY - getScreenHeight() + 17;
        if (overflow > 0) {
            scrollOffset += overflow;
            ChatMidlet.canv.repaint();
        }
    }

    private static void drawMessage(Graphics g, String sender, String content) {
        textX = drawSenderLabel(g, sender, currentY);
        currentY = drawWrappedText(g, content, textX, currentY, sender);
    }

    private static int drawSenderLabel(Graphics g, String sender, int y) {
        // The user's own name and the room name match ignoring case, SYSTEM and SERVER exactly;
        // any other sender gets blue.
        if (sender.toLowerCase().compareTo(AppState.username.toLowerCase()) == 0) {
            g.setColor(13000000);
        } else if (sender.toLowerCase().compareTo(AppState.room.toLowerCase()) == 0) {
            g.setColor(30000);
        } else if (sender.compareTo("SYSTEM") == 0) {
            g.setColor(255, 0, 0);
        } else if (sender.compareTo("SERVER") == 0) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(0, 0, 255);
        }
        String label = new StringBuffer().append(sender).append(" : ").toString();
        g.drawString(label, 3, y, Graphics.TOP | Graphics.LEFT);
        // The label width becomes the x where message text continues on the same line; the modulo
        // keeps it under the screen width.
        return font.stringWidth(label) % getScreenWidth();
    }

    private static int drawWrappedText(Graphics g, String content, int x, int y, String sender) {
        g.setColor(0, 0, 0);
        // Messages under 25 characters, counting the sender name, stay on the label line.
        if (content.length() + sender.length() < 25) {
            g.drawString(content, x, y, Graphics.TOP | Graphics.LEFT);
            return y + font.getHeight() - 2;
        }
        String remaining = content;
        // The first 15 characters are searched backward for a space: for content "hello there my
        // good friend", index 14 is a space, so "hello there my" goes beside the label and "good
        // friend" wraps from x 3 below. With no space found, the whole content wraps.
        if (content.length() > 15) {
            String chunk = content.substring(0, 15);
            char ch = 0;
            int spaceIndex = 0;
            for (int i = 14; i > 0; i--) {
                ch = chunk.charAt(i);
                if (ch == 32) {
                    spaceIndex = i;
                    g.drawString(content.substring(0, spaceIndex), x, y, Graphics.TOP | Graphics.LEFT);
                    remaining = content.substring(spaceIndex + 1);
                    break;
                }
            }
            int endY = drawParagraph(g, remaining, 3,
                    y + font.getHeight() - 2, getScreenWidth() - 3, font, Graphics.TOP | Graphics.LEFT);
            return endY - 2;
        }
        g.drawString(content, x, y, Graphics.TOP | Graphics.LEFT);
        return y + font.getHeight() - 2;
    }

    private static int drawParagraph(Graphics g, String paragraph, int x, int startY,
            int rightBound, Font f, int anchor) {
        // Overwrites the shared font, text and cursor fields, so starting another wrap resets this
        // one.
        font = f;
        text = paragraph;
        textLength = text.length();
        maxWidth = rightBound;
        charIndex = 0;
        lineStart = 0;
        int lineHeight = font.getHeight() + 1;
        g.setFont(font);
        while (hasMoreLines()) {
            // The anchor passed in is TOP | LEFT, so OR-ing in TOP leaves it unchanged.
            g.drawString(nextLine().trim(), x, startY, Graphics.TOP | anchor);
            startY += lineHeight;
        }
        return startY - 2;
    }

    private static boolean hasMoreLines() {
        return charIndex < textLength;
    }

    private static String nextLine() {
        int len = text.length();
        int lineEnd = findLineBreak();
        if (lineStart < len && lineEnd <= len) {
            String line = text.substring(lineStart, lineEnd);
            lineStart = lineEnd;
            // The space or newline that ended the line is skipped by moving both cursors past it,
            // unless it is the last character.
            if (text.length() - 1 > lineStart
                    && (text.charAt(lineStart) == 10 || text.charAt(lineStart) == 32)) {
                charIndex++;
                lineStart++;
            }
            return line;
        }
        return null;
    }

    private static int findLineBreak() {
        // Extends the candidate line a word at a time while the text from charIndex fits maxWidth;
        // spaces are remembered as break points and a newline ends the line at once.
        int pos = findNextSpace(charIndex);
        String segment = "";
        int breakPos = -1;
        segment = text.substring(charIndex, pos);
        int segWidth = font.stringWidth(segment);
        while (pos < textLength && segWidth <= maxWidth) {
            if (text.charAt(pos) == 32) {
                breakPos = pos;
            } else if (text.charAt(pos) == 10) {
                breakPos = pos;
                break;
            }
            pos++;
            if (pos < textLength) {
                pos = findNextSpace(pos);
                segment = text.substring(charIndex, pos);
                segWidth = font.stringWidth(segment);
            }
        }
        // If the rest fits, take it all; otherwise break at the last fitting space, or take the
        // whole overflowing word when none fit. For "aa bb cc" where only "aa bb" fits, breakPos
        // ends at 5, so the line is "aa bb".
        if (pos == textLength && segWidth <= maxWidth) {
            charIndex = pos;
        } else if (breakPos == charIndex) {
            charIndex++;
        } else if (breakPos < charIndex) {
            charIndex = pos;
        } else {
            charIndex = breakPos;
        }
        return charIndex;
    }

    private static int findNextSpace(int from) {
        // A missing delimiter counts as textLength, so the result is the nearer of space and
        // newline, or the end of text.
        int sp = text.indexOf(32, from);
        int nl = text.indexOf(10, from);
        if (sp == -1) {
            sp = textLength;
        }
        if (nl == -1) {
            nl = textLength;
        }
        return sp < nl ? sp : nl;
    }

    public static int getScreenHeight() {
        return ChatCanvas.canvasHeight;
    }

    public static int getScreenWidth() {
        return ChatCanvas.canvasWidth;
    }

    static {
        // Registers the class with MultiME, resets scrolling and fills the font tables that the
        // font lookups read at index 0.
        MultiME.classLoaded("do");
        scrollOffset = 0;
        scrollFlag = 0;
        fontStyles = new int[]{Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};
        fontSizes = new int[]{Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
        fontFaces = new int[]{Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("do");
        scrollOffset = 0;
        scrollFlag = 0;
        fontStyles = new int[]{Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC};
        fontSizes = new int[]{Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
        fontFaces = new int[]{Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};
    }

    public static void staticSuperCleaningRoutine() {
        // Keeps the three font tables, so paintScreen can rebuild the font once senders and
        // messages are set again.
        senders = null;
        messages = null;
        text = null;
        textLength = 0;
        maxWidth = 0;
        charIndex = 0;
        lineStart = 0;
        textX = 0;
        currentY = 0;
        scrollOffset = 0;
        scrollFlag = 0;
        font = null;
    }
}
