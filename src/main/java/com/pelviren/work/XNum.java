/*
 * Formats, rounds and parses numbers for six value categories (qty, stk, pri, sub, mny, acc), each
 * with a decimal count and a DecimalFormat pattern. setFormatStyle loads these from a style string
 * and setDisplayDecimalType rewrites their fraction parts. Every category method funnels into the
 * static format(double,int,String,boolean), which picks a pattern section, validates it, rounds
 * through roundForFormat and finishes in zeroFormat. getCompute evaluates small formulas:
 * expandBraces resolves conditional blocks through evalConditional, evalCondition and
 * evalComparison, then evaluate reduces groups with evalSum over tokenize's tokens. Number
 * spelling, file-name encoding, checksum ids and random strings are separate helpers, and getSelf
 * shares one non-server instance.
 */
package com.pelviren.work;

import com.pelviren.bjnet.server.FormulaToken;
import com.pelviren.client.edit.XEText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public class XNum {
  /**
   * Each category pairs a decimal count with a pattern; isFormatError rejects a pair whose count
   * exceeds the characters after the pattern's last '.', so change the two together. These
   * initializers read the strings table, which is safe only because instance initializers run
   * after the static block has filled it.
   */
  private int qtyDecimals = 0;
  private String qtyFormat = strings[13];
  private int stkDecimals = 0;
  private String stkFormat = strings[13];
  private int priDecimals = 2;
  private String priFormat = strings[64];
  private int subDecimals = 2;
  private String subFormat = strings[64];
  private int mnyDecimals = 0;
  private String mnyFormat = strings[64];
  private int accDecimals = 0;
  private String accFormat = strings[64];
  /**
   * Both account labels are replaced by loadLabels when the label text splits into at least three
   * parts; otherwise these defaults stay.
   */
  private String accSuffix = "";
  private String accPrefix = strings[63];
  /**
   * When true, format strips every match of a decoded regular expression from the pattern before
   * using it.
   */
  private boolean server = false;
  /**
   * MULTI_FORMULA_SPILT is passed to String.split in getCompute, so it is read as a regular
   * expression, not as plain text.
   */
  public static final String FORMAT_NUM = decodeString(decodeChars(""));
  public static final String FORMAT = decodeString(decodeChars(""));
  public static final String MULTI_FORMULA_SPILT = decodeString(decodeChars(""));
  public static final String MULTI_FORMULA_GAP = decodeString(decodeChars(""));
  /**
   * Indexes into this table are hard-coded throughout the class; reordering entries changes which
   * constant each use reads. Static fields are set in textual order, so anything built from this
   * table (operators, the digit tables) must appear after the static block.
   */
  private static String[] strings = new String[67];

  // decoded string constants used throughout this class
  static {
    strings[0] = decodeString(decodeChars(""));
    strings[1] = decodeString(decodeChars(""));
    strings[2] = decodeString(decodeChars(""));
    strings[3] = decodeString(decodeChars(""));
    strings[4] = decodeString(decodeChars(""));
    strings[5] = decodeString(decodeChars(""));
    strings[6] = decodeString(decodeChars(""));
    strings[7] = decodeString(decodeChars(""));
    strings[8] = decodeString(decodeChars(""));
    strings[9] = decodeString(decodeChars(""));
    strings[10] = decodeString(decodeChars(""));
    strings[11] = decodeString(decodeChars(""));
    strings[12] = decodeString(decodeChars(""));
    strings[13] = decodeString(decodeChars(""));
    strings[14] = decodeString(decodeChars(""));
    strings[15] = decodeString(decodeChars(""));
    strings[16] = decodeString(decodeChars(""));
    strings[17] = decodeString(decodeChars(""));
    strings[18] = decodeString(decodeChars(""));
    strings[19] = decodeString(decodeChars(""));
    strings[20] = decodeString(decodeChars(""));
    strings[21] = decodeString(decodeChars(""));
    strings[22] = decodeString(decodeChars(""));
    strings[23] = decodeString(decodeChars(""));
    strings[24] = decodeString(decodeChars(""));
    strings[25] = decodeString(decodeChars(""));
    strings[26] = decodeString(decodeChars(""));
    strings[27] = decodeString(decodeChars(""));
    strings[28] = decodeString(decodeChars(""));
    strings[29] = decodeString(decodeChars(""));
    strings[30] = decodeString(decodeChars(""));
    strings[31] = decodeString(decodeChars(""));
    strings[32] = decodeString(decodeChars(""));
    strings[33] = decodeString(decodeChars(""));
    strings[34] = decodeString(decodeChars(""));
    strings[35] = decodeString(decodeChars(""));
    strings[36] = decodeString(decodeChars(""));
    strings[37] = decodeString(decodeChars(""));
    strings[38] = decodeString(decodeChars(""));
    strings[39] = decodeString(decodeChars(""));
    strings[40] = decodeString(decodeChars(""));
    strings[41] = decodeString(decodeChars(""));
    strings[42] = decodeString(decodeChars(""));
    strings[43] = decodeString(decodeChars(""));
    strings[44] = decodeString(decodeChars(""));
    strings[45] = decodeString(decodeChars(""));
    strings[46] = decodeString(decodeChars(""));
    strings[47] = decodeString(decodeChars(""));
    strings[48] = decodeString(decodeChars(""));
    strings[49] = decodeString(decodeChars(""));
    strings[50] = decodeString(decodeChars(""));
    strings[51] = decodeString(decodeChars(""));
    strings[52] = decodeString(decodeChars(""));
    strings[53] = decodeString(decodeChars(""));
    strings[54] = decodeString(decodeChars(""));
    strings[55] = decodeString(decodeChars(""));
    strings[56] = decodeString(decodeChars(""));
    strings[57] = decodeString(decodeChars(""));
    strings[58] = decodeString(decodeChars(""));
    strings[59] = decodeString(decodeChars(""));
    strings[60] = decodeString(decodeChars(""));
    strings[61] = decodeString(decodeChars(""));
    strings[62] = decodeString(decodeChars(""));
    strings[63] = decodeString(decodeChars(""));
    strings[64] = decodeString(decodeChars(""));
    strings[65] = decodeString(decodeChars(""));
    strings[66] = decodeString(decodeChars(""));
  }

  /**
   * Must stay below FORMAT's declaration so that FORMAT is already set. It is one shared instance
   * used by format(double), roundForFormat and the formula evaluator, whose intermediate results
   * take its precision.
   */
  public static final NumberFormat FORMATX = new DecimalFormat(FORMAT);


  /**
   * Type codes matched in format(XField,...), getDecimal, getFormat and getFormatStyleKey; the acc
   * category has no code of its own.
   */
  public static final int BQTY = 24;

  public static final int BSTK = 25;
  public static final int BPRI = 26;
  public static final int BSUB = 27;
  public static final int BMNY = 28;

  /**
   * Holds the last value given to setDisplayDecimalType, compared against DECIMAL_FIX when
   * patterns are rewritten.
   */
  private byte decimalStyle = DECIMAL_FLOAT;

  /**
   * The shared non-server instance, created lazily inside the synchronized getSelf.
   */
  private static XNum selfInstance = null;

  public static final byte DECIMAL_FIX = 1;
  public static final byte DECIMAL_FLOAT = 2;

  public XNum() throws Exception {
    this("");
    loadLabels();
  }

  /**
   * The display-type rewrite runs on the built-in patterns first; patterns loaded afterwards by
   * setFormatStyle keep their own fraction text unless the style also carries the display-type
   * key.
   */
  public XNum(String rstyle) throws Exception {
    setDisplayDecimalType(decimalStyle);
    setFormatStyle(rstyle);
    loadLabels();
  }

  /**
   * Takes elements 1 and 2 of the split label text as suffix and prefix; a missing label or fewer
   * than three parts throws, and the catch keeps the current values.
   */
  private void loadLabels() {
    try{
      accSuffix = XLang.cls(strings[32]).split(strings[21])[1];
      accPrefix = XLang.cls(strings[32]).split(strings[21])[2];
    }catch(Exception ex){}
  }

  public boolean isServer() {
    return server;
  }

  public void setServer(boolean server) {
    this.server = server;
  }

  /**
   * Rewrites the fraction part of all six patterns in place and records the style; the decimal
   * counts are not touched.
   */
  public void setDisplayDecimalType(int decimals) {
    qtyFormat = fixDecimals(decimals,qtyFormat);
    stkFormat = fixDecimals(decimals,stkFormat);
    priFormat = fixDecimals(decimals,priFormat);
    subFormat = fixDecimals(decimals,subFormat);
    mnyFormat = fixDecimals(decimals,mnyFormat);
    accFormat = fixDecimals(decimals,accFormat);

    decimalStyle = (byte)decimals;
  }

  /**
   * Returns "" for null and leaves patterns without '.' or with nothing after it unchanged.
   * Otherwise it keeps everything up to and including the first '.' and replaces the k characters
   * after it with XLet.string output of length k; for "#,##0.00" the '.' is at 5, so k = 8 - 5 - 1
   * = 2. k counts every character after the first '.', across all ';' sections.
   */
  private String fixDecimals(int type,String typeFormat){
    if(typeFormat == null) return "";
    int j = typeFormat.indexOf('.');
    if(j < 0) return typeFormat;
    int k = typeFormat.length() - j - 1;
    if(k < 1) return typeFormat;
    return typeFormat.substring(0,j + 1) + XLet.string(type == DECIMAL_FIX ? "" : "",k);
  }

  public int getDecimalStyle(){
    return decimalStyle;
  }

  public String formatQty(double ref) throws Exception {
    return format(ref, qtyDecimals, qtyFormat, server);
  }

  /**
   * Any exact zero, including -0.0, returns the caller's zero text; a null zero text falls through
   * to normal formatting.
   */
  public String formatQty(double ref,String zero) throws Exception {
    if(ref == 0 && zero != null) return zero;
    return formatQty(ref);
  }

  /**
   * Builds a combined pattern text from the prefix, the category pattern, the literal between, the
   * suffix and the pattern again; format splits it into sections when it holds a ';' past index 1.
   * A null prefix makes the StringBuffer constructor throw NullPointerException.
   */
  public String formatQty(double ref,String prefix,String suffix) throws Exception {
    String qfmt = new StringBuffer(prefix).append(qtyFormat).append("").append(suffix).append(qtyFormat).toString();
    return format(ref,qtyDecimals,qfmt, server);
  }

  public String formatQty(Object ref) throws Exception {
    return formatQty(toDouble(ref));
  }

  public String formatQty(Object ref,String zero) throws Exception {
    return formatQty(toDouble(ref), zero);
  }

  public String formatQty(Object ref,String prefix,String suffix) throws Exception {
    return formatQty(toDouble(ref),prefix,suffix);
  }

  /**
   * Rounds to the category's decimal count by formatting with a fixed decoded pattern and parsing
   * the text back. Infinities and NaN are first clamped by convertValidDouble, whereas the String
   * overload relies on parseDouble instead.
   */
  public double convertQty(double ref) throws Exception {
    ref = convertValidDouble(ref);
    return Double.parseDouble(format(ref,qtyDecimals,strings[6]));
  }

  public double convertQty(String ref) throws Exception {
    return Double.parseDouble(format(ref,qtyDecimals,strings[6]));
  }

  public String formatStk(double ref) throws Exception {
    return format(ref, stkDecimals, stkFormat, server);
  }

  public String formatStk(double ref,String zero) throws Exception {
    if(ref == 0 && zero != null) return zero;
    return formatStk(ref);
  }

  public String formatStk(double ref,String prefix,String suffix) throws Exception {
    String qfmt = new StringBuffer(prefix).append(stkFormat).append("").append(suffix).append(stkFormat).toString();
    return format(ref,stkDecimals,qfmt, server);
  }

  public String formatStk(Object ref) throws Exception {
    return formatStk(toDouble(ref));
  }

  public String formatStk(Object ref,String zero) throws Exception {
    return formatStk(toDouble(ref), zero);
  }

  public String formatStk(Object ref,String prefix,String suffix) throws Exception {
    return formatStk(toDouble(ref),prefix,suffix);
  }

  public double convertStk(double ref) throws Exception {
    ref = convertValidDouble(ref);
    return Double.parseDouble(format(ref,stkDecimals,strings[6]));
  }

  public double convertStk(String ref) throws Exception {
    return Double.parseDouble(format(ref,stkDecimals,strings[6]));
  }

  public String formatPri(double ref) throws Exception {
    return format(ref, priDecimals, priFormat, server);
  }

  public String formatPri(double ref,String zero) throws Exception {
    if(ref == 0 && zero != null) return zero;
    return formatPri(ref);
  }

  public String formatPri(double ref,String prefix,String suffix) throws Exception {
    String qfmt = new StringBuffer(prefix).append(priFormat).append("").append(suffix).append(priFormat).toString();
    return format(ref,priDecimals,qfmt, server);
  }

  public String formatPri(Object ref) throws Exception {
    return formatPri(toDouble(ref));
  }

  public String formatPri(Object ref,String zero) throws Exception {
    return formatPri(toDouble(ref), zero);
  }

  public String formatPri(Object ref,String prefix,String suffix) throws Exception {
    return formatPri(toDouble(ref),prefix,suffix);
  }

  public double convertPri(double ref) throws Exception {
    ref = convertValidDouble(ref);
    return Double.parseDouble(format(ref,priDecimals,strings[6]));
  }

  public double convertPri(String ref) throws Exception {
    return Double.parseDouble(format(ref,priDecimals,strings[6]));
  }

  public String formatSub(double ref) throws Exception {
    return format(ref, subDecimals, subFormat, server);
  }

  public String formatSub(double ref,String zero) throws Exception {
    if(ref == 0 && zero != null) return zero;
    return formatSub(ref);
  }

  public String formatSub(double ref,String prefix,String suffix) throws Exception {
    String qfmt = new StringBuffer(prefix).append(subFormat).append("").append(suffix).append(subFormat).toString();
    return format(ref,subDecimals,qfmt, server);
  }

  public String formatSub(Object ref) throws Exception {
    return formatSub(toDouble(ref));
  }

  public String formatSub(Object ref,String zero) throws Exception {
    return formatSub(toDouble(ref), zero);
  }

  public String formatSub(Object ref,String prefix,String suffix) throws Exception {
    return formatSub(toDouble(ref),prefix,suffix);
  }

  public double convertSub(double ref) throws Exception {
    ref = convertValidDouble(ref);
    return Double.parseDouble(format(ref,subDecimals,strings[6]));
  }

  public double convertSub(String ref) throws Exception {
    return Double.parseDouble(format(ref,subDecimals,strings[6]));
  }

  public String formatMny(double ref) throws Exception {
    return format(ref, mnyDecimals, mnyFormat, server);
  }

  public String formatMny(double ref,String zero) throws Exception {
    if(ref == 0 && zero != null) return zero;
    return formatMny(ref);
  }

  public String formatMny(double ref,String prefix,String suffix) throws Exception {
    String qfmt = new StringBuffer(prefix).append(mnyFormat).append("").append(suffix).append(mnyFormat).toString();
    return format(ref,mnyDecimals,qfmt, server);
  }

  public String formatMny(Object ref) throws Exception {
    return formatMny(toDouble(ref));
  }

  public String formatMny(Object ref,String zero) throws Exception {
    return formatMny(toDouble(ref), zero);
  }

  public String formatMny(Object ref,String prefix,String suffix) throws Exception {
    return formatMny(toDouble(ref),prefix,suffix);
  }

  public double convertMny(double ref) throws Exception {
    ref = convertValidDouble(ref);
    return Double.parseDouble(format(ref,mnyDecimals,strings[6]));
  }

  public double convertMny(String ref) throws Exception {
    return Double.parseDouble(format(ref,mnyDecimals,strings[6]));
  }

  /**
   * null becomes 0, any Number is widened to double, and everything else is parsed from its
   * toString text by parseDouble.
   */
  private static double toDouble(Object ref) throws Exception {
    if(ref == null) return 0;
    if(ref instanceof Number) return ((Number)ref).doubleValue();
    return parseDouble(ref.toString());
  }

  /**
   * Both labels are appended after the number; in the first branch the first character of the
   * formatted text is removed before accPrefix is added.
   */
  public String formatAcc(double ref) throws Exception {
    String s = format(ref, accDecimals, accFormat, server);
    if(s.startsWith("")){
      s = s.substring(1);
      return s + accPrefix;
    }
    return s + accSuffix;
  }

  public String formatAcc(Object ref) throws Exception {
    if(ref instanceof Number){
      return formatAcc(ref == null ? 0D : ((Number)ref).doubleValue());
    }
    // A null value becomes the empty string, which parseDouble turns into 0.
    return formatAcc(parseDouble(ref == null ? "" : ref.toString()));
  }

  public double convertAcc(double ref) throws Exception {
    ref = convertValidDouble(ref);
    return Double.parseDouble(format(ref,accDecimals,strings[6]));
  }

  public double convertAcc(String ref) throws Exception {
    return Double.parseDouble(format(ref,accDecimals,strings[6]));
  }

  /**
   * A field without its own pattern whose type is one of the five category codes takes this
   * instance's decimals and pattern for that code. Any other field uses its own decimals and
   * pattern, and a null pattern there falls back to FORMAT inside format.
   */
  public String format(XField fx,double value) throws Exception {
    if(fx.getFormat() == null
      && (fx.getType() == XNum.BQTY
          || fx.getType() == XNum.BSTK
          || fx.getType() == XNum.BPRI
          || fx.getType() == XNum.BSUB
          || fx.getType() == XNum.BMNY)){
      return format(value,getDecimal(fx.getType()),getFormat(fx.getType()), server);
    }
    return format(value,fx.getDecimal(),fx.getFormat(), server);
  }

  public String format(XField fx,String value) throws Exception {
    return format(fx,parseDouble(value));
  }

  public String format(XField fx,Object value) throws Exception {
    if(value instanceof Number){
      return format(fx,value == null ? 0D : ((Number)value).doubleValue());
    }
    return format(fx,parseDouble(value == null ? "" : value.toString()));
  }

  /**
   * An empty row set formats 0, still using the column's field settings.
   */
  public String format(XRowSet rs,String column) throws Exception {
    double value = (rs == null || rs.isEmpty() ? 0 : rs.getDouble(column));
    return format(rs.getField(column),value);
  }

  /**
   * An editor with no pattern but a bound field defers to the field's rules; otherwise its own
   * decimals and pattern apply.
   */
  public String format(XEText et,double dval) throws Exception {
    if(et.getFormat() == null && et.getField() != null){
      return format(et.getField(),dval);
    }
    return format(dval,et.getDecimal(),et.getFormat(), server);
  }

  public String format(XEText et,String val) throws Exception {
    return format(et, parseDouble(val));
  }

  public String format(XEText et,Object val) throws Exception {
    if(val instanceof Number){
      return format(et, ((Number)val).doubleValue());
    }
    return format(et, parseDouble(val == null ? "" : val.toString()));
  }

  /**
   * Negative infinity maps to 0, not to the most negative double; positive infinity maps to
   * Double.MAX_VALUE and NaN to 0.
   */
  public static double convertValidDouble(double dval) throws Exception {
    if(Double.isInfinite(dval)) return (dval < 0) ? 0D : Double.MAX_VALUE;
    if(Double.isNaN(dval)) return 0D;
    return dval;
  }

  /**
   * Server callers get a fresh instance each time, so their flag and any style they load never
   * leak into the shared one. Non-server callers all share selfInstance, so a setFormatStyle call
   * on it changes formatting for every such caller.
   */
  public static synchronized XNum getSelf(boolean server) throws Exception {
    if(server) {
      // a server context keeps its own instance, so its flag and style stay its own
      XNum num = new XNum();
      num.server = true;
      return num;
    }
    if(selfInstance == null) {
      selfInstance = new XNum();
    }
    selfInstance.server = server;
    return selfInstance;
  }

  public static XNum getSelf() throws Exception {
    return getSelf(false);
  }

  /**
   * Each category reads its decimals and pattern under bkey plus a decoded key, defaulting to the
   * current values. The pattern check uses reference inequality, so any new String object counts
   * as a change and is validated. The categories are updated in order and a failure throws midway,
   * so categories processed earlier keep their new values.
   */
  public void setFormatStyle(String rstyle,String bkey) throws Exception {
    int qty = XLet.kRead(rstyle,bkey + strings[55],qtyDecimals);
    String qfmt = XLet.kRead(rstyle,bkey + strings[57],qtyFormat);
    if(qty != qtyDecimals || qfmt != qtyFormat){
      if(isFormatError(qty,qfmt)){
        throw new Exception(strings[53] + bkey + strings[58]);
      }else{
        qtyDecimals = qty;
        qtyFormat = qfmt;
      }
    }

    qty = XLet.kRead(rstyle,bkey + strings[45],stkDecimals);
    qfmt = XLet.kRead(rstyle,bkey + strings[43],stkFormat);
    if(qty != stkDecimals || qfmt != stkFormat){
      if(isFormatError(qty,qfmt)){
        throw new Exception(strings[53] + bkey + strings[49]);
      }else{
        stkDecimals = qty;
        stkFormat = qfmt;
      }
    }

    qty = XLet.kRead(rstyle,bkey + strings[51],priDecimals);
    qfmt = XLet.kRead(rstyle,bkey + strings[50],priFormat);
    if(qty != priDecimals || qfmt != priFormat){
      if(isFormatError(qty,qfmt)){
        throw new Exception(strings[53] + bkey + strings[56]);
      }else{
        priDecimals = qty;
        priFormat = qfmt;
      }
    }

    qty = XLet.kRead(rstyle,bkey + strings[59],subDecimals);
    qfmt = XLet.kRead(rstyle,bkey + strings[47],subFormat);
    if(qty != subDecimals || qfmt != subFormat){
      if(isFormatError(qty,qfmt)){
        throw new Exception(strings[53] + bkey + strings[44]);
      }else{
        subDecimals = qty;
        subFormat = qfmt;
      }
    }

    qty = XLet.kRead(rstyle,bkey + strings[54],mnyDecimals);
    qfmt = XLet.kRead(rstyle,bkey + strings[52],mnyFormat);
    if(qty != mnyDecimals || qfmt != mnyFormat){
      if(isFormatError(qty,qfmt)){
        throw new Exception(strings[53] + bkey + strings[48]);
      }else{
        mnyDecimals = qty;
        mnyFormat = qfmt;

        // The account category has no keys of its own and always mirrors the mny settings.
        accDecimals = qty;
        accFormat = qfmt;
      }
    }

    // The default -1 means the key is absent; a stored 0 becomes DECIMAL_FIX (1) and a stored 1
    // becomes DECIMAL_FLOAT (2), and either rewrites all six patterns.
    qty = XLet.kRead(rstyle,bkey + strings[46],-1);
    if(qty > -1) setDisplayDecimalType(qty + 1);
  }

  public void setFormatStyle(String rstyle) throws Exception {
    setFormatStyle(rstyle,"");
  }

  /**
   * Unknown codes throw rather than return a default, unlike getDecimal and getFormat with always
   * false.
   */
  public static String getFormatStyleKey(int ftype) throws Exception {
    switch(ftype){
      case BQTY: return strings[3];
      case BSTK: return strings[4];
      case BPRI: return strings[0];
      case BSUB: return strings[2];
      case BMNY: return strings[5];
      default: throw new Exception(strings[1]);
    }
  }

  public void setFormatStyle(int decimals) throws Exception {}

  /**
   * With always false, an unknown code yields 0 decimals; with true it throws a message ending in
   * the code.
   */
  public int getDecimal(int ftype,boolean always) throws Exception {
    switch(ftype){
      case BQTY: return qtyDecimals;
      case BSTK: return stkDecimals;
      case BPRI: return priDecimals;
      case BSUB: return subDecimals;
      case BMNY: return mnyDecimals;
    }
    if(always) throw new Exception(strings[11] + ftype);
    return 0;
  }

  public int getDecimal(int ftype) throws Exception {
    return getDecimal(ftype,false);
  }

  /**
   * An unknown code falls back to FORMAT unless always is true.
   */
  public String getFormat(int ftype,boolean always) throws Exception {
    switch(ftype){
      case BQTY: return qtyFormat;
      case BSTK: return stkFormat;
      case BPRI: return priFormat;
      case BSUB: return subFormat;
      case BMNY: return mnyFormat;
    }
    if(always) throw new Exception(strings[11] + ftype);
    return FORMAT;
  }

  public String getFormat(int ftype) throws Exception {
    return getFormat(ftype,false);
  }

  public String getFormat(int ftype,String prefix,String suffix) throws Exception {
    String qfmt = getFormat(ftype);
    return (new StringBuffer(prefix).append(qfmt).append("").append(suffix).append(qfmt).toString());
  }

  /**
   * digits must be 0 to 4. The base pattern is chosen by sign, and for digits above 0 XLet.string
   * output of that length is appended.
   */
  public String getFormat(int decimals,int digits,boolean sign) throws Exception {
    if(digits < 0 || digits > 4) throw new Exception(strings[15]);
    String s = (sign ? strings[13] : strings[14]);
    s += (digits == 0 ? "" : "");
    s += (digits == 0 ? "" : XLet.string("",digits));
    return s;
  }

  /**
   * Counts characters after the last '.', so "0.000" gives 3 and a pattern without '.' gives 0;
   * with several sections only the text after the final '.' counts.
   */
  public static int getFormatDigits(String qfmt) throws Exception {
    int i = qfmt.lastIndexOf('.');
    if(i < 0) return 0;
    return (qfmt.length() - i - 1);
  }

  public int getFormatDigits(int ftype) throws Exception {
    // Trimming first keeps trailing spaces in a configured pattern from counting as fraction
    // digits.
    return getFormatDigits(getFormat(ftype).trim());
  }

  /**
   * Counts outside -10..10 are reset to 0 before rounding by format-and-parse.
   */
  public static double convertDouble(double dval,int decimals) throws Exception {
    if(decimals < -10 || decimals > 10) decimals = 0;
    dval = convertValidDouble(dval);
    return Double.parseDouble(format(dval,decimals,strings[6]));
  }

  /**
   * null gives 0. Only digits and the first '.' are kept, so grouping marks, letters and later
   * dots vanish: "1,234.5.6" becomes "1234.56". Text with no digits fails Double.parseDouble, the
   * catch leaves 0, and so "" and "abc" both return 0.
   */
  public static double parseDouble(String s) throws Exception {
    if(s == null) return 0;
    s = s.trim();
    char[] sa = s.toCharArray();
    double result = 0;
    StringBuffer sb = new StringBuffer();
    boolean dot = false;
    char c;
      for(int x=0;x<sa.length;x++){
        c = sa[x];
        if(c >= '0' && c <= '9'){
          sb.append(c);
        }else if(c == '.'){
          if(!dot){
            sb.append(c);
            dot = true;
          }
        }else if(c == '-' && sb.toString().equals("")){
          sb.append("");
        }
      }
      try{
        result = Double.parseDouble(sb.toString());
      }catch(Exception ex){}
    if(isInvalid(result)) throw new Exception(strings[12]);
    return result;
  }

  /**
   * Math.round rounds half up, so "2.5" gives 3 and "-2.5" gives -2.
   */
  public static long parseLong(String s) throws Exception {
    return Math.round(parseDouble(s));
  }

  public static boolean isInvalid(double ref) throws Exception {
    return Double.isNaN(ref);
  }

  /**
   * Double.valueOf trims surrounding whitespace and accepts forms such as "1e3" and "NaN"; null or
   * malformed text lands in the catch and yields false.
   */
  public static boolean isNumberValue(String s) throws Exception {
    boolean result = true;
    try{
      Double.valueOf(s);
    }catch(Exception ex){result = false;}
    return result;
  }

  /**
   * True only when the text has exactly digits characters, all ASCII '0' to '9'; "0042" with 4
   * passes, and "" with 0 also passes.
   */
  public static boolean isNumberChar(String s,int digits) throws Exception {
    if(s == null) return false;
    char[] sa = s.toCharArray();
    if(sa.length != digits) return false;
    for(int x=0;x<digits;x++){
      if(sa[x] > '9' || sa[x] < '0') return false;
    }
    return true;
  }

  /**
   * Rejects a null or empty pattern, counts outside 0..10, and counts above the pattern's fraction
   * length; 3 decimals against "#,##0.00" is an error because that pattern has 2.
   */
  public static boolean isFormatError(int decimals,String qfmt) throws Exception {
    if(qfmt == null || qfmt.length() < 1) return true;
    int digits = getFormatDigits(qfmt);
    if(decimals > 10 || decimals < 0 || digits < 0)
      return true;
    if(decimals > digits) return true;
    return false;
  }

  /**
   * Only a ';' past index 1 triggers section handling. Zero with three or more sections returns
   * the third section text as-is; otherwise zero and positives take the first section, negatives
   * take the second and are made positive so that section supplies the sign.
   */
  public static String format(double ref,int decimals,String qfmt,boolean server) throws Exception {
    if(qfmt == null || qfmt.length() < 1){
      qfmt = FORMAT;
    }else{
      int i = qfmt.indexOf(';');
      if(i > 1){
        String[] array = qfmt.split(strings[21]);
        if(ref == 0 && array.length > 2){
          return array[2];
        }
        qfmt = (ref >= 0 ? array[0] : array[1]);
        if(ref < 0) ref = 0 - ref;
      }
    }
    // replaceAll treats the decoded constant as a regular expression.
    if(server) qfmt = qfmt.replaceAll(strings[20],"");
    if(isFormatError(decimals,qfmt)) throw new Exception(strings[19]);
    if(Double.isNaN(ref)) ref = 0D;
    NumberFormat nf = new DecimalFormat(qfmt);
    // Rounding happens on the decimal text before DecimalFormat sees the value; setting the
    // maximum fraction digits then stops the pattern from printing more digits than decimals.
    double rounder = roundForFormat(ref,decimals);
    nf.setMaximumFractionDigits(decimals);
    return zeroFormat(nf.format(rounder),qfmt,rounder);
  }

  /**
   * The section choice here uses ref > 0, so zero picks the second section, unlike format, which
   * picks the first for zero.
   */
  private static String zeroFormat(String val,String qfmt,double ref) throws Exception {
    if(qfmt.indexOf(';') > 1){
      String[] array = qfmt.split(strings[21]);
      if(ref == 0 && array.length > 2){
        return array[2];
      }
      qfmt = (ref > 0 ? array[0] : array[1]);
    }
    // When the pattern lacks the decoded marker, a zero value formats as an empty string, not as
    // "0".
    int i = qfmt.indexOf(strings[39]);
    if(i < 0){
      if(ref == 0){
        return "";
      }
      return val;
    }

    // count starts at 1 and grows for each character from two past the marker up to and including
    // the first non-'0' one; that count sets the padding length used below.
    char[] qa = qfmt.toCharArray();
    int count = 1;
    for(int j=i+2;j<qa.length;j++){
      count++;
      if(qa[j] != '0') break;
    }
    if(ref == 0){
      return (strings[40] + XLet.string("",count));
    }
    int j = val.indexOf("");
    if(j < 0){
      return val + "" + XLet.string("",count);
    }
    int fracDigits = val.length() - j - 1;
    return val + XLet.string("",(count - fracDigits));
  }

  /**
   * Rounds on the FORMATX text rather than on the binary value. The character at position decimals
   * in the fractional text decides: below '5' the text is cut there and reparsed, otherwise the
   * cut text with an appended literal is reparsed. Fractions already no longer than decimals are
   * returned unchanged.
   */
  private static double roundForFormat(double ref,int decimals) throws Exception {
    String val = FORMATX.format(ref);
    int i = val.indexOf("");
    if(i < 0){
      return ref;
    }
    String litval = val.substring(i + 1);
    if(litval.length() <= decimals){
      return ref;
    }
    char ca = litval.charAt(decimals);
    if(ca < '5'){
      return Double.parseDouble(val.substring(0,(i+decimals+1)));
    }else{
      return Double.parseDouble(val.substring(0,(i+decimals+1)) + "");
    }
  }

  public static String format(double ref,int decimals,String qfmt) throws Exception {
    return format(ref,decimals,qfmt,false);
  }

  public static String format(String ref,int decimals,String qfmt) throws Exception {
    return format(parseDouble(ref),decimals,qfmt);
  }

  public static String format(String ref,int decimals) throws Exception {
    return format(parseDouble(ref),decimals,FORMAT);
  }

  public static String format(double ref,int decimals) throws Exception {
    return format(ref,decimals,FORMAT);
  }

  public static String formatNum(double ref) throws Exception {
    return format(ref,FORMAT_NUM);
  }

  public String formatNum(double ref,String zero) throws Exception {
    if(ref == 0 && zero != null) return zero;
    return formatNum(ref);
  }

  public String formatNum(Object ref) throws Exception {
    if(ref instanceof Number){
      return formatNum(ref == null ? 0D : ((Number)ref).doubleValue());
    }
    return formatNum(parseDouble(ref == null ? "" : ref.toString()));
  }

  /**
   * The count is fixed at 6, so FORMAT_NUM needs at least six characters after its last '.' or
   * isFormatError makes format throw.
   */
  public String formatNum(double ref,String prefix,String suffix) throws Exception {
    String qfmt = new StringBuffer(prefix).append(FORMAT_NUM).append("").append(suffix).append(FORMAT_NUM).toString();
    return format(ref,6,qfmt, server);
  }

  public static String format(String ref) throws Exception {
    return format(parseDouble(ref));
  }

  public static String format(String ref,String qfmt) throws Exception {
    return format(parseDouble(ref),qfmt);
  }

  public static String format(double ref){
    return FORMATX.format(ref);
  }

  public static String format(Object ref){
    return FORMATX.format(XLet.getDouble(ref));
  }

  /**
   * Skips validation, section handling and roundForFormat; DecimalFormat's own rounding applies.
   */
  public static String format(double ref,String qfmt){
    return new DecimalFormat(qfmt).format(ref);
  }

  public static double doublex(Object ref) throws Exception {
    if(ref == null) return 0D;
    if(ref instanceof Number){
      return ((Number)ref).doubleValue();
    }else if(ref instanceof String){
      return parseDouble(ref.toString());
    }
    return 0D;
  }

  public static float floatx(Object ref) throws Exception {
    return (float)doublex(ref);
  }

  /**
   * Numbers truncate while strings round: 2.9 as a Double gives 2, but "2.9" gives 3 through
   * parseLong.
   */
  public static long longx(Object ref) throws Exception {
    if(ref == null) return 0L;
    if(ref instanceof Number){
      return ((Number)ref).longValue();
    }else if(ref instanceof String){
      return parseLong(ref.toString());
    }
    return 0L;
  }

  /**
   * The long is narrowed by a plain cast, so values beyond int range wrap.
   */
  public static int intx(Object ref) throws Exception {
    return (int)longx(ref);
  }

  /**
   * Null or blank input gives 0. After XLet.replace applies litranges, the alternatives are
   * evaluated in order and the first non-zero result wins; results 0, 7, 3 give 7, and all zeros
   * give 0. On failure the formula is printed to standard output and the exception is rethrown.
   */
  public static double getCompute(String ffs,String[] litranges) throws Exception {
    try{
      if(ffs == null) return 0;
      ffs = ffs.trim();
      if(ffs.equals("")) return 0;
      double result = 0;
      int i = 0;
      double dval;
      ffs = XLet.replace(ffs,litranges);
      String[] mfs = ffs.split(MULTI_FORMULA_SPILT);
      for(i = 0;i<mfs.length;i++){
        dval = evaluate(mfs[i],true);
        if(dval != 0){
          result = dval;
          break;
        }
      }
      return result;
    }catch(Exception ex){
      System.out.println(strings[42] + ffs);
      throw ex;
    }
  }

  /**
   * expandStream is false when called from evalComparison, so operands there are not expanded
   * again. Each pass takes the text from the last opening literal before lb through lb, evaluates
   * it with evalSum and splices the FORMATX text, padded with spaces, in place of its first
   * occurrence.
   */
  private static double evaluate(String ffs,boolean expandStream) throws Exception {
    ffs = (expandStream ? expandBraces(ffs.trim()) : ffs.trim());
    checkParentheses(ffs);
    int lb;
    while((lb = ffs.indexOf("")) >= 0){
      String temp = ffs.substring(ffs.lastIndexOf("",lb),(lb + 1));
      ffs = XLet.replace(ffs,temp,XLet.add(" ",format(evalSum(temp))," "),1);
    }
    return evalSum(ffs);
  }

  /**
   * Only counts are compared, so ")(" passes; any character other than a digit, a parenthesis or
   * one from the decoded allowed set throws with that character and the formula in the message.
   */
  private static void checkParentheses(String ffs) throws Exception {
    char c;
    int mc = 0,nc = 0;
    char[] ca = ffs.toCharArray();
    for(int i=0;i<ca.length;i++){
      c = ca[i];
      if(c == '('){
        mc++;
      }else if(c == ')'){
        nc++;
      }else if(!((c >= '0' && c <= '9') || strings[33].indexOf(String.valueOf(c)) > -1)){
        throw new Exception(strings[35] + c + strings[34] + ffs);
      }
    }
    if(mc != nc) throw new Exception(strings[36]);
  }

  /**
   * The first pass folds each '*', '/' or '%' token into the nearest preceding '+' or '-' token,
   * giving them precedence. The second pass sums only the additive tokens. For "2+3*4-6/2" the
   * tokens +2 +3 *4 -6 /2 fold to +2 +12 -3, giving 11.
   */
  private static double evalSum(String ffs) throws Exception {
    ffs = XLet.getMidst(ffs,"","");
    FormulaToken[] tokens = tokenize(ffs);
    if(tokens == null || tokens.length < 1) return 0;
    int i;
    int head = 0;
    for(i = 0;i<tokens.length;i++){
      FormulaToken token = tokens[i];
      if(token.op == '+' || token.op == '-'){
        head = i;
        continue;
      }else{
        if(i == 0) throw new Exception(strings[37]);
        // Division or remainder by zero is turned into multiplication by zero, so "6/0" folds to 0
        // instead of producing infinity or throwing.
        if(token.op == '/' && token.value == 0) token.op = '*';
        if(token.op == '%' && token.value == 0) token.op = '*';
        if(token.op == '*'){
          tokens[head].value *= token.value;
        }else if(token.op == '%'){
          tokens[head].value %= token.value;
        }else{
          tokens[head].value /= token.value;
        }
      }
    }

    double result = 0;
    for(i = (tokens.length - 1);i>=0;i--){
      if(tokens[i].op == '+'){
        result += tokens[i].value;
      }else if(tokens[i].op == '-'){
        result -= tokens[i].value;
      }
    }
    // Only NaN is rejected; an infinite sum passes through.
    if(isInvalid(result)) throw new Exception(strings[38]);
    return result;
  }

  /**
   * The first number always gets '+', and every later one takes the operator just before it. A '-'
   * met while the buffer is blank stays in the number text instead of ending a token, so in "3*-2"
   * the second token has op '*' and text "-2".
   */
  private static FormulaToken[] tokenize(String ffs) throws Exception {
    char[] ca = ffs.toCharArray();
    char c = '+',cc;
    StringBuffer sb = new StringBuffer();

    Object[] result = new Object[0];
    for(int x=0;x<ca.length;x++){
      cc = ca[x];
      if(cc == '-' && sb.toString().trim().equals("")){
        sb.append(cc);
        continue;
      }
      if(cc == '+' || cc == '-' || cc == '*' || cc == '/' || cc == '%'){
        result = appendToken(result,sb,c);
        sb = new StringBuffer();
        c = cc;
      }else{
        sb.append(cc);
      }
    }
    result = appendToken(result,sb,c);
    FormulaToken[] fresult = new FormulaToken[result.length];
    System.arraycopy(result,0,fresult,0,result.length);
    return fresult;
  }

  /**
   * Blank number texts are dropped, so repeated operators do not create empty tokens; the kept
   * text is parsed with parseDouble.
   */
  private static Object[] appendToken(Object[] oldArray,StringBuffer sb,char c) throws Exception {
    String nn = XLet.getString(sb.toString());
    if(nn.equals("")) return oldArray;
    return XLet.addArray(oldArray,new FormulaToken(c,parseDouble(nn)));
  }

  /**
   * Blank input is returned untrimmed. Each pass hands the innermost text from the last decoded
   * opening marker through lb to evalConditional and splices its chosen branch, padded with
   * spaces, into the formula.
   */
  private static String expandBraces(String ffs) throws Exception {
    if(ffs == null || ffs.trim().equals("")) return ffs;
    ffs = ffs.trim();
    checkBraces(ffs,true);

    String result = ffs.replaceAll(strings[66],strings[65]);

    int lb;
    while((lb = result.indexOf("")) >= 0){
      String temp = result.substring(result.lastIndexOf(strings[65],lb),(lb + 1));
      result = XLet.replace(result,temp,XLet.add(" ",evalConditional(temp)," "),1);
    }

    return result;
  }

  /**
   * cd selects curly braces or round parentheses. Only the counts of opening and closing
   * characters must match; their order is not checked.
   */
  private static void checkBraces(String ffs,boolean cd) throws Exception {
    int sb = (cd ? '{'  : '(');
    int eb = (cd ? '}'  : ')');
    char c;
    int mc = 0,nc = 0;
    char[] ca = ffs.toCharArray();
    for(int i=0;i<ca.length;i++){
      c = ca[i];
      if(c == sb){
        mc++;
      }else if(c == eb){
        nc++;
      }
    }
    if(mc != nc) throw new Exception(strings[17] + (char)sb + (char)eb + strings[18] + ffs);
  }

  /**
   * Drops the first three and the last character, then requires exactly three parts: condition,
   * value if true and value if false. Grouped sub-conditions are reduced to literal results first,
   * and the trimmed branch text is returned for later arithmetic.
   */
  private static String evalConditional(String cc) throws Exception {
    String[] ss = cc.substring(3,(cc.length() - 1)).split(strings[21]);
    if(ss.length != 3) throw new Exception(strings[62] + cc);
    int lb;
    String cond = ss[0].trim();
    checkBraces(cond,false);
    while((lb = cond.indexOf("")) >= 0){
      String temp = cond.substring(cond.lastIndexOf("",lb),(lb + 1));
      String split = (evalCondition(temp) ? "" : "");
      cond = XLet.replace(cond,temp,XLet.add(" ",split," "),1);
    }
    return (evalCondition(cond) ? ss[1].trim() : ss[2].trim());
  }

  /**
   * Splits by one decoded separator into groups and each group by another, giving a flat list of
   * comparisons with distinct markers between groups and between members. Scanning stops at an
   * inner marker when the last comparison was false and at an outer marker when it was true; the
   * last evaluated result is returned.
   */
  private static boolean evalCondition(String cc) throws Exception {
    cc = cc.trim();
    if(cc.startsWith("")) cc = cc.substring(1,cc.length() - 1);

    String[] array = null;
    String[] subArray;
    String[] cArray = cc.split(strings[7]);
    for(int i=0;i<cArray.length;i++){
      if(i > 0) array = XLet.addArray(array,strings[10]);
      subArray = cArray[i].split(strings[8]);
      for(int j=0;j<subArray.length;j++){
        if(j > 0) array = XLet.addArray(array,strings[9]);
        array = XLet.addArray(array,subArray[j]);
      }
    }

    boolean oldOK = true;
    for(int i=0;i<array.length;i++){
      if((array[i].equals(strings[9]) && !oldOK)
        || (array[i].equals(strings[10]) && oldOK))
        break;
      if(array[i].equals(strings[9])) continue;
      if(array[i].equals(strings[10])) continue;
      oldOK = evalComparison(array[i]);
    }

    return oldOK;
  }

  /**
   * evalComparison picks the first entry contained anywhere in the text, so an operator listed
   * after one that it contains is never chosen; keep this order when adding entries.
   */
  private static final String[] operators = {strings[27],strings[29],strings[24],strings[25],strings[28],"","",strings[31]};

  /**
   * Recognised true and false literals short-circuit before any operator is required. Otherwise
   * the left operand's leading marker picks the mode: truncated long values (2.9 and 2.1 compare
   * equal, both 2), double values, or lexicographic String.compareTo. An operator outside the
   * known set throws.
   */
  private static boolean evalComparison(String cc) throws Exception {
    int op = -1;
    for(int i=0;i<operators.length;i++){
      if(cc.indexOf(operators[i]) > -1){
        op = i;
        break;
      }
    }

    cc = cc.trim();
    if(cc.equalsIgnoreCase(strings[22]) || cc.equals("")) return true;
    if(cc.equalsIgnoreCase(strings[30]) || cc.equals("")) return false;

    if(op < 0) throw new Exception(strings[26] + cc);

    String compareFlag = operators[op];

    String shipCompare;
    String returnCompare;

    String[] split = XLet.split(cc,compareFlag);
    returnCompare = split[0].trim();
    shipCompare = (split.length > 1 ? split[1].trim() : "");

    if(returnCompare.startsWith("")){
      long a = (long)evaluate(returnCompare.substring(1),false);
      long b = (long)evaluate(shipCompare,false);
      if(compareFlag.equals(strings[31])){
        if(a == b) return true;
      }else if(compareFlag.equals(strings[24])){
        if(a != b) return true;
      }else if(compareFlag.equals("")){
        if(a < b) return true;
      }else if(compareFlag.equals("")){
        if(a > b) return true;
      }else if(compareFlag.equals(strings[29]) || compareFlag.equals(strings[25])){
        if(a >= b) return true;
      }else if(compareFlag.equals(strings[27]) || compareFlag.equals(strings[28])){
        if(a <= b) return true;
      }else{
        throw new Exception(strings[23]);
      }
    }else if(returnCompare.startsWith("")){
      double a = evaluate(returnCompare.substring(1),false);
      double b = evaluate(shipCompare,false);
      if(compareFlag.equals(strings[31])){
        if(a == b) return true;
      }else if(compareFlag.equals(strings[24])){
        if(a != b) return true;
      }else if(compareFlag.equals("")){
        if(a < b) return true;
      }else if(compareFlag.equals("")){
        if(a > b) return true;
      }else if(compareFlag.equals(strings[29]) || compareFlag.equals(strings[25])){
        if(a >= b) return true;
      }else if(compareFlag.equals(strings[27]) || compareFlag.equals(strings[28])){
        if(a <= b) return true;
      }else{
        throw new Exception(strings[23]);
      }
    }else{
      if(compareFlag.equals(strings[31])){
        return (returnCompare.equals(shipCompare));
      }else if(compareFlag.equals(strings[24])){
        if(!returnCompare.equals(shipCompare)) return true;
      }else if(compareFlag.equals("")){
        if(returnCompare.compareTo(shipCompare) < 0) return true;
      }else if(compareFlag.equals("")){
        if(returnCompare.compareTo(shipCompare) > 0) return true;
      }else if(compareFlag.equals(strings[29]) || compareFlag.equals(strings[25])){
        if(returnCompare.compareTo(shipCompare) >= 0) return true;
      }else if(compareFlag.equals(strings[27]) || compareFlag.equals(strings[28])){
        if(returnCompare.compareTo(shipCompare) <= 0) return true;
      }else{
        throw new Exception(strings[23]);
      }
    }
    return false;
  }

  public static long min(long a,long b){
    return (a < b ? a : b);
  }

  public static long max(long a,long b){
    return (a > b ? a : b);
  }

  public static int max(int a,int b){
    return (a > b ? a : b);
  }

  public static int min(int a,int b){
    return (a < b ? a : b);
  }

  /**
   * With NaN the comparison is false and b is returned, so min(NaN, 1) is 1 but min(1, NaN) is
   * NaN; the double max behaves the same way.
   */
  public static double min(double a,double b){
    return (a < b ? a : b);
  }

  public static double max(double a,double b){
    return (a > b ? a : b);
  }

  /**
   * Must be declared after the static block because it splits on a decoded separator from the
   * strings table.
   */
  private static final String[] chineseDigits = XLang.str(decodeString(decodeChars(""))).split(strings[20]);
  private static final String[] chineseUnits = XLang.str(decodeString(decodeChars(""))).split(strings[20]);
  private static final String[] chineseUnitsSmall = XLang.str(decodeString(decodeChars(""))).split(strings[20]);

  /**
   * The integer part goes through Long.parseLong, which drops leading zeros and throws if FORMATX
   * output holds anything but digits or exceeds long range. An integer part with more digits than
   * there are unit names returns a message with the original text instead.
   */
  public static String getNumToChinese(double dval) throws Exception {
    String val = format(dval);
    String big = "";
    String small = "";
    if(val.indexOf("") > 0){
      big = val.substring(0,val.indexOf(""));
      small = val.substring(val.indexOf("") + 1);
    }else{
      if(val.indexOf("") == 0){
        small = val.substring(1);
      }else{
        big = val;
      }
    }

    if(!big.equals("")){
      big = Long.toString(Long.parseLong(big));
      if(big.equals("")) big = "";
    }
    if(big.length() > chineseUnits.length){
      return (strings[41] + val + "");
    }
    int[] tmp = toDigits(big);
    boolean over = hasHighDigits(big);
    StringBuffer result = new StringBuffer();
    result.append(chineseGroup(tmp,over));

    tmp = toDigits(small);
    result.append(chineseSmall(tmp));

    return result.toString();
  }

  public static String getNumToChinese(String sval) throws Exception {
    return getNumToChinese(parseDouble(sval));
  }

  /**
   * Each character must be a decimal digit; anything else throws NumberFormatException.
   */
  private static int[] toDigits(String numStr){
    int[] result = new int[numStr.length()];
    for(int i=0;i<numStr.length();i++){
      result[i] = Integer.parseInt(numStr.substring(i,(i+1)));
    }
    return result;
  }

  /**
   * r - i is the place counted from the right, and a non-zero digit takes unit index r - i - 1. A
   * zero adds the zero-digit name only when the next digit is non-zero, so runs collapse: for
   * "1001" the output is digit 1 with unit 3, nothing, zero name, digit 1 with unit 0. At places
   * 13, 9, 5 and 1 a zero still writes a group unit, place 5 only when hasHighDigits is true.
   */
  private static String chineseGroup(int[] tmp,boolean over){
    StringBuffer result = new StringBuffer("");
    int r = tmp.length;
    String flag;
    for(int i=0;i<r;i++){
      flag = "";
      if(tmp[i] == 0){
        if(r - i == 13){
          flag = chineseUnits[4];
        }else if(r - i == 9){
          flag = chineseUnits[8];
        }else if(r - i == 5){
          if(over) flag = chineseUnits[4];
        }else if(r - i == 1){
          flag = chineseUnits[0];
        }
        if(r - i > 1 && tmp[i + 1] != 0)
        flag += chineseDigits[0];
      }
      result.append(tmp[i] == 0 ? flag : (chineseDigits[tmp[i]] + chineseUnits[r - i - 1]));
    }
    return result.toString();
  }

  /**
   * Only the first three fraction digits are spelled, and zeros are skipped entirely.
   */
  private static String chineseSmall(int[] tmp){
    StringBuffer result = new StringBuffer("");
    for(int i=0;i<tmp.length && i != 3;i++){
      result.append(tmp[i] == 0 ? "" : (chineseDigits[tmp[i]] + chineseUnitsSmall[i]));
    }
    return result.toString();
  }

  /**
   * Tests the four digits just above the lowest four: "120000" gives "12", so true, while
   * "100000000" gives "0000", so false. Five digits or fewer than five never reach a negative
   * index because lengths up to 4 return early.
   */
  private static boolean hasHighDigits(String bd){
    String over = null;
    int len = bd.length();
    if(len <= 4) return false;
    if(len > 8){
      over = bd.substring((len - 8),(len - 4));
    }else{
      over = bd.substring(0,(len - 4));
    }
    return (Integer.parseInt(over) > 0);
  }

  /**
   * The number is rounded, narrowed to int and written in hex, padded to at least five characters.
   * The appended character encodes the key's length: the last hex character's index in a decoded
   * table, plus the length, plus 97, the code of 'a'.
   */
  public static String getNumFileName(String key) throws Exception {
    int num = (int)parseLong(key);
    String hex = Integer.toHexString(num);
    if(hex.length() < 5){
      hex = XLet.getFixLeft(hex,5,"");
    }
    char c1 = hex.charAt(hex.length()-1);
    int c2 = strings[16].indexOf(c1) + key.length() + 97;
    return new StringBuffer(hex).append((char)c2).toString();
  }

  /**
   * Undoes getNumFileName: the second-to-last character is the last hex digit, so subtracting 97
   * and its table index from the final character leaves the original key length, which sets the
   * padding width of the decoded number.
   */
  public static String getNumFileCode(String key) throws Exception {
    char c1 = key.charAt(key.length()-2);
    int c2 = strings[16].indexOf(c1);
    int c3 = key.charAt(key.length()-1) - 97 - c2;
    key = XLet.trimL(key.substring(0,key.length() - 1),'n');
    int num = Integer.decode(strings[61] + key).intValue();
    return XLet.getFixLeft(num,c3);
  }

  /**
   * Prepends the last digit of the decimal checksum and a literal to the full checksum text; null
   * input gives "".
   */
  public static String idString(String s) throws Exception {
    if(s == null) return "";
    String id_s = String.valueOf(XFio.getChecksum(s.getBytes()));
    return new StringBuffer(id_s.substring(id_s.length() - 1)).append("").append(id_s).toString();
  }

  /**
   * Rounds up to the next whole number: 2.1 gives 3, 2.0 stays 2, -2.5 gives -2, and NaN gives 0.
   */
  public static long getRoundness(double d){
    long l = (long)d;
    if(d > l) l++;
    return l;
  }

  /**
   * base is clamped to 1..6 and is the number of bits per output digit; each step emits the low
   * base bits from a decoded digit table, most significant digit first. With base 5, 100 yields
   * table entries 3 then 4. Long.MIN_VALUE stays negative after negation, but the unsigned shift
   * still ends the loop, and 64 slots fit the longest result.
   */
  public static String getLongCarry(long i,int base) throws Exception {
    if(base < 1) base = 1;
    if(base > 6) base = 6;
    if(i < 0) i = 0 - i;
    char[] digits = strings[60].toCharArray();
    char[] buf = new char[64];
    int charPos = 64;
    int shift = base;
    long mask = (1 << shift) - 1;
    do {
      buf[--charPos] = digits[(int)(i & mask)];
      i >>>= shift;
    } while (i != 0);
    return new String(buf, charPos, (64 - charPos));
  }

  /**
   * A new Random is seeded on each call. The numeric form is the long's decimal text, which may
   * carry a leading '-'; the other form is base-32 text from getLongCarry. XLet.right then takes
   * length characters and the result is upper-cased.
   */
  public static String getRandom(int length,boolean num) throws Exception {
    long  id = new Random().nextLong();
    String s = null;
    if(num){
      s = String.valueOf(id);
    }else{
      s = getLongCarry(id,5);
    }
    return XLet.right(s,length).toUpperCase();
  }

  /**
   * Only a one-character input is XORed here; longer inputs pass through and are decoded by
   * decodeString alone.
   */
  private static char[] decodeChars(String encodedChars){
    char[] result = encodedChars.toCharArray();
    if (result.length != 1) {
      return result;
    }
    result[0] ^= 66;
    return result;
  }

  /**
   * XORs each character in place with a key chosen by its position modulo 5, then interns the
   * result so equal constants share one String object.
   */
  private static String decodeString(char[] ia){
    char[] bArray = ia;
    int length = bArray.length;
    for (int i = 0; length > i; i++) {
      switch (i % 5) {
      case 0:
        bArray[i] ^= 4;
        break;
      case 1:
        bArray[i] ^= 65;
        break;
      case 2:
        bArray[i] ^= 89;
        break;
      case 3:
        bArray[i] ^= 113;
        break;
      default:
        bArray[i] ^= 66;
      }
    }

    return new String(bArray).intern();
  }

}
