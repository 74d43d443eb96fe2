/*
 * Holds the client's process-wide state as static fields and offers static accessors over it. The
 * intended call order is: loadConfigFile fills config and projectId, then setSystemConfig picks
 * and publishes the working directory and reads mode and debug settings, then setUserInfo stores
 * the login map, builds per-account directories and opens the parameter files, and finally runs
 * the registered init actions. Permission checks (getMenuParam, isPassCtrl, isWorkStkList,
 * isCusSys) read ctrlMap, userInfo and cusSys, which setUserInfo fills, so they need it to have
 * run. Resource lookups build class-path names from prjPackageName and projectId and resolve them
 * through XSystem's own Class.
 */
package com.pelviren.client;

import com.pelviren.bjnet.client.UserId;
import com.pelviren.bjnet.client.l;
import com.pelviren.client.link.XClient;
import com.pelviren.client.system.XMainFrame;
import com.pelviren.client.system.XSystemData;
import com.pelviren.java.XDesktopPane;
import com.pelviren.java.XMainJFrame;
import com.pelviren.work.XConfig;
import com.pelviren.work.XFio;
import com.pelviren.work.XLang;
import com.pelviren.work.XLet;
import com.pelviren.work.XMethod;
import com.pelviren.work.XNum;
import com.pelviren.work.XRowSet;
import com.pelviren.work.XValueFile;
import com.pelviren.work.err.XWorkException;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

/**
 * 系统级参数资源
 * 资源: 非模块相关属于系统级,所以由此类集中提供
 */
public class XSystem {

  //用户功能目录树型数据集(对应JTREE)
  public static XRowSet rsMenu = null;
  //用户功能权限控制(确定是否可以运行指定的功能(类))
  public static HashMap ctrlMap = null;
  //主界面框
  public static XMainJFrame mainFrame = null;
  //功能界面的显示面板
  public static XDesktopPane mainDesk = null;

  //对话框无MODEL时主窗口(指定外挂式窗口的父窗口)
  public static Component dialogComponent = null;

  //开发统一模式
  //0:非研发模式或模块运行状态下    1:研发工作模式
  public static int workMode = 0;

  /**
   * Dotted package prefix that getResourceName and getClass turn into resource paths and class
   * names; it stays a literal until setPrjPackageName is called.
   */
  private static String prjPackageName = "";
  //自己项目的配置参数
  private static XConfig config = null;

  //用户系统参数
  public static XValueFile sysParam = null;
  //项目参数
  public static XValueFile prjParam = null;
  //客户参数
  public static XValueFile cusParam = null;
  //用户个性参数
  public static XValueFile userParam = null;

  //系统相关的基本参数
  private static String projectId = null;
  private static String projectVersion = "";
  public static String projectFrameTitle = null;
  public static String projectMessageTitle = null;
  /**
   * Replaced in setSystemConfig from config when isRD is true, and then handed to
   * XClient.createSelf.
   */
  public static String workHostList = fromChars(toChars(""));
  public static String mainHostList = fromChars(toChars(""));
  public static String serverSiteId = "";

  //个性化参数文件名
  private static String sysParamFileName = null;

  //系统初始化后需要自动运行的方法
  private static XMethod[] systemInitActions = null;

  //登录用户参数资源
  //用户帐号
  private static String userId = null;
  //管理类别(仓库、部门)
  private static String workStk = null;
  private static String workStkName = null;
  //指定查询的管理类别运行后is锁定
  private static boolean workStkFlag = false;
  //用户级别(用户分级)
  private static int userLevel = 0;
  //用户有关信息
  public static HashMap userInfo = new HashMap();

  //管理系统的类别
  private static String cusSys = "";
  //图表(报表、回单)标题
  private static String reportTitle = "";
  //用户名称
  private static String userName = "";
  //客户标题(注册购买(使用)单位)
  private static String cusTitle = "";
  /**
   * Kept as initialised unless the map given to setUserInfo carries the strs[45] key, in which
   * case it takes that value's toString.
   */
  private static String cusTaxRate = fromChars(toChars(""));

  //代理字符集(notNull is 强作字符集转换)
  private static String convertCharset = null;

  //是否X版版本标识
  //0:NOT X       1:Ｘ版标识
  private static byte xEditionFlag = -1;

  //帮助目录索引ID
  private static String projectHelpId = fromChars(toChars(""));

  //系统级资源对象
  /**
   * 单一对象
   */
  public static final XSystem self = new XSystem();
  /**
   * 最后一次有效工作时间
   */
  private static long lastIdleTime = 0;

  public static boolean z;
  /**
   * Inverted by setUserInfo on the path where XSystemData.z is not 0 and the strs[46] key is
   * present.
   */
  public static boolean flipFlag;
  public static int countA = 0;
  public static int countB = 0;
  public static boolean flagC = false;
  public static int countD = 0;
  public static int countE = 0;
  public static boolean flagF = false;
  public static boolean flagG = false;
  public static int countH = 0;

  /**
   * 设置最后一次有效工作时间
   */
  public static void setLastIdleTime() {
    // Stores wall-clock milliseconds; callers compare it with System.currentTimeMillis to measure
    // inactivity.
    lastIdleTime = System.currentTimeMillis();
  }

  /**
   * Stays 0 until setLastIdleTime runs for the first time.
   */
  public static long getLastIdleTime() {
    return lastIdleTime;
  }

  public static String getProjectId() {
    return projectId;
  }

