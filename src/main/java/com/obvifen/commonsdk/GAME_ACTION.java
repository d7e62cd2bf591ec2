package com.obvifen.commonsdk;

/**
 * 游戏上报的事件类型
 */
public enum GAME_ACTION {
	CREATE_ROLE, ENTER_SERVER, ROLE_LEVEL_UP, LOAD_RESOURCE, SELECT_SERVER, LOGIN_GAME
}
