// Stand-in for AppIntro (com.github.paolorotolo.appintro), which no registry serves: an activity that pages
// through the added slides, with skip, next and done controls and a row of page dots, built in code.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;
    private LinearLayout indicator;
    /**
     * Neither this nor the button flags is kept in saved state, unlike AppIntro, which saves the
     * current item and button settings across recreation.
     */
    private int currentPosition;
    private boolean skipButtonEnabled = true;
    private boolean progressButtonEnabled = true;
    private int selectedIndicatorColor = Color.WHITE;
    private int unselectedIndicatorColor = Color.LTGRAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float dp = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(this);

        pager = new ViewPager(this);
        // A fixed id, so the pager's fragments find their container again after recreation.
        pager.setId(android.R.id.tabcontent);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment oldFragment = slides.get(currentPosition);
                currentPosition = position;
                updateControls();
                onSlideChanged(oldFragment, slides.get(position));
            }
        });
        root.addView(pager);

        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = button("SKIP", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(slides.get(currentPosition));
            }
        });
        controls.addView(skipButton);
        indicator = new LinearLayout(this);
        indicator.setGravity(Gravity.CENTER);
        controls.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        nextButton = button("\u2192", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(currentPosition + 1, true);
            }
        });
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        controls.addView(nextButton);
        doneButton = button("DONE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(slides.get(currentPosition));
            }
        });
        controls.addView(doneButton);
        root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (56 * dp), Gravity.BOTTOM));

        setContentView(root);
        updateControls();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    private void updateControls() {
        boolean last = currentPosition >= slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);

        int size = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.removeAllViews();
        for (int i = 0; i < slides.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == currentPosition ? selectedIndicatorColor : unselectedIndicatorColor);
            View dotView = new View(this);
            dotView.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            indicator.addView(dotView, params);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateControls();
    }

    public void setSkipText(CharSequence text) {
        skipButton.setText(text);
    }

    public void setSkipTextTypeface(String typefacePath) {
        skipButton.setTypeface(AppIntroFragment.typeface(this, typefacePath));
    }

    public void setColorSkipButton(int color) {
        skipButton.setTextColor(color);
    }

    public void setDoneText(CharSequence text) {
        doneButton.setText(text);
    }

    public void setDoneTextTypeface(String typefacePath) {
        doneButton.setTypeface(AppIntroFragment.typeface(this, typefacePath));
    }

    public void setColorDoneText(int color) {
        doneButton.setTextColor(color);
    }

    public void setNextArrowColor(int color) {
        nextButton.setTextColor(color);
    }

    public void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        updateControls();
    }

    public void showSkipButton(boolean showButton) {
        skipButtonEnabled = showButton;
        updateControls();
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        this.progressButtonEnabled = progressButtonEnabled;
        updateControls();
    }

    public void showStatusBar(boolean isVisible) {
        if (isVisible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
