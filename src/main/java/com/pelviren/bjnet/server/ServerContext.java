/*
 * Holds one request's server-side session. The constructor checks the client's project id against
 * the configured one, then setUserData looks the user up in the system database and rejects the
 * request on account status, user code, work-station state or date and time windows; on success it
 * copies the user and customer connection details into public fields. A single static XConfig,
 * built once by initConfig from resource files plus computed entries, backs every getConfig
 * overload and is shared by all instances until clearConfig drops it. Database handles come from
 * sysdb for the system database, and from xdb or getCusConnect for customer databases. setSys and
 * getSys store and read lowercased key/value settings through them. Most messages, keys and SQL
 * fragments come from the strs table, filled at class load by decodeString.
 */
package com.pelviren.bjnet.server;

import com.pelviren.server.XDb;
import com.pelviren.server.XSql;
import com.pelviren.server.XUser;
import com.pelviren.work.XConfig;
import com.pelviren.work.XDate;
import com.pelviren.work.XFio;
import com.pelviren.work.XLang;
import com.pelviren.work.XLet;
import com.pelviren.work.XNum;
import com.pelviren.work.err.XWorkException;

import java.net.URL;
import java.sql.ResultSet;
import java.util.HashMap;

public class ServerContext {

	/**
	 * Shared by every instance. It is null until the first constructor call runs initConfig, and
	 * clearConfig resets it to null. The static getConfig methods dereference it directly, so a
	 * constructor must have run first.
	 */
	private static volatile XConfig config = null;
	/**
	 * Built when the class loads, before the static block runs. getResource and getClassName
	 * prepend it; for resource paths its dots become slashes.
	 */
	public static String projectPackageName = decodeString(decodeChars(""));

	/**
	 * These fields are public and mutable. The constructor sets projectId, setUserData sets the
	 * user and customer fields, and the remaining fields keep these defaults unless set from
	 * outside.
	 */
	public String projectId = null;
	public String userId = null;
	public String userName = null;
	public String workStk = null;
	public boolean isWorkStk = false;
	public String cusConnectUrl = null;
	public String cusDBName = null;
	public int userCode = 0;
	public byte userAdmin = 0;
	public byte userLang = 0;
	public byte cusXNum = 0;
	/**
	 * Created lazily by xnum() and then reused for this context.
	 */
	public XNum xnum = null;
	/**
	 * Cache for isXEdition: -1 means not worked out yet, 1 means true and 0 means false.
	 */
	public byte isXVersion = -1;
	public boolean isTableLog = false;
	public int clientOS = 1;
	public String clientIP = null;
	public String clientName = null;

	/**
	 * Passed as the first argument to XLet.add when building error messages.
	 */
	public static final String CLASS_ID;
	/**
	 * The static block below fills indexes 0 to 120. This declaration must stay above that block,
	 * because static initializers run in source order and the block would otherwise write into a
	 * null array.
	 */
	private static String[] strs = new String[121];

