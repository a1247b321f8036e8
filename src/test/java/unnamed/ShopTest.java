/*
 * Exercises the shop screen (menuType 4) and the stored progress through the Phone helper. It
 * covers moving between items, cursor positions and the three button columns, and buying and
 * selling against GameCanvas.money. It also covers choosing difficulty, the new-game prompt, a
 * bonus code, and what the "progress" and "records" stores hold after a restart. openShop resets
 * money and equipment and puts the focus on column 1, where FIRE buys or sells. The assertions
 * rely on that starting state. Two panel colours read at one screen point tell whether the
 * selected item is affordable.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest
{
    /**
     * These are compared exactly with the pixel at (316, 280), so any change to how the panel is
     * drawn breaks these assertions.
     */
    static final int AFFORDABLE_PANEL = 1649687;
    static final int UNAFFORDABLE_PANEL = 3604480;

    /** Opens the shop from a fresh main menu with this much money, nothing equipped. */
    private static GameCanvas openShop(int money)
    {
        GameCanvas canvas = Phone.mainMenu();
        GameCanvas.money = money;
        Arrays.fill(GameCanvas.equipped, (byte) -1);
        Phone.choose(0);
        assertEquals(4, GameCanvas.menuType);
        // Column 1 is the buy and sell column; LEFT reaches column 0 (difficulty) and RIGHT
        // reaches column 2 (leave).
        ListMenu.column = 1;
        return canvas;
    }

    @Test
    public void itemsStepThroughTabsAndButtonsWrap()
    {
        openShop(1000);
        // Four DOWN presses from cursor 0, item 0 end on cursor 1, item 0; UP goes back to item 3,
        // the last item of cursor 0.
        Phone.key(Canvas.DOWN, 4);
        assertEquals(1, ListMenu.cursor);
        assertEquals(0, ListMenu.itemIndex);
        assertEquals(3, ListMenu.lastSlideItem);
        Phone.key(Canvas.UP);
        assertEquals(0, ListMenu.cursor);
        assertEquals(3, ListMenu.itemIndex);
        // Four UP presses wrap round to cursor 2, item 3, and one DOWN from there wraps to cursor
        // 0, item 0.
        Phone.key(Canvas.UP, 4);
        assertEquals(2, ListMenu.cursor);
        assertEquals(3, ListMenu.itemIndex);
        Phone.key(Canvas.DOWN);
        assertEquals(0, ListMenu.cursor);
        assertEquals(0, ListMenu.itemIndex);
        // The description types itself out over time after a selection, so charIndex or lineIndex
        // must advance.
        Phone.waitFor("the description to type", () -> ListMenu.charIndex > 0 || ListMenu.lineIndex > 0);

        Phone.key(Canvas.RIGHT);
        assertEquals(2, ListMenu.column);
        Phone.key(Canvas.RIGHT);
        assertEquals(0, ListMenu.column);
        Phone.key(Canvas.LEFT);
        assertEquals(2, ListMenu.column);
    }

    @Test
    public void buyingSellingAndSwappingCountMoney() throws IOException
    {
        openShop(1000);
        // The first item costs 500, so 1000 drops to 500. moneyDelta stays negative while the
        // shown amount counts down.
        Phone.key(Canvas.FIRE);
        assertEquals(500, GameCanvas.money);
        assertEquals(0, GameCanvas.equipped[1]);
        assertTrue(GameCanvas.moneyDelta < 0);
        Phone.waitFor("the shown money to count down", () -> GameCanvas.moneyDelta == 0);
        // The "progress" store begins with money as an int.
        assertEquals(500, new DataInputStream(new ByteArrayInputStream(GameCanvas.readStore("progress"))).readInt());

        Phone.key(Canvas.DOWN);
        assertEquals(UNAFFORDABLE_PANEL, Phone.pixel(316, 280));
        Phone.key(Canvas.FIRE);
        assertEquals(0, GameCanvas.equipped[1]);
        assertEquals(500, GameCanvas.money);

        // These figures fit a full refund: 1000 + 500 back for item 0 - 1500 for item 1 = 0, and
        // selling item 1 then returns 1500.
        GameCanvas.money = 1000;
        assertEquals(AFFORDABLE_PANEL, Phone.pixel(316, 280));
        Phone.key(Canvas.FIRE);
        assertEquals(1, GameCanvas.equipped[1]);
        assertEquals(0, GameCanvas.money);

        Phone.key(Canvas.FIRE);
        assertEquals(-1, GameCanvas.equipped[1]);
        assertEquals(1500, GameCanvas.money);
    }

    @Test
    public void leftButtonChoosesDifficultyRightButtonLeaves()
    {
        openShop(1000);
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.FIRE);
        assertEquals(7, GameCanvas.menuType);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameCanvas.menuType);
        Phone.key(Canvas.FIRE);
        // Row 2 of the difficulty menu goes back to the shop. Row 1 starts level 1, and by then
        // difficulty is 2.
        Phone.choose(2);
        assertEquals(4, GameCanvas.menuType);
        Phone.key(Canvas.FIRE);
        Phone.choose(1);
        assertEquals(1, GameCanvas.menuType);
        assertEquals(2, GameCanvas.difficulty);
        assertEquals(1, GameCanvas.level);

        openShop(1000);
        // RIGHT from column 1 reaches column 2, and FIRE there leaves the shop for menu 3.
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        assertEquals(3, GameCanvas.menuType);
    }

    @Test
    public void newGameAsksBeforeOpeningShop()
    {
        GameCanvas canvas = Phone.mainMenu();
        // With level 2 already reached, starting a new game asks for confirmation (menu 8) before
        // the shop opens.
        GameCanvas.level = 2;
        Phone.choose(2);
        Phone.choose(2);
        assertEquals(0, GameCanvas.menuType);
        Phone.key(Canvas.FIRE);
        assertEquals(8, GameCanvas.menuType);
        assertEquals("Start a new game?", canvas.menu.items[2]);
        Phone.choose(1);
        assertEquals(0, GameCanvas.menuType);
        Phone.key(Canvas.FIRE);
        Phone.key(Canvas.FIRE);
        assertEquals(4, GameCanvas.menuType);
    }

    @Test
    public void bonusCodeCreditsMoneyOnce()
    {
        Phone.mainMenu();
        GameCanvas.money = 100;
        Phone.choose(4);
        // The code is entered, and row 0 credits 40000; repeating the steps leaves money at 40100,
        // so it pays only once.
        Phone.type("#85");
        Phone.key(Canvas.FIRE);
        Phone.choose(0);
        assertEquals(40100, GameCanvas.money);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(0);
        assertEquals(40100, GameCanvas.money);
    }

    @Test
    public void progressSurvivesRestartOnlyWithAutosave()
    {
        GameCanvas.autoSave = true;
        openShop(1000);
        GameCanvas.maxLevel = 4;
        Phone.key(Canvas.FIRE);
        GameCanvas.money = 0;
        Arrays.fill(GameCanvas.equipped, (byte) -1);
        GameCanvas.maxLevel = 1;
        // autoSave is cleared before the restart, so reading it as true afterwards shows that the
        // flag itself is stored.
        GameCanvas.autoSave = false;
        Phone.start();
        assertEquals(500, GameCanvas.money);
        assertEquals(0, GameCanvas.equipped[1]);
        assertEquals(4, GameCanvas.maxLevel);
        assertTrue(GameCanvas.autoSave);

        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        Phone.choose(2);
        Phone.key(Canvas.FIRE);
        assertFalse(GameCanvas.autoSave);
        Phone.choose(2);
        // Autosave is now off, so buying item 4 must leave the "progress" store byte for byte
        // unchanged.
        byte[] saved = GameCanvas.readStore("progress");
        Phone.choose(0);
        GameCanvas.money = 5000;
        Phone.key(Canvas.DOWN, 4);
        ListMenu.column = 1;
        Phone.key(Canvas.FIRE);
        assertEquals(4, GameCanvas.equipped[2]);
        assertArrayEquals(saved, GameCanvas.readStore("progress"));
    }

    @Test
    public void recordsAreWrittenOnlyWhenDirty()
    {
        Phone.start();
        // saveRecords writes only while recordsDirty is set, and clears the flag after writing.
        TextResources.records[3] = 1;
        TextResources.recordsDirty = false;
        TextResources.saveRecords();
        assertEquals(null, GameCanvas.readStore("records"));
        TextResources.recordsDirty = true;
        TextResources.saveRecords();
        assertEquals(1, GameCanvas.readStore("records")[3]);
        assertFalse(TextResources.recordsDirty);
    }
}
