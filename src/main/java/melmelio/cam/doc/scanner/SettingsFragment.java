/*
 * Preference screen for backing up and restoring the app's files and for setting a default
 * delivery email address. Backup and restore each run in an AsyncTask behind a ProgressDialog and
 * copy, with copyRecursively, between the app's folder under external storage and a backup folder
 * there, in opposite directions. The email is checked by isValidEmail and stored as shareemail in
 * the private "Settings" preferences, not in the default preferences the screen is built from. A
 * successful restore sets MainActivity.needsRefresh.
 */
package melmelio.cam.doc.scanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DocumentManager;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Copies src onto target. Directories are recreated with mkdir, so the parent of target must
     * already exist. Files are overwritten in 1024-byte chunks. A failing file ends the copy with
     * its exception, which the callers catch, so the copy can end up partial.
     */
    public static void copyRecursively(final File src, final File target) throws IOException {

        // Directories are copied entry by entry, files byte by byte
        if (src.isDirectory()) {
           if (!target.exists()) {
              target.mkdir();
             }
           // Names come from list() and each child recurses under the same name in target, so the
           // tree is mirrored.
           String[] files = src.list();
           for (int i = 0 ; i < src.listFiles().length ; ++i) {
               copyRecursively(new File(src, files[i]), new File(target, files[i]));
           }
        } else {

            // try-with-resources closes both streams even when a read or write throws;
            // FileOutputStream truncates an existing target first.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(target)) {
                           
                        
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; an empty source leaves an
                // empty target.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Runs on BackupTask's background thread. Exceptions are printed and swallowed here, so
     * BackupTask shows its success toast in every case.
     */
    public void backupData() {

        String extPath=Environment.getExternalStorageDirectory().getPath();

        DocumentManager.getInstance(this.getActivity().getApplicationContext());
        File from = new File(extPath + "/Android/data/melmelio.cam.doc.scanner/");
        File to = new File(extPath + "/SmartScanner/BackUp");
        // mkdirs builds the whole path, because copyRecursively creates directories with mkdir,
        // which needs an existing parent.
        to.mkdirs();

        try{

            copyRecursively(from, to);

        } catch (Exception e) {
            e.printStackTrace();
        }

         
    }
    
    
	@Override
	public void onCreate(Bundle savedInstanceSettings) {

		super.onCreate(savedInstanceSettings);
		addPreferencesFromResource(R.xml.settings);

		getActivity().onContentChanged();

		findPreference("backup").setOnPreferenceClickListener(new BackupClickListener());
		findPreference("restore").setOnPreferenceClickListener(new RestoreClickListener());
		Preference pref_email=findPreference("emailtomyself");
		// Shows the saved address, or a prompt when none has been stored yet.
		pref_email.setSummary(getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("shareemail", "Enter or change your default delivery mailid here"));
		pref_email.setOnPreferenceClickListener(new EmailClickListener());

	}
	

	public class EmailClickListener implements Preference.OnPreferenceClickListener
	{

		@Override
		public boolean onPreferenceClick(Preference pref) 
		{
			final EditText input=new EditText(getActivity());
			input.setGravity(Gravity.TOP);
			input.setLines(1);
			
			LinearLayout linear=new LinearLayout(getActivity());
			linear.addView(input);
			LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lparams.setMargins(20, 0, 20, 0);
			input.setLayoutParams(lparams);
			
			AlertDialog.Builder build=new AlertDialog.Builder(getActivity())
						.setTitle("Enter default delivery mailid")						
						.setView(linear)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Input is trimmed, and the empty case is checked before the regex
								// so it gets its own message.
								String email=input.getText().toString().trim();
								if(email.equals("")){Toast.makeText(getActivity(), "empty string not allowed", Toast.LENGTH_LONG).show();return;}
								if(!isValidEmail(email)){Toast.makeText(getActivity(), "not a valid email id", Toast.LENGTH_LONG).show();return;}
								
								SharedPreferences.Editor editor=getActivity().getSharedPreferences("Settings",Context.MODE_PRIVATE).edit();
								editor.putString("shareemail", email);
								editor.commit();
								

							    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							    if(imm != null)
							    {
							    	try 
							    	{
										// getCurrentFocus can return null; the catch covers that
										// along with any other failure.
										imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									} catch (Exception e) {e.printStackTrace(); }

							    }
							    // The summary is updated only after the address passes both checks
							    // and has been committed.
							    findPreference("emailtomyself").setSummary(email);
							   
							}
						}).setNegativeButton("Cancel",null);
			
			build.show();
			
			// Returning false leaves the click unhandled, so default preference handling still
			// runs.
			return false;
		}
		  
	}
	


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	

	

	

	public class BackupClickListener implements Preference.OnPreferenceClickListener
	{

		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			// Returns at once; the copy runs in BackupTask.
			new BackupTask().execute();
			return false;
		}

		public class BackupTask extends AsyncTask<Void,Void,Void>
		{

			public ProgressDialog progressDialog=null;
			@Override
			public void onPreExecute()
			{
				progressDialog=new ProgressDialog(getActivity());
				progressDialog.setMessage("BackUp...Please  wait...");
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			public Void doInBackground(Void... params) 
			{
				backupData();
				return null;
			}
			
			@Override
			public void onPostExecute(Void result) 
			{
				// Dismissal is wrapped in try because the dialog's window may be gone if the
				// activity went away during the copy.
				if(progressDialog!=null)
					try {if(progressDialog.isShowing())progressDialog.dismiss();} catch (Exception e) {e.printStackTrace(); }

					// isAdded guards getActivity, which is null once the fragment is detached.
					if(isAdded())
						 Toast.makeText(getActivity(), "BackUp saved in sdcard/SmartScanner/BackUp!",Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
			
		}
		
	}
	

	
	 /**
	  * Reverses backupData by copying the backup folder over the app's data folder. A missing
	  * backup folder is created empty when its parent exists, so nothing is copied and the result
	  * is still true. Returns false if copyRecursively throws, as it does for a file it cannot
	  * read or write, or when the backup folder could not be made.
	  */
	 public boolean restoreBackup() {

		 	String extPath=Environment.getExternalStorageDirectory().getPath();

	        DocumentManager.getInstance(this.getActivity().getApplicationContext());
	        File from = new File(extPath + "/Android/data/melmelio.cam.doc.scanner/");
	        File to = new File(extPath + "/SmartScanner/BackUp");
	        
	        if(!to.exists()){to.mkdir();}

	        try{
	           // The same folders as backupData with source and target swapped, so backed-up files
	           // overwrite the app's copies of the same name.
	           copyRecursively(to,from);
	           return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }            
	    }


	 public class RestoreClickListener implements Preference.OnPreferenceClickListener
	  {

		@Override
		public boolean onPreferenceClick(Preference preference) 
		{
			
				new RestoreTask().execute();
						
			return false;
		}
		

		public class RestoreTask extends AsyncTask<Void,Void,Boolean>
		{

			public ProgressDialog progressDialog=null;
			@Override
			public void onPreExecute()
			{
				progressDialog=new ProgressDialog(getActivity());
				progressDialog.setMessage("Restoring...Please  wait...");
	    		// Keeps the dialog from being dismissed by touches outside it while files are
	    		// being overwritten.
	    		progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				super.onPreExecute();
			}

			@Override
			public Boolean doInBackground(Void... params) 
			{
				return restoreBackup();
			}
			
			@Override
			public void onPostExecute(Boolean result) 
			{				
				if(progressDialog!=null)
					try {if(progressDialog.isShowing())progressDialog.dismiss();} catch (Exception e) {e.printStackTrace(); }

		        if(result)
		        {       
		        	// Set only on success, before the isAdded check, so the flag is raised even if
		        	// the fragment has been detached.
		        	MainActivity.needsRefresh=true;
		            if(isAdded())
		                Toast.makeText(getActivity(), "Restore Done Succesfully!",Toast.LENGTH_LONG).show();
		        }
		        else if(isAdded())
		            Toast.makeText(getActivity(), "Cant find BackUp in sdcard/SmartScanner/"+" directory..",Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
			}
			
		}

		 
	  }	
	 
	 
	 public boolean isValidEmail(String str_email)
	 {
	     String EMAIL_REGEX = "^[a-zA-Z0-9_\\+-]+(\\.[a-zA-Z0-9_\\+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,4})$";
	     Pattern ema_pattern = Pattern.compile(EMAIL_REGEX);
	     Matcher matcher = ema_pattern.matcher(str_email);

	     return matcher.matches();
	 }
	 
}
