package com.pelviren.bjnet.server;

/** A token of a formula: its operator and its number. */
public class f {
  public char a;
  public double a_2;

  public f(char a, double a_2) {
    this.a = a;
    this.a_2 = a_2;
  }
}
