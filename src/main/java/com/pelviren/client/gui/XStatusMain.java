/*
 * Builds a status bar panel: a row of bordered, coloured labels filled from XSystem and XClient,
 * plus a message label beside it. The static string table is restored through mask and then decode
 * when the class loads, and every label key, tooltip key and layout constraint is an index into
 * it. The static displayLabels list chooses which labels from the labels map are laid out, and in
 * what order, so setDisplayLabelList must run before a panel is built. Several labels get XEvent
 * mouse listeners whose keys match the branches of showExtendInformation, which shows details
 * through XMessage.
 */
package com.pelviren.client.gui;

import com.pelviren.bjnet.client.sys.CommandLine;
import com.pelviren.client.XEvent;
import com.pelviren.client.XLayout;
import com.pelviren.client.XLookFeel;
import com.pelviren.client.XMessage;
import com.pelviren.client.XSystem;
import com.pelviren.client.link.XClient;
import com.pelviren.client.system.XMainFrame;
import com.pelviren.java.XLabel;
import com.pelviren.work.XLang;
import com.pelviren.work.XLet;
import com.pelviren.work.XNum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class XStatusMain extends JPanel {

    /**
     * Holds 85 entries, indexed 0 to 84 throughout the class. Static initializers run in textual
     * order, so this array must stay above lang and every other static that reads it, or those
     * reads would fail with a NullPointerException.
     */
    private static String[] strings = {
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ),
        decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) ), decode( mask( "" ) )
    };

    /**
     * Created once per class load from the table, so all panels share this one XLang and its wk
     * lookups.
     */
    private static final XLang lang = new XLang((byte) 7, strings[84] );

    public XLabel user     = new XLabel( strings[60] );
    public XLabel cust     = new XLabel( strings[83] );
    public XLabel stkName  = new XLabel( lang.wk( strings[0] ) );
    public XLabel workVer  = new XLabel( ""  + XLet.getString( XSystem.getProjectVersion() ) );
    /**
     * Three-way choice: the isRD text first, otherwise strings[72] when the config value under
     * strings[3] is above zero, else strings[79]; isLicensed tests the same config key.
     */
    public XLabel workMode = new XLabel( XSystem.isRD() ? strings[54] : ( XSystem.getConfig( strings[3], 0 ) > 0 ? strings[72] : strings[79] ) );
    public XLabel linkMode = new XLabel();
    public XLabel siteId   = new XLabel( XSystem.serverSiteId );
    public XLabel prjId    = new XLabel( XSystem.getProjectId().toUpperCase() );
    public XLabel userCls  = new XLabel( XSystem.isUserAdmin() ? lang.wk( strings[59] ) : lang.wk( strings[78] ) );
    /**
     * The total memory figure is divided by one million before it is shown, so 8,000,000,000
     * becomes "8000".
     */
    public XLabel osName   = new XLabel( XLet.add( XLet.OS_NAME, "", System.getProperty( strings[61] , "" ), strings[69], String.valueOf(XLet.getMemoryTotal()/1000000L) ) );

    /**
     * The leading space matches what setMsg adds, so text set here and text set later line up the
     * same way.
     */
    public XLabel lblMsg   = new XLabel( " " + XSystem.getConfig( strings[15] ) + strings[80] );

    /**
     * Maps a trimmed key to its label; it drives the layout loop in the constructor and getLabel.
     */
    public HashMap labels = new HashMap();

    /**
     * Static, so a change made here by setDisplayLabelList or by the constructor's replace carries
     * over to every later panel.
     */
    private static String displayLabels = decode( mask( "" ) );
    private static String userExtend    = "" ;

    // Setting the status label list.
    public static void setDisplayLabelList( String labelList ) throws Exception
    {
        // Only panels built after this call see the new list, because the constructor reads it
        // once while laying out.
        displayLabels = XLet.getString( labelList );
    }

    public  XStatusMain() throws Exception
    {
        super();
        setBorder( XLookFeel.getEmptyBorder( 1, 1, 1, 1 ) );
        setLayout( new BorderLayout( 6, 0 ) );

        // Replaces the placeholder texts given at field initialisation with the live values.
        user.setText( XSystem.getUserName() );
        cust.setText( XSystem.getCusTitle() );
        linkMode.setText( XClient.getSelf().getModeName().toUpperCase() );

        // A site id shorter than two characters keeps its initial text, and the layout loop below
        // also leaves that label out.
        if ( XSystem.serverSiteId.length() > 1 ) {
            siteId.setText( XSystem.serverSiteId );
        }

        Border statusBorder = XLookFeel.getLineBorder( 150, 150, 150 );
        Color statusFontColor = new Color( 0, 0, 190 );

        lblMsg.setBorder( statusBorder );

        XLayout.setSize( user,     14, 1,  0, 0 );
        user.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( cust,     19, 1,  0, 0 );
        cust.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( stkName,  13, 1,  0, 0 );
        stkName.setHorizontalAlignment( SwingConstants.CENTER );

        // The texts are already set at this point, so each of these sizes is taken from the
        // label's current preferred width plus 18; later text changes do not resize these labels.
        XLayout.setSize( workVer,   0, 1, workVer.getPreferredSize().width + 18, 0 );
        workVer.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( workMode,  0, 1, workMode.getPreferredSize().width + 18, 0 );
        workMode.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( linkMode,  0, 1, linkMode.getPreferredSize().width + 18, 0 );
        linkMode.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( siteId,    0, 1, siteId.getPreferredSize().width + 18, 0 );
        siteId.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( prjId,     0, 1, prjId.getPreferredSize().width + 18, 0 );
        prjId.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( userCls,   0, 1, userCls.getPreferredSize().width + 18, 0 );
        userCls.setHorizontalAlignment( SwingConstants.CENTER );

        XLayout.setSize( osName,    0, 1, osName.getPreferredSize().width + 18, 0 );
        osName.setHorizontalAlignment( SwingConstants.CENTER );

        lblMsg.setToolTipText( lang.wk( strings[71] ) );
        user.setToolTipText( lang.wk( strings[56] ) );
        cust.setToolTipText( lang.wk( strings[68] ) );
        stkName.setToolTipText( lang.wk( strings[57] ) );
        workVer.setToolTipText( lang.wk( strings[75] ) );
        workMode.setToolTipText( lang.wk( strings[76] ) );
        linkMode.setToolTipText( lang.wk( strings[73] ) );
        siteId.setToolTipText( lang.wk( strings[64] ) );
        prjId.setToolTipText( lang.wk( strings[63] ) );
        userCls.setToolTipText( lang.wk( strings[74] ) );
        osName.setToolTipText( lang.wk( strings[62] ) );

        // status bar mouse event control
        user.addMouseListener( XEvent.getMouseClicked( this, strings[67], strings[39] ) );
        // The third argument of each listener matches a key that showExtendInformation compares
        // against; stkName gets a different second argument and a null key.
        cust.addMouseListener( XEvent.getMouseClicked( this, strings[67], strings[37] ) );
        stkName.addMouseListener( XEvent.getMouseClicked( this, strings[58], null ) );
        workMode.addMouseListener( XEvent.getMouseClicked( this, strings[67], strings[21] ) );
        lblMsg.addMouseListener( XEvent.getMouseClicked( this, strings[67], strings[31] ) );
        osName.addMouseListener( XEvent.getMouseClicked( this, strings[67], strings[9] ) );
        prjId.addMouseListener( XEvent.getMouseClicked( this, strings[67], strings[18] ) );

        labels.put( strings[39], user );
        user.setMouseOverCursor( Cursor.HAND_CURSOR );
        labels.put( strings[37], cust );
        cust.setMouseOverCursor( Cursor.HAND_CURSOR );
        labels.put( strings[53], stkName );
        stkName.setMouseOverCursor( Cursor.HAND_CURSOR );
        labels.put( strings[55], workVer );
        labels.put( strings[21], workMode );
        labels.put( strings[66], linkMode );
        labels.put( strings[18], prjId );

        // The hand cursor on the project label appears only when isLicensed holds, just as its
        // click branch in showExtendInformation is gated by isLicensed.
        if( isLicensed() ) {
            prjId.setMouseOverCursor( Cursor.HAND_CURSOR );
        }
        labels.put( strings[55], workVer );
        labels.put( strings[82], siteId );
        labels.put( strings[70], userCls );
        labels.put( strings[9], osName );
        osName.setMouseOverCursor( Cursor.HAND_CURSOR );
        lblMsg.setMouseOverCursor( Cursor.HAND_CURSOR );

        JPanel panel = new JPanel();
        panel.setLayout( null );
        XLayout balance = new XLayout( panel, 100 );
        balance.setInit( 0, 0, 0, 0 );

        // When the work-stock name cannot be edited, its token is removed from the static list, so
        // neither this panel nor any later one lays out that label.
        if( XSystem.isWorkStkEdit() ) {
            setWorkStkName( XSystem.getWorkStk( false ) );
        }
        else {
            displayLabels = XLet.replace( displayLabels, strings[65], "" );
        }

        // String.split takes a regular expression, and setWorkStkName splits on the same
        // separator.
        String[] s = displayLabels.split( strings[1] );
        XLabel prevLbl = null;
        for( int i = 0; i < s.length; i++ ) {
            // Blank tokens and names not in the labels map are skipped, so duplicates or unknown
            // entries in the list do not break the layout.
            if( s[ i ].trim().equals( "" ) ) {
                continue ;
            }
            XLabel lbl = (XLabel) labels.get( s[ i ].trim() );
            if( lbl == null ) {
                continue ;
            }
            else if( lbl.equals( siteId ) && XSystem.serverSiteId.length() < 2 ) {
                continue ;
            }
            // Only labels that are actually laid out get the border and colour; the rest keep
            // their defaults.
            lbl.setBorder( statusBorder );
            lbl.setForeground( statusFontColor );
            if( prevLbl != null ) {
                // Each label after the first is placed to the right of the previous one with a gap
                // of 3; for the list "a,b,c" the first label is placed alone, then b after a and c
                // after b.
                balance.addComH( prevLbl, lbl, 3, 0 );
            }
            else {
                balance.addCom( lbl, 0,0,0,0 );  // LEFT JUSTIFY
            }
            prevLbl = lbl;
        }

        // Both constraints come from the table and are passed to the BorderLayout set in the
        // constructor.
        add( panel, strings[81] );
        add( lblMsg,    strings[77] );
    }

    public XLabel getLabel( String name ) throws Exception
    {
        // The name is trimmed, which matches how the layout loop looks up list tokens; an unknown
        // name gives null.
        return (XLabel) labels.get( name.trim() );
    }

    public void showExtendInformation( MouseEvent mouseEvent, String labelName ) throws Exception
    {
        StringBuffer msg = new StringBuffer();

        // Events that report no click are ignored.
        if (mouseEvent.getClickCount() < 1) {
            return;
        }

        // The branch is chosen by exact string equality with table keys; the first match wins, and
        // a name matching none does nothing.
        if( labelName.equals( strings[39] ) ) {
            // Drops the first 9 characters of the user id when isXEdition holds, otherwise the
            // first 8.
            String userId = XSystem.getUserId().substring( XSystem.isXEdition() ? 9 : 8);
            String userAddr = XLet.getString(XSystem.userInfo.get(strings[16])).trim();
            // For admin users a userInfo entry is shown here, and for other users a config value
            // is shown in its place; the address part and its label are left out when the trimmed
            // address is empty.
            msg.append( strings[6] ).append( XSystem.getProjectId() ).append( strings[35] ).append( userId ).append( userExtend )
                .append( strings[40] ).append( XSystem.isUserAdmin() ? XSystem.userInfo.get( strings[4] ) : XSystem.getConfig( strings[15] ) ).append( strings[24] )
                .append( XSystem.getCusId( ) ).append( strings[7] )
                .append( XSystem.getCusSys( ) ).append( userAddr.length() < 1 ? "" : strings[38] ).append( userAddr )
                .append( strings[13] ).append( hostList() )
                .append( strings[27] ).append( System.getProperty( strings[28], "" ) )
                .append( strings[30] ).append( System.getProperty( strings[34] ) )
                .append( strings[43] ).append( XLet.getString(XSystem.userInfo.get(strings[41])) )
                .append( strings[11] ).append( strings[26] ).append( XLet.getString(XSystem.userInfo.get(strings[33])) )
                .append( strings[12] ).append( XLet.version )
                .append( strings[29] ).append( strings[26] ).append( XLet.getString(XSystem.userInfo.get(strings[19])) )
                .append( strings[12] ).append( XSystem.getConfig( strings[10], "" ) )
                .append( strings[25] ).append( XClient.getSelf().getProxyHost() )
                .append("\n" );

            if( msg.length() > 0 ) XMessage.getSelf().msg( msg.toString(), "" );
        }
        else if( labelName.equals( strings[37] ) ) {
            // Toggles the tree menu only when the main frame is an XMainFrame; any other frame
            // type makes this click do nothing.
            if( XSystem.mainFrame instanceof XMainFrame ) {
                ((XMainFrame) XSystem.mainFrame).changeTreeMenuView();
            }
        }
        else if( labelName.equals( strings[9] ) ) {
            Runtime.getRuntime().freeMemory(); Runtime.getRuntime().gc();
            Runtime runtime    = Runtime.getRuntime();
            // Used memory is total minus free, in units of 1000 bytes: 256,000,000 total and
            // 56,000,000 free give 200,000.
            int     usedMem    = (int) ((runtime.totalMemory () - runtime.freeMemory ()) / 1000L);
            int     maxMemory  = (int) (runtime.maxMemory () / 1000L);
            XLet.getMemoryFree();

            String str;

            // Each figure is formatted by XNum.formatNum and passed to XLet.getFixLeft with width
            // 10 and the pad string strings[36], so the columns line up in the message.
            str = new StringBuffer( strings[5] )
                    .append( strings[47] ).append( XLet.getFixLeft( XNum.formatNum(usedMem),    10, strings[36] ) )
                    .append( strings[32] ).append( XLet.getFixLeft( XNum.formatNum(maxMemory-usedMem), 10, strings[36] ) )
                    .append( strings[42] ).append( XLet.getFixLeft( XNum.formatNum(maxMemory),  10, strings[36] ) )
                    .append( strings[14] ).append( XLet.getFixLeft( XNum.formatNum(runtime.totalMemory()/1000L), 10, strings[36] ) )
                    .append( strings[44] ).append( XLet.getFixLeft( XNum.formatNum(XLet.maxUseMemory/1000L), 10, strings[36] ) )
                    .append( strings[48] ).toString();

            XMessage.getSelf().msg( str, "" );
        }
        else if( labelName.equals( strings[31] ) ) {
            HashMap  map    = null;
            String   versionStr  = "";
            String   timeStr     = "";
            // Asks the server through CommandLine for a map and reads two of its entries as the
            // version and time shown in the message.
            map = CommandLine.doServerService( strings[17], false );

            versionStr = XLet.getString(map.get( strings[8] ));
            timeStr = XLet.getString(map.get( strings[23] ));

            msg.append( XLet.getString(XSystem.userInfo.get(strings[22])) )
               .append( strings[46] ).append( versionStr ).append( strings[45] ).append( timeStr ).append( "\n" );

            XMessage.getSelf().msg( msg.toString(), "" );
        }
        else if( isLicensed() && labelName.equals( strings[18] ) ) {
            // Reloads the language file on a click, but only when isLicensed holds.
            XLang.loadLangFile();
            XMessage.getSelf().msg( strings[20], "");
        }
        else if( labelName.equals( strings[21] ) ) {
            // The work-mode label reacts only when the click count reaches 7 or more, so ordinary
            // clicks do not open configWork.
            if( mouseEvent.getClickCount() > 6 ) {
                configWork() ;
            }
        }
    }

    private static boolean isLicensed() throws Exception
    {
        // Returns false only when all three tests fail: the isRD flag is off, the config value is
        // zero or less, and the serial number differs from strings[2]. Any one of them passing
        // makes it true.
        if( !XSystem.isRD()
            && XSystem.getConfig( strings[3], 0 ) <= 0
            && !XSystem.getSerialNo().equals( strings[2] )
            ) {
            return false;
        }
        return true;
    }

    /**
     * Static and appended to the user line in showExtendInformation, so the value is shared by all
     * panels.
     */
    public static void setUserExtend( String etc )
    {
        userExtend = etc;
    }

    private String hostList() throws Exception
    {
        return XClient.getSelf().getHostList();
    }

    public void setMsg( String msg ) throws Exception
    {
        // A space is put before every message.
        lblMsg.setText( " " + msg );
    }

    public void addMsg( String msg ) throws Exception
    {
        // Trimming removes the space that setMsg added, so it is not doubled when a message is
        // appended.
        String str = lblMsg.getText().trim();
        if( XLet.getString( str ).equals("") ) {
            setMsg( msg + "" );
        }
        else if( XLet.isFindId( str, msg + "") ){
            return ;
        }
        else {
            setMsg( XLet.add( str, " ", msg, "" ) );
        }
    }

    public void configWork() throws Exception
    {
        // Checks with XLet.isClassName first, so when the class named by strings[50] is not found
        // the user gets a message instead of the call on the next step.
        if( !XLet.isClassName( strings[50] ) ) {
            XMessage.getSelf().msg( strings[51], "");
            return;
        }

        XLet.doClassMethod( strings[50], strings[52], "" );
    }

    public void changeWorkStk() throws Exception
    {
        // The work item is started only when XSystem.isPassCtrl allows the same key.
        if( !XSystem.isPassCtrl( strings[49] ) ) {
            return ;
        }
        XSystem.mainFrame.doWorkItem( strings[49] );
    }

    public void setWorkStkName( String stkCodeName ) throws Exception
    {
        // Does nothing while the work stock cannot be edited, which matches the constructor that
        // calls this only in that case.
        if( !XSystem.isWorkStkEdit() ) return ;

        // Null or fewer than three characters resets the label to its default text and stores an
        // empty work stock.
        if( stkCodeName == null || stkCodeName.length() < 3 ) {
            stkName.setText( lang.wk( strings[0] ) );
            XSystem.setWorkStk( "" );
            return ;
        }

        String[] str = stkCodeName.split( strings[1] );
        // The whole string is stored, while the label shows its first two separated parts joined
        // with nothing between them.
        XSystem.setWorkStk( stkCodeName );

        stkName.setText( XLet.add( str[0], "", str[1] ) );
    }

    public static String xlang( String word ) throws Exception
    {
        // Static shortcut to XLang.str, needing no panel instance.
        return XLang.str( word );
    }

    // First step of restoring a masked string constant: single characters get their own mask.
    private static char[] mask( String s )
    {
        // toCharArray gives a new array, so decode can change the characters in place without
        // touching the input.
        char[] cs = s.toCharArray();
        if( cs.length == 1 ) {
            cs[0] ^= 0x75;
        }
        return cs;
    }

    // Second step: every character is xor-ed with a key chosen by its position.
    private static String decode( char[] cs )
    {
        for( int i = 0; i < cs.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 117;
                    break;
            }
            // Applying xor with the same key twice gives back the original character, so this step
            // reverses a matching xor.
            cs[i] = (char) (cs[i] ^ key);
        }
        // intern returns the shared instance, so equal restored strings are the same object.
        return new String( cs ).intern();
    }
}
