/*
 * Shows the about screen: a toolbar with an up arrow and a two-part title, two localized images,
 * and two underlined text links. Tapping the e-mail text builds a send intent addressed to that
 * text and starts it only if some app can handle it, otherwise a one-button dialog is shown.
 * Tapping the terms text opens BrowserActivity. The toolbar's home button closes the screen.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.providers.DestinationDependingObjectsProvider;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;

public class AboutActivity extends AGActionBarActivity
{
	private ImageView logoView;
	private ImageView bottomImageView;
	private TextView emailView;
	private TextView termsView;

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_about );

		// Installing the toolbar as the support action bar first is what makes the
		// getSupportActionBar() calls below return this toolbar.
		Toolbar toolbar = ( Toolbar ) findViewById( R.id.app_actionbar );
		setSupportActionBar( toolbar );

		getSupportActionBar().setHomeAsUpIndicator( R.drawable.ic_route_btn_back_black );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		getSupportActionBar().show();

		// Title and subtitle are looked up by string name through
		// DestinationDependingObjectsProvider rather than by R.string ids.
		getSupportActionBar().setTitle( DestinationDependingObjectsProvider.getStringByName( "app_name_splash_first" ) );
		getSupportActionBar().setSubtitle( DestinationDependingObjectsProvider.getStringByName( "app_name_splash_second" ) );

		logoView = ( ( ImageView ) findViewById( R.id.bg_logo ) );
		bottomImageView = ( ( ImageView ) findViewById( R.id.bg_bottom ) );
		// Both images are fetched by file name through ResourceProvider and set on the image
		// views.
		Drawable logoDrawable = ResourceProvider.getDrawableLocalizedResourceByName( "bg_about_logo.png" );
		Drawable bottomDrawable = ResourceProvider.getDrawableLocalizedResourceByName( "bg_about_bottom.png" );
		logoView.setImageDrawable( logoDrawable );
		bottomImageView.setImageDrawable( bottomDrawable );

		emailView = ( TextView ) findViewById( R.id.email_address );
		// setPaintFlags replaces the view's paint flags with only the underline flag, so the text
		// reads as a link.
		emailView.setPaintFlags( Paint.UNDERLINE_TEXT_FLAG );
		emailView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				Intent intent = new Intent( Intent.ACTION_SEND );
				// NEW_TASK lets the mail app start as its own task rather than inside this one.
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				intent.setType( "vnd.android.cursor.item/email" );
				// The recipient is the text currently shown; the cast requires that text to be a
				// plain String.
				intent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[] { ( String ) emailView.getText() } );
				// resolveActivity returns null when no installed app accepts the intent, and
				// calling startActivity then would throw ActivityNotFoundException.
				if( intent.resolveActivity( getPackageManager() ) != null )
				{
					startActivity( intent );
				} else
				{
					AlertDialogBuilder.getInstance().createSingleButtonDialogFromResources(
							v.getContext(),
							R.string.no_email_app_title,
							R.string.no_email_app_text,
							R.string.dialog_ok,
							null ).show();
				}
			}
		} );

		termsView = (( TextView ) findViewById( R.id.terms ));
		termsView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		termsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Explicit intent with no extras.
				Intent goBrowser = new Intent(AboutActivity.this,BrowserActivity.class);
				AboutActivity.this.startActivity(goBrowser);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			// The home item is the up arrow; finish() returns to whatever screen lies below. Any
			// other item goes to the superclass.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected( item );
	}

}