	static {
		CLASS_ID = decodeString(decodeChars(""));
		// Each entry is decoded once here; the rest of the class indexes this table directly.
		strs[0] = decodeString(decodeChars(""));
		strs[1] = decodeString(decodeChars(""));
		strs[2] = decodeString(decodeChars(""));
		strs[3] = decodeString(decodeChars(""));
		strs[4] = decodeString(decodeChars(""));
		strs[5] = decodeString(decodeChars(""));
		strs[6] = decodeString(decodeChars(""));
		strs[7] = decodeString(decodeChars(""));
		strs[8] = decodeString(decodeChars(""));
		strs[9] = decodeString(decodeChars(""));
		strs[10] = decodeString(decodeChars(""));
		strs[11] = decodeString(decodeChars(""));
		strs[12] = decodeString(decodeChars(""));
		strs[13] = decodeString(decodeChars(""));
		strs[14] = decodeString(decodeChars(""));
		strs[15] = decodeString(decodeChars(""));
		strs[16] = decodeString(decodeChars(""));
		strs[17] = decodeString(decodeChars(""));
		strs[18] = decodeString(decodeChars(""));
		strs[19] = decodeString(decodeChars(""));
		strs[20] = decodeString(decodeChars(""));
		strs[21] = decodeString(decodeChars(""));
		strs[22] = decodeString(decodeChars(""));
		strs[23] = decodeString(decodeChars(""));
		strs[24] = decodeString(decodeChars(""));
		strs[25] = decodeString(decodeChars(""));
		strs[26] = decodeString(decodeChars(""));
		strs[27] = decodeString(decodeChars(""));
		strs[28] = decodeString(decodeChars(""));
		strs[29] = decodeString(decodeChars(""));
		strs[30] = decodeString(decodeChars(""));
		strs[31] = decodeString(decodeChars(""));
		strs[32] = decodeString(decodeChars(""));
		strs[33] = decodeString(decodeChars(""));
		strs[34] = decodeString(decodeChars(""));
		strs[35] = decodeString(decodeChars(""));
		strs[36] = decodeString(decodeChars(""));
		strs[37] = decodeString(decodeChars(""));
		strs[38] = decodeString(decodeChars(""));
		strs[39] = decodeString(decodeChars(""));
		strs[40] = decodeString(decodeChars(""));
		strs[41] = decodeString(decodeChars(""));
		strs[42] = decodeString(decodeChars(""));
		strs[43] = decodeString(decodeChars(""));
		strs[44] = decodeString(decodeChars(""));
		strs[45] = decodeString(decodeChars(""));
		strs[46] = decodeString(decodeChars(""));
		strs[47] = decodeString(decodeChars(""));
		strs[48] = decodeString(decodeChars(""));
		strs[49] = decodeString(decodeChars(""));
		strs[50] = decodeString(decodeChars(""));
		strs[51] = decodeString(decodeChars(""));
		strs[52] = decodeString(decodeChars(""));
		strs[53] = decodeString(decodeChars(""));
		strs[54] = decodeString(decodeChars(""));
		strs[55] = decodeString(decodeChars(""));
		strs[56] = decodeString(decodeChars(""));
		strs[57] = decodeString(decodeChars(""));
		strs[58] = decodeString(decodeChars(""));
		strs[59] = decodeString(decodeChars(""));
		strs[60] = decodeString(decodeChars(""));
		strs[61] = decodeString(decodeChars(""));
		strs[62] = decodeString(decodeChars(""));
		strs[63] = decodeString(decodeChars(""));
		strs[64] = decodeString(decodeChars(""));
		strs[65] = decodeString(decodeChars(""));
		strs[66] = decodeString(decodeChars(""));
		strs[67] = decodeString(decodeChars(""));
		strs[68] = decodeString(decodeChars(""));
		strs[69] = decodeString(decodeChars(""));
		strs[70] = decodeString(decodeChars(""));
		strs[71] = decodeString(decodeChars(""));
		strs[72] = decodeString(decodeChars(""));
		strs[73] = decodeString(decodeChars(""));
		strs[74] = decodeString(decodeChars(""));
		strs[75] = decodeString(decodeChars(""));
		strs[76] = decodeString(decodeChars(""));
		strs[77] = decodeString(decodeChars(""));
		strs[78] = decodeString(decodeChars(""));
		strs[79] = decodeString(decodeChars(""));
		strs[80] = decodeString(decodeChars(""));
		strs[81] = decodeString(decodeChars(""));
		strs[82] = decodeString(decodeChars(""));
		strs[83] = decodeString(decodeChars(""));
		strs[84] = decodeString(decodeChars(""));
		strs[85] = decodeString(decodeChars(""));
		strs[86] = decodeString(decodeChars(""));
		strs[87] = decodeString(decodeChars(""));
		strs[88] = decodeString(decodeChars(""));
		strs[89] = decodeString(decodeChars(""));
		strs[90] = decodeString(decodeChars(""));
		strs[91] = decodeString(decodeChars(""));
		strs[92] = decodeString(decodeChars(""));
		strs[93] = decodeString(decodeChars(""));
		strs[94] = decodeString(decodeChars(""));
		strs[95] = decodeString(decodeChars(""));
		strs[96] = decodeString(decodeChars(""));
		strs[97] = decodeString(decodeChars(""));
		strs[98] = decodeString(decodeChars(""));
		strs[99] = decodeString(decodeChars(""));
		strs[100] = decodeString(decodeChars(""));
		strs[101] = decodeString(decodeChars(""));
		strs[102] = decodeString(decodeChars(""));
		strs[103] = decodeString(decodeChars(""));
		strs[104] = decodeString(decodeChars(""));
		strs[105] = decodeString(decodeChars(""));
		strs[106] = decodeString(decodeChars(""));
		strs[107] = decodeString(decodeChars(""));
		strs[108] = decodeString(decodeChars(""));
		strs[109] = decodeString(decodeChars(""));
		strs[110] = decodeString(decodeChars(""));
		strs[111] = decodeString(decodeChars(""));
		strs[112] = decodeString(decodeChars(""));
		strs[113] = decodeString(decodeChars(""));
		strs[114] = decodeString(decodeChars(""));
		strs[115] = decodeString(decodeChars(""));
		strs[116] = decodeString(decodeChars(""));
		strs[117] = decodeString(decodeChars(""));
		strs[118] = decodeString(decodeChars(""));
		strs[119] = decodeString(decodeChars(""));
		strs[120] = decodeString(decodeChars(""));
	}

