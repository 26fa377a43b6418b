/*
 * Shows menu rows built from an array of action strings and an optional array of icon resource
 * ids, both copied into lists at construction. A null icon array switches every row to the
 * list_items_menu_no_icon layout and skips setting icons. Otherwise each row sets the icon at its
 * own position.
 */
package alnerix.ru.justplayer.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alnerix.ru.justplayer.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private List<String> ids_action;
    private List<Integer> ids_icons;
    private LayoutInflater inflater;
    /**
     * Set only when the icon array is null; it picks both the layout and whether icons are bound.
     */
    private boolean iconsIsNull = false;

    public MenuAdapter(LayoutInflater l, String[] action_id, Integer[] icons_id) {
        ids_action = new ArrayList<>();
        ids_icons = new ArrayList<>();
        for (int a = 0; a < action_id.length; a++) {
            ids_action.add(action_id[a]);
        }

        // When given, the icon array must have at least as many entries as the action array, since
        // getView reads an icon for every action position.
        if (icons_id != null) {
            for (int i = 0; i < icons_id.length; i++) {
                ids_icons.add(icons_id[i]);
            }
        } else {
            iconsIsNull = true;
        }
        inflater = l;
    }

    @Override
    public int getCount() {
        return ids_action.size();
    }

    @Override
    public String getItem(int i) {
        return ids_action.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            if (iconsIsNull) {
                convertView = inflater.inflate(R.layout.list_items_menu_no_icon, viewGroup, false);
            } else {
                convertView = inflater.inflate(R.layout.list_items_menu, viewGroup, false);
            }
            // In no-icon mode item_icon is looked up but never used.
            vh.item_icon = convertView.findViewById(R.id.textMenuIcon);
            vh.item_text = convertView.findViewById(R.id.textMenuName);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.item_text.setText(ids_action.get(position));
        if (!iconsIsNull) {
            vh.item_icon.setImageResource(ids_icons.get(position));
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView item_icon;
        private TextView item_text;
    }
}
