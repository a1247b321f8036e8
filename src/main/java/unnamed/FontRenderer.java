/*
 * Wraps one Font so callers can measure text and draw it in white with that font, while the
 * Graphics keeps whatever colour and font the caller had set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in its own font and colour (white), leaving the Graphics colour and font as it
 * found them.
 */
final class FontRenderer
{
    private final Font font;

    FontRenderer(Font font)
    {
        this.font = font;
    }

    int getHeight()
    {
        return this.font.getHeight();
    }

    int stringWidth(String s)
    {
        return this.font.stringWidth(s);
    }

    int substringWidth(String s, int off, int len)
    {
        return this.font.substringWidth(s, off, len);
    }

    void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        drawSubstring(g, s, 0, s.length(), x, y, anchor);
    }

    void drawSubstring(Graphics g, String s, int off, int len, int x, int y, int anchor)
    {
        // Colour and font are saved before drawing and restored after, so a caller that draws
        // shapes next keeps its own colour.
        int colour = g.getColor();
        Font oldFont = g.getFont();
        g.setColor(16777215);
        g.setFont(this.font);
        g.drawSubstring(s, off, len, x, y, anchor);
        g.setColor(colour);
        g.setFont(oldFont);
    }
}
