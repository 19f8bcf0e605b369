/*
 * Sends REST requests on background threads and delivers each reply to a Handler through
 * Util.sendMessage. requestJson with a body string uses HttpURLConnection, writes that body for
 * every method but GET and joins the reply lines. requestJson without a body builds an Apache
 * HttpClient request from the queued headers and params and hands it to executeRequest. Both paths
 * post the reply with msgWhat, post exception text with what -1, and send nothing when no Handler
 * was given. The protected helpers turn path segments and Bundles into URL paths, query strings
 * and form bodies for subclasses.
 */
package pkg.zerahan.meet_zrh.parser;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.zerahan.meet_zrh.data.Define;
import pkg.zerahan.meet_zrh.data.Util;

public class RequestWeb {
	
	private Handler handle;
	/**
	 * The what code attached to successful replies; the one-argument constructor leaves it at 0.
	 */
	private int msgWhat;
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	private String message;
	private String bodyContent;
	/**
	 * response, responseCode and message are set by the worker thread in executeRequest once a
	 * reply arrives, not by the calling thread.
	 */
	private String response;
	private int responseCode;

	
	public RequestWeb( Handler handle ) {
		msgWhat = 0;
		this.handle = handle;
		bodyContent = "";
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	
	}
	
	public RequestWeb( Handler handle, int what ) {
		this.handle = handle;
		msgWhat = what;
		bodyContent = "";
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}
	
	protected boolean chkHandler()
	{
		boolean result = false;
		if( handle != null ) {
			result = true;
		}
		return result;		
	}
	
