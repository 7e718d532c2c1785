/*
 * Sends purchase data to a server for verification on its own thread and keeps the response for
 * polling. The caller supplies the endpoint, prefix, session, item and user agent with SetParam
 * and the signed data and signature with SetData, then starts the thread. run builds a form POST
 * to the callback path, sends the session both as a cookie and as a header, and stores the body of
 * a 200 reply. getResult stays null until a request completes; any other status leaves "", and an
 * exception leaves null.
 */
package jp.belmeria.googleplay;

import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.belmeria.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpVerifyThread extends Thread
{
    private static final String TAG = "HttpVerifyThread";

	private String callback_url		= null;
	private String product_prefix	= null;
	private String user_agent		= null;
	private String cookie_session	= null;
	private String item_code		= null;

	private String signed_data		= null;
	private String signature		= null;

	/**
	 * null means no answer yet or a failed request, "" means a status other than 200, and any
	 * other value is the body of a 200 reply.
	 */
	private String mResult			= null;	

	public synchronized void SetParam(String callback_url,
			String product_prefix, String session, String item, String user_agent)
	{
		this.callback_url		= callback_url;
		this.product_prefix		= product_prefix;
		this.user_agent			= user_agent;
		this.cookie_session		= session;
		this.item_code			= item;
	}

	public synchronized void SetData(String data, String sign)
	{
		signed_data = data;
		signature = sign;
	}

	public synchronized String getResult()
	{
		return mResult;
	}

	@Override
	public void run()
	{
		try
		{
			// The POST below uses the same string; this URL object only supplies the host and path
			// for logging and the cookie domain. A malformed base throws here and is caught by the
			// outer handler.
			URL aURL = new URL(callback_url + "/stores/callback_google");
			
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(aURL.getProtocol());
			builder.encodedAuthority(aURL.getHost());
			builder.path(aURL.getPath());
			
			Log.d(TAG, "URL: "+builder.build().toString());
			HttpPost post = new HttpPost(callback_url + "/stores/callback_google");
			
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
			pairs.add(new BasicNameValuePair("json" , signed_data));
			pairs.add(new BasicNameValuePair("sign"	, signature));
			pairs.add(new BasicNameValuePair("item_code", item_code));
			pairs.add(new BasicNameValuePair("prefix", product_prefix));

			post.setEntity(new UrlEncodedFormEntity(pairs));
			post.setHeader("Content-type", "application/x-www-form-urlencoded");
			
			Log.d(TAG, "=== " + user_agent);
			// A null or empty agent keeps the client's default User-Agent.
			if ((user_agent != null) && (user_agent.length() > 0)) post.setHeader("User-Agent", user_agent);
			
			AbstractHttpClient httpclient = new DefaultHttpClient();

			BasicClientCookie cookie = null;

			Log.d(TAG, "cookie: domein " + aURL.getHost());

			// The session goes out twice: as a cookie named CakeCookie[SID] scoped to the request
			// host with path "/", and as the X-Alternate-Cookie-Sid header.
			cookie = new BasicClientCookie("CakeCookie[SID]", cookie_session);

			post.setHeader("X-Alternate-Cookie-Sid", cookie_session);

			cookie.setDomain(aURL.getHost());
			cookie.setPath("/");

			httpclient.getCookieStore().addCookie(cookie);
			
			try
			{
			    // Create a response handler
			    ResponseHandler<String> responseHandler = new ResponseHandler<String>()
			    {
			        public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
			        {
			            String result = "";

			            // Only 200 yields a body; 404 and all other statuses are logged and give
			            // "", e.g. a 500 reply makes getResult return "".
			            switch (response.getStatusLine().getStatusCode())
			            {
			            case HttpStatus.SC_OK:
			            	result = EntityUtils.toString(response.getEntity(), "UTF-8");
			                break;
			            case HttpStatus.SC_NOT_FOUND:
			                // URLが存在しない場合
			                Log.e(TAG, "(" + response.getStatusLine().getStatusCode() + ") data not found");
				            break;
			            default:
		                	Log.e(TAG, EntityUtils.toString(response.getEntity(), "UTF-8"));
			                // 通信エラー発生時
			                Log.e(TAG, "(" + response.getStatusLine().getStatusCode() + ") connection error");
				            break;
			            }

			            return result;
			        }
			    };

			    // sending a request in POST method
			    String responseBody = httpclient.execute(post, responseHandler);

			    Log.d(TAG, responseBody);
			    
        		mResult = responseBody;
			}
			catch (ClientProtocolException e)
			{
				Log.e(TAG, e.getMessage().toString());
			}
			catch (IOException e)
			{
				Log.e(TAG, e.getMessage().toString());                   
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage().toString());  
		}
	}
}
