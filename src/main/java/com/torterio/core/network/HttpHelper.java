/*
 * Static request helpers; requestPost returns its local response, which stays null.
 */
package com.torterio.core.network;

public final class HttpHelper
{
	public static void requestGet(RequestMsg req)
	{
	}

	public static ResponseMsg requestPost(RequestMsg req)
	{
		ResponseMsg responseMsg = null;

		return responseMsg;
	}

}
