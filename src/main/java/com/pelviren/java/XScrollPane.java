package com.pelviren.java;

import java.awt.Component;

import javax.swing.JScrollPane;

/** A scroll pane around a view. */
public class XScrollPane extends JScrollPane {
  public XScrollPane(Component view) {
    super(view);
  }
}
