/*
 * Runs the document list screen of the scanner. It lists each subfolder of
 * DocumentManager.baseFolder as a row, newest first, with a page count and a thumbnail taken from
 * the folder's Thumbnail directory. It starts new documents from the camera or from an image
 * picker, and results come back through onActivityResult, which either reloads the list or hands
 * the picked images to ImportImagesTask. Around this flow it loads AdMob and Facebook
 * interstitials and an AdMob native content ad, showing interstitials on button clicks or after a
 * delay in onResume. A static initializer loads the OpenCV native libraries when the class is
 * first initialized, and static flags carry state between screens.
 */
package melmelio.cam.doc.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.internal.ads.zzaby;
import com.google.android.gms.internal.ads.zzaeo;
import com.google.android.gms.internal.ads.zzakz;
import com.google.android.gms.internal.ads.zzayu;
import com.google.android.gms.internal.ads.zzuc;
import com.google.android.gms.internal.ads.zzve;
import com.google.android.gms.internal.ads.zzvn;

import melmelio.cam.doc.scanner.Splesh.Activity.SecondStart_Activity;
import melmelio.cam.doc.scanner.pdf.Creation_Activity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.StaticHelper;
import org.opencv.core.Core;

import unnamed.AdLoaderWrapper;
import unnamed.AdMobNativeListener;
import unnamed.AdRequest;
import unnamed.AppConstants;
import unnamed.ContentAd;
import unnamed.DocItemClickListener;
import unnamed.DocumentManager;
import unnamed.FbInterstitial1Listener;
import unnamed.FbInterstitial2Listener;
import unnamed.FirstInterstitialListener;
import unnamed.ImportImagesTask;
import unnamed.InnerAdOptions;
import unnamed.InterstitialAdWrapper;
import unnamed.NativeAd;
import unnamed.NativeAdOptionsWrapper;
import unnamed.NativeContentAdListener;
import unnamed.NullChecks;
import unnamed.OpenCvEngineConnector;
import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;
import unnamed.SecondInterstitialListener;

public class MainActivity extends AppCompatActivity {

