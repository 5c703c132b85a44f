package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Shared state of the chat client, and the drawing of its login, room and list screens

public final class AppState
{
    public static String statusText = "";   // progress of the connection, shown under the rows
    public static String username = "";
    public static String password = "";
    public static String room = "";
    public static String[] menuItems;       // participants listed on screen 4
    public static int itemCount = 0;        // number of participants in menuItems
    public static int actionState = 1;      // selected row, the one FIRE acts on

    // ------------------------------------------------------------
    // Screen 1: 1 = username, 2 = password, 3 = connect
    public static void drawStartScreen(Graphics g, int w, int h)
    {
        String mask = "";
        for (int i = 0; i < password.length(); i++) mask = mask + "*";
        drawForm(g, w, h, "Masuk", new String[] {"Nama: " + username, "Sandi: " + mask, "Sambungkan"});
        drawSoftKeys(g, w, h, "Keluar", "Pilih");
    }

    // ------------------------------------------------------------
    // Screen 2: 1 = room, 2 = join
    public static void drawRoomScreen(Graphics g, int w, int h)
    {
        drawForm(g, w, h, "Pilih Room", new String[] {"Room: " + room, "Gabung"});
        drawSoftKeys(g, w, h, "Kembali", "Pilih");
    }

    private static void drawForm(Graphics g, int w, int h, String title, String[] rows)
    {
        Font f = Font.getDefaultFont();
        g.setFont(f);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, w, h);
        g.setColor(0, 0, 0);
        g.drawString(title, w / 2, 3, Graphics.TOP | Graphics.HCENTER);
        int y = 8 + f.getHeight();
        for (int i = 0; i < rows.length; i++)
        {
            drawRow(g, rows[i], 5, y, w - 10, actionState == i + 1);
            y += f.getHeight() + 4;
        }
        g.setColor(0, 0, 0);
        g.drawString(String.valueOf(statusText), 5, y + 4, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawRow(Graphics g, String label, int x, int y, int width, boolean selected)
    {
        int height = g.getFont().getHeight() + 2;
        g.setColor(selected ? 0x000080 : 0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setColor(0x000080);
        g.drawRect(x, y, width, height);
        g.setColor(selected ? 0xFFFFFF : 0x000000);
        g.drawString(label, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    // ------------------------------------------------------------
    // Screen 4: the first count items, numbered; FIRE picks items[itemCount - actionState]
    public static void drawMenu(Graphics g, String[] items, int x, int y, int width, int count, int[] numbers)
    {
        g.setFont(Font.getDefaultFont());
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, ChatCanvas.canvasHeight);
        for (int i = 0; i < count; i++)
        {
            drawRow(g, numbers[i] + ". " + items[i], x, y, width - 2 * x, i == itemCount - actionState);
            y += g.getFont().getHeight() + 3;
        }
    }

    // ------------------------------------------------------------
    // One row of the chat menu at y; returns the y of the row above
    public static int drawMenuItem(Graphics g, String label, int x, int y, int width, int number)
    {
        drawRow(g, label, x, y, width / 2, actionState == number);
        return y - g.getFont().getHeight() - 2;
    }

    // ------------------------------------------------------------
    // Soft-key labels: left one bottom-left, right one bottom-right
    public static void drawSoftKeys(Graphics g, int w, int h, String left, String right)
    {
        g.setColor(0, 0, 0);
        g.drawString(left, 2, h - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, w - 2, h - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
