/*
 * Keeps each unit's state in flat short and int arrays, which subclasses and the game loop index
 * directly. Each tick the loop calls update. It steps the animation timers, lets updateAi take
 * over, and otherwise runs the state hook chosen by stats[3], which subclasses override. setState
 * and turnTo always re-run selectAnimation, so a new state or facing gets a matching animation.
 * Shots call onEntered, onLeft and onHit. saveState and loadState write and read stats and then
 * attrs in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every unit in the level. stats: [0] flag bits, [1] id, [3] state, [4] z, [6] sprite,
 * [7] animation, [8] x, [9] y, [15] facing, [23] aim cone in degrees. timers: [0] the animation's
 * tick, [1] action frames counted since it started, [2] 1 once it has shown every frame. Flags: 8
 * in play and targetable, 16 hidden, 128 dead, 256 removed (neither updated nor drawn).
 */
public abstract class Actor {
  /** Degrees of each stats[15] facing, y up. */
  protected static final short[] facingAngles = {180, 0, 90, 270, 135, 45, 225, 315};

  /**
   * Static, so a single value is shared by every unit; nothing in this class reads or writes it.
   */
  public static boolean alertOn;

  /**
   * Stays null until reset runs, and each subclass sets its size. Indices read here are [2] speed,
   * [4] HP, [5] max HP, [8] body width and [9] body height.
   */
  public int[] attrs;
  public short[] stats = new short[24];
  public short[] timers = new short[3];
  public byte variant;
  public byte choice;
  public short action;
  public int idleTicks;
  public boolean hasTarget;
  public int selectIndex;

  /** Allocates attrs. */
  public abstract void reset();

  /**
   * Runs after every state or facing change and must set stats[7], normally through playAnimation
   * so the timers restart.
   */
  public abstract void selectAnimation();

  /**
   * Advances the animation, then runs updateAi; when that returns false, the handler of the
   * current state runs.
   */
  public void update() {
    // The timers step first, so state handlers and onActionFrame see this tick's frame.
    updateTimers();
    if (updateAi()) {
      return;
    }
    // A state not listed here gets only the timer step and updateAi.
    switch (stats[3]) {
      case 0:
        applyPendingAction();
        break;
      case 1:
        applyMove();
        break;
      case 5:
        updateFiring();
        break;
      case 6:
        updateStagger();
        break;
    }
  }

  public boolean updateAi() {
    return false;
  }

  public void applyPendingAction() {
  }

  public void applyMove() {
  }

  public void updateFiring() {
  }

  public void updateStagger() {
  }

  public void setState(short state) {
    stats[3] = state;
    selectAnimation();
  }

  public void playAnimation(short animation) {
    stats[7] = animation;
    // Clearing all three timers means a new animation never inherits a finished flag or an action
    // count from the one before it.
    timers[0] = timers[1] = timers[2] = 0;
  }

  /** Loops the animation and marks it finished once its last frame shows. */
  public void updateTimers() {
    // Example: a 12-entry animation counts ticks 1..11 and then wraps to 0. Reaching 11 sets the
    // finished flag, which stays set through later loops until playAnimation clears it.
    int length = GameUtil.sprites[stats[6]].length(stats[7]);
    if (++timers[0] >= length) {
      timers[0] = 0;
    }
    if (timers[0] == length - 1) {
      timers[2] = 1;
    }
  }

  public boolean animFinished() {
    return timers[2] != 0;
  }

  /** True while the current frame is an action frame of the animation. */
  public boolean onActionFrame() {
    return GameUtil.sprites[stats[6]].isActionFrame(stats[7], timers[0]);
  }

  /** Counts an action frame. */
  public void tick() {
    timers[1]++;
  }

  public int getPhase() {
    return timers[1];
  }

  public void turnTo(short facing) {
    stats[15] = facing;
    selectAnimation();
  }

  /** The facing nearest the direction to the other actor. */
  public short directionTo(Actor other) {
    // Screen y grows downward, so the y difference is taken as this minus other to get an upward
    // angle. Example: another unit 10 pixels straight above gives 90, whose nearest facing is 2.
    int angle = MathUtil.angleOf(other.stats[8] - stats[8], stats[9] - other.stats[9]);
    short best = 0;
    for (short facing = 1; facing < facingAngles.length; facing++) {
      // The comparison is strict, so a tie keeps the lower facing index.
      if (angleGap(angle, facing) < angleGap(angle, best)) {
        best = facing;
      }
    }
    return best;
  }