  /**
   * 获取程序序号
   * @return String
   */
  public static String getSerialNo() {
    // Reads the strs[40] entry that loadConfigFile writes from l.a_4(), so config is null and this
    // call fails until loadConfigFile has run.
    return XLet.getString(config.get(strs[40]));
  }

  /**
   * 获取项目版本
   * @return String
   */
  public static String getProjectVersion() {
    return projectVersion;
  }

  /**
   * 获取用户ID
   * @return String
   * @throws Exception
   */
  public static String getUserId() throws Exception {
    return userId;
  }

  /**
   * 获取可能的客户代码(备注:登陆时设定)
   *
   * 非X版: 帐号的第一段
   * X版: 帐号的前两段相连
   * @return String
   * @throws Exception
   */
  public static String getCusId() throws Exception {
    // The non-X edition uses only the first segment returned by UserId.split, while the X edition
    // joins the first two segments around a literal, so an X-edition account must have at least
    // two segments. isXEdition can throw when projectId has neither of the two accepted lengths.
    String[] cuId = UserId.split(userId);
    if (isXEdition() == false) {
      return cuId[0];
    }
    else {
      return new StringBuffer(cuId[0]).append("").append(cuId[1]).
          toString();
    }
  }

  /**
   * 获取用户名
   * @return String
   * @throws Exception
   */
  public static String getUserName() throws Exception {
    return userName;
  }

  /**
   * 获取图表(报表、回单)标题
   * @return String
   * @throws Exception
   */
  public static String getReportTitle() throws Exception {
    return reportTitle;
  }

  /**
   * 获取客户标题
   * @return String
   * @throws Exception
   */
  public static String getCusTitle() throws Exception {
    return cusTitle;
  }

  public static String getCusTaxRate() throws Exception {
    return cusTaxRate;
  }

  /**
   * 判断是否数据使用管理者
   * @return boolean
   * @throws Exception
   */
  public static boolean isUserAdmin() throws Exception {
    // Any level from getUserAdmin of 1 or higher counts as admin, and 0 or negative does not.
    if (getUserAdmin() >= 1) {
      return true;
    }
    else {
      return false;
    }
  }

  public static void setConvertCharset(String encoding) {
    // A blank or whitespace-only encoding is stored as null, so a null from getConvertCharset
    // means no conversion charset is set.
    if (encoding != null && encoding.trim().length() < 1) {
      encoding = null;
    }
    convertCharset = encoding;
  }

  public static String getConvertCharset() {
    return convertCharset;
  }

  public static void setPrjPackageName(String name) {
    prjPackageName = name;
  }

  /**
   * 获取管理类别(无指定的管理类别则无处理权限,不能修改)
   * @return String
   * @throws Exception
   */
  public static String getWorkStk(boolean isPass) throws Exception {
    // When isPass is true, a null or whitespace-only code raises XWorkException with the localized
    // strs[80] message. When isPass is false, null becomes a literal and a blank code is returned
    // as it is.
    if ( (workStk == null || workStk.trim().length() < 1) && isPass) {
      throw new XWorkException(XLang.cls(strs[80]));
    }
    else {
      if (workStk == null) {
        return "";
      }
      else {
        return workStk;
      }
    }
  }

  /**
   * The strict form, which throws when no management category is set.
   */
  public static String getWorkStk() throws Exception {
    return getWorkStk(true);
  }

  /**
   * 设置管理类别(管理类别代码及名称)
   * @param workStk String
   * @throws Exception
   */
  public static void setWorkStk(String workStk) throws Exception {
    // String.split treats strs[78] as a regular expression. The first piece becomes the code and
    // the second the name, and missing pieces become empty; for example, a split result of ["A01",
    // "Main"] gives code A01 and name Main.
    String[] workStkInfo = workStk.split(strs[78]);
    XSystem.workStk = workStkInfo.length > 0 ? workStkInfo[0] : "";
    XSystem.workStkName = workStkInfo.length > 1 ? workStkInfo[1] : "";
  }

  /**
   * 设置管理类别的可修改状态(true表示此次程序运行无法修改了)
   * @param isLock boolean
   * @throws Exception
   */
  public static void setWorkStk(boolean isLock) throws Exception {
    workStkFlag = isLock;
  }

  /**
   * 管理类别lock状态判断
   * @return boolean
   */
  public static boolean isWorkStk() {
    return workStkFlag;
  }

  /**
   * 适用于判断各种管理类别的数据修改有效状态
   * @return boolean
   * @throws Exception
   */
  public static boolean isWorkStkEdit() throws Exception {
    // Returns false when userId ends with strs[18] and true in every other case, whether or not
    // the code is in RD mode. userId must already be set by setUserInfo.
    if (userId.endsWith(strs[18])) {
      return false;
    }
    else {
      if (isRD()) {
        return true;
      }
      else {
        return true;
      }
    }
  }

  /**
   * 获取当前管理类别的名称
   * @return String
   * @throws Exception
   */
  public static String getWorkStkName() throws Exception {
    return workStkName;
  }

  /**
   * 是否指定管理类别的数据使用者(支持管理类别权限系统)
   *
   * 研发模式下总是有效
   * @param checkId String
   * @return boolean
   * @throws Exception
   */
  public static boolean isWorkStkList(String checkId) throws Exception {
    // A userId ending with strs[18] is refused first, and RD mode then allows everything.
    // Otherwise checkId must be found by XLet.isFindId in the trimmed list held under the userInfo
    // key strs[84], and an empty list refuses.
    if (userId.endsWith(strs[18])) {
      return false;
    }
    else {
      if (isRD()) {
        return true;
      }
      else {
        String pass = getWorkStkList();
        if (pass.length() < 1) {
          return false;
        }
        else {
          return XLet.isFindId(pass, checkId);
        }
      }
    }
  }

