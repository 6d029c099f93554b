/*
 * Supplies the rows of a ListView menu. Each row is built in code and shows an icon and a text
 * label above a thin divider. The constructor copies the label strings and computes the size,
 * colour and font values once. getView then reuses recycled rows through a ViewHolder tag. It
 * chooses each row's icon from the row's position through MenuItemType, whose ordinal indexes
 * iconResIds.
 */
package com.pages.ussd;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.pages.log.SizeUtils;
import com.pages.log.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

    /**
     * The declaration order of these constants must match the order of iconResIds, because
     * getIconRes indexes that array by ordinal. Reordering either one shows the wrong icons.
     */
    public enum MenuItemType {
        fota,
        setting,
        warranty,
        website,
        wifiuser,
        wifidisk,
    }

    Context context;
    List<String> items;
    int[] iconResIds = {
            R.drawable.icon_main_menu_item_fota,
            R.drawable.icon_main_menu_item_setting,
            R.drawable.icon_main_menu_item_warranty_claim,
            R.drawable.icon_main_menu_item_website,
            R.drawable.icon_main_menu_item_wifi_user,
            R.drawable.icon_main_menu_item_wifidisk,
    };

    float textSize;

    int textColor;
    Typeface typeface;
    int itemHeight;
    int iconSize;
    int dividerHeight;
    int iconMargin;

    public MainMenuAdapter(Context aContext, String[] items) {
        super();
        context = aContext;

        // TextView.setTextSize(float) takes scaled-pixel units, so the dimension, which is read in
        // pixels, is converted before it is stored.
        textSize = SizeUtils.pxToSp(aContext, aContext.getResources().getDimension(R.dimen.font_size_normal_high));
        textColor = aContext.getResources().getColor(R.color.gray_dark);

        typeface = FontUtils.loadTypeface(aContext, FontUtils.lightFontPath);

        // Row minimum height, icon square, divider thickness and the gap between icon and text are
        // all given in dp and converted to pixels for this device.
        itemHeight = SizeUtils.dpToPx(aContext, 64);
        iconSize = SizeUtils.dpToPx(aContext, 36);
        dividerHeight = SizeUtils.dpToPx(aContext, 1);
        iconMargin = SizeUtils.dpToPx(aContext, 4);

        this.items = new ArrayList<String>();
        // A null array leaves the adapter empty instead of failing. The entries are copied into a
        // new list, so later changes to the caller's array do not affect the rows.
        if (items != null) {
            for (int i = 0; i < items.length; i++)
                this.items.add(items[i]);
        }
    }

    private int getIconRes(MenuItemType aType) {
        return iconResIds[aType.ordinal()];
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View itemContainer;

        if (convertView == null) {
            vh = new ViewHolder();
            // This local array shadows the items field, which is why the label text below is read
            // through this.items.
            View[] items = createItemViews();
            vh.icon = (ImageView) items[1];
            vh.label = (TextView) items[2];

            itemContainer = items[0];
            vh.label.setTypeface(typeface);
            // Storing the holder on the row lets a recycled convertView skip building views. The
            // typeface is applied only here because it never changes between rows.
            itemContainer.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            itemContainer = convertView;
        }

        vh.label.setText(this.items.get(position));
        // Icons follow the row position, not the label: position 3, for example, gets the wifidisk
        // icon. Any position above 5 keeps the wifiuser default.
        MenuItemType type = MenuItemType.wifiuser;
        switch (position) {
            case 0:
                type = MenuItemType.wifiuser;
                break;
            case 1:
                type = MenuItemType.fota;
                break;
            case 2:
                type = MenuItemType.setting;
                break;
            case 3:
                type = MenuItemType.wifidisk;
                break;
            case 4:
                type = MenuItemType.website;
                break;
            case 5:
                type = MenuItemType.warranty;
                break;
        }

        vh.icon.setImageResource(getIconRes(type));
        return itemContainer;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }

    private View[] createItemViews() {
        // Returns the row container at index 0, the icon at 1 and the label at 2; getView depends
        // on this order.
        View[] items = new View[3];
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        itemLayout.setMinimumHeight(itemHeight);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(
                iconSize, iconSize);
        iconLP.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconLP);
        itemLayout.addView(icon);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLP.leftMargin = iconMargin;
        contentLP.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.setLayoutParams(contentLP);

        TextView label = new TextView(context);
        // Zero height with weight 1 makes the label take all the vertical space left after the
        // divider. CENTER_VERTICAL then centres the text inside that space.
        LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        labelLP.weight = 1;
        label.setLayoutParams(labelLP);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(textSize);
        label.setTextColor(textColor);

        contentLayout.addView(label);

        // The divider is added to the content column, so it starts after the icon and its margin
        // rather than spanning the whole row.
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
        divider.setBackgroundResource(R.color.gray_dark);
        contentLayout.addView(divider);

        itemLayout.addView(contentLayout);

        items[0] = itemLayout;
        items[1] = icon;
        items[2] = label;

        return items;
    }

}
