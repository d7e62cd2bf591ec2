package com.obvifen.commonsdk;

public class PayData {
	// Role ID
	public String roleId;
	// Role Name
	public String roleName;
	// Server ID
	public String serverId;
	// Server Name
	public String serverName;
	// Pay price
	public int price;
    // Pay amount
    public int amount;
    // Pay exchange
    public float exchange;
    // exchange name
    public String moneyName;
	// Platform user id
	public String userId;
	// Platform user name
	public String userName;
	// Product description
	public String desc;
	// Extra message
	public String extra;
    /**
     * QCentroSDK.pay sends order under the key "extra" and sends extra under "ext1".
     */
    public String order;
}
