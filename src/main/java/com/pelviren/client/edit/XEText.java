package com.pelviren.client.edit;

import com.pelviren.work.XField;

import javax.swing.JTextField;

/** A number edit field: its column, and its own format and decimals (format null: the column's). */
public class XEText extends JTextField {
  private final XField field;
  private final String format;
  private final int decimal;

  public XEText(XField field, String format, int decimal) {
    this.field = field;
    this.format = format;
    this.decimal = decimal;
  }

  public XField getField() {
    return field;
  }

  public String getFormat() {
    return format;
  }

  public int getDecimal() {
    return decimal;
  }
}
