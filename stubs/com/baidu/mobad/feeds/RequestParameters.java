// Stand-in for the Baidu Mobads SDK (outside, served by no registry): a native request's options.
package com.baidu.mobad.feeds;

public class RequestParameters {
    final boolean confirmDownloading;

    RequestParameters(Builder builder) {
        confirmDownloading = builder.confirmDownloading;
    }

    public static class Builder {
        private boolean confirmDownloading;

        public Builder confirmDownloading(boolean confirm) {
            confirmDownloading = confirm;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
