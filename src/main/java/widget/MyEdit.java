/*
 * Builds a titled text field with an error line, inflated from my_edit. MyEdit attributes
 * configure its hint, title, password masking and whether editing is allowed. After construction
 * the setters forward text, hint, title and error text to the child views, and listeners go
 * straight to the input field.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

public class MyEdit extends RelativeLayout {
	private TextView input_edit = null;
	private TextView input_error_tip = null;
	private TextView input_title = null;

	public MyEdit(Context context) {
		this(context, null);
	}

	public MyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_edit, this);
		input_edit = (TextView) findViewById(R.id.input_edit);
		input_error_tip = (TextView) findViewById(R.id.input_error_tip);
		input_title = (TextView) findViewById(R.id.input_title);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyEdit);
		// 提示语
		CharSequence text = typedArray.getText(R.styleable.MyEdit_myEditHint);
		if (text != null) {
			setHint(text.toString());
		}
		// 标题
		CharSequence ttxt = typedArray.getText(R.styleable.MyEdit_myEditTitle);
		if (ttxt != null) {
			setTitle(ttxt.toString());
		}
		//密码样式
		boolean password = typedArray.getBoolean(R.styleable.MyEdit_myEditPassword,
				false);
		// The password attribute picks masked text, otherwise plain text. Either way the input
		// type is set here, replacing the one from the layout.
		if (password) {
			input_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT );
		} 
		else 
		{
			input_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// Editable defaults to true; a false value disables the field whether or not it is masked.
		boolean isEditable = typedArray.getBoolean(R.styleable.MyEdit_myEditEditable,
				true);
		if (password) {
			input_edit.setEnabled(isEditable);
		} else {
			input_edit.setEnabled(isEditable);
		}

		if (text != null) {
			setHint(text.toString());
		}

	}

	public void setHint(String hint) {

		input_edit.setHint(hint);
	}

	public void setText(String text) {
		input_edit.setText(text);
	}

	public String getText() {
		return input_edit.getText().toString();
	}

	public void setErrorTip(String tip) {
		input_error_tip.setText(tip);
	}

	public String getErrorTip() {
		return input_error_tip.getText().toString();
	}

	public void setTitle(String title) {
		input_title.setText(title);
	}

	// 设置是否是 密码输入状态
	public void setMyPassword(boolean pw) {
		// Only switches masking on; passing false keeps the current input type.
		if (pw) {
			input_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码输入
		}
	}

	public void setOnKey(OnKeyListener listener) {
		if (input_edit != null) {
			input_edit.setOnKeyListener(listener);
		}
	}

	// 给控件设置单击事件
	public void setOnEditClickListener(OnClickListener listener) {
		if (input_edit != null) {
			input_edit.setOnClickListener(listener);
		}
	}

	// 给控件设置监听事件
	public void setOnTextChange(TextWatcher listener) {
		// Adds a watcher rather than replacing one, so each call's watcher stays registered. The
		// key and click setters instead replace the earlier listener.
		if (input_edit != null) {
			input_edit.addTextChangedListener(listener);
		}
	}
}
