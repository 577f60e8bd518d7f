/*
 * Shows another user's buy records and, on request, the lucky codes they got in one of them.
 * onCreateView builds the list through three hooks, status(), emptyText() and adapter(), which
 * OtherWinFragment overrides, and then posts page 1 of userBuyRecords. One NetHandler serves both
 * that reply and the /getDetails reply that Click triggers, telling them apart by URL. Click saves
 * winUserCode and openTime in fields that the /getDetails branch reads when it builds the dialog.
 */
package com.valsafen.db.main.duobao.deit;

import Model.duobao.userBuyItem;
import Model.duobao.userBuyRecords;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.valsafen.db.BaseFragment;
import com.valsafen.db.R;
import com.valsafen.db.main.duobao.RecordAdapter;

import java.util.ArrayList;
import java.util.List;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tool.GsonUtils;

import widget.dialog.MboxLuckyDialog;

/**
 * 他人的夺宝记录: the buy records of the user whose id AtOtherInfoActivity passes as "userid".
 */
public class OtherDuobaoFragment extends BaseFragment implements RecordAdapter.OnSeeLuckyNumClick {
    /**
     * Kept as a field because Click sends it again in the getDetails request.
     */
    private String userid;
    private ListView lv_list;
    private TextView nodata;
    private BaseAdapter recordAdapter;
    private ArrayList<userBuyItem> m_records = new ArrayList<userBuyItem>();
    /**
     * Both values are written by Click and read when the /getDetails reply arrives, so they always
     * hold the values from the most recent click.
     */
    private int winUserCode = 0;
    private String openTime = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.other_info_fragment, null);
        userid = getArguments().getString("userid");
        lv_list = (ListView) v.findViewById(R.id.lv_list);
        nodata = (TextView) v.findViewById(R.id.nodata);
        nodata.setText(emptyText());
        lv_list.setEmptyView(nodata);
        // m_records is handed to the adapter once. Later replies change that same list and only
        // call notifyDataSetChanged.
        recordAdapter = adapter(v.getContext(), m_records);
        lv_list.setAdapter(recordAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userBuyItem item = (userBuyItem) parent.getAdapter().getItem(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), ProductDeitActivty.class);
                    intent.putExtra("goodsId", item.goodsId);
                    intent.putExtra("issue", item.issue);
                    startActivity(intent);
                }
            }
        });
        // status() decides which records the server returns: 0 here, 3 in OtherWinFragment.
        userBuyRecords(v.getContext(), status(), userid, 1, DefPublic.PAGE_SIZE);
        return v;
    }

    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean bean, String response) {
            if (bean.getUrl().contains("/userBuyRecords")) {
                userBuyRecords data = GsonUtils.gsonElement2Bean(response, "data", userBuyRecords.class);
                // A reply without data or without joinRecordList leaves the rows untouched. Any
                // other reply replaces the list completely.
                if (data != null && data.joinRecordList != null) {
                    m_records.clear();
                    m_records.addAll(data.joinRecordList);
                    recordAdapter.notifyDataSetChanged();
                }
            } else if (bean.getUrl().contains("/getDetails")) {
                List<String> luckylist = new ArrayList<String>();
                try {
                    // The reply's data must be a JSON array of integers, and each one becomes its
                    // decimal string, e.g. [5, 12] gives "5" and "12".
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        luckylist.add(jsonArray.getInt(i) + "");
                    }
                    // The dialog uses the winUserCode and openTime saved by Click. openTime holds
                    // the record's buyTime.
                    MboxLuckyDialog.Builder dialog = new MboxLuckyDialog.Builder(getActivity(), luckylist, winUserCode, openTime);
                    dialog.setLeftBtn("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** userBuyRecords' status of the records shown: 0, all of the user's buys. */
    protected int status() {
        return 0;
    }

    /**
     * Text for the empty view. Subclasses override it with their own wording.
     */
    protected String emptyText() {
        return "TA还没有夺宝记录";
    }

    /** The list's adapter, showing records (it keeps the list, so a change shows on notify). */
    protected BaseAdapter adapter(Context context, ArrayList<userBuyItem> records) {
        // This fragment is passed as the RecordAdapter.OnSeeLuckyNumClick, so the adapter's
        // lucky-number taps reach Click below.
        RecordAdapter adapter = new RecordAdapter(context, ((AtOtherInfoActivity) getActivity()).mImageLoader, this, null);
        adapter.setDataList(records);
        return adapter;
    }

    /**
     * status, pageNum and pageSize come from onCreateView. The request is queued on the host
     * activity's queue.
     */
    private void userBuyRecords(Context context, int status, String userId, int pageNum, int pageSize) {
        mainRouter mainrouter = new mainRouter(context);
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.userBuyRecords("", status, userId, pageNum, pageSize), netHandler);
        ((AtOtherInfoActivity) getActivity()).mQueue.add(postReq.getReq());
    }

    /**
     * 查看号码: the lucky codes this user got in that issue.
     */
    @Override
    public void Click(Object obj) {
        // A null record is ignored. Any other obj must be a userBuyItem, or the cast throws.
        if (obj != null) {
            userBuyItem data = (userBuyItem) obj;
            winUserCode = data.winUserCode;
            openTime = data.buyTime;
            mainRouter mainrouter = new mainRouter(getActivity());
            // goodsId is turned into a string. The request names the record's goods and issue
            // along with the id of the user being viewed.
            NormalPostRequest postReq = new NormalPostRequest(mainrouter.getDetails(data.goodsId + "", data.issue, userid), netHandler);
            ((AtOtherInfoActivity) getActivity()).mQueue.add(postReq.getReq());
        }
    }
}
