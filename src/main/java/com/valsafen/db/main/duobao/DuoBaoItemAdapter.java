/*
 * Turns a list of goodsList items into rows that show picture, title with an optional remark,
 * total needed, remaining count and a read-only progress bar, each row with a button that adds the
 * goods to the bill list kept in MyApplication. setDataList replaces the list and redraws, and
 * getView reuses rows through a ViewHolder. Adding first checks the bill list for the same
 * goodsId. If it is absent, the item is put at the front, the list is saved, MainActivity's
 * animation is played from the picture and a BROADCAST_LISTS_REFLASH broadcast is sent.
 */
package com.valsafen.db.main.duobao;

import Model.duobao.goodsList;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cache.preferences.DefPublic;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsafen.db.MainActivity;
import com.valsafen.db.MyApplication;
import com.valsafen.db.R;

import java.util.ArrayList;

import widget.MyTextParser;

public class DuoBaoItemAdapter extends BaseAdapter implements
        View.OnClickListener {
    private int bgs = 0;
    private int bgd = 0;
    private int bgp= 0;
    private int bgNop;
    private Context context;
    private ArrayList<goodsList> dataList;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    private MyApplication mApplication = null;

    private int txt_sp_12;
    private int txt_sp_10;
    private int db_color_f;
    private int db_color_d;
    private int db_color_e;

    /**
     * Holds a classify id, name, type and its goods; goodslist starts as an empty list, not null.
     */
    public static class classifyData{
        public int type = 0;
        public int classifyId;
        public String classifyName;
        public ArrayList<goodsList> goodslist = new ArrayList <goodsList>();
    }

    private class ViewHolder {
        private ImageView buy;
        private ImageView pict;              //图片
        private TextView title;              //标题
        private TextView schemeSumNum;       //总需
        private TextView buyedSum;           //剩余
        private SeekBar score;
        private ImageLoader.ImageContainer pictRequest; //图片请求
    }
    /**
     * The list is kept by reference and may be null, in which case getCount reports 0.
     */
    public void setDataList(ArrayList<goodsList> data){
        this.dataList = data;
        notifyDataSetChanged();
    }


    /**
     * context must be a MainActivity, because the add button casts it to start the animation.
     */
    public DuoBaoItemAdapter(Context context, ImageLoader imageLoader,MyApplication app) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<goodsList>();
        this.mImageLoader = imageLoader;
        mApplication = app;

        //颜色尺寸预解析，优化
        txt_sp_12  = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_12);
        txt_sp_10  = context.getResources().getDimensionPixelSize(R.dimen.txt_sp_10);
        db_color_f = context.getResources().getColor(R.color.db_color_f);
        db_color_d = context.getResources().getColor(R.color.db_color_d);
        db_color_e = context.getResources().getColor(R.color.db_color_e);
    }

    @Override
    public int getCount() {
        if(dataList == null || dataList.size() <= 0){
            return 0;
        }else{
            return dataList.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // A position past the end gives null instead of an exception.
        if(position >= dataList.size()){
            return null;
        }else{
            return dataList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle; its child views are looked
        // up once and kept in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.duobao_classify_type2_item, null);

            viewHolder.pict = (ImageView) convertView.findViewById(R.id.pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.schemeSumNum = (TextView) convertView.findViewById(R.id.schemeSumNum);
            viewHolder.buyedSum = (TextView) convertView.findViewById(R.id.buyedSum);
            viewHolder.buy = (ImageView)convertView.findViewById(R.id.buy);
            viewHolder.score = (SeekBar)convertView.findViewById(R.id.score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (dataList != null && dataList.size() > 0) {
            final goodsList data = dataList.get(position);

            if(data != null){
                // A recycled row drops the picture of the goods it showed before, and its request.
                if (viewHolder.pictRequest != null) {
                    viewHolder.pictRequest.cancelRequest();
                }
                viewHolder.pict.setImageDrawable(null);
                if (data.pic != null) {
                    // Nothing is shown while the picture loads (0); icon_goods_def replaces it if
                    // the load fails.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.pict, 0, R.drawable.icon_goods_def);
                    viewHolder.pictRequest = mImageLoader.get(data.pic, listener);
                }

                // The title and the remark use the same size but different colours, and the remark
                // is left out when null.
                MyTextParser textParser = new MyTextParser();
                textParser.append("" + data.title, txt_sp_12, db_color_f);
                if(data.remark != null){
                    textParser.append(""+data.remark,txt_sp_12,db_color_d);
                }
                textParser.parse(viewHolder.title);

                viewHolder.schemeSumNum.setText("总需:"+data.schemeSumNum);


                MyTextParser textParser2 = new MyTextParser();
                textParser2.append("剩余:", txt_sp_12, db_color_e);
                textParser2.append("" + data.leftCount, txt_sp_12, db_color_d);
                textParser2.parse(viewHolder.buyedSum);
                // Sold share rounded up to a whole percent: with 8 needed and 3 left, (1 - 3/8) *
                // 100 = 62.5 gives 63, and any sale at all shows at least 1.
                int rate = (int)Math.ceil( (1-(float)data.leftCount/data.schemeSumNum) * 100);
                viewHolder.score.setProgress(rate);
                // Consuming every touch makes the bar display-only, so the user cannot drag it.
                viewHolder.score.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // A new listener is bound on every call, so a reused button always acts on this
                // row's goods and picture.
                viewHolder.buy.setOnClickListener(new ImgOnClickListener(data,viewHolder.pict));
            }
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Adds one goods item to the bill list and animates its picture toward the list.
     */
    class ImgOnClickListener implements View.OnClickListener {
        private goodsList gooditem = null;
        private ImageView animimg   = null;

        ImgOnClickListener(goodsList item, ImageView img) {
            gooditem = item;
            animimg  = img;
        }

        @Override
        public void onClick(View v) {
            // Adding is refused with a toast when an entry with the same goodsId is already in the
            // list.
            if (gooditem != null && mApplication.mBillList != null ) {
                for (int i = 0; mApplication.mBillList != null && i < mApplication.mBillList.size(); i++) {
                    goodsList items = mApplication.mBillList
                            .get(i);
                    if(items != null && items.goodsId == gooditem.goodsId){
                        Toast.makeText(v.getContext(), "此商品已添加！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                //加入清单
                gooditem.isChoose = true;
                gooditem.status = 1;
                gooditem.myCaluclateVal = (int)gooditem.price;
                mApplication.mBillList.add(0,gooditem);
                Toast.makeText(v.getContext(), "添加至清单成功！", Toast.LENGTH_SHORT).show();
                // Saves the updated bill list through the application.
                mApplication.cacheBillListCache();

                //清单动画实现
                int[] location = new int[2];
                animimg.getLocationOnScreen(location);
                int h = animimg.getHeight();
                int w = animimg.getWidth();
                MainActivity mainActivity = (MainActivity)context;
                mainActivity.startAnim(location, animimg.getDrawable(), w, h) ;

                //加入底部刷新
                Intent intents = new Intent();
                intents.setAction(DefPublic.BROADCAST_LISTS_REFLASH);
                v.getContext().sendBroadcast(intents);

            }
        }
    }
}
