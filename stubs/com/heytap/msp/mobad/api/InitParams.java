// Stand-in for the ad SDK (com.heytap.msp.mobad.api): a plain replacement, see MobAdStub.
package com.heytap.msp.mobad.api;

public class InitParams {
    public static class Builder {
        public Builder setDebug(boolean debug) {
            return this;
        }

        public InitParams build() {
            return new InitParams();
        }
    }
}
