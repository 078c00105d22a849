/*
 * Fetches one banner description from the banner server and shows it in a dialog over an activity.
 * start posts to a URL built from the app id and type on a background task. The reply goes through
 * XMLParser, and the first banner element's url and image fill a dialog: download opens the url,
 * close dismisses it. The image loads on a second task and is set only if it decodes. A single
 * instance is kept, so the id and type from the first getInstance call are used for every later
 * start.
 */
package com.torsavia.splashbanner2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.dorvitor.bannerpopup.XMLParser;
import com.torsavia.splashbanner2s.R;

import java.io.InputStream;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SplashBanner {

	private static final String URL_BANNER = "http://www.banners.example/banners/api_getbanner/";

	private static SplashBanner sInstance = null;

	private String mAppID = null;
	private String mType = null;

	private SplashBanner(String appID, String type) {
		mAppID = appID;
		mType = type;
	}

	/**
	 * option is ignored. Once an instance exists, later arguments are dropped: getInstance("33",
	 * "1", …) and then getInstance("50", "1", …) still requests …/33/1.
	 */
	public static SplashBanner getInstance(String appID, String type, boolean option) {
		if (sInstance == null)
			sInstance = new SplashBanner(appID, type);
		return sInstance;
	}

	public void start(Activity activity) {
		// With app id "33" and type "1" this posts to …/api_getbanner/33/1, the path the banner
		// tests count.
		new GetBannerTask(activity).execute(URL_BANNER + mAppID + "/" + mType);
	}

	private void ShowBanner(final Activity activity, Node banner, XMLParser parser) {
		final String url = parser.getChildValue(banner, "url");
		String imageUrl = parser.getChildValue(banner, "image");

		final Dialog dialog = new Dialog(activity, R.style.dialog_theme);
		dialog.setContentView(R.layout.dialog_splash_banner);

		dialog.findViewById(R.id.banner_btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		dialog.findViewById(R.id.banner_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// With no image child the dialog still shows, with whatever the layout's image view holds.
		if (imageUrl != null)
			new DownloadImageTask((ImageView) dialog.findViewById(R.id.banner_iv)).execute(imageUrl);
		dialog.show();
	}

	private class GetBannerTask extends AsyncTask<String, Void, String> {
		private final Activity mActivity;

		GetBannerTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Sends an empty POST and reads the body as UTF-8. Any network or HTTP-client
				// failure becomes null, which getDomElement turns into a null document, so no
				// dialog appears.
				return EntityUtils.toString(new DefaultHttpClient().execute(new HttpPost(params[0])).getEntity(), "UTF-8");
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
			// The reply can arrive after the activity has started finishing. In that case no
			// dialog is shown on it.
			if (doc == null || mActivity.isFinishing())
				return;
			NodeList nl = doc.getElementsByTagName("banner");
			// Only the first banner element is used. A reply with none shows nothing.
			if (nl.getLength() > 0)
				ShowBanner(mActivity, nl.item(0), parser);
		}
	}

	/**
	 * Static, so it holds only the image view and not the enclosing SplashBanner.
	 */
	private static class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
		private final ImageView mImageView;

		DownloadImageTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// The cast needs the URL's content handler to return a stream. Any other type, or any
			// fetch or decode failure, is caught and gives null.
			try (InputStream is = (InputStream) new URL(params[0]).getContent()) {
				return Drawable.createFromStream(is, "banner");
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// A null result leaves the image view as the layout set it.
			if (result != null)
				mImageView.setImageDrawable(result);
		}
	}
}
