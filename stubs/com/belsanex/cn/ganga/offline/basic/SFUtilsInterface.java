// Stand-in for the billing SDK core's helpers (not rebuilt): data names and checks, the binary
// reader/writer, and the records and saved pay points the core would keep and upload. Calls that
// only signal the core are logged under the tag "SFUtilsInterface".
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public final class SFUtilsInterface {
	/** Records handed to a(...), in order: what the core would upload. */
	public static final List<byte[]> records = new ArrayList<byte[]>();
	/** Pay points handed to s(...), each {id, flag, amount}. */
	public static final List<int[]> saved = new ArrayList<int[]>();
	static Context ctx;

	private SFUtilsInterface() {
	}

	/** Folder of the data files on the class path. */
	public static String ba() {
		return "/";
	}

	/** Prefix of the data files' names. */
	public static String cc() {
		return "sf";
	}

	public static IPW iw() {
		return new IPW();
	}

	public static IPR ir(byte[] data) {
		return new IPR(data);
	}

	/** The data files are shipped unencoded: the data comes back unchanged. */
	public static byte[] d(byte[] data, int key) {
		return data;
	}

	/** The flag a data file starts with. */
	public static int m() {
		return 0x0A0B0C0D;
	}

	/** A number for the id: its CRC32. */
	public static long pl(String id) {
		CRC32 crc = new CRC32();
		crc.update(id.getBytes());
		return crc.getValue();
	}

	public static void sp(boolean paying) {
		Log.i("SFUtilsInterface", "sp " + paying);
	}

	/** Channel number of an adapter class. */
	public static int gv(String className) {
		return (int) pl(className);
	}

	/** Channel user id of an adapter class. */
	public static String gc(String className) {
		return Long.toHexString(pl(className));
	}

	/** This game's id. */
	public static long gi() {
		return pl(cc());
	}

	public static void a(byte[] record, int length) {
		records.add(Arrays.copyOf(record, length));
	}

	public static void up(Context context) {
		Log.i("SFUtilsInterface", "up");
	}

	public static void s(Context context, int id, int flag, int amount) {
		saved.add(new int[] { id, flag, amount });
	}

	public static Context getCtx() {
		return ctx;
	}
}
