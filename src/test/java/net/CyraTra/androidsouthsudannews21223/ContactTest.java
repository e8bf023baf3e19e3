package net.CyraTra.androidsouthsudannews21223;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private final Contact35292 activity = Robolectric.setupActivity(Contact35292.class);

    private Intent tap(int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowStartsItsIntent() {
        Intent dial = tap(R.id.phone2Layout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getScheme());
        assertEquals("+211 922 000 002", dial.getData().getSchemeSpecificPart());
        Intent mail = tap(R.id.emailLayout);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:newsdesk@example.com", mail.getDataString());
        Intent web = tap(R.id.websiteLayout);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/news", web.getDataString());
        Intent map = tap(R.id.addressLayout);
        assertEquals("geo:4.8594,31.5713?q=4.8594,31.5713(South%20Sudan%20News%20Desk)", map.getDataString());
    }

    @Test
    public void websiteWithoutBrowserShowsToast() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.websiteLayout).performClick();
        assertEquals(activity.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addContactCarriesTypedPhones() {
        shadowOf(activity).clickMenuItem(R.id.add_contact);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Contact Us", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("+211 912 000 001", insert.getStringExtra("phone"));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, insert.getIntExtra("phone_type", 0));
        assertEquals("+211 922 000 002", insert.getStringExtra("secondary_phone"));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, insert.getIntExtra("secondary_phone_type", 0));
        assertEquals(false, insert.hasExtra("tertiary_phone"));
        assertEquals("newsdesk@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Ministries Road\nJuba, South Sudan", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    @Test
    public void rowsAndSeparatorsShowOnlyForValues() {
        assertEquals("South Sudan News Desk", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone2Layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.phone3Layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.phone2Icon).getVisibility());
        for (int separator : new int[] {R.id.phoneSeparator, R.id.emailSeparator, R.id.websiteSeparator, R.id.descriptionSeparator}) {
            assertEquals(View.VISIBLE, activity.findViewById(separator).getVisibility());
        }
    }

    @Test
    public void launcherOpensContactAndUpReturns() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Contact Us", list.getItemAtPosition(0).toString());
        shadowOf(list).performItemClick(0);
        assertEquals(Contact35292.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