  public static String getWorkStkList() {
    // A missing entry gives an empty string, so callers never receive null.
    String ret = (String) userInfo.get(strs[84]);
    if (ret == null) {
      return "";
    }
    return ret.trim();
  }

  /**
   * 用户管理的系统模块(制定模块的类别)
   * @return String
   * @throws Exception
   */
  public static String getCusSys() throws Exception {
    return cusSys;
  }

  /**
   * 判断是否指定系统的数据处理人
   * @param sys String
   * @return boolean
   */
  public static boolean isCusSys(String sys) {
    // When cusSys equals strs[111], every request passes, even a null one. Otherwise a null or
    // empty sys fails, and any single character of sys found in cusSys passes.
    if (cusSys.equals(strs[111])) {
      return true;
    }

    if (sys == null || sys.length() < 1) {
      return false;
    }

    // For example, sys "AB" against cusSys "BC" matches at 'B' and returns true.
    char[] isys = sys.toCharArray();
    for (int L = 0; L < isys.length; L++) {
      if (cusSys.indexOf(isys[L]) > -1) {
        return true;
      }
    }
    return false;
  }

  public static boolean isCusSys(char sys) {
    return isCusSys(String.valueOf(sys));
  }

  public static boolean isCusSys(int sys) {
    // The int is narrowed to a char, so only its low 16 bits are used.
    return isCusSys( (char) sys);
  }

  /**
   * 是否X版版本
   * @return boolean
   * @throws Exception
   */
  public static boolean isXEdition() throws Exception {
    // xEditionFlag caches the answer, with -1 meaning not yet computed. The first call compares
    // projectId's first character with a literal and its length, where 6 marks X edition and 8
    // marks non-X, and any other combination throws strs[73]. projectId must be set by
    // loadConfigFile beforehand.
    if (xEditionFlag == -1) {
      if (projectId.substring(0, 1).equals("") && projectId.length() == 6) {
        xEditionFlag = 1;
      }
      else if (projectId.substring(0, 1).equals("") &&
               projectId.length() == 8) {
        xEditionFlag = 0;
      }
      else {
        throw new Exception(strs[73]);
      }
    }

    if (xEditionFlag == 1) {
      return true;
    }
    else {
      return false;
    }
  }

  public static void setProjectVersion(String version) {
    projectVersion = version;
  }

  /**
   * 获取系统级级别&特权属性
   *
   * 0:普通用户   1及以上:管理特权
   * @return int
   * @throws Exception
   */
  public static int getUserAdmin() throws Exception {
    // The value under userInfo key strs[110] is converted with XLet.getInt; 0 marks an ordinary
    // user and 1 or more marks a privileged user.
    return XLet.getInt(userInfo.get(strs[110]));
  }

  /**
   * 设置特殊的系统参数文件名
   * @param fileName String
   */
  public static void setSystemParamFile(String fileName) {
    sysParamFileName = fileName;
  }

