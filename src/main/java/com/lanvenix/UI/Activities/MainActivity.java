/*
 * Hosts the app's main screen: a left sliding menu and a container where one fragment at a time is
 * shown. Menu buttons reach mainMenuListener, which swaps the fragment and closes the menu, and
 * every shown fragment gets navigationViewListener so its menu button opens the menu. Menu close
 * and search listeners are registered from outside through setters, and Facebook login results are
 * forwarded to Parse.
 */
package com.lanvenix.UI.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.parse.ParseFacebookUtils;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.R;
import com.lanvenix.UI.Fragments.AboutFragment;
import com.lanvenix.UI.Fragments.AccountFragment;
import com.lanvenix.UI.Fragments.BaseFragment;
import com.lanvenix.UI.Fragments.HomeFragment;
import com.lanvenix.UI.Fragments.MenuFragment;
import com.lanvenix.UI.SlideMenu.SlidingMenu;
import com.lanvenix.UI.Views.NavigationView;
import com.lanvenix.Utils.SocialUtils;

public class MainActivity extends ActionBarActivity {

    /**
     * Kept so going back to Home reuses the same fragment, while Account and About are built anew
     * on each click.
     */
    private HomeFragment homeFragment;
    private SlidingMenu menu;
    private SlidingMenu.OnCloseListener onMenuCloseListener;
    private MenuFragment.MainMenuListener mainMenuListener = new MenuFragment.MainMenuListener() {

        @Override
        public void homeButtonWasClicked() {
            setFragment(homeFragment);
            menu.toggle();
        }

        @Override
        public void accountButtonWasClicked() {
            setFragment(new AccountFragment());
            menu.toggle();
        }

        @Override
        public void aboutButtonWasClicked() {
            setFragment(new AboutFragment());
            menu.toggle();
        }

        @Override
        public void inviteButtonWasClicked() {
            // Builds a share text with the current user's name, so a user must be logged in when
            // the invite button is clicked.
            Intent shareIntent = SocialUtils.getShareIntent(MainActivity.this, "Reply", "Add me on Reply! My username is "
                    + DataManager.defaultManager().getCurrentUser().getUserName());
            startActivity(shareIntent);
        }

        @Override
        public void logoutButtonWasClicked() {
            DataManager.defaultManager().logout(new CallBack<Boolean>() {

                @Override
                public void onSuccess(Boolean object) {
                    // Runs only on a successful logout; no failure handling is defined here.
                    loadLaunchActivity();
                }
            });
        }
    };
    private NavigationView.NavigationViewListener navigationViewListener = new NavigationView.NavigationViewListener() {

        @Override
        public void menuButtonWasClicked() {
            menu.toggle(true);
        }
    };
    private MenuFragment.SearchListener searchListener;

    /**
     * A listener set before onCreate is stored and applied when initSlidingMenu builds the menu;
     * one set later is applied right away.
     */
    public void setOnMenuCloseListener(SlidingMenu.OnCloseListener listener) {
        onMenuCloseListener = listener;
        if (menu != null) {
            menu.setOnCloseListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The menu must exist before setFragment, because fragments' navigation listeners toggle
        // it.
        initSlidingMenu();
        if(homeFragment == null) {
            homeFragment = new HomeFragment();
            setFragment(homeFragment);
        }
    }

    /**
     * Needs a search listener registered through setSearchListener first, or getSearchListener
     * returns null.
     */
    public void enableFacebookUsersSearch() {
        menu.showMenu();
        getSearchListener().enableFacebookFriendsSearch();
    }

    private void initSlidingMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        // With no touch mode, the menu cannot be swiped open and only opens through the navigation
        // button or showMenu.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.menu);
        menu.setOnCloseListener(onMenuCloseListener);
    }

    private void setFragment(BaseFragment fragment) {
        // Set before the transaction so the fragment can open the menu as soon as it is shown.
        fragment.setNavigationViewListener(navigationViewListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").commit();
    }

    public MenuFragment.MainMenuListener getMainMenuListener() {
        return mainMenuListener;
    }

    private void loadLaunchActivity() {
        Intent intent = new Intent(this, LaunchActivity.class);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so Back from the launch screen does
        // not return to a logged-out main screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so a Facebook login started through Parse can complete.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    public void setSearchListener(MenuFragment.SearchListener listener) {
        searchListener = listener;
    }

    public MenuFragment.SearchListener getSearchListener() {
        return searchListener;
    }
}
