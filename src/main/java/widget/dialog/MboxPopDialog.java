/*
 * Shows an advert popup. Builder takes an advert record and a Volley ImageLoader, and create()
 * inflates dialog_pop and loads the advert picture into the content image. It also wires a close
 * icon, and a tap on the image opens the advert's page in SettingNormalHtml5Activity. The back key
 * cannot close the popup.
 */
package widget.dialog;

import Model.duobao.advertList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;
import com.valsafen.db.main.my.setting.SettingNormalHtml5Activity;

import tool.Tools;

public class MboxPopDialog extends Dialog {
	private static int windowWidth;

	Context context;

	public MboxPopDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MboxPopDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * The window keeps the size set by the theme; no sizing or dimming is applied here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static class Builder {
		private Context context;
		// 为true 表示在窗口外可以点击取消dialog
		private boolean bIsCancelOnTouchOutside;
		private String title = "";
		private String msg = "";
		private String strLeftBtn = "";
		private OnClickListener leftClickListener;
		private advertList mAdvert;
		private ImageLoader mImageLoader;

		/**
		 * The advert must not be null, because create() reads its picture field directly.
		 */
		public Builder(Context context,advertList advert,ImageLoader imgLoader) {
			this.context = context;
			this.mAdvert=advert;
			this.mImageLoader=imgLoader;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleId) {
			this.title = (String) context.getText(titleId);
			return this;
		}

		public Builder show() {
			return this;
		}

		public Builder setMessage(String message) {
			this.msg = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.msg = (String) context.getText(messageId);
			return this;
		}

		/**
		 * 设置左侧按钮显示内容,以及点击后执行的事件
		 */
		public Builder setLeftBtn(String strLeftBtn, OnClickListener leftClickListener) {
			this.strLeftBtn = strLeftBtn;
			this.leftClickListener = leftClickListener;
			return this;
		}

		/**
		 * 设置点击对话框窗口外面是否可以关闭对话框
		 */
		public Builder setIsCancleOnTouchOutside(boolean isCancle) {
			this.bIsCancelOnTouchOutside = isCancle;
			return this;
		}

		public MboxPopDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MboxPopDialog ubDialog = new MboxPopDialog(context, R.style.fullScreenDialog);
			View dialogView = inflater.inflate(R.layout.dialog_pop, null);
			ImageView close=(ImageView)dialogView.findViewById(R.id.close);
			ImageView contextimg=(ImageView)dialogView.findViewById(R.id.contextimg);
			contextimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							ubDialog.cancel();
					}
			});
			// With no listener the close icon cancels the dialog; with one, the listener receives
			// BUTTON_NEGATIVE and must close the dialog itself.
			if (leftClickListener != null) {
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						leftClickListener.onClick(ubDialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ubDialog.cancel();
					}
				});
			}
			
			if(mAdvert.advertPic!=null){
				
				// Shows no placeholder while loading (0) and the pop background drawable on error.
				// A null picture address skips loading, so the layout's own image stays in place.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(contextimg,
						0, R.drawable.icon_pop_bg);
				mImageLoader.get(mAdvert.advertPic, listener);
			}
			//整个区域都可以点击
			contextimg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (mAdvert != null && mAdvert.url != null) {
						Bundle bundle = new Bundle();
						bundle.putString("title", mAdvert.title);
						bundle.putString("url", mAdvert.url);
						// Casts the view's context to Activity, so the dialog must be built with
						// an Activity context.
						Tools.refreshTo((Activity) v.getContext(), SettingNormalHtml5Activity.class, bundle);
						ubDialog.cancel();
					}
				}
			});
			
			ubDialog.setContentView(dialogView);
			ubDialog.setCanceledOnTouchOutside(bIsCancelOnTouchOutside);
			// Applied last, so the back key cannot dismiss the popup.
			ubDialog.setCancelable(false);
			return ubDialog;
		}
	}
}
