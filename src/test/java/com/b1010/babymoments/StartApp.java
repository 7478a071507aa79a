package com.b1010.babymoments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app on the phone as the launcher does, draws the screen to target/screen.png and
 * prints what it shows. Left out of the plain test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        View screen = Phone.start().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen (" + screen.getWidth() + "x" + screen.getHeight() + ", drawn to target/screen.png) shows:");
        print(screen, "");
    }

    /** Each shown view: its type, its id and, for a TextView or Button, its text. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID)
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView)
            line += " \"" + ((TextView) view).getText() + "\"";
        System.out.println(line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
