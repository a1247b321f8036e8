/*
 * Runs the real game through Phone and checks the static state of GameCanvas and ListMenu after
 * each press, so each test follows one path a user takes through the menus. Tests share the
 * emulator, its record store and these statics; every test but the sound prompt one begins at
 * Phone.mainMenu, which clears the level, the saved game and the ending flag before showing the
 * main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
    @Test
    public void soundPromptStartsOrStopsMusicThenOpensMainMenu()
    {
        GameCanvas canvas = Phone.start();
        assertEquals(15, GameCanvas.menuType);
        assertEquals("Enable sound?", canvas.menu.items[2]);
        assertEquals(2, ListMenu.itemCount);
        // FIRE on the first row answers yes: sound and music start, then the main menu opens.
        Phone.key(Canvas.FIRE);
        assertTrue(GameCanvas.soundOn);
        assertTrue(GameCanvas.soundLevel > 0);
        assertEquals(3, GameCanvas.menuType);

        // A restart keeps the record store; DOWN then FIRE answers no.
        Phone.start();
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertFalse(GameCanvas.soundOn);
        assertEquals(0, GameCanvas.soundLevel);
        assertEquals(3, GameCanvas.menuType);
    }

    @Test
    public void mainMenuMovesWrapsOpensAndReturns()
    {
        GameCanvas canvas = Phone.mainMenu();
        assertEquals("Levels", canvas.menu.items[1]);
        // UP from the first row wraps to the last row, 5; DOWN wraps back to 0.
        Phone.key(Canvas.UP);
        assertEquals(5, ListMenu.cursor);
        Phone.key(Canvas.DOWN);
        assertEquals(0, ListMenu.cursor);
        // Rows 1 to 4 open level select, options, help and about, and the right soft key returns
        // to the main menu.
        int[] opens = {12, 2, 10, 11};
        for (int row = 1; row <= 4; row++)
        {
            Phone.choose(row);
            assertEquals(opens[row - 1], GameCanvas.menuType);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(3, GameCanvas.menuType);
        }
    }

    @Test
    public void heldKeyRepeatsAfterAPauseUntilReleased()
    {
        GameCanvas canvas = Phone.mainMenu();
        int down = canvas.getKeyCode(Canvas.DOWN);
        // Waits out the opening animation so the press reaches the menu.
        Phone.settle();
        canvas.keyPressed(down);
        assertEquals(1, ListMenu.cursor);
        // Two frames on, the bar has not moved again: a held key repeats only after a pause.
        Phone.frames(2);
        assertEquals(1, ListMenu.cursor);
        Phone.waitFor("the held key to repeat", () -> ListMenu.cursor > 1);
        canvas.keyReleased(down);
        int moved = ListMenu.cursor;
        // After the release, the bar stays where it is.
        Phone.frames(3);
        assertEquals(moved, ListMenu.cursor);
    }

    @Test
    public void exitRowAsksAndLeftSoftKeyQuits()
    {
        GameCanvas canvas = Phone.mainMenu();
        Phone.choose(5);
        assertTrue(canvas.exitPrompt);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(canvas.exitPrompt);
        assertEquals(3, GameCanvas.menuType);
        // The bar is still on the exit row, so FIRE asks again.
        Phone.key(Canvas.FIRE);
        assertTrue(canvas.exitPrompt);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(canvas.running);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }

    @Test
    public void optionsToggleAutosaveAndSound()
    {
        Phone.mainMenu();
        Phone.choose(2);
        boolean autoSave = GameCanvas.autoSave;
        Phone.key(Canvas.FIRE);
        assertEquals(!autoSave, GameCanvas.autoSave);
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertTrue(GameCanvas.soundOn);
        Phone.key(Canvas.FIRE);
        assertFalse(GameCanvas.soundOn);
        Phone.choose(1);
        assertEquals(3, GameCanvas.menuType);
    }

    @Test
    public void helpScrollsByItselfAndChangesSpeed()
    {
        Phone.mainMenu();
        Phone.choose(3);
        assertEquals(10, GameCanvas.menuType);
        int start = ListMenu.scrollPos;
        Phone.waitFor("the help to scroll", () -> ListMenu.scrollPos > start);
        Phone.key(Canvas.RIGHT, 6);
        assertEquals(5, ListMenu.driftSpeed);
        Phone.key(Canvas.LEFT, 6);
        assertEquals(1, ListMenu.driftSpeed);
        Phone.key(Canvas.FIRE);
        assertEquals(3, GameCanvas.menuType);
    }

    @Test
    public void aboutCodesUnlockOnlyWhenComplete()
    {
        GameCanvas canvas = Phone.mainMenu();
        GameCanvas.maxLevel = 1;
        Phone.choose(4);
        // "#11" is three keys, which closes the input without unlocking anything; "#2" is two
        // keys, so the input stays open and the right soft key leaves menu 11 in place.
        Phone.type("#11");
        Phone.key(Canvas.FIRE);
        Phone.choose(4);
        Phone.type("#2");
        assertFalse(canvas.inputClosed);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, GameCanvas.menuType);
        Phone.key(Canvas.FIRE);
        assertEquals(3, GameCanvas.menuType);
        assertFalse(GameCanvas.cheatCode25 || GameCanvas.cheatCode75 || GameCanvas.cheatCode85);
        assertEquals(1, GameCanvas.maxLevel);

        // Complete codes: #75 gives 40000 bonus money and #25 unlocks all 10 levels; FIRE leaves
        // the about screen and clears the code.
        String[] codes = {"#75", "#85", "#25"};
        for (int i = 0; i < codes.length; i++)
        {
            Phone.choose(4);
            Phone.type(codes[i]);
            assertTrue(canvas.inputClosed);
            assertEquals(codes[i], canvas.codeText);
            Phone.key(Canvas.FIRE);
            assertEquals("", canvas.codeText);
        }
        assertTrue(GameCanvas.cheatCode75);
        assertEquals(40000, canvas.bonusMoney);
        assertTrue(GameCanvas.cheatCode25);
        assertEquals(10, GameCanvas.maxLevel);
    }

    @Test
    public void levelSelectListsUnlockedLevelsAndFreshGameOpensShop()
    {
        GameCanvas canvas = Phone.mainMenu();
        GameCanvas.maxLevel = 1;
        Phone.choose(3);
        // Visiting help first moves ListMenu.itemIndex, so the later check shows that the shop
        // resets it to 0.
        Phone.waitFor("the help's scroll thumb", () -> ListMenu.itemIndex != 0);
        Phone.key(Canvas.FIRE);
        Phone.choose(1);
        assertEquals(2, ListMenu.itemCount);
        assertEquals("Level 1", canvas.menu.items[0]);
        // FIRE on Level 1 with no saved game opens the shop, menu 4.
        Phone.key(Canvas.FIRE);
        assertEquals(4, GameCanvas.menuType);
        assertEquals(0, ListMenu.itemIndex);
        // Painting the shop after its fade must not throw.
        Phone.pixel(0, 0);
    }
}
