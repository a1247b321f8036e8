package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and presses its keys. A restart
 * starts a new MIDlet in the same emulator, so the record store is kept.
 */
final class Phone
{
    /**
     * Raw key codes given to keyPressed as the left and right soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * Every wait fails after 10 seconds.
     */
    static final long BOUND_MILLIS = 10000L;

    /** Starts the game, or restarts it, and waits until the new run's canvas has built its menu. */
    static GameCanvas start()
    {
        // The old canvas is kept so the wait is for a different one.
        GameCanvas old = ListMenu.canvas;
        if (MIDletBridge.getMicroEmulator() == null)
        {
            // The first start boots the headless emulator at 320 × 480, the size the game paints
            // for.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "480", "unnamed.GameMidlet"});
        } else
        {
            // The old run leaves play first, or its canvas would save the game when hidden.
            GameCanvas.menuType = 3;
            // Stops the old frame loop, so only the new run's thread paints.
            ListMenu.canvas.running = false;
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // Waiting for the menu means the first key lands on a built menu.
        waitFor("the new run's canvas", () -> ListMenu.canvas != null && ListMenu.canvas != old && ListMenu.canvas.menu != null);
        return ListMenu.canvas;
    }

    /**
     * Starts the game with no level in progress or saved and the ending unseen, and answers
     * the sound prompt with no: the main menu shows.
     */
    static GameCanvas mainMenu()
    {
        // No level, unseen ending and no saved state make syncMenu keep type 3, the plain main
        // menu.
        GameCanvas.level = 0;
        TextResources.records[13] = 0;
        try
        {
            RecordStore.deleteRecordStore("state");
        } catch (Exception e)
        {
        }
        GameCanvas canvas = start();
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        return canvas;
    }

    static void frames(int n)
    {
        try
        {
            // 75 ms per frame, just over the 70 ms frame target.
            Thread.sleep(75L * n);
        } catch (InterruptedException e)
        {
        }
    }

    /** Waits until the state is reached, and fails once the bound has passed. */
    static void waitFor(String state, BooleanSupplier reached)
    {
        long end = System.currentTimeMillis() + BOUND_MILLIS;
        while (!reached.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Timed out waiting for " + state);
            }
            try
            {
                // Polls every 10 ms.
                Thread.sleep(10L);
            } catch (InterruptedException e)
            {
            }
        }
    }

    /** Waits for the opening animation of the menu on screen to end; play hides the menu. */
    static void settle()
    {
        // In play with the menu closed no menu is drawn, so there is nothing to wait for.
        waitFor("the menu's opening animation", () -> !ListMenu.animating || GameCanvas.menuType == 1 && !GameCanvas.menuOpen);
    }

    /** Presses and releases a key once the menu's opening animation is over. */
    static void press(int keyCode)
    {
        settle();
        ListMenu.canvas.keyPressed(keyCode);
        // The release comes at once so run() does not repeat the key; two frames let the loop
        // paint the result.
        ListMenu.canvas.keyReleased(keyCode);
        frames(2);
    }

    static void key(int gameAction)
    {
        key(gameAction, 1);
    }

    static void key(int gameAction, int times)
    {
        for (int i = 0; i < times; i++)
        {
            press(ListMenu.canvas.getKeyCode(gameAction));
        }
    }

    /** Moves the bar down to a row of the menu and selects it. */
    static void choose(int row)
    {
        key(Canvas.DOWN, row);
        key(Canvas.FIRE);
    }

    static void type(String keys)
    {
        for (int i = 0; i < keys.length(); i++)
        {
            // '#' and the digits are passed as their own characters, which equal their key codes.
            press(keys.charAt(i));
        }
    }

    /** The colour the user sees at x, y in the next frame, once the screen has faded in. */
    static int pixel(int x, int y)
    {
        waitFor("the screen to fade in", () -> GameCanvas.fadeTimer == 0);
        Image image = Image.createImage(320, 480);
        ListMenu.canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so only the RGB value is compared.
        return rgb[0] & 16777215;
    }
}
