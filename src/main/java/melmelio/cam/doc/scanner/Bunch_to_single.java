/*
 * Shows one scanned document whose pages are JPEG files kept in the Thumbnail, Edited and Original
 * subfolders of DocumentManager.baseFolder/docName, each file named with a number between its last
 * underscore and its last dot. loadThumbnails, loadPageList, refreshPager and showWebView read
 * those folders into PageFile lists sorted by that number. pageFiles (thumbnails) feeds the
 * drag-sort list, and editedPages feeds the ViewPager, the WebView and the PDF. Tapping a row
 * opens the page detail mode, whose menu actions store the page's number and bitmap in
 * DocumentManager.instance before starting an editor activity; results come back through
 * onActivityResult, which reloads the views. ShareTask builds an A4 PDF from the edited pages off
 * the UI thread, then saves it or mails it.
 */
package melmelio.cam.doc.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.internal.vision.zzak;
import com.google.android.gms.internal.vision.zzal;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import melmelio.cam.doc.scanner.pdf.Creation_Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdRequest;
import unnamed.InterstitialAdWrapper;
import unnamed.DisplayOptions;
import unnamed.InterstitialListener;
import unnamed.PageChangeListener;
import unnamed.ImageLoaderConfig;
import unnamed.PageDropListener;
import unnamed.OcrRecognizer;
import unnamed.DocumentManager;

/**
 * currentPage is used as an index into both pageFiles and editedPages, so the two lists line up
 * only while the Thumbnail and Edited folders hold the same page numbers.
 */
public class Bunch_to_single extends AppCompatActivity {
    public Button saveButton;
    public TextView titleBar;
    public Button cropButton;
    public Button ocrButton;
    public MyWebView webView = null;
    public DragSortListView pageList = null;
    /**
     * Thumbnail files sorted by page number, rebuilt by loadThumbnails; the list adapter and the
     * pager take their page count from it.
     */
    public ArrayList<PageFile> pageFiles = null;
    /**
     * Edited files sorted by page number; loadPageList, refreshPager, showWebView and
     * ShareTask.loadEditedFiles each replace it with a new list.
     */
    public ArrayList<PageFile> editedPages = null;
    public PageListAdapter pageListAdapter = null;
    /**
     * Stays -1 until PageClickListener sets it; the page actions in onOptionsItemSelected index
     * pageFiles with it, so they expect a row to have been chosen first.
     */
    public int currentPage = -1;
    public ViewPager viewPager = null;
    public PagerImageAdapter pagerAdapter = null;
    public View detailsLayout = null;
    /**
     * 0 while the page list is shown and 1 while the WebView is shown; onCreateOptionsMenu uses it
     * to choose between the "viewmode" and "editmode" items.
     */
    public int viewMode = 0;

    /**
     * Static and replaced by a new DefaultState on every onCreate, so it refers to the activity
     * created last.
     */
    public static State state;
    public InterstitialAdWrapper interstitialAd;

    public interface State {
    }

    /**
     * Holds a reference to the enclosing activity through the implicit outer instance.
     */
    public class DefaultState implements State {
        public Bunch_to_single activity = Bunch_to_single.this;
    }

    /**
     * Does nothing when there is no wrapper or when its ad has not finished loading, so callers
     * may invoke it at any time.
     */
    public static void showInterstitial(Bunch_to_single activity) {
        if (activity.interstitialAd != null && activity.interstitialAd.isLoaded()) {
            activity.interstitialAd.ad.show();
        }
    }

    /**
     * Asks the wrapped ad for a fresh ad using a newly built request; it needs interstitialAd,
     * which onCreate sets.
     */
    public static void loadAd(Bunch_to_single activity) {
        activity.interstitialAd.ad.zza(new AdRequest.Builder().build().request);
    }

