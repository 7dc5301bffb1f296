/*
 * ArrayAdapter that draws drawer entries in four view types chosen by NavDrawerItem.getType(): 0
 * is a section, 1 a menu item, 2 the version footer, and any other value a header. Each type has
 * its own layout, and menu-item and version rows keep their child views in a holder stored in the
 * row's tag so recycled rows skip the lookups. getViewTypeCount and getItemViewType let ListView
 * hand back a convertView of the same type. A row is clickable only when its item reports itself
 * as enabled.
 */
package com.belbetia.belbetia_app.ui.common.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.interfaces.NavDrawerItem;
import com.belbetia.belbetia_app.ui.common.views.NavMenuItem;
import com.belbetia.belbetia_app.ui.common.views.NavMenuVersion;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.util.List;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {
    private LayoutInflater inflater;

    public NavDrawerAdapter(final Context context,
                            final int resource,
                            final List<NavDrawerItem> objects) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        final NavDrawerItem item = getItem(position);
        // The default branch catches every type other than 0, 1 and 2, so any such type renders as
        // the header.
        switch (item.getType()) {
            case 0:
                return getSectionView(convertView, parent, item);
            case 1:
                return getItemView(convertView, parent, item);
            case 2:
                return getVersionView(convertView, parent, item);
            default:
                return getHeaderView(convertView, parent, item);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        final NavDrawerItem item = getItem(position);
        // ListView needs this value to lie in the range 0 to getViewTypeCount() minus 1, here 0 to
        // 3, or recycling breaks.
        return item.getType();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Rows whose item is not enabled, such as dividers, cannot be clicked or selected.
        return getItem(position).isEnabled();
    }

    public View getItemView(View convertView, final ViewGroup parent, final NavDrawerItem data) {
        final NavMenuItem item = (NavMenuItem) data;
        NavMenuItemHolder holder = null;

        // A new row is inflated and its label and icon views are cached in a holder. A recycled
        // row takes its holder from the tag instead.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.navdrawer_item, parent, false);

            final TextView labelView = convertView.findViewById(R.id.navmenuitem_label);
            final ImageView iconView = convertView.findViewById(R.id.navmenuitem_icon);

            holder = new NavMenuItemHolder();
            holder.labelView = labelView;
            holder.iconView = iconView;

            convertView.setTag(holder);
        }

        if (holder == null) {
            holder = (NavMenuItemHolder) convertView.getTag();
        }

        // Text, font and icon are set on every call, because a recycled row may still show another
        // entry.
        holder.labelView.setText(item.getLabel());
        holder.labelView.setTypeface(TextHelper.getRegularFont());
        holder.iconView.setImageResource(item.getIcon());

        return convertView;
    }

    public View getSectionView(View convertView, final ViewGroup parent, final NavDrawerItem data) {
        NavMenuSectionHolder holder = null;

        // A section row carries no data, so its holder stays empty and only the layout is reused.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.navdrawer_section, parent, false);

            holder = new NavMenuSectionHolder();

            convertView.setTag(holder);
        }

        if (holder == null) {
            holder = (NavMenuSectionHolder) convertView.getTag();
        }

        return convertView;
    }

    private View getHeaderView(View convertView, final ViewGroup parent, final NavDrawerItem data) {
        // A new holder is created on every call, but only a freshly inflated row is tagged with
        // it. The long-click listener is then read back from the tag, so a recycled row keeps its
        // first holder.
        final NavMenuHeaderHolder holder = new NavMenuHeaderHolder();

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.navdrawer_header, parent, false);

            convertView.setTag(holder);
        }

        convertView.setOnLongClickListener(((NavMenuHeaderHolder) convertView.getTag()));

        return convertView;
    }

    public View getVersionView(View convertView, final ViewGroup parent, final NavDrawerItem data) {
        final NavMenuVersion item = (NavMenuVersion) data;
        NavMenuVersionHolder holder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.navdrawer_version, parent, false);

            holder = new NavMenuVersionHolder();
            holder.appVersion = convertView
                    .findViewById(R.id.app_version);

            convertView.setTag(holder);
        }

        if (holder == null) {
            holder = (NavMenuVersionHolder) convertView.getTag();
        }

        // The version text is set on every call, because a recycled footer may hold an older
        // string.
        holder.appVersion.setText(item.getAppVesion());

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType can return.
        return 4;
    }

    private class NavMenuHeaderHolder implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(final View v) {
            Log.functionCall(NavMenuHeaderHolder.class);
            // Returning false leaves the long click unconsumed after logging the call.
            return false;
        }
    }

    private static class NavMenuItemHolder {
        private ImageView iconView;
        private TextView labelView;
    }

    private class NavMenuSectionHolder {
    }

    private static class NavMenuVersionHolder {
        private TextView appVersion;
    }

}
