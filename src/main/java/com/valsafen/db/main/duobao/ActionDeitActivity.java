/*
 * Shows the text detail of one notice. It reads "title" and "content" from the launching intent's
 * extras, puts the title on the custom MyMenu header and renders the content as HTML in a
 * TextView. The header's back area closes the screen. ActionFragment starts it for notices whose
 * type is not 1.
 */
package com.valsafen.db.main.duobao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.BaseActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import widget.TitleMenu.MyMenu;

public class ActionDeitActivity extends BaseActivity implements View.OnClickListener {

	private ImageLoader mImageLoader;
	public RequestQueue mQueue = null;
	private String title="",content="";
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	int time = 60;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarSupportNavigateUp();
        setContentView(R.layout.action_notifi_deit_act);
        initView();
	}
	
	private void initView() {
		// The image loader and request queue are shared objects held by the application.
		MyApplication app = (MyApplication) getApplication();
        mImageLoader = app.mImageLoader;
        mQueue = app.mQueue;
		// The intent must carry extras; without them bundles is null and the getString calls throw
		// NullPointerException.
		Bundle bundles = getIntent().getExtras();
        title = bundles.getString("title");
		content = bundles.getString("content");
		
		MyMenu main_title = (MyMenu) findViewById(R.id.main_title);
		main_title.setOn_back_ly(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            	finish();
            }
        });
		TextView tv_content=(TextView)findViewById(R.id.content);
		main_title.setTitlename(title);
    	// Html.fromHtml turns the markup into styled text; a null content leaves the layout's own
    	// text in place.
    	if(content!=null){
    		tv_content.setText(Html.fromHtml(content));
		}
	}


	@Override
    public void onClick(final View v) {
        // No view ids are handled, so every click falls through to default.
        switch (v.getId()) {
        	default:
                break;
        }

    }

}
