package tw.com.mivono.nga.service.listener;

import tw.com.mivono.nga.database.model.Break;

/**
 * 結果回調介面。
 */
public interface ResultListener
{
	/**
	 * Reports whether access is now forbidden, together with the Break setting in force.
	 */
	void onResult(boolean forbidding, Break resultBreak);
}
