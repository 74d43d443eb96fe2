/*
 * Switches the Swing look and feel and builds borders and label styling for the client. Every look
 * change goes through setStyle, which installs the look in UIManager and then refreshes the
 * component tree of each open window. setUIStyle lists the installed looks by display name,
 * preselects one, and maps the name the user picks back to its class name.
 */
package com.pelviren.client;

import com.pelviren.java.XLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/** The look of the user interface. */
public class XLookFeel {

  public static String UI_FONT_NAME = "Dialog";
  public static int UI_FONT_SIZE = 12;

  public static Border getEmptyBorder(int top, int left, int bottom, int right) {
    return BorderFactory.createEmptyBorder(top, left, bottom, right);
  }

  public static Border getLineBorder(Color color, int thickness, boolean rounded) {
    return new LineBorder(color, thickness, rounded);
  }

  public static Border getLineBorder(int r, int g, int b) {
    return new LineBorder(new Color(r, g, b));
  }

  /** The platform's look. */
  public static void doSystemUIStyle() throws Exception {
    setStyle(UIManager.getSystemLookAndFeelClassName());
  }

  /** The program's first look, Java's own. */
  public static void doInitUIStyle() throws Exception {
    setStyle(UIManager.getCrossPlatformLookAndFeelClassName());
  }

  /** Asks which look to take; systemFirst offers the platform's look first. True when one was taken. */
  public static boolean setUIStyle(boolean systemFirst) throws Exception {
    UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
    String[] names = new String[infos.length];
    for (int i = 0; i < infos.length; i++) names[i] = infos[i].getName();
    // systemFirst preselects the platform's look; otherwise the look now in use is preselected.
    String first = systemFirst ? UIManager.getSystemLookAndFeelClassName() : UIManager.getLookAndFeel().getClass().getName();
    String chosen = null;
    for (UIManager.LookAndFeelInfo info : infos) {
      // If no installed look has that class name, chosen stays null.
      if (info.getClassName().equals(first)) chosen = info.getName();
    }
    // A cancelled dialog returns null, which matches no name, so the method returns false and
    // leaves the look unchanged.
    Object answer = JOptionPane.showInputDialog(XSystem.mainFrame, null, null, JOptionPane.QUESTION_MESSAGE, null, names, chosen);
    for (UIManager.LookAndFeelInfo info : infos) {
      if (info.getName().equals(answer)) {
        setStyle(info.getClassName());
        return true;
      }
    }
    return false;
  }

  private static void setStyle(String className) throws Exception {
    UIManager.setLookAndFeel(className);
    // Without this pass, windows already on screen would keep the old look's UI delegates.
    for (Window w : Window.getWindows()) SwingUtilities.updateComponentTreeUI(w);
  }

  public static void setFontAndColor(XLabel label, Color color, Font font) {
    label.setForeground(color);
    label.setFont(font);
  }
}
