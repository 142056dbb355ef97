package tw.com.mivono.nga.service.listener;

import tw.com.mivono.nga.database.model.Break;

/**
 * 結果回調介面。
 */
public interface ResultListener
{
	/**
	 * Reports whether the operation succeeded, together with the Break it produced.
	 */
	void onResult(boolean success, Break resultBreak);
}
