/*
 * Builds a titled text field with an error line, inflated from my_edit3. Title and initial text
 * come from MyEdit3 attributes. The other methods forward text, hint, error text and listeners to
 * the child views. A nested class of the same name inside MyButton inflates the same layout.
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

//标题不可编辑输入框
public class MyEdit3 extends RelativeLayout {
	private TextView input_edit = null;
	private TextView input_error_tip = null;
	private TextView input_title = null;

	public MyEdit3(Context context) {
		super(context);
	}

	public MyEdit3(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_edit3, this);
		input_edit = (TextView) findViewById(R.id.input_edit);
		input_error_tip = (TextView) findViewById(R.id.input_error_tip);
		input_title = (TextView) findViewById(R.id.input_title);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyEdit3);
		// 标题
		CharSequence title = typedArray.getText(R.styleable.MyEdit3_myEdit3Title);
		// Title is applied before text, and each only when its attribute is present.
		if (title != null) {
			setTitle(title.toString());
		}
		// 文本内容
		CharSequence content = typedArray.getText(R.styleable.MyEdit3_myEdit3Text);
		if (content != null) {
			setText(content.toString());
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
		// Acts only for true; false leaves the current input type.
		if (pw) {
			input_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码输入
		}
	}

	/**
	 * The key and click setters replace the previous listener on the field, while setOnTextChange
	 * adds another watcher on each call.
	 */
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
		if (input_edit != null) {
			input_edit.addTextChangedListener(listener);
		}
	}

}
