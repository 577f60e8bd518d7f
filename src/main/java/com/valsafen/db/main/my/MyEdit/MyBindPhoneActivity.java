/*
 * Lets a user bind a phone number by entering the number, a verification code and a password, then
 * submitting them. The resend button posts a code request, and the submit button posts a
 * perfectPwd request after a local password length check. Every request goes through the shared
 * request queue and reports back to the single netHandler, which decides what to do by matching a
 * substring of the request URL. A successful code request starts a once-per-second countdown on
 * regHandler that disables the resend button and uses the shared time field.
 */
package com.valsafen.db.main.my.MyEdit;

import Model.HeadModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.userRouter;

import tool.GsonUtils;
import tool.Tools;

import widget.MyEdit;
import widget.TitleMenu.MyMenu;

public class MyBindPhoneActivity extends BaseActivity implements View.OnClickListener{
	MyMenu main_title;//actionbar
	public RequestQueue mQueue=null;
	private ImageLoader mImageLoader;
	private RelativeLayout info=null;
	private EditText input=null;
	private ImageView status=null;
	private Button btn=null;
	
	private RelativeLayout phone=null;
	private MyEdit reg_phone=null;
	private Button reg_bt_code=null,reg_bt_code2=null;
	private MyEdit reg_code=null;
	private MyEdit reg_pwd=null;
	
	/**
	 * Each flag records whether the phone, code or password field currently holds text, and is
	 * kept up to date by the matching watcher in initView.
	 */
	private boolean isphone=false,iscode=false,ispwd=false;

	
	private RelativeLayout sex_rl=null;
	private RelativeLayout men_rl=null;
	private RelativeLayout women_rl=null;
	private ImageView men_img=null;
	private ImageView women_img=null;
	private boolean ismen=true;
	
	
	private int type;                 
	private int classifyId; 
	
