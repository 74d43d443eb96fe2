/*
 * Checks XNum's static number helpers and its shared instance: lenient parsing, rounding
 * conversions, formatting by pattern, by field and by edit control, lookups of format kinds, and
 * small checks on ids, random digits and digit strings. The fails helper passes only when the
 * given call throws.
 */
package com.pelviren.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviren.client.edit.XEText;

import java.util.concurrent.Callable;

import org.junit.Test;

public class XNumTest {

  /**
   * fail() throws an AssertionError, which is an Error and not an Exception, so it escapes the
   * catch and a call that returns normally fails the test.
   */
  private static void fails(Callable<?> call) {
    try {
      call.call();
      fail();
    } catch (Exception expected) {
    }
  }

  @Test
  public void parsesAndConvertsNumbers() throws Exception {
    // Parsing skips blanks, grouping commas and trailing junk, drops a second dot ("1.2.3" gives
    // 1.23), and treats null as 0.
    assertEquals(1234.5, XNum.parseDouble(" 1,234.5x"), 0);
    assertEquals(1.23, XNum.parseDouble("1.2.3"), 0);
    assertEquals(0, XNum.parseDouble(null), 0);
    // parseLong and longx round to nearest (7.6 to 8, 3.5 to 4), while intx truncates 9.9 to 9.
    assertEquals(8, XNum.parseLong("7.6"));
    assertEquals(2.5, XNum.doublex("2.5"), 0);
    assertEquals(0, XNum.doublex(new Object()), 0);
    assertEquals(4, XNum.longx("3.5"));
    assertEquals(9, XNum.intx(9.9));
    // Infinities and NaN are clamped: positive infinity becomes Double.MAX_VALUE, and negative
    // infinity and NaN become 0.
    assertEquals(Double.MAX_VALUE, XNum.convertValidDouble(Double.POSITIVE_INFINITY), 0);
    assertEquals(0, XNum.convertValidDouble(Double.NEGATIVE_INFINITY), 0);
    assertEquals(0, XNum.convertValidDouble(Double.NaN), 0);
  }

  @Test
  public void formatsByFormatAndField() throws Exception {
    assertEquals("1,234.50", XNum.format(1234.5, "#,##0.00"));
    assertEquals("1,234.5", XNum.formatNum(1234.5));
    // The field's own pattern gives two decimals for 3.7, and an edit control with four digits
    // keeps 0.0001 instead of rounding it to zero.
    assertEquals("3.70", XNum.getSelf().format(new XField("q", 4, 2, "#0.00"), 3.7));
    assertEquals("0.0001", XNum.getSelf().format(new XEText(null, "#0.0000", 4), Double.valueOf(0.0001)));
    // Asking for two digits with a one-digit pattern throws, which matches isFormatError flagging
    // a digit count above the pattern's and a null pattern.
    fails(() -> XNum.format(1, 2, "#0.0"));
    assertTrue(XNum.isFormatError(0, null));
    assertTrue(XNum.isFormatError(3, "#0.00"));
    assertFalse(XNum.isFormatError(2, "#0.00"));
    // getFormatDigits counts the digits after the dot and gives 0 for a pattern without one.
    assertEquals(3, XNum.getFormatDigits("#0.000"));
    assertEquals(0, XNum.getFormatDigits("#0"));
  }

  @Test
  public void kindsOutOfRangeFail() throws Exception {
    XNum num = XNum.getSelf();
    // Kind 99 is out of range: the strict getDecimal throws, the lenient one returns 0, and
    // getFormat falls back to the FORMAT default.
    fails(() -> num.getDecimal(99, true));
    assertEquals(0, num.getDecimal(99));
    assertEquals(XNum.FORMAT, num.getFormat(99));
    fails(() -> XNum.getFormatStyleKey(1));
    fails(() -> num.getFormat(2, 5, true));
  }

  @Test
  public void checksIdsAndRandoms() throws Exception {
    assertEquals("8891568578", XNum.idString("abc"));
    assertEquals("", XNum.idString(null));
    // isNumberChar needs both the given length and digits only, so "12a" and a short "12" both
    // fail.
    assertTrue(XNum.getRandom(8, true).matches("\\d{8}"));
    assertTrue(XNum.isNumberChar("123", 3));
    assertFalse(XNum.isNumberChar("12a", 3));
    assertFalse(XNum.isNumberChar("12", 3));
    assertEquals(3, XNum.getRoundness(2.1));
    assertEquals(2, XNum.getRoundness(2.0));
    assertEquals(3, XNum.min(3, 5));
    assertEquals(2.5, XNum.max(2.5, 1.0), 0);
  }
}
