/*
 * Finds vCard files (.vcf or .VCF) under the first SD card mount point that exists and lists each
 * one as a radio button showing its path and modification date. The chosen file opens in
 * ContactsListActivity. onCreate picks the root with getSDPath and shows a no-SD message if there
 * is none. Otherwise it starts CollectVCardPathTask, which fills the shared vCardInfoList in the
 * background through collectVCardInfo and then builds the buttons on the UI thread. The Open
 * button depends on the label format that onPostExecute writes.
 */
package com.zensavik.vcardviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;

public class VCardListActivity extends Activity {

	/**
	 * Filled only by CollectVCardPathTask and read in onPostExecute, after the background scan has
	 * finished.
	 */
	ArrayList<VCardInfo> vCardInfoList;
	/**
	 * Pairs a found file path with the file's last-modified time, which becomes the date in its
	 * label.
	 */
	class VCardInfo {
		String filePath;
		Date date;
		VCardInfo(String path, Date d){
			this.filePath = path;
			this.date = d;
		}
		String getFilePath(){
			return this.filePath;
		}
		Date getDate(){
			return this.date;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vcard_list_activity);

		// Created before the task starts, because the task holds and fills this same list object.
		vCardInfoList = new ArrayList<VCardInfo>();

		String path = getSDPath();
		if ((path == null)||(path.equals(""))){
			findViewById(R.id.scrollview).setVisibility(View.GONE);
			findViewById(R.id.textview).setVisibility(View.VISIBLE);
			String error = getResources().getString(R.string.no_sd);
			TextView textview = (TextView) findViewById(R.id.textview);
			textview.setTextSize(18);
			textview.setText(error);
		}
		else {
			CollectVCardPathTask task = new CollectVCardPathTask(this, vCardInfoList, path);
			task.execute(0);
		}

