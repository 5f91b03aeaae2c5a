package app.ralnovan.assistant.uitableview;

/**
 * Same helpers as {@link app.ralnovan.assistant.utils.DimensionUtils}, under this package's name.
 */
public class DimensionUtils extends app.ralnovan.assistant.utils.DimensionUtils {
}
