/*
 * Builder reads the regions once into a province array and two name-keyed maps, then links the
 * wheels through one change listener: a new province reloads and resets the cities, which reloads
 * and resets the districts. Each button passes the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE
 * to the caller's listener and then closes the dialog. onCreate only sizes and places the window.
 */
package widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsafen.db.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.cascade.wheel.OnWheelChangedListener;
import widget.cascade.wheel.WheelView;
import widget.cascade.wheel.adapters.ArrayWheelAdapter;

/**
 * Region picker: a province, city and district on three wheels (the cities follow the
 * province, the districts the city). The regions come from res/xml/province_data.xml.
 */
public class MboxAddressDialog extends Dialog {

	public MboxAddressDialog(Context context) {
		super(context);
	}

	public MboxAddressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 底部弹出,宽度为屏幕宽度
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;
		// The 0.7 dim of the window behind takes effect only with FLAG_DIM_BEHIND, which is added
		// next.
		p.dimAmount = 0.7f;
		getWindow().setAttributes(p);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public static class Builder {
		private Context context;
		private String strLeftBtn = "";
		private String strRightBtn = "";
		private OnClickListener leftClickListener;
		private OnClickListener rightClickListener;

		/** The choice, set when the right (confirm) button is pressed, before its listener runs. */
		public String mCurrentProviceName = "";
		public String mCurrentCityName = "";
		public String mCurrentDistrictName = "";

		private String[] mProvinceDatas;
		/**
		 * Cities are keyed by province name and districts by city name; a later entry with the
		 * same name replaces an earlier one.
		 */
		private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
		private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

		private WheelView mViewProvince;
		private WheelView mViewCity;
		private WheelView mViewDistrict;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * With no listener the left button only cancels the dialog.
		 */
		public Builder setLeftBtn(String strLeftBtn, OnClickListener leftClickListener) {
			this.strLeftBtn = strLeftBtn;
			this.leftClickListener = leftClickListener;
			return this;
		}

		/**
		 * The listener runs after the choice is stored in this builder; the dialog is dismissed
		 * after it.
		 */
		public Builder setRightBtn(String strRightBtn, OnClickListener rightClickListener) {
			this.strRightBtn = strRightBtn;
			this.rightClickListener = rightClickListener;
			return this;
		}

		public MboxAddressDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MboxAddressDialog ubDialog = new MboxAddressDialog(context, R.style.fullScreenDialog);
			// Inflated with no parent, so the root's own size attributes are dropped;
			// setContentView below supplies full width and wrapped height instead.
			View dialogView = inflater.inflate(R.layout.dialog_address, null);
			TextView leftBtnTxt = (TextView) dialogView.findViewById(R.id.dialog_cancel);
			TextView rightBtnTxt = (TextView) dialogView.findViewById(R.id.dialog_ensure);
			mViewProvince = (WheelView) dialogView.findViewById(R.id.id_province);
			mViewCity = (WheelView) dialogView.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) dialogView.findViewById(R.id.id_district);

