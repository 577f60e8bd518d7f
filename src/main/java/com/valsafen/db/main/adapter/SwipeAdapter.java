/*
 * Shows a list of goods rows, each with a select toggle, a quantity control (MyCalculate) and, for
 * goods whose status is not 1, a delete button instead of the control. The adapter registers
 * itself as each row's MyCalculate listener. Quantity changes and select toggles are written back
 * into the goods objects (myCaluclateVal, isChoose), and the whole list is then handed to the
 * OnRefreshListener set through setOnValueChangeListener. Delete clicks go to the
 * IOnItemRightClickListener passed to the constructor, together with the row position. Row
 * pictures are fetched through the Volley ImageLoader given at construction.
 */
package com.valsafen.db.main.adapter;

import Model.duobao.goodsList;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.R;

import java.util.List;

import widget.MyCalculate;
import widget.MyTextParser;

public class SwipeAdapter extends BaseAdapter implements MyCalculate.OnValueChangeListener {

    /**
     * The caller's list itself; the adapter changes fields of its goods objects and passes this
     * same list to the refresh listener.
     */
    private List<goodsList> dataList;
    private Context mContext = null;
    /**
     * Receives delete clicks; when null, delete clicks do nothing.
     */
    private IOnItemRightClickListener mListener = null;
    /**
     * Stays null until setOnValueChangeListener is called; while null, quantity and selection
     * changes update the models silently.
     */
    private OnRefreshListener valueChangeEvent = null;

    /**
     * Colours and the text size are resolved once in the constructor so that getView does not look
     * them up for every row; txt_sp_12 is already in pixels.
     */
    private int db_color_e;
    private int db_color_d;
    private int txt_sp_12;//文字的大小
    ImageLoader mImageLoader;
    RequestQueue mQueue;

    public SwipeAdapter(Context ctx, ImageLoader imageLoader, List<goodsList> goodslist, IOnItemRightClickListener l) {
        this.mContext = ctx;
        mListener = l;
        dataList = goodslist;
        mImageLoader = imageLoader;
        db_color_e = ctx.getResources().getColor(R.color.db_color_e);
        db_color_d = ctx.getResources().getColor(R.color.db_color_d);
        txt_sp_12 = ctx.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
    }

    public interface OnRefreshListener {
        public void OnValueRefresh(Object obj);
    }

    @Override
    public void OnValueChange(int val, Object obj) {
        // obj is the goods object that getView passed to calculate.setOnValueChangeListener; any
        // other type would throw ClassCastException here.
        goodsList goods = (goodsList) obj;

        if (goods != null) {
            // Storing the value on the model lets getView restore it when this row is bound again
            // into a recycled view.
            goods.myCaluclateVal = val;
            if (valueChangeEvent != null) {
                valueChangeEvent.OnValueRefresh(dataList);
            }
        }
    }

    public void setOnValueChangeListener(OnRefreshListener event) {
        valueChangeEvent = event;
    }

    /**
     * 得到Item条目的个数
     */
    @Override
    public int getCount() {
        // A null list and an empty list both report 0 rows.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    /**
     * 得到Item代表的对象
     */
    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing; with 3 items, getItem(3)
        // returns null. The list must not be null here.
        return position >= dataList.size() ? null : dataList.get(position);
    }

