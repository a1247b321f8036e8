/*
 * Lays out, paints and drives the menu screens of a 320 by 480 canvas. The constructor copies the
 * row texts and sizes the rows, the visible window and the scroll range from GameCanvas.menuType
 * and GameCanvas.spriteSizes. paint is then called each frame with a type and picks one of four
 * layouts: a bordered text dialog (13), the shop with tabs, a sliding item view and a typed
 * description (4), a self-scrolling text list (10, 11, 18), or bar rows with an intro sweep for
 * the other types. The static handlers select, back and the four move methods work on the same
 * static cursor and layout fields that paint animates. They mostly respond by changing
 * GameCanvas.menuType and game flags, and select, moveUp and moveDown ignore input while animating
 * is true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Almost every field is static, so building a new ListMenu resets layout and cursor state that the
 * static handlers share; only font, items, itemX and wrappedLines belong to the instance.
 */
final class ListMenu
{
    /**
     * Scroll range in pixels. scrollPos starts at -scrollLimit, so the self-scrolling texts begin
     * one window below their clip top and jump back there after the last line. Bar menus with
     * fewer rows than fit set it to visibleCount * rowPitch.
     */
    static int            scrollLimit;
    /**
     * Selected shop button, 0 to 2 for left, middle and right. moveLeft and moveRight wrap it,
     * paintTextPanel highlights it and select acts on it. It starts at 1 from the static block,
     * and the constructor does not reset it, so it keeps its value from one shop visit to the
     * next.
     */
    static int            column;
    /**
     * Selected row. In the shop it is the tab, 0 to 2, or itemCount - 1 for an extra row that
     * paint and select handle separately.
     */
    static int            cursor            = 0;
    /**
     * Animation position with three uses: the x of the sweeping bar in the intro, the width of the
     * opening dialog box for type 13, and a frame count from 0 to 8 for the shop's item slide.
     */
    static int            slideOffset;
    /**
     * Row whose bar is sweeping in the intro. Rows with a lower index are painted finished, and
     * rows with a higher index show only the cap sprite.
     */
    static byte           slideRow;
    /**
     * Frames left until the description typewriter advances; paintTextPanel counts it down and
     * reloads it.
     */
    static int            tickCounter;
    /**
     * Set by each constructor and used by the static handlers, which therefore act on the canvas
     * of the last menu built.
     */
    static GameCanvas     canvas;
    /**
     * Direction of the shop slide. It is true after moveDown, where the old item leaves upward and
     * the new one enters from below, and false after moveUp, which does the opposite. select also
     * sets it true.
     */
    static boolean        slideReverse;
    static byte           driftSpeed;
    /**
     * Top y of the bar list. The centre of row i is at topY + (i - firstVisible) * rowPitch +
     * rowPitch / 2.
     */
    static int            topY;
    /**
     * Top of the text clip for the self-scrolling texts; it puts the unused part of
     * availableHeight half above and half below the rows.
     */
    static int            clipTop;
    FontRenderer          font;
    static int            tabWidth;
    /**
     * Bar geometry comes from the height of sprite 0. Example: rowHeight 40 gives halfRowHeight
     * 20, rowPadding 5 and rowStride 45.
     */
    static int            rowHeight;
    static int            halfRowHeight;
    static int            rowPadding;
    static int            rowStride;
    /**
     * Half the height of the shown rows; subtracting it from centerY centres the list vertically.
     */
    static int            listOffset;
    /**
     * Index of the first finished description line drawn in the shop panel. It grows by one per
     * typed line once the panel is full.
     */
    static int            lineScroll;
    static int            centerY;
    /**
     * Height left for rows after the header and footer; visibleCount is the number of rowPitch
     * rows that fit in it.
     */
    static int            availableHeight;
    /**
     * Number of rows or lines shown at once. The window runs from firstVisible to firstVisible +
     * visibleCount - 1.
     */
    static int            visibleCount;
    /**
     * Rows that take part in navigation and painting. It can be one less than items.length, and
     * for type 13 it is the number of wrapped lines.
     */
    static int            itemCount;
    String[]              items;
    /**
     * charIndex counts the characters typed on description line lineIndex. Both go back to 0
     * whenever a shop move or a shop button changes what is shown.
     */
    static int            charIndex;
    static int            lineIndex;
    /**
     * Id of the item shown before the last shop move; the slide draws it leaving while the new
     * item enters.
     */
    static short          lastSlideItem;
    /**
     * Pixel scroll of the self-scrolling texts; it is negative while the first line is still below
     * the clip top.
     */
    static int            scrollPos;
    /**
     * True during the bar intro, the dialog's opening or the shop slide. select, moveUp and
     * moveDown do nothing while it is set.
     */
    static boolean        animating;
    /**
     * Item within the current shop tab, used as an index into canvas.shopItems[cursor] and
     * shopPrices[cursor].
     */
    static int            itemIndex;
    /**
     * First shown row or line, moved so that the cursor stays inside the shown window.
     */
    static int            firstVisible;
    /**
     * Height of sprite 6, the scroll thumb, used to keep the thumb inside its track.
     */
    static int            thumbHeight;
    /**
     * Extra bar length per row, in pixels. The selected row is set to padX, and every other row
     * loses fadeStep per frame down to 0, so a bar shrinks back after the cursor leaves it.
     */
    static byte[]         itemSlide;
    /**
     * Animated text x per row, sliding between textX and the centred position of the selected row.
     */
    short[]               itemX;
    /**
     * Pixels per frame that the intro bar grows; the dialog box grows by half of this.
     */
    static int            slideStep;
    /**
     * Frames per typed character. The pauses at the end of a line and at the end of the text are 8
     * and 64 times this.
     */
    static int            charsPerTick;
    /**
     * Pixels per frame for the text slide and for the bar shrinking back.
     */
    static int            fadeStep;
    /**
     * Current scroll speed of the texts in pixels per frame. paint eases it toward driftSpeed and
     * keeps it within -6 to 6.
     */
    static int            scrollVelocity;
    /**
     * Distance between row tops: rowStride for bar menus, and font height + 2 for the scrolling
     * texts.
     */
    static int            rowPitch;
    static int            lineHeight;
    /**
     * Wrapped text per shop item id. The first line of an entry is drawn as a title when the item
     * has no image, and the whole entry is its description; entry 10 is shown when the item cannot
     * be bought.
     */
    String[][]            wrappedLines;
    /**
     * Left x of unselected row text, and the x that text slides back to.
     */
    static int            textX;
    /**
     * Width of sprite 0, the bar cap. The selected bar grows by this much and its text shifts by
     * it.
     */
    static int            padX;
    static int            centerX;
    /**
     * Width used to place the bar ends and the arrows; barRight is this minus padX.
     */
    static int            contentWidth;
    static int            barRight;
    static int            labelX;

    /**
     * Runs once when the class loads, not once per menu. column, lastSlideItem and driftSpeed keep
     * their values across menus because the constructor does not set them.
     */
    static
    {
        column = 1;
        lastSlideItem = 0;
        scrollPos = 0;
        driftSpeed = 1;
    }

