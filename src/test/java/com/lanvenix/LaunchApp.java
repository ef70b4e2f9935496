package com.lanvenix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenix.UI.Activities.LaunchActivity;

import org.junit.Test;

/**
 * Not a test: starts the app's launcher activity under Robolectric against the running backend
 * and prints the texts it shows (README: "Start the app").
 */
public class LaunchApp extends ScreenTesting {

    @Test
    public void run() {
        print(start(LaunchActivity.class).getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
