package tw.com.mivono.nga.log;

/**
 * 紀錄使用者查看記錄的動作: one request under Portal.baseUrl.
 */
public class ActionLogger {

	public void logAction(String userId, String superCode) {
		AccessLogger.upload("action.php", "userID", userId, "superCode", superCode);
	}
}
