/*
 * Compound views built by inflating a layout into a RelativeLayout and looking up its children.
 * MyButton shows one label whose text and colour come from the MyButton styleable attributes. The
 * nested MyEdit3 shows a titled text field with an error line. It forwards text, title, password
 * mode and listeners to its inner views.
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

/**
 * A button label whose text and colour can be set from the layout's attributes.
 */
public class MyButton extends RelativeLayout {
	private TextView name = null;

	public MyButton(Context context) {
		this(context, null);
	}

	/**
	 * The constructor inflates my_button into this view before looking up the name child, so the
	 * lookup can find it, and only then reads the attributes. With null attributes, as from the
	 * one-argument constructor, no text is set and the colour falls back to db_color_a.
	 */
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_button, this);

		name = (TextView) findViewById(R.id.name);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyButton);
		// 按钮文字
		CharSequence buttonText = typedArray.getText(R.styleable.MyButton_myButtonText);
		if (buttonText != null) {
			setName(buttonText.toString());
		}
		int txtColor = typedArray.getColor(R.styleable.MyButton_myButtonTextColor,
				context.getResources().getColor(R.color.db_color_a));
		if (name != null) {
			name.setTextColor(txtColor);
		}
	}

	/**
	 * Replaces the label text; the constructor also calls it for the myButtonText attribute.
	 */
	public void setName(String tip) {

		name.setText(tip);
	}

	/**
	 * Nested copy of the standalone MyEdit3.
	 */
	public static class MyEdit3 extends RelativeLayout {
		private TextView input_edit = null;
		private TextView input_error_tip = null;
		private TextView input_title = null;

		public MyEdit3(Context context) {
			this(context, null);
		}

		/**
		 * Inflates my_edit3 before the child lookups. Text is read before the title, and each is
		 * applied only when its attribute is present, so otherwise the layout's own values stay.
		 */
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
			// 文本内容
			CharSequence text = typedArray.getText(R.styleable.MyEdit3_myEdit3Text);
			if (text != null) {
				setText(text.toString());
			}
			// 标题
			CharSequence ttxt = typedArray.getText(R.styleable.MyEdit3_myEdit3Title);
			if (ttxt != null) {
				setTitle(ttxt.toString());
			}

		}

		public void setText(String text) {

			input_edit.setText(text);
		}

		/**
		 * Returns a String copy of the field's current text.
		 */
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
			if (pw) {
				// Passing false never clears an earlier password mode.
				input_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码输入
			}
		}

		/**
		 * The key and click setters replace any earlier listener on the field. setOnTextChange
		 * adds one, so every watcher passed stays registered.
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
}