    /**
     * Scales so the shorter side becomes 1920 px and the aspect ratio is kept, shrinking or
     * enlarging as needed. For a 1080x2400 portrait image the width goes to 1920 and the height to
     * 1920/1080*2400 = 4266; for a 4000x3000 landscape image the height goes to 1920 and the width
     * to 2560. A square image takes the else branch and becomes 1920x1920.
     */
    public final Bitmap resizeBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() < bitmap.getHeight()) {
            double width = bitmap.getWidth();
            double height = bitmap.getHeight();

            // The sides are doubles so that 1920/width is not cut to zero by integer division; the
            // cast truncates, so 4266.67 becomes 4266.
            return Bitmap.createScaledBitmap(bitmap, 1920, (int) (1920.0 / width * height),
                    true);
        } else {
            double height = bitmap.getHeight();
            double width = bitmap.getWidth();
            return Bitmap.createScaledBitmap(bitmap, (int) (1920.0 / height * width), 1920,
                    true);

        }
    }

    /**
     * Uses the display's horizontal physical dpi rather than the density bucket, divided by 160
     * and rounded: at xdpi 320, 10 dp gives 20 px, and at xdpi 401, 1 dp gives round(2.506) = 3
     * px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Requests 3, 4 and 5 form a loop of editor screens: crop (3) leads to rotate (4), rotate
     * leads to effects (5), and effects leads back to rotate. Result codes 0 (RESULT_CANCELED) and
     * 9 are handled apart from the others. Request 2000 imports camera images. Every path except
     * request 3 ends in super.onActivityResult.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Back from PerspectiveCrop: any result other than 9 or 0 moves on to Rotate, and 9 or 0
        // ends the step here.
        if (requestCode == 3) {
            if (resultCode != 9 && resultCode != 0) {
                startActivityForResult((new Intent(this, Rotate.class)), 4);
            }
            // Returning here skips both the request-2000 branch and super.onActivityResult for
            // this request.
            return;
        } else if (requestCode == 4) {
            // Back from Rotate: any other result opens EffectOnImage, 9 goes back to the crop
            // screen below, and 0 does nothing.
            if (resultCode != 9 && resultCode != 0) {
                startActivityForResult((new Intent(this, EffectOnImage.class)), 5);
            } else if (resultCode == 9) {
                // Reads the page number between the last '_' and the last '.', as PageFile does:
                // for "Page_42.jpg" that is substring(5, 7) = "42".
                String name = pageFiles.get(currentPage).file.getName();
                int dot = name.lastIndexOf('.');
                int under = name.lastIndexOf('_');
                DocumentManager.instance.pageTimestamp = Long.parseLong(name.substring(under + 1, dot));


                // Raised, as in every page action of this class; the add-page button is what
                // lowers it again.
                DocumentManager.instance.skipTimestampUpdate = true;
                // Turns the thumbnail path into the same page's path in the Original folder, so
                // the crop screen starts again from the unedited image.
                String originPath = pageFiles.get(currentPage).file.getAbsolutePath().replace("Thumbnail", "Original");
                Bitmap bitmap = BitmapFactory.decodeFile(originPath);
                DocumentManager.getInstance(this).setCurrentBitmap(bitmap);
                this.startActivityForResult(new Intent(this, PerspectiveCrop.class), 3);
            }
        } else if (requestCode == 5) {
            // Back from EffectOnImage: any result other than 9 or 0 reloads the views, and then
            // Rotate is started again whatever the result was.
            if (resultCode != 9 && resultCode != 0) {
                refreshPager();
            }
            startActivityForResult((new Intent(this, Rotate.class)), 4);
        } else if (requestCode == 1 || requestCode == 5 || requestCode == 6) {
            // Reached for request 1 (Replace) and request 6 (the single-page edits started from
            // the menu); after a replace the list also scrolls to its last row.
            refreshPager();
            if (requestCode == 1) {
                scrollToBottom();
            }
        }
        // Result of the add-page camera started by the floating button; only RESULT_OK with
        // non-null data is processed, and any other result does nothing here.
        if (requestCode == 2000) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null) {
                        // decodeFile receives each Uri's string form, so the entries must be plain
                        // file paths.
                        final ArrayList<Uri> images = data.getParcelableArrayListExtra("images");
                        new AsyncTask<Void, Void, Void>() {
                            ProgressDialog progressDialog = null;
                            // Written on the background thread and read in onProgressUpdate on the
                            // UI thread to build the "(n/total)" text.
                            int progress = 0;

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(Bunch_to_single.this);
                                progressDialog.setTitle("Saving");
                                progressDialog.setMessage("Please Wait....");
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                super.onPreExecute();
                            }


                            @Override
                            protected Void doInBackground(Void... voids) {

                                // For each image, in order: decode, scale to a 1920 px short side,
                                // make it DocumentManager's current bitmap, then save it as both
                                // Original and Edited. The current bitmap has to be set before the
                                // savePage calls, because they are given only a folder name. With
                                // three images the dialog reads (1/3), (2/3) and (3/3).
                                for (int i = 0; i < images.size(); i++) {
                                    // Set before publishProgress so the message names the image
                                    // about to be saved, counting from 1.
                                    progress = i + 1;
                                    publishProgress();
                                    Bitmap editedBitmap = BitmapFactory.decodeFile(images.get(i).toString());

                                    editedBitmap = resizeBitmap(editedBitmap);
                                    DocumentManager.getInstance(Bunch_to_single.this).setCurrentBitmap(editedBitmap);
                                    DocumentManager.instance.savePage("Original");
                                    DocumentManager.instance.savePage("Edited");
                                }
                                return null;

                            }

                            @Override
                            protected void onProgressUpdate(Void[] values) {
                                progressDialog.setMessage("Please Wait....(" + progress + "/" + images.size() + ")");
                                super.onProgressUpdate(values);
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Reloads the lists and pager before the dialog closes, so the new
                                // pages are already in place when the dialog is removed.
                                refreshPager();
                                // Any exception from dismiss is only printed, so the rest of
                                // onPostExecute still runs.
                                try {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                super.onPostExecute(aVoid);
                            }
                        }.execute();
                    }
                    break;
            }
        }

        // Reached for every request except 3, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does not call super.onBackPressed; the activity always finishes after opening MainActivity
     * when MainActivity.isNewDocFlow is set, or Creation_Activity otherwise, after
     * BackNavigation.onBack runs.
     */
    @Override
    public void onBackPressed() {

        BackNavigation.onBack();
        MainActivity.showSecondAd = true;
        if (MainActivity.isNewDocFlow) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, Creation_Activity.class));
            finish();
        }
    }

    /**
     * Order matters here: webView and pageList must be found before loadPageList, which uses both,
     * and initImageLoader must run before the pager adapter is created, because its pages display
     * through ImageLoader. loadPageList can already leave the screen through onBackPressed when
     * the Thumbnail folder cannot be listed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bunch_to_single);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The first interstitial is requested right away, so it may already be loaded by the time
        // showInterstitial is called.
        interstitialAd = new InterstitialAdWrapper(this);
        interstitialAd.ad.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new InterstitialListener(this));
        interstitialAd.ad.zza(new AdRequest.Builder().build().request);

        titleBar = findViewById(R.id.titlebars);
        titleBar.setVisibility(View.VISIBLE);

        saveButton = findViewById(R.id.btn_pdf_save);
        saveButton.setVisibility(View.VISIBLE);

        // The "Save as PDF" text is matched word for word in ShareTask.onPostExecute to choose the
        // save path.
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainActivity.showSecondAd = true;
                new ShareTask("Save as PDF").execute();

            }
        });
        cropButton = findViewById(R.id.crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page menu's Crop: it loads the shown page, then request 6 reloads the pages
                // when the crop screen returns.
                onOptionsItemSelected(new ActionMenuItem(Bunch_to_single.this, 0, 0, 0, 0, "Crop"));
            }
        });
        ocrButton = findViewById(R.id.btn_ocr);
        //OCR engine
        final zzal factory = new zzal();
        // The recognizer built from zzak and zzal is used here only to test isOperational, which
        // decides whether the OCR button is shown (VISIBLE) or removed (GONE).
        zzak zzak = new zzak(this, factory);
        OcrRecognizer textRecognizer = new OcrRecognizer(zzak, null);
        if (!textRecognizer.detector.isOperational()) {
            ocrButton.setVisibility(View.GONE);
        } else {
            ocrButton.setVisibility(View.VISIBLE);
        }
        ocrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PageOcr receives callbacks that send its interstitial, activity-launch, refresh
                // and action-bar requests back to this activity.
                new PageOcr(Bunch_to_single.this, new PageOcr.OnOCR() {
                    @Override
                    public void showNextInterstitial() {
                        showInterstitial(Bunch_to_single.this);
                    }

                    @Override
                    public void openActivity(Intent intent) {
                        startActivity(intent);
                    }

                    @Override
                    public void refreshPager() {
                        Bunch_to_single.this.refreshPager();
                    }

                    @Override
                    public void updateActionBar() {
                        Bunch_to_single.this.updateActionBar();
                    }
                }).start();
            }
        });
        // Both views are looked up before loadPageList, which toggles their visibility.
        webView = (MyWebView) findViewById(R.id.WebView);
        pageList = (DragSortListView) findViewById(R.id.page_list_edit);
        loadPageList();
        viewPager = (ViewPager) findViewById(R.id.pager);
        initImageLoader(this);
        pagerAdapter = new PagerImageAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Page changes in the pager are passed to PageChangeListener, and reordering drops in the
        // list to PageDropListener, with this activity as their state holder.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));


        pageList.setDropListener(new PageDropListener(this));
        // The camera result comes back as request 2000 in onActivityResult.
        findViewById(R.id.fabBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.showSecondAd = true;
                // A new page takes a new timestamp, whatever page action set the flag before.
                DocumentManager.instance.skipTimestampUpdate = false;
                startActivityForResult(new Intent(Bunch_to_single.this, CameraNewLib.class), 2000);
            }
        });
        detailsLayout = findViewById(R.id.details_layout);

        // Replaces the static state so that it points at this instance.
        state = new DefaultState();
    }

    /**
     * Builds one of two menus: document actions while the detail layout is INVISIBLE, and page
     * actions while a single page is open. onOptionsItemSelected matches items by their title
     * text, so every title added here must stay exactly equal to the strings compared there.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // "viewmode" is offered while the list is shown (viewMode 0) and switches to the WebView;
        // "editmode" is offered in the WebView and switches back.
        if (detailsLayout.getVisibility() == View.INVISIBLE) {
            if (viewMode == 0) {
                menu.add("viewmode").setIcon(R.drawable.ic_action_view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add("editmode").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            // The submenu titles "shareoptions" and "more" also reach onOptionsItemSelected when
            // their icons are tapped, and fall into its branch for titles other than "viewmode".
            SubMenu shareOptions = menu.addSubMenu("shareoptions");
            shareOptions.add("Email to Myself");
            MenuItem subMenushare = shareOptions.getItem();
            subMenushare.setIcon(R.drawable.ic_picture_as_pdf_black_24dp);
            subMenushare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            SubMenu more = menu.addSubMenu("more");
            more.add("Delete");
            MenuItem subMenu = more.getItem();
            subMenu.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light);
            subMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            SubMenu more = menu.addSubMenu("more");
            more.add("Crop");
            more.add("Rotate");
            more.add("Enhance");
            more.add("Draw");
            more.add("Text Highlight");
            more.add("Add Caption");
            more.add("SharePage");
            more.add("Replace");
            more.add("DeletePage");
            MenuItem subMenu = more.getItem();
            subMenu.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_light);
            subMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * The home button closes page mode or leaves the screen. Every other title first sets the view
     * mode: "viewmode" builds the WebView and any other title reloads the list, and then it is
     * compared against each action below. Each page action reads the number of the page at
     * currentPage from its file name and sets that page's Edited bitmap as DocumentManager's
     * current bitmap before launching its screen.
     */
    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Undoes what PageClickListener showed and hid, then rebuilds the menu and title for
            // the document view.
            if (detailsLayout.getVisibility() == View.VISIBLE) {
                detailsLayout.setVisibility(View.INVISIBLE);
                findViewById(R.id.fabBtn).setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
                updateActionBar();
            } else
                onBackPressed();
            return true;
        }
        // Every comparison below uses this title, so a renamed menu item silently stops matching.
        String action = item.getTitle().toString();
        if (action.equals("viewmode")) {
            showWebView();
            viewMode = 1;
            invalidateOptionsMenu();
        } else {
            // Reached for every title except "viewmode", including page actions and submenu
            // headers, so each of them reloads the list and resets viewMode to 0.
            loadPageList();
            viewMode = 0;
            invalidateOptionsMenu();
        }
        if (action.equals("Email to Myself")) {
            new ShareTask(action).execute();
        }
        // Deletes the whole document folder only after the user confirms with "Yes"; "No" just
        // closes the dialog.
        if (action.equals("Delete")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Are you sure, want to delete this document?");
            alertDialogBuilder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            deleteRecursive(new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/"));
                            startActivity(new Intent(Bunch_to_single.this, MainActivity.class));
                            finish();
                        }
                    });
            alertDialogBuilder.create().show();
        }
        // Removes the current page from all three folders, then deletes the whole document and
        // leaves when no Edited file remains. Otherwise it steps back one page unless already on
        // the first. With five pages and currentPage 3, the index becomes 2 and the title "3/4";
        // deleting the page at index 0 keeps index 0.
        if (item.getTitle().toString().equals("DeletePage")) {
            String name = pageFiles.get(currentPage).file.getName();
            int dot = name.lastIndexOf('.');
            int under = name.lastIndexOf('_');
            DocumentManager.instance.pageTimestamp = Long.parseLong(name.substring(under + 1, dot));
            DocumentManager.instance.skipTimestampUpdate = true;


            // Decoded and set as the current bitmap before the files are deleted, then cleared
            // again further down.
            String s = pageFiles.get(currentPage).file.getAbsolutePath().replace("Thumbnail", "Edited");
            Bitmap bitmap = BitmapFactory.decodeFile(s);
            DocumentManager.getInstance(this).setCurrentBitmap(bitmap);

            // Files are named "Page_" + number + ".jpg" in each folder, matching the number parsed
            // from the thumbnail name above.
            File docfile = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/");
            File editedfile = new File(docfile, "Edited/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");
            if (editedfile.exists()) {
                editedfile.delete();
            }
            File originalfile = new File(docfile, "Original/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");
            if (originalfile.exists()) {
                originalfile.delete();
            }
            File thumbfile = new File(docfile, "Thumbnail/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");
            if (thumbfile.exists()) {
                thumbfile.delete();
            }
            DocumentManager.instance.setCurrentBitmap(null);
            File folder = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Edited/");
            File[] pageFiles = folder.listFiles();
            // listFiles returns null when the Edited folder is missing, which is treated like an
            // empty document.
            if (pageFiles == null || pageFiles.length <= 0) {
                deleteRecursive(docfile);
                onBackPressed();
            } else {

                if (currentPage - 1 >= 0) {
                    currentPage = currentPage - 1;
                }
                refreshPager();
                // The title uses editedPages as rebuilt by refreshPager, so it counts pages after
                // the deletion.
                getSupportActionBar().setTitle(currentPage + 1 + "/" + editedPages.size());
            }
        }
        // Shared set-up for the single-page actions: the page number goes into pageTimestamp and
        // the page's Edited image becomes the current bitmap. Then exactly one branch below
        // launches its screen.
        if (action.equals("Replace") || action.equals("Crop") || action.equals("Rotate") || action.equals("Enhance") || action.equals("Draw") || action.equals("Text Highlight") || action.equals("Add Caption") || action.equals("SharePage")) {

            String name = pageFiles.get(currentPage).file.getName();
            int dot = name.lastIndexOf('.');
            int under = name.lastIndexOf('_');
            DocumentManager.instance.pageTimestamp = Long.parseLong(name.substring(under + 1, dot));

            DocumentManager.instance.skipTimestampUpdate = true;

            String s = pageFiles.get(currentPage).file.getAbsolutePath().replace("Thumbnail", "Edited");
            Bitmap bitmap = BitmapFactory.decodeFile(s);

            DocumentManager.getInstance(this).setCurrentBitmap(bitmap);
            // Replace opens the camera with request 1, which onActivityResult answers by reloading
            // and scrolling to the last row.
            if (item.getTitle().toString().equals("Replace")) {
                DocumentManager.instance.skipTimestampUpdate = true;
                startActivityForResult(new Intent(this, CameraNewLib.class), 1);
            }
            // Crop and Rotate also set DocumentManager's pending flag; like Enhance, Draw, Text
            // Highlight and Add Caption they return as request 6, which reloads the views.
            if (item.getTitle().toString().equals("Crop")) {
                DocumentManager.instance.pending = true;
                this.startActivityForResult(new Intent(this, PerspectiveCrop.class), 6);
            }
            if (item.getTitle().toString().equals("Rotate")) {
                DocumentManager.instance.pending = true;
                this.startActivityForResult(new Intent(this, Rotate.class), 6);
            }
            if (item.getTitle().toString().equals("Enhance")) {
                startActivityForResult(new Intent(this, EffectOnImage.class), 6);
            }
            // Draw and Text Highlight open the same FingerPaint screen on the page's Edited file
            // and differ only in the "option" extra.
            if (item.getTitle().toString().equals("Draw")) {
                Intent intent = new Intent(this, FingerPaint.class);
                File docfile = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/");
                File editedfile = new File(docfile, "Edited/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");
                intent.putExtra("image-path", editedfile.getAbsolutePath());
                intent.putExtra("option", "draw");
                startActivityForResult(intent, 6);
            }
            if (item.getTitle().toString().equals("Text Highlight")) {
                Intent intent = new Intent(this, FingerPaint.class);
                File docfile = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/");
                File editedfile = new File(docfile, "Edited/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");
                intent.putExtra("image-path", editedfile.getAbsolutePath());
                intent.putExtra("option", "highlight");
                startActivityForResult(intent, 6);
            }
            if (item.getTitle().toString().equals("Add Caption")) {
                Intent intent = new Intent(this, AddCaption.class);
                File docfile = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/");
                File editedfile = new File(docfile, "Edited/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");
                intent.putExtra("image-path", editedfile.getAbsolutePath());
                startActivityForResult(intent, 6);
            }
            // Shares the page's Edited file through a content URI from FileProvider; getUriForFile
            // throws IllegalArgumentException when the file lies outside the paths configured for
            // that authority.
            if (item.getTitle().toString().equals("SharePage")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                File docfile = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/");
                File image = new File(docfile, "Edited/Page_" + DocumentManager.instance.pageTimestamp + ".jpg");

                Uri contentUri = FileProvider.getUriForFile(Bunch_to_single.this, "melmelio.cam.doc.scanner.provider", image);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(share, "Share via"));
            }
        }
        // Called after any custom handling, so the base class still sees every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The title is the document name in list mode and "position/total" in page mode; with the
     * pager on item 2 of 7 edited pages it reads "3/7".
     */
    public void updateActionBar() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(false);

        ab.setCustomView(null);
        if (detailsLayout.getVisibility() == View.INVISIBLE) {
            ab.setTitle(DocumentManager.instance.docName);
        } else {

            ab.setTitle("");
            ab.setTitle(viewPager.getCurrentItem() + 1 + "/" + editedPages.size());
        }
    }

    /**
     * Writes every edited page into one A4 PDF off the UI thread, then saves or mails it in
     * onPostExecute depending on action. pdfPath doubles as the success flag: it is null when the
     * PDF could not be written.
     */
    public class ShareTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog = null;

        /**
         * Compared with "Save as PDF" and "Email to Myself"; any other text still builds the PDF
         * but does nothing with it afterwards.
         */
        public String action;
        public File pdfFile = null;
        public String pdfPath = null;

        public ShareTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(Bunch_to_single.this, "", "Loading...", true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream pdfStream = null;
            try {
                // Runs on the background thread and replaces editedPages, which the pager adapter
                // also reads.
                loadEditedFiles();
                String docName = DocumentManager.instance.docName;


                // SmartScan folder on external storage. mkdir creates only this last level, and an
                // existing PDF with the same document name is overwritten.
                File pdfFolder = new File(Environment.getExternalStorageDirectory(), "SmartScan");

                pdfFolder.mkdir();
                // The file is named after docName, so two documents with the same name write to
                // the same PDF.
                pdfFile = new File(pdfFolder, docName + ".pdf");
                pdfPath = pdfFile.getAbsolutePath();


                // Zero margins on every side let an image fill the whole 595x842 point A4 page.
                Document document = new Document(PageSize.A4, 0.0F, 0.0F, 0.0F, 0.0F);
                pdfStream = new FileOutputStream(pdfPath);
                PdfWriter.getInstance(document, pdfStream);
                document.open();

                // One PDF page per edited image, in page-number order.
                for (int i = 0; i < editedPages.size(); ++i) {
                    Image image = Image.getInstance(editedPages.get(i).file.getAbsolutePath());

                    // scaling: fit the page width, or the page height when the image is too tall
                    float scaled_width = PageSize.A4.getWidth();
                    // Worked example: a 1920x2560 image scales to 595 by 595/1920*2560 = 793
                    // points, which fits. A 1920x4266 image would need 1322 points, so it is
                    // fitted to 842 points high instead and 842/4266*1920 = 379 points wide.
                    float scaled_height = PageSize.A4.getWidth() / image.getWidth() * image.getHeight();
                    if (scaled_height > PageSize.A4.getHeight()) {
                        scaled_height = PageSize.A4.getHeight();
                        scaled_width = PageSize.A4.getHeight() / image.getHeight() * image.getWidth();
                    }

                    image.scaleAbsoluteWidth(scaled_width);
                    image.scaleAbsoluteHeight(scaled_height);

                    image.setAlignment(Image.MIDDLE);
                    image.setBorderWidth(8.0F);
                    document.add(image);
                    document.newPage();

                }

                // Closing the document also finishes and closes the output stream that PdfWriter
                // writes to.
                document.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed PDF is not kept: its stream is closed, the partial file removed, and
                // no path is reported.
                try {
                    if (pdfStream != null) pdfStream.close();
                } catch (IOException ignored) {
                }
                if (pdfFile != null) pdfFile.delete();
                pdfPath = null;
            }

            return null;
        }

        /**
         * Runs on the UI thread; a null pdfPath means the catch block in doInBackground ran.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (pdfPath == null) {
                Toast.makeText(Bunch_to_single.this, "Could not create the PDF", Toast.LENGTH_LONG).show();
            } else if (action.equals("Save as PDF")) {
                Toast.makeText(Bunch_to_single.this, "saved as " + pdfPath, Toast.LENGTH_LONG).show();
                startActivity(new Intent(Bunch_to_single.this, Creation_Activity.class));
                showInterstitial(Bunch_to_single.this);
            } else if (action.equals("Email to Myself")) {
                SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
                // The default text acts as an "unset" marker: a stored value starting with "Enter
                // or change" means no address has been saved yet, so the user is asked for one.
                String emailID = prefs.getString("shareemail", "Enter or change your default delivery mailid here");
                if (emailID.startsWith("Enter or change")) {
                    final EditText emailTextView = new EditText(Bunch_to_single.this);
                    emailTextView.setGravity(Gravity.TOP);
                    emailTextView.setLines(1);
                    LinearLayout ll = new LinearLayout(Bunch_to_single.this);
                    ll.addView(emailTextView);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(20, 0, 20, 0);
                    emailTextView.setLayoutParams(layoutParams);
                    new AlertDialog.Builder(Bunch_to_single.this)
                            .setTitle("Enter default delivery mailid")
                            .setView(ll)

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String value = emailTextView.getText().toString();
                                    // Only an address that passes isValidEmail is stored under
                                    // "shareemail" and used; an invalid one shows a toast and
                                    // neither stores nor sends anything.
                                    if (isValidEmail(value)) {
                                        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);
                                        prefs.edit().putString("shareemail", value).apply();
                                        sendEmail(value);
                                    } else {
                                        Toast.makeText(Bunch_to_single.this, "Invalid mail id", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                } else {
                    sendEmail(emailID);
                }
            }
            super.onPostExecute(result);
        }

        public boolean isValidEmail(String email) {
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@" +
                    "[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\." +
                    "([a-zA-Z]{2,4})$");
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        }

        /**
         * Builds a plain-text send intent addressed to email with the document name as subject,
         * then attaches the PDF through FileProvider.
         */
        public void sendEmail(String email) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, DocumentManager.instance.docName);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            // Among the activities that can handle the intent, the last one whose package ends in
            // ".gm" or whose class name contains "gmail" is targeted explicitly; when none
            // matches, the intent stays implicit and the system picks a handler.
            ResolveInfo best = null;
            for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0))
                if (resolveInfo.activityInfo.packageName.endsWith(".gm") || resolveInfo.activityInfo.name.toLowerCase().contains("gmail"))
                    best = resolveInfo;
            if (best != null)
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            File outputFile = new File(pdfPath);

            File file = new File(pdfPath);
            Uri contentUri = FileProvider.getUriForFile(Bunch_to_single.this, "melmelio.cam.doc.scanner.provider", file);
            // Nothing is started when the PDF is missing or unreadable.
            if (outputFile.exists() && outputFile.canRead()) {
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(intent);
            }
        }

        /**
         * Same scan as refreshPager, but called from doInBackground.
         */
        public void loadEditedFiles() {
            File editedPagesfolder = new File(DocumentManager.baseFolder + "/" + DocumentManager.getInstance(Bunch_to_single.this).docName + "/Edited/");
            File[] editedFiles = editedPagesfolder.listFiles();
            editedPages = new ArrayList<>();
            for (File ef : editedFiles) {
                editedPages.add(new PageFile(ef));
            }
            Collections.sort(editedPages);
        }
    }

    /**
     * Wraps one page file with the number parsed from its name, and orders pages by that number.
     * "Page_42.jpg" gives 42. A name without '_' is parsed from its start, so "17.jpg" gives 17. A
     * name without a dot, or with non-digits in that slice, makes the constructor throw.
     */
    public class PageFile implements Comparable {
        public File file;
        public long pageNumber;

        public PageFile(File file) {
            this.file = file;
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            int under = fileName.lastIndexOf('_');
            // parseLong accepts the full long range, since the number is kept as a long.
            pageNumber = Long.parseLong(fileName.substring(under + 1, dot));
        }

        @Override
        public int compareTo(Object another) {
            // Comparing with anything other than a PageFile throws ClassCastException.
            long anotherPN = ((PageFile) another).pageNumber;
            // Explicit comparisons avoid the overflow a long subtraction cast to int could cause.
            // Equal numbers return 0, and since Collections.sort is stable, such pages keep their
            // listing order.
            if (pageNumber < anotherPN) return -1;
            if (pageNumber == anotherPN) return 0;
            else return 1;
        }
    }

    /**
     * Switches to single-page mode for the tapped row. The row position indexes pageFiles, and the
     * pager, which shows editedPages, jumps to the same index without animation. The details
     * layout is made visible before the menu is rebuilt, because onCreateOptionsMenu chooses the
     * page actions from that visibility.
     */
    public class PageClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            saveButton.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            showInterstitial(Bunch_to_single.this);
            currentPage = position;
            viewPager.setCurrentItem(currentPage, false);
            findViewById(R.id.fabBtn).setVisibility(View.INVISIBLE);
            detailsLayout.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
            updateActionBar();
        }
    }

    /**
     * List rows for the thumbnail pages; the count and the images both come from the pageFiles
     * field, so a reload must be followed by notifyDataSetChanged.
     */
    public class PageListAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        public PageListAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {

            return pageFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the row-holder pattern: a recycled row keeps its TextView and ImageView in its tag,
         * so findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PageRowHolder pageRowholder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pagerow, null);
                pageRowholder = new PageRowHolder();

                pageRowholder.pageNumber = (TextView) convertView.findViewById(R.id.pageno);
                pageRowholder.thumbnail = (ImageView) convertView.findViewById(R.id.docimg);

                convertView.setTag(pageRowholder);
            } else {
                pageRowholder = (PageRowHolder) convertView.getTag();
            }

            // Row labels count from 1: position 0 shows "1".
            pageRowholder.pageNumber.setText(position + 1 + "");
            // The thumbnail is decoded on the UI thread every time a row is bound, not through
            // ImageLoader.
            pageRowholder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(pageFiles.get(position).file.getPath()));
            return convertView;
        }
    }

    public class PageRowHolder {
        public TextView pageNumber;
        public ImageView thumbnail;
    }

    /**
     * Pages of the detail pager. The count comes from pageFiles but the images come from
     * editedPages, so both lists must have the same length for every position to load.
     */
    public class PagerImageAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        public DisplayOptions displayOptions;

        /**
         * Display options: memory cache only, no scaling, EXIF orientation applied and a 300 ms
         * fade-in. RGB_565 stores 2 bytes per pixel instead of 4, halving memory per page: a
         * 1920x2560 page needs about 9.8 MB instead of 19.7 MB.
         */
        public PagerImageAdapter(Context context) {
            DisplayOptions.Builder b = new DisplayOptions.Builder();
            b.cacheInMemory = true;
            b.cacheOnDisk = false;
            b.scaleType = ImageScaleType.NONE;
            b.decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            b.considerExif = true;
            b.displayer = new FadeInBitmapDisplayer(300);
            displayOptions = b.build();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pageFiles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            ImageView thumb = (ImageView) imageLayout.findViewById(R.id.docimg);
            final ProgressBar spin = (ProgressBar) imageLayout.findViewById(R.id.spin);

            // The spinner shows while loading and hides on completion or failure; a cancelled load
            // leaves it as it is.
            ImageLoader.getInstance().displayImage(Uri.fromFile(editedPages.get(position).file).toString(), thumb, displayOptions.options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            spin.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            spin.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // On any failure the file is decoded directly on the UI thread as a
                            // fallback; the switch on the failure type takes no action for any
                            // case.
                            thumb.setImageBitmap(BitmapFactory.decodeFile(editedPages.get(position).file.getAbsolutePath()));
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    break;
                                case DECODING_ERROR:
                                    break;
                                case NETWORK_DENIED:
                                    break;
                                case OUT_OF_MEMORY:
                                    break;
                                case UNKNOWN:
                                    break;
                            }
                            spin.setVisibility(View.GONE);
                        }
                    }

            );

            // Returning the same view that was added lets isViewFromObject compare with equals and
            // destroyItem remove it by casting.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * No pager state is saved or restored, so the position must be set again after an adapter
         * change, as refreshPager does.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Rebuilds both lists after an edit. A new pager adapter is set so every page is instantiated
     * again, and then the pager returns to currentPage; a value of -1 is treated by ViewPager as
     * 0. When the Edited folder cannot be listed, editedPages stays empty and the adapters are
     * left untouched.
     */
    public void refreshPager() {
        loadThumbnails();
        // Edited pages keep their file names, so the pager's memory cache would show the old ones.
        ImageLoader.getInstance().clearMemoryCache();
        File editedPagesfolder = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Edited/");
        File[] editedFiles = editedPagesfolder.listFiles();
        editedPages = new ArrayList<>();
        // Only this branch refreshes the list adapter; it keeps the existing adapter instance,
        // which reads the pageFiles list that loadThumbnails just replaced.
        if (editedFiles != null) {
            for (File ef : editedFiles) {
                editedPages.add(new PageFile(ef));
            }
            Collections.sort(editedPages);
            pageListAdapter.notifyDataSetChanged();

            pagerAdapter = new PagerImageAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPage);


            webView.setVisibility(View.INVISIBLE);
            pageList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new list adapter and click listener, so it also works in onCreate before any
     * adapter exists; refreshPager instead reuses the adapter.
     */
    public void loadPageList() {
        loadThumbnails();
        File editedPagesfolder = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/Edited/");
        File[] editedFiles = editedPagesfolder.listFiles();
        editedPages = new ArrayList<>();
        if (editedFiles != null) {
            for (File ef : editedFiles) {
                editedPages.add(new PageFile(ef));
            }
            Collections.sort(editedPages);
            pageListAdapter = new PageListAdapter(this);
            pageList.setAdapter(pageListAdapter);
            pageList.setOnItemClickListener(new PageClickListener());
            webView.setVisibility(View.INVISIBLE);
            pageList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An existing but empty Thumbnail folder gives an empty list. When the folder cannot be listed
     * at all, the whole document folder is deleted and the screen is left through onBackPressed.
     */
    public void loadThumbnails() {
        File docfile = new File(DocumentManager.baseFolder + "/" + DocumentManager.getInstance(this).docName + "/Thumbnail/");
        File[] files = docfile.listFiles();
        pageFiles = new ArrayList<>();

        if (files != null) {
            for (File f : files) {
                pageFiles.add(new PageFile(f));
            }
            Collections.sort(pageFiles);
        } else {
            File docDir = new File(DocumentManager.baseFolder + "/" + DocumentManager.instance.docName + "/");
            deleteRecursive(docDir);
            onBackPressed();
        }
    }

    public void showWebView() {

        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setBuiltInZoomControls(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // This scan has no null check on listFiles, unlike the scans in refreshPager and
        // loadPageList.
        File editedPagesfolder = new File(DocumentManager.baseFolder + "/" + DocumentManager.getInstance(Bunch_to_single.this).docName + "/Edited/");
        File[] editedFiles = editedPagesfolder.listFiles();
        editedPages = new ArrayList<>();
        for (File ef : editedFiles) {
            editedPages.add(new PageFile(ef));
        }
        Collections.sort(editedPages);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Screen width in pixels; each image is drawn 4 px narrower, so on a 1080 px screen it is
        // 1076 px wide.
        int width = wm.getDefaultDisplay().getWidth();

        // All sizes in the style sheet go through dpToPx, so text and padding follow the screen's
        // physical dpi.
        String table = "<html><head><style type='text/css'>" +
                "<style>table,th,td{border:" + dpToPx(1) + "px solid black;border-collapse:collapse;}" +
                "th,td{hspace=\"2\"}th{text-align:left;padding-top:" + dpToPx(10) + "px;padding-right:" + dpToPx(10) +
                "px;padding-left:" + dpToPx(10) + "px;padding-bottom:" + dpToPx(9) + "px;Margin-left:" + dpToPx(2) + "px;Margin-right:" + dpToPx(2) + "px;Margin-top:" + dpToPx(2) + "px;font-family:verdana;color:black;font-size:" + dpToPx(20) + "px;" +
                "}thh{text-align:left;font-family:verdana;color:black;font-size:" + dpToPx(8) + "px;margin:\"" + dpToPx(10) + "px\";}" +
                "p{background-color:gray;}p.padding{padding-top:" + dpToPx(10) +
                "px;padding-right:" + dpToPx(4) + "px;padding-left:" + dpToPx(4) + "px;padding-bottom:" + dpToPx(10) + "px;color:black;font-size:" + dpToPx(16) + "px;font-style:italic;Margin-left:" + dpToPx(2) + "px;Margin-right:" + dpToPx(2) + "px;Margin-top:" + dpToPx(2) + "px;" +
                "}</style></head>" +
                "<body style=\"margin: 0; padding: 0  width:100%; height: 100%; \">" +
                "<table>";
        // nextInt(7000000) returns 0 to 6999999, so the key always has seven digits, from 1000000
        // to 7999999. The same key is used for every image in one build, and a new key per build
        // makes the URLs differ from the previous load.
        String rcache = "?cachekey=" + (1000000 + new Random().nextInt(7000000));
        for (int i = 0; i < editedPages.size(); i++) {
            // %02d pads to two digits: page 1 shows "01" and page 12 shows "12".
            table = table + "<tr><th bgcolor=lightgray>" + String.format("%02d", i + 1) + "</th></tr>";
            // Spaces in the path become %20 because the src attribute is not quoted and a raw
            // space would end it.
            table = table + "<tr><td><img  border=\"0\" margin:\"0\" padding:\"0\" src=file://" +
                    editedPages.get(i).file.getPath().replaceAll(" ", "%20") + rcache +
                    " alt=\"File not available\" width=\"" + (width - 4) + "px\" ></td></tr>";
        }
        table += "</table></body></html>";
        // The empty base URL and no-cache mode mean each call rebuilds the page from the HTML
        // string.
        webView.loadDataWithBaseURL("", table, "text/html", "utf-8", "");
        webView.setVisibility(View.VISIBLE);
        pageList.setVisibility(View.INVISIBLE);
    }

    /**
     * setSelection is posted so that it runs after the pending layout of the refreshed list; the
     * last row is at count-1.
     */
    public void scrollToBottom() {
        pageList.clearFocus();
        pageList.post(new Runnable() {
            @Override
            public void run() {
                pageList.setSelection(pageListAdapter.getCount() - 1);
            }
        });
    }

    /**
     * Fills an ImageLoaderConfig.Builder: thread priority 3, one cached size per image, MD5 file
     * names, a 50 MB disk cache, LIFO order and logging. Each part left unset then gets a default
     * before ImageLoader.init. The L.w calls only log and change nothing. ImageLoader.init keeps
     * the first configuration when the loader was already initialised, so later calls, as when the
     * activity is created again, leave it in place.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(context);
        if (builder.taskExecutor != null || builder.taskExecutorForCachedImages != null) {
            L.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.threadPriority = 3;
        builder.denyCacheImageMultipleSizesInMemory = true;
        // File names in the disk cache are MD5 hashes of the image URI.
        Md5FileNameGenerator md5NameGenerator = new Md5FileNameGenerator();
        if (builder.diskCache != null) {
            L.w("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        builder.diskCacheFileNameGenerator = md5NameGenerator;
        if (builder.diskCache != null) {
            L.w("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        // 50 * 1024 * 1024 = 52428800 bytes; being above zero, it sends the disk-cache set-up
        // below to the LRU branch.
        builder.diskCacheSize = 50 * 1024 * 1024; // 50 Mb
        // LIFO loads the most recently requested image first, so the page being looked at loads
        // before those scrolled past.
        QueueProcessingType order = QueueProcessingType.LIFO;
        if (builder.taskExecutor != null || builder.taskExecutorForCachedImages != null) {
            L.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.tasksProcessingOrder = order;
        builder.writeLogs = true;

        ImageLoader loader = ImageLoader.getInstance();

        // fill in the defaults for everything not configured above
        if (builder.taskExecutor == null) {
            // The two executors are built separately but with the same pool size, priority and
            // order.
            builder.taskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingOrder);
        } else {
            builder.customExecutor = true;
        }
        if (builder.taskExecutorForCachedImages == null) {
            builder.taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingOrder);
        } else {
            builder.customExecutorForCachedImages = true;
        }
        if (builder.diskCache == null) {
            if (builder.diskCacheFileNameGenerator == null) {
                builder.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
            }
            Context appContext = builder.context;
            FileNameGenerator nameGenerator = builder.diskCacheFileNameGenerator;
            long cacheSize = builder.diskCacheSize;
            int fileCount = builder.diskCacheFileCount;
            // The reserve folder comes from StorageUtils.getCacheDirectory with external storage
            // excluded, and is moved into a "uil-images" subfolder when that folder exists or can
            // be created.
            File reserveDir = StorageUtils.getCacheDirectory(appContext, false);
            File reserveImagesDir = new File(reserveDir, "uil-images");
            if (reserveImagesDir.exists() || reserveImagesDir.mkdir()) {
                reserveDir = reserveImagesDir;
            }
            DiskCache diskCache;
            createCache:
            {
                if (cacheSize > 0L || fileCount > 0) {
                    File cacheDir = StorageUtils.getCacheDirectory(appContext);
                    File imagesDir = new File(cacheDir, "uil-images");
                    // Falls back to the cache folder itself when the "uil-images" subfolder can
                    // neither be found nor created.
                    File targetDir = !imagesDir.exists() && !imagesDir.mkdir() ? cacheDir : imagesDir;
                    try {
                        diskCache = new LruDiskCache(targetDir, reserveDir, nameGenerator, cacheSize, fileCount);
                        // The labelled break skips the unlimited cache below once the LRU cache
                        // has been built; when LruDiskCache throws IOException, control falls
                        // through to UnlimitedDiskCache instead.
                        break createCache;
                    } catch (IOException e) {
                        L.e(e);
                    }
                }
                File cacheDir = StorageUtils.getCacheDirectory(appContext);
                diskCache = new UnlimitedDiskCache(cacheDir, reserveDir, nameGenerator);
            }
            builder.diskCache = diskCache;
        }
        if (builder.memoryCache == null) {
            Context appContext = builder.context;
            int memoryCacheSize = builder.memoryCacheSize;
            if (memoryCacheSize == 0) {
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                // With a 192 MB memory class the cache gets 192 * 1048576 / 8 = 25165824 bytes,
                // that is 24 MB.
                int memoryClass = activityManager.getMemoryClass();
                // one eighth of the app's memory class, the large one when the app asks for a large heap
                memoryCacheSize = ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0
                        ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
            }
            builder.memoryCache = new LruMemoryCache(memoryCacheSize);
        }
        // Wraps the cache so that bitmaps of one URI at different sizes share a fuzzy key and only
        // one of them stays in memory.
        if (builder.denyCacheImageMultipleSizesInMemory) {
            builder.memoryCache = new FuzzyKeyMemoryCache(builder.memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
        }
        if (builder.downloader == null) {
            Context appContext = builder.context;
            builder.downloader = new BaseImageDownloader(appContext);
        }
        if (builder.decoder == null) {
            boolean writeLogs = builder.writeLogs;
            builder.decoder = new BaseImageDecoder(writeLogs);
        }
        if (builder.defaultDisplayImageOptions == null) {
            builder.defaultDisplayImageOptions = new DisplayOptions.Builder().build();
        }
        // The builder is fully filled in by this point, so ImageLoaderConfig gets no unset parts.
        loader.init(new ImageLoaderConfig(builder, null).configuration);
    }

    /**
     * Deletes a file, or a folder with everything below it, depth first, because File.delete fails
     * on a folder that is not empty. The returned value is only the result of deleting the given
     * path itself: false when that path did not exist or could not be removed.
     */
    public boolean deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            // listFiles returns null for a plain file, so a file skips the loop and is deleted at
            // the end.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursive(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }
}
