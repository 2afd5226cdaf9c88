/*
 * Turns key codes into bits and keeps three sets of them. Held bits follow key down and up.
 * Pressed bits gather every press until the tick ends. Double bits mark a second press of the same
 * key within the tap window. The UI thread writes the bits through synchronized methods, and the
 * game thread reads them during a tick and then clears the presses with nextTick. Because a press
 * outlives its release until the tick ends, a tap shorter than one tick is still seen.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Key state as bits: 1 up, 2 down, 4 left, 8 right, 16 key 0, 32 key 1, 64 key 3, 128 key 5,
 * 256 key 7, 512 key 9, 1024 star, 2048 pound, 4096 left soft, 16384 select, 32768 right soft.
 */
public final class Input {
  /** Ticks within which a second press of the same key counts as a double tap. */
  private static final int DOUBLE_TAP_TICKS = 4;

  private static int heldBits;
  private static int pressedBits;
  private static int doubleBits;
  private static int lastBit;
  private static int lastTick;
  private static int tick;

  /**
   * Digits are mapped by key code before game actions, since the emulator gives key 1 the action
   * GAME_A.
   */
  public static int bitOf(Canvas canvas, int keyCode) {
    switch (keyCode) {
      case Canvas.KEY_NUM2: return 1;
      case Canvas.KEY_NUM8: return 2;
      case Canvas.KEY_NUM4: return 4;
      case Canvas.KEY_NUM6: return 8;
      case Canvas.KEY_NUM0: return 16;
      case Canvas.KEY_NUM1: return 32;
      case Canvas.KEY_NUM3: return 64;
      case Canvas.KEY_NUM5: return 128;
      case Canvas.KEY_NUM7: return 256;
      case Canvas.KEY_NUM9: return 512;
      case Canvas.KEY_STAR: return 1024;
      case Canvas.KEY_POUND: return 2048;
      // The codes -6 and -7 map to the left and right soft-key bits.
      case -6: return 4096;
      case -7: return 32768;
    }
    switch (canvas.getGameAction(keyCode)) {
      case Canvas.UP: return 1;
      case Canvas.DOWN: return 2;
      case Canvas.LEFT: return 4;
      case Canvas.RIGHT: return 8;
      case Canvas.FIRE: return 16384;
    }
    // Any other key gives 0.
    return 0;
  }

  public static synchronized void keyDown(int bit) {
    // Example: a press of bit 2 at tick 10 and again at tick 13 gives 13 - 10 = 3 <= 4, so it
    // counts as a double. A press of any other key in between replaces lastBit and breaks the
    // pair.
    if (bit == lastBit && tick - lastTick <= DOUBLE_TAP_TICKS) {
      doubleBits |= bit;
    }
    lastBit = bit;
    lastTick = tick;
    heldBits |= bit;
    pressedBits |= bit;
  }

  public static synchronized void keyUp(int bit) {
    // Only the held bit is cleared; a press made this tick stays visible until nextTick.
    heldBits &= ~bit;
  }

  /** Pressed since the last tick. */
  public static boolean pressed(int mask) {
    // True when any bit of the mask was pressed. Example: a mask of 4096 | 128 matches either key.
    return (pressedBits & mask) != 0;
  }

  /** Down now. */
  public static boolean held(int mask) {
    return (heldBits & mask) != 0;
  }

  /** Pressed a second time within a few ticks. */
  public static boolean doubleTapped(int mask) {
    return (doubleBits & mask) != 0;
  }

  /** Forgets this tick's presses. */
  public static synchronized void consume() {
    pressedBits = 0;
    doubleBits = 0;
  }

  /** Called once per tick after the update. */
  public static void nextTick() {
    // Held keys survive the tick; only presses and doubles are cleared. The tick count measures
    // the double-tap window.
    consume();
    tick++;
  }
}
