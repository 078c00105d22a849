/*
 * Sends one form POST to the login endpoint on a background thread and reads the server's coin
 * value out of the XML reply. The caller sets the public Coinstart field and then calls execute().
 * doInBackground runs GetData. GetData builds the form pairs, hands them to PostData to get the
 * reply text, and parses it with XMLParser. The reply is only logged, and the task's result is
 * always null.
 */
package th.nw.emojiworden;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dorvitor.bannerpopup.XMLParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class HttpActivity extends AsyncTask<String, Integer, String>{

	private final String URL_Login = "http://cloud.emojiapp.example/emoji/backend/accounts/login.xml";
	private final String URL_SMS = "";
	private final String UA = Build.MODEL;
	private final String Account = "";
	private final String app_vertion = ""; 
	public String payment = "";
	public String Coinstart ="";
	
	
    @Override
    protected String doInBackground(String... params) {
    	// The boolean from GetData is dropped, so nothing after the background step learns whether
    	// the reply held a coin element.
    	GetData();
    	
            return null;
    }
    

 	public boolean GetData(){
 		boolean retval=false;
 		        
 		Log.w("test",Coinstart);
 		Log.d("test", "email:");
 		List<NameValuePair> nv = new ArrayList<NameValuePair>();
 		nv.add(new BasicNameValuePair("email", ""));
 		nv.add(new BasicNameValuePair("ua", UA));
 		nv.add(new BasicNameValuePair("app_version", ""));
 		// Coinstart is sent as the coin count, so it has to be assigned before execute() is
 		// called.
 		nv.add(new BasicNameValuePair("coin", Coinstart));
 		nv.add(new BasicNameValuePair("open_app","1"));
 		nv.add(new BasicNameValuePair("payment","0"));
 		
 		String xml = HttpActivity.PostData(URL_Login, UA,nv);
 		Log.e("test", "xml:" + xml);
         
         String KEY_STATUS = "coin"; 
         
         
         	
         	XMLParser parser = new XMLParser();
         	Document doc = parser.getDomElement(xml);
         	
         	// Any exception in this block turns into a false result. For example, when the reply
         	// has no coin element, item(0) returns null and the chained call throws.
         	try {
         		        
         		NodeList nl = doc.getElementsByTagName(KEY_STATUS);
         		
         		Log.d("test","coin : "  + nl.item(0).getFirstChild().getNodeValue());
         		retval = true;
         	}
         	catch (Exception e) {
         		retval = false;
         	}
         		
         	
         	return retval;
         	
         
         
     }
 	
 	
 	/**
 	 * Sends the pairs as a UTF-8 URL-encoded body with the given User-Agent and returns the whole
 	 * reply decoded as UTF-8. An encoding, protocol or I/O failure is printed and gives null, so
 	 * callers must expect null.
 	 */
 	public static String  PostData(String URL,String UA,List<NameValuePair> nameValuePairs){
    	 
    	 try {	    		
 		HttpClient httpClient = new DefaultHttpClient();
 		HttpPost httpPost = new HttpPost(URL);	    
 		httpPost.setHeader("User-Agent", UA);
 		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
 				    		
 		HttpResponse httpResponse = httpClient.execute(httpPost);
 		HttpEntity httpEntity = httpResponse.getEntity();
 		String xml = EntityUtils.toString(httpEntity,HTTP.UTF_8);	    		
 				    		
 		return xml;
 		} catch (UnsupportedEncodingException e) {
 		e.printStackTrace();
 		} catch (ClientProtocolException e) {
 		e.printStackTrace();
 		} catch (IOException e) {
 		e.printStackTrace();
 		}
 				    	
 		return null;
 		}
    
}
