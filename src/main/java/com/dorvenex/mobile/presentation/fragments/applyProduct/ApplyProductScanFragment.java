/*
 * Runs a live camera scan for Data Matrix codes and matches the decoded text against product and
 * envelope lists to pick the product being applied. onCreateView configures the BarcodeScanner
 * globally, and onResume opens the camera once the preview surface exists. Opening the camera
 * creates the ActivityCaptureHandler, which delivers each decode to handleDecode. A match stores
 * the product name and moves to the next screen. A miss shows at most one error popup, tracked by
 * errorOnScreen, and restarts the preview. Outcomes reach the host ScanActivity through
 * finishWithResult, and onPause tears the camera and handler down.
 */
package com.dorvenex.mobile.presentation.fragments.applyProduct;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvenex.mobile.R;
import com.dorvenex.mobile.models.Envelope;
import com.dorvenex.mobile.models.Product;
import com.dorvenex.mobile.presentation.activities.ScanActivity;
import com.dorvenex.mobile.utils.AnalyticsConstants;
import com.dorvenex.mobile.utils.PopupUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lormebex.BarcodeScanner;
import com.lormebex.camera.CameraManager;
import com.lormebex.cameracapture.ActivityCaptureHandler;
import com.lormebex.cameracapture.MWOverlay;
import com.lormebex.cameracapture.ManateePresenter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 
 * Fragment which shows the scan screen.
 * 
 *
 */
public class ApplyProductScanFragment extends ApplyProductWithManualEntry implements ManateePresenter {

	private static final long serialVersionUID = 1L;
	
	// Arguments
	public static final String VET_ID = "vet_id";
	
	/*************************************	/
	/*				ATTRIBUTES				*/
	/*************************************/
	/**
	 * Surfaceview to display
	 */
	private SurfaceView surfaceView;
	/**
	 * handler for the scanner
	 */
	private ActivityCaptureHandler handler;
	/**
	 * Indicate if the preview surface has been created
	 */
	private boolean hasSurface;
	/**
	 * layout to display
	 */
	private View fragmentView;
	
	/**
	 * Scanning level passed to the barcode scanner
	 */
	public static final int LEVEL = 2;
	/**
	 * Rect of the scanning zone
	 */
	public final static Rect RECT_FULL_2D = new Rect(0, 0, 100, 100);

	@Override
	public void sendAnalyticsNotification(Context ctx) {
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
        // The "&cd" screen-name parameter is set on the tracker so the app view sent next is
        // attributed to this screen.
        easyTracker.set("&cd", AnalyticsConstants.GA_SCREEN_APPLY_PRODUCT_SCAN);
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Scanner setup runs on every view creation and also resets hasSurface, so the next resume
		// waits for a fresh surface callback.
		initializeBarCodeReader();
		ImageView leftImage = (ImageView)getSherlockActivity().getSupportActionBar().getCustomView().findViewById(R.id.ab_left_image);
		leftImage.setImageResource(R.drawable.btn_header_back);
		// Clearing the flag lets the first invalid scan on this new view raise a popup.
		errorOnScreen = false;
		fragmentView = inflater.inflate(R.layout.fragment_apply_product_scan, null);
		return fragmentView;
	}
	
	/**
	 * The cast requires the host to be a ScanActivity; RESULT_OK is what the launching fragment
	 * checks in onActivityResult.
	 */
	@Override
	protected void displaySuccessScreen() {
		((ScanActivity)activity).finishWithResult(Activity.RESULT_OK);
	}

	/**
	 * The arguments travel back with RESULT_KO so the caller can hand them to its error screen.
	 */
	@Override
	protected void displayErrorScreen(Bundle arguments) {
		((ScanActivity)activity).finishWithResult(ScanActivity.RESULT_KO, arguments);
	}
	
	@Override
	protected void clickChooseReferences() {
		showReferenceDialog();
	}
	
	
	
	/*************************************	/
	/*			BARCODE SCANNER				/
	/*******************************************************/
	
