/*
 * Builds the interface fonts and derives lineHeight and textOffset from the small font's metrics,
 * then holds the menu labels and hint texts as static arrays.
 */
import javax.microedition.lcdui.Font;

/**
 * 游戏界面使用的字体、行高与文本提示。
 */
public final class UiText {

  public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL,
      Font.STYLE_BOLD, Font.SIZE_LARGE);

  public static final int lineHeight;
  private static final int baseline;

  public static final int textOffset;

  /** The main menu: new game, continue, about, help, exit. */
  public static final String[] menuItems;

  static {
    lineHeight = smallFont.getHeight() - 1;
    baseline = smallFont.getBaselinePosition();
    // Example: a small font 15 pixels high with baseline 12 gives lineHeight 14 and textOffset 12
    // - 7 = 5.
    textOffset = baseline - (lineHeight >> 1);
    menuItems = new String[]{"初入江湖", "再征沙场", "关于", "帮助", "卸甲归田"};
  }

  public final static String[] hints = {
      "受伤了，赶紧找个地方躲避一下，很快就会恢复。",
      "按“0”键可以切换射击目标。",
      "用手枪的蓄力可以造成双倍伤害。",
      "按“#”键可以切换武器。",
      "按“*”键可以更换弹夹。",
      "双击“方向键”可以进行翻滚。",
      "靠近箱子后，双击“方向键”可以爬到箱子上，下箱子亦是如此。",
      "不是所有的箱子都可以爬上去或推动。",
      "靠近箱子后，按“5”键可以推动箱子。",
  };
}
