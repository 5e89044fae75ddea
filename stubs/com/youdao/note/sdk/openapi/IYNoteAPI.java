// Stand-in for the cloud-note app's open API (another program on the phone): installed, new enough, keeps the note it is sent.
package com.youdao.note.sdk.openapi;

public interface IYNoteAPI {
	boolean isYNoteAppInstalled();

	boolean isYNoteAppSupportAPI();

	boolean isRegistered();

	void registerApp();

	void sendRequest(SendNoteRequest request);
}
