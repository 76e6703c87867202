/*
 * Runs in Robolectric's native graphics mode on a fixed 360x640 dp xhdpi screen, so drawing the
 * decor view yields real pixels rather than an empty bitmap. The local server is started first and
 * its address stored before the activity is built. As a result, the screen's startup work talks to
 * that server. The print walk then lists only what is visible on screen.
 */
package com.elnevex.myashampoologin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevex.myashampoologin.Communication.SignInServiceStandIn;
import com.elnevex.myashampoologin.Utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Example of a calling app's part (not a test; run it with mvn -q test -Dtest=LoginExample):
 * starts the sign-in stand-in, points the service-address setting at it, opens LoginActivity
 * through createIntent, saves a picture of the screen to target/login-example.png and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginExample {

    @Test
    public void showLoginScreen() throws Exception {
        SignInServiceStandIn service = new SignInServiceStandIn();
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils.setServiceAddress(context, service.getAddress());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.createIntent(context, "Example app credits", 1, "example-api-key", "example")).setup().get();

        View screen = activity.getWindow().getDecorView();
        // At xhdpi, 360x640 dp is 720x1280 pixels, and the decor view has that size after setup. A
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or the stream cannot be opened.
        File file = new File("target/login-example.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Sign-in stand-in at " + service.getAddress() + "; LoginActivity shows:");
        print(screen);
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
        service.stop();
    }

    private static void print(View view) {
        // Both INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button both extend TextView, so they must be tested first; otherwise they
        // would print as plain text.
        if (view instanceof EditText) {
            System.out.println("  [field] " + ((EditText) view).getHint());
        } else if (view instanceof Button) {
            System.out.println("  [button] " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
