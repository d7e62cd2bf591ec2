/*
 * Adds no members to Result, so it parses and holds exactly what Result does.
 */
package cn.obvifen.sdk.logresult;

import cn.obvifen.sdk.entity.Result;

public class OneKeyGameResult extends Result {
}
