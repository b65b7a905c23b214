/*
 * Sends a registration to the server URL as a URL-encoded form POST and hands the reply to a
 * listener. doInBackground performs the blocking request, stores the response body in
 * mServerResult and returns whether the status was 200. onPostExecute then calls onResult or
 * onError with that stored body, depending on the flag it receives.
 */
package com.garsario.dragonpuzzlequest.gtoken;

import android.content.Context;

import com.garsario.dragonpuzzlequest.gtoken.request.PangeaRequest;
import com.garsario.dragonpuzzlequest.gtoken.request.RegistrationRequest;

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

public class RegisterPostAsynTask extends PostAsynTask {
    private RegistrationRequest mRequest;

    /**
     * The request must be a RegistrationRequest; any other PangeaRequest subtype makes this cast
     * throw ClassCastException.
     */
    public RegisterPostAsynTask(Context context, String url, PangeaRequest request, OnReuqestListener listener) {
        super(context, url, request, listener);
        mRequest = (RegistrationRequest)request;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BufferedReader reader = null;
        boolean status = false;
        try{
            HttpClient httpClient = new DefaultHttpClient();
            // Only the connect phase is limited, to 10000 ms (10 seconds); reading the response
            // has no timeout set here.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
            HttpPost httpPost = new HttpPost(mServerUrl);

            // Only email, game_id, username and password go into the form body; the other
            // RegistrationRequest fields are not sent.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
            nameValuePairs.add(new BasicNameValuePair("email", mRequest.email));
            nameValuePairs.add(new BasicNameValuePair("game_id",  "YOUR_GAME_ID"));
            nameValuePairs.add(new BasicNameValuePair("username", mRequest.username));
            nameValuePairs.add(new BasicNameValuePair("password", mRequest.password));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);

            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read and kept for every status, so onError receives the error body.
            String responseString = EntityUtils.toString(response.getEntity());
            // Any status other than 200, such as 201 or 400, counts as failure even though the
            // body is kept.
            if (statusCode == 200) {
                mServerResult = responseString;
                status = true;
            }
            else {                
                mServerResult = responseString;
                status = false;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            status = false;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                }
            }
        }        
        return status;
    }

    @Override
    public void onPostExecute(Boolean requesStatus) {
        // With a null listener the outcome is dropped silently on both branches.
        if(requesStatus) {
            if (listener != null) listener.onResult(mServerResult);
        }
        else {
            if (listener != null) listener.onError(mServerResult);
        }
    }
}
