package com.pelviren.work;

/** A column: its name, type (a JDBC type or one of XNum's kinds), decimals and format (null: by type). */
public class XField {
  private final String name;
  private final int type;
  private final int decimal;
  private final String format;

  public XField(String name, int type, int decimal, String format) {
    this.name = name;
    this.type = type;
    this.decimal = decimal;
    this.format = format;
  }

  public String getName() {
    return name;
  }

  public String getFormat() {
    return format;
  }

  public int getType() {
    return type;
  }

  public int getDecimal() {
    return decimal;
  }
}
