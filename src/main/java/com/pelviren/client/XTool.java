package com.pelviren.client;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/** Helpers for windows and buttons. */
public class XTool {

  public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

  /** The frame icon of a picture resource, or null. */
  public static Image getFrameIconImage(String resName) throws Exception {
    URL url = XSystem.getSysResource(resName, false);
    return url == null ? null : new ImageIcon(url).getImage();
  }

  /** A button with an icon resource, text and tip that calls target's method with arg. */
  public static JButton getButton(String icon, String text, String tip, Object target, String method, Object arg)
      throws Exception {
    JButton button = new JButton(text);
    URL url = icon.length() < 1 ? null : XSystem.getSysResource(icon, false);
    if (url != null) button.setIcon(new ImageIcon(url));
    button.setToolTipText(tip);
    button.addActionListener(XEvent.getAction(target, method, arg == null ? null : new Object[] { arg }));
    return button;
  }

  /** Where a window of this size stands in the middle of the screen. */
  public static Point getScreenCenterPoint(Dimension size) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    return new Point(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
  }
}
