/*
 * Implements a quantity stepper: minus and plus images around an editable number, kept to
 * multiples of a step and capped at a maximum. The current value lives in myinit. Clicks, the
 * keyboard Done action and a delayed correction task each read the typed text, snap and cap it,
 * write it back and report it through OnValueChangeListener. While the number has focus, the task
 * reposts itself on changtext every 3 seconds, and focus and window changes start or stop it.
 * setMax and setOnValueChangeListener supply the cap and step; values snapped before those calls
 * use the defaults of 1.
 */
package widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

import java.math.BigInteger;

public class MyCalculate extends RelativeLayout implements View.OnClickListener {

	private ImageView less = null;
	private ImageView more = null;
	private EditText num = null;

	// 初始值
	private int myinit = 1;
	/**
	 * Upper cap for every correction and for setNum. It defaults to 1, so without setMax any value
	 * above 1 is cut to 1.
	 */
	private int myMax = 1;
	private Context mContext;
	/**
	 * True while num has focus; the correction task reposts itself only while this is set.
	 */
	private boolean isFouce = false;
	/**
	 * Handler bound to the thread that constructs the view; it runs the correction task.
	 */
	public Handler changtext = new Handler();
	/**
	 * Set once a correction has been posted on focus gain, and cleared when the task runs or the
	 * view detaches. This keeps repeated focus gains from posting a second copy.
	 */
	private boolean isRound = false;
	// 延时校正输入的数值
	public Runnable runable = new Runnable() {

		@Override
		public void run() {
			if (num.getText().length() > 0) {
				int vals = countOf(num.getText().toString());
				if (vals > myMax) {
					vals = myMax;
					myinit = vals;
					num.setText("" + myinit);
				} else {
					// Off-step values round down to a multiple of mStep. With step 5 and max 100,
					// 23 becomes 20 and 150 was already cut to 100 above. 3 rounds to 0, so one
					// step, 5, is used instead.
					if ((vals % mStep) > 0) {
						myinit = (vals / mStep) * mStep;
						if (myinit == 0) {
							if (vals > myMax) {
								myinit = myMax;
							} else {
								myinit = mStep;
							}
						}
					} else {
						myinit = vals;
					}
					num.setText("" + myinit);
				}
			} else {
				// An empty field is reset to one step.
				myinit = mStep;
				num.setText("" + myinit);
			}
			if (valueChangeEvent != null) {
				valueChangeEvent.OnValueChange(myinit, valueObj);
			}
			// Moves the cursor to the end after the text is rewritten.
			Editable innum = num.getText();
			num.setSelection(innum.length());
			// While focused the task reposts itself every 3 seconds, so typed values are corrected
			// periodically until focus leaves or the view leaves its window.
			if (isFouce) {
				changtext.postDelayed(runable, 3000);
			} else {
				changtext.removeCallbacks(runable);
			}
			// Lets the next focus gain post the task again.
			isRound = false;
		}
	};
	// 监听
	private OnValueChangeListener valueChangeEvent = null;
	private Object valueObj = null;
	/**
	 * Snapping step, 1 until setOnValueChangeListener supplies one; every modulo and division in
	 * the corrections uses it.
	 */
	private int mStep = 1;
	private AlertDialog myDialog = null;

	public MyCalculate(Context context) {
		this(context, null);
		mContext = context;
	}

	public MyCalculate(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_calculate, this);

