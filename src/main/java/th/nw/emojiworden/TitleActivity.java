/*
 * Acts as the splash screen that loads the local save, applies a daily coin bonus, syncs coins
 * with the server and then opens the menu. The save lives in /sdcard/EmojiWordEN as three level
 * values and a coin count separated by colons. Coin and checkDate load it into the levelS and
 * Coinstart fields, and saveTofile writes those fields back. When online, the login task posts to
 * the login endpoint and then to the payment check, which adds coins for paid counts. After three
 * seconds MenuActivity always opens, whether or not the requests have finished.
 */
package th.nw.emojiworden;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;

import com.dorvitor.bannerpopup.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class TitleActivity extends Activity {

	/**
	 * Sent as the "app" form field by both setCoin and checkCoin.
	 */
	public static String APP_NAME = "Emoji";
	private final String URL = "http://cloud.emojiapp.example/emoji/backend/accounts/login.xml";
	private final String URL_CHECK = "http://cloud.emojiapp.example/emoji/backend/accounts/check_payment.xml";

	/**
	 * Name of the save file inside /sdcard/EmojiWordEN, shared by Coin, openToflie and saveTofile.
	 */
	public String FILE_NAME = "EmojiS1";

	/**
	 * Holds the email-shaped device account name sent with both requests. It stays null when no
	 * account matches.
	 */
	private String Account;

	private String app_vertion;
	private String levelS1;
	private String levelS2;
	private String levelS3;
	/**
	 * Coin count kept as a decimal string, written as the fourth field of the save.
	 */
	private String Coinstart;
	private String CoinstartWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);

		// Loading the save, reading the version, finding the email and running the requests happen
		// only when online. checkDate and the timed hop to the menu always run.
		if (isNetworkConnect()) {
			// Coin runs first so that Coinstart is filled before it is logged here and before the
			// background requests read it.
			Coin();
			Log.i("net", Coinstart);

			try {

				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				app_vertion = pInfo.versionName;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Pattern emailPattern = Patterns.EMAIL_ADDRESS;

			Account[] accounts = AccountManager.get(this).getAccounts();
			// Each matching account overwrites the field, so the last email-shaped name in the
			// list is the one used.
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					String possibleEmail = account.name;
					Account = possibleEmail;
				}
			}

			// The network calls block, so they run in the login AsyncTask rather than on the main
			// thread.
			new login().execute("");

		}
		checkDate();
		// The Handler posts to the main thread's looper. After 3000 ms the menu opens and this
		// activity finishes, even if the login task is still running.
		new Handler().postDelayed(new Runnable() {

			public void run() {
				Intent goIntent = new Intent(TitleActivity.this,
						MenuActivity.class);

				startActivity(goIntent);
				finish();

			}
		}, 3000);

	}

	private boolean isNetworkConnect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Online here means an active network exists, is available and is connected.
		if (ni != null && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {

			return true;
		} else {

			return false;
		}

	}

	public void Coin() {
		String path = "/sdcard/EmojiWordEN";
		File EmojiwordDirectoty = new File(path);
		File myFile = new File(EmojiwordDirectoty, FILE_NAME);

		// On first run the defaults of levels 0 and 500 coins are written, so the openToflie call
		// below finds a file.
		if (!myFile.exists()) {
			Coinstart = "500";
			levelS1 = "0";
			levelS2 = "0";
			levelS3 = "0";
			saveTofile();
		}

		String Coin = openToflie();
		// A four-part save such as "3:1:2:700" gives levels 3, 1 and 2 and 700 coins. A three-part
		// save such as "3:1:700" gets levelS3 "0" and 700 coins, and is rewritten in the four-part
		// layout.
		String[] readSP = Coin.split(":");

		Log.v("net", "" + readSP.length);

		// openToflie always returns at least three parts, so readSP[2] exists.
		if (readSP.length < 4) {
			Coinstart = readSP[2];
			levelS1 = readSP[0];
			levelS2 = readSP[1];
			levelS3 = "0";
			saveTofile();
		} else {
			levelS1 = readSP[0];
			levelS2 = readSP[1];
			levelS3 = readSP[2];
			Coinstart = readSP[3];
		}
	}

	// On the first start of a new day, the saved coin count grows by 200.
	public void checkDate() {
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE)
				.edit();
		// The stored value has the dd-MMM-yyyy form and marks the last day a bonus was checked.
		String day = getPreferences(Context.MODE_PRIVATE).getString("date_game",
				null);

		Log.i("day spf", "#------" + day);

		// The very first launch only records today, without adding any bonus.
		if (day == null) {

			Calendar c = Calendar.getInstance();
			Log.i("calender null ", String.valueOf(c.getTime()));

			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
			String formattedDate = df.format(c.getTime());
			editor = getPreferences(Context.MODE_PRIVATE).edit();
			editor.putString("date_game", formattedDate);
			editor.commit();
			Log.i("date_game null ", "//-------------" + formattedDate);

		} else {

			try {

				Calendar c = Calendar.getInstance();
				Log.i("calender not null", String.valueOf(c.getTime()));

				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
				String formattedDate = df.format(c.getTime());
				// Today is formatted and parsed back so both dates sit at the start of their day.
				// before() therefore compares whole days, and a second launch on the same day adds
				// nothing.
				Date strDate = df.parse(formattedDate);
				Date spf_date = df.parse(day);

				Log.i("date_game spf", "//-------------" + day);
				Log.i("date_game not null", "//-------------" + formattedDate);

				if (spf_date.before(strDate)) {

					// The new date is committed before the save is read, so a failure further down
					// still marks the day as handled.
					editor = getPreferences(Context.MODE_PRIVATE).edit();
					editor.putString("date_game", formattedDate);
					editor.commit();
					Log.i("date more", "//-------------" + formattedDate);

					String Coin = openToflie();
					String[] readArr = Coin.split(":");

					// A three-part save is only converted to the four-part layout; the 200 coins
					// go only to a save that already has four parts.
					if (readArr.length < 4) {
						Coinstart = readArr[2];
						levelS1 = readArr[0];
						levelS2 = readArr[1];
						levelS3 = "0";
						saveTofile();
						Log.i("date save not null", "//-------------"
								+ formattedDate);
					} else {
						// For example, a stored 700 becomes 900, and saveTofile writes it back.
						int coinstart = Integer.parseInt(readArr[3]);
						coinstart = coinstart + 200;
						Log.i("coin", "//-------------" + coinstart);
						levelS1 = readArr[0];
						levelS2 = readArr[1];
						levelS3 = readArr[2];
						Coinstart = String.valueOf(coinstart);
						saveTofile();
						Log.i("date save not null", "//-------------"
								+ formattedDate);

					}

				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Joins every line of the save file without separators. A missing or unreadable file is only
	 * logged, and the fallback below supplies the default.
	 */
	public String openToflie() {
		String ret = "";
		String path = "/sdcard/EmojiWordEN";
		try {
			Log.v("xxxxx", "xxxxxx6");
			File EmojiwordDirectoty = new File(path);
			File myFile = new File(EmojiwordDirectoty, FILE_NAME);
			FileInputStream fis = new FileInputStream(myFile);

			Log.v("xxxxx", "xxxxxx7");

			if (fis != null) {
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader bufferedReader = new BufferedReader(isr);

				Log.v("xxxxx", "xxxxxx8");

				StringBuilder stringBuilder = new StringBuilder();

				String receiveString = "";
				while ((receiveString = bufferedReader.readLine()) != null) {
					Log.i("xxxxx", "res");
					stringBuilder.append(receiveString);
				}
				bufferedReader.close();

				Log.v("xxxxx", "xxxxxx9");

				ret = stringBuilder.toString();
				Log.w("xxxxx", ret);
			}
		} catch (FileNotFoundException e) {
			Log.i("Emoji", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.i("Emoji", "Can not read file: " + e.toString());
		}

		// a save that is empty or can't be read reads as a new one
		if (ret.split(":").length < 3)
			ret = "0:0:500";
		return ret;
	}

	// Saved as levelS1:levelS2:levelS3:Coinstart
	public void saveTofile() {
		String data = levelS1 + ":" + levelS2 + ":" + levelS3 + ":" + Coinstart;
		String path = "/sdcard/EmojiWordEN";

		try {
			File EmojiwordDirectoty = new File(path);
			// mkdirs creates the folder when it is absent. FileOutputStream then truncates the
			// file, so it holds only the new four-part string.
			EmojiwordDirectoty.mkdirs();
			File myFile = new File(EmojiwordDirectoty, FILE_NAME);
			myFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(myFile);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(data);
			osw.close();
		} catch (IOException e) {
			Log.e("Emoji", "File write failed: " + e.toString());
		}
	}

	/**
	 * Asks the payment-check endpoint for status and count. When status is "1", count × 500 coins
	 * are added to Coinstart and saved; for example, count 2 with 700 coins gives 1700. It returns
	 * true whenever both elements were read, paid or not, and false on any parse failure.
	 */
	public boolean checkCoin() {

		String UA = Build.MODEL;

		Log.w("net", Coinstart);

		getApplicationContext().getResources().getDisplayMetrics();
		Log.d("net", "email:" + Account);
		List<NameValuePair> nv = new ArrayList<NameValuePair>();
		nv.add(new BasicNameValuePair("email", Account));
		nv.add(new BasicNameValuePair("ua", UA));
		nv.add(new BasicNameValuePair("app_version", app_vertion));
		nv.add(new BasicNameValuePair("app", APP_NAME));

		String xml = PostData(URL_CHECK, UA, nv);
		Log.e("net", "xml:" + xml);

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(xml);

		try {
			NodeList nl = doc.getElementsByTagName("status");
			NodeList nt = doc.getElementsByTagName("count");

			Log.d("net", "xxxxxxx");

			String statuspay = nl.item(0).getFirstChild().getNodeValue();
			String countpay = nt.item(0).getFirstChild().getNodeValue();

			Log.d("net", "statuspay:" + statuspay);
			Log.d("net", "countpay:" + countpay);

			if (statuspay.equals("1")) {
				String Coinweb = String.valueOf(Integer.valueOf(countpay) * 500);

				int coinset = Integer.valueOf(Coinweb)
						+ Integer.valueOf(Coinstart);
				Coinstart = Integer.toString(coinset);
				saveTofile();
			}

			Log.d("net", "coinstartsum:" + Coinstart);

			return true;
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Posts coin "1" and open_app "1" to the login endpoint and only logs the coin value in the
	 * reply; the local save is untouched. It returns true when a coin element is found.
	 */
	public boolean setCoin() {

		String UA = Build.MODEL;

		getApplicationContext().getResources().getDisplayMetrics();
		Log.d("net", "email:" + Account);
		List<NameValuePair> nv = new ArrayList<NameValuePair>();
		nv.add(new BasicNameValuePair("email", Account));
		nv.add(new BasicNameValuePair("ua", UA));
		nv.add(new BasicNameValuePair("app_version", app_vertion));
		nv.add(new BasicNameValuePair("coin", "1"));
		nv.add(new BasicNameValuePair("open_app", "1"));
		nv.add(new BasicNameValuePair("app", APP_NAME));

		String xml = PostData(URL, UA, nv);
		Log.e("net", "xmlsetCoin:" + xml);

		String KEY_STATUS = "coin";
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(xml);

		try {
			NodeList nl = doc.getElementsByTagName(KEY_STATUS);

			Log.d("net",
					"coin set: " + nl.item(0).getFirstChild().getNodeValue());

			return true;
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Unlike HttpActivity.PostData, the form uses the entity's default encoding and the reply is
	 * read line by line in the platform charset, with "\n" appended to each line. Every failure
	 * gives null.
	 */
	public static String PostData(String URL, String UA,
			List<NameValuePair> nameValuePairs) {

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setHeader("User-Agent", UA);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();

			try {
				InputStream in = httpEntity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					str.append(line + "\n");
				}
				in.close();
				return str.toString();
			} catch (IllegalStateException exc) {

				exc.printStackTrace();
			}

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
	 * Runs setCoin and then checkCoin on a worker thread. As an inner class it reads and writes
	 * the activity's fields, so checkCoin's change to Coinstart and its save happen off the main
	 * thread.
	 */
	public class login extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			setCoin();
			checkCoin();

			return null;
		}

	

	}
}
