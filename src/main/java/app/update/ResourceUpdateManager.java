/*
 * Unpacks the game's special resource zip into the app's external files folder, from either a zip
 * bundled in the class-path resources or one downloaded from the new version's resUrl, and reports
 * through the caller's Handler. Each source runs on its own thread, and starting a source
 * interrupts its earlier thread. networkMode records which source is active, so unzip reports a
 * failure with the matching message. A successful unpack sends 14.
 */
package app.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.security.AppMetaReader;
import app.security.AssetCopier;
import lyzt.update.R;

public class ResourceUpdateManager {

	private Context context;
	/**
	 * Set true once startCheck runs.
	 */
	public boolean pending = false;
	private Handler handler;
	public ResourceThread bundledThread;
	public DownloadThread downloadThread;
	String storageDir;
	/**
	 * Written by the start methods and DownloadThread and read in unzip to choose between failure
	 * messages 17 and 15.
	 */
	boolean networkMode = false;

	public ResourceUpdateManager(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		storageDir = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + this.context.getPackageName() + "/files/";
	}

	public void startCheck() {
		pending = true;
		// The network update starts only when no version load is possible and
		// compareLocalSpecialRes gives -1; otherwise startCheck only sets pending.
		if (!UpdateManager.getInstance().canLoadVersion()
			&& UpdateManager.getInstance().downloader.compareLocalSpecialRes() == -1) {
			UpdateManager.getInstance().resourceReady = false;
			startNetworkUpdate();
		}
	}

	public void startBundledUpdate() {
		networkMode = false;
		if (bundledThread != null)
			bundledThread.interrupt();
		bundledThread = new ResourceThread();
		bundledThread.start();
	}

	public void startNetworkUpdate() {
		networkMode = true;
		if (downloadThread != null)
			downloadThread.interrupt();
		downloadThread = new DownloadThread();
		downloadThread.start();
	}

	public void stopAll() {
		networkMode = false;
		if (bundledThread != null)
			bundledThread.interrupt();
		if (downloadThread != null)
			downloadThread.interrupt();
	}

	public boolean unzip(InputStream zipFile, String destinationPath) {
		ZipInputStream inZip = null;
		FileOutputStream outputStream = null;
		try {
			inZip = new ZipInputStream(zipFile);
			ZipEntry zipEntry = null;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// Directory entries end in "/", so "img/" becomes "img" before it is resolved.
					szName = szName.substring(0, szName.length() - 1);
					File folder = resolveEntry(destinationPath, szName);
					folder.mkdirs();
				} else {
					File file = resolveEntry(destinationPath, szName);
					// An existing file or folder of that name is removed first, so createNewFile
					// makes a fresh empty file.
					if (file.exists())
						AssetCopier.deleteRecursively(file, false);
					file.createNewFile();
					outputStream = new FileOutputStream(file);
					byte[] buffer = new byte[4 * 1024];
					int offset;
					while ((offset = inZip.read(buffer)) != -1) {
						outputStream.write(buffer, 0, offset);
						outputStream.flush();
					}
					outputStream.close();
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// 17 reports a failed network update, 15 a failed bundled one
			if (networkMode)
				handler.sendEmptyMessage(17);
			else
				handler.sendEmptyMessage(15);
			// Returning false tells the calling thread that the failure has already been reported,
			// so it sends nothing more.
			return false;
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
				if (inZip != null)
					inZip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private static File resolveEntry(String destinationPath, String name) throws IOException {
		// Compares canonical paths so "../" steps and symlinks are resolved: with destination
		// /d/files, the entry "../x" resolves to /d/x, fails the prefix test and throws.
		String basePath = new File(destinationPath).getCanonicalPath();
		File target = new File(destinationPath + File.separator + name);
		String targetPath = target.getCanonicalPath();
		// The separator suffix keeps a sibling folder such as /d/files2 from passing as being
		// inside /d/files.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
			throw new IOException("Zip entry outside destination: " + name);
		return target;
	}

	private class DownloadThread extends Thread {

		@Override
		public void run() {
			HttpURLConnection connection = null;
			InputStream is = null;
			try {
				networkMode = true;
				// resUrl is joined directly to remoteResourcePath, so a resUrl ending in "res/"
				// fetches res/SpecialRes.zip; downloader.newVersionInfo has to be loaded before
				// this runs.
				connection = (HttpURLConnection) new URL(
					UpdateManager.getInstance().downloader.newVersionInfo.resUrl
						+ AppConstants.remoteResourcePath).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setUseCaches(true);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.connect();
				int responseCode = connection.getResponseCode();
				Log.d("code", responseCode + "");
				if (responseCode == HttpURLConnection.HTTP_OK) {
					is = connection.getInputStream();
					// The body is unzipped as it streams in; if that fails, unzip has already sent
					// 17 and the thread just returns.
					if (!unzip(is, storageDir))
						return;
					is.close();
					// The local version takes the remote one only after the whole zip is unpacked.
					UpdateManager.getInstance().downloader.localVersions.specialResVersion = UpdateManager.getInstance().downloader.remoteVersions.specialResVersion;
					handler.sendEmptyMessage(14);
				} else {
					handler.sendEmptyMessage(17);
				}
				if (connection != null)
					connection.disconnect();
				sleep(30);
			} catch (IOException ex) {
				ex.printStackTrace();
				handler.sendEmptyMessage(17);
			} catch (InterruptedException e) {
				handler.sendEmptyMessage(17);
			} finally {
				try {
					if (is != null)
						is.close();
					if (connection != null)
						connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	private class ResourceThread extends Thread {
		@Override
		public void run() {
			try {
				// The leading "/" in the path makes the lookup start from the class-path root
				// instead of this class's package.
				InputStream stream = getClass().getResourceAsStream(
					AppConstants.bundledResourcePath);
				if (stream != null) {
					if (!unzip(stream, storageDir))
						return;
					stream.close();
					// For the bundled zip, the version is the manifest's SPECIALVERSION meta-data,
					// read as text.
					UpdateManager.getInstance().downloader.localVersions.specialResVersion = AppMetaReader.readMetaValue(context, "SPECIALVERSION");
					handler.sendEmptyMessage(14);
					return;
				}
				Log.e("没有获得到资源", AppConstants.bundledResourcePath);
				// A missing bundled zip still sends 14, so the flow goes on as if nothing needed
				// unpacking and leaves the local version unchanged.
				handler.sendEmptyMessage(14);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception that unzip does not handle itself sets errorMessage before 15 is
				// sent.
				AppConstants.errorMessage = context.getString(R.string.error_iodata);
				handler.sendEmptyMessage(15);
			}
		}
	}

}
