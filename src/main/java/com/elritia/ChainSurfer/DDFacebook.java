/*
 * Wraps the Facebook Android SDK as one shared object: setup creates the Facebook and
 * AsyncFacebookRunner objects once and keeps them, the activity and the user's profile in static
 * fields. doAuthorize and publish show SDK dialogs on the activity's UI thread, and their listener
 * inner classes clear dialogOpen when the dialog ends, so callers can poll getDialogOpen. A
 * completed login sets loggedIn and requests the Graph API path "me". ProfileRequestListener
 * copies that JSON into the static profile strings that the getters return. The activity must
 * forward its results to onActivityResult so the SDK can finish authorization.
 */
package com.elritia.ChainSurfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class DDFacebook
{   
	/**
	 * appId is passed to the Facebook constructor, so it names the app for every call made through
	 * facebook and asyncRunner.
	 */
	private static String appId = "YOUR_FACEBOOK_APP_ID";
	private static AsyncFacebookRunner asyncRunner;	
	private static Facebook facebook;	
	/**
	 * Every feed post links to this store page, whatever arguments publish receives.
	 */
	private static String marketUrl = "http://market.android.com/details?id=" + "com.elritia.ChainSurfer";
   protected static String[] permissions; //Authorization data	
   protected static Activity activity;	
	public static DDFacebook instance;
	/**
	 * ProfileRequestListener stores fields only while this is 1 and sets it back to 0 once all
	 * five have been read; a JSON error leaves it at 1.
	 */
	static int profileStage; //1 while the profile request is pending	
	
   /**
    * Only a completed authorize dialog sets this to true, and its other outcomes reset it;
    * getLoggedIn also requires a valid SDK session.
    */
   static boolean loggedIn;
	static String firstName;
	static String lastName;
	static String locale;
	static String name;
	static String gender;			
	static String userTag;   	
	public static boolean dialogOpen; //True while a Facebook dialog is showing
   
	protected native void nativeInit();	

	/**
	 * Construction replaces the shared facebook and asyncRunner objects; setup calls it only while
	 * no instance exists.
	 */
	public DDFacebook()
	{		
		facebook = new Facebook(appId); // Create Facebook Library Instance		
		asyncRunner = new AsyncFacebookRunner(facebook); // Facebook Runner		
		nativeInit();		
	}

	protected static void onActivityResult(int requestCode, int resultCode, Intent data) //Passes the activity result to the Facebook SDK to finish authorization
	{
		// facebook stays null until the first setup call, so a result delivered before then throws
		// NullPointerException.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Returns the one shared instance. The first call stores pActivity and resets loggedIn and
	 * dialogOpen. Later calls ignore pActivity, keep the first activity and the login state, and
	 * only call nativeInit again. Example: setup(a) followed by setup(b) returns the same object
	 * both times, and dialogs still open on a.
	 */
	public static DDFacebook setup(Activity pActivity)
	{
	   DDFacebook result = null;
      if (instance != null)
      {
         result = instance;
         instance.nativeInit();
      }
      else
      {
     		activity = pActivity; //Setup activity
     		instance = new DDFacebook(); //Create a new instance of our FB class
     		loggedIn = false;
     		dialogOpen = false;     		
     		result = instance;
      }
	   return result;
	}
   
   public String GetFirstName()
   {
      return firstName;
   }
   
   public String GetGender()
   {
      return gender;
   }   
	
   public String GetLastName()
   {
      // Returns null whenever firstName is null, even if lastName holds a value, so callers get
      // both name parts or neither.
      return firstName != null ? lastName : null;
   }   
	
   public String GetLocation()
   {
      return locale;
   }   
   
   public String GetName()
   {
      return name;
   }	
	
   /**
    * dialogOpen becomes true at once, before the dialog actually appears, and stays true until one
    * of AuthorizeDialogListener's four callbacks clears it.
    */
   public void doAuthorize() //Call this when you want to log a user in
   {
      dialogOpen = true;
      // permissions is static and is read later, inside the runnable on the UI thread.
      permissions = new String [] {"read_stream", "publish_stream"};
      Log.d( "Facebook-Example", "doAuthorize" );
      activity.runOnUiThread( new Runnable() { //The authorize dialog is shown on the UI thread
         public void run() {
             // instance.new is needed because AuthorizeDialogListener is an inner class, so setup
             // must already have created instance.
             facebook.authorize( activity, permissions, instance.new AuthorizeDialogListener() );
         }
     });
   }   
   
   public boolean getDialogOpen()
   {
      return dialogOpen;
   }
	
   public boolean getLoggedIn() //Returns whether or not the session has been logged in
   {
      return ( loggedIn && facebook.isSessionValid() );
   }
	
	/**
	 * Builds the feed dialog parameters: the link argument becomes the post's name, the name
	 * argument becomes its caption, and the post's link always points at marketUrl.
	 */
	public void publish(String link, String name) //Call this to publish things
	{
      Bundle params = new Bundle(); //params for our facebook post
      params.putString("name", link);
      params.putString("caption", name);
      params.putString("link", marketUrl);
      Log.d("Facebook-Example", "publish" + link + " :: " + name);
      activity.runOnUiThread(new Runnable() { //The feed dialog is shown on the UI thread
         public void run() {
             facebook.dialog(activity, "feed", params, instance.new FeedDialogListener());
         }
     });
	}
	
	public void setDialogOpen(boolean dialogOpen_)
	{
	   dialogOpen = dialogOpen_;
	}
	
   /**
    * Every outcome clears dialogOpen; onComplete sets loggedIn to true, and the other three set it
    * to false.
    */
   private final class AuthorizeDialogListener implements Facebook.DialogListener //This handles the login dialog
   {
      @Override
      public void onComplete(Bundle values)
      {
         DDFacebook.loggedIn = true;
         DDFacebook.dialogOpen = false;
         // profileStage is set to 1 before the asynchronous request starts, so
         // ProfileRequestListener accepts the response when it arrives.
         DDFacebook.profileStage = 1;
         DDFacebook.asyncRunner.request( "me", new ProfileRequestListener() );
      }

      @Override
      public void onFacebookError(FacebookError e)
      {
         DDFacebook.loggedIn = false;
         DDFacebook.dialogOpen = false;
      }
      
      @Override
      public void onError(DialogError e)
      {
         DDFacebook.loggedIn = false;
         DDFacebook.dialogOpen = false;
      }

      @Override
      public void onCancel()
      {
         DDFacebook.loggedIn = false;
         DDFacebook.dialogOpen = false;
      }
   }

   /**
    * Handles the end of the feed dialog; every outcome clears dialogOpen.
    */
   public final class FeedDialogListener implements Facebook.DialogListener //This handles the feed post dialog
   {
      @Override
      public void onComplete(Bundle values) 
      { 
         // The dialog returns a post_id only when a post was made. When one is present, the post
         // is fetched back through asyncRunner and PostResponseListener logs it.
         final String post_id = values.getString( "post_id" );
         if ( post_id != null )
         {
            Log.d( "Facebook-Example", "Dialog Success! post_id=" + post_id );
            asyncRunner.request( post_id, new PostResponseListener() );
         } 
         else
         {
            Log.d( "Facebook-Example", "No wall post made" );
         }
         dialogOpen = false;
      }
      
      @Override
      public void onFacebookError(FacebookError e)
      {
         Log.e("Facebook Post Error", e.getMessage());
         e.printStackTrace();
         dialogOpen = false;
      }
      
      @Override
      public void onError(DialogError e)
      {
         Log.e("Facebook port Error2", e.getMessage());
         e.printStackTrace();
         dialogOpen = false;
      }
      
      @Override
      public void onCancel() { dialogOpen = false; }
   }

   /**
    * Logs the fetched post. message starts as "<empty>" and is replaced only when the response
    * parses and has a message field. Every callback clears dialogOpen again.
    */
   public final class PostResponseListener implements AsyncFacebookRunner.RequestListener {
       public void onComplete(final String response, final Object state)
       {
          String message = "<empty>";          
          Log.d("Facebook-Example", "Got response: " + response);
          
          try
          {
             JSONObject json = Util.parseJson(response);
             message = json.getString( "message" );
          }
          catch ( JSONException e )
          {
             Log.w( "Facebook-Example", "JSON Error in response" );
          }
          catch ( FacebookError e )
          {
             Log.w( "Facebook-Example", "Facebook Error: " + e.getMessage() );
          }
          Log.w( "Facebook-Example", message );
          dialogOpen = false;             

       }
       
       @Override
       public void onIOException(IOException e, Object state)
       {
          Log.e("Facebook", e.getMessage());
          e.printStackTrace();
          dialogOpen = false;             
       }
       
       @Override
       public void onFileNotFoundException(FileNotFoundException e, Object state)
       {
          Log.e("Facebook", e.getMessage());
          e.printStackTrace();
          dialogOpen = false;             
       }
       
       @Override
       public void onMalformedURLException(MalformedURLException e, Object state)
       {
          Log.e("Facebook", e.getMessage());
          e.printStackTrace();
          dialogOpen = false;             
       }
       
       @Override
       public void onFacebookError(FacebookError e, Object state)
       {
          Log.e("Facebook", e.getMessage());
          e.printStackTrace();
          dialogOpen = false;             
       }
   }
   
   public final class ProfileRequestListener implements AsyncFacebookRunner.RequestListener //This waits for the profile response and stores the user's data
   {
      /**
       * The response is parsed before profileStage is checked, so an error body is logged and no
       * field changes.
       */
      public void onComplete(final String response, final Object state)
      {   
         try
         {
            Log.d( "Facebook-Example", "Response: " + response.toString() );
            JSONObject json = Util.parseJson(response);
            if ( profileStage == 1 )
            {
               // All fields are cleared first and then filled one at a time. A missing key makes
               // getString throw, which leaves the remaining fields null and profileStage at 1.
               // Example: a response without gender leaves name, firstName and lastName set, but
               // gender and locale null.
               name = null;
               firstName = null;
               lastName = null;
               gender = null;
               locale = null;
               userTag = "DDD";               
               
               name = json.getString("name");
               firstName = json.getString("first_name");
               lastName = json.getString("last_name");
               gender = json.getString("gender");
               locale = json.getString("locale");
             
               profileStage = 0;
            }
          }
          catch ( JSONException e )
          {
             Log.w( "Facebook-Example", "JSON Error in response" );
          }
          catch ( FacebookError e )
          {
             Log.w( "Facebook-Example", "Facebook Error: " + e.getMessage() );
          }           
         }
         
         /**
          * Transport failures are only logged; the profile fields and profileStage keep their
          * previous values.
          */
         @Override
         public void onIOException(IOException e, Object state)
         {
            Log.e("Facebook", e.getMessage());
            e.printStackTrace();
         }
         
         @Override
         public void onFileNotFoundException(FileNotFoundException e, Object state)
         {
            Log.e("Facebook", e.getMessage());
            e.printStackTrace();
         }
         
         @Override
         public void onMalformedURLException(MalformedURLException e, Object state)
         {
            Log.e("Facebook", e.getMessage());
            e.printStackTrace();
         }
         
         @Override
         public void onFacebookError(FacebookError e, Object state)
         {
            Log.e("Facebook", e.getMessage());
            e.printStackTrace();
         }
     }
}
