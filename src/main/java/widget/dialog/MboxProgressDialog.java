/*
 * Replaces the stock progress dialog with a centered, looping animation from anim_progress_run on
 * a custom background. The animation starts on show and stops on dismiss or cancel.
 */
package widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valsafen.db.R;

public class MboxProgressDialog extends ProgressDialog {
	private Animation animation;
	private Context mContext;
	private AnimationDrawable animationDrawable;
	private ImageView image;  
	
	public MboxProgressDialog(Context context) {
		super(context);
		init(context);
	}

	public MboxProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
	    // Centers the window on screen, then replaces the default frame with the custom background
	    // before the layout is set.
	    p.gravity=Gravity.CENTER;
	    getWindow().setAttributes(p);
	    getWindow().setBackgroundDrawableResource(R.drawable.bg_btn_noline_noface);
	    setContentView(R.layout.progress_dialog);
		image = (ImageView) this.findViewById(R.id.progress_image);
		image.setImageResource(R.drawable.anim_progress_run);
		// The drawable exists only after onCreate, which runs on the first show; dismiss or cancel
		// before that have no animation to stop.
		animationDrawable = (AnimationDrawable) image.getDrawable();
		// An outside touch cannot cancel the dialog while it is showing.
		setCanceledOnTouchOutside(false);   
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
	public void show() {
		super.show();
		
		// Must come after super.show(), because the first show runs onCreate, and onCreate is what
		// sets animationDrawable.
		animationDrawable.start();
	}

}