  /**
   * 初始化用户相关的资源信息
   * @param p HashMap
   * @throws Exception
   */
  public static void setUserInfo(HashMap p) throws Exception {
    // isElse is reused as a scratch flag whose meaning changes step by step. It starts as the RD
    // flag, and in RD mode with XSystemData.z at 0 the caller's map is replaced by the map
    // returned from the reflective strs[42] call on the main frame class.
    boolean isElse = isRD();
    if (XSystemData.z == 0) {
      if (isElse) {
        p = (HashMap) XLet.doClassMethod(XMainFrame.getMainFrameClassId(),
                                         strs[42],
                                         null);
      }
      // From here on, isElse records whether the strs[36] config value equals a literal, and that
      // decides whether the title keys are forced below.
      isElse = getConfig(strs[36]).equals("");
    }
    if (XSystemData.z == 0) {
      if (isElse) {
        // Both title keys, strs[51] and strs[39], are set to strs[37] before the title fallbacks
        // below read them.
        p.put(strs[51], strs[37]);
        p.put(strs[39], strs[37]);
      }
      //登录资源初始化
      userId = p.get(strs[33]).toString();
      userLevel = XLet.getInt(p.get(strs[32]));
      cusSys = XLet.getString(p.get(strs[35]));

      // A cusSys that is only whitespace is replaced by the literal, so isCusSys does not match
      // space characters.
      if (cusSys.trim().length() < 1) {
        cusSys = "";
      }
      userName = XLet.getString(p.get(strs[23]));
      workStk = XLet.getString(p.get(strs[47]));

      // The control map is removed from the login map, so userInfo, which is assigned p below, no
      // longer carries it and ctrlMap becomes its only holder.
      ctrlMap = (HashMap) p.remove(strs[27]);

      if (XSystemData.z == 0) {
        isElse = p.containsKey(strs[46]);
      }
    }
    // Without a strs[46] entry the number format comes from the integer style under strs[24]. With
    // one, the string style applies first, and when XSystemData.z is not 0 the integer style is
    // then applied over it.
    if (isElse == false) {
      XNum.getSelf().setFormatStyle(XLet.getInt(p.get(strs[24])));
    }
    else {
      XNum.getSelf().setFormatStyle(XLet.getString(p.get(strs[46])));
      if (XSystemData.z != 0) {
        flipFlag = !flipFlag;
        XNum.getSelf().setFormatStyle(XLet.getInt(p.get(strs[24])));
      }
    }
    // When the strs[51] title equals the literal, cusTitle falls back to strs[28], and reportTitle
    // in turn falls back to cusTitle, so this step must come before the report-title fallback.
    cusTitle = XLet.getString(p.get(strs[51]));
    isElse = cusTitle.equals("");
    if (XSystemData.z == 0) {
      if (isElse) {
        cusTitle = XLet.getString(p.get(strs[28]));
      }

      reportTitle = XLet.getString(p.get(strs[39]));
      isElse = reportTitle.equals("");
    }
    if (XSystemData.z == 0) {
      if (isElse) {
        reportTitle = cusTitle;
      }
      isElse = p.containsKey(strs[45]);
    }
    // isElse now means that the strs[45] key is present, and its value's toString becomes the tax
    // rate.
    if (isElse) {
      cusTaxRate = p.get(strs[45]).toString();
    }

    // The caller's map itself is kept, not a copy, so later changes made by the caller show up in
    // userInfo.
    userInfo = p;

    //按用户帐号的各段逐级建立目录
    File file = null;
    // Creates one directory per account segment under the system directory that setSystemConfig
    // published as property strs[43]. The split pattern strs[38] is a regular expression, and a
    // missing strs[43] property makes the replace call fail.
    String[] str = userId.split(strs[38]);
    file = new File(XLet.add(System.getProperty(strs[43]).replace('\\', '/'),
                             "",
                             str[0],
                             ""));
    boolean ok = file.isDirectory();
    if (XSystemData.z == 0) {
      if (ok == false) {
        ok = file.mkdir();
      }

      if (ok == false) {
        throw new Exception(strs[30] + file.getAbsolutePath());
      }
      // Property strs[34] records the first-level directory; prjParam later reads from this
      // directory.
      System.setProperty(strs[34],
                         new StringBuffer(file.getAbsolutePath().replace('\\',
          '/')).append("").toString());

      // The second segment names a subdirectory of strs[34] that is published as property
      // strs[50], so an account with a single segment fails here at str[1].
      file = new File(XLet.add(System.getProperty(strs[34]).replace(
          '\\', '/'), "", str[1], ""));
      ok = file.isDirectory();

      if (ok == false) {
        ok = file.mkdir();
      }

      if (ok == false) {
        throw new Exception(strs[49] + file.getAbsolutePath());
      }
      System.setProperty(strs[50],
                         new StringBuffer(file.getAbsolutePath().replace('\\',
          '/')).append("").toString());
    }

    // A three-segment account requires the X edition, gets a third-level directory, and must have
    // characters 1 to 3 of projectId equal to its first segment, or it throws strs[31].
    if (XSystemData.z == 0 && str.length == 3) {
      if (isXEdition() == false) {
        throw new Exception(strs[41] + projectId);
      }

      file = new File(XLet.add(System.getProperty(strs[50]).
                               replace('\\', '/'),
                               "",
                               str[2],
                               ""));
      ok = file.isDirectory();

      if (ok == false) {
        ok = file.mkdir();
      }

      if (ok == false) {
        throw new Exception(strs[52] + file.getAbsolutePath());
      }
      // substring(1, 4) needs projectId to be at least four characters long.
      ok = projectId.substring(1, 4).equals(str[0]);

      if (ok == false) {
        throw new Exception(strs[31]);
      }
    }
    else if (XSystemData.z == 0 && str.length == 2) {
      //非X版不需要用户目录
      if (isXEdition()) {
        throw new Exception(strs[48] + projectId);
      }

      // A two-segment account requires the non-X edition and must have projectId without its first
      // character equal to its first segment. strs[50] is then pointed back at the first-level
      // directory, while file still refers to the second-level one.
      ok = projectId.substring(1).equals(str[0]);
      if (ok == false) {
        throw new Exception(strs[25]);
      }

      System.setProperty(strs[50], System.getProperty(strs[34]));
    }
    else {
      // Any other segment count throws this exception, and so does any call made while
      // XSystemData.z is not 0.
      throw new Exception(strs[29] + userId);
    }
    // Property strs[26] becomes the deepest directory that the branches above left in file, and
    // userParam reads its file from there.
    System.setProperty(strs[26],
                       new StringBuffer(file.getAbsolutePath().replace('\\',
        '/')).append("").toString());

    //读取用户有效参数
    String prjHome = System.getProperty(strs[34], null);
    if (prjHome != null) {
      prjParam = new XValueFile(new StringBuffer(prjHome).
                                append(strs[44]).toString(),
                                getConfig(strs[40], ""));
    }

    String cusHome = System.getProperty(strs[50], null);
    if (cusHome != null) {
      cusParam = new XValueFile(new StringBuffer(cusHome).
                                append(strs[44]).toString(),
                                getConfig(strs[40], ""));
    }

    String userHome = System.getProperty(strs[26], null);
    if (userHome != null) {
      userParam = new XValueFile(new StringBuffer(userHome).
                                 append(strs[44]).toString(),
                                 getConfig(strs[40], ""));
    }
    //执行初始化方法
    runSystemInitActions();
  }

