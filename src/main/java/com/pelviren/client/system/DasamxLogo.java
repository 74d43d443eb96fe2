/*
 * Undecorated window that shows the project frame title centered on screen. getSelf builds it on
 * the first call and returns the same window afterwards, without showing it.
 */
package com.pelviren.client.system;

import com.pelviren.client.XSystem;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/** The program's logo window, with the project's title. */
public class DasamxLogo extends JWindow {
  private static DasamxLogo self = null;

  private DasamxLogo() {
    JLabel title = new JLabel(XSystem.projectFrameTitle, SwingConstants.CENTER);
    // The empty border pads the label, so the packed window is larger than the text.
    title.setBorder(BorderFactory.createEmptyBorder(40, 60, 40, 60));
    getContentPane().add(title, BorderLayout.CENTER);
    pack();
    setLocationRelativeTo(null);
  }

  public static synchronized DasamxLogo getSelf() {
    if (self == null) self = new DasamxLogo();
    return self;
  }
}
