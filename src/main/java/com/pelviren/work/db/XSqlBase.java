/*
 * Builds SQL text and prepares SQL scripts: the addWhere overloads all funnel into the
 * four-argument form to append a condition, getConvertSQLFile filters script lines before an
 * optional per-type conversion, and the rest open or release JDBC resources. Each fixed text piece
 * comes from the strings array or type constants, which the static block fills through decodeChars
 * then decodeString before any method runs.
 */
package com.pelviren.work.db;

import com.pelviren.server.XConvert;
import com.pelviren.work.XLet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public abstract class XSqlBase
{
    public static final String MYSQL;
	public static final String PGSQL;
    public static final String MSSQL;
	public static final String ORACLE;
	public static final String HSQL;
	public static final String B2SQL;

    public static String TEMP_IDX;
    public static String TEMP_ID;
    
    private static String[] strings = new String[12];
    static {

		MSSQL = decodeString(decodeChars(""));
		
		ORACLE = decodeString(decodeChars(""));		
		
		MYSQL = decodeString(decodeChars(""));

    	PGSQL = decodeString(decodeChars(""));

		B2SQL = decodeString(decodeChars(""));
		
		HSQL = decodeString(decodeChars(""));
		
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

		TEMP_IDX = decodeString(decodeChars(""));
		
		TEMP_ID = decodeString(decodeChars(""));

    }

    /**
     * If arg is null or empty, sql comes back unchanged. If sql is null or blank, the result is
     * the prefix plus arg, and andtype is not used. A non-blank addType becomes a trimmed prefix
     * with one trailing space.
     */
    public static String addWhere(String sql, String andtype, String arg, String addType) throws Exception
    {
    	String addT = "";
    	if (addType != null && addType.trim().length() >= 1)
    		addT = addType.trim() + " ";
        if (arg != null && arg.length() >= 1)
        {
	        if (sql != null && !sql.trim().equals(""))
	        {
	        	// andtype must not be null here. A trimmed match with strings[1] and no prefix
	        	// wraps arg in strings[0], andtype and strings[2]. Any other case joins with
	        	// single spaces and drops the prefix.
	        	if(andtype.trim().equals(strings[1]) && addT.equals(""))
	        		sql = sql + strings[0] + andtype + strings[2] + arg + addT;
	        	else
	        		sql = sql + " " + andtype + " " + arg;
	        }
	        else
	        	sql = addT + arg;
        }
        return sql;
    }

    public static String addWhere(String sql, String andtype, String arg,
    		boolean addT) throws Exception
    {
        // true selects strings[11] as the prefix.
        return addWhere(sql, andtype, arg, (addT ? strings[11] : ""));
    }

    public static String addWhere(String sql, String andtype, String arg) throws Exception
    {
        return addWhere(sql, andtype, arg, false);
    }

    /**
     * Kept lines stay in their script order, and script[i] may be rewritten in place. If no line
     * is kept and no conversion runs, the result is null.
     */
    public static String[] getConvertSQLFile(String[] script, boolean sqlConv, String strDBType) throws Exception
    {
		String tempBuf = null;
		String[] buffer = null;
		// Upper-casing and trimming make the section matching and the final type check ignore case
		// and surrounding spaces.
		String dbType = XLet.getString(strDBType).toUpperCase().trim();
		boolean isComment = false;
		boolean writeable = true;

		for(int i=0; i < script.length; i++) {
			tempBuf = script[i].trim();

			// with a database type given, lines are kept only within sections marked for that type
			if (dbType.length() > 0) {
				if (tempBuf.equals("")) {
					writeable = true;
					continue;
				}
				if (tempBuf.startsWith("")) {
					writeable = true;
					tempBuf = tempBuf.substring(1).trim();
				}
				if (tempBuf.startsWith("")) {
					writeable = XLet.isFindId(tempBuf.substring(1).trim().toUpperCase(), dbType);
					continue;
				}
				if (!writeable)
					continue;
			}

			// These lines are kept as the original, untrimmed text, ahead of any comment or cut
			// handling.
			if (tempBuf.startsWith(strings[8]) || tempBuf.startsWith(strings[5])) {
				buffer = XLet.addArray(buffer, script[i]);
				continue;
			}
			if (tempBuf.startsWith(strings[9]))
				continue;
			// Once a block opens, every line up to and including the one starting with strings[6]
			// is dropped. Both markers count only at the start of a line.
			if (!isComment && tempBuf.startsWith(strings[7])) {
				isComment = true;
				continue;
			}
			if (isComment) {
				if (tempBuf.startsWith(strings[6]))
					isComment = false;
				continue;
			}
			if (sqlConv) {
				if (!tempBuf.startsWith(""))
					continue;
				script[i] = tempBuf.substring(1);
			}
			// The check is pos > 0, so a line that starts with strings[10] is kept whole rather
			// than cut to empty.
			int pos = script[i].indexOf(strings[10]);
			if (pos > 0)
				script[i] = script[i].substring(0, pos);

			buffer = XLet.addArray(buffer, script[i]);
		}

		// Only these two types go through XConvert; every other type returns as filtered.
		if(dbType.equals(PGSQL) || dbType.equals(MSSQL))
			buffer = XConvert.conv_file_array(buffer, dbType);

		return buffer;
    }

    public static Connection getMdbConnection(String dbName) throws Exception
    {
        Class.forName(strings[3]);

        return DriverManager.getConnection(strings[4] + dbName);
    }

    /**
     * Each step has its own try, so a null or a failure skips only that step. The rollback
     * discards uncommitted work before the close, and its error under auto-commit is swallowed.
     */
    public static void close(ResultSet rs, Statement ps, Connection con)
    {
        try {if (rs != null) rs.close();} catch (Exception e) {}
        try {if (ps != null) ps.close();} catch (Exception e) {}
        try {if (con != null) con.rollback();} catch (Exception e) {}
        try {if (con != null) con.close();} catch (Exception e) {}
    }


	// first decoding step: only single-char strings are changed
	private static char[] decodeChars(String subject) {
	 	char[] s = subject.toCharArray();
	 	if (s.length == 1)
	 	  s[0] ^= 'C';
	 	return s;
	}

	// second decoding step: every char is xored with a five-value key
	private static String decodeString(char[]subject) {
	 	char[]s=subject;
	 	int m = 0;
	 	int n = s.length;
	 	while(m<n) {
	 	  switch(m%5){
	 	  case 0:s[m]^=62;
	 	    break;
	 	  case 1:s[m]^=84;
	 	    break;
	 	  case 2:s[m]^=85;
	 	    break;
	 	  case 3:s[m]^=85;
	 	    break;
	 	  case 4:s[m]^=67;
	 	    break;
	 	  }
	 	  m++;
	 	}
	 	// Interning returns the pooled instance, so equal results share one String.
	 	return new String(s).intern();
	}
}