  /**
   * 获取服务终端运行系统必须的资源
   * @param p HashMap
   * @throws Exception
   */
  public static void setServerUserParam(HashMap p) throws Exception {
    //服务间调用(必要状态信息)
    p.put(strs[13], projectId);
    // Fills a request map for server calls with the project, user, level and OS state. Without a
    // logged-in user, the map must already hold strs[21], or strs[15] is thrown.
    p.put(strs[20], projectVersion);

    if (userId == null && p.containsKey(strs[21]) == false) {
      throw new Exception(strs[15]);
    }

    p.put(strs[11], userId);
    p.put(strs[8], workStk);
    // The level is narrowed to a Short, so levels outside the short range wrap around.
    p.put(strs[10], new Short( (short) userLevel));
    p.put(strs[14], new Byte(XLet.OS_TYPE));

    //用户功能参数
    if (userId != null) {
      // Users whose id ends with strs[18] also send the strs[16] user info and the current locale.
      // A locked category, set through setWorkStk(true), adds strs[17] instead.
      if (userId.endsWith(strs[18])) {
        p.put(strs[12], userInfo.get(strs[16]));
        p.put(strs[7], String.valueOf(XLang.getLocale()));
      }
      else if (workStkFlag) {
        p.put(strs[17], "");
      }
    }

    // strs[19] acts as a one-shot request flag: it is removed and replaced by the local IP and
    // host name.
    if (p.containsKey(strs[19])) {
      p.remove(strs[19]);

      //本机IP及主机名
      p.put(strs[22], XLet.LOCAL_IP);
      p.put(strs[9], XLet.LOCAL_NAME);
    }
  }

  /**
   * 获取系统指定资源(客户资源)
   * @param resName String
   * @return URL
   * @throws Exception
   */
  public static URL getSysResource(String resName) throws Exception {
    return getSysResource(resName, true);
  }

  public static URL getSysResource(String resName, boolean isMust) throws
      Exception {
    if (resName != null) {
      // replaceAll treats strs[94] as a regular expression, and it runs only when strs[92] occurs
      // in the name.
      if (resName.indexOf(strs[92]) > -1) {
        resName = resName.replaceAll(strs[94],
                                     "");
      }
    }

    URL url = null;

    // A null name reaches trim here and fails with a NullPointerException, so the null test above
    // only guards the rewrite.
    resName = resName.trim();

    try {
      // Class.getResource resolves names without a leading slash relative to XSystem's package.
      // Lookup exceptions are swallowed, so they show up as a null URL.
      url = self.getClass().getResource(resName.trim());
    }
    catch (Exception e) {}

    // When isMust is false, a missing resource returns null and does not throw.
    if (url == null && isMust) {
      throw new Exception(XLet.add(strs[76], strs[93], resName));
    }

    return url;
  }

  /**
   * 获取模块的资源(仅客户模块的资源)
   * @param name String
   * @return URL
   * @throws Exception
   */
  public static URL getResource(String name, boolean isMust) throws Exception {
    return getSysResource(getResourceName(name), isMust);
  }

  /**
   * 获取模块的资源(仅客户模块的资源)
   * @param name String
   * @return URL
   * @throws Exception
   */
  public static URL getResource(String name) throws Exception {
    return getSysResource(getResourceName(name));
  }

  public static String getResourceName(String name) throws Exception {
    // projectId must be set by loadConfigFile first. The name is the package prefix with dots
    // turned into slashes, then projectId, strs[113] and the caller's name; for example, a prefix
    // of a.b becomes a/b.
    if (projectId == null) {
      throw new Exception(strs[112]);
    }
    return new StringBuffer("").append(prjPackageName.replace('.', '/')).
        append("").append(projectId).append(strs[113]).append(name).
        toString();
  }

  /**
   * 获取取模块的配置参数
   * @param key String
   */
  public static String getConfig(String key, String defVal, boolean isMust,
                                 XConfig config) throws Exception {
    // Values are trimmed. A null value throws only when isMust is true, and the other overloads
    // always pass false.
    String p = config.getString(key, defVal);
    //不存在且必须有此键
    if (isMust && p == null) {
      throw new Exception(XLet.add(strs[76], strs[75], key));
    }

    if (p == null) {
      return null;
    }
    else {
      //去除前后空格
      return p.trim();
    }
  }

  public static String getConfig(String key, String defVal) throws Exception {
    return getConfig(key, defVal, false, config);
  }

  public static String getConfig(String key) throws Exception {
    return getConfig(key, "");
  }

  public static int getConfig(String key, int defVal) throws Exception {
    // The default travels as its decimal string, so a stored value that is not numeric throws
    // NumberFormatException.
    return Integer.parseInt(getConfig(key,
                                      String.valueOf(defVal),
                                      false,
                                      config));
  }

  public static String getConfigPathValue(String key, String defVal) throws
      Exception {
    String path = getConfig(key, defVal);
    //以系统属性名指定的路径
    if (path.startsWith(strs[79])) {
      // A value starting with strs[79] names a system property: the text after its first two
      // characters is the property name, and that property's value becomes the path, which may be
      // null.
      path = System.getProperty(path.substring(2));
    }

    if (path != null && path.length() > 0) {
      path = new StringBuffer(path.replace('\\', '/')).append("").
          toString();
    }

    return path;
  }

