/*
 * Holds a content URI, its clip description and an optional link URI for keyboard content. On API
 * 25 and later the values live in a platform InputContentInfo; on older versions a plain holder
 * stores them. Every getter and requestPermission forwards to whichever impl the constructor or
 * wrap chose, and unwrap exposes the platform object.
 */
package app.content;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    private final InputContentImpl impl;

    public InputContentInfoCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
        // The platform class exists only from API 25, so older versions keep the three values in
        // BaseImpl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            this.impl = new Api25Impl(contentUri, description, linkUri);
        } else {
            this.impl = new BaseImpl(contentUri, description, linkUri);
        }
    }

    public static InputContentInfoCompat wrap(Object inputContentInfo) {
        // Below API 25 there is no platform object to wrap, so null is returned, as it is for null
        // input.
        if (inputContentInfo == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return null;
        }
        // The given object is cast to InputContentInfo; any other type throws ClassCastException.
        return new InputContentInfoCompat(new Api25Impl(inputContentInfo));
    }

    private InputContentInfoCompat(InputContentImpl impl) {
        this.impl = impl;
    }

    public Uri getContentUri() {
        return this.impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return this.impl.getDescription();
    }

    public Uri getLinkUri() {
        return this.impl.getLinkUri();
    }

    public void requestPermission() {
        this.impl.requestPermission();
    }

    /**
     * Returns the platform InputContentInfo on API 25 and later; the base impl returns null.
     */
    public Object unwrap() {
        return this.impl.unwrap();
    }

    private static final class Api25Impl implements InputContentImpl {
        final InputContentInfo info;

        Api25Impl(Object inputContentInfo) {
            // Any object that is not an InputContentInfo fails here with a ClassCastException.
            this.info = (InputContentInfo) inputContentInfo;
        }

        Api25Impl(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.info = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        public Object unwrap() {
            return this.info;
        }

        @Override
        public Uri getContentUri() {
            return this.info.getContentUri();
        }

        @Override
        public void requestPermission() {
            this.info.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return this.info.getLinkUri();
        }

        @Override
        public ClipDescription getDescription() {
            return this.info.getDescription();
        }
    }

    private static final class BaseImpl implements InputContentImpl {
        private final Uri contentUri;
        private final ClipDescription description;
        private final Uri linkUri;

        BaseImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public Object unwrap() {
            // There is no platform object below API 25.
            return null;
        }

        @Override
        public Uri getContentUri() {
            return this.contentUri;
        }

        /**
         * No permission request is made below API 25.
         */
        @Override
        public void requestPermission() {
        }

        @Override
        public Uri getLinkUri() {
            return this.linkUri;
        }

        @Override
        public ClipDescription getDescription() {
            return this.description;
        }
    }

    private interface InputContentImpl {
        ClipDescription getDescription();

        Uri getContentUri();

        Uri getLinkUri();

        void requestPermission();

        Object unwrap();
    }
}
