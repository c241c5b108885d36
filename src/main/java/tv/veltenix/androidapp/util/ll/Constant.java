/*
 * Shared string constants: two return codes and one pay result status value.
 */
package tv.veltenix.androidapp.util.ll;

public class Constant {
	public static final String RET_CODE_SUCCESS = "0000";

	public static final String RET_CODE_PROCESS = "2008";

	public static final String RESULT_PAY_PROCESSING = "PROCESSING";

}
