/*
 * Represents one positioned HUD or menu element: a drawing type, a frame key and a center point,
 * drawn through GameMenu.drawComponent. update glides the center toward a target rectangle's
 * center at a fixed step per call. getTransformedFrames moves the frame's cached canvas rectangles
 * to the current position.
 */
import javax.microedition.lcdui.Graphics;

final class UIComponent {
    private int type;
    private int frameId;
    private int posX;
    private int posY;
    private int[] target;
    private int velocityX;
    private int velocityY;
    private int speed;
    private int[][] frames;
    private boolean visible;
    private boolean active;
    private boolean moving;

    public UIComponent(int type, int frameId, int[] targetRect) {
        this.type = type;
        this.frameId = frameId;
        if (targetRect != null) {
            int cx = targetRect[1] + (targetRect[3] >> 1);
            int cy = targetRect[2] + (targetRect[4] >> 1);
            this.posX = cx;
            this.posY = cy;
        }
        this.visible = true;
        this.active = true;
        this.moving = false;
    }

    /**
     * Speed is used as the per-update step length once update starts a move.
     */
    public final void setTarget(int[] target, int speed) {
        this.target = target;
        this.speed = speed;
    }

    public final void moveTo(int[] targetRect) {
        int cx = targetRect[1] + (targetRect[3] >> 1);
        int cy = targetRect[2] + (targetRect[4] >> 1);
        this.posX = cx;
        this.posY = cy;
        this.moving = false;
        this.target = null;
    }

    /**
     * Shifts each cached rectangle from the canvas center (64, 64) to the component center: with
     * left 70 and posX 100, the result is 106. The result array is reused across calls, and field
     * 0 is left at 0.
     */
    public final int[][] getTransformedFrames() {
        int[][] source = GameMenu.getFrames(frameId);
        if(frames == null) {
            frames = new int[source.length][5];
        }
        for(int i = 0; i < source.length; i++) {
            int[] rect = source[i];
            frames[i][1] = rect[1] - 64 + posX;
            frames[i][2] = rect[2] - 64 + posY;
            frames[i][3] = rect[3];
            frames[i][4] = rect[4];
        }
        return frames;
    }

    public final void draw(Graphics g) {
        if(!visible) return;
        GameMenu.drawComponent(g, type, posX, posY, this);
        GameUtil.resetClip(g);
    }

    /**
     * Computes a velocity once when movement starts, then steps each call and snaps an axis to the
     * target when it overshoots. The angle uses an upward y axis, hence the two sign flips.
     */
    public final void update() {
        if(!active) return;
        if(target != null) {
            int targetX = target[1] + target[3] / 2;
            int targetY = target[2] + target[4] / 2;
            if(!moving) {
                if(posX != targetX || posY != targetY) {
                    int angle = MathUtil.angleOf(targetX - posX, -(targetY - posY));
                    velocityX = MathUtil.cosMul(speed, angle);
                    velocityY = -MathUtil.sinMul(speed, angle);
                    moving = true;
                }
            } else {
                posX += velocityX;
                if((velocityX > 0 && posX > targetX) || (velocityX < 0 && posX < targetX)) {
                    posX = targetX;
                }
                posY += velocityY;
                if((velocityY > 0 && posY > targetY) || (velocityY < 0 && posY < targetY)) {
                    posY = targetY;
                }
                if(posX == targetX && posY == targetY) {
                    moving = false;
                }
            }
        }
    }

    int getFrameId() {
        return frameId;
    }
}