			initProvinceDatas();
			mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
			OnWheelChangedListener changed = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// The wheel stores its new current item before notifying, so updateCities and
					// updateAreas read the new index.
					if (wheel == mViewProvince) {
						updateCities();
					} else if (wheel == mViewCity) {
						updateAreas();
					}
				}
			};
			// Only the province and city wheels are watched; a district change needs no follow-up,
			// as the choice is read when confirming.
			mViewProvince.addChangingListener(changed);
			mViewCity.addChangingListener(changed);
			// Fills the city and district wheels for the first province shown, since no change
			// event has fired yet.
			updateCities();

			leftBtnTxt.setText(strLeftBtn);
			leftBtnTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (leftClickListener != null) {
						leftClickListener.onClick(ubDialog, DialogInterface.BUTTON_NEGATIVE);
					}
					// cancel runs after the listener, so a cancel listener set on the dialog also
					// fires, unlike the plain dismiss on the confirm side.
					ubDialog.cancel();
				}
			});
			rightBtnTxt.setText(strRightBtn);
			rightBtnTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The city is looked up under the province name just stored and the district
					// under the city name just stored, so the three names match what the wheels
					// show.
					mCurrentProviceName = currentName(mViewProvince, mProvinceDatas);
					mCurrentCityName = currentName(mViewCity, mCitisDatasMap.get(mCurrentProviceName));
					mCurrentDistrictName = currentName(mViewDistrict, mDistrictDatasMap.get(mCurrentCityName));
					if (rightClickListener != null) {
						rightClickListener.onClick(ubDialog, DialogInterface.BUTTON_POSITIVE);
					}
					ubDialog.dismiss();
				}
			});
			ubDialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// A touch outside cancels the dialog without calling leftClickListener.
			ubDialog.setCanceledOnTouchOutside(true);
			return ubDialog;
		}

		/**
		 * Gives "" when the list is missing or empty; otherwise the index is in range because
		 * setCurrentItem clamps it to the adapter built on this same array.
		 */
		private static String currentName(WheelView wheel, String[] names) {
			if (names == null || names.length == 0) {
				return "";
			}
			return names[wheel.getCurrentItem()];
		}

		/**
		 * The cities of the current province; the city wheel goes back to its first item.
		 */
		private void updateCities() {
			String[] cities = mCitisDatasMap.get(mProvinceDatas[mViewProvince.getCurrentItem()]);
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
			// If the city wheel was elsewhere, say at 3, this fires the change listener and so
			// updateAreas; at 0 no event fires, hence the direct updateAreas call next.
			mViewCity.setCurrentItem(0);
			updateAreas();
		}

		/**
		 * The districts of the current city; the district wheel goes back to its first item.
		 */
		private void updateAreas() {
			// The cities are fetched again through the province wheel because the city wheel keeps
			// no reference to its array.
			String[] cities = mCitisDatasMap.get(mProvinceDatas[mViewProvince.getCurrentItem()]);
			String[] areas = mDistrictDatasMap.get(cities[mViewCity.getCurrentItem()]);
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
			mViewDistrict.setCurrentItem(0);
		}

		/**
		 * Reads res/xml/province_data.xml: province elements holding city elements holding
		 * district elements, each with a name attribute.
		 */
		private void initProvinceDatas() {
			List<String> provinces = new ArrayList<String>();
			List<String> cities = new ArrayList<String>();
			List<String> districts = new ArrayList<String>();
			String province = null;
			String city = null;
			XmlResourceParser parser = context.getResources().getXml(R.xml.province_data);
			try {
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG) {
						String name = parser.getAttributeValue(null, "name");
						if ("province".equals(parser.getName())) {
							province = name;
							provinces.add(name);
							// Clearing leaves stored entries intact because toArray at each end
							// tag copies the list into a new array; the districts list below works
							// the same way.
							cities.clear();
						} else if ("city".equals(parser.getName())) {
							city = name;
							cities.add(name);
							districts.clear();
						} else if ("district".equals(parser.getName())) {
							districts.add(name);
						}
					} else if (event == XmlPullParser.END_TAG) {
						if ("province".equals(parser.getName())) {
							mCitisDatasMap.put(province, cities.toArray(new String[cities.size()]));
						} else if ("city".equals(parser.getName())) {
							mDistrictDatasMap.put(city, districts.toArray(new String[districts.size()]));
						}
					}
					event = parser.next();
				}
			} catch (Exception e) {
				// Any parse or read failure is rethrown unchecked, so create fails instead of
				// building wheels on partial data; the finally still closes the parser.
				throw new IllegalStateException("province_data.xml unreadable", e);
			} finally {
				parser.close();
			}
			// Provinces keep document order, which is the order the wheel shows.
			mProvinceDatas = provinces.toArray(new String[provinces.size()]);
		}
	}
}
