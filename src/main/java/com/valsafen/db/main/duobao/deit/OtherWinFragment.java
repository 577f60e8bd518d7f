/*
 * Reuses the OtherDuobaoFragment screen with its three hooks replaced: status 3 to fetch won
 * records, empty-list text for won records, and a MyWinRecordAdapter over the shared record list,
 * which is given this fragment as well.
 */
package com.valsafen.db.main.duobao.deit;

import Model.duobao.userBuyItem;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valsafen.db.main.my.MyWinRecord.MyWinRecordAdapter;

import java.util.ArrayList;

/**
 * 他人的中奖记录: the won records of the user whose id AtOtherInfoActivity passes as "userid".
 */
public class OtherWinFragment extends OtherDuobaoFragment {

    @Override
    protected int status() {
        return 3;
    }

    @Override
    protected String emptyText() {
        return "TA还没有中奖记录";
    }

    @Override
    protected BaseAdapter adapter(Context context, ArrayList<userBuyItem> records) {
        MyWinRecordAdapter adapter = new MyWinRecordAdapter(context, ((AtOtherInfoActivity) getActivity()).mImageLoader, this);
        adapter.setDataList(records);
        return adapter;
    }
}
