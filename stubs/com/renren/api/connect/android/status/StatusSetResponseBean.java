// Stand-in for the Renren SDK: the answer to a published status.
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {
}
