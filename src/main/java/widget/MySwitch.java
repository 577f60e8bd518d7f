/*
 * Labeled switch row inflated from my_switch, with a title, two side labels around a Switch, and
 * an error tip line. The two-argument constructor reads the title and label attributes and applies
 * each one present through the same setters callers use later. getSwitch hands out the inner
 * Switch, so callers read its state or listen to it directly.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valsafen.db.R;

public class MySwitch extends RelativeLayout {

	private TextView input_no = null;
	private TextView input_yes = null;
	private Switch input_edit = null;
	private TextView input_error_tip = null;
	private TextView input_title = null;
	public MySwitch(Context context) {
		// With null attributes no styled text is found, so the layout's own texts stay.
		this(context, null);

	}
	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.my_switch, this);
		
		input_no = (TextView) findViewById(R.id.input_no);
		input_yes = (TextView) findViewById(R.id.input_yes);
		input_edit = (Switch) findViewById(R.id.input_edit);
		input_error_tip =(TextView) findViewById(R.id.input_error_tip);
		input_title =(TextView) findViewById(R.id.input_title);
		// Each attribute is applied only when present, through the public setters.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MySwitch);

		CharSequence ttxt = typedArray.getText(R.styleable.MySwitch_mySwitchTitle);
		if (ttxt != null) {
			setTitle(ttxt.toString());
		}
		CharSequence lftext = typedArray.getText(R.styleable.MySwitch_mySwitchLeft);
		if (lftext != null) {
			setLFTitle(lftext.toString());
		}

		CharSequence ritext = typedArray.getText(R.styleable.MySwitch_mySwitchRight);
		if (ritext != null) {
			setRITitle(ritext.toString());
		}
	
	}
	
	public void setLFTitle(String text){
		
		input_no .setText(text);
	}
	public void setRITitle(String text){
		
		input_yes.setText(text);
	}
	/**
	 * Checked state and listeners live on this Switch itself; the row keeps no copy of them.
	 */
	public Switch getSwitch(){
		
		return input_edit;
	}
	public void setErrorTip(String tip){
		
		input_error_tip.setText(tip);
	}
	/**
	 * Returns whatever tip was last set, or the layout's own text if none was.
	 */
	public String getErrorTip(){
		
		return input_error_tip.getText().toString();
	}
	public void setTitle(String title){
		
		input_title.setText(title);
	}
}
