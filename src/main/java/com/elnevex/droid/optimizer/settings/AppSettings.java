/*
 * Keeps the app's settings and several package-name lists as plain text files, mostly in the app's
 * private data directory. An AppSettings instance holds option flags, the alarm hour and minute,
 * and a widget interval. saveSettings writes them as one line of key=value pairs, each ending in
 * '#'. loadSettings reads that line back through getContentFromFile, which assigns values by
 * position, so both must list the fields in the same order. Static helpers read and write lists
 * with one entry per line, creating the file when it is missing, and pass deleted-app lists on to
 * Tracking. Other static helpers copy files from an older external-storage folder and store one
 * encrypted remembered-app record.
 */
package com.elnevex.droid.optimizer.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.elnevex.droid.optimizer.R;
import com.elnevex.droid.optimizer.actions.appmanager.AppManagerRow;
import com.elnevex.droid.optimizer.utils.CleanUtils;
import com.elnevex.droid.optimizer.utils.Cryptic;
import com.elnevex.droid.optimizer.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppSettings {

    /**
     * Package names seeded into whitelist.txt when getWhiteList finds no readable file. Each is
     * added only if GeneralUtils.isAppInstalled reports it installed, so the seeded list differs
     * from device to device.
     */
    private static final String[] prefillWhitelistedApps = {"com.elnevex.droid.optimizer",
                                                                            "com.elnevex.snap.screenshot.free",
                                                                            "com.elnevex.snap.screenshot.pro",
                                                                            "com.elnevex.surprise",
                                                                            "com.sec.android.app.launcher", //TouchWhiz
                                                                            "com.asus.launcher", //Asus
                                                                            "com.teslacoilsw.launcher.prime", //Nova Prime
                                                                            "com.google.android.launcher", "com.teslacoilsw.launcher", //Nova Non-Prime
                                                                            "com.hola.launcher", //Hola Launcher
                                                                            "com.microsoft.launcher", //MS Launcher
                                                                            "com.apusapps.launcher", //Apus Launcher
                                                                            "com.htc.launcher", //HTC Sense
                                                                            "com.whatsapp", //WhatsApp
                                                                            "com.sec.android.provider.badge",
                                                                            "org.telegram.messenger"}; //Telegram

	private static final String TAG = "PO (set)";
	/**
	 * The instance defaults below stay in force until loadSettings parses a stored value for them.
	 * An empty settings.txt leaves them all unchanged.
	 */
	private boolean isAutoCleanUpActivated = false;
	private boolean isEndAppsChecked = true;
	private boolean isCleanCacheChecked = true;
	private boolean showToast = true;
	/**
	 * Set by loadSettings to the Context it was given.
	 */
	private Context seContext;
	private boolean isOneClickEndAppsChecked = true;
	private boolean isOneClickCleanCacheChecked = true;
	private boolean isOneClickDeleteBrowserFileChecked = false;
	private boolean isUseWhitelistChecked = true;
	private boolean isWidgetEnabled = false;
	private boolean isOneClickDeleteFoldersChecked = false;

	//alarm time settings
	private int valueSpinHours = 0;
	/**
	 * Neither the setters nor the parser range-check these hour and minute values; whatever int
	 * was stored is restored.
	 */
	private int valueSpinMinutes = 0;
	
	private boolean isAutoCleanEndAppsChecked = true;
	private boolean isAutoCleanCleanCacheChecked = true;
	private boolean isDeleteSelectedFoldersChecked = false;
	private boolean isAutoCleanDeleteBrowserFileChecked = false;
	private boolean isAutoCleanUseWhitelistChecked = true;

	/**
	 * Written as a decimal long and read back with Long.parseLong; 0 until it is set or loaded.
	 */
	private long firstTimeAutoClean = 0;
	private boolean endEverythingOnAutoStart = false;
	
	/**
	 * Defaults to 3 until a stored value is loaded; written and parsed as a plain int.
	 */
	private int widgetUpdateInterval = 3;

    /**
     * Decides whether to migrate files from the external-storage folder into the private data
     * folder, and returns the copy's success. It compares only the number of top-level entries,
     * not their names or contents.
     */
    public static boolean checkOldDirectory(Context con){

        File appNewFolder = new File(getAppDataDirPath(con));
        File appOldFolder = new File(getOldAppDataDirPath(con));

        int new_contents = 0;
        // listFiles returns null when the folder is missing or is not a directory, so the count
        // stays 0 in that case.
        if(appNewFolder.listFiles() != null) new_contents = appNewFolder.listFiles().length;

        int old_contents = 0;
        if(appOldFolder.listFiles() != null) old_contents = appOldFolder.listFiles().length;

        // Copies when the new folder is missing but the old one exists, or when the old one holds
        // more entries. Example: new has 2 entries and old has 5, so 2 < 5 and the copy runs. With
        // 5 in each, nothing is copied and the result is false.
        if ((!appNewFolder.exists() && appOldFolder.exists()) || (appOldFolder.exists() && new_contents < old_contents))
        {
            return copyOldFilesToNewDirectory(con);
        }else{
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with everything under it, depth first.
     */
    public static void deleteRecursive(File fileOrDirectory){
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // Children are removed first because File.delete does not remove a non-empty directory.
        // The boolean result is ignored, so a failed delete goes unnoticed.
        fileOrDirectory.delete();
    }

    /**
     * Creates the new folder tree if needed, then copies the old tree into it. Returns true only
     * when no IOException escaped; after a failure, a partly copied tree may remain.
     */
    private static boolean copyOldFilesToNewDirectory(Context con)
    {
        File appOldFolder = new File(getOldAppDataDirPath(con));
        File appNewFolder = new File(getAppDataDirPath(con));

        if (!appNewFolder.exists())
        {
            appNewFolder.mkdirs();
        }

        try
        {
            copyDirectoryOneLocationToAnotherLocation(appOldFolder, appNewFolder);
            return true;
        }
        catch (IOException ioe)
        {
            return false;
        }
    }

    /**
     * Recursively mirrors sourceLocation into targetLocation. Directories are recreated and files
     * are copied byte for byte. The first IOException stops the walk and is thrown to the caller.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory())
        {
            if (!targetLocation.exists())
            {
                // mkdir creates only the last path level. That is enough here because the
                // recursion has already created each parent before it reaches the children.
                targetLocation.mkdir();
            }
            // The same child names build both the source path and the target path, so the folder
            // layout is mirrored exactly.
            String[] children = sourceLocation.list();

            for (int i=0; i<sourceLocation.listFiles().length; i++)
            {
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        }
        else
        {

            InputStream in = new FileInputStream(sourceLocation);
            // FileOutputStream truncates an existing target, so a file of the same name already in
            // the new folder is overwritten.
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from in stream to out stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop copies at most 1024 bytes per pass
            // until the source is used up.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }




	/**
	 * Reads settings.txt from the data directory into this instance and returns true when reading
	 * and parsing finished without an exception.
	 */
	public boolean loadSettings(Context context) {

		this.seContext = context;

		String sAppPath = getAppDataDirPath(context);
		String aBuffer = "";
		boolean bReturn = false;

		try {

			File path = new File(sAppPath);
			if (path.exists() == false) {
				// Creating the folder and an empty file means a first run reads nothing instead of
				// failing. The empty buffer leaves every field at its default, and the method
				// still returns true.
				path.mkdirs();
			}

			File path1 = new File(sAppPath + "/settings.txt");
			path1.createNewFile();

			FileInputStream fIn = new FileInputStream(path1);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));

			String aDataRow = "";

			while ((aDataRow = myReader.readLine()) != null) {
				// Lines are joined with no separator. The parser looks only at '=' and '#', so
				// line breaks in the file do not change the result.
				aBuffer += aDataRow;
			}
			// A parse error such as a NumberFormatException lands in the catch below. Fields
			// parsed before the error keep their new values, and the method returns false.
			getContentFromFile(aBuffer);

			myReader.close();
			bReturn = true;

		} catch (Exception e) {
			// loading failed, settings keep their current values
		}

		return bReturn;
	}

	/**
	 * Overwrites settings.txt with every field as key=value pairs. Any exception is swallowed, so
	 * the caller cannot tell whether the save failed.
	 */
	public void saveSettings(Context context) {
		
		String sAppPath = getAppDataDirPath(context);
		String settingsString = "";
		// The order must match the iValue numbering in getContentFromFile, because keys are never
		// read back; for example, the fifth pair is always parsed as the long firstTimeAutoClean,
		// whatever its key says. The final '#' is required: the parser stores a value only when it
		// reaches '#', so without it the twentieth value would be dropped.
		settingsString = "isAutoCleanUpActivated=" + isAutoCleanUpActivated
				+ "#isEndAppsChecked=" + isEndAppsChecked
				+ "#isCleanCacheChecked=" + isCleanCacheChecked
				+ "#showToast=" + showToast
				+ "#firstTimeAutoClean=" + firstTimeAutoClean
				+ "#isOneClickEndAppsChecked=" + isOneClickEndAppsChecked
				+ "#isOneClickCleanCacheChecked=" + isOneClickCleanCacheChecked
				+ "#isOneClickDeleteBrowserFileChecked=" + isOneClickDeleteBrowserFileChecked
				+ "#isUseWhitelistChecked=" + isUseWhitelistChecked 
				+ "#valueSpinHours=" + valueSpinHours
				+ "#valuespinMinutes=" + valueSpinMinutes
				+ "#isWidgetEnabled=" + isWidgetEnabled
				+ "#widgetUpdateInterval=" + widgetUpdateInterval
				+ "#endEverythingOnAutoStart=" + endEverythingOnAutoStart
				+ "#isAutoCleanEndAppsChecked=" + isAutoCleanEndAppsChecked
				+ "#isAutoCleanCleanCacheChecked=" + isAutoCleanCleanCacheChecked
				+ "#isAutoCleanDeleteBrowserFileChecked=" + isAutoCleanDeleteBrowserFileChecked
				+ "#isAutoCleanUseWhitelistChecked=" + isAutoCleanUseWhitelistChecked
				+ "#isDeleteSelectedFoldersChecked=" + isDeleteSelectedFoldersChecked
				+ "#isOneClickDeleteFoldersChecked=" + isOneClickDeleteFoldersChecked
                + "#";

        try 
		{  
			File myFile = new File(sAppPath + "/settings.txt");  
			if (!myFile.exists()) 
			{  
				myFile.getParentFile().mkdirs();  
				myFile.createNewFile();  
			} 
			
			// FileOutputStream replaces the whole file on every save rather than appending to it.
			FileOutputStream fOut = new FileOutputStream(myFile);  
			OutputStreamWriter outWriter = new OutputStreamWriter(fOut);  
			outWriter.write(settingsString.toCharArray());
			outWriter.close();  

			fOut.close();  
		} 
		catch (Exception e) 
		{
		}
	}

	// values are read in the order in which saveSettings writes them
	public void getContentFromFile(String sLine) {
		// iStartString follows the index just after the latest '=', and iValue counts the '#'
		// terminators. The n-th pair therefore feeds the n-th case below, whatever its key is.
		int iStartString = 0;
		int iValue = 1;
		// Starting at index 1 loses nothing for files written by saveSettings, because index 0 is
		// always the first letter of the first key.
		for (int i = 1; i < sLine.length(); i++) {

			if (sLine.charAt(i) == '=') {
				iStartString = i + 1;
			}

			if (sLine.charAt(i) == '#') {

				if (iValue == 1) {
					// A boolean is decided only by the first character of the value. Example:
					// "isAutoCleanUpActivated=true#" has '=' at 22 and '#' at 27, so substring(23,
					// 26) is "tru"; its 't' sets true. "false" gives "fals", so the flag is set
					// false.
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isAutoCleanUpActivated = true;
					} else {
						this.isAutoCleanUpActivated = false;
					}
				}
				if (iValue == 2) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isEndAppsChecked = true;
					} else {
						this.isEndAppsChecked = false;
					}
				}
				if (iValue == 3) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isCleanCacheChecked = true;
					} else {
						this.isCleanCacheChecked = false;
					}
				}
				if (iValue == 4) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.showToast = true;
					} else {
						this.showToast = false;
					}
				}
				if (iValue == 5) {
					// Numeric values take the whole substring up to '#'. For example,
					// "firstTimeAutoClean=0#" yields "0". Non-numeric text throws, and the
					// exception reaches loadSettings.
					this.firstTimeAutoClean = Long.parseLong(sLine.substring(iStartString, i));
				}
				if (iValue == 6) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isOneClickEndAppsChecked = true;
					} else {
						this.isOneClickEndAppsChecked = false;
					}
				}	
				if (iValue == 7) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isOneClickCleanCacheChecked = true;
					} else {
						this.isOneClickCleanCacheChecked = false;
					}
				}	
				if (iValue == 8) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isOneClickDeleteBrowserFileChecked = true;
					} else {
						this.isOneClickDeleteBrowserFileChecked = false;
					}
				}
				if (iValue == 9) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isUseWhitelistChecked = true;
					} else {
						this.isUseWhitelistChecked = false;
					}
				}
				if (iValue == 10) {
					// Hours and minutes go through their setters, which store the parsed int
					// unchanged.
					this.setValueSpinHours(Integer.parseInt(sLine.substring(iStartString, i)));
				}	
				if (iValue == 11) {
					this.setValueSpinMinutes(Integer.parseInt(sLine.substring(iStartString, i)));
				}	
				if (iValue == 12) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isWidgetEnabled = true;
					} else {
						this.isWidgetEnabled = false;
					}
				}	
				if (iValue == 13) {
					// The thirteenth value becomes the widget interval, again through its setter.
					this.setWidgetUpdateInterval(Integer.parseInt(sLine.substring(iStartString, i)));
				}
				if (iValue == 14) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.endEverythingOnAutoStart = true;
					} else {
						this.endEverythingOnAutoStart = false;
					}
				}
				if (iValue == 15) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isAutoCleanEndAppsChecked = true;
					} else {
						this.isAutoCleanEndAppsChecked = false;
					}
				}
				if (iValue == 16) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isAutoCleanCleanCacheChecked = true;
					} else {
						this.isAutoCleanCleanCacheChecked = false;
					}
				}
				if (iValue == 17) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isAutoCleanDeleteBrowserFileChecked = true;
					} else {
						this.isAutoCleanDeleteBrowserFileChecked = false;
					}
				}
				if (iValue == 18) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isAutoCleanUseWhitelistChecked = true;
					} else {
						this.isAutoCleanUseWhitelistChecked = false;
					}
				}
				if (iValue == 19) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isDeleteSelectedFoldersChecked = true;
					} else {
						this.isDeleteSelectedFoldersChecked = false;
					}
				}
				if (iValue == 20) {
					if (sLine.substring(iStartString, i-1).charAt(0) == 't') {
						this.isOneClickDeleteFoldersChecked = true;
					} else {
						this.isOneClickDeleteFoldersChecked = false;
					}
				}

				// Pairs beyond the twentieth only advance iValue and are ignored. A string with
				// fewer pairs leaves the remaining fields untouched.
				iValue++;
			}

		}
	}

    /**
     * Writes strToWrite to <dataDir>/<strFileName>.txt, replacing any earlier content. ".txt" is
     * always appended to the name, and errors are only printed.
     */
    public static void quickWriteFile(Context con,String strToWrite,String strFileName){

        try 
		{  
			BufferedWriter fw = new BufferedWriter(new FileWriter(getAppDataDirPath(con) + "/" + strFileName + ".txt"));  
            
  
			fw.write(strToWrite);
			fw.close();
			  
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * Writes one package name per line to whitelist.txt, replacing the previous list. The list's
	 * order and any duplicates are kept.
	 */
	public static void saveWhiteList(ArrayList<String> whiteList,Context mContext) {

		try 
		{  
			File myFile = new File(getAppDataDirPath(mContext) + "/whitelist.txt");  
			if (!myFile.exists()) 
			{  
				myFile.getParentFile().mkdirs();  
				myFile.createNewFile();  
			} 
			
			FileWriter fw = new FileWriter(myFile);  
            
            BufferedWriter bw = new BufferedWriter(fw);  
  
			for (String packageName : whiteList) 
			{  
				bw.write(packageName);  
				bw.newLine();  
				bw.flush();  
			}  
			
			bw.close();  
			  
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the whitelist from whitelist.txt. When bRemoveEmptyEntries is true, it also drops
	 * packages that are no longer installed and saves the shorter list.
	 */
	public static ArrayList<String> getWhiteList(Context context, boolean bRemoveEmptyEntries) {
		
		boolean createNew = false;
		
		ArrayList<String> whiteList = new ArrayList<String>();
		try 
		{  
			BufferedReader reader = new BufferedReader(new FileReader(getAppDataDirPath(context) + "/whitelist.txt"));  
  
			String packageName;  
			while ((packageName = reader.readLine()) != null) 
			{  
				whiteList.add(packageName);  
			}  
  
			reader.close();  
  
		} 
		catch (FileNotFoundException e) 
		{  
			// A missing file, or a read error even after some lines were read, marks the list to
			// be rebuilt from the prefilled packages.
			createNew = true;
			e.printStackTrace();
		} 
		catch (IOException e) 
		{  
			createNew = true;
			e.printStackTrace();
		}

		if(whiteList == null || createNew)
		{
			whiteList = new ArrayList<String>();

            //iterate over all prefilled apps (launchers, Elnevex apps, etc)
            for (int i = 0; i < prefillWhitelistedApps.length; i++) {

                //check if installed, then add to whitelist
                if(GeneralUtils.isAppInstalled(context,prefillWhitelistedApps[i])) whiteList.add(prefillWhitelistedApps[i]);
            }
			
	    	// Saving the seeded list means later calls read the file instead of seeding again, so
	    	// prefilled apps installed afterwards are not added.
	    	AppSettings.saveWhiteList(whiteList,context);
		}

        ArrayList<String> whiteListChecked;		

		// Filtering builds a new list and keeps the stored order. Without filtering, the list read
		// from the file is returned as is.
		if(bRemoveEmptyEntries)
		{
            whiteListChecked = new ArrayList<String>();

			boolean changedList = false;

			List<PackageInfo> packages = CleanUtils.getInstalledApps(context);
			for (int i = 0; i < whiteList.size(); i++)
			{			
				String packageName = whiteList.get(i);
				boolean bFound = false;
				
				for (PackageInfo app : packages)
				{
					// Each stored entry is compared with every installed package, so the cost is
					// the whitelist size times the installed count.
					if(app.packageName.equals(packageName))
					{
						whiteListChecked.add(whiteList.get(i));
						bFound = true;
					}
				}
				
				// One missing package is enough to mark the list for rewriting.
				if(bFound == false)
				{			
					changedList = true;
				}
			}
			
			if(changedList == true) 
			{
				// The file is rewritten only when at least one entry was dropped, so a fully
				// installed whitelist causes no write.
				AppSettings.saveWhiteList(whiteListChecked,context);
			}
			
		}
		else
		{
            whiteListChecked = whiteList;
		}
		return whiteListChecked;
	}


	/**
	 * Returns the set stored in junkwhitelist.txt. If the file is missing or unreadable, it writes
	 * an empty file and returns an empty set. Reading through a HashSet removes duplicate lines.
	 */
	public static HashSet<String> getJunkWhitelist(Context context)
	{
		boolean createNew = false;
		
		HashSet<String> whiteList = new HashSet<String>();
		try 
		{  
			BufferedReader reader = new BufferedReader(new FileReader(getAppDataDirPath(context) + "/junkwhitelist.txt"));  
  
			String packageName;  
			while ((packageName = reader.readLine()) != null) 
			{  
				System.out.println("LINE: " + packageName + "\n");  
				whiteList.add(packageName);  
			}  
  
			reader.close();  
  
		} 
		catch (FileNotFoundException e) 
		{  
			createNew = true;
			e.printStackTrace();
		} 
		catch (IOException e) 
		{  
			createNew = true;
			e.printStackTrace();
		}

		if(whiteList == null || createNew)
		{
			whiteList = new HashSet<String>();

			// Creating the empty file lets later calls read it instead of taking the error path
			// again.
			AppSettings.saveJunkWhitelist(whiteList, context);
		}

		return whiteList;
	}
	
	/**
	 * Writes the set one entry per line, replacing the file. HashSet iteration order is
	 * unspecified, so line order may change between saves.
	 */
	public static void saveJunkWhitelist(HashSet<String> whiteList,Context mContext)
	{

		try 
		{  
			File myFile = new File(getAppDataDirPath(mContext) + "/junkwhitelist.txt");  
			if (!myFile.exists()) 
			{  
				myFile.getParentFile().mkdirs();  
				myFile.createNewFile();  
			} 
			
			FileWriter fw = new FileWriter(myFile);  
            
            BufferedWriter bw = new BufferedWriter(fw);  
  
			for (String packageName : whiteList) 
			{  
				bw.write(packageName);  
				bw.newLine();  
				bw.flush();  
			}  
			
			bw.close();  
			  
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as getJunkWhitelist, but it keeps file order and duplicates in an ArrayList. A
	 * missing or unreadable file is replaced by an empty one.
	 */
	public static ArrayList<String> getNotSuspiciousList(Context context)
	{
		boolean createNew = false;
		ArrayList<String> whiteList = new ArrayList<String>();
		try 
		{  
			BufferedReader reader = new BufferedReader(new FileReader(getAppDataDirPath(context) + "/notsuspicious.txt"));  
  
			String packageName;  
			while ((packageName = reader.readLine()) != null) 
			{  
				System.out.println("LINE: " + packageName + "\n");  
				whiteList.add(packageName);  
			}  
  
			reader.close();  
  
		} 
		catch (FileNotFoundException e) 
		{  
			createNew = true;
			e.printStackTrace();
		} 
		catch (IOException e) 
		{  
			createNew = true;
			e.printStackTrace();
		}

		if(createNew)
		{
			whiteList = new ArrayList<String>();

			AppSettings.saveNotSuspiciousList(whiteList, context);
		}

		return whiteList;
	}
	
	/**
	 * Writes the list one entry per line to notsuspicious.txt, replacing its earlier content.
	 */
	public static void saveNotSuspiciousList(ArrayList<String> whiteList,Context mContext)
	{

		try 
		{  
			File myFile = new File(getAppDataDirPath(mContext) + "/notsuspicious.txt");  
			if (!myFile.exists()) 
			{  
				myFile.getParentFile().mkdirs();  
				myFile.createNewFile();  
			} 
			
			FileWriter fw = new FileWriter(myFile);  
            
            BufferedWriter bw = new BufferedWriter(fw);  
  
			for (String packageName : whiteList) 
			{  
				bw.write(packageName);  
				bw.newLine();  
				bw.flush();  
			}  
			
			bw.close();  
			  
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Storage of deleted apps is handled entirely by Tracking; this only forwards the arguments.
	 */
	public static void saveDeletedAppsList(ArrayList<String> alDeletedAppsList,Context mContext, List<AppManagerRow> items)
	{
		Tracking.saveDeletedAppsList(alDeletedAppsList, mContext, items);
	}
	
	/**
	 * Wraps the single row in a one-element list so both overloads go through the same Tracking
	 * call.
	 */
	public static void saveDeletedAppsList(ArrayList<String> alDeletedAppsList,Context mContext, AppManagerRow appRow)
	{
		ArrayList<AppManagerRow> alAppRow = new ArrayList<AppManagerRow>();
		alAppRow.add(appRow);
		
		Tracking.saveDeletedAppsList(alDeletedAppsList, mContext, alAppRow);
	}

	/**
	 * Forwards to Tracking, which owns the deleted-apps storage.
	 */
	public static ArrayList<String> getDeletedAppsList(Context context)
	{		
		return Tracking.getDeletedAppsList(context);
	}
	
	/**
	 * Writes the auto-start list to autostartlist.txt, one package per line, replacing earlier
	 * content.
	 */
	public static void saveEndOnAutoStartList(ArrayList<String> endOnAutoStartList,Context mContext)
	{
		File myFile = null;
		try 
		{  
			myFile = new File(getAppDataDirPath(mContext) + "/autostartlist.txt");  
			if (!myFile.exists()) 
			{  
				myFile.getParentFile().mkdirs();  
				myFile.createNewFile();  
			} 
			
			FileWriter fw = new FileWriter(myFile);  
            
            BufferedWriter bw = new BufferedWriter(fw);
  
			for (String packageName : endOnAutoStartList) 
			{  
				bw.write(packageName);  
				bw.newLine();  
				bw.flush();  
			}  	
			bw.close();  
			  
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing file gives an empty list and no file is created. A read error returns null
	 * instead, so callers must handle both an empty list and null.
	 */
	public static ArrayList<String> getEndOnAutoStartList(Context context)
	{
		ArrayList<String> whiteList = new ArrayList<String>();
		try 
		{  
			
			File myFile = new File(getAppDataDirPath(context) + "/autostartlist.txt"); 
			
			if (myFile.exists())
			{
				BufferedReader reader = new BufferedReader(new FileReader(myFile.getAbsolutePath()));  
	  
				String packageName;  
				while ((packageName = reader.readLine()) != null) 
				{   
					whiteList.add(packageName);  
				}  
	  
				reader.close(); 
				return whiteList;
			} 
			else
			{
				return whiteList;
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Stores one encrypted record of a clicked app, but only when no installed package has that
	 * exact name. Each stored record also updates the statistics.
	 */
	public static void rememberClickedApp(Context cont, String packageName,String installer)
	{
        //only remember click, if not installed app
        boolean alreadyInstalled = false;
        List<PackageInfo> packages = CleanUtils.getInstalledApps(cont);
        for (PackageInfo app : packages) {
            if(app.packageName.equals(packageName)) alreadyInstalled = true;
        }

        if(!alreadyInstalled){

            Statistics stats = new Statistics(cont);
            // Passes 1L to setRememberedApps and then saves the statistics with false.
            stats.setRememberedApps(1L);
            stats.saveStatistics(false);

            File myFile;
            try
            {
                myFile = new File(getAppDataDirPath(cont) + "/remapp.s");
                if (!myFile.exists())
                    {
                    myFile.getParentFile().mkdirs();
                    myFile.createNewFile();
                }

                FileWriter fw = new FileWriter(myFile);

                BufferedWriter bw = new BufferedWriter(fw);

                // FileWriter truncates the file, so only the most recent remembered app is kept.
                // It is stored as one encrypted line built from "package#installer;".
                bw.write(Cryptic.encrypt(packageName + "#" + installer + ";"));

                bw.newLine();
                bw.flush();

                bw.close();

            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

	}
	
	/**
	 * Returns the Cryptic.decrypt result for the stored line. The result is null when remapp.s is
	 * missing or reading it fails.
	 */
	public static String getRememberedClickedApp(Context cont)
	{
        File myFile = new File(getAppDataDirPath(cont) + "/remapp.s");
        String packageName = null;

        if (myFile.exists())
        {
            BufferedReader reader;
            try
            {
                reader = new BufferedReader(new FileReader(myFile));

                String encryptedPackage;

                // Only the first line is read, matching the single line rememberClickedApp writes.
                encryptedPackage = reader.readLine();

                reader.close();

                packageName = Cryptic.decrypt(encryptedPackage);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		return packageName;
	}
	
	/**
	 * Base folder for every file in this class except the old migration source;
	 * ApplicationInfo.dataDir is the app's private data directory.
	 */
	public static String getAppDataDirPath(Context context)
	{
		return context.getApplicationInfo().dataDir;
	}

    public static String getOldAppDataDirPath(Context context)
    {
        // External-storage root plus the app_name string resource. This is the source folder that
        // checkOldDirectory migrates from.
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getString(R.string.app_name);
    }

	/**********************************************
	* DATALAYER
	**********************************************/
	
	public AppSettings()
	{
	}	
	
	/**
	 * isActivatedChecked and isAutoCleanUpActivated read the same field, and both setters below
	 * write it.
	 */
	public boolean isActivatedChecked() {
		return isAutoCleanUpActivated;
	}

	/**
	 * Alias of setAutoCleanUpActivated; both change the first value that saveSettings writes.
	 */
	public void setActivatedChecked(boolean isActivatedChecked) {
		this.isAutoCleanUpActivated = isActivatedChecked;
	}

	public boolean isEndAppsChecked() {
		return isEndAppsChecked;
	}

	public void setEndAppsChecked(boolean isEndAppsChecked) {
		this.isEndAppsChecked = isEndAppsChecked;
	}

	public boolean isCleanCacheChecked() {
		return isCleanCacheChecked;
	}

	public void setCleanCacheChecked(boolean isCleanCacheChecked) {
		this.isCleanCacheChecked = isCleanCacheChecked;
	}

	public boolean isToastShown() {
		return showToast;
	}

	public void setShowToast(boolean toastShown) {		
		this.showToast = toastShown;
	}

	public long getFirstTimeAutoClean() {
		return firstTimeAutoClean;
	}

	public void setFirstTimeAutoClean(long firstTimeAutoClean) {
		this.firstTimeAutoClean = firstTimeAutoClean;
	}
	
	public boolean isAutoCleanUpActivated() {
		return isAutoCleanUpActivated;
	}

	public void setAutoCleanUpActivated(boolean isAutoCleanUpActivated) {
		this.isAutoCleanUpActivated = isAutoCleanUpActivated;
	}

	public boolean isOneClickEndAppsChecked() {
		return isOneClickEndAppsChecked;
	}

	public void setOneClickEndAppsChecked(boolean isOneClickEndAppsChecked) {
		this.isOneClickEndAppsChecked = isOneClickEndAppsChecked;
	}

	public boolean isOneClickCleanCacheChecked() {
		return isOneClickCleanCacheChecked;
	}

	public void setOneClickCleanCacheChecked(boolean isOneClickCleanCacheChecked) {
		this.isOneClickCleanCacheChecked = isOneClickCleanCacheChecked;
	}

	public boolean isOneClickDeleteBrowserFileChecked() {
		return isOneClickDeleteBrowserFileChecked;
	}

	public void setOneClickDeleteBrowserFileChecked(boolean isOneClickDeleteBrowserFileChecked) {
		this.isOneClickDeleteBrowserFileChecked = isOneClickDeleteBrowserFileChecked;
	}

	public boolean isUseWhitelistChecked() {
		return this.isUseWhitelistChecked;
	}

	public void setUseWhitelistChecked(boolean isUseWhitelistChecked) {
		this.isUseWhitelistChecked = isUseWhitelistChecked;
	}

	public int getValueSpinMinutes() {
		return valueSpinMinutes;
	}

	/**
	 * No validation; the value is persisted as the eleventh pair.
	 */
	public void setValueSpinMinutes(int valueSpinMinutes) {
		this.valueSpinMinutes = valueSpinMinutes;
	}

	public int getValueSpinHours() {
		return valueSpinHours;
	}

	/**
	 * No validation; the value is persisted as the tenth pair.
	 */
	public void setValueSpinHours(int valueSpinHours) {
		this.valueSpinHours = valueSpinHours;
	}

	public boolean isWidgetEnabled() {
		return isWidgetEnabled;
	}

	public void setWidgetEnabled(boolean isWidgetEnabled) {
		this.isWidgetEnabled = isWidgetEnabled;
	}
	
	/**
	 * Persisted as the thirteenth pair; any int is accepted.
	 */
	public void setWidgetUpdateInterval(int widgetUpdateIntervall) {
		this.widgetUpdateInterval = widgetUpdateIntervall;
	}
	
	public int getWidgetUpdateInterval()
	{
		return widgetUpdateInterval;
	}
	
	public boolean isEndEverythingOnAutoStart() {
		return endEverythingOnAutoStart;
	}

	/**
	 * Persisted as the fourteenth pair.
	 */
	public void setEndEverythingOnAutoStart(boolean isEndEverythingOnAutoStart) {
		this.endEverythingOnAutoStart = isEndEverythingOnAutoStart;
	}
	
	public boolean isAutoCleanUseWhitelistChecked() {
		return this.isAutoCleanUseWhitelistChecked;
	}

	public void setAutoCleanUseWhitelistChecked(boolean isAutoCleanUseWhitelistChecked) {
		this.isAutoCleanUseWhitelistChecked = isAutoCleanUseWhitelistChecked;
	}
	
	public boolean isAutoCleanEndAppsChecked() {
		return isAutoCleanEndAppsChecked;
	}

	/**
	 * Despite the parameter name, this sets the auto-clean end-apps flag, the fifteenth pair.
	 */
	public void setAutoCleanEndAppsChecked(boolean isAutoCleanOneClickEndAppsChecked) {
		this.isAutoCleanEndAppsChecked = isAutoCleanOneClickEndAppsChecked;
	}

	public boolean isAutoCleanCleanCacheChecked() {
		return isAutoCleanCleanCacheChecked;
	}

	public void setAutoCleanCleanCacheChecked(boolean isAutoCleanOneClickCleanCacheChecked) {
		this.isAutoCleanCleanCacheChecked = isAutoCleanOneClickCleanCacheChecked;
	}

	public boolean isAutoCleanDeleteBrowserFileChecked() {
		return isAutoCleanDeleteBrowserFileChecked;
	}

	public void setAutoCleanDeleteBrowserFileChecked(boolean isAutoCleanOneClickDeleteBrowserFileChecked) {
		this.isAutoCleanDeleteBrowserFileChecked = isAutoCleanOneClickDeleteBrowserFileChecked;
	}
	
	public boolean isOneClickDeleteFoldersChecked()
	{
		return this.isOneClickDeleteFoldersChecked;
	}
	
	/**
	 * Persisted as the twentieth and last pair, so it relies on the final '#' that saveSettings
	 * writes.
	 */
	public void setOneClickDeleteFoldersChecked(boolean isChecked)
	{
		this.isOneClickDeleteFoldersChecked = isChecked;
	}
	
	public boolean isDeleteSelectedFoldersChecked()
	{
		return this.isDeleteSelectedFoldersChecked;
	}
	
	/**
	 * Persisted as the nineteenth pair.
	 */
	public void setDeleteSelectedFoldersChecked(boolean isChecked)
	{
		this.isDeleteSelectedFoldersChecked = isChecked;
	}
	
}
