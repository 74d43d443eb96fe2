package com.pelviren.java;

import javax.swing.JPasswordField;

/** A password field whose text can stand in SQL: no quote character, at most maxLength chars. */
public class XPasswordFieldSQL extends JPasswordField {

  public XPasswordFieldSQL(int columns, int maxLength) {
    super(new XTextFieldSQL.SqlDocument(maxLength), null, columns);
  }
}
