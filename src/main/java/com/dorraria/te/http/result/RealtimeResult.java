/*
 * Adds no fields, so it carries only the BaseResult result, code and msg.
 */
package com.dorraria.te.http.result;

public class RealtimeResult extends BaseResult {
}
