/*
 * Builds styled text from pieces. Each append call queues a piece with a pixel size, a color and
 * an optional click listener. parse joins all queued pieces and lays spans over each piece's range
 * before putting the result in a TextView. Calls chain because append returns the parser. The
 * queue is never cleared, so parsing again shows every piece added so far.
 */
package widget;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class MyTextParser {

	private List<TextBean> textList = new LinkedList<TextBean>();

	public MyTextParser() {
	}

	/**
	 * 添加文本，color只能定义8位的十六进制，不能写成6位的十六进制（例如#0xaabbcc）
	 * */
	public MyTextParser append(String text, int size, int color) {
		// Null text is skipped, so parse never meets a null piece.
		if (text == null) {
			return this;
		}

		TextBean bean = new TextBean();
		bean.text = text;
		bean.size = size;
		bean.color = color;
		textList.add(bean);

		return this;
	}

	/**
	 * 添加文本，color只能定义8位的十六进制，不能写成6位的十六进制（例如#0xaabbcc）
	 * */
	public MyTextParser append(String text, int size, int color, View.OnClickListener onClickListener) {
		if (text == null) {
			return this;
		}

		TextBean bean = new TextBean();
		bean.text = text;
		bean.size = size;
		bean.color = color;
		bean.onClickListener = onClickListener;
		textList.add(bean);

		return this;
	}

	/**
	 * 解析富文本并显示在textView里
	 * */
	public void parse(TextView textView) {

		StringBuilder sBuilder = new StringBuilder();

		for (TextBean bean : textList) {
			sBuilder.append(bean.text);
		}

		SpannableStringBuilder style = new SpannableStringBuilder(sBuilder);

		// position is where the current piece starts in the joined text: the pieces "Hi" and
		// "there" get the ranges 0 to 2 and 2 to 7.
		int position = 0;
		for (TextBean bean : textList) {
			// With EXCLUSIVE_INCLUSIVE, text inserted at a piece's end takes its style, and text
			// inserted at its start does not.
			style.setSpan(new ForegroundColorSpan(bean.color), position, position + bean.text.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// AbsoluteSizeSpan with one argument treats size as pixels.
			style.setSpan(new AbsoluteSizeSpan(bean.size), position, position + bean.text.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// A piece with a listener is clickable; the TextView then passes taps to its spans.
			if (bean.onClickListener != null) {
				style.setSpan(new MyClickableSpan(bean.onClickListener), position, position + bean.text.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// Without LinkMovementMethod the TextView would not deliver taps to a
				// ClickableSpan.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}

			position += bean.text.length();
		}

		textView.setText(style);
	}

	private class TextBean {
		int size;
		int color;
		String text;
		View.OnClickListener onClickListener;
	}

	private static class MyClickableSpan extends ClickableSpan {

		private View.OnClickListener mOnClickListener;

		public MyClickableSpan(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}

		@Override
		public void onClick(View widget) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(widget);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}
	}
}
