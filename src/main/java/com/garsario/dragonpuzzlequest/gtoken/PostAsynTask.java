/*
 * Base AsyncTask for form-encoded POST calls. It holds the target URL, the request object, the
 * listener and the server reply shared with subclasses. doInBackground runs off the UI thread and
 * returns whether the call succeeded. onPostExecute, on the UI thread, turns that flag into
 * onResult or onError with mServerResult. Subclasses override doInBackground to post their own
 * fields and keep this dispatch. Callers construct a task and call execute() once, as the
 * activities do.
 */
package com.garsario.dragonpuzzlequest.gtoken;

import android.content.Context;
import android.os.AsyncTask;

import com.garsario.dragonpuzzlequest.gtoken.request.PangeaRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PostAsynTask extends AsyncTask<Void, Void, Boolean>{
    /**
     * Records the exception caught in doInBackground, or a failure while closing the reader.
     */
    private Exception e = null;
    protected OnReuqestListener listener = null;
    protected String mServerUrl = null;
    private PangeaRequest mRequest = null;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the write
     * visible to the UI thread.
     */
    protected String mServerResult = null;
    static final String GID = "YOUR_GAME_ID";
    
    public PostAsynTask(Context ctxt,  String url, 
    		PangeaRequest request,
            OnReuqestListener listener) {
        this.listener = listener;
        mServerUrl = url;
        mRequest = request;
    }

	// Base implementation posts fixed test account values; subclasses send their request data.
	@Override
    protected Boolean doInBackground(Void... unused) {
        boolean isDownloadDone = false;
        
        BufferedReader reader = null;        
        try 
        {
                final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
                HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MILLISEC);
                HttpPost post = new HttpPost(mServerUrl);
                
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                
                nameValuePairs.add(new BasicNameValuePair("email","test.user@mail.example"));
                nameValuePairs.add(new BasicNameValuePair("game_id", GID));
                nameValuePairs.add(new BasicNameValuePair("username", "sample_user"));
                nameValuePairs.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));
                
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);
                
                // Here the body is kept only on status 200, so a non-200 reply reaches onError
                // with mServerResult still null.
                if (response.getStatusLine().getStatusCode() == 200) {
                        isDownloadDone = true;
                        mServerResult = EntityUtils.toString(response.getEntity());
                } else {
                        isDownloadDone = false;
                }
        } catch (Exception e) {
                this.e = e;
                e.printStackTrace();
        } finally {
                if ( reader != null ) {
                        try { 
                                reader.close(); 
                        } catch ( IOException ioe ) { this.e = ioe; }
                }
        }
        return isDownloadDone;
 }
	
	@Override
	public void onPostExecute(Boolean isDownloadDone) {
		if (isDownloadDone) {
			if (listener != null){
				listener.onResult(mServerResult);
			}
		} else {
			if (listener != null){
				listener.onError(mServerResult);
			}
		}
	}

    /**
     * Both callbacks run on the UI thread from onPostExecute. onError may receive null when no
     * body was read, while onResult receives the body of a 200 reply.
     */
    public interface OnReuqestListener
    {
        public void onError(String data);
        public void onResult(String data);
    }
}
