/*
 * Runs the game on a fixed-rate thread. Each tick it updates either the main menu or play, and
 * then repaints into a 128x128 area centred on the screen. All game state is static: the unit
 * list, the player, the sprites and the selection, which units, shots and menus read directly.
 * newLevel must run before play starts, because it builds the sprites and units that update and
 * paint index. Key events from the UI thread are turned into bits and passed to Input. The loop
 * reads them once per tick and then clears them. The player is saved to a record store when play
 * returns to the menu, and loaded again from the menu's second item.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and loop, its state and the services the units and menus call. Game state 2
 * is the main menu and 4 is play; the 128x128 game area is centred on the screen.
 */
public final class GameUtil extends Canvas implements Runnable {
  public static final int LEVEL_WIDTH = 256;
  public static final int LEVEL_HEIGHT = 192;
  /**
   * 83 ms gives about 12 ticks per second.
   */
  private static final int TICK_MILLIS = 83;
  private static final String SAVE_STORE = "gunner";

  public static GameMIDlet midlet;
  public static GunnerUnit player;
  /** units[0] is the player. */
  public static Actor[] units;
  public static Actor selected;
  public static Actor focusActor;
  public static int focusIndex;
  public static short[] activeIds;
  public static int activeCount;
  /** True while the pause menu is open. */
  public static boolean paused;
  public static Sprite[] sprites;
  /** The sprite that holds the unit icons. */
  public static int iconIndex;
  /**
   * 128 starts the help text just past the right edge of the game area, so it scrolls in from the
   * right.
   */
  public static int scrollX = 128;
  private static byte gameState = 2;
  private static int menuIndex;
  /** -1 for the main menu's list, else the index of the item whose page is open. */
  private static int menuPage = -1;
  private static boolean running = true;
  /** UiText.hints as one '&'-separated text for the help page, joined on first use. */
  private static String hintsText;

  public GameUtil(GameMIDlet owner) {
    midlet = owner;
    setFullScreenMode(true);
    GameMenu.loadFrameData();
    GameMenu.loadImages();
    GameMenu.initComponents();
  }

  public static DataInputStream openStream(String name) {
    // The leading slash makes the name relative to the root of the application's resources.
    return new DataInputStream(GameUtil.class.getResourceAsStream("/" + name));
  }

  public static void drawImageRegion(Graphics g, Image image, int sx, int sy, int w, int h,
      int x, int y, int anchor, int rotate) {
    // Reorders the arguments into drawRegion's order, which takes the transform before the
    // position.
    g.drawRegion(image, sx, sy, w, h, rotate, x, y, anchor);
  }

  public static void fillScreen(Graphics g, int colour) {
    g.setColor(colour);
    // Only the 128x128 game area is filled, relative to the translation that paint sets up.
    g.fillRect(0, 0, 128, 128);
  }

  public static void resetClip(Graphics g) {
    g.setClip(0, 0, 128, 128);
  }

  /** Leaving play for the main menu saves the player. */
  public static void setGameState(byte state) {
    // The player is only saved on a change from play (4) to the main menu (2); any other change
    // just sets the state.
    if (state == 2 && gameState == 4) {
      savePlayer();
    }
    gameState = state;
  }

  public static Actor getActor(short id) {
    // A linear search on stats[1]; it returns the first match, or null when no unit has that id.
    for (int i = 0; i < units.length; i++) {
      if (units[i].stats[1] == id) {
        return units[i];
      }
    }
    return null;
  }

  /** A short tone; there are no sound files, and a failure is ignored. */
  public static void play(byte channel, short id) {
    try {
      // The channel is ignored. id raises the tone's note from 72, and each tone plays for 100 ms
      // at volume 60.
      Manager.playTone(72 + id, 100, 60);
    } catch (Exception e) {
    }
  }

