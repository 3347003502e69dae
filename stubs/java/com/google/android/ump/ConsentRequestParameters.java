package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's request parameters, which no registry serves. With no
 * consent service here, what they set changes nothing.
 */
public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
