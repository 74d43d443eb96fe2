package com.pelviren.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Places components at fixed points of a panel without a layout manager: rows
 * from top to bottom, components to the right of each other, and free points.
 * The panel's preferred size follows what is placed, with the margins around it.
 */
public class XLayout {

  public static final int CHAR_WIDTH = 8;
  public static final int CHAR_HEIGHT = 22;
  public static final int ROW_GAP = 5;
  /** When set, each component placed gets this key listener. */
  public static KeyListener keyListener = null;

  private final JPanel panel;
  private int left, top, right, bottom;
  private boolean autoSize = true;
  private int nextY, maxX, maxY;
  public int innerHeight = 0;

  /** panel: a panel with no layout manager; width: its first width. */
  public XLayout(JPanel panel, int width) {
    this.panel = panel;
    panel.setPreferredSize(new Dimension(width, 0));
  }

  public void setInit(int left, int top, int right, int bottom) {
    setInit(left, top, right, bottom, true);
  }

  /** The margins; autoSize: whether the panel's preferred size follows the layout. */
  public void setInit(int left, int top, int right, int bottom, boolean autoSize) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.autoSize = autoSize;
    clear();
  }

  public void clear() {
    panel.removeAll();
    nextY = top;
    maxX = left;
    maxY = top;
    innerHeight = 0;
  }

  /** A new row: c at x, y from the row's start. */
  public void addCom(Component c, int x, int y) {
    addCom(c, x, y, 0, 0);
  }

  /** A new row: c at x, y from the row's start, with width more and space below. */
  public void addCom(Component c, int x, int y, int width, int below) {
    place(c, left + x, nextY + innerHeight + y, width);
    nextY = c.getY() + c.getHeight() + ROW_GAP + below;
    innerHeight = 0;
  }

  /** c to the right of prev, gap between them, y lower. */
  public void addComH(Component prev, Component c, int gap, int y) {
    place(c, prev.getX() + prev.getWidth() + gap, prev.getY() + y, 0);
    nextY = Math.max(nextY, c.getY() + c.getHeight() + ROW_GAP);
  }

  /** A new row of components (a gap from getXGap among them), x, y from the row's start, gap between. */
  public void addComponents(Object[] items, int x, int y, int gap) {
    int cx = left + x, cy = nextY + innerHeight + y;
    for (Object item : items) {
      Component c = (Component) item;
      place(c, cx, cy, 0);
      cx += c.getWidth() + gap;
      nextY = Math.max(nextY, cy + c.getHeight() + ROW_GAP);
    }
    innerHeight = 0;
  }

  /** c at the panel's point x, y; counted in the layout's size when inSize. */
  public void addComLocation(Component c, int x, int y, boolean inSize) {
    Dimension d = c.getPreferredSize();
    c.setBounds(x, y, d.width, d.height);
    add(c);
    if (inSize) grow(c);
  }

  public int getWidth() {
    return maxX + right;
  }

  public int getHeight() {
    return Math.max(maxY, nextY + innerHeight) + bottom;
  }

  private void place(Component c, int x, int y, int width) {
    Dimension d = c.getPreferredSize();
    c.setBounds(x, y, d.width + width, d.height);
    add(c);
    grow(c);
  }

  private void add(Component c) {
    if (keyListener != null) c.addKeyListener(keyListener);
    panel.add(c);
  }

  private void grow(Component c) {
    maxX = Math.max(maxX, c.getX() + c.getWidth());
    maxY = Math.max(maxY, c.getY() + c.getHeight());
    if (autoSize) panel.setPreferredSize(new Dimension(getWidth(), getHeight()));
  }

  public static void setSize(Component c, int width, int height) {
    Dimension d = new Dimension(width, height);
    c.setPreferredSize(d);
    c.setMinimumSize(d);
    c.setSize(d);
  }

  /** Width in chars (else in pixels when chars is 0), height in lines (else in pixels). */
  public static void setSize(Component c, int chars, int lines, int width, int height) {
    setSize(c, chars > 0 ? convertWidth(chars) : width, lines > 0 ? lines * CHAR_HEIGHT : height);
  }

  /** Chars to pixels. */
  public static int convertWidth(int chars) {
    return chars * CHAR_WIDTH;
  }

  /** An empty component of this width, to space a row. */
  public static Component getXGap(int width) {
    return Box.createRigidArea(new Dimension(width, 1));
  }
}
