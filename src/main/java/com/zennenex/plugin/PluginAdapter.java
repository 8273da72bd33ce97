package com.zennenex.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenex.plugin.model.PluginInfo;
import com.draderel.inapppurchase.R;

import java.util.List;

public final class PluginAdapter extends BaseAdapter {

    private List<PluginInfo> items;
    Activity activity;
    /** 数据加载失败 */
    private boolean loadFailed;
    /** 无数据 */
    private boolean noData;

    private PluginAdapter(Activity activity, List<PluginInfo> items) {
        this.items = items;
        this.activity = activity;
    }

    public PluginAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        if (!loadFailed) {
            if (items == null) {
                return 0;
            } else if (items != null && items.size() == 0) {
                noData = true;
                return 1;
            } else {
                noData = false;
                return items.size();
            }
        }
        return 1;
    }

    public final PluginInfo getPlugin(int index) {
        PluginInfo item = null;
        try {
            item = items.get(index);
        } catch (Exception ex) {
        }
        return item;
    }

    @Override
    public final Object getItem(int i) {
        return getPlugin(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewgroup) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (loadFailed || noData) {
            holder.bind(-1);
        } else {
            holder.bind(i);
        }
        return holder.rootView;
    }

    final class ViewHolder {

        TextView titleView;
        TextView versionView;
        TextView statusView;
        /** 布局 */
        LinearLayout container;
        View rootView;
        PluginInfo plugin;

        ViewHolder() {
            rootView = activity.getLayoutInflater().inflate(R.layout.dj_dianview, null);
            rootView.setTag(this);
            container = rootView.findViewById(2131099651);
            titleView = rootView.findViewById(2131099654);
            versionView = rootView.findViewById(2131099655);
            statusView = rootView.findViewById(2131099656);
        }

        final void bind(int i) {
            if (loadFailed || noData) {
                statusView.setVisibility(View.VISIBLE);
                if (loadFailed) {
                    statusView.setText("数据加载失败,请重试!");
                } else {
                    statusView.setText("还没有数据");
                }

                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);

                plugin = getPlugin(i);
                titleView.setText(plugin.getName());
                versionView.setText("Version:" + plugin.getVersion());

                container.setOnClickListener(new ItemClickListener(this));
            }
        }
    }

    private void applyItems(List<PluginInfo> list) {
        loadFailed = (list == null);
        items = list;
        notifyDataSetChanged();
    }

    private void setLoadFailed(boolean failed) {
        loadFailed = failed;
        notifyDataSetChanged();
    }

    public final void setItems(List<PluginInfo> list) {
        if (list != null || items == null) {
            loadFailed = (list == null);
            items = list;
            notifyDataSetChanged();
        }
    }

}