	private int lastItem=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();
		setContentView(R.layout.my_bind_phone_act);
		initView();
	}
	
	private void initView(){
		// The image loader and request queue come from the application object, so all requests
		// share its single queue instead of creating one here.
		MyApplication application=(MyApplication)getApplication();
		mImageLoader=application.mImageLoader;
		mQueue=application.mQueue;
		
		main_title=(MyMenu)findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		phone=(RelativeLayout)findViewById(R.id.phone);
		reg_phone=(MyEdit)findViewById(R.id.reg_phone);
		
		reg_bt_code=(Button)findViewById(R.id.reg_bt_code);
		reg_bt_code2=(Button)findViewById(R.id.reg_bt_code2);
		
		reg_code=(MyEdit)findViewById(R.id.reg_code);
		reg_pwd=(MyEdit)findViewById(R.id.reg_pwd);
		
		

		btn=(Button)findViewById(R.id.btn);
		btn.setOnClickListener(this);
		
		
		reg_bt_code.setOnClickListener(this);
		reg_bt_code2.setOnClickListener(this);
		
		
		
		reg_phone.setOnTextChange(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows reg_bt_code2, the only code button onClick handles, so a
				// code can only be requested once something is typed; clearing the field swaps
				// back to reg_bt_code.
				if(reg_phone.getText()!=null&&reg_phone.getText().length()>0){
					reg_bt_code.setVisibility(View.GONE);
					reg_bt_code2.setVisibility(View.VISIBLE);
					isphone=true;
				}else{
					isphone=false;
					reg_bt_code.setVisibility(View.VISIBLE);
					reg_bt_code2.setVisibility(View.GONE);
				}
			}

        });
		
		
		reg_pwd.setOnTextChange(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s) {
				if(reg_pwd.getText()!=null&&reg_pwd.getText().length()>0){
					ispwd=true;
				}else{
					ispwd=false;
				}
			}
        });
		
		reg_code.setOnTextChange(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void afterTextChanged(Editable s) {
				if(reg_code.getText()!=null&&reg_code.getText().length()>0){
					iscode=true;
				}else{
					iscode=false;
				}
			}
        });
	}
	/**
	 * One listener serves both buttons and the men/women rows, branching on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn: 
			String phones=reg_phone.getText();
			String reg_codes=reg_code.getText();
			String reg_pwds=reg_pwd.getText();
			// Only the password length is checked before submitting, and it must be 6 to 15
			// characters: "abc12" (5) and a 16-character entry are both rejected, while "abc123"
			// passes.
			if(reg_pwds.length()<6||reg_pwds.length()>15){
				Tools.myToast(this,R.drawable.icon_toast_close,"密码输入不规范",Toast.LENGTH_SHORT);
				return;
			}
			// The dialog opened here is closed by netHandler on success or on error.
			openProgressDialog();
			perfectPwd(MyBindPhoneActivity.this,phones,reg_codes,reg_pwds,DefPublic.UserInfo.token);
			break;
		case R.id.reg_bt_code2: 
			//重新发送验证码
			String phone= reg_phone.getText().toString();
			
			// Numbers shorter than 11 characters are rejected, so a 10-digit entry only shows the
			// toast and sends nothing.
			if(phone==null||phone.length()<11){
				Tools.myToast(this,R.drawable.icon_toast_ok,"请输入正确的手机号码！",Toast.LENGTH_SHORT);
				return;
			}
			// The type value 3 is passed unchanged to the router's validateMobileCode request.
			validateMobileCode(this,phone,3);
			break;
		case R.id.men_rl:
			ismen=true;
			break;
		case R.id.women_rl:
			ismen=false;
			break;
		}
	}
	
	
	
	
	/**
	 * Builds the edit request with DefPublic.UserInfo.token rather than the token argument, then
	 * queues it; the reply is handled by the "/editUserInfo" branch.
	 */
	private void editUserInfo(Context context,String token,String mobile,String email,String username,String sex,String address,String realName,String identityCard,String userLogo){
		userRouter userrouter=new userRouter(context);
		NormalPostRequest postReq=new NormalPostRequest(userrouter.editUserInfo(DefPublic.UserInfo.token,mobile,email,username,sex,address,realName,identityCard,userLogo),netHandler);
		mQueue.add(postReq.getReq());
	}
	
	private void validateMobileCode(Context context,String mobile,int type){
		userRouter userrouter=new userRouter(context);
		NormalPostRequest postReq=new NormalPostRequest(userrouter.validateMobileCode(mobile,type),netHandler);
		mQueue.add(postReq.getReq());
	}
	
	private void modifyMobile(Context context,String mobile,String verCode,String oldPwd,String token){
		userRouter userrouter=new userRouter(context);
		NormalPostRequest postReq=new NormalPostRequest(userrouter.modifyMobile(mobile,verCode,oldPwd,token),netHandler);
		mQueue.add(postReq.getReq());
	}
	
	/**
	 * Queues the bind request, whose reply is handled by the "/perfectPwd" branch of netHandler.
	 */
	private void perfectPwd(Context context,String mobile,String verCode,String pwd,String token){
		userRouter userrouter=new userRouter(context);
		NormalPostRequest postReq=new NormalPostRequest(userrouter.perfectPwd(mobile,verCode,pwd,token),netHandler);
		mQueue.add(postReq.getReq());
	}

	
	/**
	 * The field is initialized when the activity is constructed, before onCreate, so it already
	 * exists when any request method passes it.
	 */
	private NetHandler netHandler=new NetHandler(){
		@Override
		public void success(RequestBean bean,String response) {
			// The progress dialog is closed for every successful reply, including code requests
			// that did not open one.
			closeProgressDialog();
			// Replies are routed by URL substring, so each endpoint path has to stay unique within
			// the URLs this activity sends.
			if(bean.getUrl().contains("/editUserInfo")){
				// Only the "head" element is parsed; a null result means the reply had no usable
				// head and gives a generic failure toast.
				HeadModel data=GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if(data!=null){
					if(data.getCode()==1){
						Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_ok,data.getMsg(),Toast.LENGTH_SHORT);
						Intent intent=new Intent();
						intent.setAction(DefPublic.BROADCAST_ACTIVITY_EDITUSERINFO_REFLASH);
						intent.putExtra("reflash", "updata_userdeit");
						sendBroadcast(intent);
						finish();
					}else{
						Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_close,data.getMsg(),Toast.LENGTH_SHORT);
					}
				}else{
					Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_close,"更改失败！",Toast.LENGTH_SHORT);
				}
			}else if(bean.getUrl().contains("/validateMobileCode")){
				HeadModel data=GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if(data!=null){
					if(data.getCode()==1){
						Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_ok,data.getMsg(),Toast.LENGTH_SHORT);
						// The first tick runs one second after the reply. Each tick lowers time
						// and reposts itself, so 60 becomes 59 with text "59秒后重发". After the tick
						// that shows 0, the next tick finds time at 0, makes the button clickable
						// again and resets time to 60, roughly 61 seconds in all.
						regHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								if(time>0){
									time--;
									reg_bt_code2.setClickable(false);
									reg_bt_code2.setText(time+"秒后重发");
									regHandler.postDelayed(this, 1000);
								}else{
									reg_bt_code2.setClickable(true);
									reg_bt_code2.setText("重新发送");
									time=60;
									regHandler.removeCallbacks(this);
								}
							}
						},1000);
					}else{
						Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_close,data.getMsg(),Toast.LENGTH_SHORT);
					}
				}else{
					Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_close,"更改失败！",Toast.LENGTH_SHORT);
				}
			}else if(bean.getUrl().contains("/perfectPwd")){
				HeadModel data=GsonUtils.gsonElement2Bean(response, "head", HeadModel.class);
				if(data!=null){
					if(data.getCode()==1){
						Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_ok,data.getMsg(),Toast.LENGTH_SHORT);
						Intent intent=new Intent();
						intent.setAction(DefPublic.BROADCAST_ACTIVITY_EDITUSERINFO_REFLASH);
						intent.putExtra("reflash", "updata_userdeit");
						sendBroadcast(intent);
						// Besides the profile refresh broadcast, a login broadcast goes out before
						// the screen closes.
						Intent loginIntent=new Intent();
						loginIntent.setAction(DefPublic.BROADCAST_LOGININ);
						sendBroadcast(loginIntent);
						finish();
					}else{
						Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_close,data.getMsg(),Toast.LENGTH_SHORT);
					}
				}else{
					Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_close,"绑定失败！",Toast.LENGTH_SHORT);
				}
			}

		}
		@Override
		public void error(RequestBean bean,String error) {
			// Network errors close the dialog and show the error text as given.
			closeProgressDialog();
			Tools.myToast(MyBindPhoneActivity.this,R.drawable.icon_toast_close,error,Toast.LENGTH_SHORT);
		}
	};
    /**
     * The handler is used only for postDelayed. It is created on the thread that constructs the
     * activity, so the countdown runnable runs on that thread and can update the button.
     */
    private Handler regHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
           
        }
    };
	
    /**
     * This is the number of seconds left in the countdown. It starts at 60, only the countdown
     * runnable changes it, and it is reset to 60 when the countdown ends.
     */
    int time=60;
	
	
	
	
	
	
	/**
	 * This watcher compares the text of input with the value it was given. It shows the delete
	 * icon in the title menu on an exact match and the other icon otherwise.
	 */
	class myTextWatcher implements TextWatcher{
		private String inVal="";
		public myTextWatcher(String val){
			inVal=val;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String text=input.getText().toString();
			if(text!=null&&text.equals(inVal)){
				main_title.setMenuIcon(R.drawable.ic_delete);
			}else{
				main_title.setMenuIcon(R.drawable.icon_qq);
			}
		}
	}
	
}
