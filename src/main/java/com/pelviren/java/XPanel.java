package com.pelviren.java;

import com.pelviren.client.XLayout;
import com.pelviren.client.XSystem;

import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/** A panel laid out by its XLayout, with an optional background image. */
public class XPanel extends JPanel {
  public XLayout xlay;
  private Image image = null;
  private int mode = 0;

  public XPanel() {
    setLayout(null);
    xlay = new XLayout(this, 100);
  }

  /** mode 1 stretches the image over the panel, else it is drawn at its size. */
  public void setBackGroundImage(String resName, int mode) throws Exception {
    URL url = XSystem.getSysResource(resName, false);
    image = url == null ? null : new ImageIcon(url).getImage();
    this.mode = mode;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (image == null) return;
    if (mode == 1) g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    else g.drawImage(image, 0, 0, this);
  }
}
