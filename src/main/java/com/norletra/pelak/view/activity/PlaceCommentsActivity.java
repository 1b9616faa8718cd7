/*
 * Shows the comments on one place as a paged list and lets a user with a stored phone post a new
 * comment. onCreate reads the place id and name from the intent extras. It then builds the
 * add-comment dialog, reads the phone and requests page 0. loadComments fetches a page, turns the
 * JSON "data" array into Comment objects with Gson, and either builds the adapter (page 0) or
 * appends to it. displayComments attaches a scroll listener that asks for further pages through
 * loadComments. The floating button opens the comment dialog, whose send button calls sendComment,
 * or a prompt that leads to LoginActivity when no phone is stored.
 */
package com.norletra.pelak.view.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norletra.pelak.R;
import com.norletra.pelak.LanguageActivity;
import com.norletra.pelak.repository.remote.PelakService;
import com.norletra.pelak.repository.remote.NetworkUtils;
import com.norletra.pelak.repository.remote.PreferencesManager;
import com.norletra.pelak.repository.remote.RetrofitClient;
import com.norletra.pelak.util.EndlessScrollListener;
import com.norletra.pelak.view.adapter.CommentAdapter;
import com.norletra.pelak.model.Comment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceCommentsActivity extends LanguageActivity {

    @BindView(R.id.add_comment_fab)
    FloatingActionButton fabAddComment;
    @BindView(R.id.back_imageButton)
    ImageButton imageButtonBack;
    @BindView(R.id.comments_recyclerView)
    RecyclerView recyclerViewComments;
    @BindView(R.id.title_textView)
    TextView textViewToolbarTitle;

    /**
     * Read once in onCreate. An empty value makes the floating button show the login prompt
     * instead of the comment dialog, and the value is sent as the phone part of every new comment.
     */
    private String phone;
    private int placeId;
    /**
     * Created only when page 0 arrives; every later page is appended to it through addComments.
     */
    private CommentAdapter adapter;
    private String logTag = "place_comment";
    /**
     * Replaced with a new service instance on each request in loadComments and sendComment.
     */
    private PelakService service;
    /**
     * Built once by initAddCommentDialog and reused on every opening, so typed text stays in the
     * dialog until a successful send clears it.
     */
    private Dialog dialogAddComment;
    private EditText editTextComment;
    private Button buttonAddComment;
    private EndlessScrollListener endlessScrollListener;

    /**
     * Reads the value stored under the key "phone" from the shared PreferencesManager instance.
     */
    private void loadUserPhone() {
        phone = PreferencesManager.getInstance(this)
                .getString("phone");
    }

    /**
     * Fetches one page of comments for placeId. With no network it only shows a toast and makes no
     * request. Each request opens its own progress dialog, and both callbacks close it.
     */
    private void loadComments(int page) {
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            ProgressDialog progressDialog;
            progressDialog = new ProgressDialog(PlaceCommentsActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.send_info_text));
            progressDialog.show();
            service = RetrofitClient.createService(PelakService.class);
            // The place id goes into the path, while the page number is handed to getComments as a
            // separate argument.
            String getCommentsURL = "https://service.example/api/v2/place/" + placeId
                    + "/getComments?api_token=YOUR_API_TOKEN";
            Call<ResponseBody> call = service.getComments(getCommentsURL, page);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read only once, so it is read here into a string.
                            // The "status" field in the JSON, not the HTTP code alone, decides
                            // whether the page is used.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("status") == 200) {
                                // The "data" array is turned back into a string so Gson can map
                                // it. The TypeToken keeps the List<Comment> element type that a
                                // plain class literal would lose.
                                String dataString = String.valueOf(jsonObject.getJSONArray("data"));
                                Type listType = new TypeToken<List<Comment>>() {
                                }.getType();
                                List<Comment> commentList = new Gson().fromJson(dataString, listType);
                                // Page 0 is the request from onCreate and builds a fresh adapter.
                                // Any other page is added to the end of the current list.
                                if (page == 0) {
                                    displayComments(commentList);
                                } else {
                                    adapter.addComments(commentList);
                                }
                                progressDialog.dismiss();
                            } else {
                                // A JSON status other than 200 leaves the list as it is and only
                                // shows the error toast.
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            // Parse failures show the same error toast as another status. The
                            // dialog is still closed after this block.
                            Log.e(logTag, "onResponse:" + e);
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // For an HTTP error the body is only logged, with its HTML turned into
                        // plain text by Html.fromHtml; no toast is shown on this path.
                        try {
                            Log.d("OK", Html.fromHtml(response.errorBody().string()).toString());
                        } catch (IOException e) {
                            Log.e(logTag, "onResponse: " + e);
                        }
                    }

                    // Closes the dialog on every onResponse path, including the non-200 and
                    // parse-failure paths that do not close it above.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    // A transport failure, such as no reachable server, shows the connection error
                    // toast.
                    Toast.makeText(getBaseContext(),
                            getResources().getString(R.string.error_to_contact_with_server_text),
                            Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_internet_access_text),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the comment text and the stored phone as two multipart parts. On status 200 it shows a
     * success toast, closes the dialog and clears the text field. The comment list on screen is
     * left unchanged.
     */
    private void sendComment(String comment) {
        // Both parts are built before the network check, so they are created even when no request
        // follows.
        RequestBody phonePart = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
        RequestBody commentPart = RequestBody.create(MediaType.parse("multipart/form-data"), comment);
        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
            ProgressDialog progressDialog;
            progressDialog = new ProgressDialog(PlaceCommentsActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.send_info_text));
            progressDialog.show();
            service = RetrofitClient.createService(PelakService.class);
            String newCommentURL = "https://service.example/api/v2/place/" + placeId
                    + "/newComment?api_token=YOUR_API_TOKEN";
            Call<ResponseBody> call = service.addComment(newCommentURL,
                    phonePart, commentPart);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    Toast.makeText(getBaseContext(),
                            getResources().getString(R.string.error_to_contact_with_server_text),
                            Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("status") == 200) {
                                Log.d("OK", jsonObject.toString());
                                Toast.makeText(PlaceCommentsActivity.this, getResources().getString(R.string.success_to_send_comment), Toast.LENGTH_LONG).show();
                                dialogAddComment.dismiss();
                                editTextComment.setText("");
                            } else {
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.send_info_error_text), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            // A body that cannot be read or parsed is only logged here; no toast
                            // tells the user.
                            Log.e(logTag, "onResponse:" + e);
                        }

                    } else {
                        // An HTTP error shows the upload error toast and then logs the error body
                        // as plain text.
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.upload_error_text), Toast.LENGTH_LONG).show();
                        try {
                            Log.d("OK", Html.fromHtml(response.errorBody().string()).toString());
                        } catch (IOException e) {
                            Log.e(logTag, "onResponse: " + e);
                        }
                    }
                    // Closes the progress dialog on every onResponse path.
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.error_to_internet_access_text),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets up the list for the first page: a vertical, non-reversed LinearLayoutManager, a new
     * CommentAdapter over commentList, and an EndlessScrollListener tied to that same layout
     * manager. The listener needs that layout manager to decide when more items are wanted.
     */
    private void displayComments(List<Comment> commentList) {
        LinearLayoutManager linearLayout = new LinearLayoutManager(PlaceCommentsActivity.this,
                LinearLayoutManager.VERTICAL, false);
        adapter = new CommentAdapter(PlaceCommentsActivity.this, commentList, 0);
        recyclerViewComments.setLayoutManager(linearLayout);
        recyclerViewComments.setAdapter(adapter);
        endlessScrollListener = new EndlessScrollListener(linearLayout) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Requests the page after the one the listener reports; for example, a reported
                // page 1 loads page 2, which loadComments appends because it is not 0.
                loadComments(page + 1);
            }
        };
        recyclerViewComments.addOnScrollListener(endlessScrollListener);
    }

    /**
     * Must run before showAddCommentDialog or sendComment's success path, which use
     * dialogAddComment and editTextComment; onCreate calls it before anything else can reach them.
     */
    private void initAddCommentDialog() {
        dialogAddComment = new Dialog(PlaceCommentsActivity.this);
        dialogAddComment.setContentView(R.layout.layout_dialog_add_comment);
        editTextComment = dialogAddComment.findViewById(R.id.comment_content_editText);
        buttonAddComment = dialogAddComment.findViewById(R.id.add_comment_button);
    }

    /**
     * Sets the send button's listener each time the dialog opens. The new listener replaces the
     * earlier one, so only one send handler is active. Empty text gives a short toast and nothing
     * is sent. Text made only of spaces is not empty and is sent.
     */
    private void showAddCommentDialog() {
        dialogAddComment.show();
        buttonAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editTextComment.getText().toString();
                if (!comment.isEmpty()) {
                    sendComment(comment);
                }
                else
                    Toast.makeText(PlaceCommentsActivity.this,
                            getResources().getString(R.string.please_enter_text), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The order matters. Views are bound before the title is set, the dialog exists before any
     * click can reach it, and the phone is read before the first click checks it. requireNonNull
     * throws when the intent has no extras. A missing place_id reads as 0, and a missing
     * place_name shows in the title as the text null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_comments);
        ButterKnife.bind(this);
        placeId = Objects.requireNonNull(getIntent().getExtras()).getInt("place_id");
        String placeName = Objects.requireNonNull(getIntent().getExtras()).getString("place_name");
        textViewToolbarTitle.setText(getResources().getString(R.string.comments_dash_text) + " " + placeName);
        initAddCommentDialog();
        loadUserPhone();
        loadComments(0);
        fabAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored phone decides between the comment dialog and the login prompt.
                if (!phone.isEmpty()) {
                    showAddCommentDialog();
                } else {
                    // The positive button starts LoginActivity. The negative button has no
                    // callback and only closes the prompt.
                    new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(PlaceCommentsActivity.this)
                            .setTitle(getResources().getString(R.string.login_and_signup))
                            .setDescription(getResources().getString(R.string.login_and_signup_to_comment))
                            .setStyle(com.github.javiersantos.materialstyleddialogs.enums.Style.HEADER_WITH_ICON)
                            .setIcon(R.drawable.ic_account_circle)
                            .setHeaderColor(R.color.md_red_400)
                            .withDialogAnimation(true)
                            .setPositiveText(getResources().getString(R.string.login_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                    startActivity(new Intent(PlaceCommentsActivity.this,
                                            LoginActivity.class));
                                }
                            })
                            .setNegativeText(getResources().getString(R.string.cancel_text_main))
                            .show();
                }
            }
        });
        // The toolbar back button finishes the activity.
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
