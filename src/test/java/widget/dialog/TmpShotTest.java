package widget.dialog;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import widget.cascade.wheel.WheelView;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
	@Test
	public void shot() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MboxAddressDialog.Builder b = new MboxAddressDialog.Builder(activity);
		b.setLeftBtn("取消", null); b.setRightBtn("确定", null);
		MboxAddressDialog d = b.create(); d.show();
		((WheelView) d.findViewById(com.valsafen.db.R.id.id_province)).setCurrentItem(2);
		View v = d.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0,0,720,v.getMeasuredHeight());
		Bitmap bm = Bitmap.createBitmap(720, Math.max(1,v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		WheelView w = (WheelView) d.findViewById(com.valsafen.db.R.id.id_province);
		System.out.println("WHEEL " + w.getWidth() + "x" + w.getHeight() + " items " + w.getViewAdapter().getItemsCount());
		android.widget.TextView tv = (android.widget.TextView) w.getViewAdapter().getItem(1, null, new android.widget.LinearLayout(activity));
		tv.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		tv.layout(0,0,240,80);
		System.out.println("TV " + tv.getText() + " " + tv.getWidth() + "x" + tv.getHeight()+" layout "+tv.getLayout()+" vis "+tv.getVisibility());
		Bitmap bm3 = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
		tv.draw(new Canvas(bm3));
		try (FileOutputStream o = new FileOutputStream("/tmp/dialogs_tv.png")) { bm3.compress(Bitmap.CompressFormat.PNG, 100, o); }
		try (FileOutputStream o = new FileOutputStream("/tmp/dialogs_addr.png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
		MboxLuckyAdapter a = new MboxLuckyAdapter(activity);
		a.setDataList(Arrays.asList("10000012","10000013","10000014","10000015","10000016"), "10000014");
		android.widget.GridView g = new android.widget.GridView(activity); g.setNumColumns(4); g.setAdapter(a);
		g.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		g.layout(0,0,600,300);
		Bitmap bm2 = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		g.draw(new Canvas(bm2));
		try (FileOutputStream o = new FileOutputStream("/tmp/dialogs_lucky.png")) { bm2.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
}
