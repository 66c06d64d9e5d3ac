/*
 * Drives ImageButton with synthetic AWT events and off-screen painting. One test checks that the
 * tooltip window stays hidden just after the pointer enters, appears after a longer wait, and is
 * dropped when the pointer leaves. The other test paints the button into an image and samples its
 * centre pixel to check the background colour.
 */
package unlimited.d;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class TooltipTest {
    @Test
    public void tooltipShowsAfterDelayAndHidesWhenPointerLeaves() throws Exception {
        Frame frame = new Frame();
        ImageButton button = new ImageButton(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));
        button.setTooltip("Secure connection");
        frame.add(button);
        frame.pack();
        frame.setVisible(true);
        try {
            // The two sleeps bound the tooltip delay: it must be longer than 300 ms and no longer
            // than 1800 ms, or one of the next two assertions fails.
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_ENTERED, 0, 0, 4, 4, 0, false));
            Thread.sleep(300);
            assertFalse(button.tooltipWindow.isVisible());
            Thread.sleep(1500);
            assertTrue(button.tooltipWindow.isVisible());
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_EXITED, 0, 0, 4, 4, 0, false));
            // Leaving must clear the tooltipWindow reference itself, not only hide the window.
            assertNull(button.tooltipWindow);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void backgroundColorFillsTheButton() {
        // A new ARGB image is fully transparent, so the icon draws nothing. A red pixel at the
        // centre (8,8) of the 16x16 area can only come from the background fill.
        ImageButton button = new ImageButton(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        button.setSize(16, 16);
        button.setBackgroundColor(Color.RED);
        BufferedImage painted = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        button.paint(painted.getGraphics());
        assertEquals(Color.RED.getRGB(), painted.getRGB(8, 8));
    }
}
