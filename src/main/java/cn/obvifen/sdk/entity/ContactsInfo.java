/*
 * Holds phone, qq and email strings and converts them to and from one "!"-separated string of
 * labelled fields.
 */
package cn.obvifen.sdk.entity;

public class ContactsInfo {
	public String phone = "";
	public String qq = "";
	public String email = "";

	public ContactsInfo() {

	}

	public ContactsInfo(String phone, String qq, String email) {
		this.phone = phone;
		this.qq = qq;
		this.email = email;
	};

	@Override
	public String toString() {
		return "phone:" + phone + "!" + "qq:" + qq + "!" + "email:" + email;

	};

	/**
	 * Any split that does not give exactly three pieces leaves all fields empty. For example,
	 * "phone:1!qq:2!email:3" parses to 1, 2 and 3, but a value that itself contains "!" makes the
	 * split fail.
	 */
	public static ContactsInfo parse(String content) {

		ContactsInfo info = new ContactsInfo();
		if (content == null || content.equals("")) {
			return info; 
		}
		String[] items = content.split("!");
		if (items.length == 3) {

			info.phone = items[0].replace("phone:", "");
			info.qq = items[1].replace("qq:", "");
			info.email = items[2].replace("email:", "");

		}

		return info;
	}
}
