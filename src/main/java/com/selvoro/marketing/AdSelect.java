package com.selvoro.marketing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.selvoro.util.ServerComm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class AdSelect {

	public static final String BANNER = "bn";
	public static final String APPSPOT = "as";
	public static final String VIDEO = "vo";
	public static final String INTERSTITIAL = "it";
	public static final String APPOSTER = "ap";
	public static final String POSTAD = "pp";
	public static final String PREAD = "pp";
	public static final String MEDIA_ROOT = "kc_sys_media1";
	public static final String MEDIA_ROOT_LOCAL = "kc_sys_media";
	
	private Context context;
	private String apkName;
	private Random rnd;
	private File mediaRoot;
	
	public AdSelect(Context context) {
		this.context = context;
		apkName = null;
		rnd = new Random();
		// The path is built once here; later changes to external storage are not picked up by this
		// instance.
		mediaRoot = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + MEDIA_ROOT);
		logMessage("mediaRoot Exists: " + mediaRoot.exists());
	}
	
	/**
	 * Creates cache of all media types
	 */
	public void createCache() {
		createCache(BANNER);
		createCache(INTERSTITIAL);
		createCache(APPSPOT);
		createCache(VIDEO);
		createCache(APPOSTER);
		createCache(PREAD);
	}

	/**
	 * Returns a bitmap of an ad based on the request type and file name
	 * @param mediaType String containing the media type
	 * @param fileName String containing the file name to use
	 * @return Bitmap object
	 */
	public Bitmap getNamedCachedAd(String mediaType, String fileName) {
		Bitmap adBitmap = null;
		
		// Every branch sets apkName, so a failed lookup clears the name of any earlier ad.
		if(fileName != null) {
			File adFilePath = new File(mediaRoot + File.separator + mediaType + File.separator + fileName);	
	
			if(adFilePath.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				apkName = fileName;
				adBitmap = BitmapFactory.decodeFile(adFilePath.getAbsolutePath(), options);
			} else {
				apkName = null;
			}
			
		} else {
			apkName = null;
		}
		
		return adBitmap;
	}
	
	/**
	 * Returns a Bitmap of an ad based on the supplied ad type
	 * @param mediaType String containing the media type
	 * @return Bitmap object
	 */
	public Bitmap getCachedAd(String mediaType) {
		return getCachedAd(mediaType, null);
	}
	
	/**
	 * Returns a bitmap of an ad based on the request type and file name
	 * @param mediaType String containing the media type
	 * @param adFileName String containing the file name to use
	 * @return Bitmap object
	 */
	public Bitmap getCachedAd(String mediaType, String adFileName) {
		// When the named file is missing, this falls through to a random pick instead of returning
		// null.
		if(adFileName != null) {
			File adFilePath = new File(mediaRoot.getAbsolutePath() + File.separator + mediaType + File.separator + adFileName);	
	
			if(adFilePath.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				apkName = adFileName;
				return BitmapFactory.decodeFile(adFilePath.getAbsolutePath(), options);
			}
		}
		
		File dir = new File(mediaRoot + File.separator + mediaType);
		if(dir.exists()) {
			ArrayList<File> mediaList = new ArrayList<File>();
			File[] listFile = dir.listFiles();
			
			for(int i = 0; i < listFile.length; i++) {
				if(!listFile[i].getName().endsWith(".nomedia")) {
					// The name is cut at its last dot and then at its last underscore before the
					// package check, so "com.example.app_landscape.png" is compared as
					// "com.example.app".
					String currentFile = listFile[i].getName().substring(0, listFile[i].getName().lastIndexOf(".")).trim();
					if(currentFile.lastIndexOf("_") > -1) {
						currentFile = currentFile.substring(0, currentFile.lastIndexOf("_"));
					}
					//Skip ads that advertise this app itself
					if((currentFile.indexOf(context.getPackageName()) == -1) && (currentFile.length() > 0)) {
						mediaList.add(listFile[i]);
					}
				}
			}
			
			if(mediaList.size() == 0) {
				apkName = null;
				return null;
			} else {
				//Remove all landscape images
				for(int i = mediaList.size() - 1; i >= 0; i--) {
					if(mediaList.get(i).getName().indexOf("_landscape") > -1) {
						mediaList.remove(i);
					}
				}
				if(mediaList.size() == 0) {
					apkName = null;
					return null;
				}
				// The pick is uniform over the remaining portrait files; a fresh Random draw is
				// made on every call.
				File fetched = mediaList.get(rnd.nextInt(mediaList.size()));
				// The full file name, extension included, is stored so getAdName can strip the
				// extension later.
				apkName = fetched.getName();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				
				return BitmapFactory.decodeFile(fetched.getAbsolutePath(), options);
			}
		} else {
			logMessage("Error 5: " + "!dir.exists()");
			apkName = null;
			return null;
		}		
	}
	
	/**
	 * Returns the name of the last ad loaded, without its extension
	 * @return String containing name of the ad
	 */
	public String getAdName() {
		// A name with no dot yields null even though an ad was loaded; only the part before the
		// last dot is returned, so "a.b.png" gives "a.b".
		if((apkName != null) && (apkName.indexOf(".") > -1)) {
			return apkName.substring(0, apkName.lastIndexOf("."));
		} else {
			return null;
		}
	}
	
	/**
	 * Adds the supplied bitmap to the cache with the supplied name
	 * @param adBitmap Bitmap object
	 * @param adName String containing the file name to use
	 * @param mediaType String containing the media type
	 */
	public void addAdToCache(Bitmap adBitmap, String adName, String mediaType) {
		File adFilePath = new File(mediaRoot + File.separator + mediaType + File.separator + adName);	
		// An existing file with the same name is never replaced, so a changed image needs a new
		// name.
		if(!adFilePath.exists()) {
			FileOutputStream out = null;
			Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
			// Only a ".png" ending, in any case, selects PNG; every other name is written as JPEG
			// at quality 100.
			if(adName.substring(adName.length() - 4).equalsIgnoreCase(".png")) {
				outputFormat = Bitmap.CompressFormat.PNG;
			}
			try {
				out = new FileOutputStream(adFilePath.getAbsolutePath());
				adBitmap.compress(outputFormat, 100, out);
			} catch (FileNotFoundException e) {
				
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Creates cache of the specific provided media type
	 * @param mediaType String containing the media type
	 */
	private void createCache(String mediaType) {
		// The root folder, with any missing parents, and its ".nomedia" marker are made once,
		// before any media subfolder.
		if (!mediaRoot.exists()) {
			// The storage check runs only when the root is missing, so at most once per fresh
			// install or wipe.
			checkRootDir();
			mediaRoot.mkdirs();
			try {
				new File(mediaRoot + File.separator + ".nomedia").createNewFile();
			} catch (IOException e) {
				logMessage(e.getMessage());
			}
		}
		File dir = new File(mediaRoot + File.separator + mediaType);
		if (!dir.exists()) {
			dir.mkdir();
			try {
				new File(dir + File.separator + ".nomedia").createNewFile();
			} catch (IOException e) {
				logMessage("Error 1: " + e.getMessage());
			}
		}
		// A count of one means the folder holds only the ".nomedia" marker, so the bundled assets
		// are copied in; any other count leaves the folder as it is.
		if (dir.listFiles().length == 1) {
			String[] fileList = null;
			try {
				fileList = context.getAssets().list(MEDIA_ROOT_LOCAL + File.separator + mediaType);
			} catch (IOException e) {
				logMessage("Error 2: " + e.getMessage());
			}
			for (int i = 0; i < fileList.length; i++) {
				try {
					File outFile = new File(mediaRoot + File.separator + mediaType, fileList[i]);
					// Files already present are not overwritten, so a partially filled folder
					// keeps its existing copies.
					if (!outFile.exists()) {
						InputStream in = null;
						OutputStream out = null;
						try {
							in = context.getAssets().open(MEDIA_ROOT_LOCAL+ File.separator + mediaType + File.separator + fileList[i]);
							out = new FileOutputStream(outFile);
							// Data is copied in 1 KB chunks until read returns -1 at end of
							// stream.
							byte[] buffer = new byte[1024];
							int read;
							while ((read = in.read(buffer)) != -1) {
							  out.write(buffer, 0, read);
							}
						} finally {
							if (in != null) {
								in.close();
							}
							if (out != null) {
								out.close();
							}
						}
					}
				} catch (IOException e) {
					logMessage("Error 3: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Reports the storage path to the server when none of the known data directories exist
	 */
	private void checkRootDir() {
		String[] pathsToCheck = new String[] { "/mnt/sdcard/Android/data", "/sdcard/Android/data",
				"/storage/sdcard0/Android/data" };

		boolean foundExist = false;

		// The loop does not stop at the first hit; any one existing path is enough to skip the
		// report.
		for (int i = 0; i < pathsToCheck.length; i++) {
			if (new File(pathsToCheck[i]).exists()) {
				foundExist = true;
			}
		}

		if (!foundExist) {
			// The context is cast to Activity here, so this path requires that AdSelect was built
			// with an Activity.
			ServerComm servObj = new ServerComm((Activity) context);
			String url = "https://android.adhost.example/android/ad/videoad/log_system_messages.pl?message_type=file_path&"
					+ "source=n&message=" + URLEncoder.encode(Environment.getExternalStorageDirectory().getAbsolutePath()) + "&"
					+ UserInfos.UserParams(context);

			logMessage(url);
			servObj.setServerUrl(url);
			servObj.setMethod(ServerComm.Method.METHOD_GET);
			servObj.setProtocol(ServerComm.Protocol.PROTOCOL_HTTPS);
			servObj.connect(null);
		}

	}
	
	/**
	 * Writes a message to stdout
	 * @param message String containing the message to display
	 */
	private static void logMessage(String message) {
		// Each line of a multi-line message gets its own "[AdSelect]" prefix.
		if(message.indexOf("\n") > -1) {
			String[] msgArray = message.split("\n");
			for(int i = 0; i < msgArray.length; i++) {
				System.out.println("[AdSelect] " + msgArray[i]);
			}
		} else {
			System.out.println("[AdSelect] " + message); 
		}
	}
	
} //End class
