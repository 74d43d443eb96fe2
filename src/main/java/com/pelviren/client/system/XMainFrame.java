package com.pelviren.client.system;

import com.pelviren.client.XSystem;
import com.pelviren.client.gui.XStatusMain;
import com.pelviren.java.XDesktopPane;
import com.pelviren.java.XMainJFrame;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTree;

/** The program's main frame: the menu tree, the works' desk and the status bar. */
public class XMainFrame extends XMainJFrame {

  public static int z = 0;

  private final JScrollPane treeMenu = new JScrollPane(new JTree(new Object[0]));
  public XStatusMain status = null;

  public XMainFrame() {
    setTitle(XSystem.projectFrameTitle);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
  }

  /** The client's start: its config, the system, the main frame and the login. */
  public static void main(String[] args) throws Exception {
    XSystem.loadConfigFile();
    XSystem.setSystemConfig(null);
    LoginFrameBase.doWork(new XMainFrame(), new LoginFrame());
  }

  /** Shows the main frame once the user has logged in. */
  public void showMain() throws Exception {
    XSystem.mainDesk = new XDesktopPane();
    status = new XStatusMain();
    getContentPane().add(treeMenu, BorderLayout.WEST);
    getContentPane().add(XSystem.mainDesk, BorderLayout.CENTER);
    getContentPane().add(status, BorderLayout.SOUTH);
    XSystem.mainFrame = this;
    setSize(1000, 700);
    setLocationRelativeTo(null);
    setVisible(true);
  }

  public static String getMainFrameClassId() {
    return XMainFrame.class.getName();
  }

  /** The class of a menu command: its text before the first blank. */
  public static String getClassId(String cmd) {
    return cmd.trim().split(" ")[0];
  }

  /** Shows or hides the menu tree. */
  public void changeTreeMenuView() {
    treeMenu.setVisible(!treeMenu.isVisible());
    getContentPane().validate();
  }
}
