/*
 * Holds the game's state in static fields that other classes read and set, and sends each key to
 * the first handler that applies: code typing on the about screen, the exit prompt, play, then the
 * menu. The menu is rebuilt only in syncMenu, which both paint and keyPressed call, so setting
 * menuType is enough to switch screens. Progress and an interrupted game are kept as one record
 * each in the stores "progress" and "state"; the constructor reads the first and restoreGame the
 * second.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The one canvas of the game. Its frame loop repaints, counts down the timers and repeats held
 * keys; it builds a ListMenu whenever menuType changes and paints it, over the play screen for
 * the in-play menus. The action of a level is not in these files: play is a plain screen where
 * fire completes the level and the right soft key pauses.
 */
final class GameCanvas extends ScreenCanvas implements Runnable
{
    /**
     * Row of table t0 that holds the items of the menu to show; 1 is play, and 1, 9 and 13 paint
     * over the play screen.
     */
    static byte           menuType;
    static FontRenderer   defaultFont;
    // {x, y, w, h} of each sprite in /sprites.png; 10 to 12, 16 and 17 are not drawn.
    static int[][]        spriteSizes  = {
        {0, 0, 20, 40}, {20, 0, 20, 40}, {0, 40, 160, 30}, {0, 70, 160, 20}, {40, 0, 20, 12},
        {60, 0, 20, 12}, {80, 0, 12, 24}, {0, 90, 104, 30}, {104, 90, 104, 30},
        {208, 90, 104, 30}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 120, 104, 30},
        {104, 120, 104, 30}, {208, 120, 104, 30}, {0, 0, 0, 0}, {0, 0, 0, 0}, {96, 0, 16, 16}
    };
    static int            fadeTimer;
    static int            keyRepeat;
    static int            money        = 1000;
    static int            moneyDelta;
    static int            moneyStep;
    /**
     * Always read and written as exactly four bytes in both records, so changing its length breaks
     * records already stored.
     */
    static byte[]         equipped     = {-1, -1, -1, -1};
    static byte           level;
    /**
     * Highest unlocked level; the level select lists levels 1 up to this one.
     */
    static byte           maxLevel     = 1;
    static byte           difficulty;
    static boolean        autoSave     = true;
    static boolean        soundOn;
    static boolean        zoomOn;
    static boolean        paused;
    static boolean        menuOpen;
    static int            resumeDelay;
    static Player[]       players      = {new Player()};
    static int            viewX;
    static int            viewY;
    static int            viewMode;
    static int            viewScale    = 1;
    static boolean        pointerActive;
    static boolean        pointerDown;
    static int            pointerY;
    static boolean        pendingRestore;
    static boolean        cheatCode25;
    static boolean        cheatCode75;
    static boolean        cheatCode85;
    static int            levelReward;
    static int            boxX;
    static int            boxY;
    static int            boxWidth;
    static int            boxHeight;
    static int            boxColour;
    static int            boxFrames;
    static javax.microedition.media.Player music;
    static int            soundLevel;

    GameMidlet            midlet;
    boolean               running      = true;
    ListMenu              menu;
    byte                  shownType    = -1;
    /**
     * Game action of the held up or down key, or 0 when none is held.
     */
    int                   heldAction;
    Image                 sprites;
    Image                 background;
    Image[]               itemImages;
    short                 itemImageWidth;
    short                 itemImageHeight;
    // Item ids are rows of table t6; row 10 is the "cannot afford" text.
    byte[][]              shopItems    = {{0, 1, 2, 3}, {4, 5, 6}, {7, 8, 9, 11}};
    /**
     * Same shape as shopItems: shopPrices[g][i] is the price of item shopItems[g][i], for example
     * 4000 for item 2.
     */
    int[][]               shopPrices   = {{500, 1500, 4000, 9000}, {800, 2500, 6000}, {1000, 3000, 7000, 12000}};
    String[]              labels;
    String[]              difficulties;
    byte                  upArrowBounce;
    byte                  downArrowBounce;
    byte                  upArrowStep  = 1;
    byte                  downArrowStep = 1;
    int                   arrowBlink;
    int                   blinkTimer;
    boolean               exitPrompt;
    boolean               codeEntered;
    boolean               inputClosed  = true;
    String                codeText     = "";
    int                   bonusMoney;
    int                   shopPending;
    int                   dialogId;
    boolean               endingPending;
    int                   restoreCount;

    GameCanvas(GameMidlet midlet)
    {
        this.midlet = midlet;
        defaultFont = new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        this.labels = TextResources.strings.getTable("t1")[0];
        this.difficulties = TextResources.strings.getTable("t0")[7];
        try
        {
            this.sprites = Image.createImage("/sprites.png");
        } catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        initShop();
        // Fields are read in the order saveProgress writes them; a short record stops at the first
        // missing field and leaves the rest at their defaults.
        DataInputStream in = open(readStore("progress"));
        if (in != null)
        {
            try
            {
                money = in.readInt();
                in.readFully(equipped);
                maxLevel = in.readByte();
                autoSave = in.readBoolean();
                soundOn = in.readBoolean();
            } catch (IOException e)
            {
            }
        }
        menuType = 15;
    }

    public void run()
    {
        while (this.running)
        {
            long start = System.currentTimeMillis();
            if (fadeTimer > 0)
            {
                fadeTimer--;
            }
            // Play resumes only when this count reaches zero, so a delay of n keeps the pause for
            // n frames.
            if (resumeDelay > 0)
            {
                resumeDelay--;
                if (resumeDelay == 0)
                {
                    paused = false;
                    menuOpen = false;
                }
            }
            if (this.heldAction == UP)
            {
                ListMenu.moveUp();
            }
            if (this.heldAction == DOWN)
            {
                ListMenu.moveDown();
            }
            repaint();
            serviceRepaints();
            try
            {
                // Sleeps for the rest of a 70 ms frame, but at least 10 ms: a frame that took 25
                // ms sleeps 45, and one that took 65 ms or more sleeps 10.
                Thread.sleep(Math.max(10, 70 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Builds the menu for menuType when it is not the one on screen. Type 3 first becomes the
     * main menu that fits the state.
     */
    synchronized void syncMenu()
    {
        if (menuType == this.shownType)
        {
            return;
        }
        if (menuType == 3)
        {
            // records[13] is set once the ending has been seen (see keyPressed), and it picks the
            // menu variants that have extras.
            boolean extras = TextResources.records[13] != 0;
            // The saved state is read only when no level is in progress; its first byte is the
            // saved level, so a positive value means there is a game to continue.
            byte[] saved = level > 0 ? null : readStore("state");
            // With extras off this gives 0 during a level, 17 with a saved game and 3 otherwise;
            // with extras on it gives 19, 14 and 16.
            if (level > 0)
            {
                menuType = (byte) (extras ? 19 : 0);
            } else if (saved != null && saved[0] > 0)
            {
                menuType = (byte) (extras ? 14 : 17);
            } else
            {
                menuType = (byte) (extras ? 16 : 3);
            }
        }
        String[][] menus = TextResources.strings.getTable("t0");
        String[] items = menus[menuType];
        if (menuType == 12)
        {
            // One row per unlocked level, made of menus[12][0], a space and the number, then
            // menus[12][1] last: maxLevel 3 gives four rows.
            items = new String[maxLevel + 1];
            for (int i = 0; i < maxLevel; i++)
            {
                items[i] = new StringBuffer().append(menus[12][0]).append(' ').append(i + 1).toString();
            }
            items[maxLevel] = menus[12][1];
        }
        if (menuType == 10 || menuType == 11 || menuType == 18)
        {
            // Menus 10, 11 and 18 show tables t2, t3 and t4 as running text, with every cell a
            // paragraph, which wrap then cuts into lines at most 270 pixels wide.
            String[][] rows = TextResources.strings.getTable(menuType == 10 ? "t2" : menuType == 11 ? "t3" : "t4");
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < rows.length; i++)
            {
                // The extras list only what the records have unlocked.
                if (menuType != 18 || TextResources.records[i] != 0)
                {
                    for (int j = 0; j < rows[i].length; j++)
                    {
                        // '\r' goes only between cells, so the text never starts with an empty
                        // line; wrap breaks the line at each one.
                        text.append(text.length() > 0 ? "\r" : "").append(rows[i][j]);
                    }
                }
            }
            items = TextResources.strings.wrap(text.toString(), defaultFont, 270, true);
        }
        this.shownType = menuType;
        this.menu = new ListMenu(this, items);
    }

    public void paint(Graphics g)
    {
        // A menu is built first, so a menuType set outside keyPressed shows in this frame.
        syncMenu();
        if (menuType == 1 || menuType == 9 || menuType == 13)
        {
            paintPlay(g);
        }
        if (boxFrames > 0)
        {
            boxFrames--;
            g.setColor(boxColour);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
        }
        // The menu is hidden only during play with nothing open; on 9 and 13 it is drawn over the
        // play screen.
        if (menuType != 1 || menuOpen)
        {
            this.menu.paint(g, menuType);
        }
        if (menuType == 11)
        {
            // Centred on the 320-pixel width and placed two lines plus 10 pixels above the bottom:
            // with a 20-pixel font, y is 480 - 40 - 10 = 430.
            defaultFont.drawString(g, this.codeText, 160 - (defaultFont.stringWidth(this.codeText) >> 1), 480 - 2 * defaultFont.getHeight() - 10, 20);
        }
        if (this.exitPrompt)
        {
            // The box is centred on the 480-pixel height and is one line plus 20 pixels tall, with
            // the text 10 pixels below its top.
            int h = defaultFont.getHeight() + 20;
            g.setColor(2293760);
            g.fillRect(20, 240 - (h >> 1), 280, h);
            g.setColor(12207616);
            g.drawRect(20, 240 - (h >> 1), 280, h);
            defaultFont.drawString(g, this.labels[5], 160 - (defaultFont.stringWidth(this.labels[5]) >> 1), 250 - (h >> 1), 20);
        }
        if (fadeTimer > 0)
        {
            // A black layer, thinner as the timer runs out.
            int[] layer = new int[320];
            // Alpha is eight per frame left, capped at 255: 35 frames stay fully black until 32
            // remain, then go 248, 240 and so on down to 8.
            int alpha = Math.min(255, fadeTimer << 3);
            for (int i = 0; i < 320; i++)
            {
                layer[i] = alpha << 24;
            }
            for (int y = 0; y < 480; y++)
            {
                // One 320-pixel row is drawn 480 times, so a single small buffer covers the whole
                // screen.
                g.drawRGB(layer, 0, 320, 0, y, 320, 1, true);
            }
        }
    }

    private void paintPlay(Graphics g)
    {
        g.setColor(1056832);
        g.fillRect(0, 0, 320, 480);
        // The first status line shows label 4, the level, and the difficulty name from row 7 of
        // t0; the second line sits one font height plus 10 pixels lower.
        defaultFont.drawString(g, new StringBuffer().append(this.labels[4]).append(' ').append(level).append("  ").append(this.difficulties[difficulty]).toString(), 10, 10, 20);
        defaultFont.drawString(g, new StringBuffer().append(this.labels[6]).append(' ').append(viewX).append(',').append(viewY).append(" x").append(viewScale).toString(), 10, 20 + defaultFont.getHeight(), 20);
    }

    protected void keyPressed(int keyCode)
    {
        // Soft keys get action 0 so they never pass as FIRE or a direction; they are matched by
        // key code below.
        int action = keyCode == KEY_SOFTKEY1 || keyCode == KEY_SOFTKEY2 ? 0 : getGameAction(keyCode);
        // On the about screen, '#' and the digit keys go to the code instead of the menu.
        if (menuType == 11 && (keyCode == KEY_POUND || keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9))
        {
            // Typing a code on the about screen: three characters close the input.
            if (this.inputClosed)
            {
                this.codeText = "";
                this.codeEntered = false;
                this.inputClosed = false;
            }
            // The MIDP key codes of '#' and '0' to '9' equal those characters, so the cast appends
            // the key as typed.
            this.codeText = new StringBuffer().append(this.codeText).append((char) keyCode).toString();
            if (this.codeText.length() == 3)
            {
                this.codeEntered = true;
                this.inputClosed = true;
            }
        } else if (this.exitPrompt && keyCode == KEY_SOFTKEY1)
        {
            this.running = false;
            this.midlet.notifyDestroyed();
            return;
        } else if (menuType == 1 && !menuOpen)
        {
            if (action == FIRE)
            {
                // The level is complete. The ending comes first on level 10 until it is seen.
                players[0].active = false;
                this.dialogId = 1;
                if (level == 10 && TextResources.records[13] == 0)
                {
                    this.dialogId = 17;
                    this.endingPending = true;
                }
                menuType = 13;
                paused = true;
                menuOpen = true;
            }
            if (keyCode == KEY_SOFTKEY2)
            {
                // menuType stays 1; paint shows the menu because menuOpen is set.
                paused = true;
                menuOpen = true;
            }
        } else if (action == FIRE || keyCode == KEY_SOFTKEY1)
        {
            ListMenu.select();
        } else if (keyCode == KEY_SOFTKEY2)
        {
            ListMenu.back();
        } else if (action == UP)
        {
            ListMenu.moveUp();
            this.heldAction = UP;
        } else if (action == DOWN)
        {
            ListMenu.moveDown();
            this.heldAction = DOWN;
        } else if (action == LEFT)
        {
            ListMenu.moveLeft();
        } else if (action == RIGHT)
        {
            ListMenu.moveRight();
        }
        // Builds at once any menu that a handler switched to, before the next paint.
        syncMenu();
    }

    protected void keyReleased(int keyCode)
    {
        this.heldAction = 0;
        keyRepeat = 0;
    }

    protected void pointerPressed(int x, int y)
    {
        pointerActive = true;
        pointerDown = true;
        pointerY = y;
    }

    protected void pointerDragged(int x, int y)
    {
        pointerY = y;
    }

    protected void pointerReleased(int x, int y)
    {
        pointerDown = false;
        keyRepeat = 0;
    }

    protected void hideNotify()
    {
        // The phone takes the screen during play: the game is saved and dialog 0 restores it.
        if (menuType == 1)
        {
            // Saved before the dialog fields change, so the record holds the game as it was in
            // play.
            saveState();
            pendingRestore = true;
            this.dialogId = 0;
            menuType = 13;
            paused = true;
            menuOpen = true;
        }
    }

    void drawSprite(Graphics g, int n, int x, int y)
    {
        int[] s = spriteSizes[n];
        g.drawRegion(this.sprites, s[0], s[1], s[2], s[3], Sprite.TRANS_NONE, x, y, 20);
    }

    /**
     * paint fills this rectangle once per frame while it counts frames down, so frames is the
     * number of painted frames.
     */
    static void startBoxEffect(int x, int y, int w, int h, int colour, int frames)
    {
        boxX = x;
        boxY = y;
        boxWidth = w;
        boxHeight = h;
        boxColour = colour;
        boxFrames = frames;
    }

    /**
     * true enters play, clearing the shop flag and the pause and stopping music; false asks for
     * menu 3, which syncMenu turns into the main menu that fits the state.
     */
    void setPlaying(boolean playing)
    {
        if (playing)
        {
            this.shopPending = 0;
            players[0].active = true;
            stopMusic();
            paused = false;
            menuOpen = false;
            menuType = 1;
        } else
        {
            menuType = 3;
        }
    }

    void resumeGame()
    {
        players[0].active = true;
        resetView();
    }

    void closeDialog()
    {
        menuType = 1;
        paused = false;
        menuOpen = false;
    }

    static void setupLevel(int level)
    {
        // The reward grows by 250 per level: level 1 pays 750 and level 10 pays 3000.
        levelReward = 500 + 250 * level;
    }

    static void prepareLevel(int level)
    {
        setupLevel(level);
    }

    void resetView()
    {
        viewX = 0;
        viewY = 0;
    }

    void setView(int x, int y)
    {
        viewX = x;
        viewY = y;
    }

    void applyViewMode(int mode)
    {
        viewMode = mode;
        viewScale = zoomOn ? 2 : 1;
    }

    void initShop()
    {
        this.itemImageWidth = 200;
        this.itemImageHeight = 64;
        this.itemImages = new Image[TextResources.strings.getTable("t6").length];
        // Moves any bonusMoney into money and clears it, so a second call adds nothing.
        money += this.bonusMoney;
        this.bonusMoney = 0;
    }

    void openExtras()
    {
        menuType = 18;
    }

    static void startMusic()
    {
        if (!soundOn)
        {
            return;
        }
        // Replaces any music with /music.mid looping forever (-1); soundLevel becomes 100 only if
        // start succeeds, and otherwise stays 0 from stopMusic.
        stopMusic();
        try
        {
            music = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/music.mid"), "audio/midi");
            music.setLoopCount(-1);
            music.start();
            soundLevel = 100;
        } catch (Exception e)
        {
        }
    }

    static void stopMusic()
    {
        soundLevel = 0;
        if (music != null)
        {
            music.close();
            music = null;
        }
    }

    static void playSound(int n)
    {
        try
        {
            // A 100 ms tone at volume 80, n semitones above MIDI note 72, which is an octave above
            // middle C.
            Manager.playTone(72 + n, 100, 80);
        } catch (Exception e)
        {
        }
    }

    void showEnding()
    {
        stopMusic();
        for (int i = 0; i < 4; i++)
        {
            playSound(i * 4);
        }
    }

    static void saveProgress()
    {
        // With autosave off nothing is written, the autosave setting included.
        if (!autoSave)
        {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            // The record layout that the constructor reads back: int money, four equipped bytes,
            // maxLevel, autoSave and soundOn, 11 bytes in all.
            out.writeInt(money);
            out.write(equipped);
            out.writeByte(maxLevel);
            out.writeBoolean(autoSave);
            out.writeBoolean(soundOn);
        } catch (IOException e)
        {
        }
        writeStore("progress", bytes.toByteArray());
    }

    void saveState()
    {
        // Progress is saved first; the state record then holds level, money, four equipped bytes,
        // difficulty and shopPending, with the level first because syncMenu reads byte 0.
        saveProgress();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeByte(level);
            out.writeInt(money);
            out.write(equipped);
            out.writeByte(difficulty);
            out.writeByte(this.shopPending);
        } catch (IOException e)
        {
        }
        writeStore("state", bytes.toByteArray());
    }

    void restoreGame()
    {
        // Expects the record that saveState writes, and reads it in the same order.
        DataInputStream in = open(readStore("state"));
        try
        {
            level = in.readByte();
            money = in.readInt();
            in.readFully(equipped);
            difficulty = in.readByte();
            this.shopPending = in.readByte();
        } catch (IOException e)
        {
        }
        pendingRestore = false;
        // A value of 1 resumes in the shop (menu 4) under a 35-frame fade instead of in play.
        if (this.shopPending == 1)
        {
            menuType = 4;
            fadeTimer = 35;
            return;
        }
        setPlaying(true);
    }

    private static DataInputStream open(byte[] data)
    {
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    /** The one record of the record store of that name, or null. */
    static byte[] readStore(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Record ids start at 1, so the one record that writeStore adds has id 1.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e)
        {
            return null;
        }
    }

    static void writeStore(String name, byte[] data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Adds record 1 the first time and overwrites it after that, so each store keeps one
            // record; failures are dropped.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e)
        {
        }
    }
}
