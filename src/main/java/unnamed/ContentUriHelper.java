package unnamed;

/**
 * FileUriHelper under another name.
 */
public class ContentUriHelper extends FileUriHelper {
}
