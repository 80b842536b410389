/*
 * Posts a status message to Twitter through twitter4j and logs in with OAuth when needed. publish
 * keeps the text in pendingStatus and either posts it at once or calls doAuthorize. doAuthorize
 * first tries an access token saved earlier; otherwise it fetches a request token and opens a
 * TwitterDialog on the UI thread. OAuthDialogListener exchanges the dialog result for an access
 * token, saves it through the renderer's storage under "twitter", and posts pendingStatus.
 */
package com.elritia.ChainSurfer;

import android.app.Activity;
import android.util.Log;

import com.twitter.TwitterDialog;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class DDTwitter
{
   protected static Twitter twitter;
   protected static Activity activity;
   
   public static boolean dialogOpen;
   private static boolean loggedIn;
   
   private String pendingStatus;
   
   RequestToken requestToken = null;   
   
   protected native void nativeInit();

	/**
	 * The static loggedIn is reset here, so a new instance treats the user as logged out until
	 * loadStoredToken finds a saved token.
	 */
	public DDTwitter(Activity activity_)
	{
	   loggedIn = false;
	   nativeInit();
	   
		// Setup activity
		activity = activity_;			
		twitter = new TwitterFactory().getInstance();
	}
   
   /**
    * pendingStatus is read later by postStatus, possibly from the dialog listener, so it is set
    * before either path runs.
    */
   public void publish(String message_)
   {
      pendingStatus = message_;
      if (loggedIn)
      {
         postStatus();
      }
      else
      {
         doAuthorize();
      }
   }
   
   /**
    * updateStatus runs on the calling thread; on a TwitterException the trace is printed and the
    * message is dropped, with no retry.
    */
   private void postStatus()
   {
      try
      {
         Status status = twitter.updateStatus( pendingStatus );
         Log.d( "Twitter-WebView post ", "Status: " + status );
      }
      catch ( TwitterException te )
      {
         te.printStackTrace();
         System.out.println( "Failed to get timeline: " + te.getMessage() );
      }
   }
   
   /**
    * Returns null and leaves loggedIn unchanged if nothing is stored, the bytes cannot be decoded,
    * or the activity is not a DemoActivity whose glView is a DemoGLSurfaceView, because every
    * exception is swallowed.
    */
   private static AccessToken loadStoredToken()
   {
      byte[] val = null;
      
      // Load the token and the secret; the first two bytes hold their lengths
      String token = null;
      String secret = null;
      try
      {
         val = ( (DemoGLSurfaceView) ( (DemoActivity) DDTwitter.activity ).glView )
            .renderer.javaReadRMS( "twitter" );
         if ( val != null )
         {
            // Example: stored bytes [3, 2, t1, t2, t3, s1, s2] give a 3-byte token starting at
            // offset 2 and a 2-byte secret starting at offset 5.
            token = new String( val, 2, val[ 0 ], "utf-8" );
            secret = new String( val, val[ 0 ] + 2, val[ 1 ], "utf-8" );
         }
      }
      catch ( Exception e )
      {
      }

      // Load token
      AccessToken accessToken = null;
      if ( token != null && secret != null )
      {
         // loggedIn becomes true as soon as a stored token decodes, before any request uses that
         // token.
         loggedIn = true;
         accessToken = new AccessToken( token, secret );
      }
      return accessToken;
   } 
   
   public void doAuthorize() //Call this when you want to log a user in
   {
      // twitter4j throws IllegalStateException when consumer credentials are already set, so the
      // catch lets repeated calls go on.
      try
      {
         // Set credentials
         twitter.setOAuthConsumer( "YOUR_TWITTER_CONSUMER_KEY","YOUR_TWITTER_CONSUMER_SECRET" );
      }
      catch ( final IllegalStateException ignore )
      {
      }
      
      // We already have an access token?
      AccessToken accessToken = loadStoredToken();
      // A stored token skips the dialog: the token is installed and pendingStatus is posted right
      // away.
      if ( accessToken != null && loggedIn )
      {
         try
         {
            twitter.setOAuthAccessToken( accessToken );
         }
         catch ( final IllegalStateException ignore )
         {
         }
         postStatus();
      }
      else
      {
         // auth method
         requestToken = null;
         try
         {
            requestToken = twitter.getOAuthRequestToken();
         }
         catch ( TwitterException e )
         {
            // A 401 status prints a short message and other failures print the stack trace; either
            // way requestToken stays null.
            if ( 401 == e.getStatusCode() )
            {
               System.out.println( "Unable to get the access token." );
            }
            else
            {
               e.printStackTrace();
            }
         }

         if ( requestToken != null )
         {
            // dialogOpen is set before the dialog is queued to the UI thread, so pollers see it at
            // once.
            dialogOpen = true;
            final String authorizationUrl = requestToken
               .getAuthorizationURL();

            // Invoke externally on UI thread
            activity.runOnUiThread( new Runnable() {
               @Override
               public void run()
               {
                  final TwitterDialog dialog = new TwitterDialog(
                     DDTwitter.activity, authorizationUrl,
                     new OAuthDialogListener() );
                  dialog.show();
               }
            } );
         }
      }
   }  
   
   /**
    * Every outcome clears dialogOpen; only onComplete goes on to get the access token and post.
    */
   private final class OAuthDialogListener implements
      TwitterDialog.DialogListener
   {
      @Override
      public void onCancel()
      {
         DDTwitter.dialogOpen = false;
      }

      @Override
      public void onComplete( final String value )
      {
         DDTwitter.dialogOpen = false;

         // value from the dialog is passed as the OAuth verifier, together with the requestToken
         // that doAuthorize saved. loggedIn is not set here, so the next publish goes through
         // doAuthorize, which then finds the saved token.
         try
         {
            // Get access token
            final AccessToken accessToken = twitter
               .getOAuthAccessToken( requestToken, value );
            twitter.setOAuthAccessToken( accessToken );
            final String token = accessToken.getToken();
            final String secret = accessToken.getTokenSecret();

            // Store what we got
            try
            {
               final byte[] token_ = token.getBytes( "utf-8" );
               final byte[] secret_ = secret.getBytes( "utf-8" );
               final int tokenLen = token_.length;
               final int secretLen = secret_.length;
               // The array holds one length byte for the token, one for the secret, then both
               // strings. Example: a 40-byte token and a 45-byte secret give 2 + 40 + 45 = 87
               // bytes. Each length keeps only its low 8 bits.
               final byte[] val = new byte[ 2 + tokenLen + secretLen ];
               int pos = 0;
               val[ pos++ ] = (byte) ( tokenLen & 0xff );
               val[ pos++ ] = (byte) ( secretLen & 0xff );
               System.arraycopy( token_, 0, val, pos, tokenLen );
               pos += tokenLen;
               System.arraycopy( secret_, 0, val, pos, secretLen );
               ( (DemoGLSurfaceView) ( (DemoActivity) activity ).glView )
                  .renderer.javaWriteRMS( "twitter", val, val.length );
            }
            catch ( final Exception e )
            {
            }
            
            // The status is posted even if saving failed, because storage errors are swallowed
            // above.
            postStatus();

         }
         catch ( TwitterException e )
         {
            if ( 401 == e.getStatusCode() )
            {
               System.out.println( "Unable to get the access token." );
            }
            else
            {
               e.printStackTrace();
            }
         }
      }

      @Override
      public void onError( final String value )
      {
         DDTwitter.dialogOpen = false;
      }

   }
}