	public boolean requestJson( final String addr, final int method, final String data )
	{
		// Returns true as soon as the worker thread starts, before any reply, and false only when
		// no Handler is set.
		boolean result = false;
		if( chkHandler() == true ) {
			Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
			        try {
			        	String strJson = "";
		                URL url = new URL(addr);

		                // Only an http URL is sent; any other protocol ends the thread with no
		                // message to the Handler.
		                if( url.getProtocol().toLowerCase().equals("http") == true )
		                {
		                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		                    // A connection that takes longer than 10000 ms raises an IOException,
		                    // which is posted with what -1.
		                    httpConn.setConnectTimeout(10000);
		                    // A GET sends no body; with output opened it would go out as a POST.
		                    httpConn.setDoOutput(method != Define.WEB_GET);
		                    httpConn.setDoInput(true);

		                    httpConn.setRequestMethod( methodToString(method) );

		                    if (method != Define.WEB_GET) {
		                    	BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(httpConn.getOutputStream()));
		                    	bw.write( data );
		                    	bw.flush();
		                    	bw.close();
		                    }

		                    BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
		                    if( httpConn.getResponseCode()  != HttpStatus.SC_FORBIDDEN )
		                    {
			                    // Lines are joined without separators, so a multi-line reply
			                    // reaches the Handler as one line of text.
			                    while (true) {
			                        String data = in.readLine();
			                        if (data == null) {
			                            break;
			                        }
			                        if (data != null) {
			                            strJson += data;
			                        }
			                    }
			                    in.close();
			                    httpConn.disconnect();
			                    Util.sendMessage(handle, msgWhat, strJson);
		                    }
		                }

        			} catch (UnsupportedEncodingException e) {
        				Util.sendMessage(handle, -1, e.toString() );
        			} catch (ClientProtocolException e) {
            			Util.sendMessage(handle, -1, e.toString() );
        			} catch (FileNotFoundException e) {
            			Util.sendMessage(handle, -1, e.toString() );
            		} catch (IOException e) {				
            			Util.sendMessage(handle, -1, e.toString() );					
        			} 
			    }
			});
			thread.start();
			result = true;
		}
		return result;
	}
	
	private void parseJsonObject(String strJson) {
    	String[] actors = strJson.replace("Value", "").split("}");
    	
		JSONObject jObj= null;
		try {
			jObj = new JSONObject(actors[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		Util.sendMessage(handle, msgWhat, jObj );
		
	}

	/**
	 * Builds the request for the given method and lets executeRequest run it on a worker thread.
	 * An unknown method code matches no case and sends nothing, and exceptions thrown while
	 * building, such as from encoding, reach the caller.
	 */
	public void requestJson(final String url, final int method) throws Exception 
	{
		switch (method) {
			case Define.WEB_GET:
				String combinedParams = "";
				if(!params.isEmpty()) {
					// Params follow a "/" rather than "?": with a=1 and b="x y" the URL becomes
					// url + "/a=1&b=x+y", since URLEncoder turns a space into "+".
					combinedParams += "/";
					for(NameValuePair p : params) {
						String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
						// A length above 1 means a pair already follows the "/", so only the first
						// pair goes in without a leading "&".
						if(combinedParams.length() > 1)  {
							combinedParams +=  "&" + paramString;
						}
						else {
							combinedParams += paramString;
						}
					}					
				}
				HttpGet request = new HttpGet(url + combinedParams);
				for(NameValuePair h : headers) {
					request.addHeader(h.getName(), h.getValue());
				}
				executeRequest(request, url);
				break;
			case Define.WEB_POST: 
				HttpPost requestPost = new HttpPost(url);
				for(NameValuePair h : headers) {
					requestPost.addHeader(h.getName(), h.getValue());
				}
				if(!params.isEmpty()){
					String param = "";
					for(int i=0; i<params.size(); i++) { 
						if(i == params.size()-1)
							param += params.get(i).getName() +  "=" + params.get(i).getValue();
						else
							
							param += params.get(i).getName() +  "=" + params.get(i).getValue() + "&";
					}
					// Params are sent as a UTF-8 form-encoded body.
					requestPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				}	
				if( bodyContent.equals("") ) {	
					StringEntity se = new StringEntity(bodyContent);  
		            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
		            requestPost.setEntity(se);
				}
				executeRequest(requestPost, url);
				break;
			case Define.WEB_PUT:
				HttpPut requestPut = new HttpPut(url);
				for(NameValuePair h : headers) {
					requestPut.addHeader(h.getName(), h.getValue());
				}
				if(!params.isEmpty()){
					requestPut.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				}
				if( bodyContent.equals("") ) {	
	            	StringEntity se = new StringEntity(bodyContent);  
		            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/text"));
		            requestPut.setEntity(se);
				}
				executeRequest(requestPut, url);
				break;
			case Define.WEB_DELETE:
				HttpDelete requestDel = new HttpDelete(url);
				for(NameValuePair h : headers) {
					requestDel.addHeader(h.getName(), h.getValue());
				}
				if(!params.isEmpty()) {
					// DELETE params become HttpParams on the request, which configure the client
					// rather than going into the URL or a body.
					HttpParams delParam = new BasicHttpParams();
					for(NameValuePair h : params) {
						delParam.setParameter(h.getName(), h.getValue());
					}
					requestDel.setParams(delParam);
				}
				executeRequest(requestDel, url);
				break;				
		}
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Creates a new DefaultHttpClient for each call. The body text is posted only when the
	 * response has an entity, so a reply without one sends no message, though responseCode and
	 * message are still updated.
	 */
	private boolean executeRequest(final HttpUriRequest request, String url)
	{
		boolean result = false;
		
		if( chkHandler() == true ) {
			Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
			        try {
			        	HttpClient client = new DefaultHttpClient();
			        	HttpResponse httpResponse;
						httpResponse = client.execute(request);
					
						responseCode = httpResponse.getStatusLine().getStatusCode();
						message = httpResponse.getStatusLine().getReasonPhrase();

						HttpEntity entity = httpResponse.getEntity();
					
						if (entity != null) {
							InputStream instream = entity.getContent();
							response = convertStreamToString(instream);
							instream.close();
						
							Util.sendMessage(handle, msgWhat, response );
						}
        			} catch (UnsupportedEncodingException e) {
        				Util.sendMessage(handle, -1, e.toString() );
        			} catch (ClientProtocolException e) {
            			Util.sendMessage(handle, -1, e.toString() );
        			} catch (FileNotFoundException e) {
            			Util.sendMessage(handle, -1, e.toString() );
            		} catch (IOException e) {				
            			Util.sendMessage(handle, -1, e.toString() );					
        			} 
			    }
			});
			thread.start();
			result = true;
		}
		return result;
	}
	
	/**
	 * Appends each line with "\n", so the result ends with a newline. A read error returns
	 * whatever was read so far, and the stream is closed in every case.
	 */
	private String convertStreamToString(InputStream is) {

	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

	    StringBuilder sb = new StringBuilder();
	    String line = "";
	    
	    try {
			while((line = reader.readLine()) != null) sb.append(line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }		
		}

	    return sb.toString();
	}
	
	/**
	 * Looks the code up in a list of the four method codes; an unknown code gives null.
	 * item.first.equals(method) boxes the int, so it compares values.
	 */
	String methodToString( int method )
	{
		String result = null;
		ArrayList<Pair<Integer, String>> lstType = new ArrayList<Pair<Integer, String>>();

		lstType.add(new Pair<Integer, String>(Define.WEB_GET, "GET"));
		lstType.add(new Pair<Integer, String>(Define.WEB_POST, "POST"));
		lstType.add(new Pair<Integer, String>(Define.WEB_PUT, "PUT"));
		lstType.add(new Pair<Integer, String>(Define.WEB_DELETE, "DELETE"));

		for( Pair<Integer, String> item : lstType )
		{
			if( item.first.equals(method) ) {
				result = item.second;
				break;
			}
		}
		return result;
	}
	
	protected String stringToUrl( RestUrlData item )
	{
		String result = "";
		
		// Each element is prefixed with "/": ["users", "7"] gives "/users/7", and an empty list
		// gives "".
		for( int i=0; i < item.size(); ++i ){
			result += "/" + item.get(i);
		}
		return result;
	}
	
	protected String bundleToUrl( Bundle item )
	{
		// Values are added unencoded: {id: "3"} gives "?id=3&", trimmed to "?id=3". An empty
		// Bundle leaves "?", which the same trim removes, giving "".
		String result = "?";
		
		for (String key : item.keySet()) {
			result += key + "=" + item.getString(key)+"&";
		}
		if( !result.equals("") ) {
			result = result.substring(0, result.length()-1);
		}
		
		return result;
	}
	
	protected String bundleToWebData( Bundle item )
	{
		String result = "";
		
		for (String key : item.keySet()) {
			// Values are percent-encoded, so a typed '&' or '=' stays inside its field.
			result += key + "=" + Uri.encode(item.getString(key))+"&";
		}
		// The trim drops the trailing "&": {name: "a b"} gives "name=a%20b", and an empty Bundle
		// stays "".
		if( !result.equals("") )
			result = result.substring(0, result.length()-1);
		
		return result;
	}
}
