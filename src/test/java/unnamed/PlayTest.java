/*
 * Drives the game through the Phone helper from the main menu into play. After each key press or
 * menu choice it checks the static state of GameCanvas, ListMenu and TextResources: starting a
 * level, the pause menu rows, finishing a level with its reward and save, the last level and the
 * ending, and restoring a saved game after a restart or after another screen takes the display.
 * Most of this state is static, so each test begins from Phone.mainMenu() or Phone.start() and
 * sets the fields it relies on before pressing keys. Phone.waitFor covers countdowns and store
 * writes that finish after the key press returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest
{
    /** Starts level n from the level list of a fresh main menu. */
    private static GameCanvas play(int n)
    {
        GameCanvas canvas = Phone.mainMenu();
        // These are set after mainMenu and before the level list opens, so a row up to index 9 can
        // be chosen and sound starts on.
        GameCanvas.maxLevel = 10;
        GameCanvas.soundOn = true;
        Phone.choose(1);
        // Row n - 1 is level n; for example, play(3) chooses row 2.
        Phone.choose(n - 1);
        return canvas;
    }

    @Test
    public void levelFromListStartsPlayAndStopsMusic()
    {
        play(2);
        assertEquals(1, GameCanvas.menuType);
        assertEquals(2, GameCanvas.level);
        assertFalse(GameCanvas.menuOpen);
        assertTrue(GameCanvas.players[0].active);
        // soundOn is still true, so a soundLevel of 0 shows that starting play stops the music by
        // itself.
        assertEquals(0, GameCanvas.soundLevel);
    }

    @Test
    public void pauseMenuRows()
    {
        GameCanvas canvas = play(3);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameCanvas.paused && GameCanvas.menuOpen);
        // FIRE on the first row does not close the menu at once; the pause ends only after a
        // delay, which the test waits for.
        Phone.key(Canvas.FIRE);
        assertTrue(GameCanvas.menuOpen);
        Phone.waitFor("play to resume", () -> !GameCanvas.paused && !GameCanvas.menuOpen);

        // With the player inactive, the same row closes the menu and clears paused in the same key
        // press.
        GameCanvas.players[0].active = false;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.key(Canvas.FIRE);
        assertFalse(GameCanvas.paused || GameCanvas.menuOpen);
        // The countdown still runs and would close a pause opened before it ends.
        Phone.waitFor("the countdown to end", () -> GameCanvas.resumeDelay == 0);

        Phone.press(Phone.RIGHT_SOFT);
        // viewX is set to 40 before a choice, so a reset to 0 shows that the row restarted the
        // level.
        GameCanvas.viewX = 40;
        Phone.choose(1);
        assertTrue(GameCanvas.players[0].active);
        assertEquals(0, GameCanvas.viewX);
        Phone.choose(1);
        assertFalse(GameCanvas.soundOn);
        assertEquals(0, GameCanvas.soundLevel);
        GameCanvas.viewX = 40;
        Phone.choose(1);
        assertEquals(0, GameCanvas.viewX);
        // With level 2, the same FIRE leaves viewX at 40, so whether this row resets the view
        // depends on the level.
        GameCanvas.level = 2;
        GameCanvas.viewX = 40;
        Phone.key(Canvas.FIRE);
        assertEquals(40, GameCanvas.viewX);
        boolean zoom = GameCanvas.zoomOn;
        Phone.choose(1);
        assertEquals(!zoom, GameCanvas.zoomOn);
        // viewScale follows the new zoom setting: 2 when zoom turns on and 1 when it turns off.
        assertEquals(zoom ? 1 : 2, GameCanvas.viewScale);
        Phone.choose(2);
        assertEquals(9, GameCanvas.menuType);
        Phone.choose(1);
        assertEquals(1, GameCanvas.menuType);
        assertTrue(GameCanvas.menuOpen);
        Phone.choose(6);
        Phone.key(Canvas.FIRE);
        assertTrue(canvas.exitPrompt);
        Phone.key(Canvas.FIRE);
        Phone.choose(1);
        GameCanvas.soundOn = true;
        // Sound is switched back on first, so leaving to the main menu (type 0) must start the
        // music again.
        Phone.choose(5);
        assertEquals(0, GameCanvas.menuType);
        assertTrue(GameCanvas.soundLevel > 0);
    }

    @Test
    public void levelCompleteRewardsSavesAndShopsBeforeLevelsThreeSixEight()
    {
        play(4);
        // Starting from 100, the reward brings money to 1600, so finishing level 4 pays 1500.
        GameCanvas.money = 100;
        Phone.key(Canvas.FIRE);
        assertEquals(13, GameCanvas.menuType);
        assertEquals(1, ListMenu.canvas.dialogId);
        assertFalse(GameCanvas.players[0].active);
        Phone.key(Canvas.FIRE);
        assertEquals(1, GameCanvas.menuType);
        assertEquals(5, GameCanvas.level);
        assertEquals(1600, GameCanvas.money);
        // The first byte of the "state" store holds the next level, 5.
        assertEquals(5, GameCanvas.readStore("state")[0]);

        GameCanvas.equipped[1] = 2;
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        assertEquals(4, GameCanvas.menuType);
        assertEquals(1, ListMenu.canvas.shopPending);
        assertEquals(-1, GameCanvas.equipped[1]);
        // The right soft key and row 1 leave the shop open (type 4).
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(1);
        assertEquals(4, GameCanvas.menuType);
    }

    @Test
    public void lastLevelOpensAboutAndUnlocksAll()
    {
        play(10);
        // Marking record 13 as seen skips the ending, so finishing the last level opens menu 11
        // instead. It also raises maxLevel from 1 to 10.
        TextResources.records[13] = 1;
        GameCanvas.maxLevel = 1;
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        assertEquals(11, GameCanvas.menuType);
        assertEquals(0, GameCanvas.level);
        assertEquals(10, GameCanvas.maxLevel);
    }

    @Test
    public void endingShowsOnceScrollsAndOpensExtras()
    {
        GameCanvas canvas = play(10);
        // Clearing record 13 makes the last level show the ending dialog, 17.
        TextResources.records[13] = 0;
        Phone.key(Canvas.FIRE);
        assertEquals(17, canvas.dialogId);
        // The "records" store is written after the key press, so the test polls it until byte 13
        // reads 1.
        Phone.waitFor("the ending to be recorded", () -> GameCanvas.readStore("records") != null && GameCanvas.readStore("records")[13] == 1);
        assertFalse(canvas.endingPending);
        assertEquals(1, TextResources.records[13]);

        // The ending text is longer than the visible rows, so DOWN and UP scroll firstVisible by
        // one row.
        assertTrue(ListMenu.itemCount > ListMenu.visibleCount);
        Phone.key(Canvas.DOWN);
        assertEquals(1, ListMenu.firstVisible);
        Phone.key(Canvas.UP);
        assertEquals(0, ListMenu.firstVisible);

        Phone.key(Canvas.FIRE);
        assertEquals(1, GameCanvas.menuType);
        assertFalse(GameCanvas.menuOpen);
        Phone.press(Phone.RIGHT_SOFT);
        // Pause row 5 opens menu 19, whose row 3 shows the extras text (18).
        Phone.choose(5);
        assertEquals(19, GameCanvas.menuType);
        Phone.choose(3);
        assertEquals(18, GameCanvas.menuType);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < canvas.menu.items.length; i++)
        {
            text.append(canvas.menu.items[i]).append(' ');
        }
        assertTrue(text.toString().contains("You have seen the ending"));
    }

    @Test
    public void savedGameContinuesAfterRestartAndAfterScreenIsTaken()
    {
        GameCanvas canvas = play(3);
        // These values are set before level 3 is finished, so autosave stores them. The test then
        // clears them, and Phone.start() must read them back.
        GameCanvas.autoSave = true;
        GameCanvas.maxLevel = 3;
        GameCanvas.difficulty = 2;
        GameCanvas.equipped[1] = 1;
        GameCanvas.money = 100;
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        int money = GameCanvas.money;
        GameCanvas.level = 0;
        GameCanvas.money = 0;
        GameCanvas.difficulty = 0;
        GameCanvas.maxLevel = 1;
        Arrays.fill(GameCanvas.equipped, (byte) -1);
        Phone.start();
        // Finishing level 3 raised maxLevel to 4.
        assertEquals(4, GameCanvas.maxLevel);
        Phone.key(Canvas.FIRE);
        assertEquals(17, GameCanvas.menuType);
        Phone.choose(1);
        assertEquals(1, GameCanvas.menuType);
        assertEquals(4, GameCanvas.level);
        assertEquals(money, GameCanvas.money);
        assertEquals(1, GameCanvas.equipped[1]);
        assertEquals(2, GameCanvas.difficulty);

        canvas = ListMenu.canvas;
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Another screen taking the display makes the canvas open dialog 13 with dialogId 0 and
        // set pendingRestore.
        display.setCurrent(new Form("Call"));
        Phone.waitFor("the interruption dialog", () -> GameCanvas.menuType == 13);
        assertEquals(0, canvas.dialogId);
        assertTrue(GameCanvas.pendingRestore);
        display.setCurrent(canvas);
        // Level is set to 7, so finding 4 after FIRE proves that the restore reloaded the saved
        // state, once.
        GameCanvas.level = 7;
        Phone.key(Canvas.FIRE);
        assertEquals(1, canvas.restoreCount);
        assertFalse(GameCanvas.pendingRestore);
        assertEquals(4, GameCanvas.level);
        assertEquals(1, GameCanvas.menuType);
    }
}
