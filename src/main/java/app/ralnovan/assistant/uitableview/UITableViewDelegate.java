package app.ralnovan.assistant.uitableview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

/**
 * Receives row taps; override what is needed.
 */
public class UITableViewDelegate {

    public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
    }

    /**
     * @return true when the long click was consumed.
     */
    public boolean onTableViewCellLongClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
        return false;
    }

    /**
     * Called in selection mode 1 (single) after the row became the selected one.
     */
    public void onTableViewCellSelected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
    }

    /**
     * Trailing swipe actions of the rows. Either give {@link #trailingSwipeActions} (answered by
     * {@link #didSelectSwipeAction}) or a single delete action through
     * {@link #titleForDeleteSwipeAction} (answered by {@link #didSelectDeleteSwipeAction}).
     */
    public static abstract class SwipeDelegate {

        public boolean canSwipeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            return false;
        }

        /**
         * Null: the table shows one delete action titled {@link #titleForDeleteSwipeAction}.
         */
        @Nullable
        public SwipeActionsConfiguration trailingSwipeActions(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            return null;
        }

        public void didSelectSwipeAction(@NonNull UITableView tableView, @NonNull SwipeAction action, @NonNull NSIndexPath indexPath) {
            if (action.getIdentity() == SwipeAction.IDENTITY_DELETE) {
                didSelectDeleteSwipeAction(tableView, indexPath);
            }
        }

        /**
         * Null hides the delete action.
         */
        @Nullable
        public CharSequence titleForDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            return null;
        }

        public void didSelectDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
        }
    }
}
