/*
 * Lets the user edit a post's notification, subscriber-only and sharing-disabled options in a
 * dialog. newInstance packs the options and row-visibility flags into arguments, and onCreate
 * unpacks them. onCreateDialog builds the layout, shows only the enabled rows and binds each
 * switch to a setter on postOptions. Save hands postOptions to the SaveListener and dismisses.
 * Closing without saving lets onDestroyView put the switches back to their starting values, and
 * the listeners then write those values back into postOptions.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import uk.co.valroro.cvgnation.R;
import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto;
import uk.co.valroro.theme.widget.text.DTextView;

public class PostSettingsDialogFragment extends InjectablePostSettingsFragmentBase {
    public SwitchCompat pnSwitch;
    public SwitchCompat exclusiveSwitch;
    public SwitchCompat sharingSwitch;
    public DTextView saveButton;
    public DTextView closeButton;
    public SaveListener saveListener;
    public PostRequestOptionsDto postOptions;
    /**
     * These flags decide which rows are shown. They stay true only when there are no arguments,
     * because onCreate overwrites them and a missing key reads as false.
     */
    public boolean pnSwitchEnabled = true;
    public boolean subscriberOnlyEnabled = true;
    public boolean sharingEnabled = true;
    /**
     * Starting state of the notification switch. It is not read from arguments, so it stays false
     * unless set on the instance or changed by the switch.
     */
    public boolean notifyEnabled = false;
    public boolean saveClicked = false;

    /**
     * Snapshots taken when the dialog is built, which onDestroyView uses to undo unsaved changes.
     */
    public boolean initialNotify = false;
    public boolean initialSubscriberOnly = false;
    public boolean initialSharingDisabled = false;

    private void onSaveClicked(View v) {
        // saveListener must already be set through setSaveListener. saveClicked is set before
        // dismiss so that onDestroyView skips the revert.
        saveListener.onSave(postOptions);
        saveClicked = true;
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public AccountRepository accountRepository;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.post_setting_dialog_layout, null);

        View pnSwitchContainer = layout.findViewById(R.id.pnSwitchContainer);
        View exclusiveContainer = layout.findViewById(R.id.exclusiveContainer);
        View sharingContainer = layout.findViewById(R.id.sharingContainer);

        pnSwitch = layout.findViewById(R.id.post_settings_pn_switch);
        exclusiveSwitch = layout.findViewById(R.id.post_settings_exclusive_switch);
        sharingSwitch = layout.findViewById(R.id.post_settings_sharing_switch);

        initialNotify = notifyEnabled;
        // Needs postOptions, so the arguments must carry a postOptions parcelable.
        initialSubscriberOnly = postOptions.getSubscriberOnly();
        initialSharingDisabled = postOptions.getSharingDisabled();

        pnSwitch.setChecked(initialNotify);

        builder.setView(layout);
        saveButton = layout.findViewById(R.id.save_button);
        closeButton = layout.findViewById(R.id.close_button);

        saveButton.setOnClickListener(this::onSaveClicked);
        closeButton.setOnClickListener(this::onCloseClicked);

        // Every row starts hidden and comes back only if its flag is true.
        pnSwitchContainer.setVisibility(View.GONE);
        exclusiveContainer.setVisibility(View.GONE);
        sharingContainer.setVisibility(View.GONE);

        if (pnSwitchEnabled) {
            pnSwitchContainer.setVisibility(View.VISIBLE);
        }

        if (subscriberOnlyEnabled) {
            exclusiveContainer.setVisibility(View.VISIBLE);
        }

        if (sharingEnabled) {
            sharingContainer.setVisibility(View.VISIBLE);
        }


        // Checked states are set before the listeners are attached, so this initial setup does not
        // write into postOptions.
        pnSwitch.setChecked(notifyEnabled);
        exclusiveSwitch.setChecked(postOptions.getSubscriberOnly());
        sharingSwitch.setChecked(postOptions.getSharingDisabled());

        pnSwitch.setOnCheckedChangeListener(this::onNotifyChanged);
        exclusiveSwitch.setOnCheckedChangeListener(this::onSubscriberOnlyChanged);
        sharingSwitch.setOnCheckedChangeListener(this::onSharingDisabledChanged);


        return builder.create();
    }

    private void onNotifyChanged(CompoundButton button, boolean b) {
        postOptions.setNotify(b);
        notifyEnabled = b;
    }

    private void onSubscriberOnlyChanged(CompoundButton button, boolean value) {
        postOptions.setSubscriberOnly(value);
        // Turning subscriber-only on greys out the sharing switch without changing whether it is
        // checked, and turning it off enables the switch again.
        sharingSwitch.setEnabled(!value);
    }

    private void onSharingDisabledChanged(CompoundButton button, boolean value) {
        postOptions.setSharingDisabled(value);
    }

    public interface SaveListener {
        void onSave(PostRequestOptionsDto postOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            postOptions = args.getParcelable("postOptions");
            subscriberOnlyEnabled = args.getBoolean("subscriberOnlyEnabled");
            // The value stored under the sharingDisabled key, which is newInstance's fourth
            // argument, decides whether the sharing row is shown: true shows it.
            sharingEnabled = args.getBoolean("sharingDisabled");
            pnSwitchEnabled = args.getBoolean("pnSwitchEnabled");

        }
    }

    public static PostSettingsDialogFragment newInstance(PostRequestOptionsDto postOptions, boolean pnEnabled, boolean isSubEnabled, boolean sharingDisabled) {
        PostSettingsDialogFragment fragment = new PostSettingsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("postOptions", postOptions);
        args.putBoolean("subscriberOnlyEnabled", isSubEnabled);
        args.putBoolean("sharingDisabled", sharingDisabled);
        args.putBoolean("pnSwitchEnabled", pnEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the window background to the post settings drawable; requireDialog throws if no
        // dialog exists yet.
        requireDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_post_setting_dialog);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // setChecked fires the listeners for each switch whose value differs, so postOptions and
        // notifyEnabled return to their snapshots. For example, if subscriber-only was turned from
        // false to true and the dialog is closed, it goes back to false and the sharing switch is
        // enabled again.
        if (!saveClicked) {
            pnSwitch.setChecked(initialNotify);
            exclusiveSwitch.setChecked(initialSubscriberOnly);
            sharingSwitch.setChecked(initialSharingDisabled);
        }

        // Cleared so that the next unsaved close of the dialog reverts again.
        saveClicked = false;
    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }
}
