package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one GameCanvas, shows it and starts its frame loop.
 */
public final class GameMidlet extends MIDlet
{
    GameCanvas canvas;

    protected void startApp()
    {
        // startApp runs again after a pause; the check keeps one canvas and one frame thread.
        if (this.canvas == null)
        {
            this.canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        // The frame loop ends after its current frame.
        this.canvas.running = false;
    }
}
