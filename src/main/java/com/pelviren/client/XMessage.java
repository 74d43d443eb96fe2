package com.pelviren.client;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/** Messages to the user, in dialogs over the parent window. */
public class XMessage {

  private static XMessage self = null;
  private Component parent = null;
  private String title = "";

  public static synchronized XMessage getSelf() {
    if (self == null) self = new XMessage();
    return self;
  }

  /** The messages' parent window and title from now on. */
  public static XMessage getSelf(Component parent, String title) {
    XMessage m = getSelf();
    m.parent = parent;
    m.title = title == null ? "" : title;
    return m;
  }

  /** Writes the text to the console; isExit ends the program. */
  public static void systemOut(String text, boolean isExit) {
    System.out.println(text);
    if (isExit) System.exit(1);
  }

  /** The text as a component of a message. */
  public static Object getMessageObject(String text) {
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setOpaque(false);
    return area;
  }

  private String title(String t) {
    return t == null || t.length() < 1 ? title : t;
  }

  public void msg(String text, String title) {
    msg(text, title, false);
  }

  /** An information; beep sounds the bell first. */
  public void msg(String text, String title, boolean beep) {
    if (beep) Toolkit.getDefaultToolkit().beep();
    JOptionPane.showMessageDialog(parent, getMessageObject(text), title(title), JOptionPane.INFORMATION_MESSAGE);
  }

  public void err(String text, String title) {
    JOptionPane.showMessageDialog(parent, getMessageObject(text), title(title), JOptionPane.ERROR_MESSAGE);
  }

  public void war(String text, String title) {
    JOptionPane.showMessageDialog(parent, getMessageObject(text), title(title), JOptionPane.WARNING_MESSAGE);
  }

  public boolean msgYesNo(String text, String title) {
    return JOptionPane.showConfirmDialog(parent, getMessageObject(text), title(title),
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  /** The index of the option chosen, -1 when none was. */
  public int msgOptions(Object[] messageObjects, Object[] options, int initial, String title) {
    return JOptionPane.showOptionDialog(parent, messageObjects, title(title), JOptionPane.DEFAULT_OPTION,
        JOptionPane.PLAIN_MESSAGE, null, options, options[initial]);
  }

  /** A dialog of the messages with the buttons, not yet shown; name names the dialog. */
  public XMessagePane paneOptions(Object[] messageObjects, Object[] buttons, int initial, boolean modal,
      String title, String name) {
    XMessagePane pane = new XMessagePane(parent, messageObjects, buttons, initial, modal, title(title));
    pane.setName(name);
    return pane;
  }
}
