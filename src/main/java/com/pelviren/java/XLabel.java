/*
 * Label with helpers that set its mouse-over cursor and turn underlining on or off through the
 * font's text attributes.
 */
package com.pelviren.java;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.JLabel;

/** A label that can be underlined and show a cursor under the mouse. */
public class XLabel extends JLabel {
  public static final Color LINK_ENABLE = Color.BLUE;
  public static final Color LINK_DISABLE = Color.GRAY;

  public XLabel() {
  }

  public XLabel(String text) {
    super(text);
  }

  public void setMouseOverCursor(int cursorType) {
    setCursor(Cursor.getPredefinedCursor(cursorType));
  }

  public void setUnderline(boolean underline) {
    // -1 is the attribute's no-underline value, so false removes an existing underline.
    setFont(getFont().deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE,
        underline ? TextAttribute.UNDERLINE_ON : -1)));
  }
}
