/* Stand-in for the WeChat Open SDK WXMediaMessage: the shared message (title, description, thumbnail, page). */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * Typed as a web page only here; the SDK's field takes any IMediaObject.
	 */
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
