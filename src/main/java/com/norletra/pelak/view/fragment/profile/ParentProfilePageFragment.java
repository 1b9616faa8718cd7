/*
 * Drives the profile tab. On view creation it reads the stored user profile: a user with id 0 gets
 * the login prompt, and any other user gets the side drawer and a fetch of their places. The
 * places are kept in places and handed to ProfileAdapter ten at a time as the list scrolls.
 * Tapping a place opens a dialog to edit it, delete it after a second confirmation, or open its
 * details; an edit comes back through onActivityResult with code 108 and triggers a full reload.
 * The drawer menu swaps settings or about screens into the activity's content container, or logs
 * the user out.
 */
package com.norletra.pelak.view.fragment.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.navigation.NavigationView;
import com.norletra.pelak.R;
import com.norletra.pelak.model.ApiResponse;
import com.norletra.pelak.model.Place;
import com.norletra.pelak.model.User;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.util.EndlessScrollListener;
import com.norletra.pelak.view.activity.AddLocationActivity;
import com.norletra.pelak.view.activity.DetailActivity;
import com.norletra.pelak.view.activity.LoginActivity;
import com.norletra.pelak.view.activity.MainActivity;
import com.norletra.pelak.view.activity.SplashScreenActivity;
import com.norletra.pelak.view.adapter.ProfileAdapter;
import com.norletra.pelak.view.fragment.profile.navigation.AboutFragment;
import com.norletra.pelak.view.fragment.profile.navigation.setting.EditMyProfileFragment;
import com.norletra.pelak.view.fragment.profile.navigation.setting.SettingsFragment;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentProfilePageFragment extends Fragment implements ProfileAdapter.ProfileListener {

    private static final String TAG = "Profile_page";

    private User userProfile;
    private ProfileAdapter placeAdapter;
    /**
     * Index of the place last sent for editing. -1 means no edit has been started, and
     * onActivityResult reloads only when it differs from -1.
     */
    private int editingPosition = -1;
    private EndlessScrollListener scrollListener;
    /**
     * Shared by the drawer handler and onEditClick; each path begins a new transaction before
     * using it.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Size of places after the last fetch; paging in displayPlaces uses it as the upper bound.
     */
    private int placeCount = 0;
    /**
     * Full list from the server. At first only a window of it is in the adapter, and onLoadMore
     * copies further slices from it. It is recreated in onCreateView and before each reload.
     */
    private List<Place> places;
    private View rootView;


    @BindView(R.id.navigation_view)
    NavigationView navigationView;

    @BindView(R.id.main_progress_bar)
    AVLoadingIndicatorView progressBarMain;

    @BindView(R.id.user_post_recyclerView)
    RecyclerView recyclerViewMain;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.recyclerView_relativeLayout)
    RelativeLayout relativeLayoutMainRecycler;

    @BindView(R.id.not_login_relative)
    RelativeLayout relativeLayoutNotLogin;

    @BindView(R.id.notAdded_place_textView)
    TextView textViewNotAddedPlace;

    @BindView(R.id.navigation_imageButton)
    ImageButton imageButtonOpenNavigation;

    @BindView(R.id.login_button)
    Button buttonLogin;

    public ParentProfilePageFragment() {
    }

    /**
     * show confirmation for remove place
     * after remove refresh the adapter
     *
     * @param position item position
     * @param placeId  place id
     */

    private void showRemoveConfirmation(final int position, final int placeId) {
        // removePlace runs only from the yes-button callback.
        new MaterialStyledDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.remove_place_text))
                .setDescription(getResources().getString(R.string.are_you_sure_remove_place_text))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_report_white)
                .setHeaderColor(R.color.md_red_400)
                .withDialogAnimation(true)
                .setPositiveText(getResources().getString(R.string.yes_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        removePlace(position, placeId);
                    }
                })
                .setNegativeText(getResources().getString(R.string.no_text))
                .show();
    }

    private void displayPlaces(List<Place> placeList) {
        // Accepted and waiting counts come from the whole places list, not from placeList. With 12
        // places of which 9 have publicity "1", the adapter gets 9 and 3 even though placeList
        // holds only the first 10.
        int accepts = 0;
        int waits = 0;
        for (int i = 0; i < places.size(); i++) {
            // Any publicity value other than "1" counts as waiting.
            if (places.get(i).getPublicity().equals("1")) {
                accepts++;
            } else {
                waits++;
            }
        }


        // A one-column vertical grid lays the cards out as a plain list. The same manager is given
        // to the scroll listener so it can read positions from it.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
        recyclerViewMain.setLayoutManager(layoutManager);
        placeAdapter = new ProfileAdapter(getActivity(), userProfile, placeList, accepts, waits, this);
        recyclerViewMain.setAdapter(placeAdapter);

        // Pages are read from places in blocks of ten. When placeCount is 10 or less nothing is
        // added, because the first displayPlaces call already showed every place.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (placeCount > 10) {
                    // Example with placeCount 25: page 1 gives index 10, and since 25 > 20 it
                    // copies items 10 to 19. Page 2 gives index 20, and since 25 is not > 30 it
                    // copies items 20 to 24.
                    int index = page * 10;
                    List<Place> items = new ArrayList<>();
                    if (placeCount > index + 10) {
                        for (int i = index; i < index + 10; i++) {
                            // Null entries are skipped, so a slice can hold fewer than ten places.
                            if (places.get(i) != null) {
                                items.add(places.get(i));
                            }
                        }
                    } else {
                        for (int i = index; i < placeCount; i++) {
                            if (places.get(i) != null) {
                                items.add(places.get(i));
                            }
                        }
                    }
                    placeAdapter.addPlaces(items);
                }

            }
        };
        recyclerViewMain.addOnScrollListener(scrollListener);
        showContent();
    }


    /**
     * onCreateView's login test and setupNavigationHeader both read userProfile, so this must run
     * before either of them.
     */
    private void loadUserProfile() {
        userProfile = PreferencesManager.getInstance(getActivity()).getUserProfile();
    }


    /**
     * delete place ,after remove place refresh adapter
     *
     * @param position item position
     * @param placeId  place id
     */

    private void removePlace(final int position, int placeId) {
        // Deletes on the server by place id. The adapter row at position is removed only when the
        // JSON status is 200; places and placeCount are left as they were. Without a network only
        // a toast is shown and no request is sent.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.wait_for_remove_place_text));
            progressDialog.show();

            PelakService service = RetrofitClient.createService(PelakService.class);
            // The place id goes into the path of the delete request and the token into its query
            // string.
            String url = "https://pelak.example/api/v2/place/delete/" + placeId + "?api_token=YOUR_API_TOKEN";
            Call<ResponseBody> call = service.removePlace(url);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The body is read once as a string and parsed. Any status other than
                            // 200 leaves the list unchanged and shows no message.
                            JSONObject object = new JSONObject(response.body().string());
                            int status = object.getInt("status");
                            //check status (place was exist or not)
                            if (status == 200) {
                                // The callback can arrive after the fragment has left its
                                // activity, so toasts and resources are used only while
                                // getActivity is non-null.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.success_to_remove_place), Toast.LENGTH_SHORT).show();
                                    // position is the one captured when the place dialog was
                                    // opened.
                                    placeAdapter.removePlace(position);
                                }

                            }
                        } catch (JSONException | IOException e) {
                            // Read or parse errors are only logged; the progress dialog is still
                            // dismissed below.
                            Log.e(TAG, "onResponse: " + e);
                        }

                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.not_data_exist_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after both the success and error branches above, so the progress dialog
                    // closes once the call has completed.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_to_contact_with_server_text), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void editPlace(Place place, int position) {
        // The place is sent to AddLocationActivity as Gson JSON under "data", and onActivityResult
        // matches on request code 108.
        Intent intent = new Intent(getActivity(), AddLocationActivity.class);
        intent.putExtra("data", new com.google.gson.Gson().toJson(place));
        startActivityForResult(intent, 108);
        // Recording the position marks an edit as pending, which onActivityResult checks before
        // reloading.
        editingPosition = position;
    }

    private void setupNavigationButton() {
        // Looks up the same id as the bound imageButtonOpenNavigation; an ImageButton is an
        // ImageView, so the assignment holds.
        final ImageView imageButtonOpenNav = rootView.findViewById(R.id.navigation_imageButton);
        imageButtonOpenNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // The header reads userProfile, so this runs only on the logged-in path of onCreateView.
        setupNavigationHeader();
    }

    private void setupNavigationHeader() {
        // Header 0 is the navigation view's first header, which holds the name, phone and avatar
        // views.
        View v = navigationView.getHeaderView(0);
        TextView userNameTextView = v.findViewById(R.id.user_name_textView);
        userNameTextView.setText(userProfile.getUsername());

        TextView userPhoneTextView = v.findViewById(R.id.user_phone_textView);
        userPhoneTextView.setText(userProfile.getPhone());

        CircleImageView userAvatarImageView = v.findViewById(R.id.user_imageView);
        // Picasso loads the avatar asynchronously into the circular view.
        Picasso.with(getActivity()).load(userProfile.getAvatar()).into(userAvatarImageView);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // The drawer closes before any action is taken, including logout.
                drawerLayout.closeDrawer(navigationView);

                // Settings and about each replace the activity's contentContainer, push a named
                // back-stack entry and fall through to the shared commit below. Logout and unknown
                // ids return early without a transaction.
                switch (item.getItemId()) {
                    case R.id.nav_cat_setting:
                        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.contentContainer, new SettingsFragment()).addToBackStack("profile_parent");
                        break;
                    case R.id.nav_about_page:
                        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.contentContainer, new AboutFragment()).addToBackStack("about_page");
                        break;
                    case R.id.nav_exit:
                        confirmLogout();
                        return true;
                    default:
                        return true;
                }
                fragmentTransaction.commit();
                // The activity's shared bottom bar is hidden while a drawer screen is shown; this
                // class only ever hides it.
                MainActivity.bottomBar.setVisibility(View.GONE);
                return true;
            }
        });


    }

    private void fetchUserPlaces() {
        // Appends the server's places for the user's phone number to places, then shows the first
        // ten or all of them through displayPlaces. Each outcome that finds the fragment still
        // attached hides the progress bar.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            PelakService apiService = RetrofitClient.createService(PelakService.class);
            Call<ApiResponse> call = apiService.getUserPlaces(userProfile.getPhone());
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        final List<Place> placeList = response.body().getData().getPlaces();
                        // addAll appends to places, so a reload must first replace the list, as
                        // onActivityResult does, or entries would appear twice.
                        places.addAll(placeList);

                        placeCount = places.size();

                        List<Place> myPlaces = new ArrayList<>();
                        // Example: with 25 places the first page is items 0 to 9; with 7 places
                        // all are passed at once and paging stays idle.
                        if (placeCount > 10) {
                            for (int i = 0; i < 10; i++) {
                                myPlaces.add(places.get(i));
                            }
                            displayPlaces(myPlaces);
                        } else {
                            displayPlaces(places);
                        }
                        showContent();

                        // With zero places the list stays empty and the notAdded text is shown to
                        // explain it.
                        if (placeCount < 1) {
                            textViewNotAddedPlace.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (getActivity() != null) {
                            showContent();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (getActivity() != null) {
                        showContent();
                    }
                }
            });
        } else {
            // Offline, no request is made: a toast is shown and the progress bar is hidden.
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet_text), Toast.LENGTH_SHORT).show();
            showContent();
        }
    }

    private void confirmLogout() {
        // On confirmation the preferences store is cleared, the splash screen is started and the
        // current activity is finished, so Back does not return to it.
        new MaterialStyledDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.exit_account_text))
                .setDescription(getResources().getString(R.string.are_you_sure_exit_account_text))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_account_circle)
                .setHeaderColor(R.color.colorAccentLight)
                .withDialogAnimation(true)
                .setPositiveText(getResources().getString(R.string.yes_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        PreferencesManager.getInstance(getActivity()).clear();
                        startActivity(new Intent(getActivity(), SplashScreenActivity.class));
                        getActivity().finish();
                    }
                })
                .setNegativeText(getResources().getString(R.string.cancel_text_main))
                .show();

    }

    private void showContent() {
        // The progress bar and the list are shown one at a time; showLoading below swaps them back
        // before a reload.
        progressBarMain.setVisibility(View.GONE);
        recyclerViewMain.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        progressBarMain.setVisibility(View.VISIBLE);
        recyclerViewMain.setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_page, container, false);
        // Bound fields are used right below, so binding comes first. places is created before the
        // fetch because the fetch callback appends to it.
        ButterKnife.bind(this, rootView);
        places = new ArrayList<>();
        loadUserProfile();
        // An id of 0 is treated as no signed-in user: the drawer button is hidden and the login
        // prompt replaces the list.
        if (userProfile.getId() != 0) {
            fetchUserPlaces();
            setupNavigationButton();
        } else {
            imageButtonOpenNavigation.setVisibility(View.GONE);
            relativeLayoutNotLogin.setVisibility(View.VISIBLE);
            progressBarMain.setVisibility(View.GONE);
        }

        // The login button is wired on both paths, but it is only reachable when the signed-out
        // layout is visible.
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        return rootView;
    }

    /**
     * Opens the profile editor over contentContainer with login_type 0 as its argument, keeps this
     * screen on the back stack under "edit_profile", and hides the bottom bar as the drawer
     * screens do.
     */
    @Override
    public void onEditClick() {
        Fragment fragment = new EditMyProfileFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("login_type", 0);
        fragment.setArguments(bundle);
        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentContainer, fragment).addToBackStack("edit_profile");
        fragmentTransaction.commit();
        MainActivity.bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onPlaceLongClick(int position, Place place) {

    }

    /**
     * One dialog offers three actions for the tapped place: the positive button edits it, the
     * negative button asks to confirm removal by its id, and the neutral button opens details.
     * place and position are final so the callbacks can capture them.
     */
    @Override
    public void onPlaceClick(final Place place, final int position) {
        new MaterialStyledDialog.Builder(getActivity())
                .setTitle(place.getName())
                .setDescription(getResources().getString(R.string.what_are_you_going))
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.drawable.ic_place_black)
                .setHeaderColor(R.color.colorAccentLight)
                .withDialogAnimation(true)
                .setPositiveText(getResources().getString(R.string.add_location_edit_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        editPlace(place, position);
                    }


                })
                .setNegativeText(getResources().getString(R.string.remove_text))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showRemoveConfirmation(position, place.getId());
                    }
                })
                .setNeutralText(getResources().getString(R.string.see_text))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Details open only for places with publicity "1"; any other place gets a
                        // long toast instead.
                        if (place.getPublicity().equals("1")) {

                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("item", new com.google.gson.Gson().toJson(place));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.not_confirm_place_text), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Only code 108 with RESULT_OK and a recorded editingPosition causes a reload. The adapter and
     * places are emptied, the loader is shown and every place is fetched again, rather than
     * patching only the edited row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK) {
                if (editingPosition != -1) {
                    placeAdapter.clear();
                    places = new ArrayList<>();
                    showLoading();
                    fetchUserPlaces();
                }
            }
        }
    }

}
