// Stand-in for AppIntro's AppIntroFragment (com.github.paolorotolo.appintro), which no registry serves:
// one slide (title, image, description on its background colour), built in code from a SliderPage.
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

/**
 * Extends Fragment directly, whereas the library's AppIntroFragment extends AppIntroBaseFragment,
 * which implements ISlideBackgroundColorHolder and ISlideSelectionListener, so this stub offers
 * neither interface.
 */
public class AppIntroFragment extends Fragment {

    private static final String TITLE = "title";
    private static final String DESCRIPTION = "desc";
    private static final String DRAWABLE = "drawable";
    private static final String BG_COLOR = "bg_color";
    private static final String TITLE_COLOR = "title_color";
    private static final String DESC_COLOR = "desc_color";
    private static final String TITLE_TYPEFACE = "title_typeface";
    private static final String DESC_TYPEFACE = "desc_typeface";

    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, sliderPage.getTitle());
        args.putCharSequence(DESCRIPTION, sliderPage.getDescription());
        args.putInt(DRAWABLE, sliderPage.getImageDrawable());
        args.putInt(BG_COLOR, sliderPage.getBgColor());
        args.putInt(TITLE_COLOR, sliderPage.getTitleColor());
        args.putInt(DESC_COLOR, sliderPage.getDescColor());
        args.putString(TITLE_TYPEFACE, sliderPage.getTitleTypeface());
        args.putString(DESC_TYPEFACE, sliderPage.getDescTypeface());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // A font asset that cannot be loaded leaves the default font.
    static Typeface typeface(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = inflater.getContext();
        int pad = (int) (32 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad * 2);
        root.setBackgroundColor(args.getInt(BG_COLOR));

        root.addView(text(context, args.getCharSequence(TITLE), 24, args.getInt(TITLE_COLOR), args.getString(TITLE_TYPEFACE)));
        if (args.getInt(DRAWABLE) != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(args.getInt(DRAWABLE));
            image.setPadding(0, pad, 0, pad);
            root.addView(image, new LinearLayout.LayoutParams(pad * 5, pad * 7));
        }
        root.addView(text(context, args.getCharSequence(DESCRIPTION), 16, args.getInt(DESC_COLOR), args.getString(DESC_TYPEFACE)));
        return root;
    }

    private TextView text(Context context, CharSequence value, int sizeSp, int color, String typefacePath) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (color != 0) {
            view.setTextColor(color);
        }
        Typeface typeface = typeface(context, typefacePath);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        return view;
    }
}
