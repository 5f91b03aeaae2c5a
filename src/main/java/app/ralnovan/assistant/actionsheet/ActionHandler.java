/*
 * Callback receiving an ActionSheet and the AlertAction chosen in it.
 */
package app.ralnovan.assistant.actionsheet;

public interface ActionHandler {
    void onActionClicked(ActionSheet sheet, AlertAction action);
}
