/*
 * A full-screen J2ME menu whose entries 0–6 are turned on or off, and given a link, by MIDlet
 * application properties whose keys come from the resource text table. All state lives in static
 * fields shared by every method. After construction, initMenuState must find at least one enabled
 * entry. Then loadNextStage is called until it returns true; it loads images one batch per call
 * and then computes the layout. After that handleInput and paint run each frame: input only
 * records a pending move, and paint applies it after a delay and draws the selected entry's page.
 * Selecting an entry that has a link either opens a confirmation page (state 106) or hands the
 * link to the platform and destroys the MIDlet; releaseResources drops the images and stops
 * painting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen2 {

    /**
     * Entries 0–2 are single pages with an icon, 3 and 4 are lists of up to four sub-entries, and
     * 5 and 6 are text pages. State 106 lies outside the 0–6 ring that moveSelection walks.
     */
    private static final int MENU_ITEM_CUSTOM = 3;
    private static final int MENU_ITEM_COMMUNITY = 4;
    private static final int MENU_ITEM_SUPPORT = 5;
    private static final int MENU_ITEM_UPDATE = 6;
    private static final int MENU_ITEM_PLATFORM_OPEN = 106;
    /**
     * Step numbers that loadNextStage runs in order, one per call. Steps 2–4 fill iconImages slots
     * 0–2, step 5 loads the promo image only when appPropertyFlag is set, step 6 takes the sprite
     * set, and step 7 computes the layout.
     */
    private static final int RESOURCE_BATCH_LOGO_GAME = 0;
    private static final int RESOURCE_BATCH_LOGO_VENDOR = 1;
    private static final int RESOURCE_BATCH_ICON_CUSTOM = 2;
    private static final int RESOURCE_BATCH_ICON_COMMUNITY = 3;
    private static final int RESOURCE_BATCH_ICON_SUPPORT = 4;
    private static final int RESOURCE_BATCH_ICON_UPDATE = 5;
    private static final int RESOURCE_BATCH_UI_SPRITES = 6;
    private static final int RESOURCE_BATCH_MAX = 7;
    /**
     * Time added to pendingDelay and taken from animTimer on each painted frame. At 100, a pending
     * move fires on the sixth paint (600 > 500) and blinkOn toggles every ten paints.
     */
    static int frameStep = 100;
    /**
     * Counts painted frames; it drives the arrow bounce relative to pulseStartTick.
     */
    static int frameCounter = 0;
    static final int menuWidth = LookupTables.screenWidth - 46;
    /**
     * Used as wrapWidth for the entry labels on icon pages, giving screenWidth - 16.
     */
    static final int textAreaWidth = LookupTables.screenWidth - 2 - 2 - 12;
    static final int innerWidth = menuWidth - 12;
    static final int midY = (LookupTables.screenHeight + 31 + 30) / 2;
    static final int columnX = LookupTables.screenWidth - 48 + 8;
    static final int wrapWidth = textAreaWidth;
    static int headerY = 90;
    static int firstRowY = midY;
    static int rowHeight = 30;
    static int labelX = 34;
    static int valueX = 46;
    static int rowPadding = 4;
    static int boxWidth = 60;
    static int lineWrapWidth;
    /**
     * paint uses this as the width of the centred selection outline, not as an x position. With
     * screenWidth 240 it is 240 - 48 + 8 - 6 = 194; small screens reset it to screenWidth - 38.
     */
    static int cursorX = columnX - 6;
    static int cursorHeight;
    static int upArrowY;
    static int downArrowY;
    /**
     * Bounce amplitude of the side arrows in pixels. It also widens the side strips that
     * paintBackdrop repaints, and is set to 0 on screenSizeClass 0.
     */
    static int pulseRange = 4;
    /**
     * Wrap width for body text on the list, support and update pages; it is narrowed on
     * screenSizeClass 0.
     */
    static int contentWidth = menuWidth;
    static GameCanvas host;
    static GameResources resources;
    static String[] labels;
    static Graphics canvasGraphics;
    /**
     * Next step for loadNextStage; it returns to 0 once step 7 has run.
     */
    static int stage;
    /**
     * Set by moveSelection and moveSubSelection. When true, paint redraws the whole gradient, the
     * titles and the prompts; when false it only repaints backdrop bands via paintBackdrop.
     */
    static boolean redraw;
    /**
     * True only when the property keyed by labels[516] is exactly "1"; it turns entry 6 into the
     * full-screen promo page.
     */
    static boolean appPropertyFlag = false;
    static Image[] iconImages = null;
    static Image promoImage = null;
    static SpriteAnimation sprites = null;
    /**
     * Set by initMenuState when more than one entry or list is enabled; the left and right arrows
     * are drawn only then.
     */
    static boolean hasScrollArrows;
    static int pulseOffset = 0;
    static int pulseStartTick = 0;
    static int animTimer = 0;
    static boolean blinkOn = false;
    /**
     * Time accumulated since the last direction press. paint moves the selection once it exceeds
     * 500.
     */
    static int pendingDelay = 0;
    /**
     * Pending move: -1 (previous), 0 (none) or 1 (next). It also picks the highlighted arrow
     * sprite.
     */
    static int moveDir = 0;
    /**
     * 0–6 for a ring entry, or 106 while the link confirmation page is shown.
     */
    static int selectedItem = 0;
    static int subIndex = 0;
    /**
     * Property value for the current entry and sub-entry, or null when it has no link; it is
     * refreshed in paint only while redraw is set.
     */
    static String urlToOpen;
    /**
     * Set by paintRows to the centre y of the highlighted row. A value of -1 keeps paint from
     * drawing the outline.
     */
    static int cursorY = 0;
    static int urlHintWidth = 0;
    static int titleHeight = 0;
    static int hintWidth = 0;
    static int hintHeight = 0;
    static int headHeight = 0;
    static int totalHeight = 0;
    static int customCount = 0;
    static int communityCount = 0;
    static int lineHeight;
    static int lastTextWidth;
    static int lastTextHeight;
    /**
     * Entry to return to when the back mask is held on the link page.
     */
    static int savedItem = -1;
    /**
     * When true, selecting a link first shows the confirmation page instead of calling
     * platformRequest directly.
     */
    static boolean inlineUrlMode = true;
    static String pendingUrl;
    /**
     * Set after loadNextStage completes step 7 and cleared by releaseResources; paint does nothing
     * while it is false.
     */
    static boolean readyToPaint = false;
    /**
     * scrollOffset is the first enabled sub-entry shown, cursorOffset is the highlighted row
     * within the window, and visibleRows is the window size (at most 4).
     */
    static int scrollOffset = 0;
    static int cursorOffset = 0;
    static int visibleRows = 4;

    /**
     * Stores host and resources in static fields so the static methods can reach them. paint later
     * re-reads GameCanvas.graphics each frame.
     */
    public MenuScreen2(final GameCanvas host, final GameResources resources) {
        MenuScreen2.host = host;
        MenuScreen2.resources = resources;
        canvasGraphics = GameCanvas.graphics;
    }

    /**
     * Counts the enabled sub-entries of lists 3 and 4 and the enabled entries, then returns false
     * when nothing is enabled. A list counts as one entry if any of its sub-entries is enabled.
     * For example, only entry 5 plus a custom list with two sub-entries gives size 2, so the
     * arrows are shown.
     */
    static boolean initMenuState() {
        appPropertyFlag = false;
        labels = resources.texts;
        // The property key is itself a resource text, and the comparison needs an exact "1".
        final String appProp = ((MIDlet) host.midlet).getAppProperty(labels[516]);
        if (appProp != null && appProp.compareTo("1") == 0) {
            appPropertyFlag = true;
        }
        int size = 0;
        customCount = 0;
        communityCount = 0;
        int i = 0;
        // Each list has four sub-entries, indices 0–3.
        while (i <= 3) {
            if (!isItemDisabled(MENU_ITEM_CUSTOM, i)) {
                ++customCount;
            }
            if (!isItemDisabled(MENU_ITEM_COMMUNITY, i)) {
                ++communityCount;
            }
            ++i;
        }
        if (customCount > 0) {
            size = 1;
        }
        if (communityCount > 0) {
            ++size;
        }
        int j = 0;
        while (j < MENU_ITEM_CUSTOM) {
            if (!isItemDisabled(j, 0)) {
                ++size;
            }
            ++j;
        }
        if (!isItemDisabled(MENU_ITEM_SUPPORT, 0)) {
            ++size;
        }
        if (!isItemDisabled(MENU_ITEM_UPDATE, 0)) {
            ++size;
        }
        hasScrollArrows = (size > 1);
        return size != 0;
    }

    /**
     * Runs one loading step per call after requesting garbage collection. It returns true only on
     * the call that finishes step 7: it sets readyToPaint, resets stage and wants eight calls from
     * stage 0. A stage outside 0–7 returns false without advancing.
     */
    static boolean loadNextStage() throws Exception {
        System.gc();
        switch (stage) {
            case RESOURCE_BATCH_LOGO_GAME: {
                break;
            }
            case RESOURCE_BATCH_LOGO_VENDOR: {
                // Pauses the menu controller and saves flags once; if it is already paused,
                // nothing happens.
                if (!GameCanvas.session.menuController.paused) {
                    GameCanvas.session.menuController.paused = true;
                    GameCanvas.session.saveFlagsOnly(1);
                    break;
                }
                break;
            }
            case RESOURCE_BATCH_ICON_CUSTOM: {
                // The array is created here and filled over steps 2–4 from renderer slots 20–22.
                // Step 7 reads slot 0, so the steps must run in order.
                iconImages = new Image[MENU_ITEM_CUSTOM];
                GameCanvas.session.renderer.loadIgpImage(0);
                iconImages[0] = GameCanvas.session.renderer.images[20];
                break;
            }
            case RESOURCE_BATCH_ICON_COMMUNITY: {
                GameCanvas.session.renderer.loadIgpImage(1);
                iconImages[1] = GameCanvas.session.renderer.images[21];
                break;
            }
            case RESOURCE_BATCH_ICON_SUPPORT: {
                GameCanvas.session.renderer.loadIgpImage(2);
                iconImages[2] = GameCanvas.session.renderer.images[22];
                break;
            }
            case RESOURCE_BATCH_ICON_UPDATE: {
                if (appPropertyFlag) {
                    GameCanvas.session.renderer.loadIgpImage(3);
                    promoImage = GameCanvas.session.renderer.images[23];
                    break;
                }
                break;
            }
            case RESOURCE_BATCH_UI_SPRITES: {
                sprites = GameCanvas.session.renderer.sprites[18];
                GameCanvas.session.renderer.loadSpriteImage(18);
                break;
            }
            case RESOURCE_BATCH_MAX: {
                // Starting from -1 with dir 1, moveSelection computes (7 - 1 + 1) % 7 = 0 and
                // searches upward for the first enabled entry. Its loop only ends on an enabled
                // entry, so this relies on initMenuState having returned true.
                moveDir = 1;
                selectedItem = -1;
                moveSelection(moveDir);
                if (GameCanvas.screenSizeClass == 0) {
                    pulseRange = 0;
                    contentWidth = LookupTables.screenWidth - 36;
                    cursorX = LookupTables.screenWidth - 40 + 2;
                }
                iconImages[0].getWidth();
                // headerY puts the icon's bottom edge (anchor 33, HCENTER|BOTTOM) at 2 + its
                // height, so the icon's top sits at y = 2.
                lineHeight = iconImages[0].getHeight();
                headerY = 2 + lineHeight;
                // A width limit of twice the screen keeps short labels on one line, so the
                // measured width is the full single-line width plus 6 of padding. The next line
                // reads the height left by this same measurement.
                urlHintWidth = 6 + getTextWidth(labels[510], 1, LookupTables.screenWidth * 2);
                titleHeight = 6 + getLastTextHeight();
                hintWidth = 6 + getTextWidth(labels[507], 1, LookupTables.screenWidth * 2);
                hintHeight = 6 + getLastTextHeight() + 4;
                // headHeight is the height of the support page text (508 + 509). totalHeight is
                // the height of the update page text (508 + 513 + 514). paint centres each block
                // using these.
                headHeight = getTextHeight(labels[508], 1, contentWidth);
                totalHeight = headHeight;
                headHeight += getTextHeight(labels[509], 0, contentWidth);
                totalHeight += getTextHeight(labels[513], 0, contentWidth);
                totalHeight += getTextHeight(labels[514], 1, contentWidth);
                // Example with screenWidth 240 and contentWidth 194: boxWidth 186, labelX = 27 + 4
                // = 31, and lineWrapWidth = 186 - 16 - 2 = 168.
                boxWidth = contentWidth - 8;
                labelX = (LookupTables.screenWidth - boxWidth) / 2 + 4;
                lineWrapWidth = boxWidth - 16;
                lineWrapWidth -= 2;
                int maxHeight = 0;
                int maxWidth = 0;
                boolean widened = true;
                // Widen the wrap width until every row label fits on it
                while (true) {
                    widened = false;
                    int j = 0;
                    while (j < 4) {
                        // Texts 518–521 and 527–530 (521 + 6 + j) are exactly the four row texts
                        // of each list that paintRows draws. maxWidth and maxHeight keep growing
                        // across passes.
                        int nw = getTextWidth(labels[518 + j], 1, lineWrapWidth);
                        int nh = getLastTextHeight();
                        if (nw > maxWidth) {
                            maxWidth = nw;
                        }
                        if (nh > maxHeight) {
                            maxHeight = nh;
                        }
                        nw = getTextWidth(labels[521 + 6 + j], 1, lineWrapWidth);
                        nh = getLastTextHeight();
                        if (nw > maxWidth) {
                            maxWidth = nw;
                        }
                        if (nh > maxHeight) {
                            maxHeight = nh;
                        }
                        ++j;
                    }
                    // measureText reports a single unbreakable word at its full width. If any row
                    // exceeds the wrap width, the width is raised to the widest row and the texts
                    // are measured again; the loop ends on the first pass with no overflow.
                    if (maxWidth > lineWrapWidth) {
                        widened = true;
                        lineWrapWidth = maxWidth;
                    }
                    if (!widened) {
                        break;
                    }
                }
                valueX = labelX + 16;
                // After the loop maxWidth is no larger than lineWrapWidth, so this adds half the
                // unused width. Example: labelX 31, wrap 168, widest 150 gives 31 + 16 + 1 + 9 =
                // 57.
                valueX = valueX + 1 + Math.abs(maxWidth - lineWrapWidth) / 2;
                if (GameCanvas.screenSizeClass == 1) {
                    valueX -= 4;
                } else if (GameCanvas.screenSizeClass == 2) {
                    valueX += 4;
                }
                // y is the top of the row area: the list title is drawn at 31, and this adds the
                // title's wrapped height.
                int y = 31 + getTextHeight(labels[517], 1, LookupTables.screenWidth);
                int availableHeight = LookupTables.screenHeight - y - 12;
                if (GameCanvas.screenSizeClass == 2) {
                    availableHeight -= 8;
                }
                // Counts the rows of height maxHeight + 8 that fit, capped at 4. When fewer fit,
                // 12 pixels are reserved for the scroll arrows, which are placed just inside the
                // top and bottom of the area.
                visibleRows = availableHeight / (maxHeight + 8);
                if (visibleRows > 4) {
                    visibleRows = 4;
                } else if (visibleRows < 4) {
                    availableHeight -= 12;
                    upArrowY = y + 1 + 4;
                    downArrowY = LookupTables.screenHeight - 12 - 1 - 4;
                }
                // Spreads the available height evenly over the rows, and firstRowY is the centre
                // of the first row. Example: y 60, height 200, 4 rows gives rowHeight 50 and
                // firstRowY = 64 + 0 + 25 = 89, then 85 after the -4 adjustment.
                rowHeight = availableHeight / visibleRows;
                firstRowY = (y + 4) + (availableHeight - rowHeight * visibleRows) / 2 + rowHeight / 2;
                if (visibleRows < 4) {
                    firstRowY += 4;
                } else {
                    firstRowY -= 4;
                }
                cursorHeight = rowHeight - 4;
                break;
            }
            default: {
                return false;
            }
        }
        // Advances past step 7 only once that step has run, so the eighth call is the one that
        // returns true.
        if (++stage > RESOURCE_BATCH_MAX) {
            readyToPaint = true;
            stage = 0;
            return true;
        }
        return false;
    }

    /**
     * Clears readyToPaint, so the full loadNextStage sequence must run again before paint draws
     * anything.
     */
    static void releaseResources() {
        sprites = null;
        iconImages = null;
        promoImage = null;
        GameCanvas.session.renderer.releaseIgpImages();
        readyToPaint = false;
    }

    // Maps a menu entry to its application property; values shorter than six characters other than "DEL" are ignored
    private static String readAppProperty(int context, final int subIndex) {
        // Maps the entry to the index of its property key. List 3 sub i uses 522 + i and list 4
        // uses 531 + i; entries 0–2 use 504–506, 5 uses 511 and 6 uses 515. Example: list 4, sub 2
        // uses 533. Any other context, such as 106, is used as the index unchanged.
        if (context == MENU_ITEM_CUSTOM) {
            context = 522 + subIndex;
        } else if (context == MENU_ITEM_COMMUNITY) {
            context = 527 + 4 + subIndex;
        } else if (context < MENU_ITEM_CUSTOM) {
            context = 504 + context;
        } else if (context == MENU_ITEM_SUPPORT) {
            context = 511;
        } else if (context == MENU_ITEM_UPDATE) {
            context = 515;
        }
        String addressOrProperty = ((MIDlet) host.midlet).getAppProperty(labels[context]);
        // The check is case-sensitive, so a short "del" becomes null here.
        if (addressOrProperty != null && addressOrProperty.length() < 6 && addressOrProperty.compareTo("DEL") != 0) {
            addressOrProperty = null;
        }
        return addressOrProperty;
    }

    /**
     * A property of exactly "DEL" disables every entry; readAppProperty has already nulled other
     * short values, so no other value can match after toUpperCase. Entries 3, 4 and 5 (and 106)
     * also need a value of at least six characters to be enabled. Entries 0–2 and 6 stay enabled
     * when the property is missing, but then have no link.
     */
    private static boolean isItemDisabled(final int context, final int subIndex) {
        final String addressOrProperty = readAppProperty(context, subIndex);
        boolean disabled = false;
        if (addressOrProperty != null) {
            disabled = (addressOrProperty.toUpperCase().compareTo("DEL") == 0);
        }
        if (context >= MENU_ITEM_CUSTOM && context != MENU_ITEM_UPDATE) {
            if (addressOrProperty != null && !disabled) {
                return false;
            }
        } else {
            return disabled;
        }
        return true;
    }

    /**
     * The first two masks queue a move to the previous or next entry, which paint applies later.
     * The next two step the sub-selection, but only on the lists; none of them act on the link
     * page. It returns false only when the back mask is held outside the link page. Every other
     * path, including any exception, returns true.
     */
    static boolean handleInput() {
        try {
            // While the link page is shown, navigation keys are ignored and only select or back
            // work.
            if (selectedItem != MENU_ITEM_PLATFORM_OPEN) {
                // Resetting pendingDelay restarts the delay on each new direction. A held key
                // repeats because moveSelection clears moveDir after each move.
                if (host.isKeyHeld(260) && moveDir != -1) {
                    pendingDelay = 0;
                    moveDir = -1;
                } else if (host.isKeyHeld(1032) && moveDir != 1) {
                    pendingDelay = 0;
                    moveDir = 1;
                } else if (host.isKeyHeld(65) && (selectedItem == MENU_ITEM_CUSTOM || selectedItem == MENU_ITEM_COMMUNITY)) {
                    moveSubSelection(-1);
                } else if (host.isKeyHeld(4098) && (selectedItem == MENU_ITEM_CUSTOM || selectedItem == MENU_ITEM_COMMUNITY)) {
                    moveSubSelection(1);
                }
            }
            if (host.isKeyHeld(393728)) {
                handleSelect();
                return true;
            }
            if (!host.isKeyHeld(589824)) {
                return true;
            }
            if (selectedItem == MENU_ITEM_PLATFORM_OPEN) {
                selectedItem = savedItem;
                return true;
            }
            return false;
        } catch (Exception ign) {
            final StringBuffer sb = new StringBuffer();
            sb.append("CIGP.update");
            sb.append(ign.toString());
            final String str = sb.toString();
            return true;
        }
    }

    /*
     * ============================================================
     * SELECTION LOGIC
     * ============================================================
     */
    private static void moveSelection(final int dir) {
        // Adding 7 before the modulo makes a step of -1 from entry 0 wrap to 6 instead of going
        // negative. Disabled entries, and lists with no enabled sub-entry, are skipped.
        do {
            selectedItem = 7 + selectedItem + dir;
            selectedItem %= 7;
        } while (selectedItem < 0 || selectedItem >= 7 || (selectedItem < MENU_ITEM_CUSTOM && isItemDisabled(selectedItem, 0))
                || (selectedItem == MENU_ITEM_CUSTOM && customCount == 0) || (selectedItem == MENU_ITEM_COMMUNITY && communityCount == 0)
                || (selectedItem == MENU_ITEM_SUPPORT && isItemDisabled(selectedItem, 0))
                || (selectedItem == MENU_ITEM_UPDATE && isItemDisabled(selectedItem, 0)));
        // Clears the pending move so paint will not move again until input queues another one.
        moveDir = 0;
        if (selectedItem == MENU_ITEM_CUSTOM || selectedItem == MENU_ITEM_COMMUNITY) {
            // Starting at -1 makes moveSubSelection(1) land on the first enabled sub-entry. The
            // offsets are reset afterwards because that call also steps cursorOffset.
            subIndex = -1;
            moveSubSelection(1);
            scrollOffset = (cursorOffset = 0);
        } else {
            subIndex = 0;
        }
        redraw = true;
        // With animTimer 0 and blinkOn false, the next paint flips blinkOn to true, so the link
        // hint shows at once on a new entry.
        animTimer = 0;
        blinkOn = false;
    }

    /**
     * Walks from subIndex in the given direction to the next enabled sub-entry within 0–3; if
     * there is none, subIndex is unchanged. With more than one sub-entry, it then moves the
     * highlighted row, scrolling once the cursor is at the window edge. Example: 4 sub-entries, 3
     * visible rows, cursorOffset 2, moving down raises scrollOffset to 1.
     */
    private static void moveSubSelection(final int dir) {
        final int limit = (selectedItem == MENU_ITEM_COMMUNITY) ? communityCount : customCount;
        int i = subIndex;
        while (i + dir >= 0 && i + dir <= 3) {
            i += dir;
            if (!isItemDisabled(selectedItem, i)) {
                subIndex = i;
                break;
            }
        }
        if (limit > 1) {
            if (dir == -1) {
                if (cursorOffset > 0) {
                    --cursorOffset;
                } else if (scrollOffset > 0) {
                    --scrollOffset;
                }
            } else if (dir == 1) {
                if (cursorOffset < visibleRows - 1) {
                    ++cursorOffset;
                } else if (scrollOffset < limit - visibleRows) {
                    ++scrollOffset;
                }
            }
        }
        redraw = true;
    }

    /*
     * ============================================================
     * RENDERING
     * ============================================================
     */
    static void paint() {
        try {
            if (!readyToPaint) {
                return;
            }
            canvasGraphics = GameCanvas.graphics;
            ++frameCounter;
            if (moveDir != 0) {
                pendingDelay += frameStep;
                if (pendingDelay > 500) {
                    moveSelection(moveDir);
                }
            }
            // The link is re-read only when redraw is set, and never on the link page, where the
            // saved pendingUrl applies instead.
            if (redraw && selectedItem != MENU_ITEM_PLATFORM_OPEN) {
                urlToOpen = readAppProperty(selectedItem, subIndex);
            }
            boolean promoShown;
            if (selectedItem == MENU_ITEM_UPDATE && appPropertyFlag) {
                promoShown = true;
            } else {
                promoShown = false;
            }
            if (animTimer <= 0) {
                // 1000 - animTimer carries any overshoot below zero into the next period.
                animTimer = 1000 - animTimer;
                blinkOn = !blinkOn;
            }
            animTimer -= frameStep;
            // The clip is reset because paintBackdrop narrows it to bands.
            setClipRect(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
            if (redraw && !promoShown) {
                paintGradientBar(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
            }
            if (selectedItem < MENU_ITEM_CUSTOM) {
                paintItemIcon();
            } else if (selectedItem == MENU_ITEM_PLATFORM_OPEN) {
                // Anchor 33 puts the first text's bottom edge on the half-height line, and anchor
                // 17 puts the second text's top there, so the two lines sit on either side of the
                // middle.
                paintBackdrop(LookupTables.screenHeight, true);
                drawWrappedText(labels[535], 1, LookupTables.screenWidth >> 1, LookupTables.halfHeight, 33, contentWidth);
                drawWrappedText(labels[536], 1, LookupTables.screenWidth >> 1, LookupTables.halfHeight, 17, contentWidth);
            } else {
                // -1 draws the plain title sprite 7 with no text, and -2 (the promo page) draws no
                // title at all.
                int titleTextId = -1;
                boolean urlHint = false;
                cursorY = -1;
                if (selectedItem == MENU_ITEM_CUSTOM || selectedItem == MENU_ITEM_COMMUNITY) {
                    titleTextId = ((selectedItem == MENU_ITEM_CUSTOM) ? 517 : 526);
                    paintRows();
                } else if (selectedItem == MENU_ITEM_SUPPORT) {
                    urlHint = true;
                    // Shift binds looser than minus, so this is (screenHeight - headHeight) / 2,
                    // which centres the support text vertically.
                    int y = LookupTables.screenHeight - headHeight >> 1;
                    if (GameCanvas.screenSizeClass == 0) {
                        y += 4;
                    }
                    drawWrappedText(labels[508], 1, LookupTables.screenWidth >> 1, y, 17, contentWidth);
                    y += getLastTextHeight();
                    drawWrappedText(labels[509], 0, LookupTables.screenWidth >> 1, y, 17, contentWidth);
                } else if (selectedItem == MENU_ITEM_UPDATE && appPropertyFlag) {
                    // The promo page fills the screen with black, draws the promo image
                    // top-centred, and blinks a red (0xFF0000) link hint at a fixed y for each
                    // size class.
                    canvasGraphics.setColor(0);
                    fillRectangle(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                    drawImageAt(canvasGraphics, promoImage, LookupTables.screenWidth / 2, 0, 17);
                    int y;
                    if (GameCanvas.screenSizeClass == 2) {
                        y = 178;
                    } else if (GameCanvas.screenSizeClass == 1) {
                        y = 114;
                    } else {
                        y = 110;
                    }
                    if (urlToOpen != null && blinkOn) {
                        canvasGraphics.setColor(16711680);
                        fillRectangle(canvasGraphics, LookupTables.screenWidth - urlHintWidth >> 1, y - (titleHeight >> 1), urlHintWidth, titleHeight);
                        drawWrappedText(labels[510], 1, LookupTables.screenWidth >> 1, y + 4, 3, LookupTables.screenWidth);
                    }
                    titleTextId = -2;
                } else if (selectedItem == MENU_ITEM_UPDATE) {
                    titleTextId = 512;
                    urlHint = true;
                    int rowTop = 31 + getTextHeight(labels[517], 1, contentWidth);
                    // The shift applies to the whole sum, so rowTop cancels out and y is
                    // (screenHeight - totalHeight) / 2. For example, 320 and 100 give 110.
                    int y = rowTop + (LookupTables.screenHeight - rowTop - totalHeight) >> 1;
                    if (GameCanvas.screenSizeClass == 0) {
                        y += 10;
                    }
                    drawWrappedText(labels[508], 1, LookupTables.screenWidth >> 1, y, 17, contentWidth);
                    y += getLastTextHeight();
                    drawWrappedText(labels[513], 0, LookupTables.screenWidth >> 1, y, 17, contentWidth);
                    y += getLastTextHeight();
                    drawWrappedText(labels[514], 1, LookupTables.screenWidth >> 1, y, 17, contentWidth);
                }
                if (!promoShown) {
                    if (redraw) {
                        if (titleTextId >= 0) {
                            drawSprite(sprites, 6, LookupTables.screenWidth / 2, 3);
                            drawWrappedText(labels[titleTextId], 0, LookupTables.screenWidth >> 1, 31, 17, LookupTables.screenWidth);
                        } else if (titleTextId == -1) {
                            drawSprite(sprites, 7, LookupTables.screenWidth / 2, 3);
                        }
                    } else {
                        // Without redraw, only the side strips where the arrows bounce are
                        // repainted.
                        paintBackdrop(27, false);
                    }
                    setClipRect(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                    // The outline is centred horizontally; its width comes from the static cursorX
                    // and its height from cursorHeight, around the cursorY that paintRows set this
                    // frame.
                    if (cursorY >= 0) {
                        canvasGraphics.setColor(16711680);
                        int cursorX = LookupTables.screenWidth / 2 - MenuScreen2.cursorX / 2;
                        int cursorTop = cursorY - MenuScreen2.cursorHeight / 2;
                        drawRectOutline(canvasGraphics, cursorX - 1, cursorTop - 1, MenuScreen2.cursorX + 2, MenuScreen2.cursorHeight + 2);
                    }
                    if (urlHint && urlToOpen != null && blinkOn) {
                        canvasGraphics.setColor(16711680);
                        fillRectangle(canvasGraphics, LookupTables.screenWidth - urlHintWidth >> 1, LookupTables.screenHeight - 6 - titleHeight - 12, urlHintWidth, titleHeight);
                        drawWrappedText(labels[510], 1, LookupTables.screenWidth >> 1, LookupTables.screenHeight - 6 - (titleHeight >> 1) - 9, 3, LookupTables.screenWidth);
                    }
                }
            }
            setClipRect(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
            if (hasScrollArrows && selectedItem != MENU_ITEM_PLATFORM_OPEN) {
                if (GameCanvas.screenSizeClass != 0) {
                    // pulseOffset cycles through 0 to 2·pulseRange - 1 and is folded into a
                    // triangle wave. With pulseRange 4 the arrows move 0,1,2,3,4,3,2,1 pixels
                    // inward.
                    pulseOffset = (frameCounter - pulseStartTick) / 1;
                    pulseOffset %= 2 * pulseRange;
                } else {
                    pulseOffset = 0;
                }
                final int pulse = (pulseOffset <= pulseRange) ? pulseOffset : (2 * pulseRange - pulseOffset);
                // The arrow in the pending move direction uses its alternate sprite, 3 instead of
                // 2 on the left or 1 instead of 0 on the right.
                drawSprite(sprites, (moveDir == -1) ? 3 : 2, 1 + pulse, LookupTables.screenHeight / 2);
                drawSprite(sprites, (moveDir == 1) ? 1 : 0, LookupTables.screenWidth - 1 - pulse - 16, LookupTables.screenHeight / 2);
            }
            // The promo page draws its prompts every frame. The second prompt appears only when
            // there is a link to act on, or on the link page.
            if (redraw || promoShown) {
                GameCanvas.session.renderer.drawPromptA(3);
                if (urlToOpen != null || selectedItem == MENU_ITEM_PLATFORM_OPEN) {
                    GameCanvas.session.renderer.drawPromptB(3);
                }
            }
        } catch (Exception ex) {
            final StringBuffer sb = new StringBuffer();
            sb.append("CIGP.paint");
            sb.append(ex.toString());
            final String str = sb.toString();
        }
    }

    /**
     * Without redraw, a central band at least 27 pixels high (or hintHeight) is repainted to erase
     * the previous blink state. The icon is bottom-anchored at headerY.
     */
    private static void paintItemIcon() {
        if (!redraw) {
            paintBackdrop(Math.max(27, hintHeight), true);
        }
        drawImageAt(canvasGraphics, iconImages[selectedItem], LookupTables.screenWidth / 2, headerY, 33);
        if (redraw) {
            // Shift binds loosest, so the label is centred at (headerY + screenHeight - 2) / 2.
            // For example, headerY 50 and height 320 give 184.
            drawWrappedText(labels[501 + selectedItem], 1, LookupTables.screenWidth / 2, headerY + 6 + LookupTables.screenHeight - 8 >> 1, 3, wrapWidth);
        }
        if (urlToOpen != null && blinkOn) {
            canvasGraphics.setColor(16711680);
            fillRectangle(canvasGraphics, LookupTables.screenWidth - hintWidth >> 1, LookupTables.screenHeight - hintHeight >> 1, hintWidth, hintHeight);
            drawWrappedText(labels[507], 1, LookupTables.screenWidth >> 1, (LookupTables.screenHeight >> 1) + 3, 3, LookupTables.screenWidth * 2);
        }
    }

    /**
     * Draws the enabled sub-entries of the current list within the scroll window. visibleIndex
     * counts only enabled rows, so scrollOffset skips enabled rows only, and skipped rows do not
     * advance y. Sub-entries 0–2 use their own sprite and a font 1 label; sub-entry 3 uses sprite
     * 8 and a font 0 text. The up and down arrows appear when enabled rows lie outside the window.
     */
    private static void paintRows() {
        int visibleIndex = -1;
        int total = customCount;
        int iconBase = 9;
        int labelBase = 518;
        int valueBase = 521;
        if (selectedItem == MENU_ITEM_COMMUNITY) {
            total = communityCount;
            iconBase = 12;
            labelBase = 527;
            valueBase = 530;
        }
        int y = firstRowY;
        for (int k = 0; k < 3; k++) {
            if (!isItemDisabled(selectedItem, k)) {
                if (++visibleIndex >= scrollOffset && visibleIndex < scrollOffset + visibleRows) {
                    drawSprite(sprites, iconBase + k, labelX, y);
                    drawWrappedText(labels[labelBase + k], 1, valueX - 6, y + rowPadding, 6, lineWrapWidth);
                    if (subIndex == k) {
                        cursorY = y;
                    }
                    y += rowHeight;
                }
            }
        }
        if (!isItemDisabled(selectedItem, 3) && ++visibleIndex >= scrollOffset && visibleIndex < scrollOffset + visibleRows) {
            drawSprite(sprites, 8, labelX + 1, y);
            drawWrappedText(labels[valueBase], 0, valueX - 3, y + rowPadding, 6, lineWrapWidth);
            if (subIndex == 3) {
                cursorY = y;
            }
        }
        final boolean moreAbove = scrollOffset > 0;
        final boolean moreBelow = scrollOffset + visibleRows < total;
        if (moreAbove) {
            drawSprite(sprites, 15, LookupTables.halfWidth, upArrowY);
        }
        if (moreBelow) {
            drawSprite(sprites, 17, LookupTables.halfWidth, downArrowY);
        }
    }

    /**
     * Paints a vertical gradient that is rgb at the top and bottom and rgb2 in the middle row: the
     * support page gets its own pair, and all other pages go from black to blue 250. Rows above
     * the middle add step·i/half to rgb. At the middle row the base switches to rgb2, and below it
     * a negative distance walks back toward rgb. Rows must be painted top-down, because the base
     * switch at the middle persists, and i is compared with half as an absolute row, which matches
     * callers passing y 0.
     */
    private static void paintGradientBar(final Graphics graphics, final int x, final int y, final int width, final int height) {
        final int rgb = (selectedItem == MENU_ITEM_SUPPORT) ? 1376812 : 0;
        final int rgb2 = (selectedItem == MENU_ITEM_SUPPORT) ? 5310631 : 250;
        final int red = rgb >> 16;
        final int green = rgb >> 8 & 0xFF;
        final int blue = rgb & 0xFF;
        final int red2 = rgb2 >> 16;
        final int green2 = rgb2 >> 8 & 0xFF;
        final int blue2 = rgb2 & 0xFF;
        final int redStep = red2 - red;
        final int greenStep = green2 - green;
        final int blueStep = blue2 - blue;
        int r = red;
        int g = green;
        int b = blue;
        final int half = height >> 1;
        int distance = 0;
        for (int i = y; i < y + height; ++i) {
            if (i < half) {
                distance = i;
            } else if (i == half) {
                distance = 0;
                r = red2;
                g = green2;
                b = blue2;
            } else {
                distance = (height >> 1) - i;
            }
            graphics.setColor(r + redStep * distance / half, g + greenStep * distance / half, b + blueStep * distance / half);
            graphics.drawLine(x, i, x + width, i);
        }
    }

    /**
     * Clips to a band of the given height, centred vertically and 1 pixel larger on each side,
     * then repaints the gradient through it. Example: height 27 on a 320-pixel screen gives top
     * 145 and band height 29. When full is false, only the two side strips of width pulseRange +
     * 18, where the arrows bounce, are repainted.
     */
    private static void paintBackdrop(int height, final boolean full) {
        final int top = (LookupTables.screenHeight - height >> 1) - 1;
        height += 2;
        if (full) {
            setClipRect(canvasGraphics, 0, top, LookupTables.screenWidth, height);
            paintGradientBar(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
        } else {
            final int sideWidth = 1 + pulseRange + 16 + 1;
            setClipRect(canvasGraphics, 0, top, sideWidth, height);
            paintGradientBar(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
            setClipRect(canvasGraphics, LookupTables.screenWidth - sideWidth, top, sideWidth, height);
            paintGradientBar(canvasGraphics, 0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
        }
    }

    private static void setClipRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Measures first so that lastTextHeight can shift y for a VCENTER (half) or BOTTOM (full)
     * anchor. Horizontal anchor bits map to the renderer's align codes: 1 centre, 2 right, 0 left.
     * Lines are sprite 11's cell height + 4, plus 2 apart.
     */
    private static void drawWrappedText(String str, final int font, final int x, int y, final int anchor, int maxWidth) {
        measureText(str, maxWidth);
        final int align = ((anchor & 0x1) != 0x0) ? 1 : (((anchor & 0x8) != 0x0) ? 2 : 0);
        if ((anchor & 0x2) != 0x0) {
            y -= lastTextHeight / 2;
        } else if ((anchor & 0x20) != 0x0) {
            y -= lastTextHeight;
        }
        final int lineHeight = GameCanvas.session.renderer.sprites[11].getCellHeight(0) + 4;
        // Text wider than maxWidth is wrapped greedily at spaces. Each word keeps its trailing
        // space, and a line breaks only when the word overflows both with and without that space.
        // Example: with width 100 and 40-pixel words "a b c", "a b" fills 80, "c" would make 120,
        // so it starts a new line. The final word is drawn on whichever line it ends on.
        if (GameCanvas.session.renderer.measureChars(str.toCharArray()) > maxWidth) {
            String string = "";
            int i = 0;
            int lineWidth = 0;
            int lastWord = 0;
            final int length = str.length();
            do {
                final int index = str.indexOf(32, i);
                String substring;
                if (index != -1) {
                    substring = str.substring(i, index + 1);
                } else {
                    substring = str.substring(i, length);
                    ++lastWord;
                }
                final int measureChars = GameCanvas.session.renderer.measureChars(substring.toCharArray());
                final int measureChars2 = GameCanvas.session.renderer.measureChars(substring.trim().toCharArray());
                if (lineWidth + measureChars > maxWidth && lineWidth + measureChars2 > maxWidth) {
                    lineWidth = measureChars;
                    GameCanvas.session.renderer.drawTextStyledIndexed(x, y, string.trim(), align, font, 0, maxWidth);
                    string = substring;
                    y += lineHeight + 2;
                    if (lastWord != 0) {
                        GameCanvas.session.renderer.drawTextStyledIndexed(x, y, substring.trim(), align, font, 0, maxWidth);
                    }
                } else {
                    lineWidth += measureChars;
                    string += substring;
                    if (lastWord != 0) {
                        GameCanvas.session.renderer.drawTextStyledIndexed(x, y, string.trim(), align, font, 0, maxWidth);
                    }
                }
                i = index + 1;
            } while (lastWord == 0);
        } else {
            // Only text that fits on one line is split at '@' into two lines; wrapped text keeps
            // the '@'.
            final int index2 = str.indexOf('@');
            if (index2 != -1) {
                final int length2 = str.length();
                final String substring2 = str.substring(0, index2);
                GameCanvas.session.renderer.drawTextStyledIndexed(x, y, substring2, align, font, 0, maxWidth);
                str = str.substring(index2 + 1, length2);
                y += lineHeight + 2;
            }
            GameCanvas.session.renderer.drawTextStyledIndexed(x, y, str, align, font, 0, maxWidth);
        }
    }

    /**
     * Repeats drawWrappedText's layout without drawing and stores the result in lastTextWidth and
     * lastTextHeight. getTextWidth, getTextHeight and getLastTextHeight read those fields, so a
     * getLastTextHeight call refers to the most recent measurement. Each line counts cell height +
     * 6; for example, a 12-pixel cell and three lines give 54.
     */
    private static void measureText(final String str, final int widthLimit) {
        final int lineHeight = GameCanvas.session.renderer.sprites[11].getCellHeight(0) + 4;
        int lastTextHeight2 = 0;
        int lastTextWidth2 = GameCanvas.session.renderer.measureChars(str.toCharArray());
        if (lastTextWidth2 > widthLimit) {
            int i = 0;
            int lineWidth = 0;
            int maxWidth = 0;
            int lastWord = 0;
            do {
                final int index = str.indexOf(32, i);
                String substring;
                if (index != -1) {
                    substring = str.substring(i, index + 1);
                } else {
                    substring = str.substring(i, str.length());
                    ++lastWord;
                }
                final int measureChars = GameCanvas.session.renderer.measureChars(substring.toCharArray());
                final int measureChars2 = GameCanvas.session.renderer.measureChars(substring.trim().toCharArray());
                if (lineWidth + measureChars > widthLimit && lineWidth + measureChars2 > widthLimit) {
                    // The wrapped width is the widest completed line, compared with the width of
                    // the final word alone. A final word that is only a space adds no extra line.
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                    lineWidth = measureChars;
                    lastTextHeight2 += lineHeight + 2;
                    if (lastWord != 0) {
                        if (measureChars > maxWidth) {
                            maxWidth = measureChars;
                        }
                        if (measureChars2 > 0) {
                            lastTextHeight2 += lineHeight + 2;
                        }
                    }
                } else {
                    lineWidth += measureChars;
                    if (lastWord != 0) {
                        if (measureChars > maxWidth) {
                            maxWidth = measureChars;
                        }
                        if (measureChars2 > 0) {
                            lastTextHeight2 += lineHeight + 2;
                        }
                    }
                }
                i = index + 1;
            } while (lastWord == 0);
            lastTextWidth2 = maxWidth;
        } else {
            lastTextHeight2 = lineHeight + 2;
            final int index = str.indexOf('@');
            if (index != -1) {
                // For a one-line '@' text, the height becomes two lines and the width becomes that
                // of the part after '@'.
                lastTextWidth2 = GameCanvas.session.renderer.measureChars(str.substring(index + 1, str.length()).toCharArray());
                lastTextHeight2 += lineHeight + 2;
            }
        }
        lastTextHeight = lastTextHeight2;
        lastTextWidth = lastTextWidth2;
    }

    private static int getTextWidth(final String text, final int font, final int widthLimit) {
        measureText(text, widthLimit);
        return lastTextWidth;
    }

    private static int getTextHeight(final String text, final int font, final int widthLimit) {
        measureText(text, widthLimit);
        return lastTextHeight;
    }

    private static int getLastTextHeight() {
        return lastTextHeight;
    }

    private static void drawRectOutline(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.drawRect(x, y, width, height);
    }

    private static void fillRectangle(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.fillRect(x, y, width, height);
    }

    private static void drawImageAt(final Graphics graphics, final Image image, final int x, final int y, final int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    private static void drawSprite(final SpriteAnimation sprite, final int piece, final int x, final int y) {
        sprite.paintPieces(piece, x, y);
    }

    /**
     * Does nothing when the current entry has no link. Otherwise it either opens the link page or,
     * with inlineUrlMode off, calls platformRequest and then destroys the MIDlet even if that
     * request throws. On the link page, the saved URL is placed in GameCanvas.platformUrl and the
     * selection stays at 106.
     */
    private static void handleSelect() {
        if (selectedItem != MENU_ITEM_PLATFORM_OPEN) {
            if (urlToOpen == null) {
                return;
            }
            // Switch to the link screen and keep the URL for later instead of opening it right away
            if (inlineUrlMode) {
                savedItem = selectedItem;
                selectedItem = MENU_ITEM_PLATFORM_OPEN;
                pendingUrl = urlToOpen;
                return;
            }
            try {
                ((MIDlet) host.midlet).platformRequest(urlToOpen);
            } catch (Exception ign) {
            }
            host.midlet.destroyApp(true);
        } else if (pendingUrl != null) {
            GameCanvas.platformUrl = pendingUrl;
        }
    }
}
