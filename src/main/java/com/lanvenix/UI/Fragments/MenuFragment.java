/*
 * Builds the side menu: a header with the current user's name and avatar over a blurred copy of
 * that avatar, a set of navigation buttons, and a user search list that takes the menu's place
 * while the search field has focus. Search queries and the friends load go through the DataManager
 * singleton asynchronously. Their results land in one UserAdapter and replace its contents, and
 * tapping a row adds or removes that user as a friend. Navigation buttons forward to the
 * MainMenuListener held by the main activity, and logout goes through a confirmation dialog first.
 * onCreateView must run before anything else, because every listener, including searchListener
 * handed to the main activity, uses the views and adapter it assigns.
 */
package com.lanvenix.UI.Fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.R;
import com.lanvenix.UI.Adapters.UserAdapter;
import com.lanvenix.UI.Fragments.MessageDetails.ToolbarActions;
import com.lanvenix.UI.SlideMenu.SlidingMenu;
import com.lanvenix.Utils.AnimationUtils;
import com.lanvenix.Utils.MediaUtils;
import com.squareup.picasso.Callback;

import java.util.List;

public class MenuFragment extends BaseFragment {

    /**
     * Callbacks for the menu's navigation buttons. The fragment does not store an implementation;
     * it fetches one through getMainActivity().getMainMenuListener() on every click.
     */
    public interface MainMenuListener {
        void homeButtonWasClicked();

        void accountButtonWasClicked();

        void aboutButtonWasClicked();

        void inviteButtonWasClicked();

        void logoutButtonWasClicked();
    }

    /**
     * Entry point to the friends search. One instance lives in searchListener, is given to the
     * main activity in initListeners, and is also called by the fragment's own image button.
     */
    public interface SearchListener {
        void enableFacebookFriendsSearch();
    }

    private UserAdapter userAdapter;
    private SearchView searchView;

    private ImageView userIcon;
    private RelativeLayout menuLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout backgroundLayout;
    private ListView listView;

