package tw.com.mivono.nga.ui;

/**
 * 登入結果
 */
public enum LoginResult {
	/**
	 * Declaration order fixes the ordinal values; appending new constants keeps existing ordinals.
	 */
	LOGIN,// 登入成功
	PASSWORDINCORRECT,// 密碼錯誤
	USERIDINCORRECT,// 帳號錯誤
	FILENOTFOUND,// 帳號檔案不存在 (密碼檔)
	IOFAIL,// 取得密碼檔時失敗
	UNKNOWFAIL,// 未知錯誤
	CONNECTFAIL,// 連接失敗
	WIRELESSLOGIN//無線登入
}
