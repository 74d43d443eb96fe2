/*
 * Modal or modeless dialog that stacks message objects vertically above a row of buttons. Entries
 * that are not components become labels or buttons made from their string value. display then
 * wires the given cancel button to hide the dialog, packs it, centers it on its owner and focuses
 * the initial button.
 */
package com.pelviren.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

/** A dialog of message components over a row of buttons. */
public class XMessagePane extends JDialog {
  private final Object[] buttons;
  private final int initial;

  public XMessagePane(Component parent, Object[] messageObjects, Object[] buttons, int initial, boolean modal,
      String title) {
    // The owner is parent itself when it is a window, else the window that contains it, else none.
    super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent), title,
        modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    this.buttons = buttons;
    this.initial = initial;
    JPanel messages = new JPanel();
    messages.setLayout(new BoxLayout(messages, BoxLayout.Y_AXIS));
    messages.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    for (Object m : messageObjects) messages.add(m instanceof Component ? (Component) m : new JLabel(String.valueOf(m)));
    JPanel row = new JPanel(new FlowLayout());
    for (Object b : buttons) row.add(b instanceof Component ? (Component) b : new JButton(String.valueOf(b)));
    getContentPane().add(messages, BorderLayout.CENTER);
    getContentPane().add(row, BorderLayout.SOUTH);
  }

  /** Shows the dialog; cancel closes it. */
  public void display(JButton cancel) {
    cancel.addActionListener(e -> setVisible(false));
    pack();
    setLocationRelativeTo(getOwner());
    // Focus is requested only when the initial entry was passed as a JButton; a text entry was
    // turned into a new button in the constructor and cannot be reached from buttons.
    if (buttons[initial] instanceof JButton) ((JButton) buttons[initial]).requestFocusInWindow();
    setVisible(true);
  }
}