	/**
	 * Validates the request and loads the user, changing datas in place: the client project id is
	 * removed here and the user entries inside setUserData. The three flags go to setUserData as
	 * createCheck, stkCheck and isSave.
	 */
	public ServerContext(HashMap datas, boolean createSessionIdCheck,
			boolean workStkCheck, boolean setUserData) throws Exception {
		if (datas == null) {
			throw new Exception(strs[17]);
		}
		if (config == null) {
			initConfig();
		}
		// Reads the project id that initConfig stored under strs[15].
		projectId = getConfig(strs[15]);
		// Removed before any check, so the entry is gone from datas even when a check below
		// throws.
		String clientProjectId = (String) datas.remove(strs[13]);
		// An empty id gets its own message. Otherwise the id must be 6 to 8 characters long, so a
		// length of 5 or 9 throws strs[18].
		if (projectId.length() < 1) {
			throw new Exception(strs[14]);
		}
		if (projectId.length() < 6 || projectId.length() > 8) {
			throw new Exception(strs[18]);
		}
		if (clientProjectId == null || !projectId.equals(clientProjectId)) {
			throw new Exception(strs[16]);
		}
		// The system connection lives only for setUserData. Close errors are ignored so they
		// cannot hide an exception thrown by setUserData.
		XDb db = sysdb();
		try {
			setUserData(db, datas, createSessionIdCheck, workStkCheck,
					setUserData);
		} finally {
			try {
				db.close();
			} catch (Exception _ex) {
			}
		}
	}

	/**
	 * Loads the shared config if needed but sets no user data. projectId therefore stays null, so
	 * getResource throws and isXEdition cannot work.
	 */
	public ServerContext() throws Exception {
		if (config == null) {
			initConfig();
		}
	}

	/**
	 * Returns null until some constructor has loaded the config, and again after clearConfig.
	 */
	public static XConfig getConfigObject() throws Exception {
		return config;
	}

	public String getProjectId() throws Exception {
		return projectId;
	}

	public int getClientOS() throws Exception {
		return clientOS;
	}

	public String getClientIP() throws Exception {
		return clientIP;
	}

	public String getClientName() throws Exception {
		return clientName;
	}

	public String getWorkStk() throws Exception {
		return workStk;
	}

	public boolean isWorkStk() {
		return isWorkStk;
	}

	public String getUserId() throws Exception {
		return userId;
	}

	/**
	 * Lowercases userId and swaps hyphens for underscores, so "AB-12" becomes "ab_12". userId must
	 * already be set.
	 */
	public String getUserIdx() throws Exception {
		return userId.toLowerCase().replace('-', '_');
	}

	public String getUserName() throws Exception {
		return userName;
	}

	public int getUserCode() throws Exception {
		return userCode;
	}

	public int getUserAdmin() throws Exception {
		return userAdmin;
	}

	public int getUserLang() throws Exception {
		return userLang;
	}

	/**
	 * Looks str up through XLang in the language stored by setUserData.
	 */
	public String xlang(String str) throws Exception {
		return XLang.str(str, userLang);
	}

	public boolean isTableLog() throws Exception {
		return isTableLog;
	}

