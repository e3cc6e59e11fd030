/*
 * Integer result codes kept as public constants: zero is success, and the others sit at 100, 1000
 * to 1001, and 2000 to 2001.
 */
package com.fz.model;

public class ErrorCode {
	public static final int CODE_SUCCESS = 0;

    public final static int CODE_Client_NO_LOGINNED = 100;
    
	public final static int CODE_NO_LOGINNED = 1000;	
	public final static int CODE_NO_DATA = 1001;

	public final static int CODE_PROC_ERROR = 2000;
	public final static int CODE_INNER_ERROR = 2001;
}
