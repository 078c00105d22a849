/*
 * Shows a one-off promotional banner in a dialog. StartBanner gathers the app version and the
 * first Google account name, then GetBannerTask fetches banner XML from the server while a
 * progress dialog is up. On success ShowBanner parses the XML and builds an image view that starts
 * with a bundled default picture, which DownloadImageTask later swaps for the downloaded image. A
 * click on the banner reports itself through OpenBannerTask and then opens the target link in a
 * browser. All HTTP goes through PostData, and the progress dialog is shared through mDialog
 * between showDialog and closeDialog.
 */
package com.dorvitor.bannerpopup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BannerPopup {
	
	/**
	 * A classpath resource path read with getResourceAsStream, not an Android resource id.
	 */
	private static final String DEFAULT_BANNER_FILE_NAME = "/res/drawable-hdpi/default_banner.jpg"; 
	
	private Context mContext = null;
	private String mAppID = null;
	private String mAppVersion = null;
	private String mAccount = null;
	
	/**
	 * Created lazily by showDialog and cleared by closeDialog, so one spinner covers the whole
	 * fetch.
	 */
	private ProgressDialog mDialog;
	
	public BannerPopup(Context context, String appID) {
		mContext = context;
		mAppID = appID;
	}
	
	/**
	 * Must be called on the UI thread, because the task's onPreExecute shows a dialog. Any
	 * failure, such as a missing package entry, is swallowed and then no banner appears.
	 */
	public void StartBanner() {
		try {
			GetBannerTask task = new GetBannerTask();
			
			mAppVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			// May be null when no Google account exists or the lookup fails; it is still passed on
			// as a task parameter.
			mAccount = getEmail(mContext);
			
			// The order matters: doInBackground reads the id, version and account by index 0, 1
			// and 2.
			task.execute(mAppID, mAppVersion, mAccount);
		} catch (Exception e) {
		}
	}
	
	/*
	 * Get main Email in android phone
	 * Context context
	 * return email
	 */
	private String getEmail(Context context) {
		String email = null;
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account account = getAccount(accountManager);
			if (account != null)
				email = account.name;
		} catch (Exception e) {
		}
		return email;
	}
	
	private static Account getAccount(AccountManager accountManager) {
		Account account = null;
		try {
			// Only accounts of type com.google are considered, and the first one returned is
			// taken; an empty array yields null.
			Account[] accounts = accountManager.getAccountsByType("com.google");
			account = accounts.length > 0 ? accounts[0] : null;
		} catch (Exception e) {
		}
		return account;
	}
	
	/**
	 * Expects an XML body with banner elements holding url, image and stat children; nothing is
	 * shown unless an image value is present.
	 */
	private void ShowBanner(String result) {
		try {
			XMLParser parser = new XMLParser();
		 	Document doc = parser.getDomElement(result); // getting DOMelement
		 	if (doc != null) {
		 		 	 	
		 		Node banner = null;
		 		NodeList nl = doc.getElementsByTagName("banner");
	        	if (nl.getLength() > 0) {
			        // The loop walks every node, so when several banner elements exist only the
			        // last one is kept.
			        for (int i = 0; i < nl.getLength(); i++) {
			    		banner = nl.item(i);
	        		}
        		}
	        	
	        	if (banner != null) {
		            String Url = parser.getChildValue(banner, "url");
		            String imageUrl = parser.getChildValue(banner, "image");
		            final String statUrl = parser.getChildValue(banner, "stat");
		            
		            ScrollView scrollView = new ScrollView(mContext);
		            ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		            scrollView.setLayoutParams(scrollParams);

		            LinearLayout linearLayout = new LinearLayout(mContext);
		            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		            linearParams.gravity = Gravity.CENTER;
		            linearLayout.setOrientation(LinearLayout.VERTICAL);
		            linearLayout.setLayoutParams(linearParams);

		            final ImageView imageBanner= new ImageView(mContext);
		            LinearLayout.LayoutParams paramsImagBanner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		            paramsImagBanner.gravity = Gravity.CENTER;
		            imageBanner.setLayoutParams(paramsImagBanner);
		            imageBanner.setContentDescription("PopUpBanner");

		            // The default picture fills the view until the network image arrives, and
		            // stays if the download fails.
		            InputStream is = this.getClass().getResourceAsStream(DEFAULT_BANNER_FILE_NAME);
		            Bitmap bmImg = BitmapFactory.decodeStream(new BufferedInputStream(is));
		            is.close();
		            imageBanner.setImageBitmap(bmImg);
		      
		            linearLayout.addView(imageBanner);
		            scrollView.addView(linearLayout);

		            Log.e("BannerPopup", "imageUrl=" + imageUrl);
		            
		            // The tag stores the image address so that DownloadImageTask can read it back
		            // from the view alone.
		            if (imageUrl != null) {
		            	imageBanner.setTag(imageUrl);
		    			// Replaces the wrap-content params with a fixed 240 by 320 dp box, e.g.
		    			// 360 by 480 px at density 1.5.
		    			LinearLayout.LayoutParams lp = getLP();
		    			imageBanner.setLayoutParams(lp);
		    			
		    			// Without a target link the banner still shows but does not respond to
		    			// clicks.
		    			if (Url != null) {
			    			final String url = Url;
			    			imageBanner.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									try {
										// report the banner click
										OpenBannerTask task = new OpenBannerTask();
										// The arguments must stay in this order to match
										// OpenBannerTask's params indices 0 to 3.
										task.execute(statUrl, mAppID, mAppVersion, mAccount);

										// open browser
										mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
		    			}
		    			
		    			DownloadImageTask task = new DownloadImageTask();
		    			// The download runs while the dialog is being shown; the image is replaced
		    			// later in onPostExecute on the UI thread.
		    			task.execute(imageBanner);
		    	
		    			// The single button only dismisses the dialog.
		    			new AlertDialog.Builder(mContext)
				        .setView(scrollView)
				        .setPositiveButton("\u0e1b\u0e34\u0e14", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				                dialog.dismiss();
				            }
				        }).show();
		    			

		    		}
		           
		        }
	        	
	       	} // if (doc != null)
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any error, including mDialog already being null, is ignored, so a second call does nothing.
	 */
	private void closeDialog() {
		try {
			Log.e("BannerPopup", "closeDialog()");
			mDialog.dismiss();
			mDialog = null;
		} catch (Exception e) {
		}

	}
	
	private void showDialog() {
		// Reuses an existing dialog and only re-shows it when hidden, so repeated calls never
		// stack spinners.
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setIndeterminate(true);
			mDialog.setMessage("Loading...");
			mDialog.setCancelable(false);
			mDialog.show();
		}
		else {
			if(!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
	
	private LinearLayout.LayoutParams getLP(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getDensity(240),getDensity(320));
		lp.setMargins(3, 3, 3, 3);
		lp.gravity = Gravity.CENTER;
		return lp;
	}
	
	/**
	 * Converts dp to pixels by multiplying by the display density and truncating, e.g. 240 at
	 * density 2.0 gives 480.
	 */
	private int getDensity(int count){
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (count * scale);
	}
	
	/*
	 * Post data to server and get return
	 * String url
	 * List<NameValuePair> nameValuePairs
	 * return data
	 */
	private String PostData(String url, List<NameValuePair> nameValuePairs) {
		try {
	        // Sends a form POST with the device model as the user agent; a null pair list sends no
	        // form body.
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(url);
	        
	        httpPost.setHeader("User-Agent", Build.MODEL);

	        if (nameValuePairs != null)
	        	httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        HttpResponse response = httpClient.execute(httpPost);
	        String data = EntityUtils.toString(response.getEntity(), "UTF-8");
	        // Returns the trimmed UTF-8 text, or null on an encoding, protocol or I/O error, which
	        // callers treat as no banner.
	        return data.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Keeps its own copies of the id, version and account, which shadow the outer fields and are
	 * filled from the execute params.
	 */
	public class GetBannerTask extends AsyncTask<String, Void, String> {
		public String app_version = null;
		
		String mURL = "http://www.banners.example/banners/api_getbanner/";
		String mAppID = null;
		String mAppVersion = null;
		String mAccount = null;
		
		@Override
		protected String doInBackground(String... params) {
			String data = null;
			
			try {			
				mAppID = params[0];
				mAppVersion = params[1];
				mAccount = params[2];
				// Builds the request address by appending the app id and a fixed "/1" segment to
				// the base address.
				mURL += mAppID + "/1";
				
				Log.e("BannerPopup", mURL);
				
				data = GetBanner();
			} catch (Exception e) { 
			}
	           
			return data;
		}
		
		@Override
		protected void onPreExecute() {
			showDialog();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result, as after a network error, skips parsing but still closes the spinner.
			if(result != null) {
				try {
					ShowBanner(result);
				} catch(Exception e){
					throw new EmptyStackException();
				}
			}
			// Runs whether or not a banner was shown, so the progress dialog does not stay on
			// screen.
			closeDialog();
		}
		
		private String GetBanner() {
			String data = null;
			try {
				data = PostData(mURL, null);
			} catch (Exception e) {
			}
			return data;
			
		}
			
	}
	
	/**
	 * Takes the target view as its parameter and keeps it in imageView so that onPostExecute can
	 * update the same view.
	 */
	private class DownloadImageTask extends AsyncTask<ImageView, Void, Drawable> {
	    ImageView imageView = null;

	    private Drawable loadImageFromNetwork(String URL) {
			Drawable d;
			try {
				// Opens the address and decodes the returned stream into a drawable; any failure
				// gives null, which leaves the default picture.
				InputStream is = (InputStream) new URL(URL).getContent();
				d = Drawable.createFromStream(is, "src name");
				is.close();
			} catch (Exception e) {
				System.out.println("Exc=" + e);
				return null;
			}
			return d;
		}

	    protected Drawable doInBackground(ImageView... imageViews) {
	    	try {
		        // Get the first ImageView
		        this.imageView = imageViews[0];
		        String url = (String) imageView.getTag();
		        return loadImageFromNetwork(url);
	    	} catch(Exception e) {
	    		throw new EmptyStackException();
	    	}
	    }

	    protected void onPostExecute(Drawable result) {
	    	// A null drawable leaves the bundled default image in place.
	    	if(result != null) {
	    		try {
			        this.imageView.setImageDrawable(result);
			        result.setCallback(null);
	    		} catch(Exception e) {
	    			throw new EmptyStackException();
	    		}
			}
	    }
	  }
	
	/**
	 * Reports a banner click by posting the app id, version, device model and, under a condition,
	 * the account to the stat address.
	 */
	private class OpenBannerTask extends AsyncTask<String, Void, Void> {
		
		String mURL = null;
		String mAccount = null;
		String mAppID = null;
		String mAppVersion = null;	
		
		@Override
		protected Void doInBackground(String... params) {
			try {			
				mURL = params[0];
				mAppID = params[1];
				mAppVersion = params[2];
				mAccount = params[3];
				
				OpenBanner();
			} catch (Exception e) { 
			}
	          
			return null;
		}
		
		private void OpenBanner() {

			try {
    			// The initial capacity of 2 is only a hint; four pairs are added.
    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    			nameValuePairs.add(new BasicNameValuePair("app_id", mAppID));
    			nameValuePairs.add(new BasicNameValuePair("app_version", mAppVersion));
    			// the account goes only over https, and only to the banner server
    			Uri stat = Uri.parse(mURL);
    			// An http stat address or a different host gives false, so the account pair is
    			// sent with a null value while the other fields still go out.
    			boolean secure = "https".equalsIgnoreCase(stat.getScheme()) && "www.banners.example".equalsIgnoreCase(stat.getHost());
    			nameValuePairs.add(new BasicNameValuePair("account", secure ? mAccount : null));
    			nameValuePairs.add(new BasicNameValuePair("ua", Build.MODEL));
    			
    			// The response is ignored, and failures are swallowed, so a click still opens the
    			// browser.
    			PostData(mURL, nameValuePairs);
    		} catch(Exception e) {}
			
		}
			
	}
	
}
