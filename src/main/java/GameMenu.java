/*
 * Loads packed sprite and layout data, then draws and runs the in-game HUD and a three-item pause
 * menu. loadFrameData must run first: it fills subImageInfo and frameInfo from the "ud" stream and
 * builds frameCache, which getFrames, initComponents and UIComponent read for rectangles on a
 * 128x128 canvas. The image loading methods read the "ur" stream into the shared images array,
 * which drawFrame indexes through subImageInfo. updateMenu and drawMenu act on a small state stack
 * that pushState fills and popState drains. drawComponent is the per-type drawing callback that
 * UIComponent.draw calls with the component's center.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    /**
     * Decoded images, indexed by the image number stored in field 0 of a subImageInfo row; a null
     * slot has not been loaded or was released.
     */
    private static Image[] images;
    /**
     * One row per sub-image. Field 0 is an image index, or a negative value marking a layout
     * rectangle rather than a drawable. Fields 1 to 4 go to GameUtil.drawImageRegion as the
     * region, with 3 and 4 used as width and height. An optional field 5 is the transform.
     */
    private static short[][] subImageInfo;
    /**
     * Indexed [id][state][frame]. Each frame is a flat list of triples: sub-image row, x offset
     * and y offset, measured from the frame's center.
     */
    private static short[][][][] frameInfo;
    /**
     * Maps the decimal string of a packed frame key to that frame's layout rectangles. Each
     * rectangle is {marker, left, top, width, height} on a 128x128 canvas whose center is (64,
     * 64). Frames without rectangles have no entry.
     */
    private static Hashtable frameCache;
    /**
     * Rectangle in the same five-field layout covering the whole 128x128 canvas, so drawAt centers
     * frames on (64, 64).
     */
    private static int[] defaultRect = {0, 0, 0, 128, 128};
    private static int currentState;
    /**
     * Holds menu state numbers from index 0 to stackTop; -1 marks an unused slot, and stackTop is
     * -1 when the stack is empty.
     */
    private static int[] stateStack = new int[15];
    private static int stackTop = -1;
    private static GunnerUnit frameSource;
    /**
     * Shared counter for the health indicator animation; drawComponent wraps it to the length of
     * whichever cycle is currently shown.
     */
    private static byte animFrame;
    private static int[][] iconIds = {{0x10201, 0x10202, 0x10203, 0x10204, 0x10205, 0x10206, 0x10207, 0x10208, 0x10209, 0x1020A}, {0x1020B, 0x1020C, 0x1020D, 0x1020E, 0x1020F, 0x10210, 0x10211, 0x10212, 0x10213, 0x10214}};
    private static UIComponent healthPanel = new UIComponent(0, 0x10000, null);
    private static UIComponent weaponPanel = new UIComponent(2, 0x10200, null);
    private static UIComponent infoPanel;
    private static UIComponent pauseMenuPanel;
    /**
     * Scratch holder for the last rectangle list fetched by initComponents or updateMenu.
     */
    private static int[][] frames;
    /**
     * Set when the first menu item is confirmed; the next updateMenu call acts on it and clears
     * it.
     */
    private static boolean continueChosen;
    private static boolean exitPrompt;
    private static boolean controlsShown;
    /**
     * Highlighted pause menu item, kept in the range 0 to 2 by the wrapping in updateMenu.
     */
    private static int selectedIndex;
    private static UIComponent spritePanel;
    private static UIComponent framePanel;
    private static UIComponent primaryIcon;
    private static UIComponent secondaryIcon;
    private static int spriteLayout;
    private static int frameLayout;
    private static int iconLayout;

    static {
        new UIComponent(4, 0x10400, null);
        infoPanel = new UIComponent(1, 0x10100, null);
        pauseMenuPanel = new UIComponent(3, 0x10300, null);
        new UIComponent(8, 0x10402, null);
        selectedIndex = 0;
        // Frame keys of the layouts whose rectangles position the components built in
        // initComponents.
        spriteLayout = 0x20200;
        frameLayout = 0x20300;
        iconLayout = 0x20400;
    }

    /**
     * Reads the "ud" stream as length-prefixed big-endian short arrays: first the sub-image table,
     * then the nested frame table, with each level preceded by its own count. It then resets the
     * menu state stack and precomputes rectangle lists for every frame that references a marker
     * row.
     */
    public static void loadFrameData() {
        try {
            DataInputStream stream = GameUtil.openStream("ud");
            subImageInfo = new short[stream.readShort()][];
            for (int i = 0; i < subImageInfo.length; i++) {
                subImageInfo[i] = new short[stream.readShort()];
                for (int j = 0; j < subImageInfo[i].length; j++) subImageInfo[i][j] = stream.readShort();
            }
            frameInfo = new short[stream.readShort()][][][];
            for (int i = 0; i < frameInfo.length; i++) {
                frameInfo[i] = new short[stream.readShort()][][];
                for (int j = 0; j < frameInfo[i].length; j++) {
                    frameInfo[i][j] = new short[stream.readShort()][];
                    for (int k = 0; k < frameInfo[i][j].length; k++) {
                        frameInfo[i][j][k] = new short[stream.readShort()];
                        for (int m = 0; m < frameInfo[i][j][k].length; m++) frameInfo[i][j][k][m] = stream.readShort();
                    }
                }
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("loadFrameData()");
        }
        // The stack reset runs whether or not the read succeeded.
        currentState = -1;
        for (int i = stateStack.length - 1; i >= 0; i--) stateStack[i] = -1;
        frameCache = new Hashtable();
        Hashtable rectRecords = new Hashtable();
        // Marker rows are looked up by their index as a string. If none exist, frameCache stays
        // empty and getFrames returns null for every key.
        for (int i = 0; i < subImageInfo.length; i++) if (subImageInfo[i][0] < 0) rectRecords.put(String.valueOf(i), subImageInfo[i]);
        if (rectRecords.size() == 0) return;
        for (int i = 0; i < frameInfo.length; i++) {
            for (int j = 0; j < frameInfo[i].length; j++) {
                for (int k = 0; k < frameInfo[i][j].length; k++) {
                    Vector frameVector = new Vector();
                    // Only whole triples count: a trailing partial triple is ignored, and a frame
                    // with fewer than three values gets no cache entry.
                    int o = frameInfo[i][j][k].length / 3;
                    if (o == 0) continue;
                    for (int m = 0; m < o; m++) {
                        String subName = String.valueOf(frameInfo[i][j][k][m * 3]);
                        if (rectRecords.containsKey(subName)) {
                            short[] record = (short[]) rectRecords.get(subName);
                            short rectId = record[0];
                            short w = record[3];
                            short h = record[4];
                            short frameX = frameInfo[i][j][k][m * 3 + 1];
                            short frameY = frameInfo[i][j][k][m * 3 + 2];
                            // Converts the center offset to a top-left corner on the 128x128
                            // canvas: for frameX 10 and width 20, the left edge is 10 - 10 + 64 =
                            // 64. Element 0 keeps the marker value from the row.
                            frameVector.addElement(new int[]{rectId, frameX - (w >> 1) + 64, frameY - (h >> 1) + 64, w, h});
                        }
                    }
                    // Frames whose triples reference only drawable sub-images are not cached.
                    if (frameVector.size() == 0) continue;
                    int[][] rects = new int[frameVector.size()][];
                    frameVector.copyInto(rects);
                    // key packs id, state and frame index into one number
                    frameCache.put(String.valueOf(i << 16 | j << 8 | k), rects);
                }
            }
        }
    }

    /**
     * Loads every image in the "ur" stream in one pass. A slot count sizes images; then each entry
     * is an id, a byte length and the encoded image bytes. Does nothing once images exists, so
     * calling it again after releaseImages does not reload released slots.
     */
    public static void loadImages() {
        if (images != null) return;
        try {
            DataInputStream stream = GameUtil.openStream("ur");
            images = new Image[stream.readShort()];
            short count = stream.readShort();
            for (int i = 0; i < count; i++) {
                short id = stream.readShort();
                byte[] buffer = new byte[stream.readInt()];
                stream.readFully(buffer);
                images[id] = Image.createImage(buffer, 0, buffer.length);
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("loadImages()");
        }
    }

    /**
     * Passes -1 as the wildcard, so every sub-image used by any frame of any id and state is
     * loaded if not already present.
     */
    public static void loadAllImages() {
        loadImagesInRange(-1, -1, -1);
    }

    /**
     * Nulls each image referenced by the frames of id 6, state 0, skipping marker rows; images for
     * other ids and states are kept.
     */
    public static void releaseImages() {
        int i = -1, j = 0, id = 6;
        short[][][] states = null;
        short[][] stateFrames = null;
        short[] parts = null;
        int k = 0, l = 0;
        for (i = 0; i < frameInfo.length; i++) {
            if (i == id) {
                states = frameInfo[i];
                for (j = 0; j < states.length; j++) {
                    if (j == 0) {
                        stateFrames = states[j];
                        for (k = 0; k < stateFrames.length; k++) {
                            parts = stateFrames[k];
                            for (l = 0; l < parts.length; l += 3) {
                                int m = parts[l];
                                int n = subImageInfo[m][0];
                                if (n < 0) continue;
                                images[n] = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the images used by id 6, state 1 that are not already present.
     */
    public static void loadStageImages() {
        loadImagesInRange(6, 1, -1);
    }

    /**
     * Walks the frames matching wantId and wantS, with -1 matching any, and collects the image
     * numbers of their drawable sub-images that are still null. The same number can be collected
     * twice; loadImagesFrom only tests membership, so each image is still decoded once.
     */
    private static void loadImagesInRange(int wantId, int wantS, int wantT) {
        short[][][] states = null;
        short[][] stateFrames = null;
        short[] parts = null;
        Vector idList = new Vector();
        int i = 0, j = 0;
        for (i = 0; i < frameInfo.length; i++) {
            if (i == wantId || wantId == -1) {
                states = frameInfo[i];
                for (j = 0; j < states.length; j++) {
                    if (j == wantS || wantS == -1) {
                        stateFrames = states[j];
                        for (int k = 0; k < stateFrames.length; k++) {
                            parts = stateFrames[k];
                            for (int l = 0; l < parts.length; l += 3) {
                                int m = parts[l];
                                int n = subImageInfo[m][0];
                                if (n < 0 || images[n] != null) continue;
                                idList.addElement(new int[]{n});
                            }
                        }
                    }
                }
            }
        }
        int[] idArray = new int[idList.size()];
        for (int k = 0; k < idArray.length; k++) idArray[k] = ((int[]) idList.elementAt(k))[0];
        // An empty list still reads through the stream but loads nothing, because a non-null array
        // with no entries matches no id.
        loadImagesFrom("ur", idArray);
    }

    /**
     * Re-reads a stream in the loadImages format. It decodes only entries whose id is in
     * wantedIds, or all entries when wantedIds is null, and only when the slot is still null.
     * images must already be allocated by loadImages. Exceptions are swallowed, so a failed read
     * leaves the remaining slots as they were.
     */
    private static void loadImagesFrom(String filename, int[] wantedIds) {
        try {
            DataInputStream stream = GameUtil.openStream(filename);
            // The slot count is read and dropped because the array is not reallocated here.
            stream.readShort();
            for (short count = stream.readShort(), i = 0; i < count; i++) {
                short id = stream.readShort();
                int size = stream.readInt();
                boolean load = false;
                if (wantedIds != null) {
                    for (int j = 0; j < wantedIds.length; j++) if (wantedIds[j] == id) {
                        load = true;
                        break;
                    }
                } else load = true;
                if (!load || images[id] != null) {
                    stream.skip(size);
                    continue;
                }
                byte[] buffer = new byte[size];
                stream.readFully(buffer);
                images[id] = Image.createImage(buffer, 0, buffer.length);
            }
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cached rectangles for a packed key, or null when that frame had none. Callers
     * receive the cached arrays themselves.
     */
    public static int[][] getFrames(int id) {
        return (int[][]) frameCache.get(String.valueOf(id));
    }

    /**
     * Draws every drawable sub-image of the frame packed in key, centered on (x + x offset, y + y
     * offset). It subtracts half the width and height and anchors at top-left (20 is Graphics.TOP
     * | Graphics.LEFT). Marker triples are stepped over without drawing.
     */
    private static void drawFrame(Graphics g, int key, int x, int y) {
        int id = (key >> 16) & 0xFF;
        int state = (key >> 8) & 0xFF;
        int frame = key & 0xFF;
        short[] parts = frameInfo[id][state][frame];
        for (int i = 0, len = parts.length; i < len; ) {
            int subImageID = parts[i++];
            if (subImageInfo[subImageID][0] < 0) {
                i += 2;
                continue;
            }
            // Rows of five fields draw untransformed; a sixth field supplies the transform.
            int rotate = (subImageInfo[subImageID].length > 5) ? subImageInfo[subImageID][5] : 0;
            short xOffset = parts[i++];
            short yOffset = parts[i++];
            if (images[subImageInfo[subImageID][0]] == null) {
                System.out.println("UI image=null! subImgID=" + subImageID);
                System.out.println("\tid=" + id + "  state=" + state + "  frameID=" + frame);
            }
            GameUtil.drawImageRegion(g, images[subImageInfo[subImageID][0]], subImageInfo[subImageID][1], subImageInfo[subImageID][2], subImageInfo[subImageID][3],
                    subImageInfo[subImageID][4], x + xOffset - (subImageInfo[subImageID][3] >> 1),
                    y + yOffset - (subImageInfo[subImageID][4] >> 1), 20, rotate);
        }
    }

    /**
     * Centers the frame on the middle of a [marker, x, y, w, h] rectangle; for defaultRect that is
     * (0 + 64, 0 + 64).
     */
    private static void drawAt(Graphics g, int id, int[] space) {
        drawFrame(g, id, space[1] + (space[3] >> 1), space[2] + (space[4] >> 1));
    }

    public static void drawSprite(Graphics g, int id) {
        drawAt(g, id, defaultRect);
    }

    /**
     * Runs one tick of the current menu state. Returns -1 when no handled state is active, 2 on
     * the tick that leaves the pause menu to continue, and 0 otherwise.
     */
    public static int updateMenu() {
        int result;
        switch (currentState) {
            case 5:
                pauseMenuPanel.update();
                // Continue takes effect one call after it is chosen, so the panel gets one update
                // toward the exit target set below.
                if (continueChosen) {
                    continueChosen = false;
                    popState();
                    GameUtil.setGameState((byte) 4);
                    result = 2;
                    break;
                }
                // While the help view is open, only key mask 40960 is checked and the selection
                // keys are ignored.
                if (controlsShown) {
                    if (Input.pressed(40960)) {
                        Input.consume();
                        controlsShown = false;
                    }
                    result = 0;
                    break;
                }
                // Confirming the exit prompt pops the pause state and sets game state 2; key mask
                // 40960 only closes the prompt. The selection handling below still runs in the
                // same tick.
                if (exitPrompt) {
                    if (Input.pressed(4096) | Input.pressed(128)) {
                        Input.consume();
                        popState();
                        exitPrompt = false;
                        GameUtil.setGameState((byte) 2);
                    }
                    if (Input.pressed(40960)) {
                        Input.consume();
                        exitPrompt = false;
                    }
                }
                // Confirming sets a flag for the highlighted item; continue and help take effect
                // on later calls.
                if (Input.pressed(4096) || Input.pressed(128)) {
                    switch (selectedIndex) {
                        case 0:
                            continueChosen = true;
                            break;
                        case 1:
                            controlsShown = true;
                            break;
                        case 2:
                            exitPrompt = true;
                            break;
                        default:
                            break;
                    }
                }
                // Key mask 2 moves the highlight forward and mask 1 moves it back, each wrapping
                // around the three items.
                if (Input.pressed(2)) {
                    Input.consume();
                    if (selectedIndex + 1 > 2) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex++;
                    }
                }
                if (Input.pressed(1)) {
                    Input.consume();
                    if (selectedIndex - 1 < 0) {
                        selectedIndex = 2;
                    } else {
                        selectedIndex--;
                    }
                }
                // Sends the pause panel toward rectangle 7 of layout 0x20000 at speed -1.
                if (continueChosen) {
                    frames = getFrames(0x20000);
                    pauseMenuPanel.setTarget(frames[7], -1);
                }
                return 0;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Draws each stacked state from the bottom up; only state 5 has a drawing. For it, the weapon
     * and info panels are drawn, then GameUtil.fillScreen is called with 0, then the menu frame
     * and its three labels are drawn.
     */
    public static void drawMenu(Graphics g) {
        for (int index = 0; index <= stackTop; index++) switch (stateStack[index]) {
            case 5: {
                weaponPanel.draw(g);
                infoPanel.draw(g);
                GameUtil.fillScreen(g, 0);
                // Rectangles 1 to 3 of frame 0x10300 place the three labels: each is centered on
                // its rectangle's horizontal middle, with its top at the rectangle's top.
                int[][] items = getFrames(0x10300);
                drawSprite(g, 0x10300);
                for (int i = 0; i < 3; i++) {
                    switch (i) {
                        case 0: {
                            // The highlighted item is drawn in red and the others in white.
                            if (i == selectedIndex) {
                                g.setColor(0xff0000);
                                g.drawString("继续游戏", items[i + 1][1] + items[i + 1][3] / 2, items[i + 1][2], Graphics.HCENTER | Graphics.TOP);
                            } else {
                                g.setColor(0xffffff);
                                g.drawString("继续游戏", items[i + 1][1] + items[i + 1][3] / 2, items[i + 1][2], Graphics.HCENTER | Graphics.TOP);
                            }
                        }
                        break;
                        case 1: {
                            if (i == selectedIndex) {
                                g.setColor(0xff0000);
                                g.drawString("帮助", items[i + 1][1] + items[i + 1][3] / 2, items[i + 1][2], Graphics.HCENTER | Graphics.TOP);
                            } else {
                                g.setColor(0xffffff);
                                g.drawString("帮助", items[i + 1][1] + items[i + 1][3] / 2, items[i + 1][2], Graphics.HCENTER | Graphics.TOP);
                            }
                        }
                        break;
                        case 2: {
                            if (i == selectedIndex) {
                                g.setColor(0xff0000);
                                g.drawString("返回主菜单", items[i + 1][1] + items[i + 1][3] / 2, items[i + 1][2], Graphics.HCENTER | Graphics.TOP);
                            } else {
                                g.setColor(0xffffff);
                                g.drawString("返回主菜单", items[i + 1][1] + items[i + 1][3] / 2, items[i + 1][2], Graphics.HCENTER | Graphics.TOP);
                            }
                        }
                        break;
                    }
                    g.setColor(0xffffff);
                    g.drawString("确定", 0, 118, Graphics.BOTTOM | Graphics.LEFT);
                }
                // The help and exit overlays are drawn last so they cover the menu.
                if (controlsShown) {
                    GameUtil.fillScreen(g, 0);
                    g.setColor(0xffffff);
                    String controlsText = "【操作说明】&2、4、6、8及方向键：四方向移动&左软键：系统菜单、确定&右软键：返回&5键或导航中键：举枪、开枪、确定&0键：切换目标";
                    int textWidth = MathUtil.drawScrollText(g, controlsText, GameUtil.scrollX, new int[]{0, 5, 5, 118, 103}, Graphics.HCENTER | Graphics.TOP);
                    // Scrolls two pixels per draw and restarts at the right edge (128) once the
                    // text has moved fully past the left edge plus 10 pixels. For a width of 300,
                    // that is when scrollX drops below -310.
                    GameUtil.scrollX -= 2;
                    if (GameUtil.scrollX < -textWidth - 10) GameUtil.scrollX = 128;
                    g.setColor(0xFFFF00);
                    g.drawString("返回", 128, 118, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (exitPrompt) {
                    GameUtil.fillScreen(g, 0xF4E7CB);
                    g.setColor(0);
                    g.drawString("返回主菜单吗？", 64, 64, Graphics.HCENTER | Graphics.BASELINE);
                    g.drawString("确定", 0, 118, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("返回", 128, 118, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
            break;
            default:
                break;
        }
    }

    // always opens the pause menu state (5); the argument is not used
    public static void pushState(int state) {
        // If state 5 is already on the stack, the stack is cut back to that entry; otherwise 5 is
        // pushed. So this method never adds a second entry, well within the 15 slots.
        boolean overwrite = false;
        for (int s = 0; s <= stackTop; s++) if (stateStack[s] == 5) {
            overwrite = true;
            stackTop = s;
            currentState = stateStack[stackTop];
            break;
        }
        if (!overwrite) {
            currentState = 5;
            stackTop++;
            stateStack[stackTop] = currentState;
        }
    }

    /**
     * Drops the top entry and makes the one below current. On an empty stack, currentState becomes
     * -1 and stackTop is clamped at -1, so extra pops are harmless.
     */
    private static void popState() {
        stackTop--;
        if (stackTop >= 0) {
            currentState = stateStack[stackTop];
        } else {
            currentState = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    /**
     * Fills the rectangle black, one pixel short in width and height, then restores the caller's
     * color.
     */
    private static void fillBox(Graphics g, int[] rect, int style) {
        int x = rect[1], y = rect[2], w = rect[3], h = rect[4];
        int c = g.getColor();
        g.setColor(0);
        g.fillRect(x, y, w - 1, h - 1);
        g.setColor(c);
    }

    /**
     * Draws the first icon of the given row three times, each copy shifted right by 10 pixels for
     * row 0 or 11 for row 1.
     */
    private static void drawButton(int index, int[] rect, Graphics g, int row) {
        drawAt(g, iconIds[row][0], rect);
        int[] second = {rect[0], rect[1] + ((row == 0) ? 10 : 11), rect[2], rect[3], rect[4]};
        drawAt(g, iconIds[row][0], second);
        int[] third = {second[0], second[1] + ((row == 0) ? 10 : 11), second[2], second[3], second[4]};
        drawAt(g, iconIds[row][0], third);
    }

    /**
     * Per-type drawing callback used by UIComponent.draw, with (x, y) as the component center.
     * Types 3, 4 and 8 first blacken a rectangle taken from the component's frame, so the frame
     * drawn over it has a solid background.
     */
    public static void drawComponent(Graphics g, int type, int x, int y, UIComponent c) {
        switch (type) {
            case 0: {
                drawFrame(g, 0x10000, x, y);
                // Without a player, only the panel frame is drawn.
                if (GameUtil.player == null) return;
                int[][] rects = c.getTransformedFrames();
                int current = GameUtil.player.attrs[4];
                int max = GameUtil.player.attrs[5];
                animFrame++;
                // Picks an animation by thirds of attrs[5]. With 90, values above 60 cycle 9
                // frames from 0x30000, values above 30 cycle 11 frames from 0x30100, and anything
                // else cycles 7 frames from 0x30200. The counter is incremented before the wrap
                // check, so drawn frame numbers stay within each cycle.
                if (current > (max / 3 << 1)) {
                    if (animFrame >= 9) animFrame = 0;
                    drawAt(g, 0x30000 + animFrame, rects[1]);
                } else if (current > (max / 3)) {
                    if (animFrame >= 11) animFrame = 0;
                    drawAt(g, 0x30100 + animFrame, rects[1]);
                } else {
                    if (animFrame >= 7) animFrame = 0;
                    drawAt(g, 0x30200 + animFrame, rects[1]);
                }
            }
            break;
            case 1:
                drawFrame(g, 0x10100, x, y);
                break;
            case 2: {
                // Type 2 ignores the component position and always draws on the full canvas.
                drawSprite(g, 0x10200);
                int[][] rects = getFrames(0x10200);
                if (GunnerUnit.weaponType != 1 && GunnerUnit.weaponType != 2) {
                    drawButton(0, rects[1], g, 1);
                    drawButton(0, rects[0], g, 0);
                }
            }
            break;
            case 3: {
                int[][] rects = c.getTransformedFrames();
                fillBox(g, rects[1], 0);
                drawFrame(g, 0x10300, x, y);
            }
            break;
            case 4: {
                int[][] rects = c.getTransformedFrames();
                fillBox(g, rects[1], 0);
                drawFrame(g, 0x10400, x, y);
                // Marks rectangles 2 through 10 of the component's frame with frame 0x10401.
                for (int i = 2; i <= 10; i++) drawAt(g, 0x10401, rects[i]);
            }
            break;
            case 5:
                drawSprite(g, 0x10500);
                break;
            case 6:
                drawFrame(g, 0x10600, x, y);
                break;
            case 7:
                // Type 7 draws whichever frame the component was built with, which lets two
                // components share the type.
                drawFrame(g, c.getFrameId(), x, y);
                break;
            case 8:
                fillBox(g, c.getTransformedFrames()[0], 0);
                drawFrame(g, 0x10402, x, y);
                break;
            default:
                System.out.println("ERROR >> GameMenu.drawComponent():没有相应的组件定义！");
        }
    }

    /**
     * Needs loadFrameData first. Moves the three HUD panels onto rectangles 2, 6 and 4 of layout
     * 0x20000, and builds the four type-indexed components centered on rectangles of their
     * layouts.
     */
    public static void initComponents() {
        frames = GameMenu.getFrames(0x20000);
        healthPanel.moveTo(frames[2]);
        weaponPanel.moveTo(frames[6]);
        infoPanel.moveTo(frames[4]);
        frames = GameMenu.getFrames(spriteLayout);
        spritePanel = new UIComponent(5, 0x10500, frames[2]);
        frames = GameMenu.getFrames(frameLayout);
        framePanel = new UIComponent(6, 0x10600, frames[2]);
        frames = GameMenu.getFrames(iconLayout);
        primaryIcon = new UIComponent(7, 0x10700, frames[2]);
        secondaryIcon = new UIComponent(7, 0x10701, frames[4]);
        frameSource = GameUtil.player;
    }

    /**
     * The play HUD: health, weapon and info panels.
     */
    public static void drawHud(Graphics g) {
        healthPanel.draw(g);
        weaponPanel.draw(g);
        infoPanel.draw(g);
    }

    /**
     * Draws one of the components built by initComponents, so it must run after that; types other
     * than 0 to 3 draw nothing.
     */
    public static void drawComponentByType(Graphics g, byte type) {
        switch (type) {
            case 0:
                spritePanel.draw(g);
                break;
            case 1:
                framePanel.draw(g);
                break;
            case 2:
                primaryIcon.draw(g);
                break;
            case 3:
                secondaryIcon.draw(g);
                break;
        }
    }

    /**
     * Returns the cached rectangles of the frame used by the matching drawComponentByType
     * component. Returns null for other types or for frames without rectangles.
     */
    public static int[][] getFramesByType(byte type) {
        int[][] result = null;
        switch (type) {
            case 0:
                result = GameMenu.getFrames(0x10500);
                break;
            case 1:
                result = GameMenu.getFrames(0x10600);
                break;
            case 2:
                result = GameMenu.getFrames(0x10700);
                break;
            case 3:
                result = GameMenu.getFrames(0x10701);
                break;
        }
        return result;
    }

}