  public static void loadConfigFile() throws Exception {
    // A new XConfig replaces the old one on every call. The primary resource strs[105] must load,
    // and any failure there is rethrown with strs[100] appended to its message.
    config = new XConfig();

    try {
      config.load(getSysResource(strs[105]).openStream(), strs[101]);
      try {
        // The optional strs[95] resource is loaded after the primary one on the same config, and
        // any failure to load it is ignored.
        config.load(getSysResource(strs[95]).openStream(),
                    strs[101]);
      }
      catch (Exception e) {}
    }
    catch (Exception e) {
      throw new Exception(e.getMessage() + strs[100]);
    }

    // projectId and both titles are set only the first time, so a later reload keeps them.
    if (projectId == null) {
      projectId = l.d(l.b());
      projectFrameTitle = config.getString(strs[109], strs[103]);
      projectMessageTitle = config.getString(strs[96], strs[103]);
    }

    // strs[108] gets the default strs[97] only when the loaded files did not define it.
    if (config.isKey(strs[108]) == false) {
      config.put(strs[108], strs[97]);
    }

    //写入授权相关参数
    String sign = l.a_4();
    config.put(strs[40],
               sign,
               strs[104]);
    config.put(strs[102],
               String.valueOf(l.a_5()),
               strs[104]);
    config.put(strs[98],
               String.valueOf(l.b_3()),
               strs[104]);
    // The strs[74] value depends on whether sign starts with strs[99], and isWebVersion reads it.
    config.put(strs[74],
               sign.startsWith(strs[99]) ? "" :
               "",
               strs[104]);
    config.put(strs[107],
               String.valueOf(l.a_6(strs[106])),
               strs[104]);
  }

