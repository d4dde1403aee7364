// Stand-in for Firebase Crashlytics (not served): a stored crash report; the code routes reports by their type.
package com.google.firebase.crashlytics.internal.report.model;

public interface Report {
    enum Type {
        JAVA,
        NATIVE
    }

    Type getType();
}
