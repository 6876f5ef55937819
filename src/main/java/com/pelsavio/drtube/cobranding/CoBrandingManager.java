/*
 * Process-wide singleton that copies branding image files out of the app's own APK into a
 * res_files folder under the app data directory, then resolves per-locale image files from there.
 * Construction first inspects the device configuration, which sets the static tablet flag. It then
 * computes both paths and, if Config says nothing is installed yet, installs and records that
 * flag. installFromZipFile overlays a downloaded package and marks it in Config, so upgrade()
 * leaves it alone until rollbackToDefaultFiles reinstalls the APK files and clears the mark.
 * getDrawable goes through getFilePath, which reinstalls defaults when even the unlocalized file
 * is missing.
 */
package com.pelsavio.drtube.cobranding;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.pelsavio.drtube.LangMapping;
import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.LogInformation;
import com.pelsavio.drtube.cobranding.data.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CoBrandingManager {

	private static final String LOG_TAG = LogInformation
			.makeLogTag(CoBrandingManager.class);

	/**
	 * Created once by the first getInstance call; that call's Context is kept for the life of the
	 * process, and later calls ignore their argument.
	 */
	private static CoBrandingManager mInstance = null;
	/**
	 * Written by sysInfoDump. installDefaultsFiles reads it to decide which APK folders to copy.
	 */
	private static boolean isTablet = false;
	private Context mContext = null;
	private boolean isDebug = false;

	private String APK_FILE_PATH;
	/**
	 * Built by getAppDataDir with a trailing separator, so RES_FILE_PATH + RES_FILES gives a path
	 * such as ".../res_files".
	 */
	private String RES_FILE_PATH;

	private static final String APK_FILE_RESOURCE_PREFIX = "assets/resources/";
	private static final String APK_FILE_RESOURCE_HDPI_PREFIX = "assets/resources/hdpi/";
	private static final String APK_FILE_RESOURCE_XLARGE_PREFIX = "assets/resources/xhdpi/";

	private static final String RES_FILES = "res_files";

	private CoBrandingManager(Context mContext) {
		this.mContext = mContext;
		Config.setContext(mContext);
		init();
	}

	public static CoBrandingManager getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new CoBrandingManager(mContext);
		}

		return mInstance;
	}

	/**
	 * sysInfoDump must run before install, because install reads isTablet. setPath must also run
	 * first, because install needs both paths.
	 */
	private void init() {
		sysInfoDump(this.mContext);
		setPath(this.mContext);
		boolean installed = Config.isResourceInstalled();
		if (!installed) {
			this.download();
			this.install();
			Config.setResourceInstalled(true);
		}
	}

	/**
	 * Upgrade CoBranding resource in local folder
	 */
	public void upgrade() {
		// Resources that came from a downloaded package are kept; only APK-sourced files are
		// refreshed.
		if (Config.isResourceInstalledFromWSE()) {
			Log.d(LOG_TAG, "CoBranding from WSE, do not local update.");
			return;
		}
		Log.d(LOG_TAG, "Upgrading ...");
		// Only direct children are deleted. If a child is a non-empty directory, its delete and
		// the folder delete return false, and this is only logged.
		File folder = new File(RES_FILE_PATH + RES_FILES);
		if (folder.exists()) {
			File[] children = folder.listFiles();
			if (children != null) {
				for (File child : children) {
					boolean r = child.delete();
					Log.e(LOG_TAG, "Delete " + child.getAbsolutePath()
							+ " return : " + r);
				}
			}
			boolean r = folder.delete();
			Log.d(LOG_TAG, "Delete " + folder.getAbsolutePath() + " return : "
					+ r);
		}
		this.download();
		this.install();
		Config.setResourceInstalled(true);
	}

	/**
	 * Install the default resource files from the APK into the local folder
	 */
	private void install() {
		// checkDirs creates res_files first. Copy failures are only printed, so init and upgrade
		// still mark the resources as installed.
		checkDirs();
		try {
			installDefaultsFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restore local cobranding files to default settings.
	 */
	public void rollbackToDefaultFiles() {
		checkDirs();
		try {
			installDefaultsFiles();
			// The downloaded-package flag is cleared only if the copy did not throw.
			Config.setResourceInstalledFromWSE(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the paths computed at construction; it affects later install, upgrade and lookup
	 * calls only.
	 */
	public void setPath(String resFilePath, String apkFilePath) {
		RES_FILE_PATH = resFilePath;
		APK_FILE_PATH = apkFilePath;
	}

	private void setPath(Context ctx) {
		RES_FILE_PATH = getAppDataDir(ctx);
		APK_FILE_PATH = getApkFilePath(ctx);
	}

	private void checkDirs() {
		// When the app data directory is missing, nothing is created and the copy that follows
		// will fail to write.
		if (!(new File(RES_FILE_PATH).exists())) {
			Log.e(LOG_TAG, "Application home does not exist!");
			return;
		}

		final String[] dirs = { RES_FILES };

		for (int i = 0; i < dirs.length; i++) {
			File d = new File(RES_FILE_PATH + dirs[i]);
			if (!d.exists()) {
				if (!d.mkdir()) {
					Log.e(LOG_TAG,
							"Couldn't create " + RES_FILE_PATH + dirs[i]
									+ " directory!");
				}
			} else {
				Log.d(LOG_TAG,
						"Directory '" + d.getAbsolutePath()
								+ "' already exists!");
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void installDefaultsFiles() throws IOException {
		ZipFile zipFile = null;
		OutputStream out = null;
		try {
			// An 8 KB buffer is reused for every copied entry.
			byte[] buf = new byte[8 * 1024];
			zipFile = new ZipFile(APK_FILE_PATH);
			final Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) zipFile
					.entries();

			String apkPaths[] = null;
			// Tablets copy both the hdpi and xhdpi folders into the same flat res_files folder.
			// Two entries with the same file name, for example hdpi/logo.png and xhdpi/logo.png,
			// both land in res_files/logo.png, and the one later in archive order wins.
			if (isTablet) {
				apkPaths = new String[] { APK_FILE_RESOURCE_HDPI_PREFIX,
						APK_FILE_RESOURCE_XLARGE_PREFIX };
			} else {
				apkPaths = new String[] { APK_FILE_RESOURCE_HDPI_PREFIX };
			}

			while (e.hasMoreElements()) {
				ZipEntry ze = e.nextElement();
				String name = ze.getName();
				int pathsSize = apkPaths.length;
				for (int j = 0; j < pathsSize; j++) {
					String resourcePath = apkPaths[j];
					// Each entry matches at most one prefix, and directory entries (names ending
					// in the separator) are skipped.
					if (name != null && name.startsWith(resourcePath)
							&& !name.endsWith(File.separator)) {
						// The prefix is stripped, so "assets/resources/hdpi/logo.png" becomes
						// "logo.png".
						String realname = name.substring(resourcePath.length());
						File destPath = new File(RES_FILE_PATH + RES_FILES
								+ File.separator);
						if (!destPath.exists()) {
							destPath.mkdirs();
						}
						final File destFile = new File(RES_FILE_PATH
								+ RES_FILES + File.separator + realname);
						destFile.createNewFile();

						int n;
						InputStream inputStream = zipFile.getInputStream(ze);
						// out is kept in the outer scope so the finally block can close a stream
						// left open by a failed copy.
						out = new FileOutputStream(destFile);
						while ((n = inputStream.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						inputStream.close();
						out.close();
						Log.i(LOG_TAG,
								destFile.getAbsolutePath() + "  installed");
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the whole loop; files copied before it stay in place, and the
			// error is only printed.
			ex.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		Log.d(LOG_TAG, "install finish");
	}

	private String getAppDataDir(Context context) {
		String path = null;
		try {
			PackageInfo pkgInf = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			path = pkgInf.applicationInfo.dataDir;
		} catch (Exception e) {
			// If the package lookup fails, the parent of the files directory is used as the app
			// data directory instead.
			path = context.getFilesDir().getParent();
		}
		if (!(path.endsWith(File.separator))) {
			path += File.separator;
		}
		return path;
	}

	private String getApkFilePath(Context context) {
		String path = null;
		// getPackageCodePath returns the path of the installed APK, which installDefaultsFiles
		// opens as a zip archive.
		path = context.getPackageCodePath();
		if (!(path.endsWith(File.separator))) {
			path += File.separator;
		}
		return path;
	}

	private void sysInfoDump(Context context) {
		Configuration config;
		Resources resources;
		Locale locale = Locale.getDefault();

		// The locale is logged only when isDebug is set.
		if (isDebug) {
			Log.i(LOG_TAG, locale.getDisplayCountry());
			Log.i(LOG_TAG, locale.getCountry());
			Log.i(LOG_TAG, locale.getDisplayLanguage());
			Log.i(LOG_TAG, locale.getLanguage());
		}

		resources = context.getApplicationContext().getResources();
		config = resources.getConfiguration();
		locale = config.locale;

		if (isDebug) {
			Log.i(LOG_TAG, locale.getDisplayCountry());
			Log.i(LOG_TAG, locale.getCountry());
			Log.i(LOG_TAG, locale.getDisplayLanguage());
			Log.i(LOG_TAG, locale.getLanguage());
		}

		// check orientation
		switch (config.orientation) {
		case Configuration.ORIENTATION_UNDEFINED:
			Log.i(LOG_TAG, "Orientation undefined");
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			Log.i(LOG_TAG, "Orientation portrait");
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			Log.i(LOG_TAG, "Orientation landscape");
			break;
		default:
			Log.i(LOG_TAG, "Orientation undefined");
		}

		// check screen size
		switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			Log.i(LOG_TAG, "Screen size undefined");
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			Log.i(LOG_TAG, "Screen size small");
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			Log.i(LOG_TAG, "Screen size normal");
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			Log.i(LOG_TAG, "Screen size large");
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			Log.i(LOG_TAG, "Screen size xlarge");
			break;
		default:
			Log.i(LOG_TAG, "Screen size undefined");
			break;
		}

		// check screen size
		switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			isTablet = true;
			break;
		default:
			isTablet = false;
			break;
		}

		// check density
		DisplayMetrics dm = resources.getDisplayMetrics();

		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			Log.i(LOG_TAG, "Density: hdpi");
			break;
		case DisplayMetrics.DENSITY_TV:
			Log.i(LOG_TAG, "Density: tv");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.i(LOG_TAG, "Density: mdpi");
			break;
		case DisplayMetrics.DENSITY_LOW:
			Log.i(LOG_TAG, "Density: ldpi");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			Log.i(LOG_TAG, "Density: xhdpi");
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			Log.i(LOG_TAG, "Density: xxhdpi");
			break;
		default:
			Log.i(LOG_TAG, "Density: mdpi");
			break;
		}
	}

	/**
	 * A null or empty name, an unresolvable path, or any decoding exception all yield null.
	 */
	public Drawable getDrawable(String name) {
		Drawable drawable = null;
		if (null != name && !"".equalsIgnoreCase(name)) {
			try {
				String filePath = getFilePath(name);
				if (null != filePath) {
					drawable = DrawableTool.decodeDrawableFromFileCompiled(
							mContext, filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			drawable = null;
		}
		return drawable;
	}

	/**
	 * Outside the default locale, the mapped locale code L is inserted before the suffix. For
	 * example, "logo.9.png" becomes "logo_L.9.png", and "bg.png" becomes "bg_L.png".
	 */
	private String getFilePath(String fileName) {
		Locale mLocale = mContext.getResources().getConfiguration().locale;
		String localName = LangMapping.getMapLang(mLocale.toString(), "_",
				LangMapping.LangMapFormat.LOWER_UPPER);
		String destName = null;
		String nameWithPath = null;

		if (!("default".equalsIgnoreCase(localName))) {
			String suffix = null;

			if (fileName.endsWith(".9.png")) {
				suffix = ".9.png";
			} else {
				suffix = ".png";
			}
			// Under a non-default locale, the name must end in ".png". Otherwise lastIndexOf
			// returns -1, substring throws, and getDrawable returns null.
			String prefix = fileName.substring(0,
					fileName.lastIndexOf(suffix));
			destName = prefix + "_" + localName + suffix;
		} else {
			destName = fileName;
		}

		nameWithPath = RES_FILE_PATH + RES_FILES + File.separator + destName;
		// The lookup falls back to the unlocalized name. If that is missing too, the defaults are
		// reinstalled from the APK once and the file is checked again.
		if (!(new File(nameWithPath).exists())) {
			nameWithPath = RES_FILE_PATH + RES_FILES + File.separator
					+ fileName;
			File f = new File(nameWithPath);
			if (!f.exists()) {
				Log.e(LOG_TAG,
						"default cobranding file not exist, reinstall to data/data folder");
				install();
			}
			// f.exists() queries the disk again, so it sees a file created by the reinstall above.
			if (!f.exists()) {//still not exist.
				nameWithPath = null;
				Log.e(LOG_TAG, "reinstall default cobranding file failed");
			}
		}
		if (null != nameWithPath) {
			Log.i(LOG_TAG, "resource file path: " + nameWithPath);
		} else {
			Log.e(LOG_TAG, "Cann't find the file!");
		}

		return nameWithPath;
	}

	/**
	 * Installs a downloaded cobranding packet and deletes the downloaded
	 * packet afterwards.
	 * 
	 * @param zipFilePath
	 *            The file path of cobranding packet.
	 * @param deviceType
	 *            The tablet/phone folder to distinguish downloaded package type
	 *            tablet or phone.
	 */
	public void installFromZipFile(String zipFilePath,
			final String deviceType) {
		// The package is extracted into res_files using deviceType to pick its contents. The
		// downloaded zip is deleted, and the flag set, only when extraction raises no IOException.
		Log.i(LOG_TAG, "downloaded zip file path: " + zipFilePath);
		Log.i(LOG_TAG, "device type: " + deviceType);
		final String path = zipFilePath;
		ZipPackage zipPackage = new ZipPackage(new ZipPackage.ZipStreamLoader() {
			@Override
			public InputStream getInputStream() throws IOException {
				return new FileInputStream(path);
			}
		});
		try {
			zipPackage.readEntries();
			File fileToDeploy = new File(RES_FILE_PATH + RES_FILES);
			zipPackage.extract(fileToDeploy, deviceType);
			File file = new File(path);
			file.delete();
			Config.setResourceInstalledFromWSE(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isTablet() {
		// The screen size is read live from the current configuration rather than from the static
		// flag.
		int screensize = mContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (Configuration.SCREENLAYOUT_SIZE_XLARGE == screensize) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same XLARGE test as isTablet and returns a folder name with a trailing slash.
	 */
	public String getType() {
		int screensize = mContext.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (Configuration.SCREENLAYOUT_SIZE_XLARGE == screensize) {
			return "tablet/";
		}
		return "phone/";
	}

	public boolean isCobrandingZip() {
		// Becomes true after a successful installFromZipFile and stays true until
		// rollbackToDefaultFiles clears it.
		return Config.isResourceInstalledFromWSE();
	}

	private void download() {
	}
}
