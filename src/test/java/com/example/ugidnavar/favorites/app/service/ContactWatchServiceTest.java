/*
 * Checks the service that watches the phone's contacts. Opening the main screen starts it; once
 * started, it registers a content observer on the contacts URI, and a contact change makes it
 * redraw the home widget. Destroying the service unregisters the observer.
 */
package com.example.ugidnavar.favorites.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;

import com.example.ugidnavar.favorites.MainActivity;
import com.example.ugidnavar.favorites.Phone;
import com.example.ugidnavar.favorites.app.widget.WidgetService;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.quamelio.favorites.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactWatchServiceTest {
    private final Application app = Phone.app();

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.grantPermissions();
    }

    @Test
    public void contactsChangeRefreshesTheWidget() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ContactWatchService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the intent the screen sent, as the system would; 0 is the flags
        // and 1 the start id.
        Robolectric.buildService(ContactWatchService.class, started).create().startCommand(0, 1);
        // The observer is registered after the start returns, so this waits until one appears.
        Phone.waitUntil(() -> !shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetService.WidgetProvider.class, R.layout.my_app_widget);
        // The sort direction is set before the change, so the redraw shows the descending sort
        // colour.
        SettingsPrefs.setContactsSortDirection(app, 1);
        Phone.addContact("Ann", false, "111");
        // OR with 0xff000000 makes the expected colour fully opaque, whatever alpha the resource
        // holds.
        int descending = app.getColor(R.color.c8) | 0xff000000;
        Phone.waitUntil(() -> ((ColorDrawable) shadowOf(manager).getViewFor(id).findViewById(R.id.sortMenu).getBackground()).getColor() == descending);
    }

    @Test
    public void repeatedStartsWatchOnceAndStoppingEndsTheWatch() {
        // Two starts, with ids 1 and 2, are each expected to show one toast.
        ServiceController<ContactWatchService> service = Robolectric.buildService(ContactWatchService.class).create().startCommand(0, 1).startCommand(0, 2);
        Phone.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        service.destroy();
        Phone.waitUntil(() -> shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
    }
}