  public static boolean isWebVersion() throws Exception {
    // Only a strs[74] value of 0 counts as web; a missing key defaults to 1, and a value that is
    // not numeric throws.
    if (getConfig(strs[74], 1) == 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * 获取图形文件URL
   * @param prefix String 前缀
   * @param pic String 包括扩展名的文件名
   * @return URL
   */
  public static URL getPicFileUrl(String prefix, String pic) throws Exception {
    // When pic does not contain the literal, strs[72] is appended as its extension. A non-empty
    // prefix gets a literal appended before the parts are joined under strs[71] and resolved as a
    // required module resource.
    if (pic.indexOf("") < 0) {
      pic = new StringBuffer(pic).append(strs[72]).toString();
    }

    if (prefix != null && prefix.length() > 0) {
      prefix = new StringBuffer(prefix).append("").toString();
    }

    return getResource(new StringBuffer(strs[71]).
                       append(prefix == null ? "" : prefix).
                       append(pic).
                       toString());
  }

  /**
   * 获取图形文件的URL
   * @param pic String
   * @return URL
   * @throws Exception
   */
  public static URL getPicFileUrl(String pic) throws Exception {
    return getPicFileUrl(null, pic);
  }

  /**
   * 获取指定报表文件
   * @param reportFileName String
   * @return URL
   * @throws Exception
   */
  public static URL getReportFormatUrl(String reportFileName) throws Exception {
    // The strs[82] folder is always prepended, and the strs[81] suffix is added only when the name
    // does not already end with it, so "sales" and "sales" plus the suffix resolve to the same
    // resource.
    if (reportFileName.endsWith(strs[81]) == false) {
      return getResource(XLet.add(strs[82],
                                  reportFileName,
                                  strs[81]));
    }
    else {
      return getResource(new StringBuffer().append(strs[82]).append(reportFileName).
                         toString());
    }
  }

  /**
   * 获取指定类名字符串(带包的类名字符串)
   * @param className String 自己项目的类名
   * @param uname String 后缀
   * @return String
   * @throws Exception
   */
  public static String getClass(String className, String uname) throws
      Exception {
    // A name starting with the literal is taken as already qualified: its first character is
    // dropped and uname appended. Any other name is placed under prjPackageName, projectId and
    // strs[77].
    if (className.startsWith("")) {
      return new StringBuffer(className.substring(1)).append(uname).toString();
    }
    else {
      return
          new StringBuffer(prjPackageName).append("").append(projectId).append(strs[77]).
          append(className).append(uname).toString();
    }
  }

  /**
   * 获取指定类名字符串(带包的类名字符串)
   * @param className String 自己项目的类名
   * @return String
   * @throws Exception
   */
  public static String getClass(String className) throws Exception {
    return getClass(className, "");
  }

  /**
   * 获取用户指定运行功能的相关参数
   * @param cmd String
   * @return HashMap
   * @throws Exception
   */
  private static HashMap getMenuParam(String cmd, boolean isPass) throws
      Exception {
    //非开发运行或没有指定某功能的操作权
    String id = XMainFrame.getClassId(cmd);

    // pass is true only in RD mode when ctrlMap lacks strs[6]. Otherwise cmd must be a key of
    // ctrlMap, and a denial looks up the menu row only to name the function in the XWorkException.
    // ctrlMap and rsMenu must be set beforehand.
    boolean pass = isRD();
    if (pass) {
      pass = ctrlMap.containsKey(strs[6]) == false;
    }

    if (pass == false) {
      if (ctrlMap.containsKey(cmd) == false) {
        rsMenu.findRow(strs[2], cmd);
        throw new XWorkException(XLet.add(XLang.cls(strs[1]),
                                          strs[5],
                                          rsMenu.getString(strs[0]),
                                          ""));
      }
    }

    //返回参数
    if (isPass == false) {
      // checkPassCtrl uses this path to check permission without building the parameter map.
      return null;
    }

    // findRow positions rsMenu on the command's row, and the getString calls that follow read from
    // that row.
    rsMenu.findRow(strs[2], cmd);
    HashMap p = new HashMap();
    p.put(strs[2], id);
    p.put(strs[4], XLet.getString(ctrlMap.get(cmd)));
    p.put(strs[0], rsMenu.getString(strs[0]));
    p.put(strs[3], rsMenu.getString(strs[3]));

    //研发状态特别处理控制参数
    if (pass) {
      // In RD mode without the strs[6] key, the control string is replaced by a literal whether or
      // not ctrlMap had an entry for cmd.
      p.put(strs[4], "");
    }

    return p;
  }

  /**
   * 获取用户指定运行功能的相关参数
   * @param cmd String
   * @return HashMap
   * @throws Exception
   */
  public static HashMap getParam(String cmd) throws Exception {
    return getMenuParam(cmd, true);
  }

  /**
   * 指定类名的产生前验证
   * @param cmd String
   * @throws Exception
   */
  public static void checkPassCtrl(String cmd) throws
      Exception {
    getMenuParam(cmd, false);
  }

  /**
   * 加入系统启动时自动执行的方法(参数全为null时清除全部方法)
   * @throws Exception
   */
  public static void addSystemInitAction(Object target, String method, Object p) throws
      Exception {
    //去除全部方法
    if (target == null && method == null && p == null) {
      // Passing three nulls is the only way to clear the list. Every other call appends, so
      // registering the same method twice makes it run twice.
      systemInitActions = null;
    }
    else {
      systemInitActions = XLet.addXMethodArray(systemInitActions,
          target,
          method,
          p);
    }
  }

  //执行已登记的初始化方法
  private static void runSystemInitActions() throws Exception {
    if (systemInitActions == null || systemInitActions.length < 1) {
      return;
    }

    // Actions run in registration order at the end of setUserInfo; an exception from one stops the
    // rest and propagates to that caller.
    for (int i = 0; i < systemInitActions.length; i++) {
      XLet.doClassMethod(systemInitActions[i]);
    }
  }

  /**
   * 加载系统运行资源
   * @throws Exception
   */
  public static void setSystemConfig(String cfg_file_name) throws
      Exception {
    boolean isPass;
    // For projectIds starting with strs[54] or strs[55], a short l.a_4() value, or one equal to
    // strs[53], only prints strs[60] and does not stop setup.
    if (projectId.startsWith(strs[54]) || projectId.startsWith(strs[55])) {
      if (l.a_4().length() < 10 || l.a_4().equals(strs[53])
          ) {
        XMessage.systemOut(strs[60], true);
      }
    }

    // On Windows the first directory candidate is the first two characters of property strs[66]
    // (default strs[62]) followed by strs[63]. On other systems it is strs[63] alone.
    String cPath = XLet.isWINDOWS ?
        System.getProperty(strs[66], strs[62]).substring(0, 2) : "";
    File file = new File(cPath + strs[63]);

    // An existing candidate must pass XFio.isReadWritePath. A missing one is created, and a
    // created directory is not tested for read and write.
    isPass = file.isDirectory();
    if (isPass) {
      isPass = XFio.isReadWritePath(file);
    }

    if (isPass == false) {
      // An existing directory that failed the read and write test stays unusable here, so control
      // moves to the fallback.
      isPass = file.isDirectory() == false && file.mkdir();
    }

    //首选目录不可用时改用备用目录
    if (isPass == false) {
      // The fallback is property strs[66] with backslashes turned into slashes, followed by
      // strs[63]. Setup throws if it cannot be created or is not readable and writable.
      file = new File(System.getProperty(strs[66]).
                      replace('\\', '/') + strs[63]);

      if (file.isDirectory() == false && file.mkdir() == false) {
        throw new Exception(strs[64] + file.getPath());
      }

      if (XFio.isReadWritePath(file) == false) {
        throw new Exception(strs[69] + file.getPath());
      }
    }

    // setUserInfo builds its account directories under property strs[43], so this method must run
    // first.
    System.setProperty(strs[43],
                       new StringBuffer(file.getAbsolutePath().replace('\\',
        '/')).append("").
                       toString());
    String sysHome = System.getProperty(strs[43], null);
    String fileName = sysParamFileName;
    // A null or single-character override falls back to the strs[44] file name.
    if (fileName == null || fileName.length() < 2) {
      fileName = strs[44];
    }

    if (sysHome != null) {
      sysParam = new XValueFile(new StringBuffer(sysHome).
                                append(fileName).toString(),
                                getConfig(strs[40], ""));
    }

    //访问模式
    XClient.debug = getConfig(strs[65], XClient.debug);
    XLet.debug = getConfig(strs[57], XLet.debug);
    XLet.debugClass = getConfig(strs[58], XLet.debugClass);

    //开发统一模式
    workMode = getConfig(strs[61], workMode);

    //界面初始语言
    XLang.setLocale(getConfig(strs[67], strs[68]));

    //系统升级
    projectVersion = getConfig(strs[56], projectVersion);

    // workMode was read just above, so isRD reflects the config from this point on. In RD mode the
    // host lists come from config and the XClient instance is created with the work hosts.
    if (isRD()) {
      //工作数据接入
      workHostList = getConfig(strs[59], workHostList);
      mainHostList = getConfig(strs[70], mainHostList);
      XClient.createSelf(workHostList);
    }
  }

  /**
   * 是否报表引擎(研发人员)
   * @return boolean
   */
  public static boolean isReportEngine() throws Exception {
    return true;
  }

  /**
   * 是否研发模式
   * @return boolean
   */
  public static boolean isRD() {
    // Only a workMode of exactly 1 counts as RD; 0 and any other value do not.
    if (workMode == 1) {
      return true;
    }
    else {
      return false;
    }
  }

  //系统默认对话框窗口(非MODE)
  public static void setDialogComponent(Component c) throws Exception {
    dialogComponent = c;
  }

  /**
   * 特权工作判断(仅限于特权文件目录控制及管理类别)
   *
   * pass 权限代码串(空串:全部通过)
   * @param pass String
   * @return boolean
   * @throws Exception
   */
  public static boolean isPassCtrlWork(String pass, String id) throws Exception {
    // A pass string equal to the literal grants everything; otherwise id must be found in it by
    // XLet.isFindId.
    if (pass.equals("")) {
      return true;
    }
    else {
      return XLet.isFindId(pass, id);
    }
  }

  /**
   * 是否有执行指定功能的权限
   * @param ctrlKey String
   * @return boolean
   * @throws Exception
   */
  public static boolean isPassCtrl(String ctrlKey) throws Exception {
    // Only the presence of the key matters here, whatever value it maps to.
    return ctrlMap.containsKey(ctrlKey);
  }

  public static boolean isPassCtrl(String ctrlKey, String id) throws
      Exception {
    // The key must exist and map to a non-null value, and that value then acts as the id list for
    // isPassCtrlWork.
    if (isPassCtrl(ctrlKey) == false) {
      return false;
    }

    String pass = (String) ctrlMap.get(ctrlKey);
    if (pass == null) {
      return false;
    }

    return isPassCtrlWork(pass, id);
  }

  /**
   * 是否系统运行源序号
   * @param serial String
   * @return boolean
   * @throws Exception
   */
  public static boolean isPassSerial(String serial, boolean isMail,
                                     boolean isXDiskMark) throws Exception {
    // A serial equal to strs[89] always passes. A serial containing '@' is checked against the
    // userInfo strs[87] value, cut before strs[86] when isMail is true, and any other serial
    // against config strs[40]. Both sources can be null, and then the check returns false.
    serial = XLet.getString(serial);
    if (serial.equals(strs[89])) {
      return true;
    }

    String dasSerial = serial;
    // This flag is taken from the caller's serial before the strs[88] suffix is added.
    boolean isXDisk = serial.indexOf('@') > -1 ? true : false;

    if (dasSerial.startsWith(strs[90])) {
      dasSerial += strs[88];
    }

    String sysSerial = getConfig(strs[40], null);

    if (isXDisk) {
      sysSerial = (String) userInfo.get(strs[87]);

      if (sysSerial != null && isMail) {
        sysSerial = sysSerial.split(strs[86])[0];
      }
    }

    //getSerialNo:null,等待用户序号刷新
    if (sysSerial == null) {
      return false;
    }

    // The possibly suffixed serial list is searched for the system serial, not the other way
    // round.
    boolean ret = XLet.isFindId(dasSerial, sysSerial);

    if (ret == false && isXDiskMark) {
      //提示系统可用序号
      String[] dasSerialList = serial.split(strs[78]);
      for (int i = 0; i < dasSerialList.length; i++) {
        dasSerialList[i] = dasSerialList[i].split(strs[91])[0];
      }

      XMessage.getSelf().msg(strs[85] +
                             XLet.getArrayJoin(dasSerialList, ""), "", true);
    }
    return ret;
  }

  public static boolean isPassSerial(String serial) throws Exception {
    return isPassSerial(serial, false, true);
  }

  /**
   * 是否指定用户序号
   * @param serialNo String
   * @return boolean
   */
  public static boolean isSerial(String serialNo) {
    try {
      // An exact match ignoring case is required, unlike the list search in isPassSerial. Null,
      // empty or any exception gives false.
      if (serialNo == null || serialNo.length() < 1) {
        return false;
      }

      boolean isXDisk = serialNo.indexOf('@') > -1 ? true : false;
      String sysSerial = getConfig(strs[40], null);
      if (isXDisk) {
        sysSerial = (String) userInfo.get(strs[87]);
      }
      return serialNo.equalsIgnoreCase(sysSerial);
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * 是否经营管理者以上(可以看见进货价有关信息)
   * @return boolean
   * @throws Exception
   */
  public static boolean isPassCost() throws Exception {
    // Cost visibility is just presence of the strs[83] key in ctrlMap.
    return isPassCtrl(strs[83]);
  }

  /**
   * 设置帮助目录索引ID
   * @param pid String
   */
  public static void setProjectHelpId(String pid) {
    projectHelpId = pid;
  }

  public static String getProjectHelpId() {
    return projectHelpId;
  }

  /**
   * Only a one-character array is changed, by XORing its character with 0xF. Empty arrays and
   * arrays of two or more characters come back as they were.
   */
  private static char[] toChars(String s) {
    char[] c = s.toCharArray();
    // The loop body runs at most once, because it either breaks or returns.
    for (;c.length < 2; c = c) {
      if (c.length == 0) {
        break;
      }
      c[0] = (char) (c[0] ^ 0xF);
      return c;
    }
    return c;
  }

  private static String fromChars(char[] chars) {
    // Alternates a bounds check with an XOR step. A one-character array starts with the XOR step
    // and any other length starts with the check, so every character is XORed exactly once. The
    // result is interned.
    boolean check = chars.length != 1;
    for (int pos = 0, len = chars.length, value;; check = !check) {
      if (check) {
        if (len <= pos) {
          return new String(chars).intern();
        }
      }
      else {
        // The XOR key cycles every five positions through the listed values, chosen by pos % 5.
        value =
            (int) chars[pos] ^
            (int) ( (pos % 5 == 0) ? 67 : ( (pos % 5 == 1) ? 45 :
                                         ( (pos % 5 == 2) ? 68 :
                                          ( (pos % 5 == 3) ? 58 : 15))));
        chars[pos] = (char) value;
        ++pos;
      }
    }
  }

  /**
   * Java runs static initializers in textual order and this array is declared last, so an
   * initializer placed above it that reads strs would find null.
   */
  private static String[] strs = new String[] {
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),

      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
      fromChars(
      toChars("")),
  };
}