    /**
     * Builds the menu for the current GameCanvas.menuType. The static layout fields are computed
     * in an order that matters: rowPitch before availableHeight, visibleCount before scrollLimit
     * and listOffset, and all of them before topY and clipTop. The shop (4) and the dialog (13)
     * then load and wrap their texts, and the scroll, typewriter and cursor state are reset last.
     */
    public ListMenu(GameCanvas gameCanvas, String[] texts)
    {
        // Each string is copied into a new array of the same length, so the caller's array is not
        // kept.
        this.items = new String[texts.length];
        this.itemCount = texts.length;
        // Both per-row arrays are sized by the full text count, before itemCount may be lowered
        // below.
        this.itemSlide = new byte[this.itemCount];
        this.itemX = new short[this.itemCount];
        for (int i = 0; i < this.itemCount; i++)
        {
            this.items[i] = new String(texts[i]);
        }
        this.canvas = gameCanvas;
        this.font = GameCanvas.defaultFont;
        this.slideStep = 120;
        this.fadeStep = 20;
        this.slideReverse = false;
        this.animating = true;
        // Only types 0 to 3, 13 to 17 and 19, plus 7 through the next test, start with animating
        // set.
        if (GameCanvas.menuType >= 4 && GameCanvas.menuType != 13 && GameCanvas.menuType != 14 && GameCanvas.menuType != 15 && GameCanvas.menuType != 16 && GameCanvas.menuType != 17 && GameCanvas.menuType != 19)
        {
            this.animating = false;
        }
        if (GameCanvas.menuType == 7)
        {
            this.animating = true;
        }
        // Types 8, 9 and 15 leave their last text out of itemCount, so that text is neither a row
        // nor reachable by the cursor. For these types paint draws items[2] as a heading.
        if (GameCanvas.menuType == 8 || GameCanvas.menuType == 9 || GameCanvas.menuType == 15)
        {
            this.itemCount--;
        }
        // Starts one step to the left, because each intro frame adds slideStep before drawing; the
        // first bar is therefore drawn at x 0.
        this.slideOffset = -this.slideStep;
        this.slideRow = 0;
        this.textX = 24;
        this.tabWidth = 240 / 5;
        this.rowHeight = GameCanvas.spriteSizes[0][3];
        this.padX = GameCanvas.spriteSizes[0][2];
        this.halfRowHeight = this.rowHeight >> 1;
        this.rowPadding = this.rowHeight >> 3;
        this.rowStride = this.rowHeight + this.rowPadding;
        this.firstVisible = 0;
        this.lineHeight = this.font.getHeight();
        this.visibleCount = this.itemCount;
        // Scrolling-text layout: one row per font line plus 2 pixels. The height is what remains
        // below a header of one and a half sprite 2 heights, minus one row, half the sprite 3
        // height and 6 pixels.
        if (GameCanvas.menuType == 10 || GameCanvas.menuType == 11 || GameCanvas.menuType == 18)
        {
            this.rowPitch = this.font.getHeight() + 2;
            this.availableHeight = 480 - ((GameCanvas.spriteSizes[2][3] + (GameCanvas.spriteSizes[2][3] >> 1)) + this.rowPitch + (GameCanvas.spriteSizes[3][3] >> 1) + 6);
            this.listOffset = this.rowPitch * this.itemCount;
        } else
        {
            // Bar menus use the full row stride and leave room for one row and two font heights.
            this.rowPitch = this.rowStride;
            this.availableHeight = 480 - this.rowPitch - (this.font.getHeight() << 1);
            this.listOffset = this.rowPitch * this.itemCount >> 1;
        }
        if (GameCanvas.menuType == 10 || GameCanvas.menuType == 11 || GameCanvas.menuType == 18)
        {
            // For the scrolling texts scrollLimit equals the window height, so scrolling starts
            // with an empty window and the text moves up into it.
            this.visibleCount = this.availableHeight / this.rowPitch;
            this.scrollLimit = this.availableHeight;
            this.listOffset = this.rowPitch * this.visibleCount >> 1;
        } else
        {
            // At most 4 bar rows are shown, and never more than there are rows. Example:
            // availableHeight 380 and rowPitch 45 give 8, cut to 4; with only 3 rows, visibleCount
            // becomes 3 and scrollLimit 135.
            this.visibleCount = this.availableHeight / this.rowPitch;
            if (this.visibleCount > 4)
            {
                this.visibleCount = 4;
            }
            if (this.visibleCount > this.itemCount)
            {
                this.visibleCount = this.itemCount;
                this.scrollLimit = this.visibleCount * this.rowPitch;
            } else
            {
                this.scrollLimit = this.availableHeight;
            }
            // Example: 4 rows of pitch 45 give listOffset 90, so topY below is 240 - 90 = 150.
            this.listOffset = this.rowPitch * this.visibleCount >> 1;
        }
        // Centre and width values for the 320 by 480 screen.
        this.centerX = 160;
        this.centerY = 240;
        this.contentWidth = 240;
        this.topY = this.centerY - this.listOffset;
        // Type 9 shows every counted row, even beyond the limit of 4 set above; topY was already
        // fixed from the earlier count.
        if (GameCanvas.menuType == 9)
        {
            this.visibleCount = this.itemCount;
        }
        // The shift binds looser than the additions, so half of (sprite 2 height + availableHeight
        // - rows) is added to the sprite 2 height. Example: 30, 400 and rows taking 396 give 30 +
        // (34 >> 1) = 47.
        this.clipTop = GameCanvas.spriteSizes[2][3] + (GameCanvas.spriteSizes[2][3] + this.availableHeight - this.visibleCount * this.rowPitch >> 1);
        // Example: centerX 160 gives 160 - 80 - padX - 20 = 60 - padX.
        this.labelX = this.centerX - (this.centerX >> 1) - this.padX - (this.centerX >> 3);
        // barRight is the right end of the button bars. The cap sprite is drawn there.
        this.barRight = this.contentWidth - this.padX;
        // Shop setup: there is no intro offset, and every description in table t6 is rebuilt as
        // one string and wrapped to 312 pixels.
        if (GameCanvas.menuType == 4)
        {
            this.slideOffset = 0;
            // The scrolling texts keep their thumb position in itemIndex, so the shop starts
            // again from its first item.
            this.itemIndex = 0;
            this.wrappedLines = TextResources.strings.getTable("t6");
            // The entries of each row are joined with '\r' between them, and the result is passed
            // to wrap with width 312. The wrapped lines replace the row in place, so
            // wrappedLines[id] still lines up with the table rows.
            for (int i = 0; i < this.wrappedLines.length; i++)
            {
                String str = "";
                for (int j = 0; j < this.wrappedLines[i].length; j++)
                {
                    if (j != this.wrappedLines[i].length - 1)
                    {
                        str = new StringBuffer().append(str).append(this.wrappedLines[i][j]).append('\r').toString();
                    } else
                    {
                        str = new StringBuffer().append(str).append(this.wrappedLines[i][j]).toString();
                    }
                }
                this.wrappedLines[i] = TextResources.strings.wrap(str, this.font, 312, true);
            }
        }
        // Dialog setup: row dialogId of table t8 is joined the same way and wrapped to 256 pixels,
        // and the result becomes items, replacing the texts passed in.
        if (GameCanvas.menuType == 13)
        {
            this.lineHeight = this.font.getHeight();
            String str = "";
            this.wrappedLines = TextResources.strings.getTable("t8");
            for (int i = 0; i < this.wrappedLines[this.canvas.dialogId].length; i++)
            {
                if (i != this.wrappedLines[this.canvas.dialogId].length - 1)
                {
                    str = new StringBuffer().append(str).append(this.wrappedLines[this.canvas.dialogId][i]).append('\r').toString();
                } else
                {
                    str = new StringBuffer().append(str).append(this.wrappedLines[this.canvas.dialogId][i]).toString();
                }
            }
            this.items = TextResources.strings.wrap(str, this.font, 256, true);
            // As many lines as fit in 160 pixels at lineHeight + 1 each, but no more than there
            // are lines. Example: lineHeight 15 gives 10.
            this.visibleCount = 160 / (this.lineHeight + 1);
            if (this.visibleCount > this.items.length)
            {
                this.visibleCount = this.items.length;
            }
            // itemCount follows the wrapped text, so moveDown can scroll up to itemCount -
            // visibleCount.
            this.itemCount = this.items.length;
        }
        // Typewriter reset. With charsPerTick 1 and tickCounter 1, the first character is added at
        // the end of the first panel paint.
        this.charsPerTick = 1;
        this.charIndex = 0;
        this.lineScroll = 0;
        this.tickCounter = 1;
        this.lineIndex = 0;
        this.cursor = 0;
        // Type 7 opens with the second row selected.
        if (GameCanvas.menuType == 7)
        {
            this.cursor = 1;
        }
        // Scrolling texts begin one scrollLimit below their start.
        this.scrollPos = -this.scrollLimit;
        // The arrow bounce starts at rest.
        this.canvas.upArrowBounce = 0;
        this.canvas.downArrowBounce = 0;
    }

