/*
 * Builds the country picker shown in a dialog as a list, one row per entry of Config.COUNTRY_LIST.
 * The row that equals the initial value gets a checked drawable. getLoginRl inflates the layout,
 * fills the shared row list, binds it through the inner adapter and registers the row click
 * listener, so it must run before any tap. A tap rebuilds the rows with the tapped country
 * checked, refreshes the list, then posts a SELECT_COUNTRY HContext tagged with RegisterView.TAG
 * on Controller.eventBus carrying that country.
 */
package com.jalvivio.enjoywifi.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.enjoywifi.R;
import com.jalvivio.enjoywifi.function.mine.LoginActivity;
import com.jalvivio.enjoywifi.gloable.Controller;
import com.jalvivio.enjoywifi.gloable.HContext;
import com.jalvivio.enjoywifi.gloable.ReqEnum;
import com.jalvivio.enjoywifi.util.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog - 选择国家 - View
 */
public class SelectCountryView {

    private Context context;
    LinearLayout view;
    private ListView mListView;

    /**
     * One map per row: "country" holds the name and "iv_select" holds a drawable id, or 0 for no
     * mark; the adapter is given this same list instance.
     */
    private List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
    private simpleAdapter adapter;

    /**
     * The array order is the row order, so a list position indexes straight into it.
     */
    private String[] countryList = Config.COUNTRY_LIST;

    public static TextView tv_china;

    private String country;
    /**
     * Initial selection, matched against the country names by exact, case-sensitive equals.
     */
    private final String values;

    public SelectCountryView(Context context, String values) {
        this.context = context;
        this.values = values;
    }

    @SuppressLint("InflateParams")
    public LinearLayout getLoginRl(LayoutInflater inflater) {
        // Inflated with a null root, so the root's own layout params are not applied until a
        // caller attaches the view.
        view = (LinearLayout) inflater.inflate(R.layout.select_country, null);
        mListView = (ListView) view.findViewById(R.id.select_country_listview);

        // Rows are filled before the adapter is created, so the list shows every country on first
        // layout.
        initData(values);

        adapter = new simpleAdapter(LoginActivity.getmInstance(), listems);
        mListView.setAdapter(adapter);

        initClick();
        return view;
    }

    /**
     * 选择国家
     */
    private void selectCountry() {
        // The `+ ""` turns the field into a String even when it is null; in practice it has
        // already been set by the click handler.
        HContext hContext = new HContext(context, ReqEnum.SELECT_COUNTRY, RegisterView.TAG);
        hContext.params.put("country", country + "");
        Controller.eventBus.post(hContext);
    }

    /**
     * 初始化国家数据
     */
    private void initData(String values) {
        // The list is created at declaration and never set to null; clearing it keeps a rebuild
        // from adding a second copy of every row.
        if (listems != null) {
            listems.clear();
        }
        for (int i = 0; i < countryList.length; i++) {
            Map<String, Object> listem = new HashMap<String, Object>();
            listem.put("country", countryList[i]);
            // A null value marks no row, and if a name appears twice in the array, both rows are
            // marked.
            if (values != null && values.equals(countryList[i])) {
                listem.put("iv_select", R.drawable.sex_checked);
            } else {
                // 0 is stored so that getView passes 0 to setBackgroundResource, which removes any
                // earlier check mark from a recycled row.
                listem.put("iv_select", 0);
            }
            listems.add(listem);
        }
    }

    /**
     * 监听
     */
    private void initClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter draws, so it names the tapped
                // row's country.
                country = listems.get(position).get("country").toString();
                // Rebuilding with the tapped name moves the mark: with three countries and a tap
                // on the second, all three rows are recreated and only the second gets the checked
                // drawable.
                initData(country);
                adapter.setData(listems);
                // Redraws the visible rows so the old mark disappears before the event is posted.
                adapter.notifyDataSetChanged();
                selectCountry();
            }
        });
    }

    /**
     * Caches the two child views of a row so recycled rows skip findViewById.
     */
    class LayoutHolder {
        TextView tv_country;
        ImageView iv_select;
    }

    private class simpleAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> listems;

        public simpleAdapter(Context context, List<Map<String, Object>> listems) {
            this.context = context;
            this.listems = listems;
        }

        public void setData(List<Map<String, Object>> datas) {
            this.listems = datas;
        }

        @Override
        public int getCount() {
            return listems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutHolder layoutHolder;
            // A row is inflated only when the list has no view to recycle; the holder travels with
            // the view in its tag.
            if (convertView == null) {
                layoutHolder = new LayoutHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_country_item, null);
                layoutHolder.tv_country = (TextView) convertView.findViewById(R.id.tv_choose_county);
                layoutHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(layoutHolder);
            } else {
                layoutHolder = (LayoutHolder) convertView.getTag();
            }
            layoutHolder.tv_country.setText(listems.get(position).get("country").toString());
            // Integer.hashCode returns the int itself, so this applies the stored drawable id, and
            // 0 clears the background.
            layoutHolder.iv_select.setBackgroundResource(listems.get(position).get("iv_select").hashCode());
            return convertView;
        }

    }

}