  /** The level: the player, three targets, a kind-0 and a kind-1 trigger. */
  public static void newLevel() {
    short[][] gunnerAnimations = new short[15][];
    for (int a = 0; a < gunnerAnimations.length; a++) {
      // Rows 0-5 have one action frame at tick 3, rows 6-8 have two at ticks 2 and 4, and rows
      // 9-14 have none.
      gunnerAnimations[a] = animation(a < 6 ? 3 : a < 9 ? 2 : -1, a >= 6 && a < 9 ? 4 : -1);
    }
    short[][] iconAnimations = new short[7][];
    // Only rows 3 to 6 are filled; rows 0 to 2 stay null.
    for (int a = 3; a < iconAnimations.length; a++) {
      iconAnimations[a] = new short[]{0, 1, 2};
    }
    short[][] still = {{0}};
    sprites = new Sprite[]{new Sprite(12, 28, 0x4080FF, 3, gunnerAnimations),
        new Sprite(12, 20, 0xC04040, 1, still), new Sprite(6, 6, 0xFFFFFF, 3, iconAnimations),
        new Sprite(24, 24, 0x808040, 1, still)};
    iconIndex = 2;
    player = new GunnerUnit();
    // Sets the player's aim cone to 90 degrees.
    player.stats[23] = 90;
    // place runs reset before target fills in attrs, because reset allocates attrs. The array
    // order also sets the shot-mask bit and the draw order of each unit.
    units = new Actor[]{place(player, 1, 0, 40, 100), target(2, 100, 104, 4),
        target(3, 150, 150, 5), target(4, 210, 130, 4), place(new TriggerUnit(0), 5, 3, 60, 40),
        place(new TriggerUnit(1), 6, 3, 200, 60)};
    // Set after reset so the flag survives it. The state is set last so selectAnimation sees the
    // final stats.
    player.setFlag(8);
    player.setState((short) 0);
    // Units 4 and 5 are the triggers; their 24x24 box matches sprite 3.
    for (int i = 4; i < units.length; i++) {
      units[i].attrs[8] = units[i].attrs[9] = 24;
    }
    // Copies every unit's id in array order, so activeIds[i] is the id of units[i].
    activeCount = units.length;
    activeIds = new short[activeCount];
    for (int i = 0; i < activeCount; i++) {
      activeIds[i] = units[i].stats[1];
    }
    selected = focusActor = null;
    paused = false;
    // Clearing the shots stops any shot left over from the previous level from flying into the new
    // one.
    Shot.clear();
  }

  /** Twelve ticks of three frames, with action frames at the given ticks (-1 for none). */
  private static short[] animation(int firstAction, int secondAction) {
    short[] frames = new short[12];
    for (int i = 0; i < frames.length; i++) {
      // Each group of four ticks shows one frame, and the ACTION bit marks action ticks. Example:
      // with firstAction 3, entry 3 is 0 | 0x100 = 256, and entry 5 is frame 1.
      frames[i] = (short) (i / 4 | (i == firstAction || i == secondAction ? Sprite.ACTION : 0));
    }
    return frames;
  }

  private static Actor place(Actor actor, int id, int sprite, int x, int y) {
    actor.stats[1] = (short) id;
    actor.stats[6] = (short) sprite;
    actor.stats[8] = (short) x;
    actor.stats[9] = (short) y;
    // reset runs after the position and sprite are set, so it can read them.
    actor.reset();
    return actor;
  }

  private static Actor target(int id, int x, int y, int kind) {
    Actor target = place(new IdleUnit(), id, 1, x, y);
    // attrs[1] holds the target's kind. The 10x10 box is smaller than the 12x20 sprite.
    target.attrs[1] = kind;
    target.attrs[4] = target.attrs[5] = 450;
    target.attrs[8] = target.attrs[9] = 10;
    target.setFlag(8);
    return target;
  }

