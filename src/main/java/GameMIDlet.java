/*
 * Creates the single GameUtil canvas and its loop thread on the first startApp, and shows the
 * canvas on every call. Because of this, resuming after a pause reuses the loop that is already
 * running instead of starting a second one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game's canvas and its loop thread.
 */
public final class GameMIDlet extends MIDlet {
  private GameUtil canvas;

  protected void startApp() {
    if (canvas == null) {
      canvas = new GameUtil(this);
      new Thread(canvas).start();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
