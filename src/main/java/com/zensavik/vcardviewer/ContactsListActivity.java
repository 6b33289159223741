/*
 * Lists every card in the vCard file whose path arrives in the "VCARD" extra. onStart reads the
 * encoding label from preferences and starts ContactListTask whenever the path or label differs
 * from the last finished load. The task shows a spinner and decodes the file as UTF-8 or
 * Shift_JIS. It then parses all cards and installs a click listener that forwards a reduced copy
 * of the tapped card as vCard 3.0 text to ContactActivity. Its onPostExecute shows the count,
 * binds VCardAdapter, dismisses the spinner and records what was loaded. A button opens
 * CharCodeActivity, and returning from it runs onStart again.
 */
package com.zensavik.vcardviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class ContactsListActivity extends Activity {
 
  private VCardAdapter vCardAdapter = null;
  /**
   * The cards in file order: assigned by the task's background step, then read by onPostExecute,
   * the adapter and the click listener. It stays null if parsing never produced a list.
   */
  List<VCard> vCardList = null;

  SharedPreferences mSharedPreferences;

  String mVCardFilePath;
  String mCharCode;
  Bitmap mBitmapNoPhoto;
  /**
   * The path and label of the last completed load, set only in onPostExecute. Both are null before
   * then, which forces the first load.
   */
  String mPreVCardFilePath;
  String mPreCharCode;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature( Window.FEATURE_NO_TITLE );

    setContentView(R.layout.contact_list_activity);

    /**
     * 呼び出しファイルのパスを取り出す
     */
    Intent i = getIntent( );
    mVCardFilePath = i.getStringExtra( "VCARD" );
    
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
    mBitmapNoPhoto =
        BitmapFactory.decodeResource(
                          this.getResources(),
                          R.drawable.no_photo);
    //
    //文字コードを設定するボタン
    //
    Button btn =  ( Button )findViewById( R.id.button_char_code );
    // CharCodeActivity saves a new label and finishes, so this activity's onStart runs again and
    // can reload.
    btn.setOnClickListener(
        new View.OnClickListener( ){
            @Override
            public void onClick( View v ){
            	Intent intent =
                    new Intent (
                        getApplicationContext( ),
                        CharCodeActivity.class );
                intent.putExtra( "VCARD",  mVCardFilePath );
                startActivity( intent );
            }
        }
    );

    // The same country-based choice between nend and an AdMob banner as in ContactActivity.
    String locale =
        getResources( ).getConfiguration( ).locale.getCountry( );
    if ( locale.equals("JP")){
        findViewById( R.id.nend ).setVisibility( View.VISIBLE );
    }
    else{
        findViewById( R.id.nend ).setVisibility( View.GONE );
        AdView adView = new AdView( this );
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize( AdSize.BANNER );

        FrameLayout adParent = ( FrameLayout )findViewById(R.id.ad_parent);
    	adParent.addView(adView);
    	
        AdRequest.Builder adReq = new AdRequest.Builder( );   
        AdRequest adRequest = adReq.build();
        adView.loadAd(adRequest);
    }
  }
  @Override
  protected void onStart( ) {
     super.onStart( );
	   /**
	     * SharedPreferenceから文字コードを取り出す
	     */
	    String defaultCharCode = getResources( ).getString( R.string.char_code_utf8 );
	    // Read on every onStart so that a label changed in CharCodeActivity takes effect on
	    // return.
	    mCharCode =
	        mSharedPreferences.
	            getString( "CHAR_CODE", defaultCharCode );
	
	    // Reload when nothing has been loaded yet, the path changed, or the label changed. For
	    // example, the first start has null previous values and loads; returning with an unchanged
	    // label skips the load; switching from the UTF-8 label to the Shift_JIS label reloads.
	    if ( ( mPreVCardFilePath == null )||
	    	 ( ! mPreVCardFilePath.equals( mVCardFilePath )) || 
	         ( ( mPreCharCode == null ) || !mPreCharCode.equals( mCharCode ))){
			    // The task reads the outer mVCardFilePath and mCharCode fields directly.
			    ContactListTask task =
			    		new ContactListTask( ContactsListActivity.this, null );
			    task.execute( 0 );
	    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }


  /**
   * Background load of the whole file. onPreExecute shows the spinner, doInBackground fills
   * vCardList, and onPostExecute binds the list and records the loaded path and label.
   */
  public class ContactListTask extends AsyncTask<Integer, Integer, Integer> {
	  private String path;
	  public ContactListTask( Activity activity,
	            String filePath ){
	      this.uiActivity_ = activity;
	      this.path = filePath;
	  }
	  private ProgressDialog progressDialog_;
	  private Activity uiActivity_; 

	  @Override
	  protected void onPreExecute( ){
	        progressDialog_ = new ProgressDialog( this.uiActivity_); //ProgressDialogクラスのインスタンスを作成
	        progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog_.setMessage(
	                uiActivity_.getResources( ).getString( R.string.please_wait ));
	        // Not cancelable, so the spinner stays until onPostExecute dismisses it.
	        progressDialog_.setCancelable(false);
	        progressDialog_.show( );
	  }
	  @Override
	  protected Integer doInBackground(Integer... params) {
	     	InputStreamReader inputStreamReader=null;
	        
	    	try {
	    		inputStreamReader =  
		     				new  InputStreamReader(
		      					new FileInputStream(mVCardFilePath), "SJIS");
	    		String utf8=getResources( ).getString( R.string.char_code_utf8 );

	    		// A null label or the UTF-8 label selects the "UTF8" charset; any other label
	    		// selects "SJIS", Java's name for Shift_JIS.
	    		if ( mCharCode == null || mCharCode.equals( utf8 )){
	     				inputStreamReader =  
	     					new  InputStreamReader(
	      					new FileInputStream(mVCardFilePath), "UTF8");
	     			}
	     			else{
	     				inputStreamReader =  
	     					new  InputStreamReader(
	      					new FileInputStream(mVCardFilePath), "SJIS");
	     			}	     			    		
	     	} catch (UnsupportedEncodingException e) {
	     		// Exceptions are only printed, and execution continues to the parse step.
	     		e.printStackTrace();
	     	} catch (FileNotFoundException e) {
	     		e.printStackTrace();
	     	}
	     	try {
	     		// all() returns every card in file order, so list positions line up with the
	     		// adapter rows.
	     		vCardList = Ezvcard.parse(inputStreamReader).all(); 
	     	} catch (IOException e1) {
	     		e1.printStackTrace();
	     	}
	    	ListView listview = ( ListView )findViewById( R.id.contactList );
	     	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	     		@Override
	            public void onItemClick(
	                       AdapterView<?> parent,
	                       View view,
	                       int position,
	                       long id) {
	            
	     				// position indexes vCardList because the adapter is built on that same
	     				// list.
	     				VCard vcard_org = vCardList.get( position );
	     				// The copy keeps only the first photo, the family and given names, the
	     				// telephone texts, the email values and the five address parts; no other
	     				// properties are carried over.
	     				VCard vcard = new VCard();
	     				StructuredName n = new StructuredName( );
	     			                        
	     				if ( vcard_org.getPhotos( ).size( ) != 0 ){
	     					vcard.addPhoto( vcard_org.getPhotos( ).get( 0 ));
	     				}
	     				if ( vcard_org.getStructuredName( ) != null ){
	     					n.setFamily( vcard_org.getStructuredName( ).getFamily( ));
	     					n.setGiven( vcard_org.getStructuredName( ).getGiven( ));
	     				}
	     				for ( int i = 0; ( i < vcard_org.getTelephoneNumbers( ).size( ))
	     								  & ( vcard_org.getTelephoneNumbers( ).size( ) != 0 ); i++ ){
	     					String phoneNumber = vcard_org.getTelephoneNumbers( ).get( i ).getText( );
	     					vcard.addTelephoneNumber( phoneNumber );
	     				}
	     				for ( int i = 0; ( i < vcard_org.getEmails( ).size( ))
	     								  & ( vcard_org.getEmails( ).size( ) != 0 ); i++ ){
	     					String email = vcard_org.getEmails( ).get( i ).getValue( );
	     					vcard.addEmail( email );
	     				}
	     				for ( int i = 0; ( i < vcard_org.getAddresses( ).size( ))
	     								  & ( vcard_org.getAddresses( ).size( ) != 0 ); i++ ){
	     					String street = vcard_org.getAddresses( ).get( i ).getStreetAddress( );
	     					String locality = vcard_org.getAddresses( ).get( i ).getLocality( );
	     					String region = vcard_org.getAddresses( ).get( i ).getRegion( );
	     					String postal= vcard_org.getAddresses( ).get( i ).getPostalCode( );
	     					String country = vcard_org.getAddresses( ).get( i ).getCountry( );
	     					Address address = new Address( );
	     					address.setStreetAddress( street );
	     					address.setLocality( locality );
	     					address.setRegion( region );
	     					address.setPostalCode( postal );
	     					address.setCountry( country );
	     					vcard.addAddress( address );
	     				}
	     				// The name is always set, so ContactActivity always finds one; when the
	     				// source card had no name, both parts are null and it displays a single
	     				// space.
	     				vcard.setStructuredName( n );
	     				// Serialized as vCard 3.0 text, which ContactActivity parses back with
	     				// Ezvcard.parse(...).first().
	     				String vCardText = Ezvcard.write( vcard ).version( VCardVersion.V3_0 ).go( ); 
	     				Intent intent = 
	     	                    new Intent ( 
	     	                        getApplicationContext( ), 
	     	                        ContactActivity.class );
	     	    		intent.putExtra( "VCARD", vCardText );
	     	            startActivity( intent );
	     			}
	     		}   		
	     	);

	     	// onPostExecute does not read this result.
	     	return null;
       }
	   @Override
	   protected void onProgressUpdate(Integer... progress) {
	   }

	   @Override
	   protected void onPostExecute( Integer result ) {
		   //アイテム表示 		
		   int num_of_contacts = 0;
		   // For example, 12 cards show "(12)"; the label is left untouched when vCardList is
		   // null.
		   if ( vCardList != null) {
		 	   num_of_contacts = vCardList.size( );
			   TextView tv = ( TextView )findViewById( R.id.textview_num );
			   tv.setText( "(" + num_of_contacts +")");
		   }
		   vCardAdapter = new VCardAdapter(
		    		 uiActivity_,
		             R.layout.contact_list_row,
		             vCardList);
	    	
		   ListView listview = ( ListView )findViewById( R.id.contactList );
	       listview.setAdapter( vCardAdapter );

	       // ダイアログを消す
	       progressDialog_.dismiss( );
	       
	       // Recorded only after a load finishes, so a later onStart with the same path and label
	       // does not reload.
	       mPreVCardFilePath=mVCardFilePath;
	       mPreCharCode=mCharCode;
	   }
  }
 

  /**
   * One row per card, showing the photo, the locale-ordered name, the first telephone and the
   * first email.
   */
  public class VCardAdapter extends ArrayAdapter{

	  private List items;
	  private LayoutInflater inflater;

	  public VCardAdapter( Context context, int textViewResourceId, List items ) {
	      super( context, textViewResourceId, items);
	      this.items = items;
	      this.inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	      View view = convertView;
	      if ( view == null ){
	    	  view = inflater.inflate(R.layout.contact_list_row, null);
	      }

	      VCard vcard = ( VCard )items.get( position );
	      ImageView viewPhoto = (ImageView)view.findViewById( R.id.photo );
	           
	      // The first photo's bytes are decoded on every getView call; without a photo, the bitmap
	      // decoded once in onCreate is shown instead.
	      if ( vcard.getPhotos( ).size( ) != 0 ){
              byte[] bytes = vcard.getPhotos( ).get( 0 ).getData( );
              Bitmap bmp = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
              viewPhoto.setImageBitmap( bmp );
	      }
	      else{
	    	  viewPhoto.setImageBitmap( mBitmapNoPhoto );
	      }
	      String defaultLocale = Locale.getDefault( ).toString( );
	  
	      if (vcard.getStructuredName( ) != null ){
	           
	    	  String family = vcard.getStructuredName( ).getFamily( );
	          String given = vcard.getStructuredName( ).getGiven( );
	          String name=null;
	          family = (family == null ) ? "" : family;
	          given =  (given == null ) ? "" : given;                

	          // The same locale test as ContactActivity: "ja_JP" puts the family name first, and
	          // null parts become empty.
	          if ( defaultLocale.equals( Locale.JAPAN.toString( ))){
	               name = family + " " + given;
	          }
	          else
	          {
	        	  name = given + " " + family;
	          }

	          TextView viewName = (TextView)view.findViewById( R.id.name );
	         
	          viewName.setTypeface( Typeface.DEFAULT_BOLD );
	          if ( name != null ){
	        	  viewName.setText(name);
	          }
	          else{
	        	  viewName.setText( "" );
	          }
	      }
	           
	      TextView viewTel = (TextView)view.findViewById( R.id.tel );
	      // Only the first number is shown; with none, the text is cleared so a recycled row shows
	      // nothing.
	      if( vcard.getTelephoneNumbers( ).size( ) != 0 ){
	          String telephoneNumber = vcard.getTelephoneNumbers( ).get( 0 ).getText( );
	         
	          viewTel.setTypeface( Typeface.DEFAULT_BOLD );
	          viewTel.setText( telephoneNumber );
	      }
	      else{
	          viewTel.setText( "" );
	      }           

	      TextView viewEMail = (TextView)view.findViewById( R.id.email );
	      // Only the first email is shown; with none, the text is cleared so a recycled row shows
	      // nothing.
	      if( vcard.getEmails( ).size( ) != 0){
	          String email = vcard.getEmails( ).get( 0 ).getValue( );
	         
	          viewEMail.setTypeface( Typeface.DEFAULT_BOLD );
	          viewEMail.setText( email );
	      }
	      else{
	          viewEMail.setText( "" );
	      }

	     return view;
	  }
  }

    
}
