/*
 * Builds an untitled text field inflated from my_edit2, with hint, initial text and input type
 * taken from MyEdit2 attributes. Its accessors forward straight to the inner view.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

//无标题输入框
public class MyEdit2 extends RelativeLayout {
	private TextView input_edit = null;

	public MyEdit2(Context context) {
		this(context, null);
	}

	public MyEdit2(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_edit2, this);
		input_edit = (TextView) findViewById(R.id.input_edit);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyEdit2);
		// 提示语
		CharSequence text = typedArray.getText(R.styleable.MyEdit2_myEdit2Hint);
		if (text != null) {
			setHint(text.toString());
		}
		// 文本内容
		CharSequence content = typedArray.getText(R.styleable.MyEdit2_myEdit2Text);
		if (content != null) {
			setText(content.toString());
		}
		// 密码
		boolean password = typedArray.getBoolean(R.styleable.MyEdit2_myEdit2Password,
				false);
		// 数字
		boolean isNum = typedArray.getBoolean(R.styleable.MyEdit2_myEdit2Number, false);
		// The input type is chosen last, after hint and text. The password flag is checked before
		// the number flag.
		if (password) {
			input_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码输入
		} else if (isNum) {
			input_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			input_edit.setInputType(InputType.TYPE_CLASS_TEXT);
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

	// 设置是否是 密码输入状态
	public void setMyPassword(boolean pw) {
		// Only turns masking on; false leaves the input type unchanged.
		if (pw) {
			input_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码输入
		}
	}

}
