/*
 * Builds each custom widget from a Robolectric AttributeSet and checks which child views show each
 * attribute; further tests cover setters on widgets made from a context alone and a tap on a
 * MyTextParser piece. Each test uses a started Activity as context. The builder takes every value
 * as text, as a layout file would, so colors, numbers, booleans and drawable references are
 * written as strings.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsafen.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

/** Each custom view inflates its layout and applies the styleable attributes it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyWidgetsAttrsTest {

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the parent
	 * has no such child.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * A new builder per call, so attributes never carry over from one widget to the next.
	 */
	private static AttributeSetBuilder attrs() {
		return Robolectric.buildAttributeSet();
	}

	@Test
	public void viewsInflateWithTheirAttributes() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();

		MyButton button = new MyButton(a, attrs().addAttribute(R.attr.myButtonText, "去夺宝")
				.addAttribute(R.attr.myButtonTextColor, "#FF00FF00").build());
		assertEquals("去夺宝", text(button, R.id.name));
		// The attribute string #FF00FF00 is the int 0xFF00FF00, opaque green.
		assertEquals(0xFF00FF00, ((TextView) button.findViewById(R.id.name)).getCurrentTextColor());
		MyButton plain = new MyButton(a, attrs().addAttribute(R.attr.myButtonText, "退出").build());
		// Without myButtonTextColor the label takes db_color_a, read from resources so the test
		// follows that color's definition.
		assertEquals(a.getResources().getColor(R.color.db_color_a),
				((TextView) plain.findViewById(R.id.name)).getCurrentTextColor());

		// The nested MyButton.MyEdit3 is a different class from widget.MyEdit3 below; both read
		// the myEdit3 attributes.
		MyButton.MyEdit3 nested = new MyButton.MyEdit3(a, attrs().addAttribute(R.attr.myEdit3Title, "姓名")
				.addAttribute(R.attr.myEdit3Text, "张三").build());
		assertEquals("姓名", text(nested, R.id.input_title));
		assertEquals("张三", nested.getText());

		MyCalculate calc = new MyCalculate(a, attrs().addAttribute(R.attr.myCalculateInit, "5").build());
		assertEquals(5, calc.getNum());
		assertEquals("5", text(calc, R.id.num));

		MyChoose choose = new MyChoose(a, attrs().addAttribute(R.attr.myChooseTitle, "省份").build());
		assertEquals("省份", text(choose, R.id.input_title));
		assertNotNull(choose.getSpinner());

		MyEdit edit = new MyEdit(a, attrs().addAttribute(R.attr.myEditHint, "请输入密码")
				.addAttribute(R.attr.myEditPassword, "true").addAttribute(R.attr.myEditTitle, "密码")
				.addAttribute(R.attr.myEditEditable, "false").build());
		TextView editInput = (TextView) edit.findViewById(R.id.input_edit);
		assertEquals("请输入密码", editInput.getHint().toString());
		// A password flag of true gives TYPE_CLASS_TEXT (1) combined with
		// TYPE_TEXT_VARIATION_PASSWORD (128).
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, editInput.getInputType());
		assertEquals("密码", text(edit, R.id.input_title));
		// myEditEditable false disables the input field itself, not the whole widget.
		assertFalse(editInput.isEnabled());

		MyEdit2 edit2 = new MyEdit2(a, attrs().addAttribute(R.attr.myEdit2Hint, "手机号")
				.addAttribute(R.attr.myEdit2Password, "true").addAttribute(R.attr.myEdit2Text, "138").build());
		assertEquals("138", edit2.getText());
		// 129 is 1 | 128, the same text-password input type asserted for MyEdit above.
		assertEquals(129, ((TextView) edit2.findViewById(R.id.input_edit)).getInputType());

		MyEdit3 edit3 = new MyEdit3(a, attrs().addAttribute(R.attr.myEdit3Title, "地址")
				.addAttribute(R.attr.myEdit3Text, "北京").build());
		assertEquals("地址", text(edit3, R.id.input_title));
		assertEquals("北京", edit3.getText());

		// Drawables are given as resource references, which the builder resolves to resource ids.
		MyPayPlant plant = new MyPayPlant(a, attrs().addAttribute(R.attr.myPayPlantImg, "@drawable/my_notice_sound")
				.addAttribute(R.attr.myPayPlantTitle, "支付宝").addAttribute(R.attr.myPayPlantContent, "推荐")
				.build());
		assertEquals("支付宝", plant.getTitle());
		assertEquals("推荐", plant.getContent());
		assertNotNull(((ImageView) plant.findViewById(R.id.img1)).getDrawable());

		MySettingButton setting = new MySettingButton(a, attrs().addAttribute(R.attr.mySettingTitle, "关于")
				.addAttribute(R.attr.mySettingTextColor, "#FF0000FF").addAttribute(R.attr.mySettingRightText, "v1.0")
				.addAttribute(R.attr.mySettingArrow, "@drawable/my_notice_delete").build());
		assertEquals("关于", text(setting, R.id.MyTitle));
		assertEquals(0xFF0000FF, ((TextView) setting.findViewById(R.id.MyTitle)).getCurrentTextColor());
		assertEquals("v1.0", text(setting, R.id.MyRightTxt));
		assertNotNull(((ImageView) setting.findViewById(R.id.arr)).getDrawable());

		MySwitch sw = new MySwitch(a, attrs().addAttribute(R.attr.mySwitchTitle, "推送")
				.addAttribute(R.attr.mySwitchLeft, "关").addAttribute(R.attr.mySwitchRight, "开").build());
		assertEquals("推送", text(sw, R.id.input_title));
		assertEquals("关", text(sw, R.id.input_no));
		assertEquals("开", text(sw, R.id.input_yes));
		assertNotNull(sw.getSwitch());

		MyTextView tv = new MyTextView(a, attrs().addAttribute(R.attr.myTextViewTitle, "余额:")
				.addAttribute(R.attr.myTextViewVal, "10").build());
		assertEquals("余额:", text(tv, R.id.txt_title));
		assertEquals("10", text(tv, R.id.txt_val));

		// MyBingoView reads no attributes here; setContent fills it, and the join count is shown
		// inside a fixed sentence.
		MyBingoView bingo = new MyBingoView(a, attrs().build());
		bingo.setContent("小明", "3", "10000001", "2016-01-01");
		assertEquals("本次参与：3人次", text(bingo, R.id.winUserJoins));

		MyNotice notice = new MyNotice(a, attrs().build());
		final Object[] clicked = new Object[1];
		notice.setOnClickNoticeListener(new MyNotice.OnClickTextEvent() {
			@Override
			public void OnClick(Object obj) {
				clicked[0] = obj;
			}
		});
		// The fourth argument is the object the click listener later receives.
		notice.setTitle("恭喜", "小明", "获得奖品", "goods-1");
		// Clicking the txt child hands back the object passed to setTitle.
		notice.findViewById(R.id.txt).performClick();
		assertEquals("goods-1", clicked[0]);
	}

	/**
	 * On each of the three edit widgets, setMyPassword(true) must set both the password input type
	 * and a PasswordTransformationMethod, so the text is actually masked.
	 */
	@Test
	public void setMyPasswordMasksTheInputAsATextPassword() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyEdit edit = new MyEdit(a, attrs().build());
		edit.setMyPassword(true);
		MyEdit2 edit2 = new MyEdit2(a, attrs().build());
		edit2.setMyPassword(true);
		MyButton.MyEdit3 edit3 = new MyButton.MyEdit3(a, attrs().build());
		edit3.setMyPassword(true);
		for (View v : new View[] {edit, edit2, edit3}) {
			TextView input = (TextView) v.findViewById(R.id.input_edit);
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
			assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
		}
	}

	/**
	 * A MySwitch built from a context alone still inflates its label and error-tip children for
	 * the setters to fill.
	 */
	@Test
	public void aSwitchMadeInCodeShowsItsErrorTipBesideItsLabels() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MySwitch sw = new MySwitch(a);
		sw.setLFTitle("关");
		sw.setErrorTip("请先登录");
		assertEquals("关", text(sw, R.id.input_no));
		assertEquals("请先登录", text(sw, R.id.input_error_tip));
	}

	/**
	 * Each context-only constructor still inflates its layout, so setters find their child views.
	 */
	@Test
	public void widgetsMadeInCodeWithAContextAloneTakeTheirTexts() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyEdit edit = new MyEdit(a);
		edit.setText("张三");
		assertEquals("张三", edit.getText());
		MyEdit2 edit2 = new MyEdit2(a);
		edit2.setText("138");
		assertEquals("138", edit2.getText());
		MyButton.MyEdit3 edit3 = new MyButton.MyEdit3(a);
		edit3.setText("北京");
		assertEquals("北京", edit3.getText());
		MyButton button = new MyButton(a);
		button.setName("去夺宝");
		assertEquals("去夺宝", text(button, R.id.name));
		MyCalculate calc = new MyCalculate(a);
		calc.setMax(10);
		calc.setNum(3);
		assertEquals("3", text(calc, R.id.num));
	}

	/**
	 * Checks that MyTextParser makes a piece that reacts to a real touch sequence, not just a
	 * performClick.
	 */
	@Test
	public void aTapOnAParsedPieceWithAListenerReachesIt() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TextView tv = new TextView(a);
		a.setContentView(tv);
		final int[] taps = new int[1];
		// One piece with a listener that counts taps; parse writes the result into tv.
		new MyTextParser().append("查看详情", 40, 0xFF000000, v -> taps[0]++).parse(tv);
		// Idling lets the TextView lay out, so getLayout() is not null below.
		shadowOf(Looper.getMainLooper()).idle();

		// the middle of the text's line
		float x = tv.getLayout().getLineRight(0) / 2;
		// Half the first line's right edge and half its bottom lie inside the text, which is all
		// one piece.
		float y = tv.getLayout().getLineBottom(0) / 2;
		long t = SystemClock.uptimeMillis();
		// Both a down and an up at the same point are sent, as a real tap delivers them; one tap
		// is expected.
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(1, taps[0]);
	}
}
