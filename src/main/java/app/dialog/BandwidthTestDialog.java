/*
 * Runs an uplink speed test in a dialog and reports whether the connection is good enough to
 * stream. On resume it takes the Broadcaster from the host activity and registers an uplink
 * observer. startPretest resets the views and starts the test, and each observer callback passes
 * through onUplinkSpeedChanged into onBandwidthTestCompleted. A passing result shows AVERAGE
 * status and dismisses the dialog. A failing one shows POOR status and reveals the retest and
 * cancel buttons. The host is expected to be ArtistBroadcastActivity2, which renders the status
 * text and tracks whether a test is running.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bambuser.broadcaster.Broadcaster;

import app.image.ImageLoader;

import bandwidth.BandwidthSubject;

import timber.log.Timber;

import uk.co.valroro.cvgnation.R;
import uk.co.valroro.domain.livechat.ArtistBroadcastActivity2;

public class BandwidthTestDialog extends InjectableFragmentBase {

    /**
     * Set by injection through BandwidthTestDialogFields.
     */
    public BandwidthSubject connectionTester;

    public TextView statusView;
    public TextView messageView;
    public Button cancelButton;
    public Button retestButton;

    /**
     * Fetched from the host activity on resume; startPretest needs it to be non-null.
     */
    public Broadcaster broadcaster;

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        final FragmentActivity activity = getActivity();
        if (null != dialog && null != activity) {
            int screenWidth = ImageLoader.INSTANCE.getScreenWidth(activity);

            // The dialog is half the screen width in pixels, so 1080 gives 540, and its height
            // wraps the content. The window is sized only once both the dialog and the activity
            // exist.
            dialog.getWindow().setLayout(screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The first resume only fetches the broadcaster and registers the observer; the test
        // starts on a later resume, once broadcaster is set, or from the retest button. If the
        // host returns null, the next resume tries again.
        if (activity instanceof ArtistBroadcastActivity2 && broadcaster==null) {
             broadcaster = ((ArtistBroadcastActivity2)activity).getBroadcaster();

            if (broadcaster != null) {
                broadcaster.setUplinkSpeedObserver((speed, canStream) -> {
                    onUplinkSpeedChanged(speed, canStream);
                });
            }
        } else if (broadcaster != null) {
            startPretest();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Testing network connection");
        return dialog;
    }

    private void onUplinkSpeedChanged(long speed, boolean canStream) {
        Timber.d("UPLINK TEST: " + speed + " " + canStream);

        onBandwidthTestCompleted(speed, canStream);
    }

    public final void onBandwidthTestCompleted(long speed, boolean canStream) {
        Timber.i("Bandwidth test completed " + speed + " can stream = " + canStream);

        // A pass needs a speed strictly above the threshold and canStream true, so a speed equal
        // to the threshold fails, and so does canStream false at any speed.
        boolean testPass = speed > ArtistBroadcastActivity2.Companion.getPOOR_BANDWIDTH_THRESHOLD() && canStream;

        if (testPass) {
            showResult(ArtistBroadcastActivity2.ConnectionStatus.AVERAGE);

            dismiss();
        } else {
            showResult(ArtistBroadcastActivity2.ConnectionStatus.POOR);

            showTestFailed();
        }
    }

    public final void showTestFailed() {
        Timber.w("Connection Test Failed");

        // The visible buttons let the user run the test again through startPretest or leave
        // through onClickCancel.
        retestButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_artist_bandwidth, container);

        ProgressBar bandWidthProgressBar = v.findViewById(R.id.bandwidth_progress);

        statusView = v.findViewById(R.id.testing_connection_status);
        messageView = v.findViewById(R.id.testing_connection_status2);
        cancelButton = v.findViewById(R.id.cancel_button);
        retestButton = v.findViewById(R.id.retest_button);

        cancelButton.setOnClickListener(this::onCancelClicked);
        retestButton.setOnClickListener(this::onRetestClicked);

        bandWidthProgressBar.setMax(10);

        return v;
    }

    private void onCancelClicked(View view) {
        onClickCancel();
    }

    private void onRetestClicked(View view) {
        onClickRetest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FragmentActivity activity = getActivity();

        // Tells the host that no test is running; the cast requires the attached activity to be
        // ArtistBroadcastActivity2.
        if (activity != null) {
            ((ArtistBroadcastActivity2)activity).setUplinkTestRunning(false);
        }
    }

    public final void onClickCancel() {
        Timber.i("onClickCancel");

        // Cancel closes the host activity as well as the dialog.
        dismiss();

        Activity activity = getActivity();

        if (null != activity) {
            activity.finish();
        }
    }

    public final void onClickRetest() {
        Timber.i("onClickRetest");

        startPretest();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        if (null != dialog) {
            // drop the dialog's dismiss message before the view goes away
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Needs onCreateView to have run and broadcaster to be set. The buttons stay hidden until a
     * failing result calls showTestFailed.
     */
    public final void startPretest() {
        Timber.i("Starting pretest");

        statusView.setText("");
        messageView.setText(R.string.please_wait);
        retestButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        broadcaster.startUplinkTest();
    }

    public final void showResult(ArtistBroadcastActivity2.ConnectionStatus status) {
        // Does nothing once the dialog is detached; otherwise the activity fills statusView and
        // messageView for the given status.
        ArtistBroadcastActivity2 activity = (ArtistBroadcastActivity2)getActivity();
        if (activity != null) {
            activity.applyConnectionStatus(true, status, statusView, messageView);
        }
    }
}
