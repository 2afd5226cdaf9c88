/*
 * Provides the angle, trigonometry, box and random helpers that movement, aiming and shots share,
 * along with a scrolling text drawer and a stream format for short tables. The rounded cosMul and
 * sinMul turn an angle and a length into whole-pixel offsets. Both overlap tests count touching
 * edges as inside.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Angles are whole degrees with an upward y axis: 0 is right and 90 is up. Boxes are short[4]
 * laid out as {x1, y1, x2, y2}.
 */
public final class MathUtil {
  private static final Random random = new Random();

  /** Degrees 0..359 of the offset (dx, dy), y up. */
  public static int angleOf(int dx, int dy) {
    // atan2 gives -180..180, and floor with + 0.5 rounds half up. Example: (-1, -1) gives -135,
    // which becomes 225; (0, 10) gives 90; (0, 0) gives 0.
    int angle = (int) Math.floor(Math.toDegrees(Math.atan2(dy, dx)) + 0.5);
    return angle < 0 ? angle + 360 : angle % 360;
  }

  public static int cosMul(int v, int angle) {
    // Rounded to the nearest integer. Example: cosMul(12, 135) = floor(-8.485 + 0.5) = -8, and
    // cosMul(8, 90) is 0 even though the cosine is only nearly zero.
    return (int) Math.floor(v * Math.cos(Math.toRadians(angle)) + 0.5);
  }

  public static int sinMul(int v, int angle) {
    return (int) Math.floor(v * Math.sin(Math.toRadians(angle)) + 0.5);
  }

  public static boolean inBox(int x, int y, int x1, int y1, int x2, int y2) {
    // All four edges are inclusive.
    return x >= x1 && x <= x2 && y >= y1 && y <= y2;
  }

  public static boolean overlaps(short[] a, short[] b) {
    // Boxes that only touch at an edge count as overlapping.
    return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
  }

  public static int distance(int dx, int dy) {
    // The square root is truncated. Example: (3, 4) gives 5, and (1, 1) gives 1.
    return (int) Math.sqrt(dx * dx + dy * dy);
  }

  /** 0..n-1. */
  public static int random(int n) {
    return random.nextInt(n);
  }

  public static boolean chance(int percent) {
    // Example: 30 is true for the rolls 0..29, that is 30 of 100; 0 is never true and 100 is
    // always true.
    return random(100) < percent;
  }

  /**
   * Draws the lines of text, split at '&', lineHeight apart inside rect {id, x, y, w, h} and
   * clipped to it, each at x with the given anchor. Returns the width of the widest line.
   */
  public static int drawScrollText(Graphics g, String text, int x, int[] rect, int anchor) {
    g.setFont(UiText.smallFont);
    g.setClip(rect[1], rect[2], rect[3], rect[4]);
    int widest = 0;
    int y = rect[2];
    // start moves one past each separator, so a trailing '&' draws a final empty line, and empty
    // text draws one empty line.
    for (int start = 0; start <= text.length(); y += UiText.lineHeight) {
      int end = text.indexOf('&', start);
      // The last line has no separator and runs to the end of the text.
      if (end < 0) end = text.length();
      String line = text.substring(start, end);
      widest = Math.max(widest, UiText.smallFont.stringWidth(line));
      g.drawString(line, x, y, anchor);
      start = end + 1;
    }
    GameUtil.resetClip(g);
    return widest;
  }

  public static void writeWeapons(short[][] weapons, DataOutputStream out) throws IOException {
    // The format is a count, then for each row its length followed by its values. Example: {{1,
    // 2}, {}} writes 2, 2, 1, 2, 0.
    out.writeShort(weapons.length);
    for (int i = 0; i < weapons.length; i++) {
      out.writeShort(weapons[i].length);
      for (int j = 0; j < weapons[i].length; j++) out.writeShort(weapons[i][j]);
    }
  }

  public static short[][] readWeapons(DataInputStream in) throws IOException {
    // Reads exactly the layout that writeWeapons writes, all as shorts.
    short[][] weapons = new short[in.readShort()][];
    for (int i = 0; i < weapons.length; i++) {
      weapons[i] = new short[in.readShort()];
      for (int j = 0; j < weapons[i].length; j++) weapons[i][j] = in.readShort();
    }
    return weapons;
  }
}
