package com.pelviren.work;

/** A method to call later: its target (object or class name), name and argument. */
public class XMethod {
  public final Object target;
  public final String method;
  public final Object param;

  public XMethod(Object target, String method, Object param) {
    this.target = target;
    this.method = method;
    this.param = param;
  }
}
