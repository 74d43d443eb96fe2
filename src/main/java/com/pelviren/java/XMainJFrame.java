package com.pelviren.java;

import com.pelviren.client.XSystem;

import java.awt.Window;

import javax.swing.JFrame;

/** The program's frames. */
public class XMainJFrame extends JFrame {

  public XMainJFrame() {
  }

  /** Opens the work that the menu command names, if the user may run it. */
  public void doWorkItem(String cmd) throws Exception {
    XSystem.checkPassCtrl(cmd);
    Object work = Class.forName(XSystem.getClass(cmd)).getDeclaredConstructor().newInstance();
    if (work instanceof Window) ((Window) work).setVisible(true);
  }
}
