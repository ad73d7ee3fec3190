// Stand-in for Glide's RequestOptions (com.bumptech.glide.request): options given to RequestBuilder.apply; not the library's code.
package com.bumptech.glide.request;

public class RequestOptions extends BaseRequestOptions<RequestOptions> {
}
