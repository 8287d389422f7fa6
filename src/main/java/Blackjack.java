import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Blackjack extends MIDlet
{
  GameCanvas myGameCanvas;

  public void destroyApp(boolean unconditional)
  {
  }

  public void pauseApp()
  {
  }

  /**
   * Runs at first launch and again after each resume. The canvas, its worker thread and the game
   * are made at the first call only, so a resume goes on with the game in progress.
   */
  public void startApp()
  {
    if (myGameCanvas==null) { myGameCanvas = new GameCanvas(); }
    Display.getDisplay(this).setCurrent(myGameCanvas);
  }

  public void commandAction(Command c, Displayable d)
  {
    System.out.println("Command: "+c.getLabel());
  }
}