  private static int angleGap(int angle, int facing) {
    // Wraps round the circle. Example: angle 350 against facing 1 (0 degrees) gives min(350, 10) =
    // 10.
    int gap = Math.abs(angle - facingAngles[facing]);
    return Math.min(gap, 360 - gap);
  }

  /** The move speed. */
  public int getSpeed() {
    return attrs[2];
  }

  public boolean canMove() {
    return true;
  }

  /** Moves step pixels toward the facing, kept inside the level. */
  public void move(short facing, short step) {
    if (!canMove()) {
      return;
    }
    // y is subtracted because angles point up while screen y points down. Example: facing 2 (90
    // degrees) with step 8 changes x by 0 and y by -8.
    int x = stats[8] + MathUtil.cosMul(step, facingAngles[facing]);
    int y = stats[9] - MathUtil.sinMul(step, facingAngles[facing]);
    // The bounds are inclusive, so a unit can stand exactly on the far edge at 256 or 192.
    stats[8] = (short) Math.max(0, Math.min(GameUtil.LEVEL_WIDTH, x));
    stats[9] = (short) Math.max(0, Math.min(GameUtil.LEVEL_HEIGHT, y));
  }

  /** The body box {x1, y1, x2, y2}, attrs[8] wide and attrs[9] high, standing on (x, y). */
  public short[] getBounds() {
    // Example: a 10x10 body at (100, 104) gives {95, 94, 105, 104}, so the feet sit on the bottom
    // edge.
    int half = attrs[8] >> 1;
    return new short[]{(short) (stats[8] - half), (short) (stats[9] - attrs[9]),
        (short) (stats[8] + half), stats[9]};
  }

  /** The body box moved one width toward the facing. */
  public short[] getAimBox() {
    short[] box = getBounds();
    // Example: width 12 and facing 2 (90 degrees) give dx 0 and dy -12, which lifts the whole box
    // one width up the screen.
    int dx = MathUtil.cosMul(attrs[8], facingAngles[stats[15]]);
    int dy = -MathUtil.sinMul(attrs[8], facingAngles[stats[15]]);
    for (int i = 0; i < 4; i += 2) {
      box[i] += dx;
      box[i + 1] += dy;
    }
    return box;
  }

  /**
   * Takes the shot's power off HP; a negative power also staggers (state 6). At 0 HP the unit is
   * dead. Returns the HP left.
   */
  public int onHit(Shot shot) {
    // The absolute value makes a negative power hurt as much as a positive one; only the sign
    // decides the stagger.
    attrs[4] -= Math.abs(shot.power);
    if (shot.power < 0) {
      // The stagger is set before the death check, so a killing negative shot both staggers the
      // unit and flags it dead. Example: 450 HP and power -40 leave 410 HP in state 6.
      setState((short) 6);
    }
    if (attrs[4] <= 0) {
      attrs[4] = 0;
      setFlag(128);
    }
    return attrs[4];
  }

  protected void onEntered(Actor other, Shot shot) {
  }

  protected void onLeft(Actor other, Shot shot) {
  }

  /** HP regeneration, up to the maximum. */
  public void heal(int amount) {
    // Example: 95 HP, max 100 and amount 10 give 100.
    attrs[4] = Math.min(attrs[4] + amount, attrs[5]);
  }

  public int getAttackPriority(Actor other) {
    return 1;
  }

  public void drawHealthBar(Graphics g, int x, int y) {
  }

  public void fireTrigger() {
    // Replaces any earlier selection; drawPlay draws the select icon for whichever unit is held
    // here.
    GameUtil.selected = this;
  }

  public boolean hasFlag(int flag) {
    return (stats[0] & flag) != 0;
  }

  public void setFlag(int flag) {
    stats[0] |= flag;
  }

  public void saveState(DataOutputStream out) throws IOException {
    // The layout is fixed: 24 shorts, then one int per attrs entry. loadState only lines up when
    // the reading unit's attrs has the same length.
    for (int i = 0; i < stats.length; i++) out.writeShort(stats[i]);
    for (int i = 0; i < attrs.length; i++) out.writeInt(attrs[i]);
  }

  public void loadState(DataInputStream in) throws IOException {
    // attrs must already exist from reset. The flag bits in stats[0] come back along with the
    // rest.
    for (int i = 0; i < stats.length; i++) stats[i] = in.readShort();
    for (int i = 0; i < attrs.length; i++) attrs[i] = in.readInt();
  }
}
