/*
 * Builds a title bar from the my_menu layout and sets it up once from XML attributes. The bar has
 * a back area, a close label, a title and a right-side menu area that shows either a text label or
 * an icon with a count badge. The two-argument constructor inflates the layout into this view,
 * looks up each child and applies the attributes. The owning screen can later change the title,
 * badge, icon and back visibility, and attach click listeners to the back, close and menu areas.
 */
package widget.TitleMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsafen.db.R;

public class MyMenu extends RelativeLayout {

	/**
	 * Child views of the inflated layout, looked up once in the two-argument constructor and
	 * reused by every setter below.
	 */
	private LinearLayout back_ly = null;
	private ImageView back = null;
	private TextView backname = null;
	private TextView webclose=null;
	private TextView titlename = null;
	private RelativeLayout menu_rl = null;
	private ImageView menu_icon = null;
	private TextView menu_num = null;
	private TextView menu_text = null;

	public MyMenu(Context context) {
		super(context);
	}

	public MyMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.my_menu, this);

		back_ly = (LinearLayout) findViewById(R.id.back_ly);
		back = (ImageView) findViewById(R.id.back);
		backname = (TextView) findViewById(R.id.backname);
		webclose = (TextView)findViewById(R.id.webclose);
		titlename = (TextView) findViewById(R.id.titlename);
		menu_rl = (RelativeLayout) findViewById(R.id.menu_rl);
		menu_icon = (ImageView) findViewById(R.id.menu_icon);
		menu_num = (TextView) findViewById(R.id.menu_num);
		menu_text = (TextView) findViewById(R.id.menu_text);

		// Each boolean attribute defaults to false, so a layout that omits myMenuBack, myMenuClose
		// or myMenuShow gets that area hidden.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyMenu);
		// 返回按钮
		boolean bbackly = typedArray.getBoolean(R.styleable.MyMenu_myMenuBack, false);
		if (!bbackly) {
			back_ly.setVisibility(View.GONE);
		} else {
			back_ly.setVisibility(View.VISIBLE);
		}
		//关闭按钮
		boolean closerl=typedArray.getBoolean(R.styleable.MyMenu_myMenuClose, false);
		if (!closerl) {
			webclose.setVisibility(View.GONE);
		} else {
			webclose.setVisibility(View.VISIBLE);
		}
		// 返回标签名字
		String sbackname = typedArray.getString(R.styleable.MyMenu_myMenuBackName);
		if (sbackname != null) {
			backname.setText(sbackname);
		}
		// 标称标签
		String stitlename = typedArray.getString(R.styleable.MyMenu_myMenuTitle);
		if (stitlename != null) {
			titlename.setText(stitlename);
		}
		// 图标按钮
		boolean bmenu_rl = typedArray.getBoolean(R.styleable.MyMenu_myMenuShow, false);
		if (!bmenu_rl) {
			menu_rl.setVisibility(View.GONE);
		} else {
			menu_rl.setVisibility(View.VISIBLE);
		}
		// 图标
		Drawable dmenu_icon = typedArray.getDrawable(R.styleable.MyMenu_myMenuIcon);
		if (dmenu_icon != null) {
			menu_icon.setImageDrawable(dmenu_icon);
		}
		// 图标文字
		String menu_txt = typedArray.getString(R.styleable.MyMenu_myMenuText);
		// The text label and the icon exclude each other: with myMenuText set, the icon and badge
		// are hidden; otherwise the icon and badge are shown.
		if (menu_txt != null) {
			menu_text.setText(menu_txt);
			menu_text.setVisibility(View.VISIBLE);
			menu_icon.setVisibility(View.GONE);
			menu_num.setVisibility(View.GONE);
		} else {
			menu_text.setVisibility(View.GONE);
			menu_icon.setVisibility(View.VISIBLE);
			menu_num.setVisibility(View.VISIBLE);
		}
		// 图标数字
		String bmenu_num = typedArray.getString(R.styleable.MyMenu_myMenuNum);
		// Runs after the text step and decides the badge on its own, so myMenuText "Save" together
		// with myMenuNum "3" still ends with the badge visible and showing 3 beside the text.
		if (bmenu_num != null) {
			menu_num.setVisibility(View.VISIBLE);
			menu_num.setText(bmenu_num);
		} else {
			menu_num.setVisibility(View.GONE);
		}
	}

	public void setOn_back_ly(View.OnClickListener listener) {
		back_ly.setOnClickListener(listener);
	}
	/**
	 * Takes a View visibility constant such as View.GONE or View.VISIBLE.
	 */
	public void setOn_back_Visible(int isv) {
	    back_ly.setVisibility(isv);
	}
	/**
	 * Exposes the close label itself, so callers can change more than its click listener.
	 */
	public TextView getWebClose(){
	    return webclose;
	}
	public void setOn_menu_rl(View.OnClickListener listener) {
		menu_rl.setOnClickListener(listener);
	}

	public void setTitlename(String tip) {
		titlename.setText(tip);
	}
	
	public void setOn_close_rl(View.OnClickListener listener) {
		webclose.setOnClickListener(listener);
	}
	
	/**
	 * Zero or negative counts hide the badge; a count of 5 shows the text "5".
	 */
	public void setMenuNum(int num) {
		if (num <= 0) {
			menu_num.setVisibility(View.GONE);
		} else {
			menu_num.setVisibility(View.VISIBLE);
			menu_num.setText(num + "");
		}
	}

	public void setMenuIcon(int res) {
		menu_icon.setImageResource(res);
	}
}
