/*
 * Robolectric tests that write vCard 3.0 files to a temporary folder, open ContactsListActivity on
 * one by passing its path in the "VCARD" extra, and read the views it builds. Background tasks run
 * inline and the main looper is drained after launch, so each list is filled before any assertion.
 * Helpers pull rows from the list adapter and text or bitmaps from views. Tests follow a tap into
 * ContactActivity, compare name order and ad views across locales, check card photos, and pick an
 * encoding in CharCodeActivity that is saved to preferences and used when the list reloads.
 */
package com.zensavik.vcardviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.ImageType;
import ezvcard.property.Address;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void runTasksAtOnce() {
    // Runs each paused AsyncTask's background work on the calling thread, so file loading finishes
    // inside the call that starts it and only the posted results wait on the looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  private static VCard card(String family, String given) {
    VCard card = new VCard();
    StructuredName name = new StructuredName();
    name.setFamily(family);
    name.setGiven(given);
    card.setStructuredName(name);
    return card;
  }

  private File write(String charset, VCard... cards) throws Exception {
    File file = folder.newFile();
    // The charset turns the written text into bytes, so the same card can be stored as UTF-8 or
    // Shift_JIS and the reader's decoding is put to the test.
    Files.write(file.toPath(), Ezvcard.write(cards).version(VCardVersion.V3_0).go().getBytes(charset));
    return file;
  }

  private static ActivityController<ContactsListActivity> list(File file) {
    Intent intent = new Intent().putExtra("VCARD", file.getPath());
    ActivityController<ContactsListActivity> controller =
        Robolectric.buildActivity(ContactsListActivity.class, intent).setup();
    // Delivers the results the loading task posted to the main thread; without this the list may
    // still be empty when the test reads it.
    ShadowLooper.idleMainLooper();
    return controller;
  }

  private static View row(ContactsListActivity activity, int position) {
    ListView list = (ListView) activity.findViewById(R.id.contactList);
    // A null convertView makes the adapter build a fresh row for the position instead of reusing
    // one.
    return list.getAdapter().getView(position, null, list);
  }

  private static View screen(Activity activity) {
    return activity.getWindow().getDecorView();
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private static Object photo(View parent) {
    return ((BitmapDrawable) ((ImageView) parent.findViewById(R.id.photo)).getDrawable()).getBitmap();
  }

  /** Lists the file's cards, then opens the first one as a tap on its row does. */
  private ContactActivity listAndOpenFirstCard() throws Exception {
    VCard taro = card("Yamada", "Taro");
    taro.addTelephoneNumber("03-1111-2222");
    taro.addTelephoneNumber("090-3333-4444");
    taro.addEmail("taro@example.com");
    taro.addEmail("yamada@example.com");
    Address address = new Address();
    address.setStreetAddress("1-1 Marunouchi");
    address.setLocality("Chiyoda");
    address.setCountry("Japan");
    taro.addAddress(address);
    VCard blank = new VCard();
    blank.setFormattedName("Nobody");
    ContactsListActivity activity = list(write("UTF-8", taro, blank)).get();

    assertEquals("(2)", text(screen(activity), R.id.textview_num));
    View first = row(activity, 0);
    assertEquals("03-1111-2222", text(first, R.id.tel));
    assertEquals("taro@example.com", text(first, R.id.email));
    View second = row(activity, 1);
    // The second card has only a formatted name, so empty name, phone and email, plus the shared
    // placeholder bitmap, are what the list is expected to show.
    assertEquals("", text(second, R.id.name));
    assertEquals("", text(second, R.id.tel));
    assertEquals("", text(second, R.id.email));
    assertSame(activity.mBitmapNoPhoto, photo(second));

    ListView list = (ListView) activity.findViewById(R.id.contactList);
    // Clicking with the row view and position 0 goes through the list's item click listener, which
    // is expected to start ContactActivity for the first card.
    list.performItemClick(first, 0, 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ContactActivity.class.getName(), started.getComponent().getClassName());
    ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, started).setup().get();
    assertEquals(text(first, R.id.name), text(screen(contact), R.id.name));
    assertSame(contact.mBitmapNoPhoto, photo(screen(contact)));
    ListView rows = (ListView) contact.findViewById(R.id.propaty_list);
    // Five rows: two phone numbers, two emails and one address from the first card, so index 1 is
    // the second phone and index 3 the second email.
    assertEquals(5, rows.getAdapter().getCount());
    assertEquals("090-3333-4444", text(rows.getAdapter().getView(1, null, rows), R.id.value));
    assertEquals("yamada@example.com", text(rows.getAdapter().getView(3, null, rows), R.id.value));
    // The address comes back as country, locality, then street, one per line, the reverse of how
    // it was built.
    assertEquals("Japan\nChiyoda\n1-1 Marunouchi", text(rows.getAdapter().getView(4, null, rows), R.id.value));
    return contact;
  }

  @Test
  public void listsCardsAndTapShowsTheContactWithGivenNameFirstAndBanner() throws Exception {
    View contact = screen(listAndOpenFirstCard());
    assertEquals("Taro Yamada", text(contact, R.id.name));
    assertEquals(View.GONE, contact.findViewById(R.id.nend).getVisibility());
    // Outside Japan the banner container's first child is an AdView and the nend view is hidden.
    assertTrue(((FrameLayout) contact.findViewById(R.id.ad_parent)).getChildAt(0) instanceof AdView);
  }

  @Test
  @Config(qualifiers = "ja-rJP")
  public void japanPutsFamilyNameFirstAndShowsNendWithoutBanner() throws Exception {
    View contact = screen(listAndOpenFirstCard());
    assertEquals("Yamada Taro", text(contact, R.id.name));
    assertEquals(View.VISIBLE, contact.findViewById(R.id.nend).getVisibility());
    assertEquals(0, ((FrameLayout) contact.findViewById(R.id.ad_parent)).getChildCount());
  }

  @Test
  public void cardPhotoIsShownInsteadOfPlaceholder() throws Exception {
    VCard card = card("Sato", "Hana");
    // The app's own placeholder PNG gives valid image bytes; assertNotSame then shows the row
    // decoded a new bitmap from the card even though its pixels match the placeholder.
    byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/no_photo.png"));
    card.addPhoto(new Photo(png, ImageType.PNG));
    ContactsListActivity activity = list(write("UTF-8", card)).get();
    View first = row(activity, 0);
    assertNotNull(photo(first));
    assertNotSame(activity.mBitmapNoPhoto, photo(first));
  }

  @Test
  public void chosenEncodingIsSavedAndTheListReloadsShiftJisFile() throws Exception {
    ActivityController<ContactsListActivity> controller =
        list(write("Shift_JIS", card("山田", "太郎")));
    ContactsListActivity activity = controller.get();

    activity.findViewById(R.id.button_char_code).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    CharCodeActivity charCode = Robolectric.buildActivity(CharCodeActivity.class, started).setup().get();
    RadioGroup group = (RadioGroup) charCode.findViewById(R.id.radiogroup);
    // The chooser opens with radio id 0 checked; checking id 1 is expected to select Shift_JIS,
    // which the saved preference then confirms.
    assertEquals(0, group.getCheckedRadioButtonId());
    group.check(1);
    charCode.findViewById(R.id.button).performClick();
    assertTrue(charCode.isFinishing());
    assertEquals(activity.getString(R.string.char_code_shift_jis),
        PreferenceManager.getDefaultSharedPreferences(activity).getString("CHAR_CODE", null));

    // Cycling through stop and restart brings the list back to the foreground, which is expected
    // to reload the file with the newly saved encoding.
    controller.pause().stop().restart().start().resume();
    ShadowLooper.idleMainLooper();
    // The names read correctly only if the bytes were decoded as Shift_JIS, and the default locale
    // puts the given name first.
    assertEquals("太郎 山田", text(row(activity, 0), R.id.name));
  }
}
