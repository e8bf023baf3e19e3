/*
 * Builds a contact screen from fixed string resources: a title, up to four phone numbers, an email
 * address, a website, a postal address and an HTML description. Each row is shown only when its
 * string is non-empty. onCreate reads every value first, then for each present value reveals its
 * layout, fills its text and attaches a click handler that passes the value to IntentLauncher for
 * dialling, mailing, browsing or mapping. Separators between groups appear only when entries exist
 * on both sides, so the presence flags computed at the start decide the whole layout. The options
 * menu packs the same values into a system insert-contact intent, and a palette callback later
 * tints the row icons.
 */
package net.CyraTra.androidsouthsudannews21223;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity whose layout, titles and parent lookup are supplied to AndromoActivity through the
 * overrides below.
 */
public class Contact35292 extends AndromoActivity
{

	/**
	 * Static, so one checker is shared by every instance of this screen; isParentReachable
	 * delegates to it.
	 */
	private static AndromoActivity.ParentChecker reachability = new AndromoActivity.ParentChecker();

	private MenuItem addContactItem;

	/**
	 * -1 marks the colour as not yet resolved; onCreate fills it in from
	 * ThemeUtils.getPrimaryColor only while it still holds -1.
	 */
	int toolbarColor = -1;

	private int state = -1;

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Contact35292_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Contact";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity class names come from a shared array resource rather than being listed
		// in this class.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Passes this activity and the literal key to the shared checker and returns whatever that
		// checker reports.
		return reachability.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The lookup runs only while the sentinel is still in place, so any colour already stored
		// in the field is kept.
		if (toolbarColor == -1)
		{
			toolbarColor = ThemeUtils.getPrimaryColor(this);
		}

		setToolbarTitle(R.string.Contact35292_activity_title);

		// When the title string is empty, or the layout has no title view, the title view keeps
		// its state from the layout.
		String title = getString(R.string.Contact35292_title);
		if (!title.equals(""))
		{
			TextView titleTextView = (TextView) findViewById(R.id.title);
			if (titleTextView != null)
			{
				titleTextView.setText(title);
				titleTextView.setVisibility(View.VISIBLE);
			}
		}

		// All values and their presence flags are read before any row is built, because later rows
		// and the separators depend on which earlier rows exist.
		String phone1 = getString(R.string.Contact35292_phone1);
		boolean hasPhone1 = !phone1.equals("");
		String phone2 = getString(R.string.Contact35292_phone2);
		boolean hasPhone2 = !phone2.equals("");
		String phone3 = getString(R.string.Contact35292_phone3);
		boolean hasPhone3 = !phone3.equals("");
		String phone4 = getString(R.string.Contact35292_phone4);
		boolean hasPhone4 = !phone4.equals("");
		final String email = getString(R.string.Contact35292_email);
		boolean hasEmail = !email.equals("");
		final String websiteUrl = getString(R.string.Contact35292_website_url);
		boolean hasWebsite = !websiteUrl.equals("");
		final String addressText = getString(R.string.Contact35292_address_text);
		boolean hasAddress = !addressText.equals("");
		// Kept as a final copy so the address click handler can use the title as the map label.
		final String addressName = title;
		String description = getString(R.string.Contact35292_description);
		boolean hasDescription = !description.equals("");

