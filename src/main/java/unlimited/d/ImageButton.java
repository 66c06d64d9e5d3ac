/*
 * Paints an image stretched to the component's size on a Canvas and offers a delayed tooltip.
 * Entering sets hovered and starts a HideTimer, which waits a second and then, holding this
 * object's lock, shows the TooltipWindow if hovered is still true. Leaving clears hovered and
 * discards the window under the same lock. Both constructors block until the image has loaded, so
 * the component can take the image's size.
 */
package unlimited.d;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;

import unlimited.c.b.TooltipWindow;

public class ImageButton extends Canvas
  implements MouseListener
{

  public ImageButton(Image image)
  {
    background = null;
    observer = null;
    tooltip = null;
    hovered = false;
    tooltipWindow = null;
    this.image = image;
    observer = this;
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(image, 0);
    try
    {
      // Blocks until the image is loaded. An interrupt is ignored and sizing goes ahead.
      tracker.waitForID(0);
    }
    catch(InterruptedException ignored) { }
    // This constructor uses the button itself as observer for sizing and drawing.
    setSize(this.image.getWidth(this), this.image.getHeight(this));
    addMouseListener(this);
  }

  public ImageButton(Image image, ImageObserver observer)
  {
    background = null;
    this.observer = null;
    tooltip = null;
    hovered = false;
    tooltipWindow = null;
    this.image = image;
    this.observer = observer;
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(image, 0);
    try
    {
      tracker.waitForID(0);
    }
    catch(InterruptedException ignored) { }
    // The given observer is used both for sizing and, through the observer field, for drawing.
    setSize(this.image.getWidth(observer), this.image.getHeight(observer));
    addMouseListener(this);
  }

  public void paint(Graphics g)
  {
    if(background != null)
    {
      // fillRect paints in the Graphics color, so that is set to the background color too.
      setBackground(background);
      setForeground(background);
      g.setColor(background);
      g.fillRect(0, 0, getSize().width, getSize().height);
    } else
    {
      g.clearRect(0, 0, getSize().width, getSize().height);
    }
    // The image is scaled to the component's current size, not drawn at its own size.
    g.drawImage(image, 0, 0, getSize().width, getSize().height, observer);
  }

  public void setBackgroundColor(Color color)
  {
    background = color;
    repaint();
  }

  public void setImage(Image image)
  {
    this.image = image;
    repaint();
  }

  /**
   * Skips the default clear because paint fills or clears the area itself.
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  public void setTooltip(String text)
  {
    tooltip = text;
  }

  public Frame getFrame()
  {
    Container container = getParent();
    // Walks up the parents to the nearest Frame, and returns null if there is none.
    for(; container != null && !(container instanceof Frame); container = container.getParent());
    return (Frame)container;
  }

  public void mouseEntered(MouseEvent event)
  {
    if(isTooltipEnabled())
      setCursor(new Cursor(Cursor.HAND_CURSOR));
    showTooltip(event);
  }

  /**
   * Shares its lock with hideTooltip and the timer thread. The tooltip depends only on non-empty
   * text, while tooltipEnabled affects only the cursor.
   */
  synchronized void showTooltip(MouseEvent event)
  {
    hovered = true;
    if(hovered && tooltip != null && !tooltip.equals(""))
    {
      // The window is positioned from the entering event and kept until the pointer leaves, so
      // each new hover places it afresh.
      if(tooltipWindow == null)
        tooltipWindow = new TooltipWindow(getFrame(), event, tooltip);
      if(!tooltipWindow.isVisible() && !tooltipWindow.isShowing())
        (new HideTimer(this)).start();
    }
  }

  synchronized void hideTooltip()
  {
    // Clearing this first means a timer still waiting finds hovered false and shows nothing.
    hovered = false;
    if(tooltipWindow != null)
    {
      tooltipWindow.setVisible(false);
      tooltipWindow.hide();
      tooltipWindow = null;
    }
  }

  public void mouseExited(MouseEvent event)
  {
    if(isTooltipEnabled())
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    hideTooltip();
  }

  public void mousePressed(MouseEvent event)
  {
  }

  public void mouseReleased(MouseEvent event)
  {
  }

  public void mouseClicked(MouseEvent event)
  {
  }

  public void setTooltipEnabled(boolean enabled)
  {
    tooltipEnabled = enabled;
  }

  public boolean isTooltipEnabled()
  {
    return tooltipEnabled;
  }

  Image image;
  Color background;
  ImageObserver observer;
  String tooltip;
  boolean hovered;
  TooltipWindow tooltipWindow;
  private boolean tooltipEnabled;
}
