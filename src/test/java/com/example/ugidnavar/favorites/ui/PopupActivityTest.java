/*
 * Opens PopupActivity for a favourite built through Phone and checks its pages, its header and
 * what each row button starts. open starts the screen with the "contact_id" extra and lets pending
 * work settle, row reaches into the ListView on a given ViewPager page, and next takes the next
 * activity start not yet seen, or null. A contact's numbers, emails and messaging ids decide the
 * pages and row contents. Permissions are granted in setUp, and single tests deny one to check the
 * blocked path.
 */
package com.example.ugidnavar.favorites.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.actions.PermissionFragment;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
    }

    @Test
    public void twoNumbersAndAnEmailGiveTwoPagesAndTheCallButtonCalls() throws InterruptedException {
        // Phone.favourite returns the id the popup is opened with; the contact has two numbers and
        // one email.
        long id = Phone.favourite(Phone.addContact("Ann", true, "111", "222"));
        Phone.addEmail(id, "ann@x.org");
        PopupActivity popup = open(id);

        assertEquals(2, ((ViewPager) popup.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Ann", text(popup, R.id.text_name));
        // The count shows the two numbers of the first page.
        assertEquals("2", text(popup, R.id.countText));
        ImageView photo = popup.findViewById(R.id.img_photo);
        // Up to 100 rounds of 100 ms of looper time, so the wait gives up after about ten seconds
        // of that clock.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            // Picasso hands its result to the main thread 200 ms later: let the clock run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the loading thread, which the looper clock does not drive, time
            // to finish.
            Thread.sleep(20);
        }
        assertNotNull(photo.getDrawable());
        // Row 0 of page 0 holds "111", so its call button starts a call to tel:111.
        row(popup, 0, 0).findViewById(R.id.img_call).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:111", call.getDataString());
    }

    @Test
    public void tabsMoveThePagerAndRowButtonsAct() {
        long id = Phone.addContact("Ann", true, "111", "222");
        Phone.addEmail(id, "ann@x.org");
        PopupActivity popup = open(Phone.favourite(id));
        ViewPager pager = popup.findViewById(R.id.viewPager);

        // The email tab moves the pager to page 1, and the count shows its one email.
        popup.findViewById(R.id.img_email).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1", text(popup, R.id.countText));
        row(popup, 1, 0).findViewById(R.id.img_call).performClick();
        // The email button's start wraps the mail intent in EXTRA_INTENT, and its first address is
        // the contact's.
        assertEquals("ann@x.org", ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 1 of page 0 is "222"; the SMS button starts sms:222 and closes the popup.
        row(popup, 0, 1).findViewById(R.id.img_sms).performClick();
        assertEquals("sms:222", next().getDataString());
        assertTrue(popup.isFinishing());

        // Once CALL_PHONE is denied, the call button starts nothing.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.CALL_PHONE);
        row(popup, 0, 0).findViewById(R.id.img_call).performClick();
        assertNull(next());
    }

    @Test
    public void withoutANumberTheEmailPageComesFirstUnderTheEmail() {
        // No name and no number, so the email stands in the header and the call button is hidden.
        long id = Phone.addContact(null, true);
        Phone.addEmail(id, "bo@x.org");
        Phone.addWhatsApp(id, "333");
        PopupActivity popup = open(Phone.favourite(id));

        assertEquals("bo@x.org", text(popup, R.id.text_name));
        assertEquals(View.GONE, popup.findViewById(R.id.img_call).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.arrow_email).getVisibility());
        assertEquals("bo@x.org", ((TextView) row(popup, 0, 0).findViewById(R.id.text_Item)).getText().toString());
        // The email page and the page of messaging ids make two pages.
        assertEquals(2, ((ViewPager) popup.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void whatsAppRowOpensTheConversationOrElseTheStorePage() {
        long id = Phone.addContact("Cy", true);
        Phone.addWhatsApp(id, "+1 555");
        PopupActivity popup = open(Phone.favourite(id));
        // With the messaging package not installed, the row sends the user to its store page and
        // shows a toast.
        row(popup, 0, 0).findViewById(R.id.img_call).performClick();
        assertEquals("market://details?id=com.whatsapp", next().getDataString());
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // After the package is installed, a fresh popup starts the conversation directly, and the
        // space in "+1 555" is dropped from the jid.
        shadowOf(Phone.app().getPackageManager()).installPackage(whatsApp);
        row(open(id), 0, 0).findViewById(R.id.img_call).performClick();
        Intent chat = next();
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("+1555@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    @Test
    public void recreatedPopupShowsItsRowsAgain() {
        long id = Phone.favourite(Phone.addContact("Ann", true, "111"));
        Intent intent = new Intent(Phone.app(), PopupActivity.class).putExtra("contact_id", id);
        // recreate destroys the screen after setup and builds it again, so the rows must be filled
        // anew.
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().recreate().get();
        Phone.waitUntil(() -> true);
        assertEquals("111", ((TextView) row(popup, 0, 0).findViewById(R.id.text_Item)).getText().toString());
    }

    @Test
    public void unknownIdShowsNothingAndNoPermissionsShowTheRequest() {
        // One past the stored id matches no favourite, so the popup's container stays empty.
        PopupActivity popup = open(Phone.favourite(Phone.addContact("Ann", true, "111")) + 1);
        assertEquals(0, ((ViewGroup) popup.findViewById(R.id.popupFragment)).getChildCount());

        // Without READ_CONTACTS the screen shows the permission request fragment instead of the
        // popup; the id 1 is never reached.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        popup = open(1);
        assertTrue(popup.getSupportFragmentManager().findFragmentById(R.id.permissionRequestFragmentId) instanceof PermissionFragment);
        assertEquals(0, ((ViewGroup) popup.findViewById(R.id.popupFragment)).getChildCount());
    }

    private static PopupActivity open(long contactId) {
        Intent intent = new Intent(Phone.app(), PopupActivity.class).putExtra("contact_id", contactId);
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        Phone.waitUntil(() -> true);
        return popup;
    }

    private static View row(PopupActivity popup, int page, int row) {
        ViewPager pager = popup.findViewById(R.id.viewPager);
        // The pager's child at the page index holds that page's ListView; getChildAt returns only
        // rows that are laid out, so row must be on screen.
        return ((ListView) pager.getChildAt(page).findViewById(android.R.id.list)).getChildAt(row);
    }

    private static String text(PopupActivity popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private static Intent next() {
        return shadowOf(Phone.app()).getNextStartedActivity();
    }
}