		if (hasPhone1)
		{
			RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.phone1Layout);
			TextView phoneTextView = (TextView) findViewById(R.id.phone1);
			TextView phoneLabelTextView = (TextView) findViewById(R.id.phone1Label);
			findViewById(R.id.phone1Icon);
			if (phoneLayout != null)
			{
				phoneLayout.setVisibility(View.VISIBLE);
				if (phoneTextView != null)
				{
					phoneTextView.setText(phone1);
				}

				String phoneLabel = getString(R.string.Contact35292_phone1_label);
				if (phoneLabelTextView != null)
				{
					phoneLabelTextView.setText(phoneLabel);
				}
				// The listener captures phone1 from the enclosing method, so tapping the row dials
				// the number that was read at creation time.
				phoneLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View v)
					{
						IntentLauncher.callPhone(Contact35292.this, phone1);
					}
				});
			}
		}
		if (hasPhone2)
		{
			RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.phone2Layout);
			TextView phoneTextView = (TextView) findViewById(R.id.phone2);
			TextView phoneLabelTextView = (TextView) findViewById(R.id.phone2Label);
			ImageView phoneImageView = (ImageView) findViewById(R.id.phone2Icon);
			if (phoneLayout != null)
			{
				phoneLayout.setVisibility(View.VISIBLE);
				if (phoneTextView != null)
				{
					phoneTextView.setText(phone2);
				}

				String phoneLabel = getString(R.string.Contact35292_phone2_label);
				if (phoneLabelTextView != null)
				{
					phoneLabelTextView.setText(phoneLabel);
				}
				if (phoneImageView != null && !hasPhone1)
				{
					// Show the icon only next to the first visible phone number
					phoneImageView.setVisibility(View.VISIBLE);
				}
				phoneLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View v)
					{
						IntentLauncher.callPhone(Contact35292.this, phone2);
					}
				});
			}
		}
		if (hasPhone3)
		{
			RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.phone3Layout);
			TextView phoneTextView = (TextView) findViewById(R.id.phone3);
			TextView phoneLabelTextView = (TextView) findViewById(R.id.phone3Label);
			ImageView phoneImageView = (ImageView) findViewById(R.id.phone3Icon);
			if (phoneLayout != null)
			{
				phoneLayout.setVisibility(View.VISIBLE);
				if (phoneTextView != null)
				{
					phoneTextView.setText(phone3);
				}

				String phoneLabel = getString(R.string.Contact35292_phone3_label);
				if (phoneLabelTextView != null)
				{
					phoneLabelTextView.setText(phoneLabel);
				}
				// For example, with phone1 empty and phones 2 and 3 set, the icon appears on the
				// second row and stays hidden on the third because hasPhone2 is true.
				if (phoneImageView != null && !hasPhone1 && !hasPhone2)
				{
					// Show the icon only next to the first visible phone number
					phoneImageView.setVisibility(View.VISIBLE);
				}
				phoneLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View v)
					{
						IntentLauncher.callPhone(Contact35292.this, phone3);
					}
				});
			}
		}
		if (hasPhone4)
		{
			RelativeLayout phoneLayout = (RelativeLayout) findViewById(R.id.phone4Layout);
			TextView phoneTextView = (TextView) findViewById(R.id.phone4);
			TextView phoneLabelTextView = (TextView) findViewById(R.id.phone4Label);
			ImageView phoneImageView = (ImageView) findViewById(R.id.phone4Icon);
			if (phoneLayout != null)
			{
				phoneLayout.setVisibility(View.VISIBLE);
				if (phoneTextView != null)
				{
					phoneTextView.setText(phone4);
				}

				String phoneLabel = getString(R.string.Contact35292_phone4_label);
				if (phoneLabelTextView != null)
				{
					phoneLabelTextView.setText(phoneLabel);
				}
				if (phoneImageView != null && !hasPhone1 && !hasPhone2 && !hasPhone3)
				{
					// Show the icon only next to the first visible phone number
					phoneImageView.setVisibility(View.VISIBLE);
				}
				phoneLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View v)
					{
						IntentLauncher.callPhone(Contact35292.this, phone4);
					}
				});
			}
		}
		// The phone separator needs at least one phone row and at least one email, website or
		// address row; a lone phone number with nothing after it shows no separator.
		if ((hasPhone1 || hasPhone2 || hasPhone3 || hasPhone4)
				&& (hasEmail || hasWebsite || hasAddress))
		{
			View phoneSeparator = (View) findViewById(R.id.phoneSeparator);
			if (phoneSeparator != null)
			{
				phoneSeparator.setVisibility(View.VISIBLE);
			}
		}
		if (hasEmail)
		{
			RelativeLayout emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
			TextView emailTextView = (TextView) findViewById(R.id.email);
			findViewById(R.id.emailIcon);
			if (emailLayout != null)
			{
				emailLayout.setVisibility(View.VISIBLE);
				if (emailTextView != null)
				{
					emailTextView.setText(email);
				}

				emailLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View v)
					{
						IntentLauncher.sendEmail(Contact35292.this, email, "", "");
					}
				});
				// The email separator shows only when a website or address row follows, and only
				// when emailLayout itself was found, since this check sits inside that branch.
				if (hasWebsite || hasAddress)
				{
					View emailSeparator = (View) findViewById(R.id.emailSeparator);
					if (emailSeparator != null)
					{
						emailSeparator.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (hasWebsite)
		{
			RelativeLayout websiteLayout = (RelativeLayout) findViewById(R.id.websiteLayout);
			TextView websiteTextView = (TextView) findViewById(R.id.website);
			findViewById(R.id.websiteIcon);
			if (websiteLayout != null)
			{
				websiteLayout.setVisibility(View.VISIBLE);
				if (websiteTextView != null)
				{
					websiteTextView.setText(websiteUrl);
				}

				websiteLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View v)
					{
						// When no app can open the URL, ActivityNotFoundException is caught here
						// and shown as a short toast instead of propagating out of the click
						// handler.
						try
						{
							IntentLauncher.openUrl(Contact35292.this, websiteUrl);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(Contact35292.this, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
				// Same rule as the email separator: it is shown only when an address row follows.
				if (hasAddress)
				{
					View websiteSeparator = (View) findViewById(R.id.websiteSeparator);
					if (websiteSeparator != null)
					{
						websiteSeparator.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		if (hasAddress)
		{
			RelativeLayout addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
			TextView addressTextView = (TextView) findViewById(R.id.addressText);
			findViewById(R.id.addressIcon);
			if (addressLayout != null)
			{
				addressLayout.setVisibility(View.VISIBLE);
				if (addressTextView != null)
				{
					// The address string is parsed as HTML, so markup in the resource renders
					// styled here and is stripped to plain text wherever the address is passed on.
					addressTextView.setText(Html.fromHtml(addressText));
				}

				// Read once at creation; the click handler uses this final copy.
				final String addressCoordinates = getString(R.string.Contact35292_address_coordinates);

				addressLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(final View v)
					{
						// The map label falls back to the plain text of the address when the title
						// string is empty.
						String name = addressName;
						if (name.equals(""))
						{
							name = Html.fromHtml(addressText).toString();
						}

						// If coordinates are provided, use them instead of the address
						if (!addressCoordinates.equals(""))
						{
							IntentLauncher.openMapForCoordinates(Contact35292.this, addressCoordinates, name);
						}
						else
						{
							// Without coordinates, the address with its HTML tags removed is
							// passed to the map launcher together with the label.
							IntentLauncher.openMapForAddress(Contact35292.this, Html.fromHtml(addressText).toString(), name);
						}
					}
				});
			}
		}
		if (hasDescription)
		{
			TextView descriptionTextView = (TextView) findViewById(R.id.description);
			View descriptionSeparator = (View) findViewById(R.id.descriptionSeparator);
			// The description separator appears when any contact row is present above it,
			// whichever one that is.
			if (hasPhone1 || hasPhone2 || hasPhone3 || hasPhone4 || hasEmail || hasWebsite
					|| hasAddress)
			{
				if (descriptionSeparator != null)
				{
					descriptionSeparator.setVisibility(View.VISIBLE);
				}
			}
			if (descriptionTextView != null)
			{
				descriptionTextView.setVisibility(View.VISIBLE);
				// The description is also parsed as HTML, while the phone, email and website
				// values are set as plain text.
				descriptionTextView.setText(Html.fromHtml(description));
			}
		}

		// A content ad is requested into contentAdLayout at creation; onDelayedAdLoad requests one
		// into the same container again.
		final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAds(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_us_options_menu, menu);

		// Keeps a reference to the add-contact item after the menu is inflated.
		addContactItem = menu.findItem(R.id.add_contact);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// The container is looked up again rather than stored in a field, so the call gets
		// whatever view currently holds that id.
		final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAds(this, contentAdLayout);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Steps through the insert-intent phone extra keys, starting from the empty string. Every key
	 * after "secondary_phone" maps to "tertiary_phone", so callers must stop at three numbers or
	 * the third key is reused.
	 */
	private static String nextPhoneKey(final String current)
	{
		if (current.equals(""))
		{
			return "phone";
		}
		else if (current.equals("phone"))
		{
			return "secondary_phone";
		}
		else if (current.equals("secondary_phone"))
		{
			return "tertiary_phone";
		}
		else
		{
			return "tertiary_phone";
		}
	}

	/**
	 * Matching sequence for the phone type extras; callers advance both helpers together so each
	 * number key stays paired with its type key.
	 */
	private static String nextPhoneTypeKey(final String current)
	{
		if (current.equals(""))
		{
			return "phone_type";
		}
		else if (current.equals("phone_type"))
		{
			return "secondary_phone_type";
		}
		else if (current.equals("secondary_phone_type"))
		{
			return "tertiary_phone_type";
		}
		else
		{
			return "tertiary_phone_type";
		}
	}

	/**
	 * Maps a display label to a ContactsContract phone type by comparing it with the localized
	 * label strings. An empty label counts as work. Any other unmatched text returns 0, so the
	 * caller stores the label text itself as the type; for example, the fax label yields
	 * TYPE_FAX_WORK.
	 */
	private int phoneTypeCode(final String label)
	{
		if (label.equals(getString(R.string.contact_us_phone_label_work)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		}
		else if (label.equals(getString(R.string.contact_us_phone_label_home)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		}
		else if (label.equals(getString(R.string.contact_us_phone_label_mobile)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		}
		else if (label.equals(getString(R.string.contact_us_phone_label_fax)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
		}
		else if (label.equals(""))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		}
		else
		{
			return 0; // Custom
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.add_contact:
			{
				// Uses the system insert action on the contacts URI, which opens the contacts
				// editor prefilled with these extras rather than saving the contact directly.
				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION,
						ContactsContract.Contacts.CONTENT_URI);
				String name = getString(R.string.Contact35292_activity_title);
				if (!name.equals(""))
				{
					// The same activity title fills both the person name and the company field.
					intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
					intent.putExtra(ContactsContract.Intents.Insert.COMPANY, name);
				}
				// phones counts the numbers already given a key. phoneKey and phoneTypeKey hold
				// the last keys used and start empty, so the first present number gets "phone".
				int phones = 0;
				String phoneKey = "";
				String phoneTypeKey = "";
				String phone1 = getString(R.string.Contact35292_phone1);
				if (!phone1.equals(""))
				{
					String phone1Label = getString(R.string.Contact35292_phone1_label);
					phoneKey = nextPhoneKey(phoneKey);
					phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
					intent.putExtra(phoneKey, phone1);
					int code = phoneTypeCode(phone1Label);
					// A known label is sent as its integer type; an unmatched label is sent as its
					// own text under the same type key.
					if (code != 0)
					{
						intent.putExtra(phoneTypeKey, code);
					}
					else
					{
						intent.putExtra(phoneTypeKey, phone1Label);
					}
					phones++;
				}
				String phone2 = getString(R.string.Contact35292_phone2);
				if (!phone2.equals(""))
				{
					String phone2Label = getString(R.string.Contact35292_phone2_label);
					phoneKey = nextPhoneKey(phoneKey);
					phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
					intent.putExtra(phoneKey, phone2);

					int code = phoneTypeCode(phone2Label);
					if (code != 0)
					{
						intent.putExtra(phoneTypeKey, code);
					}
					else
					{
						intent.putExtra(phoneTypeKey, phone2Label);
					}
					phones++;
				}
				String phone3 = getString(R.string.Contact35292_phone3);
				if (!phone3.equals(""))
				{
					String phone3Label = getString(R.string.Contact35292_phone3_label);
					phoneKey = nextPhoneKey(phoneKey);
					phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
					intent.putExtra(phoneKey, phone3);
					int code = phoneTypeCode(phone3Label);
					if (code != 0)
					{
						intent.putExtra(phoneTypeKey, code);
					}
					else
					{
						intent.putExtra(phoneTypeKey, phone3Label);
					}
					phones++;
				}
				// Only three phone keys exist, so phone4 is added only when fewer than three
				// earlier numbers were present. Example: with phone1 empty and phones 2 to 4 set,
				// phone2 gets "phone", phone3 gets "secondary_phone", phones is 2, and phone4
				// takes "tertiary_phone". With all four set, phones is 3 and phone4 is left out.
				if (phones < 3) // Doesn't have 3 phones yet
				{
					String phone4 = getString(R.string.Contact35292_phone4);
					if (!phone4.equals(""))
					{
						String phone4Label = getString(R.string.Contact35292_phone4_label);
						phoneKey = nextPhoneKey(phoneKey);
						phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
						intent.putExtra(phoneKey, phone4);
						int code = phoneTypeCode(phone4Label);
						if (code != 0)
						{
							intent.putExtra(phoneTypeKey, code);
						}
						else
						{
							intent.putExtra(phoneTypeKey, phone4Label);
						}
					}
				}
				String email = getString(R.string.Contact35292_email);
				if (!email.equals(""))
				{
					// Email and postal entries are always typed as work.
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				}
				String address = getString(R.string.Contact35292_address_text);
				if (!address.equals(""))
				{
					// The address is stripped of HTML before it is stored, matching the text that
					// the map handler uses.
					intent.putExtra(ContactsContract.Intents.Insert.POSTAL, Html.fromHtml(address).toString());
					intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
				}
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this, R.string.contacts_app_not_available, Toast.LENGTH_SHORT).show();
				}

				// Returns true even when no contacts app was found, since the toast has already
				// reported that case.
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onToolbarSwatchReady(final int paletteColor, final int swatchBackgroundColor)
	{
		// A zero palette colour leaves every icon untinted.
		if (paletteColor != 0)
		{
			ImageView phone1Icon = (ImageView) findViewById(R.id.phone1Icon);
			if (phone1Icon != null)
			{
				// SRC_IN keeps each icon's shape from its alpha and replaces its colour with the
				// palette colour; icons are tinted whether or not they are currently visible.
				phone1Icon.setColorFilter(paletteColor, Mode.SRC_IN);
			}
			ImageView phone2Icon = (ImageView) findViewById(R.id.phone2Icon);
			if (phone2Icon != null)
			{
				phone2Icon.setColorFilter(paletteColor, Mode.SRC_IN);
			}
			ImageView phone3Icon = (ImageView) findViewById(R.id.phone3Icon);
			if (phone3Icon != null)
			{
				phone3Icon.setColorFilter(paletteColor, Mode.SRC_IN);
			}
			ImageView phone4Icon = (ImageView) findViewById(R.id.phone4Icon);
			if (phone4Icon != null)
			{
				phone4Icon.setColorFilter(paletteColor, Mode.SRC_IN);
			}
			ImageView emailIcon = (ImageView) findViewById(R.id.emailIcon);
			if (emailIcon != null)
			{
				emailIcon.setColorFilter(paletteColor, Mode.SRC_IN);
			}
			ImageView websiteIcon = (ImageView) findViewById(R.id.websiteIcon);
			if (websiteIcon != null)
			{
				websiteIcon.setColorFilter(paletteColor, Mode.SRC_IN);
			}
			ImageView addressIcon = (ImageView) findViewById(R.id.addressIcon);
			if (addressIcon != null)
			{
				addressIcon.setColorFilter(paletteColor, Mode.SRC_IN);
			}
		}
	}

	@Override
	protected void setContentView()
	{
		// Supplies the single layout that every findViewById lookup in this class reads from.
		setContentView(R.layout.contact_us_main);
	}
}
