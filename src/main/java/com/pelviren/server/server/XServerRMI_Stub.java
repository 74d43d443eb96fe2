/*
 * Client-side RMI stub for XServerInterface that forwards doServer and getRemoteDate through its
 * RemoteRef. The static block loads the needed classes and checks whether RemoteRef has a
 * four-argument invoke that takes a Method. If every lookup succeeds, each call uses that
 * reflective invoke with a per-method hash. Otherwise it falls back to an indexed Operation call
 * with interfaceHash, writing the arguments and reading the result itself. Names and messages come
 * from the same XOR decoding scheme as the server, with different keys.
 */
package com.pelviren.server.server;

import com.pelviren.bjnet.server.XServerInterface;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class XServerRMI_Stub 
    extends     RemoteStub 
    implements  XServerInterface {
    /**
     * Exception messages for call failures: 0 wraps unexpected errors, 1 unmarshal failures, 2
     * marshal failures; entries 3 and 4 name the operations.
     */
    private static String[] strs = 
    {
        charsToString(xorChars(""       ))  /* 0*/
        ,charsToString(xorChars(""       ))  /* 1*/
        ,charsToString(xorChars(""       ))  /* 2*/
        ,charsToString(xorChars(""       ))  /* 3*/ 
        ,charsToString(xorChars(""       ))  /* 4*/ 
    };

    /**
     * Array positions are the operation numbers passed to newCall: 0 for doServer and 1 for
     * getRemoteDate.
     */
    private static final Operation[] operations = 
    {
        //----------------------------------------------------//
        // new Operation must be matched with XServerInterface Method    //
        //----------------------------------------------------//
          new Operation( strs[3] ) //0
        , new Operation( strs[4] ) //1
    };

    //----------------------------------------------------//
    // Fingerprint must be XServerInterface fingerprint //
    //----------------------------------------------------//
    private static final long interfaceHash = 
        4945705869437342332L
        ;

    /**
     * Public and fixed at 2, so stubs of this class serialize with that version.
     */
    public static final long serialVersionUID = 2L;

    //----------------------------------------------------//
    // JDK 버전에 따라서 new Operation[] 로 호출하는 구
    // stub 과 java.lang.reflex.Method 로 호출하는 신 stub 이 있다.
    //
    private static boolean useNewInvoke;
    /**
     * Set only when the static block finishes without a NoSuchMethodException; left null on the
     * fallback path.
     */
    private static Method methodDoServer;
    private static Method methodGetRemoteDate;

    /**
     * Filled once by the static block and used there for the method lookups.
     */
    public static Class classString               = null;
    public static Class classXServerInterface= null;
    public static Class classRemoteRef            = null;
    public static Class classRemote               = null;
    public static Class classMethod               = null;
    public static Class classObjectArray          = null;

    static 
    {
        try 
        {
            // A class that cannot be loaded raises NoClassDefFoundError through loadClass, which
            // this block does not catch, so stub class loading fails.
            classRemoteRef        = loadClass( charsToString(xorChars("")) );

            String invokeName     = charsToString(xorChars(""));

            classRemote           = loadClass( charsToString(xorChars("")) );
            classMethod           = loadClass( charsToString(xorChars("")) );
            classObjectArray      = loadClass( charsToString(xorChars("")) );

            // The result is discarded; the lookup only tests whether the method exists, and
            // NoSuchMethodException jumps to the catch.
            classRemoteRef.getMethod( invokeName,
                             new Class[]{ classRemote, classMethod,
                                                classObjectArray, long.class });
            useNewInvoke = true;

            classXServerInterface = loadClass( charsToString(xorChars("")) );

            String doServerName   = charsToString(xorChars(""));

            classString           = loadClass( charsToString(xorChars("")) );

            methodDoServer = classXServerInterface.getMethod( doServerName, new Class[]{ classString } );
            methodGetRemoteDate = classXServerInterface.getMethod( charsToString(xorChars("")) );
        }
        catch (NoSuchMethodException e) {
            // Any missing method in the block, including the two interface lookups after the flag
            // was set true, switches to the Operation path.
            useNewInvoke = false;
        }
    }

    public XServerRMI_Stub() 
    {
        super();
    }

    public XServerRMI_Stub(RemoteRef ref) 
    {
        // The ref comes from the RMI runtime and is the channel that every call goes through.
        super(ref);
    }

    public final String
        doServer(String cmd) throws RemoteException 
    {
        try 
        {
       if (useNewInvoke) {
           Object params[] = new Object[1];
           params[0] = cmd;
           // The long is the method hash argument that RemoteRef.invoke takes to pick the method
           // on the server.
           Object result = ref.invoke(this, methodDoServer, params, -5446689105121529802L);
           return (String) result;
       } else {
        // Fallback path: open a call for operation 0, marshal the argument, invoke, read the
        // result, and always release the call in the finally block.
        RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);

        try 
        {
            ObjectOutput out = call.getOutputStream();
            out.writeObject(cmd);
        } 
        catch (IOException ex) 
        {
            // A write failure becomes a MarshalException carrying the cause.
            throw new MarshalException( strs[2] , ex);
        }

        // invoke the call
        ref.invoke(call);

        try 
        {
            ObjectInput in = call.getInputStream();
            Object result = in.readObject();
            return (String) result;
        } 
        catch (IOException ex) 
        {
            throw new UnmarshalException( strs[1] , ex);
        } 
        catch (ClassNotFoundException ex) 
        {
            throw new UnmarshalException( strs[1] , ex);
        } 
        finally 
        {
            // Releases the call after a successful or failed read.
            ref.done(call);
        }
       }
        } 
        catch (RuntimeException ex) {throw ex;}
        catch (RemoteException ex ) {throw ex;}
        catch (Exception ex) {throw new UnexpectedException( strs[0] , ex);}
    }

    public final String
        getRemoteDate() throws RemoteException 
    {
        try 
        {
       if (useNewInvoke) {
           // No arguments, so null is passed as the parameter array.
           Object result = ref.invoke(this, methodGetRemoteDate, null, 8059392478479496432L);
           return (String) result;
       } else {
        // Operation 1 takes no arguments, so nothing is written before invoke.
        RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);

        // invoke the call
        ref.invoke(call);

        try 
        {
            ObjectInput in = call.getInputStream();
            Object result = in.readObject();
            return (String) result;
        } 
        catch (IOException ex) 
        {
            throw new UnmarshalException( strs[1] , ex);
        } 
        catch (ClassNotFoundException ex) 
        {
            throw new UnmarshalException( strs[1] , ex);
        } 
        finally 
        {
            ref.done(call);
        }
       }
        } 
                catch (RuntimeException ex) {throw ex;}
                catch (RemoteException ex ) {throw ex;}
                catch (Exception ex) {throw new UnexpectedException( strs[0] , ex);}
    }

    public static final 
        Class loadClass( String className )
    {
        try 
        {
            return Class.forName(className);
        } 
        catch (ClassNotFoundException e) 
        {
            // Turns the checked exception into an Error so static initialisation can call this
            // without a catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[]
        xorChars(String tmp) 
    {
        int xorKey  = 0x5F
            ;

        // Only one-character strings get this XOR with 0x5F.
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
        // Keys cycle by position mod 5 and change the array in place. Example: a one-character
        // string gets 0x5F and then 0x0B, a combined 0x54.
        for (int i = 0; i < tmp.length; i++) 
        {
                switch(i % 5)
                {
                case 0 : tmp[i] = (char)(tmp[i] ^ 0x0B); break;
                case 1 : tmp[i] = (char)(tmp[i] ^ 0x50); break;
                case 2 : tmp[i] = (char)(tmp[i] ^ 0x11); break;
                case 3 : tmp[i] = (char)(tmp[i] ^ 0x09); break;
                default:
                case 4 : tmp[i] = (char)(tmp[i] ^ 0x5F); break;
                }
        }
        return (new String(tmp)).intern();
    }
}
