package com.mivotix.flypost.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;
import com.mivotix.flypost.Interface.DialogCallback;
import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

/**
 * Startup dialog showing a message and an image passed in by the caller; the close button asks
 * the caller to close it, and back or a tap outside closes it directly.
 */
public class WelcomeMessageDialog extends DialogFragment {

    View view;
    ImageView welcomeImageView,closeBtn;
    String welcomeMessage,welcomeImage;
    TextView welcomeTextView;
    DialogCallback dialogCallback;

    /**
     * Used by the system to rebuild the dialog after a rotation or a restore; such an instance has
     * no data or callback from its caller, and closes itself in onCreate.
     */
    public WelcomeMessageDialog() {
    }

    public WelcomeMessageDialog(String welcomeMessage,String welcomeImage,DialogCallback dialogCallback) {

        this.welcomeImage = welcomeImage;
        this.welcomeMessage = welcomeMessage;
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its caller's data and callback, so there is nothing to show.
        if (dialogCallback == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.my_dialog);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_image_quotes, null);

        init();
        builder.setView(view);
        return builder.show();


    }

    private void init() {
        welcomeImageView = view.findViewById(R.id.startup_image);
        welcomeTextView = view.findViewById(R.id.startup_text);
        closeBtn = view.findViewById(R.id.close_btn);
        // The message arrives url-encoded and is decoded with the tool that matches the encoding
        // used when comments are sent.
        welcomeTextView.setText(Tools.decodeStringUrl(welcomeMessage));
        // Loads in the background, so the text can show before the image does.
        Picasso.get().load(welcomeImage).into(welcomeImageView);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCallback.closeDialog();
            }
        });
    }



    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
