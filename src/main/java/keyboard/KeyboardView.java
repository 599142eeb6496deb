/*
 * Builds an on-screen keyboard view with a status line, a horizontally scrolling tool bar and a
 * fixed-height container that stacks four panels: letters, a nine-key pad with a syllable column,
 * symbols and a candidate grid. The constructor creates every panel once and registers each key
 * with a ButtonActions or StateAction object built from this view plus an integer.
 * updateVisibility shows exactly one panel, chosen from the symbolMode, candidatesVisible and
 * t9Mode flags. Public Kotlin function fields serve as callbacks that other code sets through the
 * setters. applyTheme swaps the palette fields that createKey and createToolButton read when they
 * build buttons.
 */
package keyboard;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldatix.inputmethod.zhuo.ime.ZhuoInputMethodService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class KeyboardView extends LinearLayout {

  /**
   * Callback slots that nothing in this class assigns, so each stays null until a caller uses a
   * setter or writes the field. Function1 slots take one argument and Function0 slots take none.
   */
  public kotlin.jvm.functions.Function1 onCharacterTap;
  public kotlin.jvm.functions.Function1 onMobileKeyTap;
  public kotlin.jvm.functions.Function1 onSelectCandidateInPage;
  public kotlin.jvm.functions.Function1 onSelectCandidateGlobal;
  public kotlin.jvm.functions.Function1 onSuppressCandidateGlobal;
  public kotlin.jvm.functions.Function0 onPeekCandidates;
  public kotlin.jvm.functions.Function0 onToggleMode;
  public kotlin.jvm.functions.Function0 onToggleCharset;
  public kotlin.jvm.functions.Function0 onToggleLayout;
  public kotlin.jvm.functions.Function1 onFilterT9Syllable;
  public kotlin.jvm.functions.Function1 onDirectCommit;
  public kotlin.jvm.functions.Function0 onHideRequested;

  /**
   * The view tree is built once in the constructor and these references never change. Only
   * candidateBar is cleared and refilled, by buildModeBar.
   */
  public final LinearLayout candidateBar;
  public final FrameLayout panelContainer;
  public final LinearLayout qwertyPanel;
  public final LinearLayout t9Panel;
  public final LinearLayout symbolPanel;
  public final LinearLayout syllableList;
  public final GridLayout candidateGrid;
  public final ScrollView candidateScroller;
  public final TextView statusText;
  /**
   * Collects the 26 letter buttons: rows one and two are added through createKeyRow and row three
   * by the loop in the constructor. Shift, delete, nine-key, symbol and tool buttons are not
   * added.
   */
  public final ArrayList<Button> keyButtons = new ArrayList<Button>();

  /**
   * Mode flags read by updateVisibility and buildModeBar. Changing a field does not redraw
   * anything until one of those methods runs.
   */
  public boolean chineseMode = true;
  public boolean shifted = false;
  public boolean symbolMode = false;
  public boolean candidatesVisible = false;
  public boolean t9Mode = false;
  public boolean traditionalChinese = false;

  /**
   * Palette read when each button is created. These defaults are the same values applyTheme uses
   * for unknown theme keys.
   */
  public int backgroundColor = Color.parseColor("#D6DAE2");
  public int panelColor = Color.parseColor("#ECEFF4");
  public int keyColor = Color.WHITE;
  public int specialKeyColor = Color.parseColor("#BDC4D0");
  public int accentColor = Color.parseColor("#2563EB");
  public int textColor = Color.parseColor("#141820");

  /**
   * The three top-level children are added in order: status line, tool bar strip, panel container.
   * That order fixes their vertical position in this vertical layout.
   */
  public KeyboardView(ZhuoInputMethodService service) {
    super(service);
    candidateBar = new LinearLayout(service);
    panelContainer = new FrameLayout(service);
    qwertyPanel = new LinearLayout(getContext());
    t9Panel = new LinearLayout(getContext());
    symbolPanel = new LinearLayout(getContext());
    syllableList = new LinearLayout(service);
    candidateGrid = new GridLayout(service);
    candidateScroller = new ScrollView(service);
    statusText = new TextView(service);
    setOrientation(VERTICAL);
    // The bottom padding is larger than the other three sides. dp converts each value to pixels
    // for the current screen density.
    setPadding(dp(4), dp(4), dp(4), dp(6));
    setBackgroundColor(backgroundColor);

    statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
    statusText.setTextColor(accentColor);
    statusText.setPadding(dp(8), dp(2), dp(8), dp(2));
    // Starts hidden, so it takes no space until code elsewhere makes it visible.
    statusText.setVisibility(GONE);
    addView(statusText, new LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    // The strip is 44dp tall, and candidateBar scrolls sideways inside it when its buttons are
    // wider than the screen. It is painted with panelColor once, here.
    HorizontalScrollView candidateScrollBar = new HorizontalScrollView(service);
    candidateScrollBar.setHorizontalScrollBarEnabled(false);
    candidateScrollBar.setBackgroundColor(panelColor);
    candidateBar.setOrientation(HORIZONTAL);
    candidateBar.setGravity(android.view.Gravity.CENTER_VERTICAL);
    candidateBar.setPadding(dp(6), dp(4), dp(6), dp(4));
    candidateScrollBar.addView(candidateBar);
    addView(candidateScrollBar, new LayoutParams(
        LayoutParams.MATCH_PARENT,
        dp(44)));

    qwertyPanel.setOrientation(VERTICAL);
    List<String> row1 = Arrays.asList("q", "w", "e", "r", "t", "y", "u", "i", "o", "p");
    List<String> row2 = Arrays.asList("a", "s", "d", "f", "g", "h", "j", "k", "l");
    List<String> row3 = Arrays.asList("z", "x", "c", "v", "b", "n", "m");
    // rowParams gives every row height 0 and weight 1, so the four letter rows split the 208dp
    // container equally at 52dp each.
    qwertyPanel.addView(createKeyRow(row1), rowParams());
    LinearLayout row2View = createKeyRow(row2);
    // Insets the nine-key middle row by 12dp on each side so its keys sit between those of the
    // ten-key row above.
    row2View.setPadding(dp(12), 0, dp(12), 0);
    qwertyPanel.addView(row2View, rowParams());
    LinearLayout row3View = new LinearLayout(getContext());
    row3View.setOrientation(HORIZONTAL);
    // Row weights: 1.4 + 7 × 1 + 1.4 = 9.8 here, so each letter takes about a tenth of the row,
    // close to the width of a top-row key (1/10).
    row3View.addView(createKey("Shift", true, 1.4f, false, new ButtonActions(this, 3)));
    for (String input : row3) {
      Button b = createKey(input, false, 1f, false, new StateAction(this, input, 0));
      keyButtons.add(b);
      row3View.addView(b);
    }
    row3View.addView(createKey("⌫", true, 1.4f, false, new ButtonActions(this, 4)));
    qwertyPanel.addView(row3View, rowParams());
    LinearLayout row4View = new LinearLayout(getContext());
    row4View.setOrientation(HORIZONTAL);
    row4View.addView(createKey("123", true, 1.4f, false, new ButtonActions(this, 5)));
    row4View.addView(createKey("，", true, 1f, false, new ButtonActions(this, 6)));
    // The weights in this row total 8.6, so this key gets 3.6/8.6, about 42% of the width. Its
    // label is four characters long, so createKey gives it 12sp text.
    row4View.addView(createKey("卓输入法", false, 3.6f, false, new ButtonActions(this, 7)));
    row4View.addView(createKey("。", true, 1f, false, new ButtonActions(this, 8)));
    row4View.addView(createKey("完成", true, 1.6f, true, new ButtonActions(this, 9)));
    qwertyPanel.addView(row4View, rowParams());

    t9Panel.setOrientation(HORIZONTAL);
    ScrollView syllableScroll = new ScrollView(getContext());
    syllableList.setOrientation(VERTICAL);
    syllableScroll.addView(syllableList);
    // The syllable column is fixed at 54dp wide and scrolls vertically. The keypad takes the
    // remaining width through weight 1, and the side keys take a fixed 64dp.
    t9Panel.addView(syllableScroll, new LinearLayout.LayoutParams(dp(54), LinearLayout.LayoutParams.MATCH_PARENT));
    LinearLayout keypad = new LinearLayout(getContext());
    keypad.setOrientation(VERTICAL);
    // Each key pairs its label with the digit it sends.
    List<List<kotlin.Pair>> rows = Arrays.asList(
        Arrays.asList(new kotlin.Pair("1 分词", "1"), new kotlin.Pair("2 ABC", "2"), new kotlin.Pair("3 DEF", "3")),
        Arrays.asList(new kotlin.Pair("4 GHI", "4"), new kotlin.Pair("5 JKL", "5"), new kotlin.Pair("6 MNO", "6")),
        Arrays.asList(new kotlin.Pair("7 PQRS", "7"), new kotlin.Pair("8 TUV", "8"), new kotlin.Pair("9 WXYZ", "9"))
    );
    for (List<kotlin.Pair> rowItems : rows) {
      LinearLayout row = new LinearLayout(getContext());
      row.setOrientation(HORIZONTAL);
      for (kotlin.Pair item : rowItems) {
        row.addView(createKey((String) item.getFirst(), false, 1f, false, new StateAction(this, (String) item.getSecond(), 1)));
      }
      keypad.addView(row, rowParams());
    }
    // The bottom row's weights are 1 and 2, so the space key is twice as wide as the 123 key.
    LinearLayout bottomNineRow = new LinearLayout(getContext());
    bottomNineRow.setOrientation(HORIZONTAL);
    bottomNineRow.addView(createKey("123", true, 1f, false, new ButtonActions(this, 11)));
    bottomNineRow.addView(createKey("空格", false, 2f, false, new ButtonActions(this, 12)));
    keypad.addView(bottomNineRow, rowParams());
    t9Panel.addView(keypad, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    LinearLayout sideKeys = new LinearLayout(getContext());
    sideKeys.setOrientation(VERTICAL);
    // Each side key has height 0 and weight 1, so the three keys split the keypad height into
    // equal thirds.
    sideKeys.addView(createKey("⌫", true, 1f, false, new ButtonActions(this, 13)), new LinearLayout.LayoutParams(dp(64), 0, 1f));
    sideKeys.addView(createKey("重输", true, 1f, false, new ButtonActions(this, 14)), new LinearLayout.LayoutParams(dp(64), 0, 1f));
    sideKeys.addView(createKey("确定", true, 1f, true, new ButtonActions(this, 15)), new LinearLayout.LayoutParams(dp(64), 0, 1f));
    t9Panel.addView(sideKeys, new LinearLayout.LayoutParams(dp(64), LinearLayout.LayoutParams.MATCH_PARENT));

    symbolPanel.setOrientation(VERTICAL);
    // Three rows of ten entries. The "⌫" entry in the last row is turned into a special key with
    // its own ButtonActions rather than a StateAction.
    List<List<String>> symbols = Arrays.asList(
        Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"),
        Arrays.asList("，", "。", "？", "！", "：", "；", "“", "”", "（", "）"),
        Arrays.asList("@", "#", "%", "+", "-", "*", "/", "=", "_", "⌫")
    );
    for (List<String> symbolRow : symbols) {
      LinearLayout row = new LinearLayout(getContext());
      row.setOrientation(HORIZONTAL);
      for (String symbol : symbolRow) {
        // Compared by content with equals, so only that exact single-character string is treated
        // as the delete key.
        if ("⌫".equals(symbol)) {
          row.addView(createKey("⌫", true, 1f, false, new ButtonActions(this, 19)));
        } else {
          row.addView(createKey(symbol, false, 1f, false, new StateAction(this, symbol, 3)));
        }
      }
      symbolPanel.addView(row, rowParams());
    }
    LinearLayout bottomSymbolRow = new LinearLayout(getContext());
    bottomSymbolRow.setOrientation(HORIZONTAL);
    bottomSymbolRow.addView(createKey("返回", true, 1.5f, false, new ButtonActions(this, 20)));
    bottomSymbolRow.addView(createKey("空格", false, 3f, false, new ButtonActions(this, 1)));
    bottomSymbolRow.addView(createKey("换行", true, 1.5f, true, new ButtonActions(this, 2)));
    symbolPanel.addView(bottomSymbolRow, rowParams());

    // Four columns. Because the grid sits inside a vertical ScrollView, extra candidates flow into
    // new rows that scroll.
    candidateGrid.setColumnCount(4);
    candidateScroller.addView(candidateGrid);
    // All four panels are stacked in the same FrameLayout. Visibility alone decides which one
    // shows, and the candidate grid added last would draw on top if more than one were visible.
    panelContainer.addView(qwertyPanel);
    panelContainer.addView(t9Panel);
    panelContainer.addView(symbolPanel);
    panelContainer.addView(candidateScroller);
    addView(panelContainer, new LayoutParams(
        LayoutParams.MATCH_PARENT,
        dp(208)));

    // Must run after candidateBar exists. updateVisibility then applies the default flags, so the
    // letter panel shows first.
    buildModeBar();
    updateVisibility();
  }

  public final kotlin.jvm.functions.Function1 getOnCharacterTap() {
    return onCharacterTap;
  }

  public final kotlin.jvm.functions.Function1 getOnDirectCommit() {
    return onDirectCommit;
  }

  public final kotlin.jvm.functions.Function1 getOnFilterT9Syllable() {
    return onFilterT9Syllable;
  }

  public final kotlin.jvm.functions.Function0 getOnHideRequested() {
    return onHideRequested;
  }

  public final kotlin.jvm.functions.Function1 getOnMobileKeyTap() {
    return onMobileKeyTap;
  }

  public final kotlin.jvm.functions.Function0 getOnPeekCandidates() {
    return onPeekCandidates;
  }

  public final kotlin.jvm.functions.Function1 getOnSelectCandidateGlobal() {
    return onSelectCandidateGlobal;
  }

  public final kotlin.jvm.functions.Function1 getOnSelectCandidateInPage() {
    return onSelectCandidateInPage;
  }

  public final kotlin.jvm.functions.Function1 getOnSuppressCandidateGlobal() {
    return onSuppressCandidateGlobal;
  }

  public final kotlin.jvm.functions.Function0 getOnToggleCharset() {
    return onToggleCharset;
  }

  public final kotlin.jvm.functions.Function0 getOnToggleLayout() {
    return onToggleLayout;
  }

  public final kotlin.jvm.functions.Function0 getOnToggleMode() {
    return onToggleMode;
  }

  public final void setOnToggleMode(kotlin.jvm.functions.Function0 listener) {
    onToggleMode = listener;
  }

  public final void setOnToggleCharset(kotlin.jvm.functions.Function0 listener) {
    onToggleCharset = listener;
  }

  public final void setOnToggleLayout(kotlin.jvm.functions.Function0 listener) {
    onToggleLayout = listener;
  }

  public final void setOnPeekCandidates(kotlin.jvm.functions.Function0 listener) {
    onPeekCandidates = listener;
  }

  public final void setOnHideRequested(kotlin.jvm.functions.Function0 listener) {
    onHideRequested = listener;
  }

  public final void setOnCharacterTap(kotlin.jvm.functions.Function1 listener) {
    onCharacterTap = listener;
  }

  public final void setOnMobileKeyTap(kotlin.jvm.functions.Function1 listener) {
    onMobileKeyTap = listener;
  }

  public final void setOnSelectCandidateInPage(kotlin.jvm.functions.Function1 listener) {
    onSelectCandidateInPage = listener;
  }

  public final void setOnSelectCandidateGlobal(kotlin.jvm.functions.Function1 listener) {
    onSelectCandidateGlobal = listener;
  }

  public final void setOnSuppressCandidateGlobal(kotlin.jvm.functions.Function1 listener) {
    onSuppressCandidateGlobal = listener;
  }

  public final void setOnFilterT9Syllable(kotlin.jvm.functions.Function1 listener) {
    onFilterT9Syllable = listener;
  }

  public final void setOnDirectCommit(kotlin.jvm.functions.Function1 listener) {
    onDirectCommit = listener;
  }

  /**
   * A switch on a String throws NullPointerException when themeKey is null. Any unrecognised key
   * falls to the default palette.
   */
  public final void applyTheme(String themeKey) {
    switch (themeKey) {
      case "warm_paper":
        backgroundColor = Color.parseColor("#EBE4D8");
        panelColor = Color.parseColor("#F7F2E8");
        keyColor = Color.parseColor("#FFFCF5");
        specialKeyColor = Color.parseColor("#D8CEBC");
        accentColor = Color.parseColor("#B45309");
        textColor = Color.parseColor("#2C2217");
        break;
      case "sogou_blue":
        backgroundColor = Color.parseColor("#E7EFFA");
        panelColor = Color.parseColor("#F5F9FF");
        keyColor = Color.WHITE;
        specialKeyColor = Color.parseColor("#CEDCF0");
        accentColor = Color.parseColor("#0A6CFF");
        textColor = Color.parseColor("#0F213A");
        break;
      case "ink_dark":
        backgroundColor = Color.parseColor("#0F1115");
        panelColor = Color.parseColor("#171A21");
        keyColor = Color.parseColor("#252932");
        specialKeyColor = Color.parseColor("#1D2028");
        accentColor = Color.parseColor("#38BDF8");
        textColor = Color.parseColor("#F8FAFC");
        break;
      default:
        backgroundColor = Color.parseColor("#D6DAE2");
        panelColor = Color.parseColor("#ECEFF4");
        keyColor = Color.WHITE;
        specialKeyColor = Color.parseColor("#BDC4D0");
        accentColor = Color.parseColor("#2563EB");
        textColor = Color.parseColor("#141820");
        break;
    }
    // Only the root background and the status text are repainted here. Buttons keep the colors
    // they got when created, and the tool bar strip keeps the panelColor set in the constructor.
    setBackgroundColor(backgroundColor);
    statusText.setTextColor(accentColor);
  }

  /**
   * applyDimension returns a float and the cast drops the fraction. For example, at density 2.75,
   * dp(6) is 16.5 and becomes 16 pixels.
   */
  public final int dp(int value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  /**
   * The radius is given in dp and converted, so rounding looks the same at any density. Each call
   * builds a new drawable, so no two buttons share one.
   */
  public final GradientDrawable roundedBackground(int color, int radius) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius(dp(radius));
    return drawable;
  }

  /**
   * Static, and returns a new object on each call, so each row gets its own params. The zero
   * height with weight 1 shares the parent's height equally among the rows.
   */
  public static LinearLayout.LayoutParams rowParams() {
    return new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        0,
        1f);
  }

  /**
   * Tool buttons are sized to their text, 32dp tall, with a 6dp right margin that spaces them
   * apart in candidateBar. The click is passed through ForwardClickListener with the value 1.
   */
  public final Button createToolButton(String text, kotlin.jvm.functions.Function0 onClick) {
    Button button = new Button(getContext());
    button.setText(text);
    button.setAllCaps(false);
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
    button.setTextColor(textColor);
    button.setBackground(roundedBackground(keyColor, 14));
    button.setPadding(dp(10), dp(2), dp(10), dp(2));
    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, dp(32));
    lp.rightMargin = dp(6);
    button.setLayoutParams(lp);
    button.setOnClickListener(new ForwardClickListener(onClick, 1));
    return button;
  }

  public final LinearLayout createKeyRow(List<String> values) {
    LinearLayout row = new LinearLayout(getContext());
    row.setOrientation(HORIZONTAL);
    for (String input : values) {
      // Each letter key gets a StateAction with the value 2. The bottom letter row uses 0, the
      // nine-key pad uses 1 and symbols use 3.
      Button button = createKey(input, false, 1f, false, new StateAction(this, input, 2));
      keyButtons.add(button);
      row.addView(button);
    }
    return row;
  }

  public final Button createKey(String text, boolean specialKey, float weight, boolean accentKey, kotlin.jvm.functions.Function0 onClick) {
    Button button = new Button(getContext());
    button.setText(text);
    button.setAllCaps(false);
    // Labels longer than two characters use 12sp. For example, "Shift" and "123" have lengths 5
    // and 3 and get 12sp, while "q" and "⌫" get 16sp.
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.length() > 2 ? 12f : 16f);
    button.setTextColor(accentKey ? Color.WHITE : textColor);
    // An accent key takes priority over specialKey when both are true. Accent keys also use white
    // text instead of textColor.
    button.setBackground(roundedBackground(accentKey
        ? accentColor
        : specialKey
        ? specialKeyColor
        : keyColor, 8));
    button.setPadding(dp(2), dp(2), dp(2), dp(2));
    // A width of 0 with a weight makes the row divide its width by the ratio of the weights. The
    // height fills the row.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        0,
        LayoutParams.MATCH_PARENT,
        weight);
    lp.setMargins(dp(2), dp(2), dp(2), dp(2));
    button.setLayoutParams(lp);
    button.setOnClickListener(new ForwardClickListener(onClick, 0));
    return button;
  }

  // Exactly one of the four panels is visible at a time.
  public final void updateVisibility() {
    // Worked case: with symbolMode and candidatesVisible both true, the first three checks all
    // yield GONE and only candidateScroller shows. Candidates always win over the other three
    // flags.
    qwertyPanel.setVisibility(symbolMode || candidatesVisible || t9Mode ? GONE : VISIBLE);
    t9Panel.setVisibility(symbolMode || candidatesVisible || !t9Mode ? GONE : VISIBLE);
    symbolPanel.setVisibility(symbolMode && !candidatesVisible ? VISIBLE : GONE);
    candidateScroller.setVisibility(candidatesVisible ? VISIBLE : GONE);
  }

  /**
   * Switching layout also leaves symbol mode and hides candidates, so the chosen key panel is the
   * one shown. The tool bar labels are not rebuilt here.
   */
  public final void setLayoutT9(boolean t9Mode) {
    this.t9Mode = t9Mode;
    symbolMode = false;
    candidatesVisible = false;
    updateVisibility();
  }

  public final void buildModeBar() {
    // Clearing first means repeated calls replace the four tool buttons instead of appending
    // duplicates.
    candidateBar.removeAllViews();
    // Labels are read from chineseMode, traditionalChinese and t9Mode at call time, so this must
    // be called again after those flags change for the labels to match.
    candidateBar.addView(createToolButton(chineseMode ? "中" : "英", new ButtonActions(this, 0)));
    candidateBar.addView(createToolButton(traditionalChinese ? "繁" : "简", new ButtonActions(this, 10)));
    candidateBar.addView(createToolButton(t9Mode ? "26键" : "9键", new ButtonActions(this, 16)));
    candidateBar.addView(createToolButton("收起", new ButtonActions(this, 17)));
  }
}
