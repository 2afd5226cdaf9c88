/*
 * Drives the real game loop through GameUtil.update, using Input bits to stand for key presses,
 * and checks unit states, positions, HP and the selection. Each test starts on a new level in play
 * state with no keys held. The ten extra ticks put any earlier press outside the four-tick
 * double-tap window. press sends a down and an up before the tick, so only the one-tick pressed
 * bit remains, while keyDown alone also keeps the key held. place sets position and facing
 * directly, without selectAnimation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The gunner, its targets and triggers, run through the game's loop. */
public class GameTest {
  private GunnerUnit player;

  static void press(int bit) {
    Input.keyDown(bit);
    Input.keyUp(bit);
  }

  static void ticks(int count) {
    for (int i = 0; i < count; i++) {
      GameUtil.update();
    }
  }

  static void place(Actor actor, int x, int y, int facing) {
    actor.stats[8] = (short) x;
    actor.stats[9] = (short) y;
    actor.stats[15] = (short) facing;
  }

  @Before
  public void newLevel() throws Exception {
    TestDevice.setUp();
    GameUtil.newLevel();
    GameUtil.setGameState((byte) 4);
    GunnerUnit.weaponType = 0;
    Input.keyUp(0xFFFF);
    for (int i = 0; i < 10; i++) {
      Input.nextTick();
    }
    player = GameUtil.player;
  }

  @Test
  public void directionKeysWalkTurnAndRoll() {
    // Holding right for 5 ticks moves the player from x 40 to 48 in state 1.
    Input.keyDown(8);
    ticks(5);
    assertEquals(1, player.stats[3]);
    assertEquals(48, player.stats[8]);
    Input.keyUp(8);
    ticks(1);
    assertEquals(0, player.stats[3]);
    assertEquals(48, player.stats[8]);
    // Key 9 turns the player to facing 7 (315 degrees, down-right).
    press(512);
    ticks(1);
    assertEquals(7, player.stats[15]);
    // Two down presses one tick apart fall within the double-tap window and start state 12.
    press(2);
    ticks(1);
    press(2);
    ticks(1);
    assertEquals(12, player.stats[3]);
    ticks(12);
    assertEquals(0, player.stats[3]);
    // Starting from y 100, the player ends at y 150 or more.
    assertTrue(player.stats[9] >= 150);
  }

  @Test
  public void weaponZeroShotKillsAndTheDeadAreNotPicked() {
    Actor near = GameUtil.units[1];
    // Leaves the nearest target 1 HP, so the first shot that lands kills it.
    near.attrs[4] = 1;
    place(player, 60, 100, 1);
    press(128);
    ticks(1);
    assertEquals(5, player.stats[3]);
    ticks(12);
    assertTrue(near.hasFlag(128));
    // Switches to weapon 2 after the kill; the next aim must not pick the dead target.
    GunnerUnit.weaponType = 2;
    ticks(12);
    press(128);
    ticks(1);
    assertEquals(13, player.stats[3]);
    assertNotSame(near, player.target);
  }

  @Test
  public void aimPicksNearestAndZeroSwitchesTarget() {
    GunnerUnit.weaponType = 2;
    place(player, 70, 90, 0);
    // Weapon 2's key 5 enters state 13 and picks units[1], the nearest target.
    press(128);
    ticks(1);
    assertEquals(13, player.stats[3]);
    assertSame(GameUtil.units[1], player.target);
    // Key 0 moves the target to the next one, units[2].
    press(16);
    ticks(1);
    assertSame(GameUtil.units[2], player.target);
    // Two targets die while the gun is down: weapon 0's shot then aims at the one left.
    press(16);
    ticks(1);
    Actor third = player.target;
    ticks(15);
    assertEquals(0, player.stats[3]);
    third.setFlag(128);
    GameUtil.units[1].setFlag(128);
    // Once units[1] and the third target are dead, weapon 0 aims at units[2], the only one left.
    GunnerUnit.weaponType = 0;
    press(128);
    ticks(5);
    assertEquals(13, player.stats[3]);
    assertSame(GameUtil.units[2], player.target);
  }

