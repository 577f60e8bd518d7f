/*
 * Edits one delivery address, either a new one or an existing one passed in by the caller, and
 * posts it to the server. initView reads the "title", "type" and, for type 1, "addritem" extras,
 * prefills the fields for an edit, and wires a shared text watcher that sets isUpdata and swaps
 * the menu icon. Choosing a region goes through an MboxAddressDialog whose confirm button copies
 * the picked province and city into mCurrentProviceName and mCurrentCityName. Once isUpdata is
 * true, the title menu button calls addUserAddr, and netHandler takes the reply, finishing the
 * screen when the head code is 1.
 */
package com.valsafen.db.main.my;

import Model.HeadModel;
import Model.my.addrLists;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import widget.MyEdit3;
import widget.TitleMenu.MyMenu;
import widget.dialog.MboxAddressDialog;

public class MyNewAddressActivity extends BaseActivity implements
		View.OnClickListener {
    
	// declare volley's requestQueue;
	public RequestQueue mQueue = null;
	
	private MyEdit name = null;
	private MyEdit phone = null;
	private MyEdit3 area = null;
	private MyEdit deit = null;
	private MboxAddressDialog.Builder builder;
	/**
	 * Province and city sent with the address; for a new address they stay empty until the region
	 * dialog is confirmed, and for an edit they start from additems.
	 */
	private String  mCurrentProviceName = "";
	private String  mCurrentCityName = "";
	
	private String titlename;
	/**
	 * 0 for a new address, 1 for an edit of additems; it stays 0 when there are no extras or no
	 * "type" extra.
	 */
	private int type;
	private int classifyId;
	/**
	 * Set by myTextWatcher; the menu button sends nothing while it is false.
	 */
	private boolean isUpdata = false;
	MyMenu main_title;
	
	private int lastItem = 0;
	// imageloader
	private ImageLoader mImageLoader;
	
	/**
	 * The progress dialog opened by the menu click is closed on both success and error.
	 */
	private NetHandler netHandler = new NetHandler() {
		
		@Override
		public void success(RequestBean req, String data) {
			closeProgressDialog();
			// Only add-address replies are handled; a head code of 1 shows the server message and
			// closes the screen, while any other code or an unparsed head shows the same failure
			// toast and leaves the form open.
			if(req.getUrl().contains("/addUserAddr")){
				HeadModel headinfo = GsonUtils.gsonElement2Bean(data,
						"head", HeadModel.class);
				if (headinfo != null) {
					if (headinfo.getCode() == 1) {
						Tools.myToast(MyNewAddressActivity.this,R.drawable.icon_toast_ok,headinfo.getMsg(),Toast.LENGTH_SHORT);
						MyNewAddressActivity.this.finish();
					}else{
						Tools.myToast(MyNewAddressActivity.this,R.drawable.icon_toast_close,"更改失败！",Toast.LENGTH_SHORT);	
					}
				}else{
					Tools.myToast(MyNewAddressActivity.this,R.drawable.icon_toast_close,"更改失败！",Toast.LENGTH_SHORT);	
				}
			}

		}

		@Override
		public void error(RequestBean req, String data) {
			closeProgressDialog();
			Tools.myToast(MyNewAddressActivity.this,R.drawable.icon_toast_close,data,Toast.LENGTH_SHORT);	
		}
	};
	/**
	 * The address being edited; set only when type is 1, and read for its fields and addrId.
	 */
	private addrLists additems=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarSupportNavigateUp();

		this.setContentView(R.layout.my_new_address_act);
		
		this.initView();

	}
	
    private void initView() {
        MyApplication application = (MyApplication) this.getApplication();
        mImageLoader = application.mImageLoader;
        
        mQueue = application.mQueue;
        
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			titlename = bundle.getString("title");
			type = bundle.getInt("type");
			// For type 1 the caller must put an addrLists under "addritem", since the prefill
			// below and the edit request dereference it.
			if(type==1)
				additems = (addrLists)bundle.getSerializable("addritem");
		}
		
		main_title = (MyMenu) this.findViewById(R.id.main_title);
		main_title.setTitlename(titlename);
		main_title.setOn_back_ly(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyNewAddressActivity.this.finish();
			}
		});
		main_title.setOn_menu_rl(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before the watcher has set isUpdata does nothing.
				if (isUpdata) {
					openProgressDialog();
					// A new address is sent with id -1 and the region chosen in the dialog; an
					// edit sends its addrId and the region, which starts as the one in additems.
					if(type==0)
					addUserAddr(v.getContext(), -1,DefPublic.UserInfo.token, mCurrentProviceName, mCurrentCityName,
							name.getText(), phone.getText(), deit.getText());
					else
						addUserAddr(v.getContext(), additems.addrId,DefPublic.UserInfo.token, mCurrentProviceName, mCurrentCityName,
								name.getText(), phone.getText(), deit.getText());
				}
			}
		});
        
		myTextWatcher textchange = new myTextWatcher("");
		name = (MyEdit) MyNewAddressActivity.this.findViewById(R.id.name);
		phone = (MyEdit) MyNewAddressActivity.this.findViewById(R.id.phone);
		area = (MyEdit3) MyNewAddressActivity.this.findViewById(R.id.area);
		deit = (MyEdit) MyNewAddressActivity.this.findViewById(R.id.deit);
		// The fields are filled here, before setOnTextChange registers the watcher; the region
		// fields take the stored province and city, so an edit that skips the dialog sends them
		// again.
		if(type==1)
		{
			name.setText(additems.userName);
			phone.setText(additems.mobile);
			area.setText(additems.proviceName+additems.cityName);
			deit.setText(additems.addr);		
			mCurrentProviceName = additems.proviceName;
			mCurrentCityName = additems.cityName;
		}
		
		name.setOnTextChange(textchange);
		phone.setOnTextChange(textchange);
		area.setOnTextChange(textchange);
		deit.setOnTextChange(textchange);
		area.setOnClickListener(this);
		// Both this listener and onClick for R.id.area open the same region dialog; the builder is
		// kept in a field because the confirm callback reads the picked names from this.builder.
		area.setOnEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new MboxAddressDialog.Builder(v.getContext());

				builder.setLeftBtn("取消", null);

				builder.setRightBtn("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Province and city are shown with no separator, so "A" and "B" show as
						// "AB", but they are stored apart for the request.
						MyNewAddressActivity.this.area.setText(MyNewAddressActivity.this.builder.mCurrentProviceName
								+ MyNewAddressActivity.this.builder.mCurrentCityName);
						
						MyNewAddressActivity.this.mCurrentProviceName = MyNewAddressActivity.this.builder.
									mCurrentProviceName;
						MyNewAddressActivity.this.mCurrentCityName = MyNewAddressActivity.this.builder.
									mCurrentCityName;
					}
				});
				MboxAddressDialog mboxs = builder.create();
				mboxs.show();
			}
		});
    }
    
	/**
	 * One instance is shared by all four fields, so any edit re-checks the whole form.
	 */
	class myTextWatcher implements TextWatcher {
		private String inVal = "";

		public myTextWatcher(String val) {
			inVal = val;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The test is that each getText() result is non-null, not its length; passing shows
			// icon_qq and enables sending, failing shows ic_delete and blocks it.
			if (name.getText()!= null
					&& phone.getText() != null&& area.getText() != null
					&& deit.getText() != null) {
				isUpdata = true;
				main_title.setMenuIcon(R.drawable.icon_qq);
			} else {
				isUpdata = false;
				main_title.setMenuIcon(R.drawable.ic_delete);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area:
			this.builder = new MboxAddressDialog.Builder(this);

			builder.setLeftBtn("取消", null);

			builder.setRightBtn("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyNewAddressActivity.this.area.setText(MyNewAddressActivity.this.builder.mCurrentProviceName
							+ MyNewAddressActivity.this.builder.mCurrentCityName);
					
					MyNewAddressActivity.this.mCurrentProviceName = MyNewAddressActivity.this.builder.
								mCurrentProviceName;
					MyNewAddressActivity.this.mCurrentCityName = MyNewAddressActivity.this.builder.
								mCurrentCityName;
				}
			});
			MboxAddressDialog mboxs = builder.create();
			mboxs.show();
			break;
		default:
			break;
		}
	}
	
    /**
     * Builds the request with userRouter and queues it on the application's shared Volley queue;
     * the reply comes later in netHandler. id is -1 for a new address, or the addrId being edited.
     */
    private void addUserAddr(Context context, int id,String token,String province,String cityName,String name,String mobile,String addr){
		userRouter userrouter = new userRouter(context);
		NormalPostRequest postReq = new NormalPostRequest(userrouter.addUserAddr(id,token, 
				province, cityName, name, mobile, addr),
				netHandler);

		mQueue.add(postReq.getReq());
    }

	// for handler
	private Handler regHandler = new Handler() {
		// 2.定义处理消息的方法：
		@Override
		public void handleMessage(Message msg) {
		}
	};

	int time = 60;

}
