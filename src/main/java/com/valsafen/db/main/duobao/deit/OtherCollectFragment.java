/*
 * Shows one page of another user's collected goods. onCreateView sets up the list, its empty view
 * and an AtCollectAdapter, then posts a userStoreList request for page 1 on the host
 * AtOtherInfoActivity's request queue. netHandler copies the reply's storeList into m_stores and
 * hands that list to the adapter. Tapping a row opens ProductDeitActivty with that item's goodsId
 * and issue.
 */
package com.valsafen.db.main.duobao.deit;

import Model.duobao.storeLists;
import Model.duobao.userStoreList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cache.preferences.DefPublic;

import com.valsafen.db.BaseFragment;
import com.valsafen.db.R;

import java.util.ArrayList;

import net.NetHandler;
import net.NormalPostRequest;
import net.RequestBean;
import net.fendarel.mainRouter;

import tool.GsonUtils;

/**
 * 他人的收藏: the collections of the user whose id AtOtherInfoActivity passes as "userid".
 */
public class OtherCollectFragment extends BaseFragment {
    private ListView lv_list;
    private TextView nodata;
    private AtCollectAdapter collectAdapter;
    private ArrayList<storeLists> m_stores = new ArrayList<storeLists>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.other_info_fragment, null);
        // The arguments must carry "userid". The id is read once here and used only for the
        // request below.
        String userid = getArguments().getString("userid");
        lv_list = (ListView) v.findViewById(R.id.lv_list);
        nodata = (TextView) v.findViewById(R.id.nodata);
        nodata.setText("TA还没有收藏");
        // nodata is shown whenever the adapter is empty, including while the first reply is still
        // on its way.
        lv_list.setEmptyView(nodata);
        // The cast ties this fragment to AtOtherInfoActivity, which supplies the image loader here
        // and the request queue later.
        collectAdapter = new AtCollectAdapter(v.getContext(), ((AtOtherInfoActivity) getActivity()).mImageLoader);
        lv_list.setAdapter(collectAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the adapter's getItem, and the null check skips a position
                // for which it returns nothing.
                storeLists item = (storeLists) parent.getAdapter().getItem(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), ProductDeitActivty.class);
                    intent.putExtra("goodsId", item.goodsId);
                    intent.putExtra("issue", item.issue);
                    startActivity(intent);
                }
            }
        });
        // Only page 1, of DefPublic.PAGE_SIZE items, is requested in this fragment.
        userStoreList(v.getContext(), userid, 1, DefPublic.PAGE_SIZE);
        return v;
    }

    private NetHandler netHandler = new NetHandler() {
        @Override
        public void success(RequestBean bean, String response) {
            // Replies are told apart by their URL, and only /userStoreList is handled.
            if (bean.getUrl().contains("/userStoreList")) {
                userStoreList data = GsonUtils.gsonElement2Bean(response, "data", userStoreList.class);
                // A reply without data or without storeList leaves the current rows in place. Any
                // other reply replaces m_stores completely instead of appending to it.
                if (data != null && data.storeList != null) {
                    m_stores.clear();
                    m_stores.addAll(data.storeList);
                    collectAdapter.setDataList(m_stores);
                }
            }
        }
    };

    private void userStoreList(Context context, String userId, int pageNum, int pageSize) {
        mainRouter mainrouter = new mainRouter(context);
        // The request goes through the host activity's queue, so the fragment must still be
        // attached when this runs.
        NormalPostRequest postReq = new NormalPostRequest(mainrouter.userStoreList("", userId, pageNum, pageSize), netHandler);
        ((AtOtherInfoActivity) getActivity()).mQueue.add(postReq.getReq());
    }
}