    /**
     * Draws one frame of the current menu and advances its animations, so it runs once per frame.
     * type picks the layout, while the layout fields come from GameCanvas.menuType at
     * construction. Anchor 20 in the draw calls is Graphics.TOP | Graphics.LEFT.
     */
    final void paint(Graphics g, byte type)
    {
        g.setColor(0);
        // Types 1, 9 and 13 are drawn over what is already on screen; the others first paint the
        // background image, or black when there is none.
        if (type != 1 && type != 9 && type != 13)
        {
            if (this.canvas.background == null)
            {
                g.fillRect(0, 0, 320, 480);
            } else
            {
                g.drawImage(this.canvas.background, 0, 0, 20);
            }
        }
        if (type == 13)
        {
            // Box height: visibleCount lines of lineHeight + 1 each, plus one font height of
            // margin.
            int h = (this.lineHeight + 1) * this.visibleCount + this.font.getHeight();
            // Opening: the outline is centred on x 160 and widens by slideStep / 2 = 60 per frame
            // from -120. After 8 frames it passes 314 and is fixed there, and startBoxEffect is
            // called once because animating is then false. No text is drawn until then.
            if (this.animating)
            {
                g.setColor(5751043);
                g.drawRect(160 - (this.slideOffset >> 1), 240 - (h >> 1), this.slideOffset, h);
                this.slideOffset += this.slideStep >> 1;
                if (this.slideOffset >= 314)
                {
                    this.animating = false;
                    this.slideOffset = 314;
                    GameCanvas.startBoxEffect(3, 210 - (h >> 1), 314, h, 336128, 180);
                }
                return;
            }
            // Lines are centred vertically about y 240, and the box is drawn 314 wide from x 3.
            int itemY = 240 - ((this.lineHeight + 1) * this.visibleCount >> 1);
            g.setColor(5751043);
            g.drawRect(3, 240 - (h >> 1), 314, h);
            for (int i = this.firstVisible; i < this.visibleCount + this.firstVisible; i++)
            {
                // A line starting with '|' is drawn centred on x 160 without that mark; other
                // lines start at x 7.
                if (this.items[i].length() != 0 && this.items[i].charAt(0) == '|')
                {
                    this.font.drawString(g, this.items[i].substring(1, this.items[i].length()), 160 - (this.font.stringWidth(this.items[i]) >> 1), itemY + (i - this.firstVisible) * (this.lineHeight + 1), 20);
                } else
                {
                    this.font.drawString(g, this.items[i], 7, itemY + (i - this.firstVisible) * (this.lineHeight + 1), 20);
                }
            }

            g.setColor(5751043);
            // Up and down triangles show when lines are hidden above or below. arrowBlink cycles
            // 0, 1, 2, so they are drawn on two frames out of three.
            if (this.firstVisible > 0 && this.canvas.arrowBlink > 0)
            {
                drawTriangle(g, 310, 240 - (this.visibleCount * (this.lineHeight + 1) >> 1) + 1 + 1, 3, false);
            }
            if (this.visibleCount + this.firstVisible < this.itemCount && this.canvas.arrowBlink > 0)
            {
                drawTriangle(g, 310, 240 + (this.visibleCount * (this.lineHeight + 1) >> 1) - 3 - 1, 3, true);
            }
            this.canvas.arrowBlink++;
            if (this.canvas.arrowBlink >= 3)
            {
                this.canvas.arrowBlink = 0;
            }
            // Runs only for dialog 17 with endingPending set. The flag is cleared first so this
            // happens once; then the ending is shown and record 13 is set to 1 and saved. Both the
            // sleep and its exception path return.
            if (this.canvas.dialogId == 17 && this.canvas.endingPending)
            {
                this.canvas.endingPending = false;
                this.canvas.showEnding();
                TextResources.records[13] = 1;
                TextResources.recordsDirty = true;
                TextResources.saveRecords();
                try {
                    Thread.sleep(100L);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            return;
        }
        // Arrow bounce: each offset moves by its step, and the step flips sign at 0 and at half
        // the arrow sprite's height. Example: height 16 with step 1 swings the offset from 0 to 8
        // and back.
        this.canvas.downArrowBounce += this.canvas.downArrowStep;
        if (this.canvas.downArrowBounce >= GameCanvas.spriteSizes[4][3] >> 1)
        {
            this.canvas.downArrowBounce = (byte) (GameCanvas.spriteSizes[4][3] >> 1);
            this.canvas.downArrowStep = (byte) -this.canvas.downArrowStep;
        }
        if (this.canvas.downArrowBounce < 0)
        {
            this.canvas.downArrowBounce = 0;
            this.canvas.downArrowStep = (byte) -this.canvas.downArrowStep;
        }
        this.canvas.upArrowBounce += this.canvas.upArrowStep;
        if (this.canvas.upArrowBounce >= GameCanvas.spriteSizes[5][3] >> 1)
        {
            this.canvas.upArrowBounce = (byte) (GameCanvas.spriteSizes[5][3] >> 1);
            this.canvas.upArrowStep = (byte) -this.canvas.upArrowStep;
        }
        if (this.canvas.upArrowBounce < 0)
        {
            this.canvas.upArrowBounce = 0;
            this.canvas.upArrowStep = (byte) -this.canvas.upArrowStep;
        }
        // Shop screen: tabs, sliding item view, price, description panel, buttons and money box.
        if (type == 4)
        {
            // The money box lags behind money. moneyDelta is the change not yet shown and shrinks
            // by moneyStep per frame. Example: buying for 400 with 1000 leaves money 600,
            // moneyDelta -400 and moneyStep 50, and the box shows 1000, 950 and so on, reaching
            // 600 on the ninth frame.
            int shownMoney = GameCanvas.money - GameCanvas.moneyDelta;
            int moneyWidth = this.font.stringWidth(String.valueOf(shownMoney)) + 4;
            if (GameCanvas.moneyDelta != 0)
            {
                if (GameCanvas.moneyDelta > 0)
                {
                    GameCanvas.moneyDelta -= GameCanvas.moneyStep;
                    if (GameCanvas.moneyDelta < 0)
                    {
                        GameCanvas.moneyDelta = 0;
                    }
                } else
                {
                    GameCanvas.moneyDelta += GameCanvas.moneyStep;
                    if (GameCanvas.moneyDelta > 0)
                    {
                        GameCanvas.moneyDelta = 0;
                    }
                }
            }
            // Clears to black, covering the background drawn above.
            g.setColor(0);
            g.fillRect(0, 0, 320, 480);
            this.topY = 320 - 3 * (GameCanvas.spriteSizes[7][2] + 2) >> 1;
            // blinkTimer runs from 0 to 5, and the selected tab is skipped while it is 0, so the
            // tab blinks off one frame in six.
            this.canvas.blinkTimer++;
            if (this.canvas.blinkTimer > 5)
            {
                this.canvas.blinkTimer = 0;
            }
            // Three tabs side by side, each sprite 7's width plus 2 apart. Sprite 7 + tab is used
            // when slot tab + 1 is empty (-1), and sprite 13 + tab when it holds an item.
            for (int tab = 0; tab < 3; tab++)
            {
                if (this.cursor != tab || this.canvas.blinkTimer != 0)
                {
                    if (GameCanvas.equipped[tab + 1] == -1)
                    {
                        this.canvas.drawSprite(g, 7 + tab, tab * (GameCanvas.spriteSizes[7][2] + 2), 0);
                    } else
                    {
                        this.canvas.drawSprite(g, 13 + tab, tab * (GameCanvas.spriteSizes[7][2] + 2), 0);
                    }
                }
            }

            // On the extra last row only its label is drawn, centred, and the rest of the shop is
            // skipped.
            if (this.cursor == this.itemCount - 1)
            {
                this.font.drawString(g, this.items[this.cursor], 160 - (this.font.stringWidth(this.items[this.cursor]) >> 1), 240 - this.font.getHeight(), 20);
                return;
            }
            int itemY = GameCanvas.spriteSizes[7][3] + 2;
            // Item ids index itemImages; a null image means the item is shown by the first line of
            // its text instead.
            Image itemImage = this.canvas.itemImages[this.canvas.shopItems[this.cursor][this.itemIndex]];
            Image lastImage = this.canvas.itemImages[this.lastSlideItem];
            if (itemImage != null)
            {
                // Only images update itemImageHeight, so a text-only item keeps the height of the
                // last image shown.
                this.canvas.itemImageHeight = (short) itemImage.getHeight();
            }
            // Slide: slideOffset counts 1 to 8, and shift is that many eighths of the image
            // height. Example: height 64 gives shifts 8, 16 and so on up to 64, and at 8 animating
            // turns false, so the next frame draws the item at rest. The clip keeps both pictures
            // inside the item area.
            if (this.animating)
            {

                this.slideOffset++;
                if (this.slideOffset >= 8)
                {
                    this.animating = false;
                }
                short shift = (short) (this.slideOffset * this.canvas.itemImageHeight >> 3);
                g.setClip(320 - this.canvas.itemImageWidth >> 1, itemY + GameCanvas.spriteSizes[4][3] + 2, this.canvas.itemImageWidth, this.canvas.itemImageHeight);
                int offX = 0;
                int offY = 0;
                if (itemImage != null)
                {
                    short oldY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 - shift);
                    short newY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 + this.canvas.itemImageHeight - shift);
                    // When slideReverse is true, the old picture moves up by shift while the new
                    // one rises from one height below. When it is false, the old picture moves
                    // down while the new one comes down from one height above.
                    if (this.slideReverse)
                    {
                        oldY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 - shift);
                        newY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 + this.canvas.itemImageHeight - shift);
                    } else
                    {
                        oldY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 + shift);
                        newY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 - this.canvas.itemImageHeight + shift);
                    }
                    g.drawImage(lastImage, 320 - this.canvas.itemImageWidth >> 1, oldY, 20);
                    g.drawImage(itemImage, 320 - this.canvas.itemImageWidth >> 1, newY, 20);
                } else
                {
                    // Text items add half the gap between image height and line height, so the
                    // title stays in the middle of the area as it slides.
                    short oldY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 - shift - (this.lineHeight - this.canvas.itemImageHeight >> 1));
                    short newY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 + this.canvas.itemImageHeight - shift + (this.canvas.itemImageHeight - this.lineHeight >> 1));
                    if (this.slideReverse)
                    {
                        oldY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 - shift - (this.lineHeight - this.canvas.itemImageHeight >> 1));
                        newY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 + this.canvas.itemImageHeight - shift + (this.canvas.itemImageHeight - this.lineHeight >> 1));
                    } else
                    {
                        oldY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 + shift + (this.canvas.itemImageHeight - this.lineHeight >> 1));
                        newY = (short) (itemY + GameCanvas.spriteSizes[4][3] + 2 - this.canvas.itemImageHeight + shift + (this.canvas.itemImageHeight - this.lineHeight >> 1));
                    }
                    String curStr = this.wrappedLines[this.canvas.shopItems[this.cursor][this.itemIndex]][0];
                    String lastStr = this.wrappedLines[this.lastSlideItem][0];
                    GameCanvas.defaultFont.drawString(g, lastStr, 320 - GameCanvas.defaultFont.stringWidth(lastStr) >> 1, oldY, 20);
                    GameCanvas.defaultFont.drawString(g, curStr, 320 - GameCanvas.defaultFont.stringWidth(curStr) >> 1, newY, 20);
                }
                g.setClip(0, 0, 320, 480);
            } else
            {
                if (itemImage != null)
                {
                    g.drawImage(itemImage, 320 - this.canvas.itemImageWidth >> 1, itemY + GameCanvas.spriteSizes[4][3] + 2, 20);
                } else
                {
                    String curStr = this.wrappedLines[this.canvas.shopItems[this.cursor][this.itemIndex]][0];
                    this.font.drawString(g, curStr, 320 - GameCanvas.defaultFont.stringWidth(curStr) >> 1, itemY + GameCanvas.spriteSizes[4][3] + 2 + (this.canvas.itemImageHeight - this.lineHeight >> 1), 20);
                }
                // Touch is handled only when no slide runs. Holding in the upper half of itemY to
                // itemY + itemImageHeight steps back and the lower half steps forward, at the pace
                // set by keyRepeatReady.
                if (GameCanvas.pointerActive && GameCanvas.pointerDown)
                {
                    if (GameCanvas.pointerY > itemY && GameCanvas.pointerY < itemY + (this.canvas.itemImageHeight >> 1))
                    {
                        moveUp();
                    }
                    if (GameCanvas.pointerY > itemY + (this.canvas.itemImageHeight >> 1) && GameCanvas.pointerY < itemY + this.canvas.itemImageHeight)
                    {
                        moveDown();
                    }
                }

            }
            // Coin sprite 18 and the price of the shown item, below the item area.
            this.canvas.drawSprite(g, 18, 5, itemY + GameCanvas.spriteSizes[4][3] + 3 + 2 + 2);
            this.font.drawString(g, String.valueOf(this.canvas.shopPrices[this.cursor][this.itemIndex]), GameCanvas.spriteSizes[18][2] + 8 + 3, itemY + GameCanvas.spriteSizes[4][3] + 3 + 2 + 2 + (GameCanvas.spriteSizes[18][3] - this.font.getHeight() >> 1), 20);
            // Top of the description panel, just under the item picture.
            int panelY = itemY + GameCanvas.spriteSizes[4][3] + 1 + this.canvas.itemImageHeight;
            byte descriptionRow = this.canvas.shopItems[this.cursor][this.itemIndex];
            boolean canAfford = true;
            // With too little money, description row 10 is shown in the unaffordable colours,
            // unless trading in the item equipped in this tab covers the price. Example: money
            // 300, price 500 and an equipped item priced 250 give 500 <= 550, so the item's own
            // description is shown as buyable.
            if (GameCanvas.money < this.canvas.shopPrices[this.cursor][this.itemIndex])
            {
                descriptionRow = 10;
                canAfford = false;
                for (int i = 0; i < this.canvas.shopItems[this.cursor].length; i++)
                {
                    // Trading in is counted. If the item already equipped in this tab is refunded,
                    // the new price can still be covered (an equal amount is enough, as in
                    // select()), so the item is shown as buyable.
                    if (this.canvas.shopItems[this.cursor][i] == GameCanvas.equipped[this.cursor + 1] && this.canvas.shopPrices[this.cursor][this.itemIndex] <= GameCanvas.money + this.canvas.shopPrices[this.cursor][i])
                    {
                        descriptionRow = this.canvas.shopItems[this.cursor][this.itemIndex];
                        canAfford = true;
                        break;
                    }
                }
            }
            // The panel runs from panelY to one font height above the bottom, and the text area is
            // one more font height shorter.
            paintTextPanel(g, this.wrappedLines[descriptionRow], 480 - panelY - this.font.getHeight(), 480 - panelY - this.font.getHeight() - this.font.getHeight(), 4, panelY, canAfford);
            // Up and down arrows at the right edge, bouncing away from each other.
            this.canvas.drawSprite(g, 4, 320 - GameCanvas.spriteSizes[4][2] - 2, GameCanvas.spriteSizes[7][3] + 2 + GameCanvas.spriteSizes[4][3] + 2 + 3 + 3 - this.canvas.upArrowBounce);
            this.canvas.drawSprite(g, 5, 320 - GameCanvas.spriteSizes[5][2] - 2, GameCanvas.spriteSizes[7][3] + this.canvas.itemImageHeight - 3 + this.canvas.downArrowBounce);
            // The separator colour marks whether the shown item is the one equipped in this tab.
            if (GameCanvas.equipped[this.cursor + 1] == this.canvas.shopItems[this.cursor][this.itemIndex])
            {
                g.setColor(3509760);
            } else
            {
                g.setColor(6712929);
            }
            g.drawLine(0, GameCanvas.spriteSizes[7][3] + 2 + GameCanvas.spriteSizes[4][3] + 2, 320, GameCanvas.spriteSizes[7][3] + 2 + GameCanvas.spriteSizes[4][3] + 2);
            g.drawLine(0, panelY, 320, panelY);
            this.topY = 480 - this.font.getHeight() - (GameCanvas.spriteSizes[3][3] + 16 >> 1) - (GameCanvas.spriteSizes[18][3] + 9);
            // The box colours compare money with the plain price and do not count the trade-in the
            // panel allows for. The box is right-aligned at x 319 and holds the coin and the
            // figure.
            if (GameCanvas.money >= this.canvas.shopPrices[this.cursor][this.itemIndex])
            {
                g.setColor(3509760);
                g.drawRect(319 - (moneyWidth + GameCanvas.spriteSizes[18][2] + 8), 0, moneyWidth + GameCanvas.spriteSizes[18][2] + 8, GameCanvas.spriteSizes[7][3] - 1);
                g.setColor(331520);
                g.fillRect(317 - GameCanvas.spriteSizes[18][2] - 6 - (moneyWidth - 1), 2, GameCanvas.spriteSizes[18][2] + 6, GameCanvas.spriteSizes[7][3] - 3 - 1);
                g.setColor(1458432);
                g.fillRect(318 - (moneyWidth - 1), 2, moneyWidth - 1, GameCanvas.spriteSizes[7][3] - 3 - 1);
            } else
            {
                g.setColor(13893632);
                g.drawRect(319 - (moneyWidth + GameCanvas.spriteSizes[18][2] + 8), 0, moneyWidth + GameCanvas.spriteSizes[18][2] + 8, GameCanvas.spriteSizes[7][3] - 1);
                g.setColor(2293760);
                g.fillRect(317 - GameCanvas.spriteSizes[18][2] - 6 - (moneyWidth - 1), 2, GameCanvas.spriteSizes[18][2] + 6, GameCanvas.spriteSizes[7][3] - 3 - 1);
                g.setColor(7077888);
                g.fillRect(318 - (moneyWidth - 1), 2, moneyWidth - 1, GameCanvas.spriteSizes[7][3] - 3 - 1);
            }
            // The figure is right-aligned at x 317, and the coin sits to its left.
            this.font.drawString(g, String.valueOf(shownMoney), 317 - this.font.stringWidth(String.valueOf(shownMoney)), GameCanvas.spriteSizes[7][3] - this.font.getHeight() >> 1, 20);
            this.canvas.drawSprite(g, 18, 308 - moneyWidth, (GameCanvas.spriteSizes[7][3] >> 1) - (GameCanvas.spriteSizes[18][3] >> 1));
            return;
        }
        // Self-scrolling text: background, scroll track and buttons, thumb, then the clipped
        // lines, with the header and footer on top.
        if (type == 10 || type == 11 || type == 18)
        {
            g.setColor(0);
            if (this.canvas.background == null)
            {
                g.fillRect(0, 0, 320, 480);
            } else
            {
                g.drawImage(this.canvas.background, 0, 0, 20);
            }
            // Vertical track line from below the up button down to lineY.
            int lineY = ((480 - this.font.getHeight()) - 6 - GameCanvas.spriteSizes[2][3]) - 3;
            g.setColor(14776832);
            g.drawLine(320 - (GameCanvas.spriteSizes[6][2] >> 1) - 3, GameCanvas.spriteSizes[6][2] + 2 + GameCanvas.spriteSizes[2][3] + 5, 320 - (GameCanvas.spriteSizes[6][2] >> 1) - 3, lineY);
            int scrollTrackBottom = ((480 - this.font.getHeight()) - GameCanvas.spriteSizes[6][2] - GameCanvas.spriteSizes[2][3]) - GameCanvas.spriteSizes[6][2] - 18;
            this.thumbHeight = GameCanvas.spriteSizes[6][3];
            // The thumb y, held in itemIndex, is scroll progress scaled to the track; (scrollPos +
            // scrollLimit) runs from 0 up to about itemCount * rowPitch + scrollLimit. Example:
            // scrollLimit 300, 50 lines of 17 and scrollPos 275 give 575 / 1150, half the travel,
            // before the top offset is added. The next test stops the thumb at the bottom.
            this.itemIndex = ((this.scrollPos + this.scrollLimit) * (scrollTrackBottom - this.thumbHeight)) / (this.itemCount * this.rowPitch + this.scrollLimit) + GameCanvas.spriteSizes[2][3] + GameCanvas.spriteSizes[6][2] + 7;
            if (this.itemIndex > 480 - this.font.getHeight() - GameCanvas.spriteSizes[6][2] - this.thumbHeight - 12)
            {
                this.itemIndex = 480 - this.font.getHeight() - GameCanvas.spriteSizes[6][2] - this.thumbHeight - 12;
            }
            // Two round buttons at the right edge with filled triangles, one under the header and
            // one above the footer.
            int buttonX = 320 - (GameCanvas.spriteSizes[6][2] + 2 >> 1) - 5;
            int upButtonY = GameCanvas.spriteSizes[2][3] + 3;
            int buttonSize = GameCanvas.spriteSizes[6][2] + 1;
            g.setColor(0);
            g.fillRoundRect(buttonX, upButtonY, buttonSize, buttonSize, GameCanvas.spriteSizes[6][2], GameCanvas.spriteSizes[6][2]);
            g.setColor(10132122);
            g.drawRoundRect(buttonX, upButtonY, buttonSize, buttonSize, GameCanvas.spriteSizes[6][2], GameCanvas.spriteSizes[6][2]);
            g.setColor(14776832);
            g.fillTriangle(buttonX + 1, upButtonY + buttonSize - (buttonSize >> 2), (buttonX + buttonSize) - 1, upButtonY + buttonSize - (buttonSize >> 2), buttonX + (buttonSize >> 1), upButtonY + 2);
            int downButtonY = ((480 - this.font.getHeight()) - buttonSize) - 6 - 3;
            g.setColor(0);
            g.fillRoundRect(buttonX, downButtonY, buttonSize, buttonSize, GameCanvas.spriteSizes[6][2], GameCanvas.spriteSizes[6][2]);
            g.setColor(10132122);
            g.drawRoundRect(buttonX, downButtonY, buttonSize, buttonSize, GameCanvas.spriteSizes[6][2], GameCanvas.spriteSizes[6][2]);
            g.setColor(14776832);
            g.fillTriangle(buttonX + 1, downButtonY + (buttonSize >> 2) + 1, (buttonX + buttonSize) - 1, downButtonY + (buttonSize >> 2) + 1, buttonX + (buttonSize >> 1), (downButtonY + buttonSize) - 1);
            this.canvas.drawSprite(g, 6, 320 - GameCanvas.spriteSizes[6][2] - 2, this.itemIndex);
            // Offset that centres a text line inside its row.
            int textY = (this.rowPitch >> 1) - (this.lineHeight >> 1);
            // The clip starts at clipTop, so lines scrolled above it are cut off under the header.
            g.setClip(0, this.clipTop, 320, ((480 - this.font.getHeight()) - 3 - GameCanvas.spriteSizes[2][3]) - this.thumbHeight);
            // The speed eases one unit per frame toward driftSpeed, then is clamped to ±6.
            // Because driftSpeed is at least 1, a list left alone keeps drifting down by itself.
            if (this.scrollVelocity > this.driftSpeed)
            {
                this.scrollVelocity--;
            }
            if (this.scrollVelocity < this.driftSpeed)
            {
                this.scrollVelocity++;
            }
            if (this.scrollVelocity > 6)
            {
                this.scrollVelocity = 6;
            }
            if (this.scrollVelocity < -6)
            {
                this.scrollVelocity = -6;
            }
            // While the screen is touched the text holds still, although the speed still eases.
            if (!GameCanvas.pointerDown)
            {
                this.scrollPos += this.scrollVelocity;
            }
            // The text cannot scroll back beyond its start position.
            if (this.scrollPos < -this.scrollLimit)
            {
                this.scrollPos = -this.scrollLimit;
            }
            // Past the last line the scroll restarts from -scrollLimit, so the text loops.
            // Example: 50 lines of 17 pixels wrap when scrollPos reaches 850.
            this.firstVisible = this.scrollPos / this.rowPitch;
            if (this.firstVisible >= this.itemCount)
            {
                this.scrollPos = -this.scrollLimit;
                this.firstVisible = this.scrollPos / this.rowPitch;
            }
            // Sub-row offset subtracted from each line's y. Java division truncates toward zero,
            // so for a negative scrollPos firstVisible is 0 or below; it is then set to 0 and the
            // whole scrollPos becomes the offset. Example: scrollPos -40 and rowPitch 17 give
            // firstVisible -2, reset to 0, and lines are drawn 40 pixels lower.
            int paintY = this.scrollPos % this.rowPitch;
            if (this.firstVisible < 0)
            {
                this.firstVisible = 0;
                paintY = this.scrollPos;
            }
            // One row more than visibleCount is drawn, so a partly scrolled line fills the bottom.
            // Null or empty lines keep their row but draw nothing, and '|' lines are centred
            // without the mark.
            for (int line = this.firstVisible; line < this.visibleCount + this.firstVisible + 1 && line < this.itemCount; line++)
            {
                if (this.items[line] != null && this.items[line].length() > 0)
                {
                    if (this.items[line].charAt(0) == '|')
                    {
                        this.font.drawString(g, this.items[line].substring(1, this.items[line].length()), this.centerX - (GameCanvas.defaultFont.stringWidth(this.items[line]) >> 1), this.clipTop + this.rowPitch * (line - this.firstVisible) + textY - paintY, 20);
                    } else
                    {
                        this.font.drawString(g, this.items[line], this.textX, this.clipTop + this.rowPitch * (line - this.firstVisible) + textY - paintY, 20);
                    }
                }
            }
            g.setClip(0, 0, 320, 480);
            // The header and footer are drawn after the clip reset, so they cover the ends of the
            // text.
            paintSoftKeys(g, (byte) 1, false, type);
            return;
        }
        // Intro: the bar of row slideRow sweeps right by slideStep each frame. When it passes
        // barRight the next row starts from -slideStep. The intro ends when every visible row has
        // been swept.
        if (this.animating)
        {
            // slideStep is added before drawing, so from the start at -slideStep the bar is drawn
            // at 0, 120 and so on. A row completes on the first frame its offset exceeds barRight.
            // Example: barRight 220 gives widths 0 and 120, then 240 completes the row, so each
            // row takes three frames.
            this.slideOffset += this.slideStep;
            // Rows the sweep has not reached show only the cap sprite at x 0.
            for (int i = this.slideRow + 1; i < this.visibleCount; i++)
            {
                int rowY = this.topY + (i - this.firstVisible) * this.rowPitch + (this.rowPitch >> 1);
                this.canvas.drawSprite(g, 0, 0, rowY - this.halfRowHeight);
            }

            if (this.slideOffset > this.barRight)
            {
                this.slideOffset = -this.slideStep;
                this.slideRow++;
                if (this.slideRow == this.visibleCount)
                {
                    // animating is true on this path, so the toggle ends the intro after the last
                    // visible row.
                    this.animating = !this.animating;
                }
            } else
            {
                int rowY = this.topY + (this.slideRow - this.firstVisible) * this.rowPitch + (this.rowPitch >> 1);
                g.setColor(2293760);
                g.setClip(0, 0, 320, 480);
                // A bar is a filled band inset 5 pixels from the row edges, with a black and a
                // coloured line along each edge and the cap sprite at its right end.
                g.fillRect(0, rowY - (this.rowHeight >> 1) + 5, this.slideOffset, this.rowHeight - 10);
                g.setColor(0);
                g.drawLine(0, rowY - (this.rowHeight >> 1) + 4, this.slideOffset, rowY - (this.rowHeight >> 1) + 4);
                g.setColor(12207616);
                g.drawLine(0, rowY - (this.rowHeight >> 1) + 3, this.slideOffset, rowY - (this.rowHeight >> 1) + 3);
                g.setColor(0);
                g.drawLine(0, rowY + (this.rowHeight >> 1) - 5, this.slideOffset, rowY + (this.rowHeight >> 1) - 5);
                g.setColor(12207616);
                g.drawLine(0, rowY + (this.rowHeight >> 1) - 4, this.slideOffset, rowY + (this.rowHeight >> 1) - 4);
                this.canvas.drawSprite(g, 0, this.slideOffset, rowY - this.halfRowHeight);
                g.setClip(0, 0, 320, 480);
                g.setColor(0);
            }
            // Swept rows are drawn full length to barRight with their text, so a row's text
            // appears only once that row has been swept.
            for (int i = 0; i < this.slideRow; i++)
            {
                int rowY = this.topY + (i - this.firstVisible) * this.rowPitch + (this.rowPitch >> 1);
                g.setColor(2293760);
                g.setClip(0, 0, 320, 480);
                g.fillRect(0, rowY - (this.rowHeight >> 1) + 5, this.barRight, this.rowHeight - 10);
                g.setColor(0);
                g.drawLine(0, rowY - (this.rowHeight >> 1) + 4, this.barRight, rowY - (this.rowHeight >> 1) + 4);
                g.setColor(12207616);
                g.drawLine(0, rowY - (this.rowHeight >> 1) + 3, this.barRight, rowY - (this.rowHeight >> 1) + 3);
                g.setColor(0);
                g.drawLine(0, rowY + (this.rowHeight >> 1) - 5, this.barRight, rowY + (this.rowHeight >> 1) - 5);
                g.setColor(12207616);
                g.drawLine(0, rowY + (this.rowHeight >> 1) - 4, this.barRight, rowY + (this.rowHeight >> 1) - 4);
                this.canvas.drawSprite(g, 0, this.barRight, rowY - this.halfRowHeight);
                g.setClip(0, 0, 320, 480);
                g.setColor(0);
                this.font.drawString(g, this.items[i], this.textX, rowY - (this.lineHeight >> 1), 20);
            }

            paintSoftKeys(g, (byte) 1, true, type);
            return;
        }
        // Normal frame: for each shown row, the bar length and text x are updated, then the bar is
        // drawn, then the text with any setting label.
        for (int idx = this.firstVisible; idx < this.visibleCount + this.firstVisible; idx++)
        {
            // Decay of the extra bar length; a byte that steps below 0 is clamped to 0. Example:
            // padX 30 and fadeStep 20 draw the bar 10 and then 0 pixels long after the cursor
            // leaves.
            if (this.itemSlide[idx] > 0)
            {
                this.itemSlide[idx] -= this.fadeStep;
                if (this.itemSlide[idx] < 0)
                {
                    this.itemSlide[idx] = 0;
                }
            } else
            {
                this.itemSlide[idx] = 0;
            }
            // w is half the bar width plus half the text width. The target x for selected text,
            // barRight - w + padX, centres the text on the bar and shifts it by padX. Example:
            // barRight 220 and text 100 wide give 60 + padX.
            int w = (this.barRight >> 1) + (this.font.stringWidth(this.items[idx]) >> 1);
            // For rows 2 to 4 of type 1 and row 1 of type 2, w is measured on the text with its
            // label, so the selected line stays centred.
            if (type == 1)
            {
                if (idx == 2)
                {
                    w = (this.barRight >> 1) + (this.font.stringWidth(this.items[idx] + " " + (GameCanvas.soundOn ? this.canvas.labels[2] : this.canvas.labels[3])) >> 1);
                }
                if (idx == 3)
                {
                    w = (this.barRight >> 1) + (this.font.stringWidth(this.items[idx] + " " + (this.canvas.soundLevel > 0 ? this.canvas.labels[2] : this.canvas.labels[3])) >> 1);
                }
                if (idx == 4)
                {
                    w = (this.barRight >> 1) + (this.font.stringWidth(this.items[idx] + (GameCanvas.zoomOn ? this.canvas.labels[2] : this.canvas.labels[3])) >> 1);
                }
            }
            if (type == 2 && idx == 1)
            {
                w = (this.barRight >> 1) + (this.font.stringWidth(this.items[idx] + " " + (GameCanvas.soundOn ? this.canvas.labels[2] : this.canvas.labels[3])) >> 1);
            }
            int rowY = this.topY + (idx - this.firstVisible) * this.rowPitch + (this.rowPitch >> 1);
            int capSprite;
            // Selected row: it gets the selected bar colour, cap sprite 1 and extra length padX,
            // and its text x moves right by fadeStep per frame to barRight - w + padX. Example:
            // going from textX 24 to 84 takes 44, 64, 84. If the text is already at or past the
            // target, it snaps there.
            if (this.cursor == idx)
            {
                g.setColor(7536640);
                capSprite = 1;
                this.itemSlide[idx] = (byte) this.padX;
                if (this.itemX[idx] < this.barRight - w + this.padX)
                {
                    this.itemX[idx] += this.fadeStep;
                    if (this.itemX[idx] > this.barRight - w + this.padX)
                    {
                        this.itemX[idx] = (short) (this.barRight - w + this.padX);
                    }
                } else
                {
                    this.itemX[idx] = (short) (this.barRight - w + this.padX);
                }
            } else
            {
                // Other rows: the text moves back left by fadeStep per frame to textX, and snaps
                // there when it is already at or left of it.
                if (this.itemX[idx] > this.textX)
                {
                    this.itemX[idx] -= this.fadeStep;
                    if (this.itemX[idx] < this.textX)
                    {
                        this.itemX[idx] = (short) this.textX;
                    }
                } else
                {
                    this.itemX[idx] = (short) this.textX;
                }
                g.setColor(2293760);
                capSprite = 0;
            }
            byte slide = this.itemSlide[idx];
            g.setClip(0, 0, 320, 480);
            // The bar runs from x 0 to barRight + slide, so the selected bar sticks out by padX.
            g.fillRect(0, rowY - (this.rowHeight >> 1) + 5, this.barRight + slide, this.rowHeight - 10);
            g.setColor(0);
            g.drawLine(0, rowY - (this.rowHeight >> 1) + 4, this.barRight + slide, rowY - (this.rowHeight >> 1) + 4);
            g.setColor(12207616);
            g.drawLine(0, rowY - (this.rowHeight >> 1) + 3, this.barRight + slide, rowY - (this.rowHeight >> 1) + 3);
            g.setColor(0);
            g.drawLine(0, rowY + (this.rowHeight >> 1) - 5, this.barRight + slide, rowY + (this.rowHeight >> 1) - 5);
            g.setColor(12207616);
            g.drawLine(0, rowY + (this.rowHeight >> 1) - 4, this.barRight + slide, rowY + (this.rowHeight >> 1) - 4);
            this.canvas.drawSprite(g, capSprite, this.barRight + slide, rowY - this.halfRowHeight);
            String itemStr = this.items[idx];
            // Type 1 rows 2 to 4 and type 2 rows 0 and 1 show a setting: labels[2] when its flag
            // is set or soundLevel is above 0, labels[3] otherwise. Row 4 of type 1 gets no space
            // before the label.
            if (type == 1)
            {
                if (idx == 2)
                {
                    itemStr = itemStr + " " + (GameCanvas.soundOn ? this.canvas.labels[2] : this.canvas.labels[3]);
                }
                if (idx == 3)
                {
                    itemStr = itemStr + " " + (this.canvas.soundLevel > 0 ? this.canvas.labels[2] : this.canvas.labels[3]);
                }
                if (idx == 4)
                {
                    itemStr = itemStr + (GameCanvas.zoomOn ? this.canvas.labels[2] : this.canvas.labels[3]);
                }
            }
            if (type == 2)
            {
                if (idx == 0)
                {
                    itemStr = itemStr + " " + (GameCanvas.autoSave ? this.canvas.labels[2] : this.canvas.labels[3]);
                }
                if (idx == 1)
                {
                    itemStr = itemStr + " " + (GameCanvas.soundOn ? this.canvas.labels[2] : this.canvas.labels[3]);
                }
            }
            this.font.drawString(g, itemStr, this.itemX[idx], rowY - (this.lineHeight >> 1), 20);
        }
        // Holding a touch between y 30 and 240 moves up, and between 240 and 450 moves down, each
        // at the pace set by keyRepeatReady; y exactly 240 does neither.
        if (GameCanvas.pointerDown)
        {
            if (240 > GameCanvas.pointerY && GameCanvas.pointerY > 30)
            {
                moveUp();
            }
            if (240 < GameCanvas.pointerY && GameCanvas.pointerY < 450)
            {
                moveDown();
            }
        }
        // Arrow sprites above the first shown row and below the last, centred on contentWidth / 2
        // and bouncing away from the list.
        this.canvas.drawSprite(g, 4, (this.contentWidth >> 1) - (GameCanvas.spriteSizes[4][2] >> 1), this.topY - GameCanvas.spriteSizes[4][3] - this.canvas.upArrowBounce);
        this.canvas.drawSprite(g, 5, (this.contentWidth >> 1) - (GameCanvas.spriteSizes[5][2] >> 1), this.topY + this.rowPitch * (this.visibleCount - 1) + this.rowPitch + this.canvas.downArrowBounce);
        // Types 8, 9 and 15 also show items[2] centred at y 120.
        if (type == 8 || type == 9 || type == 15)
        {
            this.font.drawString(g, this.items[2], 320 - this.font.stringWidth(this.items[2]) >> 1, 120 - (this.lineHeight >> 1), 20);
        }
        paintSoftKeys(g, (byte) 1, true, type);
    }

    /**
     * Draws the shop's three bottom buttons and the description panel, whose
     * lines are typed out one character at a time.
     */
    private void paintTextPanel(Graphics g, String[] lines, int panelHeight, int textHeight, int textLeft, int panelY, boolean affordable)
    {

        // The middle button's label is items[6] when the shown item is the one equipped in this
        // tab, and items[4] otherwise; the left and right buttons use items[3] and items[5]. On
        // column 1, select sells in the first case and buys or trades in the second.
        int labelIndex = 4;
        if (GameCanvas.equipped[this.cursor + 1] == this.canvas.shopItems[this.cursor][itemIndex])
        {
            labelIndex = 6;
        }
        // The button at index column is filled with the highlight colour, and the others with the
        // plain one.
        if (this.column == 0)
        {
            g.setColor(65280);
        } else
        {
            g.setColor(2293760);
        }

        g.fillRect(0, 480 - this.font.getHeight(), this.font.stringWidth(this.items[3]) + 2, this.font.getHeight());

        g.setColor(16777215);
        g.drawRect(0, 480 - this.font.getHeight() - 1, this.font.stringWidth(this.items[3]) + 2, this.font.getHeight() + 2);
        this.font.drawString(g, this.items[3], 2, 480 - this.font.getHeight(), 20);

        // middleX centres the middle label in the space between the left and right buttons: the
        // left width + 2, plus half of what remains, minus half the label width.
        int middleX = this.font.stringWidth(this.items[3]) + 2 + (320 - this.font.stringWidth(this.items[5] + this.items[3]) - 3 >> 1);
        middleX -= this.font.stringWidth(this.items[labelIndex]) + 2 >> 1;
        if (this.column == 1)
        {
            g.setColor(65280);
        } else
        {
            g.setColor(2293760);
        }

        g.fillRect(middleX - 1, 480 - this.font.getHeight(), this.font.stringWidth(this.items[labelIndex]) + 2, this.font.getHeight());

        g.setColor(16777215);
        g.drawRect(middleX - 2, 480 - this.font.getHeight() - 1, this.font.stringWidth(this.items[labelIndex]) + 3, this.font.getHeight() + 2);
        this.font.drawString(g, this.items[labelIndex], middleX, 480 - this.font.getHeight(), 20);
        if (this.column == 2)
        {
            g.setColor(65280);
        } else
        {
            g.setColor(2293760);
        }

        g.fillRect(320 - this.font.stringWidth(this.items[5]) - 2, 480 - this.font.getHeight(), this.font.stringWidth(this.items[5]) + 2, this.font.getHeight());

        g.setColor(16777215);
        g.drawRect(320 - this.font.stringWidth(this.items[5]) - 3, 480 - this.font.getHeight() - 1, this.font.stringWidth(this.items[5]) + 2, this.font.getHeight() + 2);
        this.font.drawString(g, this.items[5], 320 - this.font.stringWidth(this.items[5]) - 1, 480 - this.font.getHeight(), 20);
        // Number of full text lines that fit. Example: textHeight 150 and lineHeight 15 give 10.
        int visibleLines = textHeight / this.lineHeight;
        int textY = panelY + (panelHeight - textHeight - (this.font.getHeight() >> 1) >> 1);
        // When every line fits, the text is centred in the original panel, and the panel shrinks
        // to the lines plus one font height around the same centre. textY is worked out before
        // panelY and panelHeight change.
        if (lines.length <= visibleLines)
        {
            textY = panelY + (panelHeight - lines.length * this.lineHeight >> 1);
            int centeredY = panelY + (panelHeight >> 1);
            panelHeight = lines.length * this.lineHeight + this.font.getHeight();
            panelY = centeredY - (panelHeight >> 1);
        }
        // With room for fewer than two lines, only the buttons are drawn.
        if (visibleLines < 2)
        {
            return;
        }
        if (affordable)
        {
            g.setColor(1649687);
        } else
        {
            g.setColor(3604480);
        }

        g.fillRect(0, panelY, 320, panelHeight);
        if (affordable)
        {
            g.setColor(2579723);
        } else
        {

            g.setColor(8126464);
        }

        g.drawLine(0, panelY, 320, panelY);
        g.drawLine(0, panelY + panelHeight, 320, panelY + panelHeight);

        // Finished lines drawn above the typing line, at most visibleLines of them.
        int paintLines = lineIndex;
        if (paintLines > visibleLines)
        {
            paintLines = visibleLines;
        }

        // While typing, the current line is drawn up to charIndex with '_' after it. After the
        // last line, a text longer than the panel also redraws its last line at the bottom during
        // the pause.
        if (lineIndex != lines.length)
        {
            this.font.drawSubstring(g, lines[lineIndex], 0, this.charIndex, textLeft, textY + paintLines * this.lineHeight, 20);

            this.font.drawString(g, "_", textLeft + this.font.substringWidth(lines[lineIndex], 0, this.charIndex), textY + paintLines * this.lineHeight, 20);
        } else if (lines.length > visibleLines)
        {
            this.font.drawString(g, lines[lines.length - 1], textLeft, textY + paintLines * this.lineHeight, 20);
        }

        // Finished lines are drawn from lineScroll on, one per lineHeight.
        for (int i = lineScroll; i < paintLines + lineScroll; i++)
        {
            this.font.drawString(g, lines[i], textLeft, textY + (i - lineScroll) * this.lineHeight, 20);
        }

        this.tickCounter--;
        if (this.tickCounter == 0)
        {

            if (lineIndex == lines.length)
            {
                lineScroll = 0;
                lineIndex = 0;
            }

            this.tickCounter = charsPerTick;
            charIndex += 1;

            if (charIndex == lines[lineIndex].length())
            {

                charIndex = 0;
                lineIndex += 1;
                tickCounter = (charsPerTick << 3);

                if (lineIndex == lines.length)
                {
                    this.tickCounter = (this.charsPerTick << 6);
                    return;
                }

                // When the panel is already full, each new line scrolls the finished lines up by
                // one.
                if (paintLines >= visibleLines)
                {
                    lineScroll += 1;
                }
            }
        }

    }

    /**
     * Draws the header bar with sprite 2 when header is 1, then the footer bar with sprite 3
     * centred on its top edge, the left soft key labels[0] when showLeftKey is set, and the right
     * soft key. Every call in this class passes 1 for header.
     */
    private final void paintSoftKeys(Graphics g, byte header, boolean showLeftKey, byte type)
    {
        if (header == 1)
        {
            g.setColor(6712929);
            g.fillRect(0, 0, 320, GameCanvas.spriteSizes[2][3]);
            g.setColor(13024935);
            g.drawLine(0, GameCanvas.spriteSizes[2][3] - 1, 320, GameCanvas.spriteSizes[2][3] - 1);
            g.setColor(0);
            g.drawLine(0, GameCanvas.spriteSizes[2][3], 320, GameCanvas.spriteSizes[2][3]);
            this.canvas.drawSprite(g, 2, this.centerX - (GameCanvas.spriteSizes[2][2] >> 1), GameCanvas.spriteSizes[2][3] >> 1);
        }
        g.setColor(6712929);
        g.fillRect(0, 480 - this.font.getHeight() - 6, 320, this.font.getHeight() + 6);
        g.setColor(0);
        g.drawLine(0, 480 - this.font.getHeight() - 6, 320, 480 - this.font.getHeight() - 6);
        g.setColor(13024935);
        g.drawLine(0, 480 - this.font.getHeight() - 5, 320, 480 - this.font.getHeight() - 5);
        this.canvas.drawSprite(g, 3, this.centerX - (GameCanvas.spriteSizes[3][2] >> 1), 480 - this.font.getHeight() - 6 - (GameCanvas.spriteSizes[3][3] >> 1));
        int rightLabel = 1;
        // Types 15, 14, 0 and 3 label the right key with labels[7], and the other types with
        // labels[1].
        if (type == 15 || type == 14 || type == 0 || type == 3)
        {
            rightLabel = 7;
        }
        if (showLeftKey)
        {
            g.drawRect(0, 480 - this.font.getHeight() - 5, GameCanvas.defaultFont.stringWidth(this.canvas.labels[0]) + 3, this.font.getHeight() + 4);
            g.setColor(0);
            g.drawRect(0, 480 - this.font.getHeight() - 4, GameCanvas.defaultFont.stringWidth(this.canvas.labels[0]) + 2, this.font.getHeight() + 3);
            g.setColor(2293760);
            g.fillRect(1, 480 - this.font.getHeight() - 3, GameCanvas.defaultFont.stringWidth(this.canvas.labels[0]) + 1, this.font.getHeight() + 2);
            this.font.drawString(g, this.canvas.labels[0], 2, 480 - (this.font.getHeight() >> 1) - (this.font.getHeight() + 6 >> 1), 20);
        }
        g.setColor(13024935);
        g.drawRect(320 - GameCanvas.defaultFont.stringWidth(this.canvas.labels[rightLabel]) - 2, 480 - this.font.getHeight() - 5, GameCanvas.defaultFont.stringWidth(this.canvas.labels[rightLabel]) + 2, this.font.getHeight() + 4);
        g.setColor(0);
        g.drawRect(320 - GameCanvas.defaultFont.stringWidth(this.canvas.labels[rightLabel]) - 1, 480 - this.font.getHeight() - 4, GameCanvas.defaultFont.stringWidth(this.canvas.labels[rightLabel]) + 1, this.font.getHeight() + 3);
        g.setColor(2293760);
        g.fillRect(320 - GameCanvas.defaultFont.stringWidth(this.canvas.labels[rightLabel]), 480 - this.font.getHeight() - 3, GameCanvas.defaultFont.stringWidth(this.canvas.labels[rightLabel]), this.font.getHeight() + 2);
        this.font.drawString(g, this.canvas.labels[rightLabel], 320 - GameCanvas.defaultFont.stringWidth(this.canvas.labels[rightLabel]) + 1, 480 - (this.font.getHeight() >> 1) - (this.font.getHeight() + 6 >> 1), 20);
    }

    /**
     * Draws a small triangle rows tall with its tip at x, pointing up when down is false and down
     * when true. Line l spans 2l + 1 pixels.
     */
    private static void drawTriangle(Graphics g, int x, int y, int rows, boolean down)
    {
        if (!down)
        {
            for (int l = 0; l < rows; l++)
            {
                g.drawLine(x + l, y + l, x - l, y + l);
            }
        } else
        {
            for (int n = 0; n < rows; n++)
            {
                g.drawLine(x + (n - rows + 1), y + n, x - (n - rows + 1), y + n);
            }
        }
    }

    /**
     * Acts on the selected row of the current menu type. Most rows only change
     * GameCanvas.menuType, and the next menu is not built here. Nothing happens while a menu
     * animation runs, and every other call sets slideReverse to true.
     */
    static void select()
    {
        if (animating)
        {
            return;
        }
        slideReverse = true;
        switch (GameCanvas.menuType)
        {
            // Type 0: row 1 starts play unless a shop visit is pending, and row 6 toggles the exit
            // prompt.
            case 0:
                switch (cursor)
                {
                    case 0:
                        GameCanvas.menuType = 8;
                        itemIndex = 0;
                        return;

                    case 2:
                        GameCanvas.menuType = 12;
                        return;

                    case 3:
                        GameCanvas.menuType = 2;
                        return;

                    case 1:
                        // With shopPending 1, the shop opens first with fadeTimer 35 instead of
                        // play starting.
                        if (canvas.shopPending == 1)
                        {
                            GameCanvas.menuType = 4;
                            GameCanvas.fadeTimer = 35;
                            return;
                        }
                        canvas.setPlaying(true);
                        return;
                    case 4:
                        GameCanvas.menuType = 10;
                        return;

                    case 5:
                        GameCanvas.menuType = 11;
                        return;
                    case 6:
                        canvas.exitPrompt = !canvas.exitPrompt;
                        return;
                }
                return;
            case 1:
                switch (cursor)
                {
                    case 5:
                        canvas.setPlaying(false);
                        GameCanvas.startMusic();
                        return;
                    case 6:
                        GameCanvas.menuType = 9;
                        return;
                    case 0:
                        // Row 0 unpauses and closes the menu only when player 0 is inactive;
                        // resumeDelay is set to 50 in both cases.
                        if (!GameCanvas.players[0].active)
                        {
                            GameCanvas.paused = false;
                            GameCanvas.menuOpen = false;
                        }
                        GameCanvas.resumeDelay = 50;
                        return;
                    case 1:
                        canvas.resumeGame();
                        return;
                    case 2:
                        // The sound toggle starts or stops the music to match the new state.
                        GameCanvas.soundOn = !GameCanvas.soundOn;
                        if (GameCanvas.soundOn)
                            GameCanvas.startMusic();
                        else
                            GameCanvas.stopMusic();
                        return;
                    case 3:
                        // Row 3: levels 3, 4, 5 and 7 reset the view before it is set and the view
                        // mode reapplied.
                        if (GameCanvas.level == 3 || GameCanvas.level == 4 || GameCanvas.level == 5 || GameCanvas.level == 7)
                            canvas.resetView();
                        canvas.setView(GameCanvas.viewX, GameCanvas.viewY);
                        canvas.applyViewMode(GameCanvas.viewMode);
                        return;
                    case 4:
                        GameCanvas.zoomOn = !GameCanvas.zoomOn;
                        canvas.setView(GameCanvas.viewX, GameCanvas.viewY);
                        canvas.applyViewMode(GameCanvas.viewMode);
                        return;
                }
                return;
            case 2:
                switch (cursor)
                {
                    case 0:
                        // Turning auto-save on saves at once; turning it off saves nothing.
                        GameCanvas.autoSave = !GameCanvas.autoSave;
                        if (GameCanvas.autoSave)
                            GameCanvas.saveProgress();
                        return;
                    case 1:
                        GameCanvas.soundOn = !GameCanvas.soundOn;
                        if (GameCanvas.soundOn)
                            GameCanvas.startMusic();
                        else
                            GameCanvas.stopMusic();
                        return;
                    case 2:
                        GameCanvas.menuType = 3;
                        return;
                }
                return;
            case 3:
                switch (cursor)
                {
                    case 0:
                        GameCanvas.menuType = 4;
                        itemIndex = 0;
                        GameCanvas.fadeTimer = 35;
                        canvas.initShop();
                        return;
                    case 3:
                        GameCanvas.menuType = 10;
                        return;
                    case 2:
                        GameCanvas.menuType = 2;
                        return;
                    case 1:
                        GameCanvas.menuType = 12;
                        return;
                    case 4:
                        GameCanvas.menuType = 11;
                        return;
                    case 5:
                        canvas.exitPrompt = !canvas.exitPrompt;
                        return;
                }
                return;
            case 4:
                // Shop: the typewriter restarts whichever button is pressed.
                lineIndex = 0;
                tickCounter = 1;
                lineScroll = 0;
                charIndex = 0;
                // Columns 0 and 2 leave the shop, to type 7 and type 3, both with fadeTimer 77.
                // Column 1 sells, buys or trades the shown item.
                switch (column)
                {
                    case 0:
                        GameCanvas.menuType = 7;
                        GameCanvas.fadeTimer = 77;
                        break;
                    case 1:
                        GameCanvas.playSound(1);
                        // On the extra last row, the middle button goes to type 7 instead.
                        if (cursor == itemCount - 1)
                        {
                            GameCanvas.menuType = 7;
                            return;
                        }
                        // Selling the equipped item empties the slot and returns the full price.
                        // moneyDelta ends as the new money minus the old, and moneyStep is an
                        // eighth of it. Example: price 400 gives moneyDelta 400 and moneyStep 50.
                        if (GameCanvas.equipped[cursor + 1] == canvas.shopItems[cursor][itemIndex])
                        {
                            GameCanvas.equipped[cursor + 1] = -1;
                            GameCanvas.moneyDelta = GameCanvas.money;
                            GameCanvas.money += canvas.shopPrices[cursor][itemIndex];
                            GameCanvas.moneyDelta = GameCanvas.money - GameCanvas.moneyDelta;
                            GameCanvas.moneyStep = Math.abs(GameCanvas.moneyDelta >> 3);
                            return;
                        }
                        // Empty slot: the item is bought only if its price is at most money, and
                        // the game is then saved.
                        if (GameCanvas.equipped[cursor + 1] == -1)
                        {
                            if (canvas.shopPrices[cursor][itemIndex] > GameCanvas.money)
                                return;
                            GameCanvas.moneyDelta = GameCanvas.money;
                            GameCanvas.money -= canvas.shopPrices[cursor][itemIndex];
                            GameCanvas.moneyDelta = GameCanvas.money - GameCanvas.moneyDelta;
                            GameCanvas.moneyStep = Math.abs(GameCanvas.moneyDelta >> 3);
                            GameCanvas.equipped[cursor + 1] = canvas.shopItems[cursor][itemIndex];
                            GameCanvas.saveProgress();
                            return;
                        }
                        // Another item of this tab is equipped: it is traded in when the price <=
                        // money + its price. Example: money 300, old price 250 and new price 500
                        // leave money 50. If the equipped item is not in this tab's list, nothing
                        // changes.
                        for (int j = 0; j < canvas.shopItems[cursor].length; j++)
                        {
                            if (canvas.shopItems[cursor][j] == GameCanvas.equipped[cursor + 1])
                            {
                                if (canvas.shopPrices[cursor][itemIndex] > GameCanvas.money + canvas.shopPrices[cursor][j])
                                    return;
                                GameCanvas.equipped[cursor + 1] = canvas.shopItems[cursor][itemIndex];
                                GameCanvas.moneyDelta = GameCanvas.money;
                                GameCanvas.money = GameCanvas.money + canvas.shopPrices[cursor][j] - canvas.shopPrices[cursor][itemIndex];
                                GameCanvas.moneyDelta = GameCanvas.money - GameCanvas.moneyDelta;
                                GameCanvas.moneyStep = Math.abs(GameCanvas.moneyDelta >> 3);
                                GameCanvas.saveProgress();
                                return;
                            }
                        }

                        return;
                    case 2:
                        GameCanvas.menuType = 3;
                        GameCanvas.fadeTimer = 77;
                        return;
                }
                return;
            case 7:
                // Level 0 becomes 1, and the level is set up before the row is read, even for row
                // 3. Rows 0 to 2 start play and then set difficulty 0, 1 or 2.
                if (GameCanvas.level == 0)
                    GameCanvas.level = 1;
                GameCanvas.setupLevel(GameCanvas.level);
                switch (cursor)
                {
                    case 0:
                        canvas.setPlaying(true);
                        GameCanvas.difficulty = 0;
                        return;
                    case 1:
                        canvas.setPlaying(true);
                        GameCanvas.difficulty = 1;
                        return;
                    case 2:
                        canvas.setPlaying(true);
                        GameCanvas.difficulty = 2;
                        return;
                    case 3:
                        GameCanvas.menuType = 4;
                        GameCanvas.fadeTimer = 35;
                        // Row 3 returns to the shop with the first tab selected.
                        cursor = 0;
                        return;
                }
                return;
            case 8:
                switch (cursor)
                {
                    case 0:
                        GameCanvas.menuType = 4;
                        GameCanvas.fadeTimer = 35;
                        canvas.initShop();
                        return;
                    case 1:
                        GameCanvas.menuType = 3;
                        return;
                }
                return;
            case 9:
                switch (cursor)
                {
                    case 0:
                        canvas.exitPrompt = !canvas.exitPrompt;
                        return;
                    case 1:
                        GameCanvas.menuType = 1;
                        return;
                }
                return;
            case 10:
                GameCanvas.menuType = 3;
                return;
            case 11:
                // Entered codes switch on cheats
                if (canvas.codeEntered && canvas.codeText != null && canvas.codeText.length() >= 3)
                {
                    // Only the first three characters are compared, so a longer text with a
                    // matching start also counts, and the three checks are independent. The menu
                    // returns to type 3 and the text is cleared whether or not a code was entered.
                    if (canvas.codeText.charAt(0) == '#' && canvas.codeText.charAt(1) == '7' && canvas.codeText.charAt(2) == '5')
                    {
                        GameCanvas.cheatCode75 = true;
                    }
                    if (canvas.codeText.charAt(0) == '#' && canvas.codeText.charAt(1) == '2' && canvas.codeText.charAt(2) == '5')
                    {
                        GameCanvas.cheatCode25 = true;
                        GameCanvas.maxLevel = 10;
                    }
                    if (canvas.codeText.charAt(0) == '#' && canvas.codeText.charAt(1) == '8' && canvas.codeText.charAt(2) == '5')
                    {
                        canvas.bonusMoney = 40000;
                        GameCanvas.cheatCode85 = true;
                    }
                }
                GameCanvas.menuType = 3;
                canvas.codeText = "";
                return;
            case 12:
                // The last row returns to type 3. With maxLevel 1 and level 0 the shop opens
                // first; otherwise row n selects level n + 1, which is prepared unless cheatCode25
                // is set, and play starts.
                if (cursor == itemCount - 1)
                {
                    GameCanvas.menuType = 3;
                    return;
                } else if (GameCanvas.maxLevel == 1 && GameCanvas.level == 0)
                {
                    GameCanvas.menuType = 4;
                    GameCanvas.fadeTimer = 35;
                    canvas.initShop();
                } else
                {
                    GameCanvas.level = (byte) (cursor + 1);
                    if (!GameCanvas.cheatCode25)
                    {
                        GameCanvas.prepareLevel(GameCanvas.level);
                    }
                    canvas.setPlaying(true);
                }
                return;
            case 13:
                switch (canvas.dialogId)
                {
                    case 0:
                        // Dialog 0 restores a pending save and counts it, or else closes the
                        // dialog and resumes.
                        if (GameCanvas.pendingRestore)
                        {
                            canvas.restoreGame();
                            canvas.restoreCount++;
                            return;
                        } else
                        {
                            canvas.closeDialog();
                            canvas.resumeGame();
                            return;
                        }
                    case 1:
                        if (GameCanvas.pendingRestore)
                        {
                            canvas.restoreGame();
                            canvas.restoreCount++;
                            return;
                        }
                        // Level cleared: the dialog closes, the level advances, the reward is
                        // added, the new level is set up, and maxLevel is raised to match.
                        canvas.closeDialog();
                        GameCanvas.level++;
                        GameCanvas.money += canvas.levelReward;
                        GameCanvas.setupLevel(GameCanvas.level);
                        if (GameCanvas.maxLevel < GameCanvas.level)
                            GameCanvas.maxLevel = GameCanvas.level;
                        // From level 11 on, play stops and type 11 follows with level 0 and
                        // maxLevel 10. Levels 3, 6 and 8 clear every equipped slot and open the
                        // shop with shopPending 1, and the other levels restart play at once.
                        // saveState runs after all three branches.
                        if (GameCanvas.level >= 11)
                        {
                            canvas.setPlaying(false);
                            GameCanvas.startMusic();
                            GameCanvas.menuType = 11;
                            GameCanvas.level = 0;
                            GameCanvas.maxLevel = 10;
                        } else if (GameCanvas.level == 3 || GameCanvas.level == 6 || GameCanvas.level == 8)
                        {
                            canvas.setPlaying(false);
                            for (int i = 0; i < GameCanvas.equipped.length; i++)
                                GameCanvas.equipped[i] = -1;

                            GameCanvas.menuType = 4;
                            canvas.shopPending = 1;
                            GameCanvas.fadeTimer = 35;
                        } else
                        {
                            canvas.setPlaying(false);
                            canvas.setPlaying(true);

                        }
                        canvas.saveState();
                        return;
                    // Dialog 13 advances the level without a reward or setupLevel, then restarts
                    // play.
                    case 13:
                        canvas.closeDialog();
                        GameCanvas.level++;
                        if (GameCanvas.maxLevel < GameCanvas.level)
                            GameCanvas.maxLevel = GameCanvas.level;
                        canvas.setPlaying(false);
                        canvas.setPlaying(true);
                        return;
                    case 14:
                        canvas.closeDialog();
                        canvas.resumeGame();
                        return;
                    case 15:
                        canvas.closeDialog();
                        canvas.resumeGame();
                        return;
                    case 12:
                        GameCanvas.paused = false;
                        GameCanvas.menuOpen = false;
                        return;

                    case 16:
                    case 17:
                    case 18:
                        GameCanvas.paused = false;
                        GameCanvas.menuOpen = false;
                        GameCanvas.menuType = 1;
                        return;
                }
                // Any other dialog id unpauses, closes the menu and sets type 1, the same as ids
                // 16 to 18.
                GameCanvas.paused = false;
                GameCanvas.menuOpen = false;
                GameCanvas.menuType = 1;
                return;
            case 14:
                switch (cursor)
                {
                    case 0:
                        GameCanvas.menuType = 4;
                        itemIndex = 0;
                        GameCanvas.fadeTimer = 35;
                        canvas.initShop();
                        return;
                    case 1:
                        canvas.restoreGame();
                        return;
                    case 5:
                        GameCanvas.menuType = 11;
                        return;

                    case 2:
                        canvas.openExtras();
                        return;
                    case 3:
                        GameCanvas.menuType = 2;
                        return;
                    case 4:
                        GameCanvas.menuType = 10;
                        return;
                    case 6:
                        canvas.exitPrompt = !canvas.exitPrompt;
                        return;
                }
                return;
            case 15:
                // Row 0 turns sound and music on, and any other row turns them off; both then go
                // to type 3.
                if (cursor == 0)
                {
                    GameCanvas.soundOn = true;
                    GameCanvas.startMusic();
                } else
                {
                    GameCanvas.soundOn = false;
                    GameCanvas.stopMusic();
                }
                GameCanvas.menuType = 3;
                return;
            case 16:
                switch (cursor)
                {
                    case 0:
                        GameCanvas.menuType = 4;
                        itemIndex = 0;
                        GameCanvas.fadeTimer = 35;
                        canvas.initShop();
                        return;
                    case 1:
                        GameCanvas.menuType = 12;
                        return;
                    case 5:
                        GameCanvas.menuType = 11;
                        return;

                    case 2:
                        canvas.openExtras();
                        return;
                    case 3:
                        GameCanvas.menuType = 2;
                        return;
                    case 4:
                        GameCanvas.menuType = 10;
                        return;
                    case 6:
                        canvas.exitPrompt = !canvas.exitPrompt;
                        return;
                }
                return;
            case 17:
                switch (cursor)
                {
                    case 0:
                        GameCanvas.menuType = 4;
                        itemIndex = 0;
                        GameCanvas.fadeTimer = 35;
                        canvas.initShop();
                        return;
                    case 1:
                        canvas.restoreGame();
                        return;
                    case 5:
                        canvas.exitPrompt = !canvas.exitPrompt;
                        return;

                    case 2:
                        GameCanvas.menuType = 2;
                        return;
                    case 3:
                        GameCanvas.menuType = 10;
                        return;
                    case 4:
                        GameCanvas.menuType = 11;
                        return;
                }
                return;
            case 18:
                GameCanvas.menuType = 3;
                return;
            case 19:
                switch (cursor)
                {
                    case 0:
                        GameCanvas.menuType = 8;
                        itemIndex = 0;
                        return;
                    case 1:
                        if (canvas.shopPending == 1)
                        {
                            GameCanvas.menuType = 4;
                            GameCanvas.fadeTimer = 35;
                            return;
                        }
                        canvas.setPlaying(true);
                        return;
                    case 2:
                        GameCanvas.menuType = 12;
                        return;
                    case 5:
                        GameCanvas.menuType = 10;
                        return;

                    case 3:
                        canvas.openExtras();
                        return;
                    case 4:
                        GameCanvas.menuType = 2;
                        return;
                    case 6:
                        GameCanvas.menuType = 11;
                        return;

                    case 7:
                        canvas.exitPrompt = !canvas.exitPrompt;
                        return;
                }
                return;
            // Types 5 and 6 go to type 1, resume the game and flip both paused and menuOpen.
            case 5:
            case 6:
                GameCanvas.menuType = 1;
                canvas.resumeGame();
                GameCanvas.paused = !GameCanvas.paused;
                GameCanvas.menuOpen = !GameCanvas.menuOpen;
                return;
        }
    }

    /**
     * Handles the back key for the current menu type. Types 2, 10 and 12 return to type 3, the
     * shop (4) returns to type 3 with fadeTimer 77, and type 7 returns to the shop with fadeTimer
     * 35. Types 0, 1, 3, 14 to 17 and 19 only clear the exit prompt, and type 11 returns only once
     * canvas.inputClosed is set, clearing the code text. Other types do nothing, and unlike select
     * this also works during animations.
     */
    static void back()
    {
        switch (GameCanvas.menuType)
        {
            case 4:
                GameCanvas.menuType = 3;
                GameCanvas.fadeTimer = 77;
                return;

            case 7:
                GameCanvas.menuType = 4;
                GameCanvas.fadeTimer = 35;
                return;

            case 2:
                GameCanvas.menuType = 3;
                return;

            case 0:
            case 1:
            case 3:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
                canvas.exitPrompt = false;
                return;

            case 5:
            case 6:
            case 8:
            case 9:
                break;
            case 11:
                if(canvas.inputClosed)
                {
                    GameCanvas.menuType = 3;
                    canvas.codeText = "";
                }
                break;
            case 12:
                GameCanvas.menuType = 3;
                break;
            case 10:
                GameCanvas.menuType = 3;
                break;

        }
    }

    // Throttles repeated moves while a key is held
    private static boolean keyRepeatReady()
    {
        // Counter in GameCanvas.keyRepeat: at 0 or below it becomes 13 and the move goes through,
        // at 10 every call goes through, and otherwise it counts down and refuses. Starting from
        // 0, calls give yes, no, no, no, then yes on every call for as long as keyRepeat is not
        // changed elsewhere.
        if (GameCanvas.keyRepeat <= 0)
            GameCanvas.keyRepeat = 13;
        else
        if (GameCanvas.keyRepeat != 10)
        {
            GameCanvas.keyRepeat--;
            return false;
        }
        return true;
    }

    /**
     * Moves forward one step. In the shop it starts the slide to the next item, passing to the
     * next tab after a tab's last item and from tab 2 back to tab 0, and restarts the typewriter.
     * The dialog scrolls one line, the scrolling texts speed up by 2, and other menus move the
     * cursor down with wrap-around.
     */
    static void moveDown()
    {
        if (!keyRepeatReady())
            return;
        if (animating)
            return;
        if (GameCanvas.menuType == 4)
        {
            animating = true;
            slideOffset = 0;
            slideReverse = true;
            // The outgoing item is saved before itemIndex changes, so the slide can draw it
            // leaving.
            lastSlideItem = canvas.shopItems[cursor][itemIndex];
            itemIndex += 1;
            if (canvas.shopItems[cursor].length == itemIndex)
            {
                itemIndex = 0;
                cursor += 1;
                if (cursor >= 3)
                {
                    cursor = 0;
                    firstVisible = 0;
                }
            }
            charIndex = 0;
            lineScroll = 0;
            tickCounter = 1;
            lineIndex = 0;
            return;
        }
        if (!animating)
        {
            if (GameCanvas.menuType == 13)
            {
                // Stops once the last line is at the bottom of the window.
                if (firstVisible < itemCount - visibleCount)
                    firstVisible++;
                return;
            }
            if (GameCanvas.menuType == 10 || GameCanvas.menuType == 11 || GameCanvas.menuType == 18)
            {
                // The scrolling texts have no cursor. A press nudges the drift speed, and paint
                // eases it back to the speed set by driftSpeed.
                scrollVelocity += 2;
            } else
            {
                cursor += 1;
                // Moving past the last row wraps to row 0 and resets the window; otherwise the
                // window follows when the cursor passes its bottom. Example: visibleCount 4,
                // firstVisible 0 and cursor 4 give firstVisible 1.
                if (cursor >= itemCount)
                {
                    cursor = 0;
                    firstVisible = 0;
                }
                if (cursor > visibleCount + firstVisible - 1)
                    firstVisible++;
            }
        }
        animating = false;
    }

    /**
     * In the scrolling texts, left lowers driftSpeed; in the shop, it moves the button selection
     * left, wrapping from 0 to 2.
     */
    static void moveLeft()
    {
        if (GameCanvas.menuType == 10 || GameCanvas.menuType == 11 || GameCanvas.menuType == 18)
        {
            // driftSpeed is the target drift speed of the scrolling texts, kept in 1..5.
            driftSpeed--;
            if (driftSpeed < 1)
            {
                driftSpeed = 1;
            }
        }
        if (GameCanvas.menuType == 4)
        {
            column -= 1;
            if (column < 0)
            {
                column = 2;
            }

        }
    }

    /**
     * In the scrolling texts, right raises driftSpeed up to 5; in the shop, it moves the button
     * selection right, wrapping from 2 to 0.
     */
    static void moveRight()
    {
        if (GameCanvas.menuType == 10 || GameCanvas.menuType == 11 || GameCanvas.menuType == 18)
        {
            driftSpeed++;
            if (driftSpeed > 5)
            {
                driftSpeed = 5;
            }

        }
        if (GameCanvas.menuType == 4)
        {
            column++;
            if (column >= 3)
                column = 0;
        }
    }

    /**
     * Mirror of moveDown, with the same keyRepeatReady and animation checks. In the shop the slide
     * runs with slideReverse false; stepping before the first item of a tab goes to the last item
     * of the previous tab, and before tab 0 to tab 2.
     */
    static void moveUp()
    {
        if (!keyRepeatReady())
            return;
        if (animating)
            return;
        if (GameCanvas.menuType == 4)
        {
            animating = true;
            slideOffset = 0;
            slideReverse = false;
            lastSlideItem = canvas.shopItems[cursor][itemIndex];
            itemIndex -= 1;
            if (itemIndex < 0)
            {
                cursor -= 1;
                if (cursor < 0)
                {
                    cursor = 2;
                    firstVisible = itemCount - visibleCount;
                }
                itemIndex = canvas.shopItems[cursor].length - 1;
            }
            charIndex = 0;
            lineScroll = 0;
            tickCounter = 1;
            lineIndex = 0;
            return;
        }
        if (!animating)
        {
            if (GameCanvas.menuType == 13)
            {
                // Stops at the first line.
                if (firstVisible > 0)
                    firstVisible--;
                return;
            }
            if (GameCanvas.menuType == 10 || GameCanvas.menuType == 11 || GameCanvas.menuType == 18)
            {
                scrollVelocity -= 2;
            } else
            {
                cursor -= 1;
                // Moving above row 0 selects the last row and shows the last visibleCount rows.
                // Example: itemCount 6 and visibleCount 4 give firstVisible 2.
                if (cursor < 0)
                {
                    cursor = itemCount - 1;
                    firstVisible = itemCount - visibleCount;
                } else
                {
                    if (cursor < firstVisible)
                        firstVisible--;
                }
            }
        }
        animating = false;
    }
}
