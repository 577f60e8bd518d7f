/*
 * Shows a message dialog with up to two buttons. Builder collects a title, a message, button
 * labels and listeners, and create() inflates the dialog layout, binds these values and returns a
 * ready dialog. When the dialog is first created, onCreate sizes its window to the screen width
 * minus 50 dp and 220 dp tall, and dims what lies behind it. A button with no listener just
 * cancels the dialog. A blank right label hides the right button and its divider.
 */
package widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

import tool.Tools;

public class MboxDialog extends Dialog {
	/**
	 * Static, so every instance shares the last screen width read in onCreate.
	 */
	private static int windowWidth;

	/**
	 * Kept for the resource and display lookups in onCreate.
	 */
	Context context;

	public MboxDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MboxDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		/** 添加屏幕自适应 **/
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// If Tools.dip2px(context, 50) gives 150 px on a 1080-px-wide screen, the width set below
		// is 1080 - 150 = 930 px.
		windowWidth = dm.widthPixels;
		 WindowManager.LayoutParams p = getWindow().getAttributes(); /** 获取对话框当前的参数值 **/
		 p.width = windowWidth-Tools.dip2px(context,50); /** 宽度为屏幕宽度减去50dp **/
		 p.height=Tools.dip2px(context,220);
		 // On the 0 to 1 dim scale, 0.7 darkens the content behind the dialog strongly;
		 // FLAG_DIM_BEHIND below turns the dimming on.
		 p.dimAmount=0.7f;
		 getWindow().setAttributes(p);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	
	/**
	 * Each setter returns the builder so calls can be chained before create(); all text fields
	 * start empty rather than null.
	 */
	public static class Builder {
		private Context context;
		// 为true 表示在窗口外可以点击取消dialog
		private boolean bIsCancelOnTouchOutside;
		private String title = "";
		private String msg = "";
		private String strLeftBtn = "";
		private String strRightBtn = "";
		private OnClickListener leftClickListener;
		private OnClickListener rightClickListener;

		public Builder(Context context) {
			this.context = context;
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

		public Builder setRightBtn(String strRightBtn, OnClickListener rightClickListener) {
			this.strRightBtn = strRightBtn;
			this.rightClickListener = rightClickListener;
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
		 * Each call builds a new dialog from the builder's current fields, so one builder can
		 * produce several dialogs.
		 */
		public MboxDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MboxDialog ubDialog = new MboxDialog(context, R.style.fullScreenDialog);
			View dialogView = inflater.inflate(R.layout.dialog, null);
	        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));  
			ubDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
			TextView dialogMsg = (TextView) dialogView.findViewById(R.id.dialog_content);
			// Lets a long message scroll inside the fixed-height window instead of being cut off.
			dialogMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
			TextView leftBtnTxt = (TextView) dialogView.findViewById(R.id.dialog_cancel);
			TextView rightBtnTxt = (TextView) dialogView.findViewById(R.id.dialog_ensure);

			dialogTitle.setText(title);
			dialogMsg.setText(msg);
			View.OnTouchListener listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					RelativeLayout layout = (RelativeLayout) v;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						for (int i = 0; i < layout.getChildCount(); i++) {
							layout.getChildAt(i).setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						for (int i = 0; i < layout.getChildCount(); i++) {
							layout.getChildAt(i).setPressed(false);
						}
						break;
					}
					return false;
				}
			};
			leftBtnTxt.setText(strLeftBtn);
			// The left button always gets a click handler. A given listener receives
			// BUTTON_NEGATIVE, and the dialog stays open unless that listener closes it.
			if (leftClickListener != null) {
				leftBtnTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						leftClickListener.onClick(ubDialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				leftBtnTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ubDialog.cancel();
					}
				});
			}
			// A null, empty or whitespace-only right label such as "  " hides both the right
			// button and the divider layout, which leaves a one-button dialog.
			if (strRightBtn == null || strRightBtn.trim().equals("")) {
				LinearLayout lineC = (LinearLayout) dialogView.findViewById(R.id.dialog_linec);
				lineC.setVisibility(View.GONE);
				rightBtnTxt.setVisibility(View.GONE);
			} else {
				rightBtnTxt.setVisibility(View.VISIBLE);
				rightBtnTxt.setText(strRightBtn);
				if (rightClickListener != null) {
					rightBtnTxt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reports BUTTON_POSITIVE; as on the left, closing the dialog is left
							// to the listener.
							rightClickListener.onClick(ubDialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else {
					rightBtnTxt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ubDialog.cancel();
						}
					});
				}
			}
			ubDialog.setContentView(dialogView);
			ubDialog.setCanceledOnTouchOutside(bIsCancelOnTouchOutside);
			// Back and an outside touch close the dialog only when outside touch is enabled;
			// otherwise only the buttons do.
			ubDialog.setCancelable(bIsCancelOnTouchOutside);
			return ubDialog;
		}
	}
}
