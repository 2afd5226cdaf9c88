/**
 * The top-left of the 128x128 view: centred on the player and kept inside the level.
 */
public final class Camera {
  /**
   * Example: a player at x 40 gives 40 - 64 = -24, clamped to 0; a player at x 240 gives 176,
   * clamped to 256 - 128 = 128.
   */
  public static int getX() {
    return clamp(GameUtil.player.stats[8] - 64, GameUtil.LEVEL_WIDTH - 128);
  }

  /**
   * The vertical limit is 192 - 128 = 64.
   */
  public static int getY() {
    return clamp(GameUtil.player.stats[9] - 64, GameUtil.LEVEL_HEIGHT - 128);
  }

  private static int clamp(int value, int max) {
    return Math.max(0, Math.min(max, value));
  }
}
