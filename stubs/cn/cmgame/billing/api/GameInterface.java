// Stand-in for the CMCC game billing SDK (not rebuilt): init, exit, music setting and more games;
// each call is logged under the tag "GameInterface", and the exit with a callback asks in a dialog.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class GameInterface {

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity, String appName, String companyName, String servicePhone, String extra1, String extra2) {
		Log.i("GameInterface", "initializeApp " + appName + " " + companyName + " " + servicePhone);
	}

	public static void exit(Context context) {
		Log.i("GameInterface", "exit");
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("Exit?")
				.setPositiveButton("OK", (d, w) -> callback.onConfirmExit())
				.setNegativeButton("Cancel", (d, w) -> callback.onCancelExit())
				.show();
	}

	public static boolean isMusicEnabled() {
		Log.i("GameInterface", "isMusicEnabled");
		return true;
	}

	public static void viewMoreGames(Context context) {
		Log.i("GameInterface", "viewMoreGames");
	}
}
