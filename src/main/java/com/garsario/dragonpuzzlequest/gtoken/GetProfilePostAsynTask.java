/*
 * Fetches the signed-in profile by posting Info.GID and the session from a ProfileRequest on a
 * background thread, then reports to a listener on the UI thread. The body is stored in the
 * inherited mServerResult whatever the HTTP status. The boolean returned from doInBackground picks
 * the callback in onPostExecute: status 200 goes to onResult, anything else to onError with the
 * server's body. A thrown exception leaves mServerResult unchanged, null for a fresh task, so the
 * listener receives onError(null).
 */
package com.garsario.dragonpuzzlequest.gtoken;

import android.content.Context;

import com.garsario.dragonpuzzlequest.gtoken.request.PangeaRequest;
import com.garsario.dragonpuzzlequest.gtoken.request.ProfileRequest;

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

public class GetProfilePostAsynTask extends PostAsynTask{

    private ProfileRequest mRequest;
    public GetProfilePostAsynTask(Context ctxt,  String url,
            PangeaRequest request, OnReuqestListener listener) {
        super(ctxt, url, request, listener);
        // Requires a ProfileRequest; any other request type fails here with ClassCastException.
        mRequest = (ProfileRequest) request;
    }

	@Override
    protected Boolean doInBackground(Void... unused) {
        boolean isDownloadDone = false;
        
        BufferedReader reader = null;        try 
        {
                final int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
                HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MILLISEC);
                HttpPost post = new HttpPost(mServerUrl);
                
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                
                nameValuePairs.add(new BasicNameValuePair("game_id", Info.GID));
                nameValuePairs.add(new BasicNameValuePair("session", mRequest.session));
                
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);
                
                int stat = response.getStatusLine().getStatusCode();
                String result = EntityUtils.toString(response.getEntity());
                
                // Both branches keep the body, so a non-200 reply such as 403 still hands its text
                // to onError.
                if (stat == 200) {
                        isDownloadDone = true;
                        mServerResult = result;
                } else {
                        isDownloadDone = false;
                        mServerResult = result;
                }
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                if ( reader != null ) {
                        try { 
                                reader.close(); 
                        } catch ( IOException ioe ) { }
                }
        }
        return isDownloadDone;
 }
	

	@Override
	public void onPostExecute(Boolean isDownloadDone) {
		// onPostExecute runs on the UI thread, so listeners may update views directly.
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

}
