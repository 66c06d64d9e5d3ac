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

    public TooltipWindow(Frame frame, MouseEvent mouseevent, String s)
    {
    	
        super(frame);
        Point point = ((Component)mouseevent.getSource()).getLocationOnScreen();
        // Screen position is the event point plus the source's screen origin plus the offsets;
        // e.g. source at (100,200), event at (5,5) gives (115,210).
        Point point1 = new Point(mouseevent.getPoint().x + point.x + xOffset, mouseevent.getPoint().y + point.y + yOffset);
        TooltipText c1 = new TooltipText(s, true);
        c1.setBackground(new Color(255, 255, 220));
        add(c1);
        pack();
        setLocation(point1);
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
