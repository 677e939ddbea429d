/*
 * Builds HEAD requests, reusing GetBuilder's url, tag, params, headers and id but sending them as
 * an OtherRequest.
 */
package com.dravavex.im.okhttp.netrequest.builder;

import com.dravavex.im.okhttp.netrequest.request.OtherRequest;
import com.dravavex.im.okhttp.netrequest.request.RequestCall;

public class HeadBuilder extends GetBuilder {

    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