    /**
     * Uses searchView and userAdapter from onCreateView, so it must not run before the view
     * exists. Focusing the search field with an empty query makes the focus listener swap the menu
     * layout for the search layout, and the loaded friends then replace whatever the adapter held.
     */
    SearchListener searchListener = new SearchListener() {
        @Override
        public void enableFacebookFriendsSearch() {
            searchView.requestFocus();
            DataManager.defaultManager().getFacebookFriends(getActivity(), new CallBack<List<IUser>>() {
                @Override
                public void onSuccess(List<IUser> result) {
                    userAdapter.replaceAll(result);
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_menu, null);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.background);
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.layout_menu);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.layout_search);
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        listView = (ListView) rootView.findViewById(R.id.listView_search);
        userAdapter = new UserAdapter(getActivity());
        listView.setAdapter(userAdapter);

        // The name, avatar and blurred background are filled only when DataManager reports a
        // current user; otherwise the header keeps what the layout defines.
        IUser userEntity = DataManager.defaultManager().getCurrentUser();
        if (userEntity != null) {
            TextView userName = (TextView) rootView.findViewById(R.id.username);
            userName.setText(userEntity.getUserName());
            userIcon = (ImageView) rootView.findViewById(R.id.image_user);

            MediaUtils.loadImage(getActivity(), userEntity.getImageUrl(), userIcon, R.drawable.user_thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    // Use a blurred copy of the loaded user image as the menu background
                    userIcon.buildDrawingCache();
                    // getDrawingCache can return null, for example when the view has no size yet,
                    // so the background is replaced only when a captured bitmap exists.
                    Bitmap iconBitmap = userIcon.getDrawingCache();
                    if (iconBitmap != null) {
                        backgroundLayout.setBackground(new BitmapDrawable(getResources(), MediaUtils.blurBitmap(getActivity(), iconBitmap, 25)));
                    }
                }

                // A failed image load does nothing, so the background stays as the layout defines
                // it.
                @Override
                public void onError() {

                }
            });
        }

        // Ties userIcon to the ToolbarActions image-select action; processBitmap below handles a
        // bitmap handed to this fragment.
        ToolbarActions.setToolbarAction(this, userIcon, ToolbarActions.ACTION_IMAGE_SELECT);
        initListeners(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moving focus to the menu layout takes it off the search field, so with an empty query
        // the focus listener shows the menu rather than the search layout when the screen returns.
        menuLayout.requestFocus();
    }

    private void initListeners(View rootView) {
        getMainActivity().setSearchListener(searchListener);
        // Closing the sliding menu drops search focus, which with an empty query brings the menu
        // layout back.
        getMainActivity().setOnMenuCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                searchView.clearFocus();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click toggles friendship: a current friend is removed and anyone else is
                // added. Either way, on success the list is only redrawn and its items are not
                // replaced.
                final IUser user = (IUser) userAdapter.getItems().get(position);
                boolean addUser = !DataManager.defaultManager().isFriend(user);
                if (!addUser) {
                    DataManager.defaultManager().removeFriend(user, new CallBack<List<IUser>>() {
                        @Override
                        public void onSuccess(List<IUser> result) {
                            userAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    DataManager.defaultManager().addFriend(user, new CallBack<List<IUser>>() {
                        @Override
                        public void onSuccess(List<IUser> result) {
                            userAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; results already follow
                // each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Only query users once at least two characters have been typed
                if (searchView.getQuery().length() >= 2) {
                    // Example: typing a then ab clears the list at a and requests users for ab. If
                    // the text becomes abc before the ab answer arrives, that answer is discarded
                    // and only the abc result is shown.
                    DataManager.defaultManager().getUsers(newText, new CallBack<List<IUser>>() {
                        @Override
                        public void onSuccess(List<IUser> result) {
                            // A late answer for a query that has changed since is dropped.
                            if (!newText.equals(searchView.getQuery().toString())) {
                                return;
                            }
                            userAdapter.setKeyword(newText);
                            userAdapter.replaceAll(result);
                        }
                    });
                } else {
                    userAdapter.clearAll();
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning true tells SearchView the close was handled, so its own default of
                // clearing and collapsing is skipped. The adapter's clear() runs here instead of
                // the clearAll() used for short queries.
                userAdapter.clear();
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The swap happens only with an empty query, so leaving the field with text typed
                // keeps the search results on screen. For example, gaining focus with no text
                // hides the menu layout and shows the search layout.
                if (TextUtils.isEmpty(searchView.getQuery())) {
                    AnimationUtils.showLayout(menuLayout, !hasFocus);
                    AnimationUtils.showLayout(searchLayout, hasFocus);
                }
            }
        });
        // Each navigation button resolves the MainMenuListener at click time, so it uses whatever
        // listener the main activity holds at that moment.
        Button homeButton = (Button) rootView.findViewById(R.id.button_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().getMainMenuListener().homeButtonWasClicked();
            }
        });
        Button accountButton = (Button) rootView.findViewById(R.id.button_account);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().getMainMenuListener().accountButtonWasClicked();
            }
        });
        Button aboutButton = (Button) rootView.findViewById(R.id.button_about);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().getMainMenuListener().aboutButtonWasClicked();
            }
        });
        Button inviteButton = (Button) rootView.findViewById(R.id.button_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().getMainMenuListener().inviteButtonWasClicked();
            }
        });
        Button logoutButton = (Button) rootView.findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is forwarded only from the dialog's confirm listener, not directly from
                // the button.
                showConfirmAlertDialog("Confirm", "Are you sure you want to log out?", "Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMainActivity().getMainMenuListener().logoutButtonWasClicked();
                    }
                });
            }
        });
        ImageButton facebookButton = (ImageButton) rootView.findViewById(R.id.button_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same friends search that the main activity can start through the
                // listener registered above.
                searchListener.enableFacebookFriendsSearch();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void processBitmap(Bitmap bitmap) {
        // Crops the incoming bitmap to 140 by 140, then shows it in the header icon and saves it
        // through DataManager.updateImage; if cropping yields null, neither happens.
        Bitmap croppedBitmap;
        croppedBitmap = MediaUtils.cropBitmap(bitmap, 140, 140);
        if (croppedBitmap != null) {
            userIcon.setImageBitmap(croppedBitmap);
            DataManager.defaultManager().updateImage(croppedBitmap);
        }
    }
}
