import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transformable;

public final class ScreenRenderer
{
	/**
	 * Receives the rectangle and line calls of the drawing methods; null until setGraphics runs.
	 */
	public GameCanvas graphics;
	/**
	 * Receives the drawText calls for titles and totals on the score panels and the ticker prefix;
	 * set together with graphics.
	 */
	private GameCanvas textGraphics;
	/**
	 * Fixed slots filled by the load methods: 2 menu background, 5 tutorial image, 7 menu line, 8
	 * and 10 from logoPaths and splashPaths, 9 the clubs strip, 11 the fire image, 16 to 19 splash
	 * and star images, 20 to 23 from igpPaths; other slots stay null.
	 */
	public Image[] images;
	/**
	 * The canvas given to the constructor: loadLogoImages loads its font image, and the result
	 * screens read and set its paused state.
	 */
	private GameCanvas canvas;
	/**
	 * Built by loadSpriteTable, one entry per record of the binary table; slot 3 is swapped by
	 * setLanguage and the others are addressed by fixed indexes throughout the class.
	 */
	public SpriteAnimation[] sprites;
	/**
	 * Holds first the count of skipped 4-byte records and then the number of sprite records, both
	 * read in loadSpriteTable.
	 */
	private int entryCount;
	private int stringCount;
	/**
	 * Frame counter shared by drawWheel, drawCounterAt, drawTip and drawChipPair; each of them
	 * advances it by one or two per call.
	 */
	private int animTick = 0;
	/**
	 * drawTicker state: scrollText is the current text, scrollStart the first character of the
	 * visible page, scrollEnd one past the last revealed character, scrollPaused nonzero while a
	 * full page waits, and scrollWait the calls waited so far.
	 */
	private char[] scrollText;
	private int scrollStart;
	private int scrollEnd;
	private int scrollPaused;
	private int scrollWait;
	/**
	 * Starts as a single space, so the first drawWrappedText call with any other text sets textX
	 * to its start position.
	 */
	private String lastText = " ";
	private int scrollOffset = 0;
	/**
	 * Left edge of the scrolling text in drawWrappedText; lowered by one on each call with the
	 * same text.
	 */
	private int textX;
	/**
	 * Row index into the highlight tables for drawGauge, which increments it before use; it starts
	 * at 0, so the first call uses row 1 unless reset has set it to -1.
	 */
	private int stage = 0;
	/**
	 * Last text given to the scrolling drawHint; compared by reference, not by content.
	 */
	private String lastTextArg;
	/**
	 * Vertical scroll offset for drawHint; set to 9 for new text and lowered by one per call
	 * without a lower bound.
	 */
	private int blinkPhase;
	/**
	 * Progress of drawCardLines and drawSlidingWords: lines or words already in place, and calls
	 * spent on the one still moving; both methods reset and advance the same pair, so only one of
	 * them should be animating at a time.
	 */
	private int revealedLines;
	private int revealTick;
	/**
	 * Running phase for drawSwing; drawSwing(0) sets it to a large multiple of 48.
	 */
	private int timeline;
	/**
	 * Holds the icon last fetched by drawMarker.
	 */
	Image iconImage = null;

	/**
	 * Sets stage to -1 so that the next drawGauge call, which increments first, uses row 0 of the
	 * highlight tables.
	 */
	public final void reset()
	{
		this.stage = -1;
	}
	/**
	 * Creates 25 empty image slots; sprites stays null until loadMenuImages reads the sprite
	 * table, and graphics until setGraphics is called.
	 */
	public ScreenRenderer(GameCanvas canvas)
	{
		this.images = new Image[25];
		this.graphics = null;
		this.canvas = canvas;
	}
	/**
	 * Each path table has one entry per GameCanvas.screenSizeClass value, 0 to 2, and is indexed
	 * by it directly.
	 */
	public static final String[] menuBgPaths = { "/res/MENU_BG_small.png", "/res/MENU_BG.png", "/res/MENU_BG_big.png" };
	/**
	 * Class 2 reuses the class 1 file.
	 */
	public static final String[] reptutPaths = { "/res/reptut_small.png", "/res/reptut.png", "/res/reptut.png" };
	public static final String[] tvsplasha3Paths = { "/res/tvsplasha_3_small.png", "/res/tvsplasha_3.png", "/res/tvsplasha_3_big.png" };
	public static final String[] tvsplasha4Paths = { "/res/tvsplasha_4_small.png", "/res/tvsplasha_4.png", "/res/tvsplasha_4_big.png" };
	/**
	 * Loads slot 2 for the current size class; a load failure is swallowed and leaves the slot
	 * null, and the return value is null on every path. drawBackdrop calls it again when the slot
	 * is still empty on platform type 3.
	 */
	private byte[] loadMenuBackground()
	{
		try
		{
			this.images[2] = Image.createImage(menuBgPaths[GameCanvas.screenSizeClass]);
		}
		catch (Exception e)
		{
		}
		return null;
	}
	/**
	 * Static, so the position in the load sequence is shared by all instances and survives
	 * creating a new ScreenRenderer.
	 */
	public static int loadStep = 0;

