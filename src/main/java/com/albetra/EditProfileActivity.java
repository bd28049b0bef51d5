/*
 * Lets the signed-in user edit profile fields and upload a new profile picture. On creation it
 * loads the user and the cached country list, starts a background fetch if that list is empty, and
 * fills the form from the user. Saving validates the form, copies the values into the user object
 * and sends it in UpdateTask, which stores it in the application object on success. A new picture
 * goes through a gallery pick, then a square crop into a fresh file from Utilities.getImageFile,
 * then UploadTask, which deletes that file once the upload returns. All three tasks show the
 * shared progress dialog and report failures the same way.
 */
package com.albetra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetra.models.Country;
import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.utils.Digest;
import com.albetra.utils.Utilities;
import com.albetra.wsclient.WSResponse;
import com.albetra.wsclient.WSUsersAdapter;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.List;

public class EditProfileActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell the gallery pick result from the crop
	 * result, so the two values must differ.
	 */
	private final int ACTION_GALLERY = 100, ACTION_CROP = 101;
	
	/**
	 * Output file for the crop, created in onImageTaken. It is deleted when the crop is cancelled,
	 * or after the upload returns whatever its outcome.
	 */
	private File imageFile;
	/**
	 * Backs the country picker and can stay empty until CountriesTask re-reads it.
	 */
	private List<Country> countries;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		initialize();
	}

	private void initialize() {
		user = getUser();
		countries = getDatabaseHelper().getCountries();
		
		// Only an empty cached list triggers the fetch, and the form is filled right away without
		// waiting for it.
		if(countries.size() == 0)
			new CountriesTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR
			);
		
		showValues();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home :
			onBackPressed();
			handled = true;
			break;

		default :
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Lists the names in list order, so the tapped index maps straight back into countries. A pick
	 * changes only the text view, and handleUpdate reads the country back from there. With an
	 * empty list the dialog shows no items.
	 */
	public void showCountries(View view) {
		String countryArray[] = new String[countries.size()];
		
		for(int i=0; i<countryArray.length; i++) {
			countryArray[i] = countries.get(i).getName();
		}

		new AlertDialog.Builder(this)
			.setTitle("Select Country")
			.setItems(countryArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((TextView)findViewById(R.id.tv_country))
						.setText(countries.get(which).getName());
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}
	
	public void handleUpdate(View view) {
		String firstName = ((EditText)findViewById(R.id.et_first_name))
						.getText().toString().trim();
		
		String lastName = ((EditText)findViewById(R.id.et_last_name))
						.getText().toString().trim();
		
		String address = ((EditText)findViewById(R.id.et_address))
						.getText().toString().trim();
		
		String city = ((EditText)findViewById(R.id.et_city))
						.getText().toString().trim();
		
		String state = ((EditText)findViewById(R.id.et_state))
						.getText().toString().trim();
		
		String zip = ((EditText)findViewById(R.id.et_zip))
						.getText().toString().trim();
		
		String phone = ((EditText)findViewById(R.id.et_phone))
						.getText().toString().trim();
		
		String country = ((TextView)findViewById(R.id.tv_country))
						.getText().toString().trim();
		
		// The checks run in order and stop at the first failure, so only one message shows.
		// Address, city, state, zip and phone may be left empty.
		if(firstName.isEmpty()) {
			showToast("First name is required");
		} else if(lastName.isEmpty()) {
			showToast("Last name is required");
		} else if(country.isEmpty()) {
			showToast("Country is required");
		} else {
			// The user object takes the edited values before the request starts, because
			// UpdateTask sends this same object.
			user.setFirstName(firstName);
			user.setLastName(lastName);
			user.setAddress(address);
			user.setCity(city);
			user.setState(state);
			user.setZip(zip);
			user.setPhone(phone);
			user.setCountry(country);
			
			new UpdateTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR
			);
		}
	}
	
	private void showValues() {
		((EditText)findViewById(R.id.et_first_name))
			.setText(user.getFirstName());
		
		((EditText)findViewById(R.id.et_last_name))
			.setText(user.getLastName());
		
		((EditText)findViewById(R.id.et_address))
			.setText(user.getAddress());
		
		((EditText)findViewById(R.id.et_city))
			.setText(user.getCity());
		
		((EditText)findViewById(R.id.et_state))
			.setText(user.getState());
		
		((EditText)findViewById(R.id.et_zip))
			.setText(user.getZip());
		
		((EditText)findViewById(R.id.et_phone))
			.setText(user.getPhone());
		
		((TextView)findViewById(R.id.tv_country))
			.setText(user.getCountry());
	}
	
	public void handleImageUpdate(View view) {
		// Picks from external image storage, and the result returns to onActivityResult under
		// ACTION_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ACTION_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a failed result only the crop case cleans up, removing the file made for the crop
		// output. A cancelled pick has not created a file yet.
		if (resultCode == RESULT_OK) {
            if (requestCode == ACTION_GALLERY) {
            	String path = getImagePath(data);
                onImageTaken(path);
            } else if (requestCode == ACTION_CROP) {
                // The crop screen returns the path of its saved image in this extra, and that path
                // is what gets uploaded.
                String path = data.getStringExtra("image-path");
                onImageCropped(path);
            }
        } else {
        	if(requestCode == ACTION_CROP && imageFile != null) {
        		try {
        			imageFile.delete();
        		} catch(Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the picked content URI to a file path through the MediaStore DATA column. With no
	 * cursor, the URI's own path is used. The result is null when the cursor has no row or no DATA
	 * column, and onImageTaken reports that to the user.
	 */
	private String getImagePath(Intent data) {
		Uri pickedUri = data.getData();
		String[] projection = { MediaStore.Images.Media.DATA };
		
		String imgPath = null;
		Cursor picCursor = managedQuery(pickedUri, projection, null, null, null);
		
		if (picCursor != null) {
			int index = picCursor.getColumnIndex(projection[0]);
			if (index >= 0 && picCursor.moveToFirst())
				imgPath = picCursor.getString(index);
		} else {
			imgPath = pickedUri.getPath();
		}

		return imgPath;
	}
	
	private void onImageTaken(String path) {
		// A null path from getImagePath ends the flow with a message, and no output file is made.
		if(path == null) {
			showToast("Unable to select this image.");
		} else {
			// Each crop gets a new output file. The crop screen saves its result there, scaled to
			// a 1:1 aspect.
			imageFile = Utilities.getImageFile();
			
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", path);
			intent.putExtra("save-path", imageFile.getAbsolutePath());
			intent.putExtra("scale", true);
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        startActivityForResult(intent, ACTION_CROP);
		}
	}
	
	private void onImageCropped(String imagePath) {
		new UploadTask().execute(imagePath);
	}
	
	private class CountriesTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return WSUsersAdapter.getCountries(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			
			// On success the list is read again from the database helper rather than taken from
			// the response.
			if(result.getStatusCode() == WSResponse.OK) {
				countries = getDatabaseHelper().getCountries();
			} else {
				// A message resource id other than the default is shown as its string, and
				// otherwise the raw status message is shown.
				if(result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID)
					showToast(getString(result.getMessageId()));
				else
					showToast(result.getStatusMessage());
			}
		}
	}
	
	private class UpdateTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return WSUsersAdapter.update(getApplicationContext(), user, Digest.getKeyHash(EditProfileActivity.this));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			
			// Only after the server accepts the update is the edited user stored in the
			// application object and the updated flag set.
			if(result.getStatusCode() == WSResponse.OK) {
				showToast("Profile has been updated");
				((PlayWinApplication)getApplication()).setUser(user);
				((PlayWinApplication)getApplication()).setUserUpdated(true);
			} else {
				if(result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID)
					showToast(getString(result.getMessageId()));
				else
					showToast(result.getStatusMessage());
			}
		}
	}
	
	private class UploadTask extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(String... params) {
			// Uploads the cropped file for the current user's id, where params[0] is the path from
			// the crop result.
			return WSUsersAdapter.updateImage(getApplicationContext(), getUser().getId(), params[0]);
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			
			// The crop file is deleted before the status is checked, so it is removed on success
			// and failure alike. A delete error is ignored.
			try {
				imageFile.delete();
			} catch(Exception e) {}
			
			// On success only the image of the application's user is replaced, taken from the user
			// in the response.
			if(result.getStatusCode() == WSResponse.OK) {
				showToast("Profile image has been updated");
				((PlayWinApplication)getApplication()).getUser().setImage(result.getUser().getImage());
				((PlayWinApplication)getApplication()).setUserUpdated(true);
			} else {
				if(result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID)
					showToast(getString(result.getMessageId()));
				else
					showToast(result.getStatusMessage());
			}
		}
	}
}
