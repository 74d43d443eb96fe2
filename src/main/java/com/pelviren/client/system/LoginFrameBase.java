/*
 * Builds and runs a desktop login window. The constructors set up the frame, its background panel
 * and window listeners, then initUi lays out an optional site combo, the label and field rows, the
 * login and cancel buttons and a row of right-aligned links, and shows the frame. doLogin checks
 * the entered values, sends them with client details through XClient, shows alerts and an expiry
 * warning, stores the returned user info and hands control to the frame registered through the
 * static doWork. Text and keys are read by index from the static strings table. Subclasses add
 * behaviour by overriding isGetWorkHost, b and c.
 */
package com.pelviren.client.system;

import com.pelviren.client.XEvent;
import com.pelviren.client.XLayout;
import com.pelviren.client.XLookFeel;
import com.pelviren.client.XMessage;
import com.pelviren.client.XMessagePane;
import com.pelviren.client.XSystem;
import com.pelviren.client.XTool;
import com.pelviren.client.link.XClient;
import com.pelviren.java.XLabel;
import com.pelviren.java.XMainJFrame;
import com.pelviren.java.XPanel;
import com.pelviren.java.XPasswordFieldSQL;
import com.pelviren.java.XScrollPane;
import com.pelviren.java.XTextFieldSQL;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;
import com.pelviren.work.XDate;
import com.pelviren.work.XLang;
import com.pelviren.work.XLet;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public abstract class LoginFrameBase extends XMainJFrame {

  /**
   * Each entry runs its literal through the char[] overload and then the String overload. The
   * table holds 106 entries, read by position across the class, so inserting or removing one
   * shifts every later lookup.
   */
  private static String strings[] = 
	  { decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
	    decode(decode(""))};

  /**
   * Must stay below strings, because static fields initialize in textual order and this reads the
   * table's last entry.
   */
  public static final XLang   lang        = new XLang((byte) 7, strings[105]);

  /**
   * Both are set by the two-argument static doWork. self is rebuilt by the no-argument doWork, and
   * frame receives the handover after a successful login.
   */
  public static LoginFrameBase self       = null;
  public static JFrame         frame      = null;

  /**
   * Set only by exeSetProxyHost, for the running session; it becomes null when the entered value
   * is shorter than five characters.
   */
  public String               proxyHost   = null;
  /**
   * Both flags are cleared after a successful login. enabled then blocks setLanguage and greys the
   * registration link; styleEnabled blocks setUiStyle, skips the system style in initUi and greys
   * the info link.
   */
  public boolean              enabled     = true;
  public boolean              styleEnabled = true;

  /**
   * Every initUi call replaces these components, so references taken before a rebuild point at
   * components no longer in the layout.
   */
  public JTextField           codeField   = null;
  public JPasswordField       idField     = null;
  public JPasswordField       passwordField = null;

  public JComboBox            siteCombo   = null;
  public JLabel               logoLabel   = null;
  public JLabel               idLabel     = null;
  public JLabel               pwLabel     = null;
  public JButton              loginButton = null;
  public JButton              cancelButton = null;

  public XLabel               cancelLink  = null;
  public XLabel               infoLink    = null;
  public XLabel               regLink     = null;

  public XMessage             message     = null;

  public XLayout              layout      = null;
  public XPanel               panel       = null;
  private XScrollPane       scrollPane  = null;

  public static Font              uiFont      = null;

  /**
   * The project id prefix keeps the stored site and locale separate for each project that shares
   * sysParam.
   */
  public static final String  siteKey     = XSystem.getProjectId()
                                                + decode(decode(""));
  public static final String  localeKey   = XSystem.getProjectId()
                                                + decode(decode(""));

  /**
   * Reread on every initUi; null means no site combo is built and the stored site id is not
   * restored.
   */
  private String              siteConfig  = null;
  /**
   * Running x position for the links, which are placed from right to left; linkY is the shared
   * baseline.
   */
  public int                  linkX       = 0;
  public int                  linkY       = 0;
  public static final Color     linkColor = Color.BLUE;
  public static Font              linkFont  = null;

  public static boolean isFreeVersion = false;

  public LoginFrameBase() throws Exception {
    // Delegates with default icon and background image names from the table.
    this(strings[13], strings[14]);
  }

  /**
   * The order matters: the frame registers itself as XSystem.mainFrame before any listener or
   * dialog can ask for it, checkReport runs before any component exists and may pause for 500 ms,
   * and the panel and scroll pane are created once here, so later initUi calls reuse the same
   * layout.
   */
  public LoginFrameBase(String iconName, String imageName) throws Exception {
    XSystem.mainFrame = LoginFrameBase.this;
    setIconImage(XTool.getFrameIconImage(iconName));
    setResizable(false);
    addWindowListener(XEvent.getWindowClosing(LoginFrameBase.this, strings[3], null));
    addWindowListener(XEvent.getWindowOpened(strings[2], strings[7], this));
    checkReport();

    panel = new XPanel();
    scrollPane = new XScrollPane(panel);
    // layout is the panel's own xlay, so everything added through it lands inside the scrolled
    // panel.
    layout = panel.xlay;
    panel.setBackground(new Color(200, 200, 199));
    // The image path is the table prefix concatenated with the name passed to the constructor.
    panel.setBackGroundImage(strings[1] + imageName, 1);

    XLet.doClassMethod(strings[5], strings[0], new Object[] { LoginFrameBase.this, panel,
        strings[6] });

    scrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
    getContentPane().add(scrollPane, strings[4]);

    initUi();
  }

  /**
   * Can run many times: from the constructor, restyle, setLanguage and the no-argument doWork.
   * Each run clears the layout and builds fresh components, so it must stay safe to repeat.
   */
  public void initUi() throws Exception {
    XSystem.mainFrame = this;

    if (styleEnabled) XLookFeel.doSystemUIStyle();

    // setTitle
    setTitle(XLet.add(XSystem.projectFrameTitle, strings[30],
        lang.wk(strings[44]), strings[29], XSystem.getProjectVersion()));

    // Labels and fields use a font two points above the configured UI size; links keep the
    // configured size.
    uiFont = new Font(XLookFeel.UI_FONT_NAME, Font.PLAIN, XLookFeel.UI_FONT_SIZE + 2);
    linkFont = new Font(strings[46], Font.PLAIN, XLookFeel.UI_FONT_SIZE);

    // XMessage pane
    XLang.setLocale(XSystem.sysParam.getInt(localeKey, XLang.getLocale()));
    // The locale is restored from sysParam, defaulting to the current one, before the message pane
    // and the labels below are created.
    message = XMessage.getSelf(LoginFrameBase.this, XSystem.projectMessageTitle);

    // XLayout init
    layout.clear();
    // Set only while the layout is being filled and reset to null just before the frame is packed.
    XLayout.keyListener = XEvent.getKeyPressed(LoginFrameBase.this, strings[37], null);
    layout.setInit(35, 35 + 20, 110, 100 + 20, true);
    // Empty hook here, called after the layout is cleared and before any component is added.
    c();

    // init Site combo
    siteConfig = XSystem.getConfig(strings[27], null);
    // With site configuration present, a missing stored site id yields an empty string.
    if (siteConfig != null) XSystem.serverSiteId = XSystem.sysParam.getString(siteKey, "");

    if (siteConfig != null) {
      initSiteCombo();
    }

    // init labels
    logoLabel = new JLabel(lang.wk(strings[53]));
    logoLabel.setFont(uiFont);
    idLabel = new JLabel(lang.wk(strings[32]));
    idLabel.setFont(uiFont);
    pwLabel = new JLabel(lang.wk(strings[33]));
    pwLabel.setFont(uiFont);

    logoLabel.addMouseListener(XEvent.getMouseClicked(LoginFrameBase.this, strings[50], null));
    // Every label has the same fixed width of six character widths, so the fields line up in one
    // column.
    XLayout.setSize(logoLabel, XLayout.CHAR_WIDTH * 6, logoLabel.getPreferredSize().height);
    logoLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    XLayout.setSize(idLabel, XLayout.CHAR_WIDTH * 6, idLabel.getPreferredSize().height);
    idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    XLayout.setSize(pwLabel, XLayout.CHAR_WIDTH * 6, pwLabel.getPreferredSize().height);
    pwLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    // This click listener is attached only when XLet.isClassName accepts the class named in the
    // table.
    if (XLet.isClassName(strings[47])) {
      idLabel.addMouseListener(XEvent.getMouseClicked(LoginFrameBase.this, strings[51], null, 5));
    }

    codeField = new XTextFieldSQL(10);
    codeField.setFont(uiFont);
    idField = new XPasswordFieldSQL(10, 20);
    idField.setFont(uiFont);
    passwordField = new XPasswordFieldSQL(10, 20);
    passwordField.setFont(uiFont);

    // add the labels & fields
    if (XSystem.isXEdition()) {
      layout.addCom(logoLabel, 0, 0);
      layout.addComH(logoLabel, codeField, 5, 0);
    }
    layout.addCom(idLabel, 0, 0, 0, XSystem.isXEdition() ? 0 : 10);
    layout.addComH(idLabel, idField, 5, 0);
    layout.addCom(pwLabel, 0, 0, 0, XSystem.isXEdition() ? 0 : 10);
    layout.addComH(pwLabel, passwordField, 5, 0);
    if (!XSystem.isXEdition()) layout.innerHeight += 15;

    // init login & cancel button
    loginButton = XTool.getButton("", " " + lang.wk(strings[26]) + " ", lang.wk(strings[39]),
        LoginFrameBase.this, strings[42], null);
    // The cancel button uses the same handler name as the window-closing listener set in the
    // constructor.
    cancelButton = XTool.getButton("", " " + lang.wk(strings[31]) + " ", lang.wk(strings[34]),
        LoginFrameBase.this, strings[3], null);

    layout.addComponents(new Object[] { loginButton, XLayout.getXGap(10), cancelButton }, 0, 23, 0);

    // The names passed here drive keyPressed: Enter in codeField moves focus to idField, Enter in
    // idField moves to passwordField, and the empty name makes Enter run doLogin. The same two
    // names serve as the id and password keys in doLogin.
    codeField.addKeyListener(XEvent.getKeyPressed(LoginFrameBase.this, strings[35], strings[16]));
    idField.addKeyListener(XEvent.getKeyPressed(LoginFrameBase.this, strings[35], strings[15]));
    passwordField.addKeyListener(XEvent.getKeyPressed(LoginFrameBase.this, strings[35], ""));
    loginButton.addKeyListener(XEvent.getKeyPressed(LoginFrameBase.this, strings[35], ""));
    cancelButton.addKeyListener(XEvent.getKeyPressed(LoginFrameBase.this, strings[35], ""));

    // init Link
    linkX = layout.getWidth() - 15;
    linkY = layout.getHeight() - 30;
    
    // Each link is shown only when its config value is 0, and missing config defaults to 0, so a
    // link is hidden only by explicit configuration.
    if (XSystem.getConfig(strings[49], 0) == 0) {
	    cancelLink = new XLabel(" " + lang.wk(strings[8]) + " ");
	    cancelLink.setMouseOverCursor(Cursor.HAND_CURSOR);
	    cancelLink.setUnderline(true);
	    XLookFeel.setFontAndColor(cancelLink, linkColor, linkFont);
	    cancelLink.addMouseListener(XEvent.getMouseClicked(LoginFrameBase.this, strings[48], null));
	   
	    linkX -= cancelLink.getPreferredSize().width;
	    layout.addComLocation(cancelLink, linkX, linkY, false); 
	    
	    linkX -= 10;
	}

    if (XSystem.getConfig(strings[28], 0) == 0) {
	    infoLink = new XLabel(" " + lang.wk(strings[38]) + " ");
	    
	    infoLink.setUnderline(true);
	    XLookFeel.setFontAndColor(infoLink, linkColor, linkFont);
	    // After login styleEnabled is false, so a rebuilt frame shows the info link in the
	    // disabled colour with no hand cursor; the registration link below follows enabled the
	    // same way.
	    infoLink.setForeground(styleEnabled ? XLabel.LINK_ENABLE : XLabel.LINK_DISABLE);
	    if (styleEnabled) {
	      infoLink.setMouseOverCursor(Cursor.HAND_CURSOR);
	    }
	    infoLink.addMouseListener(XEvent.getMouseClicked(LoginFrameBase.this, strings[52], null));
	   
	    linkX -= infoLink.getPreferredSize().width;
	    layout.addComLocation(infoLink, linkX, linkY, false);
	    
	    linkX -= 10;
	}
    
    if (XSystem.getConfig(strings[41], 0) == 0) {
	    regLink = new XLabel(" " + lang.wk(strings[43]) + " ");
	    regLink.setUnderline(true);
	    XLookFeel.setFontAndColor(regLink, linkColor, linkFont);
	    regLink.setForeground(enabled ? XLabel.LINK_ENABLE : XLabel.LINK_DISABLE);
	    if (enabled) {
	      regLink.setMouseOverCursor(Cursor.HAND_CURSOR);
	    }
	    regLink.addMouseListener(XEvent.getMouseClicked(LoginFrameBase.this, strings[45], null));
	   
	    linkX -= regLink.getPreferredSize().width;
	    layout.addComLocation(regLink, linkX, linkY, false);
	    
	    linkX -= 10;
	}

    // init other components
    b();

    // Show the Login-Frame
    XLayout.keyListener = null;
    // Packing happens only after every component, including those added by b, is in the layout.
    super.pack();
    setLocation(XTool.getScreenCenterPoint(getSize()));
    // The target is codeField even in editions where that field was never added to the layout.
    XLet.doClassMethod(codeField, strings[40], null, 400);
    setVisible(true);
    toFront();

    // keep the logo behind the login frame
    if (DasamxLogo.getSelf() != null) {
      // The logo window is pushed back only when it exists and is visible, so the login frame
      // stays in front.
      if (DasamxLogo.getSelf().isVisible()) DasamxLogo.getSelf().toBack();
    }
    XLet.doClassMethod(LoginFrameBase.this, strings[36], null, 500);
    
    if (XSystem.z) {
        XMainFrame.z = ++XMainFrame.z;
    }
  }

  /**
   * Empty hook, called after the links are placed and before the frame is packed.
   */
  public void b() throws Exception {
  }

  public void autoLoginAction() throws Exception {
  }

  /**
   * Empty hook; see its call in initUi.
   */
  public void c() throws Exception {
  }

  /**
   * A config value of 0 (the default is 1) skips everything. Without a report engine it waits 500
   * ms and returns. Otherwise it fills the report with an empty data source of ten records and
   * builds a viewer. Any failure is printed, shown if the message pane can be reached (a failure
   * there is ignored) and passed to debugEvent, so the constructor always continues.
   */
  private void checkReport() {
    try {
      if (XSystem.getConfig(strings[102], 1) == 0) {
        return;
      } else if (!XSystem.isReportEngine()) {
        Thread.sleep(500);
        return;
      }

      String reportPath = strings[104];
      // try-with-resources closes the report stream even when filling throws.
      try (InputStream report = XSystem.getReportFormatUrl(reportPath).openStream()) {
        JasperPrint jasperPrint = JasperFillManager.fillReport(report, null, new JREmptyDataSource(10));
        new JasperViewer(jasperPrint, false, null);
      }
    } catch (Exception ex) {
      System.out.println(strings[101] + strings[103]);
      try {
        XMessage.getSelf().err(strings[103], "");
      } catch (Exception nx) {
      }
      XLet.debugEvent(ex);
    }
  }

  /**
   * Each site entry keeps its first three characters and translates the rest through XLang.str;
   * entries shorter than three are kept as they are. For example, "AB Main" becomes "AB " plus the
   * translation of "Main".
   */
  private void initSiteCombo() throws Exception {
    // split the configured sites and translate the part after the first three characters
    String[] sites = siteConfig.split(strings[18]);
    for (int i = 0; i < sites.length; i++) {
      String site = sites[i].trim();
      if (site.length() >= 3) sites[i] = site.substring(0, 3) + XLang.str(site.substring(3)).trim();
    }

    siteCombo = new JComboBox();
    siteCombo.setFont(uiFont);
    // The combo index stays equal to the array index, because every entry is either added or
    // aborts the build.
    for (int i = 0; i < sites.length; i++) {
      String site = sites[i].trim();
      if (site.length() < 2) {
        throw new Exception(strings[64] + site);
      }
      // Items are padded with one space on each side; doLogin trims them and takes the first two
      // characters as the site id.
      siteCombo.addItem(new StringBuffer(" ").append(site).append(" "));
      if (site.substring(0, 2).equals(XSystem.serverSiteId)) siteCombo.setSelectedIndex(i);
    }
    XLayout.setSize(siteCombo, siteCombo.getPreferredSize().width, siteCombo.getPreferredSize().height - 4);
    // A single configured site leaves the combo visible but disabled.
    siteCombo.setEnabled(sites.length > 1);

    JLabel label = new JLabel(lang.wk(strings[63]));
    label.setFont(uiFont);
    XLayout.setSize(label, 80, label.getPreferredSize().height);
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    layout.addCom(label, 0, 0);
    layout.addComH(label, siteCombo, 5, 0);
    layout.innerHeight += 7;
  }

  /**
   * Does nothing in this class unless isGetWorkHost is overridden to return true, because the
   * request step returns early otherwise.
   */
  public void doLogin() throws Exception {
    String id = idField.getText();
    String password = passwordField.getText();
    // Outside the X edition a fixed code from the table is sent instead of the hidden field's
    // text.
    String code = XSystem.isXEdition() ? codeField.getText() : strings[71];
    // This id with an empty password sends no login: it resets a stored project setting to 0,
    // rebuilds the frame without asking for a style and returns.
    if (id.equals(strings[92]) && password.equals("")) {
      XSystem.sysParam.setInt(XSystem.getProjectId() + strings[73], 0);
      restyle(false);
      return;
    }
    // Work-site code
    if (siteCombo != null) XSystem.serverSiteId = siteCombo.getSelectedItem().toString().trim()
        .substring(0, 2);
    // The site id is stored before validation, so it is kept even when the checks below reject the
    // input.
    XSystem.sysParam.setString(siteKey, XSystem.serverSiteId);

    // check lengths
    if (id.length() < 1 || password.length() < 1 || code.length() < 1) {
      message.err(lang.wk(strings[87]), strings[96]);
    } else if (id.length() > 20 || password.length() > 20 || code.length() > 20) {
      message.err(lang.wk(strings[94]), strings[96]);
    } else {
      if (!isGetWorkHost()) return;

      HashMap parameters = new HashMap();
      parameters.put(strings[85], null);
      parameters.put(strings[89], null);
      parameters.put(strings[16], id);
      parameters.put(strings[15], password);
      parameters.put(strings[78], code);
      parameters.put(strings[99], XSystem.getConfig(strings[98]));
      parameters.put(strings[65], new Byte(XLang.getLocale()));
      parameters.put(strings[100], XDate.getDate());
      // The site id is sent only when it is exactly two characters long; the empty default is left
      // out.
      if (XSystem.serverSiteId.length() == 2) parameters.put(strings[80], XSystem.serverSiteId); 
      parameters.put(strings[66], XLet.LOCAL_NAME);
      parameters.put(strings[97], XLet.LOCAL_IP);

      HashMap userInfo = null;
      try {
        userInfo = XClient.getSelf().doWork(strings[67], parameters);
      } catch (Exception ex) {
        // Only two server errors are handled here: one stops with the server's message, the other
        // asks for confirmation and, on yes, sends a second request with the same parameters and
        // returns without logging in. Every other failure is rethrown to the caller.
        if (XClient.getSelf().getErr() == XClient.SERVER_ERROR && XClient.getSelf().getExtMsg().startsWith(strings[72])) {
          message.err(ex.getMessage(), "");
          return;
        } 
        else if (XClient.getSelf().getErr() == XClient.SERVER_ERROR && XClient.getSelf().getExtMsg().equals(strings[83])) {
          if (!message.msgYesNo(XLet.add(ex.getMessage(), "\n", lang.wk(strings[88]),
              strings[76]), "")) {
            return;
          }
          XClient.getSelf().doWork(strings[82], parameters);
          message.msg(lang.wk(strings[91]) + strings[81], "", true);
          return;
        } else {
          throw ex;
        }
      }

      // alert message
      if (XLet.getString(userInfo.get(strings[86])).length() > 5) {
        message.msg(XLet.add(strings[74], lang.wk(strings[70]),
            strings[79], userInfo.get(strings[86]).toString(), strings[69]), "");
      }
      if (XLet.getString(userInfo.get(strings[93])).length() > 5) {
        message.err(XLet.add(strings[74], lang.wk(strings[77]),
            userInfo.get(strings[93]).toString(), strings[69]), "");
      }

      // warning within 7 days
      if (userInfo.containsKey(strings[75])) {
        String expiredDate = userInfo.get(strings[75]).toString();
        int leftDays = XDate.getDateDiff(userInfo.get(strings[95]).toString(),
            expiredDate);
        if (leftDays >= 0 && leftDays <= 6) {
          message.war(new StringBuffer(lang.wk(strings[90]).replaceFirst(strings[84], String
              .valueOf(leftDays + 1))).append(expiredDate).toString(), "");
        }
      }

      // set XClient user-info
      XSystem.setUserInfo(userInfo);

      // hide the login frame and hand over to the main frame
      enabled = false;
      // Clearing both flags before hiding makes setLanguage and setUiStyle no-ops and greys the
      // links if initUi runs again.
      styleEnabled = false;
      setVisible(false);
      XLet.doClassMethod(frame, strings[68], null, 200);
    }
  }

  public boolean isGetWorkHost() throws Exception {
    // Base answer is false, which stops doLogin and exeOpenXWork2 before any server work.
    return false;
  }

  public void doCancel() throws Exception {
    // Ends the whole JVM with status 0.
    System.exit(0);
  }

  public void keyPressed(KeyEvent ev, String name) throws Exception {
    // Enter follows the component name set in initUi, Escape cancels, and every other key is
    // ignored.
    if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
      if (name.equals(strings[16])) {
        idField.requestFocus(); // Go to id-field
      } else if (name.equals(strings[15])) {
        passwordField.requestFocus(); // Go to pw-field
      } else {
        doLogin(); // Do login
      }
    } else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
      doCancel();
    } else {
      return;
    }
  }

  public void configWork(MouseEvent e) throws Exception {
    // Only the fifth and later clicks of one multi-click sequence pass.
    if (e.getClickCount() < 5) return;
    if (XLet.isClassName(strings[24])) {
      XLet.doClassMethod(strings[24], strings[25], "");
    }
  }

  public void setProxyHost() throws Exception {
    String message = new StringBuffer(lang.wk(strings[59])).append("\n").toString();
    // A blank stored host is replaced by a localized placeholder. The stored port, or a default
    // from the table, is appended directly with nothing added between them.
    String host_name = XSystem.sysParam.getString(strings[10], "").trim();
    if (host_name.length() < 1) {
      host_name = lang.wk(strings[57]);
    }
    host_name += "" + XSystem.sysParam.getString(strings[9], strings[58]);
    final JTextField host = new JTextField(host_name);

    JButton ok_button = new JButton(strings[54] + XLang.cls(strings[17]) +
        strings[54]);
    JButton cancel_button = new JButton(strings[54] + XLang.cls(strings[20]) +
        strings[54]);
    Object[] buttons = new Object[] { ok_button, new JLabel(" "), cancel_button };
    Object[] messageObjects = new Object[] { XMessage.getMessageObject(message), " ", host, " " };
    final XMessagePane messagePane = XMessage.getSelf().paneOptions(messageObjects, buttons,
        0, true, lang.wk(strings[8]), strings[56]);
    // Only OK is wired here; the cancel button is passed to display.
    ok_button.addActionListener(XEvent.getAction(LoginFrameBase.this, strings[55],
        new Object[] { messagePane, host }));
    messagePane.display(cancel_button);
  }

  public void exeSetProxyHost(XMessagePane messagePane, JTextField host) throws Exception {
    String host_name = host.getText().trim();
    // This prefix sets a proxy for the session only, from the third character on, and stores
    // nothing; the confirmation shows whatever value results, including null.
    if (host_name.startsWith(strings[61])) {
      proxyHost = host_name.substring(2);
      if (proxyHost.length() < 5) proxyHost = null;
      message.msg(strings[62] + proxyHost, "");
      messagePane.setVisible(false);
      return;
    }

    // Text still starting with the placeholder closes the dialog without saving. Otherwise the
    // dialog closes only when saveProxy accepts the value and stays open after an error.
    if (host_name.startsWith(lang.wk(strings[57])) || saveProxy(host_name)) {
      messagePane.setVisible(false);
    }
  }

  private boolean saveProxy(String host_name) throws Exception {
    // Empty input clears the stored host but leaves the stored port.
    if (host_name.length() < 1) {
      XSystem.sysParam.setString(strings[10], "");
    } else {
      try {
        // Needs at least two non-empty parts, with the second parsing as an int. A single part
        // fails on the array access and lands in the same catch. Parts after the second are
        // ignored, and parseInt gets the untrimmed port while the trimmed one is stored.
        String[] str = host_name.split(strings[12]);
        if (str[0].equals("") || str[1].equals("")) throw new Exception();
        Integer.parseInt(str[1]);
        XSystem.sysParam.setString(strings[10], str[0].trim());
        XSystem.sysParam.setString(strings[9], str[1].trim());
      } catch (Exception ex) {
        message.err(lang.wk(strings[11]), lang.wk(strings[8]));
        return false;
      }
    }
    return true;
  }

  public static void doWork(JFrame frame, LoginFrameBase self) throws Exception {
    LoginFrameBase.frame = frame;
    LoginFrameBase.self = self;
    // Shows self without rebuilding it; the no-argument overload below rebuilds it and needs this
    // overload to have run first so self is set.
    LoginFrameBase.self.setVisible(true);
  }

  public static void doWork() throws Exception {
    self.initUi();
  }

  private void restyle(boolean selectStyle) throws Exception {
    boolean result = true;
    // With selectStyle false the frame is always rebuilt; with true it is rebuilt only when
    // XLookFeel.setUIStyle reports success.
    if (selectStyle) {
      result = XLookFeel.setUIStyle(false);
    }
    if (result) {
      setVisible(false);
      initUi();
    }
  }

  public void setUiStyle() throws Exception {
    if (!styleEnabled) return;
    restyle(true);
  }

  public void setLanguage() throws Exception {
    if (!enabled) return;
    // Each configured code is used as an index into the localized name list, so every code must be
    // a valid index there. Example: codes {0, 2} with current locale 2 preselects item 1.
    String[] names = lang.wk(strings[21]).split(strings[18]);
    int[] codes = XLet.getIntArray(XSystem.getConfig(strings[22],
        strings[23]).split(strings[18]));
    JComboBox combo = new JComboBox();
    combo.setFont(uiFont);
    for (int i = 0; i < codes.length; i++) {
      combo.addItem(names[codes[i]]);
    }

    int index = XLet.inArray(codes, XLang.getLocale());
    combo.setSelectedIndex(index > -1 ? index : 0);

    Object[] buttons = { XLang.cls(strings[17]),
        new JLabel(" "), XLang.cls(strings[20]) };
    Object[] messageObjects = { new JLabel(new StringBuffer(lang.wk(strings[19])).append(
        XLet.string(" ", 40)).toString()), combo, " " };

    String frameTitle = lang.wk(strings[19]);
    // The choice is stored and the frame rebuilt only when the first button is chosen and the
    // selected code differs from the current locale.
    if (XMessage.getSelf().msgOptions(messageObjects, buttons, 0, frameTitle) == 0
        && XLang.getLocale() != codes[combo.getSelectedIndex()]) {
      XSystem.sysParam.setInt(localeKey, codes[combo.getSelectedIndex()]);

      setVisible(false);
      XLookFeel.doInitUIStyle();
      initUi();
    }
  }

  public void exeOpenXWork2() throws Exception {
    // Needs isGetWorkHost to return true, the same gate doLogin uses.
    if (!isGetWorkHost()) return;
    XLet.doClassMethod(strings[47], strings[60], null);
  }

  // Ctrl+Delete hides the logo
  public static void doKeyCtrl(KeyEvent ev) throws Exception {
    // The modifiers must equal Ctrl alone, so Ctrl+Shift+Delete is ignored; the logo instance is
    // assumed to exist.
    if (ev.getModifiers() == InputEvent.CTRL_MASK
        && ev.getKeyCode() == KeyEvent.VK_DELETE) {
      DasamxLogo.getSelf().setVisible(false);
    }
  }

  public static boolean isFreeVersion() {
    return isFreeVersion;
  }

  // first decoding step: a single character gets an extra mask
  private static char[] decode(String encodedString) {
	    // toCharArray returns a new array, which the String overload then changes in place. Only
	    // single-character inputs get the extra mask before that step.
	    char[] sc = encodedString.toCharArray();
	    if (sc.length == 1) {
	      sc[0] ^= 80;
	    }
	    return sc;
	}

  // second decoding step: each character is masked by a five-value key
  private static String decode(char[] sc) {
	    for (int i = 0; i < sc.length; i++) {
	      // The key repeats every five positions, so position 5 reuses the key of position 0.
	      sc[i] ^= (i % 5 == 0) ? 5 : (i % 5 == 1) ? 20:(i % 5 == 2)?51:(i % 5 == 3)?111:80;
	    }
	    // intern returns the pooled instance, so equal table entries share one String object.
	    return new String(sc).intern();
    
  }
}
