/*
 * Paints one line of text in a 12-point Dialog font with a 4-pixel left margin, sizes itself to
 * fit that text, and can draw a one-pixel frame around it.
 */
package unlimited.d;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** A line of text, framed when asked: the inside of a tooltip. */
public class TooltipText extends Canvas {
    private String text;
    private boolean framed;

    public TooltipText(String text, boolean framed) {
        this.text = text;
        this.framed = framed;
        setFont(new Font("Dialog", Font.PLAIN, 12));
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        // The width adds 4 pixels on each side and the height adds 2 above and 2 below.
        return new Dimension(fm.stringWidth(text) + 8, fm.getHeight() + 4);
    }

    public void paint(Graphics g) {
        g.drawString(text, 4, 2 + g.getFontMetrics().getAscent());
        if(framed)
            g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    }
}
