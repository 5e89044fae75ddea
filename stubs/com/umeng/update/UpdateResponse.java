// Stand-in for the update service SDK (an update service): details of a newer version (there never is one).
package com.umeng.update;

public class UpdateResponse {
}
