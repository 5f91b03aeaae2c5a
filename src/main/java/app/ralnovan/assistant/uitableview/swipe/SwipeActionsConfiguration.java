package app.ralnovan.assistant.uitableview.swipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The swipe actions of a row, shown left to right in list order at the row's right edge.
 */
public class SwipeActionsConfiguration {
    private final List<SwipeAction> mActions = new ArrayList<>();

    public SwipeActionsConfiguration() {
    }

    public SwipeActionsConfiguration(SwipeAction... actions) {
        mActions.addAll(Arrays.asList(actions));
    }

    public SwipeActionsConfiguration(List<SwipeAction> actions) {
        mActions.addAll(actions);
    }

    public void addAction(SwipeAction action) {
        mActions.add(action);
    }

    public List<SwipeAction> getActions() {
        return mActions;
    }

    public int size() {
        return mActions.size();
    }
}
