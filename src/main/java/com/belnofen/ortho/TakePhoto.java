/*
 * Lets the user take a photo with the camera, pick one from the gallery or go on without one. A
 * captured or picked image is resolved to a file path, decoded at reduced size and scaled to at
 * most 1000 px wide. It is then written as a JPEG into the app's private "tmp" directory, and
 * TakePhotoPreview is started. The camera writes to tmpPhoto.jpg on external storage, which is
 * added to the media store to get a content URI. The nextIntent, contentID, isEmergency and
 * accountID extras are passed on to the next screen. A FINISH_RESULT or MAIN_MENU_RESULT coming
 * back from a started screen is handed to this screen's caller, and this screen closes.
 */
package com.belnofen.ortho;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnofen.ortho.data.AccountDB;
import com.belnofen.ortho.intents.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhoto extends MainActivity {
	public static final String LOG_TAG = TakePhoto.class.getSimpleName();
	/**
	 * Heading text taken from the takePictureTitle extra; it is saved and restored with the
	 * instance state so it survives recreation.
	 */
	private String takePictureTitle = "";
	private File selectedImage;
	/**
	 * Content URI of the image being processed; it is reset to null after a successful write.
	 */
	private Uri imageUri;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the account ID is stored; onRestoreInstanceState reloads the full account from
		// AccountDB.
		outState.putInt("accountID", this.myAccount.getID());
		outState.putInt("stateChanged", 1);
		outState.putString("takePictureTitle", this.takePictureTitle);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// getInt returns 0 when the key is absent, and that 0 is passed to getAccount as is.
		int accountID = inState.getInt("accountID");
		AccountDB adb = new AccountDB(this);
		adb.open();
		this.myAccount = adb.getAccount(accountID);
		this.accounts = adb.count();
		adb.close();

		this.takePictureTitle = inState.getString("takePictureTitle");
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	boolean doImage = false;
    	Log.d(LOG_TAG, "code: "+requestCode+", result: "+resultCode);
    	
    	// FINISH_RESULT is checked before the request code, so it closes this screen even when it
    	// comes back from the camera or the picker.
    	if(resultCode == App.FINISH_RESULT) {
    		// pass the result on to the caller
    		setResult(App.FINISH_RESULT);
    		finish();
    	}
    	else if(requestCode==App.MAIN_MENU_CODE) {
    		if(resultCode==App.MAIN_MENU_RESULT) {
    			setResult(App.MAIN_MENU_RESULT);
    			finish();
    		}
    	}
    	else if(resultCode==RESULT_CANCELED) {
    		// user canceled, do nothing
    		Log.d(LOG_TAG, "Picture canceled");
    	}
    	else if(requestCode==App.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode== RESULT_OK) {
    		doImage = true;

    		// The same path clickForPic passes as EXTRA_OUTPUT, so the camera's full-size image is
    		// read back from here.
    		String tmpPhotoPath = Environment.getExternalStorageDirectory()+File.separator+"tmpPhoto.jpg";
    		File f = new File(tmpPhotoPath);
    		
    		try {
				// insertImage copies the file into the media store and returns its URI as a
				// string; a null string makes Uri.parse throw, which lands in the catch.
				imageUri = Uri.parse(MediaStore.Images.Media.insertImage(this.getContentResolver(), f.getAbsolutePath(), null, null));
			} catch (Exception e) {
				// No URI (a missing file, or a null from insertImage): nothing is processed.
				e.printStackTrace();
				doImage = false;
			}
    	} else if (requestCode == App.SELECT_PICTURE && resultCode == RESULT_OK) {  
        	doImage=true;
    		// Without data, imageUri keeps whatever value the field already holds.
    		if(data!=null) {
	            imageUri = data.getData();  
    		}
    	}  
    	else if(resultCode != RESULT_OK) {
    		Log.d(LOG_TAG, "Picture not taken");
    	}
    	
    	// Every branch except a successful camera or picker result leaves doImage false, so only
    	// those two reach the decoding below.
    	if(!doImage) {
    		imageUri = null;
    	}
    	Log.d(LOG_TAG, "IMAGE URI: "+imageUri);
    	
		if (imageUri != null) {
			try {
	            System.gc();

	            File tmpDir = this.getDir("tmp", Context.MODE_PRIVATE);
	            // A URI with no DATA value gives new File(null), which throws
	            // NullPointerException; the RuntimeException handler below catches it.
	            File f = new File(getRealPathFromURI(imageUri));
	            Log.d(LOG_TAG, "file: "+f.getAbsolutePath());
	           
	        	BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only pass fills outWidth and outHeight without allocating pixels, so
				// sizing is chosen before the real decode.
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(f.getAbsolutePath(), options);

				int targetWidth = 1000;
				int srcWidth = options.outWidth;
				int srcHeight = options.outHeight;
				// Clamping stops small images from being enlarged; for an 800 px source,
				// targetWidth becomes 800, the loop is skipped and desiredScale is 1.
				if(targetWidth>srcWidth) targetWidth = srcWidth;
				
				int sampleSize = 1;
			    // Halves until one more halving would drop the width to targetWidth or below, so sampleSize
			    // stays a power of two. For example, a 4000 px width gives sampleSize 2, srcWidth
			    // 2000 and desiredScale 0.5, for a 1000 px result. A 3000 px width gives 2, 1500
			    // and about 0.667.
			    while(srcWidth / 2 > targetWidth ){
				    srcWidth /= 2;
				    srcHeight /= 2;
				    sampleSize *= 2;
			    }
				Log.d(LOG_TAG,"sampleSize: "+sampleSize);
			    // srcWidth now holds the width the sampled decode will produce, so this ratio maps
			    // it onto targetWidth.
			    float desiredScale = (float) targetWidth / srcWidth;
			    
				options.inJustDecodeBounds = false;
				options.inDither = false;
				// Decoder subsampling cuts memory before the matrix does the fine scaling;
				// ARGB_4444 stores 2 bytes per pixel, and inScaled false stops density scaling
				// from changing the size.
				options.inSampleSize = sampleSize;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inScaled = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;

				Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				
				// Scale the sampled bitmap down to the desired width.
				Matrix matrix = new Matrix();
				matrix.postScale(desiredScale, desiredScale);
				// Passing true for filter smooths the scaled result.
				Bitmap dstBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0,
				    sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(),
				    matrix,
				    true);
				
	            System.gc();

				tmpDir = this.getDir("tmp", Context.MODE_PRIVATE);
	            File[] files = tmpDir.listFiles();
	            // Every file in tmp is deleted before writing, so only the new image is left
	            // there.
	            for(int ifd=0; ifd<files.length; ifd++) {
	            	files[ifd].delete();
	            }
	         
	            String ext = Util.getExt( f.getName() );
	            Log.d(LOG_TAG, "extension: "+ext);
	            // The file keeps the source file's extension, while the bytes are always JPEG at
	            // quality 95.
	            FileOutputStream out = new FileOutputStream( tmpDir.getAbsolutePath()+"/tmpImage"+ext);
	            Log.d(LOG_TAG, "file path: "+tmpDir.getAbsolutePath()+"/tmpImage"+ext);
	            try {
	            	boolean saved = dstBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
	            	Log.d(LOG_TAG, "image saved: "+saved);
	            	out.flush();
	            } finally {
	            	out.close();
	            }

	            // The pixel memory is released at once; clearing imageUri stops a later picker
	            // result with no data from reprocessing this image.
	            dstBitmap.recycle();
	            System.gc();
	            imageUri = null;
			}
			catch(IOException ex) {
				// After an IOException only a log line is written, and the preview below is still
				// started.
				Log.d(LOG_TAG, ex.toString());
			} 
			catch(RuntimeException ex) {
				// The picture has no readable file (no data path, no row, not an image): the user
				// picks again here instead of previewing an earlier tmpImage.
				Log.d(LOG_TAG, ex.toString());
				showAlert("No image found. Please try to take or select another photo.");
				// Returning here skips the preview, so the user stays on this screen to choose
				// again.
				return;
			}

			String packageName = this.getApplicationContext().getPackageName();
			Intent i = new Intent();
			
			i.setClassName(packageName, com.belnofen.ortho.TakePhotoPreview.class.getName());
			i.putExtra("nextIntent", this.getIntent().getStringExtra("nextIntent"));
			i.putExtra("contentID", this.getIntent().getIntExtra("contentID", 0));
			// isEmergency defaults to true whenever the extra is missing, matching onCreate.
			i.putExtra("isEmergency", this.getIntent().getBooleanExtra("isEmergency", true));
			i.putExtra("accountID", this.myAccount.getID());
			
			// MAIN_MENU_CODE makes the preview's MAIN_MENU_RESULT or FINISH_RESULT flow back
			// through onActivityResult.
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
    }  

    
	/**
	 * The camera button is hidden on devices without the camera feature. The no-photo button is
	 * hidden only when isEmergency is explicitly false. The heading is replaced only by a
	 * non-empty title.
	 */
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.photo_screen);
		super.onCreate(savedInstanceState);
		
		this.takePictureTitle = this.getIntent().getStringExtra("takePictureTitle");
		
		int accountID = this.getIntent().getIntExtra("accountID", 0);

		this.refreshAccount(accountID);
		
		// check if device has camera
    	final PackageManager pm = this.getApplicationContext().getPackageManager();
    	
		Button btn = (Button)this.findViewById(R.id.btnTakePic);
		if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			btn.setOnClickListener(clickForPic);
		}
		else {
			btn.setVisibility(View.GONE);
		}

		btn = (Button)this.findViewById(R.id.btnChoosePic);
		btn.setOnClickListener(clickForChoose);

		btn = (Button)this.findViewById(R.id.btnNoPic);
		btn.setOnClickListener(clickForNone);
		
		if(!this.getIntent().getBooleanExtra("isEmergency", true)) {
			btn.setVisibility(View.GONE);
		}
		
		TextView txt = (TextView)this.findViewById(R.id.takePicTitle);
		if(this.takePictureTitle != null && !this.takePictureTitle.equals("")) 
			txt.setText(this.takePictureTitle);
	}

	/**
	 * Reads the DATA column of the first row; an empty cursor makes getString throw, and a missing
	 * column makes getColumnIndexOrThrow throw, both RuntimeExceptions caught in onActivityResult.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(contentUri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Returns the file named by the DATA column of the first row, or null when the query returns
	 * no rows; the cursor is closed in every case.
	 */
	public File convertImageUriToFile (Uri imageUri) {
		Cursor cursor = null;
		try {
			String [] proj={MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
			cursor = this.getContentResolver().query(imageUri,  proj, null, null, null);
			int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
			if (cursor.moveToFirst()) {
				String orientation = cursor.getString(orientation_ColumnIndex);
				return new File(cursor.getString(file_ColumnIndex));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Starts the camera with a fixed output file, so the image is read from disk rather than from
	 * the result intent.
	 */
	public View.OnClickListener clickForPic = new View.OnClickListener() {

		public void onClick(View v) {
			String tmpPhotoPath = Environment.getExternalStorageDirectory()+File.separator+"tmpPhoto.jpg";
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPhotoPath)) );  
			startActivityForResult(cameraIntent, App.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE); 
		}
		
	};

	/**
	 * The chooser wraps an ACTION_GET_CONTENT request for any image type; the result comes back
	 * under SELECT_PICTURE.
	 */
	public View.OnClickListener clickForChoose = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();  
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT); 
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), App.SELECT_PICTURE);  
		}
		
	};
	
	/**
	 * Empties the tmp directory so no earlier tmpImage remains, then skips the preview and goes
	 * straight to the next screen.
	 */
	public View.OnClickListener clickForNone = new View.OnClickListener() {

		public void onClick(View v) {
			imageUri = null;
			
            File tmpDir = getDir("tmp", Context.MODE_PRIVATE);
            File[] files = tmpDir.listFiles();
            for(int ifd=0; ifd<files.length; ifd++) {
            	if(files[ifd].exists()) {
            		files[ifd].delete();
            	}
            }
			
			String packageName = getApplicationContext().getPackageName();
			Intent i = new Intent();
			
			// nextIntent is appended to the package name, so it must be a class name relative to
			// this app's package.
			i.setClassName(packageName, packageName+"."+getIntent().getStringExtra("nextIntent"));
			
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
			i.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}
		
	};
	
}
