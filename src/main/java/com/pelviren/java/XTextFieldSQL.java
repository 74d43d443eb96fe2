package com.pelviren.java;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field whose text can stand in SQL: no quote character, at most maxLength chars. */
public class XTextFieldSQL extends JTextField {

  public XTextFieldSQL(int columns) {
    super(new SqlDocument(0), null, columns);
  }

  /** Text without quote characters, at most maxLength chars (0: any length). */
  public static class SqlDocument extends PlainDocument {
    private final int maxLength;

    public SqlDocument(int maxLength) {
      this.maxLength = maxLength;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;
      str = str.replace("'", "").replace("\"", "");
      if (maxLength > 0 && getLength() + str.length() > maxLength) {
        str = str.substring(0, Math.max(0, maxLength - getLength()));
      }
      super.insertString(offs, str, a);
    }
  }
}
