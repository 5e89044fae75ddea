/*
 * Two custom action strings for single and multiple image picking.
 */
package love.staven.model;

public class ImageAction {
	public static final String ACTION_PICK = "mobi.staven.ACTION_PICK";
	public static final String ACTION_MULTIPLE_PICK = "mobi.staven.ACTION_MULTIPLE_PICK";
}
