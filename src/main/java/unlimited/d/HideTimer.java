package unlimited.d;

// Shows the tooltip after a short delay if the pointer is still over the button.
class HideTimer extends Thread
{

  HideTimer(ImageButton button)
  {
    owner = button;
  }

  public void run()
  {
    try
    {
      Thread.sleep(1000L);
    }
    catch(Exception exception) { }
    // If the pointer left during the delay, hideTooltip cleared hovered and nothing is shown; the
    // lock keeps hideTooltip from dropping the window between the check and the show.
    synchronized(owner)
    {
      if(owner.hovered)
        owner.tooltipWindow.startShow();
    }
      
  }

  private final ImageButton owner;
}
