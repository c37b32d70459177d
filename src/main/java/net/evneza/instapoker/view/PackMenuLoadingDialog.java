/*
 * Shows a title-less, transparent progress dialog with one line of text while a pack operation
 * runs. The text comes from the constructor or setLoadingText, is saved to the bundle and restored
 * in onCreateView, so it survives recreation through the no-argument constructor.
 */
package net.evneza.instapoker.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import net.evneza.instapoker.R;

public class PackMenuLoadingDialog extends DialogFragment {
    TextView loadingTextView = null;
    String loadingText;
    String textKey = "text";

    public PackMenuLoadingDialog(){
        //for when application minimizes theirs no way of passing custom pack loading name
    }

    public PackMenuLoadingDialog(String loadingText){
        this.loadingText = loadingText;
    }

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString(textKey, loadingText);

    }

    /**
     * May be called off the main thread: the text is stored first so a later onCreateView uses it,
     * and the label update is posted to the main looper, where it does nothing if the view does
     * not exist yet.
     */
    public void setLoadingText(final String loadingText){
        this.loadingText = loadingText;
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(loadingTextView != null)
                    loadingTextView.setText(loadingText);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null)
            this.loadingText = savedInstanceState.getString(textKey);

        View loadingDialog = inflater.inflate(R.layout.pack_loading_dialog, container, true);
        loadingTextView = (TextView)(loadingDialog.findViewById(R.id.loading_dialog_text));
        // If setting the text throws, a generic waiting message is shown instead.
        try {
            loadingTextView.setText(this.loadingText);
        } catch (Exception e) {
            loadingTextView.setText("Loading Please Wait....");
        }
        return loadingDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog while the operation is running.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
