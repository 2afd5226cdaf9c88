//------------------------ Trigger ---------------------------------------------
public final class TriggerUnit extends Actor {
  /**
   * Kind 0 fires its trigger on every update; kind 1 takes the selection when the player stands
   * inside its bounds.
   */
  private int kind;

  private boolean active = false;

  public final void reset() {
    attrs = new int[21];
  }

  public final void selectAnimation() {
  }

  public TriggerUnit(int kind) {
    this.kind = kind;
  }

  public final boolean updateAi() {
    if (kind == 0) {
      fireTrigger();
      return true;
    }
    // Skipped while already selected, so the takeover runs once per entry.
    if (kind == 1 && GameUtil.selected != this) {
      Actor player = GameUtil.player;
      short[] box = getBounds();
      if (MathUtil.inBox(player.stats[8], player.stats[9], box[0], box[1], box[2], box[3])) {
        // The previous selection gets selectIndex -1 and flag 256 before this unit replaces it.
        if (GameUtil.selected != null) {
          GameUtil.selected.selectIndex = -1;
          GameUtil.selected.setFlag(256);
        }
        GameUtil.focusActor = GameUtil.getActor(stats[1]);
        GameUtil.selected = this;
        GameUtil.focusIndex = -1;
        if (GameUtil.units[0].hasFlag(8)) {
          GameUtil.units[0].setState((short) 0);
        }
        // Consuming input keeps the key press that led here from acting again this tick.
        Input.consume();
      }
    }
    return true;
  }
}
