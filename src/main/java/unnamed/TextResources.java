/*
 * Reads the whole text resource once, when the class loads, into a map from table name to rows of
 * tab-split cells, and serves tables as arrays and as lines wrapped to a pixel width. The unlock
 * records are a fixed 14-byte array that the static block fills from the "records" store, and
 * saveRecords writes it back only when recordsDirty is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's text, read from /text.txt: a line "@name" starts a table, each following line is a
 * row and a tab splits a row into cells. Also holds the unlock records kept in the record store.
 */
final class TextResources
{
    static TextResources strings = new TextResources("/text.txt");
    /**
     * Index i unlocks row i of table t4 in the extras; index 13 marks the ending as seen.
     */
    static byte[]        records = new byte[14];
    static boolean       recordsDirty;
    private Hashtable    tables  = new Hashtable();

    static
    {
        byte[] data = GameCanvas.readStore("records");
        if (data != null)
        {
            // A shorter stored record fills only its own length; a longer one is cut to 14 bytes.
            System.arraycopy(data, 0, records, 0, Math.min(data.length, records.length));
        }
    }

    private TextResources(String name)
    {
        String text;
        try
        {
            InputStream in = getClass().getResourceAsStream(name);
            DataInputStream data = new DataInputStream(in);
            byte[] bytes = new byte[in.available()];
            data.readFully(bytes);
            data.close();
            text = new String(bytes, "UTF-8");
        } catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        Vector rows = null;
        int start = 0;
        while (start < text.length())
        {
            // Lines end only at '\n'; a '\r' before it stays in the line's last cell.
            int end = text.indexOf('\n', start);
            if (end < 0)
            {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            // Lines before the first header are dropped, and a repeated name replaces the earlier
            // table.
            if (line.startsWith("@"))
            {
                rows = new Vector();
                this.tables.put(line.substring(1), rows);
            } else if (rows != null)
            {
                rows.addElement(split(line, '\t'));
            }
        }
    }

    private static String[] split(String line, char separator)
    {
        Vector cells = new Vector();
        int start = 0;
        int end;
        // n separators always give n + 1 cells: "a\t\tb" gives a, an empty cell and b, and an
        // empty line gives one empty cell.
        while ((end = line.indexOf(separator, start)) >= 0)
        {
            cells.addElement(line.substring(start, end));
            start = end + 1;
        }
        cells.addElement(line.substring(start));
        String[] result = new String[cells.size()];
        cells.copyInto(result);
        return result;
    }

    String[][] getTable(String name)
    {
        Vector rows = (Vector) this.tables.get(name);
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    /**
     * Splits text into the lines that fit width, breaking at spaces and, when breakAtReturns is
     * set, at every '\r' (otherwise a '\r' is only a place where a line may break).
     */
    String[] wrap(String text, FontRenderer font, int width, boolean breakAtReturns)
    {
        Vector lines = new Vector();
        int start = 0;
        int lastBreak = -1;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\r' && breakAtReturns)
            {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                continue;
            }
            if (c == ' ' || c == '\r')
            {
                lastBreak = i;
            }
            // Breaks at the last space or '\r' once the line is wider than width; with no break
            // after the line's start, a long word stays whole on a line that is too wide.
            if (font.substringWidth(text, start, i + 1 - start) > width && lastBreak > start)
            {
                lines.addElement(text.substring(start, lastBreak));
                start = lastBreak + 1;
            }
        }
        // The rest is always added, so empty text gives one empty line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static void saveRecords()
    {
        if (recordsDirty)
        {
            GameCanvas.writeStore("records", records);
            recordsDirty = false;
        }
    }
}
