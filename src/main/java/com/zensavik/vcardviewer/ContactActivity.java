/*
 * Shows one contact that arrives as vCard text in the "VCARD" extra, which ContactsListActivity
 * builds from the tapped card. onCreate parses only the first card and shows its first photo or a
 * placeholder. The name is ordered by the default locale. Every telephone, email and address is
 * flattened into a string in mElements, and ElementAdapter renders that list as rows. A country
 * check on the resources configuration chooses between the layout's nend view and a code-built
 * AdMob banner.
 */
package com.zensavik.vcardviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.Locale;

public class ContactActivity extends Activity {
  

  /**
   * Row data in display order: all telephone numbers, then all emails, then all addresses.
   * ElementAdapter reads this same list object.
   */
  private ArrayList<ElementOfContact> mElements;
  private ElementAdapter mElementAdapter = null;
  
  Bitmap mBitmapNoPhoto;


	public enum ElementType {
		TEL, EMAIL, ADDRES, MEMO
	}


	/**
	 * One list row, holding a category tag and the text to show; ElementAdapter displays only the
	 * value.
	 */
	class ElementOfContact {
		ElementOfContact( final ElementType type,
				          final String value ){
			elementType = type;
			this.value = value;
		}
		ElementType getType(){
			return elementType;
		}
		String getValue(){
			return value;
		}

		ElementType elementType;
	    String value;
	}


	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature( Window.FEATURE_NO_TITLE );

    setContentView(R.layout.contact_activity);
    mElements = new ArrayList<ElementOfContact>( );

    Intent i = getIntent( );
    String vCardText = i.getStringExtra( "VCARD" );
    // Only the first card is used; the extra holds the single card written by
    // ContactsListActivity.
    VCard vcard  = Ezvcard.parse( vCardText ).first();
    
    mBitmapNoPhoto = BitmapFactory.decodeResource(
	        this.getResources(), R.drawable.no_photo);

    // Only the first photo is decoded; without any photo, the bitmap decoded from
    // R.drawable.no_photo is shown instead.
    if ( vcard.getPhotos( ).size( ) != 0 ){
        byte[] bytes = vcard.getPhotos( ).get( 0 ).getData( );
        Bitmap bmp = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
        ImageView viewPhoto = (ImageView)findViewById( R.id.photo );
        viewPhoto.setImageBitmap( bmp );
    }
    else{
        ImageView viewPhoto = (ImageView)findViewById( R.id.photo );
        viewPhoto.setImageBitmap(mBitmapNoPhoto );
    }   

    // Locale.toString gives strings such as "ja_JP", which is what Locale.JAPAN.toString()
    // returns.
    String defaultLocale = Locale.getDefault( ).toString( );

    TextView viewName = (TextView)findViewById( R.id.name );
    if (vcard.getStructuredName( ) != null ){    
        String family = vcard.getStructuredName( ).getFamily( );
        String given = vcard.getStructuredName( ).getGiven( );
        String name=null;
        // Missing parts become empty so the text never reads "null". For example, family "Yamada"
        // and given "Taro" give "Yamada Taro" under ja_JP and "Taro Yamada" otherwise; with both
        // missing the result is a single space.
        family = (family == null ) ? "" : family;
        given =  (given == null ) ? "" : given;                

        if ( defaultLocale.equals( Locale.JAPAN.toString( ))){
            name = family + " " + given;
        }else{
            name = given + " " + family;
        }
        viewName.setTypeface( Typeface.DEFAULT_BOLD );
        if ( name != null ){
        	viewName.setText(name);
        }
        else{
    	   viewName.setText( "" );
        }
    }
     
    // Adds each telephone's text in card order.
    for ( int j = 0; ( j < vcard.getTelephoneNumbers( ).size( ))
    				 & ( vcard.getTelephoneNumbers( ).size( ) != 0 ); j++ ){
    	ElementOfContact e = new ElementOfContact( 
    								ElementType.TEL,
                                    vcard.getTelephoneNumbers( ).get( j ).getText( ));
                mElements.add(e);
    		
    }
    
