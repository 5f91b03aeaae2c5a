package app.ralnovan.assistant.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment presented by ASFragment.presentAlertFragment.
 */
public class AlertFragment extends DialogFragment {
}
