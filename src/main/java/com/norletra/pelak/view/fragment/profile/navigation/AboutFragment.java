/*
 * Builds the about screen: it inflates the layout, binds the three row views, and gives each row a
 * click listener. The Instagram and website rows open a string resource as a view intent. The
 * e-mail row opens a SENDTO intent with a mailto address. When the fragment is destroyed, it makes
 * MainActivity's static bottom bar visible again.
 */
package com.norletra.pelak.view.fragment.profile.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norletra.pelak.R;
import com.norletra.pelak.view.activity.MainActivity;

/**
 * About page: its rows open the app's Instagram page, website, or an e-mail to it.
 */
public class AboutFragment extends Fragment {
    @BindView(R.id.insta_layout)
    RelativeLayout relativeLayoutInsta;
    @BindView(R.id.web_layout)
    RelativeLayout relativeLayoutWeb;
    @BindView(R.id.email_layout)
    RelativeLayout relativeLayoutEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding must run before the listeners below, because the annotated fields stay null
        // until ButterKnife fills them from rootView.
        ButterKnife.bind(this, rootView);
        relativeLayoutInsta.setOnClickListener(view -> openLink(getResources().getString(R.string.about_instagram)));
        relativeLayoutWeb.setOnClickListener(view -> openLink(getResources().getString(R.string.about_website)));
        // With a mailto URI, ACTION_SENDTO goes to e-mail apps, and the address comes from a
        // string resource.
        relativeLayoutEmail.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getResources().getString(R.string.about_email)))));
        return rootView;
    }

    private void openLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows the bottom bar again, however this screen is left.
        MainActivity.bottomBar.setVisibility(View.VISIBLE);
    }
}