		less = (ImageView) findViewById(R.id.less);
		more = (ImageView) findViewById(R.id.more);
		num = (EditText) findViewById(R.id.num);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyCalculate);
		// 初始值
		myinit = typedArray.getInt(R.styleable.MyCalculate_myCalculateInit, 1);

		less.setOnClickListener(this);
		more.setOnClickListener(this);
		num.setOnClickListener(this);
		// The init attribute is written to the field only when positive. Otherwise the layout's
		// text stays, while myinit still holds the attribute value.
		if (myinit > 0) {
			num.setText("" + myinit);
		}

		num.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 获取焦点
					// Posts only if no copy is already pending from an earlier focus gain.
					if (!isRound) {
						changtext.postDelayed(runable, 3000);
						isRound = true;
					}
					isFouce = true;
				} else {
					// On focus loss one more correction is posted. Seeing isFouce false, it
					// corrects once and removes itself.
					isFouce = false;
					changtext.postDelayed(runable, 3000);
				}
			}
		});
		num.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done hides the soft keyboard and applies the same correction at once instead of
				// waiting for the task, then consumes the action. Other actions return false to
				// keep default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(num.getWindowToken(), 0);

					if (num.getText().length() > 0) {
						int vals = countOf(num.getText().toString());
						if (vals > myMax) {
							vals = myMax;
							myinit = vals;
							num.setText("" + myinit);
						} else {
							if ((vals % mStep) > 0) {
								myinit = (vals / mStep) * mStep;
								if (myinit == 0) {
									if (vals > myMax) {
										myinit = myMax;
									} else {
										myinit = mStep;
									}
								}
							} else {
								myinit = vals;
							}
							num.setText("" + myinit);
						}
					} else {
						myinit = mStep;
						num.setText("" + myinit);
					}

					if (valueChangeEvent != null) {
						valueChangeEvent.OnValueChange(myinit, valueObj);
					}
					return true;
				}
				return false;
			}
		});

	}

	public int getNum() {
		return myinit;
	}

	/**
	 * Only caps at myMax; it does not apply the step.
	 */
	public void setNum(int val) {
		int i;
		if (val > myMax) {
			i = myMax;
		} else {
			i = val;
		}
		myinit = i;
		num.setText("" + i);
	}

	/**
	 * Only stores the cap. The shown value is checked against it at the next click, Done action or
	 * task run.
	 */
	public void setMax(int val) {
		myMax = val;
	}

	// 设置 值 改变时 的 事件
	public void setOnValueChangeListener(OnValueChangeListener event,
			Object obj, int step) {
		// The step is registered together with the listener, and obj is handed back unchanged on
		// every value change.
		valueChangeEvent = event;
		valueObj = obj;
		mStep = step;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Plus snaps an off-step value down to the step below: with step 5, 23 becomes 20. An
		// on-step value grows by one step, 20 to 25. At or above myMax nothing is added.
		case R.id.more:// 加
			String val = num.getText().toString();
			if (val != null && val.length() > 0) {
				myinit = countOf(val);
			}
			if (myinit < myMax) {
				if ((myinit % mStep) > 0) {
					myinit = (myinit / mStep) * mStep;
					if (myinit == 0) {
						myinit = mStep;
					}
				} else {
					myinit = myinit + mStep;
				}
			}
			// setNum applies the cap, e.g. 98 plus 5 with max 100 gives 100, and only then is the
			// listener told.
			setNum(myinit);
			if (valueChangeEvent != null) {
				valueChangeEvent.OnValueChange(myinit, valueObj);
			}
			break;
		case R.id.less:// 减
			String val2 = num.getText().toString();
			if (val2 != null && val2.length() > 0) {
				myinit = countOf(val2);
			}
			// Minus never goes below one step. With step 5, both 5 and 3 become 5, 10 becomes 5
			// and 7 snaps to 5. If the step exceeds myMax, the floor is myMax instead.
			if ((myinit - mStep) <= 0) {
				if (mStep > myMax) {
					myinit = myMax;
				} else {
					myinit = mStep;
				}
			} else {
				if ((myinit % mStep) > 0) {
					myinit = (myinit / mStep) * mStep;
					if (myinit == 0) {
						myinit = mStep;
					}
				} else {
					myinit = myinit - mStep;
				}
			}
			setNum(myinit);
			if (valueChangeEvent != null) {
				valueChangeEvent.OnValueChange(myinit, valueObj);
			}
			break;
		}

	}

	// The correction task stops when the view leaves its window and starts again if the field is
	// still focused when it comes back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isFouce) {
			changtext.postDelayed(runable, 3000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		changtext.removeCallbacks(runable);
		isRound = false;
		super.onDetachedFromWindow();
	}

	// A typed count past int range counts as Integer.MAX_VALUE, so it is capped like any value
	// above myMax.
	private static int countOf(String text) {
		return new BigInteger(text).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
	}

	/**
	 * Receives the corrected value and the object given to setOnValueChangeListener after each
	 * click, Done action and correction run.
	 */
	public static interface OnValueChangeListener {
		public void OnValueChange(int value, Object obj);
	}
}
