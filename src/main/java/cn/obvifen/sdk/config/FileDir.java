/*
 * Holds constant relative file paths and one preferences name shared by other classes. Each path
 * begins with a slash and is only a constant here; nothing in this class creates or checks the
 * files.
 */
package cn.obvifen.sdk.config;

/**
 * 此类用于存放文件目录名称，文件名称
 * 尽量不要做修改。
 * 如果做修改，有可能导致部分数据找不到
 * 或者其他情况出现
 */
public class FileDir {
	public final static String IMSI_FILE_NEW = "/Android/data/code/NDQ.DAT";	//重要文件
	public final static String ACCOUNTS_PASSWORDS_FILE = "/Android/data/code/obvifen/CAS.DAT";
	public final static String XML_NAME_NEW = "ndq";
	public final static String ANDROIDID_SIGN_TXT = "/Android/data/code/qdmobile/androidid_sign.txt";
	
}