	/**
	 * Set to this activity in onCreate. The static initializer takes its engine-binding branch
	 * only when this is non-null.
	 */
	public static Context appContext = null;
	/**
	 * Receives the result of OpenCV loading. Status 0 only logs a message; any other status goes
	 * to the default BaseLoaderCallback handling.
	 */
	public static BaseLoaderCallback openCvCallback = new BaseLoaderCallback(MainActivity.appContext) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
				case 0: {
					Log.i("","OpenCV loaded successfully");
					break;
				}
				default: {
					super.onManagerConnected(status);
					break;
				}
			}
		}
	};
	public ListView listView = null;
	public DocAdapter adapter = null;
	/**
	 * Formats each row's folder modification time as day, short month name, year, and 12-hour time
	 * with an AM/PM marker.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
	/**
	 * refreshDocList fills this list in place. The adapter holds this same list object, so the
	 * list must be cleared and refilled rather than replaced.
	 */
	public ArrayList<DocEntry> docs = null;
	/**
	 * When non-null, refreshDocList keeps only folders whose lower-cased name contains the
	 * trimmed, lower-cased query.
	 */
	public String searchQuery = null;
	/**
	 * Set in onRequestPermissionsResult when a storage or camera request comes back denied. It is
	 * an instance field, so it starts false in each new activity instance.
	 */
	public boolean permissionDenied = false;

	/**
	 * onCreate gives both AdMob interstitials the same ad unit string but separate listeners. The
	 * second one is checked by the add button; the first is shown by the other buttons.
	 */
	public InterstitialAdWrapper adMobInterstitial1;
	public InterstitialAdWrapper adMobInterstitial2;

	/**
	 * onResume recreates and reloads both of these, replacing the previous instances each time.
	 */
	public InterstitialAd fbInterstitial1;
	public InterstitialAd fbInterstitial2;

	public Handler handler1 = new Handler();
	/**
	 * Runs 4000 ms after each onResume. It shows the first Facebook ad only if
	 * SecondStart_Activity.showInterstitial is set and the ad has finished loading by then;
	 * otherwise nothing happens, and the task is not retried.
	 */
	public Runnable showFbInterstitial1Task = new Runnable() {
		@Override
		public void run() {
			if (SecondStart_Activity.showInterstitial) {
				if (fbInterstitial1 != null && fbInterstitial1.isAdLoaded()) {
					fbInterstitial1.show();
				}
			}
		}
	};

	public Handler handler2 = new Handler();
	/**
	 * Makes the same delayed check for the second Facebook ad, but this one is gated by the static
	 * showSecondAd flag.
	 */
	public Runnable showFbInterstitial2Task = new Runnable() {
		@Override
		public void run() {
			if (showSecondAd) {
				if (fbInterstitial2 != null && fbInterstitial2.isAdLoaded()) {
					fbInterstitial2.show();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera flow started from the add button. It runs for any result code:
		// it reloads the list, sets the manager's docName from AppConstants.currentDocName, and
		// opens Bunch_to_single.
		if (requestCode == 1) {
			refreshDocList();
			adapter.notifyDataSetChanged();

			DocumentManager.getInstance(this).docName = AppConstants.currentDocName;


			startActivity(new Intent(MainActivity.this, Bunch_to_single.class));
		}
		// Request 2000 is the album picker. Only an OK result with data passes, and the parcelable
		// list under "images" is handed to ImportImagesTask and executed.
		if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
			ArrayList images = data.getParcelableArrayListExtra("images");
			new ImportImagesTask(this, images).execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back runs ExitHelper.onExit, opens SecondStart_Activity and finishes this screen instead
		// of the default back handling.
		ExitHelper.onExit();
		startActivity(new Intent(MainActivity.this, SecondStart_Activity.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String key;
		adMobInterstitial1 = new InterstitialAdWrapper(this);
		key = getString(R.string.interstitial_full_screen);
		adMobInterstitial1.ad.setAdUnitId(key);
		adMobInterstitial1.setAdListener(new FirstInterstitialListener(this));
		// Loading starts here. showFirstInterstitial later shows the ad only once isLoaded reports
		// true.
		loadFirstInterstitial(this);

		adMobInterstitial2 = new InterstitialAdWrapper(this);
		key = getString(R.string.interstitial_full_screen);
		adMobInterstitial2.ad.setAdUnitId(key);
		adMobInterstitial2.setAdListener(new SecondInterstitialListener(this));
		loadSecondInterstitial(this);

		// Native content ad loader
		key = getString(R.string.Ad_mob_native_advance);
		NullChecks.checkNotNull(this, "context cannot be null");
		// The loader builder is configured in three steps. A RemoteException in any step is logged
		// and that step is skipped, so the loader is still built from the remaining steps.
		zzvn loaderBuilder = zzve.zzov().zzb(this, key, new zzakz());
		NativeContentAdListener contentAdListener = new NativeContentAdListener(this);
		try {
			loaderBuilder.zza(new zzaeo(contentAdListener));
		} catch (RemoteException e) {
			zzayu.zzd("Failed to add content ad listener", e);
		}
		InnerAdOptions innerOptions = new InnerAdOptions(new InnerAdOptions.Builder(), null);
		NativeAdOptionsWrapper.Builder optionsBuilder = new NativeAdOptionsWrapper.Builder();
		optionsBuilder.innerOptions = innerOptions;
		NativeAdOptionsWrapper adOptions = optionsBuilder.build();
		try {
			loaderBuilder.zza(new zzaby(adOptions));
		} catch (RemoteException e) {
			zzayu.zzd("Failed to specify native ad options", e);
		}
		AdMobNativeListener nativeListener = new AdMobNativeListener(this);
		try {
			loaderBuilder.zzb(new zzuc(nativeListener));
		} catch (RemoteException e) {
			zzayu.zzd("Failed to set AdListener.", e);
		}
		AdLoaderWrapper adLoader;
		// If building throws, adLoader stays null and no native ad is requested for this activity
		// instance.
		try {
			adLoader = new AdLoaderWrapper(this, loaderBuilder.zzpd());
		} catch (RemoteException e) {
			zzayu.zzc("Failed to build AdLoader.", e);
			adLoader = null;
		}
		if (adLoader != null)
			adLoader.loadAd(new AdRequest.Builder().build());

		// Storage is asked for first. Camera is checked only once storage is granted, so at most
		// one dialog appears per pass. Request codes 0 and 1 are the ones onRequestPermissionsResult
		// handles.
		int permission = PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (permission != PermissionChecker.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
		} else {
			permission = PermissionChecker.checkSelfPermission(this, "android.permission.CAMERA");
			if (permission != PermissionChecker.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1);
			}
		}
		appContext = this;
		// refreshDocList writes DocumentManager.instance.pagePaths before making its own
		// getInstance call, so the manager is obtained here before the first refresh.
		DocumentManager.getInstance(getApplicationContext());

		listView = (ListView) findViewById(R.id.listView1);
		adapter = new DocAdapter(this);
		docs = new ArrayList<>();
		// The adapter shares this list object, so refreshDocList's in-place changes appear after
		// notifyDataSetChanged.
		adapter.docs = docs;
		listView.setAdapter(adapter);
		refreshDocList();
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new DocItemClickListener(this));
		findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the second interstitial is loaded, this click only shows the ad and does
				// not start a document.
				if(adMobInterstitial2.isLoaded())
				{
					adMobInterstitial2.ad.show();
				}
				else
				{
					// pagePaths holds every folder name from the last refresh, not only the rows
					// that match the search. The loop stops on the first NewDoc name with a
					// two-digit number that no folder uses: with NewDoc00 and NewDoc01 taken, it
					// tries NewDoc00 again, then NewDoc01, then settles on NewDoc02.
					isNewDocFlow = true;
					String docName = "NewDoc00";
					int iter = 0;
					while (DocumentManager.instance.pagePaths.contains(docName)) {
						docName = "NewDoc" + String.format("%02d", iter++);
					}

					DocumentManager manager = DocumentManager.instance;
					manager.docName = docName;
					manager.skipTimestampUpdate = false;


					AppConstants.currentDocName = docName;
					// Request code 1 routes the camera result back to onActivityResult, which then
					// opens Bunch_to_single.
					startActivityForResult(new Intent(MainActivity.this, CameraNewLib.class), 1);
				}

			}
		});

		findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The "limit" extra caps the picker at 1000 images. The first interstitial, if
				// loaded, is shown as the picker starts.
				isNewDocFlow = true;
				Intent intent = new Intent(MainActivity.this, AlbumSelectActivity.class);
				intent.putExtra("limit", 1000);
				startActivityForResult(intent, 2000);
				showFirstInterstitial(MainActivity.this);
			}
		});
		findViewById(R.id.btn_pdf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PDF creation is not a new-document flow, so the shared flag is cleared before
				// opening it.
				isNewDocFlow = false;
				startActivity(new Intent(MainActivity.this, Creation_Activity.class));
				showFirstInterstitial(MainActivity.this);
			}
		});
		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this,SettingsActivity.class));
				showFirstInterstitial(MainActivity.this);
			}
		});
	}

	/**
	 * Static entry point that delegates to populateContentAd on the given activity.
	 */
	public static void bindContentAd(MainActivity activity, ContentAd contentAd, NativeContentAdView adView) {
		activity.populateContentAd(contentAd, adView);
	}

	/**
	 * Starts a new load of the second interstitial with a freshly built AdRequest;
	 * loadFirstInterstitial below does the same for the first.
	 */
	public static void loadSecondInterstitial(MainActivity activity) {
		activity.adMobInterstitial2.ad.zza(new AdRequest.Builder().build().request);
	}

	public static void loadFirstInterstitial(MainActivity activity) {
		activity.adMobInterstitial1.ad.zza(new AdRequest.Builder().build().request);
	}

	/**
	 * Does nothing when the first interstitial is missing or not yet loaded, so the button actions
	 * that call this are never delayed.
	 */
	public static void showFirstInterstitial(MainActivity activity) {
		if (activity.adMobInterstitial1 != null && activity.adMobInterstitial1.isLoaded()) {
			activity.adMobInterstitial1.ad.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Both request codes are handled alike. An empty result array, as Android returns for a
		// cancelled dialog, leaves permissionDenied unchanged, so onResume may ask again.
		switch (requestCode) {
			case 0:
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {

					Toast.makeText(this, "Smart Scan app cannot do anything without this permission.", Toast.LENGTH_SHORT).show();
					permissionDenied = true;
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		// Fresh Facebook interstitials are created and loaded on every resume. Each show task is
		// posted to run 4000 ms later.
		InterstitialAd interstitialAd1 = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial1));
		interstitialAd1.setAdListener(new FbInterstitial1Listener(this));
		fbInterstitial1 = interstitialAd1;
		fbInterstitial1.loadAd();
		handler1.postDelayed(showFbInterstitial1Task, 4000);

		InterstitialAd interstitialAd2 = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
		interstitialAd2.setAdListener(new FbInterstitial2Listener(this));
		fbInterstitial2 = interstitialAd2;
		fbInterstitial2.loadAd();
		handler2.postDelayed(showFbInterstitial2Task, 4000);

		// needsRefresh is a static flag and is not cleared here, so while it stays true every
		// resume reloads the list.
		if (MainActivity.needsRefresh) {
			refreshDocList();
			adapter.notifyDataSetChanged();
		}

		// After a denial nothing is asked again until the screen is created anew.
		int permission = PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (permission != PermissionChecker.PERMISSION_GRANTED && !permissionDenied) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
		} else if (!permissionDenied) {
			permission = PermissionChecker.checkSelfPermission(this, "android.permission.CAMERA");
			if (permission != PermissionChecker.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1);
			}
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// The delayed ad tasks are posted again by onResume.
		handler1.removeCallbacks(showFbInterstitial1Task);
		handler2.removeCallbacks(showFbInterstitial2Task);
		super.onPause();
	}

	/**
	 * Rebuilds pagePaths from every subfolder of the base folder, and the visible list from those
	 * that match searchQuery. If the folder cannot be listed, both stay empty and the empty-state
	 * view is shown when there is no search.
	 */
	public void refreshDocList() {


		DocumentManager.instance.pagePaths = new ArrayList<String>();


		docs.clear();
		File[] files = new File(DocumentManager.baseFolder + "/").listFiles();


		DocumentManager.getInstance(this);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					DocEntry newDocument = new DocEntry(files[i]);
					newDocument.name = files[i].getName();


					DocumentManager.instance.pagePaths.add(newDocument.name);

					if (searchQuery == null)
						docs.add(newDocument);
					else if (newDocument.name.toLowerCase().contains(searchQuery.trim().toLowerCase()))
						docs.add(newDocument);
				}
			}

			// Reverse natural order uses DocEntry.compareTo, so the newest modification time comes
			// first.
			Collections.sort(docs, Collections.reverseOrder());
		}
		// During a search the empty-state views are left as they were, so an empty search result
		// does not switch to the no_items view.
		if (searchQuery != null)
			return;
		if (docs.size() == 0) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.no_items).setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.no_items).setVisibility(View.GONE);
		}
	}

	/**
	 * Static entry point that delegates to scaleBitmap on the given activity.
	 */
	public static Bitmap scaleBitmapOf(MainActivity activity, Bitmap aBitmap) {
		return activity.scaleBitmap(aBitmap);
	}

	/**
	 * Scales the image so its shorter side becomes 1920 pixels, keeping the aspect ratio and
	 * truncating the other side; it scales up as well as down. For example, 1000x2000 becomes
	 * 1920x3840 (in that branch w is the new height), and 3000x2000 becomes 2880x1920. A square
	 * image takes the second branch.
	 */
	public final Bitmap scaleBitmap(Bitmap aBitmap) {
		Bitmap scaledBitmap;
		if (aBitmap.getWidth() < aBitmap.getHeight()) {

			int w = (int) (1920.0 / (double) aBitmap.getWidth() * (double) aBitmap.getHeight());
			scaledBitmap = Bitmap.createScaledBitmap(aBitmap, 1920, w, true);
		} else {

			int w = (int) (1920.0 / (double) aBitmap.getHeight() * (double) aBitmap.getWidth());
			scaledBitmap = Bitmap.createScaledBitmap(aBitmap, w, 1920, true);
		}

		return scaledBitmap;
	}

	/**
	 * Registers each asset view with the ad view before filling it, so the getters below return
	 * the inflated child views. Only the first image is used, and an ad without images leaves the
	 * image view as it was. setNativeAd is called last, after every view is set and filled.
	 */
	public final void populateContentAd(ContentAd contentAd, NativeContentAdView adView) {
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setBodyView(adView.findViewById(R.id.contentad_body));
		adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
		adView.setLogoView(adView.findViewById(R.id.contentad_logo));
		adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

		((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
		((TextView) adView.getBodyView()).setText(contentAd.getBody());
		((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
		((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());
		List<NativeAd.Image> images = contentAd.getImages();

		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}
		NativeAd.Image logoImage = contentAd.getLogo();

		// A missing logo is hidden with INVISIBLE, so its layout space is kept.
		if (logoImage == null) {
			adView.getLogoView().setVisibility(View.INVISIBLE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(contentAd);
	}

	/**
	 * List adapter over the activity's shared DocEntry list. getItem returns null and getItemId
	 * returns 0 for every position.
	 */
	public class DocAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public ArrayList<DocEntry> docs = null;

		public DocAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return docs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled. A row is inflated only when no convertView is offered, and its
			// child views are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.inboxrow, null);
				holder = new ViewHolder();

				holder.titleView = (TextView) convertView
						.findViewById(R.id.docname);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.date);
				holder.pagesView = (TextView) convertView
						.findViewById(R.id.no_of_pages);
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.docimg);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleView.setText(docs.get(position).name);

			holder.dateView.setText(dateFormat.format(new Date(docs.get(position).modified)));
			// The page count is the number of entries in the document's Thumbnail subfolder: 1
			// gives "1 Page", 3 gives "3 Pages" and 0 gives "0 Pages". If the folder cannot be
			// listed, the array is null and the catch shows "0 Pages".
			File[] files = new File(docs.get(position).folder.getAbsolutePath() + "/Thumbnail/").listFiles();
			try {
				if (files.length == 1)
					holder.pagesView.setText(String.format("%d Page", files.length));
				else
					holder.pagesView.setText(String.format("%d Pages", files.length));

			} catch (Exception e) {
				e.printStackTrace();
				holder.pagesView.setText("0 Pages");
			}
			try {
				// Only the first and last listed files are compared. The thumbnail is whichever
				// has the smaller number between the last underscore and the last dot of its name,
				// so for img_20.jpg and img_7.jpg it is img_7.jpg; on a tie the last file is used.
				// A missing or empty folder, or a name with no parsable number, falls into the
				// catch and clears the image.
				File first, last;

				first = files[0];
				String name = first.getName();
				long time1 = Long.parseLong(name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.')));
				last = files[files.length - 1];
				String name2 = last.getName();
				long time2 = Long.parseLong(name2.substring(name2.lastIndexOf('_') + 1, name2.lastIndexOf('.')));
				File thumbnail;
				if (time1 < time2) {
					thumbnail = first;
				} else {
					thumbnail = last;
				}
				holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(thumbnail.getAbsolutePath()));
			} catch (Exception ex) {
				ex.printStackTrace();
				holder.thumbView.setImageBitmap(null);
			}

			return convertView;
		}
	}

	public class ViewHolder {
		public TextView titleView, dateView, pagesView;
		public ImageView thumbView;
	}

	public class NoopClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
		}
	}

	/**
	 * Orders documents by folder last-modified time. compareTo casts its argument, so comparing
	 * with anything other than a DocEntry throws ClassCastException.
	 */
	public class DocEntry implements Comparable<Object> {

		public String name;
		public long modified;
		public File folder;

		public DocEntry(File f) {
			folder = f;
			modified = f.lastModified();
		}

		@Override
		public int compareTo(Object otherDoc) {
			DocEntry other = (DocEntry) otherDoc;
			return modified < other.modified ? -1 : (modified == other.modified ? 0 : 1);
		}
	}

	static {
		// Asks the opencv_info library for a library list. If that library is missing, the list
		// stays empty and only opencv_java3 is tried.
		String libList = "";
		try {
			System.loadLibrary("opencv_info");
			libList = StaticHelper.getLibraryList();
		} catch (UnsatisfiedLinkError e) {
		}
		String libListMessage = "Library list: \"" + libList + "\"";

		boolean loaded = false;
		// Every semicolon-separated name must load for loaded to stay true. Because &= does not
		// short-circuit, a failure does not stop the later names from being tried.
		if (libList != null && libList.length() != 0) {
			StringTokenizer t = new StringTokenizer(libList, ";");
			loaded = true;
			while (t.hasMoreTokens()) {
				loaded &= StaticHelper.loadLibrary(t.nextToken());
			}
		} else {
			loaded = StaticHelper.loadLibrary("opencv_java3");
		}
		// On success, each line of OpenCV's build information is logged separately.
		if (loaded) {
			String buildinfo = Core.getBuildInformation();
			String delimiter = System.getProperty("line.separator");
			String[] strings = buildinfo.split(delimiter);
			for (String tmpLine : strings) {
				Log.i("OpenCV/StaticHelper", tmpLine);
			}
		}

		// Fall back to the OpenCV engine service when the bundled libraries could not be loaded and
		// a context has been set to bind it with; during class initialization there is none yet.
		if (!loaded && MainActivity.appContext != null) {
			Context appContext = MainActivity.appContext;
			BaseLoaderCallback baseLoaderCallback = openCvCallback;
			OpenCvEngineConnector connector = new OpenCvEngineConnector("2.4.3", appContext, baseLoaderCallback);
			Intent intent = new Intent("org.opencv.engine.BIND");
			intent.setPackage("org.opencv.engine");
			// If binding fails, the connection is unbound and the engine install path is started
			// with the same callback.
			if (appContext.bindService(intent, connector.serviceConnection, Context.BIND_AUTO_CREATE)) {
				loaded = true;
			} else {
				appContext.unbindService(connector.serviceConnection);
				OpenCvEngineConnector.installService(appContext, baseLoaderCallback);
			}
			if (!loaded) {


				openCvCallback.onManagerConnected(0);
			}
		}
		needsRefresh = false;
		isNewDocFlow = false;
		showSecondAd = false;
	}

	/**
	 * Static flags that other screens read and set; the static initializer sets all three to
	 * false.
	 */
	public static boolean needsRefresh;
	public static boolean isNewDocFlow;
	public static boolean showSecondAd;
}
