// Stand-in for BottomBar (com.roughike.bottombar), which no registry serves: a row of tabs read from
// the <tabs><tab id icon title/></tabs> xml that app:bb_tabXmlResource names, on the theme's colorPrimary.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletra.pelak.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private static final float INACTIVE_ALPHA = 0.6f;

    private final List<Integer> tabIds = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedValue primary = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true)) {
            setBackgroundColor(primary.data);
        }
        // Only bb_tabXmlResource is read from the layout here; the library's BottomBar also
        // applies its other bb_ attributes, such as bb_activeTabColor and bb_inActiveTabAlpha,
        // which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXml = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        a.recycle();
        if (tabXml != 0) {
            addTabs(tabXml);
        }
    }

    private void addTabs(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Each tab keeps only its id, icon and title; per-tab attributes that the library
                // reads from this xml, such as activeColor, inActiveColor and
                // barColorWhenSelected, have no effect in this stub.
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            parser.getAttributeResourceValue(null, "icon", 0), titleOf(parser));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        } finally {
            parser.close();
        }
        updateTabs(false);
    }

    private CharSequence titleOf(XmlResourceParser parser) {
        int res = parser.getAttributeResourceValue(null, "title", 0);
        return res != 0 ? getResources().getText(res) : parser.getAttributeValue(null, "title");
    }

    private void addTab(int id, int icon, CharSequence title) {
        final int position = tabIds.size();
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        if (icon != 0) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(icon);
            iconView.setColorFilter(Color.WHITE);
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            tab.addView(iconView, new LayoutParams(size, size));
        }
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setSingleLine(true);
        tab.addView(titleView);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position, true);
            }
        });
        tabIds.add(id);
        tabViews.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabs(boolean animate) {
        for (int i = 0; i < tabViews.size(); i++) {
            float alpha = i == currentTabPosition ? 1f : INACTIVE_ALPHA;
            if (animate) {
                tabViews.get(i).animate().alpha(alpha).start();
            } else {
                tabViews.get(i).setAlpha(alpha);
            }
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabIds.isEmpty()) {
            listener.onTabSelected(tabIds.get(currentTabPosition));
        }
    }

    public void selectTabAtPosition(int position, boolean animate) {
        int tabId = tabIds.get(position);
        boolean changed = position != currentTabPosition;
        currentTabPosition = position;
        updateTabs(animate);
        if (changed && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }
}
