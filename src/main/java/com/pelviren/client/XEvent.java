package com.pelviren.client;

import com.pelviren.work.XLet;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Listeners that call a method of a target by name. The method gets the event
 * and the name given, or as many of them as it takes (XLet.doClassMethod).
 */
public class XEvent {

  public static MouseListener getMouseClicked(Object target, String method, String name) {
    return getMouseClicked(target, method, name, 1);
  }

  /** Calls the method on a click of at least clicks clicks. */
  public static MouseListener getMouseClicked(final Object target, final String method, final String name, final int clicks) {
    return new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() >= clicks) call(target, method, new Object[] { e, name });
      }
    };
  }

  public static KeyListener getKeyPressed(final Object target, final String method, final String name) {
    return new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        call(target, method, new Object[] { e, name });
      }
    };
  }

  public static WindowListener getWindowClosing(final Object target, final String method, final Object arg) {
    return new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        call(target, method, arg);
      }
    };
  }

  public static WindowListener getWindowOpened(final String method, final Object arg, final Object target) {
    return new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        call(target, method, arg);
      }
    };
  }

  public static ActionListener getAction(final Object target, final String method, final Object[] args) {
    return e -> call(target, method, args);
  }

  /** Calls the method; its error is shown to the user. */
  private static void call(Object target, String method, Object arg) {
    try {
      XLet.doClassMethod(target, method, arg);
    } catch (Exception ex) {
      XLet.debugEvent(ex);
      try {
        XMessage.getSelf().err(XLet.getString(ex.getMessage()), "");
      } catch (Exception nx) {
        nx.printStackTrace();
      }
    }
  }
}
