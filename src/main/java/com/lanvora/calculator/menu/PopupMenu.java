package com.lanvora.calculator.menu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.util.Xml;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvora.calculator.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of a menu resource's item titles under an anchor view. Each row is a
 * RippleLayout; a click reports the row's position to the listener and closes the popup.
 */
public class PopupMenu {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Activity activity;
    private final View anchor;
    private final List<String> titles = new ArrayList<String>();
    private OnItemClickListener onItemClickListener;
    private PopupWindow popupWindow;

    public PopupMenu(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    /**
     * Reads the android:title of every item of the menu resource, in order.
     */
    public void inflate(int menuRes) {
        XmlResourceParser parser = activity.getResources().getXml(menuRes);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    TypedArray attrs = activity.obtainStyledAttributes(Xml.asAttributeSet(parser),
                            new int[]{android.R.attr.title});
                    titles.add(attrs.getString(0));
                    attrs.recycle();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException("Error inflating menu XML", e);
        } finally {
            parser.close();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.popup_menu_list, null);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            View row = inflater.inflate(R.layout.popup_menu_item, content, false);
            ((TextView) row.findViewById(R.id.popup_title)).setText(titles.get(i));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                    popupWindow.dismiss();
                }
            });
            content.addView(row);
        }
        // A background lets a touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAsDropDown(anchor);
    }
}
