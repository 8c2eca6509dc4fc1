/*
 * Shows a full-screen dialog with no title and a circular progress bar, with optional percentage
 * text. The status bar is tinted with the theme's top bar color. Outside touches and cancel-based
 * dismissal are switched off, but the back key still closes the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import app.styling.StyleAttrsKt;

import uk.co.valroro.cvgnation.R;

public class ProgressDialogFragment extends DialogFragment {

    public CircleProgressBar progressBar; // the rolling progress bar

    /**
     * The flag is the only argument. onCreateDialog reads it through requireArguments, which
     * throws for an instance built without arguments.
     */
    public static ProgressDialogFragment newInstance(boolean progressEnabled) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();

        args.putBoolean("show_progress_percentage", progressEnabled);
        f.setArguments(args);

        return f;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.myprogressdialog, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog x = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                // Replaces the default back handling, which checks cancelability, so back closes
                // the dialog even though it is not cancelable.
                dismiss();
            }
        };

        x.requestWindowFeature(Window.FEATURE_NO_TITLE);
        x.setContentView(v);

        // A ColorDrawable with no color is transparent, so the layout's own background shows
        // through.
        x.getWindow().setBackgroundDrawable(new ColorDrawable());
        x.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        applyStatusBarColor(StyleAttrsKt.appComponent(requireActivity()).getColor("top_bar_background"), x);


        progressBar = v.findViewById(R.id.dialog_progressbar);

        // Switches off cancellation on both the fragment and the dialog.
        setCancelable(false);

        x.setCancelable(false);

        Bundle args = requireArguments();

        if (args.getBoolean("show_progress_percentage")) {
            progressBar.setShowProgressText(true);
        }

        return x;
    }


    public void applyStatusBarColor(int statusbarColor, Dialog dialog) {
        Window window = dialog.getWindow();
        // The window must draw the system bar backgrounds for the status bar color to take effect,
        // so this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusbarColor);
    }


}