		Button buttonOpen = (Button)findViewById(R.id.button);
		buttonOpen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		        // When nothing is checked, no button is found and the click does nothing.
		        RadioButton radioButton = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
		        if (radioButton != null){
		        	// Every root in getSDPath is absolute, so every generated label starts with
		        	// "/".
		        	if (radioButton.getText().toString().startsWith("/")){
		        		Intent intent = new Intent(getApplicationContext(), ContactsListActivity.class);
		        		// Strip the trailing "\n(date)" part to get the file path
		        		String Lpath = (String)radioButton.getText();
		        		int LIndexEnd = Lpath.lastIndexOf("\n");
		        		Lpath = Lpath.substring(0, LIndexEnd);
		        		intent.putExtra("VCARD", Lpath);
		        		startActivity(intent);
		        	}
		        }
			}
		});
		// Devices whose locale country is "JP" get the nend view. Everywhere else an AdMob banner
		// is built in code, added to ad_parent and loaded.
		if (getResources().getConfiguration().locale.getCountry().equals("JP")){
			findViewById(R.id.nend).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.nend).setVisibility(View.GONE);
			AdView adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adView.setAdSize(AdSize.BANNER);
			FrameLayout adParent = (FrameLayout)findViewById(R.id.ad_parent);		
			adParent.addView(adView);
			AdRequest.Builder adReq = new AdRequest.Builder();
			AdRequest adRequest = adReq.build();
			adView.loadAd(adRequest);
		}
	}
	/**
	 * Walks rootPath depth first in listFiles order and appends the path of each file ending in
	 * ".vcf" or ".VCF". Other spellings such as ".Vcf" are not matched.
	 */
	void collectVCardPath(ArrayList<String> pVCardList, String rootPath)
	{
		File dir = new File(rootPath);
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable path or a path that is not a directory, so that
		// subtree is skipped.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String filepath = file.getPath();
				String filename = file.getName();
				if (file.isDirectory())
					collectVCardPath(pVCardList, filepath);
				else if (filename.endsWith(".vcf")||filename.endsWith(".VCF")){
					pVCardList.add(filepath);
				}
			}
		}
	}
	/**
	 * Does the same recursive walk as collectVCardPath but records a VCardInfo with the
	 * modification time for each match.
	 */
	void collectVCardInfo(ArrayList<VCardInfo> pVCardInfoList, String rootPath)
	{
		File dir = new File(rootPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String filepath = file.getPath();
				
				String filename = file.getName();
				if (file.isDirectory()){
					collectVCardInfo(pVCardInfoList, filepath);
				}
				else if (filename.endsWith(".vcf")||filename.endsWith(".VCF")){
					// lastModified is in milliseconds since the epoch, which is what the Date
					// constructor takes.
					Date date = new Date(file.lastModified());
					VCardInfo LvCardInfo = new VCardInfo(filepath, date);
					pVCardInfoList.add(LvCardInfo);
				}
			}
		}
	}
	/**
	 * Scans the SD root off the UI thread while a horizontal progress dialog that cannot be
	 * cancelled is shown. The results go into the list passed to the constructor.
	 */
	public class CollectVCardPathTask extends AsyncTask<Integer, Integer, Integer>
	{
		private String path;
		private ProgressDialog progressDialog_;
		private Activity uiActivity_;
		private ArrayList<VCardInfo> LVCardList;

		public CollectVCardPathTask(Activity activity, ArrayList<VCardInfo> pVCardList, String pPath)
		{
			this.uiActivity_ = activity;
			this.LVCardList = pVCardList;
			this.path = pPath;
		}
		protected void onPreExecute()
		{
			// Created in onPreExecute, on the UI thread, so the dialog is visible before the scan
			// begins.
			progressDialog_ = new ProgressDialog(uiActivity_);
			progressDialog_.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog_.setIndeterminate(false);
			progressDialog_.setCancelable(false);
			progressDialog_.setTitle(uiActivity_.getResources().getString(R.string.title_searching_vcard));
			progressDialog_.show();
		}
		@Override
		protected Integer doInBackground(Integer... arg0)
		{
			// This is the same list object as vCardInfoList. onPostExecute reads it on the UI
			// thread, so clearing it here keeps a second run from adding duplicates.
			this.LVCardList.clear();

			File dir = new File(this.path);
			File[] files = dir.listFiles();
			if (files != null) {
				// Directories are counted first so that each top-level one can be given an equal
				// share of the 100-point bar.
				int numOfDirectory = 0;
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory())
						numOfDirectory++;
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					String filepath = file.getPath();
					
					String filename = file.getName();
					if (file.isDirectory()){
						collectVCardInfo(this.LVCardList, filepath);
						// Each directory of the root advances the bar by 100/numOfDirectory.
						// Integer division gives 33 per step for 3 directories.
						publishProgress(100/numOfDirectory);
					}
					else if (filename.endsWith(".vcf")||filename.endsWith(".VCF")){
						// A .vcf file directly in the root is added without advancing the bar.
						Date date = new Date(file.lastModified());
						VCardInfo LvCardInfo = new VCardInfo(filepath, date);
						this.LVCardList.add(LvCardInfo);
					}
				}
			}
			else return 0;
			return null;
		}
		protected void onProgressUpdate(Integer... progress) 
		{
			// Increments add up, so three directories give 99 and the bar can end just short of
			// full before the dialog is dismissed.
			progressDialog_.incrementProgressBy(progress[0]);
		}
		protected void onPostExecute(Integer result)
		{
	        // This is the enclosing activity's findViewById, the same activity as uiActivity_.
	        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
			// vCardInfoList is the list passed to this task in onCreate, and it is complete once
			// doInBackground has returned.
			RadioButton[] button = new RadioButton[vCardInfoList.size()];
			for (int i=0;i<vCardInfoList.size();i++){
				if (vCardInfoList.size() == 0) break;
				// The list view replaces the message view once there is at least one entry.
				this.uiActivity_.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
				this.uiActivity_.findViewById(R.id.textview).setVisibility(View.GONE);
				button[i] = new RadioButton(this.uiActivity_);
				String LPath = vCardInfoList.get(i).getFilePath();
				Date LDate = vCardInfoList.get(i).getDate();
				// The date uses the device's locale date format.
				DateFormat format = android.text.format.DateFormat.getDateFormat(getApplicationContext());
				String LDateString = format.format(LDate);
				// The path, a newline and the date in parentheses: onClick cuts at the last
				// newline to recover the path.
				button[i].setText(LPath + "\n"+ "(" + LDateString + ")");
				button[i].setTextSize(18);
				// Keeps the default left padding and sets top 5, right 2 and bottom 5 pixels.
				button[i].setPadding(button[i].getPaddingLeft(),5,2,5);	
				radioGroup.addView(button[i]);
			}
			// An empty scan shows the no_vcard message instead of the list.
			if (vCardInfoList.size() == 0){
				this.uiActivity_.findViewById(R.id.scrollview).setVisibility(View.GONE);
				this.uiActivity_.findViewById(R.id.textview).setVisibility(View.VISIBLE);
				String error = this.uiActivity_.getResources().getString(R.string.no_vcard);
				TextView textview = (TextView)this.uiActivity_.findViewById(R.id.textview);
				textview.setTextSize(18);
				textview.setText(error);
			}
			// Dismissed last, after every button has been added.
			progressDialog_.dismiss();
		}
		

	}
	// Returns the first existing directory among known SD card mount points, or null
	String getSDPath() { 
      String Lpath = "";
      String[] pathes = {
	      	  "/storage/sdcard1/",
              "/storage/extSdCard/",
              "/storage/external_SD/",
              "/storage/removable/sdcard1/",
              "/storage/ext_sd/",
              "/storage/sdcard0/external_sd/",
              "/mnt/external_sd/",
              "/mnt/sdcard/external_sd/",
              "/mnt/sdcard/ext_sd/",
              "/mnt/sdcard/",
              "/mnt/extSdCard/",
              "/mnt/sdcard-ext/"
      };

      // Candidates are tried in array order, so if both /storage/sdcard1/ and /mnt/sdcard/ exist,
      // /storage/sdcard1/ is returned.
      for (int i = 0; i < pathes.length; ++i) {
        Lpath = pathes[i];
        File Lfile = new File(Lpath);
        if (Lfile != null && Lfile.isDirectory()) {
          return Lpath;
        }
      }
      return null;
	}
}
