package com.minebex.overlay.emotions.libs.colorpickerview.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A dialog of a few colour swatches. A tap on one reports its colour to the host activity, which
 * implements ColorPickerDialogListener, and closes the dialog; the closing is reported as well.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW};

    /** Told of the chosen colour and of the dialog closing. */
    public interface ColorPickerDialogListener {
        void onDialogDismissed(int dialogId);

        void onColorSelected(int dialogId, int color);
    }

    private ColorPickerDialogListener listener;

    /**
     * A picker that reports under dialogId. The title, OK text, initial colour and alpha switch
     * are not shown: the swatches are fixed.
     */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okText,
                                                        int initialColor, boolean showAlpha) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ColorPickerDialogListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout swatches = new LinearLayout(getActivity());
        swatches.setBackgroundColor(Color.GRAY);
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onColorSelected(getArguments().getInt("id"), color);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            swatches.addView(swatch, params);
        }
        return swatches;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDialogDismissed(getArguments().getInt("id"));
    }
}
