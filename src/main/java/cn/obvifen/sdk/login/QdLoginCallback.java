/*
 * Login result contract: callback gets a flag code, its short description and a QdLoginResult,
 * null on USER_QUIT.
 */
package cn.obvifen.sdk.login;

public interface QdLoginCallback {
	int SUCCEEDED = 0;
	String SUCCEEDED_DES = "success";
	int USER_QUIT = -2;
	String USER_QUIT_DES = "quit";
	
	int CAN_SELECT = 11; 	// 可以做选择
	int CAN_NOT_SELECT = 12; // 不可以选择
	int GET_ANTI_SIGN_SUCCESS = 13;  //获取反sign成功

	void callback(int flag, String msg, QdLoginResult loginResult);

}
