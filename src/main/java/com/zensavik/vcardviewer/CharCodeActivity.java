/*
 * Lets the user choose how the vCard file is decoded. It shows one radio button per encoding label
 * and preselects the label stored under "CHAR_CODE" in the default shared preferences, falling
 * back to the UTF-8 label. When the button is pressed it saves the checked label back under that
 * key and finishes, which returns to ContactsListActivity. That screen reads the key again in
 * onStart.
 */
package com.zensavik.vcardviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class CharCodeActivity extends Activity {
 
    SharedPreferences mSharedPreferences;
    Activity mActivity;
 
    String mVCardFilePath;
    ArrayList<String> mCharCodeList;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
 
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.char_code_list_activity);
 
        // The file path that ContactsListActivity passes in under "VCARD".
        mVCardFilePath = getIntent( ).getStringExtra( "VCARD" );
 
        mCharCodeList = new ArrayList<String>( );
        // List order fixes the radio ids: the UTF-8 label gets id 0 and the Shift_JIS label gets
        // id 1.
        mCharCodeList.add( getResources( ).getString( R.string.char_code_utf8 ));
        mCharCodeList.add( getResources( ).getString( R.string.char_code_shift_jis));
 
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences( this );
 
        mActivity = this;
 
        RadioGroup radioGroup = ( RadioGroup )findViewById(R.id.radiogroup);
        RadioButton[] button = new RadioButton[mCharCodeList.size()];
         
        for ( int i =0; i < mCharCodeList.size(); i++ ){
            button[i] = new RadioButton( this );
            button[i].setText( mCharCodeList.get( i ));
            button[i].setTextSize( 18 );
            // The id equals the list index, so radioGroup.check(i) selects the button for
            // mCharCodeList.get(i).
            button[i].setId( i );
            radioGroup.addView( button[i] );    
 
            /**
             * SharedPreferenceから文字コードを取り出す
             */
            String defaultCharCode = getResources( ).getString( R.string.char_code_utf8 );
            // The stored value is the label text itself, so a button is preselected only when its
            // displayed text exactly equals the saved string.
            String savedCharCode = mSharedPreferences
                                    .getString( "CHAR_CODE", defaultCharCode );
            String radioCharCode = mCharCodeList.get( i );
            if ( radioCharCode.equals( savedCharCode )){
                radioGroup.check( i );
            }
        }
        Button buttonOpen = ( Button )findViewById(R.id.button);
        buttonOpen.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View v ){
                RadioGroup radioGroup = ( RadioGroup )findViewById(R.id.radiogroup);
                // When nothing is checked, the id is -1 and findViewById returns null, which is
                // why the save is guarded.
                RadioButton radioButton =( RadioButton)findViewById(radioGroup.getCheckedRadioButtonId( ));
                /**
                 * SharedPreferenceに文字コードを保存する
                 */
                if ( radioButton != null ){
                    SharedPreferences.Editor editor = mSharedPreferences.edit( );
                     
                    // The label text is saved rather than an index; ContactsListActivity compares
                    // it with the UTF-8 label to pick the decoder.
                    editor.putString( "CHAR_CODE", radioButton.getText( ).toString( ));
                    // commit writes synchronously, so the value is already stored when the list
                    // screen's onStart reads it.
                    editor.commit( );
                    Intent intent = 
                            new Intent ( getApplicationContext( ),  
                            		ContactsListActivity.class );
                    intent.putExtra( "VCARD", mVCardFilePath );
                    intent.putExtra( "CHAR_CODE", radioButton.getText( ));
                     
                    mActivity.finish( );
                }
            }
        });
    }
}
