/*
 * Exception whose message is fixed: the static block builds it once by XORing each char of a
 * literal, and every instance shares it.
 */
package com.pelviren.work.err;

public class XServerServicePauseException extends Exception
{
	private static String message;
	 static {
	 	char[] s = "".toCharArray();
	 	int r=0;
	 	// every char is xored with a five-value key
	 	while(r<s.length) {
	 	  switch(r%5){
	 	  case 0:s[r]^=80;
	 	    break;
	 	  case 1:s[r]^=69;
	 	    break;
	 	  case 2:s[r]^=117;
	 	    break;
	 	  case 3:s[r]^=116;
	 	    break;
	 	  case 4:s[r]^=122;
	 	    break;
	 	  }
	 	  r++;
	 	}
		message = (new String(s)).intern();
	 }

	public XServerServicePauseException()
	{
		// Every instance passes the same shared text.
		super(message);
	}
}
