/*
 * Shows a security menu with three icons (bind email, find password, reset password) and swaps one
 * sub-form at a time into a single container. The bind-email and find-password icons, and the
 * form's forget link, first send an account validation request. Its response code picks the form:
 * 0 opens the bind-email form, 242 the find-password form, and any other code shows a toast. The
 * reset icon opens the update-password form directly. Each form's button runs a request task that
 * shows loading in onStart and hides it on success or error. A result code of 0 returns to the
 * menu through switchView, which keeps currentView in step with what the container holds.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevia.paysdk.utils.Utils;

/**
 * Serves as the click listener for the three icons and for each form's controls, so onClick tells
 * sources apart by comparing the view with the fields that hold the latest inflated form.
 */
public class SecurityCenterFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private View rootView;

    private LinearLayout centerMain; 
    
    private RelativeLayout  bindRel, findRel, changeRel;
    
    private LinearLayout  container;
    
    private ImageView bindEmailIcon;
    
    private ImageView findPwdIcon;
    
    private ImageView resetPwdIcon;
    
    /**
     * The view the container now holds; handleKey compares it with centerMain to decide whether
     * back returns to the menu or closes the fragment.
     */
    private View currentView; 
    
    int status = 0;
    
    int selectedMode = 0;

    /**
     * Reassigned each time the bind-email form is inflated, so they always point at the form now
     * shown.
     */
    private EditText passwordEdt, emailEdt;

    private Button bindButton;

    private Button confirmUpdateButton;
    
    private Button findPwdButton;

    /**
     * Reassigned each time the update-password form is inflated; onClick reads the old and new
     * passwords from them.
     */
    private EditText oldPasswordEdt, newPasswordEdt, reenterPasswordEdt;
    
    /**
     * Filled from the validation response when the find-password form is built; the send button
     * reads the address back from emailView.
     */
    private TextView findUsernameView, emailView, noticeView;

    private TextView forgetView;
    
    /**
     * Loaded once in onCreateView and reused to shake whichever field fails validation.
     */
    Animation shakeAnimation = null;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be created with an arguments bundle, or this throws; if the "status"
        // key is absent, getInt returns 0.
        status=getArguments().getInt("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout attributes are not applied by the
        // inflater.
        rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"com_prinevia_paysdk_layout_transaction_security_center"), null);
        centerMain = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(getActivity(),"center_main"));
        // Starts as the menu, so a back press before any form is opened takes the last branch of
        // handleKey and closes the fragment.
        currentView = centerMain;
        
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
        		ResourceUtils.getAnimId(getActivity(),"com_prinevia_paysdk_shake"));
        bindRel = (RelativeLayout)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"bind_rel"));
        // INVISIBLE hides this row but keeps its space in the layout, unlike GONE.
        bindRel.setVisibility(View.INVISIBLE);
        findRel = (RelativeLayout)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"find_rel"));
        changeRel = (RelativeLayout)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"change_rel"));

        bindEmailIcon = (ImageView)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"bind_email"));
        findPwdIcon = (ImageView)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"find_pwd"));
        resetPwdIcon = (ImageView)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"reset_pwd"));
        
        this.container =(LinearLayout)rootView.findViewById(ResourceUtils.getViewId(getActivity(),"mcontainer"));
        
        this.bindEmailIcon.setOnClickListener(this);
        this.findPwdIcon.setOnClickListener(this);
        this.resetPwdIcon.setOnClickListener(this);
        
        this.bindEmailIcon.setOnTouchListener(this);
        this.findPwdIcon.setOnTouchListener(this);
        this.resetPwdIcon.setOnTouchListener(this);

        
        // The bind-email drawable is decoded only to read its pixel size for the icons' aspect
        // ratio, then recycled at once.
        Bitmap original = BitmapFactory.decodeResource(getActivity().getResources(), ResourceUtils.getDrawableId(getActivity(),"com_prinevia_paysdk_bind_email"));
		int width = original.getWidth();
		int height = original.getHeight();
		original.recycle();
		int layoutWidth;
		// In landscape the icon row spans 67% of the long side; otherwise it spans the whole short
		// side. For example, a long side of 1920 gives 1920*67/100 = 1286.
		if(userCenter.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			layoutWidth=userCenter.getScreenLongSide()*67/100;
		}else{
			layoutWidth=userCenter.getScreenShortSide();
		}
		
		// Each icon gets a third of the row width, and its height keeps the drawable's ratio, with
		// multiplication done before the integer division. For example, a width of 1080 and a
		// 200x150 drawable give 360 by 1080*150/600 = 270. All three icons use the bind-email
		// drawable's ratio.
		RelativeLayout.LayoutParams bindEmailParams = new RelativeLayout.LayoutParams(layoutWidth/3, layoutWidth*height/(width*3));
		RelativeLayout.LayoutParams findPwdParams = new RelativeLayout.LayoutParams(layoutWidth/3, layoutWidth*height/(width*3));
		RelativeLayout.LayoutParams resetPwdParams = new RelativeLayout.LayoutParams(layoutWidth/3, layoutWidth*height/(width*3));
		bindEmailIcon.setLayoutParams(bindEmailParams);
		findPwdIcon.setLayoutParams(findPwdParams);
		resetPwdIcon.setLayoutParams(resetPwdParams);
        return rootView;
    }

    @Override
    public void onResume()
    {
    	
        super.onResume();
        
        userCenter.setTopTitle("Security Center");
        
    	Log.i("dsy", userCenter.getExtraOffset()+"");
   
    }

    @Override
    public void onClick(View v){
    	// Every click hides the soft keyboard first, whichever view was tapped.
    	Utils.hideSoftInput(userCenter);
    	// A form's controls are compared only after that form has been inflated; until then the
    	// field is null, and equals(null) is false.
    	if(v.equals(bindEmailIcon)){
    		validateAccount(0);
    	}else if (v.equals(findPwdIcon)){
    		validateAccount(1);
    	}else if(v.equals(resetPwdIcon)){
    		showUpdatePasswordView();
    	}else if(v.equals(bindButton)){
    		bindEmail();
    	}else if(v.equals(findPwdButton)){
    		// The address comes from the label filled by showFindPasswordView, not from user
    		// input.
    		String email = emailView.getText().toString();
    		SendEmailTask task = new SendEmailTask(getActivity()) {
                 protected void onStart() {
                     super.onStart();
                     showLoading();
                 }
                 @Override
                 protected void onSuccess(SendEmailResponse result) {
                     super.onSuccess(result);
                     hideLoading();
                     // Code 0 shows the sent toast and returns to the menu; any other code shows
                     // the server message and stays on the form.
                     if(result.getCode() == 0) {
                    	 Toast.makeText(getActivity(), userCenter.getResources().getString(ResourceUtils.getStringId(userCenter,"com_prinevia_paysdk_string_securityfragment_emailsended_toast")), Toast.LENGTH_LONG).show();
                    	 switchView(centerMain);
                     } else {
                    	 Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
                     }
                 }
                 @Override
                 protected void onError(ErrorResult errorResult) {
                     super.onError(errorResult);
                     // On error the loading indicator is hidden, with no message to the user.
                     hideLoading();
                 }
             };
             SendEmailRequest sendEmailRequest = new SendEmailRequest();
             sendEmailRequest.setUserId(PreferenceHelper.getInstance(getActivity()).getUserId());
             sendEmailRequest.setEmail(email);
             task.execute(sendEmailRequest);
    	}else if(v.equals(confirmUpdateButton)){
    		// The user name comes from preferences, not from the form.
    		String userName = PreferenceHelper.getInstance(getActivity()).getUserName();
    		String oldp = oldPasswordEdt.getText().toString();
    		String newp = newPasswordEdt.getText().toString();
    		// Fields are checked in order. Only the first failing field shakes, and no request is
    		// sent. The old password is only checked for being non-empty; the new one and its
    		// retyping by checkPasswords, as registration checks them.
    		if(TextUtils.isEmpty(oldp)){
    			Toast.makeText(getActivity(), userCenter.getResources().getString(ResourceUtils.getStringId(getActivity(),
                        "com_prinevia_paysdk_string_wrong_password")), Toast.LENGTH_LONG).show();
    			oldPasswordEdt.startAnimation(shakeAnimation);
    		}else if(checkPasswords(newPasswordEdt, reenterPasswordEdt)){
    			//do update
    			UpdatePasswordRequest request = new UpdatePasswordRequest();
    			request.setUserName(userName);
    			request.setOldPassword(oldp);
    			request.setNewPassword(newp);
    			new UpdatePasswordTask(getActivity()){
    				protected void onStart(){
    					showLoading();
    				}
    				
    				protected void onSuccess(UpdatePasswordResponse result){
    					super.onSuccess(result);
    					hideLoading();
    					if(result.getCode()==0){
    						// Returns to the menu before the success toast is shown.
    						switchView(centerMain);
    						Toast.makeText(getActivity(), "Update Success", Toast.LENGTH_LONG).show();
    					}else{
    						Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();;
    					}
    				}
    				
    				protected void onError(ErrorResult result){
    					super.onError(result);
    					hideLoading();
    					// The same message is shown for every error result, whatever its cause.
    					Toast.makeText(getActivity(), "Timeout Update Failed", Toast.LENGTH_LONG).show();
    				}
    			}.execute(request);
    		}
    		
    	}else if(v.equals(forgetView)){
    		validateAccount(2);
    	}
    }

    /**
     * Builds the bind-email form from a successful validation. The response's email prefills the
     * field only when it is non-null and non-empty. The view gets MATCH_PARENT params because it
     * was inflated without a parent.
     */
    private void showBindEmailView(final ValidateResponse validateResponse){
    	View bindEmailView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(),
        		"com_prinevia_paysdk_layout_bind_email"), null);
    	this.passwordEdt = (EditText)bindEmailView.findViewById(ResourceUtils.getViewId(getActivity(),"password_edt"));
    	this.emailEdt = (EditText)bindEmailView.findViewById(ResourceUtils.getViewId(getActivity(),"email_edt"));
    	if(!TextUtils.isEmpty(validateResponse.getEmail())){
    		this.emailEdt.setText(validateResponse.getEmail());
    	}
    	this.bindButton = (Button)bindEmailView.findViewById(ResourceUtils.getViewId(getActivity(),"bind_btn"));
    	this.bindButton.setOnClickListener(this);
		        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bindEmailView.setLayoutParams(params);
        switchView(bindEmailView);
    }
    
    /**
     * Sends the stored user id for validation; the response code then decides which form, if any,
     * is shown.
     */
    private void validateAccount(int status){
    	ValidateRequest request = new ValidateRequest();
    	request.setUserId(PreferenceHelper.getInstance(getActivity()).getUserId());
		new ValidateTask(getActivity()){
			protected void onStart(){
				super.onStart();
				showLoading();
			}
			protected void onSuccess(ValidateResponse result){
				super.onSuccess(result);
				hideLoading();
                // A null result and any unlisted code get the same toast as a failed request.
                if(result!=null){
                	if(result.getCode()==0){
                		showBindEmailView(result);
                	}else if(result.getCode()==242){
            			// The user name fills the user name label.
            			showFindPasswordView(result.getEmail(), result.getUserName());
                	}else{
                		Toast.makeText(getActivity(), "Valid faied", Toast.LENGTH_LONG).show();
                	}
                }else{
                	Toast.makeText(getActivity(), "Valid faied", Toast.LENGTH_LONG).show();
                }
                
			}
			protected void onError(ErrorResult result){
				super.onError(result);
				hideLoading();
				Toast.makeText(getActivity(), "Valid faied", Toast.LENGTH_LONG).show();
			}
		}.execute(request);
    }
    
    private void bindEmail(){
    	String email = emailEdt.getText().toString();
    	// mail is not match
    	if (!email.matches("^([.|a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,}){1,})$")) {
    		emailEdt.startAnimation(shakeAnimation);
    		Toast.makeText(getActivity(), userCenter.getResources().getString(ResourceUtils.getStringId(getActivity(),"com_prinevia_paysdk_string_email_not_match")), Toast.LENGTH_LONG).show();
    		// An invalid address shakes the field and returns without sending any request.
    		return;
    	} else {    		
    		// bind email
    		BindEmailRequest request = new BindEmailRequest();
    		// The account is named by the stored user name, not by anything typed on the form.
    		String userName = PreferenceHelper.getInstance(getActivity()).getUserName();
    		request.setUserName(userName);
    		request.setEmail(email);
    		new BindEmailTask(getActivity()){
    			protected void onStart(){
    				super.onStart();
    				showLoading();
    			}
    			protected void onSuccess(BindEmailResponse result){
    				super.onSuccess(result);
    				hideLoading();
    				if(result.getCode()==0){
    					Toast.makeText(getActivity(), "Email has been send.", Toast.LENGTH_LONG).show();
    					switchView(centerMain);
    				}else{
    					Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
    				}
    			}
    			protected void onError(ErrorResult result){
    				super.onError(result);
    				hideLoading();
    				Toast.makeText(getActivity(), "Bind Failed", Toast.LENGTH_LONG).show();
    			}
    		}.execute(request);
    	}
    }
    
    /**
     * Opens the update-password form at once, with no validation request. Its forget link leads to
     * validateAccount, which can switch to the find-password form.
     */
    private void showUpdatePasswordView(){
    	
    	View updatePasswordView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(),
        		"com_prinevia_paysdk_layout_update_password"), null);
    	oldPasswordEdt = (EditText)updatePasswordView.findViewById(ResourceUtils.getViewId(getActivity(),"old_password"));
    	newPasswordEdt = (EditText)updatePasswordView.findViewById(ResourceUtils.getViewId(getActivity(),"new_password"));
    	reenterPasswordEdt = (EditText)updatePasswordView.findViewById(ResourceUtils.getViewId(getActivity(),"reenter_password"));
    	
    	confirmUpdateButton = (Button)updatePasswordView.findViewById(ResourceUtils.getViewId(getActivity(),"update_btn"));
    	confirmUpdateButton.setOnClickListener(this);
    	
    	forgetView = (TextView)updatePasswordView.findViewById(ResourceUtils.getViewId(userCenter,"forget_tv"));
    	forgetView.setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        updatePasswordView.setLayoutParams(params);
        switchView(updatePasswordView);
    }
    
    /**
     * Shows the user name and email returned by validation, plus a fixed notice. The button then
     * asks the server to mail this shown address.
     */
    private void showFindPasswordView(String email, String userName){
        View findPwdView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(),
        		"com_prinevia_paysdk_layout_find_password"), null);
              
        findUsernameView = (TextView)findPwdView.findViewById(ResourceUtils.getViewId(getActivity(),"findusername_tv"));
        emailView = (TextView)findPwdView.findViewById(ResourceUtils.getViewId(getActivity(),"email_tv")); 
        noticeView = (TextView)findPwdView.findViewById(ResourceUtils.getViewId(getActivity(),"notice_tv")); 
        

        findPwdButton = (Button)findPwdView.findViewById(ResourceUtils.getViewId(getActivity(),"find_pwd_btn"));
        findPwdButton.setOnClickListener(this);
        
        findUsernameView.setText(userName);
        emailView.setText(email);
        noticeView.setText(userCenter.getResources().getString(ResourceUtils.getStringId(userCenter,"com_prinevia_paysdk_string_securityfragment_sent_email_notify")));
        switchView(findPwdView);
    
    }
    
    // Key 100 closes the fragment; otherwise a sub view goes back to the main menu first.
    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        if(keyCode == 100) {
            userCenter.popFragment();
        } else if(this.currentView!=null&&!this.currentView.equals(this.centerMain)){
            switchView(centerMain);
        } else {
            centerMain = null;
            userCenter.popFragment();
        }
        // Returns false in every branch.
        return false;
    }

    /**
     * The parameter shadows the field, hence this.currentView. Clearing the container first leaves
     * it with exactly one child, and it lets a view that is already its child be added again,
     * since addView fails on a view that still has a parent.
     */
    private void switchView(View currentView){
    	container.removeAllViews();
    	this.currentView = currentView;
    	container.addView(this.currentView);
    }

	/**
	 * Shows the pressed background on ACTION_DOWN, and on ACTION_UP sets resource 0, which removes
	 * the background.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(view.equals(this.bindEmailIcon)){
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				this.bindEmailIcon.setBackgroundResource(ResourceUtils.getDrawableId(userCenter,"com_prinevia_paysdk_pressed_bg"));
			else if(event.getAction() == MotionEvent.ACTION_UP)
				this.bindEmailIcon.setBackgroundResource(0);
		}else if(view.equals(this.findPwdIcon)){
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				this.findPwdIcon.setBackgroundResource(ResourceUtils.getDrawableId(userCenter,"com_prinevia_paysdk_pressed_bg"));
			else if(event.getAction() == MotionEvent.ACTION_UP)
				this.findPwdIcon.setBackgroundResource(0);
		}else if(view.equals(this.resetPwdIcon)){
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				this.resetPwdIcon.setBackgroundResource(ResourceUtils.getDrawableId(userCenter,"com_prinevia_paysdk_pressed_bg"));
			else if(event.getAction() == MotionEvent.ACTION_UP)
				this.resetPwdIcon.setBackgroundResource(0);
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap and onClick runs.
		return false;
	}
}
