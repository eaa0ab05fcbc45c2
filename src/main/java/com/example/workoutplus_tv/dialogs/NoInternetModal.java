package com.example.workoutplus_tv.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.example.workoutplus_tv.R;

/**
 * The modal that the screens show while the network is down.
 */
public class NoInternetModal extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modal_no_internet, container, false);
    }

    /**
     * Dismisses the modal if it was shown. A connection that comes back before the modal was
     * shown leaves nothing to dismiss.
     */
    @Override
    public void dismiss() {
        if (isAdded()) {
            super.dismiss();
        }
    }
}
