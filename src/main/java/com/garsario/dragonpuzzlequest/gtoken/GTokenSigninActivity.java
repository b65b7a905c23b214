/*
 * Shows a username and password form and signs the user in through LoginPostAsynTask. Each field
 * needs at least two characters before the request is posted to the login-password path under
 * Info.URL. LoginCallback handles the reply. On success it saves the session, returns a serialized
 * profile in the gtoken_data extra with RESULT_OK and notifies Unity. When the reply is an error
 * or does not report success, it shows the server message if one parses and finishes with
 * RESULT_CANCELED.
 */
package com.garsario.dragonpuzzlequest.gtoken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garsario.dragonpuzzlequest.Application;
import com.garsario.dragonpuzzlequest.PluginActivity;
import com.garsario.dragonpuzzlequest.R;
import com.garsario.dragonpuzzlequest.gtoken.request.LoginRequest;
import com.garsario.dragonpuzzlequest.gtoken.response.LoginResp;
import com.garsario.dragonpuzzlequest.gtoken.response.MessageResp;
import com.garsario.dragonpuzzlequest.gtoken.response.NewGTokenProfile;
import com.unity3d.player.UnityPlayer;

public class GTokenSigninActivity extends Activity {

	EditText mUsername;
	EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gtoken_sign_in);
		mUsername = (EditText) findViewById(R.id.gtoken_username);
		mPassword = (EditText) findViewById(R.id.gtoken_password);
		
		Button submit = (Button) findViewById(R.id.gtoken_login);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPassword.getText().toString()==null || mUsername.getText().toString()==null) {
					return;
				}
				// Rejects empty or one-character entries before any network call, e.g. "a" fails
				// and "ab" passes.
				if (!isValid(mPassword.getText().toString()) || !isValid(mUsername.getText().toString())) {
					Toast.makeText(GTokenSigninActivity.this, "Invalid password or username!", Toast.LENGTH_LONG)
					.show();
					return;
				}
				LoginRequest log = new LoginRequest();
				log.game_id = Info.GID;
				log.password = mPassword.getText().toString();
				log.username = mUsername.getText().toString();
				LoginPostAsynTask task = new LoginPostAsynTask(GTokenSigninActivity.this, Info.URL+"/api/1/account/login-password", log, new LoginCallback());
		        task.execute();
			}
		});
		
		
	}
	class LoginCallback implements PostAsynTask.OnReuqestListener{

		@Override
		public void onError(String data) {
			if (data!=null) {
				showMessage(data);
			}
			endNow();
		}

		@Override
		public void onResult(String data) {
			// A null body returns without finishing, so the form stays open for another attempt.
			if (data==null) return;
			LoginResp resp = LoginResp.getResp(data);
			if (resp == null) {
				showMessage(data);
				endNow();
			} else {
				// A reply that parsed still counts as a failure when success is false or no
				// session came back.
				if (resp.session==null || !resp.success) {
					showMessage(data);
					endNow();
					return;
				}
				Application.getInstance().saveSession(resp.session);
				Intent returnIntent = new Intent();
				NewGTokenProfile p = new NewGTokenProfile();
				// The numeric uid becomes a string id, e.g. 42 gives "42"; photo_url is left
				// empty.
				p.id = Integer.toString(resp.profile.uid);
				p.name = resp.profile.nickname;
				p.photo_url = "";
		    	returnIntent.putExtra("gtoken_data", p.toString());
				setResult(RESULT_OK, returnIntent);
				// Both Unity messages go to the Main Camera object. The catch lets the activity
				// still finish with its result when Unity's native library is not loaded.
				try {
            		UnityPlayer.UnitySendMessage("Main Camera", "AndroidCountryCodeCallback", PluginActivity.mCountryCode);
            		UnityPlayer.UnitySendMessage("Main Camera", "GTokenLoginResult", p.toString());
                } catch (java.lang.UnsatisfiedLinkError e) {
                	//no-op
                }
				finish();
			}
		}
		
	}
	/**
	 * Parses the body as a MessageResp and shows a toast only when parsing succeeds and a message
	 * is present; otherwise nothing is shown.
	 */
	private void showMessage(String data) {
		MessageResp mresp = MessageResp.getResp(data);
		if (mresp == null) {
			return;
		}
		if (mresp.message != null)
			Toast.makeText(getApplicationContext(), mresp.message, Toast.LENGTH_LONG).show();
	}
	private void endNow() {
		Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();		
	}
	private boolean isValid(String val) {
		if (val==null || val.length()<=1) {
			return false;
		}
		return true;
	}

}
