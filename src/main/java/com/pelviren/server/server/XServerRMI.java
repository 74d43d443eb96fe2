/*
 * Runs an RMI server that hands each client command to XServer and returns its text reply. The
 * static main sets up the whole process in order: it initialises XServer and XUser, merges
 * configured arguments, checks the port is free, starts a registry thread, and binds an exported
 * instance with bindRmi. Unless background is set, it then reads console commands until input ends
 * or an exit word is typed. The static fields hold the settings that parseArgs fills in and
 * getRmiUrl reads. Every message, flag and command word comes from the strs table, which is built
 * by charsToString(xorChars(...)).
 */
package com.pelviren.server.server;

import com.pelviren.bjnet.server.RmiRegistryStarter;
import com.pelviren.bjnet.server.ServerSecurityManager;
import com.pelviren.bjnet.server.XServerInterface;
import com.pelviren.server.XUser;
import com.pelviren.work.XLet;
import com.pelviren.work.tool.XSystemOut;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class
    XServerRMI implements XServerInterface
{
    /**
     * Default registry host; parseArgs may replace it, and getRmiUrl reads it.
     */
    public  static String host      = charsToString(xorChars(""))
    ;
    /**
     * Default port; parseArgs resets any value outside 1..65535 back to 8502.
     */
    public  static int    port      = 8502
    ;
    /**
     * Seconds main sleeps after starting the registry thread; parseArgs keeps it in 1..120 and
     * sets anything else to 3.
     */
    public  static int    startDelay= 5
    ;
    public  static boolean startThread = true
    ;
    /**
     * When true, a startup failure prints its full stack trace instead of one message line.
     */
    public  static boolean printTrace  = false
    ;
    /**
     * Background mode makes main return after binding instead of reading the console, and rethrow
     * startup errors instead of exiting. It also skips the help-and-exit check in parseArgs and
     * makes bindRmi print the real port.
     */
    public  static boolean background  = false
    ;
    /**
     * Detail level passed to XLet.getExceptionMessage when a console command fails.
     */
    public  static int    messageLevel = 5
    ;

    /**
     * Built once at class load, and every method refers to entries only by index, so reordering
     * entries changes which message, flag or command each call site uses.
     */
    private static String[] strs = 
    {
        charsToString(xorChars(""       ))  /* 0*/
        ,charsToString(xorChars(""       ))  /* 1*/
        ,charsToString(xorChars(""       ))  /* 2*/
        ,charsToString(xorChars(""       ))  /* 3*/
        ,charsToString(xorChars(""       ))  /* 4*/
        ,charsToString(xorChars(""       ))  /* 5*/
        ,charsToString(xorChars(""       ))  /* 6*/
        ,charsToString(xorChars(""       ))  /* 7*/
        ,charsToString(xorChars(""       ))  /* 8*/
        ,charsToString(xorChars(""       ))  /* 9*/
        ,charsToString(xorChars(""       ))  /*10*/
        ,charsToString(xorChars(""       ))  /*11*/
        ,charsToString(xorChars(""       ))  /*12*/
        ,charsToString(xorChars(""       ))  /*13*/
        ,charsToString(xorChars(""       ))  /*14*/
        ,charsToString(xorChars(""       ))  /*15*/
        ,charsToString(xorChars(""       ))  /*16*/
        ,charsToString(xorChars(""       ))  /*17*/
        ,charsToString(xorChars(""       ))  /*18*/
        ,charsToString(xorChars(""       ))  /*19*/
        ,charsToString(xorChars(""       ))  /*20*/
        ,charsToString(xorChars(""       ))  /*21*/
        ,charsToString(xorChars(""       ))  /*22*/
        ,charsToString(xorChars(""       ))  /*23*/
        ,charsToString(xorChars(""       ))  /*24*/
        ,charsToString(xorChars(""       ))  /*25*/
        ,charsToString(xorChars(""       ))  /*26*/
        ,charsToString(xorChars(""       ))  /*27*/
        ,charsToString(xorChars(""       ))  /*28*/
        ,charsToString(xorChars(""       ))  /*29*/
        ,charsToString(xorChars(""       ))  /*30*/
        ,charsToString(xorChars(""       ))  /*31*/
    };

    public 
        XServerRMI() throws RemoteException 
    {
        // Port 0 lets RMI pick an anonymous port; the object has to be exported before bindRmi can
        // rebind it.
        UnicastRemoteObject.exportObject(this, 0);
    }

    //==============//
    // XServerInterface Method //
    //==============//

    public String
        doServer(String clientCMD) throws RemoteException
    {
        // Any exception from XServer.doRequest becomes a normal string reply prefixed with
        // strs[12], so the client gets text rather than a remote exception.
        try { return XServer.doRequest(clientCMD); } 
        catch (Exception ex)
        {
            return strs[12] + ex.getMessage();
        }
    }

    public String
        getRemoteDate() throws RemoteException 
    {
        // getTime is called twice, so the printed and returned values can differ.
        System.out.println(strs[30] + XServer.getTime());
        return XServer.getTime();
    }

    public static String
        getRmiUrl() 
    {
        // The URL is strs[29], then host, then port, then strs[28]; both bindRmi and the console
        // listing use it.
        return  strs[29]
                + host      + ""
                + port
                + strs[28]
                ;
    }
    public static void
        start() 
        throws Exception
    {
        // Calls main with the strs[1] flag as the first pair, which parseArgs maps to background.
        main(new String[]{strs[1], ""});
    }
    public static void
        stop() 
    {
        // isScrTemp is set only around this one println and cleared before the process exits.
        XSystemOut.isScrTemp = true;

        System.out.println(strs[31]);

        XSystemOut.isScrTemp = false;

        System.exit(0);
    }

    public static void
        startServlet()
    {
        // No arguments are passed, so only configured arguments and the static defaults apply; a
        // failure is printed rather than thrown.
        try { main(new String[]{}); } catch (Exception ex) { ex.printStackTrace(); }
    }
    public static void
        main(String[] args) 
            throws Exception
    {
        try 
        {
            // Stays true for the whole of main and is cleared in the finally block.
            XSystemOut.isScrTemp = true;

            XServer.doInit();

            XUser.getInstance();

            String cmd;

            // The config value under strs[23] is split on strs[18] and appended after the given
            // args; values of length 0 or 1 are ignored.
            if ((cmd = XUser.getConfig(strs[23], "")).length() > 1)
            {
                args = XLet.addArray(args, cmd.split(strs[18]));
            }

            // With no arguments, the static defaults stay unchanged.
            if (args.length > 0) {
                parseArgs(args);
            }

            // An existing security manager is kept; one is installed only if none is set.
            if (System.getSecurityManager() == null) 
            {
                System.setSecurityManager(new ServerSecurityManager());
            }

            ServerSocket serverSocket = null;

            // probe that the port is still free before binding
            try { serverSocket = new ServerSocket(port); }
            catch (Exception ex)
            {
                // The message gets strs[26] and the port number appended, so the failing port is
                // shown.
                throw new Exception(ex.getMessage() + strs[26] + port);
            }
            // The socket is closed at once; it only proves the port could be bound at this moment.
            serverSocket.close();

            if (startThread)
            {
                new Thread(new RmiRegistryStarter()).start();
                // Gives the registry thread time to start before bindRmi registers with it;
                // startDelay 5 means 5000 ms.
                Thread.sleep(startDelay * 1000);
            }
            bindRmi();
            Thread.sleep(2000);

            // Returning here still runs the finally block, while the registry keeps serving on its
            // own threads.
            if (background) return;

            BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

            // Each line is checked in turn against three exit words, then the host, port, delay
            // and thread flags (the same words parseArgs accepts, here printing current values),
            // then a listing word, and finally XServerSTM.doCommand.
            while (true) 
            {
                try 
                {
                    System.out.print(XLet.LS + strs[22]);

                    String inString = stdin.readLine();

                    // console input has ended: the server serves on without it, as in background
                    if (inString == null) return;

                    if (inString.equals(strs[27]) 
                        || inString.equals(strs[20])
                        || inString.equals(strs[24])) {

                        System.exit(0);
                    }

                    if (inString.equals(strs[4]))
                    {
                        System.out.println(XServerRMI.toText(host));
                        continue;
                    }

                    if (inString.equals(strs[7]))
                    {
                        System.out.println(XServerRMI.toText(port));
                        continue;
                    }

                    if (inString.equals(strs[3]))
                    {
                        System.out.println(XServerRMI.toText(startDelay));
                        continue;
                    }

                    if (inString.equals(strs[0]))
                    {
                        System.out.println(XServerRMI.toText( (startThread) ? 1 : 0 ));
                        continue;
                    }

                    if (inString.equals(strs[21])) 
                    {
                        // Lists the names bound in the registry at this server's URL and prints
                        // them joined with strs[25].
                        String[] aryURL = Naming.list(getRmiUrl());
                        System.out.println(XServerRMI.toText(
                                    XLet.getArrayJoin(aryURL, strs[25]) ));
                        continue;
                    }

                    // The loop prompts again whether doCommand returns true or false.
                    if ( XServerSTM.doCommand(inString) ) {
                        continue;
                    }

                }
                catch (Exception ex) 
                {
                    // A failing command only prints its message; the loop keeps running.
                    System.out.print(XLet.getExceptionMessage(ex, true, messageLevel));
                }
            }
        } 
        catch (Exception e) 
        {
            // Reached only by failures during startup or from parseArgs, since command errors are
            // caught inside the loop.
            if (printTrace) { e.printStackTrace(); }
            else
            {
                System.out.println(strs[19] + e.getMessage());
            }

            // In background mode the caller, such as start, receives the exception instead of the
            // process exiting with status 1.
            if (background) throw e;
            System.exit(1);
        }
        finally { XSystemOut.isScrTemp = false; }
    }

    private static void 
        bindRmi() throws Exception 
    {
        // The constructor exports the object before rebind.
        XServerRMI server = new XServerRMI();

        System.out.println("");
        // The port is printed only in background mode; otherwise 0 is shown.
        System.out.println(strs[11] + XServer.getVersion() + strs[8] + XServer.getTime() 
            + strs[9] + ((background) ? port : 0));

        // rebind replaces any object already bound under the same URL.
        Naming.rebind(XServerRMI.getRmiUrl(), server);

        System.out.println(strs[10]);
        System.out.println("");
    }

    private static String
        toText(String obj) 
    {
        // A null argument gives the text "null".
        return "" + obj + "";
    }
    private static String
        toText(int obj) 
    {
        return "" + obj + "";
    }

    /**
     * Reads arguments as flag/value pairs, stepping two at a time; a flag with no value causes an
     * index error that is caught, prints usage and is rethrown.
     */
    private static void 
        parseArgs(String[] args) throws Exception 
    {
        try 
        {
            // The check uses background as it was before this call, so a background flag later in
            // the same args does not stop the exit.
            if (args[0].endsWith(strs[5]) && (background == false))
            {
                printUsage();
                System.exit(0);
            }

            for (int curArg = 0; curArg < args.length; curArg += 2) 
            {
                if (args[curArg].equals(strs[4]))
                {
                    host = args[curArg + 1];
                }
                else if (args[curArg].equals(strs[7]))
                {
                    port = Integer.parseInt(args[curArg + 1]);
                }
                else if (args[curArg].equals(strs[0]))
                {
                    // Only the value 1 means true; any other integer gives false, and non-numbers
                    // throw.
                    startThread = (Integer.parseInt(args[curArg + 1]) == 1) ? true : false;
                }
                else if (args[curArg].equals(strs[3]))
                {
                    startDelay = Integer.parseInt(args[curArg + 1]);
                }
                else if (args[curArg].equals(strs[2]))
                {
                    printTrace = (Integer.parseInt(args[curArg + 1]) == 1) ? true : false;
                }
                else if (args[curArg].equals(strs[1]))
                {
                    background = (Integer.parseInt(args[curArg + 1]) == 1) ? true : false;
                }
                else throw new Exception(strs[6]);
            }

            // Example: a port value of 70000 fails this check and becomes 8502.
            if (port < 1 || port > 65535) port = (8502);

            startDelay = ((startDelay >= 1) && (startDelay <= 120)
                ) ? startDelay : 3;
                
        }
        catch (Exception e) 
        {
            printUsage();
            // Rethrown so main reports it and exits, or rethrows in background mode.
            throw e;
        }
    }
    private static void 
        printUsage()
    {
        System.out.println("");
        // Prints five strs entries in a fixed order, not in index order.
        System.out.println(strs[16]);
        System.out.println(strs[14]);
        System.out.println(strs[17]);
        System.out.println(strs[15]);
        System.out.println(strs[13]);
        System.out.println("");
    }

    private static char[]
        xorChars(String tmp) 
    {
        int xorKey  = 0x7D
            ;

        // Only one-character strings get this XOR with 0x7D; longer ones pass through unchanged.
        char[] t = tmp.toCharArray();

        // only single-char strings get this extra XOR
        if (t.length == 1)
        {
            t[0] = (char)(t[0] ^ xorKey ); // XOR
        }
        return t;
    }
    private static String
            charsToString(char[] tmp)
    {
        // XORs each char in place with a key chosen by position mod 5, so the input array is
        // changed. Example: a one-character string gets 0x7D here and 0x4C below, a combined 0x31.
        for (int i = 0; i < tmp.length; i++)
        {
                switch(i % 5)
                {
                case 0 : tmp[i] = (char)(tmp[i] ^ 0x4C); break;
                case 1 : tmp[i] = (char)(tmp[i] ^ 0x58); break;
                case 2 : tmp[i] = (char)(tmp[i] ^ 0x45); break;
                case 3 : tmp[i] = (char)(tmp[i] ^ 0x6C); break;
                default:
                // The default label is never reached, because i % 5 is always 0 to 4 for the
                // non-negative i.
                case 4 : tmp[i] = (char)(tmp[i] ^ 0x7D); break;
                }
        }
        // Interning makes equal results share one String instance.
        return (new String(tmp)).intern();
    }

}