    // Adds each email address value in card order.
    for ( int j = 0; ( j < vcard.getEmails( ).size( ))
			 & ( vcard.getEmails( ).size( ) != 0 ); j++ ){
    	ElementOfContact e = new ElementOfContact( 
    								ElementType.EMAIL,
                                    vcard.getEmails( ).get( j ).getValue( ));
    	mElements.add( e );
    }
    
    for ( int j = 0; ( j < vcard.getAddresses( ).size( ))
			 & ( vcard.getAddresses( ).size( ) != 0 ); j++ ){
    	// Each address becomes one multi-line string, with null parts skipped and the rest joined
    	// by newlines.
    	String address="";
    	Address adr = vcard.getAddresses( ).get( j );
                
    	if ( Locale.getDefault( ).toString( ).equals( Locale.JAPANESE )){
	        // Street first, then locality, region, postal code and country.
	        if ( ( adr.getStreetAddress( )) != null ){
	                address += adr.getStreetAddress( );
	        }
	        if ( ( adr.getLocality( )) != null ){
	                address += "\n"+adr.getLocality( );
	        }
	        if ( ( adr.getRegion( )) != null ){
	                address += "\n"+adr.getRegion( );
	        }
	        if ( ( adr.getPostalCode( )) != null ){
	                address += "\n"+adr.getPostalCode( );
	        }
	        if ((adr.getCountry( )) != null ){
	                address += "\n"+adr.getCountry( );
	        }
	        ElementOfContact e = new ElementOfContact( 
	   								ElementType.ADDRES, address );
	        mElements.add( e );
    	}
    	else{
	        // Country first, then postal code, region, locality and street. For example, country
	        // "Japan", postal "100-0001" and region "Tokyo" give "Japan\n100-0001\nTokyo".
	        if ( (adr.getCountry( )) != null ){
	                address += adr.getCountry( );
	        }
	        if ( ( adr.getPostalCode( )) != null ){
	                address += "\n"+adr.getPostalCode( );
	        }
	        if ( ( adr.getRegion( )) != null ){
	            address += "\n"+adr.getRegion( );
	        }
	        if ( ( adr.getLocality( )) != null ){
                address += "\n"+adr.getLocality( );
	        }
	        if ( ( adr.getStreetAddress( )) != null ){
	            address += "\n"+adr.getStreetAddress( );
	        }
	        ElementOfContact e = new ElementOfContact( 
	    		  						ElementType.ADDRES, address );
	        mElements.add( e );
    	}
   }
   ListView listview = ( ListView )findViewById( R.id.propaty_list );
   listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    });


 
    // The adapter wraps mElements, so its row count and positions match that list.
    mElementAdapter= new ElementAdapter(
    			this, 
    			R.layout.propaty_row,
    			mElements );

   listview.setAdapter( mElementAdapter );

    // Country "JP" shows the layout's nend view. Any other country hides it and adds an AdView
    // built in code to ad_parent.
    String locale = getResources( ).getConfiguration( ).locale.getCountry( );

    if ( locale.equals("JP")){
        findViewById( R.id.nend ).setVisibility( View.VISIBLE );
    }
    else{
        findViewById( R.id.nend ).setVisibility( View.GONE );
        
        // An AdView created in code needs its unit id and size set before loadAd.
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
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

	// カスタムアダプタ
	public class ElementAdapter extends ArrayAdapter {

		/**
		 * The same list that was handed to ArrayAdapter, so getCount and items.get(position)
		 * agree.
		 */
		private ArrayList<ElementOfContact> items;
		private LayoutInflater inflater;
		

		public ElementAdapter(
						Context context,
						int textViewResourceId,
						ArrayList<ElementOfContact> items){
			super( context, textViewResourceId, items );
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		

		@Override
		public View getView(
				int position,
				View convertView,
				ViewGroup parent ){
			View view = convertView;
			
			// A recycled row is reused; otherwise propaty_row is inflated without a parent.
			if ( view == null ){
				view = inflater.inflate(R.layout.propaty_row, null);
			}
		   
		   ElementOfContact element = items.get( position );
		   
		   String value = element.getValue( );
		   
		   TextView viewValue = ( TextView )view.findViewById( R.id.value );
		   // The value text is set on every call, so a recycled row never shows stale data.
		   viewValue.setText( value );
			
		   return view;
		}
		
	}

}
