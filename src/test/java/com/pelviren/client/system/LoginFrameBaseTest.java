/*
 * Drives the login frame's static key handler with synthetic key presses and checks that only
 * Ctrl+Delete hides the shared logo window, while plain Delete and Ctrl+D leave it showing.
 */
package com.pelviren.client.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

public class LoginFrameBaseTest {

  /**
   * Builds a KEY_PRESSED event with the logo as its source and no key character, and passes it
   * straight to doKeyCtrl.
   */
  private static void press(int modifiers, int key) throws Exception {
    LoginFrameBase.doKeyCtrl(new KeyEvent(DasamxLogo.getSelf(), KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
  }

  @Test
  public void ctrlDeleteHidesLogo() throws Exception {
    DasamxLogo.getSelf().setVisible(true);
    press(0, KeyEvent.VK_DELETE);
    press(InputEvent.CTRL_MASK, KeyEvent.VK_D);
    assertTrue(DasamxLogo.getSelf().isVisible());
    press(InputEvent.CTRL_MASK, KeyEvent.VK_DELETE);
    assertFalse(DasamxLogo.getSelf().isVisible());
  }
}
