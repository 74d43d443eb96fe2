package com.pelviren.work.err;

/** An error of the work's rules, shown to the user as it is. */
public class XWorkException extends Exception {
  public XWorkException(String message) {
    super(message);
  }
}
