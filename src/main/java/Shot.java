/*
 * Each tick, updateAll moves every live shot a fixed number of one-pixel steps, recomputing each
 * step from the start point. After each step it tests the shot against every unit's body box. A
 * mask of unit indices remembers which boxes the shot is already inside, so enter and leave events
 * fire once per crossing. A shot ends when it runs its distance or hits a unit flagged 8 and not
 * 128, and it is then dropped from the shared list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A shot flying from where it was fired along its angle (degrees, y up), one pixel a step, for
 * a given number of steps. Entering a unit's box calls onEntered and leaving it onLeft; the first
 * targetable unit it enters takes the hit and the shot ends.
 */
public final class Shot {
  /**
   * At 8 steps per tick, a 40-pixel shot lasts 5 ticks.
   */
  private static final int STEPS_PER_TICK = 8;
  private static final Vector shots = new Vector();

  private final Actor owner;
  public final int power;
  private final int startX;
  private final int startY;
  private final int z;
  private final int angle;
  private final int distance;
  private int step;
  private int x;
  private int y;
  /** Bit i is set while the shot is inside the box of GameUtil.units[i]. */
  private int inside;

  private Shot(Actor owner, int x, int y, int z, int angle, int distance, int power) {
    this.owner = owner;
    this.startX = this.x = x;
    this.startY = this.y = y;
    this.z = z;
    this.angle = angle;
    this.distance = distance;
    this.power = power;
  }

  /** The frame is the shooter's sprite frame, which the blank art does not use. */
  public static void spawn(Actor owner, int x, int y, int z, int angle, int distance, int power,
      int frame) {
    // The frame argument is not stored.
    shots.addElement(new Shot(owner, x, y, z, angle, distance, power));
  }

  public static void clear() {
    shots.removeAllElements();
  }

  public static void updateAll() {
    // Walks backward so that removing a shot does not skip the next one.
    for (int i = shots.size() - 1; i >= 0; i--) {
      if (!((Shot) shots.elementAt(i)).fly()) {
        shots.removeElementAt(i);
      }
    }
  }

  /** Returns false once the shot has ended. */
  private boolean fly() {
    Actor[] units = GameUtil.units;
    for (int n = 0; n < STEPS_PER_TICK; n++) {
      // Checked before moving, so a shot takes exactly distance steps.
      if (step >= distance) {
        return false;
      }
      step++;
      // Computing from the start each time keeps rounding errors from adding up along the path.
      x = startX + MathUtil.cosMul(step, angle);
      y = startY - MathUtil.sinMul(step, angle);
      for (int i = 0; i < units.length; i++) {
        Actor unit = units[i];
        // The shooter is never hit by its own shot, and removed units are ignored.
        if (unit == owner || unit.hasFlag(256)) {
          continue;
        }
        short[] box = unit.getBounds();
        boolean in = MathUtil.inBox(x, y, box[0], box[1], box[2], box[3]);
        // Entry is handled before the hit test, so triggers and dead units get onEntered while the
        // shot passes through them.
        if (in && (inside & 1 << i) == 0) {
          inside |= 1 << i;
          unit.onEntered(owner, this);
          // The hit ends the shot at once, so units later in the array are not tested on this
          // step.
          if (unit.hasFlag(8) && !unit.hasFlag(128)) {
            unit.onHit(this);
            return false;
          }
        } else if (!in && (inside & 1 << i) != 0) {
          inside &= ~(1 << i);
          unit.onLeft(owner, this);
        }
      }
    }
    return true;
  }

  public static void drawAll(Graphics g) {
    g.setColor(0xFFFF00);
    for (int i = 0; i < shots.size(); i++) {
      Shot shot = (Shot) shots.elementAt(i);
      // A 3x3 square centred on the shot and raised by its height z.
      g.fillRect(shot.x - Camera.getX() - 1, shot.y - Camera.getY() - shot.z - 1, 3, 3);
    }
  }
}
