/*
 * Robolectric tests for VCardListActivity, which looks for .vcf files and lets the user open one.
 * Setup launches the activity with no mount point present, so it starts on the no-SD message.
 * scan() runs the activity's CollectVCardPathTask against a temporary folder instead, inline
 * because of the executor override, and then drains the main looper so the results reach the
 * screen. Tests check the empty-result message, which files make it into the radio list and how
 * each is labelled, and that opening the checked file starts ContactsListActivity with its path.
 */
package com.zensavik.vcardviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VCardListActivityTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private VCardListActivity activity;

  @Before
  public void setUp() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // None of getSDPath's mount points exists on a test machine.
    activity = Robolectric.buildActivity(VCardListActivity.class).setup().get();
  }

  private void scan(File root) {
    // The task is an inner class, so it is created through the activity instance; it shares the
    // activity's vCardInfoList and is given a root path to walk.
    activity.new CollectVCardPathTask(activity, activity.vCardInfoList, root.getPath()).execute(0);
    ShadowLooper.idleMainLooper();
  }

  private TextView message() {
    return (TextView) activity.findViewById(R.id.textview);
  }

  @Test
  public void noMountPointShowsNoSdMessage() {
    // With no mount point found, the file list's scroll view stays hidden and the text view shows
    // the no-SD string.
    assertEquals(View.GONE, activity.findViewById(R.id.scrollview).getVisibility());
    assertEquals(View.VISIBLE, message().getVisibility());
    assertEquals(activity.getString(R.string.no_sd), message().getText().toString());
  }

  @Test
  public void folderWithoutVCardShowsNoVCardMessage() throws Exception {
    folder.newFile("notes.txt");
    scan(folder.getRoot());
    assertEquals(activity.getString(R.string.no_vcard), message().getText().toString());
  }

  @Test
  public void scanListsVcfFilesAndOpenStartsTheListWithThePath() throws Exception {
    File top = folder.newFile("a.vcf");
    // The file sits two levels down with an upper-case extension, to show that the search goes
    // into subfolders and accepts .VCF.
    File nested = new File(folder.newFolder("x", "y"), "b.VCF");
    nested.createNewFile();
    folder.newFile("c.txt");
    // With a mixed-case extension, d.Vcf is left out: only a.vcf and b.VCF are expected, so the
    // group has two buttons.
    folder.newFile("d.Vcf");
    scan(folder.getRoot());

    assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview).getVisibility());
    assertEquals(View.GONE, message().getVisibility());
    RadioGroup group = (RadioGroup) activity.findViewById(R.id.radiogroup);
    assertEquals(2, group.getChildCount());
    RadioButton nestedButton = null;
    for (int i = 0; i < group.getChildCount(); i++) {
      RadioButton button = (RadioButton) group.getChildAt(i);
      // Each label is the full path, a newline, then a line that starts with an opening
      // parenthesis.
      String[] label = button.getText().toString().split("\n");
      assertEquals(2, label.length);
      assertEquals('(', label[1].charAt(0));
      if (label[0].equals(nested.getPath())) {
        nestedButton = button;
      } else {
        assertEquals(top.getPath(), label[0]);
      }
    }

    activity.findViewById(R.id.button).performClick();
    // With no button checked, pressing open starts nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());

    group.check(nestedButton.getId());
    activity.findViewById(R.id.button).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ContactsListActivity.class.getName(), started.getComponent().getClassName());
    // The chosen path arrives under the same "VCARD" extra that ContactsListActivityTest uses to
    // open a file.
    assertEquals(nested.getPath(), started.getStringExtra("VCARD"));
  }
}
