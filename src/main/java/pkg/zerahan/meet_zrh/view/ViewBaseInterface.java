/*
 * Contract for a screen panel: key and back handling, plus its root view.
 */
package pkg.zerahan.meet_zrh.view;

import android.view.KeyEvent;
import android.view.View;

public interface ViewBaseInterface {
	public boolean onKeyDown(int keyCode, KeyEvent event);
	public void onBackPressed();
	public View getView();
}
