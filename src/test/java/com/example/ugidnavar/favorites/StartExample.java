/*
 * Runs the app's launcher screen against three contacts, two of them starred, with extra email and
 * WhatsApp data, and reports what the screen shows. It waits for the grid to fill, then prints
 * every visible text and, for each grid row, the name and which action icons are visible. Finally
 * it draws the window's decor view into a bitmap and saves it as a PNG; native graphics mode makes
 * that drawing produce real pixels.
 */
package com.example.ugidnavar.favorites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamelio.favorites.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part (the phone's contacts, the user's permission grant) and opens the
 * launcher screen, then prints what it shows and writes target/main-screen.png. Not a test of its
 * own; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        long ann = Phone.addContact("Ann Lee", true, "+1 555 0101", "+1 555 0102");
        Phone.addEmail(ann, "ann@example.org");
        long bob = Phone.addContact("Bob Stone", true, "+1 555 0201");
        Phone.addWhatsApp(bob, "15550201");
        Phone.addContact("Cid Moor", false, "+1 555 0301");
        Phone.grantPermissions();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.grid);
        // Two items are expected, one per starred contact; "Cid Moor" is added unstarred.
        Phone.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        View screen = activity.getWindow().getDecorView();
        // An adapter can report its items before layout attaches their views, so this waits
        // separately for the two child rows.
        Phone.waitUntil(() -> grid.getChildCount() == 2);

        System.out.println("Texts on screen:");
        printTexts(screen);
        System.out.println("Grid rows:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.text_name_home)).getText()
                    + (row.findViewById(R.id.img_sms_home).getVisibility() == View.VISIBLE ? " [sms]" : "")
                    + (row.findViewById(R.id.img_email_home).getVisibility() == View.VISIBLE ? " [e-mail]" : "")
                    + (row.findViewById(R.id.img_whatsapp_home).getVisibility() == View.VISIBLE ? " [whatsapp]" : ""));
        }
        // The bitmap is sized to the decor view after layout. The target directory must already
        // exist, or the stream cannot open.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void printTexts(View view) {
        // Visits views depth first and prints only text views that are shown and non-empty, so
        // hidden and blank labels are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
