package com.pelviren.bjnet.server;

/** A token of a formula: its operator and its number. */
public class FormulaToken {
  public char op;
  public double value;

  public FormulaToken(char op, double value) {
    this.op = op;
    this.value = value;
  }
}
