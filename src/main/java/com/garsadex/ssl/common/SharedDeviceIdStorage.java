/*
 * Keeps device identifiers in an encrypted JSON file in a hidden directory on external storage,
 * guarded by an exclusive lock on a separate lock file. Callers must run lockAndLoad before getId
 * or putId, because both read or change only the in-memory map. Then saveAndRelease encrypts the
 * map, writes it back and drops the lock. A FileObserver on the directory watches for the map
 * file, or the directory itself, being deleted or moved away; it recreates the directory and then
 * notifies the registered listener.
 */
package com.garsadex.ssl.common;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedDeviceIdStorage implements IDeviceIdStorage {

	public static final String TAG = "SharedDeviceIdStorage";

	public final File mMapFile;
	public final File mLockFile;

	/**
	 * Null until lockAndLoad runs; until then getId and putId throw NullPointerException.
	 */
	public JSONObject mCachedMap;

	/**
	 * Non-null only while the lock is held; lockAndLoad uses it to detect a repeated call, and
	 * saveAndRelease uses it to decide whether to release.
	 */
	public FileLock mLock;

	/**
	 * Stays open for as long as the lock is held, because the lock belongs to this stream's
	 * channel.
	 */
	public FileOutputStream mLockOutputStream;

	public FileObserver mFileObserver;

	public ContentChangedListener mListener;

	public static final String GARSADEX_SHARED_DIR = ".garsadex";

	public static final String MAP_FILE_NAME = "1958DD0946ABCD8ACB5E24D929F26CAB.db";

	public static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";

	public static final String LOCK_FILE_NAME = ".lock";

	public SharedDeviceIdStorage(File mapFile, File lockFile) {
		mMapFile = mapFile;
		mLockFile = lockFile;
	}

	/**
	 * Returns null when external storage is not mounted or the directory cannot be made; the two
	 * files are only named here, not created.
	 */
	public static SharedDeviceIdStorage create(Context context) {
		File dir = createSharedDir();
		if (dir == null) {
			return null;
		}

		File map = new File(dir, MAP_FILE_NAME);
		File lock = new File(dir, LOCK_FILE_NAME);
		return new SharedDeviceIdStorage(map, lock);
	}

	public static File createSharedDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Log.error(TAG, "sdcard not mounted");
			return null;
		}
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard, GARSADEX_SHARED_DIR);
		// A plain file occupying the directory's name is removed so that mkdir can succeed.
		if (dir.isFile()) {
			dir.delete();
		}
		// mkdir returns false when the directory already exists, so the isDirectory check lets an
		// existing directory through.
		if (!dir.mkdir() && !dir.isDirectory()) {
			Log.error(TAG, "create shared directory failed");
			return null;
		}

		return dir;
	}

	@Override
	public void lockAndLoad() {
		// A second call while locked returns at once without reloading, so unsaved changes in the
		// cache are kept.
		if (mLock != null) {
			Log.warn(TAG, "locked before, reentrant");
			return;
		}

		try {
			mLockOutputStream = new FileOutputStream(mLockFile);
			FileChannel channel = mLockOutputStream.getChannel();
			// Blocks until no other holder has the exclusive lock on this file.
			mLock = channel.lock();
		} catch (IOException e) {
			// When locking fails, the stream is closed and the map is still loaded below, with
			// mLock left null.
			Log.error(TAG, "lock failed", e);
			closeQuietly(mLockOutputStream);
			mLockOutputStream = null;
		}

		mCachedMap = loadMap();

	}

	@Override
	public String getId(IdType type) {
		checkNotNull(mCachedMap, "MUST call lockAndLoad first");
		String key = getKey(type);
		// Gives null when the key is absent.
		return mCachedMap.optString(key, null);
	}

	@Override
	public void putId(IdType type, String value) {
		checkNotNull(mCachedMap, "MUST call lockAndLoad first");
		String key = getKey(type);
		try {
			// With org.json, a null value removes the key instead of storing it.
			mCachedMap.put(key, value);
		} catch (Exception e) {
			Log.error(TAG, "put value to json failed", e);
		}
	}

	@Override
	public void registerContentChangedListener(
			final ContentChangedListener listener) {

		if (mFileObserver != null) {
			// once called
			mFileObserver.stopWatching();
		}

		mListener = listener;

		// DELETE and MOVED_FROM report entries inside the directory, while DELETE_SELF and
		// MOVE_SELF report the directory itself.
		final int mask = FileObserver.MOVED_FROM | FileObserver.DELETE
				| FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;
		mFileObserver = new FileObserver(mMapFile.getParent(), mask) {
			@Override
			public void onEvent(int event, String path) {
				Log.info(TAG, "event=0x" + Integer.toHexString(event)
						+ ", path=" + path);

				if ((event & mask) == 0) {
					return;
				}

				// entry events only matter for the map file itself
				boolean deleted = (event & (DELETE | MOVED_FROM)) != 0;
				// For example, a DELETE of some other file in the directory is ignored, while
				// DELETE_SELF passes whatever the path is.
				if (deleted && !MAP_FILE_NAME.equals(path)) {
					return;
				}

				// map file changed, let's recreate shared dir
				File dir = createSharedDir();
				if (dir == null) {
					Log.error(TAG, "map file deleted but create shared dir failed");
					return;
				}

				// Watching pauses while the listener runs and restarts afterwards, so it covers
				// the directory as it now exists.
				stopWatching();
				if (mListener != null) {
					mListener.onContentChanged(SharedDeviceIdStorage.this);
				}
				startWatching();
			}
		};
		mFileObserver.startWatching();
	}

	@Override
	public void saveAndRelease() {

		// The map is written even when the lock was not obtained, and the cache stays in memory
		// after release.
		if (mCachedMap != null) {
			String content = mCachedMap.toString();
			saveFileContent(mMapFile, content);
		}

		if (mLock != null) {
			try {
				mLock.release();
			} catch (IOException e) {
				Log.error(TAG, "release lock failed", e);
			} finally {
				closeQuietly(mLockOutputStream);
			}
		}
		// Cleared in every case so that a later lockAndLoad opens a fresh lock.
		mLock = null;
		mLockOutputStream = null;
	}

	private JSONObject loadMap() {
		JSONObject json;
		String content = readFileContent(mMapFile);
		Log.debug(TAG, "content=" + content);
		// A missing or unreadable file gives null and starts an empty map, as does empty content;
		// unparsable content is replaced by an empty map too.
		if (TextUtils.isEmpty(content)) {
			json = new JSONObject();
		} else {
			try {
				json = new JSONObject(content);
			} catch (JSONException e) {
				Log.error(TAG, "create json failed", e);
				json = new JSONObject();
			}
		}
		return json;
	}

	public static String readFileContent(File file) {
		FileInputStream input = null;
		ByteArrayOutputStream output = null;
		try {
			input = new FileInputStream(file);
			output = new ByteArrayOutputStream(2048);
			byte[] buf = new byte[4096];
			int read;
			// Reads to end of stream, then decrypts the whole content at once rather than chunk by
			// chunk.
			while ((read = input.read(buf)) > 0) {
				output.write(buf, 0, read);
			}
			String content = Common.decrypt(output.toByteArray(), CRYPTO_KEY);
			return content;
		} catch (IOException e) {
			Log.error(TAG, "readFileContent failed: " + file.getAbsolutePath(),
					e);
		} finally {
			closeQuietly(output);
			closeQuietly(input);
		}
		// Reached only after an IOException, such as a missing file.
		return null;
	}

	public static void saveFileContent(File file, String content) {
		FileOutputStream output = null;
		try {
			// Opening the stream truncates any previous content before the new bytes are written.
			output = new FileOutputStream(file);
			byte[] bytes = Common.encrypt(content, CRYPTO_KEY);
			output.write(bytes);
			// Forces the bytes to the storage device before the stream is closed.
			output.getFD().sync();
		} catch (IOException e) {
			Log.error(TAG, "saveFileContent failed: " + file.getAbsolutePath(),
					e);
		} finally {
			closeQuietly(output);
		}
	}

	public static String getKey(IdType type) {
		// ANDROID_ID is the only mapped type; any other throws, and getId and putId pass that on
		// to their caller.
		switch (type) {
		case ANDROID_ID:
			return "android_id";
		default:
			throw new IllegalArgumentException("Unhandled id type: " + type);
		}
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	@SuppressWarnings("SameParameterValue")
	public static <T> T checkNotNull(T t, String message) {
		if (t == null) {
			// The concatenation turns a null message into the text null instead of failing.
			throw new NullPointerException("" + message);
		}
		return t;
	}
}