	private void initializeBarCodeReader() {
		// Only the Data Matrix type is registered and activated, scanning runs in both directions,
		// and the rect and level are applied to that type; these settings live on the
		// BarcodeScanner class, not on this instance.
		BarcodeScanner.MWBregisterCode(BarcodeScanner.MWB_CODE_MASK_DM,"YOUR_MANATEE_USERNAME","YOUR_MANATEE_LICENSE_KEY");
		BarcodeScanner.MWBsetDirection(BarcodeScanner.MWB_SCANDIRECTION_HORIZONTAL|BarcodeScanner.MWB_SCANDIRECTION_VERTICAL);
		BarcodeScanner.MWBsetActiveCodes(BarcodeScanner.MWB_CODE_MASK_DM);
		BarcodeScanner.MWBsetScanningRect(BarcodeScanner.MWB_CODE_MASK_DM, RECT_FULL_2D);
		BarcodeScanner.MWBsetLevel(LEVEL);
		// This sets up the CameraManager singleton that CameraManager.get() returns in resume,
		// pause and configuration changes.
		CameraManager.init(activity.getApplication());
		hasSurface = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		WindowManager wm=(WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		
		Display display = wm.getDefaultDisplay();

		int rotation = display.getRotation();

		// The rotation is pushed to the camera before super so the preview follows the device
		// orientation.
		CameraManager.get().updateCameraOrientation(rotation);
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Teardown order: the overlay comes off, then the handler is stopped synchronously and
		// cleared so the next initCamera builds a new one, and finally the driver closes.
		MWOverlay.removeOverlay();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}
	
	@Override
	public boolean isBackHandled() {
		// A back press does not leave the screen: it only asks for a preview restart and always
		// reports true.
		restartBarCodeScan();
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumeBarCodeReader();
	}
	
	private void resumeBarCodeReader() {
		surfaceView = (SurfaceView) fragmentView.findViewById(R.id.aps_sv_capture);
		MWOverlay.addOverlay(activity, surfaceView);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause the camera opens at once; otherwise opening waits for
		// surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(makeSurfaceHolderCallback());
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	
	private SurfaceHolder.Callback makeSurfaceHolderCallback() {
		return new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The guard stops a second camera init when the surface already counts as created.
				if (!hasSurface) {
					hasSurface = true;
					initCamera(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Clearing the flag makes the next onResume wait for a new surface instead of
				// using a dead holder.
				hasSurface = false;
			}
		};
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// The preview size comes from the view's current size, and the boolean passed to
			// openDriver tells whether the screen is in portrait.
			CameraManager.setDesiredPreviewSize(surfaceView.getWidth(), surfaceView.getHeight());

			CameraManager.get().openDriver(surfaceHolder, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// An existing handler is kept, so a resume never creates two handlers.
		if (handler == null) {
			handler = new ActivityCaptureHandler(this);
		}
	}

	private void restartBarCodeScan() {
		if (handler != null) {
			// Without a handler, which means the camera failed to open, there is nothing to
			// restart.
			handler.sendEmptyMessage(R.id.restart_preview);
		}
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void handleDecode(byte[] result) {
		// Bytes are read as UTF-8; the fallback maps each byte straight to a char.
		String scannedKitLot = "";
		try {
			scannedKitLot = new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			for (byte b : result) {
				scannedKitLot += (char) b;
			}
			e.printStackTrace();
		}
		
		// The old format uses the first 7 characters and the 2015 format the last 6. For example,
		// "ABCDEFGHIJKL" gives "ABCDEFG" and "GHIJKL". Input shorter than 7 characters holds
		// neither and is an invalid code.
		if (scannedKitLot.length() < 7) {
			if (!errorOnScreen) {
				errorOnScreen = true;
				showErrorMsg(R.string.apply_product_invalid_datamatrix);
			}
			restartBarCodeScan();
			return;
		}
		// With exactly 7 characters, e.g. "ABCDEFG", the two parts overlap: "ABCDEFG" and
		// "BCDEFG".
		String kitLot = parseKitLot(scannedKitLot,true);
		String kitLot2015 = parseKitLot(scannedKitLot,false);
		
		// No restart is sent on a match because the flow moves on to the next screen.
		String productName = getProductName(kitLot,kitLot2015);
		if (productName != null) {
			selectedProductName = productName;
			loadPetWeightIfEmpty();
			displayNextScreen();
		}
		else {
			// While a popup is showing, further bad decodes only restart the scan and raise no
			// second popup.
			if (!errorOnScreen) {
				errorOnScreen = true;
				// A 2015 code matching an envelope opens the reference dialog when the envelope
				// name equals the pet's kind; any other envelope shows the species warning.
				String envelopeName = getEnvelopeName(kitLot2015);
				if(envelopeName != null){//is envelope 
					if(envelopeName.equals(pet.kind)){
						clickChooseReferences();
					}else{
						showErrorMsg(getIdMsg());
					}
				}else{
					// For an unknown code, the generic invalid message is upgraded to the species
					// warning when the code belongs to the dog or cat product lists.
					int idMsg = R.string.apply_product_invalid_datamatrix;
					if (isCevaDatamatrix(kitLot,kitLot2015)) {
						idMsg = getIdMsg();
					}
					showErrorMsg(idMsg);
				}
			}
			// Every failure path restarts the preview so scanning continues.
			restartBarCodeScan();
		}
	}
	
	private void showErrorMsg(int idMsg){
		// Both click and dismiss clear the flag, so whichever way the popup closes, the next
		// invalid scan can show one again.
		PopupUtils.showErrorMessage(activity, activity.getString(idMsg),new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				errorOnScreen = false;
			}
		}, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface view) {
				errorOnScreen = false;
			}
		});
	}
	
