/*
 * Declares three static native callbacks, for user login, logout and score results, implemented
 * outside Java.
 */
package com.elritia.ChainSurfer;

public class DDOpenFeint
{
	//
	// External functions
   public static native void nativeUserLoggedIn(String userId);
   public static native void nativeUserLoggedOut();
   public static native void nativeUserScoreRetrieved(String gamerTag, int score, int rank); 
}
