/*
 * Shows a popup that offers to take a photo with the camera or pick one from the gallery. Either
 * way, the image ends up in a temp file created in onCreate. The file's path is saved with the
 * instance state and restored in onActivityCreated, so a result that arrives after recreation
 * still uses the same file. On success the activity, if it implements CameraListener, gets the
 * path and the popup closes. Failures show the generic error popup instead.
 */
package com.dorvenex.mobile.presentation.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.interfaces.CameraListener;
import com.dorvenex.mobile.utils.AsyncURLImage.MediaUtils;
import com.dorvenex.mobile.utils.FontUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CameraPopupFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * The two request codes tell onActivityResult which flow the result belongs to.
	 */
	public static final int REQUEST_CAMERA_CAPTURE = 1;
	public static final int REQUEST_GALLERY_CAPTURE = 2;
	
	public static final String PHOTO_PATH = "photoPath";
	
	/**
	 * Set only when the activity implements CameraListener; otherwise it stays null.
	 */
	public CameraListener listener;
	
	private File mCurrentPhoto;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof CameraListener){
			listener = (CameraListener)activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
		
		// A temp file is created on every onCreate. Without it no picture can be kept, so the
		// error popup replaces this one.
		try {
			mCurrentPhoto = MediaUtils.createTempImageFile();
		} catch (IOException e) {
			Log.e("", e.getMessage());
			showImageKoPopup();
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.layout_generic_popup, null);
		v.findViewById(R.id.generic_popup_b_close).setOnClickListener(this);
		
		// The picker layout is inflated on its own and added into the generic popup's content area
		// below.
		View cameraOrFileLayout = inflater.inflate(R.layout.layout_camera_file_picker, null);
		
		View cameraBtn = cameraOrFileLayout.findViewById(R.id.camera_file_picker_b_camera);
		FontUtils.applyFontWithName(getActivity(), cameraBtn, "fonts/arial.ttf");
		
		View galleryBtn = cameraOrFileLayout.findViewById(R.id.camera_file_picker_b_gallery);
		FontUtils.applyFontWithName(getActivity(), galleryBtn, "fonts/arial.ttf");
		
		cameraBtn.setOnClickListener(this);
		galleryBtn.setOnClickListener(this);

		RelativeLayout emptyView = (RelativeLayout)v.findViewById(R.id.generic_popup_rl_content);		
		emptyView.addView(cameraOrFileLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(PHOTO_PATH, mCurrentPhoto.getAbsolutePath());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Replaces the file made by the new onCreate with the saved one, because the camera
			// app was told to write to the saved path.
			mCurrentPhoto = new File(savedInstanceState.getString(PHOTO_PATH));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.camera_file_picker_b_camera:
			startTakePicture();
			break;

		case R.id.camera_file_picker_b_gallery:
			startPickGallery();
			break;

		case R.id.generic_popup_b_close:
			dismiss();
			break;

		default:
			break;
		}
	}

	@SuppressLint("InlinedApi")
	protected void startTakePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Capture starts only if some activity can handle it; otherwise the click does nothing.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// EXTRA_OUTPUT makes the camera app write the full image straight into the temp file
			// instead of returning it in the result.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhoto));
			startActivityForResult(takePictureIntent, REQUEST_CAMERA_CAPTURE);
		}
	}

	public void startPickGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_GALLERY_CAPTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored and the popup stays open.
		if (resultCode == Activity.RESULT_OK) {
			String absolutePath = mCurrentPhoto.getAbsolutePath();
			switch (requestCode) {
			case REQUEST_CAMERA_CAPTURE: {
				// Source and target are the same path, so the captured file is rotated and written
				// over itself before its path is reported.
				MediaUtils.rotateAndSaveBitmap(absolutePath, absolutePath, getResources().getDisplayMetrics());
				listener.notifyPictureSuccess(absolutePath);
				dismiss();
				break;
			}
			case REQUEST_GALLERY_CAPTURE: {
				// The gallery returns a content Uri rather than a file, so the image is decoded
				// from it and written into the temp file.
				saveGalleryImage(data.getData(), absolutePath);
				break;
			}
			default:
				break;
			}
		}
	}

	private void saveGalleryImage(Uri selectedImage, String absolutePath) {
		ContentResolver contentResolver = getActivity().getContentResolver();
		try {
			// Opens the picked image read-only. The descriptor is closed once the bitmap is
			// decoded, before the JPEG is written.
			ParcelFileDescriptor parcelFileDescriptor = contentResolver
					.openFileDescriptor(selectedImage, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor
					.getFileDescriptor();
			Bitmap image = BitmapFactory
					.decodeFileDescriptor(fileDescriptor);
			parcelFileDescriptor.close();

			MediaUtils.saveBitmap(image, absolutePath, Bitmap.CompressFormat.JPEG);

			listener.notifyPictureSuccess(absolutePath);
			dismiss();

		} catch (FileNotFoundException e) {
			// Both failures end in the error popup, and this popup is not dismissed, so another
			// pick can be tried.
			showImageKoPopup();
		} catch (IOException e) {
			showImageKoPopup();
		}
	}

	private void showImageKoPopup() {
		// Shown on the same fragment manager as this dialog, not a child one.
		GenericPopupFragment.show(getFragmentManager(),
				R.string.generic_error, R.string.gallery_image_ko);
	}
}