	/**
	 * Loads at most one image per call so the work can be spread over frames, and returns true on
	 * the call that finds step 8. Steps 2 and 3 match no case and load nothing. At step 8 loadStep
	 * becomes -1 and the increment below turns it into 0, so the next call starts over. Example:
	 * from 0, nine calls load six images and only the ninth returns true.
	 */
	public final boolean loadNextImage()
	{
		boolean done = false;
		try
		{
			switch (loadStep)
			{
			case 0:
				this.images[11] = Image.createImage("/res/fire_small.png");
				break;
			case 1:
				this.images[5] = Image.createImage(reptutPaths[GameCanvas.screenSizeClass]);
				break;
			case 4:
				this.images[16] = Image.createImage(tvsplasha3Paths[GameCanvas.screenSizeClass]);
				break;
			case 5:
				this.images[17] = Image.createImage(tvsplasha4Paths[GameCanvas.screenSizeClass]);
				break;
			case 6:
				this.images[18] = Image.createImage("/res/star_1.png");
				break;
			case 7:
				this.images[19] = Image.createImage("/res/star_2.png");
				break;
			case 8:
				done = true;
				loadStep = -1;
			}
		}
		catch (Exception e)
		{
		}
		// Runs after a failed load as well, so a missing file is skipped, not retried.
		loadStep += 1;

		return done;
	}
	/**
	 * Slot 9 is the three-item strip that drawSlotFrame cuts its items from.
	 */
	public final void loadClubsImage()
	{
		try
		{
			this.images[9] = Image.createImage("/res/clubs.png");
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Drops slot 9 and the images of sprites 19 to 24; drawSplashScreen reloads its language
	 * sprite on demand through loadSpriteImage. Needs sprites to be loaded.
	 */
	public final void releaseClubsImage()
	{
		this.images[9] = null;
		for (int i = 0; i < 6; i++)
		{
			this.sprites[(19 + i)].image = null;
		}
	}
	/**
	 * Rows 0 to 3 are the four images of loadIgpImage; columns 0 to 2 follow screenSizeClass and
	 * column 3 is taken on screens under 160 pixels tall.
	 */
	public static final String[][] igpPaths = {
		{ "/res/IGP1_small.png", "/res/IGP1.png", "/res/IGP1_big.png", "/res/IGP1_verysmall.png" },
		{ "/res/IGP2_small.png", "/res/IGP2.png", "/res/IGP2_big.png", "/res/IGP2_verysmall.png" },
		{ "/res/IGP3_small.png", "/res/IGP3.png", "/res/IGP3_big.png", "/res/IGP3_verysmall.png" },
		{ "/res/orange_small.png", "/res/orange.png", "/res/orange_big.png", "/res/orange_small.png" }
	};
	/**
	 * Index 0 to 3 loads into slot 20 + index, for example index 2 into slot 22; index 4 or more
	 * loads the image of sprite 18 instead. A negative index throws inside the try when the table
	 * is read, so nothing is loaded.
	 */
	public final void loadIgpImage(int index)
	{
		try
		{
			if (index < 4)
			{
				// Screen height takes precedence over the size class here.
				if (LookupTables.screenHeight < 160) this.images[(20 + index)] = Image.createImage(igpPaths[index][3]);
				else this.images[(20 + index)] = Image.createImage(igpPaths[index][GameCanvas.screenSizeClass]);
				// Requests a garbage collection right after each image load.
				System.gc();
			}
			else
			{
				loadSpriteImage(18);
			}
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Clears slots 20 to 24 and the image of sprite 18, the counterpart of loadIgpImage.
	 */
	public final void releaseIgpImages()
	{
		this.images[20] = null;
		this.images[21] = null;
		this.images[22] = null;
		this.images[23] = null;
		this.images[24] = null;
		releaseSpriteImage(18);
	}
	public static final String[] menuLinePaths = { "/res/menuline.png", "/res/menuline.png", "/res/menuline_big.png" };

	/**
	 * Reads the sprite table first, then loads the menu background and the menu line into slot 7;
	 * loadSpriteTable and loadMenuBackground catch their own failures, so a bad sprite table does
	 * not stop the two images from loading.
	 */
	public final void loadMenuImages(GameCanvas lg)
	{
		try
		{
			loadSpriteTable();
			loadMenuBackground();
			this.images[7] = Image.createImage(menuLinePaths[GameCanvas.screenSizeClass]);
		}
		catch (Exception e)
		{
		}
	}
	public static final String[] logoPaths = { "/res/gameloft_small.png", "/res/gameloft.png", "/res/gameloft.png" };
	public static final String[] splashPaths = { "/res/splash_small.png", "/res/splash.png", "/res/splash_big.png" };

	/**
	 * Loads slots 8 and 10 and then the canvas font image; an exception on slot 8 skips the later
	 * two loads, because all three share one try.
	 */
	final void loadLogoImages()
	{
		try
		{
			this.images[8] = Image.createImage(logoPaths[GameCanvas.screenSizeClass]);
			this.images[10] = Image.createImage(splashPaths[GameCanvas.screenSizeClass]);
			this.canvas.loadFontImage();
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * drawTitleBar uses these as the horizontal distance of a label's centre from the screen edge,
	 * per size class.
	 */
	public static final int[] lineHeights = { 20, 25, 34 };
	final void drawTextAt(int mode, String text)
	{
		drawTitleBar(mode, text.toCharArray());
	}

	/**
	 * Mode 0 paints piece 1 of sprite 9 at the bottom right and centres the text lineHeights
	 * pixels left of the right edge; mode 1 paints piece 0 at the bottom left and centres the text
	 * that far from the left edge; mode 2 paints piece 2 with no text; any other mode draws
	 * nothing. The text sits footerSpacing pixels above the bottom.
	 */
	private void drawTitleBar(int mode, char[] text)
	{
		switch (mode)
		{
		case 0:
			this.sprites[9].paintPieces(1, LookupTables.screenWidth, LookupTables.screenHeight);
			drawTextLeft(LookupTables.screenWidth - lineHeights[GameCanvas.screenSizeClass], LookupTables.screenHeight - footerSpacing[GameCanvas.screenSizeClass], text, 1);
			break;
		case 1:
			this.sprites[9].paintPieces(0, 0, LookupTables.screenHeight);
			drawTextLeft(lineHeights[GameCanvas.screenSizeClass], LookupTables.screenHeight - footerSpacing[GameCanvas.screenSizeClass], text, 1);
			break;
		case 2:
			this.sprites[9].paintPieces(2, LookupTables.screenWidth, LookupTables.screenHeight);
		}
	}

	// Moves the four background layers at different speeds.
	static void drawAim(int offset, int base)
	{
		((Transformable) BoardScene.current().meshes[0]).setTranslation(base + offset / 2, 900.0F, 10.0F);
		((Transformable) BoardScene.current().meshes[1]).setTranslation(base + offset / 3, 700.0F, 10.0F);
		((Transformable) BoardScene.current().meshes[2]).setTranslation(base + offset / 6, 500.0F, 10.0F);
		((Transformable) BoardScene.current().meshes[3]).setTranslation(base, 300.0F, 10.0F);
	}

	/**
	 * Must run before any method that draws through graphics or textGraphics, since both are null
	 * until then.
	 */
	final void setGraphics(GameCanvas graphics, GameCanvas textGraphics)
	{
		this.graphics = graphics;
		this.textGraphics = textGraphics;
	}

	/**
	 * Eight rows indexed by stage: width and height of the part of the fire image in slot 11 drawn
	 * when the level is exactly 80 and boosted. highlightOffsetsA gives the source corner for the
	 * copy drawn before the gauge body and highlightOffsetsB for the copy drawn after it.
	 */
	static final int[][] highlightSizes = { { 29, 85 }, { 29, 90 }, { 29, 98 }, { 29, 90 }, { 29, 85 }, { 29, 85 }, { 29, 90 }, { 29, 98 } };
	static final int[][] highlightOffsetsA = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 13 }, { 29, 8 }, { 58, 0 } };
	static final int[][] highlightOffsetsB = { { 0, 13 }, { 29, 8 }, { 56, 0 }, { 29, 8 }, { 0, 13 }, { 0, 13 }, { 29, 8 }, { 56, 0 } };
	/**
	 * drawGauge uses these as the gauge's top y for each size class.
	 */
	static final int[] revealX = { 60, 80, 120 };

	/**
	 * Level must be 0 to 100; anything else draws nothing and leaves stage as it is. The bar is
	 * cut from sprite 13's image and grows upward from a fixed bottom, its height equal to the
	 * level. Above 80 it uses a second source column and extra frame pieces; at exactly 80 while
	 * boosted it adds the fire copies; piece 2 marks the 80 level in every drawn case.
	 */
	final void drawGauge(int level, boolean boosted)
	{
		if ((0 <= level) && (level <= 100))
		{
			// stage runs up to 7 on the first pass and then cycles 5, 6, 7, since 8 wraps back to
			// 5; rows below 5 come up again only after reset.
			this.stage++;
			if (this.stage > 7) this.stage = 5;
			int power = level;
			int baseY = revealX[GameCanvas.screenSizeClass];
			if (power > 80)
			{
				// Above 80 the lower rows are skipped, so the high range animates only with rows 5
				// to 7.
				if (this.stage < 5) this.stage = 5;
				if (boosted)
				{
					// Pieces 4 and, above 97, 5 appear only on stage 7, which after the first pass
					// is once every three calls.
					if (this.stage > 6)
					{
						this.sprites[13].paintPieces(4, 10, baseY);
						if (power > 97) this.sprites[13].paintPieces(5, 10, baseY);
					}
					this.sprites[13].paintPieces(1, 10, baseY);
				}
				else
				{
					this.sprites[13].paintPieces(0, 10, baseY);
				}
				// Example: class 1 has baseY 80; at level 90 the bar is 23 by 90 pixels at y 88,
				// cut from x 63, y 13 of the sprite image, so its bottom stays at y 178 whatever
				// the level.
				GameCanvas.fillRect(11, baseY + 0 + 98 - power, 23, power, this.sprites[13].image, 63, 103 - power);
			}
			else
			{
				// At exactly 80 while boosted, the fire copy from highlightOffsetsA goes under the
				// body and the one from highlightOffsetsB over it; the row is stage, with width
				// and height from highlightSizes.
				if (boosted && (power == 80))
				{
					GameCanvas.fillRect(29 - highlightSizes[this.stage][0], baseY - 28 + 98 - highlightSizes[this.stage][1], highlightSizes[this.stage][0], highlightSizes[this.stage][1], this.images[11], highlightOffsetsA[this.stage][0], highlightOffsetsA[this.stage][1]);
				}
				this.sprites[13].paintPieces(0, 10, baseY);
				// The same fill one pixel higher, cut from x 29 and y 107 - level, so at level 40
				// it is 40 pixels tall at y baseY + 57.
				GameCanvas.fillRect(11, baseY + 0 + 97 - power, 23, power, this.sprites[13].image, 29, 107 - power);
				if (boosted && (power == 80))
				{
					GameCanvas.fillRect(29 - highlightSizes[this.stage][0], baseY - 28 + 98 - highlightSizes[this.stage][1], highlightSizes[this.stage][0], highlightSizes[this.stage][1], this.images[11], highlightOffsetsB[this.stage][0], highlightOffsetsB[this.stage][1]);
				}
			}
			// baseY + 17 is where the bar's top sits at level 80.
			this.sprites[13].paintPieces(2, 10, baseY + 97 - 80);
		}
	}

	/**
	 * Shift applied to every pin position and marker in drawDigitRow, per size class.
	 */
	public static final int[][] boardOffsets = { { -41, 0 }, { 0, 0 }, { 55, 8 } };
	/**
	 * Horizontal advance between digits in drawNumber.
	 */
	public static final int[] digitSpacing = { 4, 4, 7 };
	/**
	 * Width and height of the highlight bar behind a normal frame box; class 0 has zero size, so
	 * no bar shows there. barWidth is the width of the bar in the last frame box and in the total
	 * cell.
	 */
	public static final int[][] barSizes = { { 0, 0 }, { 19, 6 }, { 29, 10 } };
	public static final int[] barWidth = { 31, 31, 46 };

	/**
	 * Draws the ten positions of the pin diagram from mask, bit i for position i of
	 * LookupTables.pinDiagram: a set bit paints cell 5 one pixel up and left, a clear bit paints
	 * cell 6. Then, for index 0 to 9, it paints piece 10 - length at lengthCells[index], moved 1
	 * left for side -1, 6 right for side 1 and otherwise 3 right and 5 down. rise moves everything
	 * up. Example: mask 5 sets positions 0 and 2.
	 */
	private void drawDigitRow(int mask, int rise, int index, int side, int length)
	{
		// Ten positions in rows of one, two, three and four, each row 6 pixels higher than the
		// last and the positions 8 pixels apart.
		int[][] lengthCells = {{153,24},{149,18},{157,18},{145,12},{153,12},{161,12},{141,6},{149,6},{157,6},{165,6}};
		for (int i = 0; i < 10; i++)
		{
			if ((mask & 0x1) != 0) this.sprites[2].paintCell(5, LookupTables.pinDiagram[i][0] + boardOffsets[GameCanvas.screenSizeClass][0] - 1, LookupTables.pinDiagram[i][1] + boardOffsets[GameCanvas.screenSizeClass][1] - 1 - rise, 0);
			else this.sprites[2].paintCell(6, LookupTables.pinDiagram[i][0] + boardOffsets[GameCanvas.screenSizeClass][0], LookupTables.pinDiagram[i][1] + boardOffsets[GameCanvas.screenSizeClass][1] - rise, 0);
			// Shifting moves the next position's bit into bit 0; only the low ten bits are read.
			mask >>= 1;
		}
		int xx;
		int yy;
		if ((index >= 0) && (index < 10))
		{
			if (side == -1)
			{
				xx = lengthCells[index][0] - 1;
				yy = lengthCells[index][1] - rise;
			}
			else if (side == 1)
			{
				xx = lengthCells[index][0] + 6;
				yy = lengthCells[index][1] - rise;
			}
			else
			{
				xx = lengthCells[index][0] + 3;
				yy = lengthCells[index][1] - rise + 5;
			}
			this.sprites[0].paintPieces(10 - length, xx + boardOffsets[GameCanvas.screenSizeClass][0], yy + boardOffsets[GameCanvas.screenSizeClass][1]);
		}
	}

	/**
	 * Centres the number on origX assuming 5 pixels per character, then paints each digit as cell
	 * digit + 4 of sprite 0 and steps by digitSpacing. Example: 123 has three characters, so
	 * drawing starts at origX - 7.
	 */
	private void drawNumber(int origX, int origY, int value) {
		char[] localStr = Integer.toString(value).toCharArray();
		int numberLength = localStr.length;
		origX = origX - (numberLength * 5 / 2);
		int xx = 0;
		while (xx < numberLength) {
			this.sprites[0].paintCell(localStr[xx] - '0' + 4, origX, origY, 0);
			xx++;
			origX += digitSpacing[GameCanvas.screenSizeClass];
		}
	}

	/**
	 * Offsets inside a frame box, per size class, used by drawHandRow and the total cells: where
	 * the frame number, the roll marks and the running score go.
	 */
	public static final int[] digitOffsetA = { 10, 12, 17 };
	public static final int[] lastFrameDigitOffset = { 14, 18, 22 };
	public static final int[] markRowOffset = { 12, 13, 18 };
	public static final int[] digitOffsetC = { 5, 7, 9 };
	public static final int[] digitOffsetB = { 13, 18, 24 };
	public static final int[] markerOffsetA = { 1, 3, 5 };
	public static final int[] markerOffsetB = { 9, 14, 22 };
	public static final int[] frameScoreOffsetY = { 21, 25, 35 };

	/**
	 * Paints frame box index of a card with rowCount frames at origX and returns the x where the
	 * next box starts; an index at or past rowCount paints nothing and returns origX. Rolls sit in
	 * fixed slots of hand.rolls, two per frame at 2 * index and 2 * index + 1, with a third slot
	 * in the last frame; hand.rollCount is the number of filled slots. Marks are pieces of sprite
	 * 0: 5 for ten in a first roll, 6 for reaching ten with a later roll, 7 for zero; other counts
	 * are drawn as numbers.
	 */
	private int drawHandRow(int rowCount, int index, SaveState hand, int origX, int origY)
	{
		if (index >= rowCount) return origX;

		// The default advance is the width of the normal box cell; the last frame uses the wider
		// cell 1.
		int xx = origX + this.sprites[0].getCellWidth(0);
		if (index == rowCount - 1)
		{
			this.sprites[0].paintCell(1, origX, origY, 0);
			drawNumber(origX + lastFrameDigitOffset[GameCanvas.screenSizeClass], origY + 3, index + 1);
			xx = origX + this.sprites[0].getCellWidth(1);
		}
		else
		{
			this.sprites[0].paintCell(0, origX, origY, 0);
			drawNumber(origX + digitOffsetA[GameCanvas.screenSizeClass], origY + 3, index + 1);
		}
		// No slot of this frame is filled yet, so only the box and its number are shown.
		if (hand.rollCount <= index * 2) return xx;

		// The slot count of a complete game, for example 21 for ten frames.
		int finishedRollCount = rowCount * 2 + 1;
		byte firstRoll = hand.rolls[(index * 2)];
		// -1 marks a second slot that is not filled yet.
		byte secondRoll = (hand.rollCount < (index + 1) * 2) ? (byte) -1 : hand.rolls[(index * 2 + 1)];

		int markY = origY + markRowOffset[GameCanvas.screenSizeClass];
		int scoreY = origY + frameScoreOffsetY[GameCanvas.screenSizeClass];
		int markX = origX;

		if (index == rowCount - 1)
		{
			// The last frame draws its bar and repeats its number on top of it.
			this.graphics.fillRectColor(origX + 3, origY + 3, barWidth[GameCanvas.screenSizeClass], barSizes[GameCanvas.screenSizeClass][1], 15663244);

			drawNumber(origX + lastFrameDigitOffset[GameCanvas.screenSizeClass], origY + 3, index + 1);
			// The last frame's score shows only once every slot of the game is filled.
			if (hand.rollCount == finishedRollCount) drawNumber(markX + lastFrameDigitOffset[GameCanvas.screenSizeClass], scoreY, hand.frameScores[(rowCount - 1)]);
			for (int roll = 0; roll < 3; roll++)
			{
				// Stops at the first unfilled slot, so a partly played last frame shows only its
				// filled rolls.
				if (index * 2 + roll == hand.rollCount) return xx;
				byte pins;
				pins = hand.rolls[(index * 2 + roll)];
				// Ten in the third roll after a zero in the second counts as completing ten with
				// that roll and gets piece 6 instead of piece 5.
				if (pins == 10)
				{
					if ((roll > 1) && (hand.rolls[(index * 2 + roll - 1)] == 0)) this.sprites[0].paintPieces(6, markX + 1, markY);
					else this.sprites[0].paintPieces(5, markX + 1, markY);
				}
				else if (pins == 0)
				{
					this.sprites[0].paintPieces(7, markX + 1, markY);
				}
				else if ((roll == 1) && (pins + hand.rolls[(index * 2 + roll - 1)] == 10))
				{
					// Second roll completing ten together with the first.
					this.sprites[0].paintPieces(6, markX + 1, markY);
				}
				else if ((roll == 2) && (pins + hand.rolls[(index * 2 + roll - 1)] == 10) && (hand.rolls[(index * 2 + roll - 1)] + hand.rolls[(index * 2 + roll - 2)] != 10))
				{
					// Third roll completing ten together with the second, unless the first two
					// already made ten.
					this.sprites[0].paintPieces(6, markX + 1, markY);
				}
				else drawNumber(markX + 5, markY, pins);
				// Each roll of the last frame takes 8 pixels.
				markX += 8;
			}

			return xx;
		}
		// Normal frames: bar first, then the frame number over it.
		this.graphics.fillRectColor(origX + 3, origY + 3, barSizes[GameCanvas.screenSizeClass][0], barSizes[GameCanvas.screenSizeClass][1], 15663244);
		drawNumber(origX + digitOffsetA[GameCanvas.screenSizeClass], origY + 3, index + 1);
		if (firstRoll == 10)
		{
			this.sprites[0].paintPieces(5, origX + markerOffsetA[GameCanvas.screenSizeClass], markY);
			// A score after ten in the first roll needs the next two rolls, so it shows once five
			// slots from this frame on are filled, or four when the next frame's first roll is not
			// ten, or at game end. Example: index 3 with rollCount 10 has four slots from slot 6
			// on; if slot 8 is not ten, the score shows.
			if ((hand.rollCount - index * 2 >= 5) || ((hand.rollCount - index * 2 == 4) && (hand.rolls[((index + 1) * 2)] != 10)) || (hand.rollCount == finishedRollCount)) drawNumber(origX + digitOffsetA[GameCanvas.screenSizeClass], scoreY, hand.frameScores[index]);
		}
		else
		{
			// Zero gets piece 7, any other first roll its number.
			if (firstRoll == 0) this.sprites[0].paintPieces(7, origX + markerOffsetA[GameCanvas.screenSizeClass], markY);
			else drawNumber(origX + digitOffsetC[GameCanvas.screenSizeClass], markY, firstRoll);
			// Second roll not recorded yet.
			if (secondRoll < 0) return xx;
			if (secondRoll == 0) this.sprites[0].paintPieces(7, origX + markerOffsetB[GameCanvas.screenSizeClass], markY);
			else if (secondRoll + firstRoll == 10) this.sprites[0].paintPieces(6, origX + markerOffsetB[GameCanvas.screenSizeClass], markY);
			else drawNumber(origX + digitOffsetB[GameCanvas.screenSizeClass], markY, secondRoll);
			// The score shows when the frame made less than ten, when at least one slot past it is
			// filled, or at game end.
			if ((hand.rollCount - index * 2 >= 3) || (secondRoll + firstRoll != 10) || (hand.rollCount == finishedRollCount)) drawNumber(origX + digitOffsetA[GameCanvas.screenSizeClass], scoreY, hand.frameScores[index]);
		}
		return xx;
	}

	/**
	 * Per-class offsets for the panels: panelOffset is the x of the first frame box, labelOffset
	 * the x of the second column's text, and the other three place the message box band and its
	 * text.
	 */
	public static final int[] panelOffset = { 26, 38, 48 };
	public static final int[] labelOffset = { 35, 40, 45 };
	public static final int[] titleOffset = { 3, 3, 4 };
	public static final int[] footerOffset = { 12, 12, 17 };
	public static final int[] headerOffset = { 0, 4, 0 };

	/**
	 * Paints the score panel slid up by y: panel background, title, totals, the portrait cell
	 * rowCount of sprite 1, the pin diagram and up to four frame boxes of hand from a card of
	 * columnCount frames. bgIndex, frameIndex, xpos and ypos go to drawDigitRow as mask, index,
	 * side and length. With coinsText set, a second column shows coinsText and bonusBase, and with
	 * showBonus also '+' and bonusTotal.
	 */
	final void drawScoreBoard(int y, SaveState hand, int bgIndex, int rowCount, int columnCount, int frameIndex, int xpos, int ypos, char[] titleText, String coinsText, boolean showBonus, int bonusTotal, int bonusBase)
	{
		String starText = "+";
		// Text of hand.total.
		String coinsStr = new StringBuffer().append("").append(hand.total).toString();

		// Piece 1 leaves room for the second column.
		this.sprites[14].paintPieces(0 + (coinsText == null ? 0 : 1), 0, -y);

		this.textGraphics.drawText(titleText, 1, GameScreen.slideStops[GameCanvas.screenSizeClass] + 1 - y, -1, 1);

		// With showBonus the total is followed by '+' and hand.tieScore.
		if (showBonus)
		{
			this.textGraphics.drawText(coinsStr, 1, GameScreen.slideStops[GameCanvas.screenSizeClass] + 7 - y, -1, 1);
			starText = "+";
			this.textGraphics.drawText(starText, 8, GameScreen.slideStops[GameCanvas.screenSizeClass] + 7 - y, -1, 0);
			String coinsBonus = new StringBuffer().append("").append(hand.tieScore).toString();
			this.textGraphics.drawText(coinsBonus, 16, GameScreen.slideStops[GameCanvas.screenSizeClass] + 7 - y, -1, 1);
		}
		else
		{
			this.textGraphics.drawText(coinsStr, 1, GameScreen.slideStops[GameCanvas.screenSizeClass] + 7 - y, -1, 1);
		}
		if (coinsText != null)
		{
			String bonusTotalStr = new StringBuffer().append("").append(bonusBase).toString();

			this.textGraphics.drawText(coinsText, labelOffset[GameCanvas.screenSizeClass], GameScreen.slideStops[GameCanvas.screenSizeClass] + 1 - y, 8421504, 1);
			if (showBonus)
			{
				this.textGraphics.drawText(bonusTotalStr, 34, GameScreen.slideStops[GameCanvas.screenSizeClass] + 7 - y, 8421504, 1);
				this.textGraphics.drawText(starText, 46, GameScreen.slideStops[GameCanvas.screenSizeClass] + 4 - y, 8421504, 0);
				String totalBonusStr = new StringBuffer().append("").append(bonusTotal).toString();
				this.textGraphics.drawText(totalBonusStr, 53, GameScreen.slideStops[GameCanvas.screenSizeClass] + 7 - y, 8421504, 1);
			}
			else
			{
				this.textGraphics.drawText(bonusTotalStr, labelOffset[GameCanvas.screenSizeClass], GameScreen.slideStops[GameCanvas.screenSizeClass] + 7 - y, 8421504, 1);
			}
		}
		// Frame of the last filled slot, clamped to the card; for example rollCount 9 gives frame
		// 4, and rollCount 0 gives 0 because integer division truncates -1 / 2 to 0.
		int lastFrame = (hand.rollCount - 1) / 2;
		if (lastFrame < 0) lastFrame = 0;
		if (lastFrame > columnCount - 1) lastFrame = columnCount - 1;
		int shownFrame = lastFrame;
		// The only rollCount that meets this is 0, which gives -1; the next line raises it back to
		// 0.
		if (lastFrame * 2 == hand.rollCount) shownFrame--;
		if (shownFrame < 0) shownFrame = 0;
		// Frames are shown four at a time; page 1, for example, holds frames 4 to 7.
		int page = shownFrame / 4;
		int x = panelOffset[GameCanvas.screenSizeClass];
		this.sprites[1].paintCell(rowCount, 2, 2 - y, 0);
		drawDigitRow(bgIndex, y, frameIndex, xpos, ypos);
		int frame = 0;
		// An eight-frame card splits its pages as frames 0 to 3, 4 to 6 and 7 alone.
		if (columnCount == 8)
		{
			if (lastFrame < 4)
			{
				for (frame = 0; frame < 4; frame++)
				{
					// Each box starts one pixel before the previous one ends, so shared borders
					// overlap.
					x = drawHandRow(columnCount, frame, hand, x, 1 - y) - 1;
				}
			}
			else if (lastFrame < 7)
			{
				for (frame = 4; frame < 7; frame++)
				{
					x = drawHandRow(columnCount, frame, hand, x, 1 - y) - 1;
				}
			}
			else if (lastFrame < 8)
			{
				frame = 7;
				x = drawHandRow(columnCount, 7, hand, x, 1 - y) - 1;
				frame++;
			}
		}
		else
		{
			// Other card sizes page by four from shownFrame; the last page may be shorter, for
			// example frames 8 and 9 of a ten-frame card.
			for (frame = page * 4; (frame < (page + 1) * 4) && (frame < columnCount); frame++)
			{
				x = drawHandRow(columnCount, frame, hand, x, 1 - y) - 1;
			}
		}
		// Once the last frame has been drawn, the closing total cell (cell 2) follows on the same
		// page.
		if (frame > columnCount - 1)
		{
			this.sprites[0].paintCell(2, x, 1 - y, 0);
			this.sprites[0].paintPieces(8, x + lastFrameDigitOffset[GameCanvas.screenSizeClass], 4 - y);
		}
		// When the game is complete the total cell gets its bar and frameScores[columnCount], the
		// entry after the last frame's.
		if (hand.rollCount == columnCount * 2 + 1)
		{
			this.graphics.fillRectColor(x + 3, 4 - y, barWidth[GameCanvas.screenSizeClass], barSizes[GameCanvas.screenSizeClass][1], 15663244);
			this.sprites[0].paintPieces(8, x + lastFrameDigitOffset[GameCanvas.screenSizeClass], 4 - y);
			// With showBonus the total is shown as frameScores[columnCount] and hand.tieScore
			// around a '+'.
			if (showBonus)
			{
				drawNumber(x + 10, 16 - y, hand.frameScores[columnCount]);
				this.textGraphics.drawText(starText, x + lastFrameDigitOffset[GameCanvas.screenSizeClass], 16 - y, -1, 0);
				drawNumber(x + 20, 16 - y, hand.tieScore);
			}
			else
			{
				drawNumber(x + lastFrameDigitOffset[GameCanvas.screenSizeClass], 16 - y, hand.frameScores[columnCount]);
			}
		}
	}

	/**
	 * Fills a band inset by half of headerOffset on each side, draws textCode left-aligned from x
	 * def in font 1, then overlays piece 2 of sprite 14; y slides it up like the score panel.
	 */
	final void drawMessageBox(final int y, final char[] textCode, final int def)
	{
		this.graphics.fillRectColor(headerOffset[GameCanvas.screenSizeClass] / 2, GameScreen.slideStops[GameCanvas.screenSizeClass] - y + 1, LookupTables.screenWidth - headerOffset[GameCanvas.screenSizeClass], footerOffset[GameCanvas.screenSizeClass], 160);
		this.drawTextCore(def, GameScreen.slideStops[GameCanvas.screenSizeClass] - y + titleOffset[GameCanvas.screenSizeClass], textCode, 0, 1, 0);
		this.sprites[14].paintPieces(2, 0, GameScreen.slideStops[GameCanvas.screenSizeClass] - y);
	}

	/**
	 * Converts the text and hands over to drawHandViewChars.
	 */
	final void drawSprite(int rowCount, SaveState hand, int startY, String text, boolean pro)
	{
		drawHandViewChars(rowCount, hand, startY, text.toCharArray());
	}

	/**
	 * Lays out a full card of rowCount frame boxes in two rows centred on the screen, with text as
	 * a title 7 pixels above, then the closing total cell and, once the game is complete, the
	 * final score. Rows hold 6 boxes by default, 4 for five or six frames and 5 for eight; the
	 * second row starts at wrapX.
	 */
	final void drawHandViewChars(int rowCount, SaveState hand, int startY, char[] text)
	{
		// cellW is the width of the normal box cell and cellH the width of cell 1, the last-frame
		// box; spacing is the height of cell 1, used as the row step.
		short cellW = this.sprites[0].getCellWidth(0);
		short cellH = this.sprites[0].getCellWidth(1);
		short spacing = this.sprites[0].getCellHeight(1);
		// Example: a 176-pixel screen with 28-pixel boxes and six per row starts at (176 - 168 +
		// 5) >> 1 = 6.
		int startX = (LookupTables.screenWidth - cellW * 6 + 5) >> 1;
		int startY1 = startY;
		int wrap = 6;
		int wrapX = startX;
		if (rowCount == 5)
		{
			startX = (LookupTables.screenWidth - (cellW * 4) + 3) >> 1;
			// With five frames the second row is centred on twice the width of cell 1.
			wrapX = (LookupTables.screenWidth - (cellH * 2) + 1) >> 1;
			wrap = 4;
		}
		else if (rowCount == 6)
		{
			wrapX = startX = (LookupTables.screenWidth - (cellW * 4) + 3) >> 1;
			wrap = 4;
		}
		else if (rowCount == 8)
		{
			wrapX = startX = (LookupTables.screenWidth - (cellW * 5) + 4) >> 1;
			wrap = 5;
		}
		drawTextSimple(2, startY - 7, text);
		for (int i = 0; i < rowCount; i++)
		{
			// Boxes overlap by one pixel; after box wrap - 1 the next box returns to wrapX one row
			// lower.
			startX = drawHandRow(rowCount, i, hand, startX, startY1) - 1;
			if (i == wrap - 1)
			{
				startX = wrapX;
				startY1 += spacing;
			}
		}
		this.sprites[0].paintCell(2, startX, startY1, 0);
		// A complete game fills rowCount * 2 + 1 slots; only then is the total drawn.
		if (hand.rollCount == rowCount * 2 + 1)
		{
			this.graphics.fillRectColor(startX + 3, startY1 + 3, barWidth[GameCanvas.screenSizeClass], barSizes[GameCanvas.screenSizeClass][1], 15663244);
			this.sprites[0].paintPieces(8, startX + lastFrameDigitOffset[GameCanvas.screenSizeClass], startY1 + 3);
			drawNumber(startX + lastFrameDigitOffset[GameCanvas.screenSizeClass], startY1 + 18, hand.frameScores[rowCount]);
		}
	}
	/**
	 * Sprite table files per size class, read by loadSpriteTable.
	 */
	public static final String[] resourcePaths = { "/res/out_small.bin", "/res/out.bin", "/res/out_big.bin" };
	/**
	 * Reads the sprite table: a short count of 4-byte records that are skipped, a short count of
	 * image names (each after one skipped byte, read by GameResources.readString and prefixed with
	 * /res/), then a short count of sprite records, each after a skipped short. Every named image
	 * is loaded up front and a failed one stays null. Each sprite reads itself with readFrom and
	 * takes the image at its imageIndex. Any exception ends loading with whatever has been built
	 * so far.
	 */
	private void loadSpriteTable()
	{
		try
		{
			String hfile = resourcePaths[GameCanvas.screenSizeClass];
			DataInputStream dis = new DataInputStream(hfile.getClass().getResourceAsStream(hfile));
			this.entryCount = dis.readShort();
			if (this.entryCount != 0)
			{
				dis.readFully(new byte[this.entryCount * 4]);
			}
			this.stringCount = dis.readShort();
			// The names are kept so loadSpriteImage can reload a released image later.
			resourceNames = new String[this.stringCount];
			Image[] tempimg = new Image[this.stringCount];
			for (int i = 0; i < this.stringCount; i++)
			{
				dis.readByte();
				resourceNames[i] = new StringBuffer().append("/res/").append(GameResources.readString(dis)).toString();
				try
				{
					tempimg[i] = Image.createImage(resourceNames[i]);
				}
				catch (Exception e)
				{
				}
			}
			this.entryCount = dis.readShort();
			// offset is passed through every readFrom call, which returns the updated value; the 2
			// added per record matches the skipped short.
			int offset = 210;
			// An empty sprite list leaves the previous sprites array in place.
			if (this.entryCount == 0) return;
			this.sprites = null;
			this.sprites = new SpriteAnimation[this.entryCount];
			for (int i = 0; i < this.entryCount; i++)
			{
				this.sprites[i] = new SpriteAnimation();
				dis.readShort();
				offset += 2;
				offset = this.sprites[i].readFrom(dis, offset);
				// An imageIndex outside the name list throws and ends the loop.
				this.sprites[i].image = tempimg[this.sprites[i].imageIndex];
			}
			for (int i = 0; i < this.entryCount; i++)
				tempimg[this.sprites[i].imageIndex] = null;
			// Saves the sprite originally in slot 3 so setLanguage(0) can put it back after
			// another language has replaced it.
			defaultSprite = this.sprites[3];

			dis.close();
		}
		catch (Exception e)
		{
		}
	}
	public static SpriteAnimation defaultSprite = null;
	public static String[] resourceNames;
	public static final int[] rowOffset = { 70, 95, 95 };
	public static final int[] rowOffsetB = { 12, 16, 24 };
	public static final int[] rowOffsetC = { 70, 108, 108 };
	public static final int[] iconOffsetA = { 63, 86, 9 };
	public static final int[] iconOffsetB = { 78, 136, 135 };

	/**
	 * Reloads a released image from resourceNames by the sprite's imageIndex, and does nothing
	 * while the image is present. Only IOException is caught, so other failures reach the caller.
	 */
	final void loadSpriteImage(int index)
	{
		if (this.sprites[index].image == null) try
		{
			this.sprites[index].image = Image.createImage(resourceNames[this.sprites[index].imageIndex]);
		}
		catch (IOException e)
		{
		}
	}

	private void releaseSpriteImage(int image)
	{
		this.sprites[image].image = null;
	}

	/**
	 * Index 0 restores the saved sprite; any other index copies sprites[3 + index] into slot 3,
	 * for example 2 copies sprite 5. The source slots are not written here, so languages can be
	 * switched in any order.
	 */
	final void setLanguage(int index)
	{
		if (index == 0) this.sprites[3] = defaultSprite;
		else this.sprites[3] = this.sprites[(3 + index)];
	}
	/**
	 * Extra spacing after each small-font glyph, negative values tightening it; spaceWidth is the
	 * advance of a space and slotSpacing the step between menu lines.
	 */
	public static final int[] charWidths = { -1, 0, -2 };
	public static final int[] spaceWidth = { 2, 4, 4 };
	public static final int[] slotSpacing = { 12, 16, 24 };
	public static final int[] coinOffsetA = { 0, 2, 5 };

	// The y at which drawBanner and drawSpareScore draw next.
	private int textY;

	/**
	 * Sets the y used by drawBanner and drawSpareScore.
	 */
	final void setTextY(int y) {
		this.textY = y;
	}

	/**
	 * Keeps only y; drawBanner takes its x from the group instead.
	 */
	final void setBannerPos(int y, int x) {
		this.textY = y;
	}

	// Repaints the background of the yes/no dialog, so that the old selection marks vanish.
	final void drawLevelPanel(int x, int y, int width, int height) {
		// Covers the whole screen, whatever rectangle is passed.
		GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
	}

	/**
	 * Clamps frameIndex to the group's last frame, so a counter running past the end holds on it.
	 * Group 8 is drawn at 17, 26; any other group is centred horizontally at textY.
	 */
	final void drawBanner(int groupId, int frameIndex) {
		int frame = frameIndex;
		if (groupId == 11) {
			if (frame >= this.sprites[3].getLinkSize(11))
				frame = this.sprites[3].getLinkSize(11) - 1;
		} else if (frame >= this.sprites[3].getLinkSize(groupId))
			frame = this.sprites[3].getLinkSize(groupId) - 1;
		int x;
		int y;
		switch (groupId) {
		case 8: {
			x = 17;
			y = 26;
			break;
		}
		default:
			x = LookupTables.screenWidth / 2;
			y = this.textY;
		}
		this.sprites[3].paintLink(groupId, frame, x, y);
	}

	/**
	 * Maps a character to a small-font cell of sprite 11: letters ignore case and take 0 to 25,
	 * digits 26 to 35, listed punctuation fixed cells, and Latin-1 accented vowels the cell of
	 * their plain letter, for example U+00E9 cell 4 like 'E'. Anything unlisted gets 0, the cell
	 * of 'A'. Width lookups use this index for accented characters too, while their glyphs are
	 * drawn through accentGlyphIndex.
	 */
	private static int charToCardIndex(char c)
	{
		if ((c >= 'A') && (c <= 'Z')) return c - 'A';
		if ((c >= 'a') && (c <= 'z')) return c - 'a';
		if ((c >= '0') && (c <= '9')) return c - '0' + 26;
		if (((c > '\u00bf') && (c < '\u00c6')) || ((c > '\u00df') && (c < '\u00e6'))) return 0;
		if (((c > '\u00c7') && (c < '\u00cc')) || ((c > '\u00e7') && (c < '\u00ec'))) return 4;
		if (((c > '\u00cb') && (c < '\u00cf')) || ((c > '\u00eb') && (c < '\u00ef'))) return 8;
		if (((c > '\u00d1') && (c < '\u00d7')) || ((c > '\u00f1') && (c < '\u00f7'))) return 14;
		if (((c > '\u00d8') && (c < '\u00dd')) || ((c > '\u00f8') && (c < '\u00fd'))) return 20;
		switch (c)
		{
		case '\u00df':
			return 106;
		case '\u00a1':
			return 109;
		case '\u00c7':
			return 110;
		case '\u00d1':
			return 13;
		case '\u00bf':
			return 43;
		case '!':
			return 44;
		case '#':
			return 40;
		case '*':
			return 38;
		case '/':
			return 37;
		case '?':
			return 43;
		case '"':
			return 125;
		case ',':
			return 41;
		case '\'':
			return 39;
		case '.':
			return 42;
		case '-':
			return 36;
		case ':':
			return 45;
		case '@':
			return 46;
		case '(':
			return 47;
		case ')':
			return 48;
		case '&':
			return 49;
		case '$':
			return 50;
		case '%':
			return 51;
		}
		return 0;
	}

	/**
	 * Builds a line from cells of sprite 3 and centres it at textY: a prefix cell, the row cell,
	 * then for col 2 or 3 a joining cell and the col cell, and for rows 7 to 9 (except language 4)
	 * one extra cell 12 per row above 6. count / 2, capped at 4, picks the set: counts 0 to 3 use
	 * set 1 (cells 13 higher, with small y nudges), 4 and up set 0. Example: row 8, col 1, count 2
	 * paints cells 23, 21, 25, 25.
	 */
	final void drawSpareScore(int row, int col, int count)
	{
		int cnt = count >> 1;
		if (cnt > 4) cnt = 4;
		// Rows outside 1 to 9, columns outside 1 to 3 or a negative count draw nothing.
		if ((row <= 0) || (row >= 10) || (col <= 0) || (col >= 4)) return;
		if (cnt < 0) return;
		int frame = new int[] { 1, 1, 0, 0, 0 }[cnt];

		int width = 0;
		// The width is summed first from the same cells as below, so the line can be centred.
		width += this.sprites[3].getCellWidth(10 + frame * 13);
		width += this.sprites[3].getCellWidth(row + frame * 13);
		if (col > 1) {
			width += this.sprites[3].getCellWidth(11 + frame * 13);
			width += this.sprites[3].getCellWidth(col + frame * 13);
		}
		if ((row > 6) && (GameCanvas.language != 4)) width += (row - 6) * this.sprites[3].getCellWidth(12 + frame * 13);
		int x = (LookupTables.screenWidth - width) / 2;
		this.sprites[3].paintCell(10 + frame * 13, x, this.textY + (frame == 1 ? 1 : 0), 0);
		x += this.sprites[3].getCellWidth(10 + frame * 13);
		this.sprites[3].paintCell(row + frame * 13, x, this.textY + (frame == 1 ? 5 : 0), 0);
		x += this.sprites[3].getCellWidth(row + frame * 13);
		if (col > 1) {
			this.sprites[3].paintCell(11 + frame * 13, x, this.textY + (frame == 1 ? 6 : 0), 0);
			x += this.sprites[3].getCellWidth(11 + frame * 13);
			this.sprites[3].paintCell(col + frame * 13, x, this.textY + (frame == 1 ? 5 : 0), 0);
			x += this.sprites[3].getCellWidth(col + frame * 13);
		}
		if ((GameCanvas.language != 4) && (row > 6)) {
			this.sprites[3].paintCell(12 + frame * 13, x, this.textY + (frame == 1 ? 5 : 0), 0);
			x += this.sprites[3].getCellWidth(12 + frame * 13);
			if (row > 7) {
				this.sprites[3].paintCell(12 + frame * 13, x, this.textY + (frame == 1 ? 5 : 0), 0);
				x += this.sprites[3].getCellWidth(12 + frame * 13);
				if (row > 8) this.sprites[3].paintCell(12 + frame * 13, x, this.textY + (frame == 1 ? 5 : 0), 0);
			}
		}
	}

	/**
	 * Mode 0 draws slot 10 and two pieces of sprite 17; modes 1 to 3 draw the menu background,
	 * which is loaded first if still missing on platform type 3; any other mode fills the screen
	 * with colour 0.
	 */
	final void drawBackdrop(final int mode) {
		if ((this.images[2] == null)
				&& (GameCanvas.platformType == 3))
			this.loadMenuBackground();

		switch (mode) {
		case 0:
			GameCanvas.fillRect(0, 0, this.images[10].getWidth(),
					this.images[10].getHeight(), this.images[10], 0, 0);
			this.sprites[17].paintPieces(0, iconOffsetA[GameCanvas.screenSizeClass], iconOffsetB[GameCanvas.screenSizeClass]);
			this.sprites[17].paintPieces(1, LookupTables.halfWidth, LookupTables.screenHeight - 14);
			break;
		case 1:
		case 2:
		case 3:
			GameCanvas.fillRect(0, 0, this.images[2].getWidth(),
					this.images[2].getHeight(), this.images[2], 0, 0);
			break;
		default:
			this.graphics.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 0);
		}
	}

	public Image blackBallImage = null;

	public Image[] cardImages;

	/**
	 * Returns at once when the black image and the card array both exist. Otherwise loads the
	 * black image once and fills each empty slot of the six: a visible one from
	 * session.resources.getBallImage(i), a hidden one with the black image. A slot already filled
	 * keeps its image even if isVisible has changed. isVisible needs at least six entries.
	 */
	public final void loadModels(final boolean[] isVisible)
	{
		if (this.cardImages != null && this.blackBallImage != null) return;

		if (this.blackBallImage == null)
			try
			{
				this.blackBallImage = Image.createImage("/res/ball_black.png");
			}
			catch (Exception e)
			{
			}
		if (this.cardImages == null) this.cardImages = new Image[6];

		for (int i = 0; i < 6; i++)
		{
			if (this.cardImages[i] != null) continue;
			if (isVisible[i]) this.cardImages[i] = GameCanvas.session.resources.getBallImage(i);
			else
			this.cardImages[i] = this.blackBallImage;
		}
	}
	/**
	 * Clears the black image and all six slots and marks menuController.resourcesLoaded false; the
	 * emptied array is kept when fullScreenFlag is set. With no card array it returns before
	 * touching resourcesLoaded.
	 */
	public final void releaseImages()
	{
		if (this.blackBallImage != null)
		{
			this.blackBallImage = null;
		}
		if (this.cardImages == null)
			return;
		for (int i = 0; i < 6; i++)
		{
			if (this.cardImages[i] == null)
				continue;

			this.cardImages[i] = null;
		}

		GameCanvas.session.menuController.resourcesLoaded = false;
		if (GameCanvas.fullScreenFlag) return;
		this.cardImages = null;
	}
	/**
	 * Centres slot 8 on the screen; halving with >> 1 rounds odd leftovers down.
	 */
	final void drawGameOverImage()
	{
		GameCanvas.fillRect((LookupTables.screenWidth - this.images[8].getWidth()) >> 1, (LookupTables.screenHeight - this.images[8].getHeight()) >> 1, this.images[8].getWidth(), this.images[8].getHeight(), this.images[8], 0, 0);
	}

	/**
	 * Passes all arguments straight to drawTextCore.
	 */
	final void drawTextStyled(final int x, final int y, char[] text, int style, int mode, int halign) {
		drawTextCore(x, y, text, style, mode, halign);
	}

	private void drawTextStyledString(final int x, final int y, String text, int style, int mode, int halign)
	{
		drawTextCore(x, y, text.toCharArray(), style, mode, halign);
	}

	/**
	 * Same as drawTextStyled, taking a String.
	 */
	final void drawTextStyledIndexed(final int x, final int y, String text, int style, int mode, int halign, int color)
	{
		drawTextCore(x, y, text.toCharArray(), style, mode, halign);
	}

	/**
	 * The arguments shift: mode becomes drawTextCore's alignment and halign its font choice, with
	 * no brackets.
	 */
	final void drawTextPlain(final int x, final int y, final char[] text, final int mode, final int halign)
	{
		drawTextCore(x, y, text, mode, halign, 0);
	}

	final void drawTextPlainString(final int x, final int y, String text, final int mode, final int halign)
	{
		drawTextCore(x, y, text.toCharArray(), mode, halign, 0);
	}

	/**
	 * mode here is the alignment: 0 puts the left edge at x, 1 centres on x, 2 puts the right edge
	 * at x; the font is always 1.
	 */
	final void drawTextLeft(final int x, final int y, final char[] text, final int mode)
	{
		drawTextCore(x, y, text, mode, 1, 0);
	}

	final void drawTextLeftString(final int x, final int y, String text, final int mode) {
		drawTextCore(x, y, text.toCharArray(), mode, 1, 0);
	}

	/**
	 * Left-aligned font 1 text without brackets.
	 */
	private void drawTextSimple(final int x, final int y, final char[] text) {
		drawTextCore(x, y, text, 0, 1, 0);
	}

	final void drawTextSimpleString(final int x, final int y, String text) {
		drawTextCore(x, y, text.toCharArray(), 0, 1, 0);
	}

	/**
	 * Draws text with sprite 11. align 0 puts the left edge at x, 1 centres on x, any other value
	 * puts the right edge at x, using measureChars for the width. mode 0 uses the cells 52 higher,
	 * any other mode the base cells. A nonzero halign adds bracket cells 0 and 1 of sprite 10, 8
	 * pixels before and 4 after the text. A null text draws nothing.
	 */
	private void drawTextCore(int x, final int y, final char[] text, final int align, int mode, int halign) {
		if (text == null) {
			return;
		}
		int paintx;
		if (align != 0) {
			int textLength = measureChars(text);
			if (align == 1)
				paintx = x - textLength / 2;
			else
				paintx = x - textLength;
		} else
			paintx = x;
		if (halign != 0) {
			this.sprites[10].paintCell(0, paintx - 8, y + 1, 0);
		}
		if (mode != 0)
			for (int i = 0; i < text.length; i++) {
				if (text[i] != ' ') {
					// Characters up to 128 are cells; others are painted as pieces from
					// accentGlyphIndex but still advance by the charToCardIndex cell width.
					if (text[i] <= 128 && text[i] >= 0) {
						this.sprites[11].paintCell(charToCardIndex(text[i]), paintx, y, 0);
					} else
						this.sprites[11].paintPieces(accentGlyphIndex(text[i], mode), paintx, y);
					// The advance matches measureChars term for term, so centred and right-aligned
					// text lands where it was measured. Example: glyphs 6 and 7 wide at class 1
					// give 13 pixels, so "AB" centred on 88 starts at 82.
					paintx += this.sprites[11].getCellWidth(charToCardIndex(text[i])) + charWidths[GameCanvas.screenSizeClass];
				} else
					paintx += spaceWidth[GameCanvas.screenSizeClass];
			}
		else
			for (int i = 0; i < text.length; i++) {
				if (text[i] != ' ') {
					if (text[i] <= 128 && text[i] >= 0) {
						this.sprites[11].paintCell(charToCardIndex(text[i]) + 52, paintx, y, 0);
					} else
						this.sprites[11].paintPieces(accentGlyphIndex(text[i], mode), paintx, y);
					paintx += this.sprites[11].getCellWidth(charToCardIndex(text[i])) + charWidths[GameCanvas.screenSizeClass];
				} else
					paintx += spaceWidth[GameCanvas.screenSizeClass];
			}
		if (halign != 0) {
			this.sprites[10].paintCell(1, paintx + 4, y + 1, 0);
		}
	}

	/**
	 * Draws count + 1 separator lines from slot 7, one slotSpacing apart with one extra pixel
	 * under the selected slot. The lines above and below the selected slot start shift = 5 - anim
	 * pixels inside it and move out one pixel per anim step, resting from anim 5 on. Example: anim
	 * 2 draws them 3 pixels in.
	 */
	final void drawMenuLines(int y, int selected, int count, int anim)
	{
		y -= 5;
		int i = 0;
		this.scrollOffset += 40;
		this.scrollOffset %= 2048;
		int shift;
		shift = 5 - anim;
		if (shift < 0) shift = 0;
		// The bottom strip is blanked before the lines, so a line over it still shows.
		this.graphics.fillRectColor(0, LookupTables.screenHeight - 15, LookupTables.screenWidth, 15, 0);
		while (i < count)
		{
			if (i == selected) GameCanvas.fillRect(0, y + shift, this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
			else if (i == selected + 1) GameCanvas.fillRect(0, y - shift, this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
			else GameCanvas.fillRect(0, y, this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
			if (i == selected) y += slotSpacing[GameCanvas.screenSizeClass] + 1;
			i++;
			y += slotSpacing[GameCanvas.screenSizeClass];
		}
		// The closing line under the last slot, pulled up when the last slot is selected.
		GameCanvas.fillRect(0, y - (selected + 1 == i ? shift : 0), this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
	}

	public static final int[] rowStep = { 15, 24, 36 };
	public static final int[] coinOffsetC = { 2, 0, 0 };
	/**
	 * These tables read LookupTables values when this class is initialised, so later changes to
	 * those fields do not reach them.
	 */
	public static final int[] menuStep = { LookupTables.halfWidth - 10, LookupTables.halfWidth, LookupTables.halfWidth };
	public static final int[] menuTextX = { 7, 17, 17 };
	public static final int[] menuLine1Y = { 58, 109, 120 };
	public static final int[] menuLine2Y = { 79, 133, 152 };
	public static final int[] menuLine3Y = { 96, 156, 182 };
	public static final int[] menuIconY = { 66, 100, 137 };
	public static final int[] edgeOffset = { 8, 17, 9 };
	public static final int[][] columnPositions = { { 71, 89, 107 }, { 122, 145, 168 }, { 138, 168, 198 } };
	public static final int[] sideOffset = { 3, 5, 8 };
	public static final int[] menuTop = { 54, 73, 103 };
	static int[][] panelSizes;

	/**
	 * Draws a five-cell carousel from sprite 1 centred on current_row, shifted by anim, with gaps
	 * of startX pixels. With shifty nonzero and anim 0 an animated pointer and a frame mark the
	 * middle cell; with shifty 0 the pointer sits at the slider position. center_pos nonzero adds
	 * three text lines and the name playerNames[current_row], so current_row must then be below 6.
	 * Dashes run above and below every cell.
	 */
	final void drawWheel(int current_row, int anim, int shifty, int center_pos)
	{
		int height = statusOffset[GameCanvas.screenSizeClass];
		short cellW = this.sprites[1].getCellWidth(0);
		short cellH = this.sprites[1].getCellHeight(0);
		int frameCount = this.sprites[1].cellCount;
		int startX;
		// startX is a quarter of the width left over by three cells; for example 176 pixels with
		// 48-pixel cells gives 8.
		int centerX = (startX = (LookupTables.screenWidth - cellW * 3) / 4) + anim;
		Math.abs(anim);
		if (anim > 0) Math.abs(anim);
		else Math.abs(anim);
		this.graphics.fillRectColor(0, height - 6, LookupTables.screenWidth, cellH + 12, 0);
		// Adding frameCount before the modulo keeps indexes non-negative; with 6 cells and
		// current_row 0 the five cells are 4, 5, 0, 1, 2.
		this.sprites[1].paintCell((current_row + frameCount - 2) % frameCount, centerX - cellW - startX, height, 0);
		this.sprites[1].paintCell((current_row + frameCount - 1) % frameCount, centerX, height, 0);
		int nextX = centerX + cellW + startX;
		this.sprites[1].paintCell(current_row, nextX, height, 0);
		int rightX = nextX + cellW + startX;
		this.sprites[1].paintCell((current_row + 1) % frameCount, rightX, height, 0);
		this.sprites[1].paintCell((current_row + 2) % frameCount, rightX + cellW + startX, height, 0);

		// Wrapping at four times the link length keeps animTick / 4 a valid frame of the link.
		this.animTick %= this.sprites[10].getLinkSize(0) * 4;
		if ((anim == 0) && (shifty != 0))
		{
			this.sprites[10].paintLink(0, this.animTick++ / 4, LookupTables.screenWidth / 2, height + cellH / 2);
			this.graphics.drawRectColor(nextX, height, cellW, cellH, 15069);
		}
		if (shifty == 0) this.sprites[10].paintLink(0, this.animTick++ / 4, sliderOffsetB[GameCanvas.screenSizeClass], sliderOffsetC[GameCanvas.screenSizeClass]);
		if (center_pos != 0)
		{
			this.sprites[10].paintPieces(5, 8, menuIconY[GameCanvas.screenSizeClass]);
			drawTextSimpleString(menuTextX[GameCanvas.screenSizeClass], menuLine1Y[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[268]);
			drawTextSimpleString(menuTextX[GameCanvas.screenSizeClass], menuLine2Y[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[269]);
			drawTextSimpleString(menuTextX[GameCanvas.screenSizeClass], menuLine3Y[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[270]);
			drawTextPlainString(20, nameOffset[GameCanvas.screenSizeClass], playerNames[current_row], 0, 0);
		}
		// Five 3-by-2 dashes 10 pixels apart above and below each of the five cells.
		for (int i = 0; i < 5; i++)
		{
			this.graphics.fillRectColor(centerX - 6 + i * 10 - cellW - startX, height - 4, 3, 2, 8421504);
			this.graphics.fillRectColor(centerX - 6 + i * 10 - cellW - startX, height + cellH + 2, 3, 2, 8421504);
			this.graphics.fillRectColor(centerX - 6 + i * 10, height - 4, 3, 2, 8421504);
			this.graphics.fillRectColor(centerX - 6 + i * 10, height + cellH + 2, 3, 2, 8421504);
			this.graphics.fillRectColor(nextX - 6 + i * 10, height - 4, 3, 2, 8421504);
			this.graphics.fillRectColor(nextX - 6 + i * 10, height + cellH + 2, 3, 2, 8421504);
			this.graphics.fillRectColor(rightX - 6 + i * 10, height - 4, 3, 2, 8421504);
			this.graphics.fillRectColor(rightX - 6 + i * 10, height + cellH + 2, 3, 2, 8421504);
			this.graphics.fillRectColor(rightX - 6 + i * 10 + cellW + startX, height - 4, 3, 2, 8421504);
			this.graphics.fillRectColor(rightX - 6 + i * 10 + cellW + startX, height + cellH + 2, 3, 2, 8421504);
		}
	}
	public static final int[] sliderOffsetB = { 95, 126, 180 };
	public static final int[] sliderOffsetC = { 100, 120, 200 };
	public static final int[] statusOffset = { 17, 20, 20 };
	public static final String[] playerNames = { "LEE", "ROCK", "ROSSE", "KOMAN", "NICO", "MOSES" };
	public static final int[] nameOffset = { 48, 100, 90 };
	public static final int[][] dialogSize = { { 95, 80 }, { 125, 115 }, { 181, 195 } };
	public static final int[] dialogWidth = { 175, 175, 270 };

	public static int[] tickerStartX = { 28, 39, 48 };
	public static int[] tickerStartY = { 24, 36, 48 };

	/**
	 * Types text into a box one character per call and pages it: words wrap between tickerStartX
	 * and two pixels from the right edge, lines step by glyph height plus 4, and when a word would
	 * pass tickerStartY - 2 the page stops before it and waits 40 calls, after which the next page
	 * starts there. A nonzero flags skips ahead: to the next page while waiting, otherwise to the
	 * whole text at once. Returns -1 once all text is revealed, otherwise the characters on the
	 * page so far.
	 */
	final int drawTicker(int scrollTop, String prefix, String text, int flags)
	{
		this.sprites[14].paintPieces(0, 0, 0);
		this.textGraphics.drawText(prefix, 3, 40, -1, 1);
		drawPortrait(scrollTop, 2, 3);
		// The first call only adopts the text; the check below then finds it equal.
		if (this.scrollText == null) this.scrollText = text.toCharArray();
		// Compares content, so equal text in a new String object keeps the position, while
		// different text starts over.
		if (text.compareTo(new String(this.scrollText)) != 0)
		{
			this.scrollText = text.toCharArray();
			this.scrollStart = 0;
			this.scrollEnd = 0;
			this.scrollPaused = 0;
			this.scrollWait = 0;
		}
		if (flags != 0)
		{
			if (this.scrollPaused != 0)
			{
				if (this.scrollEnd != this.scrollText.length)
				{
					this.scrollStart = this.scrollEnd;
					this.scrollPaused = 0;
				}
			}
			else this.scrollEnd = this.scrollText.length;
		}
		if (this.scrollPaused != 0)
		{
			this.scrollWait += 1;
			if (this.scrollWait > 40)
			{
				this.scrollStart = this.scrollEnd;
				this.scrollPaused = 0;
				this.scrollWait = 0;
			}
		}
		else this.scrollEnd += 1;
		// Keeps scrollEnd within the text after the increment or a skip.
		if (this.scrollEnd > this.scrollText.length) this.scrollEnd = this.scrollText.length;
		int maxY = tickerStartY[GameCanvas.screenSizeClass] - 2;
		int startX = tickerStartX[GameCanvas.screenSizeClass];
		int maxX = LookupTables.screenWidth - 2;
		int x = startX;
		int y = 2;
		int i = this.scrollStart;
		// The page is laid out again from scrollStart on every call, so the wrapping stays the
		// same while it types.
		while (i < this.scrollEnd)
		{
			while ((i < this.scrollEnd) && (this.scrollText[i] == ' ')) //pre zobrazenie medzery
			{
				i++;
				x += this.sprites[11].getCellWidth(0);
			}
			int k;
			// Measures the whole word, unrevealed letters too, so a word that will not fit moves
			// to the next line with its first letter rather than midway.
			for (k = i; (k < this.scrollText.length) && (this.scrollText[k] != ' '); k++);
			int wLen = 0;
			while (k > i)
			{
				k--;
				wLen += this.sprites[11].getCellWidth(charToCardIndex(this.scrollText[k]));
			}
			if (x + wLen > maxX)
			{
				if ((y += this.sprites[11].getCellHeight(0) + 4) > maxY)
				{
					// The unplaced word becomes the end of this page and the start of the next.
					this.scrollEnd = i;
					this.scrollPaused = 1;
					return this.scrollEnd - this.scrollStart;
				}
				x = startX;
			}
			for (; (i < this.scrollEnd) && (this.scrollText[i] != ' '); i++)
			{
				// Characters above 128 are drawn with the mode 1 accent pieces.
				if ((this.scrollText[i] <= 128) && (this.scrollText[i] >= 0)) this.sprites[11].paintCell(charToCardIndex(this.scrollText[i]), x, y, 0);
				else this.sprites[11].paintPieces(accentGlyphIndex(this.scrollText[i], 1), x, y);
				x += this.sprites[11].getCellWidth(charToCardIndex(this.scrollText[i]));
			}
		}
		if (this.scrollEnd >= this.scrollText.length) return -1;
		return this.scrollEnd - this.scrollStart;
	}

	final boolean drawDivider(int y, int height)
	{
		return drawBandGrow(y, height, -1);
	}

	/**
	 * A band 15 pixels high centred on y.
	 */
	final boolean drawDefaultBand(int y)
	{
		return drawBandGrow(y, 15, -1);
	}

	// With a negative step draws a horizontal band, otherwise grows a centred box until step 20.
	final boolean drawBandGrow(int y, int height, int step)
	{
		if (step < 0)
		{
			this.graphics.fillRectColor(0, y - height / 2, LookupTables.screenWidth, height, 6882710);
			return false;
		}
		// With step 9, for example, the step becomes 10 and the box is half the screen wide and
		// three eighths of it tall; the caller's variable is unchanged, so the caller must pass a
		// growing step itself. Returns true once the step reaches 20, that is for any step of 19
		// or more.
		int fullHeight = LookupTables.screenHeight * 3 / 4;
		int fullWidth = LookupTables.screenWidth;
		if (++step > 20) step = 20;
		int boxW = step * fullWidth / 20;
		int boxH = step * fullHeight / 20;
		this.graphics.fillRectColor(LookupTables.screenWidth / 2 - boxW / 2, LookupTables.screenHeight / 2 - boxH / 2, boxW, boxH, 6882710);
		if (step == 20) return true;
		return false;
	}

	/**
	 * Cell frame of sprite 1 at x, y; drawTicker uses it for the portrait beside the text.
	 */
	private void drawPortrait(int frame, int x, int y)
	{
		this.sprites[1].paintCell(frame, x, y, 0);
	}

	/**
	 * Bottom-aligns cell frame of sprite 15 on the screen; a positive yOffset pushes it down.
	 */
	final void drawCursor(int frame, int x, int yOffset)
	{
		this.sprites[15].paintCell(frame, x, LookupTables.screenHeight - this.sprites[15].getCellHeight(frame) + yOffset, 0);
	}

	public static final int[][] wheelPositions = { { 90, 80 }, { 140, 150 }, { 180, 200 } };

	/**
	 * Plays a 48-step cycle at wheelPositions with phase = (timeline - 12) % 48. In the first half
	 * it holds link 0 at frame 24; in the second it shows link 0 at frame phase - 24, plus link 1
	 * scaled forward for a positive delta or link 2 scaled backward for a negative one. Example:
	 * phase 30 with 12-frame links shows link 0 frame 6, and link 1 frame 3 or link 2 frame 8.
	 */
	final void drawSwing(int delta)
	{
		// 48000000 is a multiple of 48 and gives phase 36; it also keeps the value positive over
		// long runs of negative deltas, since a negative remainder would always take the first
		// branch.
		if (delta == 0) this.timeline = 48000000;
		else this.timeline += delta;
		if ((this.timeline - 12) % 48 < 24)
		{
			this.sprites[16].paintLink(0, 24, wheelPositions[GameCanvas.screenSizeClass][0], wheelPositions[GameCanvas.screenSizeClass][1]);
			return;
		}
		this.sprites[16].paintLink(0, (this.timeline - 12) % 48 - 24, wheelPositions[GameCanvas.screenSizeClass][0], wheelPositions[GameCanvas.screenSizeClass][1]);
		if (delta > 0) this.sprites[16].paintLink(1, ((this.timeline - 12) % 48 - 24) * this.sprites[16].getLinkSize(1) / 24, wheelPositions[GameCanvas.screenSizeClass][0], wheelPositions[GameCanvas.screenSizeClass][1]);
		if (delta < 0) this.sprites[16].paintLink(2, (47 - (this.timeline - 12) % 48) * this.sprites[16].getLinkSize(2) / 24, wheelPositions[GameCanvas.screenSizeClass][0], wheelPositions[GameCanvas.screenSizeClass][1]);
	}

	/**
	 * Draws five copies of the three-item strip in slot 9, each item cellH = image height / 3
	 * tall: the selected item in the centre, the one after it to the right and the one before it
	 * to the left, wrapping every three. offset slides them; at offset 0 arrows and a frame mark
	 * the centre. Ten dashes run above and below each copy.
	 */
	final void drawSlotFrame(int selected, int y, int offset)
	{
		int width = this.images[9].getWidth();
		int cellH = this.images[9].getHeight() / 3;
		int centerX = ((LookupTables.screenWidth - width) >> 1) + offset;
		this.graphics.fillRectColor(0, y - 6, LookupTables.screenWidth, cellH + 12, 0);
		int leftX = centerX - width - 12;
		int rightX = centerX + width + 12;
		Math.abs(offset);
		if (offset > 0) Math.abs(offset);
		else Math.abs(offset);
		// The source y picks the item: for selected 1 the centre shows item 1 from y = cellH, its
		// left neighbour item 0 and its right neighbour item 2.
		GameCanvas.fillRect(leftX - 12 - width, y, width, cellH, this.images[9], 0, (selected + 1) % 3 * cellH);
		GameCanvas.fillRect(leftX, y, width, cellH, this.images[9], 0, (selected + 2) % 3 * cellH);
		GameCanvas.fillRect(centerX, y, width, cellH, this.images[9], 0, selected % 3 * cellH);
		GameCanvas.fillRect(rightX, y, width, cellH, this.images[9], 0, (selected + 1) % 3 * cellH);
		GameCanvas.fillRect(rightX + 12 + width, y, width, cellH, this.images[9], 0, (selected + 2) % 3 * cellH);
		if (offset == 0)
		{
			short arrowW = this.sprites[10].getCellWidth(0);
			this.sprites[10].paintCell(0, LookupTables.screenWidth / 2 - width / 2 - arrowW - 3, y + cellH / 2 - 3, 0);
			this.sprites[10].paintCell(1, LookupTables.screenWidth / 2 + width / 2 + 4, y + cellH / 2 - 3, 0);
			this.graphics.drawRectColor(centerX, y, width, cellH, 15069);
		}
		for (int i = 0; i < 10; i++)
		{
			this.graphics.fillRectColor(leftX + i * 9 - width - 12, y - 4, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(leftX + i * 9 - width - 12, y + cellH + 2, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(leftX + i * 9, y - 4, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(leftX + i * 9, y + cellH + 2, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(centerX + i * 9, y - 4, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(centerX + i * 9, y + cellH + 2, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(rightX + i * 9, y - 4, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(rightX + i * 9, y + cellH + 2, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(rightX + i * 9 + width + 12, y - 4, 3, 2, rgb(128, 128, 128));
			this.graphics.fillRectColor(rightX + i * 9 + width + 12, y + cellH + 2, 3, 2, rgb(128, 128, 128));
		}
	}

	/**
	 * Fetches the icon from session.icons and draws it through GameCanvas.graphics, not
	 * this.graphics, at the cursor position drawCursor would use, moved 5 right and 7 up.
	 */
	final void drawMarker(int index, int x, int yOffset)
	{
		this.iconImage = GameCanvas.session.icons.getIcon(index);
		GameCanvas.graphics.drawImage(this.iconImage, x + 5, LookupTables.screenHeight - this.sprites[15].getCellHeight(index) + yOffset - 7, 0);
	}

	public static final int[] footerSpacing = { 9, 10, 13 };
	public static final int[] buttonOffsetA = { 2, 2, 2 };

	/**
	 * Type 1 paints piece 0 of sprite 10 at the centre; types 2 and 3 draw strings 272 and 273
	 * right-aligned at the bottom right; other types draw nothing.
	 */
	final void drawPromptB(int type)
	{
		switch (type)
		{
		case 1:
			this.sprites[10].paintPieces(0, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2);
			return;
		case 2:
			drawTextLeftString(LookupTables.screenWidth - buttonOffsetA[GameCanvas.screenSizeClass], LookupTables.screenHeight - footerSpacing[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[272], 2);
			return;
		case 3:
			drawTextLeftString(LookupTables.screenWidth - buttonOffsetA[GameCanvas.screenSizeClass], LookupTables.screenHeight - footerSpacing[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[273], 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Mirror of drawPromptB: piece 1 at the centre, or strings 271 and 274 left-aligned at the
	 * bottom left.
	 */
	final void drawPromptA(int type)
	{
		switch (type)
		{
		case 1:
			this.sprites[10].paintPieces(1, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2);
			return;
		case 2:
			drawTextSimpleString(buttonOffsetA[GameCanvas.screenSizeClass], LookupTables.screenHeight - footerSpacing[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[271]);
			return;
		case 3:
			drawTextSimpleString(buttonOffsetA[GameCanvas.screenSizeClass], LookupTables.screenHeight - footerSpacing[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[274]);
			break;
		default:
			break;
		}
	}

	private int measureString(String text)
	{
		return measureChars(text.toCharArray());
	}

	/**
	 * Width as drawTextCore advances: each non-space adds its charToCardIndex cell width plus
	 * charWidths, each space adds spaceWidth; null gives 0. Example at class 0: "A B" measures
	 * width(A) - 1 + 2 + width(B) - 1.
	 */
	final int measureChars(char[] text)
	{
		if (text == null) return 0;
		int width = 0;
		for (int i = 0; i < text.length; i++)
		{
			if (text[i] != ' ') width += this.sprites[11].getCellWidth(charToCardIndex(text[i])) + charWidths[GameCanvas.screenSizeClass];
			else width += spaceWidth[GameCanvas.screenSizeClass];
		}
		return width;
	}

	// Centers text that fits on screen, otherwise scrolls it one pixel per call.
	final void drawWrappedText(int startX, int y, String text, int mode)
	{
		// equalsIgnoreCase, so a change of case alone keeps the scroll position.
		if (!this.lastText.equalsIgnoreCase(text))
		{
			this.textX = startX;
			this.lastText = text;
		}
		else this.textX--;
		int width;
		width = measureChars(text.toCharArray());
		// Text narrower than the screen is centred and does not scroll.
		if (width < LookupTables.screenWidth)
		{
			drawTextPlainString(LookupTables.screenWidth / 2, y, text, 1, mode);
			return;
		}
		// Once the right end has passed the left edge, the text re-enters from the right edge.
		if (this.textX + width < 0) this.textX = LookupTables.screenWidth;
		drawTextStyledIndexed(this.textX, y, text, 0, mode, 0, 65535);
	}

	/**
	 * The same separator layout as drawMenuLines, with count and selected in the other order and
	 * without the bottom strip.
	 */
	final void drawPanelFrame(int y, int count, int selected, int anim)
	{
		y -= 5;
		int i = 0;
		int shift;
		shift = 5 - anim;
		if (shift < 0) shift = 0;
		while (i < count)
		{
			if (i == selected) GameCanvas.fillRect(0, y + shift, this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
			else if (i == selected + 1) GameCanvas.fillRect(0, y - shift, this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
			else GameCanvas.fillRect(0, y, this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
			if (i == selected) y += slotSpacing[GameCanvas.screenSizeClass] + 1;
			i++;
			y += slotSpacing[GameCanvas.screenSizeClass];
		}
		GameCanvas.fillRect(0, y - (selected + 1 == i ? shift : 0), this.images[7].getWidth(), this.images[7].getHeight(), this.images[7], 0, 0);
	}

	final void drawCounterAt(int x, int y)
	{
		// Moves the cell one pixel right for four calls out of eight, since bit 2 of the counter
		// toggles every four increments.
		this.sprites[10].paintCell(7, x + ((++this.animTick & 4) >> 2), y, 0);
	}

	public static int[] statsLineHeight = { 10, 10, 15 };

	/**
	 * Paints a panel slid up by y with title, portrait cell, pin diagram and three lines: string
	 * 275; string 276 then "first - last"; and count, string 278 with ", ", string 279 and total.
	 * Each piece of the third line starts where measureString says the previous one ended.
	 * Example: first 3 and last 7 print "3 - 7".
	 */
	final void drawChallengeBoard(int y, int pinMask, int portrait, int markIndex, int markSide, int markLength, char[] title, int first, int last, int count, int total)
	{
		this.sprites[14].paintPieces(0, 0, -y);
		this.textGraphics.drawText(title, 3, 40 - y, -1, 1);
		this.sprites[1].paintCell(portrait, 2, 2 - y, 0);
		drawDigitRow(pinMask, y, markIndex, markSide, markLength);
		int lineY = 4 - y;
		int x = tickerStartX[GameCanvas.screenSizeClass];
		drawTextSimpleString(x, lineY, GameCanvas.session.resources.strings[275]);
		drawTextSimpleString(x, lineY + statsLineHeight[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[276]);
		int labelWidth = measureString(GameCanvas.session.resources.strings[276]) + 5;
		String range = new StringBuffer().append(first).append(" - ").append(last).toString();
		drawTextPlainString(x + labelWidth, lineY + statsLineHeight[GameCanvas.screenSizeClass], range, 0, 0);
		String countText = new StringBuffer().append(count).append(" ").toString();
		drawTextPlainString(x, lineY + statsLineHeight[GameCanvas.screenSizeClass] * 2, countText, 0, 0);
		int countWidth = measureString(countText);
		String unitText = new StringBuffer().append(GameCanvas.session.resources.strings[278]).append(", ").toString();
		drawTextSimpleString(x + countWidth, lineY + statsLineHeight[GameCanvas.screenSizeClass] * 2, unitText);
		int offset = countWidth + measureString(unitText);
		String totalLabel = GameCanvas.session.resources.strings[279];
		drawTextSimpleString(x + offset, lineY + statsLineHeight[GameCanvas.screenSizeClass] * 2, totalLabel);
		int totalOffset = offset + measureString(totalLabel);
		String totalText = new StringBuffer().append(" ").append(total).toString();
		drawTextPlainString(x + totalOffset, lineY + statsLineHeight[GameCanvas.screenSizeClass] * 2, totalText, 0, 0);
	}

	/**
	 * Subtracted from each big glyph's cell width when advancing, so glyphs overlap.
	 */
	public static final int[] bigCharSpacing = { 4, 3, 0 };

	/**
	 * Every character, spaces too, counts as its bigCharIndex cell width minus bigCharSpacing; a
	 * space counts as cell 0.
	 */
	private int measureBigChars(char[] text)
	{
		if (text == null) return 0;
		int width = 0;
		for (int i = 0; i < text.length; i++)
		{
			width += this.sprites[12].getCellWidth(bigCharIndex(text[i])) - bigCharSpacing[GameCanvas.screenSizeClass];
		}
		return width;
	}

	/**
	 * align 0 left, 1 centred, other values right-aligned; no character is underlined.
	 */
	final void drawBigText(int x, int y, String text, int align)
	{
		drawBigTextCore(x, y, text.toCharArray(), align, -1);
	}

	// Draws text with the big font; the character at the cursor index gets an underline.
	private void drawBigTextCore(int x, int y, char[] text, int align, int cursor)
	{
		int glyph = 0;
		int paintX;
		if (align != 0)
		{
			int width = measureBigChars(text);
			if (align == 1) paintX = x - width / 2;
			else paintX = x - width;
		}
		else paintX = x;
		for (int i = 0; i < text.length; i++)
		{
			if (text[i] != ' ')
			{
				if ((text[i] <= 128) && (text[i] >= 0))
				{
					glyph = bigCharIndex(text[i]);
					this.sprites[12].paintCell(glyph, paintX, y, 0);
				}
				else
				{
					// Characters above 128 draw an accent piece one pixel lower; the advance uses
					// the bigCharIndex cell.
					int accent = accentGlyphIndex(text[i], 1);
					this.sprites[12].paintPieces(accent, paintX, y + 1);
					glyph = bigCharIndex(text[i]);
				}
			}
			short glyphW = this.sprites[12].getCellWidth(glyph);
			short glyphH = this.sprites[12].getCellHeight(glyph);
			// The underline runs 3 pixels below the glyph and stops 4 pixels short of its width.
			if (i == cursor) this.graphics.drawLine(paintX, y + glyphH + 3, paintX + glyphW - 4, y + glyphH + 3, rgb(0, 255, 255));
			paintX += glyphW - bigCharSpacing[GameCanvas.screenSizeClass];
		}
	}

	/**
	 * Stacks lineCount big-font lines centred on the screen, 7 pixels apart. Mode 11 brings them
	 * in one by one: placed lines sit centred, the next moves by effects[i] (1 from the left, 2
	 * from the right, 27 pixels per call, 3 appearing after six calls), later ones stay hidden; it
	 * returns true once all are placed. Mode 12 moves every line at once on the same tick. Other
	 * modes draw nothing and return false. A zero animating resets the progress.
	 */
	final boolean drawCardLines(char[][] lines, int lineCount, int[] effects, int animating, int mode)
	{
		short cellH = this.sprites[12].getCellHeight(0);
		int done = 0;
		char[][] strings = lines;
		boolean finished = false;
		if (animating == 0)
		{
			this.revealedLines = 0;
			this.revealTick = 0;
		}
		else this.revealTick += 1;
		// Example: three lines with 20-pixel cells take 3 * 27 - 7 = 74 pixels, so on a 208-pixel
		// screen the first line starts at 67.
		int centeredY = (LookupTables.screenHeight - (lineCount * (cellH + 7) - 7)) / 2;
		if (mode == 11)
		{
			for (int i = 0; i < lineCount; i++)
			{
				int width = measureBigChars(strings[i]);
				int centerX = (LookupTables.screenWidth - width) / 2;
				if (i < this.revealedLines)
				{
					drawBigTextCore(centerX, centeredY, strings[i], 0, -1);
				}
				else if (i == this.revealedLines)
				{
					switch (effects[i])
					{
					case 1:
					{
						int lineX;
						// The line starts width + 50 pixels off the left edge and snaps to centerX
						// once it reaches 30 pixels past it, so it overshoots before settling.
						// Example: width 60 and centerX 58 give 27 * tick - 110, which reaches 88
						// at tick 8.
						lineX = -width + this.revealTick * 27 - 50;
						if (lineX >= centerX + 30)
						{
							lineX = centerX;
							done = 1;
						}
						drawBigTextCore(lineX, centeredY, strings[i], 0, -1);
						break;
					}
					case 2:
					{
						int lineX;
						lineX = LookupTables.screenWidth - this.revealTick * 27 + 50;
						if (lineX <= centerX - 30)
						{
							lineX = centerX;
							done = 1;
						}
						drawBigTextCore(lineX, centeredY, strings[i], 0, -1);
						break;
					}
					case 3:
						if (this.revealTick > 5)
						{
							drawBigTextCore(centerX, centeredY, strings[i], 0, -1);
							done = 1;
						}
						break;
					// Any other effect leaves the line undrawn and never counts it as placed, so
					// later lines stay hidden.
					default:
						break;
					}
					if (done != 0)
					{
						this.revealedLines++;
						this.revealTick = 0;
						done = 0;
					}
				}
				centeredY += cellH + 7;
			}
			// Becomes true once revealedLines covers every line.
			if (this.revealedLines >= lineCount) finished = true;
		}
		else if (mode == 12)
		{
			// Starts true; any line still moving clears it.
			finished = true;
			for (int i = 0; i < lineCount; i++)
			{
				int width = measureBigChars(strings[i]);
				int centerX = (LookupTables.screenWidth - width) / 2;
				switch (effects[i])
				{
				case 1:
				{
					int lineX;
					lineX = -width + this.revealTick * 27 - 50;
					if (lineX >= centerX + 30) lineX = centerX;
					else finished = false;
					drawBigTextCore(lineX, centeredY, strings[i], 0, -1);
					break;
				}
				case 2:
				{
					int lineX;
					lineX = LookupTables.screenWidth - this.revealTick * 27 + 50;
					if (lineX <= centerX - 30) lineX = centerX;
					else finished = false;
					drawBigTextCore(lineX, centeredY, strings[i], 0, -1);
					break;
				}
				case 3:
					if (this.revealTick > 5)
					{
						drawBigTextCore(centerX, centeredY, strings[i], 0, -1);
						break;
					}
					finished = false;
					break;
				default:
					break;
				}
				centeredY += cellH + 7;
			}
		}
		return finished;
	}

	public static final int[] loadingIconX = { 70, 99, 120 };
	public static final int[] loadingIconY = { 100, 141, 250 };
	public static final int[] progressBarOffset = { 15, 30, 30 };

	/**
	 * Loads slot 10 if missing and draws it when present; once sprites exist, loads and paints the
	 * language sprite 19 + language. With showBar it draws a 2-pixel track 32 pixels above the
	 * bottom and its filled part progress * width / total, so total must then be nonzero. Example:
	 * progress 3 of 12 on a 100-pixel bar fills 25 pixels.
	 */
	final void drawSplashScreen(int progress, int total, boolean showBar)
	{
		try
		{
			if (this.images[10] == null) this.images[10] = Image.createImage(splashPaths[GameCanvas.screenSizeClass]);
		}
		catch (IOException e)
		{
		}
		Image image;
		image = this.images[10];
		if (image != null) GameCanvas.fillRect(0, 0, image.getWidth(), image.getHeight(), image, 0, 0);
		if (this.sprites != null)
		{
			loadSpriteImage(19 + GameCanvas.language);
			this.sprites[19 + GameCanvas.language].paintPieces(0, loadingIconX[GameCanvas.screenSizeClass], loadingIconY[GameCanvas.screenSizeClass]);
		}
		if (showBar)
		{
			this.graphics.fillRectColor(LookupTables.halfWidth - (LookupTables.progressBarWidth >> 1), LookupTables.screenHeight - 32, LookupTables.progressBarWidth, 2, 16777215);
			this.graphics.fillRectColor(LookupTables.halfWidth - (LookupTables.progressBarWidth >> 1), LookupTables.screenHeight - 32, progress * LookupTables.progressBarWidth / total, 2, 11600565);
		}
	}

	/**
	 * Like the splash bar but without checks: slot 10 must be loaded and total nonzero. The bar
	 * sits progressBarOffset pixels above the bottom.
	 */
	final void drawProgressScreen(int progress, int total)
	{
		Image image = this.images[10];
		GameCanvas.fillRect(0, 0, image.getWidth(), image.getHeight(), image, 0, 0);
		this.graphics.fillRectColor(LookupTables.halfWidth - (LookupTables.progressBarWidth >> 1), LookupTables.screenHeight - progressBarOffset[GameCanvas.screenSizeClass], LookupTables.progressBarWidth, 2, 0);
		this.graphics.fillRectColor(LookupTables.halfWidth - (LookupTables.progressBarWidth >> 1), LookupTables.screenHeight - progressBarOffset[GameCanvas.screenSizeClass], progress * LookupTables.progressBarWidth / total, 2, 16777215);
	}

	/**
	 * lineStep is the distance between hint lines; bubbleOffsets moves the bubble pieces on class
	 * 2 only.
	 */
	public static final int[] lineStep = { 11, 11, 16 };
	public static final int[][] bubbleOffsets = { { 0, 0 }, { 0, 0 }, { 60, 5 } };

	// Text lines are separated by '@'; the scrolling variant loops through them.
	final void drawHint(int x, int y, String text, boolean flipped, boolean scrolling)
	{
		// The static bubble shows three lines at lineStep spacing, 41 pixels further left when
		// flipped; with fewer than three '@'-separated parts the extra lines are empty strings.
		char[] chars = text.toCharArray();
		if (!scrolling)
		{
			if (flipped) this.sprites[14].paintPieces(3, x + bubbleOffsets[GameCanvas.screenSizeClass][0], y + bubbleOffsets[GameCanvas.screenSizeClass][1]);
			else this.sprites[14].paintPieces(4, x + bubbleOffsets[GameCanvas.screenSizeClass][0], y + bubbleOffsets[GameCanvas.screenSizeClass][1]);
			int start = 0;
			int end = 0;
			for (int line = 0; line < 3; line++)
			{
				for (; (end < chars.length) && (chars[end] != '@'); end++);
				if (end < chars.length)
				{
					drawTextSimpleString(x - 31 - (flipped ? 41 : 0), y - 48 + lineStep[GameCanvas.screenSizeClass] * line, text.substring(start, end));
					end++;
					start = end;
				}
				else
				{
					drawTextSimpleString(x - 31 - (flipped ? 41 : 0), y - 48 + lineStep[GameCanvas.screenSizeClass] * line, text.substring(start, end));
					start = end;
				}
			}
			return;
		}
		int pos = 0;
		if (flipped) this.sprites[14].paintPieces(6, x + bubbleOffsets[GameCanvas.screenSizeClass][0], y + bubbleOffsets[GameCanvas.screenSizeClass][1]);
		else this.sprites[14].paintPieces(8, x + bubbleOffsets[GameCanvas.screenSizeClass][0], y + bubbleOffsets[GameCanvas.screenSizeClass][1]);
		// A new text object, compared by reference, restarts the scroll at offset 9.
		if (this.lastTextArg != text)
		{
			this.lastTextArg = text;
			this.blinkPhase = 9;
		}
		else this.blinkPhase--;
		int offset = this.blinkPhase;
		// Skips lines that have scrolled above the top: each skip adds lineStep and moves past the
		// next '@', wrapping to the start after the last part. Example: lineStep 11 and offset -2
		// skip one part and draw from offset 9.
		while (offset < 0)
		{
			offset += lineStep[GameCanvas.screenSizeClass];
			for (; (pos < chars.length) && (chars[pos] != '@'); pos++);
			if (pos < chars.length)
			{
				pos++;
				continue;
			}
			pos = 0;
		}
		// Draws parts downward until offset passes 34, going back to the first part after the
		// last, so the text loops.
		for (; offset <= 34; offset += lineStep[GameCanvas.screenSizeClass])
		{
			int end;
			for (end = pos; (end < chars.length) && (chars[end] != '@'); end++);
			if (end < chars.length)
			{
				drawTextSimpleString(x - 31 - (flipped ? 41 : 0), y - 47 + offset, text.substring(pos, end));
				pos = end + 1;
			}
			else
			{
				drawTextSimpleString(x - 31 - (flipped ? 41 : 0), y - 47 + offset, text.substring(pos, end));
				pos = 0;
			}
		}
		// The final piece, 5 or 7, is painted over the text.
		if (flipped)
		{
			this.sprites[14].paintPieces(5, x + bubbleOffsets[GameCanvas.screenSizeClass][0], y + bubbleOffsets[GameCanvas.screenSizeClass][1]);
			return;
		}
		this.sprites[14].paintPieces(7, x + bubbleOffsets[GameCanvas.screenSizeClass][0], y + bubbleOffsets[GameCanvas.screenSizeClass][1]);
	}

	/**
	 * Maps a character to a big-font cell of sprite 12: letters ignore case and take 14 to 39,
	 * digits 0 to 8 take cells 0 to 8, accented vowels the cell of their plain letter, a few marks
	 * fixed cells, and anything else 0.
	 */
	private static int bigCharIndex(char c)
	{
		if ((c >= 'A') && (c <= 'Z')) return c - 'A' + 14;
		if ((c >= 'a') && (c <= 'z')) return c - 'a' + 14;
		if ((c >= '0') && (c <= '8')) return c - '0';
		if (((c > '\u00bf') && (c < '\u00c6')) || ((c > '\u00df') && (c < '\u00e6'))) return 14;
		if (((c > '\u00c7') && (c < '\u00cc')) || ((c > '\u00e7') && (c < '\u00ec'))) return 18;
		if (((c > '\u00cb') && (c < '\u00cf')) || ((c > '\u00eb') && (c < '\u00ef'))) return 22;
		if (((c > '\u00d1') && (c < '\u00d7')) || ((c > '\u00f1') && (c < '\u00f7'))) return 28;
		if (((c > '\u00d8') && (c < '\u00dd')) || ((c > '\u00f8') && (c < '\u00fd'))) return 34;
		if (c == '!') return 9;
		if (c == '\'') return 13;
		switch (c)
		{
		case '\u00a1':
			return 49;
		case '\u00bf':
			return 53;
		case '\u00c7':
			return 47;
		case '\u00d1':
			return 27;
		case '\u00df':
			return 52;
		default:
			return 0;
		}
	}

	/**
	 * digit must be 0 to 10; style 0 uses cells from 99, style 1 cells from 110 one pixel higher,
	 * style 2 cells from 113 two pixels higher; other styles or digits draw nothing.
	 */
	final void drawScoreDigit(int digit, int x, int y, int style)
	{
		if ((digit >= 0) && (digit <= 10))
		{
			if (style == 0) this.sprites[3].paintCell(99 + digit, x, y, 0);
			if (style == 1) this.sprites[3].paintCell(110 + digit, x, y - 1, 0);
			if (style == 2) this.sprites[3].paintCell(113 + digit, x, y - 2, 0);
		}
	}

	/**
	 * Fills the screen, places strings 335 to 341 around the centre, most centred and one each at
	 * the left and right edges, then draws slot 5 centred over them.
	 */
	private void drawTutorialScreen()
	{
		this.graphics.fillRectColor(0, 0, LookupTables.screenWidth, LookupTables.screenHeight, 1127849);
		drawTextLeftString(LookupTables.halfWidth, LookupTables.halfHeight - 15 - slotSpacing[GameCanvas.screenSizeClass] * 3, GameCanvas.session.resources.strings[335], 1);
		drawTextLeftString(LookupTables.halfWidth, LookupTables.halfHeight - 15 - slotSpacing[GameCanvas.screenSizeClass] * 2, GameCanvas.session.resources.strings[336], 1);
		drawTextPlainString(LookupTables.halfWidth, LookupTables.halfHeight - 15 - slotSpacing[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[337], 1, 0);
		drawTextPlainString(8, LookupTables.halfHeight, GameCanvas.session.resources.strings[338], 0, 0);
		drawTextPlainString(LookupTables.screenWidth - 8, LookupTables.halfHeight, GameCanvas.session.resources.strings[339], 2, 0);
		drawTextPlainString(LookupTables.halfWidth, LookupTables.halfHeight + 20, GameCanvas.session.resources.strings[340], 1, 0);
		drawTextLeftString(LookupTables.halfWidth, LookupTables.halfHeight + 20 + slotSpacing[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[341], 1);
		GameCanvas.fillRect((LookupTables.screenWidth - this.images[5].getWidth()) >> 1, (LookupTables.screenHeight - this.images[5].getHeight()) >> 1, this.images[5].getWidth(), this.images[5].getHeight(), this.images[5], 0, 0);
	}

	/**
	 * halfWidth and halfHeight are copied when the class is initialised; class 2 moves the title
	 * 47 pixels up.
	 */
	public static final int[][] titlePositions = { { LookupTables.halfWidth, LookupTables.halfHeight }, { LookupTables.halfWidth, LookupTables.halfHeight }, { LookupTables.halfWidth, LookupTables.halfHeight - 47 } };
	public static final int[] resultIconOffsetY = { 0, 0, 85 };
	public static final int[] progressIconOffsetY = { 0, -9, 85 };
	public static final int[][] progressLinePos = { { 8, 61 }, { 11, 77 }, { 41, 110 } };

	/**
	 * Draws a top line, title piece 9 + titleIndex, and for result -1 the tutorial screen or for 1
	 * to 5 a combination of pieces 19 to 24 of sprite 14. With total nonzero a marker, piece 25,
	 * sits current * 50 / total pixels right of the centre, and once that is 2 or more a two-line
	 * track is drawn behind it. Example: 3 of 10 gives 15 pixels.
	 */
	final void drawReplayBar(int titleIndex, int result, int total, int current)
	{
		int titleFrame = 9 + titleIndex;
		this.graphics.drawLine(0, 0, LookupTables.screenWidth, 0, rgb(0, 0, 0));
		this.sprites[14].paintPieces(titleFrame, LookupTables.halfWidth, titlePositions[GameCanvas.screenSizeClass][1]);
		if (GameCanvas.screenSizeClass == 2) this.sprites[14].paintPieces(26, LookupTables.halfWidth, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
		switch (result)
		{
		case -1:
			drawTutorialScreen();
			break;
		case 1:
			this.sprites[14].paintPieces(19, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			break;
		case 2:
			this.sprites[14].paintPieces(20, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			this.sprites[14].paintPieces(22, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			break;
		case 3:
			this.sprites[14].paintPieces(21, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			break;
		case 4:
			this.sprites[14].paintPieces(20, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			this.sprites[14].paintPieces(22, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			this.sprites[14].paintPieces(23, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			break;
		case 5:
			this.sprites[14].paintPieces(20, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			this.sprites[14].paintPieces(22, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			this.sprites[14].paintPieces(24, LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + resultIconOffsetY[GameCanvas.screenSizeClass]);
			break;
		default:
			break;
		}
		if (total != 0)
		{
			this.sprites[14].paintPieces(25, LookupTables.screenWidth / 2 + current * 50 / total, LookupTables.screenHeight / 2 + progressIconOffsetY[GameCanvas.screenSizeClass]);
			if (current * 50 / total >= 2)
			{
				this.graphics.drawLine(progressLinePos[GameCanvas.screenSizeClass][0], LookupTables.halfHeight + progressLinePos[GameCanvas.screenSizeClass][1] + 1, progressLinePos[GameCanvas.screenSizeClass][0] + current * 50 / total - 1, LookupTables.halfHeight + progressLinePos[GameCanvas.screenSizeClass][1] + 1,
						rgb(132, 207, 156));
				this.graphics.drawLine(progressLinePos[GameCanvas.screenSizeClass][0], LookupTables.halfHeight + progressLinePos[GameCanvas.screenSizeClass][1] + 2, progressLinePos[GameCanvas.screenSizeClass][0] + current * 50 / total - 1, LookupTables.halfHeight + progressLinePos[GameCanvas.screenSizeClass][1] + 2,
						rgb(82, 158, 107));
			}
		}
	}

	/**
	 * Fills the screen with one colour and draws four copies of star image 19 or 18 at fixed
	 * positions that do not depend on the size class.
	 */
	private void drawStarBackground(boolean bright)
	{
		Image image;
		if (bright)
		{
			GameCanvas.setDrawColor(16777215);
			image = this.images[19];
		}
		else
		{
			GameCanvas.setDrawColor(1719961);
			image = this.images[18];
		}
		GameCanvas.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
		GameCanvas.fillRect(17, 37, image.getWidth(), image.getHeight(), image, 0, 0);
		GameCanvas.fillRect(122, 55, image.getWidth(), image.getHeight(), image, 0, 0);
		GameCanvas.fillRect(12, 110, image.getWidth(), image.getHeight(), image, 0, 0);
		GameCanvas.fillRect(130, 87, image.getWidth(), image.getHeight(), image, 0, 0);
	}

	/**
	 * Loops a 12-tick cycle: the star background alternates every tick, bright on even ticks, and
	 * the centred image switches between slots 16 and 17 every three ticks. Returns 1 until tick
	 * 30, then 0; a negative tick counts as 0. Example: tick 4 shows slot 17 over bright stars.
	 */
	final int drawFinaleFrame(int tick)
	{
		if (tick < 0) tick = 0;
		int[] frames = { 2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3 };
		int phase = tick % 12;
		GameCanvas.setDrawColor(16777215);
		GameCanvas.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
		drawStarBackground(phase % 2 == 0);
		int imageIndex = frames[phase] + 14;
		GameCanvas.fillRect((LookupTables.screenWidth - this.images[imageIndex].getWidth()) / 2, (LookupTables.screenHeight - this.images[imageIndex].getHeight()) / 2, this.images[imageIndex].getWidth(), this.images[imageIndex].getHeight(), this.images[imageIndex], 0,
				0);
		if (tick >= 30) return 0;
		return 1;
	}

	public static final int[] summaryLineHeight = { 15, 15, 25 };
	public static final int[] boxHeights = { 50, 80, 120 };

	/**
	 * The first call while the canvas is not paused blacks the screen, marks it paused and
	 * returns; later calls draw the summary: three heading strings, a triple rule at mid height,
	 * both labelled values joined by " - ", mainValue centred with brackets, and extraValue with
	 * its label. Numbers pass through MenuScreen.formatNumber.
	 */
	final void drawScoreScreen(int firstValue, int secondValue, int mainValue, int extraValue)
	{
		if (!this.canvas.isPaused)
		{
			GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
			this.canvas.markPaused();
			return;
		}
		drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.halfHeight - summaryLineHeight[GameCanvas.screenSizeClass] * 3, GameCanvas.session.resources.strings[280], 1);
		drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.halfHeight - summaryLineHeight[GameCanvas.screenSizeClass] * 2, GameCanvas.session.resources.strings[281], 1);
		drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.halfHeight - summaryLineHeight[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[282], 1);
		this.graphics.drawLine(10, LookupTables.halfHeight - 1, LookupTables.screenWidth - 10, LookupTables.halfHeight - 1, rgb(16, 56, 173));
		this.graphics.drawLine(10, LookupTables.halfHeight, LookupTables.screenWidth - 10, LookupTables.halfHeight, rgb(16, 81, 206));
		this.graphics.drawLine(10, LookupTables.halfHeight + 1, LookupTables.screenWidth - 10, LookupTables.halfHeight + 1, rgb(16, 56, 173));
		String rangeText = new StringBuffer().append(GameCanvas.session.resources.strings[283]).append(" ").append(MenuScreen.formatNumber(firstValue)).append(" - ")
				.append(GameCanvas.session.resources.strings[284]).append(" ").append(MenuScreen.formatNumber(secondValue)).toString();
		drawTextLeft(LookupTables.screenWidth / 2, LookupTables.halfHeight + summaryLineHeight[GameCanvas.screenSizeClass], rangeText.toCharArray(), 1);
		String mainText = MenuScreen.formatNumber(mainValue);
		// style 1 centres, mode 0 takes the second glyph set and halign 1 adds the bracket cells.
		drawTextStyledString(LookupTables.screenWidth / 2, LookupTables.halfHeight + summaryLineHeight[GameCanvas.screenSizeClass] * 2, mainText, 1, 0, 1);
		String extraText = new StringBuffer().append(GameCanvas.session.resources.strings[285]).append(" ").append(MenuScreen.formatNumber(extraValue)).toString();
		drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.halfHeight + summaryLineHeight[GameCanvas.screenSizeClass] * 3, extraText, 1);
	}

	public static int[] panelShift = { 0, 0, 50 };

	/**
	 * Same pause step as drawScoreScreen. The heading blinks, visible 6 ticks in 9; amount is
	 * prefixed "- " unless sign is positive; the balance counts from balance - amount by step per
	 * tick, up for nonzero sign and down for zero, until tick reaches amount / step, then shows
	 * balance. Example: amount 100, step 10, balance 500, sign 1 shows 430 at tick 3. step must be
	 * nonzero.
	 */
	final void drawStatsScreen(int amount, int step, int balance, int tick, int sign)
	{
		if (!this.canvas.isPaused)
		{
			GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
			this.canvas.markPaused();
			return;
		}
		drawTextSimpleString(16, 58 + panelShift[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[286]);
		if (tick % 9 < 6)
		{
			if (sign != 0) drawBigText(LookupTables.screenWidth / 2, 73 + panelShift[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[287], 1);
			else drawBigText(LookupTables.screenWidth / 2, 73 + panelShift[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[289], 1);
		}
		this.graphics.drawLine(10, 99 + panelShift[GameCanvas.screenSizeClass], LookupTables.screenWidth - 10, 99 + panelShift[GameCanvas.screenSizeClass], rgb(16, 56, 173));
		this.graphics.drawLine(10, 100 + panelShift[GameCanvas.screenSizeClass], LookupTables.screenWidth - 10, 100 + panelShift[GameCanvas.screenSizeClass], rgb(16, 81, 206));
		this.graphics.drawLine(10, 101 + panelShift[GameCanvas.screenSizeClass], LookupTables.screenWidth - 10, 101 + panelShift[GameCanvas.screenSizeClass], rgb(16, 56, 173));
		String amountText;
		if (sign > 0) amountText = MenuScreen.formatNumber(amount);
		else amountText = new StringBuffer().append("- ").append(MenuScreen.formatNumber(amount)).toString();
		drawTextLeft(156, 106 + panelShift[GameCanvas.screenSizeClass], amountText.toCharArray(), 2);
		drawTextSimpleString(16, 137 + panelShift[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[296]);
		String balanceText;
		if (tick < amount / step)
		{
			if (sign != 0) balanceText = MenuScreen.formatNumber(balance - amount + tick * step);
			else balanceText = MenuScreen.formatNumber(balance - amount - tick * step);
		}
		else balanceText = MenuScreen.formatNumber(balance);
		drawTextLeft(LookupTables.screenWidth - 10, 137 + panelShift[GameCanvas.screenSizeClass], balanceText.toCharArray(), 2);
	}

	/**
	 * Class 1 centres a 205-pixel block using the screen height read at class initialisation.
	 */
	public static final int[] statsOffset = { -15, (LookupTables.screenHeight - 205) / 2, 50 };

	// The tick value is used up line by line so the amounts appear one after another.
	final void drawPlayerStats(StateFlags result, int tick, boolean hasBonus, boolean bonusWon)
	{
		if (!this.canvas.isPaused)
		{
			GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
			this.canvas.markPaused();
			return;
		}
		// The optional bonus line pushes the total and balance rows down 15 pixels.
		int bonusRow = hasBonus ? 1 : 0;
		// A one-element array, so revealDigits can hand back the budget it did not use.
		int[] digits = new int[1];
		drawTextSimpleString(18, 36 + statsOffset[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[291]);
		this.graphics.drawLine(5, 46 + statsOffset[GameCanvas.screenSizeClass], LookupTables.screenWidth - 5, 46 + statsOffset[GameCanvas.screenSizeClass], rgb(16, 56, 173));
		this.graphics.drawLine(5, 47 + statsOffset[GameCanvas.screenSizeClass], LookupTables.screenWidth - 5, 47 + statsOffset[GameCanvas.screenSizeClass], rgb(16, 81, 206));
		this.graphics.drawLine(5, 48 + statsOffset[GameCanvas.screenSizeClass], LookupTables.screenWidth - 5, 48 + statsOffset[GameCanvas.screenSizeClass], rgb(16, 56, 173));
		// The tick works as a budget: each label and pause uses a few ticks and each amount uses
		// the sum of its digits while it counts up, so a later line appears only after earlier
		// ones are complete. Example: a level bonus of 325 needs 4 + 2 + 2 + 10 ticks to show in
		// full.
		int remaining = tick;
		int soundStarted = 0;
		remaining -= 4;
		if (remaining < 0) return;
		drawTextSimpleString(7, 57 + statsOffset[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[292]);
		remaining -= 2;
		if (remaining < 0) return;
		remaining -= 2;
		if (remaining < 0) return;
		// The count sound starts on the tick at which this amount begins counting, if the amount
		// is nonzero.
		if ((remaining == 0) && (result.level != 0))
		{
			GameCanvas.getCanvas().playMusic(GameCanvas.toResourceIndex(42), 0);
			soundStarted = 1;
		}
		digits[0] = remaining;
		String firstText = new StringBuffer().append("").append(revealDigits(result.levelBonus, digits)).toString();
		remaining = digits[0];
		drawTextLeftString(LookupTables.screenWidth - 7, 57 + statsOffset[GameCanvas.screenSizeClass], firstText, 2);
		if ((remaining != 0) && (soundStarted != 0)) GameCanvas.getCanvas().restartCurrentSound();
		remaining -= 4;
		if (remaining < 0) return;
		drawTextSimpleString(7, 72 + statsOffset[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[293]);
		remaining -= 2;
		if (remaining < 0) return;
		remaining -= 2;
		if (remaining < 0) return;
		if ((remaining == 0) && (result.strikeCount != 0))
		{
			GameCanvas.getCanvas().playMusic(GameCanvas.toResourceIndex(42), 0);
			soundStarted = 1;
		}
		digits[0] = remaining;
		String secondText = new StringBuffer().append("").append(revealDigits(result.strikeBonus, digits)).toString();
		remaining = digits[0];
		drawTextLeftString(LookupTables.screenWidth - 7, 72 + statsOffset[GameCanvas.screenSizeClass], secondText, 2);
		if ((remaining != 0) && (soundStarted != 0)) GameCanvas.getCanvas().restartCurrentSound();
		remaining -= 4;
		if (remaining < 0) return;
		drawTextSimpleString(7, 87 + statsOffset[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[294]);
		remaining -= 2;
		if (remaining < 0) return;
		remaining -= 2;
		if (remaining < 0) return;
		if ((remaining == 0) && (result.spareCount != 0))
		{
			GameCanvas.getCanvas().playMusic(GameCanvas.toResourceIndex(42), 0);
			soundStarted = 1;
		}
		digits[0] = remaining;
		String thirdText = new StringBuffer().append("").append(revealDigits(result.spareBonus, digits)).toString();
		remaining = digits[0];
		drawTextLeftString(LookupTables.screenWidth - 7, 87 + statsOffset[GameCanvas.screenSizeClass], thirdText, 2);
		if ((remaining != 0) && (soundStarted != 0)) GameCanvas.getCanvas().restartCurrentSound();
		remaining -= 4;
		if (remaining < 0) return;
		if (hasBonus)
		{
			drawTextSimpleString(7, 102 + statsOffset[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[314]);
			if (bonusWon) drawTextLeft(LookupTables.screenWidth - 7, 102 + statsOffset[GameCanvas.screenSizeClass], "1000".toCharArray(), 2);
			else drawTextLeft(LookupTables.screenWidth - 7, 102 + statsOffset[GameCanvas.screenSizeClass], "0".toCharArray(), 2);
		}
		drawTextSimpleString(8, 105 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[295]);
		if ((remaining == 0) && (result.levelBonus != 0))
		{
			GameCanvas.getCanvas().playMusic(GameCanvas.toResourceIndex(42), 0);
			soundStarted = 1;
		}
		digits[0] = remaining;
		String totalText = MenuScreen.formatNumber(revealDigits(result.levelBonus + result.spareBonus + result.strikeBonus + result.extraBonus, digits));
		remaining = digits[0];
		drawTextLeftString(LookupTables.screenWidth - 8, 105 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], totalText, 2);
		if ((remaining != 0) && (soundStarted != 0)) GameCanvas.getCanvas().restartCurrentSound();
		remaining -= 2;
		if (remaining < 0) return;
		this.graphics.drawLine(5, 118 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], LookupTables.screenWidth - 5, 118 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], rgb(16, 56, 173));
		this.graphics.drawLine(5, 119 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], LookupTables.screenWidth - 5, 119 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], rgb(16, 81, 206));
		this.graphics.drawLine(5, 120 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], LookupTables.screenWidth - 5, 120 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], rgb(16, 56, 173));
		drawTextSimpleString(5, 126 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], GameCanvas.session.resources.strings[296]);
		// Blinks the balance, shown 6 ticks in 9.
		if (remaining % 9 < 6)
		{
			String balanceText = MenuScreen.formatNumber(result.balance);
			drawTextLeft(LookupTables.screenWidth - 5, 126 + bonusRow * 15 + statsOffset[GameCanvas.screenSizeClass], balanceText.toCharArray(), 2);
		}
	}

	final void drawPromptText(int result, String text, boolean framed)
	{
		drawWinnerChars(result, text.toCharArray(), framed);
	}

	/**
	 * Same pause step as drawScoreScreen. Unframed: heading 297 at y 74, a triple rule and the
	 * result string (298 for 1, 299 for 0, 300 for 2) above text at y 100. Framed: heading 301,
	 * two triple rules around mid height and the same strings 20 pixels apart; the top strip is
	 * blacked first when menuController has state 7. Other results draw no result string.
	 */
	private void drawWinnerChars(int result, char[] text, boolean framed)
	{
		if (!this.canvas.isPaused)
		{
			GameCanvas.fillBlackRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
			this.canvas.markPaused();
			return;
		}
		if (!framed)
		{
			drawTextLeftString(LookupTables.screenWidth / 2, 74, GameCanvas.session.resources.strings[297], 1);
			this.graphics.drawLine(10, 84, LookupTables.screenWidth - 10, 84, rgb(16, 56, 173));
			this.graphics.drawLine(10, 85, LookupTables.screenWidth - 10, 85, rgb(16, 81, 206));
			this.graphics.drawLine(10, 86, LookupTables.screenWidth - 10, 86, rgb(16, 56, 173));
			if (result == 1) drawTextLeft(LookupTables.screenWidth / 2, 88, GameCanvas.session.resources.strings[298].toCharArray(), 1);
			if (result == 0) drawTextLeft(LookupTables.screenWidth / 2, 88, GameCanvas.session.resources.strings[299].toCharArray(), 1);
			if (result == 2) drawTextLeft(LookupTables.screenWidth / 2, 88, GameCanvas.session.resources.strings[300].toCharArray(), 1);
			drawTextLeft(LookupTables.screenWidth / 2, 100, text, 1);
			return;
		}
		if (GameCanvas.session.menuController.hasState(7)) GameCanvas.fillBlackRect(0, 20, LookupTables.screenWidth, 35);
		drawTextSimpleString(18, 36, GameCanvas.session.resources.strings[301]);
		this.graphics.drawLine(14, LookupTables.screenHeight / 2 - 35 - 1, LookupTables.screenWidth - 14, LookupTables.screenHeight / 2 - 35 - 1, rgb(16, 56, 173));
		this.graphics.drawLine(14, LookupTables.screenHeight / 2 - 35, LookupTables.screenWidth - 14, LookupTables.screenHeight / 2 - 35, rgb(16, 81, 206));
		this.graphics.drawLine(14, LookupTables.screenHeight / 2 - 35 + 1, LookupTables.screenWidth - 14, LookupTables.screenHeight / 2 - 35 + 1, rgb(16, 56, 173));
		this.graphics.drawLine(14, LookupTables.screenHeight / 2 + 45 - 1, LookupTables.screenWidth - 14, LookupTables.screenHeight / 2 + 45 - 1, rgb(16, 56, 173));
		this.graphics.drawLine(14, LookupTables.screenHeight / 2 + 45, LookupTables.screenWidth - 14, LookupTables.screenHeight / 2 + 45, rgb(16, 81, 206));
		this.graphics.drawLine(14, LookupTables.screenHeight / 2 + 45 + 1, LookupTables.screenWidth - 14, LookupTables.screenHeight / 2 + 45 + 1, rgb(16, 56, 173));
		drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 - 20, GameCanvas.session.resources.strings[297], 1);
		if (result == 1) drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.screenHeight / 2, GameCanvas.session.resources.strings[298], 1);
		if (result == 0) drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.screenHeight / 2, GameCanvas.session.resources.strings[299], 1);
		if (result == 2) drawTextLeftString(LookupTables.screenWidth / 2, LookupTables.screenHeight / 2, GameCanvas.session.resources.strings[300], 1);
		drawTextLeft(LookupTables.screenWidth / 2, LookupTables.screenHeight / 2 + 20, text, 1);
	}

	/**
	 * Scratch space for drawSlidingWords, so it takes at most ten words.
	 */
	int[] measures = new int[10];
	int[] positions = new int[10];

	// Words slide in from the right one after another and stop at their places in a centred row.
	final boolean drawSlidingWords(char[][] words, int count, int y, int animating, int gap)
	{
		boolean finished = false;
		char[][] strings = words;
		int totalWidth = 0;
		for (int i = 0; i < count; i++)
		{
			this.measures[i] = measureBigChars(strings[i]);
			totalWidth += this.measures[i];
		}
		// Example: widths 40 and 30 with gap 10 on 176 pixels put the words at 48 and 98; the
		// first word enters at 176 + 66 - 33 * tick and stops at 48 on tick 6.
		this.positions[0] = (LookupTables.screenWidth - totalWidth - (count - 1) * gap) / 2;
		for (int i = 1; i < count; i++)
		{
			this.positions[i] = this.positions[i - 1] + this.measures[i - 1] + gap;
		}
		if (animating == 0)
		{
			this.revealedLines = 0;
			this.revealTick = 0;
		}
		else this.revealTick += 1;
		for (int i = 0; i < count; i++)
		{
			if (i < this.revealedLines)
			{
				drawBigTextCore(this.positions[i], y, strings[i], 0, -1);
			}
			else if (i == this.revealedLines)
			{
				int wordX;
				// Snaps once the word has passed its place; the next word then starts from tick 0.
				wordX = LookupTables.screenWidth + 66 - 33 * this.revealTick;
				if (wordX < this.positions[i])
				{
					wordX = this.positions[i];
					this.revealedLines++;
					this.revealTick = 0;
				}
				drawBigTextCore(wordX, y, strings[i], 0, -1);
			}
		}
		if (this.revealedLines >= count) finished = true;
		return finished;
	}

	/**
	 * Blinks a link between frames 0 and 1, switching every four calls: type 0 shows link 6 near
	 * the bottom, types 1 and 2 the link of the current language at two positions, type 3 link 7.
	 */
	final void drawTip(int type)
	{
		switch (type)
		{
		case 0:
			this.sprites[2].paintLink(6, (this.animTick++ & 4) >> 2, LookupTables.screenWidth / 2, LookupTables.screenHeight - 15);
			return;
		case 1:
			this.sprites[2].paintLink(0 + GameCanvas.language, (this.animTick++ & 4) >> 2, LookupTables.screenWidth / 4 + 10, LookupTables.screenHeight / 2 + 15);
			return;
		case 2:
			this.sprites[2].paintLink(0 + GameCanvas.language, (this.animTick++ & 4) >> 2, LookupTables.screenWidth / 2, LookupTables.screenHeight - 50);
			return;
		case 3:
			this.sprites[2].paintLink(7, (this.animTick++ & 4) >> 2, LookupTables.screenWidth / 2, LookupTables.screenHeight - 30);
			break;
		default:
			break;
		}
	}

	// Counts each decimal digit up by at most the remaining budget; the leftover budget is written back.
	private static int revealDigits(int value, int[] remaining)
	{
		// Digits are counted from the units up, each taking as much budget as it needs. Example:
		// 325 with budget 7 shows 25 and leaves 0; with budget 20 it shows 325 and leaves 10,
		// since the full value costs 3 + 2 + 5.
		int budget = remaining[0];
		int shown = 0;
		int place = 1;
		for (; (value != 0) && (budget != 0); value /= 10)
		{
			int digit;
			digit = value % 10;
			if (digit != 0)
			{
				if (budget > digit)
				{
					shown += place * digit;
					budget -= digit;
				}
				else
				{
					shown += place * budget;
					budget = 0;
				}
			}
			place *= 10;
		}
		remaining[0] = budget;
		return shown;
	}

	/**
	 * Two cells of sprite 10 drift apart from x, one pixel further every four counts, and jump
	 * back when animTick wraps at four times the link length; the counter advances twice per call.
	 */
	final void drawChipPair(int x, int y)
	{
		this.animTick %= this.sprites[10].getLinkSize(0) * 4;
		this.sprites[10].paintCell(10, x - 30 - 7 - this.animTick++ / 4, y - 6, 0);
		this.sprites[10].paintCell(9, x + 30 + this.animTick++ / 4, y - 6, 0);
	}

	/**
	 * Gives the piece of an accented character: mode nonzero uses 0 to 24, mode 0 the same layout
	 * 25 higher, and capital and small letters share a piece. U+00C2 and U+00E2 take 51 - mode
	 * instead. Unknown characters get 0 in both modes. Example: U+00F1 in mode 0 gives 36.
	 */
	private static int accentGlyphIndex(char c, int mode)
	{
		int shift;
		if (mode != 0) shift = 0;
		else shift = 25;
		switch (c)
		{
		case '\u00a1':
			return 23 + shift;
		case '\u00b0':
			return 24 + shift;
		case '\u00bf':
			return 22 + shift;
		case '\u00c0':
		case '\u00e0':
			return 0 + shift;
		case '\u00c1':
		case '\u00e1':
			return 1 + shift;
		case '\u00c2':
		case '\u00e2':
			return 51 - mode;
		case '\u00c3':
		case '\u00e3':
			return 2 + shift;
		case '\u00c4':
		case '\u00e4':
			return 3 + shift;
		case '\u00c7':
		case '\u00e7':
			return 4 + shift;
		case '\u00c8':
		case '\u00e8':
			return 5 + shift;
		case '\u00c9':
		case '\u00e9':
			return 6 + shift;
		case '\u00ca':
		case '\u00ea':
			return 7 + shift;
		case '\u00cc':
		case '\u00ec':
			return 9 + shift;
		case '\u00cd':
		case '\u00ed':
			return 8 + shift;
		case '\u00ce':
		case '\u00ee':
			return 10 + shift;
		case '\u00d1':
		case '\u00f1':
			return 11 + shift;
		case '\u00d2':
		case '\u00f2':
			return 12 + shift;
		case '\u00d3':
		case '\u00f3':
			return 13 + shift;
		case '\u00d4':
		case '\u00f4':
			return 14 + shift;
		case '\u00d5':
		case '\u00f5':
			return 15 + shift;
		case '\u00d6':
		case '\u00f6':
			return 16 + shift;
		case '\u00d9':
		case '\u00f9':
			return 17 + shift;
		case '\u00da':
		case '\u00fa':
			return 18 + shift;
		case '\u00db':
		case '\u00fb':
			return 19 + shift;
		case '\u00dc':
		case '\u00fc':
			return 20 + shift;
		case '\u00df':
			return 21 + shift;
		default:
			return 0;
		}
	}

	/**
	 * Packs the low 8 bits of each channel as 0xRRGGBB; for example rgb(16, 56, 173) is 1063085.
	 */
	static int rgb(int red, int green, int blue)
	{
		return (blue & 0xff) + ((green & 0xff) << 8) + ((red & 0xff) << 16);
	}

	// Unused resource tables.
	static
	{
		String[] fireImagePaths = { "/res/fire_small.png", "/res/fire.png", "/res/fire_big.png" };
		String[] tvsplasha1Paths = { "/res/tvsplasha_1_small.png", "/res/tvsplasha_1.png", "/res/tvsplasha_1_big.png" };
		String[] tvsplasha2Paths = { "/res/tvsplasha_2_small.png", "/res/tvsplasha_2.png", "/res/tvsplasha_2_big.png" };
		String[] star1Paths = { "/res/star_1_small.png", "/res/star_1.png", "/res/star_1_big.png" };
		String[] star2Paths = { "/res/star_2_small.png", "/res/star_2.png", "/res/star_2_big.png" };
		int[] bigOffsets = { 0, 0, 120 };
		int[] frameOffsets = { 5, 5, 5 };
		int[][] sliderSizes = { { 77, 66 }, { 30, 88 }, { 30, 88 } };
		int[] tickerOffsets = { 30, 49, 50 };
		int[] revealStepY = { 8, 8, 11 };
		// panelSizes is the only value here that outlives the block; its class 2 row is 32, 45 and
		// the others are zero.
		panelSizes = new int[][] { { 0, 0 }, { 0, 0 }, { 32, 45 } };
		int[] levelPanelWidth = { 0, 0, 50 };
	}
}