    /**
     * 得到Item的id
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }

    private class ViewHolder {
        RelativeLayout choose_rl;
        ImageView choose;
        ImageView pic;
        View item_left;
        View item_right;
        TextView item_left_txt;
        TextView item_right_txt;
        TextView title;
        TextView schemeSumNum;
        LinearLayout add_ly;
        MyCalculate calculate;
        TextView desc;
        TextView ends;
        Button status_del;//删除处理的按钮
    }

    /**
     * A null argument is ignored and the current list stays.
     */
    public void setDataList(List<goodsList> dataL) {
        if (dataL != null) {
            this.dataList = dataL;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 得到Item的View视图
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder item;
        // Inflation and the findViewById lookups run only for new views; recycled views reuse the
        // holder kept in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_fragment_item, parent, false);
            item = new ViewHolder();
            item.choose_rl = (RelativeLayout) convertView.findViewById(R.id.choose_rl);
            item.choose = (ImageView) convertView.findViewById(R.id.choose);
            item.pic = (ImageView) convertView.findViewById(R.id.pic);
            item.title = (TextView) convertView.findViewById(R.id.title);
            item.schemeSumNum = (TextView) convertView.findViewById(R.id.schemeSumNum);
            item.add_ly = (LinearLayout) convertView.findViewById(R.id.add_ly);
            item.calculate = (MyCalculate) convertView.findViewById(R.id.calculate);
            item.desc = (TextView) convertView.findViewById(R.id.desc);
            item.ends = (TextView) convertView.findViewById(R.id.ends);
            item.status_del = (Button) convertView.findViewById(R.id.status_del);
            item.item_right = convertView.findViewById(R.id.item_right);
            item.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        if (dataList != null && dataList.size() > 0) {
            final goodsList data = dataList.get(position);
            // Status 1 means the item can be bought; every other status takes the unavailable
            // branch.
            if (data.status == 1) {
                item.calculate.setVisibility(View.VISIBLE);
                // The (int) cast drops any fraction of the price before it reaches the control.
                item.calculate.setOnValueChangeListener(SwipeAdapter.this, dataList.get(position), (int) data.price);
                item.calculate.setMax(data.leftCount);
                // The price acts as the minimum shown: with price 10, a saved value of 5 shows 10,
                // while a saved value of 25 shows 25.
                if (data.myCaluclateVal > data.price) item.calculate.setNum(data.myCaluclateVal);
                else item.calculate.setNum((int)data.price);
                item.desc.setText("我要参与");
                item.ends.setText("人次");
                item.ends.setVisibility(View.VISIBLE);

                // Both icons are set explicitly because a recycled view may still show the
                // previous item's state.
                if (data.isChoose) item.choose.setImageResource(R.drawable.icon_list_c2);
                else item.choose.setImageResource(R.drawable.icon_list_c1);
                item.status_del.setVisibility(View.GONE);
                item.choose_rl.setEnabled(Boolean.TRUE);
                // A fresh listener per bind captures this row's goods object and views, so a
                // recycled view never toggles the item it showed before.
                item.choose_rl.setOnClickListener(new isChooselistener(data, item.choose, item.calculate));
            } else {
                // Unavailable goods are forced to unselected, so they cannot stay chosen in the
                // shared list.
                data.isChoose = false;
                item.calculate.setVisibility(View.GONE);
                item.desc.setText("该商品已下架，请删除");
                item.ends.setVisibility(View.GONE);
                item.status_del.setVisibility(View.VISIBLE);

                item.choose.setImageResource(R.drawable.icon_list_c1);
                item.choose.setOnClickListener(null);
                // A disabled view does not deliver clicks, so a select listener left on this
                // recycled view from an available item cannot fire.
                item.choose_rl.setEnabled(Boolean.FALSE);

                // The position captured at bind time is what the delete listener reports.
                item.status_del.setOnClickListener(new OnDelClickListener(position));
            }

            if (data.pic != null) {
                // A default image of 0 means no placeholder while loading; icon_goods_def is shown
                // if the load fails.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(item.pic, 0, R.drawable.icon_goods_def);
                mImageLoader.get(data.pic, listener);
            }
            // Concatenating with an empty string makes a null title show as the text "null".
            item.title.setText("" + data.title);
            MyTextParser textParser = new MyTextParser();
            // The label is drawn in db_color_e and the remaining count in db_color_d, both at
            // txt_sp_12; parse then applies the spans to the view.
            textParser.append("总需人次: " + data.schemeSumNum + "     剩余人次: ", txt_sp_12, db_color_e);
            textParser.append("" + data.leftCount, txt_sp_12, db_color_d);
            textParser.parse(item.schemeSumNum);
        }
        return convertView;
    }

    /**
     * Converts dp to pixels using the screen density; with a density of 2.0, 10 dp gives 20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, this.mContext.getResources().getDisplayMetrics());
    }

    /**
     * Toggles one item's selection and records its current quantity, then reports the whole list.
     */
    class isChooselistener implements View.OnClickListener {
        private goodsList mgood;
        private ImageView mchooseimg;
        private MyCalculate mmycal;

        public isChooselistener(goodsList good, ImageView chooseimg, MyCalculate mycal) {
            mgood = good;
            mchooseimg = chooseimg;
            mmycal = mycal;
        }

        @Override
        public void onClick(View v) {
            if (mgood != null) {
                if (mgood.isChoose) {
                    mgood.isChoose = false;
                    mchooseimg.setImageResource(R.drawable.icon_list_c1);
                } else {
                    mgood.isChoose = true;
                    mchooseimg.setImageResource(R.drawable.icon_list_c2);
                }
                // The quantity is read from the control, so the model holds the shown number even
                // if the user never changed it.
                mgood.myCaluclateVal = mmycal.getNum();
            }
            // The list is reported even when no goods object was captured.
            if (valueChangeEvent != null) {
                valueChangeEvent.OnValueRefresh(dataList);
            }
        }
    }

    class OnDelClickListener implements android.view.View.OnClickListener {
        /**
         * The position of the row at the time it was bound.
         */
        int pos = 0;

        public OnDelClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onRightClick(v, pos);
            }
        }
    }

    /**
     * 按钮点击事件对外的接口
     */
    public interface IOnItemRightClickListener {
        /**
         * Called with the clicked delete button and the row position.
         */
        void onRightClick(View v, int position);
    }

}
