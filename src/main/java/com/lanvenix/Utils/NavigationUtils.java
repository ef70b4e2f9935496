package com.lanvenix.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lanvenix.R;

/**
 * Shows screens over the current one by adding them to a container, each in its own back stack
 * entry named after the fragment, so Back closes the top one. Hiding pops the fragment's own entry
 * (and any shown above it); a fragment that is not shown is left alone.
 */
public class NavigationUtils {

    public static void showChildFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .addToBackStack(backStackName(fragment))
                .commit();
    }

    public static void hideChildFragment(FragmentActivity activity, Fragment fragment) {
        hideFragment(activity, fragment);
    }

    /**
     * Like showChildFragment, but the screen slides up from the bottom.
     */
    public static void showModalFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, 0, 0, 0)
                .add(containerId, fragment)
                .addToBackStack(backStackName(fragment))
                .commit();
    }

    public static void hideModalFragment(FragmentActivity activity, Fragment fragment) {
        hideFragment(activity, fragment);
    }

    public static void hideFragment(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager()
                .popBackStack(backStackName(fragment), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private static String backStackName(Fragment fragment) {
        return fragment.getClass().getName() + "@" + System.identityHashCode(fragment);
    }
}
