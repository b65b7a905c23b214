/*
 * Shows a registration form and creates an account through RegisterPostAsynTask, or switches to
 * the sign-in screen. On submit, the email must match a simple format, every other field needs at
 * least two characters, and the two passwords must be equal. Only then is the request posted to
 * the register path under Info.URL. RegisterCallback handles the reply. On success it saves the
 * session, returns the profile in the gtoken_data extra with RESULT_OK and notifies Unity. On
 * failure it shows a server message when one parses and finishes with RESULT_CANCELED.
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
import com.garsario.dragonpuzzlequest.gtoken.request.RegistrationRequest;
import com.garsario.dragonpuzzlequest.gtoken.response.MessageResp;
import com.garsario.dragonpuzzlequest.gtoken.response.NewGTokenProfile;
import com.garsario.dragonpuzzlequest.gtoken.response.RegistrationResp;
import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GTokenSignupActivity extends Activity {
	EditText mEmail;
	EditText mUsername;
	EditText mPassword;
	EditText mConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gtoken_sign_up);
		mEmail = (EditText) findViewById(R.id.gtoken_email);
		mUsername = (EditText) findViewById(R.id.gtoken_username);
		mPassword = (EditText) findViewById(R.id.gtoken_password);
		mConfirmPassword = (EditText) findViewById(R.id.gtoken_confirm_password);

		Button login = (Button) findViewById(R.id.gtoken_login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This screen finishes right after launching sign-in, so only the sign-in screen
				// remains to complete the login.
				Intent dialogIntent = new Intent(getBaseContext(), GTokenSigninActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(dialogIntent);
				finish();
			}
		});
		Button submit = (Button) findViewById(R.id.gtoken_registration_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Format checks run first; the password match is tested only after every field
				// passes, so a mismatch gets its own message.
				if (!isEmailValid(mEmail.getText().toString()) || !isValid(mPassword.getText().toString()) 
							|| !isValid(mConfirmPassword.getText().toString()) || !isValid(mUsername.getText().toString())) 
				{
					Toast.makeText(GTokenSignupActivity.this, "Invalid entry. Please try again!", Toast.LENGTH_LONG)
					.show();
					return;
				}
				
				if (mPassword != null && mConfirmPassword != null
						&& mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
					RegistrationRequest reg = new RegistrationRequest();
					reg.email = mEmail.getText().toString();
					reg.game_id = Info.GID;
					reg.username = mUsername.getText().toString();
					reg.password = mPassword.getText().toString();
					
					RegisterPostAsynTask task = new RegisterPostAsynTask(
							GTokenSignupActivity.this,
							Info.URL + "/api/1/account/register", reg,
							new RegisterCallback());

					task.execute();
				} else {
					Toast.makeText(GTokenSignupActivity.this, "Passwords don't match. Please try again", Toast.LENGTH_LONG)
					.show();
				}
			}
		});

	}

	class RegisterCallback implements PostAsynTask.OnReuqestListener {
		@Override
		public void onError(String data) {
			if (data!=null) {
				showMessage(data);
			}
			endNow();
		}

		@Override
		public void onResult(String data) {
			// A null body cancels at once without any toast, unlike a body that fails to parse.
			if (data==null) {
				endNow();
				return;	
			}
			RegistrationResp resp = RegistrationResp.getResp(data);
			if (resp == null){
				showMessage(data);
				endNow();
				return;
			}
			// A false success flag or a missing session counts as a failure even when the body
			// parsed.
			if (resp.session == null || !resp.success) {
				showMessage(data);
				endNow();
				return;
			}
			/* Reg done */
			Application.getInstance().saveSession(resp.session);
			Intent returnIntent = new Intent();
			NewGTokenProfile p = new NewGTokenProfile();
			// The numeric uid is stored as text, e.g. 7 becomes "7".
			p.id = Integer.toString(resp.profile.uid);
			p.name = resp.profile.nickname;
			p.photo_url = "";
			returnIntent.putExtra("gtoken_data", p.toString());
			setResult(RESULT_OK, returnIntent);
			// If Unity's native library is not loaded, UnitySendMessage raises
			// UnsatisfiedLinkError. Catching it lets the activity still finish with RESULT_OK.
			try {
	        	UnityPlayer.UnitySendMessage("Main Camera", "AndroidCountryCodeCallback", PluginActivity.mCountryCode);
	        	UnityPlayer.UnitySendMessage("Main Camera", "GTokenLoginResult", p.toString());

	        } catch (java.lang.UnsatisfiedLinkError e) {
	        	//no-op
	        }
			finish();
			return;
		}	
	}
	
	private void endNow() {
		Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();		
	}
	
	private void showMessage(String data) {
		MessageResp mresp = MessageResp.getResp(data);
		if (mresp == null) {
			return;
		}
		if (mresp.message != null)
			Toast.makeText(getApplicationContext(), mresp.message, Toast.LENGTH_LONG)
					.show();	
	}
	private boolean isValid(String val) {
		if (val==null || val.length()<=1) {
			return false;
		}
		return true;
	}
	
	private boolean isEmailValid(String email) {
		if (email == null || email.length()<=1) {
			return false;
		}
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(email);
        boolean matchFound = m.matches();
		return matchFound;
	}
}