  private static void savePlayer() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      player.saveState(new DataOutputStream(bytes));
      RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
      // The first record in a new store gets id 1, so later saves overwrite record 1 in place.
      if (store.getNumRecords() == 0) {
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
      } else {
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // A failed save is only printed, and play still returns to the menu.
      System.out.println("savePlayer(): " + e);
    }
  }

  /** Without a save this leaves the new player as it is. */
  private static void loadPlayer() {
    try {
      // Passing false makes the open fail when nothing has been saved; the empty catch then leaves
      // the new player as it is.
      RecordStore store = RecordStore.openRecordStore(SAVE_STORE, false);
      player.loadState(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /** One tick of the current game state; presses are cleared after it. */
  public static void update() {
    if (gameState == 2) {
      updateMainMenu();
    } else if (gameState == 4) {
      updatePlay();
    }
    // Presses are cleared only after the state update has read them, so each press is seen for
    // exactly one tick.
    Input.nextTick();
  }

  private static void updatePlay() {
    // While the menu reports an open page, the whole tick goes to it and no units move.
    paused = GameMenu.updateMenu() != -1;
    if (paused) {
      return;
    }
    if (Input.pressed(4096)) {
      // The menu key's press is consumed so that the menu just opened does not see the same press.
      Input.consume();
      GameMenu.pushState(5);
      paused = true;
      return;
    }
    if (Input.pressed(2048)) {
      // Pound cycles the weapon 0 -> 1 -> 2 -> 0.
      GunnerUnit.weaponType = (byte) ((GunnerUnit.weaponType + 1) % 3);
    }
    for (int i = 0; i < units.length; i++) {
      // Units flagged 256 are skipped entirely. Dead units (128) still update.
      if (!units[i].hasFlag(256)) {
        units[i].update();
      }
    }
    // Shots move after all units, so a shot spawned this tick already flies its first steps before
    // the repaint.
    Shot.updateAll();
  }

  private static void updateMainMenu() {
    String[] items = UiText.menuItems;
    // While a page is open, only the right soft key works, and it goes back to the list.
    if (menuPage >= 0) {
      if (Input.pressed(32768)) {
        menuPage = -1;
      }
      return;
    }
    if (Input.pressed(1)) {
      // Adding length - 1 before the modulo keeps the value non-negative. Example: with 5 items,
      // index 0 moves up to 4.
      menuIndex = (menuIndex + items.length - 1) % items.length;
    }
    if (Input.pressed(2)) {
      menuIndex = (menuIndex + 1) % items.length;
    }
    // Either the left soft key or key 5 confirms.
    if (Input.pressed(4096 | 128)) {
      switch (menuIndex) {
        case 0:
        case 1:
          newLevel();
          // Continue first builds a fresh level and then overwrites the player with the save, so
          // the targets and triggers always start new.
          if (menuIndex == 1) {
            loadPlayer();
          }
          setGameState((byte) 4);
          break;
        case 2:
        case 3:
          menuPage = menuIndex;
          // Restarts the help scroll from the right edge each time a page opens.
          scrollX = 128;
          break;
        case 4:
          // Clearing running ends run's loop after the current tick.
          running = false;
          midlet.notifyDestroyed();
          break;
      }
    }
  }

  public void run() {
    while (running) {
      long start = System.currentTimeMillis();
      update();
      repaint();
      serviceRepaints();
      // Sleeps for whatever is left of the 83 ms tick. The 10 ms floor still yields to key events
      // when a tick runs long.
      long rest = TICK_MILLIS - (System.currentTimeMillis() - start);
      try {
        // An interrupt ends the loop thread for good.
        Thread.sleep(Math.max(10, rest));
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  protected void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    // Example: a 240x320 screen gives left 56 and top 96.
    int left = (getWidth() - 128) / 2;
    int top = (getHeight() - 128) / 2;
    // Every later drawing and clip uses coordinates inside the game area.
    g.translate(left, top);
    resetClip(g);
    g.setFont(UiText.defaultFont);
    if (gameState == 2) {
      drawMainMenu(g);
    } else {
      drawPlay(g);
    }
    // Undoes the translation made above.
    g.translate(-left, -top);
  }

  private static void drawPlay(Graphics g) {
    int cameraX = Camera.getX();
    int cameraY = Camera.getY();
    fillScreen(g, 0x305030);
    // Ground lines every 32 pixels show the view moving over the level.
    g.setColor(0x406040);
    for (int i = 0; i < 5; i++) {
      // The offset makes the grid move against the camera. Example: cameraX 40 gives offset 8, so
      // the lines fall at x -8, 24, 56, 88 and 120.
      g.drawLine(i * 32 - cameraX % 32, 0, i * 32 - cameraX % 32, 128);
      g.drawLine(0, i * 32 - cameraY % 32, 128, i * 32 - cameraY % 32);
    }
    // Drawn from the last unit to the first, so the triggers lie under the player.
    for (int i = units.length - 1; i >= 0; i--) {
      Actor unit = units[i];
      if (!unit.hasFlag(16 | 128 | 256)) {
        // stats[4] lifts the sprite off the ground, and the sprite's bottom centre sits on the
        // unit's position.
        sprites[unit.stats[6]].drawFrame(g, unit.stats[7], unit.timers,
            unit.stats[8] - cameraX, unit.stats[9] - cameraY - unit.stats[4], false);
      }
    }
    Shot.drawAll(g);
    player.drawHealthBar(g, player.stats[8] - cameraX, player.stats[9] - cameraY);
    if (player.target != null) {
      GunnerUnit.drawUnitIcon(g, player.target, 20);
    }
    if (selected != null) {
      GunnerUnit.drawSelectIcon(g, selected, 0);
    }
    GameMenu.drawHud(g);
    GameMenu.drawMenu(g);
  }

  private static void drawMainMenu(Graphics g) {
    fillScreen(g, 0);
    g.setColor(0xFFFFFF);
    if (menuPage == 2) {
      g.drawString(midlet.getAppProperty("MIDlet-Name"), 64, 40, Graphics.HCENTER | Graphics.TOP);
      g.drawString(midlet.getAppProperty("MIDlet-Version"), 64, 60,
          Graphics.HCENTER | Graphics.TOP);
    } else if (menuPage == 3) {
      // The hint list is joined once and kept, so later frames reuse the same string.
      if (hintsText == null) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < UiText.hints.length; i++) {
          text.append(i == 0 ? "" : "&").append(UiText.hints[i]);
        }
        hintsText = text.toString();
      }
      int width = MathUtil.drawScrollText(g, hintsText, scrollX,
          new int[]{0, 0, 4, 128, 110}, Graphics.LEFT | Graphics.TOP);
      // Moves the text 2 pixels left per frame.
      scrollX -= 2;
      // Wraps once the widest line has fully left the area. Example: width 200 restarts at 128
      // when scrollX reaches -202.
      if (scrollX < -width) scrollX = 128;
    } else {
      for (int i = 0; i < UiText.menuItems.length; i++) {
        g.setColor(i == menuIndex ? 0xFF0000 : 0xFFFFFF);
        g.drawString(UiText.menuItems[i], 64, 16 + i * 20, Graphics.HCENTER | Graphics.TOP);
      }
      g.setColor(0xFFFFFF);
      // The label for the left soft key, which confirms in the list.
      g.drawString("确定", 0, 118, Graphics.BOTTOM | Graphics.LEFT);
      // Returning here keeps the list from showing the back label that the pages draw below.
      return;
    }
    g.setColor(0xFFFF00);
    g.drawString("返回", 128, 118, Graphics.BOTTOM | Graphics.RIGHT);
  }

  protected void keyPressed(int keyCode) {
    // Unmapped keys give bit 0, which changes no held or pressed bits.
    Input.keyDown(Input.bitOf(this, keyCode));
  }

  protected void keyReleased(int keyCode) {
    Input.keyUp(Input.bitOf(this, keyCode));
  }
}
