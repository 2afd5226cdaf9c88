/*
 * Drives an input-controlled shooting unit. Each tick, updateAi turns keys into pendingAction and
 * pendingFacing, then handles the current state held in stats[3]. applyPendingAction and applyMove
 * turn those pending values into state changes and movement. Firing runs through updateFiring,
 * which calls fire to spawn a Shot, while targeting state 13 ranks candidates with sortTargets and
 * cycles them through targetIndex. weaponType, weaponStats, spreadTimer, holdCharged and iconFrame
 * are static, so every instance shares them, and saveState and loadState must keep the same order:
 * base state, three flags, then weaponStats.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

//------------------------ Gunner ----------------------------------------------
public final class GunnerUnit extends Actor {
  /**
   * Rows are indexed by action and columns by stats[15]. Rows of eight repeat their first four, so
   * rows of four wrap: stats[15] values 4 to 7 use columns 0 to 3.
   */
  private static short[][] animationFrames;  
  /**
   * Rows are indexed by state (stats[3]) and hold row numbers into animationFrames;
   * selectAnimation picks among several entries with variant or choice.
   */
  private static short[][] actionSlots;
  /**
   * Counts ticks only while the unit is not flagged 128 or 256; every 14th such tick heals.
   */
  private int tickCount;
  /**
   * -1 means no action; updateAi fills this from input and state 13, applyPendingAction and
   * applyMove consume it.
   */
  private short pendingAction;
  /**
   * -1 means keep the current facing; other values are facing indices compared with stats[15].
   */
  private short pendingFacing;
  private static boolean holdCharged;
  /**
   * Zero means timing has not started; the first tick in state 0 stores the clock here.
   */
  private long holdStartTime;
  private byte escapePresses;
  /**
   * Set by key 16 in state 13 and handled after super.updateAi in the same tick, so the base class
   * runs before the target changes.
   */
  private boolean switchTargetRequested;
  
  private short[] slotOwners = new short[15];
  /**
   * Parallel to sortedScores: each slot holds stats[1] of a candidate, and both arrays are
   * reordered together by score, highest first, up to 10 entries.
   */
  private short[] sortedIds = new short[10];
  private short[] sortedScores = new short[10];
  private byte targetCount;
  public Actor target;
  /**
   * Position in the sorted lists; advanceTargetIndex and sortTargets keep it below targetCount.
   */
  private byte targetIndex;
  
  /**
   * Row of weaponStats. With 0 the fire key shoots at once through state 5; any other value enters
   * targeting state 13 first.
   */
  public static byte weaponType;
  /**
   * While nonzero, fire uses the spread power and a random angle; for nonzero weaponType it drops
   * by column 5 each tick and stops at 0, so 12 with a step of 2 reaches 0 after 6 ticks.
   */
  private static int spreadTimer;
  /**
   * Only saved and loaded in the shown code; reset sets flags[1].
   */
  private boolean[] flags = new boolean[3];
  
  /**
   * Maps a facing index (stats[15]) to an angle in degrees, as the 360 wrap in sortTargets uses
   * it.
   */
  private static final short[] aimAngles;

  /**
   * Columns as used here: 0 is the power of a spread shot, 1 the power of an aimed shot, 3 the
   * spreadTimer set on a new target, 4 the spreadTimer set after firing, 5 the per-tick decrease,
   * and 6 the spread width.
   */
  public static short[][] weaponStats = {
      {150, 300,   1,  20,   12,    2,   10},
      {150, 300,   1,  20,   12,    2,   10},
      {150, 300,   1,  20,   12,    2,   10},
  };

  /**
   * aimX, aimY and aimHeight are offsets that fire computes from the aim box, relative to the
   * unit's position.
   */
  private int aimX;
  private int aimY;
  private int aimHeight;
  
  /**
   * Shared two-part animation counter for the icons: [1] counts calls and [0] is the frame,
   * advanced by drawUnitIcon.
   */
  private static short[] iconFrame;
  /**
   * Set by engage and cleared when state 17 finishes; while set, engage refuses a second
   * initiator.
   */
  private Actor attacker;

  static {
    holdCharged = false;
    animationFrames = new short[][]{
        {0,  0,  1,  2,  0,  0,  1,  2},
        {3,  3,  4,  5},
        {6,  6,  7,  8,  6,  6,  7,  8},
        {3,  3,  4,  5},
        {9,  9, 10, 11},
        {9,  9, 10, 11},
        {9, 9, 10, 11},
        {12, 12, 13, 14},
        {12, 12, 13, 14},
        {6,  6,  7,  8,  6,  6,  7,  8},
        {3,  3,  4,  5},
        {3,  3,  4,  5},
        {3,  3,  4,  5},
        {3,  3,  4,  5},
        {3,  3,  4,  5},
        {3,  3,  4,  5},
        {3,  3,  4,  5},
        {0, 0, 1, 2,  0, 0, 1, 2},
        {0, 0, 1, 2,  0, 0, 1, 2},
    };
    actionSlots = new short[][]{
        {0},
        {1},
        {0},
        {0},
        {1},
        {2, 3},
        {4, 5, 6},
        {0},
        {7, 8},
        {1},
        {},
        {},
        {16},
        {9},
        {10, 11, 12},
        {13, 14},
        {17},
        {15},
        {0},
        {18},
    };
    // Holds the same array reference as facingAngles, not a copy.
    aimAngles = facingAngles;
    iconFrame = new short[2];
  }

  /**
   * attrs[4] and attrs[5] start equal at 100, which matches the fixed divisor of 100 in
   * drawHealthBar.
   */
  public final void reset() {
    attrs = new int[21];
    attrs[1] = 7;
    attrs[8] = 10;
    attrs[2] = 5;
    attrs[9] = 10;
    attrs[4] = attrs[5] = 100;
    for (int i = 0; i < slotOwners.length; i++) {
      slotOwners[i] = -1;
    }
    flags[1] = true;
  }

  public final void drawHealthBar(Graphics g, int x, int y) {
    super.drawHealthBar(g, x, y);
    g.setColor(0xFFFF00);
    g.drawRect(x - 20, y - 38, 40, 5);
    g.setColor(0xFF0000);
    // The fill is at most 38 pixels inside the 40-pixel outline; for example attrs[4] = 50 gives
    // 50 * 38 / 100 = 19 pixels.
    g.fillRect(x - 19, y - 37, attrs[4] * 38 / 100, 4);
  }

  public final int onHit(Shot shot) {
    return super.onHit(shot);
  }

  /**
   * A priority of 0 makes checks such as hasTargetNearby skip this unit while it is in one of
   * these states.
   */
  public final int getAttackPriority(Actor target) {
    switch (stats[3]) {
      case 6:
      case 15:
      case 16:
      case 17:
        return 0;
      default:
        return super.getAttackPriority(target);
    }
  }

  protected final void onEntered(Actor other, Shot shot) {
    super.onEntered(other, shot);
    GameUtil.play((byte) 0, (short) 1);
    // alertOn stays set until drawSelectIcon clears it.
    Actor.alertOn = true;
  }

  protected final void onLeft(Actor other, Shot shot) {
    super.onLeft(other, shot);
  }

  /**
   * Any state other than 13, 5 or 19 drops the target. Entering 13 re-sorts, and only picks a
   * target and resets spreadTimer when none is kept.
   */
  public final void setState(short state) {
    if (stats[3] == 13
        && state != 13
        && state != 5
        && state != 19) {
      target = null;
    }
    if (state == 13) {
      sortTargets();
      if (target == null) {
        target = currentTarget();
        spreadTimer = weaponStats[weaponType][3];
      }
    }
    super.setState(state);
  }

  /**
   * The frame index is stats[15] modulo the row length; for example, row 1 with stats[15] = 6
   * gives index 2, which is frame 4.
   */
  public final void selectAnimation() {
    byte sub = 0;
    switch (stats[3]) {
      case 5:
        sub = variant;
        break;
      case 6:
        sub = choice;
        break;
    }
    // States 10 and 11 have empty rows, so nothing is played for them.
    if (actionSlots[stats[3]].length > 0) {
      action = actionSlots[stats[3]][sub];
      if (animationFrames[action][stats[15] % animationFrames[action].length] == 20) {
        updateAi();
      }
      super.playAnimation(animationFrames[action][stats[15] % animationFrames[action].length]);
    }
  }

  /**
   * Order each tick: hold timer, spread decay, input into the pending fields, then super.updateAi.
   * If the base class handles the tick, the state-specific code below is skipped.
   */
  public final boolean updateAi() {
    if (stats[3] == 0) {
      // Standing in state 0 for 5 seconds sets holdCharged, which raises the periodic healing from
      // 2 to 10. Leaving state 0 clears it.
      if (holdStartTime == 0) {
        holdStartTime = System.currentTimeMillis();
      } else if ((System.currentTimeMillis() - holdStartTime) / 1000 >= 5) {
        holdCharged = true;
      }
    } else {
      holdCharged = false;
      holdStartTime = 0;
    }
    if (weaponType != 0 && (spreadTimer -= weaponStats[weaponType][5]) < 0) {
      spreadTimer = 0;
    }
    // Flags 128 and 256 stop both healing and input reading for this tick.
    if (!hasFlag(128) && !hasFlag(256)) {
      if (++tickCount % 14 == 0) {
        heal(holdCharged ? 10 : 2);
      }
      // pendingAction is cleared even while paused, but pendingFacing is cleared only when not
      // paused.
      pendingAction = -1;
      if (!GameUtil.paused) {
        pendingFacing = -1;
        switch (stats[3]) {
          case 0:
            // The else-if order sets priority: fire first, then double taps (roll, action 7), then
            // held keys (walk, action 1); a plain press only turns.
            if (Input.pressed(16512)) {
              if (weaponType == 0) {
                pendingAction = 3;
                pendingFacing = stats[15];
              } else {
                pendingAction = 6;
                pendingFacing = stats[15];
              }
            } else if (Input.doubleTapped(1)) {
              pendingAction = 7;
              pendingFacing = 2;
            } else if (Input.doubleTapped(2)) {
              pendingAction = 7;
              pendingFacing = 3;
            } else if (Input.doubleTapped(4)) {
              pendingAction = 7;
              pendingFacing = 0;
            } else if (Input.doubleTapped(8)) {
              pendingAction = 7;
              pendingFacing = 1;
            } else if (Input.held(1)) {
              pendingAction = 1;
              pendingFacing = 2;
            } else if (Input.held(2)) {
              pendingAction = 1;
              pendingFacing = 3;
            } else if (Input.held(4)) {
              pendingAction = 1;
              pendingFacing = 0;
            } else if (Input.held(8)) {
              pendingAction = 1;
              pendingFacing = 1;
            } else if (Input.pressed(1)) {
              pendingFacing = 2;
            } else if (Input.pressed(2)) {
              pendingFacing = 3;
            } else if (Input.pressed(4)) {
              pendingFacing = 0;
            } else if (Input.pressed(8)) {
              pendingFacing = 1;
            } else if (Input.pressed(32)) {
              pendingFacing = 4;
            } else if (Input.pressed(64)) {
              pendingFacing = 5;
            } else if (Input.pressed(256)) {
              pendingFacing = 6;
            } else if (Input.pressed(512)) {
              pendingFacing = 7;
            }
            break;
          case 1:
            if (Input.held(1)) {
              pendingAction = 1;
              pendingFacing = 2;
            } else if (Input.held(2)) {
              pendingAction = 1;
              pendingFacing = 3;
            } else if (Input.held(4)) {
              pendingAction = 1;
              pendingFacing = 0;
            } else if (Input.held(8)) {
              pendingAction = 1;
              pendingFacing = 1;
            }
            break;
          case 6:
            if (Input.pressed(16512)) {
              // Consuming the key keeps the same press from also being read as fire in state 5.
              Input.consume();
              setState((short) 5);
            }
            break;
          case 13:
            if (Input.pressed(16512)) {
              // Weapon 1 goes to hold-fire state 19 through action 9; other weapons shoot once
              // through action 3 into state 5.
              if (weaponType == 1) {
                pendingAction = 9;
              } else {
                pendingAction = 3;
              }
            } else if (Input.held(1)) {
              pendingAction = 1;
              pendingFacing = 2;
            } else if (Input.held(2)) {
              pendingAction = 1;
              pendingFacing = 3;
            } else if (Input.held(4)) {
              pendingAction = 1;
              pendingFacing = 0;
            } else if (Input.held(8)) {
              pendingAction = 1;
              pendingFacing = 1;
            } else if (Input.pressed(1)) {
              pendingFacing = 2;
              pendingAction = 0;
            } else if (Input.pressed(2)) {
              pendingFacing = 3;
              pendingAction = 0;
            } else if (Input.pressed(4)) {
              pendingFacing = 0;
              pendingAction = 0;
            } else if (Input.pressed(8)) {
              pendingFacing = 1;
              pendingAction = 0;
            } else if (Input.pressed(16)) {
              switchTargetRequested = true;
              Input.consume();
            }
            break;
        }
      }
    }
    // Only when the base class declines the tick does the switch below run, so pending values set
    // above can go unused for this tick.
    if (super.updateAi()) {
      return true;
    }
    short direction;
    switch (stats[3]) {
      case 13:
        if (pendingFacing != -1
            && stats[15] != pendingFacing) {
          turnTo(pendingFacing);
        }
        switch (pendingAction) {
          case 0:
            setState((short) 0);
            break;
          case 1:
            setState((short) 1);
            break;
          case 2:
            setState((short) 12);
            break;
          case 3:
            variant = 0;
            setState((short) 5);
            break;
          case 8:
            setState((short) 16);
            break;
          case 9:
            setState((short) 19);
            break;
        }
        // Any state change above ends this tick's targeting logic.
        if (stats[3] != 13) {
          return true;
        }
        if (switchTargetRequested) {
          switchTargetRequested = false;
          sortTargets();
          // With two or more candidates, the loop steps until it reaches an actor other than the
          // current target; with one or none, a single step wraps the index to 0.
          if (targetCount > 1) {
            Actor candidate = null;
            do {
              advanceTargetIndex();
              candidate = currentTarget();
            } while (candidate == target);
            target = candidate;
          } else {
            advanceTargetIndex();
            target = currentTarget();
          }
          // Each target change restarts the spread period, so the first shots at a new target
          // spread.
          spreadTimer = weaponStats[weaponType][3];
        }
        if (target != null
            && (direction = directionTo(target)) != stats[15]) {
          turnTo(direction);
        }
        // When the targeting animation finishes without other input, the unit returns to state 0.
        if (animFinished()) {
          setState((short) 0);
        }
        return true;
      case 12:
        // A roll moves the full getSpeed each tick in the facing direction.
        move(stats[15], (short) getSpeed());
        if (animFinished()) {
          setState((short) 0);
        }
        return true;
      case 15:
        return true;
      case 16:
        return true;
      case 17:
        // On the action frame, the attacker is set to state 15; attacker is cleared only after the
        // animation ends.
        if (onActionFrame()) {
          attacker.setState((short) 15);
        }
        if (animFinished()) {
          attacker = null;
          setState((short) 0);
        }
        return true;
      case 18:
        // Five presses of the key free the unit while the attacker stays in state 5. escapePresses
        // resets only on reaching 5.
        if (attacker.stats[3] != 5) {
          setState((short) 17);
        } else if (Input.pressed(16512)) {
          Input.consume();
          ++escapePresses;
          if (escapePresses >= 5) {
            setState((short) 17);
            escapePresses = 0;
          }
        }
        return true;
      // Releasing the key leaves hold-fire for a normal shot; while it is held, each action frame
      // lowers timers[0], which fire also reads to pick the shot frame.
      case 19:
        if (!Input.held(16512)) {
          variant = 0;
          setState((short) 5);
        }
        if (onActionFrame()) {
          timers[0]--;
        }
        if (target != null
            && (direction = directionTo(target)) != stats[15]) {
          turnTo(direction);
        }
        return true;
      case 14:
        return true;
      default:
        return false;
    }
  }

  /**
   * Action 6 clears target and index first, so setState(13) sorts and picks the top-ranked
   * candidate.
   */
  public final void applyPendingAction() {
    if (pendingFacing != -1
        && stats[15] != pendingFacing) {
      turnTo(pendingFacing);
    }
    switch (pendingAction) {
      case 1:
        setState((short) 1);
        break;
      case 3:
        variant = 0;
        setState((short) 5);
        break;
      case 6:
        targetIndex = 0;
        target = null;
        setState((short) 13);
        break;
      case 7:
        setState((short) 12);
        break;
      case 8:
        setState((short) 16);
        break;
    }
  }

  /**
   * With no pending action, the unit falls back to state 0; only state 1 goes on to turn and move.
   */
  public final void applyMove() {
    switch (pendingAction) {
      case -1:
        setState((short) 0);
        break;
      case 3:
        variant = 0;
        setState((short) 5);
        break;
    }
    if (stats[3] != 1) {
      return;
    }
    if (pendingFacing != -1
        && stats[15] != pendingFacing) {
      turnTo(pendingFacing);
    }
    // Movement uses half of getSpeed, while state 12 uses the full value.
    short step = (short) (getSpeed() / 2);
    move(stats[15], step);
  }

  /**
   * Each tick faces the target; on action frames it advances the phase, checking nearby targets in
   * phase 1 and firing in phase 2, which switches to state 13 and skips the end-of-animation logic
   * below.
   */
  public final void updateFiring() {
    short direction;
    if (target != null
        && (direction = directionTo(target)) != stats[15]) {
      turnTo(direction);
    }
    ++idleTicks;
    if (onActionFrame()) {
      tick();
      switch (getPhase()) {
        case 1:
          hasTarget = hasTargetNearby();
          break;
        case 2:
          fire();
          setState((short) 13);
          break;
      }
    }
    if (stats[3] != 5) {
      return;
    }
    if (animFinished()) {
      if (weaponType == 0) {
        setState((short) 0);
      } else if (weaponType == 1
          || weaponType == 2
          && !Input.held(16512)) {
        if (target != null
            && (target.hasFlag(256)
            || target.hasFlag(128))) {
          // Targets flagged 128 or 256 are dropped, so setState(13) picks a new one.
          targetIndex = 0;
          target = null;
        }
        setState((short) 13);
      } else if (weaponType == 2
          && Input.held(16512)) {
        if (target == null
            || target.hasFlag(256)
            || target.hasFlag(128)) {
          targetIndex = 0;
          sortTargets();
          target = currentTarget();
          spreadTimer = weaponStats[weaponType][3];
        }
        if (target != null) {
          turnTo(directionTo(target));
        }
        idleTicks = 0;
      }
    }
  }

  /**
   * choice 1 with an attacker enters state 18, choice 2 fires with variant 1, and anything else
   * returns to state 0; choice is then cleared for the next entry.
   */
  public final void updateStagger() {
    updateTimers();
    if (animFinished()) {
      if (choice == 1 && attacker != null) {
        setState((short) 18);
      } else if (choice == 2) {
        variant = 1;
        setState((short) 5);
      } else {
        setState((short) 0);
      }
      choice = 0;
    }
  }

  /**
   * Scans every active actor; a match needs flag 8, not 16, 128 or 256, attrs[1] of 4 or 5,
   * overlap with the aim box and a positive priority toward this unit.
   */
  public final boolean hasTargetNearby() {
    boolean result = false;
    short[] aimBox = getAimBox();
    Actor other = null;
    int i = 0;
    while (i < GameUtil.activeCount) {
      if ((other = GameUtil.getActor(GameUtil.activeIds[i])) == null
          || !other.hasFlag(8)
          || other.hasFlag(16)
          || other.attrs[1] != 4
            && other.attrs[1] != 5
          || other.hasFlag(128)
          || other.hasFlag(256)
          || !MathUtil.overlaps(aimBox, other.getBounds())
          || other.getAttackPriority(this) <= 0) {
        ++i;
        continue;
      }
      result = true;
      ++i;
    }
    return result;
  }

  public final boolean fire() {
    short[] aimBox = getAimBox();
    // The aim offsets make fireX the aim box's horizontal center and fireY its bottom edge; for
    // example, box {10,20,30,50} with stats[8] = 15 gives aimX 5 and fireX 20.
    aimX = aimBox[0] + (aimBox[2] - aimBox[0]) / 2 - stats[8];
    aimY = aimBox[3] - stats[9];
    aimHeight = aimBox[3] - aimBox[1];
    int fireX = stats[8] + aimX;
    int fireY = stats[9] + aimY;
    // Launch height is the unit's stats[4] plus the aim box height.
    int fireZ = stats[4] + aimHeight;
    int power = weaponStats[weaponType][1];
    if (power <= 0) {
      System.out.println(">> ERROR : GUN POWER IS " + power + "!!!");
    }
    int distance = 50;
    Sprite shotSprite = GameUtil.sprites[stats[6]];
    int shotFrame = shotSprite.getFrame(stats[7], timers[0]);
    int angle;
    if (target != null) {
      int dx = target.stats[8] - fireX;
      int dy = -(target.stats[9] - fireY);
      angle = MathUtil.angleOf(dx, dy);
      // A nonzero spreadTimer swaps in column 0 power, adds spread and varies the distance from
      // 50. Otherwise the shot is aimed exactly with column 1 power.
      if (spreadTimer != 0) {
        power = weaponStats[weaponType][0];
        angle += MathUtil.random(weaponStats[weaponType][6]) - weaponStats[weaponType][6] / 2;
        distance = 50 + MathUtil.random(16);
      }
    } else {
      // Without a target, the shot follows the facing angle with spread every time, whatever
      // spreadTimer is.
      angle = aimAngles[stats[15]] + (MathUtil.random(weaponStats[weaponType][6]) - weaponStats[weaponType][6] / 2);
      distance = 50 + MathUtil.random(16);
    }
    // For weapon 1, MathUtil.chance(25) decides whether power changes sign.
    if (weaponType == 1 && MathUtil.chance(25)) {
      power = -power;
    }
    Shot.spawn(this, fireX, fireY, fireZ, angle, distance, power, shotFrame);
    // Each shot restarts the spread period from column 4, so follow-up shots spread until the
    // timer decays to 0.
    spreadTimer = weaponStats[weaponType][4];
    return true;
  }

  public final void saveState(DataOutputStream out) throws IOException {
    super.saveState(out);
    int i;
    for (i = 0; i < flags.length; i++) {
      out.writeBoolean(flags[i]);
    }
    MathUtil.writeWeapons(weaponStats, out);
  }

  public final void loadState(DataInputStream in) throws IOException {
    super.loadState(in);
    for (int i = 0; i < flags.length; i++) {
      flags[i] = in.readBoolean();
    }
    // Replaces the static table, so the loaded values apply to every instance.
    weaponStats = MathUtil.readWeapons(in);
  }

  public final boolean canMove() {
    switch (stats[3]) {
      case 0:
      case 1:
      case 3:
      case 4:
      case 12:
        return true;
      case 2:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 13:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      default:
        return false;
    }
  }

  /**
   * Scores each candidate as 1000 minus distance, plus 1000 times attrs[20], plus 10000 inside the
   * facing cone of width stats[23]; at most 10 candidates are kept.
   */
  private void sortTargets() {
    Actor entry = null;
    targetCount = 0;
    for (int index = 0; index < GameUtil.activeCount && targetCount < sortedIds.length; ++index) {
      entry = GameUtil.getActor(GameUtil.activeIds[index]);
      if (entry.hasFlag(16)
          || entry.attrs[1] != 4
            && entry.attrs[1] != 5
          || !entry.hasFlag(8)
          || entry.hasFlag(128)) continue;
      sortedIds[targetCount] = entry.stats[1];
      sortedScores[targetCount] = (short) (1000 - MathUtil.distance(Math.abs(entry.stats[8] - stats[8]), Math.abs(entry.stats[9] - stats[9])) + 1000 * entry.attrs[20]);
      int start = aimAngles[stats[15]] - (stats[23] >> 1);
      int end = aimAngles[stats[15]] + (stats[23] >> 1);
      int angle = MathUtil.angleOf(entry.stats[8] - stats[8], -(entry.stats[9] - stats[9]));
      // Example: facing 350 with width 40 gives 330 to 370, which shifts to -30 to 10. Facing 0
      // with width 90 gives -45 to 45, so angles up to 45 or from 315 count as inside.
      if (end >= 360) {
        end -= 360;
        start -= 360;
      }
      // targets inside the facing cone rank first
      boolean hit = false;
      if (start < 0) {
        if (angle <= end
            || angle >= start + 360) {
          hit = true;
        }
      } else {
        hit = angle > start
            && angle < end;
      }
      if (hit) {
        sortedScores[targetCount] += 10000;
      }
      ++targetCount;
    }
    if (targetCount < 2) {
      targetIndex = 0;
      return;
    }
    byte pass = 0;
    // Bubble sort, highest score first, swapping ids alongside scores; each pass shrinks the
    // unsorted span by one.
    for (byte limit = (byte) (targetCount - 1); pass < targetCount - 1; ++pass) {
      for (byte j = 0; j < limit; ++j) {
        short a = sortedScores[j];
        short b = sortedScores[j + 1];
        if (a < b) {
          sortedScores[j] = b;
          sortedScores[j + 1] = a;
          short tmp = sortedIds[j];
          sortedIds[j] = sortedIds[j + 1];
          sortedIds[j + 1] = tmp;
        }
      }
      --limit;
    }
    // A shrunk list could leave the index past the end, so it wraps to the top.
    if (targetIndex >= targetCount) {
      targetIndex = 0;
    }
  }

  private void advanceTargetIndex() {
    if (targetCount <= 0) {
      return;
    }
    ++targetIndex;
    if (targetIndex >= targetCount) {
      targetIndex = 0;
    }
  }

  /**
   * Returns null when there are no candidates; otherwise looks the actor up by the stored id.
   */
  private Actor currentTarget() {
    if (targetCount <= 0) {
      return null;
    }
    return GameUtil.getActor(sortedIds[targetIndex]);
  }

  public static void drawUnitIcon(Graphics g, Actor actor, int yOffset) {
    int maxHp = actor.attrs[5];
    int currentHp = actor.attrs[4];
    int sx = actor.stats[8] - Camera.getX();
    int sy = actor.stats[9] - Camera.getY() - yOffset - 10;
    Sprite icons = GameUtil.sprites[GameUtil.iconIndex];
    int frameId;
    // Shift binds looser than division, so for maxHp 100 the thresholds are 66 and 33: hp 70 gives
    // frame 4, 50 gives 5, and 20 gives 3.
    if (currentHp > maxHp / 3 << 1) {
      frameId = 4;
    } else if (currentHp > maxHp / 3) {
      frameId = 5;
    } else {
      frameId = 3;
    }
    icons.drawFrame(g, frameId, iconFrame, sx, sy, false);
    iconFrame[1]++;
    // Every 4 calls, the frame advances, cycling through 0, 1 and 2.
    if (iconFrame[1] > 3) {
      iconFrame[1] = 0;
      iconFrame[0]++;
      if (iconFrame[0] >= 3) {
        iconFrame[0] = 0;
      }
    }
  }

  public static void drawSelectIcon(Graphics g, Actor actor, int yOffset) {
    int sx = actor.stats[8] - Camera.getX();
    int sy = actor.stats[9] - Camera.getY() + 20 - 10;
    Sprite icons = GameUtil.sprites[GameUtil.iconIndex];
    icons.drawFrame(g, 6, iconFrame, sx, sy, false);
    iconFrame[1]++;
    // This method only increments [1]; alertOn is cleared once drawUnitIcon has moved the frame to
    // 2.
    if (iconFrame[0] > 1) {
      Actor.alertOn = false;
    }
  }

  /**
   * Succeeds only with no current attacker and in state 0 or 1; the unit then enters state 18,
   * where pressing the key can free it.
   */
  public final boolean engage(Actor initiator) {
    if (attacker != null) {
      return false;
    }
    if (stats[3] == 0
        || stats[3] == 1) {
      setState((short) 18);
      attacker = initiator;
      return true;
    }
    return false;
  }
}
