/*
 * Shows a one-button alert with a fixed title and message on the activity's UI thread, and can
 * dismiss it later. Each setShown(true) builds and shows a new dialog. setShown(false) dismisses
 * the one most recently stored.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.AlertDialog;

public class MessageDialog {
    private AlertDialog dialog;
    private String title;
    private String message;
    public MessageDialog(String tag, String title, String message) {
        this(tag, title, message, true);
    }
    public void setShown(boolean isShown) {
    	if(isShown) {
    		// The label is looked up on the calling thread; only building and showing the dialog
    		// is posted to the UI thread.
    		final String okText = AppContext.getCommonText().getRawString("ok");
			AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    dialog = new AlertDialog.Builder( 
                    		AppContext.getGame().getActivity())
    					.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okText, null)
                        .show();
                    // Touching outside does not close it, so only the OK button or setShown(false)
                    // removes it.
                    dialog.setCanceledOnTouchOutside(false);
				}
			});
    	} else {
    		// The field is set only once the posted runnable has run, so a hide issued before then
    		// does nothing.
    		if(dialog != null) {
    			dialog.dismiss();
    		}
    	}
    }

    public MessageDialog(String tag, String title, String message, boolean ignored) {
    	this.title = title;
        this.message = message;
    }
}
