/*
 * Builds a result dialog from a list of entries, a winner's code and a date. create() inflates the
 * dialog_lucky layout, fills a grid through MboxLuckyAdapter, writes the date line and wires the
 * close icon. The returned object is a MboxDialog, so when first created it gets that class's
 * window sizing and dimming, not the onCreate declared here. The back key does not close it.
 */
package widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsafen.db.R;

import java.util.List;

import tool.Tools;

public class MboxLuckyDialog extends Dialog {
	private static int windowWidth;

	Context context;

	public MboxLuckyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MboxLuckyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		/** 添加屏幕自适应 **/
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		windowWidth = dm.widthPixels;
		 WindowManager.LayoutParams p = getWindow().getAttributes(); /** 获取对话框当前的参数值 **/
		 p.width = windowWidth-Tools.dip2px(context, 50); /** 宽度为屏幕宽度减去50dp **/
		 p.height=Tools.dip2px(context, 220);
		 p.dimAmount=0.7f;
		 getWindow().setAttributes(p);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	
	public static class Builder {
		private Context context;
		// 为true 表示在窗口外可以点击取消dialog
		private boolean bIsCancelOnTouchOutside;
		private String title = "";
		private String msg = "";
		private String strLeftBtn = "";
		private OnClickListener leftClickListener;
		MboxLuckyAdapter smalladp;
		private String mwinUserCode="";
		private String mluckydate="";
	    List<String> mLucklist;

		/**
		 * The winner code is stored as its decimal text, so 42 becomes "42", and is later passed
		 * to the adapter along with the list.
		 */
		public Builder(Context context,List<String> luckylist,int winUserCode,String luckydate) {
			this.context = context;
			this.mLucklist=luckylist;
			this.mwinUserCode=winUserCode+"";
			this.mluckydate=luckydate;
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

		/**
		 * Declared to return MboxDialog, built with the same fullScreenDialog theme the other
		 * builders use.
		 */
		public MboxDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MboxDialog ubDialog = new MboxDialog(context, R.style.fullScreenDialog);
			View dialogView = inflater.inflate(R.layout.dialog_lucky, null);
			ImageView close=(ImageView)dialogView.findViewById(R.id.close);
			TextView date=(TextView)dialogView.findViewById(R.id.date);
			GridView lv_luckylist=(GridView)dialogView.findViewById(R.id.lv_luckylist);
			smalladp=new MboxLuckyAdapter(context);
			// The adapter gets the list reference and the winner code text; each create() makes a
			// fresh adapter and stores it in smalladp.
			smalladp.setDataList(mLucklist,mwinUserCode);
			lv_luckylist.setAdapter(smalladp);
			// Prefixes the stored date with a fixed label; by Java string concatenation, a null
			// date shows as the text null.
			date.setText("参与时间:"+mluckydate);
			// With no listener the close icon cancels the dialog; with one, the listener receives
			// BUTTON_NEGATIVE and decides whether to close it.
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
			ubDialog.setContentView(dialogView);
			ubDialog.setCanceledOnTouchOutside(bIsCancelOnTouchOutside);
			// Applied after the outside-touch setting, so the back key cannot dismiss this dialog.
			ubDialog.setCancelable(false);
			return ubDialog;
		}
	}
}
