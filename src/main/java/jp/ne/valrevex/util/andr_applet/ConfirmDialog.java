/*
 * Each setVisible(true) reads the OK label on the calling thread, then posts a runnable to the UI
 * thread that builds and shows a new AlertDialog and stores it in dialog. setVisible(false)
 * dismisses whichever dialog was stored last. The listener is read when a button is pressed, not
 * when the dialog is built, so setListener may come before or after showing.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/no dialog built on the UI thread each time it is shown, like MessageDialog. OK calls
 * onConfirm; the cancel button and the back key call onCancel.
 */
public class ConfirmDialog {
    private AlertDialog dialog;
    private String title;
    private String message;
    private ConfirmListener listener;

    /**
     * The tag is not stored.
     */
    public ConfirmDialog(String tag, String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void setListener(ConfirmListener aListener) {
        listener = aListener;
    }

    public void setVisible(boolean isShown) {
        if(isShown) {
            // Read before posting, so the text lookup runs on the caller's thread and the runnable
            // captures only the result.
            final String okText = AppContext.getCommonText().getRawString("ok");
            AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new AlertDialog.Builder(AppContext.getGame().getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                if(listener != null) {
                                    listener.onConfirm();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Cancelling rather than dismissing routes this button through the
                                // OnCancelListener, where onCancel is called.
                                d.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                if(listener != null) {
                                    listener.onCancel();
                                }
                            }
                        })
                        .show();
                    // Set on the dialog that show returned, so a touch outside it neither closes
                    // it nor counts as a cancel.
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        } else {
            // Null until a dialog has been built on the UI thread.
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
