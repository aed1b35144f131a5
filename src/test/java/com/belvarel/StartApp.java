/*
 * Runs the app from the launcher under Robolectric and follows each activity it starts until one
 * starts nothing more. It then prints the visible text of that last screen and saves a PNG of it.
 * TestServer.fresh() resets the server first, so the run begins from a known state, and
 * collectText walks the view tree depth first to gather the text.
 */
package com.belvarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvarel.medical.home.LaunchActivity;
import com.belvarel.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would: the stand-in server, then the launcher, following each
 * screen it opens. Prints the text of the screen it reaches and writes its picture under
 * target/screens/. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.fresh();
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next;
        // Each screen is built through its full lifecycle with the intent that started it, so its
        // extras reach it. A screen that starts nothing ends the loop.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            System.out.println("Started " + next.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        TestServer.waitFor(() -> true);

        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + text);

        // The bitmap takes the decor view's laid-out size, and native graphics mode makes the
        // canvas render real pixels. A zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture " + file.getAbsolutePath());
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that isn't visible is skipped along with its whole subtree, so text inside hidden
        // parents is not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