	/**
	 * Takes the first 8 characters of userId when isXEdition is true and the first 7 otherwise, so
	 * "ABCDEFGH12" gives "ABCDEFGH" or "ABCDEFG". A shorter userId throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getCusId() throws Exception {
		if (!isXEdition()) {
			return userId.substring(0, 7);
		} else {
			return userId.substring(0, 8);
		}
	}

	/**
	 * Decided from projectId on the first call and cached in isXVersion. When the first-character
	 * test passes, a length of 6 maps to 1 and a length of 8 maps to 0. If neither branch matches,
	 * strs[31] is thrown and the cache stays -1, so the next call checks again.
	 */
	public boolean isXEdition() throws Exception {
		if (isXVersion == -1) {
			if (projectId.substring(0, 1).equals("") && projectId.length() == 6) {
				isXVersion = 1;
			} else if (projectId.substring(0, 1).equals("")
					&& projectId.length() == 8) {
				isXVersion = 0;
			} else {
				throw new Exception(strs[31]);
			}
		}
		if (isXVersion == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves resName relative to this class. When resName contains strs[35], every match of the
	 * regular expression strs[36] is removed first. Lookup errors become null; with useError a
	 * null result throws strs[37] naming the trimmed name, otherwise null is returned.
	 */
	public URL getSysResource(String resName, boolean useError)
			throws Exception {
		URL url = null;
		if (resName != null && resName.indexOf(strs[35]) > -1) {
			resName = resName.replaceAll(strs[36], "");
		}
		String resName0 = resName.trim();
		try {
			url = getClass().getResource(resName0);
		} catch (Exception _ex) {
			url = null;
		}
		if (url == null && useError) {
			throw new Exception(XLet.add(CLASS_ID, strs[37], resName0));
		} else {
			return url;
		}
	}

	/**
	 * Same lookup, but it throws when the resource is missing.
	 */
	public URL getSysResource(String resName) throws Exception {
		return getSysResource(resName, true);
	}

	/**
	 * Builds a path from the package name, projectId, strs[33] and resName, then looks it up with
	 * useError on, so a missing resource throws. It needs projectId, so a context from the
	 * no-argument constructor throws strs[32].
	 */
	public URL getResource(String resName) throws Exception {
		if (projectId == null) {
			throw new Exception(XLet.add(CLASS_ID, strs[32], resName));
		}
		StringBuffer temp = new StringBuffer("");
		temp.append(projectPackageName.replace('.', '/'));
		temp.append("");
		temp.append(projectId);
		temp.append(strs[33]);
		temp.append(resName);
		return getSysResource(temp.toString());
	}

	/**
	 * Joins the package name, projectId, strs[1] and className into one name; nothing is looked
	 * up.
	 */
	public String getClassName(String className) throws Exception {
		StringBuffer temp = new StringBuffer(projectPackageName);
		temp.append("");
		temp.append(projectId);
		temp.append(strs[1]);
		temp.append(className);
		return temp.toString();
	}

	/**
	 * Reads key from the shared config, passing defVal through to XConfig. With isMust, a null
	 * result throws strs[30] naming the key. Otherwise the value is trimmed and null stays null.
	 */
	public static String getConfig(String key, String defVal, boolean isMust)
			throws Exception {
		String value = config.getString(key, defVal);
		if (isMust && value == null) {
			throw new Exception(XLet.add(CLASS_ID, strs[30], key));
		} else {
			return value == null ? null : value.trim();
		}
	}

	public static String getConfig(String key, String defVal) throws Exception {
		return getConfig(key, defVal, false);
	}

	public static String getConfig(String key) throws Exception {
		return getConfig(key, "");
	}

	/**
	 * The default travels as text, so a default of 5 becomes "5" and then 5. A stored value that
	 * is not an integer throws NumberFormatException.
	 */
	public static int getConfig(String key, int defVal) throws Exception {
		return Integer.parseInt(getConfig(key, String.valueOf(defVal), false));
	}

	/**
	 * Resolves a path setting. A null value skips the rewriting and goes straight to
	 * XFio.convertPath.
	 */
	public static String getConfigPathValue(String key, String defVal)
			throws Exception {
		String path = getConfig(key, defVal);
		if (path != null) {
			// the value may name a system property instead of a path
			if (path.startsWith(strs[40])) {
				// Drops the first two characters and reads the rest as a system property name. An
				// unset property gives null, which also skips the rewriting below.
				path = System.getProperty(path.substring(2));
			}
			if (path != null && path.length() > 0) {
				// Backslashes become slashes, the same form initConfig uses for the work path.
				path = path.replace('\\', '/');
				path = path.trim();
				if (!path.endsWith("")) {
					StringBuffer temp = new StringBuffer();
					temp.append(path);
					temp.append("");
					path = temp.toString();
				}
			}
		}
		return XFio.convertPath(path);
	}

	/**
	 * Builds the shared config in three steps: the resource strs[69], which must load, then the
	 * optional strs[68], then computed entries.
	 */
	private void initConfig() throws Exception {
		// loaded in full before other threads see it
		XConfig config = new XConfig();
		try {
			// Any failure loading the required file is rethrown with strs[61] appended to its
			// message.
			config.load(getSysResource(strs[69]).openStream(), strs[55]);
			// Failures on this second file are ignored, so it may be absent.
			try {
				config.load(getSysResource(strs[68]).openStream(), strs[55]);
			} catch (Exception _ex) {
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage() + strs[61]);
		}
		// The work path, with slashes, is stored under strs[72].
		config.put(strs[72], XFio.getRealWorkPath().replace('\\', '/'));
		String uk = o.a_4();
		// The value stored under strs[15] is what the constructor reads back as projectId. Each
		// getter result is checked for null before it is passed on, and every entry here gets
		// strs[63] as its third argument.
		config.put(strs[15],
				o.b() == null ? "" : o.c(o.b()),
				strs[63]);
		config.put(strs[64],
				o.c() == null ? "" : o.c(o.c()),
				strs[63]);
		config.put(strs[67],
				o.d() == null ? "" : o.c(o.d()),
				strs[63]);
		config.put(strs[66],
				o.e() == null ? "" : o.c(o.e()),
				strs[63]);
		config.put(strs[71],
				o.h() == null ? "" : o.c(o.h()),
				strs[63]);
		config.put(strs[60],
				o.i() == null ? "" : o.c(o.i()),
				strs[63]);
		config.put(strs[65], uk, strs[63]);
		config.put(strs[58], String.valueOf(o.a_5()),
				strs[63]);
		config.put(strs[57], String.valueOf(o.b_4()),
				strs[63]);
		config.put(strs[70],
				uk.startsWith(strs[59]) ? "" : "",
				strs[63]);
		config.put(strs[62], String.valueOf(o.a_6(strs[56])),
				strs[63]);
		// Published only after every put, so other threads see either null or a finished config.
		// Two threads that both see null each build one, and the later assignment wins.
		ServerContext.config = config;
	}

	/**
	 * The next constructor call then reloads the config. Static getConfig calls made before that
	 * point dereference null.
	 */
	public static void clearConfig() throws Exception {
		config = null;
	}

	/**
	 * Returns true for any types when the configured list equals strs[38]. Otherwise it returns
	 * true if any character of types appears in the list; a list "AC" with types "BC" matches on
	 * 'C'. Null or empty types give false.
	 */
	public static boolean isCusSys(String types) throws Exception {
		String sysTypes = getConfig(strs[39], "").trim();
		if (sysTypes.equals(strs[38])) {
			return true;
		} else if (types == null || types.length() < 1) {
			return false;
		} else {
			char[] chars = types.toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				if (sysTypes.indexOf(chars[idx]) > -1) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Same test for a single character: 'C' against the list "AC" gives true.
	 */
	public static boolean isCusSys(char type) throws Exception {
		String sysTypes = getConfig(strs[39], "").trim();
		if (sysTypes.equals(strs[38])) {
			return true;
		}
		if (sysTypes.indexOf(type) > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the client's version from datas and compares it to the configured one, and an empty
	 * client version passes. A mismatch throws XWorkException quoting the server version, then the
	 * client version.
	 */
	public void checkSystemVersion(HashMap datas) throws Exception {
		String ver1 = XLet.getString(datas.remove(strs[119]));
		String ver2 = getConfig(strs[118], "");
		if (ver1.equals("") || ver1.equals(ver2)) {
			return;
		} else {
			throw new XWorkException(strs[117] + ver2 + strs[120] + ver1);
		}
	}

	/**
	 * Without the strs[76] entry nothing happens. With it, userId, workStk and userCode are taken
	 * out of datas. When createCheck is false the method stops there, so no database check runs
	 * and the other user fields keep their defaults. Otherwise the version, account and time
	 * checks below run in order, and any failure throws before a field is copied.
	 */
	public void setUserData(XDb db, HashMap datas, boolean createCheck,
			boolean stkCheck, boolean isSave) throws Exception {
		if (datas.containsKey(strs[76])) {
			userId = XLet.getString(datas.remove(strs[76]));
			workStk = XLet.getString(datas.remove(strs[100]));
			userCode = XLet.getInt(datas.remove(strs[98]));
			if (createCheck) {
				checkSystemVersion(datas);
			} else {
				return;
			}
		} else {
			return;
		}
		db.setSql(new StringBuffer(strs[107]
				+ strs[87]
				+ strs[97]
				+ strs[115]
				+ strs[111]
				+ strs[93]
				+ strs[90]
				+ strs[74]
				+ strs[94]
				+ strs[104]
				+ strs[88] + strs[85] + "?" + strs[3]));
		// userId is bound as the single parameter.
		ResultSet rs = db.addParam(userId).exeSql();
		// No matching row means the user is unknown.
		if (db.rows() < 1) {
			throw new XWorkException(strs[96] + userId);
		}
		int s1 = rs.getInt(strs[102]);
		// Status 0 is rejected before the user code check, while 2, 3 and 4 are rejected only
		// after it. Any other value, such as 1, passes on.
		if (s1 == 0) {
			throw new XWorkException(strs[77]);
		}
		// The stored code must equal the userCode sent by the client.
		int rs_status = rs.getInt(strs[99]);
		if (rs_status != userCode) {
			throw new XWorkException(strs[101]);
		}
		if (s1 == 2) {
			throw new XWorkException(strs[78]);
		}
		if (s1 == 3) {
			throw new XWorkException(strs[84]);
		}
		if (s1 == 4) {
			throw new XWorkException(strs[91]);
		}
		int rs_db_status = rs.getInt(strs[114]);
		int rs_sw_status = rs.getInt(strs[83]);
		// db status 0 with sw status 1 passes; any other combination is checked
		if (stkCheck) {
			if (rs_db_status != 0 || rs_sw_status != 1) {
				if (rs_sw_status == 0) {
					throw new XWorkException(strs[73]
							+ getConfig(strs[82]));
				}
				// Checked after sw status 0, so db status 1 with sw status 0 reports strs[73]
				// rather than strs[116].
				if (rs_db_status == 1 || rs_sw_status == 4) {
					throw new XWorkException(strs[116]
							+ getConfig(strs[82]));
				}
				if (rs_sw_status == 2) {
					throw new XWorkException(strs[89]
							+ getConfig(strs[82]));
				}
				if (rs_sw_status == 5) {
					throw new XWorkException(strs[81]);
				}
			}
		}
		// Outside the date range the request fails with strs[75]. Inside it, a strs[105] value of
		// 99 skips the time check and any other positive value such as 2 always throws strs[110].
		// Zero or below throws only when the time check is true.
		if (XDate.isRangeDate(rs.getString(strs[86]), rs.getString(strs[106]),
				rs.getString(strs[80]))) {
			if (rs.getInt(strs[105]) != 99) {
				if (rs.getInt(strs[105]) > 0
						|| XDate.isRangeTime(
								rs.getString(strs[86]),
								rs.getString(strs[113]),
								rs.getString(strs[103]))) {
					throw new XWorkException(strs[110]);
				}
			}
		} else {
			throw new XWorkException(strs[75] + getConfig(strs[82]));
		}
		// Fields are copied only after every check has passed. xdb later builds the customer
		// connection from cusConnectUrl and cusDBName.
		cusConnectUrl = rs.getString(strs[109]);
		cusDBName = rs.getString(strs[79]);
		userName = rs.getString(strs[112]);
		userAdmin = rs.getByte(strs[95]);
		userLang = rs.getByte(strs[108]);
		cusXNum = rs.getByte(strs[92]);
		// Runs last, on the same db handle, after every column has been read.
		if (isSave) {
			updateUserLastTime(db, userId);
		}
	}

	/**
	 * Any exception is swallowed, so a failed timestamp update never fails the login. userId is
	 * bound to the placeholder between strs[34] and strs[3].
	 */
	public static void updateUserLastTime(XDb db, String userId) {
		try {
			db.addSql(strs[34]).addSql("?").addParam(userId)
					.addSql(strs[3]).exeSql();
		} catch (Exception _ex) {
		}
	}

	/**
	 * The connection string comes from strs[0] with isMust set, so a missing setting throws
	 * instead of opening with null.
	 */
	public static XDb sysdb(boolean isTran) throws Exception {
		return new XDb(getConfig(strs[0], null, true), isTran);
	}

	public static XDb sysdb() throws Exception {
		return sysdb(false);
	}

	/**
	 * When isXEdition is false this returns a non-transactional sysdb(). Otherwise it connects to
	 * the customer database recorded by setUserData, so setUserData must have run first.
	 */
	public XDb xdb(boolean isTran) throws Exception {
		if (!isXEdition()) {
			return sysdb();
		} else {
			return new XDb(XSql.getConnString(cusConnectUrl, cusDBName), isTran);
		}
	}

	public XDb xdb() throws Exception {
		return xdb(false);
	}

	/**
	 * Each handle returned here is opened with transactions on, except when isXEdition is false,
	 * where a plain sysdb() is returned.
	 */
	public XDb getCusConnect(String cusId) throws Exception {
		// This id selects the system connection string, with the strs[22] part removed by
		// XLet.kDelete.
		if (cusId.equals(strs[19])) {
			String connUrl = getConfig(strs[0], null, true);
			if (connUrl != null) {
				connUrl = XLet.kDelete(connUrl, strs[22]);
			}
			return new XDb(connUrl, true);
		} else {
			if (!isXEdition()) {
				return sysdb();
			}
			boolean onlyConnUrl = false;
			// The strs[25] prefix asks for the raw URL without the database name; the first two
			// characters are dropped before the lookup.
			if (cusId.startsWith(strs[25])) {
				onlyConnUrl = true;
				cusId = cusId.substring(2);
			}
			XDb sysDb = null;
			try {
				sysDb = sysdb();
				sysDb.addParam(cusId).exeSql(strs[28] + strs[29]
						+ strs[23] + strs[21]
						+ "?" + strs[3]);
				// No row for cusId throws XWorkException, and a URL shorter than 5 characters
				// throws a plain Exception.
				if (sysDb.rows() < 1) {
					throw new XWorkException(strs[20] + cusId);
				}
				ResultSet rs = sysDb.getRs();
				String url = rs.getString(strs[24]);
				if (XLet.getString(url).length() < 5) {
					throw new Exception(strs[27] + cusId);
				}
				if (onlyConnUrl) {
					return new XDb(url, true);
				} else {
					// Combines the URL with the database name column strs[26], the same way xdb
					// does for the logged-in customer.
					url = XSql.getConnString(url,
							sysDb.getRs().getString(strs[26]));
					return new XDb(url, true);
				}
			} finally {
				// The lookup connection is closed even on return, since only the new XDb is handed
				// back.
				if (sysDb != null) {
					sysDb.close();
				}
			}
		}
	}

	/**
	 * Built once per context. The format comes from the strs[12] setting, read through a newly
	 * opened xdb, and falls back to cusXNum when no value is stored or the stored value is blank.
	 */
	public XNum xnum() throws Exception {
		if (xnum == null) {
			xnum = XNum.getSelf(true);
			String style = getSys(null, strs[12],
					null);
			if (style == null) {
				xnum.setFormatStyle(cusXNum);
			} else {
				xnum.setFormatStyle(style);
			}
		}
		// Set on every call, including later calls that reuse the cached object.
		xnum.setServer(true);
		return xnum;
	}

	/**
	 * Upserts a setting: it runs an update first, then an insert if no row changed.
	 */
	public void setSys(XDb db, String key, String val, int maxLen)
			throws Exception {
		// Keys must be non-blank and at most 50 characters. They are lowercased so that
		// getSysValue, which also lowercases, finds them.
		if (key == null || key.trim().length() < 1 || key.length() > 50) {
			throw new Exception(strs[5]);
		}

		// Null is stored as empty text; other values are trimmed.
		if (val == null) {
			val = "";
		} else {
			val = val.trim();
		}
		key = key.toLowerCase();
		StringBuffer temp = new StringBuffer("");
		temp.append(val);
		temp.append("");
		String value = temp.toString();
		// A maxLen of zero or below turns the length check off. With the usual 500, a
		// 501-character value throws strs[9] with the length appended.
		if (maxLen > 0 && value.length() > maxLen) {
			throw new Exception(strs[9] + value.length());
		}
		String sql = strs[7] + "?" + strs[2]
				+ "?" + strs[4] + "?"
				+ strs[3];
		boolean needClose = false;
		// A null db opens an xdb that is closed here; a db passed in is left open for the caller.
		if (db == null) {
			db = xdb();
			needClose = true;
		}
		try {
			// Parameters are added in placeholder order: value, userName, key for the update, and
			// key, value, userName for the insert.
			db.addParam(value).addParam(userName).addParam(key).exeSql(sql);
			if (db.rows() < 1) {
				db.addParam(key).addParam(value).addParam(userName)
						.exeSql(strs[11] + "?"
						+ strs[10] + "?"
						+ strs[8] + "?" + strs[6]);
			}
		} finally {
			if (needClose) {
				db.close();
			}
		}
	}

	public void setSys(XDb db, String key, String val) throws Exception {
		setSys(db, key, val, 500);
	}

	/**
	 * Stores the number as its decimal text, so 42 becomes "42".
	 */
	public void setSys(XDb db, String key, long sysKey) throws Exception {
		setSys(db, key, String.valueOf(sysKey));
	}

	/**
	 * When db is null it opens and closes its own xdb, in the same way as setSys.
	 */
	public String getSys(XDb db, String key, String defVal, boolean checkErr)
			throws Exception {
		boolean needClose = false;
		if (db == null) {
			db = xdb();
			needClose = true;
		}
		try {
			defVal = getSysValue(db, key, defVal, checkErr);
		} finally {
			if (needClose) {
				db.close();
			}
		}
		return defVal;
	}

	public String getSys(XDb db, String key, String defVal) throws Exception {
		return getSys(db, key, defVal, false);
	}

	public String getSys(XDb db, String key) throws Exception {
		return getSys(db, key, "");
	}

	/**
	 * Parses through XLet.getInt with defVal as the fallback, and also passes defVal as the text
	 * default.
	 */
	public int getSys(XDb db, String key, int defVal) throws Exception {
		return XLet.getInt(getSys(db, key, String.valueOf(defVal)), defVal);
	}

	/**
	 * Static, so it cannot open a connection and requires db. A row whose value is blank returns
	 * defVal. A missing row also returns defVal, unless checkErr is set, in which case it throws
	 * strs[43] with the key.
	 */
	public static String getSysValue(XDb db, String key, String defVal,
			boolean checkErr) throws Exception {
		if (key == null || key.trim().length() < 1 || key.length() > 50) {
			throw new Exception(strs[42]);
		}
		
		if (db == null) {
			throw new Exception(strs[41]);
		}
		// Lowercased to match keys written by setSys.
		key = key.toLowerCase();
		db.addSql(strs[45]).addSql("?").addParam(key)
				.addSql(strs[3]).exeSql();
		if (db.rows() > 0) {
			String value1 = db.getRs().getString(strs[44]);
			if (value1 != null && value1.trim().length() > 0) {
				defVal = value1;
			}
		} else if (checkErr) {
			throw new Exception(strs[43] + key);
		}
		return defVal;
	}

	public static String getSysValue(XDb db, String key, String defVal)
			throws Exception {
		return getSysValue(db, key, defVal, false);
	}

	public static String getSysValue(XDb db, String key) throws Exception {
		return getSysValue(db, key, "");
	}

	public static int getSysValue(XDb db, String key, int defVal)
			throws Exception {
		return XLet.getInt(getSysValue(db, key, String.valueOf(defVal)), defVal);
	}

	/**
	 * Builds one update statement from pieces; workCode appears twice in the text.
	 */
	public void setUserSwLogin(String netId, int workCode, boolean isLicense,
			boolean isSessionError) throws Exception {
		if (netId != null && !netId.startsWith("")) {
			netId = XLet.add("", netId, "");
		}
		StringBuffer temp = new StringBuffer(strs[52]);
		temp.append(workCode);
		temp.append(strs[47]);
		// When isXEdition is true a placeholder is added here, bound below to getCusId().
		if (isXEdition()) {
			temp.append(strs[54]).append("?").append("");
		}
		// netId goes straight into the statement text. The userId placeholder is added only when
		// isLicense is false, and strs[46] only when isSessionError is false.
		temp.append(strs[50]).append(workCode)
				.append(netId == null ? "" : XLet.add(strs[48], netId,
						strs[53])).append(
				isLicense ? "" : XLet.add(strs[51],
						"?", strs[49])).append(
				isSessionError ? "" : strs[46]).append("");
		XDb db = sysdb();
		try {
			// Parameters are added in the order their placeholders appear: the customer id first,
			// then the user id.
			if (isXEdition()) {
				db.addParam(getCusId());
			}
			if (!isLicense) {
				db.addParam(getUserId());
			}
			db.exeSql(temp);
		} finally {
			db.close();
		}
	}

	public static XUser getTempUser(HashMap fields) {
		return null;
	}

	// every character is xor-ed with a five-part rotating key
	private static String decodeString(char[] str0) {
		// Works on the given array in place and returns an interned string, so equal decoded texts
		// share one instance. The key position is a % 5, so index 7 uses the key at position 2.
		for (int a = 0; a < str0.length; a++) {
			switch (a % 5) {
			case 0:
				str0[a] ^= '!';
				break;
			case 1:
				str0[a] ^= '$';
				break;
			case 2:
				str0[a] ^= 'h';
				break;
			case 3:
				str0[a] ^= '(';
				break;
			default:
				str0[a] ^= 's';
				break;
			}
		}
		return new String(str0).intern();
	}

	// single-character strings carry an extra xor on their only character
	private static char[] decodeChars(String str0) {
		char[] chars = str0.toCharArray();
		// Together with decodeString, a one-character input is xor-ed twice: here, and again with
		// the key for index 0.
		if (chars.length == 1) {
			chars[0] ^= 's';
		}
		return chars;
	}

}
