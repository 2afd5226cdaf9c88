//------------------------ Idle ------------------------------------------------
public final class IdleUnit extends Actor {
  /**
   * Sets up 21 zeroed attributes and does nothing else.
   */
  public final void reset() {
    attrs = new int[21];
  }

  public final void selectAnimation() {
  }
}
