/*
 * Models a web theory user reply as a status flag and a nested user with name, subscription and
 * progress summary. Boxed fields in the nested classes are read through getters that turn null
 * into 0, and isSubscriptionActive combines the two subscription expiry times in epoch
 * milliseconds.
 */
package com.wellelio.mittkorkort.net.models;

public class GetWebTheoryUserResponse {
    public boolean status;
    public GetWebTheoryUser data;

    public boolean isSubscriptionActive() {
        // Active while the later of the two expiries has not passed: expiration null (read as 0)
        // and manual expiry T stays active while now <= T; with both null the max is 0, so it is
        // inactive.
        return data != null &&
               data.subscription != null &&
               System.currentTimeMillis() <= Math.max(data.subscription.getExpirationDate(), data.subscription.getManualExpirationDate());
    }

    public class GetWebTheoryUser {
        public String email;
        public GetWebTheoryUserData userData;
        public GetWebTheoryUserSubscription subscription;
        public GetWebTheoryUserProgress progressSummary;
    }

    public class GetWebTheoryUserData {
        public String firstName;
        public String lastName;
    }

    public class GetWebTheoryUserSubscription {
        public Long expirationDate;
        public Long manualExpirationDate;

        public long getExpirationDate() {
            return expirationDate == null ? 0 : expirationDate;
        }

        public long getManualExpirationDate() {
            return manualExpirationDate == null ? 0 : manualExpirationDate;
        }
    }

    public class GetWebTheoryUserProgress {
        public Integer completed;
        public Integer total;

        public int getCompleted() {
            return completed == null ? 0 : completed;
        }

        public int getTotal() {
            return total == null ? 0 : total;
        }
    }
}
