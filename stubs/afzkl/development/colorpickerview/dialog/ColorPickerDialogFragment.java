/*
 * The dialog's settings travel in its arguments Bundle. A pick is sent as the current alpha over
 * the swatch's RGB, which is the initial colour's alpha unless an opacity was tapped. The picked
 * flag stops onDismiss from also reporting a dismissal after a swatch tap.
 */
package afzkl.development.colorpickerview.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Replacement for the ColorPickerView library's colour dialog, which no registry here serves: a
 * grid of swatches (eight hues in four shades, and a row of greys), with a row of opacities when
 * alpha is shown. Tapping a swatch tells the listener the colour and dismisses the dialog;
 * leaving without a pick tells it the dialog closed.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        // A colour was picked.
        void onColorSelected(int dialogId, int color);

        // The dialog closed without a pick.
        void onDialogDismissed(int dialogId);
    }

    public static final float[][] SHADES = {{1f, 1f}, {0.5f, 1f}, {1f, 0.65f}, {1f, 0.35f}};
    public static final int[] ALPHAS = {255, 192, 128, 64};

    public ColorPickerDialogListener listener;
    public boolean picked = false;
    public int alpha = 255;

    // The OK button's text goes unused: a tap on a swatch picks at once.
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText, int initialColor, boolean showAlphaSlider) {
        ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putInt("color", initialColor);
        args.putBoolean("alpha", showAlphaSlider);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args.getString("title") != null) {
            getDialog().setTitle(args.getString("title"));
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (36 * density);
        alpha = Color.alpha(args.getInt("color"));
        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundColor(0xFFE0E0E0);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        for (int row = 0; row <= SHADES.length; row++) {
            LinearLayout line = new LinearLayout(getActivity());
            for (int col = 0; col < 8; col++) {
                final int color = row < SHADES.length
                        ? Color.HSVToColor(new float[]{col * 45f, SHADES[row][0], SHADES[row][1]})
                        : Color.rgb(col * 255 / 7, col * 255 / 7, col * 255 / 7);
                View swatch = new View(getActivity());
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        picked = true;
                        if (listener != null) {
                            listener.onColorSelected(args.getInt("id"), (alpha << 24) | (color & 0xFFFFFF));
                        }
                        dismiss();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(2, 2, 2, 2);
                line.addView(swatch, params);
            }
            grid.addView(line);
        }
        if (args.getBoolean("alpha")) {
            final LinearLayout line = new LinearLayout(getActivity());
            for (final int a : ALPHAS) {
                TextView choice = new TextView(getActivity());
                choice.setText(a * 100 / 255 + "%");
                choice.setPadding(size / 4, size / 4, size / 4, size / 4);
                choice.setBackgroundColor(a == alpha ? 0xFFBDBDBD : 0);
                choice.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alpha = a;
                        for (int i = 0; i < line.getChildCount(); i++) {
                            line.getChildAt(i).setBackgroundColor(line.getChildAt(i) == v ? 0xFFBDBDBD : 0);
                        }
                    }
                });
                line.addView(choice);
            }
            grid.addView(line);
        }
        return grid;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!picked && listener != null) {
            listener.onDialogDismissed(getArguments().getInt("id"));
        }
    }
}
