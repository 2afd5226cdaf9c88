/*
 * Tests GameMenu drawing and menu navigation by rendering into an offscreen 128x128 image and
 * reading back single pixels. A one-time class setup installs the emulated device, then loads
 * GameMenu's frame data, images and components, in that order, before any test runs. Input is
 * driven by pressing a key bit and advancing the game one tick per press. Level, player, weapon
 * type and pause flag are static and shared between tests, so tests start with newLevel or put
 * changed values back when they finish.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The HUD, the pause menu and the main menu, with GameMenu's data from ud and ur. */
public class MenuTest {
  /**
   * JUnit creates a new instance for each test method, so every test draws on a fresh image.
   */
  private final Image image = Image.createImage(128, 128);
  private final Graphics g = image.getGraphics();

  @BeforeClass
  public static void load() throws Exception {
    // The device must be installed before any image is created or resource is read; setUp returns
    // early when it has already run.
    TestDevice.setUp();
    GameMenu.loadFrameData();
    GameMenu.loadImages();
    GameMenu.initComponents();
  }

  private int pixel(int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Masks off the alpha byte so assertions compare plain 0xRRGGBB values.
    return rgb[0] & 0xFFFFFF;
  }

  private static void key(int bit, int times) {
    for (int i = 0; i < times; i++) {
      // One tick after each press lets the game read the key before the next press arrives.
      GameTest.press(bit);
      GameTest.ticks(1);
    }
  }

  private static void confirm(int times) {
    key(4096, times);
  }

  @Test
  public void hudShowsTheHpBandAndWeaponZeroIcons() {
    GameUtil.newLevel();
    GunnerUnit.weaponType = 0;
    GameMenu.drawHud(g);
    assertEquals(0x00C800, pixel(10, 8));
    assertEquals(0xFFFFFF, pixel(90, 117));
    // Lowering attrs[4] changes the band colour: at 50 the sampled pixel is 0xDCC800, and at 20 it
    // is 0xDC0000.
    GameUtil.player.attrs[4] = 50;
    GunnerUnit.weaponType = 1;
    GameMenu.drawHud(g);
    assertEquals(0xDCC800, pixel(10, 8));
    assertEquals(0x404040, pixel(90, 117));
    GameUtil.player.attrs[4] = 20;
    GameMenu.drawHud(g);
    assertEquals(0xDC0000, pixel(10, 8));
    // weaponType is static, so it is set back to 0 for the tests that follow.
    GunnerUnit.weaponType = 0;
  }

  @Test
  public void layoutRectanglesTakeWidthAndHeightFromTheirRecord() {
    assertArrayEquals(new int[]{-1, 24, 39, 80, 14}, GameMenu.getFrames(0x10300)[1]);
    // The type-3 lookup returns the very array stored under 0x10701, not a copy and not the one
    // under 0x10700.
    assertSame(GameMenu.getFrames(0x10701), GameMenu.getFramesByType((byte) 3));
    assertNotSame(GameMenu.getFrames(0x10700), GameMenu.getFramesByType((byte) 3));
  }

  @Test
  public void componentMovesTowardItsTarget() {
    UIComponent component = new UIComponent(3, 0x10300, new int[]{0, 0, 0, 128, 128});
    component.setTarget(new int[]{0, 40, 0, 128, 128}, 5);
    component.update();
    component.update();
    // Two updates toward a target 40 away, with 5 as the second argument, leave the y value at 29.
    assertEquals(29, component.getTransformedFrames()[1][1]);
  }

  @Test
  public void stageImagesLoadAgainAfterRelease() {
    // Images are released and then reloaded, so drawing afterwards proves they came back.
    GameMenu.releaseImages();
    GameMenu.loadStageImages();
    GameMenu.loadAllImages();
    GameMenu.drawSprite(g, 0x60000);
    assertEquals(0x808080, pixel(64, 64));
    GameMenu.drawSprite(g, 0x60100);
    assertEquals(0x805028, pixel(64, 64));
    GameMenu.drawComponentByType(g, (byte) 2);
    assertEquals(0xFFFFFF, pixel(44, 84));
  }

  /** The pause and main menus keep their selection, so their paths run as one game. */
  @Test
  public void pauseMenuAndMainMenuPaths() {
    GameUtil.newLevel();
    GameUtil.setGameState((byte) 4);
    GunnerUnit player = GameUtil.player;
    confirm(1);
    assertTrue(GameUtil.paused);
    Input.keyDown(8);
    GameTest.ticks(3);
    Input.keyUp(8);
    // With the game paused, holding key 8 leaves stats[8] at its new-level value of 40.
    assertEquals(40, player.stats[8]);
    confirm(1);
    GameTest.ticks(2);
    assertTrue(!GameUtil.paused);
    // Marker values that show later whether the continue path restores this gunner.
    player.stats[8] = 77;
    player.attrs[4] = 44;
    // Help, closed by the right soft key; then return to the main menu, first backing out.
    confirm(1);
    key(2, 1);
    confirm(1);
    key(32768, 1);
    key(2, 1);
    confirm(1);
    key(32768, 1);
    confirm(2);
    Input.keyDown(8);
    GameTest.ticks(3);
    Input.keyUp(8);
    // The held key still leaves the marker at 77 while the menus are open.
    assertEquals(77, player.stats[8]);
    // Continue: a new level with the saved gunner.
    key(2, 1);
    confirm(1);
    // Continue builds a new player object but carries over both markers.
    assertNotSame(player, GameUtil.player);
    assertEquals(77, GameUtil.player.stats[8]);
    assertEquals(44, GameUtil.player.attrs[4]);
    // Back to the main menu, then a new game, then exit.
    confirm(3);
    key(1, 1);
    confirm(1);
    // A new game starts again from 40 instead of the marker.
    assertEquals(40, GameUtil.player.stats[8]);
    confirm(3);
    key(1, 1);
    // A fresh midlet receives the exit, and its destroy notice reaches TestDevice.destroyed.
    GameUtil.midlet = new GameMIDlet();
    confirm(1);
    assertTrue(TestDevice.destroyed);
  }
}