	private int getIdMsg(){
		// Kind "dog" selects the cat warning text, and any other kind selects the dog text.
		return (pet.kind.equals("dog")) ? R.string.apply_product_warning_cat_text : R.string.apply_product_warning_dog_text;
	}
	
	private String getEnvelopeName(String code){
		for (Envelope currentEnvelope : envelopes) {
			// Matching is by substring: the first envelope whose id contains the code wins, and
			// null means none did.
			if (currentEnvelope.id.contains(code)) {
				return currentEnvelope.name;
			}
		}					
		return null;
	}
	
	/**
	 * The old form needs at least 7 characters, which handleDecode guarantees; the 2015 form takes
	 * the last 6.
	 */
	private String parseKitLot(String scannedKitLot, boolean oldKit) {
		if(oldKit){
			return scannedKitLot.substring(0, 7);
		}
		return scannedKitLot.substring(scannedKitLot.length() - 6);
	}
	
	private String getProductName(String kitLot, String kitLot2015) {
		for (Product currentProduct : products) {
			// The test matches checkWithProducts, but only against the current products list, and
			// returns the first matching name in list order.
			if(currentProduct.kit_lot.contains(kitLot) || currentProduct.kit_lot_2015.contains(kitLot2015) || currentProduct.kit_lot_letter.contains(kitLot2015)) {
				return currentProduct.name;
			}
		}
		
		return null;
	}
	
	private boolean isCevaDatamatrix(String kitLot, String kitLot2015) {
		// The cat list is searched only when the dog list has no match.
		return checkWithProducts(kitLot, kitLot2015, productsDog) || checkWithProducts(kitLot, kitLot2015, productsCat);
	}
	
	/**
	 * 
	 * check if the kit_lot, kit_lot_2015 or kit_lot_letter is in the products list
	 * 
	 * @param kitLot
	 * @param kitLot2015
	 * @param products
	 * @return boolean
	 */
	private boolean checkWithProducts(String kitLot, String kitLot2015, List<Product> products) {
		for (Product currentProduct : products) {
			if(currentProduct.kit_lot.contains(kitLot) || currentProduct.kit_lot_2015.contains(kitLot2015) || currentProduct.kit_lot_letter.contains(kitLot2015)) {
				return true;
			}
		}
		
		return false;
	}
}
