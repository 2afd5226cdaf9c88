/*
 * Builds a plain block image for each sprite and plays animations from frame tables. Each table
 * entry is one tick: the low byte is a frame number, and the 0x100 bit marks an action frame,
 * which Actor tests to time effects. The image lays the frames side by side, so a frame's source x
 * is its number times the width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animations as rows of frame numbers, one entry per tick; an entry with the ACTION bit marks an
 * action frame. The art is a blank placeholder: one plain rectangle per frame, side by side.
 */
public final class Sprite {
  public static final short ACTION = 0x100;

  private final Image image;
  private final int width;
  private final int height;
  private final short[][] animations;

  public Sprite(int width, int height, int colour, int frameCount, short[][] animations) {
    this.width = width;
    this.height = height;
    this.animations = animations;
    // Creates a mutable image of the full strip and fills it with one colour.
    image = Image.createImage(width * frameCount, height);
    Graphics g = image.getGraphics();
    g.setColor(colour);
    g.fillRect(0, 0, width * frameCount, height);
  }

  public int getFrame(int anim, int tick) {
    // Example: the entry 0x101 gives frame 1.
    return animations[anim][tick] & 0xFF;
  }

  public boolean isActionFrame(int anim, int tick) {
    return (animations[anim][tick] & ACTION) != 0;
  }

  public int length(int anim) {
    return animations[anim].length;
  }

  /**
   * Draws frame tick[0] of anim standing on (x, y).
   */
  public void drawFrame(Graphics g, int anim, short[] tick, int x, int y, boolean flip) {
    // The bottom-centre anchor puts (x, y) at the feet. Example: frame 2 of a 12-wide sprite is
    // read from x 24.
    g.drawRegion(image, getFrame(anim, tick[0]) * width, 0, width, height,
        flip ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y,
        Graphics.BOTTOM | Graphics.HCENTER);
  }
}