  @Test
  public void weaponOneChargesWhileHeldAndFiresOnRelease() {
    // One pound press moves weapon 0 to 1.
    press(2048);
    ticks(1);
    assertEquals(1, GunnerUnit.weaponType);
    Actor near = GameUtil.units[1];
    place(player, 70, 90, 1);
    press(128);
    ticks(1);
    // Holding key 5 for 12 ticks reaches state 19.
    Input.keyDown(128);
    ticks(12);
    assertEquals(19, player.stats[3]);
    // Releasing the key fires, and the 12 ticks that follow let the shot land.
    Input.keyUp(128);
    ticks(12);
    assertTrue(near.attrs[4] < 450);
    press(2048);
    ticks(1);
    // Two more presses move 1 -> 2 -> 0.
    press(2048);
    ticks(1);
    assertEquals(0, GunnerUnit.weaponType);
  }

  @Test
  public void kindOneTriggerTakesTheSelectionFromKindZero() {
    // A single tick is enough to select units[4], the kind-0 trigger.
    ticks(1);
    assertSame(GameUtil.units[4], GameUtil.selected);
    place(player, 200, 64, 2);
    // Places the player just below the kind-1 trigger at (200, 60), facing up, and holds up for 3
    // ticks.
    Input.keyDown(1);
    ticks(3);
    assertSame(GameUtil.units[5], GameUtil.selected);
    assertTrue(GameUtil.units[4].hasFlag(256));
    assertEquals(0, player.stats[3]);
    ticks(2);
    assertSame(GameUtil.units[5], GameUtil.selected);
  }

  @Test
  public void anotherActorsShotAlertsStaggersAndHpComesBack() throws Exception {
    Actor.alertOn = false;
    // A shot from units[1] at (70, 95), heading 180 degrees for 40 steps with power -40, reaches
    // the player within 5 ticks.
    Shot.spawn(GameUtil.units[1], 70, 95, 0, 180, 40, -40, 0);
    ticks(5);
    assertTrue(Actor.alertOn);
    assertEquals(60, player.attrs[4]);
    assertEquals(6, player.stats[3]);
    ticks(9);
    assertEquals(0, player.stats[3]);
    assertEquals(62, player.attrs[4]);
    // HP regeneration depends on wall-clock time, so the test waits over 5 seconds before the last
    // check.
    Thread.sleep(5100);
    ticks(14);
    assertEquals(72, player.attrs[4]);
  }

  @Test
  public void engageHoldsUntilFivePressesOrTheAttackerLets() {
    Actor grabber = GameUtil.units[1];
    grabber.stats[3] = 5;
    player.stats[15] = 5;
    // With the grabber in state 5 and the player facing 5, engage succeeds and puts the player in
    // state 18.
    assertTrue(player.engage(grabber));
    assertEquals(18, player.stats[3]);
    for (int i = 0; i < 5; i++) {
      press(128);
      ticks(1);
    }
    // Five key-5 presses move the player to state 17. After 12 more ticks the grabber is in 15 and
    // the player is back in 0.
    assertEquals(17, player.stats[3]);
    ticks(12);
    assertEquals(15, grabber.stats[3]);
    assertEquals(0, player.stats[3]);
    grabber.stats[3] = 5;
    player.engage(grabber);
    // The grabber leaving state 5 releases the player into state 17 within a tick.
    grabber.stats[3] = 0;
    ticks(1);
    assertEquals(17, player.stats[3]);
  }

  @Test
  public void saveAndLoadRoundTripTheGunner() throws Exception {
    place(player, 123, 45, 2);
    player.attrs[4] = 33;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    player.saveState(new DataOutputStream(bytes));
    GameUtil.newLevel();
    // Loads into the player of a fresh level. Flag 8 comes back through stats[0].
    GameUtil.player.loadState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(123, GameUtil.player.stats[8]);
    assertEquals(45, GameUtil.player.stats[9]);
    assertEquals(33, GameUtil.player.attrs[4]);
    assertTrue(GameUtil.player.hasFlag(8));
  }
}
