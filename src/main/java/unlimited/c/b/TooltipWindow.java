/*
 * Shows a borderless popup window holding a pale-yellow TooltipText label near the mouse position
 * of the event that created it; startShow makes it visible later on a separate thread.
 */
package unlimited.c.b;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import unlimited.d.TooltipText;

public class TooltipWindow extends Window
{

    public TooltipWindow(Frame frame, MouseEvent event, String text)
    {
    	
        super(frame);
        Point origin = ((Component)event.getSource()).getLocationOnScreen();
        // Field initializers run right after super(frame), so the offsets are already 10 and 5
        // here: source at screen (100,200) and event point (30,40) give (140,245).
        Point location = new Point(event.getPoint().x + origin.x + xOffset, event.getPoint().y + origin.y + yOffset);
        TooltipText label = new TooltipText(text, true);
        label.setBackground(new Color(255, 255, 220));
        add(label);
        pack();
        setLocation(location);
    }

    public void startShow()
    {
    	new Thread(){
			@Override
			public void run() {
				if (!TooltipWindow.this.isVisible()) validate();
	            show();
		        
			}		    	
	    }.start();
    	
       
    }

    int xOffset = 10;
    int yOffset = 5;
}
